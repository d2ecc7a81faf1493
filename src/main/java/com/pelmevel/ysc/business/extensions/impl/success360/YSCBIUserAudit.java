/*
 * Reports how many users belong to the BI_USER user group as a single metric named "BIUsers".
 * getMetricNames advertises that one name, getMetrics counts matching rows in the user group list
 * table, and isTimebound returns false, so the date argument is ignored.
 */
package com.pelmevel.ysc.business.extensions.impl.success360;

import com.ibm.sterling.afc.services.provider.success360.MetricExtractionExtension;
import com.ibm.sterling.afc.services.provider.success360.struct.Metric;
import com.ibm.sterling.afc.services.provider.success360.struct.MetricsBuffer;
import com.pelmevel.shared.dbclasses.YFS_User_Group_ListDBHome;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.date.YDate;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class YSCBIUserAudit implements MetricExtractionExtension {

	private static YFCLogCategory cat = YFCLogCategory.instance(YSCBIUserAudit.class);
	private static final String metricName = "BIUsers";

	public YSCBIUserAudit() {
        super();
    }

	@Override
	public List<String> getMetricNames() {
		return new ArrayList<String>(Arrays.asList(metricName));
	}

	public MetricsBuffer getMetrics(YFSContext ctx, YDate date) {
		MetricsBuffer metricsBuffer = new MetricsBuffer();
        int users=0;
		try {
			PLTQueryBuilder plt = new PLTQueryBuilder();
			plt.append("USERGROUP_KEY='BI_USER'");
			users=YFS_User_Group_ListDBHome.getInstance().countWithWhere(ctx, plt);
		} catch(Exception e) {
			cat.error(e);
		}
		metricsBuffer.append(new Metric(metricName, users));
		return metricsBuffer;
	}

	@Override
	public boolean isTimebound() {
		return false;
	}
}
