package com.pelmevel.yfs.common;

import com.pelmevel.shared.dbclasses.YFS_QueryDBHome;
import com.pelmevel.shared.dbi.YFS_Query;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;

/**
 * Saved queries (YFS_QUERY): a named query input of a query type, kept for an organization. The
 * document of a query is
 * <code>&lt;Query QueryKey QueryName QueryType OrganizationCode&gt;&lt;QueryInput&gt;...&lt;/QueryInput&gt;&lt;/Query&gt;</code>;
 * the QueryInput element is stored as it is.
 */
public class YFSQueryExecutionManager {

	private static YFCLogCategory cat = YFCLogCategory.instance(YFSQueryExecutionManager.class);

	/** The element of a query document that holds the saved input. */
	public static final String QUERY_INPUT = "QueryInput";

	/**
	 * Saves a new query from the document and sets its new QueryKey on the document's root.
	 */
	public void createQuery(YFSContext ctx, YFCDocument queryDoc) {
		YFCElement queryElem = queryDoc.getDocumentElement();
		YFS_Query query = YFS_Query.newInstance(ctx);
		setValues(query, queryElem);
		query.insert();
		// The key is read after the insert and written onto the caller's root, so the document
		// names the new row.
		queryElem.setAttribute("QueryKey", query.getQuery_Key());
		if (cat.isDebugEnabled()) {
			cat.debug("Created query " + query.getQuery_Key());
		}
	}

	/**
	 * Changes the query named by the document's QueryKey: the attributes given, and the saved
	 * input when the document has one.
	 */
	public void modifyQuery(YFSContext ctx, YFCDocument queryDoc) {
		YFCElement queryElem = queryDoc.getDocumentElement();
		// A void or unknown key raises YCP0045 before anything is changed.
		YFS_Query query = getQuery(ctx, queryElem.getAttribute("QueryKey"));
		// A present attribute overwrites the stored value, even when it is empty. An absent
		// attribute keeps the stored value.
		setValues(query, queryElem);
		query.update();
	}

	/**
	 * The document of a saved query.
	 */
	public YFCDocument getQueryDetails(YFSContext ctx, String queryKey) {
		YFS_Query query = getQuery(ctx, queryKey);
		YFCDocument outDoc = YFCDocument.createDocument("Query");
		YFCElement queryElem = outDoc.getDocumentElement();
		queryElem.setAttribute("QueryKey", query.getQuery_Key());
		queryElem.setAttribute("QueryName", query.getQuery_Name());
		queryElem.setAttribute("QueryType", query.getQuery_Type());
		queryElem.setAttribute("OrganizationCode", query.getOrganization_Code());
		// The stored text is parsed back into an element. A void input adds no QueryInput child.
		if (!YFCObject.isVoid(query.getQuery_Input())) {
			queryElem.importNode(YFCDocument.getDocumentFor(query.getQuery_Input()).getDocumentElement());
		}
		return outDoc;
	}

	/**
	 * Deletes a saved query.
	 */
	public void deleteQuery(YFSContext ctx, String queryKey) {
		// A void or unknown key raises YCP0045 rather than deleting nothing.
		getQuery(ctx, queryKey).delete();
	}

	/**
	 * The query with the key; YCP0045 when there is none.
	 */
	private YFS_Query getQuery(YFSContext ctx, String queryKey) {
		// A void key skips the read and is reported the same way as a key with no row.
		YFS_Query query = YFCObject.isVoid(queryKey) ? null : YFS_QueryDBHome.getInstance().selectWithPK(ctx, queryKey);
		if (query == null) {
			YFCException ex = new YFCException("YCP0045");
			ex.setAttribute("TableName", YFS_QueryDBHome.getInstance().getTableName());
			ex.setAttribute("QueryKey", queryKey);
			throw ex;
		}
		return query;
	}

	private void setValues(YFS_Query query, YFCElement queryElem) {
		if (queryElem.hasAttribute("QueryName")) {
			query.setQuery_Name(queryElem.getAttribute("QueryName"));
		}
		if (queryElem.hasAttribute("QueryType")) {
			query.setQuery_Type(queryElem.getAttribute("QueryType"));
		}
		if (queryElem.hasAttribute("OrganizationCode")) {
			query.setOrganization_Code(queryElem.getAttribute("OrganizationCode"));
		}
		// Without a QueryInput child, the stored input is kept, so modifyQuery cannot clear it.
		YFCElement inputElem = queryElem.getChildElement(QUERY_INPUT);
		if (inputElem != null) {
			// The whole QueryInput element is kept as text, its tag included.
			query.setQuery_Input(inputElem.getString());
		}
	}
}
