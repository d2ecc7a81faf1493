/*
 * Checks payment type, payment card type and charge APIs against a small organization tree built
 * in open: enterprise HEPE1 with seller HEPS1 below it, each owning a CREDIT_CARD payment type.
 * Every test shares one context, and close rolls back the seed rows along with anything the APIs
 * write. List results are read with YSCTransformationUploadApiTest.values, and errors are checked
 * through the code carried by YFCException.
 */
package com.pelmevel.ysc.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.Collections;
import java.util.List;

/**
 * Payment types, payment card types, charge categories and names, by API name.
 */
class YSCPaymentChargeApiTest {

	YCPContext ctx;

	@BeforeEach
	void open() throws Exception {
		// Seed rows are written over the context's own connection, so the APIs called through the
		// same context see them before any commit.
		TestDB.init();
		ctx = new YCPContext("test", "test");
		try (java.sql.Statement st = ctx.getConnection().createStatement()) {
			st.execute("INSERT INTO YFS_ORGANIZATION (ORGANIZATION_KEY, ORGANIZATION_CODE, PRIMARY_ENTERPRISE_KEY, IS_ENTERPRISE) VALUES ('HEPE1', 'HEPE1', 'HEPE1', 'Y')");
			st.execute("INSERT INTO YFS_ORGANIZATION (ORGANIZATION_KEY, ORGANIZATION_CODE, PRIMARY_ENTERPRISE_KEY, PARENT_ORGANIZATION_CODE) VALUES ('HEPS1', 'HEPS1', 'HEPE1', 'HEPE1')");
			// The enterprise's type fills in ChargeInsteadOfAuth and PaymentTypeGroup; the
			// seller's type below leaves them empty and sets only DefaultForReturn to Y.
			st.execute("INSERT INTO YFS_PAYMENT_TYPE (PAYMENT_TYPE_KEY, ORGANIZATION_CODE, PAYMENT_TYPE, PAYMENT_TYPE_GROUP, CHARGE_INSTEAD_OF_AUTH, DEFAULT_FOR_RETURN) VALUES ('HEPT1', 'HEPE1', 'CREDIT_CARD', 'CREDIT_CARD', 'Y', 'N')");
			st.execute("INSERT INTO YFS_PAYMENT_TYPE (PAYMENT_TYPE_KEY, ORGANIZATION_CODE, PAYMENT_TYPE, DEFAULT_FOR_RETURN) VALUES ('HEPT2', 'HEPS1', 'CREDIT_CARD', 'Y')");
		}
	}

	@AfterEach
	void close() throws Exception {
		ctx.rollback();
		ctx.close();
	}

	YFCElement api(String name, String xml) throws Exception {
		return TestDB.api(ctx, name, xml);
	}

	@Test
	void paymentTypesAreThoseOfTheSeller() throws Exception {
		YFCElement list = api("getPaymentTypeList", "<PaymentType CallingSellerOrganizationCode='HEPS1' CallingEnterpriseCode='HEPE1'/>");
		// Both types are CREDIT_CARD, but only the seller's HEPT2 comes back for seller HEPS1
		// under enterprise HEPE1.
		assertEquals(List.of("HEPT2"), YSCTransformationUploadApiTest.values(list, "PaymentTypeKey"));
	}

	@Test
	void cardTypesAreCheckedSavedAndDetailedWithInheritedRules() throws Exception {
		String key = api("managePaymentCardType", "<PaymentCardType OrganizationCode='HEPS1' PaymentCardType='VISA' PaymentType='CREDIT_CARD'/>").getAttribute("PaymentCardTypeKey");
		assertEquals(List.of("VISA"), TestDB.column(ctx, "SELECT PAYMENT_CARD_TYPE FROM YFS_PAYMENT_CARD_TYPE WHERE PAYMENT_CARD_TYPE_KEY = '" + key + "'"));
		// An unknown payment type NOPE is rejected with YCP0045.
		YFCException ex = assertThrows(YFCException.class,
				() -> api("managePaymentCardType", "<PaymentCardType OrganizationCode='HEPS1' PaymentCardType='AMEX' PaymentType='NOPE'/>"));
		assertEquals("YCP0045", ex.getErrorCode());
		// Updating the saved card type by its key with an empty card type is rejected with
		// YFS10364.
		ex = assertThrows(YFCException.class, () -> api("managePaymentCardType", "<PaymentCardType PaymentCardTypeKey='" + key + "' PaymentCardType=''/>"));
		assertEquals("YFS10364", ex.getErrorCode());

		YFCElement list = api("getPaymentCardTypeList", "<PaymentCardType OrganizationCode='HEPS1'/>");
		// The two rejected calls left only VISA stored for the seller.
		assertEquals(List.of("VISA"), YSCTransformationUploadApiTest.values(list, "PaymentCardType"));

		// The seller's own payment type keeps its value; the rules it leaves empty come from the
		// enterprise above it.
		YFCElement details = api("getPaymentCardTypeDetails", "<PaymentCardType PaymentCardTypeKey='" + key + "' InheritValues='Y'/>");
		YFCElement rules = details.getChildElement("PaymentConfiguration").getChildElement("PaymentType");
		// With InheritValues=Y, DefaultForReturn Y comes from the seller's own HEPT2, while
		// ChargeInsteadOfAuth Y and group CREDIT_CARD come from the enterprise's HEPT1.
		assertEquals("Y", rules.getAttribute("DefaultForReturn"));
		assertEquals("Y", rules.getAttribute("ChargeInsteadOfAuth"));
		assertEquals("CREDIT_CARD", rules.getAttribute("PaymentTypeGroup"));
		rules = api("getPaymentCardTypeDetails", "<PaymentCardType PaymentCardTypeKey='" + key + "'/>")
				.getChildElement("PaymentConfiguration").getChildElement("PaymentType");
		// Without InheritValues, the seller's empty ChargeInsteadOfAuth is returned as it stands.
		assertEquals("", rules.getAttribute("ChargeInsteadOfAuth"));
	}

	@Test
	void chargeCategoriesAndNamesAreManagedAndListed() throws Exception {
		api("manageChargeCategory", "<ChargeCategory OrganizationCode='HEPE1' ChargeCategory='SHIPPING'/>");
		api("manageChargeName", "<ChargeName OrganizationCode='HEPE1' ChargeCategory='SHIPPING' ChargeName='FREIGHT'/>");
		// A charge name left empty is stored and later listed under its category alone.
		api("manageChargeName", "<ChargeName OrganizationCode='HEPE1' ChargeCategory='SHIPPING' ChargeName=''/>");
		YFCElement categories = api("getChargeCategoryList", "<ChargeCategory OrganizationCode='HEPE1'/>");
		assertEquals(List.of("SHIPPING"), YSCTransformationUploadApiTest.values(categories, "ChargeCategory"));
		List<String> names = YSCTransformationUploadApiTest.values(api("getChargeNameList", "<ChargeName OrganizationCode='HEPE1'/>"), "ChargeCategoryAndName");
		Collections.sort(names);
		// ChargeCategoryAndName joins category and name with a slash, so FREIGHT gives
		// SHIPPING/FREIGHT and the empty name gives SHIPPING; sorting keeps the check independent
		// of list order.
		assertEquals(List.of("SHIPPING", "SHIPPING/FREIGHT"), names);
	}
}
