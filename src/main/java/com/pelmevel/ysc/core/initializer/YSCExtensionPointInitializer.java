/*
 * Wires the YSC module's handlers into the platform's extension-point registry when the module
 * starts. initialize is the single entry point: it first warms two rule caches (only inside an app
 * server), then, inside a named timer, registers handlers under string keys. Table hooks are keyed
 * by table or DBHome class name plus a phase such as BEFORE_UPDATE. Order matters only where the
 * code shows it: an after-write change-tracking handler goes on every entity, the GDPR handlers
 * only when a property enables them, two private helpers add the change-project and
 * approval/validation groups, and a metric extractor goes to a separate registry.
 */
package com.pelmevel.ysc.core.initializer;

import com.ibm.sterling.Utils;
import com.ibm.sterling.afc.services.provider.success360.MetricExtractionExtensionRegistry;
import com.pelmevel.ycp.core.YCPAppSingleTon;
import com.pelmevel.ycp.core.YCPExtensionPointRegistry;
import com.pelmevel.ycp.servlets.extensions.impl.ycp.YCPAddFactsCognosServletEP;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.mdm.YFCModuleInitializer;
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.ysc.business.extensions.impl.success360.YSCBIUserAudit;
import com.pelmevel.ysc.business.extensions.impl.ycp.YSCSCPlatformBeforeTaskQueueInsertEP;
import com.pelmevel.ysc.business.extensions.impl.ycp.YSCSCPlatformServeltAuthEP;
import com.pelmevel.ysc.business.extensions.impl.ysc.YSCAfterGetXmlInboxEP;
import com.pelmevel.ysc.business.extensions.impl.ysc.YSCAfterGetXmlShipNodeEP;
import com.pelmevel.ysc.business.extensions.impl.ysc.YSCAfterInsertCanShipNodeBeUpdatedEP;
import com.pelmevel.ysc.business.extensions.impl.ysc.YSCBeforeCommonCodeAttributeEP;
import com.pelmevel.ysc.business.extensions.impl.ysc.YSCBeforeInsertNoKeyGenPersonInfoEP;
import com.pelmevel.ysc.business.extensions.impl.ysc.YSCBeforeInsertOrUpdateCustomerAnalyticsEP;
import com.pelmevel.ysc.business.extensions.impl.ysc.YSCBeforeInsertOrUpdateCustomerGradeEP;
import com.pelmevel.ysc.business.extensions.impl.ysc.YSCBeforeReadXmlInboxEP;
import com.pelmevel.ysc.business.extensions.impl.ysc.YSCEnterpriseColonyMapEP;
import com.pelmevel.ysc.business.extensions.impl.ysc.YSCGDPRRestrictionHandlerEP;
import com.pelmevel.ysc.business.extensions.impl.ysc.YSCGetColoniesForEnterpriseEP;
import com.pelmevel.ysc.business.extensions.impl.ysc.YSCSCPlatformBeforeAsynReqInsertEP;
import com.pelmevel.ysc.business.extensions.impl.ysc.YSCSCPlatformBeforeInsertOrUpdateAdditionalAttributeEP;
import com.pelmevel.ysc.business.extensions.impl.ysc.YSCSCPlatformBeforeReadXmlShipNodeEP;
import com.pelmevel.ysc.business.extensions.impl.ysc.YSCValidateBeforeDeleteCommonCodeEP;
import com.pelmevel.ysc.config.YSCOverriddenRulesCacheManager;
import com.pelmevel.ysc.config.YSCValidationRulesCacheManager;
import com.pelmevel.ysc.ep.YSCAgentColonyFilterEP;
import com.pelmevel.ysc.ep.YSCApprovalPlanEP;
import com.pelmevel.ysc.ep.YSCContextUserFactHandlerEP;
import com.pelmevel.ysc.ep.YSCOrderApprovalRuleEP;
import com.pelmevel.ysc.ep.YSCValidationDomainEP;
import com.pelmevel.ysc.ep.YSCValidationEP;
import com.pelmevel.ysc.ep.YSCValidationRuleEP;
import com.pelmevel.ysc.ep.changeproject.YSCChangeProjectApproverEP;
import com.pelmevel.ysc.ep.changeproject.YSCChangeProjectEP;
import com.pelmevel.ysc.ep.changeproject.YSCChangeRequestAssignmentEP;
import com.pelmevel.ysc.ep.changeproject.YSCChangeRequestEP;
import com.pelmevel.ysc.ep.changeproject.YSCChangeRequestUserEP;
import com.pelmevel.ysc.ep.changeproject.YSCPostInitializationEPImpl;

/**
 * Extension point initializer for YSC
 */
public class YSCExtensionPointInitializer implements YFCModuleInitializer {
    /**
     * Static logger whose beginTimer/endTimer pairs, matched by name, time initialize and
     * registerChangeProjectManagementEPs.
     */
    private static YFCLogCategory cat = YFCLogCategory.instance(YSCExtensionPointInitializer.class);

    /**
     * Holds no state beyond the static logger; all work happens in initialize.
     */
    public YSCExtensionPointInitializer() {
    }

    /**
     * Every registerExtension call below passes a fresh handler instance, so a key that several
     * calls share (or one class used under several keys) never shares an object between
     * registrations.
     */
    @Override
    public void initialize() {
        
        // Runs before the timer starts, so cache warm-up time is not counted in the initialize
        // timing.
        initMgrOvrRuleCaches();
        
        cat.beginTimer("YSCExtensionPointInitializer.initialize");
        // The one registry instance fetched here is also handed to both private helpers. In the
        // loop that follows, String.matches needs the whole table name to fit the pattern, and the
        // trailing .* also catches child tables such as YFS_CHANGE_PROJECT_APPROVER; a matching
        // table gets an empty array and so no registration. A table such as YFS_ORDER_HEADER with
        // class name C gets three keys: dbclasses.CDBHome.AFTER_DB_INSERT, AFTER_DB_UPDATE and
        // AFTER_DB_DELETE.
        YCPExtensionPointRegistry epr = YCPExtensionPointRegistry.getInstance();
        // Change project tracking after the writes of every table but the tracking's own (entity
        // changes and locks, change projects and requests).
        for (com.pelmevel.tools.entityguru.generator.Entity e : com.pelmevel.yfc.dblayer.dbi.YFCEntityRepositoryImpl.getInstance().getEntities())
            for (String op : e.getTableName().matches("YFS_(ENTITY_CHANGE|ENTITY_LOCK|CHANGE_PROJECT.*|CHANGE_REQUEST.*)") ? new String[0] : new String[] { "INSERT", "UPDATE", "DELETE" })
                epr.registerExtension("dbclasses." + e.getClassName() + "DBHome.AFTER_DB_" + op, new com.pelmevel.ysc.ep.changeproject.YSCEntityChangeEP());

        //register SC Platform extensions
        epr.registerExtension("dbclasses.YFS_Ship_Node.BEFORE_READ_XML", new YSCSCPlatformBeforeReadXmlShipNodeEP());
        // Ship nodes get a read hook before and a post-processing hook after their XML is
        // produced.
        epr.registerExtension("dbclasses.YFS_Ship_Node.AFTER_GET_XML", new YSCAfterGetXmlShipNodeEP());
        // The same handler class goes on both insert paths, with and without key generation, so a
        // ship node insert reaches it whichever path is used.
        epr.registerExtension("dbclasses.YFS_Ship_Node.AFTER_INSERT",
                              new YSCAfterInsertCanShipNodeBeUpdatedEP());
        epr.registerExtension("dbclasses.YFS_Ship_Node.AFTER_INSERT_NO_KEY_GEN",
                              new YSCAfterInsertCanShipNodeBeUpdatedEP());
        // One handler class covers both the no-key-gen insert and the update of additional
        // attributes; the plain BEFORE_INSERT key is not registered here.
        epr.registerExtension("dbclasses.YFS_Additional_Attribute.BEFORE_INSERT_NO_KEY_GEN",
                              new YSCSCPlatformBeforeInsertOrUpdateAdditionalAttributeEP());
        epr.registerExtension("dbclasses.YFS_Additional_Attribute.BEFORE_UPDATE",
                              new YSCSCPlatformBeforeInsertOrUpdateAdditionalAttributeEP());
        // Runs before a common code row is deleted.
        epr.registerExtension("dbclasses.YFS_Common_Code.BEFORE_DELETE",
                              new YSCValidateBeforeDeleteCommonCodeEP());


        //register YCP extensions
        epr.registerExtension("ServletFactContext.EP_ADD_SERVLET_FACTS",
                              new YCPAddFactsCognosServletEP());
        // Hook for adding per-user facts, keyed by a utility name rather than a table.
        epr.registerExtension("ColonyUtil.EP_ADD_FACTS_FOR_USER",
                              new YSCContextUserFactHandlerEP());
        // Only the no-key-gen insert of person info is hooked here; GDPR hooks on the same table
        // come later and only when enabled.
        epr.registerExtension("dbclasses.YFS_Person_Info.BEFORE_INSERT_NO_KEY_GEN",
                              new YSCBeforeInsertNoKeyGenPersonInfoEP());
        // Update, delete and no-key-gen insert of common code attributes all go to one handler
        // class.
        epr.registerExtension("dbclasses.YFS_Common_Code_Attribute.BEFORE_UPDATE",
                              new YSCBeforeCommonCodeAttributeEP());
        epr.registerExtension("dbclasses.YFS_Common_Code_Attribute.BEFORE_DELETE",
                              new YSCBeforeCommonCodeAttributeEP());
        epr.registerExtension("dbclasses.YFS_Common_Code_Attribute.BEFORE_INSERT_NO_KEY_GEN",
                              new YSCBeforeCommonCodeAttributeEP());
        // Colony/enterprise filtering hook, keyed by filter context name.
        epr.registerExtension("ColonyEnterpriseFilterContext.EP_COLONY_ENTERPRISE_FILTER",
                              new YSCAgentColonyFilterEP());
        // YSCNodeValidationEx has no import, so it resolves from this same package.
        epr.registerExtension("YCP_VALIDATE_PARENT_ORGANIZATION",
                              new YSCNodeValidationEx());

        //Customer Grade
        epr.registerExtension("dbclasses.YFS_Customer_Grade.BEFORE_INSERT",
                              new YSCBeforeInsertOrUpdateCustomerGradeEP());
        // Customer grade gets the same handler class for both insert and update.
        epr.registerExtension("dbclasses.YFS_Customer_Grade.BEFORE_UPDATE",
                              new YSCBeforeInsertOrUpdateCustomerGradeEP());
        
        //Customer Analytics
        epr.registerExtension("dbclasses.YFS_Customer_Analytics.BEFORE_INSERT",
                              new YSCBeforeInsertOrUpdateCustomerAnalyticsEP());
        // As with customer grade, insert and update share one handler class.
        epr.registerExtension("dbclasses.YFS_Customer_Analytics.BEFORE_UPDATE",
                              new YSCBeforeInsertOrUpdateCustomerAnalyticsEP());
                
        //YCP Service Layer
        epr.registerExtension("ServletAuthEP",
                              new YSCSCPlatformServeltAuthEP());
        
        //Inbox
        epr.registerExtension("dbclasses.YFS_Inbox.AFTER_GET_XML", new YSCAfterGetXmlInboxEP());
        // Inbox mirrors the ship node pattern: a before-read hook plus an after-get-XML hook.
        epr.registerExtension("dbclasses.YFS_Inbox.BEFORE_READ_XML",
                                  new YSCBeforeReadXmlInboxEP());
        
        //enterprise colony map 
        epr.registerExtension("dbclasses.YFS_Organization.AFTER_INSERT",
                              new YSCEnterpriseColonyMapEP());
        // Organization is hooked after insert but before update and delete.
        epr.registerExtension("dbclasses.YFS_Organization.BEFORE_UPDATE",
                              new YSCEnterpriseColonyMapEP());
        // Delete of an organization also reaches the colony map handler.
        epr.registerExtension("dbclasses.YFS_Organization.BEFORE_DELETE",
                              new YSCEnterpriseColonyMapEP());
        
        //gdpr
        if (Utils.isTrue(YFCConfigurator.getInstance().getProperty("gdpr.enabled"))) {
            // This block registers eight handlers only when Utils.isTrue accepts the gdpr.enabled
            // property; otherwise none of these keys get the GDPR handler. Four are AFTER_GET_XML
            // hooks on the entity keys.
            epr.registerExtension("dbclasses.YFS_Person_Info.AFTER_GET_XML",
            new YSCGDPRRestrictionHandlerEP());
        
        epr.registerExtension("dbclasses.YFS_Customer_Payment_Method.AFTER_GET_XML",
                              new YSCGDPRRestrictionHandlerEP());
            epr.registerExtension("dbclasses.YFS_Customer_Contact.AFTER_GET_XML",
                              new YSCGDPRRestrictionHandlerEP());
            epr.registerExtension("dbclasses.PLT_Auth_Answer.AFTER_GET_XML",
                              new YSCGDPRRestrictionHandlerEP());
            // The other four hook deletes at the DBHome level (BEFORE_DB_DELETE) for the same four
            // tables whose XML output is hooked above.
            epr.registerExtension("dbclasses.YFS_Person_InfoDBHome.BEFORE_DB_DELETE",
                                              new YSCGDPRRestrictionHandlerEP());
            epr.registerExtension("dbclasses.YFS_Customer_Payment_MethodDBHome.BEFORE_DB_DELETE",
                                              new YSCGDPRRestrictionHandlerEP());
            epr.registerExtension("dbclasses.YFS_Customer_ContactDBHome.BEFORE_DB_DELETE",
                                              new YSCGDPRRestrictionHandlerEP());
            epr.registerExtension("dbclasses.PLT_Auth_AnswerDBHome.BEFORE_DB_DELETE",
                                              new YSCGDPRRestrictionHandlerEP());
        }
        // From here on, registration no longer depends on the GDPR property.
        epr.registerExtension("enterpriseColonyUtils.getColoniesForEnterprise", new YSCGetColoniesForEnterpriseEP());
        // Both DBHome-level insert hooks run before the row is written to the database.
        epr.registerExtension("dbclasses.YFS_Asyncronous_RequestDBHome.BEFORE_DB_INSERT", new YSCSCPlatformBeforeAsynReqInsertEP());
    	epr.registerExtension("dbclasses.YFS_Task_QueueDBHome.BEFORE_DB_INSERT", new YSCSCPlatformBeforeTaskQueueInsertEP());
        
        //Change Project Management
        registerChangeProjectManagementEPs(epr);
        
        //Approval Validation
        registerApprovalValidationEPs(epr);
        
        //Success360 Extensions
        MetricExtractionExtensionRegistry meer = MetricExtractionExtensionRegistry.getInstance();
        // Success360 metric extraction uses its own registry, keyed by the metric name BIUsers,
        // not the extension-point registry.
        meer.registerExtension("BIUsers", new YSCBIUserAudit());
        
        // Closes the timer opened before registration; the name must match the beginTimer call
        // exactly.
        cat.endTimer("YSCExtensionPointInitializer.initialize");
    }

    /**
     * Called after the change-project group; registers hooks on approval plans, order approval
     * rules, validations, validation rules and validation domains.
     */
    private void registerApprovalValidationEPs(YCPExtensionPointRegistry epr) {
        epr.registerExtension("dbclasses.YFS_Approval_Plan.BEFORE_INSERT",
                              new YSCApprovalPlanEP());
        epr.registerExtension("dbclasses.YFS_Approval_Plan.BEFORE_UPDATE",
                              new YSCApprovalPlanEP());
        // Approval plans are guarded on all three writes: insert, update and delete.
        epr.registerExtension("dbclasses.YFS_Approval_Plan.BEFORE_DELETE",
                              new YSCApprovalPlanEP());
                              
        // YFS_Order_Approval_Rule 
        epr.registerExtension("dbclasses.YFS_Order_Approval_RuleDBHome.BEFORE_DB_INSERT",
                              new YSCOrderApprovalRuleEP());
        // Order approval rules mix forms: insert and update are hooked at the DBHome level,
        // reading at the entity level.
        epr.registerExtension("dbclasses.YFS_Order_Approval_RuleDBHome.BEFORE_DB_UPDATE",
                              new YSCOrderApprovalRuleEP());
        epr.registerExtension("dbclasses.YFS_Order_Approval_Rule.BEFORE_READ_XML",
                              new YSCOrderApprovalRuleEP());
        
        // Validations get insert, update and delete hooks, one handler class for all three.
        epr.registerExtension("dbclasses.YFS_Validation.BEFORE_INSERT",
                              new YSCValidationEP());
        epr.registerExtension("dbclasses.YFS_Validation.BEFORE_UPDATE",
                              new YSCValidationEP());
        epr.registerExtension("dbclasses.YFS_Validation.BEFORE_DELETE",
                              new YSCValidationEP());
        
        // Validation rules get insert and update plus a before-read hook, but no delete hook.
        epr.registerExtension("dbclasses.YFS_Validation_Rule.BEFORE_INSERT",
                              new YSCValidationRuleEP());
        epr.registerExtension("dbclasses.YFS_Validation_Rule.BEFORE_UPDATE",
                              new YSCValidationRuleEP());
        // Before-read hook, the same class used for the write hooks above.
        epr.registerExtension("dbclasses.YFS_Validation_Rule.BEFORE_READ_XML",
                              new YSCValidationRuleEP());
        
        // Validation domains are hooked only on insert and update.
        epr.registerExtension("dbclasses.YFS_Validation_Domain.BEFORE_INSERT",
                              new YSCValidationDomainEP());
        epr.registerExtension("dbclasses.YFS_Validation_Domain.BEFORE_UPDATE",
                              new YSCValidationDomainEP());
                              
    }

    /**
     * These before-write hooks cover the change-project and change-request tables, which the
     * after-write tracking loop in initialize leaves out. Runs under its own timer, nested inside
     * the initialize timer.
     */
    private void registerChangeProjectManagementEPs(YCPExtensionPointRegistry epr) {
        cat.beginTimer("registerChangeProjectManagementEPs");
        // A post-initialization hook, keyed by a fixed name rather than a table.
        epr.registerExtension("POST_INITIALIZATION_EP",
                              new YSCPostInitializationEPImpl());
        epr.registerExtension("dbclasses.YFS_Change_Project.BEFORE_INSERT",
                              new YSCChangeProjectEP());
        epr.registerExtension("dbclasses.YFS_Change_Project.BEFORE_UPDATE",
                              new YSCChangeProjectEP());
        epr.registerExtension("dbclasses.YFS_Change_Project.BEFORE_DELETE",
                              new YSCChangeProjectEP());

        // Project approvers get insert and update hooks but no delete hook.
        epr.registerExtension("dbclasses.YFS_Change_Project_Approver.BEFORE_INSERT",
                              new YSCChangeProjectApproverEP());
        epr.registerExtension("dbclasses.YFS_Change_Project_Approver.BEFORE_UPDATE",
                              new YSCChangeProjectApproverEP());

        // Change requests get all three write hooks.
        epr.registerExtension("dbclasses.YFS_Change_Request.BEFORE_INSERT",
                              new YSCChangeRequestEP());
        epr.registerExtension("dbclasses.YFS_Change_Request.BEFORE_UPDATE",
                              new YSCChangeRequestEP());
        epr.registerExtension("dbclasses.YFS_Change_Request.BEFORE_DELETE",
                              new YSCChangeRequestEP());

        // Request assignments are hooked on insert and update only.
        epr.registerExtension("dbclasses.YFS_Change_Request_Assignment.BEFORE_INSERT",
                              new YSCChangeRequestAssignmentEP());
        epr.registerExtension("dbclasses.YFS_Change_Request_Assignment.BEFORE_UPDATE",
                              new YSCChangeRequestAssignmentEP());

        // Request users get insert, update and delete hooks.
        epr.registerExtension("dbclasses.YFS_Change_Request_User.BEFORE_INSERT",
                              new YSCChangeRequestUserEP());
        epr.registerExtension("dbclasses.YFS_Change_Request_User.BEFORE_UPDATE",
                              new YSCChangeRequestUserEP());
        epr.registerExtension("dbclasses.YFS_Change_Request_User.BEFORE_DELETE",
                              new YSCChangeRequestUserEP());
        // Timer name matches the beginTimer call at the top of this method.
        cat.endTimer("registerChangeProjectManagementEPs");
    }

        
    /**
     * Outside an app server nothing is done. Inside one, the getInstance results are discarded, so
     * the calls matter only for what each getInstance does on first use.
     */
    private void initMgrOvrRuleCaches() {
        if (YCPAppSingleTon.isInAppServer()) {
            YSCValidationRulesCacheManager.getInstance();
            YSCOverriddenRulesCacheManager.getInstance();
        }
    }

}
