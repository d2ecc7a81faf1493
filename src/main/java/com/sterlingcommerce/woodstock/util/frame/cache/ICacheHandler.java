package com.sterlingcommerce.woodstock.util.frame.cache;

import java.io.Serializable;

/**
 * Told when a cache it registered for must be refreshed.
 */
public interface ICacheHandler {

	/**
	 * Refreshes the named cache for the given keys (any may be null: the whole cache).
	 */
	void handleCache(String cacheName, Serializable key1, Serializable key2, String key3);
}
