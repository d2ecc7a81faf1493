package com.pelmevel.ycp.core;

import com.pelmevel.shared.dbclasses.PLT_Api_TemplateDBHome;
import com.pelmevel.shared.dbi.PLT_Api_Template;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;

import java.util.List;

/**
 * The API templates stored in the database (PLT_API_TEMPLATE).
 */
public class DBTemplateUtil {

	/**
	 * The templates stored for an API: those of the organization, and with includeCommon those
	 * stored for no organization too.
	 */
	public static List<PLT_Api_Template> getAllTemplates(YFSContext ctx, String apiName, boolean includeCommon, String orgCode) {
		PLT_Api_TemplateDBHome home = PLT_Api_TemplateDBHome.getInstance();
		PLTQueryBuilder qb = new PLTQueryBuilder(home);
		qb.appendString("API_NAME", "=", apiName);
		// Example: with an org, that org's rows, plus rows with no org when includeCommon is set.
		// Without an org and with includeCommon, every row of the API. Without either, only rows
		// that have an org.
		if (!YFCObject.isVoid(orgCode)) {
			// The parentheses keep the OR from reaching past the API_NAME condition.
			qb.appendAND().appendOpenParenthesis().appendString("ORGANIZATION_CODE", "=", orgCode);
			if (includeCommon) {
				qb.appendOR().append(" ORGANIZATION_CODE IS NULL");
			}
			qb.appendCloseParenthesis();
		} else if (!includeCommon) {
			qb.appendAND().append(" ORGANIZATION_CODE IS NOT NULL");
		}
		// Integer.MAX_VALUE puts no cap on the row count.
		return home.listWithWhere(ctx, qb, Integer.MAX_VALUE);
	}
}
