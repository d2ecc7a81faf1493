package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Task_Type;
import com.pelmevel.yfc.cache.CacheChangeEvent;
import com.pelmevel.yfc.cache.CacheChangeListener;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCDBContext;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads task types through a JVM cache keyed by the query; any write to YFS_TASK_TYPE empties it.
 */
public class YFS_Task_TypeDBCacheHome implements CacheChangeListener {

	/**
	 * Its constructor runs before NONE below is assigned, so the constructor must not touch NONE.
	 */
	private static final YFS_Task_TypeDBCacheHome _instance = new YFS_Task_TypeDBCacheHome();
	/**
	 * Marks a query that found no row, since ConcurrentHashMap rejects null values; caching misses
	 * avoids repeating their queries.
	 */
	private static final Object NONE = new Object();
	private final Map<String, Object> cache = new ConcurrentHashMap<String, Object>();

	private YFS_Task_TypeDBCacheHome() {
		YFS_Task_TypeDBHome.getInstance().registerCacheChangeListener(this);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Task_TypeDBCacheHome getInstance() {
		return _instance;
	}

	/**
	 * The first task type matching the condition, or null; remembered until the table changes.
	 */
	public YFS_Task_Type selectWithWhere(YFCDBContext ctx, PLTQueryBuilder qb) {
		String key = qb.getReadableWhereClause();
		// Not atomic with the put below: two threads missing the same key both query, and the
		// later put wins.
		Object o = cache.get(key);
		if (o == null) {
			YFS_Task_Type t = YFS_Task_TypeDBHome.getInstance().selectWithWhere(ctx, qb);
			o = t == null ? NONE : t;
			cache.put(key, o);
		}
		return o == NONE ? null : (YFS_Task_Type) o;
	}

	public void cacheChanged(CacheChangeEvent oEvent) {
		cache.clear();
	}
}
