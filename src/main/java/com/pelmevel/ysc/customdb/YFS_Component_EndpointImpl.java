/*
 * Keeps the EntityEndpoint cache in step with endpoint rows. After each insert, update or delete,
 * it passes the component name, endpoint key and purpose to the cache handler, using the database
 * context except in test mode.
 */
package com.pelmevel.ysc.customdb;

import com.sterlingcommerce.woodstock.util.frame.cache.CacheUtil;
import com.pelmevel.shared.dbi.YFS_Component_Endpoint;
import com.pelmevel.util.YFCUtils;
import com.pelmevel.ycp.core.YCPContext;

public class YFS_Component_EndpointImpl
    extends YFS_Component_Endpoint
{

	@Override
	public void afterInsert() {
		super.afterInsert();
		afterChange();
	}
	@Override
	public void afterUpdate() {
		super.afterUpdate();
		afterChange();
	}
	
	@Override
	public void afterDelete() {
		super.afterDelete();
		afterChange();
	}
	
	private void afterChange() {
		if (YFCUtils.isTestMode()) {
			CacheUtil.getInstance().handleCache("EntityEndpoint",
				getComponent_Name(), getComponent_Endpoint_Key(), getPurpose());
		} else {
			CacheUtil.getInstance().handleCache((YCPContext)getDBContext(), "EntityEndpoint",
					getComponent_Name(), getComponent_Endpoint_Key(), getPurpose());
		}
	}
}
