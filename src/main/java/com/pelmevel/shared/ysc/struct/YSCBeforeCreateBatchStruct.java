package com.pelmevel.shared.ysc.struct;

import com.pelmevel.shared.dbi.YFS_Batch;
import com.pelmevel.yfc.dom.YFCElement;

/**
 * What the before-create-batch extension point is handed: the Batch element the user exit
 * returned and the batch built from it, which an extension may replace.
 */
public class YSCBeforeCreateBatchStruct {

	private YFCElement rootElement;
	/**
	 * Both fields are null until set. The struct keeps references, so edits to the element or the
	 * batch are seen by the caller.
	 */
	private YFS_Batch ueBatch;

	/**
	 * The Batch element returned by the user exit.
	 */
	public YFCElement getRootElement() {
		return rootElement;
	}

	/**
	 * Sets the Batch element returned by the user exit.
	 */
	public void setRootElement(YFCElement rootElement) {
		this.rootElement = rootElement;
	}

	/**
	 * The batch that will be saved.
	 */
	public YFS_Batch getUEBatch() {
		return ueBatch;
	}

	/**
	 * Sets the batch that will be saved.
	 */
	public void setUEBatch(YFS_Batch ueBatch) {
		this.ueBatch = ueBatch;
	}
}
