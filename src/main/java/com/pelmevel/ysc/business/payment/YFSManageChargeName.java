package com.pelmevel.ysc.business.payment;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.core.YCPEntityApi;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.log.YFCLogCategory;

/**
 * Creates, changes and deletes charge names through the entity API ChargeName.
 */
public class YFSManageChargeName {

	private static YFCLogCategory cat = YFCLogCategory.instance(YFSManageChargeName.class);

	/**
	 * Manages the charge name of the input and returns it.
	 */
	public YFCDocument manageChargeName(YFSContext ctx, YFCDocument inDoc) {
		// All create, change and delete logic sits in the entity API registered as
		// manageChargeName; the input goes to it as given.
		return YCPEntityApi.getInstance().invoke(ctx, "manageChargeName", inDoc);
	}
}
