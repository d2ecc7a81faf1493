package com.pelmevel.shared.ysc.changedata;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.tools.entityguru.generator.Attribute;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfc.util.YFCException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Checks on the change project work of a context, and what the change data import does to the
 * records it reads.
 */
public class YSCChangeDataUtils {

	/**
	 * The keys of the table's rows that the import keeps as they are (setting
	 * yfs.changeImport.keepKeys.&lt;TABLE&gt;, comma-separated): incoming records for them are
	 * ignored and a full import does not purge them. The list is new, for the caller to add to.
	 */
	public static List<String> keepKeys(YFSContext ctx, String sTableName) {
		// A new list is built on every call, so callers may add to it without touching shared
		// state.
		List<String> keys = new ArrayList<String>();
		String value = YFCConfigurator.getInstance().getProperty("yfs.changeImport.keepKeys." + sTableName);
		if (!YFCObject.isVoid(value)) {
			// Blank entries are dropped and each key is trimmed. For example, "K1, ,K2 " gives
			// [K1, K2].
			for (String key : value.split(",")) {
				if (!YFCObject.isVoid(key)) {
					keys.add(key.trim());
				}
			}
		}
		return keys;
	}

	/**
	 * Tells whether the import ignores the record of the table: its primary key is one of the
	 * table's keepKeys.
	 */
	public static boolean ignoreRecord(YFSContext ctx, String sTableName, YFCElement record) {
		// A table without a DB home is never ignored.
		YFCEntityDBHome<?, ?> home = YFCEntityDBHome.lookupDBHome(sTableName);
		if (home == null) {
			return false;
		}
		// Only the first primary key attribute is compared with the keep keys.
		String key = record.getAttribute(home.getPrimaryKeyAttrNames()[0]);
		// A void key is never ignored. The keep keys are read again for every record.
		return !YFCObject.isVoid(key) && keepKeys(ctx, sTableName).contains(key.trim());
	}

	/**
	 * Maps the record's attribute values of the entity's table between the environments: the
	 * setting yfs.changeImport.transform.&lt;TABLE&gt;.&lt;XMLName&gt; lists value pairs
	 * "from=to,..."; on import (bImport) a from value becomes its to value, else the other way.
	 * Returns the record.
	 */
	public static YFCElement transform(YFSContext ctx, YFCEntity<?> entity, YFCElement record, boolean bImport) {
		// The loop runs over a copy of the attributes because setAttribute changes the record
		// during the loop.
		for (Map.Entry<String, String> a : new HashMap<String, String>(record.getAttributes()).entrySet()) {
			String mapped = mapValue(entity.getTableName(), a.getKey(), a.getValue(), bImport);
			if (mapped != null) {
				record.setAttribute(a.getKey(), mapped);
			}
		}
		return record;
	}

	/**
	 * Maps the entity's column values as transform(ctx, entity, record, bImport) maps a record's.
	 */
	public static void transform(YFSContext ctx, YFCEntity<?> entity, boolean bImport) {
		for (Attribute attr : entity.getDBHomeInstance().getEntity().getAttributes()) {
			Object value = entity.getColumnValue(attr.getColumnName());
			// Null column values are left as they are. Other values are compared by their toString
			// form.
			String mapped = value == null ? null : mapValue(entity.getTableName(), attr.getXMLName(), value.toString(), bImport);
			if (mapped != null) {
				entity.setAttrForXMLName(attr.getXMLName(), mapped);
			}
		}
	}

	private static String mapValue(String sTableName, String sXMLName, String sValue, boolean bImport) {
		String pairs = YFCConfigurator.getInstance().getProperty("yfs.changeImport.transform." + sTableName + "." + sXMLName);
		if (YFCObject.isVoid(pairs) || sValue == null) {
			return null;
		}
		for (String pair : pairs.split(",")) {
			// The limit of 2 lets a to value contain "=". With "A=B,C=D", import turns A into B
			// and export turns B into A. The first matching pair wins, and the incoming value
			// itself is not trimmed.
			String[] fromTo = pair.split("=", 2);
			if (fromTo.length == 2 && sValue.equals((bImport ? fromTo[0] : fromTo[1]).trim())) {
				return (bImport ? fromTo[1] : fromTo[0]).trim();
			}
		}
		return null;
	}

	/**
	 * Requires a change project and a change request on the context (YSC91A_0001 otherwise).
	 */
	public static void validateChangeProjectAndChangeRequest(YFSContext ctx) {
		// Both keys must be non-void. The exception carries both values, so the log shows which
		// one was missing.
		if (YFCObject.isVoid(YSCContextUtils.getChangeProjectKey(ctx)) || YFCObject.isVoid(YSCContextUtils.getChangeRequestKey(ctx))) {
			YFCException ex = new YFCException("YSC91A_0001");
			ex.setAttribute("ChangeProjectKey", YSCContextUtils.getChangeProjectKey(ctx));
			ex.setAttribute("ChangeRequestKey", YSCContextUtils.getChangeRequestKey(ctx));
			throw ex;
		}
	}
}
