package com.pelmevel.yfs.common;

import com.pelmevel.shared.dbclasses.YFS_QueryDBHome;
import com.pelmevel.shared.dbi.YFS_Query;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import java.util.List;
import java.util.Map;

/**
 * The saved queries a screen can start from: those of a query type (key Query_Type) kept for
 * an organization (key OrganizationCode).
 */
public class YFSQueryInputManager {

	/**
	 * <code>&lt;QueryList&gt;&lt;Query QueryKey QueryName QueryType OrganizationCode/&gt;...</code>
	 * for the query type and organization of the map, by name; a void value does not filter.
	 */
	@SuppressWarnings("rawtypes")
	public YFCDocument getQueryInputXML(YFSContext ctx, Map inMap) {
		// The map's values must be Strings, or the casts fail.
		String queryType = (String) inMap.get("Query_Type");
		String orgCode = (String) inMap.get("OrganizationCode");
		PLTQueryBuilder qb = new PLTQueryBuilder();
		// Void values add no filter. With both void, every saved query is listed.
		if (!YFCObject.isVoid(queryType)) {
			qb.appendString("QUERY_TYPE", "=", queryType);
		}
		if (!YFCObject.isVoid(orgCode)) {
			// AND is added only after an earlier condition, so the clause never starts with it.
			if (qb.hasQueryAdded()) {
				qb.appendAND();
			}
			qb.appendString("ORGANIZATION_CODE", "=", orgCode);
		}
		qb.appendOrderBy("QUERY_NAME");
		List<YFS_Query> queries = YFS_QueryDBHome.getInstance().listWithWhere(ctx, qb, Integer.MAX_VALUE);

		YFCDocument outDoc = YFCDocument.createDocument("QueryList");
		YFCElement listElem = outDoc.getDocumentElement();
		// Echoes the requested type, not one from the rows.
		listElem.setAttribute("QueryType", queryType);
		for (YFS_Query query : queries) {
			YFCElement queryElem = listElem.createChild("Query");
			queryElem.setAttribute("QueryKey", query.getQuery_Key());
			queryElem.setAttribute("QueryName", query.getQuery_Name());
			queryElem.setAttribute("QueryType", query.getQuery_Type());
			queryElem.setAttribute("OrganizationCode", query.getOrganization_Code());
		}
		return outDoc;
	}
}
