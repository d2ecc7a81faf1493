package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Person_InfoDBHome;
import com.pelmevel.shared.dbclasses.YFS_GDPR_RestrictionDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_PERSON_INFO.
 */
public class YFS_Person_Info extends YFCEntity<YFS_Person_Info> {

	/**
	 * Ties this row type to the YFS_PERSON_INFO home; YFS_Person_Info_H replaces it.
	 */
	public YFCEntityDBHome<YFS_Person_Info, ?> getDBHomeInstance() {
		return YFS_Person_InfoDBHome.getInstance();
	}

	/** PERSON_INFO_KEY. */
	public String getPerson_Info_Key() {
		return getString("PERSON_INFO_KEY");
	}

	/**
	 * The table code of YFS_PERSON_INFO.
	 */
	public static String getTableCode() {
		// Static, so it always reports the base home's code, even when called through
		// YFS_Person_Info_H.
		return YFS_Person_InfoDBHome.getInstance().getTableCode();
	}

	/**
	 * The Java type of the column with the XML name, or null for no column.
	 */
	public static Class<?> getAttributeType(String xmlName) {
		return attributeTypeOf(YFS_Person_InfoDBHome.getInstance(), xmlName);
	}

	/**
	 * The GDPR restriction row of this row (its table and key), or null when it is not restricted.
	 */
	public YFS_GDPR_Restriction getPersonInfoRestriction() {
		// The restriction is keyed by table name plus row key. This passes the row's own table
		// name, not a fixed YFS_PERSON_INFO.
		return YFS_GDPR_RestrictionDBHome.getInstance().selectWithPK(getDBContext(), getTableName(), getPrimaryKey());
	}
}
