/*
 * Registers the AttributeDomain and AttributeAllowedValue entity APIs once for the class, seeds
 * two attributes of organization FATTR_ORG, then drives the beans through manage calls built from
 * the entity name. The tests check that numeric allowed values expand from a list with a range,
 * that a text value longer than the allowed length is refused, how a domain insert fills in
 * missing fields, and how many results the allowed value bean's main method prints. The two tests
 * that take a context roll it back at the end.
 */
package com.pelmevel.ysc.customdb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.pelmevel.shared.dbclasses.YFS_Attr_Allowed_ValueDBHome;
import com.pelmevel.shared.dbclasses.YFS_Attribute_DomainDBHome;
import com.pelmevel.shared.ysc.struct.YSCComputedAttributeAllowedValueStruct;
import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.ycp.core.YCPEntityApi;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.entityapi.YFCEntityApiImpl;
import com.pelmevel.yfc.util.YFCException;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The attribute domain and allowed value beans through their entity APIs, as the entity
 * initializer registers them.
 */
public class AttributeBeansTest {

	@BeforeAll
	static void setUp() throws Exception {
		TestDB.init();
		Map<String, YFCEntityApiImpl> map = new HashMap<String, YFCEntityApiImpl>();
		// The map keys are the suffixes manage() appends to "manage", so the calls below reach
		// manageAttributeDomain and manageAttributeAllowedValue.
		map.put("AttributeDomain", new YFCEntityApiImpl(YFS_Attribute_DomainDBHome.getInstance(), YFS_Attribute_DomainImpl.class));
		map.put("AttributeAllowedValue", new YFCEntityApiImpl(YFS_Attr_Allowed_ValueDBHome.getInstance(), YFS_Attr_Allowed_ValueImpl.class));
		YCPEntityApi.addEntityApis(map);
		// FATTR_INT is an INTEGER attribute that allows multiple values and is used for the range
		// case; FATTR_TXT is TEXT with an allowed value length of 3 and is used for the length
		// check.
		TestDB.sql("INSERT INTO YFS_ATTRIBUTE (ATTRIBUTE_KEY, ORGANIZATION_CODE, ATTRIBUTE_ID, DATA_TYPE, ALLOW_MULTIPLE_VALUES) VALUES ('FATTR_INT', 'FATTR_ORG', 'Size', 'INTEGER', 'Y')",
				"INSERT INTO YFS_ATTRIBUTE (ATTRIBUTE_KEY, ORGANIZATION_CODE, ATTRIBUTE_ID, DATA_TYPE, ALLOWED_VALUE_LENGTH) VALUES ('FATTR_TXT', 'FATTR_ORG', 'Code', 'TEXT', 3)");
	}

	private static YFCDocument manage(YCPContext ctx, String entity, String xml) {
		// The API name is "manage" plus the entity name, and the null last argument means no
		// output template.
		return YCPEntityApi.getInstance().invoke(ctx, "manage" + entity, YFCDocument.getDocumentFor(xml), null);
	}

	@Test
	void allowedValueRangeExpandsAndTextLengthIsChecked() throws Exception {
		YCPContext ctx = new YCPContext("test", "test");
		// Semicolons separate single values and "10-20" is a range stepped by NumericStep; the
		// returned element carries the generated key used to reread the row.
		YFCDocument out = manage(ctx, "AttributeAllowedValue", "<AttributeAllowedValue AttributeKey=\"FATTR_INT\" Value=\"2;5;10-20\" NumericStep=\"1\" SequenceNo=\"1\"/>");
		String key = out.getDocumentElement().getAttribute("AttributeAllowedValueKey");
		YFS_Attr_Allowed_ValueImpl row = (YFS_Attr_Allowed_ValueImpl) YFS_Attr_Allowed_ValueDBHome.getInstance().selectWithPK(ctx, key);
		List<String> values = new ArrayList<String>();
		for (YSCComputedAttributeAllowedValueStruct s : row.getComputedAllowedValueList("INTEGER", null)) {
			values.add(s.sValue);
		}
		// 2 and 5, then 10 through 20 in steps of 1, which is 2 + 11 = 13 values, all kept in
		// input order.
		assertEquals(List.of("2", "5", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20"), values);
		// "ABCD" has four characters against FATTR_TXT's allowed length of 3, so the call is
		// expected to fail with YSC84_0012.
		YFCException ex = assertThrows(YFCException.class,
				() -> manage(ctx, "AttributeAllowedValue", "<AttributeAllowedValue AttributeKey=\"FATTR_TXT\" Value=\"ABCD\"/>"));
		assertEquals("YSC84_0012", ex.getErrorCode());
		ctx.rollback();
	}

	@Test
	void domainInsertDefaults() throws Exception {
		YCPContext ctx = new YCPContext("test", "test");
		YFCDocument out = manage(ctx, "AttributeDomain", "<AttributeDomain OrganizationCode=\"FATTR_ORG\" AttributeDomainID=\"D1\"/>");
		assertEquals("ITEM", out.getDocumentElement().getAttribute("Purpose"));
		// With Purpose ENTITY_EXTN and no AttributeDomainID given, the ID is expected to default
		// to EntityAttribute.
		out = manage(ctx, "AttributeDomain", "<AttributeDomain OrganizationCode=\"FATTR_ORG\" Purpose=\"ENTITY_EXTN\"/>");
		assertEquals("EntityAttribute", out.getDocumentElement().getAttribute("AttributeDomainID"));
		ctx.rollback();
	}

	@Test
	void mainPrintsFourResults() {
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// The buffer's PrintStream flushes automatically, and the finally block puts the real
		// System.out back even if main throws.
		System.setOut(new PrintStream(buf, true));
		try {
			YFS_Attr_Allowed_ValueImpl.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		// Splitting on the marker gives one more piece than there are markers, so subtracting one
		// counts them; the whole output is the failure message.
		assertEquals(4, buf.toString().split("return : ").length - 1, buf.toString());
	}
}
