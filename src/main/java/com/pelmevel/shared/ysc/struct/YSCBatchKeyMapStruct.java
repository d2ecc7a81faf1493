package com.pelmevel.shared.ysc.struct;

import com.pelmevel.shared.dbi.YFS_Batch;

import java.util.Map;

/**
 * What the add-attribute-to-batch-key-map extension point is handed: the batch and its key map,
 * which an extension may add to or replace.
 */
public class YSCBatchKeyMapStruct {

	/**
	 * The setter stores the map as given, without copying it, so an extension's additions reach
	 * whoever holds the same map.
	 */
	private Map keyMap;
	private YFS_Batch batch;

	/**
	 * The key map of the batch.
	 */
	public Map getKeyMap() {
		return keyMap;
	}

	/**
	 * Sets the key map of the batch.
	 */
	public void setKeyMap(Map keyMap) {
		this.keyMap = keyMap;
	}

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
}
