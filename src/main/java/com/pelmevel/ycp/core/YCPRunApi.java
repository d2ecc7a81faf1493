package com.pelmevel.ycp.core;

import com.pelmevel.interop.japi.YIFClientFactory;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfs.japi.util.YFSInitializer;

import org.w3c.dom.Document;

import java.io.File;

/**
 * Runs one API from the command line: YCPRunApi apiName input.xml. Boots the platform, calls the
 * API by name in a new context, commits and prints the output XML.
 */
public class YCPRunApi {

	/**
	 * Calls the API of the first argument with the XML file of the second; exits 0 when it
	 * succeeded, 1 when it failed.
	 */
	public static void main(String[] args) {
		if (args.length < 2) {
			System.err.println("Usage: YCPRunApi <apiName> <input.xml>");
			System.exit(2);
		}
		// Declared outside the try so the finally block can close it whenever it was created.
		YCPContext ctx = null;
		try {
			ctx = new YCPContext(System.getProperty("user.name", "admin"), "YCPRunApi");
			YFSInitializer.initialize();
			Document out = YIFClientFactory.getInstance().getLocalApi().invoke(ctx, args[0],
					YFCDocument.getDocumentFor(new File(args[1])).getDocument());
			// Committed before printing, so a failed commit exits 1 without printing any output.
			ctx.commit();
			// A null output prints an empty line.
			System.out.println(out == null ? "" : YFCDocument.getDocumentFor(out).getString());
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		} finally {
			if (ctx != null) {
				ctx.close();
			}
		}
		System.exit(0);
	}
}
