package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_User_Tran_ConstraintsDBHome;
import com.pelmevel.shared.dbclasses.YFS_User_Tran_ConstraintsDBHome;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A row of YFS_USER_TRAN_CONSTRAINTS.
 */
public class YFS_User_Tran_Constraints extends YFCEntity<YFS_User_Tran_Constraints> {

	public YFCEntityDBHome<YFS_User_Tran_Constraints, ?> getDBHomeInstance() {
		return YFS_User_Tran_ConstraintsDBHome.getInstance();
	}

	/**
	 * A new row in the context.
	 */
	public static YFS_User_Tran_Constraints newInstance(YFCDBContext ctx) {
		// The row is new in the given context and is not yet stored.
		return YFS_User_Tran_ConstraintsDBHome.getInstance().newEntityInstance(ctx);
	}

	/** USER_TRAN_CONSTRAINTS_KEY. */
	public String getUser_Tran_Constraints_Key() {
		return getString("USER_TRAN_CONSTRAINTS_KEY");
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

	/** TASK_TYPE. */
	public String getTask_Type() {
		return getString("TASK_TYPE");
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
	 * The XML names of the table's columns.
	 */
	public static Set getXMLAttributeNames() {
		// LinkedHashSet keeps the attributes' own order and lets a repeated XML name appear only
		// once.
		Set<String> names = new LinkedHashSet<String>();
		for (com.pelmevel.tools.entityguru.generator.Attribute a : YFS_User_Tran_ConstraintsDBHome.getInstance().getEntity().allAttributes()) {
			names.add(a.getXMLName());
		}
		return names;
	}

	/**
	 * The XML names of extended columns; the table has none.
	 */
	public static Set getXMLExtendedAttributeNames() {
		// Callers get null rather than an empty set, so they must test for null before iterating.
		return null;
	}

	/**
	 * The Java type of an XML attribute's values: Double for numbers, YDate for dates, else
	 * String; null for no attribute.
	 */
	public static Class getAttributeType(String xmlName) {
		// An XML name that is not known to the table yields null here, and null is returned.
		com.pelmevel.tools.entityguru.generator.Attribute a = YFS_User_Tran_ConstraintsDBHome.getInstance().getAttribute(xmlName);
		if (a == null) {
			return null;
		}
		// Numeric is tested before timestamp, so an attribute flagged as both maps to Double.
		return a.isNumeric() ? Double.class : a.isTimestamp() ? com.pelmevel.yfc.date.YDate.class : String.class;
	}
}
