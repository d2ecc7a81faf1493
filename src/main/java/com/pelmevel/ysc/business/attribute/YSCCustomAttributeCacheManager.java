package com.pelmevel.ysc.business.attribute;

import com.pelmevel.shared.dbclasses.YFS_Entity_Attribute_DomainDBHome;
import com.pelmevel.shared.dbclasses.YFS_Entity_Custom_AttributeDBHome;
import com.pelmevel.shared.dbi.YFS_Attribute;
import com.pelmevel.shared.dbi.YFS_Entity_Attribute_Domain;
import com.pelmevel.shared.dbi.YFS_Entity_Custom_Attribute;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ysc.YSCTransactionCache;
import com.pelmevel.yfc.cache.CacheChangeEvent;
import com.pelmevel.yfc.cache.CacheChangeListener;
import com.pelmevel.yfc.core.YFCIterable;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class YSCCustomAttributeCacheManager implements CacheChangeListener
{
	private static YFCLogCategory log = YFCLogCategory.instance(YSCCustomAttributeCacheManager.class);

	private static YSCCustomAttributeCacheManager _instance = new YSCCustomAttributeCacheManager();

	private boolean bCachingEnabled = true;

	private Map<String,Map<String,String>> tableMap = new ConcurrentHashMap<String, Map<String,String>>();

	public static YSCCustomAttributeCacheManager getInstance() { return _instance; }

	protected YSCCustomAttributeCacheManager() {
	// Registration happens only when the custom attribute DB home itself is cached; otherwise no
	// change events would arrive, so this cache is turned off and every request goes to the DB.
	if (YFS_Entity_Custom_AttributeDBHome.getInstance().isBeingCached()) {
		YFS_Entity_Custom_AttributeDBHome.getInstance().registerCacheChangeListener(this);
		log.debug("YSCCustomAttributeCacheManager is registered with CacheChangeListener.");
	}
	else {
		bCachingEnabled = false;
	}
    }

	public void cacheChanged(CacheChangeEvent event) {
		// Any change to the custom attribute DB cache drops every cached map for all
		// org/table/doctype keys; they are reloaded lazily on the next request.
		tableMap.clear();
	}

	/**
	 * Returns the map of active custom attribute names to column names for the orgcode, tablename and doctype
	 */
	public Map getActiveCustomAttributeMap(YFSContext oEnv, String orgcode, String tablename, String doctype) {
		log.beginTimer("getActiveCustomAttributeMap");
		log.debug("getActiveCustomAttributeMap");
		// The outer key has no type suffix and groups the three maps of one org/table/doctype; the
		// inner key picks the ACTIVE map within that group.
		String sActiveAttrKey = getCacheKey(orgcode, tablename, doctype, "ACTIVE");
	    String sTableMapKey = getCacheKey(orgcode, tablename, doctype, "");
	    Map<String,String> activeAttrColumnMap =  getRequiredMap( oEnv, orgcode,  tablename,  doctype,  sTableMapKey, sActiveAttrKey);
	    log.endTimer("getActiveCustomAttributeMap");
	    return activeAttrColumnMap;
	}

	/**
	 * This method returns the custom attribute object map for the  orgcode, tablename and doctype
	 */

	public Map getActiveAttributeObjectMap(YFSContext oEnv, String orgcode, String tablename, String doctype) {
		log.beginTimer("getActiveAttributeObjectMap");
		log.debug("getActiveAttributeObjectMap");
		String sTableMapKey = getCacheKey(orgcode, tablename, doctype, "");
		String sAttrObjectKey = getCacheKey(orgcode, tablename, doctype, "ATTR");
		Map<String, YFS_Attribute> attrObjectMap =  getRequiredMap( oEnv, orgcode,  tablename,  doctype,  sTableMapKey, sAttrObjectKey);
		log.endTimer("getActiveAttributeObjectMap");
	    return attrObjectMap;
	}

	/**
	 * Here we are going to use the cachekey (specified which map you want to get) as the maintained key and get the corresponding
	 * map (tableAttrMap) & then use the second key (specified to denote which of the inner map you want to get i.e which attribute map)
	 * which would be like ORG_TABLENAME_DOCTYPE_<<Type>>, the type being ACTIVE, ALL or ATTR.
	 */
	public Map getRequiredMap(YFSContext oEnv,String orgcode, String tablename, String doctype, String sTableMapKey,String sAttrMapKey )
	{
		log.beginTimer("getRequiredMap");
		log.debug("getRequiredMap");
		Map attrMap = null;
		CustomAttributeStruct custAttrStruct = new CustomAttributeStruct();
		if (bCachingEnabled) {
			attrMap = getObjectFromCache(sTableMapKey, sAttrMapKey);
			if (attrMap == null) {
				// Getting the entire data from the DB, loading it on the cache corresponding to each key.
				String sActiveAttrKey = getCacheKey(orgcode, tablename, doctype, "ACTIVE");
				String sAllAttrKey = getCacheKey(orgcode, tablename, doctype, "ALL");
				String sAttrObjectKey = getCacheKey(orgcode, tablename, doctype, "ATTR");
				// One DB load fills all three maps (ACTIVE, ALL, ATTR) under the same table key,
				// so a later request for any of them is a cache hit. When no domain row exists,
				// the three empty maps are cached too, so the miss is not retried until the cache
				// is cleared.
				custAttrStruct = loadCustomAttributeMap(oEnv, orgcode, tablename, doctype);
				addObjectToCache(sTableMapKey,sActiveAttrKey,custAttrStruct.activeAttrColumnMap);
				addObjectToCache(sTableMapKey,sAllAttrKey,custAttrStruct.allAttrColumnMap);
				addObjectToCache(sTableMapKey,sAttrObjectKey,custAttrStruct.attrObjectMap);
			}
		}
		else {
			custAttrStruct = loadCustomAttributeMap(oEnv, orgcode, tablename, doctype);
		}
		if (attrMap == null) {
			// Getting the correct map corresponding to the key which has been passed to getObjectFromCache.
			// Verifying if that's not in the cache because caching is not enabled  we set the values that we seek as per the key passed
			if (sAttrMapKey.endsWith("ACTIVE")) {
				attrMap = custAttrStruct.activeAttrColumnMap;
			}
			else if (sAttrMapKey.endsWith("ALL")) {
				attrMap = custAttrStruct.allAttrColumnMap;
			}
			else if (sAttrMapKey.endsWith("ATTR")) {
				attrMap = custAttrStruct.attrObjectMap;
			}
		}
		log.endTimer("getRequiredMap");
		return attrMap;
	}

	/**
	 * This method puts all the custom attribute columns as attributes into the passed in Element
	 * The Attribute Name will be converted to the Actual Column name and the Column value will be got from the persisted java object.
	 */
	public YFCElement writeCustomAttributesXML(YFSContext oEnv, YFCDocument doc, YFCEntityDBHome dbHome, Set xmlAttrSet, String elementName, YFCElement template, String orgcode, String tablename, String doctype, YFCEntity obj) {
		log.beginTimer("writeCustomAttributesXML");
		if (log.isDebugEnabled())
			log.debug("writeCustomAttributesXML : Parameters:: element : "+doc.toString()+" elementName : "+elementName+" template : "+template+" orgcode : "+orgcode+" tablename : "+tablename+" doctype : "
					+doctype);
		YFCElement retVal = doc.createElement(elementName);
		boolean includeAll = false;
		YFCElement attributeElemTemplate = null;
		// With no template, or a template carrying no attributes, every active custom attribute is
		// written.
		Map amap = (template == null) ? null : template.getAttributes();
		if ((amap == null) || (amap.size() == 0)) {
			includeAll = true;
		}
		// With a template, Attribute child elements are produced only if the template has an
		// Attribute child, which also serves as their template.
		if ((template == null) || (template.getChildElement("Attribute") != null)) {
			attributeElemTemplate = (template == null) ? null : template.getChildElement("Attribute");
		}
		Map mCustomAttrMap = getInstance().getActiveCustomAttributeMap(oEnv, orgcode, tablename, doctype);
		if (log.isDebugEnabled())
			log.debug("Size of ActiveAttributeColumnMap On Get : "+mCustomAttrMap.size());
		Iterator iter = mCustomAttrMap.keySet().iterator();
		while (iter.hasNext()) {
			String attrName = (String)iter.next();
			String columnName = (String)mCustomAttrMap.get(attrName);
			String xmlname = getXMLName(dbHome, columnName);
			if (log.isDebugEnabled())
				log.debug("ActiveAttributeColumnMap Attribute-Column : "+attrName+"-"+columnName);
			// Attributes whose column has no XML name on this entity, or whose value on obj is
			// null, are skipped entirely.
			if ((xmlname != null) && (null!=obj.getAttrForXMLName(xmlname))) {
				if (includeAll || (template.hasAttribute(attrName))) {
					Object value = obj.getAttrForXMLName(xmlname);
					// Double, Long and YTimestamp use typed setters so their XML formatting
					// follows those types; any other value is written as its string.
					if (value instanceof Double) {
						retVal.setAttribute(attrName, (Double) value);
					} else if (value instanceof Long) {
						retVal.setAttribute(attrName, (Long) value);
					} else if (value instanceof YTimestamp) {
						retVal.setAttribute(attrName, (YTimestamp)value);
					} else {
						retVal.setAttribute(attrName, value.toString());
					}
				}
				// A template without an Attribute child means the attribute is written only on
				// retVal, with no child element.
				if ((template != null) && (attributeElemTemplate == null)) {
					continue;
				}
				YFS_Attribute oAttr = getInstance().getAttributeObjectForColumn(oEnv, orgcode, tablename, doctype, columnName);
				if (oAttr != null) {
					YFCElement attributeElem = oAttr.getXML(retVal.getOwnerDocument(), attributeElemTemplate);
					// The child element copies the value just written on retVal; when the template
					// excluded that attribute, the copied value is whatever retVal lacks.
					attributeElem.setAttribute(attrName, retVal.getAttribute(attrName));
					retVal.appendChild(attributeElem);
				}
			}
		}
		if (log.isDebugEnabled())
			log.debug("CustomAttributesXML :"+retVal);
		log.endTimer("writeCustomAttributesXML");
		return retVal;
	}

	/**
	 * This method gets the Attribute Column Name Map from the DB and also the Map for the Attribute Objects
	 */
	private CustomAttributeStruct loadCustomAttributeMap(YFSContext oEnv, String orgcode, String tablename, String doctype)
	{
		CustomAttributeStruct returnVal = new CustomAttributeStruct();
		log.beginTimer("loadCustomAttributeMap");
		log.debug("loadCustomAttributeMap");
		try {
			// Getting the attribute domain for the organization, table and document type
		    PLTQueryBuilder bldr = new PLTQueryBuilder((YFCEntityDBHome) YFS_Entity_Attribute_DomainDBHome.getInstance());
		    bldr.appendString("ORGANIZATION_CODE", "=", orgcode);
			bldr.appendAND().appendString("TABLE_NAME", "=", tablename);
		    bldr.appendAND().appendString("DOCUMENT_TYPE", "=", doctype);
		    YFS_Entity_Attribute_Domain oDomain = (YFS_Entity_Attribute_Domain)YFS_Entity_Attribute_DomainDBHome.getInstance().selectWithWhere(oEnv, bldr);
			// No attribute domain for this org/table/doctype means no custom attributes; the
			// struct is returned with all maps empty.
			if (oDomain==null) return returnVal;
			// Getting the custom Attribute property list A list in which there exist the property values for eg :Boolean2 Boolean3 etc. and also all the associated informations of the table column will be available
		    bldr.clear();
		    bldr.setCurrentDBHome((YFCEntityDBHome) YFS_Entity_Custom_AttributeDBHome.getInstance());
		    bldr.appendString("ENTITY_ATTRIBUTE_DOMAIN_KEY", "=", oDomain.getEntity_Attribute_Domain_Key());
			// Custom attribute rows are filtered by the domain key found above, with no row limit.
			List<YFS_Entity_Custom_Attribute> oList = YFS_Entity_Custom_AttributeDBHome.getInstance().listWithWhere(oEnv, bldr, Integer.MAX_VALUE);
			// Populate the map with the associated values for the attributes
			populateCustomAttributeMaps(oEnv, oList, returnVal);
		}finally
		{
		 log.endTimer("loadCustomAttributeMap");
		}
	    return returnVal;
	}

	/**
	 * Fills the maps of the struct from the custom attribute list:
	 * activeAttrColumnMap and allAttrColumnMap contain the custom Attribute name and the column name,
	 * attrObjectMap contains the column name and the Attribute Object.
	 */
	private void populateCustomAttributeMaps(YFSContext oEnv, List<YFS_Entity_Custom_Attribute> oList, CustomAttributeStruct custAttrStruct)
	{
		for (YFS_Entity_Custom_Attribute obj : oList) {
			// Only ACTIVE rows go into the active map; every row goes into the all map regardless
			// of status.
			if ("ACTIVE".equals(obj.getStatus())) {
				custAttrStruct.activeAttrColumnMap.put(obj.getAttribute_ID(), obj.getColumn_Name());
			}
			custAttrStruct.allAttrColumnMap.put(obj.getAttribute_ID(), obj.getColumn_Name());
			YFS_Attribute oAttr = getAttributeObject(oEnv, obj);
			if (oAttr != null) {
				// The object map is keyed by column name, not attribute ID, and rows without a
				// resolvable attribute object are left out.
				custAttrStruct.attrObjectMap.put(obj.getColumn_Name(), oAttr);
			}
		}
	}

	/**
	 * Read Transformer.
	 *
	 * In the Element the Attribute names are exactly named like the custom attribute names specified.
	 * For Eg : Custom Attribute Entry :  Here in the ALTERNATE_SKU_TXT we are only storing a common name which is Attribute1
	 * Attribute_ID |  ...  | Column_Name
        ----------------------------------
	   Attribute1   |  ...  | ALTERNATE_SKU_TXT
	 *
	 * The returned element is a copy of the passed element with the custom attributes also set under their column XML names.
	 */

	public YFCElement readCustomAttributes(YFSContext oEnv, YFCEntityDBHome dbHome, Set xmlAttrSet, String orgcode, String tablename, String doctype, YFCElement element) {
		log.beginTimer("readCustomAttributes");
		if (log.isDebugEnabled())
			log.debug("readCustomAttributes:: Parameters : orgcode : "+orgcode+" tablename : "+tablename+" doctype : "+doctype+" element : "+element);
		// Works on a copy of the element so the caller's element is not changed; the copy keeps
		// the original attributes and gains the column-named ones.
		YFCDocument inDoc = YFCDocument.getDocumentFor(element.toString());// making inDoc as a clone of the doc passed
		YFCElement inElem = inDoc.getDocumentElement(); // getting  the root node of doc like <component/>
		Map<String, String> activeAttrColumnMap = getActiveCustomAttributeMap(oEnv, orgcode, tablename, doctype);
			if (activeAttrColumnMap.size() > 0) {
			if (log.isDebugEnabled())
				log.debug("Size of ActiveAttributeColumnMap On Read : "+activeAttrColumnMap.size());
			// Each incoming attribute name is looked up as a custom attribute ID; names that are
			// not active custom attributes have a null column and are skipped via getXMLName.
			Iterator iter = element.getAttributes().keySet().iterator();
			while (iter.hasNext()) {
				String name = (String)iter.next();
				String columnName = activeAttrColumnMap.get(name);
				if (log.isDebugEnabled())
					log.debug("ActiveAttributeColumnMap Attribute-Column : "+name+"-"+columnName);
				String xmlname = getXMLName(dbHome, columnName);
				if (xmlname != null) {
					// Columns whose XML name starts with "Boolean" are stored as "Y"/"N" from the
					// boolean reading of the value; others are copied as text.
					inElem.setAttribute(xmlname, xmlname.startsWith("Boolean") ? (element.getBooleanAttribute(name)?"Y":"N") : element.getAttribute(name));
				}
			}
		}
		if (log.isDebugEnabled())
			log.debug("readCustomAttributes: inElem"+inElem);
		log.endTimer("readCustomAttributes");
		return inElem;
	}

	/**
	 * This method is used to set the custom name for the custom attribute in the audit detail XML.
	 */
	public void setCustomAttributesInAuditXML(YFSContext oEnv, YFCEntityDBHome dbHome, YFCElement eAuditDetail, String orgcode, String tablename, String doctype){
		log.beginTimer("setCustomAttributesInAuditXML");
		if (log.isDebugEnabled())
			log.debug("setCustomAttributesInAuditXML : eAuditDetail Before : "+eAuditDetail);
		// The Attributes child is created when absent, so the loop below then just has no
		// children.
		YFCElement attributes = eAuditDetail.getChildElement("Attributes", true);
		YFCIterable iAttr = attributes.getChildren("Attribute");// iterating through the audited attributes, e.g. ALTERNATE_SKU_TXT
		Map<String,String> mCustomAttrMap = getInstance().getActiveCustomAttributeMap(oEnv, orgcode, tablename, doctype);
		while (iAttr.hasNext()) {
			YFCElement eAttr = (YFCElement)iAttr.next();
			String xmlname	= eAttr.getAttribute("Name");
			String columnName = dbHome.getColumnName(xmlname);
			// Only audited columns mapped to an active custom attribute are renamed, from the
			// column's XML name to the custom attribute ID.
			if(mCustomAttrMap.containsValue(columnName)){
				String sAttrName = getCustomAttributeForColumnName(mCustomAttrMap, columnName);
				if (sAttrName != null ){
					eAttr.setAttribute("Name", sAttrName);
					if (log.isDebugEnabled())
					   log.debug("setting Name in audit details as : "+sAttrName);
				}
			}
		}
		if (log.isDebugEnabled())
			log.debug("setCustomAttributesInAuditXML : eAuditDetail After : "+eAuditDetail);
		log.endTimer("setCustomAttributesInAuditXML");
	}

	// gets DB object for the attribute i.e in the form of custom attributes list.
	public YFS_Attribute getAttributeObject(YFSContext oEnv, YFS_Entity_Custom_Attribute obj) {
		YFS_Attribute oAttr = null;
		YSCTransactionCache oYSCTransCache = (YSCTransactionCache)oEnv.getTransactionCache("YSC");
		// All three IDs must be set to look up the attribute; otherwise null is returned and the
		// row is absent from the object map.
		if ((obj.getAttribute_Domain_ID() != null) && (obj.getAttribute_Group_ID() != null) && (obj.getAttribute_ID() != null)) {
			oAttr = oYSCTransCache.getAttribute(oEnv, obj.getOrganization_Code(), obj.getAttribute_Domain_ID(),obj.getAttribute_Group_ID(), obj.getAttribute_ID());
		}
		return oAttr;
	}

	public YFS_Attribute getAttributeObjectForColumn(YFSContext oEnv, String orgcode, String tablename, String doctype, String colName) {
		Map attrObjMap =  getActiveAttributeObjectMap( oEnv,  orgcode,  tablename,  doctype);
		YFS_Attribute oAttr = null;
		if (attrObjMap.containsKey(colName)) {
			oAttr = (YFS_Attribute) attrObjMap.get(colName);
		}
		return oAttr;
	}

	/**
	 * Get the custom attribute name mapped to the given column name, or null if there is none
	 */
	private String getCustomAttributeForColumnName(Map mCustomAttrMap, String columnName) {
		Map.Entry entry = null;
		String sAttrName = null;
		Iterator iter = mCustomAttrMap.entrySet().iterator();
		while(iter.hasNext()){
			entry = (Map.Entry) iter.next();
			// if entry.getValue value is equal to the column name then setting attribute Name e.g Name=Attribute1. Here entry in the map :: Attribute1-ALTERNATE_SKU_TXT
			if(columnName.equals(entry.getValue())) {
				sAttrName = (String) entry.getKey();
				break;
			}
		}
		return sAttrName;
	}

	// Uses the dbhome to get the XML name of the attribute for the column
	private String getXMLName(YFCEntityDBHome dbHome, String columnName) {
		// A null column name, as for an unmapped attribute, gives null instead of a lookup.
		if (columnName != null ) {
			com.pelmevel.tools.entityguru.generator.Attribute attr = dbHome.getAttributeForColumnName(columnName);
			return attr.getName();
		}
		return null;
	}

	// This method checks if the type of map is there in the cache then return directly.
	public Map getObjectFromCache(String sTableDocTypeName, String sAttrMapName) {
		if (log.isDebugEnabled())
			log.debug("getObjectFromCache:: CacheKey : "+sTableDocTypeName+" AttributeMapName : "+sAttrMapName);
		Map attrColumnMap = null;
		Map tableAttrMap = null;
		if(tableMap.containsKey(sTableDocTypeName)) {
			tableAttrMap = tableMap.get(sTableDocTypeName);
		}
		if (tableAttrMap != null) {
			attrColumnMap = (Map) tableAttrMap.get(sAttrMapName);
		}
		return attrColumnMap;
	}

	// we will be adding the map to the cache like the one specifed by the map name.
	public void addObjectToCache(String sTableDocTypeName, String sAttrMapName ,Map  attrColumnMap) {
		// Check-then-put on the concurrent map is not atomic, and the inner map is a plain
		// HashMap; two threads filling the same key may each create an inner map and one replaces
		// the other, costing only a reload.
		if(!tableMap.containsKey(sTableDocTypeName)) {
			tableMap.put(sTableDocTypeName, new HashMap<String,String>());
		}
		Map tableAttrMap = tableMap.get(sTableDocTypeName);
		if (tableAttrMap != null) {
			tableAttrMap.put(sAttrMapName,attrColumnMap);
		}
	}

	private String getCacheKey(String orgcode, String tablename, String doctype, String type) {
		// Example: org "DEFAULT", table "YFS_ITEM", doctype "0001" and type "ACTIVE" give
		// "DEFAULT_YFS_ITEM_0001_ACTIVE"; an empty type gives "DEFAULT_YFS_ITEM_0001", which is
		// the outer table key.
		String key = orgcode+"_"+tablename+"_"+doctype;
		if (!YFCCommon.isVoid(type)) {
			key = key+"_"+type;
		}
		return key;
	}

	/**
	 * Holds the three maps built from one load: active attribute ID to column, all attribute IDs
	 * to column, and column to attribute object.
	 */
	class CustomAttributeStruct {
		private Map<String,String> activeAttrColumnMap = new HashMap<String,String>();
		private Map<String,String> allAttrColumnMap = new HashMap<String,String>();
		private Map<String,YFS_Attribute> attrObjectMap = new HashMap<String,YFS_Attribute>();
	}

}
