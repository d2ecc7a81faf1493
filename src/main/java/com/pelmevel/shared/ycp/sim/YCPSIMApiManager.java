package com.pelmevel.shared.ycp.sim;

import com.pelmevel.interop.japi.YIFClientFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.core.YFSSystem;

/**
 * The way to the store inventory management (SIM) system. Whether SIM is in use is a setting:
 * yfs.sim.enabled (Y/N, default N) for the installation and yfs.sim.enabled.node.&lt;node&gt; for
 * one node. SIM is reached through a service: yfs.sim.service.translateBarCode names the one
 * that translates barcodes (default SIMTranslateBarCode).
 */
public class YCPSIMApiManager {

	private static YFCLogCategory cat = YFCLogCategory.instance(YCPSIMApiManager.class);
	/**
	 * Created eagerly and holding no state. Every setting is read again on each call, so changed
	 * properties take effect without a new instance.
	 */
	private static final YCPSIMApiManager INSTANCE = new YCPSIMApiManager();

	/**
	 * The single instance.
	 */
	public static YCPSIMApiManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Tells whether SIM is in use for the installation.
	 */
	public boolean isSIMEnabled() {
		// Only the exact value "Y" enables SIM; "y", "Yes" or any other value counts as disabled.
		return "Y".equals(YFSSystem.getProperty("yfs.sim.enabled", "N"));
	}

	/**
	 * Tells whether SIM is in use at the node; without a setting for the node, the
	 * installation's setting holds.
	 */
	public boolean isSIMEnabled(YFSContext oEnv, String node) {
		// A null node is looked up under the key ending in "null". A node setting of anything
		// other than "Y" disables SIM even when the installation enables it.
		String nodeSetting = YFSSystem.getProperty("yfs.sim.enabled.node." + node);
		return nodeSetting == null ? isSIMEnabled() : "Y".equals(nodeSetting);
	}

	/**
	 * Has SIM translate the barcode of the given translation source; returns SIM's translation
	 * output.
	 */
	public YFCDocument translateBarCode(YFSContext oEnv, String barcodeTranslationSource, YFCDocument inDoc) {
		String service = YFSSystem.getProperty("yfs.sim.service.translateBarCode", "SIMTranslateBarCode");
		if (cat.isDebugEnabled()) {
			cat.debug("Translating " + barcodeTranslationSource + " barcode through SIM service " + service);
		}
		try {
			return YFCDocument.getDocumentFor(YIFClientFactory.getInstance().getApi().executeFlow(oEnv, service,
					inDoc.getDocument()));
		} catch (YFCException e) {
			throw e;
		} catch (Exception e) {
			throw new YFCException(e);
		}
	}
}
