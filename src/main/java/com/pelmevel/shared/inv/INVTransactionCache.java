package com.pelmevel.shared.inv;

import com.pelmevel.shared.dbclasses.YFS_Res_Pool_Consmptn_DtlsDBHome;
import com.pelmevel.shared.dbi.YFS_Res_Pool_Capcty_Consmptn;
import com.pelmevel.shared.dbi.YFS_Res_Pool_Consmptn_Dtls;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.date.YDate;
import com.pelmevel.yfc.date.YTime;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The inventory module's cache of one transaction: resource-pool consumption details read or
 * made in the transaction, changed in memory and written once by
 * persistCachedResPoolConsmptnDtls.
 */
public class INVTransactionCache {

	/** The details known to the transaction, by detail key. */
	private final Map<String, YFS_Res_Pool_Consmptn_Dtls> consmptnDtls = new LinkedHashMap<String, YFS_Res_Pool_Consmptn_Dtls>();

	/**
	 * The details of every pool on the consumption date: those stored, read once into the cache,
	 * and those made in the transaction.
	 */
	public List getResPoolConsmptnDtlsForConsumptionDate(YFSContext ctx, YDate consumptionDate) {
		// Selects stored details whose CONSUMPTION_DATE equals the given date.
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendYDate("CONSUMPTION_DATE", "=", consumptionDate);
		// Integer.MAX_VALUE as the limit reads every matching row.
		for (YFS_Res_Pool_Consmptn_Dtls stored : YFS_Res_Pool_Consmptn_DtlsDBHome.getInstance().listWithWhere(ctx, qb, Integer.MAX_VALUE)) {
			// putIfAbsent keeps a detail that is already cached, so changes made in memory earlier
			// in the transaction are not replaced by the stored copy.
			consmptnDtls.putIfAbsent(stored.getRes_Pool_Consmptn_Dtls_Key(), stored);
		}
		List result = new ArrayList();
		// The whole cache is filtered, not just the rows read above. Details made in the
		// transaction for this date are included, and details of other dates are left out. A
		// detail with no date is never returned.
		for (YFS_Res_Pool_Consmptn_Dtls d : consmptnDtls.values()) {
			if (d.getConsumption_Date() != null && YDate.newDate(d.getConsumption_Date()).equals(YDate.newDate(consumptionDate))) {
				result.add(d);
			}
		}
		return result;
	}

	/**
	 * The cached detail of the pool, date and reservation, else a new one (with a new capacity
	 * consumption of the pool for the date and slot times) holding no capacity yet. Order and
	 * work-order references are kept on neither; only planned tasks consume here.
	 */
	public YFS_Res_Pool_Consmptn_Dtls getResPoolConsmptnDtlsFromCachedList(YFSContext ctx, String resourcePoolKey, String resourceId,
			String resourceKey, YDate consumptionDate, YTime startTime, YTime endTime, String reservationId, String orderHeaderKey,
			String orderLineKey, Object apptKey, String workOrderKey, long apptSeq, String workOrderApptKey, boolean isSlotBased,
			boolean isOverriddenCapacity) {
		// A match needs the same reservation id, the same pool key on the parent consumption and
		// the same date; two null dates count as equal. The first match in insertion order wins.
		for (YFS_Res_Pool_Consmptn_Dtls d : consmptnDtls.values()) {
			if (YFCObject.equals(d.getReservation_Id(), reservationId)
					&& YFCObject.equals(d.getResPoolCapctyConsmptn().getResource_Pool_Key(), resourcePoolKey)
					&& (d.getConsumption_Date() == null ? consumptionDate == null
							: consumptionDate != null && YDate.newDate(d.getConsumption_Date()).equals(YDate.newDate(consumptionDate)))) {
				return d;
			}
		}
		// With no match, a new parent consumption with its own key is made. It is not shared with
		// other new details of the same pool and date.
		YFS_Res_Pool_Capcty_Consmptn parent = YFS_Res_Pool_Capcty_Consmptn.newInstance(ctx);
		parent.setColumnValue("RES_POOL_CAPCTY_CONSMPTN_KEY", com.pelmevel.yfc.dblayer.YFCEntityDBHome.createKey());
		parent.setColumnValue("RESOURCE_POOL_KEY", resourcePoolKey);
		parent.setColumnValue("CONSUMPTION_DATE", consumptionDate);
		parent.setColumnValue("START_TIME", startTime);
		parent.setColumnValue("END_TIME", endTime);
		parent.setColumnValue("IS_SLOT_BASED", isSlotBased ? "Y" : "N");
		parent.setColumnValue("IS_OVERRIDDEN_CAPACITY", isOverriddenCapacity ? "Y" : "N");
		YFS_Res_Pool_Consmptn_Dtls d = YFS_Res_Pool_Consmptn_Dtls.newInstance(ctx);
		d.setColumnValue("RES_POOL_CONSMPTN_DTLS_KEY", com.pelmevel.yfc.dblayer.YFCEntityDBHome.createKey());
		// The parent is linked both by key and as an object (below), so persist can reach it and
		// insert it first.
		d.setColumnValue("RES_POOL_CAPCTY_CONSMPTN_KEY", parent.getRes_Pool_Capcty_Consmptn_Key());
		d.setColumnValue("RESERVATION_ID", reservationId);
		d.setColumnValue("CONSUMPTION_DATE", consumptionDate);
		// Starts at zero; adjustCachedResPoolConsmptnDtls adds to it.
		d.setConsumed_Capacity(0);
		d.setResPoolCapctyConsmptn(parent);
		// Cached so that a later lookup with the same reservation, pool and date returns this
		// detail instead of making another.
		consmptnDtls.put(d.getRes_Pool_Consmptn_Dtls_Key(), d);
		return d;
	}

	/**
	 * Adds the capacities (by capacity UOM) to the cached detail; a detail without a UOM takes
	 * the first one given.
	 */
	public void adjustCachedResPoolConsmptnDtls(YFSContext ctx, YFS_Res_Pool_Consmptn_Dtls dtls, Map capacities) {
		// Entries are taken in the map's iteration order.
		for (Iterator i = capacities.entrySet().iterator(); i.hasNext();) {
			Map.Entry e = (Map.Entry) i.next();
			String uom = (String) e.getKey();
			// Only the first entry fills a missing UOM. Example: a detail with no UOM and
			// capacities HOURS=2 then UNITS=3 gets CAPACITY_UOM HOURS and 2 is added; UNITS is
			// skipped.
			if (YFCObject.isVoid(dtls.getCapacity_Uom())) {
				dtls.setColumnValue("CAPACITY_UOM", uom);
			}
			// An entry with a void UOM is always added. Values must be Numbers; any other type
			// raises ClassCastException.
			if (YFCObject.equals(dtls.getCapacity_Uom(), uom) || YFCObject.isVoid(uom)) {
				dtls.setConsumed_Capacity(dtls.getConsumed_Capacity() + ((Number) e.getValue()).doubleValue());
			}
		}
		// A detail passed in that is not yet cached is added, so persist writes it. A cached one
		// keeps its place.
		consmptnDtls.putIfAbsent(dtls.getRes_Pool_Consmptn_Dtls_Key(), dtls);
	}

	/**
	 * Writes the cached details: new ones (and their new capacity consumptions) are inserted,
	 * read ones updated.
	 */
	public void persistCachedResPoolConsmptnDtls(YFSContext ctx) {
		// Written in cache insertion order, one row at a time.
		for (YFS_Res_Pool_Consmptn_Dtls d : consmptnDtls.values()) {
			if (d.isNewRecord()) {
				YFS_Res_Pool_Capcty_Consmptn parent = d.getResPoolCapctyConsmptn();
				// The parent is inserted before the detail that refers to it by key. A parent that
				// is already stored is not inserted again.
				if (parent.isNewRecord()) {
					parent.insert();
				}
				d.insert();
			} else {
				// Every read detail is updated, whether or not it was changed.
				d.update();
			}
		}
	}
}
