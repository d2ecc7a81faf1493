/*
 * Drives the attribute-group and attribute APIs through the local API client. Order attribute
 * filters are enabled for the organization and attribute key FATTR_K1 is linked to a price list,
 * which sets up the refused delete. A separate attribute A1, with no price list link, is then
 * created and deleted. Every write goes through one context that is rolled back at the end.
 */
package com.pelmevel.ysc.business.attribute;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.pelmevel.interop.japi.YIFApi;
import com.pelmevel.interop.japi.YIFClientFactory;
import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.util.YFCException;

import org.junit.jupiter.api.Test;

/**
 * Manages attribute groups; with order attribute filters on, an attribute a price list uses
 * cannot be deleted; an unused one is deleted by its domain, group and ID.
 */
public class YSCAttributeManagerTest {

	@Test
	void manageGroupAndRefuseDeleteOfUsedAttribute() throws Exception {
		TestDB.init();
		// The PRICING rule turns on order attribute filters for FATTR_O1, the condition under
		// which the price list link is checked.
		TestDB.sql("INSERT INTO YFS_RULES (RULES_KEY, ORGANIZATION_CODE, RULE_GROUP, RULE_SET_FIELD_NAME, RULE_SET_VALUE) VALUES ('FATTR_R1', 'FATTR_O1', 'PRICING', 'USE_ORDER_ATTR_FILTERS', 'Y')",
				"INSERT INTO YPM_PRICELIST_ORDER_ATTR (PRICELIST_ORDER_ATTR_KEY, ATTRIBUTE_KEY) VALUES ('FATTR_P1', 'FATTR_K1')");
		YCPContext ctx = new YCPContext("test", "test");
		YIFApi api = YIFClientFactory.getInstance().getLocalApi();
		YFCDocument out = YFCDocument.getDocumentFor(api.invoke(ctx, "manageAttributeGroup", YFCDocument.getDocumentFor("<AttributeGroupList>"
				+ "<AttributeGroup OrganizationCode=\"FATTR_O1\" AttributeDomainID=\"OrderAttribute\" AttributeGroupID=\"G1\"/></AttributeGroupList>").getDocument()));
		// The output echoes the group, and exactly one group row exists for the organization.
		assertEquals("G1", out.getDocumentElement().getChildElement("AttributeGroup").getAttribute("AttributeGroupID"));
		assertEquals(1, TestDB.column(ctx, "SELECT ATTRIBUTE_GROUP_KEY FROM YFS_ATTRIBUTE_GROUP WHERE ORGANIZATION_CODE = 'FATTR_O1'").size());
		// The delete names FATTR_K1, which the price list row references, so the whole call is
		// refused with YSC85_0006.
		YFCException ex = assertThrows(YFCException.class, () -> api.invoke(ctx, "manageAttributeGroup", YFCDocument.getDocumentFor("<AttributeGroupList>"
				+ "<AttributeGroup OrganizationCode=\"FATTR_O1\" AttributeDomainID=\"OrderAttribute\" AttributeGroupID=\"G1\"><AttributeList>"
				+ "<Attribute Operation=\"Delete\" AttributeKey=\"FATTR_K1\"/></AttributeList></AttributeGroup></AttributeGroupList>").getDocument()));
		assertEquals("YSC85_0006", ex.getErrorCode());
		// Deleted by domain, group and ID as the constraint check addresses it
		api.invoke(ctx, "manageAttribute", YFCDocument.getDocumentFor("<AttributeList><Attribute OrganizationCode=\"FATTR_O1\" AttributeDomainID=\"OrderAttribute\""
				+ " AttributeGroupID=\"G1\" AttributeID=\"A1\" DataType=\"TEXT\"/></AttributeList>").getDocument());
		api.invoke(ctx, "manageAttribute", YFCDocument.getDocumentFor("<AttributeList><Attribute Operation=\"Delete\" OrganizationCode=\"FATTR_O1\""
				+ " AttributeDomainID=\"OrderAttribute\" AttributeGroupID=\"G1\" AttributeID=\"A1\"/></AttributeList>").getDocument());
		// No attribute row remains for the organization, so the delete by domain, group and ID
		// removed A1.
		assertEquals(0, TestDB.column(ctx, "SELECT ATTRIBUTE_KEY FROM YFS_ATTRIBUTE WHERE ORGANIZATION_CODE = 'FATTR_O1'").size());
		// Rolling back discards the group and attribute writes made through this context.
		ctx.rollback();
	}
}
