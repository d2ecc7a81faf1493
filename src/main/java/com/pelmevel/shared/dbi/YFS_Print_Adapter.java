/*
 * Wraps a YFS_PRINT_ADAPTER row and hands back its DB home. It exposes two string columns, read by
 * name: the implementation class name and the adapter's property XML.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Print_AdapterDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_PRINT_ADAPTER.
 */
public class YFS_Print_Adapter extends YFCEntity<YFS_Print_Adapter> {

	public YFCEntityDBHome<YFS_Print_Adapter, ?> getDBHomeInstance() {
		return YFS_Print_AdapterDBHome.getInstance();
	}

	/** IMPL_CLASS_NAME. */
	public String getImpl_Class_Name() {
		return getString("IMPL_CLASS_NAME");
	}

	/** ADAPTER_PROPERTY_XML. */
	public String getAdapter_Property_XML() {
		return getString("ADAPTER_PROPERTY_XML");
	}
}
