/*
 * Stand-in for org.apache.commons.json.JSONException, which no registry serves. Written from its
 * callers in com.pelmevel.ssi (JSONUtils declares it next to SAXException and IOException), with
 * only what they use.
 */
package org.apache.commons.json;

/**
 * Checked error for JSON text that cannot be read, or for a member that is missing or is not of
 * the type asked for.
 */
public class JSONException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message what was wrong
	 */
	public JSONException(String message) {
		super(message);
	}

	/**
	 * @param message what was wrong
	 * @param cause the parser's own error
	 */
	public JSONException(String message, Throwable cause) {
		super(message, cause);
	}
}
