package com.pelmevel.interop.services.ff.schema;

import com.pelmevel.yfc.dom.YFCElement;

/**
 * A validated flat-file schema. Its shape:
 * <pre>
 * &lt;FlatFileSchema Version="1"&gt;
 *   &lt;ParserDefaults FieldDelimiter="," RecordDelimiter="|"&gt;
 *     &lt;FileHeader FileHeaderId="ITEM" XMLName="Item"&gt;&lt;Field XMLName="ItemID"/&gt;...&lt;/FileHeader&gt;
 *     &lt;FileTrailer FileTrailerId="END"/&gt;
 *   &lt;/ParserDefaults&gt;
 *   &lt;Root&gt;
 *     &lt;Record RecordName="UOM" XMLName="ItemUOM" ParentXMLName="ItemUOMList"&gt;&lt;Field XMLName="UnitOfMeasure"/&gt;...&lt;/Record&gt;
 *   &lt;/Root&gt;
 * &lt;/FlatFileSchema&gt;
 * </pre>
 * A file is the header record (its id, then its fields), the child records (each its RecordName,
 * then its fields) and the trailer record. The header becomes the root element; a child record
 * becomes an element under the root, or under the root's ParentXMLName element.
 */
public class SchemaHolder {

	/** The schema's root element. */
	public final YFCElement schemaElement;

	private final char recordDelimiter;

	private final char fieldDelimiter;

	/**
	 * Package-private, so holders are made only in this package. Each one is validated before
	 * anyone can use it.
	 */
	SchemaHolder(YFCElement schemaElement, int version) throws InvalidSchemaException {
		this.schemaElement = schemaElement;
		// An absent Version counts as "1". The comparison is on text, so "01" does not match
		// version 1.
		if (!String.valueOf(version).equals(schemaElement.getAttribute("Version", "1"))) {
			throw new InvalidSchemaException("YSC91B_011", "Schema version " + schemaElement.getAttribute("Version") + " is not " + version);
		}
		YFCElement defaults = schemaElement.getChildElement("ParserDefaults");
		// These are the elements and ids that transformRecord reads without null checks, so they
		// must exist and be non-empty here.
		if (defaults == null || defaults.getChildElement("FileHeader") == null || defaults.getChildElement("FileTrailer") == null
				|| schemaElement.getChildElement("Root") == null
				|| isVoid(defaults.getChildElement("FileHeader").getAttribute("FileHeaderId"))
				|| isVoid(defaults.getChildElement("FileTrailer").getAttribute("FileTrailerId"))) {
			throw new InvalidSchemaException("YSC91B_011", "Schema needs ParserDefaults with FileHeader/@FileHeaderId and FileTrailer/@FileTrailerId, and Root");
		}
		// Each child of Root must have a RecordName, to match records by, and an XMLName, to name
		// the element it produces.
		for (YFCElement rec : schemaElement.getChildElement("Root").getChildren()) {
			if (isVoid(rec.getAttribute("RecordName")) || isVoid(rec.getAttribute("XMLName"))) {
				throw new InvalidSchemaException("YSC91B_011", "Record without RecordName or XMLName");
			}
		}
		// Only the first character is used, so a value of "\r\n" would split on "\r" alone. The
		// defaults are newline and comma.
		this.recordDelimiter = defaults.getAttribute("RecordDelimiter", "\n").charAt(0);
		this.fieldDelimiter = defaults.getAttribute("FieldDelimiter", ",").charAt(0);
	}

	private static boolean isVoid(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * The character between records.
	 */
	public char getRecordDelimiter() {
		return recordDelimiter;
	}

	/**
	 * The character between the fields of a record.
	 */
	public char getFieldDelimiter() {
		return fieldDelimiter;
	}
}
