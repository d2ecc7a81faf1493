package com.pelmevel.ycp.core;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.entityapi.YFCEntityApiImpl;
import com.pelmevel.yfc.util.YFCException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The entity APIs: an operation (list, get, create, modify, delete, manage) followed by an
 * entity name registered by a module initializer, such as listBatch or manageIndexStatus.
 */
public class YCPEntityApi {

	private static final YCPEntityApi INSTANCE = new YCPEntityApi();
	/**
	 * Order matters: the first prefix whose remainder is a registered entity wins, e.g.
	 * manageRegionDetail gives manage on RegionDetail.
	 */
	private static final String[] OPERATIONS = { "list", "get", "create", "modify", "delete", "manage" };
	private static final Map<String, YFCEntityApiImpl> ENTITIES = new ConcurrentHashMap<String, YFCEntityApiImpl>();

	/**
	 * The single instance.
	 */
	public static YCPEntityApi getInstance() {
		return INSTANCE;
	}

	/**
	 * Registers entities: entity name to the engine of its DB home and bean class.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void addEntityApis(Map map) {
		// A name already registered is replaced by the new entry.
		ENTITIES.putAll(map);
	}

	/**
	 * The engine registered for an entity name, or null.
	 */
	public static YFCEntityApiImpl getEntityApi(String entityName) {
		return ENTITIES.get(entityName);
	}

	/**
	 * Runs an entity API with the template the context holds for it.
	 */
	public YFCDocument invoke(YFSContext ctx, String apiName, YFCDocument input) {
		return invoke(ctx, apiName, input, null);
	}

	/**
	 * Runs an entity API with the given output template (null: the one set for it in the
	 * environment, else every attribute).
	 */
	public YFCDocument invoke(YFSContext ctx, String apiName, YFCDocument input, YFCElement template) {
		// The environment's template is looked up only when none is passed; with none there
		// either, null reaches the engine.
		if (template == null) {
			YFCDocument t = YCPTemplateManager.getInstance().getTemplateFromEnvironment(ctx, apiName, input, false);
			template = t == null ? null : t.getDocumentElement();
		}
		for (String op : OPERATIONS) {
			// A prefix whose remainder is not registered falls through to the next prefix; when
			// none fits, YCP0048 names the API.
			if (apiName.startsWith(op)) {
				YFCEntityApiImpl impl = ENTITIES.get(apiName.substring(op.length()));
				if (impl != null) {
					return impl.invoke(ctx, op, input, template);
				}
			}
		}
		throw new YFCException("YCP0048", apiName);
	}
}
