/*
 * Validates a customer grade before it is inserted or updated. validateAndDefaultData runs first
 * and fills null ratings with 0.0, so validateOverlap can compare ratings without null checks.
 * Either step rejects the grade by throwing a YFCException with a message code and attributes
 * describing the conflict.
 */
package com.pelmevel.ysc.business.extensions.impl.ysc;

import com.pelmevel.shared.dbclasses.YFS_Customer_GradeDBHome;
import com.pelmevel.shared.dbi.YFS_Customer_Grade;
import com.pelmevel.shared.ycp.YCPExtension;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.util.YFCException;

import java.util.Iterator;
import java.util.List;

public class YSCBeforeInsertOrUpdateCustomerGradeEP implements YCPExtension {

	public YSCBeforeInsertOrUpdateCustomerGradeEP() { }

	@Override
	public void contribute(YFSContext oEnv, String strExtnPoint, Object oObject) {
		// The cast is unchecked, so the caller must pass a YFS_Customer_Grade; any other object
		// raises ClassCastException.
		YFS_Customer_Grade oGrade = (YFS_Customer_Grade)oObject;
		validateAndDefaultData(oEnv, oGrade);
		validateOverlap(oEnv, oGrade);
	}

	private void validateAndDefaultData(YFSContext oEnv, YFS_Customer_Grade oGrade) {
		YFCException ex= null;
		// The organization object must resolve, and the grade code must be non-void; both are
		// checked before ratings so an invalid key fails first.
		if(oGrade.getOrganization() == null) {
			ex = new YFCException("YCP0040");
			throw ex;
		}
		if(YFCObject.isVoid(oGrade.getGrade_Code())) {
			ex = new YFCException("YSC91_0002");
			throw ex;
		}
		if(oGrade.getMaximum_Rating() == null) {
			oGrade.setMaximum_Rating(new Double( 0.0 ));
		}
		if(oGrade.getMinimum_Rating() == null) {
			oGrade.setMinimum_Rating(new Double(0.0));
		}
		// Negative ratings are rejected after defaulting, so a null rating never reaches this
		// check.
		if((oGrade.getMaximum_Rating() < 0) || (oGrade.getMinimum_Rating() < 0)) {
			ex = new YFCException("YSC91_0003");
			ex.setAttribute("GradeCode", oGrade.getGrade_Code());
			ex.setAttribute("MaximumRating", String.valueOf(oGrade.getMaximum_Rating()));
			ex.setAttribute("MinimumRating", String.valueOf(oGrade.getMinimum_Rating()));
			throw ex;
		}
		// Maximum must strictly exceed minimum; if neither rating is supplied, both default to 0.0
		// and 0.0 <= 0.0 rejects the grade here.
		if(oGrade.getMaximum_Rating() <= oGrade.getMinimum_Rating()) {
			ex = new YFCException("YSC91_0005");
			ex.setAttribute("GradeCode", oGrade.getGrade_Code());
			ex.setAttribute("MaximumRating", String.valueOf(oGrade.getMaximum_Rating()));
			ex.setAttribute("MinimumRating", String.valueOf(oGrade.getMinimum_Rating()));
			throw ex;
		}
	}

	private void validateOverlap(YFSContext oEnv, YFS_Customer_Grade oGrade) {
		PLTQueryBuilder oQueryBuilder = new PLTQueryBuilder((YFCEntityDBHome) YFS_Customer_GradeDBHome.getInstance());
		oQueryBuilder.appendString("ORGANIZATION_CODE", "=" ,oGrade.getOrganization_Code());
		// Loads every grade of the same organization code with no row limit, so the cost grows
		// with the number of grades defined.
		List gradeList =  YFS_Customer_GradeDBHome.getInstance().listWithWhere(oEnv, oQueryBuilder, Integer.MAX_VALUE);
		for(Iterator oGradeIter = gradeList.iterator(); oGradeIter.hasNext();) {
			YFS_Customer_Grade otherGrade = (YFS_Customer_Grade)oGradeIter.next();
			// Grades equal to the one being saved, by YFS_Customer_Grade.equals, are skipped and
			// never counted as a clash.
			if(!oGrade.equals(otherGrade)) {
				// Overlap holds when either new endpoint falls inside an existing range, bounds
				// included; for example, new 0-10 clashes with existing 10-20 because 10 is
				// shared. A new range that fully encloses an existing one, such as 0-30 around
				// 10-20, clashes as well.
				if(((Double.compare(oGrade.getMaximum_Rating(), otherGrade.getMaximum_Rating()) <= 0) && (Double.compare(oGrade.getMaximum_Rating(), otherGrade.getMinimum_Rating()) >= 0)) || ((Double.compare(oGrade.getMinimum_Rating(), otherGrade.getMinimum_Rating()) >= 0) && (Double.compare(oGrade.getMinimum_Rating(), otherGrade.getMaximum_Rating()) <= 0))
						|| ((Double.compare(oGrade.getMinimum_Rating(), otherGrade.getMinimum_Rating()) <= 0) && (Double.compare(oGrade.getMaximum_Rating(), otherGrade.getMaximum_Rating()) >= 0))) {
					// The first clashing grade found ends the check; later grades are not
					// examined.
					YFCException ex = new YFCException("YSC91_0001");
					ex.setAttribute("ExistingGradeCode", otherGrade.getGrade_Code());
					ex.setAttribute("ExistingMaximumRating", String.valueOf(otherGrade.getMaximum_Rating()));
					ex.setAttribute("ExistingMinimumRating", String.valueOf(otherGrade.getMinimum_Rating()));
					ex.setAttribute("NewGradeCode", oGrade.getGrade_Code());
					ex.setAttribute("NewMaximumRating", String.valueOf(oGrade.getMaximum_Rating()));
					ex.setAttribute("NewMinimumRating", String.valueOf(oGrade.getMinimum_Rating()));
					throw ex;
				}
			}
		}
	}
}
