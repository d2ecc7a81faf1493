/*
 * Keeps a table of per-index, per-enterprise sync flags in line with the indexes the system
 * reports as available, and answers whether an index can be trusted for an enterprise.
 * syncAvailableIndexes reconciles the whole table: each newly available index gets one not-in-sync
 * row per enterprise, and rows for indexes no longer available are deleted. The insert, remove and
 * mark methods change single rows, or fan out over the available indexes or the enterprise table.
 * They all share the static dbh home and take the caller's context.
 */
package com.pelmevel.ssi.core;

import com.pelmevel.shared.dbclasses.YFS_EnterpriseDBHome;
import com.pelmevel.shared.dbclasses.YFS_Index_SyncDBHome;
import com.pelmevel.shared.dbi.YFS_Enterprise;
import com.pelmevel.shared.dbi.YFS_Index_Sync;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ssi.logging.Notifier;
import com.pelmevel.ssi.logging.SSILogCategory;
import com.pelmevel.ssi.utils.Utils;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.PLTQueryBuilderHelper;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DbIndexSyncManager {

    private static final SSILogCategory log = SSILogCategory.instance(DbIndexSyncManager.class);

    /**
     * Shared home for every query in this class; the query builders also pass it to
     * Utils.getColumnName to resolve the IndexName and EnterpriseCode columns.
     */
    private static final YFS_Index_SyncDBHome dbh = YFS_Index_SyncDBHome.getInstance();

    /**
     * Returns the sync flag for one index. With a blank tenant the result is true only if no row
     * for the index is out of sync, so an index with no rows at all reports true. A named tenant
     * without a row raises YCP0045 instead of falling back to a default.
     */
    public static boolean isInSync(YFSContext ctx, final String index, final String tenant) {
        if (index == null) {
            throw new NullPointerException("Index name cannot be null");
        }

        // Anonymous subclass whose instance initializer adds the index-name condition; the tenant
        // branch below appends to this same builder, so the all-tenant branch has to run its query
        // first.
        PLTQueryBuilder where = new PLTQueryBuilder() {
            {
                appendString(Utils.getColumnName((YFCEntityDBHome) dbh, "IndexName"), "=", index);
            }
        };

        if (YFCCommon.isVoid(tenant)) { // check for all tenants
            // Stops at the first out-of-sync row; Integer.MAX_VALUE lifts the row limit so no
            // enterprise is left out.
            for (YFS_Index_Sync sync : dbh.listWithWhere(ctx, where, Integer.MAX_VALUE)) {
                if (!sync.isInSync()) {
                    log.warn("returning 'not in sync' since current enterprise is unknown and at least one " +
                            "enterprise - '", sync.getEnterprise_Code(), "' - is not in sync");
                    return false;
                }
            }
            return true;
        }

        // appendAND extends the same builder, so the condition becomes IndexName = index AND
        // EnterpriseCode = tenant.
        YFS_Index_Sync sync = dbh.selectWithWhere(ctx, where.appendAND().appendString(Utils.getColumnName((YFCEntityDBHome) dbh, "EnterpriseCode"),
                "=", tenant));

        if (sync == null) {
            YFCException e = new YFCException("YCP0045");
            e.setAttribute("TableName", dbh.getTableName());
            e.setAttribute("EnterprisCode", tenant);
            e.setAttribute("IndexName", index);
            throw e;
        }

        boolean retval = sync.isInSync();
        if (!retval) {
            log.warn("returning 'not in sync' for enterprise ", sync.getEnterprise_Code());
        }
        return retval;
    }

    /**
     * Reconciles the table with the available index list by set differences: with available {A,B}
     * and stored rows for {B,C}, A gets a not-in-sync row for each enterprise, every row for C is
     * deleted, and B's rows are left as they are.
     */
    public static void syncAvailableIndexes(final YFSContext ctx) throws Exception {
        final List<String> availableIndexes = Utils.getAvailableIndexes(ctx);
        final YFS_Index_SyncDBHome dbh = YFS_Index_SyncDBHome.getInstance();
        final List<String> enterprises = getEnterpriseList(ctx);

        // fetch all index_sync recs
        final Set<String> indexes = new HashSet<String>();
        // Groups the stored rows by index name so the rows of a stale index can be deleted without
        // another query.
        final Map<String, List<YFS_Index_Sync>> records = new HashMap<String, List<YFS_Index_Sync>>();

        for (YFS_Index_Sync record : dbh.listWithWhere(ctx, PLTQueryBuilderHelper.createPLTQueryBuilderWithoutWhere(), Integer.MAX_VALUE)) {
            String index = record.getIndex_Name();
            indexes.add(index);

            if (!records.containsKey(index)) {
                records.put(index, new ArrayList<YFS_Index_Sync>());
            }

            records.get(index).add(record);
        }

        // filter out those indexes which are available but not present in db
        Set<String> newIndexes = new HashSet<String>(availableIndexes) {
            {
                removeAll(indexes);
            }
        };

        // filter out those indexes which are present in db but not available
        Set<String> staleIndexes = new HashSet<String>(indexes) {
            {
                removeAll(availableIndexes);
            }
        };

        // insert new ones
        for (String neww : newIndexes) {
            // Rows are created from the enterprise table rather than from existing rows, so an
            // enterprise that has no rows yet still gets one.
            for (String tenant : enterprises) {
                insert(ctx, neww, tenant, false); //All new indexes are not in sync.
            }
        }

        // remove stale ones
        for (String stale : staleIndexes) {
            // records.get cannot return null here, because every stale name came from the keys
            // filled in above.
            for (YFS_Index_Sync record : records.get(stale)) {
                record.delete();
            }
        }
    }

    /**
     * Collects every enterprise code, unfiltered, through an anonymous ArrayList subclass whose
     * initializer runs the query.
     */
    private static List<String> getEnterpriseList(final YFSContext ctx) {
        List<String> enterprises = new ArrayList<String>() {
            {
                for (YFS_Enterprise e : YFS_EnterpriseDBHome.getInstance().listWithWhere(ctx, PLTQueryBuilderHelper.createPLTQueryBuilderWithoutWhere(), Integer.MAX_VALUE)) {
                    add(e.getEnterprisecode());
                }
            }
        };

        return enterprises;
    }

    /**
     * Writes one row for an index and enterprise with the given flag; deleting any existing row
     * for the same pair first keeps the pair to a single row however often this is called.
     */
    public static void insert(final YFSContext ctx, final String index, final String tenant, boolean inSync) {
        if (log.isDebugEnabled()) {
            log.debug("creating ", dbh.getTableName(), " record for index '", index, "', for enterprise '", tenant, "' "
                    + "with default In_Sync=", inSync);
        }
        YFS_Index_Sync rec = YFS_Index_Sync.newInstance(ctx);
        if(inSync)
        	rec.setInSync();
        else
        	rec.setNotInSync();
        
        rec.setEnterprise_Code(tenant);
        rec.setIndex_Name(index);
        // remove any existing record for this index
        remove(ctx,index,tenant);
        rec.insert();
    }

    /**
     * Covers only the currently available indexes; rows for any other index are not touched.
     */
    public static void insert(final YFSContext ctx, final String tenant, boolean inSync) {
        for (String index : Utils.getAvailableIndexes(ctx)) {
            insert(ctx, index, tenant, inSync);
        }
    }

    public static void remove(final YFSContext ctx, final String tenant) {
        for (String index : Utils.getAvailableIndexes(ctx)) {
            remove(ctx, index, tenant);
        }
    }

    /**
     * Deletes at most one row, because selectWithWhere returns a single match; a missing row is
     * ignored without a message.
     */
    private static void remove(final YFSContext ctx, final String index, final String tenant) {
        YFS_Index_Sync rec = dbh.selectWithWhere(ctx, new PLTQueryBuilder() {
            {
                appendString(Utils.getColumnName((YFCEntityDBHome) dbh, "EnterpriseCode"), "=", tenant);
                appendAND();
                appendString(Utils.getColumnName((YFCEntityDBHome) dbh, "IndexName"), "=", index);
            }
        });

        if (rec != null) {
            if (log.isDebugEnabled()) {
                log.debug("removing ", dbh.getTableName(), " record for index '", index, "', for enterprise '", tenant, "'");
            }
            rec.delete();
        }

    }

    /**
     * Turns every in-sync row of one index to not in sync. Rows already out of sync are left alone
     * and raise no warning or notification, so both mark only a real change of state.
     */
    public static void markNotInSync(final YFSContext ctx, final String index,
            boolean notify, String warningCode) {

        if (log.isDebugEnabled()) {
            log.debug("Marking 'not in sync' for all enterprises for index: ", index);
        }

        for (YFS_Index_Sync rec :
                dbh.listWithWhere(ctx, new PLTQueryBuilder() {
            {
                appendString(Utils.getColumnName((YFCEntityDBHome) dbh, "IndexName"), "=", index);
            }
        }, Integer.MAX_VALUE)) {

            if (!YFCCommon.isVoid(rec)) {
                // Re-reads the row by primary key through the for-update-wait select, so the check
                // and the update below work on that fresh read rather than on the listed copy.
                YFS_Index_Sync recForUpd = dbh.selectWithPKForUpdWait(ctx, rec.getIndex_Sync_Key());
                if (!YFCCommon.isVoid(recForUpd)) {
                	if(recForUpd.isInSync()){
                		String ecode = recForUpd.getEnterprise_Code() ;
                		log.warn("Marking 'not in sync' for enterprise '", ecode, 
                        "' for index '", index, "'");
		            	// The notifier is called before the row is updated, and only when notify
		            	// is set.
		            	if (notify) {
			                Notifier.getInstance().notifyMarkingNotInSync(ctx, index, ecode, warningCode);
                		}
                	recForUpd.setNotInSync();
                    recForUpd.update();
                	}
                }
            }
        }

    }

    /**
     * Applies the per-index version to every available index, passing reason on as the warning
     * code.
     */
    public static void markNotInSync(final YFSContext ctx, boolean notify, String reason) {
        if (log.isDebugEnabled()) {
            log.debug("Marking 'not in sync' for all indexes, for all enterprises");
        }

        for (String index : Utils.getAvailableIndexes(ctx)) {
            markNotInSync(ctx, index, notify, reason);
        }
    }

    public static void markInSync(
            final YFSContext ctx,
            final String index,
            final String tenant) {
        markInSync(ctx, index, tenant, true);
    }

    /**
     * Despite the name, inSync decides the value written, and false marks the row not in sync.
     * When no row matches, nothing is created or reported.
     */
    public static void markInSync(
            final YFSContext ctx,
            final String index,
            final String tenant,
            boolean inSync) {

        if (log.isDebugEnabled()) {
            log.debug("Marking 'in sync' for index '", index, "', for enterprise '", tenant, "'");
        }

        PLTQueryBuilder bldr = new PLTQueryBuilder() {
            {
                appendString(Utils.getColumnName((YFCEntityDBHome) dbh, "EnterpriseCode"), "=", tenant);
                appendAND();
                appendString(Utils.getColumnName((YFCEntityDBHome) dbh, "IndexName"), "=", index);
            }
        };

        YFS_Index_Sync rec = dbh.selectWithWhere(ctx, bldr, true, true);
        if (!YFCCommon.isVoid(rec)) {
            if(inSync)
            	rec.setInSync();
            else
            	rec.setNotInSync();
            rec.update();
        }
    }

    public static void markInSync(final YFSContext ctx, final String index) {
        markInSync(ctx, index, true);
    }

    /**
     * Loops over the enterprise table, so an enterprise with no row for this index is skipped by
     * the per-tenant call.
     */
    public static void markInSync(final YFSContext ctx, final String index, boolean inSync) {

        if (log.isDebugEnabled()) {
            log.debug("Marking 'in sync' for index '", index, "', for ALL enterprises");
        }

        List<String> enterprises = getEnterpriseList(ctx);

        for (String enterprise : enterprises) {
            markInSync(ctx, index, enterprise, inSync);
        }

    }
}
