package com.pelmevel.shared.ycs;

import com.pelmevel.shared.dbclasses.YCS_Manifest_Ups_DtlDBHome;
import com.pelmevel.shared.dbi.YCS_Manifest_Ups_Dtl;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.gdpr.YCPGDPRDataManager;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The carrier manifests. A UPS manifest detail (YCS_MANIFEST_UPS_DTL) copies the ship-to
 * address of its package; SHIP_TO_KEY names that person info.
 */
public class YCSManifest {

	/**
	 * Applies a personal-data request to the manifest details of the person infos of the map
	 * (its YFS_PERSON_INFO entry). DELETE masks their configured personal attributes; RESTRICT
	 * and UNRESTRICT add their keys to the map under YCS_MANIFEST_UPS_DTL, so the caller records
	 * or removes their restrictions with the others.
	 */
	public void manageDataForGDPR(YFSContext ctx, YFCDocument inDoc, YFCDocument outDoc,
			Map<String, List<String>> gdprDataMap, String action) {
		List<String> personInfoKeyList = gdprDataMap.get("YFS_PERSON_INFO");
		// With no person infos there are no manifest details to touch, so nothing is read or added
		// to the map.
		if (personInfoKeyList == null || personInfoKeyList.isEmpty()) {
			return;
		}
		YCS_Manifest_Ups_DtlDBHome dbHome = YCS_Manifest_Ups_DtlDBHome.getInstance();
		PLTQueryBuilder qb = new PLTQueryBuilder(dbHome);
		qb.appendStringForIN("SHIP_TO_KEY", personInfoKeyList);
		// Integer.MAX_VALUE as the row limit reads every detail of those person infos.
		List<YCS_Manifest_Ups_Dtl> details = dbHome.listWithWhere(ctx, qb, Integer.MAX_VALUE);
		if ("DELETE".equals(action)) {
			for (YCS_Manifest_Ups_Dtl detail : details) {
				YCPGDPRDataManager.setEntityAttributesToBlank(ctx, detail, dbHome, "YCS_MANIFEST_UPS_DTL");
			}
			dbHome.executeBatch(ctx);
		} else if (("RESTRICT".equals(action) || "UNRESTRICT".equals(action)) && !details.isEmpty()) {
			List<String> keys = new ArrayList<String>();
			for (YCS_Manifest_Ups_Dtl detail : details) {
				keys.add(detail.getManifest_Ups_Dtl_Key());
			}
			// This replaces any list already under this key.
			gdprDataMap.put("YCS_MANIFEST_UPS_DTL", keys);
		}
	}
}
