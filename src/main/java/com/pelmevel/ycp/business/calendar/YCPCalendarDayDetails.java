/*
 * Builds a day-by-day view of one calendar. The calendar is found by ID and organization, and its
 * shifts are loaded sorted by start time. Its exception dates are loaded once into a set of date
 * strings. The code then walks from FromDate through ToDate, both included, and for each day lists
 * the shifts whose weekday flag allows that day. A day that is in the exception set keeps an empty
 * Shifts element.
 */
package com.pelmevel.ycp.business.calendar;

import com.pelmevel.shared.dbclasses.YFS_CalendarDBHome;
import com.pelmevel.shared.dbclasses.YFS_Calendar_Day_ExceptionDBHome;
import com.pelmevel.shared.dbclasses.YFS_Calendar_ShiftDBHome;
import com.pelmevel.shared.dbi.YFS_Calendar;
import com.pelmevel.shared.dbi.YFS_Calendar_Day_Exception;
import com.pelmevel.shared.dbi.YFS_Calendar_Shift;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.date.YDate;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCDate;
import com.pelmevel.yfc.util.YFCException;

import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Lists the days of a calendar between two dates with the shifts worked on each. A shift is
 * worked on the weekdays its VALID_DAYS flags name (seven Y/N flags, Sunday first; void means
 * every day); a date listed in YFS_CALENDAR_DAY_EXCEPTION is not worked.
 */
public class YCPCalendarDayDetails {

	private static YFCLogCategory cat = YFCLogCategory.instance(YCPCalendarDayDetails.class);

	/**
	 * Input &lt;Calendar CalendarId OrganizationCode FromDate [ToDate]/&gt; (dates as yyyy-MM-dd or
	 * yyyy-MM-dd'T'HH:mm:ss; ToDate defaults to FromDate). Output
	 * &lt;Calendar CalendarKey CalendarId OrganizationCode&gt;&lt;Dates&gt;&lt;Date Date
	 * [EarliestShiftStartTime]&gt;&lt;Shifts&gt;&lt;Shift ShiftName ShiftStartTime ShiftEndTime/&gt;
	 * ..., one Date per day in order, shifts by start time. YFS10516 when the calendar does not
	 * exist.
	 */
	public YFCDocument getCalendarDayDetails(YFSContext ctx, YFCDocument inDoc) {
		YFCElement in = inDoc.getDocumentElement();
		String calendarId = in.getAttribute("CalendarId");
		String orgCode = in.getAttribute("OrganizationCode");
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendString("CALENDAR_ID", "=", calendarId);
		qb.appendAND().appendString("ORGANIZATION_CODE", "=", orgCode);
		YFS_Calendar oCalendar = YFS_CalendarDBHome.getInstance().selectWithWhere(ctx, qb);
		if (oCalendar == null) {
			YFCException ex = new YFCException("YFS10516");
			ex.setAttribute("CalendarId", calendarId);
			ex.setAttribute("OrganizationCode", orgCode);
			throw ex;
		}

		PLTQueryBuilder shiftQb = new PLTQueryBuilder();
		shiftQb.appendString("CALENDAR_KEY", "=", oCalendar.getCalendar_Key());
		shiftQb.appendOrderBy("SHIFT_START_TIME");
		List<YFS_Calendar_Shift> shifts = YFS_Calendar_ShiftDBHome.getInstance().listWithWhere(ctx, shiftQb, Integer.MAX_VALUE);

		PLTQueryBuilder excQb = new PLTQueryBuilder();
		excQb.appendString("CALENDAR_KEY", "=", oCalendar.getCalendar_Key());
		// Exception dates are stored in the same string form as day.getString(), so the check at
		// each day is a plain string lookup.
		Set<String> offDays = new HashSet<String>();
		for (YFS_Calendar_Day_Exception oException : YFS_Calendar_Day_ExceptionDBHome.getInstance().listWithWhere(ctx, excQb, Integer.MAX_VALUE)) {
			offDays.add(oException.getException_Date().getYDate().getString());
		}

		YDate fromDate = YDate.newDate(YFCDate.getYFCDate(in.getAttribute("FromDate")));
		// With no ToDate only one day is listed; if ToDate is before FromDate the loop never runs
		// and Dates stays empty.
		YDate toDate = YFCObject.isVoid(in.getAttribute("ToDate")) ? fromDate : YDate.newDate(YFCDate.getYFCDate(in.getAttribute("ToDate")));

		YFCDocument outDoc = YFCDocument.createDocument("Calendar");
		YFCElement outElem = outDoc.getDocumentElement();
		outElem.setAttribute("CalendarKey", oCalendar.getCalendar_Key());
		outElem.setAttribute("CalendarId", calendarId);
		outElem.setAttribute("OrganizationCode", orgCode);
		YFCElement datesElem = outElem.createChild("Dates");
		// The loop ends on the first day after toDate, so toDate itself is listed.
		for (YDate day = YDate.newDate(fromDate); !day.gt(toDate); day.changeDate(1)) {
			YFCElement dateElem = datesElem.createChild("Date");
			dateElem.setAttribute("Date", day.getString());
			// Shifts is created before the exception check, so a non-working day still carries an
			// empty Shifts element.
			YFCElement shiftsElem = dateElem.createChild("Shifts");
			if (offDays.contains(day.getString())) {
				continue;
			}
			Calendar c = Calendar.getInstance();
			c.setTime(day);
			// The result is an index from 0 for Sunday to 6 for Saturday; for a Wednesday,
			// DAY_OF_WEEK is 4, so the index is 3, and "NYYYYYN".charAt(3) is 'Y', so the shift is
			// worked.
			int weekday = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
			for (YFS_Calendar_Shift oShift : shifts) {
				String validDays = oShift.getValid_Days();
				// A flag string too short to reach the weekday's index counts as not worked on
				// that day, while a void string counts as worked every day.
				if (!YFCObject.isVoid(validDays) && (validDays.length() <= weekday || validDays.charAt(weekday) != 'Y')) {
					continue;
				}
				// The shifts come sorted by start time, so the first shift that passes the weekday
				// check gives the earliest start of the day.
				if (!dateElem.hasAttribute("EarliestShiftStartTime")) {
					dateElem.setAttribute("EarliestShiftStartTime", oShift.getShift_Start_Time());
				}
				YFCElement shiftElem = shiftsElem.createChild("Shift");
				shiftElem.setAttribute("ShiftName", oShift.getShift_Name());
				shiftElem.setAttribute("ShiftStartTime", oShift.getShift_Start_Time());
				shiftElem.setAttribute("ShiftEndTime", oShift.getShift_End_Time());
			}
		}
		if (cat.isDebugEnabled()) {
			cat.debug("Calendar day details: " + outElem);
		}
		return outDoc;
	}
}
