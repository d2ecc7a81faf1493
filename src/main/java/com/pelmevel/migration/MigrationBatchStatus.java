package com.pelmevel.migration;

/**
 * A common status that can apply to upgrade batches for both migration and verification
 *
 */
public enum MigrationBatchStatus {
    /** Upgrade has not yet occurred */
    NOT_STARTED,
    /** Upgrade is in progress */
    IN_PROGRESS,
    /** Upgrade has completed */
    COMPLETE,
    /** Upgrade has been postponed for a later time */
    POSTPONED, 
    /** Upgrade attempt has failed */
    FAILED, 
    /** Upgrade has been stopped */
    STOPPED;
}
