/*
 * Maps one YFS_DEVICE row. newInstance asks the table's DB home for a fresh entity bound to a
 * context. The paired getters and setters then read and write the organization, type, sub type, id
 * and parameter XML columns by name through getString and setColumnValue. A new device row is
 * built by calling newInstance and then filling those columns through the setters.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_DeviceDBHome;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_DEVICE.
 */
public class YFS_Device extends YFCEntity<YFS_Device> {

	public YFCEntityDBHome<YFS_Device, ?> getDBHomeInstance() {
		return YFS_DeviceDBHome.getInstance();
	}

	/**
	 * A new row in the context.
	 */
	public static YFS_Device newInstance(YFCDBContext ctx) {
		// The home builds the entity and ties it to ctx; the row does not construct itself.
		return YFS_DeviceDBHome.getInstance().newEntityInstance(ctx);
	}

	/** DEVICE_KEY. */
	public String getDevice_Key() {
		return getString("DEVICE_KEY");
	}

	/** ORGANIZATION_CODE. */
	public String getOrganization_Code() {
		return getString("ORGANIZATION_CODE");
	}

	/** Sets ORGANIZATION_CODE. */
	public void setOrganization_Code(String value) {
		setColumnValue("ORGANIZATION_CODE", value);
	}

	/** DEVICE_TYPE. */
	public String getDevice_Type() {
		return getString("DEVICE_TYPE");
	}

	/** Sets DEVICE_TYPE. */
	public void setDevice_Type(String value) {
		setColumnValue("DEVICE_TYPE", value);
	}

	/** DEVICE_SUB_TYPE. */
	public String getDevice_Sub_Type() {
		return getString("DEVICE_SUB_TYPE");
	}

	/** Sets DEVICE_SUB_TYPE. */
	public void setDevice_Sub_Type(String value) {
		setColumnValue("DEVICE_SUB_TYPE", value);
	}

	/** DEVICE_ID. */
	public String getDevice_Id() {
		return getString("DEVICE_ID");
	}

	/** Sets DEVICE_ID. */
	public void setDevice_Id(String value) {
		setColumnValue("DEVICE_ID", value);
	}

	/** DEVICE_PARAMS_XML. */
	public String getDevice_Params_Xml() {
		return getString("DEVICE_PARAMS_XML");
	}

	/** Sets DEVICE_PARAMS_XML. */
	public void setDevice_Params_Xml(String value) {
		// The XML is kept as a plain string, and nothing here parses or checks it.
		setColumnValue("DEVICE_PARAMS_XML", value);
	}
}
