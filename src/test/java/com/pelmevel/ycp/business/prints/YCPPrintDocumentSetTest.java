/*
 * Calls the printDocumentSet API through the local API against print documents, label formats, an
 * adapter and printer devices seeded once into TestDB, then checks each output path. For label
 * format PRN_LF_L it checks the pass file written to the shared temporary drop directory and, with
 * sockets mode on, the commands and job sent to a print server object on a local port. For the
 * registered adapter it checks the print XML that RecordingAdapter receives, including nested
 * print documents fed by a parent's data. OrderData.getOrder is the data API every request names.
 */
package com.pelmevel.ycp.business.prints;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelmevel.interop.japi.YIFClientFactory;
import com.pelmevel.shared.ycp.print.YCPPrintAdapter;
import com.pelmevel.stubs.lps.LoftwarePrintServerStandIn;
import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

/**
 * printDocumentSet as the printDocumentSet API calls it: Loftware pass files in the drop
 * directory, Loftware jobs over the print server's socket, and a custom print adapter.
 */
public class YCPPrintDocumentSetTest {

	/** The data API of the print documents: an order with two lines (none for an order number ending in -NONE). */
	public static class OrderData {
		public Document getOrder(YFSEnvironment env, Document in) {
			String no = in.getDocumentElement().getAttribute("OrderNo");
			// The returned order echoes the requested OrderNo, which is how the pass file's
			// OrderNo line and the adapter's Output are tied to the request.
			return YFCDocument.getDocumentFor("<Order OrderNo=\"" + no + "\">" + (no.endsWith("-NONE") ? "" : "<OrderLines><OrderLine ItemID=\"I1\"/>"
					+ "<OrderLine ItemID=\"I2\"/></OrderLines>") + "</Order>").getDocument();
		}
	}

	/** A print adapter that keeps what it is given. */
	public static class RecordingAdapter implements YCPPrintAdapter {
		/**
		 * Static and overwritten on every print call, so it holds only the last document given;
		 * the last test resets it to null before printing.
		 */
		static YFCDocument received;

		public void print(YFSEnvironment env, YFCDocument printDoc) {
			received = printDoc;
		}
	}

	/**
	 * Static, so one directory serves the whole class: it is PRN_PF's drop directory written in
	 * setUp and also the PrintDir the custom adapter is expected to see.
	 */
	@TempDir
	static Path dir;

	@BeforeAll
	static void setUp() throws Exception {
		TestDB.init();
		// Each print document reaches its adapter through its default label format: PRN_DOC_L
		// through PRN_LF_L with ship.lwl, PRN_DOC_A through PRN_LF_A to PRN_REC, which names
		// RecordingAdapter and carries the Props XML later checked as Host h1.
		TestDB.sql("INSERT INTO YFS_PRINT_DOCUMENT (PRINT_DOCUMENT_ID, DEFAULT_LABEL_FORMAT_ID) VALUES ('PRN_DOC_L', 'PRN_LF_L')",
				"INSERT INTO YFS_PRINT_DOCUMENT (PRINT_DOCUMENT_ID, DEFAULT_LABEL_FORMAT_ID) VALUES ('PRN_DOC_A', 'PRN_LF_A')",
				"INSERT INTO YFS_LABEL_FORMAT (LABEL_FORMAT_ID, LABEL_FORMAT_FILE, MAPPING_XML, PRINT_ADAPTER) VALUES ('PRN_LF_L', 'ship.lwl', 'prn_order.xml', 'LOFTWARE')",
				"INSERT INTO YFS_LABEL_FORMAT (LABEL_FORMAT_ID, LABEL_FORMAT_FILE, MAPPING_XML, PRINT_ADAPTER) VALUES ('PRN_LF_A', 'a.lbl', 'a.xml', 'PRN_REC')",
				"INSERT INTO YFS_PRINT_ADAPTER (PRINT_ADAPTER_NAME, IMPL_CLASS_NAME, ADAPTER_PROPERTY_XML) VALUES ('PRN_REC', '"
						+ RecordingAdapter.class.getName() + "', '<Props Host=\"h1\"/>')",
				device("PRN_PF", "<Attribute Name=\"DropDirectory\" Value=\"" + dir + "\"/><Attribute Name=\"PrinterAlias\" Value=\"ZEBRA1\"/>"));
	}

	private static String device(String id, String params) {
		// Device key and ID are both the given id, under organization PRN_N1, which every
		// PrinterPreference here names.
		return "INSERT INTO YFS_DEVICE (DEVICE_KEY, ORGANIZATION_CODE, DEVICE_TYPE, DEVICE_SUB_TYPE, DEVICE_ID, DEVICE_PARAMS_XML) VALUES ('"
				+ id + "', 'PRN_N1', 'PRINTER', 'Z1', '" + id + "', '<Attributes>" + params + "</Attributes>')";
	}

	private static YFCDocument print(String docId, String printerId, String orderNo) throws Exception {
		// NoOfCopies 2 shows up as *DUPLICATES,2 in the pass file and as NoOfCopy 2 for the
		// adapter, and PrintName PN appears in job names such as PRN_PF_PN_.
		YFCDocument in = YFCDocument.getDocumentFor("<PrintDocuments PrintName=\"PN\"><PrintDocument BeforeChildrenPrintDocumentId=\""
				+ docId + "\" NoOfCopies=\"2\"><InputData APIName=\"PrnTestGetOrder\"><Order OrderNo=\"" + orderNo
				+ "\"/></InputData><PrinterPreference OrganizationCode=\"PRN_N1\" PrinterId=\"" + printerId
				+ "\"/></PrintDocument></PrintDocuments>");
		return print(in);
	}

	private static YFCDocument print(YFCDocument in) throws Exception {
		YCPContext ctx = new YCPContext("test", "test");
		try {
			Document out = YIFClientFactory.getInstance().getLocalApi().invoke(ctx, "printDocumentSet", in.getDocument());
			return out == null ? null : YFCDocument.getDocumentFor(out);
		} finally {
			ctx.close();
		}
	}

	@Test
	void loftwareFileModeDropsPassFile() throws Exception {
		print("PRN_DOC_L", "PRN_PF", "PRN-O1");

		File[] files = dir.toFile().listFiles((d, n) -> n.startsWith("PRN_PF_PN_"));
		assertEquals(1, files.length, Arrays.toString(files));
		assertTrue(files[0].getName().endsWith(".pas"), files[0].getName());
		List<String> lines = Files.readAllLines(files[0].toPath());
		// JOBNAME repeats the file name without .pas, PRINTERNAME is PRN_PF's alias ZEBRA1, and
		// the two order lines become ItemID_1 and ItemID_2, numbered from 1.
		assertEquals(Arrays.asList("*JOBNAME," + files[0].getName().replace(".pas", ""), "*QUANTITY,1", "*PAGES,1",
				"*PRINTERNAME,ZEBRA1", "*DUPLICATES,2", "PageNo,1", "TotalPages,1", "*FORMAT,ship.lwl", "OrderNo,PRN-O1",
				"ItemID_1,I1", "ItemID_2,I2", "*PRINTLABEL"), lines);
	}

	@Test
	void loftwareSocketsModeSendsJobToPrintServer() throws Exception {
		// Port 0 lets the server take a free port, which getPort then writes into the PRN_PS
		// device parameters.
		LoftwarePrintServerStandIn lps = LoftwarePrintServerStandIn.start(0);
		System.setProperty("yfs.prints.sockets.mode", "Y");
		try {
			TestDB.sql(device("PRN_PS", "<Attribute Name=\"PrinterAlias\" Value=\"ZEBRA2\"/><Attribute Name=\"PrintServerHostName\" Value=\"127.0.0.1\"/>"
					+ "<Attribute Name=\"PrintServerPort\" Value=\"" + lps.getPort() + "\"/>"));
			print("PRN_DOC_L", "PRN_PS", "PRN-O2");

			// Polls up to 50 times 100 ms, 5 seconds in all, until three commands have arrived, so
			// the comparison does not race the server.
			for (int i = 0; i < 50 && lps.getCommands().size() < 3; i++) {
				Thread.sleep(100);
			}
			assertEquals(Arrays.asList(517L, 336L, 11L), lps.getCommands());
			LoftwarePrintServerStandIn.Job job = lps.getJobs().get(0);
			assertEquals("ZEBRA2", job.printerAlias);
			assertTrue(job.jobName.startsWith("PRN_PS_PN_"), job.jobName);
			assertTrue(job.data.contains("*PRINTERNAME,ZEBRA2\n*DUPLICATES,2\n") && job.data.contains("*FORMAT,ship.lwl\nOrderNo,PRN-O2\n"), job.data);

			// From here on the server answers jobs with this value, and the next print is expected
			// to fail with YCP73_00025.
			lps.setJobReply(32769L);
			YFCException e = assertThrows(YFCException.class, () -> print("PRN_DOC_L", "PRN_PS", "PRN-O3"));
			assertEquals("YCP73_00025", e.getErrorCode());
		} finally {
			// Cleared, and the server stopped, even when an assertion fails, so the other tests
			// keep the file mode.
			System.clearProperty("yfs.prints.sockets.mode");
			lps.stop();
		}
	}

	@Test
	void customAdapterReceivesPrintXml() throws Exception {
		print("PRN_DOC_A", "PRN_PF", "PRN-O4");

		YFCElement p = RecordingAdapter.received.getDocumentElement();
		assertEquals("a.lbl", p.getAttribute("LabelFormatFile"));
		assertEquals("a.xml", p.getAttribute("MappingXML"));
		assertEquals(dir.toString(), p.getAttribute("PrintDir"));
		assertEquals("2", p.getAttribute("NoOfCopy"));
		// Apis/Api holds the data API's name and its Output, the order built by OrderData.
		YFCElement api = p.getChildElement("Apis").getChildElement("Api");
		assertEquals("PrnTestGetOrder", api.getAttribute("Name"));
		assertEquals("PRN-O4", api.getChildElement("Output").getChildElement("Order").getAttribute("OrderNo"));
		assertEquals("h1", p.getChildElement("PropertyXml").getChildElement("Props").getAttribute("Host"));
	}

	@Test
	void dataElementWithoutNestedParentElementIsSkipped() throws Exception {
		// The child document reads each order of the parent's list; the first has no lines, the
		// second's two lines still reach the adapter.
		YFCDocument in = YFCDocument.getDocumentFor("<PrintDocuments PrintName=\"PN\"><PrintDocument BeforeChildrenPrintDocumentId=\"PRN_DOC_A\">"
				+ "<InputData><OrderList><Order OrderNo=\"PRN-O7-NONE\"/><Order OrderNo=\"PRN-O8\"/></OrderList></InputData>"
				+ "<PrinterPreference OrganizationCode=\"PRN_N1\" PrinterId=\"PRN_PF\"/>"
				+ "<PrintDocuments><PrintDocument BeforeChildrenPrintDocumentId=\"PRN_DOC_A\">"
				+ "<InputData ParentDataElement=\"Order\" APIName=\"PrnTestGetOrder\"><Order OrderNo=\"@OrderNo\"/><InputData ParentDataElement=\"OrderLine\"/></InputData>"
				+ "<PrinterPreference OrganizationCode=\"PRN_N1\" PrinterId=\"PRN_PF\"/></PrintDocument></PrintDocuments>"
				+ "</PrintDocument></PrintDocuments>");
		RecordingAdapter.received = null;
		print(in);
		// Worked case: PRN-O7-NONE yields no OrderLine elements and PRN-O8 yields two, so the
		// document last given to the adapter holds 2.
		assertEquals(2, RecordingAdapter.received.getDocumentElement().getElementsByTagName("OrderLine").getLength());
	}
}
