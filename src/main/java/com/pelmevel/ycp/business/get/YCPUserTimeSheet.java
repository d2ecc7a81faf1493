/*
 * Builds the getUserTimeSheet response for an organization over a date range. For each user with
 * tasks of status 2000, it writes a day-by-day list of activities made from tasks, login audit
 * records and the gaps between calendar shifts. getUserTimeSheet first resolves the date range and
 * validates the input. It then groups tasks and audit rows by user through getUserTaskMap and
 * getUserActivityMap. For each user it merges buildActivityList with the shift gaps from
 * getUserShiftMap, sorts them by start time and writes the XML in appendUserXML. The instance
 * fields userMinStartTime and userMaxEndTime are shared across every user and day, and end up on
 * the Users element.
 */
package com.pelmevel.ycp.business.get;

import com.pelmevel.shared.dbclasses.YFS_Base_Activity_GroupDBHome;
import com.pelmevel.shared.dbclasses.YFS_Ship_NodeDBHome;
import com.pelmevel.shared.dbclasses.YFS_TaskDBHome;
import com.pelmevel.shared.dbclasses.YFS_User_Act_AuditDBHome;
import com.pelmevel.shared.dbi.YFS_Base_Activity_Group;
import com.pelmevel.shared.dbi.YFS_Calendar;
import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.shared.dbi.YFS_Productivity_Type;
import com.pelmevel.shared.dbi.YFS_Ship_Node;
import com.pelmevel.shared.dbi.YFS_Task;
import com.pelmevel.shared.dbi.YFS_Task_Type;
import com.pelmevel.shared.dbi.YFS_User_Act_Audit;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.business.calendar.YCPCalendarDayDetails;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.date.YDate;
import com.pelmevel.yfc.date.YTime;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCDate;
import com.pelmevel.yfc.util.YFCDateUtils;
import com.pelmevel.yfc.util.YFCException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Common code for API getUserTimeSheet
 */
 
 public class YCPUserTimeSheet {

	/**
	 * Set once by the constructor and used for every database, cache, calendar and template call
	 * below, including the DB date used when StartDate is absent.
	 */
	private YFSContext context = null;

	/**
	 * The same logger also carries the timers begun and ended around each helper method, so each
	 * helper pairs beginTimer with endTimer under its own name.
	 */
	private static YFCLogCategory cat = YFCLogCategory.instance(YCPUserTimeSheet.class);

    YTimestamp usersMinStartTime = YTimestamp.getHighTimestamp();
    YTimestamp usersMaxEndTime = YTimestamp.getLowTimestamp();

    /**
     * These start at the latest and earliest time of day, so the first activity time compared in
     * appendUserXML replaces them. As instance fields they keep widening across every user, every
     * day and any later call on the same object.
     */
    YTime userMinStartTime = YTime.getYTime("23:59:59");
    YTime userMaxEndTime = YTime.getYTime("00:00:00");


    public YCPUserTimeSheet(YFSContext ctx) {
		this.setContext(ctx);
	}

	private void setContext(YFSContext ctx) {
		this.context = ctx;
	}

	private YFSContext getContext() {
		return context;
	}


	//****************************************** Validate input start

	private void validateInputDocument(YFCElement inpElem) {
		// Rejects a missing element, a root not named UserTimeSheet, a reversed date range and a
		// missing OrganizationCode, each with its own error code. The first failing check wins.
		YFCException ex = null;

		if (inpElem == null) {
			ex = new YFCException("YCP0073");  
			throw ex;
		}

		YTimestamp sStartDate = inpElem.getYTimestampAttribute("StartDate");
		YTimestamp sEndDate = inpElem.getYTimestampAttribute("EndDate");
		String sOrganizationCode = inpElem.getAttribute("OrganizationCode");

		if (!YFCObject.equals(inpElem.getNodeName(), "UserTimeSheet")) {
			ex = new YFCException("YCP0073");  
			ex.setAttribute("expectedNode", "UserTimeSheet");
			throw ex;
		}

		// Example: StartDate 2 days after EndDate fails here with YCPPY0005. If either date is
		// absent, this check is skipped.
		if (!YFCObject.isVoid(sStartDate) && !YFCObject.isVoid(sEndDate) && sStartDate.gt(sEndDate)) {
			ex = new YFCException("YCPPY0005");  
			throw ex;
		}

		// When only EndDate is given, the start defaults to the DB date. An EndDate earlier than
		// the current DB date therefore fails with the same code as a reversed range.
		if (YFCObject.isVoid(sStartDate) && !YFCObject.isVoid(sEndDate) && getContext().getDBDate().gt(sEndDate)) {
			ex = new YFCException("YCPPY0005");  
			throw ex;
		}

		// The organization check comes last, so a bad root name or date range is reported before a
		// missing organization.
		if (YFCObject.isVoid(sOrganizationCode)) {
			ex = new YFCException("YCP0154");  
			throw ex;
		}
	}

	//****************************************** Private helper classes start

	private class UserShift {

		/**
		 * One shift piece on a single calendar date. A shift that crosses midnight is stored as
		 * two of these, so every piece starts and ends on the same date.
		 */
		String ShiftKey = "";
		YTimestamp StartTime = YTimestamp.getNullTimestamp();
		YTimestamp EndTime =  YTimestamp.getNullTimestamp();

		public UserShift() {
        }

        public YTimestamp getEndTime() {
        	return this.EndTime;
        }
        public void setEndTime(YTimestamp endTime) {
        	this.EndTime = endTime;
        }

        public String getShiftKey() {
        	return this.ShiftKey;
        }
        public void setShiftKey(String shiftKey) {
        	this.ShiftKey = shiftKey;
        }

        public YTimestamp getStartTime() {
        	return this.StartTime;
        }
        public void setStartTime(YTimestamp startTime) {
        	this.StartTime = startTime;
        }
    }

    private class UserActivity {

		/**
		 * Common row shape for tasks, logins and calendar gaps. Defaults of empty strings, zero
		 * idle minutes and null timestamps are what a row shows when its source has no value.
		 */
		private String ActivityCode = "";
	    private YTimestamp StartTime = YTimestamp.getNullTimestamp();
	    private YTimestamp EndTime =  YTimestamp.getNullTimestamp();
	    /**
	     * Filled from the task type's productivity type. It stays 0 for logins, gaps and task
	     * types without one.
	     */
	    private double AllowableIdleMinutes = 0.00d;
	    private String ProductivityType = "";
	    private String ActivityGroupColor = "";

		public UserActivity() {
        }

        public String getActivityCode() {
        	return this.ActivityCode;
        }
        public void setActivityCode(String activityCode) {
        	this.ActivityCode = activityCode;
        }

        public String getActivityGroupColor() {
        	return this.ActivityGroupColor;
        }
        public void setActivityGroupColor(String activityGroupColor) {
        	this.ActivityGroupColor = activityGroupColor;
        }

        public double getAllowableIdleMinutes() {
        	return this.AllowableIdleMinutes;
        }
        public void setAllowableIdleMinutes(double allowableIdleMinutes) {
        	this.AllowableIdleMinutes = allowableIdleMinutes;
        }

        public YTimestamp getEndTime() {
        	return this.EndTime;
        }
        public void setEndTime(YTimestamp endTime) {
        	this.EndTime = endTime;
        }

        public String getProductivityType() {
        	return this.ProductivityType;
        }
        public void setProductivityType(String productivityType) {
        	this.ProductivityType = productivityType;
        }

        public YTimestamp getStartTime() {
        	return this.StartTime;
        }
        public void setStartTime(YTimestamp startTime) {
        	this.StartTime = startTime;
        }
    }

	private class CompareTask implements Comparator {

		public CompareTask() {
        }

		/**
		 * Raw Comparator entry point. It casts both arguments, so the list sorted with it must
		 * hold only UserActivity objects.
		 */
		public int compare(Object o1, Object o2) {
			return this.compare( (UserActivity) o1, (UserActivity) o2);
		}

		/**
		 * Orders by start time only. Collections.sort is stable, so rows with equal start times
		 * keep their list order: task rows, then logins, then calendar gaps, as built in
		 * getUserTimeSheet.
		 */
		public int compare(UserActivity o1, UserActivity o2) {
			if (cat.isDebugEnabled())cat.debug("act1 :: " + o1.getStartTime() + "::" + o2.getEndTime());
			YTimestamp t1 = o1.getStartTime();
			YTimestamp t2 = o2.getStartTime();
			return compare(t1,t2);
		}

		private int compare(YTimestamp t1, YTimestamp t2) {
			int ret = 0;
			ret  = t1.compareTo(t2);
			return ret;
		}
	}

	//****************************************** Private helper classes end


	//****************************************** Main logic start



    public YFCDocument getUserTimeSheet(YFCDocument inDoc) {

		cat.beginTimer("getUserTimeSheet");

		YFCElement inpElem = inDoc.getDocumentElement();

		// Dates are resolved here before validation. The string and timestamp forms are kept side
		// by side because both are passed on to appendUserXML.
		String sUserId = inpElem.getAttribute("UserId");
	    String sOrganizationCode = inpElem.getAttribute("OrganizationCode");
		String startDate = "";
		String endDate = "";
		YTimestamp startDateTimeStamp = YTimestamp.getNullTimestamp();
		YTimestamp endDateTimeStamp = YTimestamp.getNullTimestamp();

		if(!YFCObject.isVoid(sUserId)){
		   if (cat.isDebugEnabled()) {
				cat.debug("userid ::::" + sUserId);
		   }
	  	   // With a user: the start comes from StartDate or else the current DB date, and the end
	  	   // comes from EndDate or else equals the start.
	  	   if(!YFCObject.isVoid(inpElem.getAttribute("StartDate"))){
			   startDate = inpElem.getAttribute("StartDate");
			   startDateTimeStamp = inpElem.getYTimestampAttribute("StartDate");
		   }else{
			   startDate = this.getContext().getDBDate().toString();
			   startDateTimeStamp = this.getContext().getDBDate();
		   }
		   if(!YFCObject.isVoid(inpElem.getAttribute("EndDate"))){
			   endDate = inpElem.getAttribute("EndDate");
			   endDateTimeStamp = inpElem.getYTimestampAttribute("EndDate");
		   }else{
			   endDate = startDate;
			   endDateTimeStamp = startDateTimeStamp;
		   }
		}else{
		   cat.debug("userid not entered");
   		   // Without a user, the range is always a single day. The end equals the start and any
   		   // EndDate in the input is not used for the range.
   		   if(YFCObject.isVoid(inpElem.getAttribute("StartDate"))){
			   startDate = this.getContext().getDBDate().toString();
			   startDateTimeStamp = this.getContext().getDBDate();
			   endDate = startDate;
			   endDateTimeStamp = startDateTimeStamp;
		   }else{
			   startDate = inpElem.getAttribute("StartDate");
			   startDateTimeStamp = inpElem.getYTimestampAttribute("StartDate");
			   endDate = startDate;
			   endDateTimeStamp = startDateTimeStamp;
		   }
		}

		//Validate input
		cat.debug("before validation");
		// Validation reads the raw input attributes, not the defaulted values computed above. So a
		// defaulted start is only tested through the EndDate-versus-DB-date rule.
		validateInputDocument(inpElem);
		cat.debug("after validation");
		if (cat.isDebugEnabled())cat.debug("start date::" + startDate + "::" + endDate + "startts" + startDateTimeStamp + "::" + endDateTimeStamp);
	    // Tasks and audit rows for the whole range are fetched once, for one user or for every
	    // user when UserId is empty, then split per user by the map keys.
	    Map taskMap = getUserTaskMap(this.getContext(), sUserId ,sOrganizationCode, startDateTimeStamp, endDateTimeStamp );
        Map activityMap = getUserActivityMap(this.getContext(), sUserId ,sOrganizationCode, startDateTimeStamp, endDateTimeStamp );
		if (cat.isDebugEnabled())cat.debug("activity map. size" + activityMap.keySet().size());

		// The template may be null. In that case templateRoot stays null and no User element is
		// written.
		YFCDocument template = YCPTemplateManager.getInstance().getAPITemplate(this.getContext(), "getUserTimeSheet", null,null);
        YFCElement templateRoot = null;
        if (template != null) {
            templateRoot = template.getDocumentElement();
        }
		if (cat.isDebugEnabled())cat.debug("Template Obtained : " + templateRoot);

		//create output root
		YFCDocument outDoc = YFCDocument.createDocument("UserTimeSheet");
		YFCElement outDocElem = outDoc.getDocumentElement();

		YFCElement tempUsersElem = null;
		YFCElement usersElem = outDocElem.createChild("Users");
		YFCElement tempUserElem = null;
		YFCElement userElem = null;

		// Users is always created, as the bounds set on it after the loop need it; the template's
		// Users element, when there is one, decides which users are written.
		if (!YFCObject.isVoid(templateRoot)) {
                tempUsersElem = templateRoot.getChildElement("Users");
        }
		if (tempUsersElem != null) {
                tempUserElem = tempUsersElem.getChildElement("User");
        }
		if (cat.isDebugEnabled())cat.debug("Template Obtained for user: " + tempUserElem);

		// User elements are only produced when the template has a Users/User element. Otherwise
		// the response carries an empty Users element with the shared bounds.
		if (!YFCObject.isVoid(tempUserElem)) {

			if (cat.isDebugEnabled())cat.debug("taskmap.keyset" + taskMap.keySet().size());
			// Users come from the task map keys, so a user appears only with at least one matching
			// task. Audit rows of users without tasks are not written. HashMap iteration gives no
			// fixed user order.
			Iterator iter = taskMap.keySet().iterator();
			while(iter.hasNext()){

				String sUser = (String) iter.next();
				if (cat.isDebugEnabled())cat.debug("sUSER ::::" + sUser);
				List activityListByUser = new ArrayList();
				List taskListByUser = (List) taskMap.get(sUser);
				if (cat.isDebugEnabled())cat.debug("taskListByUser::::" + taskListByUser.size());
				// A user with tasks but no audit rows keeps the empty list, so no Login rows are
				// built for them.
				if (!YFCObject.isVoid(activityMap.get(sUser))){
					activityListByUser = (List) activityMap.get(sUser);
					if (cat.isDebugEnabled())cat.debug("activityListByUser::::" + activityListByUser.size());
				}
				// The gaps depend only on the organization's calendar and the range, not on the
				// user. Every user receives the same UnavailableDueToCalendar rows, and they are
				// recomputed on each pass.
				List unavailableSlots =	getUserShiftMap(this.getContext(), inpElem, sOrganizationCode, startDateTimeStamp, endDateTimeStamp);
				List activityList = buildActivityList(this.getContext(), taskListByUser, activityListByUser);
				if (cat.isDebugEnabled())cat.debug("unavailableSlots.size()******" + unavailableSlots.size());
				// Gaps are added after tasks and logins and the whole list is then sorted by start
				// time. appendUserXML relies on that order when it writes rows.
				activityList.addAll(unavailableSlots);
				Collections.sort(activityList, new CompareTask());
				userElem = usersElem.createChild("User");
				appendUserXML(sUser, activityList, tempUserElem,userElem, startDateTimeStamp, endDateTimeStamp, startDate, endDate, sOrganizationCode,inpElem);
			}

		}
		if(cat.isDebugEnabled()){
			cat.debug("In crossover shift:final ::usersMinStartTime " + usersMinStartTime + "-----usersMaxEndTime" + usersMaxEndTime);
		}
		// Both attributes are times of day taken from the shared fields, so they describe the
		// widest span seen across every user and day written so far.
		usersElem.setAttribute("MinStartTime", userMinStartTime);
		usersElem.setAttribute("MaxEndTime", userMaxEndTime);

		cat.endTimer("getUserTimeSheet");
		return outDoc;
	}



//****************************************** Private helper methods  start

/**
 * get a list of UserActivity structures for the calendar gaps between shifts
 */


	private List getUserShiftMap(YFSContext oCtx, YFCElement inpElem, String orgCode, YTimestamp startDateTS, YTimestamp endDateTimeStamp) {

		// The range is converted to locale-formatted strings because the calendar request below
		// takes its FromDate and ToDate as attributes.
		String startDate = startDateTS.getTimestampString(this.getContext().getYFCLocale());
		String endDate = endDateTimeStamp.getTimestampString(this.getContext().getYFCLocale());

		startDateTS.diffDays(endDateTimeStamp);
		cat.beginTimer("getUserShiftMap");
		List mapList = new ArrayList();

		// The calendar comes from the input's OrganizationCode, the same value the caller passes
		// as orgCode.
		YFS_Calendar oNodeCal = getOrgCalendar(this.getContext(), inpElem.getAttribute("OrganizationCode"));

		// An organization without a business calendar, or with one the cache cannot return, stops
		// the whole call with YFS10516.
		if (YFCObject.isVoid(oNodeCal)){
			YFCException ex = new YFCException("YFS10516");
			throw ex;
		}

		if (cat.isDebugEnabled())cat.debug("in getusershiftmap" + oNodeCal.getCalendar_Id());

		// Asks YCPCalendarDayDetails for the shifts of every date from FromDate to ToDate. The
		// Dates children of its answer drive the loop below.
		YFCDocument calendarDoc = YFCDocument.createDocument("Calendar");
		YFCElement calendarElem = calendarDoc.getDocumentElement();
		calendarElem.setAttribute("CalendarId",oNodeCal.getCalendar_Id());
		calendarElem.setAttribute("FromDate",startDate);
		calendarElem.setAttribute("ToDate",endDate);
		calendarElem.setAttribute("OrganizationCode",orgCode);

		YCPCalendarDayDetails oCalDtls = new YCPCalendarDayDetails();
		YFCDocument outDoc = oCalDtls.getCalendarDayDetails(this.getContext(), calendarDoc);
		YFCElement calendarOutElem = outDoc.getDocumentElement();
		if ( cat.isDebugEnabled() )cat.debug("calendarOutElem" + calendarOutElem);
		YFCElement datesOutElem = calendarOutElem.getChildElement("Dates");

		// currentDate is a mutable copy of the start date and advances one day per Dates child.
		// Gap rows are therefore dated by the child's position counting from the start date, not
		// by the child's Date attribute.
		YDate currentDate = YDate.newMutableDate(startDateTS.getYDate(), 0);
		Iterator i = datesOutElem.getChildren();
		while (i.hasNext()) {
			if (cat.isDebugEnabled())cat.debug("currentDate----" + currentDate);
		    List shiftList1 = new ArrayList();
			YFCElement elemDate = (YFCElement) i.next();
			// A date with no EarliestShiftStartTime contributes no shifts and no gaps, but it
			// still advances currentDate at the end of the pass.
			if (!YFCObject.isVoid(elemDate.getTimeAttribute("EarliestShiftStartTime"))) {
				if (cat.isDebugEnabled())cat.debug("found a date*******" + elemDate.getAttribute("Date"));

				YFCElement shiftsOutElem = elemDate.getChildElement("Shifts");

			     Iterator j = shiftsOutElem.getChildren();
				 while (j.hasNext()) {
					 YFCElement elemShift = (YFCElement) j.next();
					 if (cat.isDebugEnabled())cat.debug("found a shift*******" + elemShift.getAttribute("ShiftName"));
				     if(cat.isDebugEnabled()){
						cat.debug("ShiftStartTime::" + elemShift.getTimeAttribute("ShiftStartTime").getYTimestamp().getYTime());
						cat.debug("ShiftEndTime::" + elemShift.getTimeAttribute("ShiftEndTime").getYTimestamp().getYTime());
					 }
					 // The comparison is strict, so a shift whose start equals its end goes to the
					 // crossover branch. Example: 08:00 to 16:00 becomes one piece on the Date
					 // attribute's date.
					 if (elemShift.getTimeAttribute("ShiftStartTime").getYTimestamp().getYTime().lt(elemShift.getTimeAttribute("ShiftEndTime").getYTimestamp().getYTime())) {
						 UserShift oUserShift = new UserShift();
						 oUserShift.setShiftKey(elemShift.getAttribute("ShiftName"));
						 YTimestamp setStartTime = YTimestamp.newMutableTimestamp(elemDate.getDateAttribute("Date").getYDate(), elemShift.getTimeAttribute("ShiftStartTime"));
	  					 if (cat.isDebugEnabled())cat.debug("********** setStartTime *****" + setStartTime);
						 oUserShift.setStartTime(setStartTime);
						 YTimestamp setEndTime = YTimestamp.newMutableTimestamp(elemDate.getDateAttribute("Date").getYDate().getYDate(), elemShift.getTimeAttribute("ShiftEndTime"));
						 oUserShift.setEndTime(setEndTime);
						 if (cat.isDebugEnabled())cat.debug("setStartTime::::setEndTime" + setStartTime + "------" + setEndTime);
						 if (cat.isDebugEnabled())cat.debug("********** setEndTime *****" + setEndTime);
						 shiftList1.add(oUserShift);
				     } else{

							 //shift cross over case, break into 2 shifts
						     UserShift oUserShift = new UserShift();
						     oUserShift.setShiftKey(elemShift.getAttribute("ShiftName"));
						     YTimestamp setStartTimeCrossOver = YTimestamp.newMutableTimestamp(elemDate.getDateAttribute("Date").getYDate(), elemShift.getTimeAttribute("ShiftStartTime"));
  						     YTimestamp setEndTimeCrossOver = YTimestamp.newMutableTimestamp(elemDate.getDateAttribute("Date").getYDate(), elemShift.getTimeAttribute("ShiftEndTime"));
							 if (cat.isDebugEnabled())cat.debug("setStartTimeCrossOver/setEndTimeCrossOver" + setStartTimeCrossOver + "/" + setEndTimeCrossOver);
							 // Example: a 22:00 to 06:00 shift on date D becomes D 22:00 to the
							 // end of D, and D beginning of day to D 06:00. Both pieces sit on D.
							 // The new timestamps are built from the original times before
							 // setEndOfDay and setBeginOfDay change them in place.
							 YTime startTime = setStartTimeCrossOver.getYTime();
							 YTime endTime = setEndTimeCrossOver.getYTime();
							 YTimestamp newStartTime = YTimestamp.newMutableTimestamp(elemDate.getDateAttribute("Date").getYDate(), startTime);
							 YTimestamp newEndTime = YTimestamp.newMutableTimestamp(elemDate.getDateAttribute("Date").getYDate(), endTime);

							 oUserShift.setStartTime(newStartTime);
							 // This changes setStartTimeCrossOver itself. That is why the start
							 // time was copied into newStartTime first.
							 setStartTimeCrossOver.setEndOfDay();
							 if (cat.isDebugEnabled())cat.debug("setStartTimeCrossOver.setEndOfDay()" + setStartTimeCrossOver);
							 oUserShift.setEndTime(setStartTimeCrossOver);
							 if (cat.isDebugEnabled())cat.debug("in crossover first setStartTimeCrossOver::::setEndTimeCrossOver" + oUserShift.getStartTime() + "------" + oUserShift.getEndTime());

							 shiftList1.add(oUserShift);


							 UserShift oUserShiftNew = new UserShift();
						     oUserShiftNew.setShiftKey(elemShift.getAttribute("ShiftName"));
							 oUserShiftNew.setEndTime(newEndTime);
							 // setEndTimeCrossOver is likewise changed in place only after
							 // newEndTime captured its time.
							 setEndTimeCrossOver.setBeginOfDay();
							 if (cat.isDebugEnabled())cat.debug("setEndTimeCrossOver.setBeginOfDay()" + setEndTimeCrossOver);
							 oUserShiftNew.setStartTime(setEndTimeCrossOver);
							 if (cat.isDebugEnabled())cat.debug("in crossover second setStartTimeCrossOver::::setEndTimeCrossOver" + oUserShiftNew.getStartTime() + "------" + oUserShiftNew.getEndTime());

							 shiftList1.add(oUserShiftNew);


					 }//end if


				 }

			}//if

			// Sorting by start time makes each pair of neighbouring entries consecutive in time,
			// which the gap loop relies on.
			Collections.sort(shiftList1, new ShiftSorter());

			Iterator iter = shiftList1.iterator();
			while(iter.hasNext()){
				UserShift oUserShift = (UserShift) iter.next();
				if (cat.isDebugEnabled())cat.debug("---------------->" + oUserShift.getShiftKey() + "--------" + oUserShift.getStartTime() +"-----" + oUserShift.getEndTime());
			}

			if (cat.isDebugEnabled())cat.debug("shiftList1.size()-------" + shiftList1.size());
			// Compares each shift with the next one. The last shift has no successor and ends the
			// loop, so N shifts give at most N-1 gaps.
			for (int K = 0; K < shiftList1.size(); K++) {
				UserShift oShift = null;
				UserShift oNextShift = null;
				oShift = (UserShift) shiftList1.get(K);

				if (K == shiftList1.size() - 1)
					break;
				cat.debug("********************");
				oNextShift = (UserShift) shiftList1.get(K + 1);

				int diff = oNextShift.getEndTime().getYDate().getYTimestamp().diffDays(oShift.getEndTime().getYDate().getYTimestamp());

				if (cat.isDebugEnabled())cat.debug("^^^^---" + diff);
				if (cat.isDebugEnabled())cat.debug("oShift.getEndTime().getYTime()''''''''" + oShift.getEndTime().getYTime());

				// A gap is only made when both neighbours end on the same date. Pieces built from
				// the Date attribute of one Dates child share that date.
				if (oNextShift.getEndTime().getYDate().equals(oShift.getEndTime().getYDate())) {
	                if (cat.isDebugEnabled())cat.debug("shift start time------shift end time" + oShift.getStartTime().getYTime() + "-----" + oShift.getEndTime());
					if (cat.isDebugEnabled())cat.debug("shift start time------shift end time" + oNextShift.getStartTime().getYTime() + "-----" + oNextShift.getEndTime());
					// Example: shifts 08:00–12:00 and 13:00–17:00 give a gap from 12:00 to 13:00
					// on currentDate. With the crossover pieces 00:00–06:00 and 22:00–end of day,
					// the gap is 06:00 to 22:00.
					YTimestamp newStartTime = YTimestamp.newMutableTimestamp(currentDate, oShift.getEndTime().getYTime());
					YTimestamp newEndTime = YTimestamp.newMutableTimestamp(currentDate, oNextShift.getStartTime().getYTime());

					// Back-to-back shifts, where one ends exactly when the next starts, give equal
					// times and produce no row.
					if (!newStartTime.equals(newEndTime)) {
						UserActivity oUserActivity = new UserActivity();
						// The code and black colour are fixed. appendUserXML recognises this code
						// and leaves these rows out of the day's bounds logic and worked minutes,
						// while still writing them.
						oUserActivity.setActivityCode("UnavailableDueToCalendar");
						oUserActivity.setActivityGroupColor("Black");
						oUserActivity.setAllowableIdleMinutes(0.00d);
						oUserActivity.setStartTime(newStartTime);
						if (cat.isDebugEnabled())cat.debug("newStartTime----" + newStartTime);
						if (cat.isDebugEnabled())cat.debug("newEndTime----" + newEndTime);
						oUserActivity.setEndTime(newEndTime);
						oUserActivity.setProductivityType("");
						mapList.add(oUserActivity);
					}

				}//end if
			}

			currentDate.changeDate(1);

		}

		cat.endTimer("getUserShiftMap");
		return mapList;
	}

	/**
	 * Returns null when the organization has no business calendar key. Otherwise it returns the
	 * calendar for that key from the cache. The finally block ends the timer on both returns and
	 * on any exception.
	 */
	private YFS_Calendar getOrgCalendar(YFSContext oCtx, String sOrgCode) {

		cat.beginTimer("getOrgCalendar");
		try {
			YFS_Organization org = YCPFactory.getCache(oCtx).getOrganization(oCtx, sOrgCode);

			// organization is not tied to a calendar
			if (YFCObject.isVoid(org.getBusiness_Calendar_Key())) {
				return null;
			}

			// now get the calendar
			return YCPFactory.getCache(oCtx).getCalendar(oCtx, org.getBusiness_Calendar_Key());
		} finally {
			cat.endTimer("getOrgCalendar");
		}
	}


	/**
	 * Reads the user's activity audit rows whose login time falls in the range. When the end is
	 * void it uses the start, which gives a one-day window.
	 */
	private List getUserActivityList(YFSContext oEnv, String sUserId, YTimestamp startDate, YTimestamp endDate) {

		cat.beginTimer("getUserActivityList");
		List userActivityList = new ArrayList();

		if (cat.isDebugEnabled())cat.debug("start date and end date in user activity list:: " + startDate + "::" + endDate);
		if (YFCObject.isVoid(endDate)) {
		  endDate = startDate;
		}
        if (cat.isDebugEnabled())cat.debug("start date and end date in user activity list :: " + startDate + "::" + endDate);
		YFCDocument inpUserActDoc = YFCDocument.createDocument("UserActAudit");
		YFCElement inpUserActElem = inpUserActDoc.getDocumentElement();

		if (!YFCObject.isVoid(sUserId)){
		 inpUserActElem.setAttribute("UserId", sUserId);
	    }
		inpUserActElem.setAttribute("UserId", sUserId);
		// DATERANGE makes the generated clause bound the login time by FromLogintime and
		// ToLogintime.
		inpUserActElem.setAttribute("LogintimeQryType", "DATERANGE");
		inpUserActElem.setAttribute("FromLogintime", startDate);
		inpUserActElem.setAttribute("ToLogintime", endDate);

		// The generated clause is wrapped in parentheses after WHERE, giving WHERE (clause).
		PLTQueryBuilder oPLT = new PLTQueryBuilder();
		oPLT.appendWHERE()
		.appendOpenParenthesis()
		.appendQueryBuilder(YFS_User_Act_AuditDBHome.getInstance().getWhereClausePS(inpUserActElem))
		.appendCloseParenthesis();
		cat.endTimer("getUserActivityList");

		// Integer.MAX_VALUE places no practical limit on the number of rows returned.
		userActivityList =  YFS_User_Act_AuditDBHome.getInstance().listWithWhere(this.getContext(), oPLT, Integer.MAX_VALUE);

		return userActivityList;
	}

    /**
     * Returns tasks of status 2000 in the organization, excluding summary tasks, whose start or
     * end timestamp lies in the range. Tasks crossing midnight are split into per-day pieces.
     */
    private List getTaskList(YFSContext oEnv, String sOrganizationCode, String sUserId, YTimestamp startDate, YTimestamp endDate ) {

		cat.beginTimer("getTaskList");

		List taskList = new ArrayList();
		if (cat.isDebugEnabled())cat.debug("start date and end date :: " + startDate + "::" + endDate);
		// A void end makes the range the start date alone, as in getUserActivityList.
		if (YFCObject.isVoid(endDate)) {
		  endDate = startDate;
		}

		YFCDocument inpUserTaskDoc = YFCDocument.createDocument("Task");
		YFCElement inpUserTaskElem = inpUserTaskDoc.getDocumentElement();
		if (!YFCObject.isVoid(sUserId)){
		  inpUserTaskElem.setAttribute("AssignedToUserId", sUserId);
		}
	    inpUserTaskElem.setAttribute("OrganizationCode", sOrganizationCode);

		inpUserTaskElem.setAttribute("TaskStatus", "2000");
		inpUserTaskElem.setAttribute("FromStartTimeStamp", startDate);
		inpUserTaskElem.setAttribute("ToStartTimeStamp", endDate );
		inpUserTaskElem.setAttribute("StartTimeStampQryType", "DATERANGE");

		//cover tasks crossing over from one day to another:
		//either the start time or the end time lies between the start and end dates

		cat.debug("the whereclause before1 ::: ");
		// The second criteria repeat the user, organization and status filters but test the end
		// timestamp, so a task that started before the range and ends inside it is also found.
		YFCDocument inpUserTaskDoc2 = YFCDocument.createDocument("Task");
		YFCElement inpUserTaskElem2 = inpUserTaskDoc2.getDocumentElement();
		if (!YFCObject.isVoid(sUserId)){
		  inpUserTaskElem2.setAttribute("AssignedToUserId", sUserId);
		}
	    inpUserTaskElem2.setAttribute("OrganizationCode", sOrganizationCode);
		inpUserTaskElem2.setAttribute("TaskStatus", "2000");
		inpUserTaskElem2.setAttribute("FromEndTimeStamp", startDate);
		inpUserTaskElem2.setAttribute("ToEndTimeStamp", endDate);
		inpUserTaskElem2.setAttribute("EndTimeStampQryType", "DATERANGE");

        cat.debug("the whereclause before ::: ");
		// Builds WHERE (((start criteria) AND IS_SUMMARY_TASK IN (' ','N')) OR ((end criteria) AND
		// IS_SUMMARY_TASK IN (' ','N'))). The summary filter must sit in both branches because OR
		// binds the two halves separately.
		PLTQueryBuilder oPLT = new PLTQueryBuilder();
		oPLT.appendWHERE()
		.append("(");
		oPLT.appendOpenParenthesis()
			.appendQueryBuilder(YFS_TaskDBHome.getInstance().getWhereClausePS(inpUserTaskElem))
			.appendCloseParenthesis();
		oPLT.append(" AND IS_SUMMARY_TASK IN (' ','N')) OR (");
		oPLT.appendOpenParenthesis();
			oPLT.appendQueryBuilder(YFS_TaskDBHome.getInstance().getWhereClausePS(inpUserTaskElem2))
			.appendCloseParenthesis();
			oPLT.append(" AND IS_SUMMARY_TASK IN (' ','N'))");
        if (cat.isDebugEnabled())cat.debug("the whereclause formed is ::: " + oPLT.getReadableWhereClause());
		taskList = YFS_TaskDBHome.getInstance().listWithWhere(this.getContext(), oPLT, Integer.MAX_VALUE);
       		if (cat.isDebugEnabled())cat.debug("number of tasks retrieved is --------------------------->>>>>" + taskList.size());

		//a task continuing into the next day is split: the original ends at the end of its start day,
		//a cloned task starts at the beginning of the end day

		List clonedTaskList = new ArrayList();
		Iterator iter = taskList.iterator();
		while(iter.hasNext()){

					YFS_Task oTask =  (YFS_Task) iter.next();
					if (cat.isDebugEnabled())cat.debug("got a task :: " + oTask.getStart_Time_Stamp().getYDate() + "++++++++" + oTask.getEnd_Time_Stamp().getYDate());
					// A task counts as crossing over only when its start and end fall on different
					// calendar dates.
					if (!oTask.getStart_Time_Stamp().getYDate().equals(oTask.getEnd_Time_Stamp().getYDate()) ){

						if (cat.isDebugEnabled())cat.debug("got a crossover task :: " + oTask.getStart_Time_Stamp() + "--------" + oTask.getEnd_Time_Stamp());
						// The clone is taken before the end time is changed, so it keeps the
						// original end. Example: a task from D1 22:00 to D2 02:00 becomes D1 22:00
						// to the end of D1, plus a clone from the start of D2 to D2 02:00.
						YFS_Task oTaskCloned = (YFS_Task) oTask.clone();
						YTimestamp startTaskTime = oTask.getStart_Time_Stamp();
						YTimestamp endTaskTime = oTask.getEnd_Time_Stamp();
					    YTimestamp oNewEndTaskTimeTS = YTimestamp.getNullTimestamp();
						YTimestamp newEndTaskTime = YTimestamp.newTimestamp(startTaskTime.getYDate(),YTimestamp.getNullTimestamp().getYTime());
						if (cat.isDebugEnabled())cat.debug("startTaskTime:: " + startTaskTime + "newendtime:: " + newEndTaskTime);
						YFCDate oNewEndTaskTime = new YFCDate(newEndTaskTime);
						oNewEndTaskTime.setEndOfDay();
						oNewEndTaskTimeTS = oNewEndTaskTime.getYTimestamp();
						oTask.setEnd_Time_Stamp(oNewEndTaskTimeTS);
						oTask.update();
						if (cat.isDebugEnabled())cat.debug("time for first half of the crossover task :: " + oTask.getStart_Time_Stamp() + "--------" + oTask.getEnd_Time_Stamp());


						// Only the start day and the end day get a piece. A task spanning three or
						// more dates has no piece on the dates in between.
						YTimestamp newStartTaskTimeCloned = YTimestamp.newTimestamp(endTaskTime.getYDate(),YTimestamp.getNullTimestamp().getYTime());
						if (cat.isDebugEnabled())cat.debug("newstarttime:: " + newStartTaskTimeCloned + "old end time:: "+ endTaskTime);
						oTaskCloned.setStart_Time_Stamp(newStartTaskTimeCloned);
						oTask.update();
						if (cat.isDebugEnabled())cat.debug("time for first half of the crossover task :: " + oTaskCloned.getStart_Time_Stamp() + "--------" + oTaskCloned.getEnd_Time_Stamp());

						clonedTaskList.add(oTaskCloned);
					}
		}//end while
		// Clones are appended after all fetched tasks. Their place in time is restored later by
		// the sort in getUserTimeSheet.
		taskList.addAll(clonedTaskList);

		cat.endTimer("getTaskList");
		return taskList;
    }


    //5. getUserTaskMap, getUserActivityMap

    private Map getUserTaskMap(YFSContext oCtx, String sUserId, String sOrganizationCode, YTimestamp startDateTimeStamp, YTimestamp endDateTimeStamp) {

		cat.beginTimer("getUserTaskMap");
		   // With an empty user id the task criteria carry no AssignedToUserId, so tasks of every
		   // user in the organization are returned.
		   List colTaskList = getTaskList(this.getContext(), sOrganizationCode, sUserId, startDateTimeStamp, endDateTimeStamp);

		   Map taskMap = new HashMap();
		   Iterator i = colTaskList.iterator();
		   while (i.hasNext()) {

			   YFS_Task oTask = (YFS_Task) i.next();

			   String assignedToUserId = oTask.getAssigned_To_User_Id();

			   // Groups tasks by assigned user id, keeping each user's tasks in the order the list
			   // returned them, clones last.
			   if (taskMap.containsKey(assignedToUserId) == true) {
				   List tasks = (List) taskMap.get(assignedToUserId);
				   tasks.add(oTask);
			   } else {
				   if (cat.isDebugEnabled())cat.debug("User Added" + oTask.getAssigned_To_User_Id());

				   List tasks = new ArrayList();
				   tasks.add(oTask);

				   taskMap.put(assignedToUserId, tasks);
			   }
		   }

		   cat.endTimer("getUserTaskMap");
		   return taskMap;
    }

    /**
     * Same grouping as getUserTaskMap, but over audit rows keyed by their own user id. The
     * organization code is not used by the audit query.
     */
    private Map getUserActivityMap(YFSContext oCtx, String sUserId, String sOrganizationCode, YTimestamp startDateTimeStamp, YTimestamp endDateTimeStamp) {

		   cat.beginTimer("getUserActivityMap");
		   Map activityMap = new HashMap();

		   List colUserAct = getUserActivityList(this.getContext(), sUserId, startDateTimeStamp, endDateTimeStamp);
		   if (cat.isDebugEnabled())cat.debug("colUserAct::" + colUserAct.size());

		   Iterator i = colUserAct.iterator();
		   while (i.hasNext()) {

			   YFS_User_Act_Audit oAct = (YFS_User_Act_Audit) i.next();

			   String UserId = oAct.getUser_Id();

			   if (activityMap.containsKey(UserId) == true) {
				   List tasks = (List) activityMap.get(UserId);
				   tasks.add(oAct);
			   } else {
				   if (cat.isDebugEnabled())cat.debug("User Added for activity" + oAct.getUser_Id());

				   List tasks = new ArrayList();
				   tasks.add(oAct);

				   activityMap.put(UserId, tasks);
			   }
		   }

		   cat.endTimer("getUserActivityMap");
		   return activityMap;
     }

        //6. buildActivityList


	private List buildActivityList(YFSContext oCtx, List taskListByUser, List activityListByUser) {

		   // Task rows come before login rows. With the stable sort later on, this decides the
		   // order of rows that share a start time.
		   cat.beginTimer("buildActivityList");
		   List activityList = new ArrayList();
		   activityList.addAll(constructActivityFromTasks(taskListByUser));
		   activityList.addAll(constructActivityFromUserActivities(activityListByUser));

		   cat.endTimer("buildActivityList");

		   return activityList;
    }


    private List constructActivityFromUserActivities(List activityListByUser) {

		cat.beginTimer("constructActivityFromUserActivities");
		List activityList = new ArrayList();

		if(activityListByUser != null && activityListByUser.size() > 0 ) {
				 Iterator i = activityListByUser.iterator();
				 while (i.hasNext()) {

					 YFS_User_Act_Audit oActivity =(YFS_User_Act_Audit) i.next();
					 UserActivity oUserActivity = new UserActivity();

					 // Whatever the logout type, each audit row yields one zero-length Login row
					 // at its login time. Logout rows are not built here.
					 if ("T".equals(oActivity.getLogout_Type() ) || "N".equals(oActivity.getLogout_Type())) {

						UserActivity oUserActivity2 = new UserActivity();
						oUserActivity2.setActivityCode("Login");
						oUserActivity2.setAllowableIdleMinutes(0.00d);
						oUserActivity2.setProductivityType("");
						oUserActivity2.setActivityGroupColor("");
						oUserActivity2.setStartTime(oActivity.getLogin_Time().getYTimestamp());
						oUserActivity2.setEndTime(oUserActivity2.getStartTime());
						activityList.add(oUserActivity2);

					 } else {

						oUserActivity.setActivityCode("Login");
						oUserActivity.setAllowableIdleMinutes(0.00d);
						oUserActivity.setProductivityType("");
						oUserActivity.setActivityGroupColor("");
						oUserActivity.setStartTime(oActivity.getLogin_Time().getYTimestamp());
						oUserActivity.setEndTime(oUserActivity.getStartTime());
						activityList.add(oUserActivity);

					 }

				 }
		}
		cat.endTimer("constructActivityFromUserActivities");
		return activityList;
      }

      private List constructActivityFromTasks(List taskListByUser) {

		  cat.beginTimer("constructActivityFromTasks");
		  List activityList = new ArrayList();

		  if (cat.isDebugEnabled())cat.debug("taskListByUser.size():::" + taskListByUser.size());
		  if(taskListByUser != null && taskListByUser.size() > 0) {

						Iterator iter1 = taskListByUser.iterator();
						while (iter1.hasNext()) {
								YFS_Task oTask = (YFS_Task) iter1.next();

								UserActivity oUserActivity = new UserActivity();
								YFS_Task_Type oTaskType = oTask.getTaskType();
								if (cat.isDebugEnabled())cat.debug("tasktype in constructactivity from tasks--------->" + oTask.getTask_Type());

								// The activity code comes from the task type, while the times come
								// from the task, which may already be a split piece.
								oUserActivity.setActivityCode(oTaskType.getActivity_Code());
								oUserActivity.setStartTime(oTask.getStart_Time_Stamp().getYTimestamp());
								oUserActivity.setEndTime(oTask.getEnd_Time_Stamp().getYTimestamp());
								if (cat.isDebugEnabled())cat.debug("oUserActivity.setStartTime(oTask.getStart_Time_Stamp().getYTimestamp()) " + oTask.getStart_Time_Stamp().getYTimestamp());
								if (cat.isDebugEnabled())cat.debug("oUserActivity.setStartTime(oTask.getStart_Time_Stamp().getYTimestamp()); " + oTask.getStart_Time_Stamp().getYTimestamp());

								YFS_Productivity_Type oProdType = oTaskType.getProductivityType();

								// When the task type has no productivity type, the row keeps idle
								// minutes 0 and an empty productivity type.
								if (!YFCObject.isVoid(oProdType)) {
										oUserActivity.setAllowableIdleMinutes(oProdType.getMax_Idle_Time_Between_Tasks());
										if (cat.isDebugEnabled())cat.debug("allowable idle minutes :: " +  oProdType.getMax_Idle_Time_Between_Tasks());
										oUserActivity.setProductivityType(oProdType.getProductivity_Type());
								}

								// Runs one select per task to find the base activity group by the
								// task type's group id and take its colour.
								PLTQueryBuilder oPLT = new PLTQueryBuilder();
								oPLT.appendWHERE()
								.appendString("ACTIVITY_GROUP_ID",
								"=",
								oTaskType.getActivity_Group_Id());
								YFS_Base_Activity_Group oGroup = YFS_Base_Activity_GroupDBHome.getInstance().selectWithWhere(this.getContext(), oPLT);
								oUserActivity.setActivityGroupColor(oGroup.getBase_Activity_Group_Color());
								activityList.add(oUserActivity);

						}

		  }//end if
		  cat.endTimer("constructActivityFromTasks");
		  return activityList;
    }


	//7. appendUserXML

    private  void appendUserXML(String sUser, List activityList, YFCElement tempUserElem, YFCElement userElem, YTimestamp startDateTimeStamp, YTimestamp endDateTimeStamp, String startDate, String endDate, String sOrganizationCode, YFCElement inpElem) {

		cat.beginTimer("appendUserXML");

		userElem.setAttribute("UserId", sUser);
	    // includeAll is true when the template User element has no attributes. Then every activity
	    // attribute is written without consulting the Activity template.
	    Map map = tempUserElem.getAttributes();

		boolean includeAll = map.size() == 0;

		YFCElement activitiesElem = null;
		YFCElement tempActivities = null;
		YFCElement tempActivity = null;

		// The template's Activities/Activity element lists which attributes each written Activity
		// carries when includeAll is false.
		if (tempUserElem != null) {
                tempActivities = tempUserElem.getChildElement("Activities");
        }

		if (tempActivities != null) {
                tempActivity = tempActivities.getChildElement("Activity");
        }

		double utilizationPercent = 0.00d;

		// The ship node whose key equals the organization code supplies Default_Person_Day_Hours
		// for the utilization figure.
		PLTQueryBuilder oPLT = new PLTQueryBuilder();
		oPLT.appendWHERE()
		.appendString("SHIP_NODE",
		"=",
		sOrganizationCode);
		YFS_Ship_Node oShipNode = YFS_Ship_NodeDBHome.getInstance().selectWithWhere(this.getContext(), oPLT);

        // The loop runs from 0 to dayDiff inclusive. When start and end are the same timestamp,
        // dayDiff is 0 and exactly one day is written.
        int dayDiff = startDateTimeStamp.diffDays(endDateTimeStamp);
		if (cat.isDebugEnabled())cat.debug("daydiff::::" + dayDiff);
		YTimestamp startDateTS = startDateTimeStamp;

		if (cat.isDebugEnabled())cat.debug("activitylist before getusershiftmap:::" + activityList.size());
		int counter = 0;
        // Each pass writes one Activities element for the day held in startDateTS, which is
        // advanced by one date at the end of the pass.
        for (int i = 0; i <= dayDiff; i++) {

			   long totalTime = 0;
			   utilizationPercent   = 0.00d ;
			   YTimestamp minStartTime = YTimestamp.getHighTimestamp();
			   YTimestamp maxEndTime = YTimestamp.getLowTimestamp();
			   YTimestamp startTime = YTimestamp.getHighTimestamp();
			   YTimestamp endTime = YTimestamp.getLowTimestamp();
			   activitiesElem = userElem.createChild("Activities");

			   activitiesElem.setAttribute("Date", startDateTS.getYDate());
			   counter++;
			   if (YFCObject.isVoid(activityList) || activityList.size() < 0) {
				   cat.debug("no activity found for this search");
				   break;
			   }

			   if (cat.isDebugEnabled())cat.debug("activitylist.size" + activityList.size());
			   Iterator iter = activityList.iterator();
			   while (iter.hasNext()) {
				   if (cat.isDebugEnabled())cat.debug("startDateTS.getYTimestamp().getYDate()" + startDateTS.getYTimestamp().getYDate());
				   if (cat.isDebugEnabled())cat.debug("total time at start of loop is ::" + totalTime);
				   UserActivity oActivity = (UserActivity) iter.next();

				   if (cat.isDebugEnabled())cat.debug("activity start time " + oActivity.getStartTime().getYTimestamp() + "-------" + startDateTS.getYTimestamp());
				   // Every pass scans the whole sorted list and keeps rows whose start date is the
				   // current day. A row belongs to the day it starts on, even if it ends later.
				   if (oActivity.getStartTime().getYTimestamp().getYDate().equals(startDateTS.getYTimestamp().getYDate())) {

					   //shared activities like unavailable due to calendar will be populated at shift level for usermintime/usermaxtime, can't get into this slot....
					   if (!oActivity.getActivityCode().equals("UnavailableDueToCalendar")) {
						   if (!oActivity.getActivityCode().equals("Logout")) {
							   if (minStartTime.gte(oActivity.getStartTime())) {
								   minStartTime = oActivity.getStartTime();
							   }
						   }
						   if (!oActivity.getActivityCode().equals("Login")) {
							   if (oActivity.getActivityCode().equals("Logout")) {
								   if (maxEndTime.lte(oActivity.getStartTime())) {
									   maxEndTime = oActivity.getStartTime();
								   }
							   } else {
								   if (maxEndTime.lte(oActivity.getStartTime())) {
									   maxEndTime = oActivity.getEndTime();
								   }
							   }
						   }
                      }
					  // Only real task rows count toward worked minutes. Logins, logouts and
					  // calendar gaps are excluded. Example: a task from 09:00 to 10:30 adds 90.
					  if (!oActivity.getActivityCode().equals("UnavailableDueToCalendar") && !oActivity.getActivityCode().equals("Login") && !oActivity.getActivityCode().equals("Logout")) {
						   YFCDate startTaskTime = new YFCDate(oActivity.getStartTime());
						   YFCDate endTaskTime = new YFCDate(oActivity.getEndTime());
						   YFCDateUtils.diffInMinutes(startTaskTime, endTaskTime);
						   totalTime += YFCDateUtils.diffInMinutes(startTaskTime, endTaskTime);
                      }

					  // Every row of the day is written, including gaps and logins, subject to the
					  // template's attribute selection.
					  populateActivityElement(oActivity, activitiesElem, tempActivity, includeAll);

					  // startTime and endTime track the earliest start and latest end among the
					  // day's written rows. Re-setting the attributes after each row leaves the
					  // final values in place.
					  if (startTime.gte(oActivity.getStartTime())) {
							startTime = oActivity.getStartTime();
					  }

					  if (endTime.lte(oActivity.getEndTime())) {
							endTime = oActivity.getEndTime();
					  }

					  activitiesElem.setAttribute("StartTime", startTime.getYTime());
					  activitiesElem.setAttribute("EndTime", endTime.getYTime());
					  if (cat.isDebugEnabled())cat.debug("userMaxEndTime" + userMaxEndTime + "endTime.getYTime()" + endTime.getYTime() + userMaxEndTime.lte(endTime.getYTime()));
					  if (cat.isDebugEnabled())cat.debug("counter----- userMaxEndTime ---- userMinStartTime" + counter + "!!!!!" + userMaxEndTime + "!!!!!!!!" + userMinStartTime);
					  // On every day, the shared bounds only widen, so they span all users and
					  // days.
					  if (counter > 1) {

						  if (userMaxEndTime.lte(endTime.getYTime())) {
							  if (cat.isDebugEnabled())cat.debug("userMaxEndTime" + userMaxEndTime + "endTime.getYTime()" + endTime.getYTime());
							  userMaxEndTime = endTime.getYTime();
						  }
						  if (userMinStartTime.gte(startTime.getYTime())) {
							  if (cat.isDebugEnabled())cat.debug("userMinStartTime" + userMinStartTime + "startTime.getYTime()" + startTime.getYTime());
							  userMinStartTime = startTime.getYTime();
						  }
						}else {
						  if (userMaxEndTime.lte(endTime.getYTime())) {
							  userMaxEndTime= endTime.getYTime();
						  }
						  if (userMinStartTime.gte(startTime.getYTime())) {
							  userMinStartTime =  startTime.getYTime();
						  }
					  }
					}
			   }
				// A Logout row is added at the day's latest end time. On a day with no rows,
				// endTime is still the initial low timestamp, and that time is what it carries.
				YFCElement lastActivityElem =  activitiesElem.createChild("Activity");
				lastActivityElem.setAttribute("ActivityCode", "Logout");
				lastActivityElem.setAttribute("StartTime", endTime.getYTime());
				lastActivityElem.setAttribute("EndTime", endTime.getYTime());
				lastActivityElem.setAttribute("ProductivityType", "");
				lastActivityElem.setAttribute("AllowableIdleMinutes", "");
				lastActivityElem.setAttribute("ActivityGroupColor", "");
	            // Moves to the next date for the following pass. The Activities Date attribute and
	            // the row matching both read startDateTS.
	            YFCDate oDate = new YFCDate(startDateTS);
				oDate.changeDate(1);
				startDateTS = oDate.getYTimestamp();
				// Utilization uses long arithmetic, so it truncates. Example: 360 task minutes on
				// an 8-hour day gives 36000/480 = 75. 100 minutes gives 10000/480 = 20, not 20.83.
				if (!YFCObject.isVoid(oShipNode.getDefault_Person_Day_Hours()) && oShipNode.getDefault_Person_Day_Hours() > 0l) {
					Long totalWorkingHours = oShipNode.getDefault_Person_Day_Hours();
					utilizationPercent +=  totalTime * 100l /(totalWorkingHours*60l);
				}

			    // Stays 0 when the ship node has no positive person-day hours, which also avoids
			    // dividing by zero.
			    activitiesElem.setAttribute("UtilizationPercent", utilizationPercent);

		}
		cat.endTimer("appendUserXML");
	}


	//8. populateActivityElement


    private void populateActivityElement(UserActivity oActivity, YFCElement activitiesElem, YFCElement tempActivity, boolean includeAll) {

		cat.beginTimer("populateActivityElement");

		// The Activity element is always created, so a template that selects no attributes still
		// yields one empty element per row.
		YFCElement activityElem =  activitiesElem.createChild("Activity");

		// includeAll short-circuits each test, so tempActivity is only read when the template User
		// element has attributes.
		if (includeAll || tempActivity.hasAttribute("ActivityCode")) {
			activityElem.setAttribute("ActivityCode", oActivity.getActivityCode());
			cat.debug("setting activityCode");
		}
		if (includeAll || tempActivity.hasAttribute("StartTime")) {
			activityElem.setAttribute("StartTime", oActivity.getStartTime().getYTime());
		}
		if (includeAll || tempActivity.hasAttribute("EndTime")) {
			activityElem.setAttribute("EndTime", oActivity.getEndTime().getYTime());
		}
		if (includeAll || tempActivity.hasAttribute("ProductivityType")) {
			activityElem.setAttribute("ProductivityType", oActivity.getProductivityType());
		}
		if (includeAll || tempActivity.hasAttribute("AllowableIdleMinutes")) {
			activityElem.setAttribute("AllowableIdleMinutes", oActivity.getAllowableIdleMinutes());
		}
		if (includeAll || tempActivity.hasAttribute("ActivityGroupColor")) {
			activityElem.setAttribute("ActivityGroupColor", oActivity.getActivityGroupColor());
		}
		cat.endTimer("populateActivityElement");
	}


    /**
     * Orders UserActivity objects by start time. Any pair that is not two UserActivity objects
     * compares as equal and returns 0.
     */
    public  class	CompareTimeStamp	implements	 Comparator  {
            public CompareTimeStamp(){
            }
			public int compare(Object o1, Object o2){

                if (o1 instanceof UserActivity && o2 instanceof UserActivity) {

					YTimestamp t1 = ((UserActivity) o1).getStartTime();
					YTimestamp t2 = ((UserActivity) o2).getStartTime();
	                return compare(t1,t2);
            	}
				else {
				  return 0;
				}
			}
			private int compare(YTimestamp t1, YTimestamp t2) {
				int ret = 0;
				ret  = t1.compareTo(t2);
				return ret;
			}
		}

		/**
		 * Orders shift pieces by start time. A null start is replaced by the null timestamp so the
		 * pair can still be compared.
		 */
		public class ShiftSorter implements Comparator{
			public ShiftSorter(){
			}
			public int compare(Object o1, Object o2){
				return compare((UserShift) o1,(UserShift) o2);
		 	}

			private int compare(UserShift shift1, UserShift shift2) {
				int ret = 0;
				YTimestamp ts1 = shift1.getStartTime();
	   		  YTimestamp ts2 = shift2.getStartTime();

				if (YFCObject.isNull(ts1)) {
				   ts1 = YTimestamp.getNullTimestamp();
				}
				if (YFCObject.isNull(ts2)) {
				   ts2 = YTimestamp.getNullTimestamp();
				}
				ret  = ts1.compareTo(ts2);
				return ret;
			}
	  	}


 }
