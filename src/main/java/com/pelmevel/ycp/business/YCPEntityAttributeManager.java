/*
 * Produces an EntityAttributeList through three nested reads: first the attribute domains of the
 * table and organization, then the custom attributes of each domain, then one definition lookup
 * for each custom attribute. The output is grouped by the domain's document type, and within a
 * domain it is ordered by attribute ID. The logger is the class's only shared state.
 */
package com.pelmevel.ycp.business;

import com.pelmevel.shared.dbclasses.YFS_AttributeDBHome;
import com.pelmevel.shared.dbclasses.YFS_Entity_Attribute_DomainDBHome;
import com.pelmevel.shared.dbclasses.YFS_Entity_Custom_AttributeDBHome;
import com.pelmevel.shared.dbi.YFS_Attribute;
import com.pelmevel.shared.dbi.YFS_Entity_Attribute_Domain;
import com.pelmevel.shared.dbi.YFS_Entity_Custom_Attribute;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;

/**
 * Lists the custom (extended) attributes defined for entities.
 */
public class YCPEntityAttributeManager {

	private static YFCLogCategory cat = YFCLogCategory.instance(YCPEntityAttributeManager.class);

	/**
	 * The entity attributes matching the input: for each entity attribute domain of the input's
	 * TableName and organization (OrganizationCode, else CallingOrganizationCode), and of its
	 * DocumentType when given, each custom attribute of the domain as an EntityAttribute element
	 * with its own attributes, the domain's TableName and DocumentType, and the DataType and
	 * Description of the attribute definition it names.
	 */
	public YFCDocument getEntityAttributeList(YFSContext ctx, YFCDocument inDoc) {
		YFCElement inElem = inDoc.getDocumentElement();
		String orgCode = inElem.getAttribute("OrganizationCode");
		// The caller's own organization is used only when no OrganizationCode is given; if both
		// are void, the condition compares ORGANIZATION_CODE with a void value.
		if (YFCObject.isVoid(orgCode)) {
			orgCode = inElem.getAttribute("CallingOrganizationCode");
		}
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendString("TABLE_NAME", "=", inElem.getAttribute("TableName"));
		qb.appendAND().appendString("ORGANIZATION_CODE", "=", orgCode);
		// Without a DocumentType, the domains of every document type of the table and organization
		// are listed.
		if (!YFCObject.isVoid(inElem.getAttribute("DocumentType"))) {
			qb.appendAND().appendString("DOCUMENT_TYPE", "=", inElem.getAttribute("DocumentType"));
		}
		// Sorting the domains by DOCUMENT_TYPE keeps the EntityAttribute elements of one document
		// type together in the output.
		qb.appendOrderBy("DOCUMENT_TYPE");
		YFCDocument outDoc = YFCDocument.createDocument("EntityAttributeList");
		YFCElement outRoot = outDoc.getDocumentElement();
		for (YFS_Entity_Attribute_Domain domain : YFS_Entity_Attribute_DomainDBHome.getInstance().listWithWhere(ctx, qb, Integer.MAX_VALUE)) {
			PLTQueryBuilder attrQb = new PLTQueryBuilder();
			attrQb.appendString("ENTITY_ATTRIBUTE_DOMAIN_KEY", "=", domain.getEntity_Attribute_Domain_Key());
			attrQb.appendOrderBy("ATTRIBUTE_ID");
			for (YFS_Entity_Custom_Attribute custom : YFS_Entity_Custom_AttributeDBHome.getInstance().listWithWhere(ctx, attrQb, Integer.MAX_VALUE)) {
				YFCElement elem = custom.getXML(outDoc, null, "EntityAttribute");
				elem.setAttribute("TableName", domain.getTable_Name());
				elem.setAttribute("DocumentType", domain.getDocument_Type());
				PLTQueryBuilder defQb = new PLTQueryBuilder();
				// The definition is matched on the custom attribute's own organization and IDs,
				// not on the organization taken from the input.
				defQb.appendString("ORGANIZATION_CODE", "=", custom.getOrganization_Code());
				defQb.appendAND().appendString("ATTRIBUTE_DOMAIN_ID", "=", custom.getAttribute_Domain_ID());
				defQb.appendAND().appendString("ATTRIBUTE_GROUP_ID", "=", custom.getAttribute_Group_ID());
				defQb.appendAND().appendString("ATTRIBUTE_ID", "=", custom.getAttribute_ID());
				YFS_Attribute definition = YFS_AttributeDBHome.getInstance().selectWithWhere(ctx, defQb);
				// A custom attribute with no matching definition is still listed, just without
				// DataType and Description.
				if (definition != null) {
					elem.setAttribute("DataType", definition.getData_Type());
					elem.setAttribute("Description", definition.getXMLValue("DESCRIPTION"));
				}
				outRoot.appendChild(elem);
			}
		}
		// The guard keeps the whole output document from being turned into a string unless debug
		// logging is on.
		if (cat.isDebugEnabled()) {
			cat.debug("Entity attributes: " + outDoc);
		}
		return outDoc;
	}
}
