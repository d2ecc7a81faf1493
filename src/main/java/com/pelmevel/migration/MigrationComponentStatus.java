package com.pelmevel.migration;

/**
 * Status of a single migrated component, as opposed to MigrationBatchStatus, which covers upgrade
 * batches for both migration and verification.
 */
public enum MigrationComponentStatus {
    /** Migration has not yet occurred */
    NOT_STARTED, 
    /** Migration is in progress */
    IN_PROGRESS, 
    /** Migration data has not been used since migration has occurred; verification that the data is OK requires user interaction */
    COMPLETE, 
    /** Migration some data has failed verification, but has operated successfully since migration; continuous verification needs to take place alongside normal business */
    VERIFYING, 
    /** All the migration data has been verified and confirmed as correct, either based upon business activity after migration, or by the user having verified the data is OK */
    CONFIRMED;
}
