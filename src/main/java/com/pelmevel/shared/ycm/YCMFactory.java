package com.pelmevel.shared.ycm;

import com.pelmevel.shared.dbclasses.YFS_ItemDBHome;
import com.pelmevel.shared.ycp.bct.YCPBarcodeTranslator;
import com.pelmevel.shared.ycp.bct.YCPTableBarcodeTranslator;
import com.pelmevel.yfc.util.YFCException;

/**
 * Gives the catalog (item) module's services. Its barcode translator for the ItemID source
 * reads the barcode as an item ID of YFS_ITEM, within the ContextualInfo organization when one is
 * given; the item alias sources have no alias table in this installation.
 */
public class YCMFactory {

	private static final YCMFactory INSTANCE = new YCMFactory();

	private final YCMUomFactory uomFactory = new YCMUomFactory();

	private final YCMItemFactory itemFactory = new YCMItemFactory();

	private final YCPBarcodeTranslator itemIDTranslator = new YCPTableBarcodeTranslator(
			YFS_ItemDBHome.getInstance(), "ITEM_ID", "ORGANIZATION_CODE", "OrganizationCode",
			"ItemContextualInfo", "ItemID", "OrganizationCode", "UnitOfMeasure", "ItemKey");

	/**
	 * The single instance.
	 */
	public static YCMFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * The unit-of-measure services (package breakup).
	 */
	public YCMUomFactory getUomFactory() {
		return uomFactory;
	}

	/**
	 * The item services (classifications, categories).
	 */
	public YCMItemFactory getItemFactory() {
		return itemFactory;
	}

	/**
	 * The translator of an item barcode source; aliasName names the alias the source reads, for
	 * the alias sources. A source without a translator raises YCP0048.
	 */
	public YCPBarcodeTranslator getTranslator(String barcodeTranslationSource, String aliasName) {
		if ("ItemID".equals(barcodeTranslationSource)) {
			return itemIDTranslator;
		}
		throw new YFCException("YCP0048", "No barcode translator for " + barcodeTranslationSource
				+ (aliasName == null ? "" : " (alias " + aliasName + ")"));
	}
}
