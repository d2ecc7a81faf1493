/*
 * Wraps saved-query operations (input building, create, modify, detail lookup, delete) from the
 * query managers and can attach master data to the returned document; getContext and
 * refreshMasterData come from the parent class. Create, modify and detail lookup each push a
 * partition through setTableType before working. Each pops that partition in a finally block when
 * multi-schema is on and the returned id is not void. Create and modify end by calling
 * getQueryDetails on the same document, which runs after their own partition is popped and pushes
 * its own. deleteQuery uses the caller's context and sets no partition.
 */
package com.pelmevel.ycp.ui.backend;

import com.sterlingcommerce.woodstock.util.frame.colony.ColonyConfig;
import com.pelmevel.shared.dbclasses.YFS_QueryDBHome;
import com.pelmevel.shared.dbi.YFS_Sync_Profile;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ysc.util.YSCMultiSchemaHelper;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfs.common.YFSQueryExecutionManager;
import com.pelmevel.yfs.common.YFSQueryInputManager;

import java.util.HashMap;
import java.util.Map;

public class YSCPMasterData extends YCPGenericMasterData {

	 private static YFCLogCategory cat = YFCLogCategory.instance(YSCPMasterData.class);

	/**
	 * Master data is refreshed on the input document in place, then TotalNumberOfRecords is
	 * overwritten with InitialTotalNumberOfRecords; the same document object is returned.
	 */
	public YFCDocument getDocumentWithMasterData( YFCDocument inXML) {
		refreshMasterData(inXML );
		inXML.getDocumentElement().setAttribute("TotalNumberOfRecords", inXML.getDocumentElement().getAttribute("InitialTotalNumberOfRecords"));
		return inXML;
	}
	
	
	
	/**
	 * The root's QueryType and CallingOrganizationCode attributes are passed to the input manager
	 * under the keys Query_Type and OrganizationCode.
	 */
	public YFCDocument getQueryInputXML(YFCDocument inDoc) {
		Map inMap = new HashMap();
		YFCElement inElem = inDoc.getDocumentElement();
		inMap.put("Query_Type", inElem.getAttribute("QueryType"));	
		inMap.put("OrganizationCode", inElem.getAttribute("CallingOrganizationCode"));	
		YFSQueryInputManager queryMngr = new YFSQueryInputManager();
		YFCDocument outDoc = queryMngr.getQueryInputXML(getContext(), inMap);
		return outDoc;
	}
	public YFCDocument createQuery(YFCDocument queryDoc) {
		String partitionId = "";
	    YFSContext oEnv = getContext();
	    try {
	      partitionId = setTableType(oEnv);
	      YFSQueryExecutionManager qryExeMngr = new YFSQueryExecutionManager();
	      qryExeMngr.createQuery(oEnv, queryDoc);
	      if (cat.isVerboseEnabled()) {
	    	  cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(queryDoc));
	      }
	    } finally {
	      // The pop is guarded by the same multi-schema test as the push, so the partition stack
	      // stays balanced even when createQuery throws; an empty id means nothing was pushed.
	      if (YSCMultiSchemaHelper.isMultiSchemaEnabled(oEnv) && !YFCObject.isVoid(partitionId)) {
	        oEnv.getPoolResolver().popPartition(partitionId);
	      }
	    }
	    // The result is whatever getQueryDetails finds for the document: a fresh lookup if it
	    // carries a QueryKey, otherwise the document itself.
	    return getQueryDetails(queryDoc);
	}
	
	public YFCDocument modifyQuery(YFCDocument queryDoc) {
		YFSContext oEnv = getContext();
		String partitionId = "";
		try {
		      partitionId = setTableType(oEnv);
		      YFSQueryExecutionManager qryExeMngr = new YFSQueryExecutionManager();
		      qryExeMngr.modifyQuery(oEnv, queryDoc);
		      if (cat.isVerboseEnabled()) {
		    	  cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(queryDoc));
		      }
		    } finally {
		      if (YSCMultiSchemaHelper.isMultiSchemaEnabled(oEnv) && !YFCObject.isVoid(partitionId)) {
		        oEnv.getPoolResolver().popPartition(partitionId);
		      }
		    }
		return getQueryDetails(queryDoc);
	}
	
	  public YFCDocument getQueryDetails(YFCDocument inDoc) {
	    cat.beginTimer("getQueryDetails");
	    String partitionId = "";
	    YFSContext oEnv = getContext();
	   
	    if(cat.isVerboseEnabled()) cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + inDoc);
	    try {
	      partitionId = setTableType(oEnv);
	      YFCDocument outDoc = inDoc;
	      // With no QueryKey no lookup runs and the input document is returned, possibly with
	      // master data added.
	      if (!YFCCommon.isVoid(inDoc.getDocumentElement().getAttribute("QueryKey"))) {
	        YFSQueryExecutionManager qryExeMngr = new YFSQueryExecutionManager();
	        outDoc = qryExeMngr.getQueryDetails(oEnv, inDoc.getDocumentElement().getAttribute("QueryKey"));
	      }
	      // ResourceIDForMasterData is copied onto outDoc because a looked-up document is a new
	      // object without the caller's attribute, and the refresh works on outDoc.
	      if(inDoc.getDocumentElement().hasAttribute("ResourceIDForMasterData")) {
	    	  outDoc.getDocumentElement().setAttribute("ResourceIDForMasterData", inDoc.getDocumentElement().getAttribute("ResourceIDForMasterData"));
	    	  super.refreshMasterData(outDoc);
	      }
	      
	      return outDoc;
	    } finally {
	      if (YSCMultiSchemaHelper.isMultiSchemaEnabled(oEnv) && !YFCObject.isVoid(partitionId)) {
	        oEnv.getPoolResolver().popPartition(partitionId);
	      }
	      cat.endTimer("getQueryDetails");
	    }
	  }
	
	public void deleteQuery(YFSContext oEnv, String sQueryKey){
	    YFSQueryExecutionManager qryExeMngr = new YFSQueryExecutionManager();
	    qryExeMngr.deleteQuery(oEnv, sQueryKey);
	    if (cat.isVerboseEnabled()) cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + sQueryKey);
	}  
	
	/**
	 * Returns the pushed partition id, or "" when multi-schema is off; every caller must pop a
	 * non-void id. TableType is recorded as a fact only when the sync profile table's default type
	 * appears among the query home's supported table types.
	 */
	private String setTableType(YFSContext oEnv)
	  {
	    cat.debug("getting Table type for Query");
	    String partitionId = "";
	    boolean isValidTableType = false;
	    if (YSCMultiSchemaHelper.isMultiSchemaEnabled(oEnv))
	    {
	      String sTableType = ColonyConfig.getInstance().getDefaultTableTypeForTable(YFS_Sync_Profile.getTableCode());

	      // The push happens before the void test on sTableType, so a partition can be pushed even
	      // when no table type fact is added.
	      partitionId = oEnv.getPoolResolver().pushPartition(sTableType);
	      if (!YFCObject.isVoid(sTableType)) {
	        for (String tableType : YFS_QueryDBHome.getInstance().getSupportedTableTypes()) {
	          if (tableType.equals(sTableType)) {
	            isValidTableType = true;
	            break;
	          }
	        }
	        if (isValidTableType) {
	          if (cat.isDebugEnabled()) cat.debug("setting Table type for Query to " + sTableType);
	          oEnv.getPoolResolver().addFact("TableType", sTableType);
	        }
	      }
	    }
	    return partitionId;
	  }

}
