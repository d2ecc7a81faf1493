package com.pelmevel.yfs.common.jvmcache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A cache kept in this JVM: values by key, computed on first use and kept until cleared.
 *
 * @param <C> the context the values are read in
 * @param <K> the key
 * @param <V> the value
 */
public abstract class YFSJVMCache<C, K, V> {

	private final Map<K, V> values = new ConcurrentHashMap<K, V>();

	private final Object lock = new Object();

	private volatile long generation;

	/**
	 * The name that tells the cache apart.
	 */
	public abstract String getUniqueCacheName();

	/**
	 * Reads the value of a key; never null.
	 */
	protected abstract V retrieve(C ctx, K key);

	/**
	 * The value of the key, read in the context on first use.
	 */
	public V get(C ctx, K key) {
		// null means "not cached", which is why retrieve must never return null. ConcurrentHashMap
		// also rejects null values.
		V v = values.get(key);
		if (v == null) {
			// The generation is read before retrieve. If clear runs meanwhile, the value is
			// returned to this caller but not stored, so a value read before a clear does not
			// outlive it.
			long gen = generation;
			// Runs outside the lock, so several threads may read the same key at once, and the
			// last put wins.
			v = retrieve(ctx, key);
			synchronized (lock) {
				if (gen == generation) {
					values.put(key, v);
				}
			}
		}
		return v;
	}

	/**
	 * Drops every value, so they are read again.
	 */
	public void clear() {
		synchronized (lock) {
			generation++;
			values.clear();
		}
	}
}
