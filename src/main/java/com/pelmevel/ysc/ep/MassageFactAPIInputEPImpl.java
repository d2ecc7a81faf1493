/*
 * Strips the <Override> child from an API input document before the call. If that child holds a
 * <FactOverride> with a StoreReference attribute, the value is first added as a "Store" fact on
 * the context's pool resolver. The root element is changed in place, so the context map needs no
 * update.
 */
package com.pelmevel.ysc.ep;

import com.pelmevel.shared.ycp.YCPExtension;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;

import java.util.HashMap;

import org.w3c.dom.Document;

public class MassageFactAPIInputEPImpl implements YCPExtension {
	private static YFCLogCategory cat = YFCLogCategory.instance(MassageFactAPIInputEPImpl.class);

	public void contribute(YFSContext oEnv, String extensionPoint, Object contextMap) {

		HashMap<String, Object> oMap = (HashMap) contextMap;
		Document apiInp = (Document) oMap.get("apiInput");
		String apiName = (String) oMap.get("apiName");

		/*
		 * Nothing to do without API input and name
		 */
		if (YFCCommon.isVoid(apiInp) || YFCCommon.isVoid(apiName))
			return;

		/*
		 * Check <Override> element for override critrieria.
		 */
		YFCElement root = YFCDocument.getDocumentFor(apiInp).getDocumentElement();
		YFCElement overrideElem = root.getChildElement("Override");
		// Without an Override element, or with one that has no children, the input is left as it
		// is. An Override that has children but no FactOverride is still removed.
		if (YFCCommon.isVoid(overrideElem) || overrideElem.getChildren() == null)
			return;

		/*
		 * Get FactOverride element if exists
		 */
		YFCElement factOverrideElem = overrideElem.getChildElement("FactOverride");
		if (!YFCCommon.isVoid(factOverrideElem)) {
			if (cat.isDebugEnabled()) {
				cat.debug("Fact Override Element :::: " + factOverrideElem);
			}
			massageAPIInputForFactOverride(oEnv, factOverrideElem);
		}

		deleteOverrideElement(root, overrideElem);
	}

	private void massageAPIInputForFactOverride(YFSContext oEnv, YFCElement factOverrideElem) {
		String storeReference = factOverrideElem.getAttribute("StoreReference");
		// An empty or absent StoreReference adds no fact.
		if (!YFCCommon.isVoid(storeReference)) {
			// If store reference present add it as fact
			oEnv.getPoolResolver().addFact("Store", storeReference);
		}
	}

	private void deleteOverrideElement(YFCElement root, YFCElement overrideElem) {
		root.removeChild(overrideElem);

	}
}
