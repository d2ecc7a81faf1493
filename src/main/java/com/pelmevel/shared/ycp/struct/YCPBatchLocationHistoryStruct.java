package com.pelmevel.shared.ycp.struct;

import com.pelmevel.shared.dbi.YFS_Batch;

import java.util.List;

/**
 * What the extension points run before a batch is purged are handed: the batch and the list of
 * its location history rows (entities) that are to be purged with it, which extensions fill.
 */
public class YCPBatchLocationHistoryStruct {

	private YFS_Batch oBatch;
	/**
	 * A raw list of entities, null until set. It is held by reference, so rows an extension adds
	 * to it are seen by the caller.
	 */
	private List locationList;

	/**
	 * The batch being purged.
	 */
	public YFS_Batch getOBatch() {
		return oBatch;
	}

	/**
	 * Sets the batch being purged.
	 */
	public void setOBatch(YFS_Batch oBatch) {
		this.oBatch = oBatch;
	}

	/**
	 * The location history rows to purge.
	 */
	public List getLocationList() {
		return locationList;
	}

	/**
	 * Sets the location history rows to purge.
	 */
	public void setLocationList(List locationList) {
		this.locationList = locationList;
	}
}
