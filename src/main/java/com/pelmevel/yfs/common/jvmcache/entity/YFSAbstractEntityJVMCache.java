package com.pelmevel.yfs.common.jvmcache.entity;

import com.google.common.base.Optional;
import com.pelmevel.shared.ycp.YCPExtension;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.core.YCPExtensionPointRegistry;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfs.common.jvmcache.YFSJVMCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A JVM cache of values read from entity tables. A value may be absent (Optional). The cache is
 * cleared whenever a row of its entity's table, or of a related one, is inserted, updated or
 * deleted in this JVM.
 *
 * @param <C> the context the values are read in
 * @param <K> the key
 * @param <V> the value
 */
public abstract class YFSAbstractEntityJVMCache<C, K, V> extends YFSJVMCache<C, K, Optional<V>> {

	private volatile boolean listening;

	/**
	 * The cache object to clear on changes (the subclass's single instance).
	 */
	protected abstract YFSJVMCache<C, K, Optional<V>> instance();

	/**
	 * The DB home of the entity the values are read from.
	 */
	@SuppressWarnings("rawtypes")
	protected abstract YFCEntityDBHome getEntityDBHome();

	/**
	 * Other DB homes whose changes must clear the cache, or null.
	 */
	@SuppressWarnings("rawtypes")
	protected abstract Collection<YFCEntityDBHome> getCacheChangeRelatedEntityDBHomes();

	/**
	 * Reads the value of a key, or null when there is none.
	 */
	protected abstract V retrieveNullableValue(C ctx, K key);

	protected Optional<V> retrieve(C ctx, K key) {
		// Listening starts on the first read, before the value is read.
		listen();
		return Optional.fromNullable(retrieveNullableValue(ctx, key));
	}

	@SuppressWarnings("rawtypes")
	private synchronized void listen() {
		if (listening) {
			return;
		}
		List<YFCEntityDBHome> homes = new ArrayList<YFCEntityDBHome>();
		homes.add(getEntityDBHome());
		// null means no related tables.
		if (getCacheChangeRelatedEntityDBHomes() != null) {
			homes.addAll(getCacheChangeRelatedEntityDBHomes());
		}
		YCPExtension clear = new YCPExtension() {
			public void contribute(YFSContext ctx, String extensionPoint, Object context) {
				// Any change to any listed table empties the whole cache, not just one key. It
				// clears instance(), which should be the object that holds the values.
				instance().clear();
			}
		};
		for (YFCEntityDBHome home : homes) {
			// Extension point names follow the entity class. For a class Foo, they are
			// dbclasses.FooDBHome.AFTER_DB_INSERT, and likewise for update and delete.
			String prefix = "dbclasses." + home.getEntity().getClassName() + "DBHome.";
			for (String event : new String[] { "AFTER_DB_INSERT", "AFTER_DB_UPDATE", "AFTER_DB_DELETE" }) {
				YCPExtensionPointRegistry.getInstance().registerExtension(prefix + event, clear);
			}
		}
		// Set only after every registration, so a registration that throws is tried again on the
		// next miss.
		listening = true;
	}
}
