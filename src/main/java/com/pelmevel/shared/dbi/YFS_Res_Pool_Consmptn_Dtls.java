package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Res_Pool_Capcty_ConsmptnDBHome;
import com.pelmevel.shared.dbclasses.YFS_Res_Pool_Consmptn_DtlsDBHome;
import com.pelmevel.shared.dbi.YFS_Res_Pool_Capcty_Consmptn;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_RES_POOL_CONSMPTN_DTLS.
 */
public class YFS_Res_Pool_Consmptn_Dtls extends YFCEntity<YFS_Res_Pool_Consmptn_Dtls> {

	public YFCEntityDBHome<YFS_Res_Pool_Consmptn_Dtls, ?> getDBHomeInstance() {
		return YFS_Res_Pool_Consmptn_DtlsDBHome.getInstance();
	}

	/**
	 * A new row in the context.
	 */
	public static YFS_Res_Pool_Consmptn_Dtls newInstance(YFCDBContext ctx) {
		return YFS_Res_Pool_Consmptn_DtlsDBHome.getInstance().newEntityInstance(ctx);
	}

	/** RES_POOL_CAPCTY_CONSMPTN_KEY. */
	public String getRes_Pool_Capcty_Consmptn_Key() {
		return getString("RES_POOL_CAPCTY_CONSMPTN_KEY");
	}

	/** CAPACITY_UOM. */
	public String getCapacity_Uom() {
		return getString("CAPACITY_UOM");
	}

	/** CONSUMED_CAPACITY. */
	public double getConsumed_Capacity() {
		return getDouble("CONSUMED_CAPACITY");
	}

	/** Sets CONSUMED_CAPACITY. */
	public void setConsumed_Capacity(double value) {
		// Stores BigDecimal.valueOf(value), which is built from the double's shortest decimal
		// text, so 0.1 is stored as 0.1 rather than its exact binary value. NaN or an infinity
		// throws NumberFormatException.
		setColumnValue("CONSUMED_CAPACITY", java.math.BigDecimal.valueOf(value));
	}

	/** RES_POOL_CONSMPTN_DTLS_KEY. */
	public String getRes_Pool_Consmptn_Dtls_Key() {
		return getString("RES_POOL_CONSMPTN_DTLS_KEY");
	}

	/** RESERVATION_ID. */
	public String getReservation_Id() {
		return getString("RESERVATION_ID");
	}

	/** CONSUMPTION_DATE. */
	public YTimestamp getConsumption_Date() {
		return getTimestamp("CONSUMPTION_DATE");
	}

	/** The capacity consumption this detail belongs to: the one set in memory, else the stored one. */
	public YFS_Res_Pool_Capcty_Consmptn getResPoolCapctyConsmptn() {
		// A lookup happens only while the field is null. A parent found once is reused even if the
		// key column changes later, and a parent that is not found is looked up again on every
		// call.
		if (resPoolCapctyConsmptn == null) {
			resPoolCapctyConsmptn = YFS_Res_Pool_Capcty_ConsmptnDBHome.getInstance().selectWithPK(getDBContext(), getRes_Pool_Capcty_Consmptn_Key());
		}
		return resPoolCapctyConsmptn;
	}

	/** Sets the capacity consumption this detail belongs to. */
	public void setResPoolCapctyConsmptn(YFS_Res_Pool_Capcty_Consmptn parent) {
		// Replaces the cached parent without touching RES_POOL_CAPCTY_CONSMPTN_KEY, so the two can
		// disagree. Passing null makes the next get read from the database.
		this.resPoolCapctyConsmptn = parent;
	}

	private YFS_Res_Pool_Capcty_Consmptn resPoolCapctyConsmptn;

	/** The capacity consumed in the UOM: the consumed capacity when the UOM is the detail's (or void), else 0. */
	public double getCurrentCapacity(String uom) {
		// A null uom always matches. For example, with UOM "EA" and 5 consumed, "EA" or null gives
		// 5 and "CS" gives 0. The equals check is case-sensitive, and a null detail UOM matches
		// only a null uom.
		return uom == null || uom.equals(getCapacity_Uom()) ? getConsumed_Capacity() : 0;
	}
}
