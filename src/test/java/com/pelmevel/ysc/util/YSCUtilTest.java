/*
 * Covers several small utilities: endpoint choice by store type, and callbacks that keep running
 * past a failure. It also covers file writing and zipping in a temporary folder, the Gson adapters
 * for YTimestamp and YFS_Item, and the DoNothing service flow. Ep and Eps are empty subclasses
 * used only to build an Endpoints set.
 */
package com.pelmevel.ysc.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelmevel.interop.japi.YIFClientFactory;
import com.pelmevel.shared.dbi.YFS_Item;
import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.ysc.util.gson.YSCYFSItemJsonSupport;
import com.pelmevel.ysc.util.gson.YSCYTimestampJsonSupport;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

class YSCUtilTest {

	static class Ep extends Endpoint {
	}

	static class Eps extends Endpoints<Ep> {
		Eps(Ep c, Ep r, Ep b) {
			super(c, r, b);
		}
	}

	@Test
	void endpointsAndCallbacks() {
		Ep c = new Ep(), r = new Ep(), b = new Ep();
		// With the constructor order (c, r, b), BOTH picks the third endpoint and RELATIONAL the
		// second.
		assertSame(b, new Eps(c, r, b).getEndpoint(AbstractWhereClause.DBType.BOTH));
		assertSame(r, new Eps(c, r, b).getEndpoint(AbstractWhereClause.DBType.RELATIONAL));

		List<String> ran = new ArrayList<String>();
		EndpointCallbacks callbacks = new EndpointCallbacks();
		for (String name : new String[] { "1", "2", "3" }) {
			// Callback 2 carries an IllegalStateException. Each callback's execute receives its
			// own name, so ran records names.
			callbacks.add(name.equals("2") ? new ExceptionEndpointCallback<String>(name, new IllegalStateException("second")) {
				protected void execute(String ctx) {
					ran.add(ctx);
				}
			} : new EndpointCallback<String>(name) {
				protected void execute(String ctx) {
					ran.add(ctx);
				}
			});
		}
		// All three execute methods still ran in order past the second. Only then is a
		// YFCException thrown, with the second callback's exception as its cause.
		YFCException e = assertThrows(YFCException.class, callbacks::execute);
		assertEquals(List.of("1", "2", "3"), ran);
		assertEquals("second", e.getCause().getMessage());
	}

	@Test
	void fileUtilities(@TempDir Path dir) throws Exception {
		// The document is written into out/x.xml in a folder that did not exist before, and no
		// .inprogress file is left behind.
		YSCFileUtils.writeDocToFile(YFCDocument.createDocument("X"), dir.resolve("out").toString(), "x.xml");
		assertTrue(Files.readString(dir.resolve("out/x.xml")).contains("<X"));
		assertTrue(!Files.exists(dir.resolve("out/x.xml.inprogress")));

		Path src = Files.createDirectories(dir.resolve("src"));
		for (int i = 1; i <= 5; i++) {
			Files.writeString(src.resolve("f" + i + ".txt"), "f" + i);
		}
		// Five files give 3 archives, which matches taking two files at a time (2 + 2 + 1). The
		// highest name is out_3.zip, and the source folder ends empty.
		assertEquals(3, YSCFileUtils.addFilesToZip(src.toFile(), dir.toFile(), "out", true, true, 2));
		assertTrue(Files.exists(dir.resolve("out_3.zip")) && !Files.exists(dir.resolve("out_4.zip")));
		assertEquals(0, src.toFile().list().length, "sources deleted");
	}

	@Test
	void gsonAdapters() {
		Gson gson = new GsonBuilder().registerTypeAdapter(YTimestamp.class, new YSCYTimestampJsonSupport())
				.registerTypeAdapter(YFS_Item.class, new YSCYFSItemJsonSupport()).create();
		// A timestamp is written as its milliseconds, 1000, and read back from the bare number.
		assertEquals("1000", gson.toJson(YTimestamp.newTimestamp(1000L), YTimestamp.class));
		assertEquals(1000L, gson.fromJson("1000", YTimestamp.class).getTime());
		// An item is written as an empty string, and a string reads back as null.
		assertEquals("\"\"", gson.toJson(new YFS_Item(), YFS_Item.class));
		assertNull(gson.fromJson("\"x\"", YFS_Item.class));
	}

	@Test
	void doNothingService() throws Exception {
		TestDB.init();
		YCPContext ctx = new YCPContext("test", "test");
		YFCDocument in = YFCDocument.getDocumentFor("<Order OrderNo=\"1\"/>");
		// The DoNothing flow returns null and leaves the input document unchanged.
		assertNull(YIFClientFactory.getInstance().getLocalApi().executeFlow(ctx, "DoNothing", in.getDocument()));
		assertEquals("<Order OrderNo=\"1\"/>", in.getString().trim());
		ctx.close();
	}
}
