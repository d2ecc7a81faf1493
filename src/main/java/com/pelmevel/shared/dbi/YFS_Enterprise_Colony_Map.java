/*
 * Maps one YFS_ENTERPRISE_COLONY_MAP row, which pairs an enterprise code with a colony id and a
 * sequence. newInstance gets an empty row bound to a context from the table's home. Callers then
 * fill ENTERPRISE_CODE, SHARDED_ORGANIZATION_CODE, COLONY_ID and SEQUENCE through the setters, and
 * the getters read the same columns back by name.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Enterprise_Colony_MapDBHome;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_ENTERPRISE_COLONY_MAP.
 */
public class YFS_Enterprise_Colony_Map extends YFCEntity<YFS_Enterprise_Colony_Map> {

	public YFCEntityDBHome<YFS_Enterprise_Colony_Map, ?> getDBHomeInstance() {
		return YFS_Enterprise_Colony_MapDBHome.getInstance();
	}

	/** COLONY_ID. */
	public String getColony_Id() {
		return getString("COLONY_ID");
	}

	/** ENTERPRISE_CODE. */
	public String getEnterprise_Code() {
		return getString("ENTERPRISE_CODE");
	}

	/**
	 * A new row in the context.
	 */
	public static YFS_Enterprise_Colony_Map newInstance(YFCDBContext ctx) {
		return YFS_Enterprise_Colony_MapDBHome.getInstance().newEntityInstance(ctx);
	}

	/** ENTERPRISE_COLONY_MAP_KEY. */
	public String getEnterprise_Colony_Map_Key() {
		return getString("ENTERPRISE_COLONY_MAP_KEY");
	}

	/** Sets ENTERPRISE_CODE. */
	public void setEnterprise_Code(String value) {
		setColumnValue("ENTERPRISE_CODE", value);
	}

	/** Sets SHARDED_ORGANIZATION_CODE. */
	public void setSharded_Organization_Code(String value) {
		setColumnValue("SHARDED_ORGANIZATION_CODE", value);
	}

	/** Sets COLONY_ID. */
	public void setColony_Id(String value) {
		setColumnValue("COLONY_ID", value);
	}

	/** SEQUENCE. */
	public Long getSequence() {
		return getLong("SEQUENCE");
	}

	/** Sets SEQUENCE. */
	public void setSequence(long value) {
		// The primitive long is wrapped as a BigDecimal before it is set, while getSequence reads
		// the column back as a Long through getLong; for example, 3 is set as BigDecimal 3.
		setColumnValue("SEQUENCE", java.math.BigDecimal.valueOf(value));
	}
}
