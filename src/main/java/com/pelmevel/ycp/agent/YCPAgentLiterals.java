package com.pelmevel.ycp.agent;

/**
 * The names agents use in their criteria and messages.
 */
public interface YCPAgentLiterals {

	/** The criteria attribute giving how many records a call reads at most. */
	String NUM_RECORDS_TO_BUFFER = "NumRecordsToBuffer";
}
