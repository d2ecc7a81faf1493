package com.pelmevel.shared.omp;

import com.pelmevel.shared.dbclasses.YFS_Order_HeaderDBHome;
import com.pelmevel.shared.dbclasses.YFS_Order_LineDBHome;
import com.pelmevel.shared.dbi.YFS_Order_Header;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.core.YCPEntityApi;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;

import org.w3c.dom.Document;

/**
 * The order APIs the edge order sync (YSCEdgeDeploymentManager) calls, over the entity APIs
 * Order (YFS_ORDER_HEADER), OrderLine (YFS_ORDER_LINE), OrderStatus (the line statuses of
 * YFS_ORDER_RELEASE_STATUS) and OrderAudit (YFS_ORDER_AUDIT) that OMPModuleInitializer registers.
 * An order is named by OrderHeaderKey, else by EnterpriseCode, OrderNo and DocumentType; an
 * order or line that does not exist raises YCP0045 with its table.
 */
public class OMPOrderApi {

	/**
	 * Used only for verbose tracing in callEntityApi.
	 */
	private static YFCLogCategory cat = YFCLogCategory.instance(OMPOrderApi.class);

	/** The status of a created order line. */
	public static final String CREATED_STATUS = "1100";

	/** The status of a cancelled order line. */
	public static final String CANCELLED_STATUS = "9000";

	/**
	 * The audits of the order (OrderAudit OrderHeaderKey) as OrderAuditList, written after the
	 * API's template (each audit with its levels and their order line).
	 */
	public Document getOrderAuditList(YFSEnvironment env, Document inDoc) {
		// env must be a YFSContext, or the cast fails. The input document is passed on without
		// being copied.
		return callEntityApi((YFSContext) env, "getOrderAuditList", "listOrderAudit", YFCDocument.getDocumentFor(inDoc)).getDocument();
	}

	/**
	 * The order, written after the API's template (OrderLines brings its lines).
	 */
	public Document getOrderDetails(YFSEnvironment env, Document inDoc) {
		// A null result means no order matched; it is raised as YCP0045 naming the header table.
		YFCDocument outDoc = callEntityApi((YFSContext) env, "getOrderDetails", "getOrder", YFCDocument.getDocumentFor(inDoc));
		if (outDoc == null) {
			throw notFound(YFS_Order_HeaderDBHome.getInstance());
		}
		return outDoc.getDocument();
	}

	/**
	 * An order line: by OrderLineKey, else by PrimeLineNo and SubLineNo within the order.
	 */
	public Document getOrderLineDetails(YFSEnvironment env, Document inDoc) {
		YFSContext ctx = (YFSContext) env;
		// Copied so that setting OrderHeaderKey below leaves the caller's document unchanged.
		YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc).getCopy();
		YFCElement in = inpDoc.getDocumentElement();
		// When neither key is given, the order is found by number first, so the line can be
		// matched by PrimeLineNo and SubLineNo within it. An unknown order raises YCP0045.
		if (YFCCommon.isVoid(in.getAttribute("OrderLineKey")) && YFCCommon.isVoid(in.getAttribute("OrderHeaderKey"))) {
			in.setAttribute("OrderHeaderKey", getOrder(ctx, in).getOrder_Header_Key());
		}
		// A null result means no line matched; it is raised naming the line table.
		YFCDocument outDoc = callEntityApi(ctx, "getOrderLineDetails", "getOrderLine", inpDoc);
		if (outDoc == null) {
			throw notFound(YFS_Order_LineDBHome.getInstance());
		}
		return outDoc.getDocument();
	}

	/**
	 * Creates the order and each of its OrderLines/OrderLine, each line in status 1100 for its
	 * OrderedQty; returns the order with its OrderLines.
	 */
	public Document createOrder(YFSEnvironment env, Document inDoc) {
		YFSContext ctx = (YFSContext) env;
		YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
		// Not copied: the header API receives the caller's document, OrderLines included.
		YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "createOrder", inpDoc, null);
		// The new order's key, set on each line and status below.
		String ohKey = outDoc.getDocumentElement().getAttribute("OrderHeaderKey");
		YFCElement linesOut = outDoc.getDocumentElement().createChild("OrderLines");
		YFCElement linesIn = inpDoc.getDocumentElement().getChildElement("OrderLines");
		// With no input lines, the order is returned with an empty OrderLines element.
		if (linesIn == null) {
			return outDoc.getDocument();
		}
		for (YFCElement lineIn : linesIn.getChildren("OrderLine")) {
			YFCDocument lineDoc = YFCDocument.createDocument("OrderLine");
			// All of the input line's attributes are copied first, so the OrderHeaderKey set next
			// overrides any that was given.
			lineDoc.getDocumentElement().setAttributes(lineIn.getAttributes());
			lineDoc.getDocumentElement().setAttribute("OrderHeaderKey", ohKey);
			// The created line is imported into the output, and its OrderLineKey keys the status.
			YFCElement line = linesOut.importNode(YCPEntityApi.getInstance().invoke(ctx, "createOrderLine", lineDoc, null).getDocumentElement());
			YFCDocument statusDoc = YFCDocument.createDocument("OrderStatus");
			YFCElement status = statusDoc.getDocumentElement();
			status.setAttribute("OrderHeaderKey", ohKey);
			status.setAttribute("OrderLineKey", line.getAttribute("OrderLineKey"));
			status.setAttribute("Status", CREATED_STATUS);
			// The status quantity is the line's OrderedQty exactly as given.
			status.setAttribute("StatusQty", lineIn.getAttribute("OrderedQty"));
			// One status is created per line; the result is not read.
			YCPEntityApi.getInstance().invoke(ctx, "createOrderStatus", statusDoc, null);
		}
		return outDoc.getDocument();
	}

	/**
	 * Changes the order's attributes; Action="CANCEL" also moves its lines to status 9000.
	 */
	public Document changeOrder(YFSEnvironment env, Document inDoc) {
		YFSContext ctx = (YFSContext) env;
		// Copied so that setting OrderHeaderKey leaves the caller's document unchanged.
		YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc).getCopy();
		YFCElement in = inpDoc.getDocumentElement();
		// Resolved before any change, so an unknown order raises YCP0045 and nothing is modified.
		// The modify then runs by key even when the order was named by number.
		String ohKey = getOrder(ctx, in).getOrder_Header_Key();
		in.setAttribute("OrderHeaderKey", ohKey);
		YFCDocument outDoc = callEntityApi(ctx, "changeOrder", "modifyOrder", inpDoc);
		// The cancel runs after the attribute change. Lines already at 9000 or above are left as
		// they are.
		if ("CANCEL".equals(in.getAttribute("Action"))) {
			moveStatus(ctx, ohKey, CANCELLED_STATUS);
		}
		return outDoc.getDocument();
	}

	/**
	 * With ChangeForAllAvailableQty="Y", moves every line status of the order below
	 * BaseDropStatus to BaseDropStatus (the form the edge order sync sends); returns the order.
	 */
	public Document changeOrderStatus(YFSEnvironment env, Document inDoc) {
		YFSContext ctx = (YFSContext) env;
		// Not copied; this method does not change the input.
		YFCElement in = YFCDocument.getDocumentFor(inDoc).getDocumentElement();
		YFS_Order_Header order = getOrder(ctx, in);
		// Without the flag nothing moves, but the order is still returned.
		if (in.getBooleanAttribute("ChangeForAllAvailableQty")) {
			moveStatus(ctx, order.getOrder_Header_Key(), in.getAttribute("BaseDropStatus"));
		}
		YFCDocument outDoc = YFCDocument.createDocument();
		// Written from the order as read before any status move.
		outDoc.getDocument().appendChild(order.getXML(outDoc, null).getDOMNode());
		return outDoc.getDocument();
	}

	private void moveStatus(YFSContext ctx, String orderHeaderKey, String dropStatus) {
		// Selects the order's line statuses below dropStatus (StatusQryType LT). Example: with
		// statuses 1100 and 9000 and a dropStatus of 9000, only the 1100 status moves.
		YFCDocument listDoc = YFCDocument.createDocument("OrderStatus");
		listDoc.getDocumentElement().setAttribute("OrderHeaderKey", orderHeaderKey);
		listDoc.getDocumentElement().setAttribute("Status", dropStatus);
		listDoc.getDocumentElement().setAttribute("StatusQryType", "LT");
		// Each status is modified by its own call, keyed by OrderReleaseStatusKey.
		for (YFCElement status : YCPEntityApi.getInstance().invoke(ctx, "listOrderStatus", listDoc, null).getDocumentElement().getChildren()) {
			YFCDocument modifyDoc = YFCDocument.createDocument("OrderStatus");
			modifyDoc.getDocumentElement().setAttribute("OrderReleaseStatusKey", status.getAttribute("OrderReleaseStatusKey"));
			modifyDoc.getDocumentElement().setAttribute("Status", dropStatus);
			YCPEntityApi.getInstance().invoke(ctx, "modifyOrderStatus", modifyDoc, null);
		}
	}

	private YFS_Order_Header getOrder(YFSContext ctx, YFCElement in) {
		// A null attribute set means no attribute list is read up front.
		YFS_Order_Header order = OMPFactory.getInstance().getOrderHeader(ctx, in.getAttribute("OrderHeaderKey"),
				in.getAttribute("EnterpriseCode"), in.getAttribute("OrderNo"), in.getAttribute("DocumentType"), null);
		if (order == null) {
			throw notFound(YFS_Order_HeaderDBHome.getInstance());
		}
		return order;
	}

	/**
	 * Runs the entity API with the template of the API that calls it.
	 */
	private YFCDocument callEntityApi(YFSContext ctx, String apiName, String entityApiName, YFCDocument inDoc) {
		// Guarded so the input is serialized only when verbose logging is on.
		if (cat.isVerboseEnabled()) {
			cat.verbose(apiName + " through " + entityApiName + ": " + inDoc.getString());
		}
		// Set under the calling API's name before the invoke, so the entity API's output follows
		// that API's template.
		YCPTemplateManager.getInstance().setEntityTemplate(ctx, apiName, inDoc, entityApiName);
		return YCPEntityApi.getInstance().invoke(ctx, entityApiName, inDoc, null);
	}

	@SuppressWarnings("rawtypes")
	private static YFCException notFound(YFCEntityDBHome home) {
		// TableName tells the caller which table had no matching row.
		YFCException ex = new YFCException("YCP0045");
		ex.setAttribute("TableName", home.getTableName());
		return ex;
	}
}
