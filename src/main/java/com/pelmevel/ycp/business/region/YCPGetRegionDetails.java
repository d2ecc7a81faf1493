package com.pelmevel.ycp.business.region;

import com.pelmevel.shared.dbclasses.YFS_RegionDBHome;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.core.YCPEntityApi;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;

/**
 * Reads one region with its details.
 */
public class YCPGetRegionDetails {

	private static YFCLogCategory cat = YFCLogCategory.instance(YCPGetRegionDetails.class);

	/**
	 * The region of the input (by key, or schema and name), with its RegionDetails as the
	 * getRegionDetails template asks; YCP0045 naming the table when there is no such region.
	 */
	public YFCDocument getRegionDetails(YFSContext ctx, YFCDocument inDoc) {
		// Set before the call: invoke with no template passed reads the one the environment holds
		// for getRegion.
		YCPTemplateManager.getInstance().setEntityTemplate(ctx, "getRegionDetails", inDoc, "getRegion");
		YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "getRegion", inDoc);
		// A null result becomes YCP0045 carrying the region table's name, so callers never get
		// null back.
		if (outDoc == null) {
			YFCException ex = new YFCException("YCP0045");
			ex.setAttribute("TableName", YFS_RegionDBHome.getInstance().getTableName());
			throw ex;
		}
		return outDoc;
	}
}
