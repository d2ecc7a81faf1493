package com.pelmevel.shared.ysc.struct;

import com.pelmevel.shared.dbi.YFS_Item_UOM;

/**
 * What the before-get-metrics confirm-is-pallet extension point is handed: the package unit of
 * measure of a planned task (null for request-level tasks), and whether an extension counts it as
 * a pallet; not a pallet until one says so.
 */
public class YSCItemUOMIsPalletStruct {

	/**
	 * May be null for request-level tasks, so an extension must handle null.
	 */
	private YFS_Item_UOM itemUOM;
	/**
	 * Starts false, so a package is not a pallet unless an extension says so.
	 */
	private boolean pallet;

	/**
	 * The package unit of measure, or null.
	 */
	public YFS_Item_UOM getItemUOM() {
		return itemUOM;
	}

	/**
	 * Sets the package unit of measure.
	 */
	public void setItemUOM(YFS_Item_UOM itemUOM) {
		this.itemUOM = itemUOM;
	}

	/**
	 * Tells whether the package counts as a pallet.
	 */
	public boolean isPallet() {
		return pallet;
	}

	/**
	 * Sets whether the package counts as a pallet.
	 */
	public void setPallet(boolean pallet) {
		this.pallet = pallet;
	}
}
