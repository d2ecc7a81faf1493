package com.pelmevel.yfs.common;

import com.pelmevel.shared.dbclasses.YFS_Allocation_RuleDBHome;
import com.pelmevel.shared.dbclasses.YFS_Atp_RulesDBHome;
import com.pelmevel.shared.dbclasses.YFS_Charge_NameDBHome;
import com.pelmevel.shared.dbclasses.YFS_Common_CodeDBHome;
import com.pelmevel.shared.dbclasses.YFS_Inv_Avail_Safety_FactorDBHome;
import com.pelmevel.shared.dbclasses.YFS_Inv_Node_TypeDBHome;
import com.pelmevel.shared.dbclasses.YFS_Inventory_Monitor_RulesDBHome;
import com.pelmevel.shared.dbclasses.YFS_Item_UOM_MasterDBHome;
import com.pelmevel.shared.dbclasses.YFS_Order_Line_TypeDBHome;
import com.pelmevel.shared.dbclasses.YFS_Order_ValidationDBHome;
import com.pelmevel.shared.dbclasses.YFS_Payment_RuleDBHome;
import com.pelmevel.shared.dbclasses.YFS_Payment_TypeDBHome;
import com.pelmevel.shared.dbclasses.YFS_Price_ProgramDBHome;
import com.pelmevel.shared.dbclasses.YFS_Region_SchemaDBHome;
import com.pelmevel.shared.dbclasses.YFS_Region_UsageDBHome;
import com.pelmevel.shared.dbclasses.YFS_Return_DispositionDBHome;
import com.pelmevel.shared.dbclasses.YFS_Service_Slot_GroupDBHome;
import com.pelmevel.shared.dbclasses.YFS_UomDBHome;
import com.pelmevel.shared.dbi.YFS_Allocation_Rule;
import com.pelmevel.shared.dbi.YFS_Atp_Rules;
import com.pelmevel.shared.dbi.YFS_Inv_Avail_Safety_Factor;
import com.pelmevel.shared.dbi.YFS_Inv_Node_Type;
import com.pelmevel.shared.dbi.YFS_Inventory_Monitor_Rules;
import com.pelmevel.shared.dbi.YFS_Item_UOM_Master;
import com.pelmevel.shared.dbi.YFS_Order_Header;
import com.pelmevel.shared.dbi.YFS_Order_Line;
import com.pelmevel.shared.dbi.YFS_Order_Line_Type;
import com.pelmevel.shared.dbi.YFS_Order_Validation;
import com.pelmevel.shared.dbi.YFS_Payment_Rule;
import com.pelmevel.shared.dbi.YFS_Payment_Type;
import com.pelmevel.shared.dbi.YFS_Price_Program;
import com.pelmevel.shared.dbi.YFS_Region_Schema;
import com.pelmevel.shared.dbi.YFS_Region_Usage;
import com.pelmevel.shared.dbi.YFS_Return_Disposition;
import com.pelmevel.shared.dbi.YFS_Service_Slot_Group;
import com.pelmevel.shared.omp.OMPFactory;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.util.YFCUtils;
import com.pelmevel.ycp.business.cache.YSCRuleCacheManager;
import com.pelmevel.ycp.common.YCPConfigurationManager;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDataBuf;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.core.YFSSystem;
import com.pelmevel.yfs.util.YFSAPILiterals;
import com.pelmevel.yfs.util.YFSConsts;
import com.pelmevel.yfs.util.YFSErrors;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class YFSRuleManager extends YFSBaseRuleManager implements
YFSConsts, YFSErrors, YFSAPILiterals {
	
	private static YFCLogCategory cat = YFCLogCategory.instance(YFSRuleManager.class);
	
	private static YFSRuleManager _instance = new YFSRuleManager();
	
	static {
		// Hands this singleton to the base class while the class loads. _instance is declared
		// above this block, so it is already built when the block runs; moving the block above the
		// field would pass null.
		setBaseInstance(_instance);
	}
	
	public static YFSRuleManager getInstance() {
		return _instance;
	}

  // --------------------------------------------------------------------------------
  // OVERRIDDEN METHODS
  // --------------------------------------------------------------------------------
  /**
   *  Overridden method
   */
  protected String getEnterpriseCodeFromOrder(YFSContext oEnv, String sOrderHeaderKey) {
      cat.beginTimer("getEnterpriseCodeFromOrder");
      try {
	    // A missing order is an error rather than a null result.
	    YFS_Order_Header oOrderHeader = OMPFactory.getInstance(). getOrderHeader(oEnv, sOrderHeaderKey, null,null,null,null);
	    if (oOrderHeader == null) {
		YFCException ex = new YFCException("YFS10001");
		ex.setAttribute("OrderHeaderKey",sOrderHeaderKey);
		throw ex;
	    }
	    // Returns the order's Enterprise_Key value.
	    return oOrderHeader.getEnterprise_Key();
      }
      finally {  
    	  cat.endTimer("getEnterpriseCodeFromOrder");
      }
  }
  //--------------------------------------------------------------------------------
  // PUBLIC INTERFACE
  //--------------------------------------------------------------------------------
  public static void getAllocationRules(YFSContext oEnv, 
	YFCDataBuf InBuf,
	String sId,
	YFS_Allocation_Rule oAllocateRule) {
        cat.beginTimer("getAllocationRules");
		if (cat.isVerboseEnabled()){
			cat.verbose( "Parameters:" + 
			  YFCLogUtil.toString(oEnv) + ":" + 
			  YFCLogUtil.toString(InBuf) + ":" + 
			  sId + ":" + 
			  YFCLogUtil.toString(oAllocateRule));}
	try {
    String sFunctionName = "getAllocationRules";
    String sOrgCode =null;
    PLTQueryBuilder sConfigMrgWhereClause = null;
    //
    // Get the Enterprise Code for the Input Buffer.
    // Use it to arrive at the Document Type and Use this to arrive at config data.
    //
    try {
	    sOrgCode = getOrgCode(oEnv, InBuf);
    }
    catch (Exception e) {
      YFCException ex = new YFCException(e);
      ex.setAttribute("CalledFunctionName","getOrgCode()");
      throw ex;
    }
    //
    // Form the where clause for the Config merge functionality.
    // Append it with the id and query the database with this.
    //
    try {
		YFS_Allocation_Rule oAllocateTempObj= null;
        sConfigMrgWhereClause = YCPConfigurationManager.getInstance().getWhereClauseForConfigTablesPS(oEnv,sOrgCode,null,null,null,YFS_Allocation_RuleDBHome.getInstance());
	    PLTQueryBuilder oPLT = new PLTQueryBuilder();
	    oPLT.appendQueryBuilder(sConfigMrgWhereClause);
	    oPLT.appendAND().appendString("ALLOCATION_RULE_ID","=",sId);
	    oAllocateTempObj = YFS_Allocation_RuleDBHome.getInstance().selectWithWhere(oEnv,oPLT );
      // A missing allocation rule is an error here. getAllocationRule below returns null instead
      // and may fall back to DEFAULT.
      if (oAllocateTempObj == null) {
	      YFCException ex = new YFCException("YFS10309");
	      ex.setAttribute("TableName","YFS_ALLOCATION_RULE");
	      ex.setAttribute(YFS_Allocation_RuleDBHome.getInstance().getOrgColumnName(), sConfigMrgWhereClause.getReadableWhereClause());
	      ex.setAttribute( "AllocationRuleID" , sId);
	      throw ex;
      }	                       
      // The found row is copied into the caller's object. Nothing is returned, and on failure the
      // caller's object is left unchanged.
      oAllocateRule.copyFrom(oAllocateTempObj);
      	     
    }
    catch (Exception e) {
	    YFCException ex = new YFCException(e);
	    ex.setAttribute("TableName","YFS_ALLOCATION_RULE");
	    ex.setAttribute(YFS_Allocation_RuleDBHome.getInstance().getOrgColumnName(), sConfigMrgWhereClause.getReadableWhereClause());
	    ex.setAttribute("AllocationRuleID",sId);
	    throw ex;
    }
     }
          finally {  
        	  cat.endTimer("getAllocationRules");
          }
   
  }
  //--------------------------------------------------------------------------------
  public static YFS_Allocation_Rule getAllocationRule(YFSContext oEnv, YFCDataBuf InBuf, String sId) {
        cat.beginTimer("getAllocationRule");
        if (cat.isVerboseEnabled() && cat.isVerboseEnabled()) {
		cat.verbose( "Parameters:" + 
			  YFCLogUtil.toString(oEnv) + ":" + 
			  YFCLogUtil.toString(InBuf) + ":" + 
			  sId + ":"
			  );
  	}
	try {
    String sOrgCode =null;
    PLTQueryBuilder sConfigMrgWhereClause = null;
    //
    // Get the Enterprise Code for the Input Buffer.
    // Use it to arrive at the Document Type and Use this to arrive at config data.
    //
    
	    sOrgCode = getOrgCode(oEnv, InBuf);
    
    //
    // Form the where clause for the Config merge functionality.
    // Append it with the id and query the database with this.
    //
    
    
        sConfigMrgWhereClause = YCPConfigurationManager.getInstance().getWhereClauseForConfigTablesPS(oEnv,sOrgCode,null,null,null,YFS_Allocation_RuleDBHome.getInstance());
			PLTQueryBuilder oPLT = new PLTQueryBuilder();
			oPLT.appendQueryBuilder(sConfigMrgWhereClause);
	    oPLT.appendAND().appendString("ALLOCATION_RULE_ID","=",sId);
	    YFS_Allocation_Rule oAllocateRule = YFS_Allocation_RuleDBHome.getInstance().selectWithWhere(oEnv,oPLT);
	    	    
	    // Fall back to the SYSTEM rule of the DEFAULT organization
	    if (oAllocateRule == null &&
        YFCUtils.equals(sId,"SYSTEM") &&
        (!YFCUtils.equals(sOrgCode,"DEFAULT"))) {
      // This appends to the caller's buffer, so the caller sees EnterpriseCode set to DEFAULT
      // after the call. The recursive call then resolves the organization again from that buffer
      // and looks up "SYSTEM" under it.
      InBuf.append("EnterpriseCode","DEFAULT");
      oAllocateRule = getAllocationRule(oEnv, InBuf, "SYSTEM");
    }
    return oAllocateRule;
    
    }
        finally {  
      	  cat.endTimer("getAllocationRule");
        }
	    
  }
  /**
	Use the payment rule to determine the processing parameters.
	*/
	public static YFS_Payment_Rule getPaymentRule(YFSContext oEnv,
		YFCDataBuf Inbuf, String paymentRuleId) {
        return getPaymentRule(oEnv, Inbuf, paymentRuleId, null);
	}

  /**
	Use the payment rule to determine the processing parameters.
	* @param sUseEnterpriseForPaymentProcessing - Y - Payment Rule will be used based on the Enterprise Code
	*                                             N - Payment Rule will be considered for the Organization - Seller, DEFAULT
	*/
  public static YFS_Payment_Rule getPaymentRule(YFSContext oEnv,
		  YFCDataBuf Inbuf, String paymentRuleId, String sUseEnterpriseForPaymentProcessing) {
              cat.beginTimer("getPaymentRule");
	// array list loads domain classes in array list from db
	List colPaymentRule = new ArrayList();
	PLTQueryBuilder oPLT = new PLTQueryBuilder();
	oPLT.appendString("PAYMENT_RULE_ID","=",paymentRuleId);
	
  YFCDataBuf oDataBuf = new YFCDataBuf();

  // Using the payment rule entry based on the organization or enterprise code
  if (sUseEnterpriseForPaymentProcessing == null) {
    // If the caller passes no flag, "N" is used unless the USE_ENTERPRISE_CODE_FOR_PAYMENT rule
    // says otherwise. A YFCException from the rule lookup also falls back to "N". A flag passed in
    // explicitly skips the rule lookup.
    sUseEnterpriseForPaymentProcessing = "N";
    try {
      sUseEnterpriseForPaymentProcessing = YSCRuleCacheManager.getInstance().getRuleValue(oEnv, oDataBuf, "ORDER", "USE_ENTERPRISE_CODE_FOR_PAYMENT");
    } catch(YFCException ex) { sUseEnterpriseForPaymentProcessing = "N"; }
  }

  // With "Y" the payment rule is scoped by EnterpriseCode. Any other value, including null from
  // the rule cache, scopes it by SellerOrganizationCode. Whichever code is used must be non-blank
  // in Inbuf, or the matching error is thrown before any query runs.
  if (YFCUtils.equals(sUseEnterpriseForPaymentProcessing, "Y")) {

    if (YFCUtils.isVoid(Inbuf.getValue("EnterpriseCode"))) {
      YFCException ex = new YFCException("YFS10113");
      ex.setAttribute("EnterpriseCode", Inbuf.getValue("EnterpriseCode"));
	    throw ex;
    }

    PLTQueryBuilder oPLTConfigMrgWhereClause = null;
    oPLTConfigMrgWhereClause = YCPConfigurationManager.getInstance().getWhereClauseForConfigTablesPS(oEnv,Inbuf.getValue("EnterpriseCode"),null,null,null,YFS_Payment_RuleDBHome.getInstance());
		oPLT.appendAND().appendQueryBuilder(oPLTConfigMrgWhereClause);

  } else {
    if (YFCUtils.isVoid(Inbuf.getValue("SellerOrganizationCode"))) {
      YFCException ex = new YFCException("YFS10369");
      ex.setAttribute("SellerOrganizationCode", Inbuf.getValue("SellerOrganizationCode"));
	    throw ex;
    }

    PLTQueryBuilder oPLTConfigMrgWhereClause = null;
    oPLTConfigMrgWhereClause = YCPConfigurationManager.getInstance().getWhereClauseForConfigTablesPS(oEnv,Inbuf.getValue("SellerOrganizationCode"),null,null,null,YFS_Payment_RuleDBHome.getInstance());
		oPLT.appendAND().appendQueryBuilder(oPLTConfigMrgWhereClause);
  }

	// Fetches at most one row. Only that first match is returned, even if the merged configuration
	// holds several.
	colPaymentRule = YFS_Payment_RuleDBHome.getInstance().listWithWhere(oEnv, oPLT, 1);
    if (colPaymentRule.size() <= 0) {
	    YFCException ex = new YFCException("YFS10001");
	    ex.setAttribute("TABLE_NAME","YFS_PAYMENT_RULE");
      // The error carries the same organization field that scoped the query, so the message points
      // at the code that was actually searched.
      if(YFCUtils.equals(sUseEnterpriseForPaymentProcessing, "Y")){
        ex.setAttribute("EnterpriseCode",Inbuf.getValue("EnterpriseCode"));
      }else{
        ex.setAttribute("SellerOrganizationCode",Inbuf.getValue("SellerOrganizationCode"));
      }
      ex.setAttribute("PaymentRuleId",paymentRuleId);
	    throw ex;
    }
    // The timer is closed here only when a rule is found. The throw paths above leave this method
    // without reaching it.
    cat.endTimer("getPaymentRule");
    return (YFS_Payment_Rule) colPaymentRule.get(0);
  }
  /**
   *  Fetches the ATP rule for the given enterprise and copies it into oATPRule.
   */
  public static void getATPRules(YFSContext oEnv, YFCDataBuf InBuf, String sATPRule, YFS_Atp_Rules oATPRule) {
    // Delegates the lookup, so a missing ATP rule throws before copyFrom runs and oATPRule stays
    // untouched.
    YFS_Atp_Rules oATPTempObj = getATPRules(oEnv, InBuf, sATPRule);
    oATPRule.copyFrom(oATPTempObj);
  }
  public static YFS_Atp_Rules getATPRules(YFSContext oEnv, YFCDataBuf InBuf, String sATPRule) {
    cat.beginTimer("getATPRules");
    if (cat.isVerboseEnabled() && cat.isVerboseEnabled()) {
		cat.verbose( "Parameters:" + 
			  YFCLogUtil.toString(oEnv) + ":" + 
			  YFCLogUtil.toString(InBuf) + ":" + 
			  sATPRule
			  );
  	}
    try {
    

		try {
     
			String sOrgCode = null;
		
			/*
			*	Get the Enterprise Code for the Input Buffer.
			*   Use it to arrive at the Document Type and Use this to arrive at config data.
			*/
			sOrgCode = getOrgCode(oEnv,InBuf);
			/*
			*   Form the where clause for the Config merge functionality.
			*   Append it with the id and query the database with this.
			*/
			PLTQueryBuilder sConfigMrgWhereClause = YCPConfigurationManager.getInstance().getWhereClauseForConfigTablesPS(oEnv,sOrgCode,null,null,null,YFS_Atp_RulesDBHome.getInstance());
			PLTQueryBuilder oPLT = new PLTQueryBuilder();
			oPLT.appendQueryBuilder(sConfigMrgWhereClause);
			oPLT.appendAND().appendString("ATP_RULE","=",sATPRule);
			YFS_Atp_Rules oATPTempObj   = YFS_Atp_RulesDBHome.getInstance().selectWithWhere(oEnv, oPLT);
			if(oATPTempObj == null){
				YFCException ex = new YFCException("YFS10001");
				ex.setAttribute("TableName","YFS_ATP_RULES");
				ex.setAttribute("YFS_ATP_RULE",sATPRule);
				throw ex;
			}
			return oATPTempObj ;
		}
		catch (Exception e) {
			YFCException ex = new YFCException(e);
			ex.setAttribute("TableName","YFS_ATP_RULES");
			ex.setAttribute("YFS_ATP_RULE",sATPRule );
			throw ex;
		}

    }
      finally {  
    	  cat.endTimer("getATPRules");
      }
  }
  
  //--------------------------------------------------------------------------------
  public static void getInventoryMonitorRules(YFSContext oEnv, YFCDataBuf InBuf, String sInventoryMonitorRule, YFS_Inventory_Monitor_Rules oInventoryMonitorRule) {
      cat.beginTimer("getInventoryMonitorRules");
	if (cat.isVerboseEnabled()){
		cat.verbose( "Parameters:" + 
			  YFCLogUtil.toString(oEnv) + ":" + 
			  YFCLogUtil.toString(InBuf) + ":" + 
			  sInventoryMonitorRule + ":" + 
			  YFCLogUtil.toString(oInventoryMonitorRule));}
	try {
    String sFunctionName = "getInventoryMonitorRules";
    // The organization is resolved outside the inner try, so a failure here reaches the caller
    // unwrapped.
    String sOrgCode = getOrgCode(oEnv, InBuf);
    PLTQueryBuilder sConfigMrgWhereClause = null;
    try {
        //
      // Form the where clause for the Config merge functionality.
      // Append it with the id and query the database with this.
      //
      sConfigMrgWhereClause = YCPConfigurationManager.getInstance().getWhereClauseForConfigTablesPS(oEnv,sOrgCode,null,null,null,YFS_Inventory_Monitor_RulesDBHome.getInstance());
			PLTQueryBuilder oBuf = new PLTQueryBuilder();
			oBuf.appendQueryBuilder(sConfigMrgWhereClause);
			oBuf.appendAND().appendString("INVENTORY_MONITOR_RULE","=", sInventoryMonitorRule);
			YFS_Inventory_Monitor_Rules oInventoryMonitorTempObj = YFS_Inventory_Monitor_RulesDBHome.getInstance().selectWithWhere(oEnv, oBuf);
			if (oInventoryMonitorTempObj == null){
				YFCException ex = new YFCException("YFS10001");
				ex.setAttribute("TableName","YFS_INVENTORY_MONITOR_RULES");
				ex.setAttribute(YFS_Inventory_Monitor_RulesDBHome.getInstance().getOrgColumnName(), sConfigMrgWhereClause.getReadableWhereClause());
				ex.setAttribute("YFS_INVENTORY_MONITOR_RULE",sInventoryMonitorRule);
				throw ex;
			}
			// As with allocation rules, the result is written into the caller's object. A missing
			// row throws, and that error is wrapped again by the catch below.
			oInventoryMonitorRule.copyFrom(oInventoryMonitorTempObj);
			
    }
    catch (Exception e) {
	    YFCException ex = new YFCException(e);
	    ex.setAttribute("TableName","YFS_INVENTORY_MONITOR_RULES");
	    ex.setAttribute(YFS_Inventory_Monitor_RulesDBHome.getInstance().getOrgColumnName(), sConfigMrgWhereClause.getReadableWhereClause());
	    ex.setAttribute("YFS_INVENTORY_MONITOR_RULE",sInventoryMonitorRule );
      throw ex;
    }
    
     }
        finally {  
      	  cat.endTimer("getInventoryMonitorRules");
        }
  }



  //--------------------------------------------------------------------------------
  /**
   *  Return a Map containing mapping between supply type and its safety factor percentage.
   *  Supply types whose onhand_supply flag is not 'Y' are future supplies and are
   *  returned when bFutureSupplyType is true.
   *  @param oEnv context.
   *  @param InBuf in buffer.
   *  @param bFutureSupplyType return future supply types if true, else onhand supply types.
   *  @return map whose keys are String supply type names and values are the safetyfactors.
   */
  public static Map getSupplyTypeSafetyFactorPercentageMap(YFSContext oEnv,
		 YFCDataBuf InBuf, boolean bFutureSupplyType){
        cat.beginTimer("getSupplyTypeSafetyFactorPercentageMap");
		if (cat.isVerboseEnabled()){
			cat.verbose( "Parameters:" + 
				  YFCLogUtil.toString(oEnv) + ":" + 
				  YFCLogUtil.toString(InBuf));
		}
	try {
    Map mSupplyTypeSafetyFactorPercentageMap = new HashMap();
    String sOrgCode;
	List colInvAvailSafetyFactorList = new ArrayList();
    
      
    sOrgCode = getOrgCode(oEnv, InBuf);

      /*
	*	   Form the where clause for the Config merge functionality.
	*       Append it with the EnterpriseCode and query the database with this.
      */
	PLTQueryBuilder oPLT = new PLTQueryBuilder();
	oPLT.appendWHERE().appendQueryBuilder(YCPConfigurationManager.getInstance().getWhereClauseForConfigTablesPS(oEnv,sOrgCode,null,null,null,YFS_Inv_Avail_Safety_FactorDBHome.getInstance()));	 
      
      //get all safety factor entries for this enterprise.
      colInvAvailSafetyFactorList = YFS_Inv_Avail_Safety_FactorDBHome.getInstance().listWithWhere(oEnv,oPLT, Integer.MAX_VALUE);
    Iterator i = colInvAvailSafetyFactorList.iterator();
    while(i.hasNext()) {
    	YFS_Inv_Avail_Safety_Factor oObj =(YFS_Inv_Avail_Safety_Factor)i.next();
      // The two branches split the rows by the supply type's onhand flag. Any value other than
      // "Y", null included, counts as future supply. Each supply type therefore lands in exactly
      // one of the two maps.
      if (bFutureSupplyType) {
      //if its not "ONHAND" (onhand_supply == N), collect the supply type.
        if (!YFCCommon.equals(oObj.getInventorySupplyType().getOnhand_Supply(), "Y")) {
          // If two rows share a supply type, the later row in list order overwrites the earlier
          // one in the map.
          mSupplyTypeSafetyFactorPercentageMap.put(oObj.getSupply_Type(),
            new Double(oObj.getSafety_Factor_Percentage()));
        }
      } else {
      //else if its "ONHAND" (onhand_supply == "Y"), collect the supply type.
        if (YFCCommon.equals(oObj.getInventorySupplyType().getOnhand_Supply(), "Y")) {
          mSupplyTypeSafetyFactorPercentageMap.put(oObj.getSupply_Type(),
            new Double(oObj.getSafety_Factor_Percentage()));
        }
      }
    }
    return mSupplyTypeSafetyFactorPercentageMap;
     }
        finally {  
      	  cat.endTimer("getSupplyTypeSafetyFactorPercentageMap");
        }
  }


  //--------------------------------------------------------------------------------
  /**
   *  Returns the charge names defined for the document type in the input buffer.
   */
  public static List getChargeNames(YFSContext oEnv, YFCDataBuf InBuf) {
        cat.beginTimer("getChargeNames");
		if (cat.isVerboseEnabled()){
			cat.verbose( "Parameters:" + 
				  YFCLogUtil.toString(oEnv) + ":" + 
				  YFCLogUtil.toString(InBuf));
		}
		try {
			String sFunctionName = "getChargeNames";
			String sOrgCode = getOrgCode(oEnv, InBuf);
			
			try {
				String sDocType = InBuf.getValue("DocumentType");
				
				PLTQueryBuilder oPLT = new PLTQueryBuilder();
				// The document type is passed both to the config merge and as an explicit
				// DOCUMENT_TYPE filter, so only charge names for that document type come back.
				oPLT.appendWHERE().appendQueryBuilder(YCPConfigurationManager.getInstance().getWhereClauseForConfigTablesPS(oEnv,sOrgCode,null,sDocType,null,YFS_Charge_NameDBHome.getInstance()));
				oPLT.appendAND().appendString("DOCUMENT_TYPE","=",sDocType);
				List colChargeName = new ArrayList();
			
			colChargeName = YFS_Charge_NameDBHome.getInstance().listWithWhere(oEnv,oPLT,Integer.MAX_VALUE); 
					
			return colChargeName;	        
			}
			catch (Exception e) {
					YFCException ex = new YFCException(e);
	    	ex.setAttribute("TableName","YFS_Charge_Name");
				throw ex;
			}
		}
		finally {  
			 cat.endTimer("getChargeNames");
		}
	 }    
	 
	 public List getATPRulesList(YFSContext oEnv, YFCDataBuf inBuf){
	 cat.beginTimer("getATPRulesList");
	 if (cat.isVerboseEnabled()){
		 cat.verbose( "Parameters:" + 
			   YFCLogUtil.toString(oEnv) + ":" + 
			   YFCLogUtil.toString(inBuf));
  		}
	 try {

			List aATPRules = new ArrayList();
			
			YFCDataBuf oDataBuf = new YFCDataBuf();
			// get the enterprise code
			oDataBuf.append("EnterpriseCode", inBuf.getValue("EnterpriseCode"));
			String sOrgCode = getOrgCode(oEnv, oDataBuf);
			PLTQueryBuilder oConfigMrgWhereClause = YCPConfigurationManager.getInstance().getWhereClauseForConfigTablesPS(oEnv,sOrgCode,null,null,null,YFS_Atp_RulesDBHome.getInstance());
			PLTQueryBuilder oPLT = new PLTQueryBuilder();
			oPLT.appendWHERE();
			oPLT.appendQueryBuilder(oConfigMrgWhereClause);
			aATPRules = YFS_Atp_RulesDBHome.getInstance().listWithWhere(oEnv,oPLT,Integer.MAX_VALUE);
			return aATPRules ;
	 }
	 finally {  
			 cat.endTimer("getATPRulesList");
		}

	 }

	 public List getInventoryMonitorRulesList(YFSContext oEnv, YFCDataBuf inBuf){
			 cat.beginTimer("getInventoryMonitorRulesList");
			 if (cat.isVerboseEnabled()){
				 cat.verbose( "Parameters:" + 
					   YFCLogUtil.toString(oEnv) + ":" + 
					   YFCLogUtil.toString(inBuf));
			}
			 try {
					List aInventoryMonitorRules = new ArrayList();
				
					YFCDataBuf oDataBuf = new YFCDataBuf();
					// get the enterprise code
					oDataBuf.append("EnterpriseCode", inBuf.getValue("EnterpriseCode"));
					String sOrgCode = getOrgCode(oEnv, oDataBuf);
					PLTQueryBuilder sConfigMrgWhereClause = YCPConfigurationManager.getInstance().getWhereClauseForConfigTablesPS(oEnv,sOrgCode,null,null,null,YFS_Inventory_Monitor_RulesDBHome.getInstance());
					PLTQueryBuilder oPLT = new PLTQueryBuilder();
					oPLT.appendWHERE();
					oPLT.appendQueryBuilder(sConfigMrgWhereClause);
					aInventoryMonitorRules = YFS_Inventory_Monitor_RulesDBHome.getInstance().listWithWhere(oEnv,oPLT,Integer.MAX_VALUE);
					return aInventoryMonitorRules ;
			 } 
			 finally {  
             cat.endTimer("getInventoryMonitorRulesList");
          }
		}
	 /*
	  * Retrieves UOMs for the given type and organization
	  */
	  public List getUOMList(YFSContext oEnv, String sUOMType, String sOrganizationCode)
	  {
	     cat.beginTimer("getUOMList");
	     if (cat.isVerboseEnabled())
	     {
	       cat.verbose( "Parameters:" + YFCLogUtil.toString(oEnv) + ":" + sUOMType + ":" + sOrganizationCode);
	     }
	     try 
	    {
	       List aUOM = new ArrayList();
                // default the organization code
	       if(YFCUtils.isVoid(sOrganizationCode))
	       {
	         sOrganizationCode = "DEFAULT";
	       }

                // retrieve UOMs for the type and organization
	       PLTQueryBuilder sConfigMrgWhereClause = YCPConfigurationManager.getInstance().getWhereClauseForConfigTablesPS(oEnv, sOrganizationCode, null, null, null, YFS_UomDBHome.getInstance());
	       PLTQueryBuilder oPLT = new PLTQueryBuilder();
	       oPLT.appendWHERE().appendString("UOM_TYPE", "=", sUOMType);
	       oPLT.appendAND().appendQueryBuilder(sConfigMrgWhereClause);
	       aUOM = YFS_UomDBHome.getInstance().listWithWhere(oEnv,oPLT,Integer.MAX_VALUE);
	       return aUOM;
	     } 
	     finally
	     {
	       cat.endTimer("getUOMList");
	     }
	  }

	  /*
	   * Retrieves Item UOMs for the given item type, type and organization
	   */
	  public List getItemUOMMasterList(YFSContext oEnv, String sItemGroupCode, String sUOMType, String sOrganizationCode)
	  {
	     cat.beginTimer("getItemUOMMasterList");
	     if (cat.isVerboseEnabled())
	     {
	       cat.verbose( "Parameters:" + YFCLogUtil.toString(oEnv) + ":" + sUOMType + ":" + sOrganizationCode + ":" +sItemGroupCode);
	     }
	     try
	     {
	       List aItemUOMMaster = new ArrayList();
                // default the organization code
	       if(YFCUtils.isVoid(sOrganizationCode))
	       {
	         sOrganizationCode = "DEFAULT";
	       }

                // retrieve UOMs for the type, item type and organization
	       PLTQueryBuilder sConfigMrgWhereClause = YCPConfigurationManager.getInstance().getWhereClauseForConfigTablesPS(oEnv,sOrganizationCode,null,null,null,YFS_Item_UOM_MasterDBHome.getInstance());

	       PLTQueryBuilder oPLT = new PLTQueryBuilder();
	       oPLT.appendWHERE().appendString("UOM_TYPE", "=", sUOMType);
	       oPLT.appendAND().appendString("ITEM_GROUP_CODE", "=", sItemGroupCode);
	       oPLT.appendAND().appendQueryBuilder(sConfigMrgWhereClause);
	       aItemUOMMaster = YFS_Item_UOM_MasterDBHome.getInstance().listWithWhere(oEnv,oPLT,Integer.MAX_VALUE);

	       return aItemUOMMaster;
	     }
	     finally
	     {
	       cat.endTimer("getItemUOMMasterList");
	     }
	  }

	  /*
	   * Retrieves Item UOM for the given UOM, item type, type and organization
	   */
          public static YFS_Item_UOM_Master getItemUOMMaster(YFSContext oEnv, String sUOM, String sItemGroupCode, String sUOMType, String sOrganizationCode)
	  {
	     cat.beginTimer("getItemUOMMaster");
	     if (cat.isVerboseEnabled())
	     {
	       cat.verbose( "Parameters:" + YFCLogUtil.toString(oEnv) + ":" + sUOM + ":" + sUOMType + ":" + sOrganizationCode + ":" + sItemGroupCode);
	     }
	     try
	     {
                // default the organization code
	       if(YFCUtils.isVoid(sOrganizationCode))
	       {
	         sOrganizationCode = "DEFAULT";
	       }

                // retrieve UOMs for the UOM, type, item type and organization
	       PLTQueryBuilder sConfigMrgWhereClause = YCPConfigurationManager.getInstance().getWhereClauseForConfigTablesPS(oEnv,sOrganizationCode,null,null,null,YFS_Item_UOM_MasterDBHome.getInstance());

	       PLTQueryBuilder oPLT = new PLTQueryBuilder();
	       oPLT.appendWHERE().appendString("UOM", "=", sUOM);
	       oPLT.appendAND().appendString("UOM_TYPE", "=", sUOMType);
	       oPLT.appendAND().appendString("ITEM_GROUP_CODE", "=", sItemGroupCode);
	       oPLT.appendAND().appendQueryBuilder(sConfigMrgWhereClause);
	       return (YFS_Item_UOM_Master) YFS_Item_UOM_MasterDBHome.getInstance().selectWithWhere(oEnv, oPLT);
	     }
	     finally
	     {
	       cat.endTimer("getItemUOMMaster");
	     }
	  }
	 
	 /*
	  * Retrieves Order line type for the given document type, type and organization code.
	  */
	  public YFS_Order_Line_Type getOrderLineType(YFSContext oEnv, YFS_Order_Line oOrderLine) {
	    cat.beginTimer("getOrderLineType");
	    try 
	    {
	      YFS_Order_Header oOrder = (YFS_Order_Header)oOrderLine.getOrder();
	      YFCDataBuf oDataBuf = new YFCDataBuf();
	      // get the enterprise code
	      oDataBuf.append("EnterpriseCode", oOrder.getEnterprise().getEnterprisecode());
	      oDataBuf.append("OrderHeaderKey", oOrder.getOrder_Header_Key());
	      String sOrgCode = getOrgCode(oEnv, oDataBuf);
	      String sDocType = (String) oOrder.getDocument_Type();
	      String sLineType = (String) oOrderLine.getLine_Type();

	      PLTQueryBuilder sConfigMrgWhereClause = YCPConfigurationManager.getInstance().getWhereClauseForConfigTablesPS(oEnv,sOrgCode,null,sDocType,null,YFS_Order_Line_TypeDBHome.getInstance());
	      PLTQueryBuilder oPLT = new PLTQueryBuilder();
	      oPLT.appendWHERE();
	      oPLT.appendQueryBuilder(sConfigMrgWhereClause);
	      oPLT.appendAND().appendString("DOCUMENT_TYPE","=",sDocType);
	      oPLT.appendAND().appendString("LINE_TYPE","=",sLineType);
	      // Returns null when no line type matches.
	      YFS_Order_Line_Type oLineType = YFS_Order_Line_TypeDBHome.getInstance().selectWithWhere(oEnv,oPLT);

	      return oLineType ;
	    }
	    finally 
	    {  
	      cat.endTimer("getOrderLineType");
	    }
	  }
         
	//--------------------------------------------------------------------------------
  /**
   *  Returns the return disposition for the given disposition code and document type.
   */
  public static YFS_Return_Disposition getDispositionSetup(
											  YFSContext oEnv,
											  YFCDataBuf Inbuf,
											  String sDispositionCode) {
        cat.beginTimer("getDispositionSetup");
		if (cat.isVerboseEnabled()){
				cat.verbose( "Parameters:" + 
					  YFCLogUtil.toString(oEnv) + ":" + 
					  YFCLogUtil.toString(Inbuf) + ":" + 
					  sDispositionCode
					  );}
	// getOrgCode runs before the try, so its failures are not wrapped with the table details
	// below.
	String sFunctionName = "getDispositionSetup";
	String sOrgCode = getOrgCode(oEnv, Inbuf);
    String sDocType = Inbuf.getValue("DocumentType");
	YFS_Return_Disposition oDisp = null;
    try {
        PLTQueryBuilder sConfigMrgWhereClause = YCPConfigurationManager.getInstance().getWhereClauseForConfigTablesPS(oEnv,sOrgCode,null,sDocType,null,YFS_Return_DispositionDBHome.getInstance());
		PLTQueryBuilder oPLT = new PLTQueryBuilder();
		oPLT.appendWHERE().appendQueryBuilder(sConfigMrgWhereClause);
		oPLT.appendAND().appendString("DISPOSITION_CODE","=",sDispositionCode);
		oPLT.appendAND().appendString("DOCUMENT_TYPE","=",sDocType);
		oDisp = YFS_Return_DispositionDBHome.getInstance().selectWithWhere(oEnv,oPLT);
		if(oDisp == null) {
		
		YFCException ex = new YFCException("YCP0216");
		ex.setAttribute("TableName","YFS_RETURN_DISPOSITION");
		ex.setAttribute(YFS_Return_DispositionDBHome.getInstance().getOrgColumnName(), sOrgCode);
		ex.setAttribute("YFS_DISPOSITION_CODE",sDispositionCode );
		ex.setAttribute("DocumentType",sDocType );
		throw ex;
    	}  
    }
    catch (Exception e) {
	    	YFCException ex = new YFCException(e);
		ex.setAttribute("TableName","YFS_RETURN_DISPOSITION");
		ex.setAttribute(YFS_Return_DispositionDBHome.getInstance().getOrgColumnName(), sOrgCode);
		ex.setAttribute("YFS_DISPOSITION_CODE",sDispositionCode );
		ex.setAttribute("DocumentType",sDocType );
		throw ex;
    }
    // Reached only when a disposition was found, since the not-found case always throws.
    cat.endTimer("getDispositionSetup");
    return oDisp;
  }

	/**
	 * Uses YFS_REGION_USAGE defn to get the region schema key by using 
	 * enterprise code, purpose & item group code
	 * @param oEnv YFSContext
	 * @param sCallingOrg Enterprise
	 * @param sPurpose Purpose like SHIPPING/DELIVERY/AVAILABILITY
	 * @param sItemGroupCode string item group code
	 * @return Region Schema Key
	 */
    public static String getRegionSchemaKey(
    							YFSContext oEnv, 
    							String sCallingOrg, 
    							String sPurpose,
    							String sItemGroupCode) {
    	return getRegionSchemaKey(oEnv, sCallingOrg, sPurpose, sItemGroupCode, false);
	}

   	public static String getRegionSchemaKey(
								YFSContext oEnv, 
								String sCallingOrg, 
								String sPurpose,
								String sItemGroupCode,
								boolean bThrowErrorIfNotFound) {
		// Passes an empty key so the lookup goes through organization, purpose and item group
		// rather than a direct key match.
		YFS_Region_Usage oRegionUsage =getRegionUsageObject( 
												oEnv,
												"",
												sCallingOrg,
												sPurpose,
												sItemGroupCode, 
												bThrowErrorIfNotFound) ;
		// Yields null when no usage row exists and bThrowErrorIfNotFound is false.
		return (oRegionUsage!=null) ? oRegionUsage.getRegion_Schema_Key():null ;
	}
	
	public static YFS_Region_Usage getRegionUsageObject(
											YFSContext oEnv,
											String sRegionUsageKey,
											String sCallingOrg, 
											String sPurpose, 
											String sItemGroupCode, 
											boolean bThrowErrorIfNotFound) {
		if (cat.isDebugEnabled()) { cat.debug("Calling Org: " + sCallingOrg) ; };

		PLTQueryBuilder oPLT = new PLTQueryBuilder();
		oPLT.appendWHERE() ;
		//check if the key itself has been specified
		if (YFCObject.isVoid(sRegionUsageKey)) {
			PLTQueryBuilder sConfigMrgWhereClause = YCPConfigurationManager.getInstance().getWhereClauseForConfigTablesPS(oEnv,sCallingOrg,null,null,sPurpose,YFS_Region_UsageDBHome.getInstance());
			oPLT.appendQueryBuilder(sConfigMrgWhereClause);
			oPLT.appendAND().appendString("PURPOSE","=",sPurpose);
			// The item group filter is added only when a code is given. With none, any usage row
			// for the purpose may match.
			if (!YFCCommon.isVoid(sItemGroupCode)) {
				oPLT.appendAND().appendString("ITEM_GROUP_CODE","=",sItemGroupCode);
			}
		} else {
			oPLT.appendString("YFS_REGION_USAGE_KEY","=",sRegionUsageKey);
		}
		YFS_Region_Usage oRegionUsage = YFS_Region_UsageDBHome.getInstance().selectWithWhere(oEnv,oPLT);
		// Without the flag, a missing usage row yields null rather than an error.
		if (oRegionUsage == null && bThrowErrorIfNotFound) {
			YFCException ex = new YFCException("YCP0108");
	    	ex.setAttribute("OrganizationCode",sCallingOrg );
	    	ex.setAttribute("Purpose",sPurpose);
	    	ex.setAttribute("ItemGroupCode",sItemGroupCode);
	    	throw ex;
		}
		return oRegionUsage;
	}
	
	/**
	* Uses YFS_Region_Schema defn to get the region schema key by using 
	* enterprise code and region schema name
	* @param oEnv YFSContext
	* @param sCallingOrg Enterprise
	* @param sRegionSchemaName region schema name
	* @return Region Schema Key
	*/
    public static String getRegionSchemaKey(YFSContext oEnv, String sCallingOrg, String sRegionSchemaName) {
        if (cat.isDebugEnabled()) { cat.debug("Calling Org: " + sCallingOrg) ; };

		PLTQueryBuilder oPLT = new PLTQueryBuilder();
		PLTQueryBuilder sConfigMrgWhereClause = YCPConfigurationManager.getInstance().getWhereClauseForConfigTablesPS(oEnv,sCallingOrg,null,null,null,YFS_Region_SchemaDBHome.getInstance());
		oPLT.appendQueryBuilder(sConfigMrgWhereClause);
		oPLT.appendAND().appendString("REGION_SCHEMA_NAME","=",sRegionSchemaName);
		YFS_Region_Schema oRegionSchema = YFS_Region_SchemaDBHome.getInstance().selectWithWhere(oEnv,oPLT);
		// Returns null when no schema with that name exists for the organization.
		if (oRegionSchema != null) {
			return oRegionSchema.getRegion_Schema_Key();
		}
		else {
			return null;
		}		
	}

  /**
   * Uses YFS_PRICE_PROGRAM defn to get the price program defn by using enterprise code and program name.
   * @param oEnv YFSContext
   * @param sCallingOrg Enterprise
   * @param sPriceProgramName price program name
   * @return Price program object.
   */
  public static YFS_Price_Program getPriceProgram(YFSContext oEnv, String sCallingOrg, String sPriceProgramName) {
    PLTQueryBuilder sConfigMrgWhereClause = YCPConfigurationManager.getInstance().getWhereClauseForConfigTablesPS(oEnv,sCallingOrg,null,null,null,YFS_Price_ProgramDBHome.getInstance());
    PLTQueryBuilder oPLT = new PLTQueryBuilder();
    oPLT.appendQueryBuilder(sConfigMrgWhereClause);
    oPLT.appendAND().appendString("PRICE_PROGRAM_NAME","=",sPriceProgramName);
    // Returns null when no program matches; there is no error path.
    return YFS_Price_ProgramDBHome.getInstance().selectWithWhere(oEnv,oPLT);
  }

	/**
	* Gets default refund payment type to be used. Returns the payment type
	* marked as default for return under the payment config organization
	* of the order.
	* @param oEnv YFS Context.
	* @param oOrderHeader Order object.
	* @return Default Payment Type for return.
	*/
    public static YFS_Payment_Type getDefaultRefundPaymentType(YFSContext oEnv, YFS_Order_Header oOrderHeader) {
		// Payment types are scoped by the order's payment configuration organization, not by its
		// enterprise.
		String sOrganizationCode = oOrderHeader.getPaymentConfigOrg(oEnv).getOrganization_Code();
        PLTQueryBuilder sConfigMrgWhereClause = YCPConfigurationManager.getInstance().getWhereClauseForConfigTablesPS(oEnv,sOrganizationCode,null,null,null,YFS_Payment_TypeDBHome.getInstance());
		PLTQueryBuilder oPLT = new PLTQueryBuilder();
		oPLT.appendQueryBuilder(sConfigMrgWhereClause);
		oPLT.appendAND().appendString("DEFAULT_FOR_RETURN","=","Y");
		// Only one row is taken. If several types are marked default for return, the one returned
		// depends on the query.
		YFS_Payment_Type oPaymentType = YFS_Payment_TypeDBHome.getInstance().selectWithWhere(oEnv,oPLT);
		return oPaymentType;
	}
	
	
	/*
	* Gets Service Slot Group defn to be used for the given organization and group id.
	* @param sCallingOrg Enterprise.
	* @param sServiceSlotGroupId - Service slot Group Id.
	* @return Service Slot Group matching the given id.
	*/
    public static YFS_Service_Slot_Group getServiceSlotGroup(YFSContext oEnv, String sCallingOrg, String sServiceSlotGroupId) {
			PLTQueryBuilder sConfigMrgWhereClause = YCPConfigurationManager.getInstance().getWhereClauseForConfigTablesPS(oEnv,sCallingOrg,null,null,null,YFS_Service_Slot_GroupDBHome.getInstance());
	  	PLTQueryBuilder oPLT = new PLTQueryBuilder(YFS_Service_Slot_GroupDBHome.getInstance());
			oPLT.appendQueryBuilder(sConfigMrgWhereClause);
			oPLT.appendAND().appendString("SERVICE_SLOT_GROUP_ID","=",sServiceSlotGroupId);
			YFS_Service_Slot_Group oServSlotGroup = YFS_Service_Slot_GroupDBHome.getInstance().selectWithWhere(oEnv,oPLT);
			return oServSlotGroup;
		}
	
	/*
	* Gets order validation defn to be used. In this case Organization code and Document Type are specified explicitly
	* @param sCallingOrg Enterprise.
	* @param sDocType - Document Type.
	* @return Order Validation details matching the given organization and document type.
	*/
    public static YFS_Order_Validation getOrderValidation(YFSContext oEnv, String sCallingOrg, String sDocType) {
		PLTQueryBuilder sConfigMrgWhereClause = YCPConfigurationManager.getInstance().getWhereClauseForConfigTablesPS(oEnv,sCallingOrg,null,sDocType,null,YFS_Order_ValidationDBHome.getInstance());

    	PLTQueryBuilder oPLT = new PLTQueryBuilder();
		oPLT.appendQueryBuilder(sConfigMrgWhereClause);
		oPLT.appendAND().appendString("DOCUMENT_TYPE","=",sDocType);
		YFS_Order_Validation oOrderValidation = YFS_Order_ValidationDBHome.getInstance().selectWithWhere(oEnv,oPLT);
	    // When nothing is configured, a default validation is built in memory and not stored here.
	    // Seller and buyer validation are set to "00", customer and vendor ID checks are off, and
	    // item validation follows the document's own setting.
	    if (oOrderValidation==null) {
				oOrderValidation = YFS_Order_Validation.newInstance(oEnv);
				oOrderValidation.setOrganization_Code("DEFAULT");
				oOrderValidation.setDocument_Type(sDocType);
				oOrderValidation.setSeller_Validation("00");
				oOrderValidation.setBuyer_Validation("00");
				oOrderValidation.setValidate_Customer_ID("N");
				oOrderValidation.setValidate_Vendor_ID("N");
				if (YCPFactory.getInstance().getDocument(oEnv,sDocType).itemValidationRequired()) {
                  oOrderValidation.setValidate_Item("Y");
				} else {
                  oOrderValidation.setValidate_Item("N");
				}
	    }
	    return oOrderValidation;
	}
	
	/**
	* Gets InvNodeType defn to be used. 
	* @param oEnv YFSContext
	* @param sNodeTypeID - Inventory Node Type
	* @param sCallingOrg Enterprise
	* @return Inventory Node Type
	*/
    public static YFS_Inv_Node_Type getInvNodeType(YFSContext oEnv, String sNodeTypeID, String sCallingOrg) {
    	PLTQueryBuilder sConfigMrgWhereClause = YCPConfigurationManager.getInstance().getWhereClauseForConfigTablesPS(oEnv,sCallingOrg,null,null,null,YFS_Inv_Node_TypeDBHome.getInstance());

        if (cat.isVerboseEnabled() && cat.isVerboseEnabled()) {
			cat.verbose( "Parameters:" + 
				  YFCLogUtil.toString(oEnv) + ":" + 
				  sNodeTypeID + ":" + 
				  sCallingOrg);
			}

			PLTQueryBuilder oPLT = new PLTQueryBuilder();
			oPLT.appendQueryBuilder(sConfigMrgWhereClause);
			// AND is added only when the config clause is non-void. Otherwise the node type test
			// stands alone in the where clause.
			if(!YFCObject.isVoid(sConfigMrgWhereClause)) {
				oPLT.appendAND();
			}
			// The node type id goes through fixDBString before it is placed in the query.
			oPLT.appendString("NODE_TYPE_ID","=",YFCEntityDBHome.fixDBString(sNodeTypeID));
			return YFS_Inv_Node_TypeDBHome.getInstance().selectWithWhere(oEnv,oPLT);
		}

	
	protected String getEnterpriseCode(YFSContext oEnv, YFCDataBuf Inbuf) {
      String sEnterprise = null;
      // Returns null when the buffer has no OrderHeaderKey. Otherwise the value comes from the
      // order lookup, which throws YFS10001 if the order does not exist.
      String sOrderHeaderKey = (String) Inbuf.getValue("OrderHeaderKey");
      if(!YFCCommon.isVoid(sOrderHeaderKey)) {
          sEnterprise = getEnterpriseCodeFromOrder(oEnv, sOrderHeaderKey);
      }
      return sEnterprise;
  }
	
	/** Indicates if future appointments must revalidated on being touched in an Appointment API
	 * Return : Boolean value
	 * Parameters : User's environment, Enterprise, Document Type 
	 */
	public static boolean isCauseApptChangeSystemDefined( YFSContext oEnv, String sEnterprise, String sDocType)
	{
		String sCauseApptChgMaintainedExternally = null;
		if(!YFCCommon.isVoid(sEnterprise))
		{		
			// A system property named "<enterprise>.CauseApptChangeMaintainedExternally" takes
			// precedence. The rule cache is consulted only when that property is blank or no
			// enterprise is given.
			sCauseApptChgMaintainedExternally = YFSSystem.getProperty(sEnterprise + ".CauseApptChangeMaintainedExternally");
		}
	
		// A blank document type is replaced by "7001" before the rule lookup.
		if (YFCCommon.isVoid(sDocType)) {
			sDocType = "7001";
		}
		if (YFCCommon.isVoid(sCauseApptChgMaintainedExternally)) {
			YFCDataBuf dataBuf = new YFCDataBuf() ;
			dataBuf.append("EnterpriseCode", sEnterprise);
			dataBuf.append("EnterpriseCode", sEnterprise);
			dataBuf.append("DocumentType", sDocType);
			sCauseApptChgMaintainedExternally = YSCRuleCacheManager.getInstance().getRuleValue(oEnv, dataBuf, "", "CAUSE_APPT_CHANGE_MAINTAINED_EXTERNALLY");
		} 
		
		// The rule is inverted here: "Y" in any case means changes are maintained externally, so
		// the method returns false. Any other value, including null, returns true.
		if("Y".equalsIgnoreCase(sCauseApptChgMaintainedExternally))
		{
			return false;
		}
		else
		{
			return true;
		}


	}
	/*
	* Retrieves Common Code entries under the given type for a given SellerOrganization
	*/
	public static List getCommonCodeList(YFSContext oEnv, String sCodeType, String sOrganizationCode, String sDocType) {
		cat.beginTimer("getCommonCodeList");
		if (cat.isVerboseEnabled()) {
			cat.verbose( "Parameters:" +
					YFCLogUtil.toString(oEnv) + ":" +
					sCodeType + ":" + sOrganizationCode + ":" +sDocType);
		}
		try {
			List aCommonCode = new ArrayList();
			YFCDataBuf inBuf = new YFCDataBuf();
			inBuf.append("EnterpriseCode", sOrganizationCode);
			String sOrgCode = getOrgCode(oEnv, inBuf);

			// When no organization resolves, no query runs and an empty list is returned.
			if(!YFCUtils.isVoid(sOrgCode)) {
				PLTQueryBuilder oPLT = new PLTQueryBuilder();
				// Common codes use their own where-clause builder, which also takes the code type
				// and document type.
				oPLT.appendWHERE().appendQueryBuilder(YCPConfigurationManager.getInstance().getWhereClauseForCommonCodeListPS(oEnv,sOrgCode,null,sDocType,sCodeType));
				aCommonCode = YFS_Common_CodeDBHome.getInstance().listWithWhere(oEnv,oPLT,Integer.MAX_VALUE);
				cat.debug(oPLT.getReadableWhereClause());
			}
			return aCommonCode ;
		}
		finally {
			cat.endTimer("getCommonCodeList");
		}
	}
	
	/**
	 * isAvailabilityMaintainedExternally is a method to decide whether 
	 * 		the Availability data is maintained on external system.
	 * @param oEnv environment
	 * @param organizationCode seller organization code
	 * @return Y if the Availability data is maintained on external system
	 *		 N if Availability data is not maintained externally
	 */
	public static String isAvailabilityMaintainedExternally(YFSContext oEnv, String organizationCode) {

        YFCDataBuf buff = new YFCDataBuf() ;
		
		buff.append("OrganizationCode", organizationCode);
		// The raw rule value is returned unchanged. The doc comment expects Y or N, but this code
		// does not enforce it.
		return YSCRuleCacheManager.getInstance().getRuleValue(oEnv, buff, "Sourcing", "AVAILABILITY_MAINTAINED_EXTERNALLY");	

	}
	
	/**
	 * requiresSolverRunForUE is a method to decide whether solver should be run or not
	 * @param oEnv environment
	 * @param organizationCode seller organization code
	 * @return Y if the solver has to be run.
	 *		 N if solver need not be run.
	 */
	public static String requiresSolverRunForUE(YFSContext oEnv, String organizationCode) {

		YFCDataBuf buff = new YFCDataBuf() ;
		
		buff.append("OrganizationCode", organizationCode);
		// Like isAvailabilityMaintainedExternally, this reads the Sourcing rule by
		// OrganizationCode and returns the value as stored.
		return YSCRuleCacheManager.getInstance().getRuleValue(oEnv, buff, "Sourcing", "ENABLE_SHADOW_SOLVER");
		
	}

 }
