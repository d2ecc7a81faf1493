/*
 * Creates a custom attribute through manageEntityCustomAttribute and lists it back by
 * organization, table name and document type. It then adds a second attribute and modifies it.
 * Domain row FATTR_ED1 ties FATTR_E1 to YFS_ORDER_HEADER and document type 0001, which is what the
 * list call matches on. All calls share one context that is rolled back at the end.
 */
package com.pelmevel.ysc.business.attribute;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelmevel.interop.japi.YIFApi;
import com.pelmevel.interop.japi.YIFClientFactory;
import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Manages a custom attribute of an entity domain and lists it back by table and document type.
 */
public class YSCCustomAttributeManagerTest {

	@Test
	void manageThenList() throws Exception {
		TestDB.init();
		TestDB.sql("INSERT INTO YFS_ENTITY_ATTRIBUTE_DOMAIN (ENTITY_ATTRIBUTE_DOMAIN_KEY, ORGANIZATION_CODE, TABLE_NAME, DOCUMENT_TYPE) VALUES ('FATTR_ED1', 'FATTR_E1', 'YFS_ORDER_HEADER', '0001')");
		YCPContext ctx = new YCPContext("test", "test");
		YIFApi api = YIFClientFactory.getInstance().getLocalApi();
		YFCDocument out = YFCDocument.getDocumentFor(api.invoke(ctx, "manageEntityCustomAttribute", YFCDocument.getDocumentFor("<EntityCustomAttributeList>"
				+ "<EntityCustomAttribute EntityAttributeDomainKey=\"FATTR_ED1\" OrganizationCode=\"FATTR_E1\" AttributeID=\"A1\" ColumnName=\"TEXT_1\" Status=\"ACTIVE\"/>"
				+ "</EntityCustomAttributeList>").getDocument()));
		// The response echoes the domain key of the stored attribute.
		assertEquals("FATTR_ED1", out.getDocumentElement().getChildElement("EntityCustomAttribute").getAttribute("EntityAttributeDomainKey"));
		YFCDocument list = YFCDocument.getDocumentFor(api.invoke(ctx, "getEntityCustomAttributeList", YFCDocument.getDocumentFor(
				"<EntityCustomAttribute OrganizationCode=\"FATTR_E1\" TableName=\"YFS_ORDER_HEADER\" DocumentType=\"0001\"/>").getDocument()));
		// Only A1 exists at this point, so the first child is that row.
		YFCElement row = list.getDocumentElement().getChildElement("EntityCustomAttribute");
		assertEquals("A1", row.getAttribute("AttributeID"));
		assertEquals("TEXT_1", row.getAttribute("ColumnName"));
		// A2 modified by domain key and attribute ID, as setInputStatus completes it
		api.invoke(ctx, "manageEntityCustomAttribute", YFCDocument.getDocumentFor("<EntityCustomAttributeList><EntityCustomAttribute EntityAttributeDomainKey=\"FATTR_ED1\""
				+ " OrganizationCode=\"FATTR_E1\" AttributeID=\"A2\" ColumnName=\"TEXT_2\" Status=\"ACTIVE\" Searchable=\"N\"/></EntityCustomAttributeList>").getDocument());
		// The modify input gives only the domain key and attribute ID, with no organization,
		// column or status, yet it still reaches A2.
		api.invoke(ctx, "manageEntityCustomAttribute", YFCDocument.getDocumentFor("<EntityCustomAttributeList><EntityCustomAttribute Action=\"Modify\""
				+ " EntityAttributeDomainKey=\"FATTR_ED1\" AttributeID=\"A2\" Searchable=\"Y\"/></EntityCustomAttributeList>").getDocument());
		// COALESCE turns an unset Searchable into N, so A1, created without one, reads N. A2 reads
		// Y after the modify. ORDER BY fixes the list order.
		assertEquals(List.of("A1 N", "A2 Y"), TestDB.column(ctx, "SELECT ATTRIBUTE_ID || ' ' || COALESCE(SEARCHABLE, 'N') FROM YFS_ENTITY_CUSTOM_ATTRIBUTE"
				+ " WHERE ENTITY_ATTRIBUTE_DOMAIN_KEY = 'FATTR_ED1' ORDER BY ATTRIBUTE_ID"));
		ctx.rollback();
	}
}
