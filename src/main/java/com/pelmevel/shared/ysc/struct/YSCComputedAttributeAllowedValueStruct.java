package com.pelmevel.shared.ysc.struct;

/**
 * One value an attribute allows, as worked out from an allowed-value row (a single value or one
 * step of a range): the row's key, its default flag and sequence number, and the value itself.
 */
public class YSCComputedAttributeAllowedValueStruct {

	public String sAttrAllowedValueKey;
	public String sIsDefaultValue;
	public long sSequenceNo;
	public String sValue;
}
