package com.pelmevel.interop.japi;

import java.util.Properties;

/**
 * A custom API or service component: it gets the properties its API list entry sets before it
 * is called.
 */
public interface YIFCustomApi {

	/**
	 * Receives the properties of the API list entry.
	 */
	void setProperties(Properties props) throws Exception;
}
