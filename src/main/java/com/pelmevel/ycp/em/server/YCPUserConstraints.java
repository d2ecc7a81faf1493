/*
 * Builds XML lists and details of users with their data security constraints, shaped by the API
 * output templates. getUserConstraintList adjusts the input root element, turns it into a
 * parameterised where clause and hands both to a registered extension point. The extension point
 * leaves two user lists on a struct, and getUserListOutputXML renders them.
 * getUserConstraintDetails loads one user and that user's data security group and renders them
 * through the details template. Both output paths call formDetailsOutputXML to put the group's
 * child elements under each User element. The list path can also add each user's most recent task.
 */
package com.pelmevel.ycp.em.server;

import com.pelmevel.shared.dbclasses.YFS_TaskDBHome;
import com.pelmevel.shared.dbclasses.YFS_UserDBHome;
import com.pelmevel.shared.dbi.YFS_Data_Security_Group;
import com.pelmevel.shared.dbi.YFS_Task;
import com.pelmevel.shared.dbi.YFS_User;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ycp.struct.YCPDataSecurityGrpBeforeGetUserConstraintStruct;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.ycp.core.YCPExtensionPointRegistry;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.ycp.customdb.YFS_Ship_NodeCustomDBHome;
import com.pelmevel.ycp.sm.server.YCPDataSecurityManager;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class YCPUserConstraints 
{        
	private static YFCLogCategory cat = YFCLogCategory.instance(YCPUserConstraints.class);
	
	/**
	 * Runs getUserConstraintList once, using a new context and an input file at a fixed path, then
	 * commits the connection and prints the input and output; any exception is only printed.
	 */
	public static void main(String[] args) {
		
		try {
			YFSContext oEnv = new YCPContext("YFS","YFS");
			
			YCPUserConstraints oImpl = new YCPUserConstraints();
			
		    File x = new File("C:/aquila/XMLs/getUserConstraintList.xml");
				
		    FileReader xml = new FileReader(x);
		    
		    YFCDocument doc = YFCDocument.parse(xml);
		    
		    
		    YFCDocument outDoc = oImpl.getUserConstraintList(oEnv,doc);
		  
		    oEnv.getDBConnection().commit();
		   
		    System.out.println("inXML========:"+doc.getDocumentElement());
		    
		    System.out.println("out:"+outDoc.getDocumentElement());
		    

		}catch (Exception ex){
		    ex.printStackTrace();
		}
		
	   
	}

	/**
	 * Changes the caller's input root in place (an added child, a defaulted Loginid, a derived
	 * OrganizationKey), so the same adjusted element feeds both the where clause and the extension
	 * struct.
	 */
	public YFCDocument getUserConstraintList(YFSContext oEnv, YFCDocument inDoc)
	{
	  YFCElement eRoot = inDoc.getDocumentElement(); 
	  
	  if(eRoot.getBooleanAttribute("OnlyLoggedInUsers")){
	  	// Restrict the query to users that have a user activity record
	    YFCElement ele = eRoot.createChild("UserActivityList");
	    ele.createChild("UserActivity");
	  }
	  
	  // Fall back to the UserId as Loginid when no Loginid criteria is given
	  if(YFCCommon.isVoid(eRoot.getAttribute("Loginid")) && 
			  (YFCCommon.isVoid(eRoot.getAttribute("LoginidQryType"))) && 
			  eRoot.hasAttribute("UserId")){
		  // Example: UserId="U1" with no Loginid and no LoginidQryType sets Loginid="U1"; an
		  // explicit LoginidQryType alone is enough to stop this defaulting.
		  eRoot.setAttribute("Loginid", eRoot.getAttribute("UserId"));
	  }
	  
	  // Derive the organization from the node when only the node is given
	  String sOrgKey = eRoot.getAttribute("OrganizationKey");
	  String sNode = eRoot.getAttribute("Node");
	  // An explicit OrganizationKey always wins over Node; the lookup runs only when the key is
	  // void and a node is given.
	  if(YFCCommon.isVoid(sOrgKey) && !YFCCommon.isVoid(sNode)){
		  sOrgKey = YFS_Ship_NodeCustomDBHome.getOrganizationFromNode(oEnv,sNode);
		eRoot.setAttribute("OrganizationKey", sOrgKey);
	  }
	  PLTQueryBuilder sWhere = new PLTQueryBuilder(false);
	  YFCQueryBuilder.EntityNode taskQuery;
	  // The where clause is built from the root after the adjustments above, so the added child
	  // and the defaulted attributes are present on the element it reads.
	  taskQuery = YFS_UserDBHome.getInstance().getWhereClauseNodePS(oEnv, eRoot);     
	  sWhere = new YFCQueryBuilder().getWhereClausePS(taskQuery);
	  
	  // The extension point resolves the user lists under data security
	  YCPExtensionPointRegistry epr = YCPExtensionPointRegistry.getInstance();
	  YCPDataSecurityGrpBeforeGetUserConstraintStruct oStruct = new YCPDataSecurityGrpBeforeGetUserConstraintStruct();
	  oStruct.setRoot(eRoot);
	  oStruct.setWhere(sWhere);
	  epr.invokeExtensions(oEnv,"com.pelmevel.ycp.ep.beforeGetUserConstraintGetDataSecurityGrpEP",oStruct);
 	
	  // The output is built only from the two lists read back from oStruct after the extensions
	  // have run.
	  YFCDocument outDoc = getUserListOutputXML(oEnv,oStruct.getUserList(), oStruct.getUserNoConstrainsts());
	  
	  return outDoc; 
	}
	
	public YFCDocument getUserConstraintDetails(YFSContext oEnv,YFCDocument inDoc)
	{
		YFCElement root = inDoc.getDocumentElement();
		String sUserId = root.getAttribute("UserId");
		String sUserKey = root.getAttribute("UserKey");
		// Either identifier is enough; only when both are void is YCP0156 thrown, carrying both
		// values.
		if(YFCCommon.isVoid(sUserId) && YFCCommon.isVoid(sUserKey)){
			YFCException ex = new YFCException("YCP0156");
			ex.setAttribute("UserId", sUserId);
			ex.setAttribute("UserKey", sUserKey);
			throw ex; 
		}
		
		YFS_User oUser = YCPFactory.getInstance().getUser(oEnv, sUserId, root.getAttribute("UserKey"));
	    // Data security group of the user
		YFS_Data_Security_Group oDataSecurityGroup =  YCPDataSecurityManager.getInstance().getDataSecurityGroup(oEnv,oUser);
		
		YFCDocument outDoc = YFCDocument.createDocument();
		YFCDocument sInTemplateXML = YCPTemplateManager.getInstance().getAPITemplate(oEnv,"getUserConstraintDetails",null,null);
		if (sInTemplateXML == null)
		{
			YFCException ex = new YFCException("YCP0048");
			ex.setAttribute("Template","getUserConstraintDetails");
			throw ex; 
		}
		
		YFCElement tRoot = sInTemplateXML.getDocumentElement();
        // The template root doubles as the User template, and its UserId, when present, is filled
        // with the login id.
        YFCElement eUser = oUser.getXML(outDoc,tRoot,"User");
		if(tRoot.hasAttribute("UserId")){
			eUser.setAttribute("UserId",oUser.getLoginid());
		}
		outDoc.appendChild(eUser);
		// eUser is created from outDoc, so formDetailsOutputXML builds the group elements in that
		// same document through getOwnerDocument.
		formDetailsOutputXML(oEnv, oUser, oDataSecurityGroup, tRoot, eUser);
		return outDoc;
	}
	
	/**
	 * With a null group nothing is added. Otherwise the group is rendered with the given template,
	 * and only its child elements are moved under eRoot, not the DataSecurityGroup wrapper.
	 */
	private void formDetailsOutputXML(YFSContext oEnv, YFS_User oUser , YFS_Data_Security_Group oDataSecurityGroup, YFCElement tRoot, YFCElement eRoot ){
		
		  
		if(oDataSecurityGroup != null)
		{
		    YFCElement eDataSecurityGroup =  oDataSecurityGroup.getXML(eRoot.getOwnerDocument(), tRoot, "DataSecurityGroup");
			
		     Iterator i = eDataSecurityGroup.getChildren();
		     while(i.hasNext()){
		    	YFCElement e = (YFCElement)i.next();
		    	eRoot.appendChild(e);
		     }
		     if (cat.isDebugEnabled()) {
		       cat.debug("DataSecurityGroup:" + eDataSecurityGroup.getString());
		     }
		     
		}   
	}
	
	
	/**
	 * Needs the getUserConstraintList template (YCP0048) with a User child (YCP0052). Users
	 * without constraints are written first with HasSpecificConstraints N, then each user in
	 * userList with Y. Example: userNoConstraints [A,B] and userList [B,C] give A(N), B(Y), C(Y).
	 */
	private YFCDocument getUserListOutputXML(YFSContext oEnv,  List userList, List userNoConstraints)
	{
		
	
	    YFCDocument outDoc = YFCDocument.createDocument("UserList");
		YFCElement eRoot = outDoc.getDocumentElement();
		YFCDocument sInTemplateXML = YCPTemplateManager.getInstance().getAPITemplate(oEnv,"getUserConstraintList",null,null);
		if (sInTemplateXML == null)
		{
			YFCException ex = new YFCException("YCP0048");
			ex.setAttribute("Template","getUserConstraintList");
			throw ex; 
		}
		
		YFCElement tRoot = sInTemplateXML.getDocumentElement();
		YFCElement tUser = tRoot.getChildElement("User");
			if (tUser == null)
			{
				YFCException ex = new YFCException("YCP0052");
				ex.setAttribute("Template","getUserConstraintList");
				throw ex; 
			}
			
		// Users without specific constraints; those also in userList are written once, below
		List oCommonUsers = new ArrayList();	
		if(userNoConstraints != null  && userList !=null){
            Iterator i = userNoConstraints.iterator();
            while(i.hasNext()){
            	YFS_User o = (YFS_User)i.next();
            	   // Membership uses the List contains check, so a common user is skipped here and
            	   // written once, flagged Y, in the userList loop.
            	   if (userList.contains(o)){
            		   oCommonUsers.add(o);
            	   }else{
                	YFCElement eUser = o.getXML(outDoc,tUser,"User");
                	appendMostRecentTaskNode(oEnv, outDoc, eUser, o, tUser);
                	if(tUser.hasAttribute("UserId")){
                		eUser.setAttribute("UserId", o.getLoginid());
                	}
                	if(tUser.hasAttribute("HasSpecificConstraints")){
                		eUser.setAttribute("HasSpecificConstraints", "N");
                	}
                	YFS_Data_Security_Group oDataSecurityGroup =  YCPDataSecurityManager.getInstance().getDataSecurityGroup(oEnv,o);
                	
                	eRoot.appendChild(eUser);
                	formDetailsOutputXML(oEnv, o, oDataSecurityGroup, tUser, eUser);
            	   }
            }
            // Shrinks the caller's list to the users written only here (in the example, [A]), so
            // the total below does not count common users twice.
            userNoConstraints.removeAll(oCommonUsers);
		}
		if(userList !=null ){
            Iterator i = userList.iterator();
            while(i.hasNext()){
                 	YFS_User o = (YFS_User)i.next();
                	YFCElement eUser = o.getXML(outDoc,tUser,"User");
                	appendMostRecentTaskNode(oEnv, outDoc, eUser, o, tUser);
                	if(tUser.hasAttribute("UserId")){
                		eUser.setAttribute("UserId", o.getLoginid());
                	}
                	if(tUser.hasAttribute("HasSpecificConstraints")){
                		eUser.setAttribute("HasSpecificConstraints", "Y");
                	}
                	YFS_Data_Security_Group oDataSecurityGroup =  YCPDataSecurityManager.getInstance().getDataSecurityGroup(oEnv,o);
                	
                	eRoot.appendChild(eUser);
                	formDetailsOutputXML(oEnv, o, oDataSecurityGroup, tUser, eUser);
            	   
            }
		}
		if(sInTemplateXML.getDocumentElement().hasAttribute("TotalNumberOfRecords"))
		{
			// The count comes from the list sizes rather than from the appended elements; in the
			// example it is 1 + 2 = 3.
			int iUsers = userNoConstraints.size() + userList.size();
			eRoot.setIntAttribute("TotalNumberOfRecords",iUsers);
		}
	    return outDoc;
	}
	
	/**
	 * Returns a fixed SQL fragment that starts with AND and keeps only users whose LOGINID has no
	 * row in YFS_User_Tran_Constraints, so it must follow an existing condition.
	 */
	String getUserTranNotExistWhereClause(){
		String sTaskTypeWhere = " AND not exists (select 'CONST' from YFS_User_Tran_Constraints B where YFS_USER.LOGINID=B.ASSIGNED_TO_USER_ID)";
		return sTaskTypeWhere;
	}
	
	/**
	 * Does nothing unless the User template has a MostRecentTask child. It reads the user's tasks
	 * in the user's organization, newest MODIFYTS first, and uses only the first row. With no
	 * task, an empty MostRecentTask element is still added.
	 */
	private void appendMostRecentTaskNode(YFSContext oEnv, YFCDocument outDoc, YFCElement eUser, YFS_User oUser, YFCElement tUser){
		YFCElement tMostRecentTask = tUser.getChildElement("MostRecentTask");
		if(tMostRecentTask != null){
			PLTQueryBuilder oPLT = new PLTQueryBuilder();
		    oPLT.appendWHERE().appendString("ORGANIZATION_CODE", "=", oUser.getOrganization_Key());
		    oPLT.appendAND().appendString("ASSIGNED_TO_USER_ID", "=", oUser.getLoginid());
		    oPLT.appendOrderBy(" ORDER BY MODIFYTS DESC ");
		    
		    List taskList = YFS_TaskDBHome.getInstance().listWithWhere(oEnv,oPLT,1);
		    YFS_Task oTask = null;
		    if(taskList != null && taskList.size() > 0){
		    	oTask = (YFS_Task)taskList.get(0);
		    	YFCElement eMostRecentTask = oTask.getXML(outDoc, tMostRecentTask, "MostRecentTask");
		    	eUser.appendChild(eMostRecentTask);
		    } else {
		    	eUser.createChild("MostRecentTask");
		    }
		}
	}
	
}
