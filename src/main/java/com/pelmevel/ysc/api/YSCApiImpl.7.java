package com.pelmevel.ysc.api;

import com.pelmevel.shared.dbclasses.YFS_AttributeDBHome;
import com.pelmevel.shared.dbclasses.YFS_Entity_Attribute_DomainDBHome;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ysc.YSCConstants;
import com.pelmevel.shared.ysc.YSCLiterals;
import com.pelmevel.ycp.core.YCPEntityApi;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDataBuf;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.ysc.business.attribute.YSCAttributeManager;
import com.pelmevel.ysc.business.attribute.YSCCustomAttributeManager;
import com.pelmevel.ysc.business.changeproject.YSCGetChangeProjectList;
import com.pelmevel.ysc.business.datasync.YSCDataSyncManager;
import com.pelmevel.ysc.business.fopprints.YSCGetTransformationData;
import com.pelmevel.ysc.business.fopprints.YSCTranformationDataManager;

import org.w3c.dom.Document;

/**
 * Entry points for the YSC APIs. Each public method runs the same frame: the timer is started
 * first and stopped in a finally block, so it is closed even when the call throws, and the timer
 * name must match the method name for begin and end to pair up.
 */
public class YSCApiImpl implements YSCLiterals, YSCConstants {
    /**
	 * Category declaration.
	 */
	private static YFCLogCategory cat = YFCLogCategory.instance(YSCApiImpl.class);

	/**
	 * @api This method gets the attribute allowed value list.
	 * @param env YFSEnvironment object
	 * @param inDoc input XML document
	 * @return outDoc Document
	 */
	public Document getAttributeAllowedValueList(YFSEnvironment env,
			Document inDoc) {
		cat.beginTimer("getAttributeAllowedValueList");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"
					+ YFCLogUtil.toString(inDoc));
		}
		YFCDocument docInput = null;
		YFCDataBuf dataBuf = null;
		YFSContext ctx = null;
		try {
			ctx = getContext(env);
			docInput = YFCDocument.getDocumentFor(inDoc);
			dataBuf = new YFCDataBuf();

			// The template is resolved under the API name "getAttributeAllowedValueList", while
			// the entity call uses "listAttributeAllowedValue". The two names differ on purpose
			// and must not be made the same.
			YFCDocument docTemplate = YCPTemplateManager.getInstance()
					.getAPITemplate(ctx, "getAttributeAllowedValueList",
							docInput, dataBuf);
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx,
					"listAttributeAllowedValue", docInput,
					docTemplate.getDocumentElement());
			// A missing result is reported as an error naming the attribute table, whereas the
			// list methods below return null for the same case. Callers can rely on a non-null
			// document here.
			if (outDoc == null) {
				YFCException e = new YFCException("YCP0045");
				e.setAttribute("TableName", YFS_AttributeDBHome.getInstance()
						.getTableName());
				throw e;
			} else {
				return outDoc.getDocument();
			}
		} finally {
			cat.endTimer("getAttributeAllowedValueList");
		}
	}

	/**
	 * @api This method gets the Note List
	 * @param env YFSEnvironment object
	 * @param inDoc input XML document
	 * @return outDoc Document
	 */
	public Document getNoteList(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("getNoteList");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"
					+ YFCLogUtil.toString(inDoc));
		}
		YFCDocument docInput = null;
		YFCDataBuf dataBuf = null;
		YFSContext ctx = null;
		try {
			ctx = getContext(env);
			docInput = YFCDocument.getDocumentFor(inDoc);
			dataBuf = new YFCDataBuf();

			YFCDocument docTemplate = YCPTemplateManager.getInstance()
					.getAPITemplate(ctx, "getNoteList", docInput, dataBuf);
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx,
					"listNote", docInput, docTemplate.getDocumentElement());
			// An empty outcome is passed back to the caller as null rather than raised as an
			// error.
			if (outDoc == null) {
				return null;
			} else {
				return outDoc.getDocument();
			}
		} finally {
			cat.endTimer("getNoteList");
		}
	}

	/**
	 * @api This method gets the ParticipantNote List
	 * @param env YFSEnvironment object
	 * @param inDoc input XML document
	 * @return outDoc Document
	 */
	public Document getParticipantNoteList(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("getParticipantNoteList");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"
					+ YFCLogUtil.toString(inDoc));
		}
		YFCDocument docInput = null;
		YFCDataBuf dataBuf = null;
		YFSContext ctx = null;
		try {
			ctx = getContext(env);
			docInput = YFCDocument.getDocumentFor(inDoc);
			dataBuf = new YFCDataBuf();

			YFCDocument docTemplate = YCPTemplateManager.getInstance()
					.getAPITemplate(ctx, "getParticipantNoteList", docInput,
							dataBuf);
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "listParticipantNote",
					docInput, docTemplate.getDocumentElement());
			if (outDoc == null) {
				return null;
			} else {
				return outDoc.getDocument();
			}
		} finally {
			cat.endTimer("getParticipantNoteList");
		}
	}
	
	/**
	 * @api This method is used to create, update and delete the custom attributes for an entity.
	 * @param env YFSEnvironment
	 * @param inDoc input XML document with an EntityCustomAttributeList root
	 * @return the resulting EntityCustomAttributeList document, or null
	 */
	public Document manageEntityCustomAttribute(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("manageEntityCustomAttribute");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + YFCLogUtil.toString(env)
					+ ":"
					+ YFCLogUtil.toString(inDoc));
		}
		try {
		    YSCCustomAttributeManager oCustomAttrMgr = new YSCCustomAttributeManager();
		    // The input is wrapped and handed straight to the manager, and a null result is passed
		    // back to the caller as null.
		    YFCDocument outDoc = oCustomAttrMgr.manageEntityCustomAttribute(getContext(env), YFCDocument.getDocumentFor(inDoc));
    		if (outDoc == null) {
    			return null;
    		} else {
    			return outDoc.getDocument();
    		}
		} finally {
			cat.endTimer("manageEntityCustomAttribute");
		}
	}
	
	/**
     * @api This method is used to get the custom attributes for an entity.
	 * @param env YFSEnvironment
	 * @param inDoc input XML document with an EntityCustomAttributeList root
	 * @return the EntityCustomAttributeList document, or null
	 */
	public Document getEntityCustomAttributeList(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("getEntityCustomAttributeList");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"
					+ YFCLogUtil.toString(inDoc));
		}
		try {
		    YSCCustomAttributeManager oCustomAttrMgr = new YSCCustomAttributeManager();
		    YFCDocument outDoc = oCustomAttrMgr.getEntityCustomAttributeList(getContext(env), YFCDocument.getDocumentFor(inDoc));
			if (outDoc == null) {
				return null;
			} else {
				return outDoc.getDocument();
			}
		} finally {
			cat.endTimer("getEntityCustomAttributeList");
		}
	}
	
	
	/**
	 * @api This method is used to get the transformation data details of the selected label.
	 * @param env YFSEnvironment
	 * @param inDoc input XML document with a TransformationData root
	 * @return the TransformationData document
	 * @throws YFCException if the input document is void
	 */
	public Document getTransformationData(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("getTransformationData");
		try{
			YSCGetTransformationData tranDataObj = new YSCGetTransformationData();
			// The void check comes after the helper is constructed but before any work is done, so
			// void input never reaches getTransformationData.
			if (YFCObject.isVoid(inDoc)) {
                                throw new YFCException("YFS10198");
                }
			return tranDataObj.getTransformationData(env, inDoc);
    	} finally{
    		cat.endTimer("getTransformationData");
        }
	}
	
	/**
	 * @api This method is used to manage the stored transformation data.
	 * @param env YFSEnvironment
	 * @param inDoc input XML document with a TransformationData root
	 * @return the resulting document, or null if it is void
	 * @throws YFCException if the input document is void
	 */
	public Document manageTransformationData(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("manageTransformationData");
		try{
			YSCTranformationDataManager dataManager = new YSCTranformationDataManager();
			// Void input is rejected with YFS10198 before the manager is called.
			if (YFCObject.isVoid(inDoc)) {
                                throw new YFCException("YFS10198");
                }
			YFCDocument outDoc = dataManager.manageTransformationData(env, inDoc);
    		// This uses isVoid rather than a null test, so any result that isVoid treats as void
    		// is returned to the caller as null.
    		if (YFCObject.isVoid(outDoc)) {
    			return null;
    		} else {
    			return outDoc.getDocument();
    		}
    	} finally{
    		cat.endTimer("manageTransformationData");
        }
	}
	
	/**
     * @api This method is used to manage an entity attribute domain.
	 * Unless the operation is Delete, the matching attribute domain and attribute group are managed first.
	 * @param env YFSEnvironment
	 * @param inDoc input XML document with an EntityAttributeDomain root
	 * @return the EntityAttributeDomain document
     */
	public Document manageEntityAttributeDomain(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("manageEntityAttributeDomain");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"
					+ YFCLogUtil.toString(inDoc));
		}
		YFCDocument entityAttrDomDoc = null;
		YFCElement entityAttrDomElem = null;
		YFCDataBuf dataBuf = null;
		YFSContext ctx = null;
		try {
			ctx = getContext(env);
			entityAttrDomDoc = YFCDocument.getDocumentFor(inDoc);
			//Create a attribute domain and attribute group if needed
			entityAttrDomElem = entityAttrDomDoc.getDocumentElement();
			//Default the Attribute Domain ID if it is not sent in the input.
			if(YFCCommon.isVoid(entityAttrDomElem.getAttribute("AttributeDomainID")))
			{
				entityAttrDomElem.setAttribute("AttributeDomainID", "EntityAttribute");
			}
			// The domain and group are created only when Operation is not exactly "Delete". A
			// delete skips this step so that it does not recreate the very domain it is removing,
			// while every other operation, including one with no Operation at all, manages them
			// first.
			if(!YFCCommon.equals(entityAttrDomElem.getAttribute("Operation"), "Delete"))
				createAttributeDomainAndGroup(ctx, entityAttrDomElem);
			//Now create the EntityAttributeDomain
			dataBuf = new YFCDataBuf();

			// The template is looked up after the domain and group step, using the input document
			// as it stands, including any defaulted AttributeDomainID.
			YFCDocument docTemplate = YCPTemplateManager.getInstance().getAPITemplate(ctx, "manageEntityAttributeDomain", entityAttrDomDoc, dataBuf);

			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "manageEntityAttributeDomain",
											entityAttrDomDoc, docTemplate.getDocumentElement());

			// There is no null check here, unlike the other methods, so a null result from invoke
			// surfaces as a NullPointerException instead of a YFCException.
			return outDoc.getDocument();
		} finally {
			cat.endTimer("manageEntityAttributeDomain");
		}
	}

	/**
	 * Builds an AttributeDomain document, then an AttributeGroupList with one AttributeGroup, from
	 * the entity attribute domain element. The domain is managed before the group, and the group
	 * is derived from the domain element, so the two steps must stay in this order.
	 */
	private void createAttributeDomainAndGroup(YFSContext ctx, YFCElement entityAttrDomElem)
	{
		//Create a AttributeDomain if not present.
		YFCDocument attrDomDoc = YFCDocument.createDocument();
		YFCElement attrDomElem = attrDomDoc.createElement("AttributeDomain");
		// All attributes of the input element are copied, and Operation and Purpose are then
		// overwritten. This means a caller's Operation such as "Create" never reaches the domain
		// call, which is always "Manage".
		attrDomElem.setAttributes(entityAttrDomElem.getAttributes());
		attrDomElem.setAttribute("Operation", "Manage");
		attrDomElem.setAttribute("Purpose", "ENTITY_EXTN");
		attrDomDoc.appendChild(attrDomElem);
		manageAttributeDomain(ctx, attrDomDoc.getDocument());
		//Create a AttributeGroup if not present
		YFCDocument attrGroupDoc = YFCDocument.createDocument();
		YFCElement attrGroupListElem = attrGroupDoc.createElement("AttributeGroupList");
		YFCElement attrGroupElem = attrGroupListElem.createChild("AttributeGroup");
		// The group takes the attributes of the domain element after the overrides, so it also
		// carries Operation="Manage" and Purpose="ENTITY_EXTN". Its AttributeGroupID is the same
		// as the domain ID, for example "EntityAttribute" when the input gave none.
		attrGroupElem.setAttributes(attrDomElem.getAttributes());
		attrGroupElem.setAttribute("AttributeGroupID", attrDomElem.getAttribute("AttributeDomainID"));
		attrGroupDoc.appendChild(attrGroupListElem);
		YSCAttributeManager oAttributeManager = new YSCAttributeManager();
		oAttributeManager.manageAttributeGroup(ctx, attrGroupDoc);
	}
	
	/**
     * @api This method is used to get the details of an entity attribute domain.
	 * @param env YFSEnvironment
	 * @param inDoc input XML document with an EntityAttributeDomain root
	 * @return the entity attribute domain document
	 * @throws YFCException if no output is returned
	 */
	public Document getEntityAttributeDomainDetails(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("getEntityAttributeDomainDetails");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"
					+ YFCLogUtil.toString(inDoc));
		}
		YFCDocument docInput = null;
		YFCDataBuf dataBuf = null;
		YFSContext ctx = null;
		try {
			ctx = getContext(env);
			docInput = YFCDocument.getDocumentFor(inDoc);
			dataBuf = new YFCDataBuf();

			YFCDocument docTemplate = YCPTemplateManager.getInstance()
					.getAPITemplate(ctx, "getEntityAttributeDomainDetails",
					docInput, dataBuf);
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "getEntityAttributeDomain",
					docInput, docTemplate.getDocumentElement());

			// As with the allowed value list, a null result raises YCP0045 with the entity
			// attribute domain table name rather than returning null.
			if (outDoc == null) {
				YFCException e = new YFCException("YCP0045");
				e.setAttribute("TableName", YFS_Entity_Attribute_DomainDBHome.getInstance().getTableName());
				throw e;
			} else {
				return outDoc.getDocument();
			}
		} finally {
			cat.endTimer("getEntityAttributeDomainDetails");
		}
    }

	/**
	 * @api This method gets the change project list.
	 * @param oEnv YFSEnvironment object
	 * @param docInput input XML document
	 * @return the change project list document
	 */
	public Document getChangeProjectList(YFSEnvironment oEnv, Document docInput) {
		cat.beginTimer("getChangeProjectList");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":"
					+ YFCLogUtil.toString(docInput));
		}
		YFSContext ctx = null;
		YFCDocument inDoc = null;
		try {
			ctx = getContext(oEnv);
			inDoc = YFCDocument.getDocumentFor(docInput);
			YSCGetChangeProjectList oApi = new YSCGetChangeProjectList();
			// The helper's document is returned as it is, with no null handling here.
			return oApi.getChangeProjectList(ctx, inDoc);
		} finally {
			cat.endTimer("getChangeProjectList");
		}
	}

// ---------------------------------------------------------
// Data Synchronization related API.
// ---------------------------------------------------------

	/**
	 * @api This method creates/manages the sync profile
	 * @param env YFSEnvironment object
	 * @param inDoc input XML document
	 * @return outDoc Document
	 */
	public Document manageSyncProfile(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("manageSyncProfile");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"
					+ YFCLogUtil.toString(inDoc));
		}
		try {
			YFCDocument outDoc = YSCDataSyncManager.manageSyncProfile(env,
					inDoc);
			// The sync manage calls raise YCP0045 on a null result, but without a TableName
			// attribute on the exception.
			if (outDoc == null) {
				YFCException e = new YFCException("YCP0045");
				throw e;
			} else {
				return outDoc.getDocument();
			}
		} finally {
			cat.endTimer("manageSyncProfile");
		}
	}

	/**
	 * @api This method creates/manages the sync Subscription
	 * @param env YFSEnvironment object
	 * @param inDoc input XML document
	 * @return outDoc Document
	 */
	public Document manageSyncSubscription(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("manageSyncSubscription");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"
					+ YFCLogUtil.toString(inDoc));
		}
		try {
			YFCDocument outDoc = YSCDataSyncManager.manageSyncSubscription(
					env, inDoc);
			if (outDoc == null) {
				YFCException e = new YFCException("YCP0045");
				throw e;
			} else {
				return outDoc.getDocument();
			}
		} finally {
			cat.endTimer("manageSyncSubscription");
		}
	}

	/**
	 * @api This method creates/manages the DB import event
	 * @param env YFSEnvironment object
	 * @param inDoc input XML document
	 * @return outDoc Document
	 */
	public Document manageSyncDBImport(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("manageSyncDBImport");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"
					+ YFCLogUtil.toString(inDoc));
		}
		try {
			YFCDocument outDoc = YSCDataSyncManager.manageSyncDBImport(env,
					inDoc);
			if (outDoc == null) {
				YFCException e = new YFCException("YCP0045");
				throw e;
			} else {
				return outDoc.getDocument();
			}
		} finally {
			cat.endTimer("manageSyncDBImport");
		}
	}

	/**
	 * @api This method creates/manages the DB target event
	 * @param env YFSEnvironment object
	 * @param inDoc input XML document
	 * @return outDoc Document
	 */
	public Document manageSyncTarget(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("manageSyncTarget");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"
					+ YFCLogUtil.toString(inDoc));
		}
		try {
			YFCDocument outDoc = YSCDataSyncManager.manageSyncTarget(env,
					inDoc);
			if (outDoc == null) {
				YFCException e = new YFCException("YCP0045");
				throw e;
			} else {
				return outDoc.getDocument();
			}
		} finally {
			cat.endTimer("manageSyncTarget");
		}
	}

	/**
	 * @api This method gets the SyncProfile list
	 * @param env YFSEnvironment object
	 * @param inDoc input XML document
	 * @return outDoc Document
	 */
	public Document getSyncProfileList(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("getSyncProfileList");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"
					+ YFCLogUtil.toString(inDoc));
		}
		YFCDocument outDoc = null;
		try {
			// Without a calling organization the list comes from the entity API;
			// otherwise the data sync manager builds it.
			YFCElement inpDoc = YFCDocument.getDocumentFor(inDoc)
					.getDocumentElement();
			// The check is for a missing attribute, not an empty one. An attribute present with an
			// empty value still takes the data sync manager branch.
			if (inpDoc.getAttribute("CallingOrganizationCode") == null) {
				YFSContext ctx = getContext(env);

				YFCDocument docInput = YFCDocument.getDocumentFor(inDoc);
				YFCDataBuf dataBuf = new YFCDataBuf();

				// The template name is the public API name, while the entity API is invoked as
				// "listSyncProfile".
				YFCDocument docTemplate = YCPTemplateManager.getInstance()
						.getAPITemplate(ctx, "getSyncProfileList", docInput,
								dataBuf);
				outDoc = YCPEntityApi.getInstance().invoke(ctx, "listSyncProfile", docInput,
						docTemplate.getDocumentElement());
			} else {
				// With a calling organization present, the list is built entirely by the data sync
				// manager, and no template is applied here.
				outDoc = YSCDataSyncManager.getSyncProfileList(env, inDoc);
			}
			if (outDoc == null) {
				return null;
			} else {
				return outDoc.getDocument();
			}
		} finally {
			cat.endTimer("getSyncProfileList");
		}
	}

	/**
	 * @api This method gets the SyncSubscription
	 * @param env YFSEnvironment object
	 * @param inDoc input XML document
	 * @return outDoc Document
	 */
	public Document getSyncSubscriptionList(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("getSyncSubscriptionList");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"
					+ YFCLogUtil.toString(inDoc));
		}
		try {
			YFSContext ctx = getContext(env);
			YFCDocument docInput = YFCDocument.getDocumentFor(inDoc);
			YFCDataBuf dataBuf = new YFCDataBuf();
			YFCDocument docTemplate = YCPTemplateManager.getInstance()
					.getAPITemplate(ctx, "getSyncSubscriptionList", docInput,
							dataBuf);

			// This runs after the template is fetched from the original input but before invoke,
			// so the entity API sees the manipulated input while the template was chosen from the
			// input as received.
			YSCDataSyncManager.manipulateSyncSubscriptionXML(env, docInput);
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx,
					"listSyncSubscription", docInput,
					docTemplate.getDocumentElement());
			if (outDoc == null) {
				return null;
			} else {
				return outDoc.getDocument();
			}
		} finally {
			cat.endTimer("getSyncSubscriptionList");
		}
	}

	/**
	 * @api This method gets the DB import list
	 * @param env YFSEnvironment object
	 * @param inDoc input XML document
	 * @return outDoc Document
	 */
	public Document getSyncDBImportList(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("getSyncDBImportList");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"
					+ YFCLogUtil.toString(inDoc));
		}
		try {
			YFSContext ctx = getContext(env);
			YFCDocument docInput = YFCDocument.getDocumentFor(inDoc);
			YFCDataBuf dataBuf = new YFCDataBuf();
			YFCDocument docTemplate = YCPTemplateManager.getInstance()
					.getAPITemplate(ctx, "getSyncDBImportList", docInput,
							dataBuf);

			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "listSyncDBImport",
					docInput, docTemplate.getDocumentElement());
			if (outDoc == null) {
				return null;
			} else {
				return outDoc.getDocument();
			}
		} finally {
			cat.endTimer("getSyncDBImportList");
		}
	}

	/**
	 * @api This method gets the DB export list
	 * @param env YFSEnvironment object
	 * @param inDoc input XML document
	 * @return outDoc Document
	 */
	public Document getSyncDBExportList(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("getSyncDBExportList");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"
					+ YFCLogUtil.toString(inDoc));
		}
		try {
			// These list calls go straight to the data sync manager and do not apply an API
			// template.
			YFCDocument outDoc = YSCDataSyncManager.getSyncDBExportList(env,
					inDoc);
			if (outDoc == null) {
				return null;
			} else {
				return outDoc.getDocument();
			}
		} finally {
			cat.endTimer("getSyncDBExportList");
		}
	}

	/**
	 * @api This method gets the DB target List
	 * @param env YFSEnvironment object
	 * @param inDoc input XML document
	 * @return outDoc Document
	 */
	public Document getSyncTargetList(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("getSyncTargetList");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"
					+ YFCLogUtil.toString(inDoc));
		}
		try {
			YFCDocument outDoc = YSCDataSyncManager.getSyncTargetList(env,
					inDoc);
			if (outDoc == null) {
				return null;
			} else {
				return outDoc.getDocument();
			}
		} finally {
			cat.endTimer("getSyncTargetList");
		}
	}

	/**
	 * @api This method creates/manages an organization group override
	 * @param env YFSEnvironment object
	 * @param inDoc input XML document
	 * @return outDoc Document
	 */
	public Document manageOrgGroupOverride(YFSEnvironment env,
			Document inDoc) {
		cat.beginTimer("manageOrgGroupOverride");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"
					+ YFCLogUtil.toString(inDoc));
		}
		YFCDocument docInput = null;
		YFCDataBuf dataBuf = null;
		YFSContext ctx = null;
		try {
			ctx = getContext(env);
			docInput = YFCDocument.getDocumentFor(inDoc);
			dataBuf = new YFCDataBuf();

			YFCDocument docTemplate = YCPTemplateManager.getInstance()
					.getAPITemplate(ctx, "manageOrgGroupOverride",
							docInput, dataBuf);
			// The manage call here uses the same name for both the template and the entity API.
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx,
					"manageOrgGroupOverride", docInput,
					docTemplate.getDocumentElement());
			if (outDoc == null) {
				return null;
			} else {
				return outDoc.getDocument();
			}
		} finally {
			cat.endTimer("manageOrgGroupOverride");
		}
	}

	/**
	 * @api This method gets the organization group override list
	 * @param env YFSEnvironment object
	 * @param inDoc input XML document
	 * @return outDoc Document
	 */
	public Document getOrgGroupOverrideList(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("getOrgGroupOverrideList");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"
					+ YFCLogUtil.toString(inDoc));
		}
		YFCDocument docInput = null;
		YFCDataBuf dataBuf = null;
		YFSContext ctx = null;
		try {
			ctx = getContext(env);
			docInput = YFCDocument.getDocumentFor(inDoc);
			dataBuf = new YFCDataBuf();

			YFCDocument docTemplate = YCPTemplateManager.getInstance()
					.getAPITemplate(ctx, "getOrgGroupOverrideList",
							docInput, dataBuf);
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx,
					"listOrgGroupOverride", docInput,
					docTemplate.getDocumentElement());
			if (outDoc == null) {
				return null;
			} else {
				return outDoc.getDocument();
			}
		} finally {
			cat.endTimer("getOrgGroupOverrideList");
		}
	}

}
