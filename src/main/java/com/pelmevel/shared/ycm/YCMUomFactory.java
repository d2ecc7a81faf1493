package com.pelmevel.shared.ycm;

import com.pelmevel.shared.dbclasses.YFS_Item_UOMDBHome;
import com.pelmevel.shared.dbi.YFS_Item;
import com.pelmevel.shared.dbi.YFS_Item_UOM;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * The catalog's unit-of-measure services: how a quantity of an item breaks into its packages.
 */
public class YCMUomFactory {

	/**
	 * Breaks the quantity (in the item's unit of measure) into the item's packages (its
	 * YFS_ITEM_UOM rows), the largest package first: each takes as many whole packages as the
	 * rest of the quantity holds, and single units of the item's unit of measure take what is
	 * left. The map holds every package type with its number of packages (possibly 0), keyed in
	 * that order (larger package quantity first). An item that is not in the catalog has only
	 * single units. The packages are the same at every node and for every product class.
	 */
	public SortedMap getPackageBreakUp(YFSContext ctx, String itemId, String uom, String productClass, String enterpriseCode,
			String nodeKey, double quantity) {
		// Larger package quantity comes first. Ties are broken by UOM name because the TreeMap
		// treats a comparison of 0 as the same key, and a second package of equal size would
		// overwrite the first.
		SortedMap<YFS_Item_UOM, Number> breakUp = new TreeMap<YFS_Item_UOM, Number>(
				Comparator.comparingDouble(YFS_Item_UOM::getQuantity).reversed().thenComparing(u -> String.valueOf(u.getUom())));
		YFS_Item item = YCMItemFactory.findItem(ctx, enterpriseCode, itemId, uom);
		YFS_Item_UOM unit = null;
		if (item != null) {
			PLTQueryBuilder qb = new PLTQueryBuilder();
			qb.appendString("ITEM_KEY", "=", (String) item.getAttrForXMLName("ItemKey"));
			List<YFS_Item_UOM> packages = YFS_Item_UOMDBHome.getInstance().listWithWhere(ctx, qb, Integer.MAX_VALUE);
			for (YFS_Item_UOM p : packages) {
				// Packages of quantity 0 or less are skipped, so the division below never divides
				// by zero or by a negative number.
				if (p.getQuantity() <= 0) {
					continue;
				}
				// The row in the item's own unit of measure becomes the unit and is not counted as
				// a package.
				if (uom != null && uom.equals(p.getUom())) {
					unit = p;
				} else {
					breakUp.put(p, Integer.valueOf(0));
				}
			}
		}
		// Without such a row, a unit of quantity 1 in the given unit of measure is made up, so
		// whatever is left always goes into single units.
		if (unit == null) {
			unit = YFS_Item_UOMDBHome.getInstance().newEntityInstance(ctx);
			unit.setColumnValue("UOM", uom);
			unit.setColumnValue("QUANTITY", BigDecimal.ONE);
		}
		breakUp.put(unit, Integer.valueOf(0));
		double rest = quantity;
		// Example: quantity 30 with packages 12 and 5 and a unit of 1 gives 12→2 (rest 6), then
		// 5→1 (rest 1), then 1→1 (rest 0). A fraction below the last size is dropped, and a
		// negative quantity leaves every count at 0.
		for (YFS_Item_UOM p : breakUp.keySet()) {
			// a small tolerance so that 0.9999999 of a package still counts as one
			int n = (int) Math.floor(rest / p.getQuantity() + 1e-9);
			if (n > 0) {
				// This replaces the value of a key already present, which does not change the key
				// set, so the iteration can go on.
				breakUp.put(p, Integer.valueOf(n));
				rest -= n * p.getQuantity();
			}
		}
		return breakUp;
	}
}
