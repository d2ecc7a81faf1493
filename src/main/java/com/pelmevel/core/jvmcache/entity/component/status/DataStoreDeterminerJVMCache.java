/*
 * Builds and caches, for any key, a map from component name to a DataStoreDeterminer, with one
 * entry for each YFS_Component_Status row whose Domain column equals "Migrate". The key argument
 * is not used in the query, so every key loads the same set of rows. The single shared INSTANCE is
 * returned both to callers through accessCache() and to the superclass through instance(), so all
 * lookups go through one cache. Rows are read through the YFS_Component_Status DB home only when
 * the superclass asks retrieveNullableValue for a value.
 */
package com.pelmevel.core.jvmcache.entity.component.status;

import com.google.common.base.Optional;
import com.pelmevel.shared.dbclasses.YFS_Component_StatusBase;
import com.pelmevel.shared.dbclasses.YFS_Component_StatusDBHome;
import com.pelmevel.shared.dbi.YFS_Component_Status;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfs.common.jvmcache.YFSJVMCache;
import com.pelmevel.yfs.common.jvmcache.entity.YFSAbstractEntityJVMCache;
import com.pelmevel.ysc.util.DataStoreDeterminer;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Above each entry in this cache, the value is a {@code Map<String, DataStoreDeterminer>} containing ALL DATA STORES
 * against each component name
 *
 */
@SuppressWarnings("synthetic-access")
public class DataStoreDeterminerJVMCache extends YFSAbstractEntityJVMCache<YFSContext, String, Map<String, DataStoreDeterminer>> {

    private static final String CACHE_NAME = "YFS_Component_Status Migration ALL JVM";
    private static final DataStoreDeterminerJVMCache INSTANCE = new DataStoreDeterminerJVMCache();

    public static DataStoreDeterminerJVMCache accessCache() {
        return INSTANCE;
    }
    
    @Override
    public String getUniqueCacheName() {
        return CACHE_NAME;
    }

    @Override
    protected YFSJVMCache<YFSContext, String, Optional<Map<String, DataStoreDeterminer>>> instance() {
        return INSTANCE;
    }

    @Override
    protected YFCEntityDBHome<YFS_Component_StatusBase, YFS_Component_Status> getEntityDBHome() {
        return (YFCEntityDBHome) YFS_Component_StatusDBHome.getInstance();
    }

    @Override
    protected Collection<YFCEntityDBHome> getCacheChangeRelatedEntityDBHomes() {
        return null;
    }
    
    @Override
    protected Map<String, DataStoreDeterminer> retrieveNullableValue(final YFSContext ctx, final String key) {
        
        final PLTQueryBuilder query = new PLTQueryBuilder(this.getEntityDBHome(), true);
        
        query.appendString(this.getEntityDBHome().getColumnName("Domain"), "=", "Migrate");
        
        // Integer.MAX_VALUE acts as the row limit, so every matching row is loaded in one query.
        final List<YFS_Component_Status> statuses = this.getEntityDBHome().listWithWhere(ctx, query, Integer.MAX_VALUE);
        
        if (!statuses.isEmpty()) {
            // Sizing the map to the row count avoids rehashing while it is filled.
            final Map<String, DataStoreDeterminer> ret = new HashMap<>(statuses.size());
            for (final YFS_Component_Status status : statuses) {
                // If two rows share a name, the later row in the list overwrites the earlier
                // entry.
                ret.put(status.getName(), new DataStoreDeterminer(status));
            }
            return ret;
        }
        
        // An empty result gives null rather than an empty map, so callers of this method must
        // treat null as "no migrate rows".
        return null;
    }
}
