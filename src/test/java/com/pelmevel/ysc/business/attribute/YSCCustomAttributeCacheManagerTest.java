/*
 * Checks that a custom attribute mapped on the item column UNIT_OF_MEASURE appears on output under
 * its attribute ID A1. On input, the value moves back to the column's XML name, UnitOfMeasure. The
 * mapping comes from one domain row for FATTR_E3, table YFS_ITEM and document type 0001, plus one
 * active custom attribute on that domain. The item is a new, unsaved entity, so no item row is
 * needed.
 */
package com.pelmevel.ysc.business.attribute;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelmevel.shared.dbclasses.YFS_ItemDBHome;
import com.pelmevel.shared.dbi.YFS_Item;
import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import org.junit.jupiter.api.Test;

/**
 * A custom attribute mapped on a column of the item table shows under its own name on output and
 * is read back into the column on input.
 */
public class YSCCustomAttributeCacheManagerTest {

	@Test
	void writeAndReadCustomAttribute() throws Exception {
		TestDB.init();
		TestDB.sql("INSERT INTO YFS_ENTITY_ATTRIBUTE_DOMAIN (ENTITY_ATTRIBUTE_DOMAIN_KEY, ORGANIZATION_CODE, TABLE_NAME, DOCUMENT_TYPE) VALUES ('FATTR_ED3', 'FATTR_E3', 'YFS_ITEM', '0001')",
				"INSERT INTO YFS_ENTITY_CUSTOM_ATTRIBUTE (ENTITY_CUSTOM_ATTRIBUTE_KEY, ENTITY_ATTRIBUTE_DOMAIN_KEY, ORGANIZATION_CODE, ATTRIBUTE_ID, COLUMN_NAME, STATUS) VALUES ('FATTR_C31', 'FATTR_ED3', 'FATTR_E3', 'A1', 'UNIT_OF_MEASURE', 'ACTIVE')");
		YCPContext ctx = new YCPContext("test", "test");
		YSCCustomAttributeCacheManager mgr = YSCCustomAttributeCacheManager.getInstance();
		YFS_Item item = YFS_ItemDBHome.getInstance().newEntity();
		item.setColumnValue("UNIT_OF_MEASURE", "v");
		// The organization, table and document type passed here match the seeded domain row, which
		// is how A1 is found.
		YFCElement out = mgr.writeCustomAttributesXML(ctx, YFCDocument.createDocument("Item"), YFS_ItemDBHome.getInstance(), null,
				"Item", null, "FATTR_E3", "YFS_ITEM", "0001", item);
		assertEquals("v", out.getAttribute("A1"));
		YFCElement in = mgr.readCustomAttributes(ctx, YFS_ItemDBHome.getInstance(), null, "FATTR_E3", "YFS_ITEM", "0001",
				YFCDocument.getDocumentFor("<Item A1=\"w\"/>").getDocumentElement());
		assertEquals("w", in.getAttribute("UnitOfMeasure"));
		ctx.rollback();
	}
}
