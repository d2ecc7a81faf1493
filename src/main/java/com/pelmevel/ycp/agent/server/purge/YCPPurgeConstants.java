package com.pelmevel.ycp.agent.server.purge;

/**
 * The names the purge agents read from their criteria.
 */
public interface YCPPurgeConstants {

	/** The criteria attribute giving how many days records are kept before they are purged. */
	String RETENTION_DAYS = "RetentionDays";

	/** The criteria attribute telling whether the purge runs live (Y, the default) or as a test (N). */
	String LIVE = "Live";
}
