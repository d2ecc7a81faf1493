package com.pelmevel.ysc.api;

import com.pelmevel.shared.dbclasses.YFS_Base_Config_Grp_DefnDBHome;
import com.pelmevel.shared.dbclasses.YFS_ValidationDBHome;
import com.pelmevel.shared.dbi.YFS_Base_Config_Grp_Defn;
import com.pelmevel.shared.dbi.YFS_Validation;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ysc.YSCConstants;
import com.pelmevel.shared.ysc.YSCFactory;
import com.pelmevel.shared.ysc.YSCLiterals;
import com.pelmevel.ycp.core.YCPEntityApi;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.ysc.business.approval.YSCApprovalGroupManager;
import java.util.List;

import org.w3c.dom.Document;

// Exposes the order approval, approval plan, approval group, validation, validation rule
// and overridden rule operations as API entry points. Each entry point logs its timing,
// builds a context, applies its preparation steps and hands the request to the entity layer.
public class YSCApiImpl implements YSCLiterals,YSCConstants{
	
	private static YFCLogCategory cat = YFCLogCategory.instance(YSCApiImpl.class);
	/** manageOrderApprovalRule.
	 * @param YFSEnvironment env
	 * @param Document inDoc
	 * @return Document
	 */
	public Document manageOrderApprovalRule(YFSEnvironment env,org.w3c.dom.Document inDoc){
		cat.beginTimer("manageOrderApprovalRule");
		// The parameters are serialized only when verbose logging is on, so the cost of building
		// the string is paid only then.
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"+ YFCLogUtil.toString(inDoc));

		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			// The approval group upgrade is applied to the input before the template is set and
			// the entity is invoked. This lets the entity layer see the upgraded document.
			YSCApprovalGroupManager.performApprovalGroupUpgradeForApprovalRuleAPI(ctx, inpDoc);
			// Each API sets its entity template on the context before invoking. The template name
			// differs from the API name for list calls, for example getOrderApprovalRuleList uses
			// listOrderApprovalRule.
			YCPTemplateManager.getInstance().setEntityTemplate(ctx,"manageOrderApprovalRule",inpDoc, "manageOrderApprovalRule");
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx,"manageOrderApprovalRule",inpDoc,(YFCElement) null);
			return outDoc.getDocument();
		}finally{
			cat.endTimer("manageOrderApprovalRule");
		}
	}

	/** getOrderApprovalRuleList.
	 * @param YFSEnvironment env
	 * @param Document inDoc
	 * @return Document
	 */
	public Document getOrderApprovalRuleList(YFSEnvironment env,org.w3c.dom.Document inDoc){
		cat.beginTimer("getOrderApprovalRuleList");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"+ YFCLogUtil.toString(inDoc));

		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			// This always overwrites any caller-supplied ValidationKeyQryType. As a result, this
			// list only ever returns rules whose validation key is null, which separates them from
			// overridden rules.
			inpDoc.getDocumentElement().setAttribute("ValidationKeyQryType", "ISNULL");
			YCPTemplateManager.getInstance().setEntityTemplate(ctx,"getOrderApprovalRuleList",inpDoc, "listOrderApprovalRule");
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx,"listOrderApprovalRule",inpDoc,(YFCElement) null);
			return outDoc.getDocument();
		}finally{
			cat.endTimer("getOrderApprovalRuleList");
		}
	}
	
	/** manageApprovalPlan.
	 * @param YFSEnvironment env
	 * @param Document inDoc
	 * @return Document
	 */	
	public Document manageApprovalPlan(YFSEnvironment env,org.w3c.dom.Document inDoc){
		cat.beginTimer("manageApprovalPlan");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"+ YFCLogUtil.toString(inDoc));

		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			YCPTemplateManager.getInstance().setEntityTemplate(ctx,"manageApprovalPlan",inpDoc, "manageApprovalPlan");
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx,"manageApprovalPlan",inpDoc,(YFCElement) null);
			return outDoc.getDocument();
		}finally{
			cat.endTimer("manageApprovalPlan");
		}
	}
	
	/** getApprovalPlanList.
	 * @param YFSEnvironment env
	 * @param Document inDoc
	 * @return Document
	 */
	public Document getApprovalPlanList(YFSEnvironment env,org.w3c.dom.Document inDoc){
		cat.beginTimer("getApprovalPlanList");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"+ YFCLogUtil.toString(inDoc));

		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			YCPTemplateManager.getInstance().setEntityTemplate(ctx,"getApprovalPlanList",inpDoc, "listApprovalPlan");
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx,"listApprovalPlan",inpDoc,(YFCElement) null);
			return outDoc.getDocument();
		}finally{
			cat.endTimer("getApprovalPlanList");
		}
	}		

	public Document manageApprovalGroup(YFSEnvironment env,org.w3c.dom.Document inDoc){
		cat.beginTimer("manageApprovalGroup");
		if (cat.isVerboseEnabled())
			if (cat.isVerboseEnabled())
				cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"+ YFCLogUtil.toString(inDoc));

		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			YCPTemplateManager.getInstance().setEntityTemplate(ctx,"manageApprovalGroup",inpDoc, "manageApprovalGroup");
			// Approval groups are handled by YSCApprovalGroupManager rather than the generic
			// entity invoke. The template is still set first so the manager's output follows it.
			YFCDocument outDoc = YSCApprovalGroupManager.manageApprovalGroup(ctx,inpDoc);
			return outDoc.getDocument();
		}finally{
			cat.endTimer("manageApprovalGroup");
		}
	}

	public Document getApprovalGroupList(YFSEnvironment env,org.w3c.dom.Document inDoc){
		cat.beginTimer("getApprovalGroupList");
		if (cat.isVerboseEnabled())
			if (cat.isVerboseEnabled())
				cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"+ YFCLogUtil.toString(inDoc));

		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			YCPTemplateManager.getInstance().setEntityTemplate(ctx,"getApprovalGroupList",inpDoc, "listApprovalGroup");
			// The list is produced by YSCApprovalGroupManager, but it uses the listApprovalGroup
			// template that was set just before this call.
			YFCDocument outDoc = YSCApprovalGroupManager.getApprovalGroupList(ctx,inpDoc);
			return outDoc.getDocument();
		}finally{
			cat.endTimer("getApprovalGroupList");
		}
	}			
	//
	//Validation Domain Operations
	//
	public Document manageValidationDomain(YFSEnvironment env,org.w3c.dom.Document inDoc){
		cat.beginTimer("manageValidationDomain");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"+ YFCLogUtil.toString(inDoc));

		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			YCPTemplateManager.getInstance().setEntityTemplate(ctx,"manageValidationDomain",inpDoc, "manageValidationDomain");
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx,"manageValidationDomain",inpDoc,(YFCElement) null);
			return outDoc.getDocument();
		}finally{
			cat.endTimer("manageValidationDomain");
		}
	}
	
	public Document getValidationDomainList(YFSEnvironment env,org.w3c.dom.Document inDoc){
		cat.beginTimer("getValidationDomainList");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"+ YFCLogUtil.toString(inDoc));

		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			YCPTemplateManager.getInstance().setEntityTemplate(ctx,"getValidationDomainList",inpDoc, "listValidationDomain");
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx,"listValidationDomain",inpDoc,(YFCElement) null);
			return outDoc.getDocument();
		}finally{
			cat.endTimer("getValidationDomainList");
		}
	}	
	
	//
	//Validation Operations
	//
	
	public Document manageValidation(YFSEnvironment env,org.w3c.dom.Document inDoc){
		cat.beginTimer("manageValidation");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"+ YFCLogUtil.toString(inDoc));
		
		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			// The group check runs before the template is set or the entity call is made. A bad
			// group therefore fails before anything is written.
			this.validateConfigGroup(ctx, inpDoc);
			YCPTemplateManager.getInstance().setEntityTemplate(ctx,"manageValidation",inpDoc, "manageValidation");
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx,"manageValidation",inpDoc,(YFCElement) null);
			return outDoc.getDocument();
		}finally{
			cat.endTimer("manageValidation");
		}
	}
	
	// Checks that the passed ConfigurationGroup names a known base configuration group.
	public void validateConfigGroup(YFSContext oCtx, YFCDocument inpDoc)
	{
		String sConfigGroup = null;
		String sGroupName = null;
		if(!inpDoc.getDocumentElement().hasAttribute("ConfigurationGroup") 
				|| YFCCommon.isVoid(inpDoc.getDocumentElement().getAttribute("ConfigurationGroup")))
		{
			YFCException ex = new YFCException("YFS10364");
			ex.setErrorDescription("ConfigurationGroup Not Passed");
			throw ex;
		}
		else
		{
			sConfigGroup = inpDoc.getDocumentElement().getAttribute("ConfigurationGroup");
			if(!YFCCommon.isVoid(sConfigGroup))
			{
				// Every base group definition with a non-void GROUP_NAME is read, capped at 1000
				// rows, and then compared in memory. A group beyond the first 1000 rows would
				// never match and would be rejected.
				PLTQueryBuilder oQuery = new PLTQueryBuilder((YFCEntityDBHome)YFS_Base_Config_Grp_DefnDBHome.getInstance());
				oQuery.appendNotVoid("GROUP_NAME");
				List<YFS_Base_Config_Grp_Defn> oBaseGrpDefnList = YFS_Base_Config_Grp_DefnDBHome.getInstance().listWithWhere(oCtx, oQuery, 1000);
				for(YFS_Base_Config_Grp_Defn oBaseDef:oBaseGrpDefnList)
				{
					if(YFCCommon.equals(oBaseDef.getGroup_Name(), sConfigGroup))
					{
						sGroupName = sConfigGroup;
						break;
					}
				}
				// sGroupName is set only on an exact match, so a void value here means the group
				// is unknown. The error carries the ValidationID and ConfigurationGroup.
				if(YFCCommon.isVoid(sGroupName))
				{
					YFCException ex = new YFCException("OMP921_MO004");
					ex.setAttribute("ValidationID", inpDoc.getDocumentElement().getAttribute("ValidationID"));
					ex.setAttribute("ConfigurationGroup", inpDoc.getDocumentElement().getAttribute("ConfigurationGroup"));
					throw ex;
				}
			}
		}
	}

	public Document getValidationList(YFSEnvironment env,org.w3c.dom.Document inDoc){
		cat.beginTimer("getValidationList");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"+ YFCLogUtil.toString(inDoc));

		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			YCPTemplateManager.getInstance().setEntityTemplate(ctx,"getValidationList",inpDoc, "listValidation");
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx,"listValidation",inpDoc,(YFCElement) null);
			return outDoc.getDocument();
		}finally{
			cat.endTimer("getValidationList");
		}
	}		

	//
	//Validation Rule Operations
	//			

	public Document manageValidationRule(YFSEnvironment env,org.w3c.dom.Document inDoc){
		cat.beginTimer("manageValidationRule");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"+ YFCLogUtil.toString(inDoc));

		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			YCPTemplateManager.getInstance().setEntityTemplate(ctx,"manageValidationRule",inpDoc, "manageValidationRule");
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx,"manageValidationRule",inpDoc,(YFCElement) null);
			return outDoc.getDocument();
		}finally{
			cat.endTimer("manageValidationRule");
		}
	}	

	public Document getValidationRuleList(YFSEnvironment env,org.w3c.dom.Document inDoc){
		cat.beginTimer("getValidationRuleList");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"+ YFCLogUtil.toString(inDoc));

		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			// Lookup resolution happens only when OrganizationCode is missing or void. When
			// OrganizationCode is present, or when CallingOrganizationCode is also void, the input
			// goes to the entity layer unchanged.
			if (!(inpDoc.getDocumentElement().hasAttribute("OrganizationCode"))||
				YFCCommon.isVoid(inpDoc.getDocumentElement().getAttribute("OrganizationCode"))){
				if ((inpDoc.getDocumentElement().hasAttribute("CallingOrganizationCode")) &&
					(!YFCCommon.isVoid(inpDoc.getDocumentElement().getAttribute("CallingOrganizationCode")))){

					// With no OrganizationCode but a CallingOrganizationCode, ValidationKey takes
					// precedence over ValidationID plus Domain. Whichever one is used must resolve
					// to a validation whose configuration group is written into GroupName before
					// the list query runs. If neither is usable, YFS10364 is thrown with all four
					// lookup attributes attached.
					if ((inpDoc.getDocumentElement().hasAttribute("ValidationKey")) &&
						(!YFCCommon.isVoid(inpDoc.getDocumentElement().getAttribute("ValidationKey")))){

						YFS_Validation oValidation = YFS_ValidationDBHome.getInstance().selectWithPK(ctx,
														inpDoc.getDocumentElement().getAttribute("ValidationKey"));
						// selectWithPK returning null means the key does not match any validation.
						// The error carries both identifiers so the caller can see which lookup
						// failed.
						if (oValidation == null) {
							YFCException ex = new YFCException("OMP921_MO03");
							ex.setAttribute("ValidationID", inpDoc.getDocumentElement().getAttribute("ValidationID"));
							ex.setAttribute("ValidationKey", inpDoc.getDocumentElement().getAttribute("ValidationKey"));
							throw ex;						
						}
						inpDoc.getDocumentElement().setAttribute("GroupName",oValidation.getConfiguration_Group());
					}
					else if ((inpDoc.getDocumentElement().hasAttribute("ValidationID")) &&
							 (!YFCCommon.isVoid(inpDoc.getDocumentElement().getAttribute("ValidationID"))) &&
							 (inpDoc.getDocumentElement().hasAttribute("Domain")) &&
							 (!YFCCommon.isVoid(inpDoc.getDocumentElement().getAttribute("Domain")))){
						
						YFS_Validation oValidation = YSCFactory.getCache(ctx).getValidationWithCallingOrg(ctx,
															inpDoc.getDocumentElement().getAttribute("ValidationID"),
															inpDoc.getDocumentElement().getAttribute("Domain"),
															inpDoc.getDocumentElement().getAttribute("CallingOrganizationCode"));
						// A null result means no validation matches this ValidationID and Domain
						// for the calling organization.
						if (oValidation == null) {
							YFCException ex = new YFCException("OMP921_MO03");
							ex.setAttribute("ValidationID", inpDoc.getDocumentElement().getAttribute("ValidationID"));
							ex.setAttribute("ValidationKey", inpDoc.getDocumentElement().getAttribute("ValidationKey"));
							throw ex;						
						}
						inpDoc.getDocumentElement().setAttribute("GroupName" ,oValidation.getConfiguration_Group());					
					}
					else {
						YFCException ex = new YFCException("YFS10364");
						ex.setAttribute("CallingOrganizationCode", inpDoc.getDocumentElement().getAttribute("CallingOrganizationCode"));
						ex.setAttribute("Domain", inpDoc.getDocumentElement().getAttribute("Domain"));
						ex.setAttribute("ValidationID", inpDoc.getDocumentElement().getAttribute("ValidationID"));
						ex.setAttribute("ValidationKey", inpDoc.getDocumentElement().getAttribute("ValidationKey"));
						throw ex;
					}
				}				
			}
			YCPTemplateManager.getInstance().setEntityTemplate(ctx,"getValidationRuleList",inpDoc, "listValidationRule");
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx,"listValidationRule",inpDoc,(YFCElement) null);
			return outDoc.getDocument();
		}finally{
			cat.endTimer("getValidationRuleList");
		}
	}

	//
	//OverriddenRule Operations
	//
	
	public Document manageOverriddenRule(YFSEnvironment env,org.w3c.dom.Document inDoc){
		cat.beginTimer("manageOverriddenRule");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"+ YFCLogUtil.toString(inDoc));

		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			// Like manageOrderApprovalRule, this applies the approval group upgrade to the input
			// before the entity call.
			YSCApprovalGroupManager.performApprovalGroupUpgradeForApprovalRuleAPI(ctx, inpDoc);
			YCPTemplateManager.getInstance().setEntityTemplate(ctx,"manageOverriddenRule",inpDoc, "manageOverriddenRule");
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx,"manageOverriddenRule",inpDoc,(YFCElement) null);
			return outDoc.getDocument();
		}finally{
			cat.endTimer("manageOverriddenRule");
		}
	}
	
	public Document getOverriddenRuleList(YFSEnvironment env,org.w3c.dom.Document inDoc){
		cat.beginTimer("getOverriddenRuleList");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"+ YFCLogUtil.toString(inDoc));

		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			// Follows the same resolution rules as getValidationRuleList. OrganizationCode wins,
			// then ValidationKey, then ValidationID with Domain, and GroupName is set from the
			// validation that is found.
			if (!(inpDoc.getDocumentElement().hasAttribute("OrganizationCode"))||
				YFCCommon.isVoid(inpDoc.getDocumentElement().getAttribute("OrganizationCode"))){
				if ((inpDoc.getDocumentElement().hasAttribute("CallingOrganizationCode")) &&
					(!YFCCommon.isVoid(inpDoc.getDocumentElement().getAttribute("CallingOrganizationCode")))){

					if ((inpDoc.getDocumentElement().hasAttribute("ValidationKey")) &&
						(!YFCCommon.isVoid(inpDoc.getDocumentElement().getAttribute("ValidationKey")))){

						YFS_Validation oValidation = YFS_ValidationDBHome.getInstance().selectWithPK(ctx,
														inpDoc.getDocumentElement().getAttribute("ValidationKey"));
						if (oValidation == null) {
							YFCException ex = new YFCException("OMP921_MO03");
							ex.setAttribute("ValidationID", inpDoc.getDocumentElement().getAttribute("ValidationID"));
							ex.setAttribute("ValidationKey", inpDoc.getDocumentElement().getAttribute("ValidationKey"));
							throw ex;						
						}
						inpDoc.getDocumentElement().setAttribute("GroupName",oValidation.getConfiguration_Group());
					}
					else if ((inpDoc.getDocumentElement().hasAttribute("ValidationID")) &&
							 (!YFCCommon.isVoid(inpDoc.getDocumentElement().getAttribute("ValidationID"))) &&
							 (inpDoc.getDocumentElement().hasAttribute("Domain")) &&
							 (!YFCCommon.isVoid(inpDoc.getDocumentElement().getAttribute("Domain")))){
						
						YFS_Validation oValidation = YSCFactory.getCache(ctx).getValidationWithCallingOrg(ctx,
															inpDoc.getDocumentElement().getAttribute("ValidationID"),
															inpDoc.getDocumentElement().getAttribute("Domain"),
															inpDoc.getDocumentElement().getAttribute("CallingOrganizationCode"));
						if (oValidation == null) {
							YFCException ex = new YFCException("OMP921_MO03");
							ex.setAttribute("ValidationID", inpDoc.getDocumentElement().getAttribute("ValidationID"));
							ex.setAttribute("ValidationKey", inpDoc.getDocumentElement().getAttribute("ValidationKey"));
							throw ex;						
						}
						inpDoc.getDocumentElement().setAttribute("GroupName" ,oValidation.getConfiguration_Group());					
					}
					else {
						YFCException ex = new YFCException("YFS10364");
						ex.setAttribute("CallingOrganizationCode", inpDoc.getDocumentElement().getAttribute("CallingOrganizationCode"));
						ex.setAttribute("Domain", inpDoc.getDocumentElement().getAttribute("Domain"));
						ex.setAttribute("ValidationID", inpDoc.getDocumentElement().getAttribute("ValidationID"));
						ex.setAttribute("ValidationKey", inpDoc.getDocumentElement().getAttribute("ValidationKey"));
						throw ex;
					}
				}				
			}
			YFCElement docEle = inpDoc.getDocumentElement();			
			// When the input has no ValidationKey attribute, the query is restricted to rows whose
			// key is not null. An attribute that is present but empty counts as present and leaves
			// the query unrestricted.
			if (!docEle.hasAttribute("ValidationKey"))
					docEle.setAttribute("ValidationKeyQryType", "NOTNULL");					
			YCPTemplateManager.getInstance().setEntityTemplate(ctx,"getOverriddenRuleList",inpDoc, "listOverriddenRule");
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx,"listOverriddenRule",inpDoc,(YFCElement) null);
			return outDoc.getDocument();
		}finally{
			cat.endTimer("getOverriddenRuleList");
		}
	}			
}
