package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_ItemDBHome;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

import java.util.Set;

/**
 * A row of YFS_ITEM.
 */
public class YFS_Item extends YFCEntity<YFS_Item> {

	/**
	 * Home of YFS_ITEM, also used by the static helpers below.
	 */
	public YFCEntityDBHome<YFS_Item, ?> getDBHomeInstance() {
		return YFS_ItemDBHome.getInstance();
	}

	/**
	 * The Java type of the item column with the given XML name (String, Long, Double, a date
	 * type), or null when YFS_ITEM has no such column.
	 */
	public static Class<?> getAttributeType(String xmlName) {
		// Static, so a column's type can be checked without a row. The home's metadata answers.
		return attributeTypeOf(YFS_ItemDBHome.getInstance(), xmlName);
	}

	/**
	 * A new row in the context.
	 */
	public static YFS_Item newInstance(YFCDBContext ctx) {
		return YFS_ItemDBHome.getInstance().newEntityInstance(ctx);
	}

	/**
	 * The XML names of the table's extended columns (EXTN_...); empty when it has none.
	 */
	public static Set getXMLExtendedAttributeNames() {
		// A fresh entity is built only to read its attribute names. The result is a raw Set.
		return YFS_ItemDBHome.getInstance().newEntity().getXMLAttributes("Extn");
	}
}
