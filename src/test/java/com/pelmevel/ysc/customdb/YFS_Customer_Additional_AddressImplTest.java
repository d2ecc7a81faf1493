/*
 * Registers the CustomerAdditionalAddress entity API and seeds a customer with one contact. A
 * create given only the contact key is expected to come back with a numeric ID, IsInherited N, and
 * a person info row that joins the contact's first name and email with the city from the input. A
 * second create that asks for default ship-to while IsShipTo is N is expected to fail with
 * YSC80_0006. The finally block rolls back and closes the context.
 */
package com.pelmevel.ysc.customdb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelmevel.shared.dbclasses.YFS_Customer_Additional_AddressDBHome;
import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.ycp.core.YCPEntityApi;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.entityapi.YFCEntityApiImpl;
import com.pelmevel.yfc.util.YFCException;

import org.junit.jupiter.api.Test;

import java.util.Map;

class YFS_Customer_Additional_AddressImplTest {

	@Test
	void idFromSequencePersonInfoFromContactAndDefaultNeedsRole() throws Exception {
		TestDB.init();
		// The CustomerAdditionalAddress entity API as YSCEntityInitializer registers it.
		YCPEntityApi.addEntityApis(Map.of("CustomerAdditionalAddress", new YFCEntityApiImpl(
				YFS_Customer_Additional_AddressDBHome.getInstance(), YFS_Customer_Additional_AddressImpl.class)));
		TestDB.sql("INSERT INTO YFS_CUSTOMER (CUSTOMER_KEY, CUSTOMER_ID, ORGANIZATION_CODE) VALUES ('FBEANC1', 'FBEANC1', 'FBEANORG')",
				"INSERT INTO YFS_CUSTOMER_CONTACT (CUSTOMER_CONTACT_KEY, CUSTOMER_KEY, FIRST_NAME, EMAILID) VALUES ('FBEANCC1', 'FBEANC1', 'Ann', 'ann@x')");
		YCPContext ctx = new YCPContext("test", "test");
		try {
			// Only CustomerContactKey is given, with no CustomerKey.
			YFCElement out = YCPEntityApi.getInstance().invoke(ctx, "createCustomerAdditionalAddress", YFCDocument.parse(
					"<CustomerAdditionalAddress CustomerContactKey='FBEANCC1' IsBillTo='Y' IsDefaultBillTo='Y'><PersonInfo City='Rome'/></CustomerAdditionalAddress>"))
					.getDocumentElement();
			assertTrue(out.getAttribute("CustomerAdditionalAddressID").matches("\\d+"), out.toString());
			assertEquals("N", out.getAttribute("IsInherited"));
			// FIRST_NAME and EMAILID come from contact FBEANCC1 and CITY comes from the input
			// PersonInfo, so the row reads "Ann Rome ann@x".
			assertEquals("[Ann Rome ann@x]", TestDB.column(ctx, "SELECT FIRST_NAME || ' ' || CITY || ' ' || EMAILID FROM YFS_PERSON_INFO WHERE PERSON_INFO_KEY = '"
					+ out.getAttribute("PersonInfoKey") + "'").toString());
			// Here the customer is given directly, and a default ship-to is requested while
			// IsShipTo is N.
			YFCException e = assertThrows(YFCException.class, () -> YCPEntityApi.getInstance().invoke(ctx, "createCustomerAdditionalAddress",
					YFCDocument.parse("<CustomerAdditionalAddress CustomerKey='FBEANC1' IsShipTo='N' IsDefaultShipTo='Y'><PersonInfo City='Oslo'/></CustomerAdditionalAddress>")));
			assertEquals("YSC80_0006", e.getErrorCode());
		} finally {
			ctx.rollback();
			ctx.close();
		}
	}
}
