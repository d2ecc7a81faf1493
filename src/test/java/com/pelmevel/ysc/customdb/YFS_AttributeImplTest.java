/*
 * Creates attributes through YSCAttributeManager.manageAttribute, with the Attribute and
 * AttributeAllowedValue entity APIs registered once for the class and an event subscriber
 * configured by system property. Each attribute element is built by attr() for one fixed
 * organization, domain and group, then wrapped in an AttributeList by manage(), which returns the
 * first Attribute of the output. One test inserts an attribute before another and checks the
 * shifted sequence numbers and the recorded create events. The other checks which data types an
 * attribute may derive from, that a referenced attribute becomes TEXT, and that an unknown type is
 * refused.
 */
package com.pelmevel.ysc.customdb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.pelmevel.shared.dbclasses.YFS_Attr_Allowed_ValueDBHome;
import com.pelmevel.shared.dbclasses.YFS_AttributeDBHome;
import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.ycp.core.YCPEntityApi;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.entityapi.YFCEntityApiImpl;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.ysc.business.attribute.YSCAttributeManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

/**
 * Attributes managed through manageAttribute and the Attribute entity API, registered as
 * the entity initializer registers it.
 */
public class YFS_AttributeImplTest {

	/**
	 * Shared by both tests and never cleared, so readers filter it by attribute ID prefix.
	 */
	static final List<String> EVENTS = new ArrayList<String>();

	/** The event subscriber: keeps attribute ID and operation of each event document. */
	public static class Recorder {
		public Document record(YFSEnvironment env, Document doc) {
			// Each entry is AttributeID and Operation joined by a colon, for example "A1:Create".
			EVENTS.add(doc.getDocumentElement().getAttribute("AttributeID") + ":" + doc.getDocumentElement().getAttribute("Operation"));
			return doc;
		}
	}

	@BeforeAll
	static void setUp() {
		// Points the ATTRIBUTE_DEFINITION ON_CHANGE event at the subscriber named
		// YSCTestAttributeEventRecorder.
		System.setProperty("yfs.event.ATTRIBUTE_DEFINITION.ON_CHANGE", "YSCTestAttributeEventRecorder");
		TestDB.init();
		Map<String, YFCEntityApiImpl> map = new HashMap<String, YFCEntityApiImpl>();
		map.put("Attribute", new YFCEntityApiImpl(YFS_AttributeDBHome.getInstance(), YFS_AttributeImpl.class));
		map.put("AttributeAllowedValue", new YFCEntityApiImpl(YFS_Attr_Allowed_ValueDBHome.getInstance(), YFS_Attr_Allowed_ValueImpl.class));
		YCPEntityApi.addEntityApis(map);
	}

	private static YFCElement manage(YCPContext ctx, String attributes) {
		YFCDocument out = new YSCAttributeManager().manageAttribute(ctx, YFCDocument.getDocumentFor("<AttributeList>" + attributes + "</AttributeList>"));
		return out.getDocumentElement().getChildElement("Attribute");
	}

	/**
	 * "extra" is raw attribute text placed inside the start tag and "children" is raw inner XML,
	 * so either may be empty.
	 */
	private static String attr(String id, String type, String extra, String children) {
		return "<Attribute OrganizationCode=\"FATTRI_ORG\" AttributeDomainID=\"DATTRI\" AttributeGroupID=\"GATTRI\" AttributeID=\"" + id
				+ "\" DataType=\"" + type + "\" " + extra + ">" + children + "</Attribute>";
	}

	@Test
	void insertBeforeShiftsSequenceAndRaisesEvent() throws Exception {
		YCPContext ctx = new YCPContext("test", "test");
		String k1 = manage(ctx, attr("A1", "TEXT", "SequenceNo=\"250\"", "")).getAttribute("AttributeKey");
		// A2 gives no SequenceNo and only names A1 to insert before; it is expected to take 300
		// while A1 moves to 450.
		YFCElement a2 = manage(ctx, attr("A2", "TEXT", "", "<InsertBefore AttributeKey=\"" + k1 + "\"/>"));
		assertEquals("300", a2.getAttribute("SequenceNo"));
		ctx.commit();
		// SEQ_NO is cast to CHAR(5), and the padding is trimmed before comparing.
		assertEquals(List.of("A2:300", "A1:450"), TestDB.column("SELECT ATTRIBUTE_ID || ':' || CAST(SEQ_NO AS CHAR(5)) FROM YFS_ATTRIBUTE"
				+ " WHERE ORGANIZATION_CODE = 'FATTRI_ORG' AND ATTRIBUTE_ID IN ('A1', 'A2') ORDER BY SEQ_NO").stream().map(String::trim).toList());
		// Only two create events are expected, in A1 then A2 order; moving A1 to 450 adds no
		// recorded event, and the "A" prefix filters out the other test's IDs.
		assertEquals(List.of("A1:Create", "A2:Create"), EVENTS.stream().filter(e -> e.startsWith("A")).toList());
		ctx.close();
	}

	@Test
	void derivedAndReferencedAttributeTypes() throws Exception {
		YCPContext ctx = new YCPContext("test", "test");
		String num = manage(ctx, attr("N1", "INTEGER", "", "")).getAttribute("AttributeKey");
		String txt = manage(ctx, attr("T1", "TEXT", "", "")).getAttribute("AttributeKey");
		// A DECIMAL attribute may derive from the INTEGER N1, and the output names N1 in
		// DerivedFromAttrKey.
		YFCElement d1 = manage(ctx, attr("DER1", "DECIMAL", "", "<DerivedFromAttribute AttributeKey=\"" + num + "\"/>"));
		assertEquals(num, d1.getAttribute("DerivedFromAttrKey"));
		YFCException ex = assertThrows(YFCException.class,
				() -> manage(ctx, attr("DER2", "INTEGER", "", "<DerivedFromAttribute AttributeKey=\"" + txt + "\"/>")));
		assertEquals("YSC84_0020", ex.getErrorCode());
		ex = assertThrows(YFCException.class,
				() -> manage(ctx, attr("DER3", "TEXT", "", "<DerivedFromAttribute AttributeKey=\"" + num + "\"/>")));
		// Deriving TEXT from INTEGER gives YSC84_0019, whereas deriving INTEGER from TEXT, the
		// case just above, gives YSC84_0020.
		assertEquals("YSC84_0019", ex.getErrorCode());
		ex = assertThrows(YFCException.class, () -> manage(ctx, attr("DER4", "INTEGER", "",
				"<DerivedFromAttribute AttributeKey=\"" + d1.getAttribute("AttributeKey") + "\"/>")));
		// DER1 is itself derived, and deriving from it gives YSC85_0004.
		assertEquals("YSC85_0004", ex.getErrorCode());
		TestDB.sql("INSERT INTO YFS_ATTRIBUTE_REFERENCE (ATTRIBUTE_REFERENCE_KEY, TABLE_NAME, REFERENCE_NAME) VALUES ('FATTRI_REF', 'YFS_ITEM', 'ItemID')");
		// With an attribute reference to YFS_ITEM ItemID, the requested INTEGER type is expected
		// to come back as TEXT.
		assertEquals("TEXT", manage(ctx, attr("R1", "INTEGER", "AttributeReferenceKey=\"FATTRI_REF\"", "")).getAttribute("DataType"));
		// BLOB is not an accepted data type and is refused with YSC84_0009.
		ex = assertThrows(YFCException.class, () -> manage(ctx, attr("BAD", "BLOB", "", "")));
		assertEquals("YSC84_0009", ex.getErrorCode());
		ctx.rollback();
		ctx.close();
	}
}
