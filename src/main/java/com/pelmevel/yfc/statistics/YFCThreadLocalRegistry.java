package com.pelmevel.yfc.statistics;

/**
 * Values kept per thread for the work the thread does, such as the user it works for.
 */
public class YFCThreadLocalRegistry {

	/**
	 * Created when the class loads.
	 */
	private static final YFCThreadLocalRegistry INSTANCE = new YFCThreadLocalRegistry();
	/**
	 * On pooled threads the user stays until it is set again. Setting null makes getUserId return
	 * null.
	 */
	private final ThreadLocal<String> userId = new ThreadLocal<String>();

	/**
	 * The single instance.
	 */
	public static YFCThreadLocalRegistry getInstance() {
		return INSTANCE;
	}

	/**
	 * The user the current thread works for, or null.
	 */
	public String getUserId() {
		return userId.get();
	}

	/**
	 * Sets the user the current thread works for.
	 */
	public void setUserId(String user) {
		userId.set(user);
	}
}
