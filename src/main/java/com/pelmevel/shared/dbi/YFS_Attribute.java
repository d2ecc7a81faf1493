/*
 * Represents one attribute definition row from YFS_ATTRIBUTE, which is read-only apart from
 * creation. Its identity columns (organization, domain, group and attribute ID), its typing
 * columns and a nullable length are read through the inherited column accessors. New rows come
 * from the home singleton in a given context.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_AttributeBase;
import com.pelmevel.shared.dbclasses.YFS_AttributeDBHome;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_ATTRIBUTE.
 */
public class YFS_Attribute extends YFS_AttributeBase {

	public YFCEntityDBHome<YFS_Attribute, ?> getDBHomeInstance() {
		return YFS_AttributeDBHome.getInstance();
	}

	/**
	 * A new row in the context.
	 */
	public static YFS_Attribute newInstance(YFCDBContext ctx) {
		return YFS_AttributeDBHome.getInstance().newEntityInstance(ctx);
	}

	/** ATTRIBUTE_KEY. */
	public String getAttribute_Key() {
		return getString("ATTRIBUTE_KEY");
	}

	/** DATA_TYPE. */
	public String getData_Type() {
		return getString("DATA_TYPE");
	}

	/** ALLOW_MULTIPLE_VALUES. */
	public String getAllow_Multiple_Values() {
		return getString("ALLOW_MULTIPLE_VALUES");
	}

	/** DERIVED_FROM_ATTR_KEY. */
	public String getDerived_From_Attr_Key() {
		return getString("DERIVED_FROM_ATTR_KEY");
	}

	/** ALLOWED_VALUE_LENGTH, or null when not set. */
	public Integer getAllowed_Value_Length() {
		// Checks the raw column value first, so an unset length comes back as null instead of
		// being passed to getInt.
		Object v = getColumnValue("ALLOWED_VALUE_LENGTH");
		// A stored length such as 40 is returned as Integer 40.
		return v == null ? null : Integer.valueOf(getInt("ALLOWED_VALUE_LENGTH"));
	}

	/** ORGANIZATION_CODE. */
	public String getOrganization_Code() {
		return getString("ORGANIZATION_CODE");
	}

	/** ATTRIBUTE_DOMAIN_ID. */
	public String getAttribute_Domain_ID() {
		return getString("ATTRIBUTE_DOMAIN_ID");
	}

	/** ATTRIBUTE_GROUP_ID. */
	public String getAttribute_Group_ID() {
		return getString("ATTRIBUTE_GROUP_ID");
	}

	/** ATTRIBUTE_ID. */
	public String getAttribute_ID() {
		return getString("ATTRIBUTE_ID");
	}
}
