/*
 * Wraps a YFS_RES_POOL_CAPCTY_CONSMPTN row. It offers a context-bound factory and string getters
 * for its own key and the resource pool key it refers to.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Res_Pool_Capcty_ConsmptnDBHome;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_RES_POOL_CAPCTY_CONSMPTN.
 */
public class YFS_Res_Pool_Capcty_Consmptn extends YFCEntity<YFS_Res_Pool_Capcty_Consmptn> {

	public YFCEntityDBHome<YFS_Res_Pool_Capcty_Consmptn, ?> getDBHomeInstance() {
		return YFS_Res_Pool_Capcty_ConsmptnDBHome.getInstance();
	}

	/**
	 * A new row in the context.
	 */
	public static YFS_Res_Pool_Capcty_Consmptn newInstance(YFCDBContext ctx) {
		// The home creates the row for the given context; the getters above then read its columns
		// by name.
		return YFS_Res_Pool_Capcty_ConsmptnDBHome.getInstance().newEntityInstance(ctx);
	}

	/** RES_POOL_CAPCTY_CONSMPTN_KEY. */
	public String getRes_Pool_Capcty_Consmptn_Key() {
		return getString("RES_POOL_CAPCTY_CONSMPTN_KEY");
	}

	/** RESOURCE_POOL_KEY. */
	public String getResource_Pool_Key() {
		return getString("RESOURCE_POOL_KEY");
	}
}
