package com.pelmevel.ysc.business.customer;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.business.participant.YCPCustomerManager;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * Applies customer changes received from another system.
 */
public class YSCReceiveCustomerChanges {

	private static YFCLogCategory cat = YFCLogCategory.instance(YSCReceiveCustomerChanges.class);

	private static final YSCReceiveCustomerChanges instance = new YSCReceiveCustomerChanges();

	/**
	 * The single instance.
	 */
	public static YSCReceiveCustomerChanges getInstance() {
		return instance;
	}

	/**
	 * Applies the customer changes of the input, a Customer or a CustomerList of them: each
	 * customer is created, changed or (Operation="Delete") deleted as manageCustomer does, with
	 * its contacts, addresses and payment methods. Returns the CustomerList of the customers
	 * saved, each written with the API's template (every attribute without one).
	 */
	public YFCDocument receiveCustomerChanges(YFSContext ctx, YFCDocument inDoc) {
		// A single Customer root is treated as a one-element list, so both input shapes go through
		// the same loop.
		YFCElement root = inDoc.getDocumentElement();
		List<YFCElement> customers = new ArrayList<YFCElement>();
		if ("CustomerList".equals(root.getTagName())) {
			for (YFCElement e : root.getChildren("Customer")) {
				customers.add(e);
			}
		} else {
			customers.add(root);
		}
		// The API template may be written for a CustomerList. It is unwrapped to its Customer
		// element below because manageCustomer works on one customer at a time.
		YFCDocument tmpDoc = YCPTemplateManager.getInstance().getAPITemplate(ctx, "receiveCustomerChanges", inDoc, null);
		YFCElement template = tmpDoc == null ? null : tmpDoc.getDocumentElement();
		if (template != null && "CustomerList".equals(template.getTagName())) {
			template = template.getChildElement("Customer");
		}
		YFCDocument outDoc = YFCDocument.createDocument("CustomerList");
		for (YFCElement eCustomer : customers) {
			// Each customer is copied into its own document so that manageCustomer sees a Customer
			// root, the same as for a single-customer input.
			YFCDocument change = YFCDocument.createDocument();
			change.appendChild(change.importNode(eCustomer, true));
			YFCDocument saved = YCPCustomerManager.manageCustomer(ctx, change, template);
			// Customers for which manageCustomer returns null are left out. The output keeps input
			// order, and an empty CustomerList gives an empty one.
			if (saved != null) {
				outDoc.getDocumentElement().importNode(saved.getDocumentElement());
			}
		}
		// This counts the customers received, not the ones saved.
		if (cat.isDebugEnabled()) {
			cat.debug("Customer changes received: " + customers.size());
		}
		return outDoc;
	}
}
