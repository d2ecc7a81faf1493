package com.pelmevel.ycp.business.productivity;

import com.pelmevel.shared.dbclasses.YFS_Productivity_TypeDBHome;
import com.pelmevel.shared.dbclasses.YFS_Task_TypeDBHome;
import com.pelmevel.shared.dbi.YFS_Productivity_Type;
import com.pelmevel.shared.dbi.YFS_Task_Type;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;

/**
 * Computes standard allowed minutes (SAM) of work from the productivity standards of task types.
 */
public class YCPComputeSAM {

	private static YFCLogCategory cat = YFCLogCategory.instance(YCPComputeSAM.class);

	private YFSContext ctx;

	/**
	 * A calculator working in the context.
	 */
	public YCPComputeSAM(YFSContext ctx) {
		this.ctx = ctx;
	}

	/**
	 * The standard allowed minutes of the work described by the input.
	 * <p>
	 * The root element names the productivity type by OrganizationCode and either TaskType (the
	 * type of that task type) or ProductivityType, and counts the work: NoOfTasks (1 when not
	 * given), NoOfItems, NoOfSourceAisles, NoOfSourceLocations, NoOfTargetAisles,
	 * NoOfTargetLocations, NoOfCases, NoOfPallets, NoOfUnits (0 when not given). Each count is
	 * multiplied by the allowed minutes of its stage and the products are added; cases, pallets and
	 * units are alternative ways of handling the same goods, so only the largest of those three
	 * products counts (as in the standard rate of a task type). The output is the input element
	 * with ProductivityType and StandardAllowedMins set.
	 */
	public YFCDocument computeSAM(YFCDocument inDoc) {
		YFCElement inElem = inDoc.getDocumentElement();
		String orgCode = inElem.getAttribute("OrganizationCode");
		String prodType = inElem.getAttribute("ProductivityType");
		String taskType = inElem.getAttribute("TaskType");
		if (YFCObject.isVoid(prodType)) {
			// Neither ProductivityType nor TaskType was given.
			if (YFCObject.isVoid(taskType)) {
				YFCException e = new YFCException("YCP0046");
				e.setAttribute("TaskType", taskType);
				throw e;
			}
			PLTQueryBuilder qb = new PLTQueryBuilder();
			qb.appendString("ORGANIZATION_CODE", "=", orgCode);
			qb.appendAND().appendString("TASK_TYPE", "=", taskType);
			YFS_Task_Type oTaskType = YFS_Task_TypeDBHome.getInstance().selectWithWhere(ctx, qb);
			if (oTaskType == null) {
				YFCException e = new YFCException("YCP0045");
				e.setAttribute("TableName", YFS_Task_TypeDBHome.getInstance().getTableName());
				throw e;
			}
			// A task type without a productivity type leaves prodType void, which fails below with
			// YCP0045 naming the productivity type table.
			prodType = oTaskType.getProductivity_Type();
		}
		YFS_Productivity_Type oProd = null;
		if (!YFCObject.isVoid(prodType)) {
			PLTQueryBuilder qb = new PLTQueryBuilder();
			qb.appendString("ORGANIZATION_CODE", "=", orgCode);
			qb.appendAND().appendString("PRODUCTIVITY_TYPE", "=", prodType);
			oProd = YFS_Productivity_TypeDBHome.getInstance().selectWithWhere(ctx, qb);
		}
		if (oProd == null) {
			YFCException e = new YFCException("YCP0045");
			e.setAttribute("TableName", YFS_Productivity_TypeDBHome.getInstance().getTableName());
			throw e;
		}

		// NoOfTasks defaults to 1, so a request with no counts still costs one task. For example,
		// 2 tasks at 1.5, 10 items at 0.2, 4 cases at 2 and 1 pallet at 5 give 3 + 2 + max(8, 5,
		// 0) = 13 minutes.
		double sam = inElem.getDoubleAttribute("NoOfTasks", 1) * oProd.getAllowed_Mins_Per_Task()
				+ inElem.getDoubleAttribute("NoOfItems", 0) * oProd.getAllowed_Mins_Per_Item()
				+ inElem.getDoubleAttribute("NoOfSourceAisles", 0) * oProd.getAllowed_Mins_Per_Source_Aisle()
				+ inElem.getDoubleAttribute("NoOfSourceLocations", 0) * oProd.getAllowed_Mins_Per_Source_Locn()
				+ inElem.getDoubleAttribute("NoOfTargetAisles", 0) * oProd.getAllowed_Mins_Per_Target_Aisle()
				+ inElem.getDoubleAttribute("NoOfTargetLocations", 0) * oProd.getAllowed_Mins_Per_Target_Locn()
				+ Math.max(inElem.getDoubleAttribute("NoOfCases", 0) * oProd.getAllowed_Mins_Per_Case(),
						Math.max(inElem.getDoubleAttribute("NoOfPallets", 0) * oProd.getAllowed_Mins_Per_Pallet(),
								inElem.getDoubleAttribute("NoOfUnits", 0) * oProd.getAllowed_Mins_Per_Unit()));
		if (cat.isDebugEnabled()) {
			cat.debug("SAM of " + prodType + " at " + orgCode + ": " + sam);
		}

		YFCDocument outDoc = YFCDocument.createDocument(inElem.getTagName());
		YFCElement outElem = outDoc.getDocumentElement();
		// All input attributes are copied first, so the two set next overwrite any given values.
		outElem.setAttributes(inElem.getAttributes());
		outElem.setAttribute("ProductivityType", prodType);
		outElem.setAttribute("StandardAllowedMins", sam);
		return outDoc;
	}
}
