package com.pelmevel.shared.ysc.struct;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

/**
 * One value an attribute allows, as worked out from an allowed-value row (a single value or one
 * step of a range): the row's key, its default flag and sequence number, and the value itself.
 */
public class YSCComputedAttributeAllowedValueStruct {

	public String sAttrAllowedValueKey;
	public String sIsDefaultValue;
	/**
	 * This is a long, so it is never null, and SequenceNo is written whenever the template allows
	 * it, for example 3 becomes "3".
	 */
	public long sSequenceNo;
	public String sValue;

	/**
	 * The value as a ComputedAttributeAllowedValue element of doc: every field, or only those the
	 * template names.
	 */
	public YFCElement getXML(YFCDocument doc, YFCElement template) {
		YFCElement e = doc.createElement("ComputedAttributeAllowedValue");
		String[][] fields = { { "AttributeAllowedValueKey", sAttrAllowedValueKey }, { "IsDefaultValue", sIsDefaultValue },
				{ "SequenceNo", Long.toString(sSequenceNo) }, { "Value", sValue } };
		for (String[] f : fields) {
			// Null fields are never written. A null template, or one without attributes, lets
			// every other field through.
			if (f[1] != null && (template == null || template.getAttributes().isEmpty() || template.hasAttribute(f[0]))) {
				e.setAttribute(f[0], f[1]);
			}
		}
		return e;
	}
}
