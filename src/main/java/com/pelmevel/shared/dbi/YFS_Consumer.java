/*
 * Gives read access to a YFS_CONSUMER row, whose one accessor returns the BILLING_ADDRESS_KEY
 * column as a string.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_ConsumerDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_CONSUMER.
 */
public class YFS_Consumer extends YFCEntity<YFS_Consumer> {

	public YFCEntityDBHome<YFS_Consumer, ?> getDBHomeInstance() {
		return YFS_ConsumerDBHome.getInstance();
	}

	/** BILLING_ADDRESS_KEY. */
	public String getBilling_Address_Key() {
		return getString("BILLING_ADDRESS_KEY");
	}
}
