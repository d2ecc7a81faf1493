package com.pelmevel.shared.ycm;

import com.pelmevel.shared.dbclasses.YFS_ItemDBHome;
import com.pelmevel.shared.ycp.bct.YCPBarcodeTranslator;
import com.pelmevel.shared.ycp.bct.YCPTableBarcodeTranslator;
import com.pelmevel.yfc.util.YFCException;

/**
 * Gives the catalog (item) module's services. Its barcode translators read the barcode as an
 * item of YFS_ITEM, within the ContextualInfo organization when one is given: by its item ID
 * (ItemID), its global item ID (GTIN), or an alias value of YFS_ITEM_ALIAS (ItemAlias and the
 * UPC sources, of the source's alias name when it names one).
 */
public class YCMFactory {

	private static final YCMFactory INSTANCE = new YCMFactory();

	private final YCMUomFactory uomFactory = new YCMUomFactory();

	private final YCMItemFactory itemFactory = new YCMItemFactory();

	/**
	 * The ItemID and GTIN translators are built once and shared, since they depend on nothing from
	 * the call.
	 */
	private final YCPBarcodeTranslator itemIDTranslator = newItemTranslator("ITEM_ID");

	private final YCPBarcodeTranslator gtinTranslator = newItemTranslator("GLOBAL_ITEM_ID");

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
		if ("GTIN".equals(barcodeTranslationSource)) {
			return gtinTranslator;
		}
		// The three sources share one alias lookup and differ only by the aliasName the caller
		// passes.
		if ("ItemAlias".equals(barcodeTranslationSource) || "UPCCaseCode".equals(barcodeTranslationSource)
				|| "UPCCodeWithQtyDefault".equals(barcodeTranslationSource)) {
			// Built anew on every call because it depends on aliasName, so two calls with the same
			// alias get different instances.
			return newItemTranslator("ALIAS_VALUE").through("YFS_ITEM_ALIAS", "ITEM_KEY", "ALIAS_NAME", aliasName);
		}
		// A null source ends here too. The alias is added to the message only when one was given.
		throw new YFCException("YCP0048", "No barcode translator for " + barcodeTranslationSource
				+ (aliasName == null ? "" : " (alias " + aliasName + ")"));
	}

	/**
	 * A translator reading the barcode data in dataColumn as an item of YFS_ITEM.
	 */
	private static YCPTableBarcodeTranslator newItemTranslator(String dataColumn) {
		return new YCPTableBarcodeTranslator(YFS_ItemDBHome.getInstance(), dataColumn, "ORGANIZATION_CODE",
				"OrganizationCode", "ItemContextualInfo", "ItemID", "OrganizationCode", "UnitOfMeasure", "ItemKey");
	}
}
