package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_CalendarDBHome;
import com.pelmevel.shared.dbclasses.YFS_Calendar_Day_ExceptionDBHome;
import com.pelmevel.shared.dbclasses.YFS_Calendar_ShiftDBHome;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.date.YDate;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A row of YFS_CALENDAR.
 */
public class YFS_Calendar extends YFCEntity<YFS_Calendar> {

	/**
	 * The home of YFS_CALENDAR, through which calendars are read.
	 */
	public YFCEntityDBHome<YFS_Calendar, ?> getDBHomeInstance() {
		return YFS_CalendarDBHome.getInstance();
	}

	/** CALENDAR_KEY. */
	public String getCalendar_Key() {
		return getString("CALENDAR_KEY");
	}

	/** CALENDAR_ID. */
	public String getCalendar_Id() {
		return getString("CALENDAR_ID");
	}

	/** ORGANIZATION_CODE. */
	public String getOrganization_Code() {
		return getString("ORGANIZATION_CODE");
	}

	/** Days searched in either direction for a working time. */
	private static final int SEARCH_DAYS = 21;

	/**
	 * Tells whether the day has a shift: it is no day exception of the calendar and a shift is
	 * valid on its weekday (VALID_DAYS holds Y/N from Sunday on; blank means every day).
	 */
	public boolean isDayWorking(YDate date) {
		return !getShiftTimes(date).isEmpty();
	}

	/**
	 * The time itself when it falls in a shift, else the start of the next shift; with
	 * bUseEndOfShift the end of that shift instead. The time is returned when no shift follows
	 * within three weeks.
	 */
	public YTimestamp getNextWorkingTS(YTimestamp ts, boolean bUseEndOfShift) {
		// Shifts come in time order, so the first one ending after ts either contains ts or is the
		// next one.
		for (long[] shift : getShiftsFrom(ts, true)) {
			// A shift ending exactly at ts is skipped, so the next shift is used.
			if (shift[1] > ts.getTime()) {
				// Math.max keeps ts itself when the shift has already begun.
				return YTimestamp.newTimestamp(bUseEndOfShift ? shift[1] : Math.max(shift[0], ts.getTime()));
			}
		}
		return ts;
	}

	/**
	 * The time itself when it falls in a shift, else the end of the previous shift; without
	 * bUseEndOfShift the start of that shift instead. The time is returned when no shift comes
	 * before it within three weeks.
	 */
	public YTimestamp getPrevWorkingTS(YTimestamp ts, boolean bUseEndOfShift) {
		for (long[] shift : getShiftsFrom(ts, false)) {
			// A time exactly at a shift start is not inside that shift, so the previous shift is
			// used.
			if (shift[0] < ts.getTime()) {
				// A shift that started before ts and ends at or after it contains ts.
				if (shift[1] >= ts.getTime()) {
					return ts;
				}
				return YTimestamp.newTimestamp(bUseEndOfShift ? shift[1] : shift[0]);
			}
		}
		return ts;
	}

	/**
	 * The time reached by counting the hours forward through shift time only. When the count ends
	 * exactly at the end of a shift, bMoveToNextShift gives the start of the next shift instead.
	 */
	public YTimestamp getTSAddingBusinessHours(YTimestamp ts, double dHours, boolean bMoveToNextShift) {
		// Truncated to whole milliseconds: 1.5 hours gives 5,400,000.
		long left = (long) (dHours * 3600000L);
		long at = ts.getTime();
		List<long[]> shifts = getShiftsFrom(ts, true);
		for (int i = 0; i < shifts.size(); i++) {
			long[] shift = shifts.get(i);
			// Shifts already over at the running time add nothing.
			if (shift[1] <= at) {
				continue;
			}
			long from = Math.max(shift[0], at);
			// Example: shift 09:00 to 17:00, ts 16:00, 1 hour. The count ends at 17:00, which is
			// returned unless bMoveToNextShift is set.
			if (from + left < shift[1] || (from + left == shift[1] && !bMoveToNextShift)) {
				return YTimestamp.newTimestamp(from + left);
			}
			// The rest of the shift is used up, and counting goes on from its end.
			left -= shift[1] - from;
			at = shift[1];
			// Only when a later shift is in the window. Otherwise the loop ends and the end of
			// this shift is returned.
			if (left == 0 && i + 1 < shifts.size()) {
				return YTimestamp.newTimestamp(shifts.get(i + 1)[0]);
			}
		}
		// Time left after the last shift in the window is added as plain time.
		return YTimestamp.newTimestamp(at + left);
	}

	/**
	 * The time reached by counting the hours back through shift time only.
	 */
	public YTimestamp getTSSubtractingBusinessHours(YTimestamp ts, double dHours) {
		// Truncated to whole milliseconds, as in getTSAddingBusinessHours.
		long left = (long) (dHours * 3600000L);
		long at = ts.getTime();
		for (long[] shift : getShiftsFrom(ts, false)) {
			// Shifts that start at or after the running time add nothing when counting back.
			if (shift[0] >= at) {
				continue;
			}
			long to = Math.min(shift[1], at);
			// >= lets the count end exactly at a shift start.
			if (to - left >= shift[0]) {
				return YTimestamp.newTimestamp(to - left);
			}
			left -= to - shift[0];
			at = shift[0];
		}
		// Time left before the earliest shift in the window is taken off as plain time.
		return YTimestamp.newTimestamp(at - left);
	}

	/**
	 * The shifts (start and end in milliseconds) of three weeks from the day of the time, forward
	 * in time order or backward in reverse order.
	 */
	private List<long[]> getShiftsFrom(YTimestamp ts, boolean bForward) {
		List<long[]> list = new ArrayList<long[]>();
		YDate day = ts.getYDate();
		for (int i = 0; i <= SEARCH_DAYS; i++) {
			List<long[]> dayShifts = getShiftTimes(YDate.newDate(day, bForward ? i : -i));
			// Reversed so that, counting back, each day's latest shift comes first.
			if (!bForward) {
				java.util.Collections.reverse(dayShifts);
			}
			list.addAll(dayShifts);
		}
		return list;
	}

	/**
	 * The shifts of one day, by start time: none on a day exception.
	 */
	private List<long[]> getShiftTimes(YDate date) {
		List<long[]> list = new ArrayList<long[]>();
		PLTQueryBuilder excQb = new PLTQueryBuilder();
		excQb.appendString("CALENDAR_KEY", "=", getCalendar_Key());
		Set<String> offDays = new HashSet<String>();
		// All exceptions of the calendar are read on every call, once for each day searched: 22
		// reads for a window.
		for (YFS_Calendar_Day_Exception oException : YFS_Calendar_Day_ExceptionDBHome.getInstance().listWithWhere(getDBContext(), excQb, Integer.MAX_VALUE)) {
			// Matched as date strings, so the time part of EXCEPTION_DATE plays no part.
			offDays.add(oException.getException_Date().getYDate().getString());
		}
		if (offDays.contains(date.getString())) {
			return list;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// 0 for Sunday to 6 for Saturday, the index into VALID_DAYS. Calendar.getInstance uses the
		// default time zone and locale.
		int weekday = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		PLTQueryBuilder shiftQb = new PLTQueryBuilder();
		shiftQb.appendString("CALENDAR_KEY", "=", getCalendar_Key());
		// The searches rely on this order to meet a day's shifts in time order.
		shiftQb.appendOrderBy("SHIFT_START_TIME");
		for (YFS_Calendar_Shift oShift : YFS_Calendar_ShiftDBHome.getInstance().listWithWhere(getDBContext(), shiftQb, Integer.MAX_VALUE)) {
			String validDays = oShift.getValid_Days();
			// A VALID_DAYS too short for the weekday skips the shift: "YYYYY" has no Friday or
			// Saturday.
			if (!YFCObject.isVoid(validDays) && (validDays.length() <= weekday || validDays.charAt(weekday) != 'Y')) {
				continue;
			}
			long start = date.getTime() + seconds(oShift.getShift_Start_Time()) * 1000L;
			long end = date.getTime() + seconds(oShift.getShift_End_Time()) * 1000L;
			// An end at or before the start is taken as past midnight: 22:00 to 06:00 ends at
			// 06:00 the next day. Equal times give 24 hours.
			list.add(new long[] { start, end > start ? end : end + 86400000L });
		}
		return list;
	}

	/** Seconds into the day of a time HH:MM[:SS]. */
	private static long seconds(String sTime) {
		// A null time throws NullPointerException. A part that is not a number throws
		// NumberFormatException.
		String[] parts = sTime.split(":");
		long s = 0;
		for (int i = 0; i < 3; i++) {
			// Missing parts count as zero and parts past the third are ignored: "08:30" gives
			// 8*3600 + 30*60 = 30600.
			s = s * 60 + (i < parts.length ? Long.parseLong(parts[i].trim()) : 0);
		}
		return s;
	}
}
