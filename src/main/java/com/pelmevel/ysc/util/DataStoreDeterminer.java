/*
 * Decides per table which data store, relational, Cassandra or both, should serve read-only calls,
 * writes and read-then-write calls, and reports whether a table's migration is confirmed or
 * complete. A static map, filled once at class load, marks which known tables are replicated. The
 * static lookups fetch a per-table determiner from a JVM cache for the context and fall back to a
 * shared default that always answers RELATIONAL and false. A determiner built from a component
 * status computes all of its answers lazily in det on the first getter call, from the sync status,
 * the sync-modifications flag and the replicated mark.
 */
package com.pelmevel.ysc.util;

import com.google.common.base.Optional;
import com.pelmevel.core.jvmcache.entity.component.status.DataStoreDeterminerJVMCache;
import com.pelmevel.migration.MigrationComponentStatus;
import com.pelmevel.shared.dbclasses.YFS_Capacity_AvailabilityDBHome;
import com.pelmevel.shared.dbclasses.YFS_Inventory_Alert_DetailDBHome;
import com.pelmevel.shared.dbclasses.YFS_Inventory_AlertsDBHome;
import com.pelmevel.shared.dbclasses.YFS_Inventory_AuditDBHome;
import com.pelmevel.shared.dbclasses.YFS_Inventory_DemandDBHome;
import com.pelmevel.shared.dbclasses.YFS_Inventory_Item_Node_CostDBHome;
import com.pelmevel.shared.dbclasses.YFS_Inventory_Node_ControlDBHome;
import com.pelmevel.shared.dbclasses.YFS_Inventory_SupplyDBHome;
import com.pelmevel.shared.dbclasses.YFS_Item_Node_VelocityDBHome;
import com.pelmevel.shared.dbi.YFS_Component_Status;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.util.YFCCommon;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Class for determining the DBType of a given Cassandra table to use for read
 * and write.
 */
public class DataStoreDeterminer {
    /**
     * Only REPLICATED changes the outcome: tables marked MIGRATE_TO_CASSANDRA or
     * CASSANDRA_NOT_MIGRATED, and tables missing from the map, all follow the non-replicated
     * branch of det.
     */
    enum Type {
        REPLICATED, MIGRATE_TO_CASSANDRA, CASSANDRA_NOT_MIGRATED
    }

    /*
     * Map of table names to how they relate to Cassandra: replicated between
     * Relational and Cassandra, to be migrated to Cassandra, or in Cassandra
     * without migration.
     */
    private static Map<String, Type> tableReplicatedMap;

    static {
        // Keys are the table names reported by each DBHome singleton, and the per-status
        // constructor looks them up by the status name, so a status counts as replicated only when
        // its name equals one of these table names.
        tableReplicatedMap = new HashMap<String, Type>();

        tableReplicatedMap.put(YFS_Item_Node_VelocityDBHome.getInstance().getTableName(), Type.MIGRATE_TO_CASSANDRA);
        tableReplicatedMap.put(YFS_Inventory_Item_Node_CostDBHome.getInstance().getTableName(), Type.REPLICATED);
        tableReplicatedMap.put(YFS_Inventory_Node_ControlDBHome.getInstance().getTableName(), Type.REPLICATED);
        tableReplicatedMap.put(YFS_Inventory_AuditDBHome.getInstance().getTableName(), Type.MIGRATE_TO_CASSANDRA);
        tableReplicatedMap.put(YFS_Inventory_SupplyDBHome.getInstance().getTableName(), Type.REPLICATED);
        tableReplicatedMap.put(YFS_Inventory_DemandDBHome.getInstance().getTableName(), Type.REPLICATED);
        tableReplicatedMap.put(YFS_Capacity_AvailabilityDBHome.getInstance().getTableName(), Type.CASSANDRA_NOT_MIGRATED);
        tableReplicatedMap.put(YFS_Inventory_Alert_DetailDBHome.getInstance().getTableName(), Type.CASSANDRA_NOT_MIGRATED);
        tableReplicatedMap.put(YFS_Inventory_AlertsDBHome.getInstance().getTableName(), Type.CASSANDRA_NOT_MIGRATED);
    }

    /**
     * All of its fields are set, so its getters never call det, which matters because its status
     * is null and det would fail reading it.
     */
    private static DataStoreDeterminer defaultDeterminer = new DataStoreDeterminer(AbstractWhereClause.DBType.RELATIONAL, AbstractWhereClause.DBType.RELATIONAL, AbstractWhereClause.DBType.RELATIONAL);

    private boolean replicated;
    private AbstractWhereClause.DBType readOnlyType = null;
    private AbstractWhereClause.DBType writeType = null;
    private AbstractWhereClause.DBType readThenWriteType = null;
    /**
     * Boxed so that null can mean not yet computed; together with the null DBType fields this
     * drives the lazy calls to det.
     */
    private Boolean confirmed;
    private Boolean hasMigrationComplete;
    private YFS_Component_Status status = null;

    /**
     * Only the replicated mark is computed here; everything else stays null until the first getter
     * runs det.
     */
    public DataStoreDeterminer(YFS_Component_Status status) {
        this.status = status;
        replicated = isReplicated(status.getName());
    }

    private DataStoreDeterminer(AbstractWhereClause.DBType readType, AbstractWhereClause.DBType writeType, AbstractWhereClause.DBType readThenWriteType) {
        this.readOnlyType = readType;
        this.writeType = writeType;
        this.readThenWriteType = readThenWriteType;
        this.confirmed = Boolean.FALSE;
        this.hasMigrationComplete = Boolean.FALSE;
    }

    protected static boolean isReplicated(String str) {
        // A table missing from the map counts as not replicated rather than failing.
        return tableReplicatedMap.containsKey(str) ? tableReplicatedMap.get(str) == Type.REPLICATED : false;
    }
    
    public static boolean isConfirmed(YFSContext ctx, String tableName) {
        return getDeterminer(ctx,tableName).isConfirmed();
    }

    public static boolean hasMigrationComplete(YFSContext ctx, String tableName) {
        return getDeterminer(ctx,tableName).hasMigrationComplete();
    }

    /**
     * May return <code>DBType.RELATIONAL</code> or <code>DBType.CASSANDRA</code>
     */    
    protected static AbstractWhereClause.DBType getDBTypeForReadOnly(YFSContext ctx, String tableName) {
        return getDeterminer(ctx,tableName).getReadOnlyType();
    }

    /**
     * May return <code>DBType.BOTH</code>,
     * <code>DBType.RELATIONAL</code> or <code>DBType.CASSANDRA</code>
     */
    protected static AbstractWhereClause.DBType getDBTypeForWrite(YFSContext ctx, String tableName) {
        return getDeterminer(ctx,tableName).getWriteType();
    }

    /**
     * May return <code>DBType.RELATIONAL</code> or
     * <code>DBType.CASSANDRA</code>
     */
    protected static AbstractWhereClause.DBType getDBTypeForReadThenWrite(YFSContext ctx, String tableName) {
        return getDeterminer(ctx,tableName).getReadThenWriteType();
    }
    
    private static DataStoreDeterminer getDeterminer(YFSContext ctx, String tableName) {
        // The cache entry is fetched with an empty-string key and, when absent, becomes an empty
        // map, so every table then gets the default determiner.
        Map<String,DataStoreDeterminer> determinerMap = (Map) ((Optional) DataStoreDeterminerJVMCache.accessCache().get(ctx, "")).or(Collections.emptyMap());
        DataStoreDeterminer determiner = determinerMap.get(tableName);
        return null == determiner ? defaultDeterminer : determiner;
    }

    private AbstractWhereClause.DBType getReadOnlyType() {
        // Each getter uses the same null check; det fills all five derived fields at once, so the
        // first call of any getter settles the others too.
        if (null == readOnlyType) det(); 
        return readOnlyType;
    }

    private AbstractWhereClause.DBType getWriteType() {
        if (null == writeType) det(); 
        return writeType;
    }

    private AbstractWhereClause.DBType getReadThenWriteType() {
        if (null == readThenWriteType) det(); 
        return readThenWriteType;
    }

    private boolean isConfirmed() {
        if (null == confirmed) det(); 
        return confirmed;
    }

    private boolean hasMigrationComplete() {
        if (null == hasMigrationComplete) det(); 
        return hasMigrationComplete;
    }

    private void det() {
        boolean verifying, syncModifications;
        MigrationComponentStatus syncStatus = MigrationComponentStatus.valueOf(status.getSync_Status());
        verifying = syncStatus.equals(MigrationComponentStatus.VERIFYING);
        confirmed = syncStatus.equals(MigrationComponentStatus.CONFIRMED);
        boolean verifyingOrConfirmed = verifying || confirmed;
        // Only the exact value "Y" turns on syncing of modifications.
        syncModifications = YFCCommon.equals(status.getSync_Modifications(), "Y");
        // Replicated tables always do read-then-write on RELATIONAL; writes go to BOTH when the
        // status is confirmed or modifications are synced, otherwise to RELATIONAL.
        if (replicated) {
            readThenWriteType = AbstractWhereClause.DBType.RELATIONAL;
            writeType = confirmed ? AbstractWhereClause.DBType.BOTH : syncModifications ? AbstractWhereClause.DBType.BOTH : AbstractWhereClause.DBType.RELATIONAL;
        } else { // if Replicated is false
            // Non-replicated tables move fully to Cassandra: for example VERIFYING with the flag
            // "Y" gives read-then-write CASSANDRA and write BOTH, while CONFIRMED gives CASSANDRA
            // for both.
            readThenWriteType = verifyingOrConfirmed ? AbstractWhereClause.DBType.CASSANDRA : AbstractWhereClause.DBType.RELATIONAL;
            writeType = confirmed ? AbstractWhereClause.DBType.CASSANDRA : syncModifications ? AbstractWhereClause.DBType.BOTH : AbstractWhereClause.DBType.RELATIONAL;
        }
        // Read-only calls follow the same rule in both branches: CASSANDRA once verifying or
        // confirmed, else RELATIONAL.
        readOnlyType = verifyingOrConfirmed ? AbstractWhereClause.DBType.CASSANDRA : AbstractWhereClause.DBType.RELATIONAL;
        // Depends on how MigrationComponentStatus orders its values: COMPLETE and every status
        // ordered after it count as complete.
        hasMigrationComplete = syncStatus.compareTo(MigrationComponentStatus.COMPLETE) >= 0;
    }

}
