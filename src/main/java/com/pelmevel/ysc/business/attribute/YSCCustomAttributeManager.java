/*
 * Handles two entity custom attribute requests. manageEntityCustomAttribute checks that the root
 * is an EntityCustomAttributeList and handles each EntityCustomAttribute child on its own. Before
 * it invokes the manageEntityCustomAttribute entity API with the shared template, setInputStatus
 * may fill in Status and ColumnName from a matching stored row. The results are gathered under a
 * new EntityCustomAttributeList root. getEntityCustomAttributeList works on a parsed copy of its
 * input: it requires an organization code, resolves EntityAttributeDomainKey from table, document
 * type and organization, and then invokes listEntityCustomAttribute.
 */
package com.pelmevel.ysc.business.attribute;

import com.pelmevel.shared.dbclasses.YFS_Entity_Attribute_DomainDBHome;
import com.pelmevel.shared.dbclasses.YFS_Entity_Custom_AttributeDBHome;
import com.pelmevel.shared.dbi.YFS_Entity_Attribute_Domain;
import com.pelmevel.shared.dbi.YFS_Entity_Custom_Attribute;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.common.YCPConfigurationManager;
import com.pelmevel.ycp.core.YCPEntityApi;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDataBuf;
import com.pelmevel.yfc.util.YFCException;

import java.util.Iterator;
import java.util.List;

public class YSCCustomAttributeManager {
	private static YFCLogCategory cat = YFCLogCategory.instance(YSCCustomAttributeManager.class);

	/**
	 * A null document throws YCP0042, and a root with the wrong name throws YCP0042 carrying the
	 * input text. A document that has no root element returns null instead of an empty list.
	 */
	public YFCDocument manageEntityCustomAttribute(YFSContext oEnv, YFCDocument inXMLDoc) {
		if (cat.isVerboseEnabled()){
			cat.verbose("Parameters:"+YFCLogUtil.toString(oEnv)+":"+YFCLogUtil.toString(inXMLDoc));
		}
		
		YFCElement groupNode = null;
		YFCDocument outDoc = null;

		if (inXMLDoc != null) {
			YFCElement root = inXMLDoc.getDocumentElement();

			if (root != null) {
				if (!YFCCommon.equals("EntityCustomAttributeList", root
						.getNodeName())) {
					throw new YFCException("YCP0042", inXMLDoc.getString());
				}
				outDoc = YFCDocument.createDocument("EntityCustomAttributeList");
				// The template is fetched once and reused for every child. getAPITemplate throws
				// YCP0048 when no template exists, so that failure happens before any child is
				// processed.
				YFCDocument docTemplate = getAPITemplate(oEnv, "manageEntityCustomAttribute");
				
				YFCElement templateRootNode = docTemplate.getDocumentElement();
				YFCElement templateElem = null;
				// When the template has no root, templateElem stays null and null is passed as the
				// template for each invocation.
				if(templateRootNode != null)
					templateElem = templateRootNode.getChildElement("EntityCustomAttribute");
				
				// Children with any other name are skipped without error. Output entries follow
				// the input order, one per child whose invocation returns a document.
				for (Iterator i = root.getChildren(); i.hasNext(); ) {
					groupNode = (YFCElement) i.next();
					if (YFCCommon.equals(groupNode.getNodeName(),
							"EntityCustomAttribute")) {
						processManageOneCustomAttribute(oEnv, groupNode,
								outDoc, templateElem);
					}
				}
			}
			return outDoc;
		}
		throw new YFCException("YCP0042");
	}

	private void processManageOneCustomAttribute(YFSContext oEnv,
			YFCElement groupNode, YFCDocument outDoc, YFCElement template) {
		cat.beginTimer("processManageOneCustomAttribute");
		if (cat.isVerboseEnabled()){
			cat.verbose("Parameters:"+YFCLogUtil.toString(oEnv)+":"+YFCLogUtil.toString(groupNode)+ ":"+YFCLogUtil.toString(outDoc) + ":" + YFCLogUtil.toString(template));
		}
		
		// Each child goes into its own document, which is the single-entry form that the entity
		// API invocation takes.
		YFCDocument inputDoc = YFCDocument.createDocument();
		inputDoc.appendChild(inputDoc.importNode(groupNode, true));
		setInputStatus(oEnv, inputDoc.getDocumentElement());
		YFCDocument temp = YCPEntityApi.getInstance().invoke(oEnv,
				"manageEntityCustomAttribute", inputDoc, template);

		// A null result adds nothing, so the output can hold fewer entries than the input.
		if (temp != null) {
			outDoc.getDocumentElement().appendChild(
					outDoc.getDocumentElement().importNode(
							temp.getDocumentElement()));
		}
		cat.endTimer("processManageOneCustomAttribute");
	}

	/**
	 * The lookup runs only when Action is set, Status or ColumnName is missing, and no
	 * EntityCustomAttributeKey is given. The copy parsed from element.toString() receives the
	 * attribute removals, so element keeps Searchable, ColumnName and OrganizationCode. The
	 * remaining attributes of the copy become the where clause.
	 */
	private void setInputStatus(YFSContext oEnv, YFCElement element) {
		if (!YFCCommon.isVoid(element.getAttribute("Action"))
				&& ((YFCCommon.isVoid(element.getAttribute("Status"))) || (YFCCommon
						.isVoid(element.getAttribute("ColumnName"))))
				&& (YFCCommon.isVoid(element
						.getAttribute("EntityCustomAttributeKey")))) {
			YFCElement elem = YFCDocument
					.getDocumentFor(element.toString()).getDocumentElement();

			if (elem.hasAttribute("Searchable")) {
				elem.removeAttribute("Searchable");
			}
			if (elem.hasAttribute("ColumnName")) {
				elem.removeAttribute("ColumnName");
			}
			if (elem.hasAttribute("OrganizationCode")) {
				elem.removeAttribute("OrganizationCode");
			}

			PLTQueryBuilder bldr = new PLTQueryBuilder(
					YFS_Entity_Custom_AttributeDBHome.getInstance());

			bldr.appendQueryBuilder(YFS_Entity_Custom_AttributeDBHome
					.getInstance().getWhereClausePS(elem));
			List oList = YFS_Entity_Custom_AttributeDBHome.getInstance()
					.listWithWhere(oEnv, bldr, Integer.MAX_VALUE);

			// When several rows match, the first row supplies the values. When none match, element
			// is left as it was.
			if (oList.size() > 0) {
				YFS_Entity_Custom_Attribute obj = (YFS_Entity_Custom_Attribute) oList
						.get(0);
				element.setAttribute("Status", obj.getStatus());
				element.setAttribute("ColumnName", obj.getColumn_Name());
			}
		}
	}

	public YFCDocument getEntityCustomAttributeList(YFSContext oEnv,
			YFCDocument inDoc) {
		cat.beginTimer("getEntityCustomAttributeList");
		if (cat.isVerboseEnabled()){
			cat.verbose("Parameters:"+YFCLogUtil.toString(oEnv)+":"+YFCLogUtil.toString(inDoc));
		}		
		try {
			// The input is reparsed from text, so the domain key attributes added below land on
			// the copy and not on the caller's inDoc.
			YFCDocument inputDoc = YFCDocument.getDocumentFor(inDoc.toString());
			validateInput(oEnv, inputDoc.getDocumentElement());
			setEntityAttributeDomain(oEnv, inputDoc.getDocumentElement());

			YFCDocument docTemplate = YCPTemplateManager.getInstance()
					.getAPITemplate(oEnv, "getEntityCustomAttributeList",
							inputDoc, new YFCDataBuf());

			YFCDocument outDoc = YCPEntityApi
					.getInstance()
					.invoke(
							oEnv,
							"listEntityCustomAttribute",
							inputDoc,
							docTemplate.getDocumentElement());

			return outDoc;
		} finally {
			cat.endTimer("getEntityCustomAttributeList");
		}
	}

	/**
	 * CallingOrganizationCode takes precedence and OrganizationCode is the fallback. When both are
	 * empty, YSC91A_006 is thrown carrying both raw values.
	 */
	private void validateInput(YFSContext oEnv, YFCElement root) {
		String sCallingOrgCode = root.getAttribute("CallingOrganizationCode");
		if (YFCCommon.isVoid(sCallingOrgCode))
			sCallingOrgCode = root.getAttribute("OrganizationCode");
		if (YFCCommon.isVoid(sCallingOrgCode)) {
			YFCException ex = new YFCException("YSC91A_006");
			ex.setAttribute("OrganizationCode", root
					.getAttribute("OrganizationCode"));
			ex.setAttribute("CallingOrganizationCode", root
					.getAttribute("CallingOrganizationCode"));
			throw ex;
		}
	}

	/**
	 * An explicit EntityAttributeDomainKey is left untouched. A lookup needs TableName,
	 * DocumentType and at least one organization code. When OrganizationCode is empty, it is
	 * derived from the calling organization and document type through the configuration manager.
	 */
	private void setEntityAttributeDomain(YFSContext oEnv, YFCElement inElem) {
		if (!YFCCommon.isVoid(inElem.getAttribute("EntityAttributeDomainKey")))
			return;
		String doctype = inElem.getAttribute("DocumentType");
		String tablename = inElem.getAttribute("TableName");
		String sOrgCode = inElem.getAttribute("OrganizationCode");

		String sCallingOrgCode = inElem.getAttribute("CallingOrganizationCode");
		YFS_Entity_Attribute_Domain oEntityDomain = null;
		if ((!YFCCommon.isVoid(tablename))
				&& (!YFCCommon.isVoid(doctype))
				&& ((!YFCCommon.isVoid(sOrgCode)) || 
						(!YFCCommon.isVoid(sCallingOrgCode)))) {

			if (YFCCommon.isVoid(sOrgCode)) {
				new YCPConfigurationManager();
				sOrgCode = YCPConfigurationManager.getInstance()
						.getCallingOrgCodeWithEntity(oEnv, sCallingOrgCode,
								doctype,
								YFS_Entity_Attribute_DomainDBHome.getInstance());
			}

			PLTQueryBuilder qry = new PLTQueryBuilder();
			qry.appendString("DOCUMENT_TYPE", "=", doctype);
			qry.appendAND().appendString("ORGANIZATION_CODE", "=", sOrgCode);
			qry.appendAND().appendString("TABLE_NAME", "=", tablename);
			oEntityDomain = YFS_Entity_Attribute_DomainDBHome.getInstance()
					.selectWithWhere(oEnv, qry);
		}
		// With only TableName given, no lookup runs, so the key is set empty with query type VOID.
		// That restricts the list to rows without a domain key. When neither TableName nor
		// DocumentType is given, the element is not changed.
		if ((!YFCCommon.isVoid(tablename))
				|| (!YFCCommon.isVoid(doctype))) {
			if (oEntityDomain != null)
				inElem.setAttribute("EntityAttributeDomainKey", oEntityDomain
						.getEntity_Attribute_Domain_Key());
			else {
				inElem.setAttribute("EntityAttributeDomainKey", "");
				inElem.setAttribute("EntityAttributeDomainKeyQryType", "VOID");
			}
		}
	}

	/**
	 * The template is requested with a null input document and a null buffer, and a null result
	 * throws YCP0048 naming the API.
	 */
	private YFCDocument getAPITemplate(YFSContext oEnv, String sAPIName) {
		YFCDocument template = null;
		template = YCPTemplateManager.getInstance().getAPITemplate(oEnv,
				sAPIName, null, null);

		if (template == null) {
			throw new YFCException("YCP0048", sAPIName);
		}
		return template;
	}
}
