package com.pelmevel.ycp.business.region;

import com.pelmevel.shared.dbclasses.YFS_Region_UsageDBHome;
import com.pelmevel.shared.dbi.YFS_Region_Usage;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;

/**
 * Reads which region schema an organization uses for a purpose (YFS_REGION_USAGE).
 */
public class YCPGetRegionUsageDetails {

	private static YFCLogCategory cat = YFCLogCategory.instance(YCPGetRegionUsageDetails.class);

	/**
	 * The region usage matching the input's attributes (OrganizationCode, Purpose, ItemGroupCode,
	 * ...), shaped by the getRegionUsageDetails template; an empty RegionUsage element when there
	 * is none.
	 */
	public YFCDocument getRegionUsageDetails(YFSContext ctx, YFCDocument inDoc) {
		YFCElement in = inDoc.getDocumentElement();
		PLTQueryBuilder qb = new PLTQueryBuilder(YFS_Region_UsageDBHome.getInstance());
		qb.appendQueryBuilder(YFS_Region_UsageDBHome.getInstance().getWhereClausePS(in));
		YFS_Region_Usage usage = YFS_Region_UsageDBHome.getInstance().selectWithWhere(ctx, qb);
		YFCDocument out = YFCDocument.createDocument("RegionUsage");
		// No match is not an error: the caller gets an empty RegionUsage element, never null.
		if (usage == null) {
			if (cat.isDebugEnabled()) {
				cat.debug("No region usage for " + in);
			}
			return out;
		}
		// The template is read only once a row was found; when there is none, null is passed on to
		// getXML.
		YFCDocument template = YCPTemplateManager.getInstance().getAPITemplate(ctx, "getRegionUsageDetails", inDoc, null);
		YFCElement e = usage.getXML(out, template == null ? null : template.getDocumentElement());
		// The row's element is copied onto the existing RegionUsage root: its attributes first,
		// then each child.
		out.getDocumentElement().setAttributes(e.getAttributes());
		for (YFCElement c : e.getChildren()) {
			out.getDocumentElement().importNode(c);
		}
		return out;
	}
}
