/*
 * Registers the PaymentType entity API and uses it to create and modify payment types of one
 * seeded organization. Type A is created as the default for return, and type B gets a refund
 * constraint that points at A and is expected to default its group to OTHER. Pointing A back at B
 * is expected to be refused. Making B the default for return is expected to clear A's flag, so
 * only one type is the default. The finally block rolls back and closes the context.
 */
package com.pelmevel.ysc.customdb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.pelmevel.shared.dbclasses.YFS_Payment_TypeDBHome;
import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.ycp.core.YCPEntityApi;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.entityapi.YFCEntityApiImpl;
import com.pelmevel.yfc.util.YFCException;

import org.junit.jupiter.api.Test;

import java.util.Map;

class YFS_Payment_TypeImplTest {

	private static YFCDocument call(YCPContext ctx, String api, String xml) throws Exception {
		return YCPEntityApi.getInstance().invoke(ctx, api, YFCDocument.parse(xml));
	}

	@Test
	void circularRefundConstraintAndSingleDefaultForReturn() throws Exception {
		TestDB.init();
		// The PaymentType entity API as YSCEntityInitializer registers it.
		YCPEntityApi.addEntityApis(Map.of("PaymentType", new YFCEntityApiImpl(YFS_Payment_TypeDBHome.getInstance(), YFS_Payment_TypeImpl.class)));
		TestDB.sql("INSERT INTO YFS_ORGANIZATION (ORGANIZATION_KEY, ORGANIZATION_CODE) VALUES ('FBEANPORG', 'FBEANPORG')");
		YCPContext ctx = new YCPContext("test", "test");
		try {
			call(ctx, "createPaymentType", "<PaymentType PaymentTypeKey='FBEANPA' OrganizationCode='FBEANPORG' PaymentType='A' DefaultForReturn='Y'/>");
			// No PaymentTypeGroup is given, so OTHER is the expected default.
			assertEquals("OTHER", call(ctx, "createPaymentType", "<PaymentType PaymentTypeKey='FBEANPB' OrganizationCode='FBEANPORG' PaymentType='B' "
					+ "HasAltRefundConstraint='Y' RefundConstraintPaymentType='A' RefundConstraintOperator='GT' RefundConstraintValue='50'/>")
					.getDocumentElement().getAttribute("PaymentTypeGroup"));
			// B already refers to A, so A referring to B would close the cycle A to B to A, and
			// the call is expected to fail with YFS10538.
			YFCException e = assertThrows(YFCException.class, () -> call(ctx, "modifyPaymentType", "<PaymentType PaymentTypeKey='FBEANPA' "
					+ "HasAltRefundConstraint='Y' RefundConstraintPaymentType='B' RefundConstraintOperator='GT' RefundConstraintValue='100'/>"));
			assertEquals("YFS10538", e.getErrorCode());
			call(ctx, "modifyPaymentType", "<PaymentType PaymentTypeKey='FBEANPB' DefaultForReturn='Y'/>");
			// After B becomes the default for return, A's flag is expected to read N, so only one
			// type in the organization keeps Y.
			assertEquals("[A N, B Y]", TestDB.column(ctx, "SELECT PAYMENT_TYPE || ' ' || DEFAULT_FOR_RETURN FROM YFS_PAYMENT_TYPE "
					+ "WHERE ORGANIZATION_CODE = 'FBEANPORG' ORDER BY PAYMENT_TYPE").toString());
		} finally {
			ctx.rollback();
			ctx.close();
		}
	}
}
