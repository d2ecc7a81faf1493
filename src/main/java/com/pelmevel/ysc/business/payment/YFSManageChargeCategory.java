package com.pelmevel.ysc.business.payment;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.core.YCPEntityApi;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.log.YFCLogCategory;

/**
 * Creates, changes and deletes charge categories through the entity API ChargeCategory.
 */
public class YFSManageChargeCategory {

	private static YFCLogCategory cat = YFCLogCategory.instance(YFSManageChargeCategory.class);

	/**
	 * Manages the charge category of the input and returns it.
	 */
	public YFCDocument manageChargeCategory(YFSContext ctx, YFCDocument inDoc) {
		// All create, change and delete logic sits in the entity API registered as
		// manageChargeCategory; the input goes to it as given.
		return YCPEntityApi.getInstance().invoke(ctx, "manageChargeCategory", inDoc);
	}
}
