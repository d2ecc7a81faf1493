/*
 * Clears the custom extension columns whose attribute definitions are marked INACTIVE, then
 * deletes those definitions. getJobsForEnterprise reads the inactive custom attributes and groups
 * them by attribute domain. It emits one message per domain, carrying the table name, organization
 * code, document type, batch size and the attributes themselves. executeJob takes one such message
 * and repeatedly runs a bounded UPDATE that sets the listed columns to NULL. It does this on the
 * table's _EXTENSION entity and, when that entity has one, its _EXTENSION_H history entity,
 * committing each batch on a separate context. Only after both tables are cleared are the
 * attribute records removed through YSCCustomAttributeManager.
 */
package com.pelmevel.ysc.agent;

import com.pelmevel.shared.dbclasses.YFS_Entity_Attribute_DomainDBHome;
import com.pelmevel.shared.dbclasses.YFS_Entity_Custom_AttributeDBHome;
import com.pelmevel.shared.dbi.YFS_Entity_Attribute_Domain;
import com.pelmevel.shared.dbi.YFS_Entity_Custom_Attribute;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ysc.util.YSCExecuteSqlUtil;
import com.pelmevel.shared.ysc.util.YSCMultiSchemaHelper;
import com.pelmevel.ycp.agent.server.YCPAbstractEnterpriseAgent;
import com.pelmevel.yfc.core.YFCIterable;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.dblaypgm.YFSDBHome;
import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.ysc.business.attribute.YSCCustomAttributeManager;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;

public class YSCRecycleEntityCustomAttributeAgent
    extends YCPAbstractEnterpriseAgent {

  /**
   * Shared logger for debug output and named timers; each beginTimer in this class is paired with
   * an endTimer in a finally block.
   */
  private static YFCLogCategory cat =
      YFCLogCategory.instance(YSCRecycleEntityCustomAttributeAgent.class);

  /**
   * Processes one message built by getJobsForEnterprise. Any exception is printed rather than
   * rethrown, so executeJob returns normally. Batches already committed stay committed, and the
   * attribute records are not deleted.
   */
  public void executeJob(YFSEnvironment oEnv, Document doc) {

    // To Generate Timing Statistics
    cat.beginTimer("executeJob");

    try {
      YFCElement elemExec = YFCDocument.getDocumentFor(doc).getDocumentElement();
      if (cat.isDebugEnabled())
        cat.debug("executeJob element : " + elemExec.toString());

      // Column names come from the ColumnName attribute of each EntityCustomAttribute child of the
      // message.
      List lColumnNames = getInactiveColumnNames(elemExec);

      // The environment must be a YFSContext; otherwise the ClassCastException is caught and
      // printed like any other failure.
      performColumnCleanup((YFSContext) oEnv, elemExec, lColumnNames);
    } catch (Exception ex) {
      ex.printStackTrace();
    } finally {
      cat.endTimer("executeJob");
    }

  }

  /**
   * TableName, OrganizationCode and DocumentType are read from the message root, where
   * createMessageForCustomAttribute put them.
   */
  private void performColumnCleanup(YFSContext oEnv, YFCElement elemExec,
      List lColumnNames) throws Exception {
    String sTableName = elemExec.getAttribute("TableName");
    String sOrgCode = elemExec.getAttribute("OrganizationCode");
    String sDocType = elemExec.getAttribute("DocumentType");

    // Update null for inactive columns for Main table.
    YFCEntityDBHome oDBHome =
        YFCEntityDBHome.lookupDBHome(sTableName + "_EXTENSION");

    if (cat.isDebugEnabled())
      cat.debug(" oDBHome.getClass() : " + oDBHome.getClass());
    updateEntityExtension(oEnv, elemExec, oDBHome, sTableName, sOrgCode,
        sDocType, lColumnNames);

    // If history table exists then also
    // Update null for inactive columns for history table.
    YFCEntityDBHome oHistDBHome =
        YFCEntityDBHome.lookupDBHome(sTableName + "_EXTENSION_H");
    // The history entity is optional; when lookupDBHome returns null for the _EXTENSION_H name,
    // only the main table is cleared.
    if (oHistDBHome != null) {
      updateEntityExtension(oEnv, elemExec, oHistDBHome, sTableName,
          sOrgCode, sDocType, lColumnNames);
    }

    // The attribute records are deleted only after both tables' update loops have finished
    // without an exception.
    updateEntityCustomAttribute(oEnv, elemExec);
  }

  /**
   * Collects ColumnName values in document order; duplicates are kept and only repeat a column in
   * the SET and WHERE lists.
   */
  private List getInactiveColumnNames(YFCElement elemExec) {
    YFCIterable<YFCElement> iter =
        elemExec.getChildren("EntityCustomAttribute");
    List lColumnNames = new ArrayList();
    for (YFCElement eCustAttr : iter) {
      lColumnNames.add(eCustAttr.getAttribute("ColumnName"));
    }
    if (cat.isDebugEnabled())
      cat.debug("Inactive Column count : " + lColumnNames.size());
    return lColumnNames;
  }

  /**
   * This nulls the given columns in batches until a pass updates no rows. The loop ends because
   * each update sets every listed column to NULL, and the WHERE clause only matches rows where at
   * least one of them is still not null. With an empty column list, no not-null condition is
   * added to the WHERE clause.
   */
  private void updateEntityExtension(YFSContext oEnv, YFCElement elemExec,
      YFCEntityDBHome oDBHome, String sTableName, String sOrgCode,
      String sDocType, List lColumnNames) {
    cat.beginTimer("updateEntityExtension");

    // The batch size is taken from the message through getCriteriaMap, where 0 becomes 5000.
    Integer oNumRecords =
        (Integer) getCriteriaMap(elemExec).get("NumRecordsToBuffer");

    ResultSet rs = null;

    PLTQueryBuilder oSQL = null;
    PLTQueryBuilder oUpdateSQL = null;
    String sLastPrimaryKey = null;
    String sCurrentPrimaryKey = null;
    // Starting at Integer.MAX_VALUE only gives the variable a positive value; the do-while runs
    // the first pass regardless.
    int updatecount = Integer.MAX_VALUE;
    try {
      // Each pass rebuilds an identical query, and progress comes from the rows changing between
      // passes. Example: 12,000 matching rows and a batch of 5000 give passes of 5000, 5000, 2000
      // and 0.
      do {
        oUpdateSQL =
            getUpdateExtensionQuery(oEnv, oDBHome, sTableName, sOrgCode,
                sDocType, lColumnNames, oNumRecords);

        updatecount =
            executeUpdateAndCommit(oEnv, oUpdateSQL, oDBHome);

      } while (updatecount > 0);

    } catch (Exception ex) {
      // Rethrown unchecked, which stops performColumnCleanup before the history table and before
      // the attribute deletion.
      throw new YFCException(ex);
    } finally {
      cat.endTimer("updateEntityExtension");
    }
  }


  /**
   * Runs one update on a context obtained from YSCMultiSchemaHelper and commits it there, so each
   * batch becomes durable on its own. The returned row count drives the loop in
   * updateEntityExtension.
   */
  private int executeUpdateAndCommit(YFSContext oEnv,
      PLTQueryBuilder qBldr, YFCEntityDBHome oDBHome) {
    cat.beginTimer("executeUpdateAndCommit");

    YFSContext newCtx = null;
    Statement stmt = null;
    Object[] pair = null;
    int count = 0;
    String classMethodName =
        "YSCRecycleEntityCustomAttributeAgent.executeUpdateAndCommit";
    try {

      // pair[0] is the new context; the whole pair is handed back to removePartitionFromContext in
      // the finally block.
      pair =
          YSCMultiSchemaHelper.ConnectionHelper.getNewContext(
              oEnv, classMethodName);
      newCtx = (YFSContext) pair[0];

      stmt =
          YSCExecuteSqlUtil.getConnectionForEntity(newCtx, oDBHome).createStatement();

      cat.sqldebug("Executing: " + qBldr.getReadableWhereClause());

      cat.beginTimer("executeUpdate");
      // The executed text comes from getReadableWhereClause(true), while the unflagged form is
      // only logged.
      count = stmt.executeUpdate(qBldr.getReadableWhereClause(true));
      if (cat.isDebugEnabled())
        cat.debug("update count : " + count);
      cat.endTimer("executeUpdate");
      // The commit follows a successful executeUpdate only; a failing update skips it, and its
      // exception reaches updateEntityExtension.
      newCtx.commit();

    } catch (Exception ex) {
      throw new YFCException(ex);
    } finally {
      YSCMultiSchemaHelper.ConnectionHelper.removePartitionFromContext(
          pair, classMethodName);
      try {
        YFSDBHome.closeStatement(stmt);

        // Guards the case where the helper returned the caller's own context, which is left open
        // for the caller.
        if (newCtx != oEnv) {
          newCtx.close();
          if (cat.isDebugEnabled())
            cat.debug("Closed the new Environment");
        }
      } catch (Exception e) {
        throw new YFCException(e);
      }

      cat.endTimer("executeUpdateAndCommit");
    }
    return count;

  }

  /**
   * Builds one batch UPDATE. With columns A and B, batch 5000 and a non-DB2 database, the text is
   * roughly: update <table> set LOCKID = LOCKID + 1, MODIFYPROGID = '<prog>', MODIFYUSERID =
   * '<prog>', MODIFYTS = sysdate, A = NULL, B = NULL. It is followed by a WHERE with the document
   * type and organization filters, AND ( A not void OR B not void ), AND rownum <= 5000.
   */
  private PLTQueryBuilder getUpdateExtensionQuery(YFSContext oEnv,
      YFCEntityDBHome oDBHome, String sTableName, String sOrgCode,
      String sDocType, List lColumnNames, Integer oNumRecords) {
    PLTQueryBuilder oSQL = new PLTQueryBuilder(oDBHome, false);

    oSQL.append(" update " + oDBHome.getTableCode());
    // LOCKID is incremented, and both MODIFYPROGID and MODIFYUSERID receive the program ID;
    // MODIFYTS is set from the database's sysdate.
    oSQL.append(" set LOCKID = LOCKID + 1, ");
    oSQL.append("MODIFYPROGID").append(" = ");
    oSQL.append("'").append(oEnv.getProgID()).append("', ");
    oSQL.append("MODIFYUSERID").append(" = ");
    oSQL.append("'").append(oEnv.getProgID()).append("' ");
    oSQL.append(", ").append("MODIFYTS").append(" = sysdate ");

    appendSetNullColumns(oSQL, lColumnNames);

    // Inner Query for DB2 DB to do bulk updates
    if(oEnv.getDBType(oDBHome) == YSCMultiSchemaHelper.DB2){
    	oSQL.append(" WHERE  "+
    			 oDBHome.getColumnName(
                oDBHome.getPrimaryKeyAttrNames()[0])
                + " in (select " + 
                oDBHome.getColumnName(
                        oDBHome.getPrimaryKeyAttrNames()[0])
                        + " from " + 
                oDBHome.getTableCode()+ " ");
    	}
    oSQL.appendWHERE();
    
    // Each filter is added only when the entity maps that attribute to a column, as the null check
    // on getColumnName shows.
    if (oDBHome.getColumnName("DocumentType") != null) {
      oSQL.appendString(oDBHome.getColumnName("DocumentType"), "=",
          sDocType);
      oSQL.appendAND();
    }
    if (oDBHome.getColumnName("OrganizationCode") != null) {
      oSQL.appendString(oDBHome.getColumnName("OrganizationCode"), "=",
          sOrgCode);
    }

    // Matching only rows where a listed column is still set lets each pass shrink the remaining
    // work.
    appendWhereNotNull(oSQL, lColumnNames);

    // Outer close parenthesis for DB2 DB for bulk updates
    if (oEnv.getDBType(oDBHome) == YSCMultiSchemaHelper.DB2) {
      oSQL.append(" fetch first " + oNumRecords + " rows only ")
          .appendCloseParenthesis();
    } else {
      // Outside DB2 the limit uses the rownum pseudo-column in the same WHERE clause.
      oSQL.appendAND().append(" rownum  <= " + oNumRecords);
    }
    return oSQL;

  }

  /**
   * Counts the rows of the entity's table that match the same DocumentType and OrganizationCode
   * filters as the update, without the not-null or row-limit conditions. The value is parsed from
   * NUM_OF_RECORDS; with no result row, 0 is returned.
   */
  private int getRowCount(YFSContext ctx, YFCEntityDBHome oDBHome,
      String sOrgCode, String sDocType) {

    cat.beginTimer("getRowCount");
    PLTQueryBuilder oPLTWhere = new PLTQueryBuilder(false);
    PLTQueryBuilder oPLTSelect = new PLTQueryBuilder(false);

    oPLTWhere.appendWHERE();

    if (cat.isDebugEnabled())
      cat.debug(" oDBHome.getClass() : " + oDBHome.getClass());
    if (oDBHome.getColumnName("DocumentType") != null) {
      oPLTWhere.appendString(oDBHome.getColumnName("DocumentType"), "=",
          sDocType);
      oPLTWhere.appendAND();
    }
    if (oDBHome.getColumnName("OrganizationCode") != null) {
      oPLTWhere.appendString(oDBHome.getColumnName("OrganizationCode"), "=",
          sOrgCode);
    }
    String sGroupBy = "";

    // Select Query
    oPLTSelect.append(
        " SELECT COUNT(*) AS NUM_OF_RECORDS FROM " + oDBHome.getTableCode()
            + " ");
    oPLTSelect.appendQueryBuilder(oPLTWhere);
    if(cat.isDebugEnabled())
      cat.debug("getQueryString : " + oPLTSelect.getReadableWhereClause());

    Statement stmt = null;
    int count = 0;
    try {

      stmt =
          YSCExecuteSqlUtil.getConnectionForEntity(ctx, oDBHome).createStatement();

      if (cat.isDebugEnabled())
        cat.debug("Executing: " + oPLTSelect.getReadableWhereClause());

      ResultSet rs =
          stmt.executeQuery(oPLTSelect.getReadableWhereClause(true));

      while (rs.next()) {
        count = Integer.parseInt(rs.getString("NUM_OF_RECORDS"));
        if (cat.isDebugEnabled())
          cat.debug("count : " + count);
      }
    } catch (Exception ex) {
      throw new YFCException(ex);
    } finally {
      cat.endTimer("getRowCount");
      YFSDBHome.closeStatement(stmt);
    }

    return count;
  }

  /**
   * Each name adds ", NAME = NULL" after the fixed SET items, so [A, B] yields ", A = NULL , B =
   * NULL". Names are appended as raw SQL text.
   */
  private void appendSetNullColumns(PLTQueryBuilder oSQL,
      List<String> lColumnNames) {
    String sColumnName = null;
    for (Iterator<String> iter = lColumnNames.iterator(); iter.hasNext();) {
      sColumnName = iter.next();
      oSQL.append(", ").append(sColumnName).append(" = NULL ");
    }
  }

  /**
   * Joins not-void checks with OR inside one parenthesised group preceded by AND. [A] gives AND (
   * A-check ), and [A, B] gives AND ( A-check OR B-check ). isFirst also records whether the group
   * was opened, so an empty list adds nothing.
   */
  private void appendWhereNotNull(PLTQueryBuilder oSQL,
      List<String> lColumnNames) {
    String sColumnName = null;
    boolean isFirst = true;
    for (Iterator<String> iter = lColumnNames.iterator(); iter.hasNext();) {
      sColumnName = iter.next();
      if (isFirst) {
        oSQL.appendAND().appendOpenParenthesis();
        isFirst = false;
      } else {
        oSQL.appendOR();
      }
      oSQL.appendNotVoid(sColumnName);

    }
    if (!isFirst) {
      oSQL.appendCloseParenthesis();
    }

  }

  /**
   * Builds an EntityCustomAttributeList in which every EntityCustomAttribute from the job message
   * is marked for deletion, then passes it to YSCCustomAttributeManager.
   */
  private void updateEntityCustomAttribute(YFSContext oEnv,
      YFCElement elemExec) {

    YFCDocument inDoc = YFCDocument.createDocument("EntityCustomAttributeList");
    YFCIterable<YFCElement> iter =
        elemExec.getChildren("EntityCustomAttribute");
    for (YFCElement child : iter) {
      // The attribute is set on the message's own element before import, so the job message also
      // carries Operation=Delete afterwards.
      child.setAttribute("Operation", "Delete");
      inDoc.getDocumentElement().appendChild(
          inDoc.getDocumentElement().importNode(child) );
    }
    YSCCustomAttributeManager oMgr = new YSCCustomAttributeManager();
    oMgr.manageEntityCustomAttribute(oEnv, inDoc);
  }

  /**
   * Calls the inherited three-argument getJobs with no last message, discards its result and
   * always returns null.
   */
  public List getJobs(YFSEnvironment oEnv, Document docCriteria)
      throws Exception {
    getJobs(oEnv, docCriteria, null);
    return null;
  }

  /**
   * Messages are built only when documentLastMessage is null, so a call that passes the previous
   * message returns an empty list. The list is also empty when no attribute domain is found,
   * because getEntityCustomAttributes then returns null.
   */
  public List getJobsForEnterprise(YFSEnvironment oEnv,
      Document documentCriteria, Document documentLastMessage) {

    // To Generate Timing Statistics
    cat.beginTimer("YSCRecycleEntityCustomAttributeAgent - getJobs");

    List listMessages = new ArrayList();
    YFCDocument criteriaDoc =
        YFCDocument.getDocumentFor(documentCriteria);

    String lastMessageKey = null;
    if (documentLastMessage != null) {
      YFCElement lastMessageElem =
          YFCDocument.getDocumentFor(documentLastMessage).getDocumentElement();
      lastMessageKey = lastMessageElem.getAttribute("EntityCustomAttributeKey");
    }

    if (documentLastMessage == null) {
      List listCustomAttributes =
          getEntityCustomAttributes(oEnv, lastMessageKey);

      if (listCustomAttributes != null) {
        Map mDomainAttributeMap = getEntityAttributeDomainMap(listCustomAttributes);
        // HashMap iteration yields one message per domain key, in no defined order.
        Iterator iter = mDomainAttributeMap.keySet().iterator();

        while (iter.hasNext()) {
          String sDomainKey = (String) iter.next();
          YFCDocument docMessage = createMessageForCustomAttribute(oEnv,
              sDomainKey, mDomainAttributeMap);

          // Batch size and enterprise code are copied from the agent criteria into each message;
          // executeJob reads NumRecordsToBuffer back through getCriteriaMap.
          docMessage.getDocumentElement().setAttribute("NumRecordsToBuffer",
              criteriaDoc.getDocumentElement().getAttribute(
                  "NumRecordsToBuffer"));

          docMessage.getDocumentElement().setAttribute("EnterpriseCode",
              criteriaDoc.getDocumentElement().getAttribute(
                  "EnterpriseCode"));
          listMessages.add(docMessage.getDocument());
        }
      }

    }

    cat.endTimer("YSCRecycleEntityCustomAttributeAgent - getJobs");
    return listMessages;
  }

  /**
   * Groups attributes by domain key. Attributes with keys D1, D2, D1 give {D1: [first, third], D2:
   * [second]}, each list keeping query order.
   */
  private Map getEntityAttributeDomainMap(List list) {
    Map mDomainAttributeMap = new HashMap();
    List<YFS_Entity_Custom_Attribute> array =
        new ArrayList<YFS_Entity_Custom_Attribute>();
    Iterator iter = list.iterator();

    while (iter.hasNext()) {
      YFS_Entity_Custom_Attribute oCustAttr =
          (YFS_Entity_Custom_Attribute) iter.next();
      // A known key has its list fetched and put back under the same key; a new key gets a fresh
      // list.
      if (mDomainAttributeMap.containsKey(oCustAttr.getEntity_Attribute_Domain_Key())) {
        array =
            (ArrayList) mDomainAttributeMap.get(oCustAttr.getEntity_Attribute_Domain_Key());
      } else {
        array = new ArrayList<YFS_Entity_Custom_Attribute>();
      }
      array.add(oCustAttr);
      mDomainAttributeMap.put(oCustAttr.getEntity_Attribute_Domain_Key(),
          array);
    }

    return mDomainAttributeMap;
  }

  /**
   * Loads the domain by primary key to fill TableName, OrganizationCode and DocumentType, which
   * executeJob needs to locate the extension tables. If no domain is found those attributes are
   * absent, but the attribute children are still added.
   */
  private YFCDocument createMessageForCustomAttribute(YFSEnvironment oEnv,
      String sDomainKey, Map mDomainAttributeMap) {
    YFCDocument docMessage = YFCDocument.createDocument("EntityAttributeDomain");
    YFCElement elemMessage = docMessage.getDocumentElement();
    YFS_Entity_Attribute_Domain oDomain =
        (YFS_Entity_Attribute_Domain) YFS_Entity_Attribute_DomainDBHome.getInstance().selectWithPK(
            (YFCDBContext) oEnv, sDomainKey);
    if (oDomain != null) {
      elemMessage.setAttribute("EntityAttributeDomainKey",
          oDomain.getEntity_Attribute_Domain_Key());
      elemMessage.setAttribute(
          "OrganizationCode", oDomain.getOrganization_Code());
      elemMessage.setAttribute("TableName", oDomain.getTable_Name());
      elemMessage.setAttribute("DocumentType",
          oDomain.getDocument_Type());
    }
    List<YFS_Entity_Custom_Attribute> list =
        (ArrayList) mDomainAttributeMap.get(sDomainKey);
    // Each attribute is serialised with basicGetXML into the message document and appended under
    // the root.
    for (YFS_Entity_Custom_Attribute oCustAttr : list) {
      YFCElement child = oCustAttr.basicGetXML(docMessage);
      elemMessage.appendChild(child);
    }
    return docMessage;
  }

  /**
   * Returns null when no domain matches. Otherwise it lists inactive custom attributes ordered by
   * ENTITY_CUSTOM_ATTRIBUTE_KEY, with no practical row cap because of Integer.MAX_VALUE.
   */
  private List getEntityCustomAttributes(YFSEnvironment oEnv,
      String sLastMessageKey) {

    PLTQueryBuilder bldr;
    String[] arrDomain = getEntityAttributeDomainList(oEnv);
    if (arrDomain.length < 1) {
      return null;
    }

    bldr = new PLTQueryBuilder(
        (YFCEntityDBHome) YFS_Entity_Custom_AttributeDBHome.getInstance());
    bldr.appendQueryBuilder(getCustomAttributeWhereClause(oEnv,
        arrDomain));
    bldr.appendOrderBy("ENTITY_CUSTOM_ATTRIBUTE_KEY");

    return YFS_Entity_Custom_AttributeDBHome.getInstance().listWithWhere((
        YFCDBContext) oEnv, bldr, java.lang.Integer.MAX_VALUE);
  }

  /**
   * STATUS = 'INACTIVE' is always required. Organization and domain-key filters are added only
   * when the agent has an enterprise code; without one, inactive attributes of every organization
   * match.
   */
  private PLTQueryBuilder getCustomAttributeWhereClause(
      YFSEnvironment oEnv, String[] arrDomain) {
    PLTQueryBuilder bldr = new PLTQueryBuilder(false);
    bldr.appendString("STATUS", "=", "INACTIVE");
    String sOrgCode = getEnterpriseCode();
    if (!YFCCommon.isVoid(sOrgCode)) {
      bldr.appendAND().appendString("ORGANIZATION_CODE", "=", sOrgCode);
      bldr.appendAND();
      bldr.appendStringForIN("ENTITY_ATTRIBUTE_DOMAIN_KEY", arrDomain);
    }

    return bldr;
  }

  /**
   * With an enterprise code only that organization's domains are read; otherwise all domains are
   * read. Only their keys are returned, as an array that may be empty.
   */
  private String[] getEntityAttributeDomainList(
      YFSEnvironment oEnv) {
    PLTQueryBuilder bldr = new PLTQueryBuilder(
        (YFCEntityDBHome) YFS_Entity_Attribute_DomainDBHome.getInstance());
    String sOrgCode = getEnterpriseCode();
    if (!YFCCommon.isVoid(sOrgCode)) {
      bldr.appendString("ORGANIZATION_CODE", "=", sOrgCode);
    }
    List<YFS_Entity_Attribute_Domain> list =
        YFS_Entity_Attribute_DomainDBHome.getInstance().listWithWhere(
            (YFSContext) oEnv, bldr, java.lang.Integer.MAX_VALUE);
    List colDomain = new ArrayList();
    for (YFS_Entity_Attribute_Domain oDomain : list) {
      colDomain.add(oDomain.getEntity_Attribute_Domain_Key());
    }

    String[] arrDomain = (String[]) colDomain.toArray(new String[colDomain.size()]);

    return arrDomain;
  }

  /**
   * Wraps the batch size in a map under NumRecordsToBuffer. 0 becomes 5000 and 200 stays 200; any
   * non-zero value, negatives included, passes through unchanged.
   */
  private Map getCriteriaMap(YFCElement elem) {
    Map mapCriteria = new HashMap();

    int iNumTasksToBuffer = elem.getIntAttribute("NumRecordsToBuffer");
    iNumTasksToBuffer = iNumTasksToBuffer == 0 ? 5000 : iNumTasksToBuffer;

    if (cat.isDebugEnabled()) {
      cat.debug("Number of Tasks to buffer =" + iNumTasksToBuffer);
    }

    mapCriteria.put("NumRecordsToBuffer", new Integer(iNumTasksToBuffer));

    return mapCriteria;
  }
}
