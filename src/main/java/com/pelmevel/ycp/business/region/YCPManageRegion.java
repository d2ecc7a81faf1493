package com.pelmevel.ycp.business.region;

import com.pelmevel.shared.dbclasses.YFS_Region_DetailDBHome;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.core.YCPEntityApi;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;

/**
 * Creates, changes and deletes regions of a region schema, with their detail rows (address
 * ranges), through the entity API Region.
 */
public class YCPManageRegion {

	private static YFCLogCategory cat = YFCLogCategory.instance(YCPManageRegion.class);

	/**
	 * Creates the region of the input and the RegionDetails/RegionDetail rows under it, and
	 * returns the region with the details saved.
	 */
	public YFCDocument createRegion(YFSContext ctx, YFCDocument inDoc) {
		YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "createRegion", inDoc);
		// Details are handled after the region call, because each detail needs the RegionKey from
		// its output.
		manageDetails(ctx, inDoc, outDoc);
		return outDoc;
	}

	/**
	 * Changes the region of the input and manages the RegionDetails/RegionDetail rows under it
	 * (Operation="Delete" deletes one, a detail with an existing key is changed, else created),
	 * and returns the region with the details saved.
	 */
	public YFCDocument changeRegion(YFSContext ctx, YFCDocument inDoc) {
		YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "modifyRegion", inDoc);
		manageDetails(ctx, inDoc, outDoc);
		return outDoc;
	}

	/**
	 * Deletes the region of the input and its detail rows.
	 */
	public void deleteRegion(YFSContext ctx, YFCDocument inDoc) {
		YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "deleteRegion", inDoc);
		// Detail rows go after the region itself, by the RegionKey of the delete output rather
		// than of the input.
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendString("REGION_KEY", "=", outDoc.getDocumentElement().getAttribute("RegionKey"));
		// n counts the deleted detail rows; it is zero for a region with none.
		int n = YFS_Region_DetailDBHome.getInstance().deleteWithWhere(ctx, qb);
		if (cat.isDebugEnabled()) {
			cat.debug("Deleted region " + outDoc.getDocumentElement().getAttribute("RegionKey") + " with " + n + " details");
		}
	}

	/**
	 * Sends each RegionDetail through manageRegionDetail under the region's key and lists the
	 * results under a new RegionDetails of the output. Without RegionDetails in the input nothing
	 * happens and the output gets no RegionDetails.
	 */
	private void manageDetails(YFSContext ctx, YFCDocument inDoc, YFCDocument outDoc) {
		YFCElement detailsElem = inDoc.getDocumentElement().getChildElement("RegionDetails");
		if (detailsElem == null) {
			return;
		}
		String regionKey = outDoc.getDocumentElement().getAttribute("RegionKey");
		YFCElement outDetails = outDoc.getDocumentElement().createChild("RegionDetails");
		for (YFCElement detailElem : detailsElem.getChildren("RegionDetail")) {
			YFCDocument detailDoc = YFCDocument.createDocument("RegionDetail");
			detailDoc.getDocumentElement().setAttributes(detailElem.getAttributes());
			// Set after copying the input's attributes, so a RegionKey written on the detail is
			// overridden.
			detailDoc.getDocumentElement().setAttribute("RegionKey", regionKey);
			YFCDocument savedDoc = YCPEntityApi.getInstance().invoke(ctx, "manageRegionDetail", detailDoc, null);
			// Deleted details are left out of the output, though the delete still went through
			// manageRegionDetail above.
			if (!"Delete".equalsIgnoreCase(detailElem.getAttribute("Operation"))) {
				outDetails.importNode(savedDoc.getDocumentElement());
			}
		}
	}
}
