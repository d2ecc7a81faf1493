package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Attr_Allowed_ValueBase;
import com.pelmevel.shared.dbclasses.YFS_Attr_Allowed_ValueDBHome;
import com.pelmevel.shared.dbclasses.YFS_AttributeDBHome;
import com.pelmevel.shared.ysc.struct.YSCComputedAttributeAllowedValueStruct;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.util.YFCDate;
import java.util.ArrayList;
import java.util.List;

/**
 * A row of YFS_ATTR_ALLOWED_VALUE.
 */
public class YFS_Attr_Allowed_Value extends YFS_Attr_Allowed_ValueBase {

	public YFCEntityDBHome<YFS_Attr_Allowed_Value, ?> getDBHomeInstance() {
		return YFS_Attr_Allowed_ValueDBHome.getInstance();
	}

	/**
	 * A new row in the context.
	 */
	public static YFS_Attr_Allowed_Value newInstance(YFCDBContext ctx) {
		return YFS_Attr_Allowed_ValueDBHome.getInstance().newEntityInstance(ctx);
	}

	/** Sets ATTRIBUTE_KEY. */
	public void setAttribute_Key(String value) {
		setColumnValue("ATTRIBUTE_KEY", value);
	}

	/** Sets LONG_DESCRIPTION. */
	public void setLong_Description(String value) {
		setColumnValue("LONG_DESCRIPTION", value);
	}

	/** Sets SHORT_DESCRIPTION. */
	public void setShort_Description(String value) {
		setColumnValue("SHORT_DESCRIPTION", value);
	}

	private YFS_Attribute attribute;

	/**
	 * Sets the attribute this value belongs to, and ATTRIBUTE_KEY to its key.
	 */
	public void setAttribute(YFS_Attribute attr) {
		this.attribute = attr;
		// The key follows the object; a null attribute also clears ATTRIBUTE_KEY.
		setAttribute_Key(attr == null ? null : attr.getAttribute_Key());
	}

	/** ATTR_ALLOWED_VALUE_KEY. */
	public String getAttr_Allowed_Value_Key() {
		return getString("ATTR_ALLOWED_VALUE_KEY");
	}

	/** ATTRIBUTE_KEY. */
	public String getAttribute_Key() {
		return getString("ATTRIBUTE_KEY");
	}

	/** VALUE. */
	public String getValue() {
		return getString("VALUE");
	}

	/** Sets VALUE. */
	public void setValue(String value) {
		setColumnValue("VALUE", value);
	}

	/** SEQ_NO. */
	public long getSeq_No() {
		return getLong("SEQ_NO");
	}

	/** IS_DEFAULT_VALUE. */
	public String getIs_Default_Value() {
		return getString("IS_DEFAULT_VALUE");
	}

	/** Sets NUMERIC_STEP. */
	public void setNumeric_Step(double value) {
		setColumnValue("NUMERIC_STEP", java.math.BigDecimal.valueOf(value));
	}

	/** NUMERIC_STEP, or null when not set. */
	public Double getNumeric_Step() {
		// Checked for null first, because getDouble returns a primitive and an unset column would
		// not read as null.
		return getColumnValue("NUMERIC_STEP") == null ? null : Double.valueOf(getDouble("NUMERIC_STEP"));
	}

	/**
	 * The attribute this value belongs to (the one set, else the row of ATTRIBUTE_KEY), or null
	 * when it has no key or no context.
	 */
	public YFS_Attribute getAttribute() {
		// The set attribute is used only while its key still matches ATTRIBUTE_KEY; once the key
		// changes, the row is read again.
		if (attribute != null && attribute.getAttribute_Key() != null && attribute.getAttribute_Key().equals(getAttribute_Key())) {
			return attribute;
		}
		// With no key or no context there is no lookup, and null is returned.
		if (getAttribute_Key() == null || getDBContext() == null) {
			return null;
		}
		// The result is not kept in the field, so each call without a matching set attribute
		// queries again.
		return YFS_AttributeDBHome.getInstance().selectWithPK(getDBContext(), getAttribute_Key());
	}

	/**
	 * The values this row allows for the data type; the row's own value.
	 */
	public List<YSCComputedAttributeAllowedValueStruct> getComputedAllowedValueList(String dataType, YFCDate requestedDate) {
		// Always a list of exactly one entry, built from this row's columns.
		List<YSCComputedAttributeAllowedValueStruct> list = new ArrayList<YSCComputedAttributeAllowedValueStruct>();
		YSCComputedAttributeAllowedValueStruct s = new YSCComputedAttributeAllowedValueStruct();
		s.sAttrAllowedValueKey = getAttr_Allowed_Value_Key();
		s.sIsDefaultValue = getIs_Default_Value();
		s.sSequenceNo = getSeq_No();
		s.sValue = getValue();
		list.add(s);
		return list;
	}

	/**
	 * Whether the number equals this row's value.
	 */
	public boolean validateValue(Double doubleValue) {
		try {
			// Null on either side gives false. The text is trimmed, so " 2.50 " matches 2.5; the
			// comparison is exact, with no tolerance.
			return doubleValue != null && getValue() != null && Double.parseDouble(getValue().trim()) == doubleValue.doubleValue();
		} catch (NumberFormatException e) {
			// Text that is not a number never matches.
			return false;
		}
	}
}
