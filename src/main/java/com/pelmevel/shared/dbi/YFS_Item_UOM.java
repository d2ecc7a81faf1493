/*
 * Represents one YFS_ITEM_UOM row with its dimensions: length, width, height and weight each pair
 * a numeric column with a matching unit column, read through getDouble and getString and written
 * through setColumnValue. A static newInstance creates a row in a given context through the
 * table's DBHome.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Item_UOMDBHome;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_ITEM_UOM.
 */
public class YFS_Item_UOM extends YFCEntity<YFS_Item_UOM> {

	public YFCEntityDBHome<YFS_Item_UOM, ?> getDBHomeInstance() {
		return YFS_Item_UOMDBHome.getInstance();
	}

	/**
	 * A new row in the context.
	 */
	public static YFS_Item_UOM newInstance(YFCDBContext ctx) {
		// Delegates to the home's newEntityInstance, so the new row is tied to ctx instead of
		// being built with a constructor.
		return YFS_Item_UOMDBHome.getInstance().newEntityInstance(ctx);
	}

	/** QUANTITY. */
	public double getQuantity() {
		return getDouble("QUANTITY");
	}

	/** LENGTH. */
	public double getLength() {
		return getDouble("LENGTH");
	}

	/** LENGTH_UOM. */
	public String getLength_Uom() {
		// The unit lives in its own column; setLength changes only LENGTH, so a new measure in
		// another unit also needs setLength_Uom.
		return getString("LENGTH_UOM");
	}

	/** Sets LENGTH. */
	public void setLength(double value) {
		// The double is stored as BigDecimal.valueOf, which goes through Double.toString: 0.1
		// becomes exactly 0.1, where new BigDecimal(0.1) would carry the full binary expansion.
		setColumnValue("LENGTH", java.math.BigDecimal.valueOf(value));
	}

	/** Sets LENGTH_UOM. */
	public void setLength_Uom(String value) {
		setColumnValue("LENGTH_UOM", value);
	}

	/** WIDTH. */
	public double getWidth() {
		return getDouble("WIDTH");
	}

	/** WIDTH_UOM. */
	public String getWidth_Uom() {
		return getString("WIDTH_UOM");
	}

	/** Sets WIDTH. */
	public void setWidth(double value) {
		setColumnValue("WIDTH", java.math.BigDecimal.valueOf(value));
	}

	/** Sets WIDTH_UOM. */
	public void setWidth_Uom(String value) {
		setColumnValue("WIDTH_UOM", value);
	}

	/** HEIGHT. */
	public double getHeight() {
		return getDouble("HEIGHT");
	}

	/** HEIGHT_UOM. */
	public String getHeight_Uom() {
		return getString("HEIGHT_UOM");
	}

	/** Sets HEIGHT. */
	public void setHeight(double value) {
		setColumnValue("HEIGHT", java.math.BigDecimal.valueOf(value));
	}

	/** Sets HEIGHT_UOM. */
	public void setHeight_Uom(String value) {
		setColumnValue("HEIGHT_UOM", value);
	}

	/** WEIGHT. */
	public double getWeight() {
		return getDouble("WEIGHT");
	}

	/** WEIGHT_UOM. */
	public String getWeight_Uom() {
		return getString("WEIGHT_UOM");
	}

	/** Sets WEIGHT. */
	public void setWeight(double value) {
		setColumnValue("WEIGHT", java.math.BigDecimal.valueOf(value));
	}

	/** Sets WEIGHT_UOM. */
	public void setWeight_Uom(String value) {
		setColumnValue("WEIGHT_UOM", value);
	}

	/** UOM. */
	public String getUom() {
		return getString("UOM");
	}
}
