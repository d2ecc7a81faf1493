/*
 * Validates and forwards batches of attribute groups and attributes to the entity API operations
 * "manageAttributeGroup" and "manageAttribute". Each public method checks the root element, loads
 * the API output template, then passes each matching child to a helper. The helper copies that
 * child into its own document and, when the PRICING rule USE_ORDER_ATTR_FILTERS is Y for the
 * child's organization, runs order-attribute checks. It then invokes the entity API and appends
 * the result to one shared output document. The checks query the attribute, price list order
 * attribute and pricing rule order attribute tables and throw YFCException to end the loop, so
 * later children are never processed.
 */
package com.pelmevel.ysc.business.attribute;

import com.pelmevel.shared.dbclasses.YFS_AttributeDBHome;
import com.pelmevel.shared.dbclasses.YPM_Pricelist_Order_AttrDBHome;
import com.pelmevel.shared.dbclasses.YPM_Pricing_Rule_Order_AttrDBHome;
import com.pelmevel.shared.dbi.YFS_Attribute;
import com.pelmevel.shared.dbi.YPM_Pricelist_Order_Attr;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule_Order_Attr;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.util.YFCUtils;
import com.pelmevel.ycp.core.YCPEntityApi;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.yfc.core.YFCIterable;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDataBuf;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.common.YFSRuleManager;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * <br>
 * This class is resposible for managing Order
 * Attributes
 *
 */
public class YSCAttributeManager {
	/*
	 * enable category to print logs.
	 */
	private static YFCLogCategory cat = YFCLogCategory.instance(YSCAttributeManager.class);

	/**
	 * this is just a dummy entry point
	 */
	public static void main(String[] args){
	}

	/**
	 * Manage Group creates or modifies
	 * Group attribute node depending on the
	 * Operation value.
	 *
	 * @param oEnv YFSContext Object
	 * @param inXMLDoc YFCDocument
	 * @return outDoc YFCDocument
	 */
	public YFCDocument manageAttributeGroup(YFSContext oEnv,
			YFCDocument inXMLDoc) {
		// The parameter string is built only when verbose logging is on, so the YFCLogUtil
		// conversions cost nothing otherwise.
		if(cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(inXMLDoc));
		YFCElement groupNode = null;
		YFCDocument outDoc = null;

		// A null document is rejected with YCP0042, but a document without a root element returns
		// null rather than an empty list, so callers must handle a null result.
		if(inXMLDoc == null) {
			throw new YFCException("YCP0042");
		}

		YFCElement root = inXMLDoc.getDocumentElement();
		if(root == null) {
			return outDoc;
		}

		// The root must be named exactly AttributeGroupList; the error carries the whole input
		// text so the bad request can be seen in the message.
		if(!YFCCommon.equals("AttributeGroupList", root.getNodeName())) {
			throw new YFCException("YCP0042", inXMLDoc.getString());
		}
		outDoc = YFCDocument.createDocument("AttributeGroupList");
		// getAPITemplate throws YCP0048 instead of returning null, so docTemplate is never null
		// here; only its AttributeGroup child, which may be null, is passed down for each group.
		YFCDocument docTemplate = getAPITemplate(oEnv, "manageAttributeGroup");
		YFCElement templateRootNode = docTemplate.getDocumentElement();
		YFCElement templateElem = templateRootNode != null ? templateRootNode.getChildElement("AttributeGroup") : null;

	    // Children that are not AttributeGroup elements are skipped without error. Groups run in
	    // document order, and an exception thrown for one group leaves later groups unprocessed
	    // after earlier ones have already been sent to the entity API.
	    for(Iterator i = root.getChildren(); i.hasNext();) {
	    	groupNode = (YFCElement) i.next();
	    	if(YFCCommon.equals(groupNode.getNodeName(), "AttributeGroup"))
	    		processManageOneGroup(oEnv, groupNode, outDoc, templateElem);
	    }
	    return outDoc;
	}

	/**
	 * Process each input Group. This method apply order attribute constraints and
	 * call YCPEntityApi to manage one group.
	 *
	 * @param oEnv
	 * @param groupNode
	 * @param outDoc
	 * @param template
	 */
	private void processManageOneGroup(YFSContext oEnv, YFCElement groupNode, YFCDocument outDoc, YFCElement template) {
		cat.beginTimer("processManageOneGroup");
		if(cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(groupNode)
					+ ":" + YFCLogUtil.toString(outDoc) + ":" + YFCLogUtil.toString(template));
		// A deep copy of the group becomes the root of a fresh document, so the entity API sees
		// this one group alone, and the caller's input element is never modified.
		YFCDocument inputDoc = YFCDocument.createDocument();
		inputDoc.appendChild(inputDoc.importNode(groupNode, true));

		// Check the order attribute constraints only if the rules is Y
		YFCDataBuf	yDataBuf = new YFCDataBuf();
		// The rule is looked up with the group's OrganizationCode as the calling organization, and
		// the third argument makes the comparison with "Y" ignore case.
		yDataBuf.append("CallingOrganizationCode",groupNode.getAttribute("OrganizationCode"));
		if(YFCCommon.equals(YFSRuleManager.getSystemRules(oEnv,yDataBuf,"PRICING","USE_ORDER_ATTR_FILTERS"),"Y",true)){
			// A group delete is refused while its attributes are referenced. Each child Attribute
			// is then checked against its own Operation attribute, because the group's Operation
			// is not passed down to it.
			if(groupNode.hasAttribute("Operation") && YFCCommon.equals(groupNode.getAttribute("Operation"),"Delete")){
				checkForOrderAttributeRecords(oEnv,groupNode);
			}
			YFCElement attributeList = groupNode.getChildElement("AttributeList");
			if(attributeList!=null)
			{
				YFCIterable<YFCElement> iter = attributeList.getChildren("Attribute");
				while(iter.hasNext()){
					YFCElement attributeEle = iter.next();
					checkOrderAttributeConstraints(oEnv, attributeEle);
				}
			}
		}

		// A null result from the entity API adds nothing, so the output list can hold fewer
		// entries than the input had groups.
		YFCDocument temp = YCPEntityApi.getInstance().invoke(oEnv, "manageAttributeGroup", inputDoc, template);
		if(temp != null)
			outDoc.getDocumentElement().appendChild(outDoc.getDocumentElement().importNode(temp.getDocumentElement()));
		cat.endTimer("processManageOneGroup");
	}


	/**
	 * Method checks if order attribute related records are present for any order
	 * attribute which belong to the group being deleted.
	 * @param oEnv
	 * @param groupNode
	 */
	private void checkForOrderAttributeRecords(YFSContext oEnv,YFCElement groupNode) {
		// The attribute keys of the group within its organization are collected first, and one IN
		// query on those keys then checks both reference tables.
		PLTQueryBuilder plt = new PLTQueryBuilder();
		YPM_Pricelist_Order_AttrDBHome plDBHome = YPM_Pricelist_Order_AttrDBHome.getInstance();
		YPM_Pricing_Rule_Order_AttrDBHome prDBHome = YPM_Pricing_Rule_Order_AttrDBHome.getInstance();
		YFS_AttributeDBHome attrDBHome = YFS_AttributeDBHome.getInstance();
		plt.appendString(attrDBHome.getColumnName("AttributeGroupID"), "=", groupNode.getAttribute("AttributeGroupID"));
		plt.appendAND();
		plt.appendString(attrDBHome.getColumnName("OrganizationCode"), "=", groupNode.getAttribute("OrganizationCode"));
		// Only up to 1000 attribute rows are fetched, so only their keys take part in the
		// reference check below.
		List<YFS_Attribute> attrList = attrDBHome.listWithWhere(oEnv, plt, 1000);
		String[] attrKeys = new String[attrList.size()];
		for(int i=0;i<attrList.size();i++){
			attrKeys[i] = attrList.get(i).getAttribute_Key();
		}
		plt = new PLTQueryBuilder();
		// The same builder, using the price list table's column name, is reused for the pricing
		// rule query, so both tables must name the key column the same way.
		plt.appendStringForIN(plDBHome.getColumnName("AttributeKey"), attrKeys);
		// Because of short-circuit evaluation, the pricing rule table is queried only when no
		// price list row matched.
		if(plDBHome.listWithWhere(oEnv, plt, 1000).size()>0 || prDBHome.listWithWhere(oEnv, plt, 1000).size()>0){
			YFCException ex = new YFCException("YSC85_0006");
			ex.setAttribute("AttributeGroupID", groupNode.getAttribute("AttributeGroupID"));
			throw ex;
		}
	}

	/**
	 * Manage Attribute creates or modifies
	 * Attribute node depending on the Operation value.
	 *
	 * @param oEnv			YFSContext OBject
	 * @param inXMLDoc		YFCDocument
	 * @return outDoc       YFCDocument
	 */
	public YFCDocument manageAttribute(YFSContext oEnv,
			YFCDocument inXMLDoc) {
		// Follows the same null, empty-root and root-name rules as manageAttributeGroup, but for
		// an AttributeList root and Attribute children.
		if(cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(inXMLDoc));
		YFCElement groupNode = null;
		YFCDocument outDoc = null;

		if(inXMLDoc == null) {
			throw new YFCException("YCP0042");
		}

		YFCElement root = inXMLDoc.getDocumentElement();
		if(root == null) {
			return outDoc;
		}

		if(!YFCCommon.equals("AttributeList", root.getNodeName())) {
			throw new YFCException("YCP0042", inXMLDoc.getString());
		}
		outDoc = YFCDocument.createDocument("AttributeList");
		YFCDocument docTemplate = getAPITemplate(oEnv, "manageAttribute");
		YFCElement templateRootNode = docTemplate.getDocumentElement();
		YFCElement templateElem = templateRootNode != null ? templateRootNode.getChildElement("Attribute") : null;

	    for(Iterator i = root.getChildren(); i.hasNext();) {
	    	groupNode = (YFCElement) i.next();
	    	if(YFCCommon.equals(groupNode.getNodeName(), "Attribute")) {
	    		processManageOneAttribute(oEnv, groupNode, outDoc, templateElem);
	    	}
	    }
	    return outDoc;
	}

	/**
	 * Process each input Attribute. This method apply order attribute constraints and
	 * call YCPEntityApi to manage one attribute.
	 *
	 * @param oEnv
	 * @param groupNode
	 * @param outDoc
	 * @param template
	 */
	private void processManageOneAttribute(YFSContext oEnv, YFCElement groupNode, YFCDocument outDoc, YFCElement template) {
		cat.beginTimer("processManageOneAttribute");
		if(cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(groupNode)
					+ ":" + YFCLogUtil.toString(outDoc) + ":" + YFCLogUtil.toString(template));

		// Check the order attribute constraints only if the rules is Y
		YFCDataBuf	yDataBuf = new YFCDataBuf();
		// The rule check runs before the copy here, while the group path copies first; both orders
		// work, since the checks only read the element and the database.
		yDataBuf.append("CallingOrganizationCode",groupNode.getAttribute("OrganizationCode"));
		if(YFCCommon.equals(YFSRuleManager.getSystemRules(oEnv,yDataBuf,"PRICING","USE_ORDER_ATTR_FILTERS"),"Y",true)){
				checkOrderAttributeConstraints(oEnv, groupNode);
		}

		// Copy the attribute node into its own input document
		YFCDocument inputDoc = YFCDocument.createDocument();
		// The copy isolates one attribute per entity API call, matching the per-group handling in
		// processManageOneGroup.
		inputDoc.appendChild(inputDoc.importNode(groupNode, true));

		// Call manageAttribute as usual
		YFCDocument temp = YCPEntityApi.getInstance().invoke(oEnv, "manageAttribute", inputDoc, template);
		if(temp != null)
			outDoc.getDocumentElement().appendChild(outDoc.getDocumentElement().importNode(temp.getDocumentElement()));
		cat.endTimer("processManageOneAttribute");
	}

	/**
	 * This will ensure that any attribute which is an Order Attribute and
	 * referenced in price list pricelist or pricing rule cannot be deleted.
	 * It can only be modified if the attribute does not have any allowed values. Further,
	 * while creating new attributes, Order Attributes cannot have duplicate Attribute ID
	 * in different groups.
	 *
	 * @param oEnv
	 * @param attributeNode
	 */
	private void checkOrderAttributeConstraints(YFSContext oEnv,YFCElement attributeNode){
		String sOperation,sAttributeKey,sAttributeDomain,sAttributeGroup,sAttributeId,sOrganizationCode;
		// A missing or empty Operation counts as Manage, so such an attribute goes through both
		// the duplicate check and the in-use check below.
		sOperation = attributeNode.getAttribute("Operation");
		if(YFCCommon.isVoid(sOperation)){
			sOperation="Manage";
		}

		sAttributeKey = attributeNode.getAttribute("AttributeKey");
		sAttributeDomain = attributeNode.getAttribute("AttributeDomainID");
		sAttributeGroup = attributeNode.getAttribute("AttributeGroupID");
		sAttributeId = attributeNode.getAttribute("AttributeID");
		sOrganizationCode = attributeNode.getAttribute("OrganizationCode");

		if(YFCUtils.equals(sOperation,"Delete")){
			PLTQueryBuilder plt = new PLTQueryBuilder();
			YPM_Pricelist_Order_AttrDBHome plDBHome = YPM_Pricelist_Order_AttrDBHome.getInstance();
			YPM_Pricing_Rule_Order_AttrDBHome prDBHome = YPM_Pricing_Rule_Order_AttrDBHome.getInstance();
			// check pricelist order attributes
			if(!YFCUtils.isVoid(sAttributeKey)){
				plt.appendString(plDBHome.getColumnName("AttributeKey"),"=",sAttributeKey);
			}else{
				plt.appendString(plDBHome.getColumnName("OrderAttributeDomainID"),"=",sAttributeDomain);
				plt.appendAND().appendString(plDBHome.getColumnName("OrderAttributeGroupID"),"=",sAttributeGroup);
				plt.appendAND().appendString(plDBHome.getColumnName("OrderAttributeID"),"=",sAttributeId);
			}
			// A fetch limit of 1 is enough, since only the presence of a referencing row matters,
			// and the same builder is reused for the pricing rule table.
			if(!plDBHome.listWithWhere(oEnv, plt, 1).isEmpty() || !prDBHome.listWithWhere(oEnv, plt, 1).isEmpty()){
				YFCException ex = new YFCException("YSC85_0006");
				ex.setAttribute("AttributeKey", sAttributeKey);
				ex.setAttribute("AttributeDomainID", sAttributeDomain);
				ex.setAttribute("AttributeGroupID", sAttributeGroup);
				ex.setAttribute("AttributeID", sAttributeId);
				throw ex;
			}
		}

		if(YFCUtils.equals(sOperation,"Create") || YFCUtils.equals(sOperation,"Manage")){
			// check for duplicate order attribute across groups
			if(YFCCommon.equalsIgnoreCase(sAttributeDomain,"OrderAttribute") && !YFCUtils.isVoid(sAttributeId)
					&& !YFCUtils.isVoid(sAttributeGroup)){
				YFS_AttributeDBHome attrDBHome = YFS_AttributeDBHome.getInstance();
				PLTQueryBuilder plt = new PLTQueryBuilder();
				plt.appendString(attrDBHome.getColumnName("AttributeDomainID"), "=", sAttributeDomain);
				// The "<>" condition leaves out the attribute's own group, so a Manage call that
				// updates an existing attribute in place does not count as a duplicate of itself.
				plt.appendAND().appendString(attrDBHome.getColumnName("AttributeGroupID"), "<>", sAttributeGroup);
				plt.appendAND().appendString(attrDBHome.getColumnName("AttributeID"), "=", sAttributeId);
				plt.appendAND().appendString(attrDBHome.getColumnName("OrganizationCode"), "=", sOrganizationCode);
				YFS_Attribute attr = attrDBHome.selectWithWhere(oEnv, plt);
				if(attr != null){
					YFCException ex = new YFCException("YSC85_0007");
					ex.setAttribute("AttributeID",attr.getAttribute_ID());
					ex.setAttribute("AttributeGroupID",attr.getAttribute_Group_ID());
					throw ex;
				}
			}
		}

		YFS_Attribute oldAttribute = null;
		// An existing record is found either by primary key or by domain, group, ID and
		// organization. When none exists, as for a new attribute under Manage, nothing further is
		// checked.
		if(YFCUtils.equals(sOperation,"Manage") || YFCUtils.equals(sOperation,"Modify")){
			if(!YFCUtils.isVoid(sAttributeKey)){
				oldAttribute = YFS_AttributeDBHome.getInstance().selectWithPK(oEnv, sAttributeKey);
			}else{
				YFS_AttributeDBHome attrDBHome = YFS_AttributeDBHome.getInstance();
				PLTQueryBuilder plt = new PLTQueryBuilder();
				plt.appendString(attrDBHome.getColumnName("AttributeDomainID"), "=", sAttributeDomain);
				plt.appendAND().appendString(attrDBHome.getColumnName("AttributeGroupID"), "=", sAttributeGroup);
				plt.appendAND().appendString(attrDBHome.getColumnName("AttributeID"), "=", sAttributeId);
				plt.appendAND().appendString(attrDBHome.getColumnName("OrganizationCode"), "=", sOrganizationCode);
				oldAttribute = attrDBHome.selectWithWhere(oEnv, plt);
			}
			if(oldAttribute!=null){
				YPM_Pricelist_Order_AttrDBHome plDBHome = YPM_Pricelist_Order_AttrDBHome.getInstance();
				YPM_Pricing_Rule_Order_AttrDBHome prDBHome = YPM_Pricing_Rule_Order_AttrDBHome.getInstance();
				boolean inUse = false;
				PLTQueryBuilder plt = new PLTQueryBuilder();
				plt.appendString(plDBHome.getColumnName("AttributeKey"),"=",oldAttribute.getAttribute_Key());
				// Both lists of up to 1000 referencing rows are kept because their text values are
				// compared with the allowed values further down.
				List<YPM_Pricelist_Order_Attr> lPricelistAttrs = plDBHome.listWithWhere(oEnv, plt, 1000);
				List<YPM_Pricing_Rule_Order_Attr> lPricingRuleAttrs = prDBHome.listWithWhere(oEnv, plt, 1000);
				if(!lPricelistAttrs.isEmpty() || !lPricingRuleAttrs.isEmpty()){
					// the attribute is referenced by a price list or pricing rule
				    inUse = true;
				}
				if(inUse){
					// Each XML attribute of the input is compared with the stored value for the
					// same XML name, and only some changes are refused while the attribute is in
					// use.
					Map<String,String> attributes = attributeNode.getAttributes(true);
					for(String attribute : attributes.keySet())
					{
						if(!Objects.equals(attributes.get(attribute), oldAttribute.getAttrForXMLName(attribute)))
						{
							// Changing LongDescription or CodeShortDescription throws, and so does
							// changing IsAllowedValueDefined to anything other than Y. For
							// example, stored Y and input N differ and N is not Y, so the call
							// fails; stored N and input Y is accepted. Changes to other fields
							// pass.
							if("LongDescription".equals(attribute) || "CodeShortDescription".equals(attribute)||
									("IsAllowedValueDefined".equals(attribute) && !"Y".equals(attributes.get(attribute))))  {
								YFCException ex = new YFCException("YSC85_0006");
								ex.setAttribute("AttributeKey", oldAttribute.getAttribute_Key());
								ex.setAttribute("AttributeDomainID", oldAttribute.getAttribute_Domain_ID());
								ex.setAttribute("AttributeGroupID", oldAttribute.getAttribute_Group_ID());
								ex.setAttribute("AttributeID", oldAttribute.getAttribute_ID());
								throw ex;
							}
						}
					}

					YFCElement allowedValueList = attributeNode.getChildElement("AttributeAllowedValueList");
					if(allowedValueList!=null){
						// A Reset of Y on the allowed value list is refused outright while the
						// attribute is referenced.
						if(YFCCommon.equalsIgnoreCase(allowedValueList.getAttribute("Reset"), "Y")){
								YFCException ex = new YFCException("YSC85_0006");
								ex.setAttribute("AttributeID", sAttributeId);
								ex.setAttribute("Reset", "Y");
								throw ex;
						}
						Iterator<YFCElement> iter = allowedValueList.getChildren().iterator();
						while(iter.hasNext()){
							YFCElement allowedValue = iter.next();
							// Only allowed values marked Delete, Modify or Manage are compared
							// with the referencing rows; values being created, or carrying no
							// Operation, are never compared.
							if(YFCCommon.equalsIgnoreCase(allowedValue.getAttribute("Operation"), "Delete") ||
									YFCCommon.equalsIgnoreCase(allowedValue.getAttribute("Operation"), "Modify") ||
									YFCCommon.equalsIgnoreCase(allowedValue.getAttribute("Operation"), "Manage")){
								// With ignoreCase false the comparison is exact. For example,
								// value RED is refused when a pricing rule row holds RED, but red
								// passes.
								boolean ignoreCase = false;
								// allowed values must not be used in existing pricing rule or template
								for(YPM_Pricing_Rule_Order_Attr attr: lPricingRuleAttrs){
									String s1 = allowedValue.getAttribute("Value");
									String s2 = attr.getOrder_Attribute_Text_Value();
									if(YFCCommon.equals(s1, s2, ignoreCase)){
										YFCException ex = new YFCException("YSC85_0006");
										ex.setAttribute(allowedValue.getAttribute("AttributeKey"), allowedValue.getAttribute("Value"));
										throw ex;
									}
								}
								// Price list rows are checked after pricing rule rows, so when
								// both match, the pricing rule match raises the error.
								for(YPM_Pricelist_Order_Attr attr : lPricelistAttrs){
									if(YFCCommon.equals(allowedValue.getAttribute("Value"), attr.getOrder_Attribute_Text_Value(), ignoreCase)){
										YFCException ex = new YFCException("YSC85_0006");
										ex.setAttribute(allowedValue.getAttribute("AttributeKey"), allowedValue.getAttribute("Value"));
										throw ex;
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * fetch the template for the api passed in.
	 *
	 * @param oEnv YFSContext Oject
	 * @param sAPIName name of the API
	 * @return YFCDocument template
	 */
	private YFCDocument getAPITemplate(YFSContext oEnv, String sAPIName) {
		YFCDocument template = null;
		// The template is looked up by API name alone, and the two null arguments add no further
		// selection criteria.
		template = YCPTemplateManager.getInstance().getAPITemplate(oEnv, sAPIName, null, null);
		// A missing template stops the request with YCP0048 naming the API, which is why callers
		// use the result without a null check.
		if(template == null) {
			throw new YFCException("YCP0048", sAPIName);
		}
		return template;
	}

}
