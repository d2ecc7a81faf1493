package com.pelmevel.yfs.japi;

/**
 * The environment an API is called in: who calls it, from which program.
 */
public interface YFSEnvironment {

	/** The calling user. */
	String getUserId();

	/** The calling program. */
	String getProgId();

	/** The output template of an API in this environment: the one set, else the API's own, or null. */
	org.w3c.dom.Document getApiTemplate(String apiName);

	/** Sets the output template of an API for this environment; null restores the default. */
	void setApiTemplate(String apiName, org.w3c.dom.Document template);
}
