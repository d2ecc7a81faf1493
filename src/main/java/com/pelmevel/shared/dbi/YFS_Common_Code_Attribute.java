/*
 * Wraps one YFS_COMMON_CODE_ATTRIBUTE row in the YFCEntity column store. Each getter reads a
 * column by its upper-case name through getString, and each setter writes one through
 * setColumnValue. newInstance asks the same home that getDBHomeInstance returns for a new row
 * bound to the given context.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Common_Code_AttributeDBHome;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_COMMON_CODE_ATTRIBUTE.
 */
public class YFS_Common_Code_Attribute extends YFCEntity<YFS_Common_Code_Attribute> {

	/**
	 * Links every instance to the YFS_Common_Code_AttributeDBHome table mapping.
	 */
	public YFCEntityDBHome<YFS_Common_Code_Attribute, ?> getDBHomeInstance() {
		return YFS_Common_Code_AttributeDBHome.getInstance();
	}

	/** COMMON_CODE_KEY. */
	public String getCommon_Code_Key() {
		return getString("COMMON_CODE_KEY");
	}

	/** NAME. */
	public String getName() {
		return getString("NAME");
	}

	/** Sets COMMON_CODE_KEY. */
	public void setCommon_Code_Key(String value) {
		setColumnValue("COMMON_CODE_KEY", value);
	}

	/** Sets NAME. */
	public void setName(String value) {
		setColumnValue("NAME", value);
	}

	/** Sets VALUE. */
	public void setValue(String value) {
		setColumnValue("VALUE", value);
	}

	/**
	 * A new row in the context.
	 */
	public static YFS_Common_Code_Attribute newInstance(YFCDBContext ctx) {
		// The row is created by the home, not by a constructor here.
		return YFS_Common_Code_AttributeDBHome.getInstance().newEntityInstance(ctx);
	}
}
