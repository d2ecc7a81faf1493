package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Customer_GradeDBHome;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_CUSTOMER_GRADE.
 */
public class YFS_Customer_Grade extends YFCEntity<YFS_Customer_Grade> {

	public YFCEntityDBHome<YFS_Customer_Grade, ?> getDBHomeInstance() {
		return YFS_Customer_GradeDBHome.getInstance();
	}

	/**
	 * A new row in the context.
	 */
	public static YFS_Customer_Grade newInstance(YFCDBContext ctx) {
		return YFS_Customer_GradeDBHome.getInstance().newEntityInstance(ctx);
	}

	/** ORGANIZATION_CODE. */
	public String getOrganization_Code() {
		return getString("ORGANIZATION_CODE");
	}

	/** Sets ORGANIZATION_CODE. */
	public void setOrganization_Code(String value) {
		setColumnValue("ORGANIZATION_CODE", value);
	}

	/** GRADE_CODE. */
	public String getGrade_Code() {
		return getString("GRADE_CODE");
	}

	/** Sets GRADE_CODE. */
	public void setGrade_Code(String value) {
		setColumnValue("GRADE_CODE", value);
	}

	/** MAXIMUM_RATING, or null when not set. */
	public Double getMaximum_Rating() {
		// Checked for null first so a missing rating comes back as null instead of whatever
		// getDouble returns for no value.
		return getColumnValue("MAXIMUM_RATING") == null ? null : getDouble("MAXIMUM_RATING");
	}

	/** Sets MAXIMUM_RATING. */
	public void setMaximum_Rating(Double value) {
		// BigDecimal.valueOf goes through the double's shortest decimal form, so 0.1 is stored as
		// 0.1 and not its binary expansion.
		setColumnValue("MAXIMUM_RATING", value == null ? null : java.math.BigDecimal.valueOf(value));
	}

	/** MINIMUM_RATING, or null when not set. */
	public Double getMinimum_Rating() {
		return getColumnValue("MINIMUM_RATING") == null ? null : getDouble("MINIMUM_RATING");
	}

	/** Sets MINIMUM_RATING. */
	public void setMinimum_Rating(Double value) {
		setColumnValue("MINIMUM_RATING", value == null ? null : java.math.BigDecimal.valueOf(value));
	}

	/** The organization of the grade, or null when it does not exist. */
	public YFS_Organization getOrganization() {
		// The cast holds only when the grade was read in a YFSContext.
		return getOrganization_Code() == null ? null : YCPFactory.getInstance().findOrganization((YFSContext) getDBContext(), getOrganization_Code());
	}

	/** The same grade: the same class and primary key. */
	public boolean equals(Object o) {
		// A grade with no primary key equals no object, not even itself, and hashCode gives it 0.
		return o instanceof YFS_Customer_Grade && getPrimaryKey() != null && getPrimaryKey().equals(((YFS_Customer_Grade) o).getPrimaryKey());
	}

	/** The hash of the primary key. */
	public int hashCode() {
		return getPrimaryKey() == null ? 0 : getPrimaryKey().hashCode();
	}
}
