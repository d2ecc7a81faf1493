package com.pelmevel.shared.ycm;

import com.pelmevel.shared.dbclasses.YFS_CategoryDBHome;
import com.pelmevel.shared.dbclasses.YFS_ItemDBHome;
import com.pelmevel.shared.dbi.YFS_Item;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The catalog's item services: item classifications and the enterprise's categories.
 */
public class YCMItemFactory {

	/**
	 * The classification attributes of an item (YFS_ITEM), by XML name.
	 */
	private static final String[] CLASSIFICATIONS = { "CommodityCode", "StorageType", "VelocityCode", "PickingType", "Model" };

	/**
	 * The classifications of the item that are set (XML name to value; a value may be a category
	 * ID); empty when the item is not in the catalog. The product class does not change them.
	 */
	public Map getAllClassificationAttributes(YFSContext ctx, String enterpriseCode, String itemId, String productClass, String uom) {
		// LinkedHashMap keeps the classifications in CLASSIFICATIONS order in the result.
		Map<String, String> attributes = new LinkedHashMap<String, String>();
		// productClass is not read. The item is matched on enterprise, ID and unit of measure
		// alone.
		YFS_Item item = findItem(ctx, enterpriseCode, itemId, uom);
		if (item != null) {
			for (String name : CLASSIFICATIONS) {
				Object value = item.getAttrForXMLName(name);
				// Void values are left out, so the map holds only the classifications that are
				// set.
				if (!YFCObject.isVoid(value)) {
					attributes.put(name, value.toString());
				}
			}
		}
		return attributes;
	}

	/**
	 * The categories (YFS_Category) of the enterprise.
	 */
	public List getCategoryList(YFSContext ctx, String enterpriseCode) {
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendString("ORGANIZATION_CODE", "=", enterpriseCode);
		return YFS_CategoryDBHome.getInstance().listWithWhere(ctx, qb, Integer.MAX_VALUE);
	}

	/**
	 * The item of the enterprise with the ID and unit of measure, or null.
	 */
	static YFS_Item findItem(YFSContext ctx, String enterpriseCode, String itemId, String uom) {
		// The unit of measure is part of the match, so the same item ID under another unit of
		// measure is not found here.
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendString("ITEM_ID", "=", itemId);
		qb.appendAND().appendString("ORGANIZATION_CODE", "=", enterpriseCode);
		qb.appendAND().appendString("UNIT_OF_MEASURE", "=", uom);
		return YFS_ItemDBHome.getInstance().selectWithWhere(ctx, qb);
	}
}
