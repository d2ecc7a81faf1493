/*
 * Sets up the search-index module at startup by wiring database extension points into the shared
 * registry. When indexing is enabled, it starts the index manager and the batch indexer. It then
 * registers version-stamping and index add/delete extensions for each indexing-enabled entity,
 * plus a runtime shutdown handler. Separately, when the process is an index-builder call, it opens
 * its own context, syncs available indexes, registers organization trackers and flags indexes as
 * not in sync, then commits and closes the context. A failure in either phase is rethrown as a
 * YFCException with code SSI921_0021.
 */
package com.pelmevel.ssi.core.initializer;

import com.pelmevel.shared.dbclasses.PLT_Index_ConfigDBHome;
import com.pelmevel.shared.dbi.PLT_Index_Config;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ssi.IndexManager;
import com.pelmevel.ssi.core.DbIndexSyncManager;
import com.pelmevel.ssi.core.indexer.PeriodicBatchIndexer;
import com.pelmevel.ssi.ep.EnterpriseTrackerEP;
import com.pelmevel.ssi.ep.PopulateIndexVersionBeforeInsertEP;
import com.pelmevel.ssi.ep.SSIShutdownHandler;
import com.pelmevel.ssi.ep.SubmitEntityToIndexEP;
import com.pelmevel.ssi.ep.UpdateIndexVersionBeforeUpdateEP;
import com.pelmevel.ssi.utils.Utils;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.ycp.core.YCPExtensionPointRegistry;
import com.pelmevel.yfc.dblayer.PLTQueryBuilderHelper;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.mdm.YFCModuleInitializer;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

import java.util.HashMap;
import java.util.Set;

/**
 * Initializes index related Extension Points.
 *
 */
public class SSIExtensionPointInitializer implements YFCModuleInitializer {
    private static YFCLogCategory cat = YFCLogCategory.instance(
            SSIExtensionPointInitializer.class);

    /**
     * This method Initializes index related Extension Points.
     */
    @Override
    public void initialize() {
        // Paired with endTimer at the end of the method; an exception from either phase leaves the
        // method before that call is reached.
        cat.beginTimer("SSIExtensionPointInitializer.initialize");
        YCPExtensionPointRegistry registry = YCPExtensionPointRegistry
                .getInstance();

        if (Utils.IsSSIEnabled()) {
            if (cat.isDebugEnabled()) {
                cat.debug("Initializing Sterling Search Index...");
            }

            try {
                // Any exception from starting the index manager aborts initialization, so no batch
                // indexer is started and no extension points are registered.
                IndexManager.initialize();
            } catch (Exception e) {
                throw new YFCException(e, "SSI921_0021");
            }

            // The same entity array feeds both the batch indexer and the per-entity registration
            // loop below, so the two always cover the same entities.
            String[] indexingEnabledEntities = Utils.getIndexingEnabledEntities();
            PeriodicBatchIndexer.initialize(indexingEnabledEntities);

            if (cat.isDebugEnabled()) {
                cat.debug("Sterling Search Index initialized...");
            }

            for (String entityName : indexingEnabledEntities) {
                registerIndexingEPsForEntities(registry, entityName);
            }

            // Registers the SSI handler for runtime shutdown.
            registry.registerExtension("RuntimeShutdownEP",
                    new SSIShutdownHandler());
        }

        // Performs the necessary index sync updates if the process is index
        // builder.
        if (Utils.IsIndexCall()) {
            try {
                // The context is created here, using the class's simple name for both arguments,
                // and is owned by this block; the inner finally closes it whether or not the work
                // succeeds.
                YFSContext ctx = new YCPContext(
                        SSIExtensionPointInitializer.class.getSimpleName(),
                        SSIExtensionPointInitializer.class.getSimpleName());

                try {
                    // Index sync runs first, before the organization trackers are registered and
                    // before any index is marked not in sync.
                    DbIndexSyncManager.syncAvailableIndexes(ctx);

                    registry.registerExtension(
                            "dbclasses.YFS_Organization.AFTER_INSERT",
                            new EnterpriseTrackerEP.Create());

                    registry.registerExtension(
                            "dbclasses.YFS_Organization.BEFORE_UPDATE",
                            new EnterpriseTrackerEP.BeforeUpdate());

                    registry.registerExtension(
                            "dbclasses.YFS_Organization.BEFORE_DELETE",
                            new EnterpriseTrackerEP.BeforeDelete());

                    // When indexing is disabled, markNotInSync is called without an index name,
                    // with warning SSI_WARN_01; the per-index check below is skipped.
                    if (!Utils.IsSSIEnabled()) {
                        DbIndexSyncManager.markNotInSync(ctx, true,
                                "SSI_WARN_01");
                    } else {
                        PLT_Index_ConfigDBHome dbHome = PLT_Index_ConfigDBHome
                                .getInstance();

                        // Lists every index config row, with a query builder that has no where
                        // clause and a limit of Integer.MAX_VALUE.
                        for (PLT_Index_Config index : dbHome
                                .listWithWhere(ctx,
                                        PLTQueryBuilderHelper
                                                .createPLTQueryBuilderWithoutWhere(),
                                        Integer.MAX_VALUE)) {
                            String updateReq = index.getIndex_Update_Required();

                            // A row qualifies only if the flag is non-void and its trimmed value
                            // matches Y; for example, " Y " qualifies.
                            if (YFCCommon.isVoid(updateReq) == false
                                    && true == YFCCommon.equals(
                                            updateReq.trim(), "Y", true)) {
                                DbIndexSyncManager.markNotInSync(ctx,
                                        index.getIndex_Name(), true,
                                        "SSI_WARN_02");

                                // Adding entry for NOT To process this entry
                                // again.
                                index.setIndex_Update_Required("N");
                                // Resetting the flag to N stops the next startup from marking the
                                // same index again; the change persists only through the commit
                                // below.
                                index.update();
                            }
                        }
                    }

                    // The commit runs only after every step above has succeeded; an exception
                    // skips it, and the finally only closes the context.
                    ctx.commit();
                } finally {
                    if (ctx != null) {
                        ctx.close();
                    }
                }
            } catch (Exception ex) {
                throw new YFCException(ex, "SSI921_0021");
            }
        }
        cat.endTimer("SSIExtensionPointInitializer.initialize");
    }

    /**
     * Maps entity names to class base names for the two entities listed; any other entity's base
     * name comes from Utils.getEntityClassNameForIndex.
     */
    private static HashMap<String, String> knownEntityIndexClassNameMap = new HashMap<String, String>() {
        {
            put("Order", "YFS_Order_Header");
            put("Shipment", "YFS_Shipment");
        }
    };

    /**
     * Used to register EPs in order to index the entities. Entities that
     * perform custom indexing (always including Order) get no add-to-index
     * EPs.
     * 
     * @param registry
     *            is an instance of YCPExtensionPointRegistry
     * @param entityName
     *            , for which indexing to be performed
     */
    private void registerIndexingEPsForEntities(
            YCPExtensionPointRegistry registry, String entityName) {
        // One SubmitEntityToIndexEP instance serves as the enclosing instance for every
        // DeleteFromIndex and AddToIndex registered for this entity.
        SubmitEntityToIndexEP submiter = new SubmitEntityToIndexEP();
        // Example: "Order" maps to YFS_Order_Header, giving keys such as
        // "dbclasses.YFS_Order_HeaderDBHome.BEFORE_DB_INSERT" and
        // "dbclasses.YFS_Order_Header.BEFORE_DELETE".
        String base = knownEntityIndexClassNameMap.get(entityName);
        if (YFCCommon.isVoid(base)) {
            base = Utils.getEntityClassNameForIndex(entityName);
        }

        String dbHome = base + "DBHome";
        registry.registerExtension("dbclasses." + dbHome + ".BEFORE_DB_INSERT",
                new PopulateIndexVersionBeforeInsertEP());

        registry.registerExtension("dbclasses." + dbHome + ".BEFORE_DB_UPDATE",
                new UpdateIndexVersionBeforeUpdateEP());

        // The delete hook is keyed on the entity class itself, while the insert and update hooks
        // are keyed on its DBHome.
        registry.registerExtension("dbclasses." + base + ".BEFORE_DELETE",
                submiter.new DeleteFromIndex());

        Set<String> entitiesPerformCustomIndexing = Utils
                .getEntitiesPerformCustomIndexing();
        // Order is added on every call, so it is always treated as custom-indexed and never gets
        // the add-to-index extensions.
        entitiesPerformCustomIndexing.add("Order");

        // Example: Shipment, if not in the custom set, gets AddToIndex after insert and before
        // update, on top of the version extensions registered above.
        if (!entitiesPerformCustomIndexing.contains(entityName)) {
            registry.registerExtension("dbclasses." + dbHome + ".AFTER_DB_INSERT",
                    submiter.new AddToIndex());

            registry.registerExtension("dbclasses." + dbHome + ".BEFORE_DB_UPDATE",
                    submiter.new AddToIndex());
        }
    }
}
