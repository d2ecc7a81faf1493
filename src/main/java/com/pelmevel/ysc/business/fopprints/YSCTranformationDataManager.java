package com.pelmevel.ysc.business.fopprints;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.core.YCPEntityApi;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfs.japi.YFSEnvironment;
import org.w3c.dom.Document;

/**
 * Stores transformation data for a transformation header.
 */
public class YSCTranformationDataManager {

	private static YFCLogCategory cat = YFCLogCategory.instance(YSCTranformationDataManager.class);

	/**
	 * Stores the transformation data of the input and returns it. The TransformationData root
	 * names the header (TransformationHeaderKey, else OrganizationCode and TransformationName);
	 * a header it names that does not exist yet is created from the root's attributes. Each
	 * TransformationConfig child is a data row of the header, created, changed or (with
	 * Operation="Delete") deleted through the entity API TransformationData. The output is the
	 * header's data as getTransformationData gives it.
	 */
	public YFCDocument manageTransformationData(YFSEnvironment env, Document inDoc) {
		YFSContext ctx = (YFSContext) env;
		YFCElement in = YFCDocument.getDocumentFor(inDoc).getDocumentElement();
		// An existing header is reused and not updated from the root's attributes.
		YFCElement header = YSCGetTransformationData.getHeader(ctx, in);
		if (header == null) {
			YFCDocument headerIn = YFCDocument.createDocument("TransformationHeader");
			// All of the root's attributes go into the new header, not just the three used to look
			// it up.
			headerIn.getDocumentElement().setAttributes(in.getAttributes());
			header = YCPEntityApi.getInstance().invoke(ctx, "createTransformationHeader", headerIn, null).getDocumentElement();
		}
		String headerKey = header.getAttribute("TransformationHeaderKey");
		for (YFCElement data : in.getChildren("TransformationConfig")) {
			YFCDocument dataIn = YFCDocument.createDocument("TransformationData");
			dataIn.getDocumentElement().setAttributes(data.getAttributes());
			// This is set after the child's attributes so that every row is tied to this header,
			// whatever key the child carried.
			dataIn.getDocumentElement().setAttribute("TransformationHeaderKey", headerKey);
			// Rows are applied one by one in document order; a failing row stops the loop with the
			// earlier rows already applied.
			YCPEntityApi.getInstance().invoke(ctx, "manageTransformationData", dataIn, null);
		}
		if (cat.isDebugEnabled()) {
			cat.debug("Transformation data stored for header " + headerKey);
		}
		// The output is read again after all rows are applied, so it shows deletes and values
		// filled in by the API.
		YFCDocument getIn = YFCDocument.createDocument("TransformationData");
		getIn.getDocumentElement().setAttribute("TransformationHeaderKey", headerKey);
		return YFCDocument.getDocumentFor(new YSCGetTransformationData().getTransformationData(env, getIn.getDocument()));
	}
}
