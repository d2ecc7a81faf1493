package com.pelmevel.interop.services.ff;

import com.pelmevel.interop.services.InvalidConfigurationException;
import com.pelmevel.interop.services.ff.schema.FFSchemaRepository;
import com.pelmevel.interop.services.ff.schema.InvalidSchemaException;
import com.pelmevel.interop.services.ff.schema.SchemaHolder;
import com.pelmevel.interop.services.ff.schema.SchemaLoader;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCException;

import java.io.IOException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Turns flat-file text into XML by a flat-file schema (see SchemaHolder): header record to the
 * root element, child records to elements, each field to the attribute its Field names. An empty
 * field sets nothing; a field of one space sets the attribute empty.
 */
public class StringToXMLTranslator {

	private final YFCDBContext ctx;
	private final SchemaLoader loader;
	private final String schemaName;
	private final int version;

	/**
	 * A translator for the schema of the name, read through the loader.
	 */
	public StringToXMLTranslator(YFCDBContext ctx, SchemaLoader loader, String schemaName, int version) {
		this.ctx = ctx;
		this.loader = loader;
		this.schemaName = schemaName;
		this.version = version;
	}

	/**
	 * The XML of the text, which must start with the header record and end with the trailer
	 * record.
	 */
	public Document transformRecord(String text) throws IOException {
		SchemaHolder schema;
		try {
			// Schemas are cached per loader key and version. Configuration and schema problems are
			// rethrown as YFCException under their own code, and XML parse errors as IOException.
			schema = FFSchemaRepository.getInstance().getValidatedSchema(ctx, loader, schemaName, version);
		} catch (InvalidConfigurationException e) {
			throw new YFCException(e.getLastErrorCode(), e.getMessage());
		} catch (InvalidSchemaException e) {
			throw new YFCException(e.getErrorCode(), e.getMessage());
		} catch (SAXException e) {
			throw new IOException(e);
		}
		YFCElement defaults = schema.schemaElement.getChildElement("ParserDefaults");
		YFCElement header = defaults.getChildElement("FileHeader");
		String trailerId = defaults.getChildElement("FileTrailer").getAttribute("FileTrailerId");
		// A limit of -1 keeps trailing empty strings, so empty records and empty last fields still
		// count. Pattern.quote makes a delimiter such as "|" literal. For example,
		// "ITEM,1|UOM,EA|END" gives three records.
		String[] records = text.split(java.util.regex.Pattern.quote(String.valueOf(schema.getRecordDelimiter())), -1);
		String fd = java.util.regex.Pattern.quote(String.valueOf(schema.getFieldDelimiter()));
		String[] first = records[0].split(fd, -1);
		// The header is always record 0 and the trailer always the last record. Text ending in a
		// record delimiter has an empty last record, and because FileTrailerId is never empty,
		// that text fails here.
		if (!first[0].equals(header.getAttribute("FileHeaderId")) || !records[records.length - 1].split(fd, -1)[0].equals(trailerId)) {
			throw new YFCException("YSC91B_011", "Record must start with " + header.getAttribute("FileHeaderId") + " and end with " + trailerId);
		}
		// The root is named by the header's XMLName, or by FileHeaderId when that is absent.
		YFCDocument out = YFCDocument.createDocument(header.getAttribute("XMLName", header.getAttribute("FileHeaderId")));
		YFCElement root = out.getDocumentElement();
		setFields(root, header, first);
		// Only the records between the header and the trailer become child elements; the trailer's
		// fields are never read.
		for (int i = 1; i < records.length - 1; i++) {
			String[] fields = records[i].split(fd, -1);
			YFCElement def = null;
			// There is no break, so when two records share a RecordName the later definition wins.
			for (YFCElement rec : schema.schemaElement.getChildElement("Root").getChildren()) {
				if (fields[0].equals(rec.getAttribute("RecordName"))) {
					def = rec;
				}
			}
			if (def == null) {
				throw new YFCException("YSC91B_011", "Unknown record " + fields[0]);
			}
			String parent = def.getAttribute("ParentXMLName");
			// An absent or empty ParentXMLName puts the element directly under the root.
			YFCElement under = parent == null || parent.length() == 0 ? root : root.getChildElement(parent, true);
			setFields(under.createChild(def.getAttribute("XMLName")), def, fields);
		}
		return out.getDocument();
	}

	private static void setFields(YFCElement target, YFCElement def, String[] values) {
		// Index 0 holds the record id, so field values start at 1.
		int i = 1;
		for (YFCElement field : def.getChildren("Field")) {
			// Fields without a value stay unset, and values past the last Field are ignored.
			if (i >= values.length) {
				break;
			}
			String v = values[i++];
			// Only a single space sets an empty attribute; any other whitespace, such as two
			// spaces, is set as written.
			if (v.equals(" ")) {
				target.setAttribute(field.getAttribute("XMLName"), "");
			} else if (v.length() > 0) {
				target.setAttribute(field.getAttribute("XMLName"), v);
			}
		}
	}
}
