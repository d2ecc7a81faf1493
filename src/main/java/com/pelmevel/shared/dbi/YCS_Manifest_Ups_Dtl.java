package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YCS_Manifest_Ups_DtlDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YCS_MANIFEST_UPS_DTL.
 */
public class YCS_Manifest_Ups_Dtl extends YFCEntity<YCS_Manifest_Ups_Dtl> {

	public YFCEntityDBHome<YCS_Manifest_Ups_Dtl, ?> getDBHomeInstance() {
		return YCS_Manifest_Ups_DtlDBHome.getInstance();
	}

	/** MANIFEST_UPS_DTL_KEY. */
	public String getManifest_Ups_Dtl_Key() {
		return getString("MANIFEST_UPS_DTL_KEY");
	}

	/**
	 * The Java type of the column with the XML name, or null for no column.
	 */
	public static Class<?> getAttributeType(String xmlName) {
		// Uses this table's home, so only this table's columns are matched; any other name gives
		// null, as described above.
		return attributeTypeOf(YCS_Manifest_Ups_DtlDBHome.getInstance(), xmlName);
	}
}
