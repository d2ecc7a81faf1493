package com.sterlingcommerce.woodstock.util.frame.cache;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCPostCommitListener;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The named caches of the process and their handlers: handleCache tells every handler of a
 * cache to refresh it, at once or, given a context, when that context's transaction commits.
 */
public class CacheUtil {

	private static final CacheUtil INSTANCE = new CacheUtil();
	/**
	 * Copy-on-write lists let a handler register while handleCache is walking the same list,
	 * without ConcurrentModificationException.
	 */
	private final Map<String, List<ICacheHandler>> handlers = new ConcurrentHashMap<String, List<ICacheHandler>>();

	/**
	 * The single instance.
	 */
	public static CacheUtil getInstance() {
		return INSTANCE;
	}

	/**
	 * Registers a handler of the named cache.
	 */
	public void registerCache(String cacheName, ICacheHandler handler) {
		// computeIfAbsent creates one list per name, even when registrations run concurrently. A
		// handler registered twice is called twice.
		handlers.computeIfAbsent(cacheName, k -> new CopyOnWriteArrayList<ICacheHandler>()).add(handler);
	}

	/**
	 * Tells the handlers of the named cache to refresh it now.
	 */
	public void handleCache(String cacheName, Serializable key1, Serializable key2, String key3) {
		List<ICacheHandler> l = handlers.get(cacheName);
		// A cache with no registered handlers is ignored.
		if (l != null) {
			for (ICacheHandler h : l) {
				h.handleCache(cacheName, key1, key2, key3);
			}
		}
	}

	/**
	 * Tells the handlers of the named cache to refresh it when the context's transaction
	 * commits (nothing happens on a rollback).
	 */
	public void handleCache(YFSContext ctx, final String cacheName, final Serializable key1, final Serializable key2, final String key3) {
		// The keys are captured now. The handlers are looked up only at commit, so a handler
		// registered in between is also told.
		ctx.addPostCommitListener(new YFCPostCommitListener() {
			public void afterCommit(YFCDBContext c, boolean success) {
				// A rollback arrives with success false and does nothing.
				if (success) {
					handleCache(cacheName, key1, key2, key3);
				}
			}
		});
	}
}
