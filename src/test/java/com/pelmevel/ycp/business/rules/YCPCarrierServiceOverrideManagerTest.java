package com.pelmevel.ycp.business.rules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.pelmevel.shared.dbclasses.YFS_Carrier_Service_OverrideDBHome;
import com.pelmevel.shared.dbi.YFS_Carrier_Service_Override;
import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.ycp.core.YCPEntityApi;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.entityapi.YFCEntityApiImpl;
import com.pelmevel.yfc.util.YFCException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

class YCPCarrierServiceOverrideManagerTest {

	@BeforeAll
	static void start() {
		TestDB.init();
		// The CarrierServiceOverride entity API as YSCEntityInitializer registers it.
		YCPEntityApi.addEntityApis(Map.of("CarrierServiceOverride",
				new YFCEntityApiImpl(YFS_Carrier_Service_OverrideDBHome.getInstance(), YFS_Carrier_Service_Override.class)));
	}

	@Test
	void overrideIsCreatedAndEchoed() throws Exception {
		YCPContext ctx = new YCPContext("test", "test");
		try {
			YFCDocument out = YCPCarrierServiceOverrideManager.manageCarrierServiceOverride(ctx, YFCDocument.getDocumentFor(
					"<CarrierServiceOverrideList CarrierServiceKey=\"RTCS1\"><CarrierServiceOverride OverrideDate=\"2024-12-12\" OverrideCapacity=\"1000\"/></CarrierServiceOverrideList>"));
			ctx.commit();
			YFCElement root = out.getDocumentElement();
			assertEquals("RTCS1", root.getAttribute("CarrierServiceKey"));
			YFCElement row = root.getChildElement("CarrierServiceOverride");
			assertEquals("RTCS1", row.getAttribute("CarrierServiceKey"));
			assertEquals("1000", row.getAttribute("OverrideCapacity"));
			assertEquals(List.of("1000"), TestDB.column("SELECT CAST(OVERRIDE_CAPACITY AS INTEGER) FROM YFS_CARRIER_SERVICE_OVERRIDE WHERE CARRIER_SERVICE_KEY = 'RTCS1'"));
			// A new override without a date is rejected.
			YFCException ex = assertThrows(YFCException.class, () -> YCPCarrierServiceOverrideManager.manageCarrierServiceOverride(ctx,
					YFCDocument.getDocumentFor("<CarrierServiceOverrideList CarrierServiceKey=\"RTCS1\"><CarrierServiceOverride OverrideCapacity=\"5\"/></CarrierServiceOverrideList>")));
			assertEquals("YFS10364", ex.getErrorCode());
		} finally {
			ctx.rollback();
			ctx.close();
		}
	}
}
