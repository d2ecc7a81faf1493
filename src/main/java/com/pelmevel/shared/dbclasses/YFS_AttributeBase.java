package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Attr_Allowed_Value;
import com.pelmevel.shared.dbi.YFS_Attribute;
import com.pelmevel.shared.dbi.YFS_Attribute_Group;
import com.pelmevel.shared.dbi.YFS_Attribute_Reference;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import java.util.ArrayList;
import java.util.List;

/**
 * The generated base of a YFS_ATTRIBUTE row: its columns, the attribute it is derived from, its
 * allowed values, group and reference.
 */
public class YFS_AttributeBase extends YFCEntity<YFS_Attribute> {

	public YFCEntityDBHome<YFS_Attribute, ?> getDBHomeInstance() {
		return YFS_AttributeDBHome.getInstance();
	}

	/** SEQ_NO. */
	public long getSeq_No() {
		return getLong("SEQ_NO");
	}

	/** Sets SEQ_NO. */
	public void setSeq_No(long value) {
		// Stored as a BigDecimal column value; getSeq_No reads it back with getLong.
		setColumnValue("SEQ_NO", java.math.BigDecimal.valueOf(value));
	}

	/** Sets DATA_TYPE. */
	public void setData_Type(String value) {
		setColumnValue("DATA_TYPE", value);
	}

	/** IS_ALLOWED_VALUE_DEFINED. */
	public String getIs_Allowed_Value_Defined() {
		return getString("IS_ALLOWED_VALUE_DEFINED");
	}

	protected YFS_Attribute derived_From_Attribute = null;

	protected boolean derived_From_AttributeLoaded = false;

	/**
	 * Whether the attribute this one is derived from was read or set.
	 */
	public boolean isDerived_From_AttributeLoaded() {
		return derived_From_AttributeLoaded;
	}

	/**
	 * The attribute of DERIVED_FROM_ATTR_KEY, or null.
	 */
	public YFS_Attribute getDerived_From_Attribute() {
		// A null result still counts as loaded, so a missing attribute is not looked up again on
		// each call.
		if (!derived_From_AttributeLoaded) {
			loadderived_From_Attribute();
		}
		return derived_From_Attribute;
	}

	/**
	 * Sets the attribute this one is derived from, and DERIVED_FROM_ATTR_KEY to its key when it
	 * has one.
	 */
	public void setDerived_From_Attribute(YFS_Attribute attr) {
		derived_From_Attribute = attr;
		derived_From_AttributeLoaded = true;
		// Setting null, or an attribute without a key, leaves DERIVED_FROM_ATTR_KEY as it was.
		if (attr != null && attr.getAttribute_Key() != null) {
			setColumnValue("DERIVED_FROM_ATTR_KEY", attr.getAttribute_Key());
		}
	}

	/**
	 * Reads the attribute of DERIVED_FROM_ATTR_KEY.
	 */
	protected void loadderived_From_Attribute() {
		String key = getString("DERIVED_FROM_ATTR_KEY");
		// A blank key or no context gives null without a query, and the flag below is still set,
		// so a context attached later does not cause a read.
		derived_From_Attribute = key == null || key.trim().length() == 0 || getDBContext() == null ? null
				: YFS_AttributeDBHome.getInstance().selectWithPK(getDBContext(), key);
		derived_From_AttributeLoaded = true;
	}

	protected List<YFS_Attr_Allowed_Value> Attr_Allowed_ValueList = null;

	protected boolean Attr_Allowed_ValueListLoaded = false;

	/**
	 * The allowed value rows of the attribute, in sequence order.
	 */
	public List<YFS_Attr_Allowed_Value> getAttr_Allowed_ValueList() {
		if (!Attr_Allowed_ValueListLoaded) {
			loadAttr_Allowed_ValueList();
		}
		return Attr_Allowed_ValueList;
	}

	/**
	 * Reads the allowed value rows of ATTRIBUTE_KEY; a new record has none.
	 */
	public void loadAttr_Allowed_ValueList() {
		// The list is replaced on every call, so values added to an earlier list and not yet saved
		// are dropped.
		Attr_Allowed_ValueList = new ArrayList<YFS_Attr_Allowed_Value>();
		// A new record has no rows in the table yet, so it starts with an empty list and no query.
		if (!isNewRecord() && getDBContext() != null) {
			PLTQueryBuilder qb = new PLTQueryBuilder();
			qb.appendString("ATTRIBUTE_KEY", "=", getString("ATTRIBUTE_KEY"));
			qb.appendOrderBy("SEQ_NO");
			Attr_Allowed_ValueList.addAll(YFS_Attr_Allowed_ValueDBHome.getInstance().listWithWhere(getDBContext(), qb, 0));
		}
		Attr_Allowed_ValueListLoaded = true;
	}

	/**
	 * The reference row of ATTRIBUTE_REFERENCE_KEY (the column of another table the attribute
	 * stands for), or null.
	 */
	public YFS_Attribute_Reference getAttribute_Reference() {
		String key = getString("ATTRIBUTE_REFERENCE_KEY");
		// Not cached: each call with a key and a context runs a new select.
		if (key == null || key.trim().length() == 0 || getDBContext() == null) {
			return null;
		}
		return YFS_Attribute_ReferenceDBHome.getInstance().selectWithPK(getDBContext(), key);
	}

	/**
	 * The group of the attribute: the organization's group with its domain and group IDs, or null.
	 */
	public YFS_Attribute_Group getAttribute_Group() {
		// Not cached: each call queries by organization, domain and group ID.
		if (getDBContext() == null) {
			return null;
		}
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendString("ORGANIZATION_CODE", "=", getString("ORGANIZATION_CODE"));
		qb.appendAND().appendString("ATTRIBUTE_DOMAIN_ID", "=", getString("ATTRIBUTE_DOMAIN_ID"));
		qb.appendAND().appendString("ATTRIBUTE_GROUP_ID", "=", getString("ATTRIBUTE_GROUP_ID"));
		return YFS_Attribute_GroupDBHome.getInstance().selectWithWhere(getDBContext(), qb);
	}

	/**
	 * Reads the element's attributes, then its DerivedFromAttribute child and its allowed values.
	 */
	@Override
	public YFS_Attribute readXML(YFCElement element) {
		YFS_Attribute ret = super.readXML(element);
		readDerivedFromAttributeXML(element, this);
		readAttr_Allowed_ValueListXML(element);
		return ret;
	}

	/**
	 * Reads each AttributeAllowedValueList/AttributeAllowedValue child into the allowed value of
	 * its key, else into a new one added to the list; they are saved with the attribute.
	 */
	protected void readAttr_Allowed_ValueListXML(YFCElement element) {
		YFCElement listElem = element.getChildElement("AttributeAllowedValueList");
		if (listElem == null) {
			return;
		}
		for (YFCElement child : listElem.getChildren("AttributeAllowedValue")) {
			YFS_Attr_Allowed_Value value = null;
			for (YFS_Attr_Allowed_Value v : getAttr_Allowed_ValueList()) {
				// A child without a key, or with a key no row has, falls through to a new value;
				// if several rows match, the last one is used.
				if (v.getAttr_Allowed_Value_Key() != null && v.getAttr_Allowed_Value_Key().equals(child.getAttribute("AttributeAllowedValueKey"))) {
					value = v;
				}
			}
			if (value == null) {
				value = YFS_Attr_Allowed_ValueDBHome.getInstance().newEntityInstance(getDBContext());
				// Added to the list so saveAttr_Allowed_ValueList inserts it after the attribute
				// is written.
				getAttr_Allowed_ValueList().add(value);
			}
			value.readXML(child);
		}
	}

	/**
	 * Inserts the attribute, then the allowed values read with it.
	 */
	@Override
	public void insertNoKeyGen() {
		super.insertNoKeyGen();
		// Runs after the attribute row is inserted, so new values are stored under a row that
		// already exists.
		saveAttr_Allowed_ValueList();
	}

	/**
	 * Updates the attribute, then the allowed values read with it.
	 */
	@Override
	public void update() {
		super.update();
		// Runs after the attribute update; the allowed values are written in the same call.
		saveAttr_Allowed_ValueList();
	}

	/**
	 * Inserts the new allowed values of the list under the attribute's key and updates the
	 * changed ones.
	 */
	protected void saveAttr_Allowed_ValueList() {
		// An unread list holds no values from XML or callers, so there is nothing to save.
		if (!Attr_Allowed_ValueListLoaded) {
			return;
		}
		for (YFS_Attr_Allowed_Value v : Attr_Allowed_ValueList) {
			if (v.isNewRecord()) {
				// Only new rows get the attribute set, which stores this attribute's key on them
				// before the insert.
				v.setAttribute((YFS_Attribute) this);
				v.insert();
			} else if (!v.getChangedAttributes().isEmpty()) {
				v.update();
			}
		}
	}

	/**
	 * Reads the DerivedFromAttribute child, when present, as the attribute this one is derived
	 * from: the row of its key, else a new attribute read from it.
	 */
	protected void readDerivedFromAttributeXML(YFCElement element, YFS_AttributeBase retVal) {
		YFCElement child = element.getChildElement("DerivedFromAttribute");
		if (child != null) {
			// An existing row matched by the child's key wins; otherwise a new, unsaved attribute
			// is read from the child.
			YFS_Attribute attr = YFS_AttributeDBHome.getInstance().selectWithKey(getDBContext(), child);
			if (attr == null) {
				attr = YFS_AttributeDBHome.getInstance().newEntityInstance(getDBContext());
				attr.readXML(child);
			}
			retVal.setDerived_From_Attribute(attr);
		}
	}

	/**
	 * The attribute as an element; a template child AttributeAllowedValueList adds the allowed
	 * values.
	 */
	@Override
	public YFCElement getXML(YFCDocument doc, YFCElement template, String elementName) {
		YFCElement elem = super.getXML(doc, template, elementName);
		// With no template, or no AttributeAllowedValueList child in it, the allowed values are
		// left out.
		YFCElement listTemplate = template == null ? null : template.getChildElement("AttributeAllowedValueList");
		if (listTemplate != null) {
			getAttributeAllowedValueListXML(elem, listTemplate);
		}
		return elem;
	}

	/**
	 * Appends AttributeAllowedValueList with one AttributeAllowedValue per allowed value row.
	 */
	protected void getAttributeAllowedValueListXML(YFCElement retVal, YFCElement template) {
		YFCElement list = retVal.createChild("AttributeAllowedValueList");
		// A null row template is passed on as is to each value's getXML.
		YFCElement rowTemplate = template == null ? null : template.getChildElement("AttributeAllowedValue");
		// This can trigger the lazy load, and so a query, the first time the list is used.
		for (YFS_Attr_Allowed_Value v : getAttr_Allowed_ValueList()) {
			list.appendChild(v.getXML(retVal.getOwnerDocument(), rowTemplate, "AttributeAllowedValue"));
		}
	}

	/**
	 * Whether the value may be assigned: always when no allowed values are defined, else when it
	 * (the text, or the integer or double value as text) equals an allowed value row's value.
	 */
	public boolean isAssignedValueValid(YFSContext oEnv, String sValue, Double doubleValue, Long intValue,
			Double minValue, Double maxValue) {
		// Only "Y" in any case enables the check; null or any other value accepts every input.
		if (!"Y".equalsIgnoreCase(getIs_Allowed_Value_Defined())) {
			return true;
		}
		return getAttributeAllowedValue(oEnv, sValue, doubleValue, intValue) != null;
	}

	/**
	 * The allowed value row whose value equals the text, or the integer or double value as text;
	 * null when none does.
	 */
	public YFS_Attr_Allowed_Value getAttributeAllowedValue(YFSContext oEnv, String sValue, Double doubleValue,
			Long intValue) {
		// intValue wins over doubleValue, which wins over sValue. Double 5.0 becomes "5.0", so it
		// does not match a stored "5", while Long 5 does.
		String value = intValue != null ? intValue.toString() : doubleValue != null ? doubleValue.toString() : sValue;
		for (YFS_Attr_Allowed_Value v : getAttr_Allowed_ValueList()) {
			// A null value never matches, so no input at all yields null.
			if (value != null && value.equals(v.getValue())) {
				return v;
			}
		}
		return null;
	}
}
