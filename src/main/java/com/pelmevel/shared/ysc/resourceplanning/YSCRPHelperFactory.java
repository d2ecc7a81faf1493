package com.pelmevel.shared.ysc.resourceplanning;

import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.core.YFSSystem;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Gives the resource-planning helpers of a planned entity (such as "Shipment"). The helper classes
 * are named by the properties yfs.resourceplanning.requesthelper.&lt;entity&gt; and
 * yfs.resourceplanning.demandhelper.&lt;entity&gt;; one instance of each is kept. An entity without a
 * helper raises YCP0362.
 */
public class YSCRPHelperFactory {

	private static final YSCRPHelperFactory INSTANCE = new YSCRPHelperFactory();

	/**
	 * The cache key is the full property name, so an entity's request helper and demand helper are
	 * cached separately.
	 */
	private final Map<String, Object> helpers = new ConcurrentHashMap<String, Object>();

	/**
	 * The single instance.
	 */
	public static YSCRPHelperFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * The request helper of the entity.
	 */
	public YSCRPRequestHelper getRequestHelper(String entityName) {
		// A configured class that does not implement the expected interface fails here with a
		// ClassCastException.
		return (YSCRPRequestHelper) getHelper("requesthelper", entityName);
	}

	/**
	 * The demand helper of the entity.
	 */
	public YSCRPDemandHelper getDemandHelper(String entityName) {
		return (YSCRPDemandHelper) getHelper("demandhelper", entityName);
	}

	private Object getHelper(String kind, String entityName) {
		String property = "yfs.resourceplanning." + kind + "." + entityName;
		// One instance per property is kept for the life of the factory, and property changes
		// after first use are not seen. A failed lookup caches nothing, so a later call tries
		// again.
		return helpers.computeIfAbsent(property, p -> {
			String className = YFSSystem.getProperty(p);
			if (YFCObject.isVoid(className)) {
				YFCException ex = new YFCException("YCP0362");
				ex.setAttribute("EntityName", entityName);
				throw ex;
			}
			try {
				// The class needs an accessible no-argument constructor. Reflection failures are
				// wrapped in a YFCException.
				return Class.forName(className.trim()).getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new YFCException(e);
			}
		});
	}
}
