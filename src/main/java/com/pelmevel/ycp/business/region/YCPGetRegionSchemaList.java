/*
 * Lists region schemas by handing the input unchanged to the entity API dispatcher.
 */
package com.pelmevel.ycp.business.region;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.core.YCPEntityApi;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.log.YFCLogCategory;

/**
 * Lists region schemas.
 */
public class YCPGetRegionSchemaList {

	private static YFCLogCategory cat = YFCLogCategory.instance(YCPGetRegionSchemaList.class);

	/**
	 * The region schemas matching the input.
	 */
	public YFCDocument getRegionSchemaList(YFSContext ctx, YFCDocument inDoc) {
		// Runs operation list on entity RegionSchema, with output shaped by any environment
		// template set for listRegionSchema.
		return YCPEntityApi.getInstance().invoke(ctx, "listRegionSchema", inDoc);
	}
}
