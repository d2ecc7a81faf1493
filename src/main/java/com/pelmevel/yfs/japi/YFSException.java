package com.pelmevel.yfs.japi;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCException;

import java.util.Map;

/**
 * The error an API or service hands back to its caller: an error code and description.
 */
public class YFSException extends YFCException {

	/**
	 * An error with no code yet.
	 */
	public YFSException() {
		super();
	}

	/**
	 * An error with a message.
	 */
	public YFSException(String message) {
		// The error code stays null, so getMessage returns an XML message unchanged and wraps any
		// other text in an Errors document.
		super((String) null, message);
	}

	/**
	 * An error with a code and description.
	 */
	public YFSException(String errorCode, String errorDescription) {
		super(errorCode, errorDescription);
	}

	/**
	 * The error as the Errors XML callers read back: one Error element with ErrorCode,
	 * ErrorDescription and an Attribute child (Name, Value) per attribute. A message that is XML
	 * already, or an error with neither code nor description, is returned as it is.
	 */
	public String getMessage() {
		String description = getErrorDescription();
		// With no error code, a description starting with "<" is taken to be Errors XML already
		// and returned as is. With no description either, the superclass message is returned.
		if (getErrorCode() == null && (description == null || description.trim().startsWith("<"))) {
			return description != null ? description : super.getMessage();
		}
		YFCDocument doc = YFCDocument.createDocument("Errors");
		YFCElement err = doc.getDocumentElement().createChild("Error");
		err.setAttribute("ErrorCode", getErrorCode());
		err.setAttribute("ErrorDescription", description);
		// Each attribute gets its own Attribute child, in the order the map yields them.
		for (Map.Entry<String, String> e : getAttributes().entrySet()) {
			YFCElement attr = err.createChild("Attribute");
			attr.setAttribute("Name", e.getKey());
			attr.setAttribute("Value", e.getValue());
		}
		return doc.getString();
	}
}
