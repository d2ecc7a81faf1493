package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.PLT_Auth_AnswerDBHome;
import com.pelmevel.shared.dbclasses.YFS_OrganizationDBHome;
import com.pelmevel.shared.dbclasses.YFS_Person_InfoDBHome;
import com.pelmevel.shared.dbclasses.YFS_Resource_PermissionDBHome;
import com.pelmevel.shared.dbclasses.YFS_UserDBHome;
import com.pelmevel.shared.dbclasses.YFS_User_DelegateDBHome;
import com.pelmevel.shared.dbclasses.YFS_User_Group_ListDBHome;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.shared.dbext.YSCUserCustomDBUtil;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ysc.customutil.YSCUserCustomDBUtilImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of YFS_USER.
 */
public class YFS_User extends YFCEntity<YFS_User> {

	/**
	 * Rows of YFS_USER are read and written through this home.
	 */
	public YFCEntityDBHome<YFS_User, ?> getDBHomeInstance() {
		return YFS_UserDBHome.getInstance();
	}

	/**
	 * A new row in the context.
	 */
	public static YFS_User newInstance(YFCDBContext ctx) {
		// The row is new in the given context and is not yet stored.
		return YFS_UserDBHome.getInstance().newEntityInstance(ctx);
	}

	/** USER_KEY. */
	public String getUser_Key() {
		return getString("USER_KEY");
	}

	/** LOGINID. */
	public String getLoginid() {
		return getString("LOGINID");
	}

	/** Sets LOGINID. */
	public void setLoginid(String value) {
		setColumnValue("LOGINID", value);
	}

	/** USERNAME. */
	public String getUsername() {
		return getString("USERNAME");
	}

	/** DISPLAY_USER_ID. */
	public String getDisplay_User_ID() {
		return getString("DISPLAY_USER_ID");
	}

	/** ORGANIZATION_KEY. */
	public String getOrganization_Key() {
		return getString("ORGANIZATION_KEY");
	}

	/** Sets ORGANIZATION_KEY. */
	public void setOrganization_Key(String value) {
		setColumnValue("ORGANIZATION_KEY", value);
	}

	/** PARENT_USER_KEY. */
	public String getParent_User_Key() {
		return getString("PARENT_USER_KEY");
	}

	/** DATA_SECURITY_GROUP_ID. */
	public String getData_Security_Group_Id() {
		return getString("DATA_SECURITY_GROUP_ID");
	}

	/** Sets DATA_SECURITY_GROUP_ID. */
	public void setData_Security_Group_Id(String value) {
		setColumnValue("DATA_SECURITY_GROUP_ID", value);
	}

	/** IS_CUSTOMER. */
	public String getIs_Customer() {
		return getString("IS_CUSTOMER");
	}

	/** Sets IS_CUSTOMER. */
	public void setIs_Customer(String value) {
		setColumnValue("IS_CUSTOMER", value);
	}

	/**
	 * The organization of the user (ORGANIZATION_KEY holds the organization code), or null.
	 */
	public YFS_Organization getOrganization() {
		// Only a null key skips the query. Any other value, empty included, is searched for.
		if (getOrganization_Key() == null) {
			return null;
		}
		com.pelmevel.yfc.dblayer.PLTQueryBuilder qb = new com.pelmevel.yfc.dblayer.PLTQueryBuilder();
		// The key is matched against ORGANIZATION_CODE rather than a primary key, so the
		// organization is found by its code. Each call queries again.
		qb.appendWHERE().appendString("ORGANIZATION_CODE", "=", getOrganization_Key());
		return YFS_OrganizationDBHome.getInstance().selectWithWhere(getDBContext(), qb);
	}

	/**
	 * Tells whether the user belongs to the hub organization DEFAULT.
	 */
	public boolean isHubUser() {
		// Comparing on the literal keeps this null-safe: a user with no organization key is not a
		// hub user.
		return "DEFAULT".equals(getOrganization_Key());
	}

	/**
	 * Tells whether the user's organization is a node.
	 */
	public boolean isNodeUser() {
		// Each call queries the organization. If no organization is found the user is not a node
		// user.
		YFS_Organization org = getOrganization();
		return org != null && org.isNode();
	}

	/**
	 * The user's group memberships (YFS_USER_GROUP_LIST rows of the user), in key order.
	 */
	public List<YFS_User_Group_List> getUser_Group_ListList() {
		PLTQueryBuilder qb = new PLTQueryBuilder(YFS_User_Group_ListDBHome.getInstance());
		qb.appendString("USER_KEY", "=", getUser_Key());
		// The home fills a list made here, so every call returns a fresh list the caller may
		// change.
		List<YFS_User_Group_List> list = new ArrayList<YFS_User_Group_List>();
		YFS_User_Group_ListDBHome.getInstance().listWithWhere(getDBContext(), qb, "USER_GROUP_LIST_KEY", list, 0);
		return list;
	}

	/**
	 * The contact address of the user (CONTACT_ADDRESS_KEY), or null.
	 */
	public YFS_Person_Info getContactPersonInfo() {
		String key = getString("CONTACT_ADDRESS_KEY");
		// Only a null key skips the select, and each call reads the row again.
		return key == null ? null : YFS_Person_InfoDBHome.getInstance().selectWithPK(getDBContext(), key);
	}

	/**
	 * The billing address of the user (BILLING_ADDRESS_KEY), or null.
	 */
	public YFS_Person_Info getBillingPersonInfo() {
		String key = getString("BILLING_ADDRESS_KEY");
		// Only a null key skips the select, and each call reads the row again.
		return key == null ? null : YFS_Person_InfoDBHome.getInstance().selectWithPK(getDBContext(), key);
	}

	/**
	 * The answers of the user to authentication questions (PLT_AUTH_ANSWER rows of the user), in
	 * key order.
	 */
	public List<PLT_Auth_Answer> getAuth_AnswerList() {
		PLTQueryBuilder qb = new PLTQueryBuilder(PLT_Auth_AnswerDBHome.getInstance());
		qb.appendString("USER_KEY", "=", getUser_Key());
		// The home fills a list made here, so every call returns a fresh list the caller may
		// change.
		List<PLT_Auth_Answer> list = new ArrayList<PLT_Auth_Answer>();
		PLT_Auth_AnswerDBHome.getInstance().listWithWhere(getDBContext(), qb, "AUTH_ANSWER_KEY", list, 0);
		return list;
	}

	/**
	 * Tells whether the user is logged in: the user has a YFS_USER_ACTIVITY row.
	 */
	public boolean isLoggedIn() {
		PLTQueryBuilder qb = new PLTQueryBuilder();
		// Activity rows are matched on the login id, not on USER_KEY, so renaming the login breaks
		// the link to existing activity rows.
		qb.appendString("USER_ID", "=", getLoginid());
		// Any matching row counts as logged in, whatever its other columns hold.
		return com.pelmevel.shared.dbclasses.YFS_User_ActivityDBHome.getInstance().countWithWhere(getDBContext(), qb) > 0;
	}

	/**
	 * The user's delegates (YFS_USER_DELEGATE rows of the user).
	 */
	public List<YFS_User_Delegate> getUserDelegateList() {
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendString("USER_KEY", "=", getUser_Key());
		return YFS_User_DelegateDBHome.getInstance().listWithWhere(getDBContext(), qb, 0);
	}

	/** The custom methods' implementation. */
	private static final YSCUserCustomDBUtil customUtil = new YSCUserCustomDBUtilImpl();

	/** IS_SUPERVISOR. */
	public String getIs_Supervisor() {
		return getString("IS_SUPERVISOR");
	}

	/** The users whose parent user is this one. */
	public List<YFS_User> getChildren() {
		PLTQueryBuilder qb = new PLTQueryBuilder();
		// Only direct children are listed. Users further down the parent chain are not included.
		qb.appendString("PARENT_USER_KEY", "=", getUser_Key());
		return YFS_UserDBHome.getInstance().listWithWhere(getDBContext(), qb, 0);
	}

	/**
	 * Tells whether one of the user's groups has permission on the resource
	 * (YFS_RESOURCE_PERMISSION); false for no resource.
	 */
	public boolean hasPermission(YFS_Resource resource) {
		// A null resource returns false without a query.
		if (resource == null) {
			return false;
		}
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendString("RESOURCE_KEY", "=", resource.getResource_Key());
		// This subquery widens the match to every group of the user, so a single permitted group
		// is enough.
		qb.appendAND().append("USERGROUP_KEY IN (SELECT USERGROUP_KEY FROM YFS_USER_GROUP_LIST WHERE");
		// The closing parenthesis ends the subquery opened above. Keep the USER_KEY condition
		// inside it, or the filter no longer restricts groups to this user.
		qb.appendString("USER_KEY", "=", getUser_Key()).append(")");
		// Any count above zero grants permission. Several permitted groups give the same result as
		// one.
		return YFS_Resource_PermissionDBHome.getInstance().countWithWhere(getDBContext(), qb) > 0;
	}

	/** Tells whether the user may override the data access policy. */
	public boolean hasOverridePermissions(YFSContext ctx) {
		return customUtil.hasOverridePermissions(this, ctx);
	}

	/** Tells whether the user's organization is a buyer. */
	public boolean isBuyerUser() {
		return customUtil.isBuyerUser(this);
	}

	/** Tells whether the user's organization is a seller. */
	public boolean isSellerUser() {
		return customUtil.isSellerUser(this);
	}

	/** Tells whether the user is a consumer (a contact of a customer not owned by an enterprise). */
	public boolean isConsumer(YFSContext ctx) {
		return customUtil.isConsumer(this, ctx);
	}

	/** Tells whether the user is in the anonymous group of the data access policy. */
	public boolean isAnonymousUser(YFSContext ctx) {
		return customUtil.isAnonymousUser(this, ctx);
	}

	/** Tells whether the user's organization is an enterprise. */
	public boolean isEnterpriseUser() {
		// Each call queries the organization. If no organization is found the user is not an
		// enterprise user.
		YFS_Organization org = getOrganization();
		return org != null && org.isEnterprise();
	}
}
