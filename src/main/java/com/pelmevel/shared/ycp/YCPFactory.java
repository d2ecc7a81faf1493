package com.pelmevel.shared.ycp;

import com.pelmevel.shared.dbclasses.YFS_CalendarDBHome;
import com.pelmevel.shared.dbclasses.YFS_Document_ParamsDBHome;
import com.pelmevel.shared.dbclasses.YFS_OrganizationDBHome;
import com.pelmevel.shared.dbclasses.YFS_Ship_NodeDBHome;
import com.pelmevel.shared.dbclasses.YFS_UserDBHome;
import com.pelmevel.shared.dbi.YFS_Calendar;
import com.pelmevel.shared.dbi.YFS_Document_Params;
import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.shared.dbi.YFS_Ship_Node;
import com.pelmevel.shared.dbi.YFS_User;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.util.YFCException;

/**
 * Finds the common master data the business code reads.
 */
public class YCPFactory {

	private static final YCPFactory INSTANCE = new YCPFactory();

	/**
	 * The single instance.
	 */
	public static YCPFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * The master-data lookups for a context: this factory, whose lookups read the database each
	 * time (nothing is kept between calls).
	 */
	public static YCPFactory getCache(YFSContext ctx) {
		// ctx is not read; every context gets the same instance.
		return INSTANCE;
	}

	/**
	 * The calendar with the key, or null.
	 */
	public YFS_Calendar getCalendar(YFSContext ctx, String calendarKey) {
		return YFS_CalendarDBHome.getInstance().selectWithPK(ctx, calendarKey);
	}

	/**
	 * The user with the key when one is given, else the user with the login id; YFS10001 when
	 * there is none (null when neither is given).
	 */
	public YFS_User getUser(YFSContext ctx, String loginId, String userKey) {
		YFS_User user = findUser(ctx, loginId, userKey);
		// When both are void this returns null without raising. The error names the user key when
		// one was given, else the login id, matching the lookup that ran.
		if (user == null && !(YFCObject.isVoid(loginId) && YFCObject.isVoid(userKey))) {
			YFCException ex = new YFCException("YFS10001");
			ex.setAttribute("TableName", "YFS_USER");
			ex.setAttribute(YFCObject.isVoid(userKey) ? "LoginID" : "UserKey", YFCObject.isVoid(userKey) ? loginId : userKey);
			throw ex;
		}
		return user;
	}

	/**
	 * The user with the key when one is given, else the user with the login id; null when there
	 * is none.
	 */
	public YFS_User findUser(YFSContext ctx, String loginId, String userKey) {
		// A key of only blanks counts as no key, and the login id is used instead.
		if (userKey != null && userKey.trim().length() > 0) {
			return YFS_UserDBHome.getInstance().selectWithPK(ctx, userKey);
		}
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendString("LOGINID", "=", loginId);
		return YFS_UserDBHome.getInstance().selectWithWhere(ctx, qb);
	}

	/**
	 * The ship node with the node code (SHIP_NODE), or null.
	 */
	public YFS_Ship_Node getShipNode(YFSContext ctx, String shipNode) {
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendString("SHIP_NODE", "=", shipNode);
		// Returns null when no row matches; this does not raise.
		return YFS_Ship_NodeDBHome.getInstance().selectWithWhere(ctx, qb);
	}

	/**
	 * The organization with the code; YFS10001 when there is none (null for a void code).
	 */
	public YFS_Organization getOrganization(YFSContext ctx, String organizationCode) {
		YFS_Organization org = findOrganization(ctx, organizationCode);
		// A void code returns null instead of raising.
		if (org == null && !YFCObject.isVoid(organizationCode)) {
			YFCException ex = new YFCException("YFS10001");
			ex.setAttribute("TableName", "YFS_ORGANIZATION");
			ex.setAttribute("OrganizationCode", organizationCode);
			throw ex;
		}
		return org;
	}

	/**
	 * The organization with the code, or null.
	 */
	public YFS_Organization findOrganization(YFSContext ctx, String organizationCode) {
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendString("ORGANIZATION_CODE", "=", organizationCode);
		return YFS_OrganizationDBHome.getInstance().selectWithWhere(ctx, qb);
	}

	/**
	 * The parameters of a document type (such as 0001); YFS10001 when the type is not defined.
	 */
	public YFS_Document_Params getDocument(YFSContext ctx, String documentType) {
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendString("DOCUMENT_TYPE", "=", documentType);
		YFS_Document_Params doc = YFS_Document_ParamsDBHome.getInstance().selectWithWhere(ctx, qb);
		// Unlike the other getters, this raises even for a void document type.
		if (doc == null) {
			YFCException ex = new YFCException("YFS10001");
			ex.setAttribute("TableName", "YFS_DOCUMENT_PARAMS");
			ex.setAttribute("DocumentType", documentType);
			throw ex;
		}
		return doc;
	}
}
