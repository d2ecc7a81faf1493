/*
 * Copies rows from a fixed set of relational inventory tables into Cassandra tables, in batches,
 * and tracks progress in migration progress rows. At class load the static block builds a
 * TableDataStruct per table. Each one maps XML attribute names to Cassandra columns, types,
 * defaults, joins and converters, and the block also resolves tuning properties. getJobs reads
 * component status rows in the "Migrate" domain. It either splits a table into BATCH progress rows
 * with one MigrateJob document each, or requeues failed batches. executeJob reads one batch
 * through a scrollable JDBC query, looks up joined rows, binds each row into a prepared Cassandra
 * insert or counter update, waits for the results, retries once and records batch and per-row
 * outcomes. Table definitions are static and shared by every thread; JDBC statements, result sets
 * and counter values are kept per thread in ThreadLocals.
 */
package com.pelmevel.migration;

import com.datastax.driver.core.BoundStatement;
import com.datastax.driver.core.DataType;
import com.datastax.driver.core.KeyspaceMetadata;
import com.datastax.driver.core.LocalDate;
import com.datastax.driver.core.RegularStatement;
import com.datastax.driver.core.ResultSetFuture;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.Session;
import com.datastax.driver.core.TableMetadata;
import com.datastax.driver.core.querybuilder.Insert;
import com.datastax.driver.core.querybuilder.QueryBuilder;
import com.datastax.driver.core.querybuilder.Select;
import com.datastax.driver.core.querybuilder.Update;
import com.datastax.driver.core.utils.UUIDs;
import com.ibm.sterling.afc.cassandra.CassandraSessionManager;
import com.ibm.sterling.afc.cassandra.PLTCassandraConfiguration;
import com.ibm.sterling.afc.cassandra.meta.AttributeCollection;
import com.ibm.sterling.afc.cassandra.meta.SchemaUtils;
import com.ibm.sterling.afc.cassandra.meta.TableDef;
import com.pelmevel.shared.dbclasses.YFS_Agent_CriteriaDBHome;
import com.pelmevel.shared.dbclasses.YFS_Component_StatusDBHome;
import com.pelmevel.shared.dbclasses.YFS_Inventory_AuditDBHome;
import com.pelmevel.shared.dbclasses.YFS_Inventory_DemandDBHome;
import com.pelmevel.shared.dbclasses.YFS_Inventory_ItemDBHome;
import com.pelmevel.shared.dbclasses.YFS_Inventory_Item_Node_CostDBHome;
import com.pelmevel.shared.dbclasses.YFS_Inventory_Node_ControlDBHome;
import com.pelmevel.shared.dbclasses.YFS_Inventory_SupplyDBHome;
import com.pelmevel.shared.dbclasses.YFS_Inventory_TagDBHome;
import com.pelmevel.shared.dbclasses.YFS_Item_Node_VelocityDBHome;
import com.pelmevel.shared.dbclasses.YFS_Migration_ProgressDBHome;
import com.pelmevel.shared.dbclasses.YFS_SubFlowDBHome;
import com.pelmevel.shared.dbi.YFS_Agent_Criteria;
import com.pelmevel.shared.dbi.YFS_Component_Status;
import com.pelmevel.shared.dbi.YFS_Item_Node_Velocity;
import com.pelmevel.shared.dbi.YFS_Migration_Progress;
import com.pelmevel.shared.dbi.YFS_SubFlow;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.tools.entityguru.generator.Attribute;
import com.pelmevel.tools.entityguru.generator.Entity;
import com.pelmevel.tools.entityguru.generator.EntityRepository;
import com.pelmevel.ycp.agent.server.YCPAbstractAgent;
import com.pelmevel.ycp.em.server.YCPInboxManager;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.date.YDate;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.PLTQueryBuilderHelper;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dblayer.dbi.YFCEntityRepositoryImpl;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.statistics.YFCStatisticsContextFactory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfc.util.YFCDate;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.core.YFSSystem;
import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.util.YFSInitializer;
import com.pelmevel.ysc.util.Endpoint;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.w3c.dom.Document;

/**
 * Holds no instance fields: everything a job needs is either static configuration built at class
 * load or per-thread state inside TableDataStruct, so several agent threads can run jobs with one
 * shared set of table definitions.
 */
public class CassandraTableMigrator extends YCPAbstractAgent  {

    private static YFCLogCategory  cat  = YFCLogCategory.instance(CassandraTableMigrator.class.getName());

    /**
     * Property names read once in the static block; a void value selects the matching _DEFAULT_
     * constant, and an out-of-range value is replaced by that default after parsing.
     */
    private static final String BATCH_SIZE_PROP = "yfs.cassandra.table.migrator.batch.size";
    private static final String FETCH_SIZE_PROP = "yfs.cassandra.table.migrator.rdbms.fetch.size";
    private static final String RETRY_WAIT_PROP = "yfs.cassandra.table.migrator.cassandra.retry.waittime.millissec";
    private static final String BATCH_MAX_RETRY_PROP = "yfs.cassandra.table.migrator.max.batch.retry.count";
    private static final String CASS_GET_RESULTS_WAIT_TIME_PROP = "yfs.cassandra.table.migrator.max.wait.time.cassandra.results.minutes";
    private static final String HIGH_FAILURE_THRESHOLD_PROP = "yfs.cassandra.table.migrator.high.failure.threshold.percent";
    private static final String TIME_TO_LIVE_PROP = "yfs.cassandra.table.migrator.default.days.to.live";
    private static final String DAYS_IN_THE_PAST_PROP = "yfs.cassandra.table.migrator.days.in.the.past";
    private static final String MODIFY_WINDOW_TIME_PROP = "yfs.cassandra.table.migrator.modify.window.time";
    private static final String POSTPONE_WAIT_TIME_PROP = "yfs.cassandra.table.migrator.default.postpone.waittime.minutes";
    /**
     * getJobs only migrates a table when a component status row exists with Domain equal to this
     * value and Name equal to the upper-cased table name.
     */
    private static final String COMPONENT_STATUS_DOMAIN = "Migrate";
    /**
     * Cassandra table names, each passed to PLTCassandraConfiguration below to resolve its
     * keyspace; demand and supply both target the same partition table.
     */
    private static final String CASSANDRA_ITEM_NODE_VELOCITY = "INV_ITEM_NODE_VELOCITY";
    private static final String CASSANDRA_INVENTORY_ITEM_NOD_COST = "INV_INVENTORY_COST";
    private static final String CASSANDRA_INVENTORY_NODE_CONTROL = "INV_INVENTORY_NODE_CONTROL";
    private static final String CASSANDRA_INVENTORY_AUDIT = "INV_INVENTORY_AUDIT";
    private static final String CASSANDRA_INVENTORY_PARTITION = "INV_INVENTORY_PARTITION";
    /**
     * Relational table names of the joined tables, used in the FROM clause of the per-row lookup
     * query and to pick the JDBC connection in executeJob.
     */
    private static final String INVENTORY_ITEM_TABLE = "YFS_Inventory_item";
    private static final String INVENTORY_TAG_TABLE = "YFS_Inventory_Tag";

    /**
     * Values of the Type column of migration progress rows: BATCH rows describe a whole batch and
     * drive job creation, RECORD rows describe a single row of a batch and drive what a retry job
     * re-runs.
     */
    private static final String MIGRATION_PROGRESS_TYPE_BATCH = "BATCH";
    private static final String MIGRATION_PROGRESS_TYPE_RECORD = "RECORD";

    /**
     * Class-load time in milliseconds as a string, stamped on every progress row this JVM writes;
     * checkProgressOfBatches leaves unfinished batches alone when their session id equals this
     * value and requeues them otherwise.
     */
    private static final String SESSION_ID = Long.toString(System.currentTimeMillis());

    /**
     * Column-map key whose MappingStruct folds several relational columns into one Cassandra map
     * column; getSelect and addValues recognise it by reference identity, so the key must be this
     * constant itself.
     */
    private static final String __MAP_OBJECT = "__MAP_OBJECT";
    /**
     * Key in updatePosMap holding the bind position of the TTL marker appended to insert
     * statements; counter tables never get this entry.
     */
    private static final String __TTL = "__TTL";

    /**
     * Fallback values: 10000 rows per batch, 5000 rows per JDBC fetch, 5000 ms before the single
     * retry, 5 batch requeues, 5 minutes per Cassandra result, and a failure threshold of 0.6 of
     * the batch size.
     */
    private static final int _DEFAULT_BATCH_SIZE = 10000;
    private static final int _DEFAULT_FETCH_SIZE = 5000;
    private static final int _DEFAULT_RETRY_WAIT_TIME = (int)(TimeUnit.SECONDS.toMillis(5));
    private static final int _DEFAULT_BATCH_MAX_RETRY_COUNT = 5;
    private static final int _DEFAULT_CASS_GET_RESULTS_WAIT_TIME = 5;
    private static final double _DEFAULT_HIGH_FAILURE_PERCENT_THRESHOLD = .6;
    /**
     * Default TTL in days, converted to seconds in the static block; 0 leaves Cassandra rows
     * without expiry.
     */
    private static final int _DEFAULT_TIME_TO_LIVE = 0;
    private static final int _DEFAULT_DAYS_IN_THE_PAST = 1;
    /**
     * Modify window of 2 minutes (120000 ms) used to postpone counter rows, and a postpone wait of
     * 60 minutes (3600000 ms) between requeues of a batch.
     */
    private static final long _DEFAULT_MODIFY_WINDOW_TIME = (2L * TimeUnit.MINUTES.toMillis(1L));
    private static final long _DEFAULT_POSTPONE_WAIT_TIME = (TimeUnit.MINUTES.toMillis(60));
    /**
     * Filled with every key of tableDataMap at the end of the static block; getJobs falls back to
     * it when the criteria carry no TablesToMigrate list.
     */
    private static String[] _DEFAULT_TABLES_TO_MIGRATE = null;

    /**
     * Effective settings, assigned once in the static block and then only read, by all threads.
     */
    private static int BATCH_SIZE;
    private static int FETCH_SIZE;
    private static int RETRY_WAIT_TIME;
    private static int BATCH_MAX_RETRY_COUNT;
    private static int CASS_GET_RESULTS_WAIT_TIME;
    private static double HIGH_FAILURE_PERCENT_THRESHOLD;
    private static int TIME_TO_LIVE;
    private static int DAYS_IN_THE_PAST;
    private static long MODIFY_WINDOW_TIME;
    private static long POSTPONE_WAIT_TIME;

    /**
     * Optional criteria attributes: a comma-separated table list, and a postpone wait in minutes
     * that replaces POSTPONE_WAIT_TIME for one getJobs call.
     */
    private static final String CRITERIA_TABLES_TO_MIGRATE = "TablesToMigrate";
    private static final String CRITERIA_POSTPONE_WAIT_TIME_MINS = "PostponeWaitTimeMinutes";

    /**
     * Element and attribute names of a job document; getJobXML writes them and executeJob parses
     * them back, so both sides must use the same names.
     */
    private static final String MIGRATE_JOB_XML = "MigrateJob";
    private static final String MIGRATE_JOB_TABLE_NAME = "TableName";
    private static final String MIGRATE_JOB_KEY = "MigrationProgressKey";
    private static final String MIGRATE_JOB_BATCH_ID = "BatchId";
    private static final String MIGRATE_JOB_ROWID = "RowId";
    private static final String MIGRATE_JOB_BATCH_SIZE = "BatchSize";
    private static final String MIGRATE_JOB_IS_RETRY = "IsRetry";

    /**
     * Statistic names that executeJob adds to after each batch: records migrated this call,
     * elapsed milliseconds and rows still failed.
     */
    private static final String STAT_NUMBER_RECORDS_MIGRATED = "CassandraNumberRecordsMigrated";
    private static final String STAT_NUMBER_OF_MILLISECONDS = "CassandraNumberOfMilliseconds";
    private static final String STAT_NUMBER_OF_FAILURES = "CassandraNumberOfFailures";

    /**
     * Keyspaces are resolved once at class load, so the Cassandra configuration must be available
     * before this class is first used.
     */
    private static final String CASSANDRA_ITEM_NODE_VELOCITY_KEYSPACE = PLTCassandraConfiguration.getKeyspaceForTable(CASSANDRA_ITEM_NODE_VELOCITY);

    private static final String CASSANDRA_INVENTORY_ITEM_NOD_COST_KEYSPACE = PLTCassandraConfiguration.getKeyspaceForTable(CASSANDRA_INVENTORY_ITEM_NOD_COST);
    private static final String CASSANDRA_INVENTORY_NODE_CONTROL_KEYSPACE = PLTCassandraConfiguration.getKeyspaceForTable(CASSANDRA_INVENTORY_NODE_CONTROL);

    private static final String CASSANDRA_INVENTORY_AUDIT_KEYSPACE = PLTCassandraConfiguration.getKeyspaceForTable(CASSANDRA_INVENTORY_AUDIT);
    private static final String CASSANDRA_INVENTORY_PARTITION_KEYSPACE = PLTCassandraConfiguration.getKeyspaceForTable(CASSANDRA_INVENTORY_PARTITION);

    /**
     * Target of one XML attribute: a Cassandra column and type, plus at most one of map data,
     * default value, join list or converter; each constructor sets exactly the field it takes and
     * leaves the others null.
     */
    private static class MappingStruct {
        final String column;
        final DataType type;
        /**
         * Relational XML attribute to map key; used only for the __MAP_OBJECT entry, where every
         * pair becomes one entry of the Cassandra map column.
         */
        final Map<String, String> mapData;
        /**
         * Value bound for keys starting with "__NULL__", which have no relational column and are
         * never selected.
         */
        final Object defaultValue;
        /**
         * Further XML attributes whose values addValues appends, comma separated, after this
         * attribute's own value.
         */
        final String[] joinWith;
        final ValueConverter valueConverter;

        MappingStruct(String col, DataType t) {
            column = col;
            type = t;
            mapData = null;
            defaultValue = null;
            joinWith = null;
            valueConverter = null;
        }

        MappingStruct(String col, DataType t, Object dv ) {
            column = col;
            type = t;
            mapData = null;
            defaultValue = dv;
            joinWith = null;
            valueConverter = null;
        }

        MappingStruct(String col, DataType t, Map<String, String> md ) {
            column = col;
            type = t;
            mapData = md;
            defaultValue = null;
            joinWith = null;
            valueConverter = null;
        }

        MappingStruct(String col, DataType t, String[] jw ) {
            column = col;
            type = t;
            mapData = null;
            defaultValue = null;
            joinWith = jw;
            valueConverter = null;
        }

        MappingStruct(String col, DataType t, ValueConverter vc ) {
            column = col;
            type = t;
            mapData = null;
            defaultValue = null;
            joinWith = null;
            valueConverter = vc;
        }

        String getColumn() {
            return column;
        }

        DataType getType() {
            return type;
        }

        Map<String, String> getMapData() {
            return mapData;
        }

        Object getDefaultValue() {
            return defaultValue;
        }

        String[] getJoinWith() {
            return joinWith;
        }

        ValueConverter getValueConverter() {
            return valueConverter;
        }
    }

    /**
     * Links a relational counter attribute to its Cassandra counter column; getCounterValue
     * applies the optional converter before the value is used as an increment.
     */
    private static class CounterColPair {
        final String relationalCounterXmlCol;
        final String cassandraCounterCol;
        final ValueConverter valueConverter;

        CounterColPair(String relationalCounterCol, String cassandraCounterXmlCol) {
            relationalCounterXmlCol = relationalCounterCol;
            cassandraCounterCol = cassandraCounterXmlCol;
            valueConverter = null;
        }

        CounterColPair(String relationalCounterCol, String cassandraCounterXmlCol, ValueConverter valueConverter ) {
            relationalCounterXmlCol = relationalCounterCol;
            cassandraCounterCol = cassandraCounterXmlCol;
            this.valueConverter = valueConverter;
        }

        String getRelCounterXmlCol() {
            return relationalCounterXmlCol;
        }

        String getCassandraCounterCol() {
            return cassandraCounterCol;
        }

        ValueConverter getValueConverter() {
            return valueConverter;
        }
    }

    /**
     * Extra setup for tables written as Cassandra counters: the modify timestamp used for the
     * postpone window, lock id columns compared between the two stores, and the counter columns to
     * increment.
     */
    private static class CounterInfoStruct {
        /**
         * The relational lock id name serves both as the key in the per-thread counter values and
         * as the JDBC column label read in executeJob.
         */
        final String relationalLockIdCol;
        final String cassandraLockIdCol;
        final String relationalModifiedTimeCol;
        final CounterColPair[] counterCols;
        /**
         * The values apply to one row at a time; each agent thread keeps its own, as the table
         * data is static and jobs for the same table may run at the same time.
         */
        final ThreadLocal<Map<String, Long>> currentCassandraCounterValues = ThreadLocal.withInitial(() -> new HashMap<String, Long>(2));

        CounterInfoStruct(String relationalModifiedTimeCol, String relationalLockIdCol, String cassandraLockIdCol, CounterColPair[] counterCols) {
            this.relationalModifiedTimeCol = relationalModifiedTimeCol;
            this.relationalLockIdCol = relationalLockIdCol;
            this.cassandraLockIdCol = cassandraLockIdCol;
            this.counterCols = counterCols;
        }
    }

    /**
     * This holds the per-table migration setup together with its JDBC statement and result state.
     * It is static and shared by all jobs; the statement and result state is kept per thread.
     */
    private static class TableDataStruct {
        /**
         * For a main table this column is the ORDER BY key of the batch query; for a joined table
         * it is the column matched by the single WHERE parameter.
         */
        final String  rdbmsTableName;
        final String keyName;
        final YFCEntityDBHome dbhome;
        final EntityWrapper  entityWrapper;
        /**
         * cassandraColumnMap is this table's own mapping plus those of every joined table and
         * drives statement building; rdbmsColumnMap is only this table's own mapping and drives
         * the SELECT and value binding.
         */
        final Map<String, MappingStruct> cassandraColumnMap;
        final Map<String, MappingStruct> rdbmsColumnMap;

        final String cassandraKeyspace;
        final String cassandraTable;
        final boolean isCounter;
        /**
         * Cassandra column name to bind position, filled while the insert or update and the
         * counter select are built; each executeJob rewrites them with the same positions because
         * cassandraColumnMap is not changed after class load.
         */
        final Map<String, Integer> updatePosMap = new HashMap<String, Integer>();
        final Map<String, Integer> selectPosMap = new HashMap<String, Integer>();
        final CounterInfoStruct counterInfo;
        final Entity tableEntity;
        /**
         * Joined tables keyed by the main-table column that holds the joined row's key; that
         * column is added to the main SELECT and read per row.
         */
        Map<String, TableDataStruct> additionalColumns = new HashMap<String, TableDataStruct>();
        /**
         * Statement and current result per agent thread; hasSqlResult starts TRUE, so a main
         * table, which never sets it, counts as always having a row.
         */
        final ThreadLocal<PreparedStatement> preparedStatement = new ThreadLocal<PreparedStatement>();
        final ThreadLocal<ResultSet> sqlResult = new ThreadLocal<ResultSet>();
        final ThreadLocal<Boolean> hasSqlResult = ThreadLocal.withInitial(() -> Boolean.TRUE);
        /**
         * XML attribute whose value is passed to ttlFunction; left null where the TTL does not
         * depend on row data.
         */
        String ttlColumn = null;
        TimeToLive  ttlFunction = null;

        TableDataStruct(String tableName,
                        String keyName,
                        YFCEntityDBHome dbhome,
                        Entity tableEntity,
                        EntityWrapper  wrapper,
                        Map<String, MappingStruct> columnMap ) {
            // Used for joined tables, which only provide values and have no keyspace, Cassandra
            // table or counter setup of their own.
            this(tableName, keyName, dbhome, tableEntity, wrapper, columnMap, null, null, null);
        }

        TableDataStruct(String tableName,
                        String keyName,
                        YFCEntityDBHome dbhome,
                        Entity tableEntity,
                        EntityWrapper  wrapper,
                        Map<String, MappingStruct> columnMap,
                        String keyspace,
                        String cassandraTable ) {
            this(tableName, keyName, dbhome, tableEntity, wrapper, columnMap, keyspace, cassandraTable, null);
        }

        TableDataStruct(String tableName,
                        String keyName,
                        YFCEntityDBHome dbhome,
                        Entity tableEntity,
                        EntityWrapper  wrapper,
                        Map<String, MappingStruct> columnMap,
                        String keyspace,
                        String cassandraTable,
                        CounterInfoStruct counterInfo ) {
            rdbmsTableName = tableName;
            this.keyName = keyName;
            this.dbhome = dbhome;
            entityWrapper = wrapper;
            rdbmsColumnMap = columnMap;
            cassandraKeyspace = keyspace;
            this.cassandraTable = cassandraTable;
            // A table is a counter table exactly when counter info is given; the counter accessors
            // below dereference counterInfo and are only reached for counter tables.
            this.isCounter = (counterInfo != null);
            this.counterInfo = counterInfo;
            this.tableEntity = tableEntity;
            // A copy, so merging joined-table mappings does not alter the shared static maps such
            // as inventoryItemXMLColumnsMap, which several tables reuse.
            cassandraColumnMap = new HashMap<String, MappingStruct>();
            cassandraColumnMap.putAll(rdbmsColumnMap);
        }

        Map<String, TableDataStruct> getAdditionalColumns() {
            return additionalColumns;
        }

        ResultSet getSqlResult() {
            return sqlResult.get();
        }

        void setSqlResult(ResultSet sqlResult) {
            this.sqlResult.set(sqlResult);
        }

        boolean hasSqlResult() {
            return hasSqlResult.get();
        }

        void setHasSqlResult(boolean hasSqlResult) {
            this.hasSqlResult.set(hasSqlResult);
        }

        String getRdbmsTableName() {
            return rdbmsTableName;
        }

        Map<String, MappingStruct> getRdbmsColumnMap() {
            return rdbmsColumnMap;
        }

        PreparedStatement getPreparedStatement() {
            return preparedStatement.get();
        }

        void setPreparedStatement(PreparedStatement preparedStatement) {
            this.preparedStatement.set(preparedStatement);
        }

        String getKeyName() {
            return keyName;
        }

        YFCEntityDBHome getDbhome() {
            return dbhome;
        }

        EntityWrapper getEntityWrapper() {
            return entityWrapper;
        }

        YFCEntity getEntity(YFCDBContext ctx, ResultSet rs) throws SQLException {
            return entityWrapper.getEntity(ctx, rs);
        }

        Map<String, MappingStruct> getCassandraColumnMap() {
            return cassandraColumnMap;
        }

        String getCassandraKeyspace() {
            return cassandraKeyspace;
        }

        String getCassandraTable() {
            return cassandraTable;
        }

        Map<String, Integer> getUpdatePosMap() {
            return updatePosMap;
        }

        Map<String, Integer> getSelectPosMap() {
            return selectPosMap;
        }

        boolean isCounter() {
            return isCounter;
        }

        String getRelationalModifyTS() {
            return counterInfo.relationalModifiedTimeCol;
        }

        String getRelationalLockIdCol() {
            return counterInfo.relationalLockIdCol;
        }

        String getCassandraLockIdCol() {
            return counterInfo.cassandraLockIdCol;
        }

        /**
         * Registers a joined table and merges its mapping into the Cassandra mapping, so its
         * columns take part in the key and value lists of the prepared statements.
         */
        void additionalColumns(String key, TableDataStruct tableData) {
            additionalColumns.put(key, tableData);
            cassandraColumnMap.putAll(tableData.getRdbmsColumnMap());
        }

        void clearCurrentCounterValues() {
            counterInfo.currentCassandraCounterValues.get().clear();
        }

        void addCurrentCounterValue(String xmlCol, Long value) {
            counterInfo.currentCassandraCounterValues.get().put(xmlCol, value);
        }

        Long getCurrentCounterValue(String xmlCol) {
            return counterInfo.currentCassandraCounterValues.get().get(xmlCol);
        }

        CounterColPair[] getCounterColumns() {
            return counterInfo.counterCols;
        }

        String getTTLColumn () {
            return ttlColumn;
        }

        void setTTLColumn(String ttlColumn) {
            this.ttlColumn = ttlColumn;
        }

        void setTimeToLiveFunction(TimeToLive ttl) {
            ttlFunction = ttl;
        }

        /**
         * Returns seconds; without a table-specific function every row gets the configured
         * TIME_TO_LIVE.
         */
        int getTimeToLive(YFSContext ctx, Object value) {
            if (ttlFunction != null) {
                return ttlFunction.getTimeToLive(ctx, value);
            }

            return TIME_TO_LIVE;
        }

        /**
         * Translates the XML name to the relational column name, then returns that entity
         * attribute's declared default, or null when the entity has no such attribute.
         */
        Object getDefaultValue (String columnXML ) {
            Attribute attr =  tableEntity.getAttribute(dbhome.getColumnName(columnXML));
            return (attr != null)?attr.getDefaultValue():null;
        }
    }

    /**
     * Turns a relational value into a counter value; getCounterValue casts the result to Long.
     */
    interface ValueConverter {

        Object getValue(Object value);

    }

    /**
     * Computes a per-row TTL in seconds from the value of the table's TTL column, which can be
     * null.
     */
    interface TimeToLive {

        int getTimeToLive(YFSContext ctx, Object value);

    }

    /**
     * One relational row's bound Cassandra statement, keyed by its row id. It either carries a
     * future from executeAsync or is postponed and never executed; checkResults records the
     * exception that failed it.
     */
    private static class ExecuteStruct {
        final BoundStatement boundST;
        ResultSetFuture future;
        boolean postponed = false;
        Exception exception;

        ExecuteStruct(BoundStatement boundInsert, ResultSetFuture future) {
            this.boundST= boundInsert;
            this.future = future;
        }

        ExecuteStruct(BoundStatement boundInsert, boolean postponed) {
            this.boundST= boundInsert;
            this.future = null;
            this.postponed = postponed;
        }

        ResultSetFuture getFuture() {
            return future;
        }

        void setFuture(ResultSetFuture future) {
            this.future = future;
        }

        boolean isPostponed() {
            return postponed;
        }

        Exception getException () {
            return exception;
        }

        void setException(Exception exception) {
            this.exception = exception;
        }

        BoundStatement getBoundST() {
            return boundST;
        }
    }


    /**
     * Column maps keyed by relational XML attribute. A null value means the attribute is selected
     * but gets no Cassandra column of its own; a "__NULL__" key is never selected and binds its
     * default value.
     */
    private static Map<String, MappingStruct> inventoryItemXMLColumnsMap = new HashMap<String, MappingStruct>();
    private static Map<String, MappingStruct> inventoryTagXMLColumnsMap = new HashMap<String, MappingStruct>();
    private static Map<String, MappingStruct> itemNodeVelocityXMLColumnsMap= new HashMap<String, MappingStruct>();
    private static Map<String, MappingStruct> inventoryItemNodeCostXmlColumnsMap= new HashMap<String, MappingStruct>();
    private static Map<String, MappingStruct> inventoryNodeControlXmlColumnsMap= new HashMap<String, MappingStruct>();
    private static Map<String, MappingStruct> inventoryAuditXmlColumnMap= new HashMap<String, MappingStruct>();
    private static Map<String, MappingStruct> inventoryDemandXMLColumnsMap= new HashMap<String, MappingStruct>();
    private static Map<String, MappingStruct> inventorySupplyXMLColumnsMap= new HashMap<String, MappingStruct>();

    /**
     * Turns the current row of a JDBC result into the table's entity, so values can be read by XML
     * attribute name.
     */
    interface EntityWrapper {
        YFCEntity getEntity(YFCDBContext ctx, ResultSet rs) throws SQLException;
    }

    /**
     * Keyed by the table name from each DB home; executeJob looks up the job's TableName directly,
     * and getJobs trims and upper-cases requested names first.
     */
    private static Map<String, TableDataStruct> tableDataMap = new HashMap<String, TableDataStruct>();
    private static EntityWrapper inventoryItemEntityWrapper= new EntityWrapper() {
        public YFCEntity getEntity(YFCDBContext ctx, ResultSet rs) throws SQLException {
            return YFS_Inventory_ItemDBHome.getInstance().getObjectFromRS(ctx, rs);
        }
    };

    private static EntityWrapper inventoryTagEntityWrapper = new EntityWrapper() {
        public YFCEntity getEntity(YFCDBContext ctx, ResultSet rs) throws SQLException {
            return YFS_Inventory_TagDBHome.getInstance().getObjectFromRS(ctx, rs);
        }
    };

    /**
     * Maps availability to a counter increment: "INFINITE" and any other string give 1, "TRACKED"
     * gives -1 (both case-insensitive), numbers give their long value, and anything else gives
     * null.
     */
    private static ValueConverter availabilityValueConverter = new ValueConverter() {
        public Object getValue(Object v) {
            Object rc = null;

            if (v instanceof String) {
                String s = (String)v;
                if (s.equalsIgnoreCase("INFINITE")) {
                    rc = 1L;
                } else if (s.equalsIgnoreCase("TRACKED")) {
                    rc = -1L;
                } else {
                    rc = 1L;
                }
            } else if (v instanceof Number){
                rc = ((Number) v).longValue();
            }

            return rc;
        }
    };

    private static EntityRepository entityRepository;
    //Column name in xml: DB Column name
    static {
        // If no entity repository has been created yet in this JVM, it is initialized and looked
        // up again before any table entity is read.
        entityRepository = (EntityRepository)YFCEntityRepositoryImpl.getInstance();
        if (entityRepository == null) {
            YFSInitializer.initializeEntityRepository();
            entityRepository = (EntityRepository)YFCEntityRepositoryImpl.getInstance();
        }
        // The velocity mapping is derived, not listed: each non-virtual relational attribute with
        // a matching Cassandra column in the schema definition is mapped, and the column type is
        // read from live cluster metadata. Class loading therefore needs a working Cassandra
        // session, with that keyspace, table and column present.
        Entity velocity = entityRepository.getEntityFromTableName(YFS_Item_Node_VelocityDBHome.getInstance().getTableName());
        TableDef cassTable = SchemaUtils.getTableDef(YFS_Item_Node_Velocity.class);
        AttributeCollection cassAttrs = cassTable.getAttrs();

        ArrayList<Attribute> relAttrs  = velocity.allAttributes();

        for(Attribute relAttr: relAttrs){
            if(!relAttr.isVirtual()){
                String cassColName = cassAttrs.getColNameForRelationalCol(relAttr.getColumnName());
                if(cassColName != null){
                    DataType dataType = CassandraSessionManager.getSession().getCluster().getMetadata()
                            .getKeyspace(cassTable.getKeyspace()).getTable(cassTable.getTableName()).getColumn(cassColName).getType();
                    itemNodeVelocityXMLColumnsMap.put(relAttr.getXMLName(), new MappingStruct(cassColName, dataType));
                }

            }
        }

        // Fixed mapping for item node cost; the item columns that complete the Cassandra key come
        // from the joined inventory item row.
        inventoryItemNodeCostXmlColumnsMap.put("ShipnodeKey", new MappingStruct("ship_node", DataType.text()));
        inventoryItemNodeCostXmlColumnsMap.put("CostCurrency", new MappingStruct("cost_currency", DataType.text()));
        inventoryItemNodeCostXmlColumnsMap.put("AverageCost", new MappingStruct("average_cost", DataType.cdouble()));
        inventoryItemNodeCostXmlColumnsMap.put("UnitCost", new MappingStruct("unit_cost", DataType.cdouble()));
        inventoryItemNodeCostXmlColumnsMap.put("Quantity", new MappingStruct("quantity", DataType.cdouble()));
        inventoryItemNodeCostXmlColumnsMap.put("InventoryValue", new MappingStruct("inventory_value", DataType.cdouble()));

        // Node control mapping; InvPictureIncorrectTillDate also feeds the TTL function registered
        // for this table below.
        inventoryNodeControlXmlColumnsMap.put("InventoryNodeControlKey", new MappingStruct("node_ctrl_key", DataType.text()));
        inventoryNodeControlXmlColumnsMap.put("Node", new MappingStruct("node", DataType.text()));
        inventoryNodeControlXmlColumnsMap.put("NodeControlType", new MappingStruct("node_ctrl_type", DataType.text()));
        inventoryNodeControlXmlColumnsMap.put("OrganizationCode", new MappingStruct("org_code", DataType.text()));
        inventoryNodeControlXmlColumnsMap.put("ItemID", new MappingStruct("item_id", DataType.text()));
        inventoryNodeControlXmlColumnsMap.put("UnitOfMeasure", new MappingStruct("uom", DataType.text()));
        inventoryNodeControlXmlColumnsMap.put("ProductClass", new MappingStruct("pc", DataType.text()));
        inventoryNodeControlXmlColumnsMap.put("InvPictureIncorrectTillDate", new MappingStruct("inv_incorrect_date", DataType.timestamp()));
        inventoryNodeControlXmlColumnsMap.put("StartDate", new MappingStruct("start_date", DataType.timestamp()));

        // Audit rows keep a few key columns as real Cassandra columns and put the remaining
        // attributes into the audit_data map.
        inventoryAuditXmlColumnMap.put("ShipNode", new MappingStruct("ship_node", DataType.text()));
        inventoryAuditXmlColumnMap.put("Modifyts", new MappingStruct("modifyts", DataType.timestamp()));
        inventoryAuditXmlColumnMap.put("SupplyType", new MappingStruct("supply_type", DataType.text()));
        inventoryAuditXmlColumnMap.put("InventoryOrganizationCode", new MappingStruct("org_code", DataType.text()));
        inventoryAuditXmlColumnMap.put("ItemID", new MappingStruct("item_id", DataType.text()));
        inventoryAuditXmlColumnMap.put("UnitOfMeasure", new MappingStruct("uom", DataType.text()));
        inventoryAuditXmlColumnMap.put("ProductClass", new MappingStruct("pc", DataType.text()));
        // Relational attribute to short map key inside audit_data; getSelect selects each
        // attribute as its own column, and addValues stores each value as a string.
        Map<String, String> mapData = new HashMap<String, String>();
        mapData.put("ItemID", "item");
        mapData.put("UnitOfMeasure", "uom");
        mapData.put("ProductClass", "pc");
        mapData.put("Quantity", "qty");
        mapData.put("OnHandQty", "on_hand_qty");
        mapData.put("OnHandHeldQty", "on_hand_held_qty");
        mapData.put("UnitCost", "unit_cost");
        mapData.put("TransactionType", "trans_type");
        mapData.put("AccountNo", "account_no");
        mapData.put("Reference1", "ref1");
        mapData.put("Reference2", "ref2");
        mapData.put("Reference3", "ref3");
        mapData.put("Reference4", "ref4");
        mapData.put("Reference5", "ref5");
        mapData.put("ReasonCode", "reason_code");
        mapData.put("ReasonText", "reason_text");
        mapData.put("CostCurrency", "cost_currency");
        mapData.put("LotNumber", "lot_number");
        mapData.put("RevisionNo", "revision_no");
        mapData.put("BatchNo", "batch_no");
        mapData.put("TagNumber", "tag_number");
        mapData.put("ShipByDate", "ship_by_date");
        mapData.put("Segment", "seg");
        mapData.put("SegmentType", "seg_type");
        mapData.put("SequenceNo", "seq_no");
        // For example, an audit row with Quantity 5 and ReasonCode "X" adds the entries qty=5 and
        // reason_code=X to audit_data.
        inventoryAuditXmlColumnMap.put(__MAP_OBJECT, new MappingStruct("audit_data", DataType.map(DataType.text(), DataType.text()), mapData));

        // Demand writes to a counter table: quantity and lockid are counters and every other
        // mapped column becomes part of the WHERE key. Modifyts is selected only for the postpone
        // window check.
        inventoryDemandXMLColumnsMap.put("DemandType", new MappingStruct("type", DataType.text()));
        inventoryDemandXMLColumnsMap.put("ShipNode", new MappingStruct("ship_node", DataType.text()));
        inventoryDemandXMLColumnsMap.put("DemandShipDate", new MappingStruct("start_date", DataType.timestamp()));
        inventoryDemandXMLColumnsMap.put("Segment", new MappingStruct("segment", DataType.text()));
        inventoryDemandXMLColumnsMap.put("SegmentType", new MappingStruct("segment_type", DataType.text()));
        inventoryDemandXMLColumnsMap.put("DemandCancelDate", new MappingStruct("end_date", DataType.timestamp()));
        inventoryDemandXMLColumnsMap.put("MinShipByDate", new MappingStruct("min_ship_date", DataType.timestamp()));
        inventoryDemandXMLColumnsMap.put("OwnerKey", new MappingStruct("owner", DataType.text()));
        inventoryDemandXMLColumnsMap.put("Quantity", new MappingStruct("quantity", DataType.counter()));
        inventoryDemandXMLColumnsMap.put("Lockid", new MappingStruct("lockid", DataType.counter()));
        inventoryDemandXMLColumnsMap.put("Modifyts", null);
        // DemandReference is stored joined with DemandReferenceType, for example "R1" and "T" give
        // "R1,T"; the type is selected but not mapped itself.
        inventoryDemandXMLColumnsMap.put("DemandReference", new MappingStruct("inv_reference", DataType.text(), new String[]{"DemandReferenceType"}));
        inventoryDemandXMLColumnsMap.put("DemandReferenceType", null);

        inventorySupplyXMLColumnsMap.put("SupplyType", new MappingStruct("type", DataType.text()));
        inventorySupplyXMLColumnsMap.put("ShipNode", new MappingStruct("ship_node", DataType.text()));
        inventorySupplyXMLColumnsMap.put("ETA", new MappingStruct("start_date", DataType.timestamp()));
        inventorySupplyXMLColumnsMap.put("TagNumber", new MappingStruct("tag_identifier", DataType.text()));
        inventorySupplyXMLColumnsMap.put("Segment", new MappingStruct("segment", DataType.text()));
        inventorySupplyXMLColumnsMap.put("SegmentType", new MappingStruct("segment_type", DataType.text()));
        inventorySupplyXMLColumnsMap.put("ShipByDate", new MappingStruct("end_date", DataType.timestamp()));
        // No relational column: min_ship_date is bound from YFCDate.LOW_DATE for every supply row.
        inventorySupplyXMLColumnsMap.put("__NULL__1", new MappingStruct("min_ship_date", DataType.timestamp(), YFCDate.LOW_DATE));
        inventorySupplyXMLColumnsMap.put("OwnerKey", new MappingStruct("owner", DataType.text()));
        inventorySupplyXMLColumnsMap.put("Quantity", new MappingStruct("quantity", DataType.counter()));
        // AvailabilityType goes to the avl_type counter through availabilityValueConverter, so a
        // TRACKED row increments it by -1.
        inventorySupplyXMLColumnsMap.put("AvailabilityType", new MappingStruct("avl_type", DataType.counter(), availabilityValueConverter));
        inventorySupplyXMLColumnsMap.put("Lockid", new MappingStruct("lockid", DataType.counter()));
        inventorySupplyXMLColumnsMap.put("Modifyts", null);
        // Stored as "reference,referenceType,lineReference"; when all three are void the value
        // becomes an empty string.
        inventorySupplyXMLColumnsMap.put("SupplyReference", new MappingStruct("inv_reference", DataType.text(), new String[]{"SupplyReferenceType", "SupplyLineReference"}));
        inventorySupplyXMLColumnsMap.put("SupplyReferenceType", null);
        inventorySupplyXMLColumnsMap.put("SupplyLineReference", null);

        // Columns provided by the joined inventory item row, looked up through the
        // INVENTORY_ITEM_KEY column of the main row.
        inventoryItemXMLColumnsMap.put("ItemID", new MappingStruct("item_id", DataType.text()));
        inventoryItemXMLColumnsMap.put("ProductClass", new MappingStruct("pc", DataType.text()));
        inventoryItemXMLColumnsMap.put("UnitOfMeasure", new MappingStruct("uom", DataType.text()));
        inventoryItemXMLColumnsMap.put("InventoryOrganizationCode", new MappingStruct("org_code", DataType.text()));

        // The tag number comes from the joined tag row of demand; supply maps TagNumber from its
        // own row.
        inventoryTagXMLColumnsMap.put("TagNumber", new MappingStruct("tag_identifier", DataType.text()));


        TableDataStruct data = null;
        // Velocity rows are joined with the item row, and every row gets a fixed 30-day TTL
        // whatever its data.
        data = new TableDataStruct(YFS_Item_Node_VelocityDBHome.getInstance().getTableName(),
                "ITEM_NODE_VELOCITY_KEY",
                (YFCEntityDBHome)YFS_Item_Node_VelocityDBHome.getInstance(),
                entityRepository.getEntityFromTableName(YFS_Item_Node_VelocityDBHome.getInstance().getTableName()),
                new EntityWrapper() {
                    public YFCEntity getEntity(YFCDBContext ctx, ResultSet rs) throws SQLException {
                        return YFS_Item_Node_VelocityDBHome.getInstance().getObjectFromRS(ctx, rs);
                    }
                },
                itemNodeVelocityXMLColumnsMap,
                CASSANDRA_ITEM_NODE_VELOCITY_KEYSPACE,
                CASSANDRA_ITEM_NODE_VELOCITY);
        data.additionalColumns("INVENTORY_ITEM_KEY", new TableDataStruct(INVENTORY_ITEM_TABLE, "INVENTORY_ITEM_KEY",
                (YFCEntityDBHome)YFS_Inventory_ItemDBHome.getInstance(),
                entityRepository.getEntityFromTableName(YFS_Inventory_ItemDBHome.getInstance().getTableName()),
                inventoryItemEntityWrapper,
                inventoryItemXMLColumnsMap
        ));
        //set TTL for all entries to 30 days
        data.setTimeToLiveFunction(new TimeToLive() {
            @Override
            public int getTimeToLive(YFSContext ctx, Object value) {
                return Endpoint.THIRTY_DAYS_IN_SECS;
            }
        });
        tableDataMap.put(YFS_Item_Node_VelocityDBHome.getInstance().getTableName(), data);

        // Cost rows are joined with the item row and use the default TTL.
        data = new TableDataStruct(YFS_Inventory_Item_Node_CostDBHome.getInstance().getTableName(),
                "INVENTORY_ITEM_NOD_COST_KEY",
                (YFCEntityDBHome)YFS_Inventory_Item_Node_CostDBHome.getInstance(),
                entityRepository.getEntityFromTableName(YFS_Inventory_Item_Node_CostDBHome.getInstance().getTableName()),
                new EntityWrapper() {
                    public YFCEntity getEntity(YFCDBContext ctx, ResultSet rs) throws SQLException {
                        return YFS_Inventory_Item_Node_CostDBHome.getInstance().getObjectFromRS(ctx, rs);
                    }
                },
                inventoryItemNodeCostXmlColumnsMap,
                CASSANDRA_INVENTORY_ITEM_NOD_COST_KEYSPACE,
                CASSANDRA_INVENTORY_ITEM_NOD_COST);
        data.additionalColumns("INVENTORY_ITEM_KEY", new TableDataStruct(INVENTORY_ITEM_TABLE, "INVENTORY_ITEM_KEY",
                (YFCEntityDBHome)YFS_Inventory_ItemDBHome.getInstance(),
                entityRepository.getEntityFromTableName(YFS_Inventory_ItemDBHome.getInstance().getTableName()),
                inventoryItemEntityWrapper,
                inventoryItemXMLColumnsMap
        ));
        tableDataMap.put(YFS_Inventory_Item_Node_CostDBHome.getInstance().getTableName(),  data);

        // Node control rows have no join; their TTL follows the date until which the inventory
        // picture is flagged incorrect.
        data = new TableDataStruct(YFS_Inventory_Node_ControlDBHome.getInstance().getTableName(),
                "INVENTORY_NODE_CONTROL_KEY",
                (YFCEntityDBHome)YFS_Inventory_Node_ControlDBHome.getInstance(),
                entityRepository.getEntityFromTableName(YFS_Inventory_Node_ControlDBHome.getInstance().getTableName()),
                new EntityWrapper() {
                    public YFCEntity getEntity(YFCDBContext ctx, ResultSet rs) throws SQLException {
                        return YFS_Inventory_Node_ControlDBHome.getInstance().getObjectFromRS(ctx, rs);
                    }
                },
                inventoryNodeControlXmlColumnsMap,
                CASSANDRA_INVENTORY_NODE_CONTROL_KEYSPACE,
                CASSANDRA_INVENTORY_NODE_CONTROL);
        data.setTTLColumn("InvPictureIncorrectTillDate");
        // Example: purge date 2 days after the DB time gives 172800 + 86400 = 259200 seconds. A
        // purge date 3 days past gives -172800, so ttl stays 1. A non-Timestamp value gives 0.
        // Values above Integer.MAX_VALUE become 20 * 365 * 24 * 3600 = 630720000.
        data.setTimeToLiveFunction(new TimeToLive() {
            @Override
            public int getTimeToLive(YFSContext ctx, Object value) {
                int ttl = 0;

                if (value instanceof Timestamp) {
                    YTimestamp purgeTime = YTimestamp.newTimestamp((Timestamp) value);
                    YTimestamp now = ctx.getDBDate();
                    long ttlValue = (purgeTime.getTime() - now.getTime())/1000L;
                    //add one day to the time left until the purge date
                    ttlValue +=  (24L * 60L * 60L);
                    ttl = 1; //expire right away if the purge date has already passed
                    if (ttlValue > 0) {
                        //cassandra max ttl is 20 years
                        if (ttlValue > Integer.MAX_VALUE) {
                            ttl = 20 * (365 * 24 * 3600);
                        } else {
                            ttl = Long.valueOf(ttlValue).intValue();
                        }
                    }
                }

                return ttl;
            }
        });
        tableDataMap.put(YFS_Inventory_Node_ControlDBHome.getInstance().getTableName(), data);

        // Audit rows have no join and no TTL function, so they use TIME_TO_LIVE.
        data = new TableDataStruct(YFS_Inventory_AuditDBHome.getInstance().getTableName(),
                "INVENTORY_AUDIT_KEY",
                (YFCEntityDBHome)YFS_Inventory_AuditDBHome.getInstance(),
                entityRepository.getEntityFromTableName(YFS_Inventory_AuditDBHome.getInstance().getTableName()),
                new EntityWrapper() {
                    public YFCEntity getEntity(YFCDBContext ctx, ResultSet rs) throws SQLException {
                        return YFS_Inventory_AuditDBHome.getInstance().getObjectFromRS(ctx, rs);
                    }
                },
                inventoryAuditXmlColumnMap,
                CASSANDRA_INVENTORY_AUDIT_KEYSPACE,
                CASSANDRA_INVENTORY_AUDIT);
        tableDataMap.put(YFS_Inventory_AuditDBHome.getInstance().getTableName(), data);

        // Demand is a counter table in the partition keyspace: Modifyts drives the postpone
        // window, Lockid/lockid are compared, and Quantity/quantity is the counter written. Item
        // and tag rows are joined.
        data = new TableDataStruct(YFS_Inventory_DemandDBHome.getInstance().getTableName(),
                "INVENTORY_DEMAND_KEY",
                (YFCEntityDBHome)YFS_Inventory_DemandDBHome.getInstance(),
                entityRepository.getEntityFromTableName(YFS_Inventory_DemandDBHome.getInstance().getTableName()),
                new EntityWrapper() {
                    public YFCEntity getEntity(YFCDBContext ctx, ResultSet rs) throws SQLException {
                        return YFS_Inventory_DemandDBHome.getInstance().getObjectFromRS(ctx, rs);
                    }
                },
                inventoryDemandXMLColumnsMap,
                CASSANDRA_INVENTORY_PARTITION_KEYSPACE,
                CASSANDRA_INVENTORY_PARTITION,
                new CounterInfoStruct("Modifyts", "Lockid", "lockid", new CounterColPair[] { new CounterColPair("Quantity", "quantity")}));
        data.additionalColumns("INVENTORY_ITEM_KEY",
                new TableDataStruct(INVENTORY_ITEM_TABLE, "INVENTORY_ITEM_KEY",
                        (YFCEntityDBHome)YFS_Inventory_ItemDBHome.getInstance(),
                        entityRepository.getEntityFromTableName(YFS_Inventory_ItemDBHome.getInstance().getTableName()),
                        inventoryItemEntityWrapper,
                        inventoryItemXMLColumnsMap
                )
        );
        data.additionalColumns("INVENTORY_TAG_KEY",
                new TableDataStruct(INVENTORY_TAG_TABLE, "INVENTORY_TAG_KEY",
                        (YFCEntityDBHome)YFS_Inventory_TagDBHome.getInstance(),
                        entityRepository.getEntityFromTableName(YFS_Inventory_TagDBHome.getInstance().getTableName()),
                        inventoryTagEntityWrapper,
                        inventoryTagXMLColumnsMap
                )
        );

        tableDataMap.put(YFS_Inventory_DemandDBHome.getInstance().getTableName(), data);

        // Supply is a counter table in the same partition table as demand, with two counters;
        // avl_type passes through the availability converter before it is used.
        data = new TableDataStruct(YFS_Inventory_SupplyDBHome.getInstance().getTableName(),
                "INVENTORY_SUPPLY_KEY",
                (YFCEntityDBHome)YFS_Inventory_SupplyDBHome.getInstance(),
                entityRepository.getEntityFromTableName(YFS_Inventory_SupplyDBHome.getInstance().getTableName()),
                new EntityWrapper() {
                    public YFCEntity getEntity(YFCDBContext ctx, ResultSet rs) throws SQLException {
                        return YFS_Inventory_SupplyDBHome.getInstance().getObjectFromRS(ctx, rs);
                    }
                },
                inventorySupplyXMLColumnsMap,
                CASSANDRA_INVENTORY_PARTITION_KEYSPACE,
                CASSANDRA_INVENTORY_PARTITION,
                new CounterInfoStruct("Modifyts", "Lockid", "lockid", new CounterColPair[] {
                        new CounterColPair("AvailabilityType", "avl_type", availabilityValueConverter ),
                        new CounterColPair("Quantity", "quantity")
                }));
        data.additionalColumns("INVENTORY_ITEM_KEY",
                new TableDataStruct(INVENTORY_ITEM_TABLE, "INVENTORY_ITEM_KEY",
                        (YFCEntityDBHome)YFS_Inventory_ItemDBHome.getInstance(),
                        entityRepository.getEntityFromTableName(YFS_Inventory_ItemDBHome.getInstance().getTableName()),
                        inventoryItemEntityWrapper,
                        inventoryItemXMLColumnsMap
                )
        );
        tableDataMap.put(YFS_Inventory_SupplyDBHome.getInstance().getTableName(), data);

        // For every setting a void property gives the default and an out-of-range value is
        // replaced by it; a value that does not parse throws from the static initializer, so the
        // class fails to load.
        String propStr = null;

        // The JDBC fetch size must be positive; executeJob uses the smaller of this and the job's
        // batch size.
        propStr = YFSSystem.getProperty(FETCH_SIZE_PROP);
        FETCH_SIZE = YFCObject.isVoid(propStr) ? _DEFAULT_FETCH_SIZE : Integer.parseInt(propStr);
        if (FETCH_SIZE <= 0) {
            FETCH_SIZE = _DEFAULT_FETCH_SIZE;
        }

        // Rows per batch when initializeMigrationData splits a table; must be positive.
        propStr = YFSSystem.getProperty(BATCH_SIZE_PROP);
        BATCH_SIZE = YFCObject.isVoid(propStr) ? _DEFAULT_BATCH_SIZE : Integer.parseInt(propStr);
        if (BATCH_SIZE <= 0) {
            BATCH_SIZE = _DEFAULT_BATCH_SIZE;
        }

        // Milliseconds slept before the single retry of failed rows; 0 is accepted and means no
        // wait.
        propStr = YFSSystem.getProperty(RETRY_WAIT_PROP);
        RETRY_WAIT_TIME = YFCObject.isVoid(propStr) ? _DEFAULT_RETRY_WAIT_TIME : Integer.parseInt(propStr);
        if (RETRY_WAIT_TIME < 0) {
            RETRY_WAIT_TIME = _DEFAULT_RETRY_WAIT_TIME;
        }

        // Number of requeues a batch gets before checkProgressOfBatches stops it; 0 stops a batch
        // at its first failure.
        propStr = YFSSystem.getProperty(BATCH_MAX_RETRY_PROP);
        BATCH_MAX_RETRY_COUNT = YFCObject.isVoid(propStr) ? _DEFAULT_BATCH_MAX_RETRY_COUNT : Integer.parseInt(propStr);
        if (BATCH_MAX_RETRY_COUNT < 0) {
            BATCH_MAX_RETRY_COUNT = _DEFAULT_BATCH_MAX_RETRY_COUNT;
        }

        // Minutes checkResults waits for each Cassandra result; the waits run one after another,
        // so the bound applies per row.
        propStr = YFSSystem.getProperty(CASS_GET_RESULTS_WAIT_TIME_PROP);
        CASS_GET_RESULTS_WAIT_TIME = YFCObject.isVoid(propStr) ? _DEFAULT_CASS_GET_RESULTS_WAIT_TIME : Integer.parseInt(propStr);
        if (CASS_GET_RESULTS_WAIT_TIME < 0) {
            CASS_GET_RESULTS_WAIT_TIME = _DEFAULT_CASS_GET_RESULTS_WAIT_TIME;
        }

        // Fraction of the batch size between 0 and 1. For example 0.6 with a batch of 10000 gives
        // a high failure mark of 6000 rows, above which no retry is done and per-row records
        // switch to COMPLETE entries.
        propStr = YFSSystem.getProperty(HIGH_FAILURE_THRESHOLD_PROP);
        HIGH_FAILURE_PERCENT_THRESHOLD = YFCObject.isVoid(propStr) ? _DEFAULT_HIGH_FAILURE_PERCENT_THRESHOLD : Double.parseDouble(propStr);
        if (HIGH_FAILURE_PERCENT_THRESHOLD > 1.0d || HIGH_FAILURE_PERCENT_THRESHOLD < 0d) {
            HIGH_FAILURE_PERCENT_THRESHOLD = _DEFAULT_HIGH_FAILURE_PERCENT_THRESHOLD;
        }

        // Days converted to seconds, for example 30 days gives 2592000, then capped at 630720000
        // seconds (20 years of 365 days).
        propStr = YFSSystem.getProperty(TIME_TO_LIVE_PROP);
        TIME_TO_LIVE = YFCObject.isVoid(propStr) ? _DEFAULT_TIME_TO_LIVE : Integer.parseInt(propStr);
        if (TIME_TO_LIVE < 0) {
            TIME_TO_LIVE = _DEFAULT_TIME_TO_LIVE;
        } else {
            TIME_TO_LIVE *= (24 * 60 * 60);
        }

        if (TIME_TO_LIVE > 630720000) {
            TIME_TO_LIVE = 630720000; //cassandra limit is 20 years
        }

        // How many days before now the Cassandra write timestamp of inserted rows is set.
        propStr = YFSSystem.getProperty(DAYS_IN_THE_PAST_PROP);
        DAYS_IN_THE_PAST = YFCObject.isVoid(propStr) ? _DEFAULT_DAYS_IN_THE_PAST : Integer.parseInt(propStr);
        if (DAYS_IN_THE_PAST < 0) {
            DAYS_IN_THE_PAST = _DEFAULT_DAYS_IN_THE_PAST;
        }

        // Milliseconds, taken as given without unit conversion; counter rows modified within this
        // window are postponed.
        propStr = YFSSystem.getProperty(MODIFY_WINDOW_TIME_PROP);
        MODIFY_WINDOW_TIME = YFCObject.isVoid(propStr) ? _DEFAULT_MODIFY_WINDOW_TIME : Long.parseLong(propStr);
        if (MODIFY_WINDOW_TIME < 0) {
            MODIFY_WINDOW_TIME = _DEFAULT_MODIFY_WINDOW_TIME;
        }

        // Minutes converted to milliseconds, for example 90 gives 5400000; a batch modified within
        // this time is not requeued.
        propStr = YFSSystem.getProperty(POSTPONE_WAIT_TIME_PROP);
        POSTPONE_WAIT_TIME = YFCObject.isVoid(propStr) ? _DEFAULT_POSTPONE_WAIT_TIME : TimeUnit.MINUTES.toMillis(Long.parseLong(propStr));
        if (POSTPONE_WAIT_TIME < 0) {
            POSTPONE_WAIT_TIME = _DEFAULT_POSTPONE_WAIT_TIME;
        }

        // Every supported table is migrated when getJobs gets no table list.
        _DEFAULT_TABLES_TO_MIGRATE = tableDataMap.keySet().toArray(new String[]{});

        if (cat.isDebugEnabled()) {
            cat.debug("FETCH_SIZE=" + FETCH_SIZE);
            cat.debug("BATCH_SIZE=" + BATCH_SIZE);
            cat.debug("RETRY_WAIT_TIME=" + RETRY_WAIT_TIME);
            cat.debug("BATCH_MAX_RETRY_COUNT=" + BATCH_MAX_RETRY_COUNT);
            cat.debug("CASS_GET_RESULTS_WAIT_TIME=" + CASS_GET_RESULTS_WAIT_TIME);
            cat.debug("HIGH_FAILURE_PERCENT_THRESHOLD=" + HIGH_FAILURE_PERCENT_THRESHOLD);
            cat.debug("TIME_TO_LIVE=" + TIME_TO_LIVE);
            cat.debug("DAYS_IN_THE_PAST=" + DAYS_IN_THE_PAST);
            cat.debug("MODIFY_WINDOW_TIME=" + MODIFY_WINDOW_TIME);
            cat.debug("POSTPONE_WAIT_TIME=" + POSTPONE_WAIT_TIME);
            cat.debug("_DEFAULT_TABLES_TO_MIGRATE=" + _DEFAULT_TABLES_TO_MIGRATE);

        }
    }

    /**
     * Migrates one batch of rows of a relational table into its cassandra table
     * and records the progress of the batch.
     */

    public void executeJob(YFSEnvironment env, Document executionMessage) throws Exception
    {

        cat.beginTimer("executeJob");
        YFSContext ctx = (YFSContext)env;
        YFCDocument doc = YFCDocument.getDocumentFor(executionMessage);
        YFCElement rootElem = doc.getDocumentElement();

        if (cat.isDebugEnabled()) {
            cat.debug("executeJob : " + rootElem);
        }

        // These attributes are parsed before the try block, so a malformed job document throws out
        // of executeJob without touching any progress row.
        String tableName = rootElem.getAttribute(MIGRATE_JOB_TABLE_NAME);
        String batchKey = rootElem.getAttribute(MIGRATE_JOB_KEY);
        int batchId = Integer.parseInt(rootElem.getAttribute(MIGRATE_JOB_BATCH_ID));
        int startRow = Integer.parseInt(rootElem.getAttribute(MIGRATE_JOB_ROWID));
        int batchSize = Integer.parseInt(rootElem.getAttribute(MIGRATE_JOB_BATCH_SIZE));
        boolean isRetry = Boolean.parseBoolean(rootElem.getAttribute(MIGRATE_JOB_IS_RETRY));
        long retryTime = 0L;

        // Null for an unsupported table name; the first use inside the try then fails, and the
        // outer catch marks the batch FAILED.
        TableDataStruct tableData = tableDataMap.get(tableName);

        try {
            Session session = CassandraSessionManager.getSession();
            YFS_Migration_ProgressDBHome migrationProgressDBHome = YFS_Migration_ProgressDBHome.getInstance();
            Connection conn = ctx.getConnectionForTable(tableData.getRdbmsTableName());
            // Row ids are 1-based positions in the ordered batch query and match the StartRow
            // values of progress rows.
            int rowId = startRow;
            int count = 0;
            // Write timestamp for inserts: now minus DAYS_IN_THE_PAST days in milliseconds, for
            // example now minus 86400000 for the default of 1 day; counter updates do not use it.
            long rowTimeStamp = (System.currentTimeMillis() - (24L * 60 * 60 * 1000 * DAYS_IN_THE_PAST)); //convert days in the past to ms in the past

            // Each joined-table lookup is prepared once per job on its own table's connection and
            // kept per thread, then executed once per migrated row.
            for (TableDataStruct entry: tableData.getAdditionalColumns().values()) {
                String atableQueryStr = getAdditonalTableQuery(entry.getDbhome(), entry.getRdbmsTableName(), entry.getRdbmsColumnMap(), entry.getKeyName());
                Connection entryConn = ctx.getConnectionForTable(entry.getRdbmsTableName());
                entry.setPreparedStatement(entryConn.prepareStatement(atableQueryStr));
            }


            // Selects all mapped columns plus the join key columns, ordered by key, so a row
            // number addresses the same row as long as the table does not change.
            String tableSQL = getTableSQL(tableData);
            if (cat.isDebugEnabled()) {
                cat.debug("TableSQL = " + tableSQL);
            }
            // A scroll-insensitive result is needed so absolute() can jump straight to the first
            // row of the batch.
            PreparedStatement tableQuery = conn.prepareStatement(tableSQL, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            tableData.setPreparedStatement(tableQuery);

            // The BATCH progress row this job reports into, found by the primary key carried in
            // the job document.
            YFS_Migration_Progress batchProgress = migrationProgressDBHome.selectWithPK(ctx, batchKey);

            // Preparing the statement also fills updatePosMap, which addValues and setTimeToLive
            // rely on for bind positions.
            RegularStatement addToCassandraST = createAddToCassandraStatement(tableData, rowTimeStamp);
            if (cat.isDebugEnabled()) {
                cat.debug("addToCassandraST = " + addToCassandraST.getQueryString());
            }
            com.datastax.driver.core.PreparedStatement addToCassandraPrepare = session.prepare(addToCassandraST);

            // Counter tables need the current Cassandra counters to turn relational totals into
            // increments; other tables have no select step.
            final com.datastax.driver.core.PreparedStatement selectFromCounterPrepare;
            if (tableData.isCounter()) {
                RegularStatement selectFromCounterST = createCounterCheckStatement(tableData);
                if (cat.isDebugEnabled()) {
                    cat.debug("selectFromCounterST = " + selectFromCounterST.getQueryString());
                }
                selectFromCounterPrepare = session.prepare(selectFromCounterST);
            } else {
                selectFromCounterPrepare = null;
            }


            //set fetch size to the lesser of the batch size and FETCH_SIZE property;
            tableQuery.setFetchSize((batchSize < FETCH_SIZE)?batchSize:FETCH_SIZE);
            ResultSet relationalResult = null;

            try {
                relationalResult = tableQuery.executeQuery();
                // Positions the cursor on the first row of the batch; the loop reads the current
                // row before calling next(), so that row is not skipped.
                relationalResult.absolute(startRow);
                tableData.setSqlResult(relationalResult);
            } catch (Exception e) {
                cat.error("Error trying to execute RDMS query for table '" + tableName + "', batch :" + batchId);
                batchProgress.setRecords_Migrated(0d);
                batchProgress.setStatus(MigrationBatchStatus.FAILED.toString());
                batchProgress.setTotal_Time(0d);
                batchProgress.setError_Message(e.getMessage());
                batchProgress.updateRecursive();
                throw e;
            }

            SortedMap<Integer,ExecuteStruct> executeData = new TreeMap<Integer,ExecuteStruct>();
            // On retry, total time continues from what earlier attempts spent, so Total_Time
            // accumulates over all attempts of a batch.
            if (isRetry) {
                retryTime = batchProgress.getTotal_Time().longValue();
            }
            // The batch is marked IN_PROGRESS before any row is read.
            batchProgress.setRecords_Migrated(0d);
            batchProgress.setStatus(MigrationBatchStatus.IN_PROGRESS.toString());
            batchProgress.setTotal_Time(retryTime);
            batchProgress.updateRecursive();
            boolean rdbmsFailure = false;
            boolean rdbmsHasNext = true;
            List<YFS_Migration_Progress> retryRows = new ArrayList<YFS_Migration_Progress>(0);
            // Loads the RECORD rows a previous attempt wrote for this batch, in row order.
            // recordFailedRows writes either failed/postponed rows or COMPLETE rows, never both,
            // so the list is one kind.
            if (isRetry) {
                //Need to check if there was a previous run of this record
                PLTQueryBuilder retryQuery = new PLTQueryBuilder((YFCEntityDBHome)migrationProgressDBHome);
                retryQuery.appendString(migrationProgressDBHome.getColumnName(MIGRATE_JOB_TABLE_NAME), "=", tableName);
                retryQuery.appendAND();
                retryQuery.appendInteger(migrationProgressDBHome.getColumnName(MIGRATE_JOB_BATCH_ID), "=", batchId);
                retryQuery.appendAND();
                retryQuery.appendString(migrationProgressDBHome.getColumnName("Type"), "=", MIGRATION_PROGRESS_TYPE_RECORD);
                retryQuery.append("ORDER BY " + migrationProgressDBHome.getColumnName("StartRow"));
                retryRows = migrationProgressDBHome.listWithWhere(ctx, retryQuery, Integer.MAX_VALUE);
                if (cat.isDebugEnabled()) {
                    cat.debug("Retry rows size = '" + retryRows.size() + "'");
                }
            }

            Iterator<YFS_Migration_Progress> retryIterator = retryRows.iterator();
            // The status of the first record decides the mode for the whole list: COMPLETE means
            // skip the listed rows, anything else means migrate only the listed rows.
            YFS_Migration_Progress currentRetry = retryIterator.hasNext() ? retryIterator.next() : null;
            boolean retryEntriesAreSuccess = false;
            if (currentRetry != null) {
                retryEntriesAreSuccess = MigrationBatchStatus.COMPLETE.equals(MigrationBatchStatus.valueOf(currentRetry.getStatus()));
            }

            if (cat.isDebugEnabled()) {
                cat.debug("Retry rows are success = '" + retryEntriesAreSuccess + "'");
            }

            long startTime = System.currentTimeMillis();

            while (true) {
                //Figure out if we need to process this row
                //many things can come into play here
                //At this point we want to check if we've outstanding retry row entries
                //We can have successful entries and unsuccessful entries...
                //If we have successful entries we want to skip addToCassandra processing
                //for those entries
                //But we need to skip those rows using the relational result set
                //as that table is ordered by id.
                //If we have unsuccessful entries we need to check if rowId
                //matches one of those failed rows and process it if it does
                boolean migrateRow = !isRetry || retryEntriesAreSuccess || (isRetry && retryRows.isEmpty());

                if (cat.isVerboseEnabled()) {
                    cat.verbose("migrateRow default = " + migrateRow);
                }

                // Example, failed records at rows 5 and 9 with start row 1: rows 1-4 are skipped,
                // row 5 is migrated and its record deleted, rows 6-8 skipped, row 9 migrated. With
                // no records left, later rows keep the default false. In COMPLETE mode each
                // matching row is skipped and its record deleted instead.
                if (isRetry && currentRetry != null) {
                    if (retryEntriesAreSuccess) {
                        if (currentRetry.getStart_Row().intValue() == rowId) {
                            migrateRow = false;
                            currentRetry.deleteRecursive();
                            currentRetry = retryIterator.hasNext() ? retryIterator.next() : null;
                        } else {
                            migrateRow = true;
                        }
                    } else {
                        if (currentRetry.getStart_Row().intValue() != rowId) {
                            migrateRow = false;
                        } else {
                            migrateRow = true;
                            //delete this row as we are processing it again...
                            currentRetry.deleteRecursive();
                            currentRetry = retryIterator.hasNext() ? retryIterator.next() : null;
                        }
                    }
                }

                if (cat.isVerboseEnabled()) {
                    cat.verbose("migrateRow = " + migrateRow + ", for rowid '" + rowId + "' batch '" + batchId +
                            "', table '" + tableName + "'");
                }

                // Breaking out of this block ends row reading and goes straight to collecting
                // results, so rows already submitted are still counted.
                translate: {
                    if (migrateRow) {

                        //Map all of the additional columns.
                        for (Map.Entry<String, TableDataStruct> entry: tableData.getAdditionalColumns().entrySet()) {
                            String key = relationalResult.getString(entry.getKey()).trim();
                            if (YFCObject.isVoid(key)) {
                                entry.getValue().setHasSqlResult(false);
                                continue;
                            }
                            try {
                                entry.getValue().getPreparedStatement().setString(1, key);
                                entry.getValue().setSqlResult(entry.getValue().getPreparedStatement().executeQuery());
                                // Only the first matching joined row is used; with no match
                                // hasSqlResult is false and the joined values are treated as
                                // missing.
                                entry.getValue().setHasSqlResult(entry.getValue().getSqlResult().next());
                            } catch (Exception e) {
                                rdbmsFailure = true;
                                cat.error("Error trying to execute RDMS query for table '" + entry.getValue().getRdbmsTableName() + "', batch :" + batchId + ", rowid : " + rowId + ", Key : " + entry.getKey() + ", tablekey : " + key);
                                cat.error(e);
                                break;
                            }
                        }

                        //didn't run queries to get the data.  No need to process
                        if (rdbmsFailure) {
                            break translate;
                        }

                        YFCEntity entity = null;
                        boolean counterIsInSync = true;

                        // Counter values restart for each row: the lock id increment is 0, and
                        // each counter starts as the full relational value, which is what gets
                        // written when Cassandra has no row yet.
                        if (tableData.isCounter()) {
                            tableData.clearCurrentCounterValues();
                            tableData.addCurrentCounterValue(tableData.getRelationalLockIdCol(), 0L);
                            entity = tableData.getEntity(ctx, relationalResult);
                            for (CounterColPair pair: tableData.getCounterColumns()) {
                                long value = getCounterValue(entity.getValue(pair.getRelCounterXmlCol()), pair);
                                tableData.addCurrentCounterValue(pair.getRelCounterXmlCol(), value);
                            }

                            //check if row has been modified recently in the relational db.
                            //if so, the row is postponed and no data is written for it now.

                            YTimestamp modifyTime = YTimestamp.newTimestamp(relationalResult.getTimestamp(tableData.getRelationalModifyTS()));
                            YTimestamp windowTime = YTimestamp.newTimestamp(System.currentTimeMillis() - MODIFY_WINDOW_TIME);
                            if (modifyTime.after(windowTime)) {
                                counterIsInSync = false;
                            } else {
                                //Select the counters from cassandra that match the key.
                                //If the lockids are the same, the counters are incremented
                                //by the difference between the two databases.
                                //If the lockids differ, the row is postponed.
                                BoundStatement checkIfExists = selectFromCounterPrepare.bind();
                                entity = addValues(checkIfExists, ctx, entity, tableData, tableData, false);
                                for (TableDataStruct entry: tableData.getAdditionalColumns().values()) {
                                    addValues(checkIfExists, ctx, null, tableData, entry, false);
                                }
                                com.datastax.driver.core.ResultSet checkResult = null;
                                try {
                                    checkResult = session.execute(checkIfExists);
                                } catch (Exception e) {
                                    if (cat.isVerboseEnabled()) {
                                        cat.verbose("Failed query:" + checkIfExists.preparedStatement().getQueryString());
                                        int numBindings = tableData.getSelectPosMap().size();
                                        for (int i = 0; i < numBindings; i ++) {
                                            cat.verbose("\tBinding " + i +" " + checkIfExists.getObject(i));
                                        }
                                    }
                                    // A failed counter select ends the job; the outer catch marks
                                    // the batch FAILED.
                                    throw e;
                                }
                                // Example: relational quantity 15 and Cassandra quantity 10 with
                                // equal lock ids give an increment of 5. Unequal lock ids postpone
                                // the row. With no Cassandra row the full relational values stay
                                // as increments.
                                if (!checkResult.isExhausted()) {
                                    Row row = checkResult.one();
                                    Long cassLockId = row.getLong(tableData.getCassandraLockIdCol());
                                    Long relationalLockId = relationalResult.getLong(tableData.getRelationalLockIdCol());
                                    if (cassLockId.equals(relationalLockId)) {
                                        //update the counters by
                                        //the difference between the old counters and the new counters.
                                        for (CounterColPair pair: tableData.getCounterColumns()) {
                                            Long cassCounterValue = row.getLong(pair.getCassandraCounterCol());
                                            Long relCounterValue =  getCounterValue(entity.getValue(pair.getRelCounterXmlCol()), pair);
                                            Long value = relCounterValue - cassCounterValue;
                                            tableData.addCurrentCounterValue(pair.getRelCounterXmlCol(), value);
                                        }
                                    } else {
                                        counterIsInSync = false;
                                    }
                                }
                            }
                        }

                        // The main entity is reused from the counter step when present; joined
                        // tables build their entities from their own current rows.
                        BoundStatement boundAddToCassandraST = addToCassandraPrepare.bind();
                        entity = addValues(boundAddToCassandraST, ctx, entity, tableData, tableData, true);
                        for(TableDataStruct entry: tableData.getAdditionalColumns().values()) {
                            addValues(boundAddToCassandraST, ctx, null, tableData, entry, true);
                        }
                        setTimeToLive(boundAddToCassandraST, ctx, entity, tableData);
                        if (cat.isVerboseEnabled()) {
                            cat.verbose("migrating:" + count + ":" + rowId + " - " + boundAddToCassandraST.preparedStatement().getQueryString());
                            int numBindings = tableData.getUpdatePosMap().size();
                            for (int i = 0; i < numBindings; i ++) {
                                cat.verbose("\tBinding " + i +" " + boundAddToCassandraST.getObject(i));
                            }
                        }

                        // Postponed rows are stored without being executed, so checkResults counts
                        // them as failed; other rows run asynchronously and are collected later.
                        if (!counterIsInSync) {
                            //add to postpone list
                            executeData.put(rowId, new ExecuteStruct(boundAddToCassandraST, true));
                        } else if (tableData.isCounter() && !counterIsInSync) {
                            //stop processing record
                        } else {
                            //store data for retry processing.
                            ResultSetFuture future = session.executeAsync(boundAddToCassandraST);
                            executeData.put(rowId, new ExecuteStruct(boundAddToCassandraST, future));
                        }

                    }

                    // Row id and count advance for skipped rows too, keeping the row id equal to
                    // the result set position and limiting the loop to batchSize positions.
                    count ++;
                    rowId ++;
                    try {
                        // A failure moving to the next row ends the batch early and marks it
                        // FAILED.
                        rdbmsHasNext = relationalResult.next();
                    } catch (Exception e) {
                        rdbmsFailure = true;
                        cat.error("Failed to get next row from rdbms '" + tableName + "', batch :" + batchId);
                        cat.error(e);
                        break translate;
                    }

                    // Keeps reading until batchSize rows have been visited or the result runs out;
                    // then control falls through to result handling.
                    if (rdbmsHasNext && count < batchSize) {
                        continue;
                    }

                }

                SortedMap<Integer, ExecuteStruct> failedRows = new TreeMap<Integer, ExecuteStruct>();

                // Blocks on every submitted future, moving postponed, unapplied and failed entries
                // to failedRows.
                checkResults(executeData, failedRows);
                long endTime = System.currentTimeMillis();
                int recordsMigratedThisCall = 0;
                int totalRecordsMigrated = 0;

                // Example, batch of 100 with 3 failed records from the last attempt: the total
                // starts at 97, and if 2 of the 3 now succeed it reaches 99, which still leaves
                // the batch FAILED.
                if (isRetry) {
                    if (retryEntriesAreSuccess) {
                        totalRecordsMigrated += retryRows.size();
                    } else if (!retryRows.isEmpty()) {
                        totalRecordsMigrated = batchSize - retryRows.size();
                    }
                }
                // Counts only rows handled in this call; postponed rows are included in
                // executeData and so cancel out against failedRows.
                recordsMigratedThisCall = executeData.size() - failedRows.size();
                totalRecordsMigrated += recordsMigratedThisCall;
                executeData.clear();

                // Only non-counter tables get the immediate retry, and only when failures stay
                // below the high failure mark.
                if (!failedRows.isEmpty() && !tableData.isCounter()) {
                    int numFailed = failedRows.size();
                    // Example: batch 10000 × 0.6 gives a mark of 6000, so 5999 failures are
                    // retried and 6000 are not.
                    int highFailureMark = (int)(batchSize * HIGH_FAILURE_PERCENT_THRESHOLD);

                    if (cat.isDebugEnabled()) {
                        cat.debug("Num Failed = " + numFailed);
                        cat.debug("High Failure Mark = " + highFailureMark);
                    }

                    if (numFailed < highFailureMark) {

                        // Progress is saved before the retry wait so the row shows partial counts;
                        // an error here is only logged and the retry still runs.
                        try {
                            batchProgress.setRecords_Migrated(totalRecordsMigrated);
                            batchProgress.setStatus(MigrationBatchStatus.IN_PROGRESS.toString());
                            batchProgress.setTotal_Time(retryTime +Double.valueOf(endTime-startTime));
                            batchProgress.updateRecursive();
                        } catch (Exception e) {
                            cat.error(e);
                        }
                        if (cat.isDebugEnabled()) {
                            cat.debug("Number of failed records for table '" + tableName + "': batch '" + batchId+ "': " + failedRows.size());
                        }

                        // The failed entries become the set to retry, after a sleep of
                        // RETRY_WAIT_TIME; checkResults still classifies postponed entries as
                        // failed.
                        executeData = failedRows;
                        failedRows = new TreeMap<Integer, ExecuteStruct>();
                        checkResults(retryFailedRows(session, executeData), failedRows);
                        endTime = System.currentTimeMillis();
                        int retriedRecordsMigrated = executeData.size() - failedRows.size();
                        recordsMigratedThisCall += retriedRecordsMigrated;
                        totalRecordsMigrated += retriedRecordsMigrated;

                    }
                }

                // Statistics errors are only logged, so they never change the batch outcome.
                try {
                    YFCStatisticsContextFactory.getContext().addToStatistic(STAT_NUMBER_RECORDS_MIGRATED, recordsMigratedThisCall);
                    YFCStatisticsContextFactory.getContext().addToStatistic(STAT_NUMBER_OF_MILLISECONDS, Double.valueOf(endTime-startTime));
                    YFCStatisticsContextFactory.getContext().addToStatistic(STAT_NUMBER_OF_FAILURES, failedRows.size());
                } catch (Exception e) {
                    cat.error(e);
                }

                // COMPLETE needs no relational failure, no remaining failed rows and at least
                // batchSize rows migrated. A batch that reads fewer rows than it was sized for,
                // such as after rows were deleted, ends FAILED.
                MigrationBatchStatus status = MigrationBatchStatus.COMPLETE;
                if (rdbmsFailure ||
                        (totalRecordsMigrated < batchSize) ||
                        !failedRows.isEmpty()) {
                    status = MigrationBatchStatus.FAILED;
                }
                batchProgress.setRecords_Migrated(totalRecordsMigrated);
                batchProgress.setStatus(status.toString());
                //we call this total time, but its actually the
                //time processed and represents how many milliseconds were
                //used to process the current records for this batch.
                batchProgress.setTotal_Time(retryTime +Double.valueOf(endTime- startTime));
                batchProgress.updateRecursive();

                if (cat.isDebugEnabled()) {
                    cat.debug("Number of failed records after retry for table '" + tableName + "': batch '" + batchId+ "': " + failedRows.size());
                    cat.debug("TotalTime '" + tableName + "': batch '" + batchId+ "': " +(endTime - startTime));
                    cat.debug("RetryTime = " + retryTime);
                    cat.debug("rdbmsFailure = " + rdbmsFailure);
                    cat.debug("totalRecordsMigrated = " + totalRecordsMigrated);
                    cat.debug("recordsMigrated = " + recordsMigratedThisCall);
                    cat.debug("batchsize = " + batchSize);
                    cat.debug("num failed records = " + failedRows.isEmpty());
                    cat.debug("IsRetry = " + isRetry);
                    cat.debug("Retry Size = " + retryRows.size());
                }

                // Per-row RECORD rows are written only when failures remain; they steer what the
                // next retry of this batch processes.
                if (!failedRows.isEmpty()) {
                    recordFailedRows(ctx, batchProgress, failedRows, tableName, batchId, startRow, batchSize);
                }
                // The surrounding loop body runs once; the while only gives the labeled block a
                // place to break out to.
                break;
            }
        } catch (Exception e) {
            cat.error(e);
            try {
                YFS_Migration_Progress batchProgress = YFS_Migration_ProgressDBHome.getInstance().selectWithPK(ctx, batchKey);
                batchProgress.setStatus(MigrationBatchStatus.FAILED.toString());
                batchProgress.setRecords_Migrated(0d);
                batchProgress.setError_Message(e.getMessage());
                batchProgress.updateRecursive();
            } catch (Exception ex) {
                cat.error(ex);
            }
        } finally {
            // Closes the per-thread statements and results of the main and joined tables;
            // re-executing a statement already closed each earlier joined result under JDBC rules.
            cat.endTimer("executeJob");
            try {
                closeTableData(tableData);
            } catch (Exception e) {
                cat.error(e);
            }
        }
    }

    /**
     * Recursive over joined tables; the ThreadLocal slots keep referring to the closed objects
     * until the next job on the thread replaces them.
     */
    private static void closeTableData(TableDataStruct data) throws SQLException {
        if (data != null) {
            if (data.getPreparedStatement() != null) {
                data.getPreparedStatement().close();
            }
            if (data.getSqlResult() != null) {
                data.getSqlResult().close();
            }
            for (TableDataStruct t: data.getAdditionalColumns().values()) {
                closeTableData(t);
            }
        }
    }

    /**
     * Writes per-row RECORD entries in one of three ways depending on how many rows failed. The
     * way chosen decides whether the next retry migrates only the listed rows, skips the listed
     * rows, or re-runs the whole batch.
     */
    private void recordFailedRows(YFSContext ctx, YFS_Migration_Progress batchProgress,
                                  Map<Integer, ExecuteStruct> failedRows, String tableName, int batchId,
                                  int startRow, int batchSize) {
        // Same mark as in executeJob, for example 0.6 × 10000 = 6000.
        int highFailureMark = (int)((batchSize) * HIGH_FAILURE_PERCENT_THRESHOLD);
        YFS_Migration_ProgressDBHome dbhome = YFS_Migration_ProgressDBHome.getInstance();
        if (cat.isDebugEnabled()) {
            cat.debug("recordFaileRows tableName '" + tableName + "' batchId '" + batchId + "' numfailed '" + failedRows.size() + "' batchsize '" + batchSize + "'");
            cat.debug("highFailureMark = " + highFailureMark);
        }

        if (cat.isVerboseEnabled()) {
            StringBuilder prefixSB = new StringBuilder();

            prefixSB.append("Failed: tableName '").append(tableName).append("': batch '").append(batchId).append("': row '");
            String prefix = prefixSB.toString();

            for (Map.Entry<Integer, ExecuteStruct> entry: failedRows.entrySet()) {
                StringBuilder sb = new StringBuilder(prefix);
                sb.append(entry.getKey().toString()).append("': reason '");
                if (entry.getValue().isPostponed()) {
                    sb.append("POSTPONED'");
                } else if (entry.getValue().getException() != null) {
                    sb.append(entry.getValue().getException().getMessage()).append("'");
                }
                cat.verbose(sb.toString());
            }
        }
        // Every row failed: no records are written, so the retry re-runs the whole batch. Only the
        // first exception message found is copied to the batch row; postponed-only failures leave
        // it unchanged.
        if (failedRows.size() >= batchSize) {
            for (Iterator<ExecuteStruct> it = failedRows.values().iterator(); it.hasNext();) {
                ExecuteStruct ex = it.next();
                if (ex.getException() != null) {
                    batchProgress.setError_Message(ex.getException().getMessage());
                    batchProgress.updateRecursive();
                    return;
                }
            }
            return;
        }
        else if (failedRows.size() < highFailureMark) {
            //insert a row for each failed row
            for (Map.Entry<Integer, ExecuteStruct> entry: failedRows.entrySet()) {
                YFS_Migration_Progress batchEntry = YFS_Migration_Progress.newInstance(ctx);
                batchEntry.setTable_Name(tableName);
                batchEntry.setBatch_Id(batchId);
                batchEntry.setType(MIGRATION_PROGRESS_TYPE_RECORD);
                if (entry.getValue().isPostponed()) {
                    batchEntry.setStatus(MigrationBatchStatus.POSTPONED.toString());
                } else {
                    batchEntry.setStatus(MigrationBatchStatus.FAILED.toString());
                }
                batchEntry.setStart_Row(entry.getKey().intValue());
                batchEntry.setRecords_Migrated(0d);
                batchEntry.setTotal_Records(1d);
                batchEntry.setTotal_Time(0d);
                batchEntry.setSession_Id(SESSION_ID);
                if (entry.getValue().getException() != null) {
                    batchEntry.setError_Message(entry.getValue().getException().getMessage());
                }
                dbhome.addToBatchForInsert(ctx, (YFCEntity)batchEntry);
            }
        } else {
            //insert a complete row for each row that did not fail
            for (int i = startRow; i < startRow + batchSize; i++) {
                if (!failedRows.containsKey(i)) {
                    YFS_Migration_Progress batchEntry = YFS_Migration_Progress.newInstance(ctx);
                    batchEntry.setTable_Name(tableName);
                    batchEntry.setBatch_Id(batchId);
                    batchEntry.setType(MIGRATION_PROGRESS_TYPE_RECORD);
                    batchEntry.setStatus(MigrationBatchStatus.COMPLETE.toString());
                    batchEntry.setStart_Row(i);
                    batchEntry.setRecords_Migrated(0d);
                    batchEntry.setTotal_Records(1d);
                    batchEntry.setTotal_Time(0d);
                    batchEntry.setSession_Id(SESSION_ID);
                    batchEntry.setError_Message("");
                    dbhome.addToBatchForInsert(ctx, (YFCEntity)batchEntry);
                }
            }
        }

        // Flushes the inserts queued by addToBatchForInsert in one batch execution.
        dbhome.executeBatch(ctx);
    }

    /**
     * Sleeps RETRY_WAIT_TIME and swallows an interrupt, then resubmits every entry and returns the
     * same map with new futures, ready for checkResults.
     */
    private SortedMap<Integer, ExecuteStruct> retryFailedRows(Session session, SortedMap<Integer, ExecuteStruct> executeData) {
        try {
            Thread.currentThread().sleep(RETRY_WAIT_TIME);
        } catch (Exception e) { /*ignore */ }
        if (cat.isDebugEnabled()) {
            cat.debug("Retrying '" + executeData.size() + "'");
        }
        for (ExecuteStruct execute: executeData.values()) {
            execute.setFuture(session.executeAsync(execute.getBoundST()));
        }
        return executeData;
    }

    /**
     * For each entry: postponed entries fail without waiting; others wait up to
     * CASS_GET_RESULTS_WAIT_TIME minutes and fail if not applied, timed out or thrown. The
     * exception is kept on the entry for recordFailedRows.
     */
    private void checkResults(SortedMap<Integer, ExecuteStruct> executeData, SortedMap<Integer, ExecuteStruct> failedRows) {
        for(Map.Entry<Integer, ExecuteStruct> entry: executeData.entrySet()) {
            try {
                if (entry.getValue().isPostponed()) {
                    failedRows.put(entry.getKey(), entry.getValue());
                    continue;
                }
                com.datastax.driver.core.ResultSet rs = entry.getValue().getFuture().getUninterruptibly(CASS_GET_RESULTS_WAIT_TIME, TimeUnit.MINUTES);
                if (!rs.wasApplied()) {
                    failedRows.put(entry.getKey(), entry.getValue());
                }
            } catch (TimeoutException e) {
                entry.getValue().setException(e);
                failedRows.put(entry.getKey(), entry.getValue());

            } catch (Exception e) {
                entry.getValue().setException(e);
                failedRows.put(entry.getKey(), entry.getValue());
            }

        }
    }

    /**
     * Builds SELECT of the counter columns FROM keyspace.table WHERE each non-counter mapped
     * column equals a bind marker, recording marker positions in selectPosMap. The lock id is a
     * counter column, so it is selected for comparison.
     */
    private RegularStatement createCounterCheckStatement(TableDataStruct tableData) {
        int position = 0;

        Select.Selection query = QueryBuilder.select();
        //select only the counter columns
        for (String xmlCol : tableData.getCassandraColumnMap().keySet()) {
            MappingStruct struct = tableData.getCassandraColumnMap().get(xmlCol);
            if (struct != null && struct.getType() == DataType.counter()) {
                query = query.column(struct.getColumn());
            }
        }

        //restrict the select to the key columns of the row
        Select.Where where = query.from(tableData.getCassandraKeyspace(), tableData.getCassandraTable()).where();

        // Iterates the same map as the column loop; positions follow that map's iteration order,
        // which addValues reads back through selectPosMap.
        for (String xmlCol: tableData.getCassandraColumnMap().keySet()) {
            MappingStruct struct = tableData.getCassandraColumnMap().get(xmlCol);
            if (struct != null && struct.getType() != DataType.counter()) {
                where = where.and(QueryBuilder.eq(struct.getColumn(), QueryBuilder.bindMarker()));
                tableData.getSelectPosMap().put(struct.getColumn(), position ++);
            }
        }
        return where;
    }

    /**
     * Counter tables get UPDATE ... SET counter = counter + ? WHERE key = ?, with counter
     * positions first and then keys. Other tables get INSERT of every mapped column USING
     * TIMESTAMP rowTimeStamp AND TTL ?. The TTL marker takes the last position, for example
     * position 9 after node control's 9 columns.
     */
    private RegularStatement createAddToCassandraStatement(TableDataStruct tableData, long rowTimeStamp) {
        int position = 0;
        RegularStatement st = null;
        if (tableData.isCounter()) {
            Update query = QueryBuilder.update(tableData.getCassandraKeyspace(), tableData.getCassandraTable());
            for (String xmlCol : tableData.getCassandraColumnMap().keySet()) {
                MappingStruct struct = tableData.getCassandraColumnMap().get(xmlCol);
                if (struct != null && struct.getType() == DataType.counter()) {
                    query.with(QueryBuilder.incr(struct.getColumn(), QueryBuilder.bindMarker()));
                    tableData.getUpdatePosMap().put(struct.getColumn(), position++);
                }
            }

            Update.Where where = null;
            for (String xmlCol : tableData.getCassandraColumnMap().keySet()) {
                MappingStruct struct = tableData.getCassandraColumnMap().get(xmlCol);
                if (struct != null && struct.getType() != DataType.counter()) {
                    if (where == null) {
                        where = query.where(QueryBuilder.eq(struct.getColumn(), QueryBuilder.bindMarker()));
                    } else {
                        where = where.and(QueryBuilder.eq(struct.getColumn(), QueryBuilder.bindMarker()));
                    }
                    tableData.getUpdatePosMap().put(struct.getColumn(), position++);
                }
            }
            st = query;
        } else {
            Insert query = QueryBuilder.insertInto(tableData.getCassandraKeyspace(), tableData.getCassandraTable());
            for (String xmlCol: tableData.getCassandraColumnMap().keySet()) {
                MappingStruct struct = tableData.getCassandraColumnMap().get(xmlCol);
                if (struct != null) {
                    query.value(struct.getColumn(), QueryBuilder.bindMarker());
                    tableData.getUpdatePosMap().put(struct.getColumn(), position ++);
                }
            }
            query.using(QueryBuilder.timestamp(rowTimeStamp)).and(QueryBuilder.ttl(QueryBuilder.bindMarker()));
            //set position for ttl
            tableData.getUpdatePosMap().put(__TTL, position ++);
            st = query;
        }
        return st;
    }

    /**
     * Counter tables return early. Otherwise the TTL column's value, if any, goes to the table's
     * TTL function, which falls back to TIME_TO_LIVE; the main entity is rebuilt from the current
     * row only when none was passed.
     */
    private static void setTimeToLive(BoundStatement boundStatement, YFSContext ctx, YFCEntity entity, TableDataStruct tableData) throws SQLException {
        if (tableData.isCounter()) {
            return; //Ttl is not supported for counters;
        }

        int ttlValue = TIME_TO_LIVE;

        Object obj = null;

        if (tableData.getTTLColumn() != null && tableData.hasSqlResult()) {
            if (entity == null) {
                entity = tableData.getEntity(ctx, tableData.getSqlResult());
            }
            obj = entity.getValue(tableData.getTTLColumn());
        }

        ttlValue = tableData.getTimeToLive(ctx, obj);

        Map<String, Integer> posMap = tableData.getUpdatePosMap();
        boundStatement.setInt(posMap.get(__TTL), ttlValue);
    }

    /**
     * Binds one table's values into the statement at positions from the parent's update or select
     * map; only columns present there are bound. Builds the entity from the table's current row
     * when none is passed and a row exists, and returns it so the caller can reuse the main
     * entity.
     */
    private static YFCEntity addValues(BoundStatement boundStatement, YFSContext ctx, YFCEntity entity, TableDataStruct parentTableData, TableDataStruct tableData, boolean update) throws SQLException {
        Map<String, Integer> posMap = update? parentTableData.getUpdatePosMap() : parentTableData.getSelectPosMap();
        if (entity == null && tableData.hasSqlResult()) {
            entity = tableData.getEntity(ctx, tableData.getSqlResult());
        }

        for(String xmlCol: tableData.getRdbmsColumnMap().keySet()) {
            MappingStruct struct = tableData.getRdbmsColumnMap().get(xmlCol);
            if (struct != null && posMap.containsKey(struct.getColumn())) {
                // Map column: each mapped attribute is stringified, numbers by toString and
                // YFCDate by getString. Without an entity, from a missing joined row, every entry
                // is an empty string.
                if (xmlCol == __MAP_OBJECT) {
                    Map<String, String> mapInsert = new HashMap<String, String>();
                    for (Map.Entry<String, String> entry: struct.getMapData().entrySet()) {
                        String value = "";
                        if (entry.getKey().startsWith("__NULL__")) {
                            value = (String)struct.getDefaultValue();
                        } else {
                            if (entity == null) {
                                value = "";
                            } else {
                                Object obj = entity.getValue(entry.getKey());
                                if (obj instanceof Number) {
                                    value = ((Number)obj).toString();
                                } else if (obj instanceof YFCDate) {
                                    value = ((YFCDate)obj).getString();
                                } else {
                                    value = obj.toString();
                                }
                            }
                        }
                        mapInsert.put(entry.getValue(), value);
                    }
                    boundStatement.setMap(posMap.get(struct.getColumn()), mapInsert);
                } else {
                    Object value = null;
                    // Counters take the increment prepared in executeJob for this XML attribute,
                    // not the raw relational value.
                    if (struct.getType() == DataType.counter()) {
                        boundStatement.setLong(posMap.get(struct.getColumn()), parentTableData.getCurrentCounterValue(xmlCol));
                    } else {

                        if (xmlCol.startsWith("__NULL__")) {
                            value = struct.getDefaultValue();
                        } else if (entity != null) {
                            value = entity.getValue(xmlCol);
                            // Example: "R1" with a void type gives "R1,". When every part is void
                            // the string holds only commas, its length equals the number of joined
                            // columns, and it becomes "" instead.
                            if (struct.getJoinWith() != null) {
                                String joined = (YFCObject.isVoid(value))?"":(String)value;
                                for (String col: struct.getJoinWith()) {
                                    joined += ",";
                                    Object colValue = entity.getValue(col);
                                    joined += (YFCObject.isVoid(colValue))?"":(String)colValue;
                                }
                                if (joined.length() == struct.getJoinWith().length) {
                                    joined = "";
                                }
                                value = joined;
                            }
                        }

                        // The table's own attribute default is passed along, so a void text value
                        // can fall back to it.
                        setCassandraValue(boundStatement, posMap.get(struct.getColumn()), value, struct.getType(), tableData.getDefaultValue(xmlCol));
                    }
                }
            }
        }

        return entity;
    }

    /**
     * Uses the converter when one is set; otherwise numbers give their long value, non-empty
     * strings are parsed as double and truncated ("12.7" gives 12), and anything else gives 0.
     */
    private static Long getCounterValue(Object o, CounterColPair pair) {
        Long value;
        ValueConverter vc = pair.getValueConverter();
        if (vc != null) {
            value = (Long)vc.getValue(o);
        } else {
            if (o instanceof Number) {
                value = ((Number)o).longValue();
            } else if (o instanceof String) {
                value = (((String) o).length() > 0) ? Double.valueOf((String) o).longValue() : 0L;
            } else {
                value = 0L;
            }
        }
        return value;
    }

    /**
     * Binds one value according to its Cassandra type, turning void values into type-specific
     * placeholders so no bind position is left unset.
     */
    private static void setCassandraValue(BoundStatement boundStatement, int pos, Object value, DataType type, Object defaultValue) {
        if (type == DataType.text()) {
            //Everything is okay unless the col expects null
            //in which case we need to store a blank string as the value
            if (YFCCommon.isVoid(value)) {
                // Example: a declared default of "'N'" is stripped of its surrounding quotes and
                // binds "N"; a default without a leading quote is bound as is; with no default the
                // value is "".
                if (defaultValue != null) {
                    //will come in as 'SOMETHING' or some double nested string
                    String defStr = (String)defaultValue;
                    if (defStr.startsWith("'")) {
                        defStr = defStr.trim();
                        defStr = defStr.replaceFirst("'", "");
                        defStr = defStr.substring(0, defStr.length() -1);
                        value = defStr;
                    } else {
                        value = defaultValue;
                    }
                } else {
                    value = "";
                }
            }
            boundStatement.setString(pos, (String)value);
        } else if (type == DataType.counter()) {
            // Void or non-numeric counter input binds 0, so the increment has no effect.
            if (value instanceof Number) {
                boundStatement.setLong(pos, ((Number)value).longValue());
            } else if (value instanceof String && ((String)value).length() > 0) {
                boundStatement.setLong(pos, Double.valueOf((String) value).longValue());
            } else {
                boundStatement.setLong(pos, 0L);
            }
        } else if (type == DataType.cdouble()) {
            if (value instanceof Number) {
                boundStatement.setDouble(pos, ((Number)value).doubleValue());
            } else if (value instanceof String && ((String)value).length() > 0) {
                boundStatement.setDouble(pos, Double.valueOf((String) value));
            } else {
                boundStatement.setDouble(pos, 0D);
            }
        } else if (type == DataType.timestamp()) {
            // A missing timestamp binds the epoch, 0 milliseconds, rather than null.
            if (value == null) {
                boundStatement.setTimestamp(pos, new Date(0));
            } else {
                YTimestamp time = YTimestamp.newTimestamp((Timestamp) value);
                boundStatement.setTimestamp(pos, time);
            }
        } else if (type == DataType.timeuuid()) {
            // The relational value is ignored; every row gets a fresh time-based UUID.
            boundStatement.setUUID(pos, UUIDs.timeBased());
        } else if (type == DataType.date()) {
            // The value must be a YDate here; its milliseconds become a Cassandra date.
            boundStatement.setDate(pos, LocalDate.fromMillisSinceEpoch(((YDate)value).getTime()));
        } else {
            if (value == null) {
                value = "";
            }
            boundStatement.setString(pos, (String)value);
        }

    }

    /**
     * Builds "SELECT c1, c2, ... FROM table", translating XML names with the DB home. __MAP_OBJECT
     * expands to all its map attributes, "__NULL__" keys are left out, and join key columns are
     * appended for the main table.
     */
    private static StringBuilder getSelect(YFCEntityDBHome dbhome, String table, Map<String, MappingStruct> mapping, Set<String> additionalKeys) {
        StringBuilder queryStr = new StringBuilder();
        queryStr.append("SELECT ");
        Iterator<Map.Entry<String, MappingStruct>> it = mapping.entrySet().iterator();
        for(int i = 0; i < mapping.size(); i++) {
            Map.Entry<String, MappingStruct> entry = it.next();
            //Dummy entry for local blank columns or default columns
            if (!entry.getKey().startsWith("__NULL__")) {
                if (entry.getKey() == __MAP_OBJECT) {
                    Map<String, String> m = entry.getValue().getMapData();
                    Iterator<String> mapKeys = m.keySet().iterator();
                    for(int j = 0; j < m.size(); j++) {
                        queryStr.append(dbhome.getColumnName(mapKeys.next()));
                        if (j < m.size() - 1) {
                            queryStr.append(", ");
                        }
                    }
                } else {
                    queryStr.append(dbhome.getColumnName(entry.getKey()));
                }
                if(i < mapping.size() - 1) {
                    queryStr.append(", ");
                }
            }
        }
        if(additionalKeys != null) {
            for(String key: additionalKeys) {
                queryStr.append(", ").append(key);
            }
        }
        queryStr.append(" FROM ").append(table);

        return queryStr;
    }

    /**
     * The ORDER BY on the key gives rows a fixed order, which the start rows stored in progress
     * rows depend on.
     */
    private static String getTableSQL(TableDataStruct tableData) {
        StringBuilder queryStr = getSelect((YFCEntityDBHome)tableData.getDbhome(),
                tableData.getRdbmsTableName(),
                tableData.getRdbmsColumnMap(),
                tableData.getAdditionalColumns().keySet());

        queryStr.append(" ORDER BY ").append(tableData.getKeyName());
        return queryStr.toString();

    }

    /**
     * Produces a one-parameter lookup, for example "SELECT ... FROM YFS_Inventory_item WHERE
     * INVENTORY_ITEM_KEY= ? ".
     */
    private static String getAdditonalTableQuery(YFCEntityDBHome dbhome, String table, Map<String, MappingStruct> mapping, String keyColumn) {

        StringBuilder queryStr = getSelect(dbhome, table, mapping, null);

        queryStr.append(" WHERE ").append(keyColumn).append("= ? ");

        return queryStr.toString();
    }

    /**
     * Delegates with no last message and discards the jobs it builds, returning null.
     */
    public List getJobs( YFSEnvironment oEnv, Document docCriteria ) throws Exception
    {
        getJobs(oEnv, docCriteria, null);
        return null;
    }

    /*
     * Iterates over the given criteria (TablesToMigrate) and creates the
     * appropriate batches and jobs or if batches already exist, handles failures
     * Current Logic is as follows:
     * If component status has StartSync != 'Y' - no job needed, leave processing
     * If component status is not started and there are no batches, start recordcount
     * if component status is not completed, query for failed counts
     * else don't create jobs
     */

    public List getJobs( YFSEnvironment env, Document criteria, Document lastMessageCreated ) throws Exception
    {
        List<Document> jobs = new ArrayList<Document>();

        // Null criteria or last message leave the elements null; with null criteria the default
        // table list and postpone wait apply.
        YFCDocument criteriaDoc = (criteria != null) ? YFCDocument.getDocumentFor(criteria) : null;
        YFCElement criteriaElem = (criteria != null) ? criteriaDoc.getDocumentElement() : null;
        YFCDocument lastDoc = (lastMessageCreated != null) ? YFCDocument.getDocumentFor(lastMessageCreated) : null;
        YFCElement lastElem = (lastMessageCreated != null) ? lastDoc.getDocumentElement() : null;

        String tablesToMigrate[] = _DEFAULT_TABLES_TO_MIGRATE;
        Long postponeWaitTime = POSTPONE_WAIT_TIME;

        if (criteriaElem != null) {
            String tableList = criteriaElem.getAttribute(CRITERIA_TABLES_TO_MIGRATE);
            if (!YFCObject.isVoid(tableList)) {
                // Example: "yfs_inventory_audit, YFS_Inventory_Demand" splits into two names, each
                // trimmed and upper-cased in the loop.
                tablesToMigrate = tableList.split(",");
            }
            String postponeStr = criteriaElem.getAttribute(CRITERIA_POSTPONE_WAIT_TIME_MINS);
            if (!YFCObject.isVoid(postponeStr)) {
                // Example: 90 minutes gives 5400000 ms; 0 turns the postpone check in
                // checkProgressOfBatches off.
                postponeWaitTime = Long.parseLong(postponeStr);
                postponeWaitTime = postponeWaitTime * 60000L; //convert from minutes
            }
        }

        cat.beginTimer("getJobs");
        // One try covers the whole table loop, so an exception for one table is logged and the
        // remaining tables are not processed in this call.
        try {
            Session session = CassandraSessionManager.getSession();

            for (String tableName: tablesToMigrate) {
                tableName = tableName.trim().toUpperCase();

                // Names not in tableDataMap are logged and skipped.
                if (!tableDataMap.containsKey(tableName)) {
                    cat.error("Migration not supported for table '" + tableName +"'");
                    continue;
                }

                YFS_Component_StatusDBHome componentStatusDBHome = YFS_Component_StatusDBHome.getInstance();
                PLTQueryBuilder componentQuery = new PLTQueryBuilder((YFCEntityDBHome)componentStatusDBHome);

                componentQuery.appendString(componentStatusDBHome.getColumnName("Domain"),
                                            "=", COMPONENT_STATUS_DOMAIN);
                componentQuery.appendAND();
                componentQuery.appendString(componentStatusDBHome.getColumnName("Name"),
                                            "=", tableName);

                List<YFS_Component_Status> componentList = componentStatusDBHome.listWithWhere((YFSContext)env,
                        componentQuery, Integer.MAX_VALUE);

                if (componentList.isEmpty()) {
                    cat.debug("No entry in the YFS_Component_Status table for table name '" + tableName + "'.  " +
                            "Migration will not be done");
                    continue;
                }

                // Only the first matching component status row is used.
                YFS_Component_Status componentStatus = componentList.get(0);

                // Migration runs only while StartSync is exactly "Y"; otherwise no progress rows
                // are touched.
                if (!"Y".equals(componentStatus.getStart_Sync())) {
                    cat.debug("StartSync is not enabled for table name '" + tableName + "'. Migration will not be done");
                    continue;
                }

                TableDataStruct tableData = tableDataMap.get(tableName);
                boolean tableExists = false;

                // Checks the Cassandra target in cluster metadata; a missing keyspace or table
                // skips the table without creating batches.
                KeyspaceMetadata keyspaceData = session.getCluster().getMetadata().getKeyspace(tableData.getCassandraKeyspace());
                if (keyspaceData != null) {
                    TableMetadata metaData = keyspaceData.getTable(tableData.getCassandraTable());
                    tableExists = metaData != null;
                }

                if (!tableExists) {
                    cat.error("Error: cassandra table '" + tableData.getCassandraKeyspace() + "."+
                              tableData.getCassandraTable() + "' does not exist");
                    continue;
                }

                YFS_Migration_ProgressDBHome migrationProgressDBHome = YFS_Migration_ProgressDBHome.getInstance();
                PLTQueryBuilder batchInfoQuery = new PLTQueryBuilder((YFCEntityDBHome)migrationProgressDBHome);

                batchInfoQuery.appendString(migrationProgressDBHome.getColumnName(MIGRATE_JOB_TABLE_NAME),
                                            "=", tableName);
                batchInfoQuery.appendAND();
                batchInfoQuery.appendString(migrationProgressDBHome.getColumnName("Type"), "=",
                                            MIGRATION_PROGRESS_TYPE_BATCH);

                // All BATCH progress rows of this table; RECORD rows are not loaded here.
                List<YFS_Migration_Progress> batches = migrationProgressDBHome.listWithWhere((YFSContext)env,
                        batchInfoQuery, Integer.MAX_VALUE);

                // An unknown sync status throws from valueOf and ends this getJobs call through
                // the outer catch.
                MigrationComponentStatus componentSyncStatus =
                        MigrationComponentStatus.valueOf(componentStatus.getSync_Status());

                //If the component status says the migration is not started
                //but there is data from a previous run, that data is cleared
                //before new batches are created
                if (componentSyncStatus == MigrationComponentStatus.NOT_STARTED) {
                    cat.debug("Clearing existing batches for table name '" + tableName + "'.");
                    for (YFS_Migration_Progress batch : batches) {
                        batch.deleteRecursive();
                    }
                    batches.clear();
                }
                // After the clearing above, NOT_STARTED always leads to new batches; statuses
                // ordered before COMPLETE go to batch checks, and later ones create no jobs.
                if (componentSyncStatus == MigrationComponentStatus.NOT_STARTED && batches.isEmpty()) {
                    initializeMigrationData((YFSContext)env, componentStatus, tableData, jobs);
                } else if (componentSyncStatus.compareTo(MigrationComponentStatus.COMPLETE) < 0){
                    checkProgressOfBatches((YFSContext)env, componentStatus, componentSyncStatus,
                                           batches, tableName, jobs, postponeWaitTime);
                } else {
                    cat.debug("No jobs for '"+ tableName + "' componenet status is '" + componentStatus.getSync_Status());
                }
            }
        } catch (Exception e) {
            cat.error(e);
        } finally {
            cat.endTimer("getJobs");
        }
        if (cat.isDebugEnabled()) {
            cat.debug("Created '" + jobs.size() + "' jobs");
        }
        return jobs;
    }

    /**
     * Splits the table into BATCH progress rows and queues one job per batch. Example: 25000 rows
     * with BATCH_SIZE 10000 give batches 0, 1 and 2 starting at rows 1, 10001 and 20001 with
     * 10000, 10000 and 5000 rows.
     */
    private void initializeMigrationData(YFSContext ctx, YFS_Component_Status componentStatus,
                                         TableDataStruct tableData, List<Document> jobs) {
        int totalNumberOfRecords = tableData.getDbhome().countWithWhere(ctx, "");

        int batchId = 0;
        int rowId = 1; //This id is 1 based as it correlates to a database result set row.
        if (cat.isDebugEnabled()) {
            cat.debug("Creating batches for table '" + tableData.getRdbmsTableName() + "'");
            cat.debug("Total number of records for table '" + tableData.getRdbmsTableName() + "' = '" +
                         totalNumberOfRecords + "'");
        }
        // An empty table is marked COMPLETE at once and no jobs are created.
        if (totalNumberOfRecords <= 0) {
            if (cat.isDebugEnabled()) {
                cat.debug("No records found for table '" + tableData.getRdbmsTableName()+ "' marking complete");
            }
            componentStatus.setSync_Status(MigrationComponentStatus.COMPLETE.toString());
            componentStatus.updateRecursive();
        } else {
            while (totalNumberOfRecords > 0) {
                int numRecords = 0;
                if (totalNumberOfRecords < BATCH_SIZE) {
                    numRecords = totalNumberOfRecords;
                } else {
                    numRecords = BATCH_SIZE;
                }

                YFS_Migration_Progress batch = YFS_Migration_Progress.newInstance(ctx);
                batch.setTable_Name(tableData.getRdbmsTableName());
                batch.setBatch_Id(batchId);
                batch.setType(MIGRATION_PROGRESS_TYPE_BATCH);
                batch.setStatus(MigrationBatchStatus.NOT_STARTED.toString());
                batch.setStart_Row(rowId); //batchId starts at zero but we want the first row.
                batch.setTotal_Records(numRecords);
                batch.setRecords_Migrated(0d);
                batch.setRetry_Count(0d);
                batch.setTotal_Time(0d);
                batch.setSession_Id(SESSION_ID);

                // The batch row is saved before the job is built so the job can carry its primary
                // key.
                batch.updateRecursive();
                jobs.add(getJobXML(tableData.getRdbmsTableName(), batch.getPrimaryKey(),
                                   batchId, rowId, numRecords, false));

                if (cat.isDebugEnabled()) {
                    cat.debug("Created '" + batchId + "' for table '" + tableData.getRdbmsTableName() + "'");
                }
                totalNumberOfRecords -= numRecords;
                rowId += numRecords;
                batchId ++;
            }

            // IN_PROGRESS makes later getJobs calls check batch progress instead of creating
            // batches again.
            componentStatus.setSync_Status(MigrationComponentStatus.IN_PROGRESS.toString());
            componentStatus.updateRecursive();
        }
    }

    /**
     * Requeues batches that failed or were left unfinished by another session, stops those over
     * the retry limit and raises an inbox exception for them, and marks the component COMPLETE
     * once every batch is COMPLETE.
     */
    private void checkProgressOfBatches(YFSContext ctx, YFS_Component_Status componentStatus,
                                        MigrationComponentStatus componentSyncStatus,
                                        List<YFS_Migration_Progress> batches, String tableName,
                                        List<Document> jobs, long postponeWaitTime) throws Exception
    {
        //check batches and if any are in an error state, create a job
        int completeCount = 0;

        for (YFS_Migration_Progress batch: batches) {
            MigrationBatchStatus batchStatus = MigrationBatchStatus.valueOf(batch.getStatus());
            // Selected: FAILED batches, and any batch not COMPLETE or STOPPED whose session id
            // differs from this JVM's. Unfinished batches stamped by this session are left alone.
            if (batchStatus == MigrationBatchStatus.FAILED ||
                !(batchStatus == MigrationBatchStatus.COMPLETE || batchStatus == MigrationBatchStatus.STOPPED
                  || SESSION_ID.equals(batch.getSession_Id())))
            {
                YTimestamp modifyTime = batch.getModifyts();

                YTimestamp postponeWindowTime = YTimestamp.newTimestamp(System.currentTimeMillis()-postponeWaitTime);
                //Create a job with retry information and set session to current session

                if (batch.getRetry_Count() >= BATCH_MAX_RETRY_COUNT) {
                    cat.error("Batch '" +  batch.getBatch_Id().intValue() + "' for table '" + tableName +
                            "' has reached the maximum retry limit of '" + BATCH_MAX_RETRY_COUNT + "'");
                    batch.setSession_Id(SESSION_ID);
                    batch.setStatus(MigrationBatchStatus.STOPPED.toString());
                    batch.setRetry_Count(0d);
                    batch.updateRecursive();
                    YCPInboxManager.createException(ctx, getCreateExceptionInput(ctx, batch));
                }
                else if (postponeWaitTime > 0L && modifyTime.after(postponeWindowTime)) {
                    if (cat.isDebugEnabled()) {
                        cat.debug("Batch '" + batch.getBatch_Id().intValue() + "' for table '" + tableName +
                                  "' is postponed for another '" +
                                  (modifyTime.getTime()-postponeWindowTime.getTime()) + "' milliseconds");
                    }
                    continue;
                } else {
                    // The batch is claimed by this session and reset to NOT_STARTED with a higher
                    // retry count, so a later getJobs in this JVM does not queue it again while
                    // its job runs.
                    batch.setSession_Id(SESSION_ID);
                    batch.setStatus(MigrationBatchStatus.NOT_STARTED.toString());
                    batch.setRetry_Count(batch.getRetry_Count() + 1);
                    batch.setError_Message("");
                    batch.updateRecursive();

                    if (cat.isDebugEnabled()) {
                        cat.debug("Creating new Job for failed batch '" +
                                  batch.getBatch_Id().intValue() + "' for table '" + tableName + "'");
                    }

                    jobs.add(getJobXML(tableName,
                                       batch.getPrimaryKey(),
                                       batch.getBatch_Id().intValue(),
                                       batch.getStart_Row().intValue(),
                                       batch.getTotal_Records().intValue(),
                                       true));
                }
            } else if (batchStatus == MigrationBatchStatus.COMPLETE) {
                completeCount ++;
            }
        }

        // The jobs list is shared by all tables of one getJobs call, so a job queued for an
        // earlier table delays marking this table complete until a later call.
        if (!batches.isEmpty() && completeCount == batches.size() && jobs.isEmpty() && componentSyncStatus == MigrationComponentStatus.IN_PROGRESS) {
            cat.debug("Marking migration for table '" + tableName + "' complete");

            componentStatus.setSync_Status(MigrationComponentStatus.COMPLETE.toString());
            componentStatus.updateRecursive();
        }
    }

    /**
     * Builds the MigrateJob document executeJob expects; numbers are written as attributes and
     * parsed back with Integer.parseInt.
     */
    private Document getJobXML(String tableName,  String batchKey, int batchId, int startRow, int batchSize, boolean isRetry) {
        YFCDocument jobDoc = YFCDocument.createDocument(MIGRATE_JOB_XML);
        YFCElement jobElem = jobDoc.getDocumentElement();

        jobElem.setAttribute(MIGRATE_JOB_TABLE_NAME, tableName);
        jobElem.setAttribute(MIGRATE_JOB_KEY, batchKey);
        jobElem.setAttribute(MIGRATE_JOB_BATCH_ID, batchId);
        jobElem.setAttribute(MIGRATE_JOB_ROWID, startRow);
        jobElem.setAttribute(MIGRATE_JOB_BATCH_SIZE, batchSize);
        jobElem.setAttribute(MIGRATE_JOB_IS_RETRY, Boolean.toString(isRetry));

        return jobDoc.getDocument();
    }

    /**
     * Builds the Inbox document passed to YCPInboxManager.createException for a stopped batch. It
     * is non-consolidated, expires in 30 days and carries error details and one reference per
     * migration progress attribute. The ConsolidationTemplate child lists attributes with empty
     * values.
     */
    private YFCDocument getCreateExceptionInput(YFSContext ctx, YFS_Migration_Progress param) throws Exception{
        //create XML
        cat.debug("Creating a Non-Reprocess inbox record");
        YFCDocument summaryDoc = YFCDocument.createDocument("Inbox");
        YFCElement inboxElem = summaryDoc.getDocumentElement();
        YFCElement consTpl = inboxElem.createChild("ConsolidationTemplate").createChild("Inbox");

        inboxElem.setAttribute("Consolidate", "N");
        inboxElem.setAttribute("ExpirationDays", "30");
        inboxElem.setAttribute("ExceptionType", "AGENTEXCEPTION");
        consTpl.setAttribute("ExceptionType", "");
        // The queue key comes from configuration and is empty when the property is unset.
        inboxElem.setAttribute("QueueKey",
                YFCConfigurator.getInstance().getProperty("yfs.onerror.raisealert.queuekey", ""));
        consTpl.setAttribute("QueueKey", "");
        inboxElem.setAttribute("ActiveFlag", "Y");
        consTpl.setAttribute("ActiveFlag", "");
        YFCElement refsElem = inboxElem.createChild("InboxReferencesList");

        YFCElement flowElem = refsElem.createChild("InboxReferences");
        flowElem.setAttribute("Name", "ServiceName");
        flowElem.setAttribute("ReferenceType", "TEXT");
        flowElem.setAttribute("Value", "MIGRATE_TABLE_TO_CASSANDRA");
        inboxElem.setAttribute("FlowName", "MIGRATE_TABLE_TO_CASSANDRA");
        consTpl.setAttribute("FlowName", "");
        YFCElement subFlowElem = refsElem.createChild("InboxReferences");
        subFlowElem.setAttribute("Name", "RuntimeID");
        subFlowElem.setAttribute("ReferenceType", "TEXT");
        subFlowElem.setAttribute("Value", "MIGRATE_TABLE_TO_CASSANDRA");
        inboxElem.setAttribute("SubFlowName", "MIGRATE_TABLE_TO_CASSANDRA");
        // InboxType is set only when the sub flow, its agent criteria and a non-void transaction
        // id are all found; otherwise the attribute is left off.
        PLTQueryBuilder pltQryBuilder = null;
        pltQryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
        pltQryBuilder.appendString("SUB_FLOW_NAME", "=", "MIGRATE_TABLE_TO_CASSANDRA");
        YFS_SubFlow subFlow = YFS_SubFlowDBHome.getInstance().selectWithWhere(ctx, pltQryBuilder);
        if (subFlow != null) {
            String sFlowKey = subFlow.getFlowKey();
            cat.assertLog(null != sFlowKey, "SubFlowKey cannot be null here");
            pltQryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
            pltQryBuilder.appendString("FLOW_KEY", "=", sFlowKey);
            List agentCriteriaLst = YFS_Agent_CriteriaDBHome.getInstance().listWithWhere(ctx, pltQryBuilder, 1);
            if (agentCriteriaLst.size() > 0) {
                YFS_Agent_Criteria criteria = (YFS_Agent_Criteria) agentCriteriaLst.get(0);
                String tranId = criteria.getTransaction().getTranid();
                if (!YFCCommon.isVoid(tranId)) {
                    inboxElem.setAttribute("InboxType", tranId);
                }
            }
        }
        consTpl.setAttribute("SubFlowName", "");
        YFCElement apiNameElem = refsElem.createChild("InboxReferences");
        apiNameElem.setAttribute("Name", "ApiName");
        apiNameElem.setAttribute("ReferenceType", "TEXT");
        apiNameElem.setAttribute("Value", "getJobs");
        inboxElem.setAttribute("ApiName", "getJobs");
        consTpl.setAttribute("ApiName", "");
        consTpl.setAttribute("ViewId", "");

        // Error code and description are taken from a YFCException built for the message code
        // YFSMGR001, not from the batch's own error message.
        YFCException ex = new YFCException("YFSMGR001");
        String errorDesc = ex.getAttribute("ErrorDescription");
        String errorCode = ex.getAttribute("ErrorCode");
        YFCElement errorDescElem = refsElem.createChild("InboxReferences");
        errorDescElem.setAttribute("Name", "ERRORDESCRIPTION");
        errorDescElem.setAttribute("ReferenceType", "TEXT");
        errorDescElem.setAttribute("Value", errorDesc);
        YFCElement errorCodeElem = refsElem.createChild("InboxReferences");
        errorCodeElem.setAttribute("Name", "ERRORCODE");
        errorCodeElem.setAttribute("ReferenceType", "TEXT");
        errorCodeElem.setAttribute("Value", errorCode);

        // Inbox.ErrorReason takes at most 128 characters

        if (!YFCCommon.isVoid(errorCode) && errorCode.length() > 128) {
            errorCode = errorCode.substring(0, 128);
        }

        inboxElem.setAttribute("ErrorReason", errorCode);
        consTpl.setAttribute("ErrorReason", "");
        YFCElement errorTypeElem = refsElem.createChild("InboxReferences");
        errorTypeElem.setAttribute("Name", "ERRORTYPE");
        errorTypeElem.setAttribute("ReferenceType", "TEXT");
        errorTypeElem.setAttribute("Value", "NONREPROCESS");
        inboxElem.setAttribute("ErrorType", "NONREPROCESS");
        consTpl.setAttribute("ErrorType", "");
        inboxElem.setAttribute("ConsolidationWindow", "DAY");
        YDate today = ctx.getDBDate().getYDate();
        YFCElement dateElem = refsElem.createChild("InboxReferences");
        dateElem.setAttribute("Name", "DATE");
        dateElem.setAttribute("ReferenceType", "TEXT");
        dateElem.setDateAttribute("Value", today);
        YFCElement lastEle = refsElem.createChild("InboxReferences");
        lastEle.setAttribute("Name", "LastOccurredOn");
        lastEle.setAttribute("ReferenceType", "TEXT");
        lastEle.setAttribute("Value", ctx.getDBDate());
        consTpl.setAttribute("GeneratedOn", "");
        YFCElement errorCountElem = refsElem.createChild("InboxReferences");
        errorCountElem.setAttribute("Name", "ERRORCOUNT");
        errorCountElem.setAttribute("ReferenceType", "TEXT");
        errorCountElem.setIntAttribute("Value", 1);

        // Adds every attribute of the stopped batch's progress row as a text reference; void
        // values become empty strings.
        for (Iterator it = YFS_Migration_Progress.getXMLAttributeNames().iterator(); it.hasNext();) {
            String att = (String)it.next();
            Object value = param.getValue(att);

            YFCElement customElem = refsElem.createChild("InboxReferences");
            customElem.setAttribute("Name", att);
            customElem.setAttribute("ReferenceType", "TEXT");
            customElem.setAttribute("Value", YFCObject.isVoid(value)? "": value.toString());
        }

        return summaryDoc;
    }
}
