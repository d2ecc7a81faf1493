package com.pelmevel.shared.ycp.wf;

import com.pelmevel.yfc.dblayer.YFCDBContext;

import java.util.List;

/**
 * An entity that moves through the statuses of a pipeline and may be held by holds.
 */
public interface YCPPipelinedEntity {

	/** The context the entity is read and written in. */
	YFCDBContext getDBContext();

	/** The key of the pipeline the entity follows. */
	String getPipeline_Key();

	/** The holds now on the entity, each a YCPEntityHoldType; null or empty when none. */
	List getCurrentHolds();

	/** The entity's current status in its pipeline. */
	String getStatus();
}
