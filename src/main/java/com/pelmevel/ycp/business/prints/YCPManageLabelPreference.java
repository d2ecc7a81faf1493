package com.pelmevel.ycp.business.prints;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.core.YCPEntityApi;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.log.YFCLogCategory;

/**
 * Creates, changes and deletes label preferences (which label format a print document uses for
 * an enterprise, buyer, seller, node or carrier) through the entity API LabelPreference.
 */
public class YCPManageLabelPreference {

	private static YFCLogCategory cat = YFCLogCategory.instance(YCPManageLabelPreference.class);

	/**
	 * Manages the label preference of the input (Operation Create, Modify or Delete; a preference
	 * without a key is created) and returns it.
	 */
	public YFCDocument manageLabelPreference(YFSContext ctx, YFCDocument inDoc) {
		// The input document is turned into log text only when debug is on.
		if (cat.isDebugEnabled()) {
			cat.debug("manageLabelPreference: " + inDoc);
		}
		// All checks and the save are done by the entity API; nothing is added here.
		return YCPEntityApi.getInstance().invoke(ctx, "manageLabelPreference", inDoc);
	}
}
