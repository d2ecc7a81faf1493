package com.pelmevel.ssi.utils;

import com.pelmevel.yfc.dom.YFCDocument;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;

/**
 * File helpers for the command-line test programs of this module.
 */
public class FileUtils {
	/**
	 * Created when the class loads; the private constructor keeps it the only instance.
	 */
	private static final FileUtils instance = new FileUtils();

	private FileUtils() {
	}

	/**
	 * The single instance.
	 */
	public static FileUtils getInstance() {
		return instance;
	}

	/**
	 * Accepts the files whose names start with the prefix and end in ".xml" (in any letter case),
	 * so "order" accepts order_1.xml but not order_1.txt or my_order.xml.
	 */
	public FilenameFilter getStartsWithXMLFilter(final String prefix) {
		return new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				// The prefix must match in letter case, so "order" rejects Order_1.xml; only the
				// extension is compared ignoring case.
				return name.startsWith(prefix) && name.toLowerCase().endsWith(".xml");
			}
		};
	}

	/**
	 * Parses the XML file.
	 */
	public YFCDocument readInputXML(File file) throws IOException, SAXException {
		// The stream is closed even when parsing throws.
		try (InputStream in = new FileInputStream(file)) {
			return YFCDocument.parse(in);
		}
	}
}
