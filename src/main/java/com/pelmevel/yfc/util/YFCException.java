package com.pelmevel.yfc.util;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The platform's unchecked error: an error code, a description and named attributes that tell
 * what was wrong.
 */
public class YFCException extends RuntimeException {

	private String errorCode;
	private String errorDescription;
	private final Map<String, String> attributes = new LinkedHashMap<String, String>();
	private final java.util.List<YFCErrorDetails> moreErrors = new java.util.ArrayList<YFCErrorDetails>();

	/**
	 * An error with no code.
	 */
	public YFCException() {
		super();
	}

	/**
	 * An error with the given code.
	 */
	public YFCException(String errorCode) {
		// The code is also the message that RuntimeException keeps.
		super(errorCode);
		this.errorCode = errorCode;
	}

	/**
	 * An error with the given code and description.
	 */
	public YFCException(String errorCode, String errorDescription) {
		// getMessage builds its own text, so this message is used only through super.getMessage.
		super(errorCode + ": " + errorDescription);
		this.errorCode = errorCode;
		this.errorDescription = errorDescription;
	}

	/**
	 * An error from its details.
	 */
	public YFCException(YFCErrorDetails details) {
		this(details.getErrorCode(), details.getErrorDescription());
	}

	/**
	 * Wraps another exception, keeping its code when it has one.
	 */
	public YFCException(Throwable cause) {
		// Wrapping a YFCException keeps its code, description and attributes. Any other cause
		// gives its message as the description and no code. A null cause leaves everything null.
		super(cause == null ? null : cause.getMessage(), cause);
		if (cause instanceof YFCException) {
			YFCException yfce = (YFCException) cause;
			this.errorCode = yfce.getErrorCode();
			this.errorDescription = yfce.getErrorDescription();
			this.attributes.putAll(yfce.getAttributes());
		} else if (cause != null) {
			this.errorDescription = cause.getMessage();
		}
	}

	/**
	 * Wraps another exception under an error code; the cause's message describes it.
	 */
	public YFCException(Throwable cause, String errorCode) {
		// Only the code is replaced; the cause's description and attributes stay.
		this(cause);
		this.errorCode = errorCode;
	}

	/**
	 * Wraps another exception under a code and description.
	 */
	public YFCException(Throwable cause, String errorCode, String errorDescription) {
		// The code and description are replaced; the cause's attributes stay.
		this(cause);
		this.errorCode = errorCode;
		this.errorDescription = errorDescription;
	}

	/**
	 * The exception this one wraps, or null.
	 */
	public Throwable getContainedException() {
		return getCause();
	}

	/**
	 * The error code.
	 */
	public String getErrorCode() {
		return errorCode;
	}

	/**
	 * The code of the last error raised: the error code (a database error gives its own).
	 */
	public String getLastErrorCode() {
		// The same value as getErrorCode.
		return errorCode;
	}

	/**
	 * The description of an error code in the locale; the code itself, as no message catalogue
	 * holds descriptions.
	 */
	public static String getDescription(com.pelmevel.yfc.util.YFCLocale locale, String errorCode) {
		// The locale is not used.
		return errorCode;
	}

	/**
	 * Sets the error code.
	 */
	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * The error description.
	 */
	public String getErrorDescription() {
		return errorDescription;
	}

	/**
	 * Sets the error description.
	 */
	public void setErrorDescription(String errorDescription) {
		this.errorDescription = errorDescription;
	}

	/**
	 * Adds a named attribute telling what was wrong.
	 */
	public void setAttribute(String name, Object value) {
		// A LinkedHashMap keeps attributes in the order they were first set. Setting a name again
		// replaces its value in place. A null value is stored as null.
		attributes.put(name, value == null ? null : String.valueOf(value));
	}

	/**
	 * Adds every entry of the map as an attribute.
	 */
	public void setAttributes(Map<?, ?> map) {
		if (map != null) {
			for (Map.Entry<?, ?> e : map.entrySet()) {
				// Keys go through String.valueOf, so a null key becomes "null".
				setAttribute(String.valueOf(e.getKey()), e.getValue());
			}
		}
	}

	/**
	 * The value of an attribute; ErrorCode and ErrorDescription, unless set as attributes, are
	 * the error's code and description.
	 */
	public String getAttribute(String name) {
		String value = attributes.get(name);
		// An attribute set under the name ErrorCode or ErrorDescription takes precedence over the
		// field.
		if (value == null && "ErrorCode".equals(name)) {
			return errorCode;
		}
		if (value == null && "ErrorDescription".equals(name)) {
			return errorDescription;
		}
		return value;
	}

	/**
	 * All attributes.
	 */
	public Map<String, String> getAttributes() {
		// The live map: changes made through it change this exception.
		return attributes;
	}

	/**
	 * Adds a further error (such as the step that failed) to this one; it becomes the code of an
	 * exception that has none and is listed after the first Error of getXML.
	 */
	public YFCException addError(YFCErrorDetails details) {
		// The first details given to an exception with no code become its code and description.
		// Later ones are kept as further errors.
		if (errorCode == null) {
			errorCode = details.getErrorCode();
			errorDescription = details.getErrorDescription();
		} else {
			moreErrors.add(details);
		}
		return this;
	}

	/**
	 * The error as an Errors XML: one Error element with ErrorCode, ErrorDescription, an
	 * Attribute child per attribute and a Stack child holding the stack trace.
	 */
	public YFCDocument getXML() {
		YFCDocument doc = YFCDocument.createDocument("Errors");
		YFCElement err = doc.getDocumentElement().createChild("Error");
		err.setAttribute("ErrorCode", errorCode);
		err.setAttribute("ErrorDescription", errorDescription);
		for (Map.Entry<String, String> e : attributes.entrySet()) {
			YFCElement attr = err.createChild("Attribute");
			attr.setAttribute("Name", e.getKey());
			attr.setAttribute("Value", e.getValue());
		}
		StringWriter trace = new StringWriter();
		// printStackTrace includes the chain of causes.
		printStackTrace(new PrintWriter(trace));
		err.createChild("Stack").setNodeValue(trace.toString());
		for (YFCErrorDetails d : moreErrors) {
			// Further errors are sibling Error elements holding only a code and a description.
			YFCElement more = doc.getDocumentElement().createChild("Error");
			more.setAttribute("ErrorCode", d.getErrorCode());
			more.setAttribute("ErrorDescription", d.getErrorDescription());
		}
		return doc;
	}

	/**
	 * YFC0008, "Invalid date" and the attributes Value=x and Format=f give "YFC0008: Invalid date
	 * {Value=x, Format=f}".
	 */
	public String getMessage() {
		StringBuilder sb = new StringBuilder();
		if (errorCode != null) {
			sb.append(errorCode);
		}
		if (errorDescription != null) {
			sb.append(sb.length() > 0 ? ": " : "").append(errorDescription);
		}
		if (!attributes.isEmpty()) {
			sb.append(' ').append(attributes);
		}
		// The RuntimeException message is used only when there is no code, no description and no
		// attribute.
		return sb.length() == 0 ? super.getMessage() : sb.toString();
	}
}
