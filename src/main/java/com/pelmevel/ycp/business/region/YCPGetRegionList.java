/*
 * Lists regions by passing the input document straight to the entity API dispatcher.
 */
package com.pelmevel.ycp.business.region;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.core.YCPEntityApi;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.log.YFCLogCategory;

/**
 * Lists regions.
 */
public class YCPGetRegionList {

	private static YFCLogCategory cat = YFCLogCategory.instance(YCPGetRegionList.class);

	/**
	 * The regions matching the input.
	 */
	public YFCDocument getRegionList(YFSContext ctx, YFCDocument inDoc) {
		// Dispatched as operation list on entity Region; throws YCP0048 when no Region entity is
		// registered.
		return YCPEntityApi.getInstance().invoke(ctx, "listRegion", inDoc);
	}
}
