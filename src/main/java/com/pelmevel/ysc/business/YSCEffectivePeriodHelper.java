package com.pelmevel.ysc.business;

import com.pelmevel.shared.dbi.YFS_Calendar;
import com.pelmevel.shared.ysc.util.YSCEffectivePeriod;
import com.pelmevel.yfc.date.YDate;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDateUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Helper class to assist with effective period usage
 */
public class YSCEffectivePeriodHelper {
  private static YFCLogCategory _cat =
                                      YFCLogCategory
                                          .instance(YSCEffectivePeriodHelper.class);

  /**
   * Method to check whether a date is a within the effective range for a
   * specific effective period object
   * 
   * @param oEffPerd
   *          Effectivity period
   * @param date
   *          Date to check
   * @return <code>true</code> if the date is within range,
   *         <code>false</code> otherwise
   */
  public static boolean isDateWithinEffectiveRange(
      final YSCEffectivePeriod oEffPerd, final YDate date) {
    // A null date is never within range, not even for a period open on both ends.
    if (date == null) {
      return false;
    }
    final YDate dateFrom = oEffPerd.getEffective_From_Date();
    final YDate dateTo = oEffPerd.getEffective_To_Date();

    // A null bound leaves that side open; with both bounds null, every non-null date is in range.
    if (dateFrom == null) {
      // Both bounds are inclusive: a date equal to the from or to date counts as within range.
      return dateTo == null || YFCDateUtils.LTE(date, dateTo, false);
    }
    if (dateTo == null) {
      return YFCDateUtils.GTE(date, dateFrom, false);
    }
    return YFCDateUtils.GTE(date, dateFrom, false)
        && YFCDateUtils.LTE(date, dateTo, false);
  }

  /**
   * Get a basic pseudo where clause for getting effective period objects based
   * on a date
   * 
   * @param oDate
   *          Effective date that is desired
   * @return query builder containing the effective date constraints
   */
  public static PLTQueryBuilder getEffectivePeriodWhereClause(
      final YDate oDate) {
    // These constraints follow isDateWithinEffectiveRange: a NULL column leaves that side open and
    // both comparisons are inclusive. Each group starts with AND, so the caller must already have
    // a WHERE condition to append this to.
    final PLTQueryBuilder oPLT = new PLTQueryBuilder(false);
    oPLT.appendAND().appendOpenParenthesis()
        .append("EFFECTIVE_FROM_DATE IS NULL");
    oPLT.appendOR().appendYDate("EFFECTIVE_FROM_DATE", "<=", oDate);
    oPLT.appendCloseParenthesis();
    oPLT.appendAND().appendOpenParenthesis()
        .append("EFFECTIVE_TO_DATE IS NULL");
    oPLT.appendOR().appendYDate("EFFECTIVE_TO_DATE", ">=", oDate);
    oPLT.appendCloseParenthesis();
    return oPLT;
  }

  /**
   * Method to return true if any overlap is found between two periods, false
   * otherwise
   * 
   * @param oAlpha
   *          Effectivity period
   * @param oBeta
   *          Effectivity period
   * @return <code>true</code> if the effectivity periods are overlapping,
   *         <code>false</code> otherwise
   */
  private static boolean isOverlapping(final YSCEffectivePeriod oAlpha,
      final YSCEffectivePeriod oBeta) {
    // check effective period 1 alpha start date
    if (isDateWithinEffectiveRange(oBeta, oAlpha.getEffective_From_Date())) {
      // Endpoints are tested in both directions because containment leaves one side with no
      // endpoint inside the other. For example, with alpha 1-30 and beta 10-20, neither end of
      // alpha lies in beta, but beta's from date 10 lies in alpha.
      return true;
    }
    // check effective period 1 alpha end date
    if (oAlpha.getEffective_To_Date() != null
        && isDateWithinEffectiveRange(oBeta, oAlpha.getEffective_To_Date())) {
      return true;
    }

    // check effective period 2 beta start date
    if (isDateWithinEffectiveRange(oAlpha, oBeta.getEffective_From_Date())) {
      return true;
    }
    // check effective period 2 beta end date
    if (oBeta.getEffective_To_Date() != null
        && isDateWithinEffectiveRange(oAlpha, oBeta.getEffective_To_Date())) {
      return true;
    }

    // two periods open on the same side always overlap
    if ((oAlpha.getEffective_From_Date() == null && oBeta.getEffective_From_Date() == null)
        || (oAlpha.getEffective_To_Date() == null && oBeta.getEffective_To_Date() == null)) {
      return true;
    }

    // if we get to here, they are not overlapping
    return false;
  }

  /**
   * Method checks if an overlapping effective period existed in a list of
   * effective periods.
   * 
   * @param listEffPerd
   *          List of effective periods
   * @param oSubject
   *          Current object to compare against the list
   * @return the overlapping period if found, <code>null</code> if not found.
   */
  public static YSCEffectivePeriod getOverlappingEffectivePeriod(
      final List listEffPerd, final YSCEffectivePeriod oSubject) {
    _cat.beginTimer("getOverlappingEffectivePeriod");
    try {
      // Every element must be a YSCEffectivePeriod or the cast fails. The first overlap in list
      // order is returned, not all of them.
      for (final Iterator iter = listEffPerd.iterator(); iter.hasNext();) {
        final YSCEffectivePeriod oCurrent = (YSCEffectivePeriod) iter.next();

        // the subject itself may be in the list, so skip it
        if (!YFCCommon.equals(oCurrent.getPrimaryKey(), oSubject
            .getPrimaryKey())) {
          if (isOverlapping(oSubject, oCurrent)) {
            return oCurrent;
          }
        }
      }
    } finally {
      // The timer is closed on every exit, including the early return of a match.
      _cat.endTimer("getOverlappingEffectivePeriod");
    }

    return null;

  }

  /**
   * Get the best matching effective period for a set of effective periods that
   * correspond to a specific day
   * 
   * @param listEffPerd
   *          List of effective period objects
   * @return <code>YSCEffectivePeriod</code> that best represents the list
   */
  public static YSCEffectivePeriod getBestMatchingOnFilteredList(
      final List<YSCEffectivePeriod> listEffPerd) {
    if (_cat.isDebugEnabled()) {
      _cat.debug("Size of list: " + listEffPerd.size());
    }
    YSCEffectivePeriod oBestMatch = null;
    // An empty list yields null. Otherwise an open-ended best is always replaced by the next
    // entry. A dated entry wins with an earlier to date, and on an equal to date the later from
    // date wins. For example, with 1-10 and 3-10, the 3-10 period is kept.
    if (listEffPerd.size() > 0) {
      final Iterator iter = listEffPerd.iterator();
      oBestMatch = (YSCEffectivePeriod) iter.next();
      while (iter.hasNext()) {
        final YSCEffectivePeriod oEffPerd = (YSCEffectivePeriod) iter.next();

        // we had an open ended period, so take the next one
        if (oBestMatch.getEffective_To_Date() == null) {
          oBestMatch = oEffPerd;
          continue;
        }

        // check if we have an earlier to date
        if (oEffPerd.getEffective_To_Date() != null
            && YFCDateUtils.LT(oEffPerd.getEffective_To_Date(), oBestMatch
                .getEffective_To_Date(), false)) {
          oBestMatch = oEffPerd;
          continue;
        }
        // if the to date is the same, we take the one with the "later"
        // start date
        if (YFCDateUtils.EQ(oEffPerd.getEffective_To_Date(), oBestMatch
            .getEffective_To_Date(), false)
            && YFCDateUtils.GT(oEffPerd.getEffective_From_Date(), oBestMatch
                .getEffective_From_Date(), false)) {
          oBestMatch = oEffPerd;
        }
      }
    }
    if (_cat.isDebugEnabled()) {
      _cat.debug("BestMatch found to be " + oBestMatch);
    }
    return oBestMatch;
  }

  /**
   * Helper wrapper method for appending a certain type of List XML
   * 
   * @param listOverrides
   * @param elemList
   * @param tempList
   * @param elementName
   */
  public static void appendOverrideListXML(final List listOverrides,
      final YFCElement elemList, final YFCElement tempList,
      final String elementName) {
    // nothing to append without a list
    if (listOverrides == null) {
      return;
    }

    // determine if must include everything
    final boolean bIncludeAll =
        tempList == null ? true : tempList.getAttributes().size() == 0;

    if (bIncludeAll || tempList.hasAttribute("TotalNumberOfRecords")) {
      elemList.setAttribute("TotalNumberOfRecords", listOverrides.size());
    }

    final YFCElement tempOverride =
        tempList != null ? tempList.getChildElement(elementName) : null;
    // Child elements are only added when the template names the child element. With a null
    // template only TotalNumberOfRecords is set.
    if (tempOverride != null) {
      // add the overrides based on the template
      for (final Iterator iterOverrides = listOverrides.iterator(); iterOverrides
          .hasNext();) {
        final YFCEntity oOverride = (YFCEntity) iterOverrides.next();

        // Each child is built in elemList's owner document so that it can be appended to elemList.
        final YFCElement elemOverride =
            oOverride.getXML(elemList.getOwnerDocument(), tempOverride,
                elementName);
        elemList.appendChild(elemOverride);
      }
    }
  }

  /**
   * Returns the next timestamp that the working day rules apply from the
   * timestamp passed in
   * 
   * @param oEffPerd
   *          Effective period to base calc from
   * @param sType
   *          Dynamic calendar type
   * @param tsInitial
   *          Initial day to check from
   * @param bUseEndOfShift
   * @return timestamp of the next valid working time
   */
  public static YTimestamp getNextTS(final YSCEffectivePeriod oEffPerd,
      final String sType, final YTimestamp tsInitial,
      final boolean bUseEndOfShift) {
    final YFS_Calendar oCalendar = oEffPerd.getDynamicCalendar(sType);
    if (oCalendar != null) {
      return oCalendar.getNextWorkingTS(tsInitial, bUseEndOfShift);
    }
    // With no calendar of this type, the input is returned unchanged.
    return tsInitial;
  }

  /**
   * Returns the next date that the working day rules apply from the date passed
   * in
   * 
   * @param oEffPerd
   *          Effective period to base calc from
   * @param sType
   *          Dynamic calendar type
   * @param tsInitial
   *          Initial day to check from
   * @return date of the next day that is a valid working day
   */
  public static YDate getNextDate(final YSCEffectivePeriod oEffPerd,
      final String sType, final YTimestamp tsInitial) {
    final YFS_Calendar oCalendar = oEffPerd.getDynamicCalendar(sType);
    if (oCalendar != null) {
      YDate tsCurrent = tsInitial.getYDate();

      // prevent never ending loop - avoid going more than three weeks in any
      // direction
      for (int i = 0; !oCalendar.isDayWorking(tsCurrent) && i < 21; i++, tsCurrent =
          YDate.newDate(tsCurrent, 1))
        ;

      return tsCurrent;
    }
    return tsInitial.getYDate();
  }

  /**
   * Returns the previous TS based on the number of work hours
   * 
   * @param oEffPerd
   *          Effective period object
   * @param sType
   *          Dynamic calendar type
   * @param tsInitial
   *          Initial timestamp to compute from
   * @param dHoursToSub
   *          Number of hours to subtract
   */
  public static YTimestamp getPrevTSSubtractingBusinessHours(
      final YSCEffectivePeriod oEffPerd, final String sType,
      final YTimestamp tsInitial, final double dHoursToSub) {
    final YFS_Calendar oCalendar = oEffPerd.getDynamicCalendar(sType);
    if (oCalendar != null) {
      return oCalendar.getTSSubtractingBusinessHours(tsInitial, dHoursToSub);
    } else {
      // With no calendar, business hours are treated as clock hours at 3600 per hour. For example,
      // 1.5 hours becomes 5400. The long cast truncates any fraction.
      return YTimestamp.newTimestamp(tsInitial, (long) (-3600 * dHoursToSub));
    }
  }

  /**
   * Returns the next TS based on the number of work hours
   * 
   * @param oEffPerd
   *          Effective period object
   * @param sType
   *          Dynamic calendar type
   * @param tsInitial
   *          Initial timestamp to compute from
   * @param dHoursToAdd
   *          Number of hours to add
   */
  public static YTimestamp getNextTSAddingBusinessHours(
      final YSCEffectivePeriod oEffPerd, final String sType,
      final YTimestamp tsInitial, final double dHoursToAdd) {
    final YFS_Calendar oCalendar = oEffPerd.getDynamicCalendar(sType);
    if (oCalendar != null) {
      return oCalendar.getTSAddingBusinessHours(tsInitial, dHoursToAdd, false);
    } else {
      // Same clock-hour fallback as the subtracting case, forward in time.
      return YTimestamp.newTimestamp(tsInitial, (long) (3600 * dHoursToAdd));
    }
  }

  /**
   * Returns the previous timestamp that the working day rules apply from the
   * timestamp passed in
   * 
   * @param oEffPerd
   *          Effective period object
   * @param sType
   *          Dynamic calendar type
   * @param tsInitial
   *          Initial day to check from
   * @param bUseEndOfShift
   * @return timestamp of the previous working time
   */
  public static YTimestamp getPrevTS(final YSCEffectivePeriod oEffPerd,
      final String sType, final YTimestamp tsInitial,
      final boolean bUseEndOfShift) {
    final YFS_Calendar oCalendar = oEffPerd.getDynamicCalendar(sType);
    if (oCalendar != null) {
      return oCalendar.getPrevWorkingTS(tsInitial, bUseEndOfShift);
    }
    return tsInitial;
  }

  /**
   * Returns the previous date that the working day rules apply from the date
   * passed in
   * 
   * @param oEffPerd
   *          Effective period object
   * @param sType
   *          Dynamic calendar type
   * @param tsInitial
   *          Initial day to check from
   * @return date of the prev day that is a working day
   */
  public static YDate getPrevDate(final YSCEffectivePeriod oEffPerd,
      final String sType, final YTimestamp tsInitial) {
    final YFS_Calendar oCalendar = oEffPerd.getDynamicCalendar(sType);
    if (oCalendar != null) {
      YDate tsCurrent = tsInitial.getYDate();

      // prevent never ending loop - avoid going more than three weeks in any
      // direction
      for (int i = 0; !oCalendar.isDayWorking(tsCurrent) && i < 21; i++, tsCurrent =
          YDate.newDate(tsCurrent, -1))
        ;

      return tsCurrent;
    }
    return tsInitial.getYDate();
  }

  /**
   * Method for returning the best match from a list
   * 
   * @param listEffPerd
   *          List of effective period objects
   * @param date
   *          Date to use as the match
   * @return <code>YSCEffectivePeriod</code> that best matches
   */
  public static YSCEffectivePeriod getBestMatching(
      final List<YSCEffectivePeriod> listEffPerd, final YDate date) {
    // filter out only those that apply
    List listMatches = new ArrayList();

    if (_cat.isDebugEnabled()) {
      _cat.debug("Size of list prior to phase 1: " + listEffPerd.size());
    }
    // Phase 1 keeps only periods containing the date. A null date matches nothing, so null is
    // returned.
    for (final Iterator iter = listEffPerd.iterator(); iter.hasNext();) {
      final YSCEffectivePeriod oEffPerd = (YSCEffectivePeriod) iter.next();
      if (isDateWithinEffectiveRange(oEffPerd, date)) {
        listMatches.add(oEffPerd);
      }
    }

    if (_cat.isDebugEnabled()) {
      _cat.debug("Size of list prior to phase 2: " + listMatches.size());
    }
    // now check if multiple dates apply, keep those with the earliest
    // effective to date
    if (listMatches.size() > 1) {
      YDate earliestToDate = null;
      List listToDates = null;
      for (final Iterator iter = listMatches.iterator(); iter.hasNext();) {
        final YSCEffectivePeriod oEffPerd = (YSCEffectivePeriod) iter.next();

        // see if this is earliest
        if (listToDates == null
            || (oEffPerd.getEffective_To_Date() != null && (earliestToDate == null || YFCDateUtils
                .LT(oEffPerd.getEffective_To_Date(), earliestToDate, false)))) {
          earliestToDate = oEffPerd.getEffective_To_Date();
          listToDates = new ArrayList();
          listToDates.add(oEffPerd);
        }

        // see if there is a match
        else if (earliestToDate == null ? oEffPerd.getEffective_To_Date() == null
            : YFCDateUtils.EQ(earliestToDate, oEffPerd.getEffective_To_Date(), false)) {
          listToDates.add(oEffPerd);
        }
      }

      // now this has the shortest ones, swap out our main matching list
      listMatches = listToDates;
    }

    if (_cat.isDebugEnabled()) {
      _cat.debug("Size of list prior to final phase: " + listMatches.size());
    }
    // check if more than one applies...
    if (listMatches.size() > 1) {
      YDate latestFromDate = null;
      List listFromDates = null;
      for (final Iterator iter = listMatches.iterator(); iter.hasNext();) {
        final YSCEffectivePeriod oEffPerd = (YSCEffectivePeriod) iter.next();

        // see if this is latest
        if (latestFromDate == null
            || YFCDateUtils
                .GT(oEffPerd.getEffective_From_Date(), latestFromDate, false)) {
          latestFromDate = oEffPerd.getEffective_From_Date();
          listFromDates = new ArrayList();
          listFromDates.add(oEffPerd);
        }

        // see if there is a match (only case left is tie)
        else if (YFCDateUtils.EQ(latestFromDate, oEffPerd
            .getEffective_From_Date(), false)) {
          listFromDates.add(oEffPerd);
        }
      }

      // now this has the latest starting ones, swap out our main matching list
      listMatches = listFromDates;
    }

    // just return the first one
    if (listMatches.size() > 0) {
      // Ties that remain after both phases are settled by list order.
      return (YSCEffectivePeriod) listMatches.get(0);
    }
    return null;
  }

}
