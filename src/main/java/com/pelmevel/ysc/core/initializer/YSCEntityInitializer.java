/*
 * Registers this module's entity APIs, callbacks and extension points with the platform's shared
 * registries at startup. The entry point is initialize, which calls the private initialize helpers
 * in a fixed order. Most helpers hand anonymous callback objects to static registries, which
 * invoke them later with a live context during API calls, queries or database events. The only
 * state in the class is the static _initialized flag, which makes a second successful call a
 * no-op. The entity map must be filled before it is passed to YCPEntityApi, and the data security
 * step can throw and abort everything after it.
 */
package com.pelmevel.ysc.core.initializer;

import com.ibm.sterling.afc.colony.util.EntityShardUtil;
import com.ibm.sterling.afc.colony.util.PreviousShardResolver;
import com.pelmevel.app.config.ConfigServletExtensions;
import com.pelmevel.shared.dbclasses.YFS_ActivityDBHome;
import com.pelmevel.shared.dbclasses.YFS_Additional_AttributeDBHome;
import com.pelmevel.shared.dbclasses.YFS_Answer_Capacity_ImpactDBHome;
import com.pelmevel.shared.dbclasses.YFS_Answer_OptionDBHome;
import com.pelmevel.shared.dbclasses.YFS_Approval_GroupDBHome;
import com.pelmevel.shared.dbclasses.YFS_Approval_PlanDBHome;
import com.pelmevel.shared.dbclasses.YFS_Asyncronous_RequestDBHome;
import com.pelmevel.shared.dbclasses.YFS_Attr_Allowed_ValueDBHome;
import com.pelmevel.shared.dbclasses.YFS_AttributeDBHome;
import com.pelmevel.shared.dbclasses.YFS_Attribute_DomainDBHome;
import com.pelmevel.shared.dbclasses.YFS_Attribute_GroupDBHome;
import com.pelmevel.shared.dbclasses.YFS_Awaiting_IndexDBHome;
import com.pelmevel.shared.dbclasses.YFS_BarCode_TranslationDBHome;
import com.pelmevel.shared.dbclasses.YFS_Base_Activity_GroupDBHome;
import com.pelmevel.shared.dbclasses.YFS_Base_Config_TaskDBHome;
import com.pelmevel.shared.dbclasses.YFS_BatchDBHome;
import com.pelmevel.shared.dbclasses.YFS_Batch_HDBHome;
import com.pelmevel.shared.dbclasses.YFS_Batch_RuleDBHome;
import com.pelmevel.shared.dbclasses.YFS_Buyer_InstructionDBHome;
import com.pelmevel.shared.dbclasses.YFS_CarrierDBHome;
import com.pelmevel.shared.dbclasses.YFS_Carrier_Adapter_ImplDBHome;
import com.pelmevel.shared.dbclasses.YFS_Carrier_ServiceDBHome;
import com.pelmevel.shared.dbclasses.YFS_Carrier_Service_DowDBHome;
import com.pelmevel.shared.dbclasses.YFS_Carrier_Service_OverrideDBHome;
import com.pelmevel.shared.dbclasses.YFS_Change_ProjectDBHome;
import com.pelmevel.shared.dbclasses.YFS_Change_Project_ApproverDBHome;
import com.pelmevel.shared.dbclasses.YFS_Change_RequestDBHome;
import com.pelmevel.shared.dbclasses.YFS_Change_Request_AssignmentDBHome;
import com.pelmevel.shared.dbclasses.YFS_Change_Request_UserDBHome;
import com.pelmevel.shared.dbclasses.YFS_Charge_CategoryDBHome;
import com.pelmevel.shared.dbclasses.YFS_Charge_NameDBHome;
import com.pelmevel.shared.dbclasses.YFS_Class_Item_AttrDBHome;
import com.pelmevel.shared.dbclasses.YFS_Component_StatusDBHome;
import com.pelmevel.shared.dbclasses.YFS_CustomerDBHome;
import com.pelmevel.shared.dbclasses.YFS_Customer_Additional_AddressDBHome;
import com.pelmevel.shared.dbclasses.YFS_Customer_AnalyticsDBHome;
import com.pelmevel.shared.dbclasses.YFS_Customer_AssignmentDBHome;
import com.pelmevel.shared.dbclasses.YFS_Customer_Assignment_LookupDBHome;
import com.pelmevel.shared.dbclasses.YFS_Customer_ContactDBHome;
import com.pelmevel.shared.dbclasses.YFS_Customer_GradeDBHome;
import com.pelmevel.shared.dbclasses.YFS_Customer_Payment_MethodDBHome;
import com.pelmevel.shared.dbclasses.YFS_Customer_Sch_PreferenceDBHome;
import com.pelmevel.shared.dbclasses.YFS_Customer_Slot_PreferenceDBHome;
import com.pelmevel.shared.dbclasses.YFS_Customer_SubscriptionDBHome;
import com.pelmevel.shared.dbclasses.YFS_Customer_Subscription_PriceDBHome;
import com.pelmevel.shared.dbclasses.YFS_Data_Access_Policy_OverrideDBHome;
import com.pelmevel.shared.dbclasses.YFS_Data_Access_Policy_RulesDBHome;
import com.pelmevel.shared.dbclasses.YFS_DeviceDBHome;
import com.pelmevel.shared.dbclasses.YFS_Device_Sub_TypeDBHome;
import com.pelmevel.shared.dbclasses.YFS_Device_TypeDBHome;
import com.pelmevel.shared.dbclasses.YFS_Device_Type_TemplateDBHome;
import com.pelmevel.shared.dbclasses.YFS_Enterprise_Colony_MapDBHome;
import com.pelmevel.shared.dbclasses.YFS_Entity_Attribute_DomainDBHome;
import com.pelmevel.shared.dbclasses.YFS_Entity_ChangeDBHome;
import com.pelmevel.shared.dbclasses.YFS_Entity_Custom_AttributeDBHome;
import com.pelmevel.shared.dbclasses.YFS_Entity_LockDBHome;
import com.pelmevel.shared.dbclasses.YFS_Index_StatusDBHome;
import com.pelmevel.shared.dbclasses.YFS_Index_SyncDBHome;
import com.pelmevel.shared.dbclasses.YFS_Inventory_Org_RelationshipDBHome;
import com.pelmevel.shared.dbclasses.YFS_ItemDBHome;
import com.pelmevel.shared.dbclasses.YFS_Label_FormatDBHome;
import com.pelmevel.shared.dbclasses.YFS_Label_PreferenceDBHome;
import com.pelmevel.shared.dbclasses.YFS_LoadDBHome;
import com.pelmevel.shared.dbclasses.YFS_Negotiation_HdrDBHome;
import com.pelmevel.shared.dbclasses.YFS_Node_NotificationDBHome;
import com.pelmevel.shared.dbclasses.YFS_Node_Notification_DowDBHome;
import com.pelmevel.shared.dbclasses.YFS_Node_Notification_PeriodDBHome;
import com.pelmevel.shared.dbclasses.YFS_Node_Service_Pickup_DowDBHome;
import com.pelmevel.shared.dbclasses.YFS_Node_Service_Pickup_OverrideDBHome;
import com.pelmevel.shared.dbclasses.YFS_NotesDBHome;
import com.pelmevel.shared.dbclasses.YFS_Order_Approval_RuleDBHome;
import com.pelmevel.shared.dbclasses.YFS_Order_ReleaseDBHome;
import com.pelmevel.shared.dbclasses.YFS_Order_Tag_DetmnDBHome;
import com.pelmevel.shared.dbclasses.YFS_Org_Group_OverrideDBHome;
import com.pelmevel.shared.dbclasses.YFS_Org_ThemeDBHome;
import com.pelmevel.shared.dbclasses.YFS_OrganizationDBHome;
import com.pelmevel.shared.dbclasses.YFS_Participant_NoteDBHome;
import com.pelmevel.shared.dbclasses.YFS_Payment_Card_TypeDBHome;
import com.pelmevel.shared.dbclasses.YFS_Payment_TypeDBHome;
import com.pelmevel.shared.dbclasses.YFS_Planned_TaskDBHome;
import com.pelmevel.shared.dbclasses.YFS_Planned_Task_CondDBHome;
import com.pelmevel.shared.dbclasses.YFS_Planned_Task_Cond_RsltDBHome;
import com.pelmevel.shared.dbclasses.YFS_Planned_Task_Cond_SetDBHome;
import com.pelmevel.shared.dbclasses.YFS_Print_AdapterDBHome;
import com.pelmevel.shared.dbclasses.YFS_Print_DocumentDBHome;
import com.pelmevel.shared.dbclasses.YFS_Printer_Type_Prnt_DocsDBHome;
import com.pelmevel.shared.dbclasses.YFS_ProductivityDBHome;
import com.pelmevel.shared.dbclasses.YFS_Productivity_ReferenceDBHome;
import com.pelmevel.shared.dbclasses.YFS_Productivity_TypeDBHome;
import com.pelmevel.shared.dbclasses.YFS_QuestionDBHome;
import com.pelmevel.shared.dbclasses.YFS_Receipt_HeaderDBHome;
import com.pelmevel.shared.dbclasses.YFS_RegionDBHome;
import com.pelmevel.shared.dbclasses.YFS_Region_DetailDBHome;
import com.pelmevel.shared.dbclasses.YFS_Region_LevelDBHome;
import com.pelmevel.shared.dbclasses.YFS_Region_Level_AssocDBHome;
import com.pelmevel.shared.dbclasses.YFS_Region_Match_PrefDBHome;
import com.pelmevel.shared.dbclasses.YFS_Region_SchemaDBHome;
import com.pelmevel.shared.dbclasses.YFS_Res_PoolDBHome;
import com.pelmevel.shared.dbclasses.YFS_SCACDBHome;
import com.pelmevel.shared.dbclasses.YFS_SCAC_And_ServiceDBHome;
import com.pelmevel.shared.dbclasses.YFS_SCAC_ExDBHome;
import com.pelmevel.shared.dbclasses.YFS_Scac_Adapter_SupportDBHome;
import com.pelmevel.shared.dbclasses.YFS_ShipmentDBHome;
import com.pelmevel.shared.dbclasses.YFS_Sync_DB_ExportDBHome;
import com.pelmevel.shared.dbclasses.YFS_Sync_DB_ImportDBHome;
import com.pelmevel.shared.dbclasses.YFS_Sync_ProfileDBHome;
import com.pelmevel.shared.dbclasses.YFS_Sync_Profile_SubscriptionDBHome;
import com.pelmevel.shared.dbclasses.YFS_Sync_SubscriptionDBHome;
import com.pelmevel.shared.dbclasses.YFS_Sync_TargetDBHome;
import com.pelmevel.shared.dbclasses.YFS_TaskDBHome;
import com.pelmevel.shared.dbclasses.YFS_Task_HDBHome;
import com.pelmevel.shared.dbclasses.YFS_Task_ReferenceDBHome;
import com.pelmevel.shared.dbclasses.YFS_Task_TypeDBHome;
import com.pelmevel.shared.dbclasses.YFS_Task_Type_Res_PoolDBHome;
import com.pelmevel.shared.dbclasses.YFS_Transformation_ConfigDBHome;
import com.pelmevel.shared.dbclasses.YFS_Transformation_HeaderDBHome;
import com.pelmevel.shared.dbclasses.YFS_Transformation_Header_LocaleDBHome;
import com.pelmevel.shared.dbclasses.YFS_Upload_JobDBHome;
import com.pelmevel.shared.dbclasses.YFS_Upload_Job_RecordDBHome;
import com.pelmevel.shared.dbclasses.YFS_User_DelegateDBHome;
import com.pelmevel.shared.dbclasses.YFS_User_Printer_PreferenceDBHome;
import com.pelmevel.shared.dbclasses.YFS_User_Task_TypeDBHome;
import com.pelmevel.shared.dbclasses.YFS_User_Tran_ConstraintsDBHome;
import com.pelmevel.shared.dbclasses.YFS_ValidationDBHome;
import com.pelmevel.shared.dbclasses.YFS_Validation_DomainDBHome;
import com.pelmevel.shared.dbclasses.YFS_Validation_ReferenceDBHome;
import com.pelmevel.shared.dbclasses.YFS_Validation_RuleDBHome;
import com.pelmevel.shared.dbclasses.YFS_VendorDBHome;
import com.pelmevel.shared.dbclasses.YFS_Work_OrderDBHome;
import com.pelmevel.shared.dbi.YFS_Class_Item_Attr;
import com.pelmevel.shared.dbi.YFS_Customer;
import com.pelmevel.shared.dbi.YFS_Header_Charges;
import com.pelmevel.shared.dbi.YFS_Inbox;
import com.pelmevel.shared.dbi.YFS_Item;
import com.pelmevel.shared.dbi.YFS_Load;
import com.pelmevel.shared.dbi.YFS_Negotiation_Hdr;
import com.pelmevel.shared.dbi.YFS_Negotiation_Line;
import com.pelmevel.shared.dbi.YFS_Order_Header;
import com.pelmevel.shared.dbi.YFS_Order_Kit_Line;
import com.pelmevel.shared.dbi.YFS_Order_Line;
import com.pelmevel.shared.dbi.YFS_Order_Line_Schedule;
import com.pelmevel.shared.dbi.YFS_Order_Release;
import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.shared.dbi.YFS_Payment;
import com.pelmevel.shared.dbi.YFS_Receipt_Header;
import com.pelmevel.shared.dbi.YFS_Res_Pool;
import com.pelmevel.shared.dbi.YFS_Shipment;
import com.pelmevel.shared.dbi.YFS_Tax_Breakup;
import com.pelmevel.shared.dbi.YFS_Work_Order;
import com.pelmevel.shared.omp.OMPFactory;
import com.pelmevel.shared.vas.VASFactory;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ydm.YDMFactory;
import com.pelmevel.util.YFCUtils;
import com.pelmevel.ycp.api.YCPApiImpl;
import com.pelmevel.ycp.common.YCPConfigurationManager;
import com.pelmevel.ycp.common.YCPOrgConfiguration;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.ycp.core.YCPEntityApi;
import com.pelmevel.ycp.core.YCPExtensionPointRegistry;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.ycp.core.cache.YCPTransactionCacheManager;
import com.pelmevel.ycp.customdb.YFS_Base_Config_TaskImpl;
import com.pelmevel.ycp.customdb.YFS_InboxImpl;
import com.pelmevel.ycp.customdb.YFS_NotesImpl;
import com.pelmevel.ycp.customdb.YFS_OrganizationImpl;
import com.pelmevel.ycp.customdb.YFS_Ship_NodeImpl;
import com.pelmevel.ycp.customdb.YFS_Task_QueueImpl;
import com.pelmevel.ycp.datasecurity.PLTDataSecurityUtil;
import com.pelmevel.ycp.datasecurity.YCPDSExtensionPointRegistry;
import com.pelmevel.ycp.em.server.YCPInboxManager;
import com.pelmevel.ycp.gdpr.YCPGDPRDataManager;
import com.pelmevel.ycp.holdtype.YCPHoldTypeUtils;
import com.pelmevel.ycp.pm.server.YCPGetOrganizationListManager;
import com.pelmevel.ycp.pm.server.YCPOrganizationManager;
import com.pelmevel.ycp.pm.server.YCPStatusModifications;
import com.pelmevel.ycp.pm.ui.backend.YCPCustomModificationDescriptorRepos;
import com.pelmevel.ycp.pm.ui.backend.YCPRuleSetExtender;
import com.pelmevel.ycp.question.YCPAnswerSetUtil;
import com.pelmevel.ycp.sm.server.PLTLoginExtensionRegistry;
import com.pelmevel.ycp.ui.backend.YCPBackendUtils;
import com.pelmevel.ycp.ui.backend.YCPGenericMasterDataExtensions;
import com.pelmevel.ycp.wf.server.YCPStatusModification;
import com.pelmevel.ycp.wf.ui.backend.YCPDocumentTypesUtil;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.entityapi.YFCEntityApiImpl;
import com.pelmevel.yfc.mdm.YFCModuleInitializer;
import com.pelmevel.yfc.util.AppContextInfoUtil;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDataBuf;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.common.YFSRuleManager;
import com.pelmevel.yfs.core.YFSSystem;
import com.pelmevel.ysc.business.YSCOrgRelationshipHandler;
import com.pelmevel.ysc.business.datasync.YSCDataSyncCacheManager;
import com.pelmevel.ysc.core.accesspolicy.YSCDataAccessPolicyUtil;
import com.pelmevel.ysc.customdb.YFS_ActivityImpl;
import com.pelmevel.ysc.customdb.YFS_Additional_AttributeImpl;
import com.pelmevel.ysc.customdb.YFS_Answer_Capacity_ImpactImpl;
import com.pelmevel.ysc.customdb.YFS_Answer_OptionImpl;
import com.pelmevel.ysc.customdb.YFS_Approval_GroupImpl;
import com.pelmevel.ysc.customdb.YFS_Approval_PlanImpl;
import com.pelmevel.ysc.customdb.YFS_Asyncronous_RequestImpl;
import com.pelmevel.ysc.customdb.YFS_Attr_Allowed_ValueImpl;
import com.pelmevel.ysc.customdb.YFS_AttributeImpl;
import com.pelmevel.ysc.customdb.YFS_Attribute_DomainImpl;
import com.pelmevel.ysc.customdb.YFS_Attribute_GroupImpl;
import com.pelmevel.ysc.customdb.YFS_Awaiting_IndexImpl;
import com.pelmevel.ysc.customdb.YFS_BarCode_TranslationImpl;
import com.pelmevel.ysc.customdb.YFS_Base_Activity_GroupImpl;
import com.pelmevel.ysc.customdb.YFS_BatchImpl;
import com.pelmevel.ysc.customdb.YFS_Batch_RuleImpl;
import com.pelmevel.ysc.customdb.YFS_Buyer_InstructionImpl;
import com.pelmevel.ysc.customdb.YFS_CarrierImpl;
import com.pelmevel.ysc.customdb.YFS_Carrier_Adapter_ImplImpl;
import com.pelmevel.ysc.customdb.YFS_Carrier_ServiceImpl;
import com.pelmevel.ysc.customdb.YFS_Carrier_Service_DowImpl;
import com.pelmevel.ysc.customdb.YFS_Carrier_Service_OverrideImpl;
import com.pelmevel.ysc.customdb.YFS_Change_ProjectImpl;
import com.pelmevel.ysc.customdb.YFS_Change_Project_ApproverImpl;
import com.pelmevel.ysc.customdb.YFS_Change_RequestImpl;
import com.pelmevel.ysc.customdb.YFS_Change_Request_AssignmentImpl;
import com.pelmevel.ysc.customdb.YFS_Change_Request_UserImpl;
import com.pelmevel.ysc.customdb.YFS_Charge_CategoryImpl;
import com.pelmevel.ysc.customdb.YFS_Charge_NameImpl;
import com.pelmevel.ysc.customdb.YFS_Component_StatusImpl;
import com.pelmevel.ysc.customdb.YFS_CustomerImpl;
import com.pelmevel.ysc.customdb.YFS_Customer_Additional_AddressImpl;
import com.pelmevel.ysc.customdb.YFS_Customer_AnalyticsImpl;
import com.pelmevel.ysc.customdb.YFS_Customer_AssignmentImpl;
import com.pelmevel.ysc.customdb.YFS_Customer_Assignment_LookupImpl;
import com.pelmevel.ysc.customdb.YFS_Customer_ContactImpl;
import com.pelmevel.ysc.customdb.YFS_Customer_GradeImpl;
import com.pelmevel.ysc.customdb.YFS_Customer_Payment_MethodImpl;
import com.pelmevel.ysc.customdb.YFS_Customer_Sch_PreferenceImpl;
import com.pelmevel.ysc.customdb.YFS_Customer_Slot_PreferenceImpl;
import com.pelmevel.ysc.customdb.YFS_Customer_SubscriptionImpl;
import com.pelmevel.ysc.customdb.YFS_Customer_Subscription_PriceImpl;
import com.pelmevel.ysc.customdb.YFS_Data_Access_Policy_OverrideImpl;
import com.pelmevel.ysc.customdb.YFS_Data_Access_Policy_RulesImpl;
import com.pelmevel.ysc.customdb.YFS_DeviceImpl;
import com.pelmevel.ysc.customdb.YFS_Device_Sub_TypeImpl;
import com.pelmevel.ysc.customdb.YFS_Device_TypeImpl;
import com.pelmevel.ysc.customdb.YFS_Device_Type_TemplateImpl;
import com.pelmevel.ysc.customdb.YFS_Enterprise_Colony_MapImpl;
import com.pelmevel.ysc.customdb.YFS_Entity_Attribute_DomainImpl;
import com.pelmevel.ysc.customdb.YFS_Entity_ChangeImpl;
import com.pelmevel.ysc.customdb.YFS_Entity_Custom_AttributeImpl;
import com.pelmevel.ysc.customdb.YFS_Entity_LockImpl;
import com.pelmevel.ysc.customdb.YFS_Index_StatusImpl;
import com.pelmevel.ysc.customdb.YFS_Index_SyncImpl;
import com.pelmevel.ysc.customdb.YFS_Inventory_Org_RelationshipImpl;
import com.pelmevel.ysc.customdb.YFS_Label_FormatImpl;
import com.pelmevel.ysc.customdb.YFS_Label_PreferenceImpl;
import com.pelmevel.ysc.customdb.YFS_Node_NotificationImpl;
import com.pelmevel.ysc.customdb.YFS_Node_Notification_DowImpl;
import com.pelmevel.ysc.customdb.YFS_Node_Notification_PeriodImpl;
import com.pelmevel.ysc.customdb.YFS_Node_Service_Pickup_DowImpl;
import com.pelmevel.ysc.customdb.YFS_Node_Service_Pickup_OverrideImpl;
import com.pelmevel.ysc.customdb.YFS_Order_Approval_RuleImpl;
import com.pelmevel.ysc.customdb.YFS_Order_Tag_DetmnImpl;
import com.pelmevel.ysc.customdb.YFS_Org_Group_OverrideImpl;
import com.pelmevel.ysc.customdb.YFS_Org_ThemeImpl;
import com.pelmevel.ysc.customdb.YFS_Participant_NoteImpl;
import com.pelmevel.ysc.customdb.YFS_Payment_Card_TypeImpl;
import com.pelmevel.ysc.customdb.YFS_Payment_TypeImpl;
import com.pelmevel.ysc.customdb.YFS_Planned_TaskImpl;
import com.pelmevel.ysc.customdb.YFS_Planned_Task_CondImpl;
import com.pelmevel.ysc.customdb.YFS_Planned_Task_Cond_RsltImpl;
import com.pelmevel.ysc.customdb.YFS_Planned_Task_Cond_SetImpl;
import com.pelmevel.ysc.customdb.YFS_Print_AdapterImpl;
import com.pelmevel.ysc.customdb.YFS_Print_DocumentImpl;
import com.pelmevel.ysc.customdb.YFS_Printer_Type_Prnt_DocsImpl;
import com.pelmevel.ysc.customdb.YFS_ProductivityImpl;
import com.pelmevel.ysc.customdb.YFS_Productivity_ReferenceImpl;
import com.pelmevel.ysc.customdb.YFS_Productivity_TypeImpl;
import com.pelmevel.ysc.customdb.YFS_QuestionImpl;
import com.pelmevel.ysc.customdb.YFS_RegionImpl;
import com.pelmevel.ysc.customdb.YFS_Region_DetailImpl;
import com.pelmevel.ysc.customdb.YFS_Region_LevelImpl;
import com.pelmevel.ysc.customdb.YFS_Region_Level_AssocImpl;
import com.pelmevel.ysc.customdb.YFS_Region_Match_PrefImpl;
import com.pelmevel.ysc.customdb.YFS_Region_SchemaImpl;
import com.pelmevel.ysc.customdb.YFS_SCACImpl;
import com.pelmevel.ysc.customdb.YFS_SCAC_And_ServiceImpl;
import com.pelmevel.ysc.customdb.YFS_SCAC_ExImpl;
import com.pelmevel.ysc.customdb.YFS_Scac_Adapter_SupportImpl;
import com.pelmevel.ysc.customdb.YFS_Sync_DB_ExportImpl;
import com.pelmevel.ysc.customdb.YFS_Sync_DB_ImportImpl;
import com.pelmevel.ysc.customdb.YFS_Sync_ProfileImpl;
import com.pelmevel.ysc.customdb.YFS_Sync_SubscriptionImpl;
import com.pelmevel.ysc.customdb.YFS_Sync_TargetImpl;
import com.pelmevel.ysc.customdb.YFS_TaskImpl;
import com.pelmevel.ysc.customdb.YFS_Task_ReferenceImpl;
import com.pelmevel.ysc.customdb.YFS_Task_TypeImpl;
import com.pelmevel.ysc.customdb.YFS_Task_Type_Res_PoolImpl;
import com.pelmevel.ysc.customdb.YFS_Transformation_ConfigImpl;
import com.pelmevel.ysc.customdb.YFS_Transformation_HeaderImpl;
import com.pelmevel.ysc.customdb.YFS_Transformation_Header_LocaleImpl;
import com.pelmevel.ysc.customdb.YFS_Upload_JobImpl;
import com.pelmevel.ysc.customdb.YFS_Upload_Job_RecordImpl;
import com.pelmevel.ysc.customdb.YFS_User_DelegateImpl;
import com.pelmevel.ysc.customdb.YFS_User_Printer_PreferenceImpl;
import com.pelmevel.ysc.customdb.YFS_User_Task_TypeImpl;
import com.pelmevel.ysc.customdb.YFS_User_Tran_ConstraintsImpl;
import com.pelmevel.ysc.customdb.YFS_ValidationImpl;
import com.pelmevel.ysc.customdb.YFS_Validation_DomainImpl;
import com.pelmevel.ysc.customdb.YFS_Validation_ReferenceImpl;
import com.pelmevel.ysc.customdb.YFS_Validation_RuleImpl;
import com.pelmevel.ysc.customdb.YFS_VendorImpl;
import com.pelmevel.ysc.customdb.history.impl.YFS_Batch_HImpl;
import com.pelmevel.ysc.customdb.history.impl.YFS_Task_HImpl;
import com.pelmevel.ysc.ep.GenericMassageAPIInputEPImpl;
import com.pelmevel.ysc.ep.MassageAPIInputEPImpl;
import com.pelmevel.ysc.ep.MassageAPIOutputEPImpl;
import com.pelmevel.ysc.ep.MassageFactAPIInputEPImpl;
import com.pelmevel.ysc.ep.YSCCatalogOrganizationEPImpl;
import com.pelmevel.ysc.ep.YSCDocumentParamsEPImpl;
import com.pelmevel.ysc.ep.YSCEnterpriseEPImpl;
import com.pelmevel.ysc.ep.YSCHoldTypeEPImpl;
import com.pelmevel.ysc.ep.YSCHoldTypeTranEPImpl;
import com.pelmevel.ysc.ep.YSCInventoryOrgRelationshipEPImpl;
import com.pelmevel.ysc.ep.YSCLoginIDEPImpl;
import com.pelmevel.ysc.ep.YSCOrgEnterpriseEPImpl;
import com.pelmevel.ysc.ep.YSCOrganizationEPImpl;
import com.pelmevel.ysc.ep.YSCShipNodeEPImpl;
import com.pelmevel.ysc.ep.YSCUserEPImpl;
import com.pelmevel.ysc.util.YSCPreviousShardResolverImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implements the module initializer contract with no instance fields, so every effect lands in
 * static registries. Because the guard flag is static, a second instance calling initialize
 * returns early once any instance has finished successfully.
 */
public class YSCEntityInitializer implements YFCModuleInitializer  {
	
	/**
	 * Set to true only on the last line of initialize, after every registration has run. If any
	 * step throws first, the flag stays false and a later call runs all steps again from the
	 * start, including the ones that had already registered.
	 */
	private static boolean _initialized = false;
	
	/**
	 * Turns on data security only when the access-policy utility says processing is not ignored.
	 * Any failure is printed and then rethrown, so startup does not go on without it.
	 */
	private void initializeDataSecurity() {
		try {
			// A context built with the fixed values "SYSTEM" and "SYSTEM" is used only to ask the
			// access-policy utility whether processing is ignored. It is closed on the normal path
			// once that decision and any registrations are done.
			YFSContext ctx = new YCPContext("SYSTEM", "SYSTEM");
			// When the utility reports that data access processing is ignored, this whole block is
			// skipped. Data security then stays off, and the input-massaging extension inside the
			// block is not registered either.
			if(!YSCDataAccessPolicyUtil.getInstance(ctx).ignoreDataAccessProcessing(ctx)) {
				PLTDataSecurityUtil.getInstance().setDataSecurityExtensionEnabled(true);
				YCPDSExtensionPointRegistry dsepr = YCPDSExtensionPointRegistry.getInstance();
				// The same implementation, named by its fully qualified class name string, is
				// registered for eight before-hooks: list, update, insert, delete, count, select,
				// update-with-where and delete-with-where. The registry resolves the name itself,
				// so this class holds no compile-time reference to it.
				dsepr.setDefaultImplementation("beforeList", "com.pelmevel.ysc.ep.YSCDataSecurityEPImpl");
				dsepr.setDefaultImplementation("beforeUpdate", "com.pelmevel.ysc.ep.YSCDataSecurityEPImpl");
				dsepr.setDefaultImplementation("beforeInsert", "com.pelmevel.ysc.ep.YSCDataSecurityEPImpl");
				dsepr.setDefaultImplementation("beforeDelete", "com.pelmevel.ysc.ep.YSCDataSecurityEPImpl");
				dsepr.setDefaultImplementation("beforeCount", "com.pelmevel.ysc.ep.YSCDataSecurityEPImpl");
				dsepr.setDefaultImplementation("beforeSelect", "com.pelmevel.ysc.ep.YSCDataSecurityEPImpl");
				dsepr.setDefaultImplementation("beforeUpdateWithWhere", "com.pelmevel.ysc.ep.YSCDataSecurityEPImpl");
				dsepr.setDefaultImplementation("beforeDeleteWithWhere", "com.pelmevel.ysc.ep.YSCDataSecurityEPImpl");
				// A second pass registers the same class for five of those hooks with an extra
				// false argument. Insert, update and delete are left out of this pass. The effect
				// of the flag is decided inside the registry, so both passes should be kept
				// together if hooks are added or removed.
				dsepr.setDefaultImplementation("beforeList", "com.pelmevel.ysc.ep.YSCDataSecurityEPImpl", false);
				dsepr.setDefaultImplementation("beforeCount", "com.pelmevel.ysc.ep.YSCDataSecurityEPImpl", false);
				dsepr.setDefaultImplementation("beforeSelect", "com.pelmevel.ysc.ep.YSCDataSecurityEPImpl", false);
				dsepr.setDefaultImplementation("beforeUpdateWithWhere", "com.pelmevel.ysc.ep.YSCDataSecurityEPImpl", false);
				dsepr.setDefaultImplementation("beforeDeleteWithWhere", "com.pelmevel.ysc.ep.YSCDataSecurityEPImpl", false);
				// The property check is case-insensitive, and an absent property also registers,
				// because "N".equalsIgnoreCase(null) is false. For example, a value of "n" or "N"
				// skips the registration, while "Y", "" or no value at all register
				// MassageAPIInputEPImpl.
				if(!"N".equalsIgnoreCase(YFSSystem.getProperty("yfs.massageapiinput.registerextnpoint"))) {
					YCPExtensionPointRegistry epr = YCPExtensionPointRegistry.getInstance();
					epr.registerExtension("YCP_HANDLE_API_INPUT_EP", new MassageAPIInputEPImpl());
				}
			}
			ctx.close();
		} catch (Exception ex) {
		    ex.printStackTrace();
		    // Wrapping the exception in a RuntimeException propagates the failure out of
		    // initialize. As a result, the GDPR, shard resolver and extension point registrations
		    // that follow are never reached, and _initialized stays false.
		    throw new RuntimeException(ex);
		}
		
	}
	
	/**
	 * Registers a config servlet extender that adds one attribute to the user information element.
	 * That attribute is the catalog organization code of the given organization code, looked up by
	 * primary key.
	 */
	private void initializeUserInformation() {
		ConfigServletExtensions.addExtender(new ConfigServletExtensions.ConfigServletExtender() {
			public void addUserInformation(YFCElement root, YFSContext ctx, String organization) {
				
				String orgCode = "";
				// The organization parameter is used directly as the primary key. A missing row
				// gives null, which falls through to the literal fallback below.
				YFS_Organization org = YFS_OrganizationDBHome.getInstance().selectWithPK(ctx, organization);
				if (org != null) {
					orgCode = org.getCatalog_Organization_Code();
				} else {
					// Only a missing organization row triggers "DEFAULT". A row that exists but
					// has no catalog code passes its own value through unchanged.
					orgCode = "DEFAULT";
				}
				
				// The attribute is always written. For example, organization "ORG1" with catalog
				// code "CAT1" gives CatalogOrganizationCode="CAT1", and an unknown code gives
				// CatalogOrganizationCode="DEFAULT".
				root.setAttribute("CatalogOrganizationCode", orgCode);
			}
		});
	}
	
	/**
	 * Builds a filtered organization query, fetches every matching row ordered by code, and
	 * renders each row through the API template chosen by codeType. It wraps the results in one
	 * list element and imports that element into dataElement. The callers pass their own org code
	 * as thisOrgCode, so the requesting organization is left out of its own list.
	 */
	private void getSpecialOrganizationList(YFSContext ctx, YFCElement dataElement, String thisOrgCode, String codeType, String xmlName) {

		PLTQueryBuilder oPLT = new PLTQueryBuilder();
		String tranName = "list";
		
		// Each of the three codeType values selects one column equality and extends the template
		// transaction name. For example, "PricingOrganizationCode" gives the condition
		// ORGANIZATION_CODE = PRICING_ORGANIZATION_CODE and the transaction name
		// "listPricingOrganizationCode". Any other codeType adds no condition and leaves the name
		// as "list".
		if (YFCCommon.equals(codeType, "CustomerMasterOrganizationCode")) {
			oPLT.append(" ORGANIZATION_CODE  = CUSTOMER_MASTER_ORG_CODE ");
			tranName = tranName + "CustomerMasterOrganizationCode";
		}
		
		if (YFCCommon.equals(codeType, "PricingOrganizationCode")) {
			oPLT.append(" ORGANIZATION_CODE  = PRICING_ORGANIZATION_CODE ");
			tranName = tranName + "PricingOrganizationCode";
		}

		if (YFCCommon.equals(codeType, "StoreConfigOrganizationCode")) {
			// Unlike the other two types, the store config list also keeps every template
			// organization, even one whose store config code differs from its own code.
			oPLT.append(" (ORGANIZATION_CODE  = STORE_CONFIG_ORGANIZATION_CODE OR IS_TEMPLATE = 'Y') ");
			tranName = tranName + "StoreConfigOrganizationCode"; 
		}

		// Excludes the calling organization when its code is non-void. For example, thisOrgCode
		// "ORG1" appends AND ORGANIZATION_CODE <> 'ORG1' through the builder's string comparison.
		if (!YFCCommon.isVoid(thisOrgCode)) {
			oPLT.appendAND();
			oPLT.appendString("ORGANIZATION_CODE", "<>", thisOrgCode);
		}
		oPLT.appendOrderBy("ORGANIZATION_CODE");
		List aOrganization = new ArrayList();
		// Integer.MAX_VALUE is passed as the row limit, so the query returns every matching
		// organization rather than a page. The ArrayList created on the line above is replaced by
		// this result.
		aOrganization = YFS_OrganizationDBHome.getInstance().listWithWhere(ctx, oPLT, Integer.MAX_VALUE);
		
		// The template is looked up by the transaction name built above, with both remaining
		// arguments null. This template shapes which attributes each organization element carries.
		YFCDocument templateDoc = YCPTemplateManager.getInstance().getAPITemplate(ctx, tranName, null, null);
		
		// The root element name is the caller's xmlName with "s" appended, or "OrganizationList"
		// when xmlName is void. For example, "Organization" becomes "Organizations".
		if (!YFCCommon.isVoid(xmlName)) {
			xmlName = xmlName +"s";
		}
		else {
			xmlName = "OrganizationList";
		}
		YFCDocument listDoc = YFCDocument.createDocument(xmlName);
		YFCElement listElem = listDoc.getDocumentElement();
		
		// A null result from the query leaves the list element empty, but that empty element is
		// still imported into dataElement.
		if ( aOrganization != null ) {
			for (Iterator i = aOrganization.iterator(); i.hasNext();) {
				YFS_Organization oOrg = (YFS_Organization) i.next();
				
				// Elements are created in the list document's own owner document and then appended
				// there. The finished list is imported at the end because dataElement belongs to a
				// different document.
				YFCElement elem = oOrg.getXML(listElem.getOwnerDocument(), templateDoc.getDocumentElement());
				listElem.appendChild(elem);
			}
		}
		dataElement.appendChild(dataElement.importNode(listElem));
	}
	
	/**
	 * Adds three generic master-data extensions, one for each special organization list. Each
	 * extension claims exactly one table name by returning true after appending the list, and
	 * returns false for every other name so the registry can try other handlers.
	 */
	private void initializeOrganizationListMasterData() {
		
		YCPGenericMasterDataExtensions.addExtension(new YCPGenericMasterDataExtensions.Extension() {
			public boolean handleTableName(YFSContext ctx, String orgCode, String sName, String xmlName, String sCallingOrgCode, YFCElement eRoot) {
				// For example, sName "OrganizationForCustomer" with orgCode "ORG1" appends the
				// customer-master organizations other than ORG1, named from xmlName, under eRoot.
				// The sCallingOrgCode argument is not used.
				if (YFCObject.equals("OrganizationForCustomer", sName)) {
					getSpecialOrganizationList(ctx, eRoot, orgCode,"CustomerMasterOrganizationCode", xmlName);
					return true;
				}
				return false;
			}
		});
		
		YCPGenericMasterDataExtensions.addExtension(new YCPGenericMasterDataExtensions.Extension() {
			public boolean handleTableName(YFSContext ctx, String orgCode, String sName, String xmlName, String sCallingOrgCode, YFCElement eRoot) {
				if (YFCObject.equals("OrganizationForPricing", sName)) {
					getSpecialOrganizationList(ctx, eRoot, orgCode, "PricingOrganizationCode", xmlName);
					return true;
				}
				return false;
			}
		});		
		
		YCPGenericMasterDataExtensions.addExtension(new YCPGenericMasterDataExtensions.Extension() {
			public boolean handleTableName(YFSContext ctx, String orgCode, String sName, String xmlName, String sCallingOrgCode, YFCElement eRoot) {
				if (YFCObject.equals("OrganizationForStoreConfig", sName)) {
					getSpecialOrganizationList(ctx, eRoot, orgCode, "StoreConfigOrganizationCode", xmlName);
					return true;
				}
				return false;
			}
		});		
	}
	
	/**
	 * Maps four role codes to the input attribute names that the organization list manager checks.
	 * For example, "SELLER" is tied to the attribute "IsSeller".
	 */
	private void initializeOrgRole() {
		
		YCPGetOrganizationListManager.getInstance().registerOrgRole("BUYER", "IsBuyer");
		YCPGetOrganizationListManager.getInstance().registerOrgRole("SELLER", "IsSeller");
		YCPGetOrganizationListManager.getInstance().registerOrgRole("CARRIER", "IsCarrier");
		YCPGetOrganizationListManager.getInstance().registerOrgRole("TEMPLATE", "IsTemplate");
	}
	
	private void initializeOrgWhereClause() {
		
		// The extender returns SQL fragments that each start with " AND ", so the manager can
		// append them after its own conditions. An empty string means no extra filtering.
		YCPGetOrganizationListManager.getInstance().addExtender(new YCPGetOrganizationListManager.OrgListExtender() {
			public String getExtraWhereClause(YFSContext oEnv, YFCElement input) {
				String whereClause = "";
				// Each Only* flag that is true restricts the list to organizations that are their
				// own catalog, capacity or inventory organization. For example,
				// OnlyCatalogOrganizations="Y" alone, with GetTemplateOrganizations="Y", yields "
				// AND ORGANIZATION_CODE = CATALOG_ORGANIZATION_CODE ".
				if (input.getBooleanAttribute("OnlyCatalogOrganizations")) {
					whereClause += " AND ORGANIZATION_CODE = CATALOG_ORGANIZATION_CODE ";
				} 
				if (input.getBooleanAttribute("OnlyCapacityOrganizations")) {
					whereClause += " AND ORGANIZATION_CODE = CAPACITY_ORGANIZATION_CODE ";
				} 
				if (input.getBooleanAttribute("OnlyInventoryOrganizations")) {
					whereClause += " AND ORGANIZATION_CODE = INVENTORY_ORGANIZATION_CODE ";
				} 
				// Templates are filtered out unless GetTemplateOrganizations is present and true.
				// Even when filtered, a template is still kept if it is a seller, enterprise or
				// node. So an input with no attributes at all returns only the template clause.
				if (!input.hasAttribute("GetTemplateOrganizations") ||
					(input.hasAttribute("GetTemplateOrganizations") && !input.getBooleanAttribute("GetTemplateOrganizations"))) {
					whereClause += " AND (IS_TEMPLATE IS NULL OR IS_TEMPLATE = 'N' OR " +
							"(IS_TEMPLATE = 'Y' AND (IS_SELLER = 'Y' OR IS_ENTERPRISE = 'Y' OR IS_NODE = 'Y'))) ";
				}
				return whereClause;
			}
		});
	}
	
	/**
	 * Registers six organization levels used by the configuration manager. Five of them follow one
	 * rule: read the organization, read one of its related organization codes, and add that
	 * related organization to the configuration. A void orgCode adds nothing and returns.
	 */
	private void initializeOrganizationLevel() {
		YCPConfigurationManager.registerOrganizationLevel("CatalogOrg", new YCPConfigurationManager.OrgLevelConfig() {
			public void setOrganizationForLevel(YFCDBContext oEnv, YCPOrgConfiguration oOrgConfig, String orgCode) {
				if (YFCCommon.isVoid(orgCode)) {
					return;
				}
				YFS_Organization oOrg = YCPFactory.getInstance().getOrganization((YFSContext) oEnv, orgCode);
				// The related organization is read through the factory by the code stored on the
				// first organization. For example, ORG1 with catalog code CAT1 adds CAT1's record
				// to oOrgConfig.
				YFS_Organization oCatOrg = YCPFactory.getInstance().getOrganization((YFSContext) oEnv, oOrg.getCatalog_Organization_Code());
				oOrgConfig.addOrg(oCatOrg);
			}			
		});
		YCPConfigurationManager.registerOrganizationLevel("InventoryOrg", new YCPConfigurationManager.OrgLevelConfig() {
			public void setOrganizationForLevel(YFCDBContext oEnv, YCPOrgConfiguration oOrgConfig, String orgCode) {
				if (YFCCommon.isVoid(orgCode)) {
					return;
				}
				YFS_Organization oOrg = YCPFactory.getInstance().getOrganization((YFSContext) oEnv, orgCode);
				YFS_Organization oInvOrg = YCPFactory.getInstance().getOrganization((YFSContext) oEnv, oOrg.getInventory_Organization_Code());
				oOrgConfig.addOrg(oInvOrg);
			}			
		});
		YCPConfigurationManager.registerOrganizationLevel("CapacityOrg", new YCPConfigurationManager.OrgLevelConfig() {
			public void setOrganizationForLevel(YFCDBContext oEnv, YCPOrgConfiguration oOrgConfig, String orgCode) {
				if (YFCCommon.isVoid(orgCode)) {
					return;
				}
				YFS_Organization oOrg = YCPFactory.getInstance().getOrganization((YFSContext) oEnv, orgCode);
				YFS_Organization oCapOrg = YCPFactory.getInstance().getOrganization((YFSContext) oEnv, oOrg.getCapacity_Organization_Code());
				oOrgConfig.addOrg(oCapOrg);
			}			
		});
		YCPConfigurationManager.registerOrganizationLevel("CustomerOrg", new YCPConfigurationManager.OrgLevelConfig() {
			public void setOrganizationForLevel(YFCDBContext oEnv, YCPOrgConfiguration oOrgConfig, String orgCode) {
				if (YFCCommon.isVoid(orgCode)) {
					return;
				}
				YFS_Organization oOrg = YCPFactory.getInstance().getOrganization((YFSContext) oEnv, orgCode);
				YFS_Organization oCustMastOrg = YCPFactory.getInstance().getOrganization((YFSContext) oEnv, oOrg.getCustomer_Master_Org_Code());
				oOrgConfig.addOrg(oCustMastOrg);
			}			
		});
		YCPConfigurationManager.registerOrganizationLevel("PricingOrg", new YCPConfigurationManager.OrgLevelConfig() {
			public void setOrganizationForLevel(YFCDBContext oEnv, YCPOrgConfiguration oOrgConfig, String orgCode) {
				if (YFCCommon.isVoid(orgCode)) {
					return;
				}
				YFS_Organization oOrg = YCPFactory.getInstance().getOrganization((YFSContext) oEnv, orgCode);
				YFS_Organization oPricingOrg = YCPFactory.getInstance().getOrganization((YFSContext) oEnv, oOrg.getPricing_Organization_Code());
				oOrgConfig.addOrg(oPricingOrg);
			}			
		});
		// The store level first resolves which organization holds store configuration for orgCode,
		// then walks that organization's own store config chain. It also reads the inheritable
		// flag and the extended mode from oOrgConfig before resolving.
		YCPConfigurationManager.registerOrganizationLevel("Store", new YCPConfigurationManager.OrgLevelConfig() {
			public void setOrganizationForLevel(YFCDBContext oEnv, YCPOrgConfiguration oOrgConfig,  String orgCode) {
				if (YFCCommon.isVoid(orgCode)) {
					return;
				}
				YCPConfigurationManager oConfigManager = YCPConfigurationManager.getInstance();
				String sInheritable = oOrgConfig.getInheritable();
				boolean bExtendedMode = oOrgConfig.getExtendedMode();
				
				YFS_Organization oOrg = getOrganizationRecord(oEnv, orgCode);
				YFS_Organization oStoreOrg = null;
				// Resolution order: a template organization is its own store org. Otherwise its
				// store config organization is used when set. Otherwise the primary enterprise's
				// store config organization is used, or the primary enterprise itself when that
				// enterprise has none.
				if (oOrg.isTemplate()) {
					oStoreOrg = oOrg;
				} 
				else {
					if (!YFCUtils.isVoid(oOrg.getStore_Config_Organization_Code())) {
						oStoreOrg = getOrganizationRecord(oEnv, oOrg.getStore_Config_Organization_Code());
					}
					else {
						// The primary enterprise key is passed to the same record lookup as an
						// organization code. The enterprise's store config code then decides
						// between that code and the enterprise itself.
						if (!YFCUtils.isVoid(oOrg.getPrimary_Enterprise_Key())) {
							YFS_Organization oPrimaryEnterprise = getOrganizationRecord(oEnv, oOrg.getPrimary_Enterprise_Key());
							if (!YFCCommon.isVoid(oPrimaryEnterprise.getStore_Config_Organization_Code())) {
								oStoreOrg = getOrganizationRecord(oEnv, oPrimaryEnterprise.getStore_Config_Organization_Code());
							}
							else {
								oStoreOrg = oPrimaryEnterprise;
							}
						}
					}
				}
				// Reached when the organization is not a template and has neither a store config
				// code nor a primary enterprise. The exception carries both the organization code
				// and its (void) store config code as attributes.
				if (YFCCommon.isVoid(oStoreOrg)) {
					YFCException oError = new YFCException("YCP921_0003");
					oError.setAttribute("OrganizationCode", oOrg.getOrganization_Code());
					oError.setAttribute("StoreConfigOrganizationCode", oOrg.getStore_Config_Organization_Code());
					throw oError;
				}
				
				setTemplateOrgsForLevel(oEnv, oOrgConfig, oStoreOrg, oConfigManager, sInheritable, bExtendedMode);
			}
			// Walks store config links from oStoreOrg. While inheritance is "Y", the current org
			// points to a different store config org, and the current org is not the owner, it
			// moves to the linked org. Otherwise it stops and adds the current org. Example: S1
			// links to T1, T1 links to itself, override mode is not "02" and extended mode is
			// false. The call on S1 adds nothing and recurses to T1, where the self-link stops the
			// walk and only T1 is added.
			private void setTemplateOrgsForLevel(YFCDBContext oEnv, YCPOrgConfiguration oOrgConfig, YFS_Organization oStoreOrg, YCPConfigurationManager oConfigManager, String sInheritable, boolean bExtendedMode) {
				if (YFCCommon.equals(sInheritable, "Y") && !YFCUtils.isVoid(oStoreOrg.getStore_Config_Organization_Code()) && 
					!YFCUtils.equals(oStoreOrg.getStore_Config_Organization_Code(), oStoreOrg.getOrganization_Code()) && 
					!oConfigManager.isOwner(oEnv, oOrgConfig, oStoreOrg.getOrganization_Code(), "")) {
					// In override mode "02" each org passed along the chain is added too, so the
					// example above would add S1 and then T1.
					if (YFCCommon.equals(oOrgConfig.getOverrideMode(), "02")) {
						oOrgConfig.addOrg(oStoreOrg);
					}
					setTemplateOrgsForLevel(oEnv, oOrgConfig, getOrganizationRecord(oEnv, oStoreOrg.getStore_Config_Organization_Code()), oConfigManager, sInheritable, bExtendedMode);
				}
				else {
					// The org where the walk stops is always added. "DEFAULT" is appended after it
					// only in extended mode or override mode "02", which keeps it last in the
					// configuration order.
					oOrgConfig.addOrg(oStoreOrg);
					if (bExtendedMode || YFCCommon.equals(oOrgConfig.getOverrideMode(), "02")) {
						oOrgConfig.addOrg(getOrganizationRecord(oEnv, "DEFAULT"));
					}
				}
			}
		});
	}
	
	/**
	 * Registers six organization types, each supplying one SQL condition. The condition is given
	 * twice, once for StringBuffer callers and once for PLTQueryBuilder callers, and the two
	 * overloads must be kept in step when a condition changes.
	 */
	private void initializeOrganizationType() {
		
		YCPConfigurationManager.registerOrganizationType("OrganizationForCatalog", new YCPConfigurationManager.OrgTypeConfig() {

			public void appendWhereClauseForOrgType(StringBuffer whereClause) {
				whereClause.append(" ORGANIZATION_CODE  = CATALOG_ORGANIZATION_CODE ");
			}
			
			public void appendWhereClauseForOrgType(PLTQueryBuilder pltQuery) {
				pltQuery.append(" ORGANIZATION_CODE  = CATALOG_ORGANIZATION_CODE ");
			}
		});
		
		YCPConfigurationManager.registerOrganizationType("OrganizationForCapacity", new YCPConfigurationManager.OrgTypeConfig() {

			public void appendWhereClauseForOrgType(StringBuffer whereClause) {
				whereClause.append(" ORGANIZATION_CODE  = CAPACITY_ORGANIZATION_CODE ");
			}
			
			public void appendWhereClauseForOrgType(PLTQueryBuilder pltQuery) {
				pltQuery.append(" ORGANIZATION_CODE  = CAPACITY_ORGANIZATION_CODE ");
			}
		});
		
		// The inventory type adds two further conditions beyond self-reference. Inventory must not
		// be kept externally and must be published, so an inventory organization with
		// INVENTORY_PUBLISHED other than 'Y' is excluded.
		YCPConfigurationManager.registerOrganizationType("OrganizationForInventory", new YCPConfigurationManager.OrgTypeConfig() {

			public void appendWhereClauseForOrgType(StringBuffer whereClause) {
				whereClause.append(" ORGANIZATION_CODE  = INVENTORY_ORGANIZATION_CODE ");
				whereClause.append(" AND INVENTORY_KEPT_EXTERNALLY <> '").append("Y").append("' ");
				whereClause.append(" AND INVENTORY_PUBLISHED = '").append("Y").append("' ");
			}
			
			public void appendWhereClauseForOrgType(PLTQueryBuilder pltQuery) {
				pltQuery.append(" ORGANIZATION_CODE  = INVENTORY_ORGANIZATION_CODE ");
				pltQuery.append(" AND INVENTORY_KEPT_EXTERNALLY <> '").append("Y").append("' ");
				pltQuery.append(" AND INVENTORY_PUBLISHED = '").append("Y").append("' ");
			}
		});
		
		YCPConfigurationManager.registerOrganizationType("OrganizationForCustomer", new YCPConfigurationManager.OrgTypeConfig() {

			public void appendWhereClauseForOrgType(StringBuffer whereClause) {
				whereClause.append(" ORGANIZATION_CODE  = CUSTOMER_MASTER_ORG_CODE ");
			}
			
			public void appendWhereClauseForOrgType(PLTQueryBuilder pltQuery) {
				pltQuery.append(" ORGANIZATION_CODE  = CUSTOMER_MASTER_ORG_CODE ");
			}
		});
		
		YCPConfigurationManager.registerOrganizationType("OrganizationForPricing", new YCPConfigurationManager.OrgTypeConfig() {

			public void appendWhereClauseForOrgType(StringBuffer whereClause) {
				whereClause.append(" ORGANIZATION_CODE  = PRICING_ORGANIZATION_CODE ");
			}
			
			public void appendWhereClauseForOrgType(PLTQueryBuilder pltQuery) {
				pltQuery.append(" ORGANIZATION_CODE  = PRICING_ORGANIZATION_CODE ");
			}
		});

		// The store config type also matches any template organization. This is the same condition
		// that getSpecialOrganizationList uses for its "StoreConfigOrganizationCode" list.
		YCPConfigurationManager.registerOrganizationType("OrganizationForStoreConfig", new YCPConfigurationManager.OrgTypeConfig() {

			public void appendWhereClauseForOrgType(StringBuffer whereClause) {
				whereClause.append(" (ORGANIZATION_CODE  = STORE_CONFIG_ORGANIZATION_CODE  OR IS_TEMPLATE = 'Y') ");
			}
			
			public void appendWhereClauseForOrgType(PLTQueryBuilder pltQuery) {
				pltQuery.append(" (ORGANIZATION_CODE  = STORE_CONFIG_ORGANIZATION_CODE  OR IS_TEMPLATE = 'Y') ");
			}
		});
	}

	private void initializeOrgRelationshipExtenders() { 
		
		// On each organization relationship call, a new handler instance checks whether a transfer
		// schedule should be deleted for the input document.
		YCPApiImpl.addOrgRelationshipExtender(new YCPApiImpl.OrgRelationshipExtender() {
			public void handleOrgRelationship(YFSContext ctx, YFCDocument inDoc) {
				new YSCOrgRelationshipHandler().deleteTransferScheduleIfRequired(ctx, inDoc);
			}
		});
	}
	
	private void initializeTransactionCache() {
		// For every module, we need to add TransactionCache implementations.
		YCPTransactionCacheManager.addTransactionCacheClass("YSC", "com.pelmevel.ysc.core.YSCTransactionCacheImpl");
		// Each module code is tied to a transaction cache class given only by its fully qualified
		// name. This class therefore references none of these eight implementations at compile
		// time.
		YCPTransactionCacheManager.addTransactionCacheClass("YCM", "com.pelmevel.ycm.core.YCMTransactionCacheImpl");
		YCPTransactionCacheManager.addTransactionCacheClass("YDM", "com.pelmevel.ydm.core.YDMTransactionCacheImpl");
		YCPTransactionCacheManager.addTransactionCacheClass("INV", "com.pelmevel.inv.core.INVTransactionCacheImpl");
		YCPTransactionCacheManager.addTransactionCacheClass("OMP", "com.pelmevel.omp.core.OMPTransactionCacheImpl");
		YCPTransactionCacheManager.addTransactionCacheClass("VAS", "com.pelmevel.vas.core.VASTransactionCacheImpl");
		YCPTransactionCacheManager.addTransactionCacheClass("YPM", "com.pelmevel.ypm.core.YPMTransactionCacheImpl");
		YCPTransactionCacheManager.addTransactionCacheClass("YIC", "com.pelmevel.yic.core.YICTransactionCacheImpl");
	}
	
	/**
	 * For each of eight tables, a blank instance is created first and discarded, and then the
	 * table's XML extended attribute names are registered under the table name. Each pair of calls
	 * keeps that order.
	 */
	private void initializeDocumentTypesUtil() {
		
		YFS_Order_Header.newInstance(null);
		YCPDocumentTypesUtil.registerExtendedTable("YFS_Order_Header", YFS_Order_Header.getXMLExtendedAttributeNames());
		YFS_Order_Line.newInstance(null);
		YCPDocumentTypesUtil.registerExtendedTable("YFS_Order_Line", YFS_Order_Line.getXMLExtendedAttributeNames());
		YFS_Shipment.newInstance(null);
		YCPDocumentTypesUtil.registerExtendedTable("YFS_Shipment", YFS_Shipment.getXMLExtendedAttributeNames());
		YFS_Order_Kit_Line.newInstance(null);
		YCPDocumentTypesUtil.registerExtendedTable("YFS_Order_Kit_Line", YFS_Order_Kit_Line.getXMLExtendedAttributeNames());
		YFS_Tax_Breakup.newInstance(null);
		YCPDocumentTypesUtil.registerExtendedTable("YFS_Tax_Breakup", YFS_Tax_Breakup.getXMLExtendedAttributeNames());
		YFS_Order_Line_Schedule.newInstance(null);
		YCPDocumentTypesUtil.registerExtendedTable("YFS_Order_Line_Schedule", YFS_Order_Line_Schedule.getXMLExtendedAttributeNames());
		YFS_Header_Charges.newInstance(null);
		YCPDocumentTypesUtil.registerExtendedTable("YFS_Header_Charges", YFS_Header_Charges.getXMLExtendedAttributeNames());
		YFS_Payment.newInstance(null);
		YCPDocumentTypesUtil.registerExtendedTable("YFS_Payment", YFS_Payment.getXMLExtendedAttributeNames());
	}
	
	private void initializeStatusModifications() {
		// Each process type is given an array that alternates a level name with a blank entity
		// instance of that level's table. For example, ORDER_FULFILLMENT pairs ORDER, ORDER_LINE
		// and ORDER_RELEASE with their three entity types.
		YCPStatusModification.registerProcessType("ORDER_FULFILLMENT", new Object[] {"ORDER", YFS_Order_Header.newInstance(null),
																			"ORDER_LINE", YFS_Order_Line.newInstance(null),
																			"ORDER_RELEASE", YFS_Order_Release.newInstance(null)});
		
		YCPStatusModification.registerProcessType("ORDER_NEGOTIATION", new Object[] {"NEGOTIATION", YFS_Negotiation_Hdr.newInstance(null),
																			 "NEGOTIATION_LINE", YFS_Negotiation_Line.newInstance(null)});

		YCPStatusModification.registerProcessType("LOAD_DELIVERY", new Object[] {"LOAD", YFS_Load.newInstance(null)});
		
		YCPStatusModification.registerProcessType("ORDER_DELIVERY", new Object[] {"SHIPMENT", YFS_Shipment.newInstance(null)});
		
		YCPStatusModification.registerProcessType("VAS", new Object[] {"WORK_ORDER", YFS_Work_Order.newInstance(null)});

	}
	
	private void initializeBackendUtils() {
		YFS_ItemDBHome itemDBHome = YFS_ItemDBHome.getInstance();
		YFS_Item.newInstance(null);
		// Three tables are registered by short name with their DB home and extended attribute
		// names. Only Item creates a blank instance before its names are read.
		YCPBackendUtils.registerExtendedTable("Item", (YFCEntityDBHome) itemDBHome, YFS_Item.getXMLExtendedAttributeNames());
		YCPBackendUtils.registerExtendedTable("Class_Item_Attr", (YFCEntityDBHome) YFS_Class_Item_AttrDBHome.getInstance(), YFS_Class_Item_Attr.getXMLExtendedAttributeNames());
		YCPBackendUtils.registerExtendedTable("ResourcePool", (YFCEntityDBHome) YFS_Res_PoolDBHome.getInstance(), YFS_Res_Pool.getXMLExtendedAttributeNames());
		
		// Each app code is tied to a name string; the string values are passed through unchanged.
		// The single module registration nests "inb" under the "wms" app.
		YCPBackendUtils.registerApp("api", "API_Security");
		YCPBackendUtils.registerApp("omd", "Distributed_Order_Management");
		YCPBackendUtils.registerApp("oms", "Supply_Collaboration");
		YCPBackendUtils.registerApp("omr", "Reverse_Logistics");
		YCPBackendUtils.registerApp("ydm", "Logistics_Management");
		YCPBackendUtils.registerApp("ycm", "Product_Management");
		YCPBackendUtils.registerApp("inv", "Inventory_Synchronization");
		YCPBackendUtils.registerApp("wms", "Warehouse_Management");
		
		YCPBackendUtils.registerModule("wms", "inb", "Inbound");
	}
	
	private void initializeCustomModifications() {
		// Each descriptor pairs a modification level with the process type that owns it and a
		// blank entity of that level. The seven pairs match the levels registered for each process
		// type in initializeStatusModifications.
		YCPCustomModificationDescriptorRepos.addModLevelDescriptor(new YCPCustomModificationDescriptorRepos.ModLevelDescriptor("ORDER", "ORDER_FULFILLMENT", YFS_Order_Header.newInstance(null)));
		YCPCustomModificationDescriptorRepos.addModLevelDescriptor(new YCPCustomModificationDescriptorRepos.ModLevelDescriptor("ORDER_RELEASE", "ORDER_FULFILLMENT", YFS_Order_Release.newInstance(null)));
		YCPCustomModificationDescriptorRepos.addModLevelDescriptor(new YCPCustomModificationDescriptorRepos.ModLevelDescriptor("ORDER_LINE", "ORDER_FULFILLMENT", YFS_Order_Line.newInstance(null)));
		YCPCustomModificationDescriptorRepos.addModLevelDescriptor(new YCPCustomModificationDescriptorRepos.ModLevelDescriptor("LOAD", "LOAD_DELIVERY", YFS_Load.newInstance(null)));
		YCPCustomModificationDescriptorRepos.addModLevelDescriptor(new YCPCustomModificationDescriptorRepos.ModLevelDescriptor("SHIPMENT", "ORDER_DELIVERY", YFS_Shipment.newInstance(null)));
		YCPCustomModificationDescriptorRepos.addModLevelDescriptor(new YCPCustomModificationDescriptorRepos.ModLevelDescriptor("NEGOTIATION", "ORDER_NEGOTIATION", YFS_Negotiation_Hdr.newInstance(null)));
		YCPCustomModificationDescriptorRepos.addModLevelDescriptor(new YCPCustomModificationDescriptorRepos.ModLevelDescriptor("NEGOTIATION_LINE", "ORDER_NEGOTIATION", YFS_Negotiation_Line.newInstance(null)));
	}
	
	private void initializeHoldTypes() {
		// For OMP Datatypes
		YCPHoldTypeUtils.HoldTypeListImpl impl = new YCPHoldTypeUtils.HoldTypeListImpl() {
			public List getHoldTypeList(YFSContext oEnv, String dataType, String dataKey) {
				return OMPFactory.getInstance().getHoldTypeList(oEnv, dataType, dataKey);
			}

			public Map getHoldTypeListForSubElements(YFSContext oEnv, String dataType, String dataKey, String tranid) {
				return OMPFactory.getInstance().getHoldTypeListForSubElements(oEnv, dataType, dataKey, tranid);
			}
		};
		// The OMP implementation is shared by order header and order release keys. It is the only
		// one of the three that also answers the sub-element lookup.
		YCPHoldTypeUtils.registerHoldTypeListImpl("OrderHeaderKey", impl);
		YCPHoldTypeUtils.registerHoldTypeListImpl("OrderReleaseKey", impl);
		
		// For VAS Datatypes
		impl = new YCPHoldTypeUtils.HoldTypeListImpl() {
			public List getHoldTypeList(YFSContext oEnv, String dataType, String dataKey) {
				return VASFactory.getInstance().getHoldTypeList(oEnv, dataType, dataKey);
			}

			public Map getHoldTypeListForSubElements(YFSContext oEnv, String dataType, String dataKey, String tranid) {
				// The VAS and YDM implementations return null for sub-element hold types, so
				// callers of the work order, shipment and load keys receive null rather than a
				// map.
				return null;
			}
		};
		YCPHoldTypeUtils.registerHoldTypeListImpl("WorkOrderKey", impl);
		
		// For YDM Datatypes
		impl = new YCPHoldTypeUtils.HoldTypeListImpl() {
			public List getHoldTypeList(YFSContext oEnv, String dataType, String dataKey) {
				return YDMFactory.getInstance().getHoldTypeList(oEnv, dataType, dataKey);
			}

			public Map getHoldTypeListForSubElements(YFSContext oEnv, String dataType, String dataKey, String tranid) {
				return null;
			}
		};
		YCPHoldTypeUtils.registerHoldTypeListImpl("ShipmentKey", impl);
		YCPHoldTypeUtils.registerHoldTypeListImpl("LoadKey", impl);
	}
	
	private void initializeTaskQueue() {
		// Each selector is registered under a table code and the key attribute name. The task
		// queue then uses it to load the entity that a task row points to, from the stored data
		// key.
		YFS_Task_QueueImpl.registerSelector(YFS_Order_Header.getTableCode(), "OrderHeaderKey", new YFS_Task_QueueImpl.DBObjectSelector() {
			public YFCEntity select(YFSContext ctx, String dataKey) {
				// Order headers are loaded through the OMP factory with the key and fixed
				// empty-string and null arguments. Every other selector here does a plain
				// primary-key select on its table's DB home.
				return (YFCEntity) OMPFactory.getInstance().getOrderHeader(ctx, dataKey, "", "", null, null);
			}
		});

		YFS_Task_QueueImpl.registerSelector(YFS_Order_Release.getTableCode(), "OrderReleaseKey", new YFS_Task_QueueImpl.DBObjectSelector() {
			public YFCEntity select(YFSContext ctx, String dataKey) {
				return (YFCEntity) YFS_Order_ReleaseDBHome.getInstance().selectWithPK(ctx, dataKey);
			}
		});
		
		YFS_Task_QueueImpl.registerSelector(YFS_Negotiation_Hdr.getTableCode(), "NegotiationHeaderKey", new YFS_Task_QueueImpl.DBObjectSelector() {
			public YFCEntity select(YFSContext ctx, String dataKey) {
				return (YFCEntity) YFS_Negotiation_HdrDBHome.getInstance().selectWithPK(ctx, dataKey);
			}
		});
		
		YFS_Task_QueueImpl.registerSelector(YFS_Load.getTableCode(), "LoadKey", new YFS_Task_QueueImpl.DBObjectSelector() {
			public YFCEntity select(YFSContext ctx, String dataKey) {
				return (YFCEntity) YFS_LoadDBHome.getInstance().selectWithPK(ctx, dataKey);
			}
		});

		YFS_Task_QueueImpl.registerSelector(YFS_Shipment.getTableCode(), "ShipmentKey", new YFS_Task_QueueImpl.DBObjectSelector() {
			public YFCEntity select(YFSContext ctx, String dataKey) {
				return (YFCEntity) YFS_ShipmentDBHome.getInstance().selectWithPK(ctx, dataKey);
			}
		});

		YFS_Task_QueueImpl.registerSelector(YFS_Receipt_Header.getTableCode(), "ReceiptHeaderKey", new YFS_Task_QueueImpl.DBObjectSelector() {
			public YFCEntity select(YFSContext ctx, String dataKey) {
				return (YFCEntity) YFS_Receipt_HeaderDBHome.getInstance().selectWithPK(ctx, dataKey);
			}
		});
		
		YFS_Task_QueueImpl.registerSelector(YFS_Work_Order.getTableCode(), "WorkOrderKey", new YFS_Task_QueueImpl.DBObjectSelector() {
			public YFCEntity select(YFSContext ctx, String dataKey) {
				return (YFCEntity) YFS_Work_OrderDBHome.getInstance().selectWithPK(ctx, dataKey);
			}
		});
	}
	
	private void initializeShipNode() {
		YFS_Ship_NodeImpl.addExtender(new YSCShipNodeExtender());
	}
	
	private void initializeInbox() {
		// Adds an inbox XML massager, and then adds a converter between inbox rows and key/value
		// key data in both directions.
		YFS_InboxImpl.addInboxXMLMassager(new YSCInboxExtender());
		YCPInboxManager.addExtender(new YCPInboxManager.InboxExtender() {
			// Writes six pairs from the inbox row into the key data buffer. The buffer names
			// differ from the column names in places; for example, the supplier key column is
			// stored under "SupplierCode".
			public void inboxToKeyData(YFS_Inbox yfsInbox, YFCDataBuf sKeyData) {
				sKeyData.append("SupplierCode", yfsInbox.getSupplier_Key());
				sKeyData.append("OrderHeaderKey", yfsInbox.getOrder_Header_Key());
				sKeyData.append("OrderNo", yfsInbox.getOrder_No());
				sKeyData.append("ItemID", yfsInbox.getItem_Id());
				sKeyData.append("BillToID", yfsInbox.getBill_To_Id());
				sKeyData.append("TeamCode", yfsInbox.getTeam_Code());
			}
	
			// Reads eight names back out, including OrderLineKey and ShipmentNo, which
			// inboxToKeyData never writes. Those two attributes are therefore set only from
			// whatever the buffer already held. Names are also remapped on the way out, so
			// "SupplierCode" becomes SupplierKey and "ItemID" becomes ItemId.
			public void keyDataToInbox(YFCDataBuf sKeyData, YFCElement eRoot) {
				eRoot.setAttribute("SupplierKey", sKeyData.getValue("SupplierCode"));
				eRoot.setAttribute("OrderHeaderKey", sKeyData.getValue("OrderHeaderKey"));
				eRoot.setAttribute("OrderLineKey", sKeyData.getValue("OrderLineKey"));
				eRoot.setAttribute("OrderNo", sKeyData.getValue("OrderNo"));
				eRoot.setAttribute("ShipmentNo", sKeyData.getValue("ShipmentNo"));
				eRoot.setAttribute("ItemId", sKeyData.getValue("ItemID"));
				eRoot.setAttribute("BillToID", sKeyData.getValue("BillToID"));
				eRoot.setAttribute("TeamCode", sKeyData.getValue("TeamCode"));
			}
		});
	}
	
	private void initializeCustomer() {
		// On each customer update, answer sets are saved only when the customer's answer set list
		// was loaded. Both the current list and the deleted list are passed, keyed by the customer
		// table code and customer key, with a false flag.
		YFS_CustomerImpl.addUpdateHandler(new YFS_CustomerImpl.CustomerUpdateHandler() {
			public void updateObjects(YFS_Customer customer) {
				if (customer.isAnswerSetListLoaded()) {
					YCPAnswerSetUtil.updateAnswerSets((YFSContext) customer.getDBContext(), false, 
							customer.isAnswerSetListLoaded() ? customer.getAnswerSetList() : null, 
							customer.getDeletedAnswerSetList(), 
							YFS_Customer.getTableCode(), customer.getCustomer_Key());
				}
			}			
		});
	}
	
	private void initializeOrganization() {
		// Attaches this module's organization extender to the organization entity implementation,
		// so its hooks run on organization entity operations.
		YFS_OrganizationImpl.addOrganizationExtender(new YSCOrganizationExtender());
	}
	
	private void initializeOrganizationManager() {
		// Attaches this module's manager extender to the organization manager, which calls it
		// while it processes organizations.
		YCPOrganizationManager.addExtender(new YSCOrganizationManagerExtender());
	}
	
	/**
	 * Fills entityMap with entity name to entity API pairs, each built from a DB home and an
	 * implementation class. initialize then hands the finished map to YCPEntityApi. A later put
	 * with an existing key would replace the earlier entry.
	 */
	private void populateEntityMap(Map entityMap) {
		try {
			// Load the customer contact DBHome extension class before registering entities.
			Class.forName("com.pelmevel.ycp.customdb.YFS_Customer_ContactDBHomeExtn");
			// Every entry casts its DB home to YFCEntityDBHome. The map key is the entity name
			// callers use, which often differs from the table name; for example
			// "CustomerSchedulingPreferences" uses the Customer_Sch_Preference table.
			entityMap.put("RegionSchema", new YFCEntityApiImpl((YFCEntityDBHome) YFS_Region_SchemaDBHome.getInstance(), YFS_Region_SchemaImpl.class));
			entityMap.put("Region", new YFCEntityApiImpl((YFCEntityDBHome) YFS_RegionDBHome.getInstance(), YFS_RegionImpl.class));
			entityMap.put("RegionLevel", new YFCEntityApiImpl((YFCEntityDBHome) YFS_Region_LevelDBHome.getInstance(), YFS_Region_LevelImpl.class));
			entityMap.put("RegionDetail", new YFCEntityApiImpl((YFCEntityDBHome) YFS_Region_DetailDBHome.getInstance(), YFS_Region_DetailImpl.class));
			entityMap.put("Task", new YFCEntityApiImpl((YFCEntityDBHome) YFS_TaskDBHome.getInstance(), YFS_TaskImpl.class));
			entityMap.put("TaskH", new YFCEntityApiImpl((YFCEntityDBHome) YFS_Task_HDBHome.getInstance(), YFS_Task_HImpl.class));
			entityMap.put("TaskType", new YFCEntityApiImpl((YFCEntityDBHome) YFS_Task_TypeDBHome.getInstance(), YFS_Task_TypeImpl.class));
			entityMap.put("BaseActivityGroup", new YFCEntityApiImpl((YFCEntityDBHome) YFS_Base_Activity_GroupDBHome.getInstance(), YFS_Base_Activity_GroupImpl.class));
			entityMap.put("RegionLevelAssoc", new YFCEntityApiImpl((YFCEntityDBHome) YFS_Region_Level_AssocDBHome.getInstance(), YFS_Region_Level_AssocImpl.class));
			entityMap.put("Batch", new YFCEntityApiImpl((YFCEntityDBHome) YFS_BatchDBHome.getInstance(), YFS_BatchImpl.class));
			entityMap.put("BatchH", new YFCEntityApiImpl((YFCEntityDBHome) YFS_Batch_HDBHome.getInstance(), YFS_Batch_HImpl.class));
			entityMap.put("TaskReference", new YFCEntityApiImpl((YFCEntityDBHome) YFS_Task_ReferenceDBHome.getInstance(), YFS_Task_ReferenceImpl.class));
			entityMap.put("UserTaskType", new YFCEntityApiImpl((YFCEntityDBHome) YFS_User_Task_TypeDBHome.getInstance(), YFS_User_Task_TypeImpl.class));
			entityMap.put("UserTranConstraint", new YFCEntityApiImpl((YFCEntityDBHome) YFS_User_Tran_ConstraintsDBHome.getInstance(), YFS_User_Tran_ConstraintsImpl.class));
			entityMap.put("BatchRule", new YFCEntityApiImpl((YFCEntityDBHome) YFS_Batch_RuleDBHome.getInstance(), YFS_Batch_RuleImpl.class));
			entityMap.put("ProductivityType", new YFCEntityApiImpl((YFCEntityDBHome) YFS_Productivity_TypeDBHome.getInstance(), YFS_Productivity_TypeImpl.class));
			entityMap.put("ProductivityReference", new YFCEntityApiImpl((YFCEntityDBHome) YFS_Productivity_ReferenceDBHome.getInstance(), YFS_Productivity_ReferenceImpl.class));
			entityMap.put("Productivity", new YFCEntityApiImpl((YFCEntityDBHome) YFS_ProductivityDBHome.getInstance(), YFS_ProductivityImpl.class));
			entityMap.put("BarCodeTranslation", new YFCEntityApiImpl((YFCEntityDBHome) YFS_BarCode_TranslationDBHome.getInstance(), YFS_BarCode_TranslationImpl.class));
			entityMap.put("LabelFormat", new YFCEntityApiImpl((YFCEntityDBHome) YFS_Label_FormatDBHome.getInstance(), YFS_Label_FormatImpl.class));
			entityMap.put("PrintAdapter", new YFCEntityApiImpl((YFCEntityDBHome) YFS_Print_AdapterDBHome.getInstance(), YFS_Print_AdapterImpl.class));
			entityMap.put("PrintDocument", new YFCEntityApiImpl((YFCEntityDBHome) YFS_Print_DocumentDBHome.getInstance(), YFS_Print_DocumentImpl.class));
			entityMap.put("PrinterTypePrintDocument", new YFCEntityApiImpl((YFCEntityDBHome) YFS_Printer_Type_Prnt_DocsDBHome.getInstance(), YFS_Printer_Type_Prnt_DocsImpl.class));
			entityMap.put("UserPrinterPreference", new YFCEntityApiImpl((YFCEntityDBHome) YFS_User_Printer_PreferenceDBHome.getInstance(), YFS_User_Printer_PreferenceImpl.class));
			entityMap.put("LabelPreference", new YFCEntityApiImpl((YFCEntityDBHome) YFS_Label_PreferenceDBHome.getInstance(), YFS_Label_PreferenceImpl.class));
			entityMap.put("Device", new YFCEntityApiImpl((YFCEntityDBHome) YFS_DeviceDBHome.getInstance(), YFS_DeviceImpl.class));
			entityMap.put("DeviceType", new YFCEntityApiImpl((YFCEntityDBHome) YFS_Device_TypeDBHome.getInstance(), YFS_Device_TypeImpl.class));
			entityMap.put("DeviceTypeTemplate", new YFCEntityApiImpl((YFCEntityDBHome) YFS_Device_Type_TemplateDBHome.getInstance(), YFS_Device_Type_TemplateImpl.class));
			entityMap.put("DeviceSubType", new YFCEntityApiImpl((YFCEntityDBHome) YFS_Device_Sub_TypeDBHome.getInstance(), YFS_Device_Sub_TypeImpl.class));
			entityMap.put("Activity", new YFCEntityApiImpl((YFCEntityDBHome) YFS_ActivityDBHome.getInstance(), YFS_ActivityImpl.class));
			entityMap.put("RegionMatchPref", new YFCEntityApiImpl((YFCEntityDBHome) YFS_Region_Match_PrefDBHome.getInstance(), YFS_Region_Match_PrefImpl.class));
			entityMap.put("Question", new YFCEntityApiImpl((YFCEntityDBHome) YFS_QuestionDBHome.getInstance(), YFS_QuestionImpl.class));
			entityMap.put("AnswerOption", new YFCEntityApiImpl((YFCEntityDBHome) YFS_Answer_OptionDBHome.getInstance(), YFS_Answer_OptionImpl.class));
			entityMap.put("AnswerCapacityImpact", new YFCEntityApiImpl((YFCEntityDBHome) YFS_Answer_Capacity_ImpactDBHome.getInstance(), YFS_Answer_Capacity_ImpactImpl.class));
			entityMap.put("Scac", new YFCEntityApiImpl((YFCEntityDBHome) YFS_SCACDBHome.getInstance(), YFS_SCACImpl.class));
			entityMap.put("CustomerSlotPreference", new YFCEntityApiImpl((YFCEntityDBHome) YFS_Customer_Slot_PreferenceDBHome.getInstance(), YFS_Customer_Slot_PreferenceImpl.class));
			entityMap.put("CustomerSchedulingPreferences", new YFCEntityApiImpl((YFCEntityDBHome) YFS_Customer_Sch_PreferenceDBHome.getInstance(), YFS_Customer_Sch_PreferenceImpl.class));
			entityMap.put("CustomerContact", new YFCEntityApiImpl((YFCEntityDBHome) YFS_Customer_ContactDBHome.getInstance(), YFS_Customer_ContactImpl.class));
			entityMap.put("BuyerInstruction", new YFCEntityApiImpl((YFCEntityDBHome) YFS_Buyer_InstructionDBHome.getInstance(), YFS_Buyer_InstructionImpl.class));
			entityMap.put("Carrier", new YFCEntityApiImpl((YFCEntityDBHome) YFS_CarrierDBHome.getInstance(), YFS_CarrierImpl.class));
			entityMap.put("CarrierService", new YFCEntityApiImpl((YFCEntityDBHome) YFS_Carrier_ServiceDBHome.getInstance(), YFS_Carrier_ServiceImpl.class));
			entityMap.put("Customer", new YFCEntityApiImpl((YFCEntityDBHome) YFS_CustomerDBHome.getInstance(), YFS_CustomerImpl.class));
			entityMap.put("CustomerAssignment", new YFCEntityApiImpl((YFCEntityDBHome) YFS_Customer_AssignmentDBHome.getInstance(), YFS_Customer_AssignmentImpl.class));
			entityMap.put("CustomerAssignmentLookup", new YFCEntityApiImpl((YFCEntityDBHome) YFS_Customer_Assignment_LookupDBHome.getInstance(), YFS_Customer_Assignment_LookupImpl.class));
			entityMap.put("CustomerPaymentMethod", new YFCEntityApiImpl((YFCEntityDBHome) YFS_Customer_Payment_MethodDBHome.getInstance(), YFS_Customer_Payment_MethodImpl.class));
			entityMap.put("CustomerAdditionalAddress", new YFCEntityApiImpl((YFCEntityDBHome) YFS_Customer_Additional_AddressDBHome.getInstance(), YFS_Customer_Additional_AddressImpl.class));
			entityMap.put("ScacAndService", new YFCEntityApiImpl((YFCEntityDBHome) YFS_SCAC_And_ServiceDBHome.getInstance(), YFS_SCAC_And_ServiceImpl.class));
			entityMap.put("ScacEx", new YFCEntityApiImpl((YFCEntityDBHome) YFS_SCAC_ExDBHome.getInstance(), YFS_SCAC_ExImpl.class));
			entityMap.put("Vendor", new YFCEntityApiImpl((YFCEntityDBHome) YFS_VendorDBHome.getInstance(), YFS_VendorImpl.class));
			entityMap.put("PlannedTaskCondition", new YFCEntityApiImpl((YFCEntityDBHome) YFS_Planned_Task_CondDBHome.getInstance(), YFS_Planned_Task_CondImpl.class));
			entityMap.put("PlannedTaskConditionSet", new YFCEntityApiImpl((YFCEntityDBHome) YFS_Planned_Task_Cond_SetDBHome.getInstance(), YFS_Planned_Task_Cond_SetImpl.class));
			entityMap.put("PlannedTaskConditionResult", new YFCEntityApiImpl((YFCEntityDBHome) YFS_Planned_Task_Cond_RsltDBHome.getInstance(), YFS_Planned_Task_Cond_RsltImpl.class));
			entityMap.put("PlannedTask", new YFCEntityApiImpl((YFCEntityDBHome) YFS_Planned_TaskDBHome.getInstance(), YFS_Planned_TaskImpl.class));
			// Two names resolve to the same task type resource pool home and implementation:
			// "PlannedTaskResourcePool" here and "TaskTypeResourcePool" on the next line.
			entityMap.put("PlannedTaskResourcePool", new YFCEntityApiImpl((YFCEntityDBHome) YFS_Task_Type_Res_PoolDBHome.getInstance(), YFS_Task_Type_Res_PoolImpl.class));
			entityMap.put("TaskTypeResourcePool", new YFCEntityApiImpl((YFCEntityDBHome) YFS_Task_Type_Res_PoolDBHome.getInstance(), YFS_Task_Type_Res_PoolImpl.class));
			entityMap.put("InventoryOrgRelationship", new YFCEntityApiImpl((YFCEntityDBHome) YFS_Inventory_Org_RelationshipDBHome.getInstance(), YFS_Inventory_Org_RelationshipImpl.class));
			entityMap.put("ParticipantNote", new YFCEntityApiImpl((YFCEntityDBHome) YFS_Participant_NoteDBHome.getInstance(), YFS_Participant_NoteImpl.class));
			entityMap.put("NodeNotificationPeriod", new YFCEntityApiImpl((YFCEntityDBHome) YFS_Node_Notification_PeriodDBHome.getInstance(), YFS_Node_Notification_PeriodImpl.class));
			entityMap.put("NodeNotification", new YFCEntityApiImpl((YFCEntityDBHome) YFS_Node_NotificationDBHome.getInstance(), YFS_Node_NotificationImpl.class));
			entityMap.put("NodeNotificationSchedule", new YFCEntityApiImpl((YFCEntityDBHome) YFS_Node_Notification_DowDBHome.getInstance(), YFS_Node_Notification_DowImpl.class));
			entityMap.put("CarrierServiceSchedule", new YFCEntityApiImpl((YFCEntityDBHome) YFS_Carrier_Service_DowDBHome.getInstance(), YFS_Carrier_Service_DowImpl.class));
			entityMap.put("CarrierServiceOverride", new YFCEntityApiImpl((YFCEntityDBHome) YFS_Carrier_Service_OverrideDBHome.getInstance(), YFS_Carrier_Service_OverrideImpl.class));
			entityMap.put("NodeCarrierServicePickupSchedule", new YFCEntityApiImpl((YFCEntityDBHome) YFS_Node_Service_Pickup_DowDBHome.getInstance(), YFS_Node_Service_Pickup_DowImpl.class));
			entityMap.put("NodeCarrierServicePickupOverride", new YFCEntityApiImpl((YFCEntityDBHome) YFS_Node_Service_Pickup_OverrideDBHome.getInstance(), YFS_Node_Service_Pickup_OverrideImpl.class));
			entityMap.put("AttributeDomain", new YFCEntityApiImpl((YFCEntityDBHome) YFS_Attribute_DomainDBHome.getInstance(), YFS_Attribute_DomainImpl.class));
			entityMap.put("AttributeGroup", new YFCEntityApiImpl((YFCEntityDBHome) YFS_Attribute_GroupDBHome.getInstance(), YFS_Attribute_GroupImpl.class));
			entityMap.put("Attribute", new YFCEntityApiImpl((YFCEntityDBHome) YFS_AttributeDBHome.getInstance(), YFS_AttributeImpl.class));
			entityMap.put("AttributeAllowedValue", new YFCEntityApiImpl((YFCEntityDBHome) YFS_Attr_Allowed_ValueDBHome.getInstance(), YFS_Attr_Allowed_ValueImpl.class));
			entityMap.put("AdditionalAttribute", new YFCEntityApiImpl((YFCEntityDBHome) YFS_Additional_AttributeDBHome.getInstance(), YFS_Additional_AttributeImpl.class));
			entityMap.put("AsyncronousRequest", new YFCEntityApiImpl((YFCEntityDBHome) YFS_Asyncronous_RequestDBHome.getInstance(), YFS_Asyncronous_RequestImpl.class));
			entityMap.put("OrgTheme", new YFCEntityApiImpl((YFCEntityDBHome) YFS_Org_ThemeDBHome.getInstance(), YFS_Org_ThemeImpl.class));
			entityMap.put("CarrierAdapterImpl", new YFCEntityApiImpl((YFCEntityDBHome) YFS_Carrier_Adapter_ImplDBHome.getInstance(), YFS_Carrier_Adapter_ImplImpl.class));
			entityMap.put("ScacAdapterSupport", new YFCEntityApiImpl((YFCEntityDBHome) YFS_Scac_Adapter_SupportDBHome.getInstance(), YFS_Scac_Adapter_SupportImpl.class));
			entityMap.put("DataAccessPolicyRules", new YFCEntityApiImpl((YFCEntityDBHome) YFS_Data_Access_Policy_RulesDBHome.getInstance(), YFS_Data_Access_Policy_RulesImpl.class));
			entityMap.put("DataAccessPolicyOverride", new YFCEntityApiImpl((YFCEntityDBHome) YFS_Data_Access_Policy_OverrideDBHome.getInstance(), YFS_Data_Access_Policy_OverrideImpl.class));
			entityMap.put("OrderTagDetermination", new YFCEntityApiImpl((YFCEntityDBHome) YFS_Order_Tag_DetmnDBHome.getInstance(), YFS_Order_Tag_DetmnImpl.class));
			entityMap.put("CustomerGrade", new YFCEntityApiImpl((YFCEntityDBHome) YFS_Customer_GradeDBHome.getInstance(), YFS_Customer_GradeImpl.class));
			entityMap.put("CustomerAnalytics", new YFCEntityApiImpl((YFCEntityDBHome) YFS_Customer_AnalyticsDBHome.getInstance(), YFS_Customer_AnalyticsImpl.class));
			entityMap.put("EntityCustomAttribute", new YFCEntityApiImpl((YFCEntityDBHome) YFS_Entity_Custom_AttributeDBHome.getInstance(), YFS_Entity_Custom_AttributeImpl.class));
			entityMap.put("EntityAttributeDomain", new YFCEntityApiImpl((YFCEntityDBHome) YFS_Entity_Attribute_DomainDBHome.getInstance(), YFS_Entity_Attribute_DomainImpl.class));
			entityMap.put("ChangeProject", new YFCEntityApiImpl((YFCEntityDBHome) YFS_Change_ProjectDBHome.getInstance(), YFS_Change_ProjectImpl.class));
			entityMap.put("ChangeProjectApprover", new YFCEntityApiImpl((YFCEntityDBHome) YFS_Change_Project_ApproverDBHome.getInstance(), YFS_Change_Project_ApproverImpl.class));
			entityMap.put("ChangeRequest", new YFCEntityApiImpl((YFCEntityDBHome)YFS_Change_RequestDBHome.getInstance(), YFS_Change_RequestImpl.class));
			entityMap.put("ChangeRequestAssignment", new YFCEntityApiImpl((YFCEntityDBHome)YFS_Change_Request_AssignmentDBHome.getInstance(), YFS_Change_Request_AssignmentImpl.class));
			entityMap.put("ChangeRequestUser", new YFCEntityApiImpl((YFCEntityDBHome)YFS_Change_Request_UserDBHome.getInstance(), YFS_Change_Request_UserImpl.class));
			entityMap.put("EntityLock", new YFCEntityApiImpl((YFCEntityDBHome)YFS_Entity_LockDBHome.getInstance(), YFS_Entity_LockImpl.class));
			entityMap.put("EntityChange", new YFCEntityApiImpl((YFCEntityDBHome)YFS_Entity_ChangeDBHome.getInstance(), YFS_Entity_ChangeImpl.class));
			entityMap.put("BaseConfigTask", new YFCEntityApiImpl((YFCEntityDBHome)YFS_Base_Config_TaskDBHome.getInstance(), YFS_Base_Config_TaskImpl.class));
			entityMap.put("UserDelegate", new YFCEntityApiImpl((YFCEntityDBHome)YFS_User_DelegateDBHome.getInstance(), YFS_User_DelegateImpl.class));
			entityMap.put("Note", new YFCEntityApiImpl((YFCEntityDBHome)YFS_NotesDBHome.getInstance(), YFS_NotesImpl.class));
			entityMap.put("UploadJob", new YFCEntityApiImpl((YFCEntityDBHome)YFS_Upload_JobDBHome.getInstance(), YFS_Upload_JobImpl.class));
			entityMap.put("UploadJobRecord", new YFCEntityApiImpl((YFCEntityDBHome)YFS_Upload_Job_RecordDBHome.getInstance(), YFS_Upload_Job_RecordImpl.class));
			// "TransformationData" and "TransformationConfig" both use the transformation config
			// home and implementation, so both names reach the same table.
			entityMap.put("TransformationData", new YFCEntityApiImpl((YFCEntityDBHome)YFS_Transformation_ConfigDBHome.getInstance(), YFS_Transformation_ConfigImpl.class));
			entityMap.put("TransformationHeader", new YFCEntityApiImpl((YFCEntityDBHome)YFS_Transformation_HeaderDBHome.getInstance(), YFS_Transformation_HeaderImpl.class));
			entityMap.put("TransformationHeaderLocale", new YFCEntityApiImpl((YFCEntityDBHome)YFS_Transformation_Header_LocaleDBHome.getInstance(), YFS_Transformation_Header_LocaleImpl.class));
			entityMap.put("TransformationConfig", new YFCEntityApiImpl((YFCEntityDBHome)YFS_Transformation_ConfigDBHome.getInstance(), YFS_Transformation_ConfigImpl.class));
			entityMap.put("SyncProfile", new YFCEntityApiImpl((YFCEntityDBHome)YFS_Sync_ProfileDBHome.getInstance(), YFS_Sync_ProfileImpl.class));
			entityMap.put("SyncSubscription", new YFCEntityApiImpl((YFCEntityDBHome)YFS_Sync_SubscriptionDBHome.getInstance(), YFS_Sync_SubscriptionImpl.class));
			// This is the only entry built with a null implementation class; its entity API is
			// given just the DB home.
			entityMap.put("SyncProfileSubscription", new YFCEntityApiImpl((YFCEntityDBHome)YFS_Sync_Profile_SubscriptionDBHome.getInstance(), null));
			entityMap.put("SyncTarget", new YFCEntityApiImpl((YFCEntityDBHome)YFS_Sync_TargetDBHome.getInstance(), YFS_Sync_TargetImpl.class));
			entityMap.put("SyncDBImport", new YFCEntityApiImpl((YFCEntityDBHome)YFS_Sync_DB_ImportDBHome.getInstance(), YFS_Sync_DB_ImportImpl.class));
			entityMap.put("SyncDBExport", new YFCEntityApiImpl((YFCEntityDBHome)YFS_Sync_DB_ExportDBHome.getInstance(), YFS_Sync_DB_ExportImpl.class));
			entityMap.put("OrgGroupOverride", new YFCEntityApiImpl((YFCEntityDBHome)YFS_Org_Group_OverrideDBHome.getInstance(), YFS_Org_Group_OverrideImpl.class));
			entityMap.put("EnterpriseColonyMap", new YFCEntityApiImpl((YFCEntityDBHome)YFS_Enterprise_Colony_MapDBHome.getInstance(), YFS_Enterprise_Colony_MapImpl.class));
			entityMap.put("AwaitingIndex", new YFCEntityApiImpl((YFCEntityDBHome)YFS_Awaiting_IndexDBHome.getInstance(), YFS_Awaiting_IndexImpl.class));
			entityMap.put("IndexStatus", new YFCEntityApiImpl((YFCEntityDBHome)YFS_Index_StatusDBHome.getInstance(), YFS_Index_StatusImpl.class));
			entityMap.put("IndexSync", new YFCEntityApiImpl((YFCEntityDBHome)YFS_Index_SyncDBHome.getInstance(), YFS_Index_SyncImpl.class));
			entityMap.put("ApprovalPlan", new YFCEntityApiImpl((YFCEntityDBHome)YFS_Approval_PlanDBHome.getInstance(), YFS_Approval_PlanImpl.class));
			entityMap.put("OrderApprovalRule", new YFCEntityApiImpl((YFCEntityDBHome)YFS_Order_Approval_RuleDBHome.getInstance(), YFS_Order_Approval_RuleImpl.class));
			entityMap.put("ApprovalGroup", new YFCEntityApiImpl((YFCEntityDBHome)YFS_Approval_GroupDBHome.getInstance(), YFS_Approval_GroupImpl.class));
			entityMap.put("Validation", new YFCEntityApiImpl((YFCEntityDBHome)YFS_ValidationDBHome.getInstance(), YFS_ValidationImpl.class));
			entityMap.put("ValidationDomain", new YFCEntityApiImpl((YFCEntityDBHome)YFS_Validation_DomainDBHome.getInstance(), YFS_Validation_DomainImpl.class));
			entityMap.put("ValidationReference", new YFCEntityApiImpl((YFCEntityDBHome)YFS_Validation_ReferenceDBHome.getInstance(), YFS_Validation_ReferenceImpl.class));
			entityMap.put("ValidationRule", new YFCEntityApiImpl((YFCEntityDBHome)YFS_Validation_RuleDBHome.getInstance(), YFS_Validation_RuleImpl.class));
			// "OverriddenRule" reuses the order approval rule home and implementation that
			// "OrderApprovalRule" already uses.
			entityMap.put("OverriddenRule", new YFCEntityApiImpl((YFCEntityDBHome)YFS_Order_Approval_RuleDBHome.getInstance(), YFS_Order_Approval_RuleImpl.class));
			entityMap.put("PaymentType", new YFCEntityApiImpl((YFCEntityDBHome)YFS_Payment_TypeDBHome.getInstance(), YFS_Payment_TypeImpl.class));
			entityMap.put("PaymentCardType", new YFCEntityApiImpl((YFCEntityDBHome)YFS_Payment_Card_TypeDBHome.getInstance(), YFS_Payment_Card_TypeImpl.class));
			entityMap.put("ChargeCategory", new YFCEntityApiImpl((YFCEntityDBHome)YFS_Charge_CategoryDBHome.getInstance(), YFS_Charge_CategoryImpl.class));
			entityMap.put("ChargeName", new YFCEntityApiImpl((YFCEntityDBHome)YFS_Charge_NameDBHome.getInstance(), YFS_Charge_NameImpl.class));
			entityMap.put("ComponentStatus", new YFCEntityApiImpl((YFCEntityDBHome)YFS_Component_StatusDBHome.getInstance(), YFS_Component_StatusImpl.class));
			entityMap.put("CustomerSubscription", new YFCEntityApiImpl((YFCEntityDBHome)YFS_Customer_SubscriptionDBHome.getInstance(), YFS_Customer_SubscriptionImpl.class));
			entityMap.put("CustomerSubscriptionPrice", new YFCEntityApiImpl((YFCEntityDBHome)YFS_Customer_Subscription_PriceDBHome.getInstance(), YFS_Customer_Subscription_PriceImpl.class));
		} catch (Exception ex) {
			// Any exception is printed and not rethrown, so initialize continues. The map keeps
			// only the entries added before the failure. A failing Class.forName at the top, for
			// example, leaves the map empty.
			ex.printStackTrace();
		}
		
	}
	
	private void initializeStatusModification() {
		// Adds a status-modification extender that narrows the status list query for one process
		// type and sets an allow-value field for another.
		YCPStatusModifications.addExtender(new YCPStatusModifications.StatModExtender() {
			public void appendWCForgetStatusList(String sBaseProcessType, StringBuffer sWhereClause) {
				if (YFCObject.equals(sBaseProcessType, "ORDER_FULFILLMENT")) {
					// For ORDER_FULFILLMENT only, statuses whose code starts with 1400 are
					// excluded from the list. For example, 1400 and 1400.100 are both dropped by
					// the LIKE pattern.
					sWhereClause.append(" AND STATUS NOT LIKE '1400%'");
				}
			}			
			public String getAllowValueField(YFCElement rootElem, YFCElement target) {
				// The root element's BaseProcessType decides the result. ORDER_NEGOTIATION gives
				// "02", and any other type gives null.
				if (rootElem.getAttribute("BaseProcessType").equals("ORDER_NEGOTIATION")) {
					return "02";
				}
				return null;
			}
		});
	}
	
	private void initializeDocumentTypeProcessing() {	
		// Adds a rule-set extender that narrows associated document types for return documents and
		// adds WMS integration conditions to ship node list queries.
		YCPRuleSetExtender.addExtender(new YCPRuleSetExtender.RuleSetExtender() {
			public void filterAssociatedDocumentTypes(YFCElement assocDocInputElem,
					YFCDocument assocDocOutDoc) {
				String isReturn = assocDocInputElem.getAttribute("isReturnDocument");
				// Filtering happens only when the input's isReturnDocument is exactly "Y". The
				// output is then reached through MasterData and its DocumentParamss child. If
				// either element is missing, the output is left unchanged.
				if(YFCObject.equals("Y", isReturn)) {
					YFCElement masterDataElem = assocDocOutDoc.getDocumentElement().getChildElement("MasterData");
					if(null != masterDataElem) {
						YFCElement docParamsMasterElem = masterDataElem.getChildElement("DocumentParamss");
						if(null != docParamsMasterElem) {
							for (Iterator i = docParamsMasterElem.getChildren(); i.hasNext();) {
								YFCElement singleDocType = (YFCElement) i.next();
								// Each document type child whose parameters do not mark it as a
								// return document is removed from the output list.
								if(!isReturnDocumentType(singleDocType)) {
									docParamsMasterElem.removeChild(singleDocType);
								}
							}
						}
					}
				}
				
			}

			private boolean isReturnDocumentType(YFCElement docTypeElem) {
				boolean isReturn = false;
				// The DocumentParams attribute is itself an XML string and is parsed into its own
				// document. A type counts as a return only if that document has an
				// ORDER_FULFILLMENT child whose isReturnDocument is true. A missing child counts
				// as not a return.
				YFCDocument docParamsAttrDoc = YFCDocument.getDocumentFor(docTypeElem.getAttribute("DocumentParams"));
				YFCElement docParamsAttrElem = docParamsAttrDoc.getDocumentElement();
				YFCElement orderFulFillmentProcType = docParamsAttrElem.getChildElement("ORDER_FULFILLMENT");
				if(null != orderFulFillmentProcType) {
					if(orderFulFillmentProcType.getBooleanAttribute("isReturnDocument")) {
						isReturn = true;
					}
				}				
				return isReturn;
			}

			// Appends two conditions: DCM_INTEGRATION_REAL_TIME='Y' and
			// INTERFACE_TYPE='INTEGRATED_WMS', each starting with AND. Any ship node list query
			// using this extender is therefore limited to nodes matching both.
			public void addWCForShipNodeList(StringBuffer whereClause) {
				//For Adding Additional Where Clause to Get Nodes that are Integrated With WMS.
				whereClause.append(" AND ").append("DCM_INTEGRATION_REAL_TIME").append("='");
				whereClause.append("Y").append("'");
				whereClause.append(" AND ").append("INTERFACE_TYPE").append("='");
				whereClause.append("INTEGRATED_WMS").append("'");
			}			
		});
	}
	
	public void initialize() {
		
		// Returns at once after any earlier call has completed. A call that failed part way did
		// not set the flag, so it does not block a retry.
		if (_initialized) return;
		
		Map oMap = new HashMap();
		// The map must be filled before it is passed on. An empty map from a swallowed exception
		// is still passed to YCPEntityApi.
		populateEntityMap(oMap);
		YCPEntityApi.addEntityApis(oMap);
		
		initializeTransactionCache();
		// Only the singleton's creation is wanted here. The returned instance is not kept, and
		// this step sits between the transaction cache and organization registrations.
		YFSRuleManager.getInstance();
		initializeOrganization();
		initializeCustomer();
		initializeInbox();
		initializeShipNode();
		initializeTaskQueue();
		initializeHoldTypes();
		initializeCustomModifications();
		initializeBackendUtils();
		initializeStatusModifications();
		initializeDocumentTypesUtil();
		initializeOrgRelationshipExtenders();
		initializeOrganizationLevel();
		initializeOrgRole();
		initializeOrgWhereClause();
		initializeOrganizationType();
		initializeOrganizationManager();
		initializeStatusModification();
		initializeDocumentTypeProcessing();
		initializeUserInformation();
		initializeOrganizationListMasterData();
		// Runs after every other helper has registered. An exception here propagates out of
		// initialize, so none of the registrations below it run and the flag stays unset.
		initializeDataSecurity();
		
		// Initializing YSC Data Sync Cache Manager
		YSCDataSyncCacheManager.getInstance();
		
		//Handle GDPR Anonymization Service Initialization
		YCPGDPRDataManager.initialize();
		
		// A shard resolver for previous shards is registered with the shard utility. It is given
		// as a single instance created here.
		PreviousShardResolver resolver = new YSCPreviousShardResolverImpl();
		EntityShardUtil.registerPreviousShardResolver(resolver);

		// The registry is obtained once and reused for every extension point registration that
		// follows. Keys are either a dbclasses table name plus an event, or a named API hook.
		YCPExtensionPointRegistry epr = YCPExtensionPointRegistry.getInstance();
		epr.registerExtension("dbclasses.YFS_Hold_Type.AFTER_READ_XML", new YSCHoldTypeEPImpl());
		epr.registerExtension("dbclasses.YFS_Hold_Type_Tran.AFTER_READ_XML", new YSCHoldTypeTranEPImpl());
		epr.registerExtension("YFS_Document_Params.IS_TEMPLATE_DOCUMENT", new YSCDocumentParamsEPImpl());
		epr.registerExtension("dbclasses.YFS_Enterprise.AFTER_READ_XML", new YSCEnterpriseEPImpl());
		
		// YSCUserEPImpl is registered under four user keys. Each registration gets its own new
		// instance.
		epr.registerExtension("YFS_UserImpl.EP_USER_ALLOW_LOGIN", new YSCUserEPImpl());
		epr.registerExtension("dbclasses.YFS_User.BEFORE_INSERT", new YSCUserEPImpl());
		epr.registerExtension("dbclasses.YFS_User.BEFORE_UPDATE", new YSCUserEPImpl());
		epr.registerExtension("dbclasses.YFS_User.AFTER_READ_XML", new YSCUserEPImpl());
		epr.registerExtension("dbclasses.YFS_User.BEFORE_INSERT_NO_KEY_GEN", new YSCLoginIDEPImpl());
		// dbclasses.YFS_User.BEFORE_UPDATE is registered twice, once with YSCUserEPImpl and once
		// with YSCLoginIDEPImpl. The registry decides how the two registrations on one key
		// interact.
		epr.registerExtension("dbclasses.YFS_User.BEFORE_UPDATE", new YSCLoginIDEPImpl());
		
		epr.registerExtension("dbclasses.YFS_Org_Enterprise.BEFORE_INSERT", new YSCOrgEnterpriseEPImpl());
		epr.registerExtension("dbclasses.YFS_Org_Enterprise.BEFORE_UPDATE", new YSCOrgEnterpriseEPImpl());

		epr.registerExtension("dbclasses.YFS_Organization.BEFORE_READ_XML", new YSCOrganizationEPImpl());
		epr.registerExtension("dbclasses.YFS_Organization.BEFORE_INSERT", new YSCOrganizationEPImpl());
		epr.registerExtension("dbclasses.YFS_Organization.BEFORE_UPDATE", new YSCOrganizationEPImpl());
		
		epr.registerExtension("dbclasses.YFS_Inventory_Org_Relationship.BEFORE_INSERT", new YSCInventoryOrgRelationshipEPImpl());
		epr.registerExtension("dbclasses.YFS_Inventory_Org_Relationship.BEFORE_UPDATE", new YSCInventoryOrgRelationshipEPImpl());
		
		epr.registerExtension("dbclasses.YFS_Organization.AFTER_INSERT", new YSCCatalogOrganizationEPImpl());
		// The catalog organization implementation is bound to both an entity after-insert key and
		// a DB home after-update key, so it runs on both paths.
		epr.registerExtension("dbclasses.YFS_OrganizationDBHome.AFTER_DB_UPDATE", new YSCCatalogOrganizationEPImpl());
		
		// The login extension is registered for "HUB" by class name string rather than as an
		// instance, like the data security implementations.
		PLTLoginExtensionRegistry.getInstance().registerExtension("HUB", "com.pelmevel.ysc.ep.YSCLoginInputEPImpl");
		
		epr.registerExtension("dbclasses.YFS_Ship_Node.AFTER_READ_XML", new YSCShipNodeEPImpl());
		
		// The same property rule as in initializeDataSecurity applies: only "N" in any case skips
		// the registration, and an absent property registers. YCP_HANDLE_API_INPUT_EP can
		// therefore receive up to three implementations across this class.
		if(!"N".equalsIgnoreCase(YFSSystem.getProperty("yfs.genericmassageapiinput.registerextnpoint"))) {
			epr.registerExtension("YCP_HANDLE_API_INPUT_EP", new GenericMassageAPIInputEPImpl());
		}
		if(!"N".equalsIgnoreCase(YFSSystem.getProperty("yfs.massageapioutput.registerextnpoint"))) {
			epr.registerExtension("YCP_HANDLE_API_OUTPUT_EP", new MassageAPIOutputEPImpl());
		}
		
		// MassageFactAPIInputEPImpl is registered with no property check, so it is added to
		// YCP_HANDLE_API_INPUT_EP on every successful run.
		epr.registerExtension("YCP_HANDLE_API_INPUT_EP", new MassageFactAPIInputEPImpl());
		
		// Application context handling is switched on only here, after every registration above
		// has succeeded.
		AppContextInfoUtil.enableAppContext(true);
		
		// This is reached only when every step completed without an exception escaping, and only
		// then do later calls become no-ops.
		_initialized = true;
	}

}
