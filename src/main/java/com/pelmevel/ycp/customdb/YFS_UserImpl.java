package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.YFS_User;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.core.YCPExtensionPointRegistry;

/**
 * The user bean: asks the extensions of EP_USER_ALLOW_LOGIN whether the user may log in.
 */
public class YFS_UserImpl extends YFS_User {

	/** The extension point asked before a user logs in; its context is an AllowLoginContext. */
	public static final String EP_USER_ALLOW_LOGIN = "YFS_UserImpl.EP_USER_ALLOW_LOGIN";

	/**
	 * The context of EP_USER_ALLOW_LOGIN: the user and whether login is allowed (true until an
	 * extension says otherwise).
	 */
	public static class AllowLoginContext {
		/** The user logging in. */
		public YFS_User user;
		/** Whether the user may log in. */
		public boolean allowLogin = true;

		/**
		 * The context for the user.
		 */
		public AllowLoginContext(YFS_User user) {
			this.user = user;
		}
	}

	/**
	 * Tells whether the user may log in, after the extensions of EP_USER_ALLOW_LOGIN have had
	 * their say.
	 */
	public boolean isLoginAllowed() {
		// A new context each call, so allowLogin starts true and one call's refusal does not carry
		// over to the next.
		AllowLoginContext context = new AllowLoginContext(this);
		YCPExtensionPointRegistry.getInstance().invokeExtensions((YFSContext) getDBContext(), EP_USER_ALLOW_LOGIN, context);
		// With no extensions the user may log in. allowLogin is a plain field, so a later
		// extension may set it back to true; the last write decides.
		return context.allowLogin;
	}
}
