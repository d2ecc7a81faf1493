package com.pelmevel.shared.ysc.struct;

import com.pelmevel.shared.dbi.YFS_Batch;

/**
 * What the before-get-remaining-minutes extension point is handed: the batch, and the effort
 * (in minutes) an extension computes for it; 0 until one does.
 */
public class YSCEffortCalculationStruct {

	private YFS_Batch batch;
	/**
	 * Starts at 0, so an effort of 0 looks the same as no extension having set one.
	 */
	private long effort;

	/**
	 * The batch.
	 */
	public YFS_Batch getBatch() {
		return batch;
	}

	/**
	 * Sets the batch.
	 */
	public void setBatch(YFS_Batch batch) {
		this.batch = batch;
	}

	/**
	 * The effort in minutes.
	 */
	public long getEffort() {
		return effort;
	}

	/**
	 * Sets the effort in minutes.
	 */
	public void setEffort(long effort) {
		this.effort = effort;
	}
}
