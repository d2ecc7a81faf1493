package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Validation;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ysc.YSCFactory;
import com.pelmevel.shared.ysc.YSCTransactionCache;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfs.util.YFSErrors;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Document;

/**
 * This class implements the YFS_Validation DBI interface
 * 
 */
public class YFS_ValidationImpl extends YFS_Validation implements YFSErrors {

	@Override
	public YFCElement getXML(YFCDocument doc, YFCElement template) {
		return getXML(doc, template, "Validation");
	}

	/**
	 * The two XML children are stored as their serialized string form, and getXML writes them back
	 * from those strings.
	 */
	@Override
	public YFS_Validation readXML(YFCElement element) {
		YFS_Validation ret = super.readXML(element);

		if (element.getChildElement("PreDefinedGreexRule") != null) {
			setPre_Defined_Greex_Rule(element.getChildElement(
					"PreDefinedGreexRule").toString());
		}

		if (element.getChildElement("DataCapture") != null) {
			setData_Capture(element.getChildElement("DataCapture").toString());
		}
		return ret;
	}

	@Override
	public YFCElement getXML(YFCDocument doc, YFCElement template,
			String elementName) {
		YFCElement validationXML = super.getXML(doc, template, elementName);
		YFCElement retVal = validationXML;
		YFCElement templateRootNode = null;
		YFCElement modelTemplateRootNode = null;
		Map bufParams = new HashMap();

		// Template children are only read when a template is given; with no template, just the
		// base attributes are returned.
		if (template != null) {
			// The organization code is the only parameter passed when resolving the input and
			// model resource templates.
			bufParams.put("OrganizationCode", getOrganization_Code());

			for (Iterator i = template.getChildren(); i.hasNext();) {
				YFCElement tmpNode = (YFCElement) i.next();
				String tagName = tmpNode.getTagName();

				if ("InputTemplate".equals(tagName)) {
					// The wrapper element is appended even when the template cannot be resolved,
					// so callers may see an empty InputTemplate.
					YFCElement inputTempChild = retVal.getOwnerDocument()
							.createElement("InputTemplate");
					retVal.appendChild(inputTempChild);
					YFCDocument sInTemplateXML = YCPTemplateManager
							.getInstance().getResourceTemplate(
									(YFSContext) getDBContext(),
									getInput_Template(), null, bufParams);
					if (sInTemplateXML != null) {
						templateRootNode = sInTemplateXML.getDocumentElement();
					}
					// templateRootNode starts as null and is assigned only here, so a template
					// that does not resolve adds no child.
					if (templateRootNode != null) {
						inputTempChild.appendChild((YFCElement) retVal
								.importNode(templateRootNode));
					}
				}

				// Same handling as InputTemplate: the wrapper is always written and the resolved
				// template is imported into it.
				if ("ModelTemplate".equals(tagName)) {
					YFCElement modelTempChild = retVal.getOwnerDocument()
							.createElement("ModelTemplate");
					retVal.appendChild(modelTempChild);
					YFCDocument sModTemplateXML = YCPTemplateManager
							.getInstance().getResourceTemplate(
									(YFSContext) getDBContext(),
									getModel_Template(), null, bufParams);
					if (sModTemplateXML != null) {
						modelTemplateRootNode = sModTemplateXML
								.getDocumentElement();
					}
					if (modelTemplateRootNode != null) {
						modelTempChild.appendChild((YFCElement) retVal
								.importNode(modelTemplateRootNode));
					}
				}
				// Stored rule XML is parsed back into child nodes, and a null value writes
				// nothing.
				if ("PreDefinedGreexRule".equals(tagName)) {
					String s = getPre_Defined_Greex_Rule();
					if (s != null) {
						retVal.addXMLToNode(s);
					}
				}
				if ("DataCapture".equals(tagName)) {
					String s = getData_Capture();
					if (s != null) {
						retVal.addXMLToNode(s);
					}
				}

			}
		}
		return retVal;
	}

	/**
	 * The template is resolved through the transaction cache for the calling organization, which
	 * may differ from this validation's own organization.
	 */
	public YFCDocument getInputTemplateDocument(String sCallingOrgCode) {

		YSCTransactionCache tc = YSCFactory
				.getCache((YFSContext) getDBContext());
		return tc.getValidationInputTemplate((YFSContext) getDBContext(),
				this.getInput_Template(), sCallingOrgCode);
	}

	/**
	 * This method reads the XML in the Pre_Defined_Greex_Rule attribute and
	 * returns it. The difference between this method and the
	 * getPre_Defined_Greex_Rule() is that this returns a Document object
	 * instead of a String.
	 * 
	 */

	@Override
	public Document getPre_Defined_Greex_Rule_Doc() {

		YSCTransactionCache tc = YSCFactory
				.getCache((YFSContext) getDBContext());
		return tc.getPreDefinedGreexRule((YFSContext) getDBContext(), this);
	}

	/**
	 * Method to get the value of Can_Approval_Be_Postponed
	 * @return get the value of Can_Approval_Be_Postponed
	 */
	@Override
	public String getCan_Approval_Be_Postponed() {
		// Defaults to "Y" when no value is stored.
		return (super.getCan_Approval_Be_Postponed() != null) ? super
				.getCan_Approval_Be_Postponed() : "Y";
	}

	/** Method to get the value of the primary references */
	@Override
	public HashSet<String> getPrimaryReferenceNames() {
		
		// Computed once per instance and then reused; later changes to the validation do not
		// refresh it.
		if (null == primaryReferenceNames) {
			primaryReferenceNames = YSCFactory.getCache((YFSContext) getDBContext()).getPrimaryOrInformationalReferences(this,true);
		}
		return primaryReferenceNames;
	}

	/** Method to get the value of the informational references **/
	@Override
	public HashSet<String> getInformationalReferenceNames() {
		
		if (null == informationalReferenceNames) {
			informationalReferenceNames = YSCFactory.getCache((YFSContext) getDBContext()).getPrimaryOrInformationalReferences(this,false);
		}
		
		return informationalReferenceNames;
	}

	/**
	 * Method to get the value of Is_Approval_Required_On_Reoccurence
	 * @return get the value of Is_Approval_Required_On_Reoccurence
	 */
	@Override
	public String getIs_Approval_Required_On_Reoccurence() {
		// Defaults to "Y" when unset, so a reoccurrence needs approval again unless "N" is stored
		// explicitly.
		return (super.getIs_Approval_Required_On_Reoccurence() != null) ? super
				.getIs_Approval_Required_On_Reoccurence() : "Y";
	}

	/**
	 * Method to get the value of External_Init_Perform
	 * @return get the value of External_Init_Perform
	 */
	@Override
	public String getExternal_Init_Perform() {
		// Defaults to "N" when unset.
		return (super.getExternal_Init_Perform() != null) ? super
				.getExternal_Init_Perform() : "N";
	}
	
	/**
	 * Method to get the value of Is_SystemDefined
	 * @return get the value of Is_SystemDefined
	 */
	@Override
	public String getIs_SystemDefined() {
		// Defaults to "N" when unset.
		return (super.getIs_SystemDefined() != null) ? super
				.getIs_SystemDefined() : "N";
	}

	/**
	 * Method to get the value of Is_User_Exit_Active
	 * @return get the value of Is_User_Exit_Active
	 */
	@Override
	public String getIs_User_Exit_Active() {
		// Defaults to "N" when unset.
		return (super.getIs_User_Exit_Active() != null) ? super
				.getIs_User_Exit_Active() : "N";
	}

	@Override
	public String getIs_Overridable() {
		// Defaults to "Y" when unset.
		return (super.getIs_Overridable() != null) ? super
				.getIs_Overridable() : "Y";
	}

}
