/*
 * Keeps one row per available index in the index-status table and reads and writes that row's
 * index-working and search-working flags. The constructor calls sync. Sync inserts a row, with
 * both flags "Y", for each available index that has no row, deletes rows whose index is no longer
 * available, and then commits. The read methods fetch the row by index name and compare each flag
 * with the last value seen for that index, calling the listener when it differs. setNotWorking
 * writes "N" into one flag under its own context and commit, and reports any failure to the
 * Notifier instead of throwing it.
 */
package com.pelmevel.ssi.provider.wrapper;

import com.pelmevel.shared.dbclasses.YFS_Index_StatusDBHome;
import com.pelmevel.shared.dbi.YFS_Index_Status;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ssi.logging.Notifier;
import com.pelmevel.ssi.logging.SSILogCategory;
import com.pelmevel.ssi.utils.Utils;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dblayer.PLTQueryBuilderHelper;
import com.pelmevel.yfc.dblayer.YFCDBContext;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DbIndexStatusManager {
    
    private static final SSILogCategory log = SSILogCategory.instance(DbIndexStatusManager.class);

    private static final YFS_Index_StatusDBHome dbh = YFS_Index_StatusDBHome.getInstance();
    /**
     * The column name for the "IndexName" attribute is resolved once and then used as the equality
     * column in every getStatusRecord query.
     */
    private static final String INDEX_NAME_COL = dbh.getColumnName("IndexName");
    
    final StatusChangeListener scl;
    
    /**
     * The listener is stored before sync runs. Any exception from sync fails construction. Because
     * sync is static, each new instance re-syncs the table.
     */
    public DbIndexStatusManager(StatusChangeListener scl) throws Exception {
        this.scl = scl;
        sync();
    }
    
    /**
     * Only the map and the name are used. The name must be a key of the map, which holds because
     * the defunct set is built from the map's keys.
     */
    private static void deleteStatus(YFSContext ctx, String defunctStatus, Map<String, YFS_Index_Status> map) {
        map.get(defunctStatus).delete();
    }

    /**
     * A new row starts with both flags "Y", so a newly seen index counts as working for both
     * search and indexing.
     */
    private static void createStatus(YFSContext ctx, String indexName) {
        YFS_Index_Status status = YFS_Index_Status.newInstance(ctx);
        status.setIndex_Name(indexName);
        status.setIndex_Working("Y");
        status.setSearch_Working("Y");
        status.insert();
    }

    /**
     * Runs in its own context. If any read, insert or delete throws, commit is skipped, but the
     * finally block still closes the context.
     */
    private static void sync() throws Exception {
        if(log.isDebugEnabled()) log.debug("starting sync of records available in YFS_INDEX_STATUS table w.r.t. available indexes");
        YFSContext ctx = createContext();
        try {
            List<String> availableIndexes = Utils.getAvailableIndexes(ctx);
            // Reads every row with no where clause and a row limit of Integer.MAX_VALUE, fetching
            // only the three status columns.
            List<YFS_Index_Status> statuses = YFS_Index_StatusDBHome.getInstance()
                .listWithWhere(ctx, PLTQueryBuilderHelper.createPLTQueryBuilderWithoutWhere(), 
                        Integer.MAX_VALUE, new HashSet<String>() {{ add("IndexName"); add("IndexWorking"); add("SearchWorking"); }});
            Map<String, YFS_Index_Status> statusesMap = new HashMap<String, YFS_Index_Status>();
            if(log.isDebugEnabled()) log.debug("available indexes: ", availableIndexes);
            // If two rows share an index name, the map keeps only the last one read, so only that
            // row can be deleted below.
            for (YFS_Index_Status status : statuses) {
                statusesMap.put(status.getIndex_Name(), status);
            }
            if(log.isDebugEnabled()) log.debug("available records in table: ", statusesMap.keySet());
            
            // Two set differences. For example, available {a, b} and rows {b, c} give newIndices
            // {a} and defunctStatuses {c}, while b is left untouched.
            Set<String> newIndices = new HashSet<String>(availableIndexes) {{
                removeAll(statusesMap.keySet());
            }}; 
            Set<String> defunctStatuses = new HashSet<String>(statusesMap.keySet()) {{ 
                removeAll(availableIndexes);
            }};
            
            for (String newIndex : newIndices) {
                if(log.isDebugEnabled()) log.debug("creating record for index: ", newIndex);
                createStatus(ctx, newIndex);
            }
            
            for (String defunctStatus : defunctStatuses) {
                if(log.isDebugEnabled()) log.debug("removing defunct record: ", defunctStatus);
                deleteStatus(ctx, defunctStatus, statusesMap);
            }
            ctx.commit();
        }
        finally {
            if(ctx != null) ctx.close();
        }
    }
    
    public boolean isSearchAndIndexWorking(YFCDBContext ctx, String indexName) {
        // Locks on the interned name, a single JVM-wide object per name, so checks for the same
        // index do not interleave. get() locks the same object, which is re-entrant for this
        // thread.
        synchronized (indexName.intern()) {
            YFS_Index_Status status = getStatusRecord(ctx, indexName);

            // The && short-circuits, so when search is off the index flag is not read and a change
            // in it is not notified on this call.
            return isSearchWorking(status) && isIndexWorking(status);
        }
    }
    
    public boolean isSearchWorking(YFCDBContext ctx, String indexName) {
        synchronized (indexName.intern()) {
            return isSearchWorking(getStatusRecord(ctx, indexName));
        }
    }
    
    /**
     * Holds the last search flag seen per index. The first read seeds it with the current value,
     * so that read never notifies.
     */
    Map<String, Boolean> oldSearchStatus = new ConcurrentHashMap<String, Boolean>();
    
    /**
     * For example, if the map holds a→true and the row now says false, the listener gets (SEARCH,
     * a, true, false) and false is stored. A second read of false then notifies nothing.
     */
    private boolean isSearchWorking(YFS_Index_Status status) {
        String index = status.getIndex_Name();
        boolean val = status.isSearchWorking();
        boolean oldVal = get(oldSearchStatus, index, val);
        if(oldVal != val) {
            scl.notify(Action.SEARCH, index, oldVal, val);
            oldSearchStatus.put(index, val);
        }
        return val;
    }
    
    public boolean isIndexWorking(YFCDBContext ctx, String indexName) {
        synchronized (indexName.intern()) {
            return isIndexWorking(getStatusRecord(ctx, indexName));
        }
    }
    
    Map<String, Boolean> oldIndexStatus = new ConcurrentHashMap<String, Boolean>();
    
    private boolean isIndexWorking(YFS_Index_Status status) {
        String index = status.getIndex_Name();
        boolean val = status.isIndexWorking();
        boolean oldVal = get(oldIndexStatus, index, val);
        if(oldVal != val) {
            scl.notify(Action.INDEX, index, oldVal, val);
            oldIndexStatus.put(index, val);
        }
        return val;
    }
    
    /**
     * Any other action falls through the switch without effect.
     */
    public void setNotWorking(Action action, String indexName) {
        switch (action) {
            case INDEX: setIndexNotWorking(indexName); break;
            case SEARCH: setSearchNotWorking(indexName); break;
        }
    }
    
    /**
     * The row is selected with forUpd true, its search flag is set to "N", and the change is
     * committed. oldSearchStatus is not touched, so the listener hears of the change on the next
     * read. Any exception goes to the Notifier with ctx, which is still null if createContext
     * threw.
     */
    private void setSearchNotWorking(String indexName) {
        YFSContext ctx = null;
        try {
            ctx = createContext();
            YFS_Index_Status status = getStatusRecord(ctx, indexName, true);
            status.setSearch_Working("N");
            status.update();
            ctx.commit();
        } catch (Exception e) {
            Notifier.getInstance().notify(ctx, e);
        } finally {
            if(ctx != null) ctx.close();
        }
    }
    
    /**
     * Mirrors setSearchNotWorking for the index flag: it locks the row, writes "N", commits, and
     * the listener learns of the change on the next isIndexWorking read.
     */
    private void setIndexNotWorking(String indexName) {
        YFSContext ctx = null;
        try {
            ctx = createContext();
            YFS_Index_Status status = getStatusRecord(ctx, indexName, true);
            status.setIndex_Working("N");
            status.update();
            ctx.commit();
        } catch (Exception e) {
            Notifier.getInstance().notify(ctx, e);
        } finally {
            if(ctx != null) ctx.close();
        }
    }
    
    private static YFSContext createContext() throws Exception {
        return new YCPContext(DbIndexStatusManager.class.getSimpleName(), DbIndexStatusManager.class.getSimpleName());
    }
    
    private static YFS_Index_Status getStatusRecord(YFCDBContext ctx, String indexName) {
        return getStatusRecord(ctx, indexName, false);
    }
    
    /**
     * Selects the row whose index-name column equals indexName. The same forUpd value is passed to
     * both trailing boolean parameters.
     */
    private static YFS_Index_Status getStatusRecord(YFCDBContext ctx, String indexName, boolean forUpd) {
        return dbh.selectWithWhere(ctx, 
                PLTQueryBuilderHelper.createPLTQueryBuilder().appendString(INDEX_NAME_COL, "=", indexName), forUpd, forUpd);
    }
    
    /**
     * Stores the default only if no value is present. The second check, made under the
     * interned-name lock, keeps two first callers from both storing. It returns the stored value,
     * which on the very first call is the default.
     */
    private static Boolean get(Map<String, Boolean> map, String index, boolean defaultVal) {
        if(!map.containsKey(index))
            synchronized (index.intern()) {
                if(!map.containsKey(index)) {
                    map.put(index, defaultVal);
                }
            }
        
        return map.get(index);
    }
}
