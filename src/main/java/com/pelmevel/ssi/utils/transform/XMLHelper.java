package com.pelmevel.ssi.utils.transform;

import com.pelmevel.ssi.utils.FileUtils;
import com.pelmevel.ssi.utils.SCUtils;
import com.pelmevel.ssi.utils.Utils;
import com.pelmevel.yfc.core.YFCIterable;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;

import java.io.File;
import java.util.Map;

/**
 * Converts entity XML to the index XML format defined by the index template.
 */
public class XMLHelper {
	public static void main(String[] args) throws Exception {

		if (args.length < 2) {
			throw new IllegalArgumentException("the directory and xml file prefix has to be passed.");
		}
		File dir = new File(args[0]);
		if (!dir.isDirectory()) {
			throw new Exception(dir.getName() + " is not a directory");
		}

		System.out.println("Testing getIndexXML");
		File[] files = dir.listFiles(FileUtils.getInstance().getStartsWithXMLFilter(args[1]));
		for (File file : files) {
			YFCDocument indoc = FileUtils.getInstance().readInputXML(
					file);
			System.out.println("\n====================================== " + file.getName());
			System.out.println("i/p XML : " + indoc);
			YFCDocument doc = XMLHelper.getIndexXML("Order", indoc);
			System.out.println("i/p to index : " + doc);
			System.out.println("--------------------------------------\n");
		}

	}

	/**
	 * This method returns the 'Index format' XML document for the 'entity' XML passed.
	 * The passed document is copied and left unchanged.
	 * 
	 * @param indexName The index name
	 * @param indexDoc The entity XML
	 * @return The XML in Index format
	 */
	public static YFCDocument getIndexXML(String indexName, YFCDocument indexDoc) {

		YFCDocument copyXML = indexDoc.getCopy();
		YFCElement inElem = copyXML.getDocumentElement();
		if (logger.isDebugEnabled()) {
			logger.debug("i/p to [" + indexName + "] indexLookup is " + inElem);
		}
		YFCDocument template = Utils.getIndexTemplate(indexName);
		// The node-name comparison has an empty body, so a root that differs from the template
		// root is still processed here, unlike the element overload of getIndexXML.
		if (!YFCCommon.equals(template.getDocumentElement().getNodeName(), inElem.getNodeName())) {
		}
		//outElem is in the generics format, expect a further call to getIndexCompatibleXML
		YFCElement outElem = XMLHelper.readIndexXML(indexName, inElem, template, false);
		outElem = XMLHelper.getIndexCompatibleXML(indexName, outElem);

		return outElem.getOwnerDocument();
	}

	/**
	 * This method returns the indexable part of the 'entity' XML passed, as per the template.
	 * The passed document is copied and left unchanged.
	 * 
	 * @param indexName The index name
	 * @param inXML The entity XML
	 * @param template The index template
	 * @param isTemplate If true, template attributes without a value are added with an empty value
	 * @return The XML with the indexable attributes
	 */
	public static YFCDocument readIndexXML(String indexName, YFCDocument inXML, YFCDocument template, boolean isTemplate) {

		YFCDocument copyXML = inXML.getCopy();
		YFCElement outElem = readIndexXML(indexName, copyXML.getDocumentElement(), template, isTemplate);

		return outElem.getOwnerDocument();
	}

	/**
	 * This method creates a new element populated with values from the entity element 'inElem' as per the indexable attributes
	 * specified in the template. This element is then ready to be read by the
	 * getIndexCompatibleXML method.
	 * 
	 * @param indexName The index name
	 * @param inElem The entity element
	 * @param template The index template
	 * @param isTemplate If true, template attributes without a value are added with an empty value
	 * @return The element with the indexable attributes
	 */
	private static YFCElement readIndexXML(String indexName, YFCElement inElem, YFCDocument template, boolean isTemplate) {
		// The input element is transformed in place before reading, which is why the public
		// callers pass a copy.
		SCUtils.transformInputBeforeProcessing(indexName, inElem);
		YFCElement outElem = YFCDocument.createDocument(inElem.getNodeName()).getDocumentElement();
		getIndexableAttributes(template.getDocumentElement(), inElem, outElem, isTemplate);
		return outElem;
	}

	/**
	 * Walks template and entity in step: only attributes named in the template level are kept, and
	 * only children whose node name appears as a template child are visited.
	 */
	private static void getIndexableAttributes(YFCElement templateElem, YFCElement inElem, YFCElement outputElem, boolean isTemplate) {
		//get the attributes that are to be indexed on
		Map<String, String> tplMap = templateElem.getAttributes();
		//get the attributes of the entity node
		Map<String, String> inElemMap = inElem.getAttributes();
		//get ComplexQuery node
		YFCElement complexQueryElem = inElem.getChildElement("ComplexQuery");
		if (!YFCCommon.isVoid(complexQueryElem)) {
			// ComplexQuery is copied through whole, whether or not the template mentions it.
			outputElem.appendChild(outputElem.importNode(complexQueryElem));
		}
		for (String attr : inElemMap.keySet()) {
			//any attribute the generic index XML template has, sets it in the document passed
			if (tplMap.containsKey(attr)) {
				handleAttributes(attr, attr, inElemMap, outputElem, isTemplate);
				continue;
			} else {
				//construct the actual attribute using From/To prefix and see if it exists in the attributes list
				String actAttr = null;
				// Range attributes are matched by stripping the prefix, so FromOrderDate is kept
				// when the template has OrderDate. "From" is checked first, so a name starting
				// with both prefixes is never possible, but a template attribute itself beginning
				// with To or From matches directly above.
				if (attr.startsWith("From")) {
					actAttr = attr.substring("From".length());
				} else if (attr.startsWith("To")) {
					actAttr = attr.substring("To".length());
				}

				if (actAttr != null && tplMap.containsKey(actAttr)) {
					//if exists, then set this attr
					handleAttributes(attr, actAttr, inElemMap, outputElem, isTemplate);
				}
			}
		}

		//for each subnode in the entity, get their corresponding value in the input document
		for (YFCElement tmptplElem : templateElem.getChildren()) {
			String nodeName = tmptplElem.getNodeName();
			YFCIterable<YFCElement> tmpInElemItr = inElem.getChildren(nodeName);
			for (YFCElement tmpInElem : tmpInElemItr) {
				// One output child is created per matching input child, so repeated entity nodes
				// stay repeated.
				getIndexableAttributes(tmptplElem, tmpInElem, outputElem.createChild(tmpInElem.getNodeName()), isTemplate);
			}
		}
	}

	/**
	 * attr is the input name and actAttr the template name; they differ only for From/To range
	 * attributes.
	 */
	private static void handleAttributes(String attr, String actAttr, Map<String, String> inElemMap, YFCElement outputElem,
			boolean isTemplate) {
		//get the value of the attr from the values map
		String attrValue = inElemMap.get(attr);

		// Only plain attributes get the empty placeholder when isTemplate is set; a range
		// attribute is written only when a QryType for its base name exists.
		if (attr.equals(actAttr)) {
			if (!YFCCommon.isVoid(attrValue)) {
				outputElem.setAttribute(attr, attrValue);
			} else if(isTemplate) {
				outputElem.setAttribute(attr, "");
			}
		}

		// The query type is keyed on the base name, so FromX and ToX share one XQryType.
		String actAttrQryType = actAttr + "QryType";
		String attrQryTypeValue = inElemMap.get(actAttrQryType);

		if (!YFCCommon.isVoid(attrQryTypeValue)) {
			//set this also to the xmldoc
			outputElem.setAttribute(actAttrQryType, attrQryTypeValue);
			if (!attr.equals(actAttr)) {
				if (!YFCCommon.isVoid(attrValue)) {
					outputElem.setAttribute(attr, attrValue);
				}
			} else if (YFCCommon.isVoid(attrValue)) {
				//there is a qry type for this attribute and 'attr' set in the xml input and there is no value to set
				outputElem.setAttribute(attr, "");
			}
		}
	}

	/**
	 * This method returns the 'Index format' XML document for the generic XML passed.
	 * The passed document is modified and its owner document is returned.
	 * 
	 * @param indexName The index name
	 * @param inXML The generic XML
	 * @return The XML in Index format
	 */
	public static YFCDocument getIndexCompatibleXML(String indexName, YFCDocument inXML) {
		YFCElement outElem = getIndexCompatibleXML(indexName, inXML.getDocumentElement());
		return outElem.getOwnerDocument();
	}

	/**
	 * This returns the XML in Index format of the given generic xml. Moves the attributes of XML group
	 * nodes to their parent and removes empty nodes.
	 * 
	 * @param indexName The index name
	 * @param inElem The generic element, modified in place
	 * @return The element in Index format
	 */
	public static YFCElement getIndexCompatibleXML(String indexName, YFCElement inElem) {
		if (logger.isDebugEnabled()) {
			logger.debug("getIndexCompatibleXML - i/p : " + inElem);
		}
		YFCDocument template = Utils.getIndexTemplate(indexName);
		handleElement(template.getDocumentElement(), inElem);
		if (logger.isDebugEnabled()) {
			logger.debug("getIndexCompatibleXML - o/p : " + inElem);
		}
		return inElem;
	}

	private static void handleElement(YFCElement templateElem, YFCElement inElem) {
		//if there are no attributes in the element and there are no child nodes then we are not interested in handling this
		// case and exit
		if (inElem.getAttributes().size() > 0 || inElem.hasChildNodes()) {
			for (YFCElement aTemplateElem : templateElem.getChildren()) {
				// for each child node in the template element get all its similar nodes in the input element
				String templateNodeName = aTemplateElem.getNodeName();
				YFCIterable<YFCElement> inElemItr = inElem.getChildren(templateNodeName);
				for (YFCElement anInElem : inElemItr) {
					// Group children are flattened rather than recursed into, so attributes inside
					// a group's own children are not lifted; lifted attributes overwrite
					// same-named ones on the parent.
					if (aTemplateElem.getBooleanAttribute(IS_XML_GROUP, false)) {
						//copy the attributes of the group node to its parent and remove the group node
						YFCElement parentElem = anInElem.getParentElement();
						parentElem.setAttributes(anInElem.getAttributes());
						parentElem.removeChild(anInElem);

					} else {
						//otherwise consider all its child attributes 
						if (anInElem.getAttributes().size() > 0 || anInElem.hasChildNodes()) {
							//if there are any child attributes then dig deeper
							handleElement(aTemplateElem, anInElem);
						} else {
							//if there were no child attributes then remove this child
							YFCElement parentElem = anInElem.getParentElement();
							parentElem.removeChild(anInElem);
						}
					}
				}
			}
		}
	}

	/**
	 * This method determines if an XML node contains any attributes or element values
	 * 
	 * @param elem XML node
	 * @return Boolean representation of determination for empty XML
	 */
	public static boolean isXMLEmpty(YFCElement elem) {
		// Null counts as empty. Text content alone does not make an element non-empty, since only
		// child elements are inspected.
		if (elem != null) {
			if (elem.getAttributes().size() > 0) {
				return false;
			} else if (elem.hasChildNodes()) {
				for (YFCElement childElem : elem.getChildren()) {
					if (!isXMLEmpty(childElem)) {
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Returns the index element for the entity element, or null if it has no indexable attributes
	 * or does not match the index template.
	 * 
	 * @param indexName The index name
	 * @param entityElem Element representing entity
	 * @return Element in Index format, or null
	 */
	public static YFCElement getIndexXML(String indexName, YFCElement entityElem) {
		return getIndexXML(indexName, entityElem, false);
	}
	
	/**
	 * Returns the index element for the entity element, or null if it has no indexable attributes
	 * or does not match the index template.
	 * When isTemplate is true, template attributes without a value in the source
	 * are added with an empty value.
	 * 
	 * @param indexName The index name
	 * @param entityElem Element representing entity
	 * @param isTemplate If true, template attributes without a value are added with an empty value
	 * @return Element in Index format, or null
	 */
	public static YFCElement getIndexXML(String indexName, YFCElement entityElem, boolean isTemplate) {
		YFCDocument indexTemplate = Utils.getIndexTemplate(indexName);
		// Unlike the document overload, a root name differing from the template root yields null
		// instead of a result.
		if(YFCCommon.equals(indexTemplate.getDocumentElement().getNodeName(), entityElem.getNodeName())) {
			YFCElement copyElem = YFCDocument.createDocument(entityElem.getNodeName()).getDocumentElement();
			copyElem.setAttributes(entityElem.getAttributes());
			for (YFCElement childElem : entityElem.getChildren()) {
				copyElem.appendChild(copyElem.importNode(childElem));
			}
			YFCElement indexElem = XMLHelper.readIndexXML(indexName, copyElem, indexTemplate, isTemplate);
			indexElem = XMLHelper.getIndexCompatibleXML(indexName, indexElem);
			if(!XMLHelper.isXMLEmpty(indexElem)) {
				return indexElem;
			} else {
				logger.warn("No indexable attributes are present in the entityXML for '" + indexName + "' index. So proceeding without search.");
			}
		} else {
			logger.warn("Incorrect XML is passed for '" + indexName + "' index. So proceeding without search.");
		}
		return null;
	}

	private static final YFCLogCategory logger = YFCLogCategory.instance(XMLHelper.class);
	private static final String IS_XML_GROUP = "IsXMLGroup";
}
