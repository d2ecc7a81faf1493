package com.pelmevel.shared.ycp.bct;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import java.util.ArrayList;
import java.util.List;

/**
 * A translator that reads the barcode data as the value of one column of a table, or of a lookup
 * table whose rows name the table's rows (an alias table): every row holding it or named by it
 * (within the ContextualInfo organization when one is given, at most MaxTranslations rows when
 * that is positive) becomes a Translation holding an element of the given name with the given
 * attributes of the row.
 */
public class YCPTableBarcodeTranslator implements YCPBarcodeTranslator {

	/**
	 * The fields below stay unchanged after construction. The lookup fields after them are set
	 * only by through(), and a null lookupTable means the barcode is matched in this table
	 * directly.
	 */
	private final YFCEntityDBHome<?, ?> dbHome;
	private final String dataColumn;
	private final String orgColumn;
	private final String orgAttribute;
	private final YFCElement template;
	private String lookupTable;
	private String keyColumn;
	private String nameColumn;
	private String name;

	/**
	 * A translator over the table of dbHome: dataColumn holds the barcode data, orgColumn the
	 * organization matched against the ContextualInfo attribute orgAttribute; each match is
	 * returned as an element named elementName with the attributes xmlNames.
	 */
	public YCPTableBarcodeTranslator(YFCEntityDBHome<?, ?> dbHome, String dataColumn, String orgColumn,
			String orgAttribute, String elementName, String... xmlNames) {
		this.dbHome = dbHome;
		this.dataColumn = dataColumn;
		this.orgColumn = orgColumn;
		this.orgAttribute = orgAttribute;
		// The template's tag names each output element, and its attributes name the row values to
		// copy. The empty values are placeholders, and the template is passed to getXML for every
		// row.
		this.template = YFCDocument.createDocument(elementName).getDocumentElement();
		for (String xmlName : xmlNames) {
			template.setAttribute(xmlName, "");
		}
	}

	/**
	 * Reads the barcode data in dataColumn of lookupTable instead, whose rows name the rows of
	 * this translator's table by keyColumn and, when name is given, hold that name in nameColumn.
	 * Returns this translator.
	 */
	public YCPTableBarcodeTranslator through(String lookupTable, String keyColumn, String nameColumn, String name) {
		this.lookupTable = lookupTable;
		this.keyColumn = keyColumn;
		this.nameColumn = nameColumn;
		this.name = name;
		return this;
	}

	/**
	 * Finds the rows holding the barcode data and lists them as translations.
	 */
	@SuppressWarnings("rawtypes")
	public YFCDocument translateBarcode(YFSContext oEnv, YFCDocument inDoc) {
		YFCElement inElem = inDoc.getDocumentElement();
		PLTQueryBuilder qb = new PLTQueryBuilder();
		if (lookupTable != null) {
			// With a lookup table the clause reads keyColumn IN (SELECT keyColumn FROM lookupTable
			// WHERE dataColumn = ? [AND nameColumn = ?]). The closing parenthesis below must
			// follow the name condition so that condition stays inside the subquery.
			qb.append(keyColumn + " IN (SELECT " + keyColumn + " FROM " + lookupTable + " WHERE");
		}
		qb.appendString(dataColumn, "=", inElem.getAttribute("BarCodeData"));
		if (lookupTable != null) {
			// A void name drops the name condition, so rows of every name in the lookup table
			// match.
			if (!YFCObject.isVoid(name)) {
				qb.appendAND().appendString(nameColumn, "=", name);
			}
			qb.append(")");
		}
		YFCElement contextualInfo = inElem.getChildElement("ContextualInfo");
		// ContextualInfo is optional. Without it, or without the attribute, rows of all
		// organizations are returned.
		String org = contextualInfo == null ? null : contextualInfo.getAttribute(orgAttribute);
		if (!YFCObject.isVoid(org)) {
			// This comes after the subquery is closed, so it filters orgColumn of this
			// translator's table, never the lookup table.
			qb.appendAND().appendString(orgColumn, "=", org);
		}
		// Ordering by the matched key and then the organization gives the same rows, in the same
		// order, for repeated calls under a limit.
		qb.appendOrderBy((lookupTable == null ? dataColumn : keyColumn) + ", " + orgColumn);
		int max = inElem.getIntAttribute("MaxTranslations");
		List rows = new ArrayList();
		// A MaxTranslations of zero or less means no limit. For example, 0 reads up to
		// Integer.MAX_VALUE rows, while 5 reads at most five.
		dbHome.listWithWhere(oEnv, qb, rows, max > 0 ? max : Integer.MAX_VALUE);

		YFCDocument outDoc = YFCDocument.createDocument("BarCode");
		YFCElement translations = outDoc.getDocumentElement().createChild("Translations");
		// This is the number of rows read, so it never exceeds the limit even when more rows
		// match.
		translations.setAttribute("TotalNumberOfRecords", rows.size());
		for (Object row : rows) {
			YFCElement translation = translations.createChild("Translation");
			translation.appendChild(((YFCEntity<?>) row).getXML(outDoc, template, template.getTagName()));
		}
		return outDoc;
	}
}
