package com.pelmevel.ysc.business.extensions.impl.ycp;

import com.pelmevel.shared.dbclasses.YFS_ResourceDBHome;
import com.pelmevel.shared.dbi.YFS_Resource;
import com.pelmevel.shared.dbi.YFS_User;
import com.pelmevel.shared.ycp.YCPExtension;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.Map;

/**
 * Authorizes a request to the service layer's servlets. The context is a map with "UserId" (the
 * login, else the context's user) and an optional "ResourceId"; the extension puts
 * "Authorized" = Boolean: the user must exist, and when a resource is named, the user's groups
 * must have permission on it.
 */
public class YSCSCPlatformServeltAuthEP implements YCPExtension {
	private static YFCLogCategory cat = YFCLogCategory.instance(YSCSCPlatformServeltAuthEP.class);

	@Override
	@SuppressWarnings("unchecked")
	public void contribute(YFSContext env, String extensionPoint, Object context) {
		// Any other context is left as is, with no "Authorized" entry written.
		if (!(context instanceof Map)) {
			return;
		}
		Map<String, Object> map = (Map<String, Object>) context;
		Object userId = map.get("UserId");
		// An absent or empty "UserId" falls back to the user of the environment.
		String loginId = YFCObject.isVoid(userId) ? env.getUserId() : userId.toString();
		YFS_User user = YCPFactory.getInstance().findUser(env, loginId, null);
		boolean authorized = user != null;
		Object resourceId = map.get("ResourceId");
		// A user who does not exist is refused without the resource being looked up. A request
		// that names no resource only needs an existing user.
		if (authorized && !YFCObject.isVoid(resourceId)) {
			YFS_Resource resource = YFS_ResourceDBHome.getInstance().selectWithPK(env, resourceId.toString());
			authorized = user.hasPermission(resource);
		}
		if (cat.isDebugEnabled()) {
			cat.debug("Servlet access of " + loginId + " to " + resourceId + ": " + authorized);
		}
		// The result is always written as a Boolean, so callers can tell "false" apart from "not
		// checked".
		map.put("Authorized", Boolean.valueOf(authorized));
	}
}
