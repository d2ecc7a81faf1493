package com.pelmevel.ysc.business.datasync;

import com.pelmevel.shared.dbi.YFS_Sync_Profile;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ysc.YSCFactory;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCDBException;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCException;

import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Data sync profiles' table groups and the rows a profile covers. A table group is the classpath
 * resource datasync/tablegroups/&lt;TableGroup&gt;.xml: a TableGroup element whose Entity children
 * name a table (Table, EntityName) and may hold ChildEntity elements (Table, QueryAttr
 * ParentAttrXML/ChildColumn, LiteralAttr Literal/ChildColumn).
 */
public class ProfileManager {

	/** Tables whose rows belong to the enterprise's child organizations as well. */
	public static final List<String> getChildOrgsList = Arrays.asList("YFS_ORGANIZATION", "YFS_SHIP_NODE");

	/** At most this many values go into one IN list. */
	private static final int IN_LIST_SIZE = 1000;

	/**
	 * The table group's definition; YSC921_0002 when there is none.
	 */
	public static YFCElement getTableGroup(YFSContext ctx, String sTableGroup) {
		// The document is read from the classpath on every call; ctx is not used.
		return readTableGroup(sTableGroup).getDocumentElement();
	}

	private static YFCDocument readTableGroup(String sTableGroup) {
		// A missing resource gives a null stream, which is turned into YSC921_0002 naming the
		// group.
		InputStream in = ProfileManager.class.getClassLoader().getResourceAsStream("datasync/tablegroups/" + sTableGroup + ".xml");
		if (in == null) {
			YFCException ex = new YFCException("YSC921_0002");
			ex.setAttribute("TableGroup", sTableGroup);
			throw ex;
		}
		return YFCDocument.getDocumentFor(in);
	}

	/**
	 * The hub's table group (HubTablegroup) as a document.
	 */
	public static YFCDocument getHubTableGroup() {
		return readTableGroup("HubTablegroup");
	}

	/**
	 * The organization configuration table group (Configuration) as a document.
	 */
	public static YFCDocument getOrgTableGroup() {
		return readTableGroup("Configuration");
	}

	/**
	 * Runs a query selecting the key column of a table (SQL text with its values written in)
	 * and gives the keys, at most maxRows of them (all for a negative maxRows).
	 */
	public static List<String> getEntityList(YFSContext ctx, String sQuery, String sTableName, String sKeyColumn, int maxRows) {
		List<String> keys = new ArrayList<String>();
		try (Statement st = ctx.getConnectionForTable(sTableName).createStatement();
				ResultSet rs = st.executeQuery(sQuery)) {
			// The limit is checked before rs.next(), so no row beyond maxRows is fetched. For
			// example, with maxRows 2 the loop stops after 2 keys.
			while ((maxRows < 0 || keys.size() < maxRows) && rs.next()) {
				// Keys are trimmed, so padded values from fixed-width columns compare equal to
				// their plain form.
				keys.add(rs.getString(sKeyColumn).trim());
			}
		} catch (SQLException e) {
			throw new YFCDBException(e, sQuery);
		}
		return keys;
	}

	/**
	 * The query selecting the primary keys of the table group entity's rows that the profile
	 * covers: the rows of the profile's organization (and of its child organizations for the
	 * tables of getChildOrgsList) when the table has an enterprise or organization column, else
	 * every row. It is a whole SELECT, meant as an IN subquery; the criteria, sync query and
	 * last export time do not narrow it (the caller filters the changes by time).
	 */
	public static PLTQueryBuilder getDriverKeyQuery(YFSContext ctx, YFCElement criteria, YFCElement entity,
			String sSyncQueryKey, YFS_Sync_Profile profile, YTimestamp lastExportTime) {
		// A table the DB layer has no home for fails with YFS10363 naming it.
		YFCEntityDBHome<?, ?> home = YFCEntityDBHome.lookupDBHome(entity.getAttribute("Table"));
		if (home == null) {
			YFCException ex = new YFCException("YFS10363");
			ex.setAttribute("Table", entity.getAttribute("Table"));
			throw ex;
		}
		String table = home.getTableName();
		// Only the first primary key column is selected. The table is aliased as itself so the
		// qualified "TABLE.COLUMN" names stay valid when the SELECT is nested as a subquery.
		StringBuilder sql = new StringBuilder("SELECT ").append(table).append(".")
				.append(home.getEntity().getPrimaryKeyAttributes()[0].getColumnName()).append(" FROM ").append(table)
				.append(" ").append(table);
		// The enterprise column is preferred. The organization column is used only when the table
		// has none, and a table with neither is not filtered.
		String orgCol = home.getEnterpriseColName();
		if (YFCObject.isVoid(orgCol)) {
			orgCol = home.getOrgColumnName();
		}
		if (!YFCObject.isVoid(orgCol)) {
			// Only the tables in getChildOrgsList widen the filter to the child organizations;
			// every other table uses the profile's own organization.
			String[] orgs = getChildOrgsList.contains(table)
					? YSCFactory.getCache(ctx).getChildOrgs(ctx, profile.getOrganization_Code())
					: new String[] { profile.getOrganization_Code() };
			// The outer parentheses keep the split "IN (...) OR ... IN (...)" together as one
			// condition.
			sql.append(" WHERE (").append(table).append(".").append(orgCol).append(" IN (")
					.append(splitQuery(orgs, table + "." + orgCol)).append("))");
		}
		PLTQueryBuilder qb = new PLTQueryBuilder(home, false);
		qb.append(sql.toString());
		return qb;
	}

	/**
	 * The quoted values for "column IN (...)", split into lists of at most 1000 joined as
	 * "...) OR column IN (...".
	 */
	public static String splitQuery(String[] values, String sColumn) {
		StringBuilder sb = new StringBuilder();
		// An empty array gives an empty string, which makes "IN ()".
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				// Every 1000th value starts a new list. For example, 2500 values give lists of
				// 1000, 1000 and 500, joined by ") OR column IN (".
				sb.append(i % IN_LIST_SIZE == 0 ? ") OR " + sColumn + " IN (" : ",");
			}
			// Each value goes through fixDBString before it is quoted.
			sb.append("'").append(YFCEntityDBHome.fixDBString(values[i])).append("'");
		}
		return sb.toString();
	}
}
