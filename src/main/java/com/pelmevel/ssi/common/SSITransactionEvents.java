/*
 * Names one index notification transaction and one failure event.
 */
package com.pelmevel.ssi.common;

public interface SSITransactionEvents {

	public static final String YFS_TRAN_SSI_INDEX_NOTIFICATION = "SSI_INDEX_NOTIFICATION";
	public static final String YFS_EVENT_BEFORE_FAILURE = "ON_FAILURE";

}
