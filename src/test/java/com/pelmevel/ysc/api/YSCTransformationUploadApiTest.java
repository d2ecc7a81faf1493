/*
 * Covers the transformation data, header and config APIs and the upload job APIs, each test
 * sharing one context that close rolls back. api goes through TestDB.api, and values collects one
 * attribute from each child of a list root; the other API test classes in this package reuse
 * values as well. Stored rows are checked through TestDB.column on the same context, which sees
 * the uncommitted writes.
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

import java.util.ArrayList;
import java.util.List;

/**
 * Transformation data, headers and config, upload jobs, by API name.
 */
class YSCTransformationUploadApiTest {

	/**
	 * One context per test, opened fresh in open and rolled back in close.
	 */
	YCPContext ctx;

	@BeforeEach
	void open() {
		TestDB.init();
		ctx = new YCPContext("test", "test");
	}

	@AfterEach
	void close() throws Exception {
		ctx.rollback();
		ctx.close();
	}

	YFCElement api(String name, String xml) throws Exception {
		return TestDB.api(ctx, name, xml);
	}

	/**
	 * Package-level static so other test classes can call it; it reads direct children only, not
	 * deeper descendants.
	 */
	static List<String> values(YFCElement parent, String attr) {
		List<String> l = new ArrayList<String>();
		for (YFCElement e : parent.getChildren()) {
			l.add(e.getAttribute(attr));
		}
		return l;
	}

	@Test
	void transformationDataIsStoredAndReadForItsHeader() throws Exception {
		YFCElement out = api("manageTransformationData", "<TransformationData OrganizationCode='HETE1' TransformationName='LBL1'>"
				+ "<TransformationConfig ConfigValue='A'/><TransformationConfig ConfigValue='B'/></TransformationData>");
		// The header key is created by the call and returned on the output root.
		String key = out.getAttribute("TransformationHeaderKey");
		// Ordered by value so both configs compare as A then B.
		assertEquals(List.of("A", "B"), TestDB.column(ctx, "SELECT CONFIG_VALUE FROM YFS_TRANSFORMATION_CONFIG WHERE TRANSFORMATION_HEADER_KEY = '" + key + "' ORDER BY CONFIG_VALUE"));

		// A second call names the same header by code and name: no new header; B is deleted, C added.
		String keyB = null;
		// The output lists one child per config, so B's generated config key is found by its
		// value.
		for (YFCElement e : out.getChildren()) {
			if ("B".equals(e.getAttribute("ConfigValue"))) {
				keyB = e.getAttribute("TransformationConfigKey");
			}
		}
		// Naming the same organization and transformation name reaches the existing header; B is
		// deleted by key and C added.
		api("manageTransformationData", "<TransformationData OrganizationCode='HETE1' TransformationName='LBL1'>"
				+ "<TransformationConfig TransformationConfigKey='" + keyB + "' Operation='Delete'/><TransformationConfig ConfigValue='C'/></TransformationData>");
		YFCElement got = api("getTransformationData", "<TransformationData TransformationHeaderKey='" + key + "'/>");
		assertEquals("LBL1", got.getAttribute("TransformationName"));
		assertEquals(List.of("A", "C"), values(got, "ConfigValue"));
		// Still one header for HETE1, showing the second call reused it.
		assertEquals(List.of("1"), TestDB.column(ctx, "SELECT COUNT(*) FROM YFS_TRANSFORMATION_HEADER WHERE ORGANIZATION_CODE = 'HETE1'"));

		// A name with no header fails with YCP0045 rather than returning empty output.
		YFCException ex = assertThrows(YFCException.class, () -> api("getTransformationData", "<TransformationData OrganizationCode='HETE1' TransformationName='NONE'/>"));
		assertEquals("YCP0045", ex.getErrorCode());
	}

	@Test
	void transformationHeadersAndConfigAreListedAndManaged() throws Exception {
		// An organization with no headers gives an empty list, not an error.
		assertEquals(List.of(), values(api("getTransformationHeaderList", "<TransformationHeader OrganizationCode='HETNONE'/>"), "TransformationHeaderKey"));
		// A config list query with no criteria at all fails with YSC91A_006.
		YFCException ex = assertThrows(YFCException.class, () -> api("getTransformationConfigList", "<TransformationConfig/>"));
		assertEquals("YSC91A_006", ex.getErrorCode());

		String key = api("manageTransformationConfig", "<TransformationConfig TransformationHeaderKey='HETH1' ConfigValue='V1'/>").getAttribute("TransformationConfigKey");
		// Listed by the same header key the config was saved under.
		YFCElement list = api("getTransformationConfigList", "<TransformationConfig CallingOrganizationCode='HETE1' TransformationHeaderKey='HETH1'/>");
		assertEquals(List.of(key), values(list, "TransformationConfigKey"));
	}

	@Test
	void uploadJobsAndTheirRecordsAreManagedAndListed() throws Exception {
		// An unknown job key gives an empty list.
		assertEquals(List.of(), values(api("getUploadJobList", "<UploadJob JobKey='HEJNONE'/>"), "JobKey"));
		// The manage call echoes the status it stored.
		assertEquals("1000", api("manageUploadJob", "<UploadJob JobKey='HEJ1' JobStatus='1000'/>").getAttribute("JobStatus"));
		api("manageUploadJobRecord", "<UploadJobRecord JobKey='HEJ1' RecordData='row 1'/>");
		YFCElement list = api("getUploadJobList", "<UploadJob JobKey='HEJ1'/>");
		assertEquals(List.of("HEJ1"), values(list, "JobKey"));
		// The record is stored under job HEJ1, and its data is read back as given.
		assertEquals(List.of("row 1"), TestDB.column(ctx, "SELECT RECORD_DATA FROM YFS_UPLOAD_JOB_RECORD WHERE JOB_KEY = 'HEJ1'"));
	}
}
