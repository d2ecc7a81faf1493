/*
 * Static helpers for search indexing. At class load they read configuration flags and entity
 * lists, then map index names to entity definitions and database homes. Index versions are loaded
 * lazily from the index configuration table and cached. Further helpers cover documents,
 * properties, exceptions and API templates. indexingEnabledEntities stays empty until
 * getIndexConfig has run once; getAvailableIndexes and getIndexingEnabledEntities force that load,
 * but canEntityBeIndexed does not.
 */
package com.pelmevel.ssi.utils;

import com.pelmevel.shared.dbclasses.PLT_Index_ConfigDBHome;
import com.pelmevel.shared.dbi.PLT_Api_Template;
import com.pelmevel.shared.dbi.PLT_Index_Config;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.tools.entityguru.generator.Entity;
import com.pelmevel.tools.entityguru.generator.EntityRepository;
import com.pelmevel.ycp.core.DBTemplateUtil;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.ycp.core.YCPToolsSingleton;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dblayer.dbi.YFCEntityRepositoryImpl;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNode;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfc.util.YFCDataBuf;
import com.pelmevel.yfc.util.YFCException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Utils {
	private static final YFCLogCategory log = YFCLogCategory.instance(Utils.class);
	
	public static final String newLine = System.getProperty("line.separator");
	
	/**
	 * Read once at class load, so changing the property later has no effect until the class is
	 * reloaded.
	 */
	private static final boolean ssiEnabled = "Y".equals(YFCConfigurator.getInstance().getProperty("yfs.ssi.enabled"));
	/**
	 * Unlike the other flags, this one comes from a JVM system property, not the configurator.
	 */
	private static final boolean ssi_initialize_index_components =
		"Y".equals(System.getProperty("ssi.initialize.index.components"));
	private static final boolean log_request_and_response =
		"Y".equals(YFCConfigurator.getInstance().getProperty("ssi.log.request.and.response"));

	public static boolean logRequestResponse() {
		return log_request_and_response;
	}
	
	public static boolean IsSSIEnabled() {
		// Both the configured switch and the JVM check must hold.
		return ssiEnabled && IsIndexCall();
	}
	
	/**
	 * Outside the tools JVM this is always true; inside it, only when the system property is "Y".
	 */
	public static boolean IsIndexCall() {
		if(!YCPToolsSingleton.getIsToolsJVM())
			return true;
		if(ssi_initialize_index_components)
			return true;
		return false;
	}
	
	/**
	 * Entries are trimmed but not filtered, so "A,,B" stores an empty string; getIndexConfig skips
	 * void entries.
	 */
	private static final Set<String> disabledentities = new HashSet<String>();
	private static final Set<String> entitiesPerformCustomIndexing;
	private static final Map<String, String> indexNameClassNameMap;
	
	static {
		final String sEntities = YFCConfigurator.getInstance().getProperty("yfs.ssi.disabled.entities");
		if(sEntities != null) {
			for(final String s : sEntities.split(","))
				disabledentities.add(s.trim());
		}
		
		entitiesPerformCustomIndexing = new HashSet<String>();
		final String sEntities1 = YFCConfigurator.getInstance().getProperty("yfs.ssi.entities.perform.custom.indexing");
		if(sEntities1 != null) {
			for(final String s : sEntities1.split(","))
				entitiesPerformCustomIndexing.add(s.trim());
		}

		indexNameClassNameMap = new HashMap<String, String>();
		final String indexNameClassNameMapping = YFCConfigurator.getInstance().getProperty("yfs.ssi.entities.indexname.classname.mapping");
		if(indexNameClassNameMapping != null) {
			for(final String s : indexNameClassNameMapping.split(",")) {
				// For example, "Order:com.x.OrderEntity" maps Order to com.x.OrderEntity. Entries
				// missing either half are skipped. For "A:B:C" only A to B is kept.
				final String[] oneMapping = s.trim().split(":");
				if(oneMapping.length < 2 || YFCCommon.isVoid(oneMapping[0]) || YFCCommon.isVoid(oneMapping[1]))
					continue;
				indexNameClassNameMap.put(oneMapping[0].trim(), oneMapping[1].trim());
			}
		}
	}
	
	public static String getColumnName(final YFCEntityDBHome dbh, final String xmlname) {
		return dbh.getColumnName(xmlname);
	}
	
	/**
	 * Only the first primary key attribute is returned, or null when the home defines none.
	 */
	public static String getPKXmlName(final YFCEntityDBHome dbh) {
		final String[] xmlNames = dbh.getPrimaryKeyAttrNames();
		if(xmlNames == null ||  xmlNames.length == 0)
			return null;
		return xmlNames[0];
	}
	
	/**
	 * A repository entity definition takes precedence; the configured name-to-class mapping is
	 * used only when the repository has no entity for the index.
	 */
	public static String getEntityClassNameForIndex(final String indexName) {
		final Entity entity = getEntityDefinitionForIndex(indexName);
		if(entity != null)
			return entity.getPrefix() + entity.getName();
		return indexNameClassNameMap.get(indexName);
	}
	
	public static YFCEntity getEntityInstanceForIndex(final YFSContext ctx, final String indexName) {
		final YFCEntityDBHome dbHome = getDBHomeForIndex(indexName);
		if(dbHome != null)
			return dbHome.newEntityInstance(ctx);
		return null;
	}
	
	/**
	 * Returns null when no entity definition matches, so callers such as getEntityInstanceForIndex
	 * also yield null.
	 */
	public static YFCEntityDBHome getDBHomeForIndex(final String indexName) {
		final Entity entity = getEntityDefinitionForIndex(indexName);
		if(entity != null) {
			if(log.isDebugEnabled())
				log.debug("entity found for " + indexName + " " + entity.getName());
			return YFCEntityDBHome.lookupDBHome(entity.getTableName());
		}
		return null;
	}
	
	public static Entity getEntityDefinitionForIndex(final String indexName) {
		if(log.isDebugEnabled())
			log.debug("obtaining entityrepository..");
		final EntityRepository er = (EntityRepository) YFCEntityRepositoryImpl.getInstance();
		if(log.isDebugEnabled())
			log.debug("..done");
		if(er != null)
			return er.getEntityByXMLName(indexName);
		return null;
	}
	
	public static String getIndexName(final YFCEntity entity) {
		return entity.getDBHomeInstance().getXMLName();
	}

	public static YFCDocument getIndexTemplate(final String indexName) {
		return YFCEntityDBHome.getIndexTemplate(indexName);
	}
	
	/**
	 * Goes through the lazily loaded cache. A name absent from the table raises SSI921_0031 with
	 * the IndexName attribute set by the anonymous subclass's initializer.
	 */
	public static long getCurrentIndexVersion(final YFSContext ctx, final String indexName) {
		Map<String, Long> ic = getIndexConfig(ctx);
		if(ic.containsKey(indexName))
			return ic.get(indexName);
		throw new YFCException("SSI921_0031") {{setAttribute("IndexName", indexName);}};
	}
	
	/**
	 * Both fields are volatile for the double-checked load below. indexingEnabledEntities is
	 * written before indexConfig, so a thread that sees a non-null indexConfig also sees the
	 * matching enabled set.
	 */
	private static volatile Map<String, Long> indexConfig = null;
	private static volatile Set<String> indexingEnabledEntities = new HashSet<String>();
	
	public static Map<String, Long> getIndexConfig(final YFSContext ctx) {
		if(indexConfig == null) {
			// A string literal is already interned, so any code synchronizing on the same literal
			// shares this lock.
			synchronized("getIndexConfig".intern()) {
				if(indexConfig == null) {
					final PLT_Index_ConfigDBHome dbhome = PLT_Index_ConfigDBHome.getInstance();
					// Loads every configuration row whose IsCustomMode column is void;
					// Integer.MAX_VALUE acts as the row limit.
					final List<PLT_Index_Config> indexes = dbhome.listWithWhere(ctx,
							new PLTQueryBuilder(dbhome).appendVoid(dbhome.getColumnName("IsCustomMode")), Integer.MAX_VALUE);
					// If two rows share an index name, the later row wins. ConcurrentHashMap
					// rejects null keys and values, so a row with a null name or version throws
					// NullPointerException.
					final Map<String, Long> loaded = new ConcurrentHashMap<String, Long>() {{
						for(final PLT_Index_Config index : indexes)
							put(index.getIndex_Name(), index.getIndex_Version());
					}};
					if(loaded != null) {
						final Set<String> enabled = new HashSet<String>(loaded.keySet());
						// For example, with loaded names {Order, Item} and disabled {Order}, the
						// enabled set becomes {Item} and a warning is logged. Order stays in
						// indexConfig, so getCurrentIndexVersion still answers for it.
						for(final String disabledEntity : disabledentities) {
							if(YFCCommon.isVoid(disabledEntity))
								continue;
							if(enabled.contains(disabledEntity)) {
								enabled.remove(disabledEntity);
								log.warn("DISABLING entity '" + disabledEntity + "' from Sterling Search Index !!!");
							}
						}
						indexingEnabledEntities = enabled;
					}
					indexConfig = loaded;
				}
			}
		}
		return indexConfig;
	}
	
	public static List<String> getAvailableIndexes(final YFSContext ctx) {
		getIndexConfig(ctx);		//force initialization
		// A copy is returned, so callers cannot alter the shared set.
		return new ArrayList<String>(indexingEnabledEntities);
	}
	
	public static boolean canEntityBeIndexed(final YFCEntity entity) {
		final String entityXMLName = getIndexName(entity);
		// The set is read without triggering a load, so before the first getIndexConfig call every
		// entity is rejected. The method returns true or throws; it never returns false.
		if(indexingEnabledEntities.contains(entityXMLName))
			return true;
		throw new UnsupportedOperationException("Entity passed is not among the SearchIndex enabled entities : " + indexingEnabledEntities);
	}
	
	public static String[] getIndexingEnabledEntities() {
		if (indexConfig == null) {
			// A private context is created only to load the cache, and it is closed in the finally
			// block even if loading fails.
			final YCPContext ctx = new YCPContext(Utils.class.getSimpleName(), Utils.class.getSimpleName());
			try {
				getIndexConfig(ctx);
			} finally {
				ctx.close();
			}
		}
		return indexingEnabledEntities.toArray(new String[indexingEnabledEntities.size()]);
	}
	
	public static Set<String> getEntitiesPerformCustomIndexing() {
		return entitiesPerformCustomIndexing;
	}
	
	public static Properties loadProps(final String resourceFile) throws IOException {
		final Properties properties = new Properties();
		// The name is first resolved relative to this class's package, then from the classpath
		// root. For example, "ssi.properties" is tried as com/pelmevel/ssi/utils/ssi.properties
		// before /ssi.properties.
		InputStream is = Utils.class.getResourceAsStream(resourceFile);
		if(is == null)
			is = Utils.class.getResourceAsStream("/" + resourceFile);
		// If neither lookup finds the resource, the stream is null and Properties.load throws
		// NullPointerException.
		properties.load(is);
		return properties;
	}
	
	// Copies the resource's properties into the system properties, keeping values already set
	public static void loadSysProps(final String resourceFile) throws IOException {
		final Properties properties = new Properties();
		InputStream is = Utils.class.getResourceAsStream(resourceFile);
		if(is == null)
			is = Utils.class.getResourceAsStream("/" + resourceFile);
		properties.load(is);
		for(final String key : properties.stringPropertyNames()) {
			final String value = properties.getProperty(key);
			if(System.getProperty(key) == null)
				System.setProperty(key, value);
		}
	}
	
	//Version conversion ----------------------------------------------
	
	public static Long toVersionLong(final YTimestamp createts) {
		return createts.getTime();
	}
	
	//Document utilities----------------------------------------------
	
	public static final YFCDocument cloneDocument(final YFCDocument doc) {
		if(doc == null)
			return null;
		
		final YFCDocument retdoc = YFCDocument.createDocument();
		// Only the root element is deep-imported, so nodes outside the root are not carried into
		// the clone.
		retdoc.appendChild(retdoc.importNode(doc.getDocumentElement(), true));
		
		return retdoc;
	}
	
	public static YFCDocument replaceDocumentRoot(final YFCElement inElem, final String rootName) {
		if(! YFCCommon.isVoid(inElem)) {
			final YFCDocument outDoc = YFCDocument.createDocument(rootName);
			YFCElement elem = outDoc.getDocumentElement();
			// Attributes and then children are copied under the new root name. For example, <A
			// x="1"><B/></A> with "Root" gives <Root x="1"><B/></Root>; a void input gives null.
			elem.setAttributes(inElem.getAttributes());
			
			for(YFCNode child = inElem.getFirstChild(); child != null; child = child.getNextSibling()) {
				elem.importNode(child);
			}
			return outDoc;
		}
		return null;
	}
	
	public static final String toString(Object o) {
		if(o == null)
			return null;
		return o.toString();
	}
	
	public static Throwable getInnermostCause(final Throwable th) {
		if(th == null)
			return null;
		
		Throwable outer = th;
		Throwable inner = th.getCause();
		// The loop follows getCause until it reaches null or a throwable that is its own cause.
		// For example, A caused by B caused by C returns C.
		for(; inner != null && ! inner.equals(outer); outer = inner, inner = inner.getCause());
		return outer;
	}
	
	/**
	 * Sources are tried in order: a template from the environment (id DYNAMIC); then, when
	 * TemplateId is void or DEFAULT, the API template resolved with EnterpriseCode set to orgCode;
	 * otherwise the stored template whose id matches. Finding none raises YFS10379, and the chosen
	 * id is stamped on the returned root.
	 */
	public static YFCDocument getAPITemplate(final YFSContext ctx, final String apiName, final YFCDocument inDoc, final String orgCode) {
		YFCDocument tmplDoc = null;
		String templateId = null;
		// Each break leaves the labeled block as soon as one source has produced a template.
		loop : {
			tmplDoc = YCPTemplateManager.getInstance().getTemplateFromEnvironment(ctx, apiName, null, true);
			if(tmplDoc != null) {
				templateId = "DYNAMIC";
				break loop;
			}

			templateId = inDoc.getDocumentElement().getAttribute("TemplateId");
			if(YFCObject.isVoid(templateId) || "DEFAULT".equals(templateId)) {
				templateId = "DEFAULT";
				YFCDataBuf tmplBuf = new YFCDataBuf();
				tmplBuf.put("EnterpriseCode", orgCode);
				tmplDoc = YCPTemplateManager.getInstance().getAPITemplate(ctx, apiName, inDoc, tmplBuf);
				break loop;
			}
			List<PLT_Api_Template> dbTemplates = DBTemplateUtil.getAllTemplates(ctx, apiName, true, orgCode);
			// If several stored templates share the id, the first match is used.
			for(PLT_Api_Template plt_Api_Template : dbTemplates) {
				if(templateId.equals(plt_Api_Template.getTemplate_Id())) {
					tmplDoc = plt_Api_Template.getTemplate_DataXML().getOwnerDocument();
					break;
				}
			}
		}
		
		if(tmplDoc == null) {
			YFCException ex = new YFCException("YFS10379");
			ex.setAttribute("ApiName", apiName);
			ex.setAttribute("TemplateId", templateId);
			throw ex;
		}

		tmplDoc.getDocumentElement().setAttribute("TemplateId", templateId);
		return tmplDoc;
	}
	
	public static void findResource(final String...classNameWithExtension) {
		// Does nothing unless request and response logging is on; it logs each name's resolved
		// URL, or null when the class loader cannot find it.
		if(log_request_and_response) {
			final ClassLoader classLoader = Utils.class.getClassLoader();
			for(final String oneClass : classNameWithExtension) {
				URL resource = classLoader.getResource(oneClass);
				log.info(resource);
			}
		}
	}
}
