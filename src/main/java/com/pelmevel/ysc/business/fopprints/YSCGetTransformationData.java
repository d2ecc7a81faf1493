package com.pelmevel.ysc.business.fopprints;

import com.pelmevel.shared.dbclasses.YFS_Transformation_HeaderDBHome;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.core.YCPEntityApi;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;
import org.w3c.dom.Document;

/**
 * Reads the transformation data stored for a transformation header.
 */
public class YSCGetTransformationData {

	private static YFCLogCategory cat = YFCLogCategory.instance(YSCGetTransformationData.class);

	/**
	 * The transformation data of the input: a TransformationData element carrying the attributes
	 * of the transformation header the input names (by TransformationHeaderKey, else by its other
	 * attributes, such as OrganizationCode and TransformationName), with one TransformationConfig
	 * child for each data row stored for it. YCP0045 when there is no such header.
	 */
	public Document getTransformationData(YFSEnvironment env, Document inDoc) {
		YFSContext ctx = (YFSContext) env;
		// Only the three attributes getHeader copies are used to find the header; any other
		// attribute of the input is ignored.
		YFCElement header = getHeader(ctx, YFCDocument.getDocumentFor(inDoc).getDocumentElement());
		// This covers both an input naming no header and a header that does not exist.
		if (header == null) {
			YFCException ex = new YFCException("YCP0045");
			ex.setAttribute("TableName", YFS_Transformation_HeaderDBHome.getInstance().getTableName());
			throw ex;
		}
		YFCDocument outDoc = YFCDocument.createDocument("TransformationData");
		YFCElement out = outDoc.getDocumentElement();
		// The output root carries every header attribute, and the data rows are added under it.
		out.setAttributes(header.getAttributes());
		YFCDocument listIn = YFCDocument.createDocument("TransformationData");
		listIn.getDocumentElement().setAttribute("TransformationHeaderKey", header.getAttribute("TransformationHeaderKey"));
		// The data rows are listed by the header key alone, so the other input attributes never
		// narrow them.
		YFCDocument list = YCPEntityApi.getInstance().invoke(ctx, "listTransformationData", listIn, null);
		for (YFCElement row : list.getDocumentElement().getChildren()) {
			out.importNode(row);
		}
		if (cat.isDebugEnabled()) {
			cat.debug("Transformation data: " + outDoc.getString());
		}
		return outDoc.getDocument();
	}

	/**
	 * The transformation header the element's attributes name, or null (also when they name none).
	 */
	static YFCElement getHeader(YFSContext ctx, YFCElement in) {
		YFCDocument headerIn = YFCDocument.createDocument("TransformationHeader");
		// Only attributes present on the element are copied. An attribute present but empty is
		// still passed on.
		for (String name : new String[] { "TransformationHeaderKey", "OrganizationCode", "TransformationName" }) {
			if (in.hasAttribute(name)) {
				headerIn.getDocumentElement().setAttribute(name, in.getAttribute(name));
			}
		}
		// With none of the three attributes there is nothing to look a header up by, so the API is
		// not called.
		if (!headerIn.getDocumentElement().hasAttributes()) {
			return null;
		}
		YFCDocument header = YCPEntityApi.getInstance().invoke(ctx, "getTransformationHeader", headerIn, null);
		return header == null ? null : header.getDocumentElement();
	}
}
