package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Auto_User_ConstraintsDBHome;
import com.pelmevel.shared.dbclasses.YFS_UserDBHome;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_AUTO_USER_CONSTRAINTS.
 */
public class YFS_Auto_User_Constraints extends YFCEntity<YFS_Auto_User_Constraints> {

	public YFCEntityDBHome<YFS_Auto_User_Constraints, ?> getDBHomeInstance() {
		return YFS_Auto_User_ConstraintsDBHome.getInstance();
	}

	/**
	 * A new row in the context.
	 */
	public static YFS_Auto_User_Constraints newInstance(YFCDBContext ctx) {
		return YFS_Auto_User_ConstraintsDBHome.getInstance().newEntityInstance(ctx);
	}

	/** AUTO_USER_CONSTRAINTS_KEY. */
	public String getAuto_User_Constraints_Key() {
		return getString("AUTO_USER_CONSTRAINTS_KEY");
	}

	/** ASSIGNED_TO_USER_ID. */
	public String getAssigned_To_User_Id() {
		return getString("ASSIGNED_TO_USER_ID");
	}

	/** Sets ASSIGNED_TO_USER_ID. */
	public void setAssigned_To_User_Id(String value) {
		setColumnValue("ASSIGNED_TO_USER_ID", value);
	}

	/** ORGANIZATION_CODE. */
	public String getOrganization_Code() {
		return getString("ORGANIZATION_CODE");
	}

	/** Sets ORGANIZATION_CODE. */
	public void setOrganization_Code(String value) {
		setColumnValue("ORGANIZATION_CODE", value);
	}

	/** TASK_TYPE. */
	public String getTask_Type() {
		return getString("TASK_TYPE");
	}

	/** Sets TASK_TYPE. */
	public void setTask_Type(String value) {
		setColumnValue("TASK_TYPE", value);
	}

	/** ACTIVE_FLAG. */
	public String getActive_Flag() {
		return getString("ACTIVE_FLAG");
	}

	/** Sets ACTIVE_FLAG. */
	public void setActive_Flag(String value) {
		setColumnValue("ACTIVE_FLAG", value);
	}

	/**
	 * The user holding the constraint (by login id), or null.
	 */
	public YFS_User getUser() {
		com.pelmevel.yfc.dblayer.PLTQueryBuilder qb = new com.pelmevel.yfc.dblayer.PLTQueryBuilder();
		// The user is matched on LOGINID, not on a user key, so the assigned ID must hold a login
		// id.
		qb.appendString("LOGINID", "=", getAssigned_To_User_Id());
		// The user is queried on every call; nothing is kept between calls.
		return YFS_UserDBHome.getInstance().selectWithWhere(getDBContext(), qb);
	}

	/**
	 * The Java type of an XML attribute's values: Double for numbers, YDate for dates, else
	 * String; null for no attribute.
	 */
	public static Class getAttributeType(String xmlName) {
		// Looks the XML name up in this table's home; a name the home does not know gives null
		// below.
		com.pelmevel.tools.entityguru.generator.Attribute a = YFS_Auto_User_ConstraintsDBHome.getInstance().getAttribute(xmlName);
		if (a == null) {
			return null;
		}
		// Every number maps to Double whatever its scale, so an integer column also reports
		// Double; timestamps map to YDate, and everything else to String.
		return a.isNumeric() ? Double.class : a.isTimestamp() ? com.pelmevel.yfc.date.YDate.class : String.class;
	}
}
