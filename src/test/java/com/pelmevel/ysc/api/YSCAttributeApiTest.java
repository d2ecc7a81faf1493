/*
 * Tests attribute domain, group, attribute, allowed value and entity attribute APIs by calling
 * each one by name through TestDB.api. The schema is set up once for the class. Each test opens
 * its own YCPContext and ends with rollback and then close, so rows written in one test never
 * reach another. The children helper reduces a result element to one attribute per child, in
 * document order, so whole lists can be compared in a single assert.
 */
package com.pelmevel.ysc.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dom.YFCElement;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Attribute domains, groups, attributes, allowed values and entity attributes by API name. */
class YSCAttributeApiTest {

	/**
	 * Runs once before any test in the class. The tests share this setup but not their data,
	 * because each test rolls its own work back.
	 */
	@BeforeAll
	static void setUp() {
		TestDB.init();
	}

	/**
	 * Keeps each call down to the API name and its input XML, always against the context the test
	 * passes in.
	 */
	private static YFCElement call(YCPContext ctx, String api, String input) throws Exception {
		return TestDB.api(ctx, api, input);
	}

	/** The attribute of each child element of the root. */
	private static List<String> children(YFCElement root, String attribute) {
		// Order follows the order of the children, so asserts can compare sequences. A root with
		// no children gives an empty list, which the last assert in the entity test relies on.
		List<String> list = new ArrayList<String>();
		for (YFCElement child : root.getChildren()) {
			list.add(child.getAttribute(attribute));
		}
		return list;
	}

	@Test
	void domainGroupAttributeDetailsAndAllowedValues() throws Exception {
		YCPContext ctx = new YCPContext("test", "test");
		// The input names no Purpose, so the ITEM read back is the purpose the domain is created
		// with by default.
		assertEquals("ITEM", call(ctx, "manageAttributeDomain", "<AttributeDomain OrganizationCode=\"HAE1\" AttributeDomainID=\"HAD1\"/>").getAttribute("Purpose"));
		assertEquals("ITEM", call(ctx, "getAttributeDomainDetails", "<AttributeDomain OrganizationCode=\"HAE1\" AttributeDomainID=\"HAD1\"/>").getAttribute("Purpose"));
		call(ctx, "manageAttributeGroup", "<AttributeGroupList><AttributeGroup OrganizationCode=\"HAE1\" AttributeDomainID=\"HAD1\" AttributeGroupID=\"HAG1\" Description=\"G\"/></AttributeGroupList>");
		assertEquals("G", call(ctx, "getAttributeGroupDetails", "<AttributeGroup OrganizationCode=\"HAE1\" AttributeDomainID=\"HAD1\" AttributeGroupID=\"HAG1\"/>").getAttribute("Description"));
		// The generated AttributeKey is read from the first Attribute child of the manage output.
		// getAttributeAllowedValueList needs this key below.
		String key = call(ctx, "manageAttribute", "<AttributeList><Attribute OrganizationCode=\"HAE1\" AttributeDomainID=\"HAD1\" AttributeGroupID=\"HAG1\" AttributeID=\"HAA1\" DataType=\"INTEGER\">"
				+ "<AttributeAllowedValueList><AttributeAllowedValue Value=\"2;5\" SequenceNo=\"1\"/><AttributeAllowedValue Value=\"10-12\" NumericStep=\"1\" SequenceNo=\"2\"/>"
				+ "</AttributeAllowedValueList></Attribute></AttributeList>").getChildElement("Attribute").getAttribute("AttributeKey");
		// Details are read by the four business IDs, not by the key.
		YFCElement attr = call(ctx, "getAttributeDetails", "<Attribute OrganizationCode=\"HAE1\" AttributeDomainID=\"HAD1\" AttributeGroupID=\"HAG1\" AttributeID=\"HAA1\"/>");
		// The computed list expands the stored rules in sequence order: "2;5" gives 2 and 5, and
		// "10-12" with NumericStep 1 gives 10, 11 and 12, which makes five values in all.
		assertEquals(List.of("2", "5", "10", "11", "12"), children(attr.getChildElement("ComputedAttributeAllowedValueList"), "Value"));
		// The plain allowed value list returns the rules as they were stored, without expanding
		// them.
		assertEquals(List.of("2;5", "10-12"), children(call(ctx, "getAttributeAllowedValueList", "<AttributeAllowedValue AttributeKey=\"" + key + "\"/>"), "Value"));
		// Rollback must come before close so that the domain, group and attribute rows are
		// discarded.
		ctx.rollback();
		ctx.close();
	}

	@Test
	void groupAndAttributeListsComeFromTheOrganizationOwningTheDomains() throws Exception {
		YCPContext ctx = new YCPContext("test", "test");
		// HLD exists only under DEFAULT at this point.
		call(ctx, "manageAttributeDomain", "<AttributeDomain OrganizationCode=\"DEFAULT\" AttributeDomainID=\"HLD\"/>");
		// Group HLG2 belongs to HLE1 but hangs under HLD, which HLE1 does not yet own as a domain.
		// Until that changes, it stays out of HLE1's list.
		call(ctx, "manageAttributeGroup", "<AttributeGroupList><AttributeGroup OrganizationCode=\"DEFAULT\" AttributeDomainID=\"HLD\" AttributeGroupID=\"HLG1\"/>"
				+ "<AttributeGroup OrganizationCode=\"HLE1\" AttributeDomainID=\"HLD\" AttributeGroupID=\"HLG2\"/></AttributeGroupList>");
		call(ctx, "manageAttribute", "<AttributeList><Attribute OrganizationCode=\"DEFAULT\" AttributeDomainID=\"HLD\" AttributeGroupID=\"HLG1\" AttributeID=\"HLA1\" DataType=\"TEXT\"/></AttributeList>");
		// HLE1 has no domain of its own, so it sees DEFAULT's
		assertEquals(List.of("HLG1"), children(call(ctx, "getAttributeGroupList", "<AttributeGroup CallingOrganizationCode=\"HLE1\" AttributeDomainID=\"HLD\"/>"), "AttributeGroupID"));
		// Attributes follow the same rule as groups: HLA1 comes from DEFAULT's domain.
		assertEquals(List.of("HLA1"), children(call(ctx, "getAttributeList", "<Attribute CallingOrganizationCode=\"HLE1\" AttributeDomainID=\"HLD\"/>"), "AttributeID"));
		// Once HLE1 owns a domain HLD of its own, its list changes from DEFAULT's group HLG1 to
		// its own group HLG2.
		call(ctx, "manageAttributeDomain", "<AttributeDomain OrganizationCode=\"HLE1\" AttributeDomainID=\"HLD\"/>");
		assertEquals(List.of("HLG2"), children(call(ctx, "getAttributeGroupList", "<AttributeGroup CallingOrganizationCode=\"HLE1\" AttributeDomainID=\"HLD\"/>"), "AttributeGroupID"));
		ctx.rollback();
		ctx.close();
	}

	@Test
	void entityAttributeDomainThenItsCustomAttributesListed() throws Exception {
		YCPContext ctx = new YCPContext("test", "test");
		// The returned key is kept to read the domain back, to check that a repeat call keeps it,
		// and to map a custom attribute later.
		String domainKey = call(ctx, "manageEntityAttributeDomain", "<EntityAttributeDomain OrganizationCode=\"HEE1\" TableName=\"YFS_ORDER_HEADER\" DocumentType=\"0001\"/>")
				.getAttribute("EntityAttributeDomainKey");
		assertEquals("0001", call(ctx, "getEntityAttributeDomainDetails", "<EntityAttributeDomain EntityAttributeDomainKey=\"" + domainKey + "\"/>").getAttribute("DocumentType"));
		// The domain and group EntityAttribute come with it, once for both tables
		call(ctx, "manageEntityAttributeDomain", "<EntityAttributeDomain OrganizationCode=\"HEE1\" TableName=\"YFS_ORDER_LINE\" DocumentType=\"0001\"/>");
		// ID and purpose are joined in the SQL, so one single-element list checks both values and
		// also shows there is exactly one such domain row for HEE1.
		assertEquals(List.of("EntityAttribute ENTITY_EXTN"), TestDB.column(ctx, "SELECT ATTRIBUTE_DOMAIN_ID || ' ' || PURPOSE FROM YFS_ATTRIBUTE_DOMAIN WHERE ORGANIZATION_CODE = 'HEE1'"));
		// The group also exists only once, even though two tables have been managed.
		assertEquals(List.of("EntityAttribute"), TestDB.column(ctx, "SELECT ATTRIBUTE_GROUP_ID FROM YFS_ATTRIBUTE_GROUP WHERE ORGANIZATION_CODE = 'HEE1'"));
		// the table and document type already managed: its row is kept
		assertEquals(domainKey, call(ctx, "manageEntityAttributeDomain", "<EntityAttributeDomain OrganizationCode=\"HEE1\" TableName=\"YFS_ORDER_HEADER\" DocumentType=\"0001\"/>")
				.getAttribute("EntityAttributeDomainKey"));
		// Two rows, one each for YFS_ORDER_HEADER and YFS_ORDER_LINE. The repeated header call did
		// not add a third.
		assertEquals(List.of("2"), TestDB.column(ctx, "SELECT COUNT(*) FROM YFS_ENTITY_ATTRIBUTE_DOMAIN WHERE ORGANIZATION_CODE = 'HEE1'"));
		// Color is defined under the domain and group that were created along with the entity
		// domain.
		call(ctx, "manageAttribute", "<AttributeList><Attribute OrganizationCode=\"HEE1\" AttributeDomainID=\"EntityAttribute\" AttributeGroupID=\"EntityAttribute\""
				+ " AttributeID=\"Color\" DataType=\"TEXT\" Description=\"Colour\"/></AttributeList>");
		// Maps Color to column TEXT_1 for the order header entity domain with document type 0001.
		call(ctx, "manageEntityCustomAttribute", "<EntityCustomAttributeList><EntityCustomAttribute EntityAttributeDomainKey=\"" + domainKey + "\" OrganizationCode=\"HEE1\""
				+ " AttributeDomainID=\"EntityAttribute\" AttributeGroupID=\"EntityAttribute\" AttributeID=\"Color\" ColumnName=\"TEXT_1\" Status=\"ACTIVE\"/></EntityCustomAttributeList>");
		// The query gives only the calling organization and the table. The result still carries
		// the domain's document type and the attribute's own fields.
		YFCElement attr = call(ctx, "getEntityAttributeList", "<EntityAttribute CallingOrganizationCode=\"HEE1\" TableName=\"YFS_ORDER_HEADER\"/>").getChildElement("EntityAttribute");
		// Six fields are joined into one string so a single assert checks them all. DataType and
		// Description come from the attribute defined above, and ColumnName comes from the
		// mapping.
		assertEquals("YFS_ORDER_HEADER 0001 Color TEXT_1 TEXT Colour", attr.getAttribute("TableName") + " " + attr.getAttribute("DocumentType") + " "
				+ attr.getAttribute("AttributeID") + " " + attr.getAttribute("ColumnName") + " " + attr.getAttribute("DataType") + " " + attr.getAttribute("Description"));
		// HEE1 has no entity domain for document type 0003, so the list is empty and no error is
		// raised.
		assertEquals(List.of(), children(call(ctx, "getEntityAttributeList", "<EntityAttribute OrganizationCode=\"HEE1\" TableName=\"YFS_ORDER_HEADER\" DocumentType=\"0003\"/>"), "AttributeID"));
		ctx.rollback();
		ctx.close();
	}
}
