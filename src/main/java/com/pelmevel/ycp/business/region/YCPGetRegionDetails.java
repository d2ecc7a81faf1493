package com.pelmevel.ycp.business.region;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.core.YCPEntityApi;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.log.YFCLogCategory;

/**
 * Reads one region with its details.
 */
public class YCPGetRegionDetails {

	private static YFCLogCategory cat = YFCLogCategory.instance(YCPGetRegionDetails.class);

	/**
	 * The region of the input (by key, or schema and name), with its RegionDetails as the
	 * getRegionDetails template asks.
	 */
	public YFCDocument getRegionDetails(YFSContext ctx, YFCDocument inDoc) {
		YCPTemplateManager.getInstance().setEntityTemplate(ctx, "getRegionDetails", inDoc, "getRegion");
		return YCPEntityApi.getInstance().invoke(ctx, "getRegion", inDoc);
	}
}
