/*
 * Holds the index entries built during a transaction and, once the transaction commits, hands the
 * whole list to the index manager for indexing.
 */
package com.pelmevel.ssi.core.listener;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ssi.IndexManager;
import com.pelmevel.ssi.core.TBIStruct;
import com.pelmevel.ssi.utils.Utils;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCPostCommitListener;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.List;

public class IndexUpdateHandler implements YFCPostCommitListener {
    private static final YFCLogCategory logger = YFCLogCategory
            .instance(IndexUpdateHandler.class);
    /**
     * Kept as the same list reference passed to the constructor; afterCommit indexes whatever it
     * contains at commit time.
     */
    List<TBIStruct> tbiList = null;

    public IndexUpdateHandler(List<TBIStruct> tbiList) {
        if (logger.isDebugEnabled()) {
            logger.debug("creating: " + IndexUpdateHandler.class.getSimpleName());
        }

        this.tbiList = tbiList;
    }

    @Override
    public void afterCommit(YFCDBContext ctx, boolean success) {
        if (logger.isDebugEnabled()) {
            logger.debug("after commit called");
        }

        // Indexing is checked as enabled at commit time, not at construction; if the commit fails
        // or indexing is off, the entries are not indexed here.
        if (Utils.IsSSIEnabled() && success) {
            if (logger.isDebugEnabled()) {
                logger.debug("indexing all: " + tbiList);
            }

            // The cast requires the commit context to be a YFSContext; any other context type
            // throws a ClassCastException.
            IndexManager.getInstance().indexAll((YFSContext) ctx, tbiList);
        }
    }
}
