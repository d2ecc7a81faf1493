package com.pelmevel.ycp.holdtype;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ycp.wf.YCPPipelinedEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hold type lookups: the holds on an entity are read by the implementation registered for the
 * name of its key (OrderHeaderKey, ShipmentKey, ...), which belongs to the module owning it.
 */
public class YCPHoldTypeUtils {

	/**
	 * Keyed by key name. The concurrent map lets modules register while lookups run on other
	 * threads without a lock. A later registration for the same key name replaces the earlier one.
	 */
	private static final Map<String, HoldTypeListImpl> impls = new ConcurrentHashMap<String, HoldTypeListImpl>();

	/**
	 * Reads the holds of the entities of one or more key names.
	 */
	public interface HoldTypeListImpl {

		/** The holds on the entity of the key. */
		List getHoldTypeList(YFSContext oEnv, String dataType, String dataKey);

		/** The holds on the entity's sub-elements (such as order lines), by sub-element key; null when it has none. */
		Map getHoldTypeListForSubElements(YFSContext oEnv, String dataType, String dataKey, String tranid);
	}

	/**
	 * Registers the implementation reading holds of entities identified by the key name.
	 */
	public static void registerHoldTypeListImpl(String keyName, HoldTypeListImpl impl) {
		impls.put(keyName, impl);
	}

	/**
	 * The holds on the entity whose key, of the key name dataType, is dataKey; empty when no
	 * implementation is registered for the key name.
	 */
	public static List getHoldTypeList(YFSContext oEnv, String dataType, String dataKey) {
		HoldTypeListImpl impl = impls.get(dataType);
		// A new list is made on each miss, so a caller may add to it without touching anyone
		// else's result.
		return impl == null ? new ArrayList() : impl.getHoldTypeList(oEnv, dataType, dataKey);
	}

	/**
	 * The holds on the sub-elements of the entity, by sub-element key; an empty map when no
	 * implementation is registered for the key name or it gives none.
	 */
	public static Map getHoldTypeListForSubElements(YFSContext oEnv, String dataType, String dataKey, String tranid) {
		HoldTypeListImpl impl = impls.get(dataType);
		Map m = impl == null ? null : impl.getHoldTypeListForSubElements(oEnv, dataType, dataKey, tranid);
		// A registered implementation may still return null; callers always get a map, never null.
		return m == null ? new HashMap() : m;
	}

	/**
	 * The holds now on an entity: those of a pipelined entity, else none.
	 */
	public static List getCurrentHolds(Object entity) {
		// instanceof is false for null, so a null entity, like any non-pipelined one, yields an
		// empty list.
		List holds = entity instanceof YCPPipelinedEntity ? ((YCPPipelinedEntity) entity).getCurrentHolds() : null;
		return holds == null ? new ArrayList() : holds;
	}
}
