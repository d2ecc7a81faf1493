/*
 * Represents one YFS_NODE_SERVICE_PICKUP_DOW row as a YSCEffectivePeriod: it reads the carrier
 * service code and turns the EFFECTIVE_FROM_DATE and EFFECTIVE_TO_DATE timestamps into YDate
 * values.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Node_Service_Pickup_DowDBHome;
import com.pelmevel.shared.dbi.YFS_Calendar;
import com.pelmevel.shared.ysc.util.YSCEffectivePeriod;
import com.pelmevel.yfc.date.YDate;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_NODE_SERVICE_PICKUP_DOW.
 */
public class YFS_Node_Service_Pickup_Dow extends YFCEntity<YFS_Node_Service_Pickup_Dow> implements YSCEffectivePeriod {

	public YFCEntityDBHome<YFS_Node_Service_Pickup_Dow, ?> getDBHomeInstance() {
		return YFS_Node_Service_Pickup_DowDBHome.getInstance();
	}

	/** CARRIER_SERVICE_CODE. */
	public String getCarrier_Service_Code() {
		return getString("CARRIER_SERVICE_CODE");
	}

	/** EFFECTIVE_FROM_DATE. */
	public YDate getEffective_From_Date() {
		// A missing timestamp yields a null date instead of a call on null; otherwise getYDate
		// supplies the date.
		YTimestamp ts = getTimestamp("EFFECTIVE_FROM_DATE");
		return ts == null ? null : ts.getYDate();
	}

	/** EFFECTIVE_TO_DATE. */
	public YDate getEffective_To_Date() {
		YTimestamp ts = getTimestamp("EFFECTIVE_TO_DATE");
		return ts == null ? null : ts.getYDate();
	}

	/** The pickup schedule has no calendar of its own. */
	public YFS_Calendar getDynamicCalendar(String sType) {
		// Always null, whatever sType is.
		return null;
	}
}
