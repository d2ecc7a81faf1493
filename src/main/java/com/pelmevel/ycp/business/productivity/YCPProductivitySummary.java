package com.pelmevel.ycp.business.productivity;

import com.pelmevel.shared.dbclasses.YFS_ProductivityDBHome;
import com.pelmevel.shared.dbi.YFS_Productivity;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Sums the productivity records of users and converts time-format input (hh:mm) of productivity
 * types into minutes.
 */
public class YCPProductivitySummary {

	private static YFCLogCategory cat = YFCLogCategory.instance(YCPProductivitySummary.class);

	private YFSContext ctx;

	/**
	 * A summary working in the context.
	 */
	public YCPProductivitySummary(YFSContext ctx) {
		this.ctx = ctx;
	}

	/**
	 * The productivity summary of the input.
	 * <p>
	 * The attributes of the input root pick the productivity records as a list of them would
	 * (UserId, OrganizationCode, ProductivityType, StartTimeStamp with its QryType and From/To
	 * bounds, ...). The output holds one ProductivitySummary per user of those records, in order
	 * of first appearance, with the number of records (NoOfRecords) and the minutes they cover
	 * (TotalMins, the sum of end minus start of each record that has both).
	 */
	public YFCDocument getProductivitySummary(YFCDocument inDoc) {
		YFCElement inElem = inDoc.getDocumentElement();
		PLTQueryBuilder qb = new PLTQueryBuilder(YFS_ProductivityDBHome.getInstance());
		qb.appendQueryBuilder(YFS_ProductivityDBHome.getInstance().getWhereClausePS(inElem));
		// Integer.MAX_VALUE reads every matching record.
		List<YFS_Productivity> records = YFS_ProductivityDBHome.getInstance().listWithWhere(ctx, qb, Integer.MAX_VALUE);

		// Insertion order keeps users in order of first appearance. Each value holds the record
		// count and the minutes, updated in place.
		Map<String, double[]> totals = new LinkedHashMap<String, double[]>();
		for (YFS_Productivity oProd : records) {
			Object user = oProd.getAttrForXMLName("UserId");
			// Records without a user are grouped under an empty UserId.
			String userId = user == null ? "" : user.toString().trim();
			double[] total = totals.get(userId);
			if (total == null) {
				total = new double[2];
				totals.put(userId, total);
			}
			total[0]++;
			Object start = oProd.getAttrForXMLName("StartTimeStamp");
			Object end = oProd.getAttrForXMLName("EndTimeStamp");
			// A record missing either timestamp is still counted but adds no minutes.
			if (start instanceof Date && end instanceof Date) {
				// For example, 08:00 to 09:30 is 5,400,000 ms, which is 90.0 minutes.
				total[1] += (((Date) end).getTime() - ((Date) start).getTime()) / 60000.0;
			}
		}
		if (cat.isDebugEnabled()) {
			cat.debug(records.size() + " productivity records of " + totals.size() + " users");
		}

		YFCDocument outDoc = YFCDocument.createDocument("ProductivitySummaryList");
		YFCElement outElem = outDoc.getDocumentElement();
		for (Map.Entry<String, double[]> e : totals.entrySet()) {
			YFCElement summary = outElem.createChild("ProductivitySummary");
			summary.setAttribute("UserId", e.getKey());
			summary.setAttribute("NoOfRecords", (long) e.getValue()[0]);
			summary.setAttribute("TotalMins", e.getValue()[1]);
		}
		return outDoc;
	}

	/**
	 * Rewrites, on the element, every minutes or time attribute (a name holding "Mins" or "Time")
	 * given as hh:mm or hh:mm:ss into its number of minutes ("01:30" becomes 90).
	 */
	public void handleInputInTimeFormat(YFCElement elem) {
		if (elem == null) {
			return;
		}
		// A copy is walked, so rewriting attributes in the loop never changes the map being
		// iterated.
		for (Map.Entry<String, String> a : new java.util.LinkedHashMap<String, String>(elem.getAttributes()).entrySet()) {
			String name = a.getKey();
			String value = a.getValue();
			// The name test is case sensitive, and values without a colon are left as they are.
			if (value == null || value.indexOf(':') < 0 || (name.indexOf("Mins") < 0 && name.indexOf("Time") < 0)) {
				continue;
			}
			String[] parts = value.trim().split(":");
			try {
				double mins = Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
				if (parts.length > 2) {
					// For example, "01:30:30" gives 90 + 30/60 = 90.5.
					mins += Integer.parseInt(parts[2].trim()) / 60.0;
				}
				// Whole numbers are written without a fraction, so "01:30" becomes "90", not
				// "90.0".
				String text = mins == Math.floor(mins) ? String.valueOf((long) mins) : String.valueOf(mins);
				elem.setAttribute(name, text);
				if (cat.isDebugEnabled()) {
					cat.debug(name + " " + value + " -> " + text + " minutes");
				}
			} catch (NumberFormatException e) {
				// not a time: left as given, the entity layer reports it
			}
		}
	}
}
