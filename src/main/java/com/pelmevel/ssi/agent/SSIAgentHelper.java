package com.pelmevel.ssi.agent;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ysc.util.YSCMultiColonyHelper;
import com.pelmevel.ssi.utils.Utils;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.util.YFCException;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Checks of the sync agents' criteria, and the key-range queries their jobs run.
 */
public class SSIAgentHelper {

	/**
	 * The index must be given and be one of the configured indexes (SSI921_0031 otherwise).
	 */
	public static void validateIndexName(String indexName) {
		if (YFCObject.isVoid(indexName)) {
			YFCException ex = new YFCException("YFS10364");
			// A void name is reported with an empty IndexName attribute.
			ex.setAttribute("IndexName", "");
			throw ex;
		}
		// An index counts as configured only when a DB home is found for it.
		if (Utils.getDBHomeForIndex(indexName) == null) {
			YFCException ex = new YFCException("SSI921_0031");
			ex.setAttribute("IndexName", indexName);
			throw ex;
		}
	}

	/**
	 * The time before which awaiting rows are taken: now less the given seconds (0 when void);
	 * a value that is not a whole number of seconds, or is negative, is an error.
	 */
	public static YTimestamp validateAndGetOlderThan(YFSContext ctx, String olderThanSeconds) {
		long seconds = 0;
		if (!YFCObject.isVoid(olderThanSeconds)) {
			try {
				// Surrounding spaces are allowed. "30" gives the DB date less 30 seconds, while
				// "1.5", "abc" and "-5" all end in YFS10395.
				seconds = Long.parseLong(olderThanSeconds.trim());
			} catch (NumberFormatException e) {
				// Unparsable input is turned into a negative value, so it shares the error path
				// below.
				seconds = -1;
			}
			if (seconds < 0) {
				YFCException ex = new YFCException("YFS10395");
				ex.setAttribute("OlderThanSeconds", olderThanSeconds);
				throw ex;
			}
		}
		// With a void value the result is the context's DB date itself.
		return YTimestamp.newTimestamp(ctx.getDBDate(), -seconds);
	}

	/**
	 * The colony must be one the installation has.
	 */
	public static void validateColonyId(YFSContext ctx, String colonyId) {
		// A null ID is never contained, so it fails. With a single colony, only DEFAULT passes.
		if (!getAllColonies(ctx).contains(colonyId)) {
			YFCException ex = new YFCException("YFS10460");
			ex.setAttribute("ColonyId", colonyId);
			throw ex;
		}
	}

	/**
	 * Every colony of the installation.
	 */
	public static List<String> getAllColonies(YFSContext ctx) {
		return YSCMultiColonyHelper.getColonies(ctx, null);
	}

	/**
	 * The mode named by the criteria: FULL, VERSION_SYNC or UNINDEXED (UNINDEXED when void).
	 */
	public static MassSyncMode validateAndGetMode(String mode) {
		if (YFCObject.isVoid(mode)) {
			return MassSyncMode.UNINDEXED;
		}
		try {
			// Matching is case-sensitive after trimming, so "full" is rejected.
			return MassSyncMode.valueOf(mode.trim());
		} catch (IllegalArgumentException e) {
			YFCException ex = new YFCException("YFS10395");
			ex.setAttribute("Mode", mode);
			throw ex;
		}
	}

	/**
	 * The indexed table must have an enterprise column to sync by enterprise.
	 */
	public static void validateTableHasEnterprise(YFCEntityDBHome<?, ?> dbh) {
		if (YFCObject.isVoid(dbh.getEnterpriseColName())) {
			YFCException ex = new YFCException("SSI921_0050");
			ex.setAttribute("TableName", dbh.getTableName());
			throw ex;
		}
	}

	/**
	 * Adds the primary key range: above (or from) the first key and below (or up to) the last,
	 * each end left open when its key is null.
	 */
	public static void appendKeyRange(PLTQueryBuilder qb, YFCEntityDBHome<?, ?> dbh, String from, boolean fromInclusive,
			String to, boolean toInclusive) {
		String pk = dbh.getColumnName(Utils.getPKXmlName(dbh));
		if (from != null) {
			// AND is written only after an existing condition, so the range can open the WHERE or
			// extend it.
			if (qb.hasQueryAdded()) {
				qb.appendAND();
			}
			// The key is bound as a string, so ends compare in the database's string order.
			qb.appendString(pk, fromInclusive ? ">=" : ">", from);
		}
		if (to != null) {
			if (qb.hasQueryAdded()) {
				qb.appendAND();
			}
			qb.appendString(pk, toInclusive ? "<=" : "<", to);
		}
	}

	/**
	 * Orders the rows by primary key.
	 */
	public static void setOrderByKey(PLTQueryBuilder qb, YFCEntityDBHome<?, ?> dbh) {
		qb.appendOrderBy(dbh.getColumnName(Utils.getPKXmlName(dbh)));
	}

	/**
	 * The DB home's method that queues an update until executeBatch.
	 */
	public static Method getAddToBatchMethod(YFSContext ctx, YFCEntityDBHome<?, ?> dbh) {
		try {
			// Only a public method with exactly these parameter types on the runtime class is
			// found. Its absence is raised unchecked.
			return dbh.getClass().getMethod("addToBatch", YFCDBContext.class, YFCEntity.class);
		} catch (NoSuchMethodException e) {
			throw new YFCException(e);
		}
	}
}
