package com.pelmevel.ysc.api;

import com.pelmevel.shared.dbclasses.YFS_AttributeDBHome;
import com.pelmevel.shared.dbclasses.YFS_Attribute_DomainDBHome;
import com.pelmevel.shared.dbclasses.YFS_Attribute_GroupDBHome;
import com.pelmevel.shared.dbclasses.YFS_Node_Notification_PeriodDBHome;
import com.pelmevel.shared.dbi.YFS_Attribute;
import com.pelmevel.shared.dbi.YFS_Attribute_Group;
import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ysc.YSCConstants;
import com.pelmevel.shared.ysc.YSCLiterals;
import com.pelmevel.ycp.business.YCPEntityAttributeManager;
import com.pelmevel.ycp.common.YCPConfigurationManager;
import com.pelmevel.ycp.core.YCPDataFilter;
import com.pelmevel.ycp.core.YCPEntityApi;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.ycp.japi.ue.YCPGetCustomerContactListUE;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDataBuf;
import com.pelmevel.yfc.util.YFCErrorDetails;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSUserExitException;
import com.pelmevel.ysc.business.attribute.YSCAttributeManager;
import com.pelmevel.ysc.common.offline.YSCServiceCaller;
import com.pelmevel.ysc.core.YSCDataFilter;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;

/**
 * Exposes the configuration APIs for node notification periods, attribute domains, attribute
 * groups, attributes, async requests, customer contacts and entity attributes. Each method turns
 * the incoming DOM into a YFCDocument, does the work, and hands a plain DOM back.
 */
public class YSCApiImpl implements YSCLiterals, YSCConstants{
	
    /**
     * One logger for the whole class. The timer names passed to it match the API names, so each
     * begin/end pair must use the same string.
     */
    private static YFCLogCategory cat = YFCLogCategory.instance(
			YSCApiImpl.class);

		/**
			* Fetches the details of a node notification period.
			*/

public Document getNodeNotificationPeriodDetails(YFSEnvironment env, Document inDoc) {
			YFSContext context = getContext(env);
			YFCDocument docInput = YFCDocument.getDocumentFor(inDoc);
			YFCDataBuf outDataBuf = new YFCDataBuf();
			YFCDocument template = YCPTemplateManager.getInstance().getAPITemplate(context, "getNodeNotificationPeriodDetails", docInput, outDataBuf);
	
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(context, 
					"getNodeNotificationPeriod", docInput, template.getDocumentElement());
	
			// A null result means no record matched the input. It is raised as YCP0045, and the
			// table name is attached so the error says which entity was missing.
			if (outDoc != null) {
				return outDoc.getDocument();
			} else {
				YFCException ex = new YFCException("YCP0045");
				ex.setAttribute("TableName", YFS_Node_Notification_PeriodDBHome.getInstance().getTableName());
				throw ex;
			}
		}


public Document manageAttributeDomain(YFSEnvironment env, Document inDoc){
	
	// The timer is closed in the finally block, so it ends even when the invoke throws.
	cat.beginTimer("manageAttributeDomain");
	
	if (cat.isVerboseEnabled())cat.verbose("Parameters:"+  YFCLogUtil.toString(env) +":"+YFCLogUtil.toString(inDoc));

	try{
		YFSContext context = getContext(env);
		YFCDocument docInput = YFCDocument.getDocumentFor(inDoc);
		YFCDataBuf outDataBuf = new YFCDataBuf();
		YFCDocument template = YCPTemplateManager.getInstance().getAPITemplate(context, "manageAttributeDomain", docInput, outDataBuf);
		
		// Nothing here checks for a null result, unlike the detail APIs, so any null from invoke
		// surfaces when getDocument is called on it.
		YFCDocument outDoc = YCPEntityApi.getInstance().invoke(context, "manageAttributeDomain", docInput, template.getDocumentElement());

		return outDoc.getDocument();

	}finally{
	  cat.endTimer("manageAttributeDomain");
	}
}

	
	public Document getNodeNotificationPeriodList(YFSEnvironment env, Document inDoc) {
			YFSContext context = getContext(env);
			YFCDocument docInput = YFCDocument.getDocumentFor(inDoc);
			YFCDataBuf outDataBuf = new YFCDataBuf();
			YFCDocument template = YCPTemplateManager.getInstance().getAPITemplate(context, "getNodeNotificationPeriodList", docInput, outDataBuf);
	
			// The list entity API is called under a different name ("listNodeNotificationPeriod")
			// from the public API name used to look up the template.
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(context, 
					"listNodeNotificationPeriod", docInput, template.getDocumentElement());
	
			return outDoc.getDocument();
		}

public Document getAttributeDomainDetails(YFSEnvironment env, Document inDoc){

	cat.beginTimer("getAttributeDomainDetails");
	
	if (cat.isVerboseEnabled())cat.verbose("Parameters:"+  YFCLogUtil.toString(env) +":"+YFCLogUtil.toString(inDoc));

	try{
		YFSContext context = getContext(env);
		YFCDocument docInput = YFCDocument.getDocumentFor(inDoc);
		YFCDataBuf outDataBuf = new YFCDataBuf();
		YFCDocument template = YCPTemplateManager.getInstance().getAPITemplate(context, "getAttributeDomainDetails", docInput, outDataBuf);
		
		YFCDocument outDoc = YCPEntityApi.getInstance().invoke(context, "getAttributeDomain", docInput, template.getDocumentElement());
		// Same rule as the other detail APIs: no match becomes YCP0045, carrying the attribute
		// domain table name.
		if (outDoc != null){
			return outDoc.getDocument();
		} else{
			YFCException ex = new YFCException("YCP0045");
			ex.setAttribute("TableName", YFS_Attribute_DomainDBHome.getInstance().getTableName());
			throw ex;
		}

	}finally{
	  cat.endTimer("getAttributeDomainDetails");
	}
}

	public Document manageAttributeGroup(YFSEnvironment env, Document inDoc){
		
		cat.beginTimer("manageAttributeGroup");
		
		if (cat.isVerboseEnabled())cat.verbose("Parameters:"+  YFCLogUtil.toString(env) +":"+YFCLogUtil.toString(inDoc));
	
		try{
			YSCAttributeManager oAttrMgr = new YSCAttributeManager();

			 // The manager owns the create/modify/delete logic. A null document from it is passed
			 // through to the caller as null.
			 YFCDocument outDoc = oAttrMgr.manageAttributeGroup(getContext(env), YFCDocument.getDocumentFor(inDoc));

			 if(outDoc == null){
			 	return null;
			 }
			 else{
			 	return outDoc.getDocument();
			 }

		}finally{
		  cat.endTimer("manageAttributeGroup");
		}
	}

	public Document getAttributeGroupDetails(YFSEnvironment env, Document inDoc){
	
		cat.beginTimer("getAttributeGroupDetails");
		
		if (cat.isVerboseEnabled())cat.verbose("Parameters:"+  YFCLogUtil.toString(env) +":"+YFCLogUtil.toString(inDoc));
	
		try{
			YFSContext context = getContext(env);
			YFCDocument docInput = YFCDocument.getDocumentFor(inDoc);
			YFCDataBuf outDataBuf = new YFCDataBuf();
			YFCDocument template = YCPTemplateManager.getInstance().getAPITemplate(context, "getAttributeGroupDetails", docInput, outDataBuf);
			
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(context, "getAttributeGroup", docInput, template.getDocumentElement());
			if (outDoc != null){
				return outDoc.getDocument();
			} else{
				YFCException ex = new YFCException("YCP0045");
				ex.setAttribute("TableName", YFS_Attribute_GroupDBHome.getInstance().getTableName());
				throw ex;
			}
	
		}finally{
		  cat.endTimer("getAttributeGroupDetails");
		}
	}

	public Document getAttributeGroupList(YFSEnvironment env, Document inDoc){

		cat.beginTimer("getAttributeGroupList");
		
		if (cat.isVerboseEnabled()) 
			cat.verbose("Parameters:"+  YFCLogUtil.toString(env) +":"+YFCLogUtil.toString(inDoc));

		try{
			YFSContext context = getContext(env);
			YFCDocument docInput = YFCDocument.getDocumentFor(inDoc);

			YFCDataBuf outDataBuf = new YFCDataBuf();
			 YFCDocument template = YCPTemplateManager.getInstance().getAPITemplate(context, "getAttributeGroupList", docInput, outDataBuf);
			 // The list is built by hand from the template below, so a missing template cannot
			 // fall back to a default and is rejected with YCP0048.
			 if(template == null){
				throw new YFCException("YCP0048", "getAttributeGroupList");
			 }

				YFCDocument outDoc = YFCDocument.createDocument("AttributeGroupList");
				YFCElement outElem = outDoc.getDocumentElement();
				YFCElement root = docInput.getDocumentElement();

				 // An empty Purpose defaults to "ITEM", so callers that omit it get item attribute
				 // groups.
				 String sPurpose =root.getAttribute("Purpose");
				if(YFCCommon.isVoid(sPurpose)){
					sPurpose = "ITEM";
				}
				PLTQueryBuilder oPLT = new PLTQueryBuilder();
				// The organization is resolved in order: the explicit CallingOrganizationCode,
				// then the logged-in user's organization, then OrganizationCode. The first
				// non-void value wins.
				String sCallingOrgCode =root.getAttribute("CallingOrganizationCode");
				if(YFCCommon.isVoid(sCallingOrgCode)){
					sCallingOrgCode = YCPDataFilter.getUser(context).getOrganization_Key();
				}
				if(YFCCommon.isVoid(sCallingOrgCode)){
					sCallingOrgCode = root.getAttribute("OrganizationCode");
				}
				// If all three sources are void, no configuration scope can be computed, so the
				// call fails with YCP0353 and echoes both input codes.
				if(YFCCommon.isVoid(sCallingOrgCode)){
					YFCException ex = new YFCException("YCP0353", "Either OrganizationCode Or CallingOrganizationCode Must Be Passed In The Input");
					ex.setAttribute("OrganizationCode", root.getAttribute("OrganizationCode"));
					ex.setAttribute("CallingOrganizationCode", root.getAttribute("CallingOrganizationCode"));
					throw ex;
				}

				// Visibility is scoped by the configuration rules for the calling organization and
				// purpose. The where clause is built against the attribute domain home, not the
				// group home.
				oPLT.appendWHERE().appendQueryBuilder(
				YCPConfigurationManager.getInstance().getWhereClauseForConfigTablesPS(context,
						sCallingOrgCode, null,null,sPurpose,(YFCEntityDBHome) YFS_Attribute_DomainDBHome.getInstance()));

				// OrganizationCode is removed before the root element is turned into a where
				// clause. It has already been used for scoping, and leaving it in would add a
				// second, direct organization condition.
				root.removeAttribute("OrganizationCode");

				PLTQueryBuilder oPLTDomainWhere = new PLTQueryBuilder(false);

				// The where clause here is derived from the remaining input attributes on the root
				// element.
				oPLTDomainWhere = YFS_Attribute_GroupDBHome.getInstance().getWhereClausePS(root);
				// The input conditions are wrapped in parentheses so any OR inside them cannot
				// escape the AND with the organization scope. When the input adds no conditions,
				// only the scope clause is applied.
				if(oPLTDomainWhere.hasQueryAdded()){
					oPLT.appendAND().appendOpenParenthesis().appendQueryBuilder(oPLTDomainWhere).appendCloseParenthesis();
				}

				// At most 1000 rows are read, so TotalNumberOfRecords below is the size of this
				// capped list and never exceeds 1000.
				List<YFS_Attribute_Group> oGroupList = YFS_Attribute_GroupDBHome.getInstance().
				listWithWhere(context, oPLT, 1000);

				 // With no rows, the output is an empty AttributeGroupList root element with no
				 // TotalNumberOfRecords attribute.
				 if (oGroupList!=null && oGroupList.size()>0){
						/*
					 * Set the total number of records if the user has requested
					 */
						if (template.getDocumentElement().hasAttribute("TotalNumberOfRecords")) {
							outElem.setAttribute(
											"TotalNumberOfRecords", oGroupList.size());
						}

						// The first AttributeGroup element of the template shapes every row. Each
						// group's XML is built from that one node.
						YFCElement groupTemplNode =
							(YFCElement) template.getDocumentElement().getElementsByTagName(
									"AttributeGroup").item(0);
						
						for (YFS_Attribute_Group oGroup:oGroupList){
							YFCElement groupElem = oGroup.getXML(outDoc, groupTemplNode);
							outElem.appendChild(groupElem);
						}
				}

			 return outDoc.getDocument();

		}finally{
		  cat.endTimer("getAttributeGroupList");
		}
	}

	public Document manageAttribute(YFSEnvironment env, Document inDoc){
		
		cat.beginTimer("manageAttribute");
		
		if (cat.isVerboseEnabled())cat.verbose("Parameters:"+  YFCLogUtil.toString(env) +":"+YFCLogUtil.toString(inDoc));
	
		try{
			YSCAttributeManager oAttrMgr = new YSCAttributeManager();

			 // As with groups, the manager decides the operation, and a null result is returned as
			 // null.
			 YFCDocument outDoc = oAttrMgr.manageAttribute(getContext(env), YFCDocument.getDocumentFor(inDoc));

			 if(outDoc == null){
			 	return null;
			 }
			 else{
			 	return outDoc.getDocument();
			 }

		}finally{
		  cat.endTimer("manageAttribute");
		}
	}

	public Document getAttributeDetails(YFSEnvironment env, Document inDoc){
		
		cat.beginTimer("getAttributeDetails");
		
		if (cat.isVerboseEnabled())cat.verbose("Parameters:"+  YFCLogUtil.toString(env) +":"+YFCLogUtil.toString(inDoc));
	
		try{
			YFSContext context = getContext(env);
			YFCDocument docInput = YFCDocument.getDocumentFor(inDoc);
			YFCDataBuf outDataBuf = new YFCDataBuf();
			YFCDocument template = YCPTemplateManager.getInstance().getAPITemplate(context, "getAttributeDetails", docInput, outDataBuf);
			
			// No match becomes YCP0045, carrying the attribute table name.
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(context, "getAttribute", docInput, template.getDocumentElement());
			if (outDoc != null){
				return outDoc.getDocument();
			} else{
				YFCException ex = new YFCException("YCP0045");
				ex.setAttribute("TableName", YFS_AttributeDBHome.getInstance().getTableName());
				throw ex;
			}
	
		}finally{
		  cat.endTimer("getAttributeDetails");
		}
	}

	/*
	 * Lists the attributes visible to the calling organization.
	 *
	 *  <AttributeList >
	        <Attribute />
	      </AttributeList>
	 */
	public Document getAttributeList(YFSEnvironment env, Document inDoc){
		
		cat.beginTimer("getAttributeList");
		
		if (cat.isVerboseEnabled()) 
			cat.verbose("Parameters:"+  YFCLogUtil.toString(env) +":"+YFCLogUtil.toString(inDoc));

		try{
			YFSContext context = getContext(env);
			YFCDocument docInput = YFCDocument.getDocumentFor(inDoc);

			YFCDataBuf outDataBuf = new YFCDataBuf();
			YFCDocument template = YCPTemplateManager.getInstance().getAPITemplate(context, "getAttributeList", docInput, outDataBuf);
			// Same requirement as the group list: the output is assembled from the template, so it
			// must exist.
			if(template == null){
				throw new YFCException("YCP0048", "getAttributeList");
			}

				YFCDocument outDoc = YFCDocument.createDocument("AttributeList");
				YFCElement outElem = outDoc.getDocumentElement();
				YFCElement root = docInput.getDocumentElement();

				// An empty Purpose again defaults to "ITEM".
				String sPurpose =root.getAttribute("Purpose");
				if(YFCCommon.isVoid(sPurpose)){
					sPurpose = "ITEM";
				}
				PLTQueryBuilder oPLT = new PLTQueryBuilder();
				// Same fallback chain as the group list: CallingOrganizationCode, then the user's
				// organization, then OrganizationCode.
				String sCallingOrgCode =root.getAttribute("CallingOrganizationCode");
				if(YFCCommon.isVoid(sCallingOrgCode)){
					sCallingOrgCode = YCPDataFilter.getUser(context).getOrganization_Key();
				}
				if(YFCCommon.isVoid(sCallingOrgCode)){
					sCallingOrgCode = root.getAttribute("OrganizationCode");
				}
				
				if(YFCCommon.isVoid(sCallingOrgCode)){
					YFCException ex = new YFCException("YCP0353", "Either OrganizationCode Or CallingOrganizationCode Must Be Passed In The Input");
					ex.setAttribute("OrganizationCode", root.getAttribute("OrganizationCode"));
					ex.setAttribute("CallingOrganizationCode", root.getAttribute("CallingOrganizationCode"));
					throw ex;
				}
				// The attribute list is also scoped through the attribute domain home, so
				// attributes follow the same organization and purpose rules as domains.
				oPLT.appendWHERE().appendQueryBuilder(
				YCPConfigurationManager.getInstance().getWhereClauseForConfigTablesPS(context,
						sCallingOrgCode, null,null,sPurpose,(YFCEntityDBHome) YFS_Attribute_DomainDBHome.getInstance()));

				// OrganizationCode is dropped so it does not become a direct column filter on top
				// of the scope.
				root.removeAttribute("OrganizationCode");

				PLTQueryBuilder oPLTDomainWhere = YFS_AttributeDBHome.getInstance().getWhereClausePS(root);

				// The input conditions are parenthesised for the same reason as in the group list.
				if(oPLTDomainWhere.hasQueryAdded()){
					oPLT.appendAND().appendOpenParenthesis().appendQueryBuilder(oPLTDomainWhere).appendCloseParenthesis();
				}

				// Capped at 1000 rows, so the reported total is capped as well.
				List<YFS_Attribute> oAttrList = YFS_AttributeDBHome.getInstance().
				listWithWhere(context, oPLT, 1000);

				 if (oAttrList!=null && oAttrList.size()>0){
						/*
					 * Set the total number of records if the user has requested
					 */
						if (template.getDocumentElement().hasAttribute("TotalNumberOfRecords")) {
							outElem.setAttribute(
											"TotalNumberOfRecords", oAttrList.size());
						}

						// Each attribute is rendered with the first Attribute element of the
						// template.
						YFCElement attrTemplNode =
							(YFCElement) template.getDocumentElement().getElementsByTagName(
									"Attribute").item(0);
						
						for (YFS_Attribute oAttr:oAttrList){
							YFCElement attrElem = oAttr.getXML(outDoc, attrTemplNode);
							outElem.appendChild(attrElem);
						}
				}

			 return outDoc.getDocument();

		}finally{
		  cat.endTimer("getAttributeList");
		}
	}
	
	public Document createAsyncRequest(YFSEnvironment env, Document inDoc){ 
		try {
			// Every exception, checked or not, is rethrown wrapped in a YFCException. On success
			// the API always returns null.
			YFSContext context = getContext(env);
			YFCDocument docInput = YFCDocument.getDocumentFor(inDoc);

			YSCServiceCaller oServiceCaller = YSCServiceCaller.getInstance(context);
			oServiceCaller.createAsyncRequest(context, docInput); 
		} catch (Exception e) {
			throw new YFCException(e);
		}
		return null;
	}

		public Document getAsyncRequestList(YFSEnvironment env, Document inDoc) {
			YFSContext context = getContext(env);
			YFCDocument inpDoc =  YFCDocument.getDocumentFor(inDoc);
			// The entity template is registered on the context first, because this invoke overload
			// takes no template argument.
			YCPTemplateManager.getInstance().setEntityTemplate(context, "getAsyncRequestList", inpDoc, "listAsyncronousRequest");
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(context, "listAsyncronousRequest", inpDoc);
			return outDoc.getDocument();
		}
	
	/**
	  * Calls the getCustomerContactList user exit if one is provided. Otherwise lists the
	  * customer contacts through the entity API.
	  * If OrganizationCode is not passed but CallingOrganizationCode is, the customer master
	  * org code of the calling organization is used as the enterprise code for the user exit.
	   *
	   * @param env
	   * @param inDoc
	   * @return the customer contact list, or null if the user exit returned none
	   *
	   */
	    public Document getCustomerContactList(YFSEnvironment env,	Document inDoc) {
	                cat.beginTimer("getCustomerContactList");
	                if (cat.isVerboseEnabled())
	                                cat.verbose("Parameters:"
	                                                                + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));
	
	                try {
	
	                                YFSContext ctx = getContext(env);
	                                
	                                YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
	                                YFCElement rootElem = inpDoc.getDocumentElement();
	                                
	                                // The data filter runs before the Customer element is looked
	                                // for, so the lookup works on the filtered element it returns.
	                                rootElem=YSCDataFilter.addFilter(ctx,rootElem,"getCustomerContactList");
	                                
	                                YFCDocument outDoc = null;
	                                
	                                
	                                // If several Customer children exist, the last one wins. If
	                                // there are none, the organization codes are read from the
	                                // root element itself.
	                                Iterator i=rootElem.getChildren();
	                                while(i.hasNext()){
	                                	YFCElement tmpElem=(YFCElement)i.next();
	                                	if(YFCCommon.equals(tmpElem.getTagName(),"Customer")){
	                                		rootElem=tmpElem;
	                                	}
	                                }
	                                
	                                // Argument to UserExit
	                                String sMasterOrg =rootElem.getAttribute("OrganizationCode");
	                                String sCallingOrgCode =rootElem.getAttribute("CallingOrganizationCode");
	                                // The calling organization is looked up only when
	                                // OrganizationCode is void and CallingOrganizationCode is
	                                // given. Its customer master organization is then used as the
	                                // enterprise.
	                                if((YFCCommon.isVoid(sMasterOrg)) && (!YFCCommon.isVoid(sCallingOrgCode))){
	                                	YFS_Organization oOrg = YCPFactory.getInstance().getOrganization(ctx, sCallingOrgCode);
	                                	sMasterOrg =oOrg.getCustomer_Master_Org_Code();
	                                }
	                                
	                               // EnterpriseCode is set before the user exit is fetched, and it
	                               // is set whether or not an exit is configured. It may be void
	                               // when neither code is supplied.
	                               ctx.setUEParam("EnterpriseCode",sMasterOrg);

	                                Object obj = ctx.getUserExit("ycp.ue.getCustomerContactList.class");
	                                // When no implementation of the expected interface is
	                                // configured, the instanceof test fails and the entity API
	                                // path is taken instead.
	                                if (obj instanceof YCPGetCustomerContactListUE) {
	                                                try {
	                                                                // The exit receives the original input document, not
	                                                                // the filtered element.
	                                                                Document out = ((YCPGetCustomerContactListUE) obj)
	                                                                                                .getCustomerContactList(ctx, inpDoc.getDocument());
	                                                                // A null from the exit leaves outDoc null, so the
	                                                                // API returns null.
	                                                                if (out != null)
	                                                                                outDoc = YFCDocument.getDocumentFor(out);
	                                                } catch (YFSUserExitException e) {
	                                                                // An error code from the exit is kept as the error
	                                                                // code and tagged with the exit name. Without one,
	                                                                // the message is wrapped and YFS10310 is attached,
	                                                                // naming the exit.
	                                                                if (!YFCCommon.isVoid(e.getErrorCode())) {
	                                                                                YFCException ex = new YFCException(e, e.getErrorCode(), e.getErrorDescription());
	                                                                                ex.setAttribute("UserExit", "ycp.ue.getCustomerContactList.class");
	                                                                                throw ex;
	                                                                }
	                                                                else {
	                                                                                YFCException ex = new YFCException(e, e.getMessage());
	                                                                                YFCErrorDetails oError = new YFCErrorDetails("YFS10310",
	                                                                                                                "ycp.ue.getCustomerContactList.class");
	                                                                                throw ex.addError(oError);
	                                                                }
	                                                }
	                                }
	                                else {
	                                                /* Set the template and call the entity API */
	                                                YCPTemplateManager.getInstance().setEntityTemplate(ctx, "getCustomerContactList",
	                                                                                inpDoc, "listCustomerContact");
	
	                                                // The entity API reads its template from the
	                                                // context, as set just above.
	                                                outDoc = YCPEntityApi.getInstance().invoke(ctx, "listCustomerContact",
	                                                                                inpDoc);
	                                }
	
	                                if (outDoc == null)
	                                                return null;
	                                else
	                                                return outDoc.getDocument();
	                } finally {
	                                cat.endTimer("getCustomerContactList");
	                }
	
	}
	
	public Document getEntityAttributeList(YFSEnvironment env, Document inDoc) {

		cat.beginTimer("getEntityAttributeList");

		if(cat.isVerboseEnabled()){
			if(cat.isVerboseEnabled()) {
				cat.verbose("Parameters:"+YFCLogUtil.toString(env)+":"+YFCLogUtil.toString(inDoc));
			}
		}
		try {
			YFSContext context = getContext(env);
			YCPEntityAttributeManager oEntityAttributeManager = new YCPEntityAttributeManager();
			// The manager builds the whole response, and a null result is returned as null.
			YFCDocument outDoc = oEntityAttributeManager.getEntityAttributeList(context,	YFCDocument.getDocumentFor(inDoc));
			if(outDoc == null)
				return null;
			else
				return outDoc.getDocument();
		}finally {
			cat.endTimer("getEntityAttributeList");
		}
	}

}
