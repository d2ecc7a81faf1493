package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Class_Item_AttrDBHome;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

import java.util.Set;

/**
 * A row of YFS_CLASS_ITEM_ATTR.
 */
public class YFS_Class_Item_Attr extends YFCEntity<YFS_Class_Item_Attr> {

	public YFCEntityDBHome<YFS_Class_Item_Attr, ?> getDBHomeInstance() {
		return YFS_Class_Item_AttrDBHome.getInstance();
	}

	/**
	 * A new row in the context.
	 */
	public static YFS_Class_Item_Attr newInstance(YFCDBContext ctx) {
		// The row is tied to ctx, so it can later be saved within that context.
		return YFS_Class_Item_AttrDBHome.getInstance().newEntityInstance(ctx);
	}

	/**
	 * The XML names of the table's extended columns (EXTN_...); empty when it has none.
	 */
	public static Set getXMLExtendedAttributeNames() {
		// A fresh entity made without a context serves only to list attribute names. It is never
		// saved here.
		return YFS_Class_Item_AttrDBHome.getInstance().newEntity().getXMLAttributes("Extn");
	}
}
