package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_NotesDBHome;
import com.pelmevel.shared.dbext.YSCNotesCustomDBUtil;
import com.pelmevel.tools.entityguru.generator.Attribute;
import com.pelmevel.tools.entityguru.generator.Entity;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.ysc.customutil.YSCNotesCustomDBUtilImpl;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A row of YFS_NOTES.
 */
public class YFS_Notes extends YFCEntity<YFS_Notes> {

	/**
	 * Home of YFS_NOTES, also used by the static helpers and storedRow.
	 */
	public YFCEntityDBHome<YFS_Notes, ?> getDBHomeInstance() {
		return YFS_NotesDBHome.getInstance();
	}

	/** The custom methods' implementation. */
	private static final YSCNotesCustomDBUtil customUtil = new YSCNotesCustomDBUtilImpl();

	/** TRANID. */
	public String getTranid() {
		return getString("TRANID");
	}

	/** SEQUENCE_NO. */
	public int getSequence_No() {
		return getInt("SEQUENCE_NO");
	}

	/**
	 * The Java type of the column with the XML name, or null for no column.
	 */
	public static Class<?> getAttributeType(String xmlName) {
		// Static, so a column's type can be checked without a row.
		return attributeTypeOf(YFS_NotesDBHome.getInstance(), xmlName);
	}

	/**
	 * The XML names of the audited attributes: every column but the key and the standard columns.
	 */
	public static Set<String> getAuditXMLAttributeNames() {
		// Insertion order keeps the metadata's column order and drops duplicate XML names.
		Set<String> names = new LinkedHashSet<String>();
		for (Attribute a : YFS_NotesDBHome.getInstance().getEntity().getAttributes()) {
			// Standard columns are matched by column name, not XML name.
			if (!a.isPrimaryKey() && !Arrays.asList(Entity.STANDARD_COLUMNS).contains(a.getColumnName())) {
				names.add(a.getXMLName());
			}
		}
		return names;
	}

	/**
	 * The row as stored, null for a new note.
	 */
	private YFS_Notes storedRow() {
		// Reads the row from the database on every call; nothing is cached.
		return isNewRecord() ? null : YFS_NotesDBHome.getInstance().selectWithPK(getDBContext(), getPrimaryKey());
	}

	/**
	 * The stored value of the attribute, null for a new note.
	 */
	public Object getOldValue(String xmlName) {
		// Each call re-reads the stored row, so auditing n attributes costs n reads.
		YFS_Notes old = storedRow();
		return old == null ? null : old.getValue(xmlName);
	}

	/**
	 * The database action pending for the note: Create for a new note, else Modify.
	 */
	public String getDBAction() {
		// Only these two values come back; "Delete" never does.
		return isNewRecord() ? "Create" : "Modify";
	}

	/**
	 * Adds the audits of hang-off tables to the detail; notes have none, so false.
	 */
	public boolean getAuditForHangoffTables(YFCElement detail, String elementName, boolean auditAll) {
		// The parameters are ignored and the detail is left untouched.
		return false;
	}

	/**
	 * Appends the note's audit detail (OrderAuditDetail) to the element.
	 */
	public void getAuditXML(YFCElement retVal, String sAuditType, boolean bAuditAll) {
		// All audit work goes to the static helper shared by every note, which is passed this
		// note.
		customUtil.getAuditXML(this, retVal, sAuditType, bAuditAll);
	}
}
