package com.sterlingcommerce.woodstock.util.frame.cache;

import com.pelmevel.yfs.core.YFSSystem;

import java.util.Arrays;

/**
 * Facts about the named caches of the process: which of them are held in an external cache
 * shared by the servers, whose changes must be told to every server through CacheUtil.
 */
public class CacheManager {

	/**
	 * Tells whether the named cache is external: the property yfs.cache.external lists it (cache
	 * names separated by commas).
	 */
	public static boolean isExternalCache(String cacheName) {
		String names = YFSSystem.getProperty("yfs.cache.external", "");
		// Spaces around the commas and at both ends are ignored, so " a , b " lists a and b.
		// Matching is case-sensitive.
		return Arrays.asList(names.trim().split("\\s*,\\s*")).contains(cacheName);
	}
}
