/*
 * Attribute and element names shared by the agent's criteria, its Job messages and the resume-key
 * elements.
 */
package com.pelmevel.ssi.agent;

public class SSIAgentConsts {
	
	static final String _indexName = "IndexName";
	static final String _mode = "Mode";
	static final String _actualmode = "ActualMode";
	
	static final String _startPK = "StartKey";
	static final String _endPK = "EndKey";
	
	static final String _batchSize = "BatchSize";
	static final String _noBatchesToBuffer = "NumBatchesToBuffer";
	
	static final String INDEX_VERSION = "INDEX_VERSION";
	static final String IndexVersion = "IndexVersion";

	static final String _olderThanSeconds = "OlderThanSeconds";
	static final String _olderThanTS = "OlderThanTimestamp";
	static final String _enterpriseCode = "EnterpriseCode";

	/**
	 * LastKeys holds one LastKey per colony with ColonyId and Key attributes, written by
	 * insertLastKeys and read by parseLastKeys.
	 */
	static final String _lastKeys = "LastKeys";
	static final String _lastKey = "LastKey";
	static final String _key = "Key";

}
