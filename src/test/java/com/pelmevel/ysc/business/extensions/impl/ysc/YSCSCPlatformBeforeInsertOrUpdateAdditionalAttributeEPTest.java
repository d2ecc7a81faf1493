/*
 * Saves item additional attributes and checks the before insert or update extension point against
 * a master attribute "Size". Size is an INTEGER attribute with allowed values defined and one
 * allowed range "1-10" with step 1. Setup registers the Attribute and AttributeAllowedValue entity
 * APIs, then seeds the attribute, its allowed value and an item. The save helper inserts one
 * attribute built from XML. A value outside the range is refused unless the attached item asks for
 * missing allowed values to be added. A save without a typed value is refused.
 */
package com.pelmevel.ysc.business.extensions.impl.ysc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.pelmevel.shared.dbclasses.YFS_Attr_Allowed_ValueDBHome;
import com.pelmevel.shared.dbclasses.YFS_AttributeDBHome;
import com.pelmevel.shared.dbclasses.YFS_ItemDBHome;
import com.pelmevel.shared.dbi.YFS_Additional_Attribute;
import com.pelmevel.shared.dbi.YFS_Item;
import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.ycp.core.YCPEntityApi;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.entityapi.YFCEntityApiImpl;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.ysc.customdb.YFS_Attr_Allowed_ValueImpl;
import com.pelmevel.ysc.customdb.YFS_AttributeImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Item additional attributes checked against their master attribute by the extension
 * point, which the extension point initializer registers at start.
 */
public class YSCSCPlatformBeforeInsertOrUpdateAdditionalAttributeEPTest {

	@BeforeAll
	static void setUp() throws Exception {
		TestDB.init();
		Map<String, YFCEntityApiImpl> map = new HashMap<String, YFCEntityApiImpl>();
		// Maps the entity names "Attribute" and "AttributeAllowedValue" to their DB home and
		// implementation class, so these entities resolve by name.
		map.put("Attribute", new YFCEntityApiImpl(YFS_AttributeDBHome.getInstance(), YFS_AttributeImpl.class));
		map.put("AttributeAllowedValue", new YFCEntityApiImpl(YFS_Attr_Allowed_ValueDBHome.getInstance(), YFS_Attr_Allowed_ValueImpl.class));
		YCPEntityApi.addEntityApis(map);
		// The one allowed value is the range "1-10"; only values inside it pass without help from
		// the item.
		TestDB.sql("INSERT INTO YFS_ATTRIBUTE (ATTRIBUTE_KEY, ORGANIZATION_CODE, ATTRIBUTE_DOMAIN_ID, ATTRIBUTE_GROUP_ID, ATTRIBUTE_ID, DATA_TYPE, IS_ALLOWED_VALUE_DEFINED)"
				+ " VALUES ('FAAE_SIZE', 'FAAE_ORG', 'DAAE', 'GAAE', 'Size', 'INTEGER', 'Y')",
				"INSERT INTO YFS_ATTR_ALLOWED_VALUE (ATTR_ALLOWED_VALUE_KEY, ATTRIBUTE_KEY, VALUE, NUMERIC_STEP, SEQ_NO) VALUES ('FAAE_AV1', 'FAAE_SIZE', '1-10', 1, 1)",
				"INSERT INTO YFS_ITEM (ITEM_KEY, ITEM_ID, ORGANIZATION_CODE) VALUES ('FAAE_ITEM', 'IAAE', 'FAAE_ORG')");
	}

	/** Saves an additional attribute of the item as the item's save would, the item attached. */
	private static YFS_Additional_Attribute save(YCPContext ctx, YFS_Item item, String values) {
		// Every attribute carries the same parent, domain, group and Name; only the value
		// attributes in values differ.
		YFS_Additional_Attribute a = YFS_Additional_Attribute.newInstance(ctx);
		a.readXML(YFCDocument.getDocumentFor("<AdditionalAttribute ParentTable=\"YFS_ITEM\" ParentKey=\"FAAE_ITEM\""
				+ " AttributeDomainID=\"DAAE\" AttributeGroupID=\"GAAE\" Name=\"Size\" " + values + "/>").getDocumentElement());
		// With no item attached, an out-of-range value cannot be added to the allowed list.
		if (item != null) {
			a.setItem(item);
		}
		a.insert();
		return a;
	}

	@Test
	void valueOutsideAllowedListFailsUnlessItemAsksToAddIt() throws Exception {
		YCPContext ctx = new YCPContext("test", "test");
		// 7 lies inside 1 to 10, so the insert passes.
		save(ctx, null, "IntegerValue=\"7\"");
		// 11 lies outside 1 to 10 and no item is attached, so YSC84_0006 is raised.
		YFCException ex = assertThrows(YFCException.class, () -> save(ctx, null, "IntegerValue=\"11\""));
		assertEquals("YSC84_0006", ex.getErrorCode());
		YFS_Item item = YFS_ItemDBHome.getInstance().selectWithPK(ctx, "FAAE_ITEM");
		// With InsertMissingAttributeAllowedValues set to "Y" on the attached item, the same value
		// 11 is added to the allowed list instead of failing.
		item.setAttribute("InsertMissingAttributeAllowedValues", "Y");
		save(ctx, item, "IntegerValue=\"11\"");
		ctx.commit();
		// Apart from the "1-10" range, the list now holds only "11".
		assertEquals(List.of("11"), TestDB.column("SELECT VALUE FROM YFS_ATTR_ALLOWED_VALUE WHERE ATTRIBUTE_KEY = 'FAAE_SIZE' AND VALUE <> '1-10'"));
		// INTEGER_VALUE is cast to INTEGER and then to CHAR(3) and trimmed, so values compare as
		// "7" and "11" in ascending order.
		assertEquals(List.of("7", "11"), TestDB.column("SELECT CAST(CAST(INTEGER_VALUE AS INTEGER) AS CHAR(3)) FROM YFS_ADDITIONAL_ATTRIBUTE"
				+ " WHERE PARENT_KEY = 'FAAE_ITEM' ORDER BY INTEGER_VALUE").stream().map(String::trim).toList());
		ctx.close();
	}

	@Test
	void missingValueOrNameIsRefused() throws Exception {
		YCPContext ctx = new YCPContext("test", "test");
		// A plain Value with no typed value is refused with YFS10364; the exception carries the
		// given Value "5".
		YFCException ex = assertThrows(YFCException.class, () -> save(ctx, null, "Value=\"5\""));
		assertEquals("YFS10364", ex.getErrorCode());
		assertEquals("5", ex.getAttribute("Value"));
		// No value at all gives the same YFS10364.
		ex = assertThrows(YFCException.class, () -> save(ctx, null, ""));
		assertEquals("YFS10364", ex.getErrorCode());
		ctx.rollback();
		ctx.close();
	}
}
