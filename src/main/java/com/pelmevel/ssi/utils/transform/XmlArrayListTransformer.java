/*
 * Flattens XML elements into maps keyed by delimiter-joined node and attribute names, and rebuilds
 * XML from such maps whose values are lists. flattenTemplate walks a template element to build the
 * list of field names, records which list node wraps each repeating child, and marks the instance
 * as having a template. rise and riseList do nothing until that mark is set, so flattenTemplate
 * must run first on the same instance. flattenInput and the static flattenNode turn an element
 * into a name-to-value map; only flattenInput applies the exclusion lists. The two rise methods
 * set plain attributes directly, group each repeating child's values by list index, then add one
 * child element per index that has a non-void value.
 */
package com.pelmevel.ssi.utils.transform;

import com.pelmevel.ssi.common.SSIConstants;
import com.pelmevel.yfc.date.YDate;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class XmlArrayListTransformer {

	private List<String> excludeAttributeList = SSIConstants.defaultExcludeAttributeList;
	private List<String> excludeNodeList = SSIConstants.defaultExcludeNodeList;
	private String fieldDelimiter = ".";
	/**
	 * Maps a repeating child node name to the name of the attribute-less node that wraps it;
	 * filled by flattenTmpl only when maintainListHierarchy is false, and read by riseList to find
	 * the parent for new children.
	 */
	private Map<String, String> nodeListNodeMap = new HashMap<String, String>();
	/**
	 * Set only by flattenTemplate when it yields at least one field; rise and riseList return at
	 * once while it is false.
	 */
	private boolean hasTemplate = false;

	private static final YFCLogCategory logger = YFCLogCategory.instance(XmlArrayListTransformer.class);

	/**
	 * A null array leaves the current list in place; like the other setters it returns this so
	 * calls can be chained.
	 */
	public XmlArrayListTransformer setExcludeNodes(String[] excludeNodes) {
		if (excludeNodes != null)
			this.excludeNodeList = Arrays.asList(excludeNodes);
		return this;
	}

	public XmlArrayListTransformer setExcludeAttributes(String[] excludeAttributes) {
		if (excludeAttributes != null)
			this.excludeAttributeList = Arrays.asList(excludeAttributes);
		return this;
	}

	public XmlArrayListTransformer setFieldDelimiter(String fieldDelimiter) {
		if (fieldDelimiter != null)
			this.fieldDelimiter = fieldDelimiter;
		return this;
	}

	/**
	 * Root attributes are added under their bare names. Child fields get node-prefixed names, for
	 * example "Line.No" for an attribute No on a Line child. An empty result leaves hasTemplate
	 * false.
	 */
	public List<String> flattenTemplate(YFCElement node, boolean maintainListHierarchy) {
		if (node == null)
			return null;
		List<String> fields = new ArrayList<String>();
		for (String fld : node.getAttributes().keySet()) {
			if (!isAttributeExcluded(fld))
				fields.add(fld);
		}
		for (YFCElement child : node.getChildren())
			flattenTmpl(child, fields, "", maintainListHierarchy);
		if (fields.size() > 0)
			this.hasTemplate = true;
		return fields;
	}

	private void flattenTmpl(YFCElement node, List<String> fields, String parentNodeName, boolean maintainListHierarchy) {
		if (logger.isVerboseEnabled())
			logger.verbose("xml node to flat : " + node);
		if (node == null)
			return;
		if (isNodeExcluded(node.getNodeName()))
			return;
		// Tracks whether this node contributed a field, which decides how the walk continues
		// below.
		boolean attrAdded = false;
		for (String fld : node.getAttributes().keySet()) {
			if (!isAttributeExcluded(fld)) {
				fld = node.getNodeName() + fieldDelimiter + fld;
				if (!YFCCommon.isVoid(parentNodeName))
					fld = parentNodeName + fieldDelimiter + fld;
				fields.add(fld);
				if (!attrAdded)
					attrAdded = true;
			}
		}
		if (logger.isVerboseEnabled())
			logger.verbose("are attributes added? : " + attrAdded);
		// A node with no kept attributes is treated as a list wrapper. Only its first child
		// element is followed, as that child stands for all repeated siblings. For a template
		// Lines > Line No="", the hierarchy mode yields "Lines.Line.No"; otherwise it yields
		// "Line.No" and records Line to Lines.
		if (!attrAdded) {
			YFCElement childNode = node.getFirstChildElement();
			if (!YFCCommon.isVoid(childNode)) {
				if (maintainListHierarchy) { 
					if (!YFCCommon.isVoid(parentNodeName))
						parentNodeName = parentNodeName + fieldDelimiter + node.getNodeName();
					else
						parentNodeName = node.getNodeName();
				} else {
					nodeListNodeMap.put(childNode.getNodeName(), node.getNodeName());
				}
				
				flattenTmpl(childNode, fields, parentNodeName, maintainListHierarchy);
			}
		} else {
			// The prefix passed down is just this node's name, not the accumulated path, so names
			// below an attribute-bearing node are at most two levels deep.
			for (YFCElement child : node.getChildren())
				flattenTmpl(child, fields, node.getNodeName(), maintainListHierarchy);
		}
	}

	/**
	 * Uses the same naming rules as flattenTemplate, but records values. Sibling elements with the
	 * same name produce the same keys, so the last sibling's values overwrite earlier ones in the
	 * map.
	 */
	public Map<String, String> flattenInput(YFCElement node) {
		if (node == null)
			return null;
		Map<String, String> fields = new HashMap<String, String>();
		for (String fld : node.getAttributes().keySet()) {
			if (!isAttributeExcluded(fld))
				fields.put(fld, node.getAttribute(fld));
		}
		for (YFCElement child : node.getChildren())
			flattenInput(child, fields, "");
		return fields;
	}

	private void flattenInput(YFCElement node, Map<String, String> fields, String parentNode) {
		if (node == null)
			return;
		if (isNodeExcluded(node.getNodeName()))
			return;
		boolean attrAdded = false;
		for (String fld : node.getAttributes().keySet()) {
			if (!isAttributeExcluded(fld)) {
				String flattenfld = node.getNodeName() + fieldDelimiter + fld;
				if (!YFCCommon.isVoid(parentNode))
					flattenfld = parentNode + fieldDelimiter + flattenfld;
				fields.put(flattenfld, node.getAttribute(fld));
				if (!attrAdded)
					attrAdded = true;
			}
		}
		// A node with no kept attributes is skipped over: only its first child is visited, and the
		// parent prefix stays unchanged.
		if (!attrAdded)
			flattenInput(node.getFirstChildElement(), fields, parentNode);
		else {
			for (YFCElement child : node.getChildren())
				flattenInput(child, fields, node.getNodeName());
		}
	}

	/**
	 * Same walk as flattenInput but with no exclusion lists, and with the delimiter passed in
	 * because the method is static.
	 */
	public static Map<String, String> flattenNode(YFCElement node, String fieldDelimiter) {
		if (node == null)
			return null;
		Map<String, String> fields = new HashMap<String, String>();
		for (String fld : node.getAttributes().keySet()) {
			fields.put(fld, node.getAttribute(fld));
		}
		for (YFCElement child : node.getChildren())
			flattenNode(child, fields, "", fieldDelimiter);
		return fields;
	}

	private static void flattenNode(YFCElement node, Map<String, String> fields, String parentNode, String fieldDelimiter) {
		if (node == null)
			return;
		boolean attrAdded = false;
		for (String fld : node.getAttributes().keySet()) {
			String flattenfld = node.getNodeName() + fieldDelimiter + fld;
			if (!YFCCommon.isVoid(parentNode))
				flattenfld = parentNode + fieldDelimiter + flattenfld;
			fields.put(flattenfld, node.getAttribute(fld));
			if (!attrAdded)
				attrAdded = true;
		}
		if (!attrAdded)
			flattenNode(node.getFirstChildElement(), fields, parentNode, fieldDelimiter);
		else {
			for (YFCElement child : node.getChildren())
				flattenNode(child, fields, node.getNodeName(), fieldDelimiter);
		}
	}

	/**
	 * Falls back to the default exclusion list if the configured list is null.
	 */
	private boolean isAttributeExcluded(String fld) {
		if (excludeAttributeList != null)
			return excludeAttributeList.contains(fld);
		return SSIConstants.defaultExcludeAttributeList.contains(fld);
	}

	private boolean isNodeExcluded(String nodeName) {
		if (excludeNodeList != null)
			return excludeNodeList.contains(nodeName);
		return false;
	}

	/**
	 * Takes a flat Map and builds and attaches the XML structure to the
	 * supplied input node object
	 * 
	 * @param fields
	 *            flat map of field names to lists of values
	 * @param node
	 *            input node to be populated
	 */
	public void rise(Map<String, Object> fields, YFCElement node) {
		// Requires that flattenTemplate on this instance produced fields; otherwise the node is
		// left untouched.
		if(!hasTemplate)
			return;
		// Keys without the delimiter come back with it prepended, so their node part is empty and
		// they become attributes of the input node itself.
		Map<String, Object> sortedFields = sortFields(fields);
		Map<String, YFCElement> nodeParentMap = new HashMap<String, YFCElement>();
		Map<String, Map<Integer, Map<String, Object>>> nodeOrderedChildrenMap = new HashMap<String, Map<Integer, Map<String, Object>>>();
		for (String key : sortedFields.keySet()) {
			Object values = sortedFields.get(key);
			if (values instanceof ArrayList) {
				ArrayList fieldValues = (ArrayList) values;
				populateChildNodes(key, fieldValues, node, nodeParentMap, nodeOrderedChildrenMap);
			} else {
				logger.error("SCENARIO UNHANDLED ---> The value of " + key + " is an instance of " + values.getClass().getSimpleName());
			}
		}
		appendChildNodes(nodeParentMap, nodeOrderedChildrenMap);
		if (logger.isVerboseEnabled())
			logger.verbose("updated node " + node);
	}

	/**
	 * The TreeMap orders keys by their text. With the default ".", a prefixed root key such as
	 * ".Status" orders before node keys such as "Line.No", because '.' comes before digits and
	 * letters.
	 */
	private Map<String, Object> sortFields(Map<String, Object> fields) {
		// Any field without the delimiter should be sorted before any field with delimiter
		// hence we prepend the delimiter to it
		Map<String, Object> sortedFields = new TreeMap<String, Object>();
		for (String key : fields.keySet()) {
			if (!key.contains(fieldDelimiter))
				sortedFields.put(fieldDelimiter + key, fields.get(key));
			else
				sortedFields.put(key, fields.get(key));
		}
		return sortedFields;
	}

	/**
	 * Each entry holds, by list index, the attributes of one child to create. The child is created
	 * under the parent recorded in nodeParentMap for that node name.
	 */
	private void appendChildNodes(Map<String, YFCElement> nodeParentMap, Map<String, Map<Integer, Map<String, Object>>> nodeOrderedChildrenMap) {
		for (String nodeName : nodeOrderedChildrenMap.keySet()) {
			YFCElement parentNode = nodeParentMap.get(nodeName);
			Map<Integer, Map<String, Object>> orderedChildrenMap = nodeOrderedChildrenMap.get(nodeName);
			for (Integer i : orderedChildrenMap.keySet()) {
				Map<String, Object> oneChildMap = orderedChildrenMap.get(i);
				// If every value at an index was void, the map for that index stays empty and no
				// element is created for it.
				if (oneChildMap != null && oneChildMap.size() > 0) {
					YFCElement childNode = parentNode.createChild(nodeName);
					setAttributes(childNode, oneChildMap);
				}
			}
		}
	}

	/**
	 * Handles keys with up to three parts. ".A" sets A on the input node. "X.A" sets A on child X
	 * using only the first list value. "X.Y.A" places repeating Y elements under X, one per value
	 * index; with values [1, 2], two Y elements get A=1 and A=2.
	 */
	private void populateChildNodes(String key, ArrayList fieldValues, YFCElement node, Map<String, YFCElement> nodeParentMap,
			Map<String, Map<Integer, Map<String, Object>>> nodeOrderedChildrenMap) {
		int pos = key.indexOf(fieldDelimiter);
		String keyFirstPart = key.substring(0, pos);
		String keyRemainingPart = key.substring(pos + 1);
		if (YFCCommon.isVoid(keyFirstPart)) {
			sanitizeAndSet(node, keyRemainingPart, fieldValues.get(0));
			return;
		}

		// The true argument asks for the child to be created when it is absent, so later keys with
		// the same first part reuse one child.
		YFCElement child = node.getChildElement(keyFirstPart, true);
		if (keyRemainingPart.indexOf(fieldDelimiter) == -1)
			sanitizeAndSet(child, keyRemainingPart, fieldValues.get(0));
		else {
			pos = keyRemainingPart.indexOf(fieldDelimiter);
			String listchildNodeName = keyRemainingPart.substring(0, pos);
			String listchildNodeAttrName = keyRemainingPart.substring(pos + 1);
			nodeParentMap.put(listchildNodeName, child);

			if (!nodeOrderedChildrenMap.containsKey(listchildNodeName))
				nodeOrderedChildrenMap.put(listchildNodeName, new HashMap<Integer, Map<String, Object>>());
			processChild(nodeOrderedChildrenMap.get(listchildNodeName), listchildNodeAttrName, fieldValues);
		}
	}

	/**
	 * Value i of the list goes into the attribute map of the child at index i. For example,
	 * attribute No with [5, 0] gives {0: {No: 5}, 1: {}}, because a zero value counts as void.
	 */
	private void processChild(Map<Integer, Map<String, Object>> orderedChildrenMap, String attributeName, ArrayList fieldValues) {
		for (int i = 0; i < fieldValues.size(); i++) {
			if (!orderedChildrenMap.containsKey(i))
				orderedChildrenMap.put(i, new HashMap<String, Object>());
			Object value = fieldValues.get(i);
			if (!isObjectVoid(value))
				orderedChildrenMap.get(i).put(attributeName, value);
		}
	}

	/**
	 * Takes a flat Map and builds and attaches the XML structure to the
	 * supplied input node object. The part of each key before the delimiter
	 * names the child node; keys without a node name set attributes on the
	 * input node itself. Child nodes are placed under their list node when one
	 * was recorded while flattening the template.
	 * 
	 * @param fields
	 *            flat map of field names to lists of values
	 * @param node
	 *            input node to be populated
	 */
	public void riseList(Map<String, Object> fields, YFCElement node) {
		
		if (logger.isVerboseEnabled())
			logger.verbose("Node ListNode map : " + this.nodeListNodeMap);

		if(!hasTemplate)
			return;
		Map<String, Object> sortedFields = sortFields(fields);
		Map<String, YFCElement> nodeParentMap = new HashMap<String, YFCElement>();
		Map<String, Map<Integer, Map<String, Object>>> nodeOrderedChildrenMap = new HashMap<String, Map<Integer, Map<String, Object>>>();

		for (String key : sortedFields.keySet()) {
			// The delimiter is escaped because split takes a regular expression. Only the first
			// two parts are used, so a key such as "A.B.C" names node A and attribute B.
			String[] keyParts = key.split("\\" + fieldDelimiter);
			String nodeName = keyParts[0];
			String attributeName = keyParts[1];
			Object values = sortedFields.get(key);
			if (values instanceof ArrayList) {
				ArrayList fieldValues = (ArrayList) values;
				if (YFCCommon.isVoid(nodeName))
					sanitizeAndSet(node, attributeName, fieldValues.get(0));
				else {
					
					// If flattenTemplate recorded a list node for this child name, children go
					// under that list node, which is fetched or created under the input node.
					// Otherwise they are added directly to the input node.
					String listChildNodeName = nodeListNodeMap.get(nodeName);
					if(!YFCCommon.isVoid(listChildNodeName)) {
						nodeParentMap.put(nodeName, node.getChildElement(listChildNodeName, true));
					} else {
						nodeParentMap.put(nodeName, node);
					}

					if (!nodeOrderedChildrenMap.containsKey(nodeName))
						nodeOrderedChildrenMap.put(nodeName, new HashMap<Integer, Map<String, Object>>());
					processChild(nodeOrderedChildrenMap.get(nodeName), attributeName, fieldValues);
				}
			} else {
				logger.error("SCENARIO UNHANDLED ---> The value of " + key + " is an instance of " + values.getClass().getSimpleName());
			}
		}
		appendChildNodes(nodeParentMap, nodeOrderedChildrenMap);
		if (logger.isVerboseEnabled())
			logger.verbose("updated node " + node);
	}

	/**
	 * Treats null, blank strings, zero numbers and void dates as empty, so processChild drops such
	 * values, including a real zero.
	 */
	private boolean isObjectVoid(Object o) {
		if (o == null)
			return true;
		if (o instanceof String)
			return ((String) o).trim().length() == 0 ? true : false;
		if (o instanceof Double)
			return ((Double) o).doubleValue() == 0.0 ? true : false;
		if (o instanceof Float)
			return ((Float) o).floatValue() == 0.0 ? true : false;
		if (o instanceof Long)
			return ((Long) o).longValue() == 0 ? true : false;
		if (o instanceof Integer)
			return ((Integer) o).intValue() == 0 ? true : false;
		if (o instanceof Date)
			return YFCCommon.isVoid(YDate.newDate(((Date) o).getTime())); // to check null or "" yfs date...
		return YFCCommon.isVoid(o);
	}

	private void setAttributes(YFCElement node, Map<String, Object> valueMap) {
		for (String attr : valueMap.keySet())
			sanitizeAndSet(node, attr, valueMap.get(attr));
	}

	/**
	 * Null values and types outside the listed ones are skipped without any attribute being set.
	 * Float values are widened to double and Integer values to long before being set.
	 */
	private void sanitizeAndSet(YFCElement node, String attr, Object value) {
		if (value != null) {
			if (value instanceof String)
				node.setAttribute(attr, (String) value);
			else if (value instanceof Double)
				node.setAttribute(attr, (Double) value);
			else if (value instanceof Float)
				node.setAttribute(attr, ((Float) value).doubleValue());
			else if (value instanceof Long)
				node.setAttribute(attr, (Long) value);
			else if (value instanceof Integer)
				node.setAttribute(attr, ((Integer) value).longValue());
			else if (value instanceof Date) {
				node.setAttribute(attr, YDate.newDate(((Date) value).getTime()));
			} else if (value instanceof Boolean)
				node.setAttribute(attr, ((Boolean) value).booleanValue());
		}
	}
}
