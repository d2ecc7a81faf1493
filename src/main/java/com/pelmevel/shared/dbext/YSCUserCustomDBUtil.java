package com.pelmevel.shared.dbext;

import com.pelmevel.shared.dbi.YFS_User;
import com.pelmevel.shared.ycp.YFSContext;

import java.util.List;

/**
 * The custom methods of YFS_User, answered by a replaceable implementation.
 */
public interface YSCUserCustomDBUtil {

	/** Tells whether the user is a supervisor. */
	boolean isSupervisor(YFS_User oUser);

	/** Tells whether the user's organization is a buyer. */
	boolean isBuyerUser(YFS_User oUser);

	/** Tells whether the user's organization is a seller. */
	boolean isSellerUser(YFS_User oUser);

	/** The user's subordinates, depth first. */
	List getSubUserList(YFS_User oUser);

	/** Tells whether the user is a consumer. */
	boolean isConsumer(YFS_User oUser, YFSContext oEnv);

	/** Tells whether the user is anonymous. */
	boolean isAnonymousUser(YFS_User oUser, YFSContext oEnv);

	/** Tells whether the user may override the data access policy. */
	boolean hasOverridePermissions(YFS_User oUser, YFSContext oEnv);
}
