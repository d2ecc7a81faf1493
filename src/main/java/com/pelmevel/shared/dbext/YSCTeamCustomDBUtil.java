package com.pelmevel.shared.dbext;

import com.pelmevel.shared.dbi.YFS_Data_Security_Group;

import java.util.List;

/**
 * The custom methods of YFS_Data_Security_Group (teams), answered by a replaceable implementation.
 */
public interface YSCTeamCustomDBUtil {

	/** The team's ancestors, nearest first. */
	List getParentTeamList(YFS_Data_Security_Group oDSG);

	/** The team's descendants, depth first. */
	List getChildTeamList(YFS_Data_Security_Group oDSG);

	/** Tells whether customer access of the team is restricted. */
	boolean isCustomerAccessRestricted(YFS_Data_Security_Group value);

	/** Tells whether the team has no child team. */
	boolean isLeaf(YFS_Data_Security_Group value);

	/** Tells whether the team is a root team. */
	boolean isRoot(YFS_Data_Security_Group value);

	/** Tells whether customer access of the team is normal. */
	boolean isCustomerAccessNormal(YFS_Data_Security_Group value);
}
