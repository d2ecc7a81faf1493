/*
 * Purges rows of the person info history table in two phases driven by the agent framework.
 * getPurgeJobs counts qualifying rows per day, and setModifyDateRange packs consecutive days into
 * messages of about NumRecordsToBuffer rows, recursing to hour and then minute buckets when one
 * day or hour alone holds more than that. Each message carries FromModifyTS, ToModifyTS and
 * TableType. purge turns a message back into a MODIFYTS range plus cached NOT EXISTS guards
 * against related history tables, lists the matching rows and purges them one at a time. Both
 * entry points push a pool partition for the table type first and pop it in finally.
 */
package com.pelmevel.ycp.agent.server.purge;

import com.sterlingcommerce.woodstock.util.frame.colony.ColonyConfig;
import com.sterlingcommerce.woodstock.util.frame.colony.ColonyUtil;
import com.pelmevel.shared.dbclasses.YFS_Person_InfoDBHome;
import com.pelmevel.shared.dbclasses.YFS_Person_Info_HDBHome;
import com.pelmevel.shared.dbi.YFS_Person_Info;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ysc.util.YSCMultiSchemaHelper;
import com.pelmevel.tools.entityguru.generator.Entity;
import com.pelmevel.tools.entityguru.generator.RelationShip;
import com.pelmevel.util.YFCUtils;
import com.pelmevel.ycp.agent.YCPAgentLiterals;
import com.pelmevel.ycp.agent.server.YCPRunAgent;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.date.YDate;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dblayer.dbi.YFCEntityRepositoryImpl;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.statistics.YFCStatisticsContext;
import com.pelmevel.yfc.statistics.YFCStatisticsContextFactory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDate;
import com.pelmevel.yfc.util.YFCDateUtils;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.dblaypgm.YFSDBHome;
import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.util.YFSInitializer;

import java.sql.ResultSet;
import java.sql.Statement;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;

/**
 * Purge agent whose jobs are MODIFYTS ranges over YFS_PERSON_INFO_H rather than individual keys.
 */
public class YCPPersonInfoArchivePurgeAgent extends YCPAbstractPurgeAgent
		implements YCPAgentLiterals {
	/**
	 * Logger that also drives the begin/end timers bracketing each phase.
	 */
	private static YFCLogCategory cat = YFCLogCategory
			.instance(YCPPersonInfoArchivePurgeAgent.class);

	/**
	 * Cache of NOT EXISTS clause text keyed by table type, shared by all instances and filled
	 * lazily by getNotExistsClause; the clause depends only on entity metadata and on which
	 * database the table type maps to, so it is built once per type.
	 */
	private static Map<String, String> oTableTypeNotExistsClauseMap = new HashMap<String, String>();

	/**
	 * Bucket granularity passed through setModifyDateRange and addMessages: DATE buckets are day
	 * strings, while HOUR and MINUTE buckets are hour or minute numbers inside the parent day.
	 */
	private static final String DATE = "Date";
	private static final String HOUR = "Hour";
	private static final String MINUTE = "Minute";

	/**
	 * Standalone launcher: initializes the runtime and hands the criteria id and this class name
	 * to the generic agent runner; any failure is only printed.
	 */
	public static void main(String[] args) throws Exception {
		YFSInitializer.initialize();

		String[] pargs = { "-criteriaId", "PERSONINFOHISTPRG", "-className",
				"com.pelmevel.ycp.agent.server.purge.YCPPersonInfoArchivePurgeAgent" };

		System.out.println("go purge");

		try {
			YCPRunAgent.main(pargs);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public boolean isPurgeForNetMarket() {
		return true;
	}

	/**
	 * Builds one batch of purge messages. lastMessageCreated, when given, is the last message of
	 * the previous batch, and its ToModifyTS becomes an exclusive lower bound so this batch
	 * resumes after it. Returns null, not an empty list, when no rows qualify.
	 */
	@Override
	public List getPurgeJobs(YFSEnvironment env, Document criteria,
			Document lastMessageCreated) {
		cat.beginTimer("createPurgeMessages:" + getApiName());
		String partitionID = "";
		YFSContext oEnv = (YFSContext) env;

		try {
			List purgeMessages = null;
			YFCDocument docCriteria = YFCDocument.getDocumentFor(criteria);
			YFCElement elemCriteria = docCriteria.getDocumentElement();
			String sTableType = "";
			// Only with Colony enabled is a table type resolved and a partition pushed; otherwise
			// sTableType and partitionID stay empty, finally pops nothing, and every message
			// carries an empty TableType.
			if (ColonyUtil.isEnabled()) {
				sTableType = elemCriteria.getAttribute("TableType");
				if (YFCObject.isVoid(sTableType)) {
					// No TableType in the criteria: fall back to the default table type configured
					// for the person info table.
					sTableType = ColonyConfig.getInstance()
							.getDefaultTableTypeForTable(
									YFS_Person_InfoDBHome.getInstance()
											.getTableName());
				}
				// The pushed partition routes the count queries below to this table type's pool
				// until finally pops it.
				partitionID = ((YFSContext) env).getPoolResolver()
						.pushPartition(sTableType);
				((YFSContext) env).getPoolResolver()
						.addFact("TableType", sTableType);
			}
			// Target row count per message; 5000 when the attribute is absent.
			int iNumRecordsToPurge = elemCriteria.getIntAttribute(
					"NumRecordsToBuffer", 5000);

			YFCElement oLastMessageElem = null;
			String sLastModifyTS = null;
			// On the first call of a run there is no previous message, so sLastModifyTS stays null
			// and no lower bound is applied.
			if (lastMessageCreated != null) {
				oLastMessageElem = YFCDocument.getDocumentFor(lastMessageCreated)
						.getDocumentElement();
				sLastModifyTS = oLastMessageElem.getAttribute("ToModifyTS");
			}

			purgeMessages = getMessageList((YFSContext) env,
					iNumRecordsToPurge, sLastModifyTS, sTableType);
			if (purgeMessages != null) {
				if (cat.isDebugEnabled()) {
					cat.debug("Purge record count ==" + purgeMessages.size());
				}
			}
			return purgeMessages;
		} finally {
			if (!YFCObject.isVoid(partitionID)) {
				oEnv.getPoolResolver().popPartition(partitionID);
			}
			cat.endTimer("createPurgeMessages:" + getApiName());
		}
	}

	/**
	 * Starts the day-level pass; nested hour and minute passes append to the same list, so
	 * messages stay in time order. An empty list is reported as null so the caller treats it as no
	 * work.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private List getMessageList(YFSContext ctx, int iNumRecordsToPurge,
			String sLastModifyTS, String sTableType) {

		List messageList = new ArrayList();
		PLTQueryBuilder sSelect = getQueryString(ctx, sLastModifyTS);

		setModifyDateRange(ctx, iNumRecordsToPurge, messageList, sSelect,
				DATE, "", "", sTableType);

		if (messageList.size() == 0) {
			return null;
		} else {
			return messageList;
		}

	}

	/**
	 * Turns one bucket range into a message document and appends it. For DATE, from and to are day
	 * strings. For HOUR, they are hour numbers added to modifydate, so hours 3 and 5 give 03:00:00
	 * to 05:59:59 on that day. For MINUTE, the minutes are added after modifyHour, so hour 3 with
	 * minutes 10 and 12 gives 03:10:00 to 03:12:59.
	 */
	@SuppressWarnings({ "unchecked" })
	private void addMessages(List list, String frommodifyts, String tomodifyts,
			String sDateHour, String modifydate, String modifyHour,
			String tableType) {
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters to addMessages() :"
					+ YFCLogUtil.toString(list) + ":"
					+ YFCLogUtil.toString(frommodifyts) + ":"
					+ YFCLogUtil.toString(tomodifyts) + ":"
					+ YFCLogUtil.toString(sDateHour) + ":"
					+ YFCLogUtil.toString(modifydate) + ":"
					+ YFCLogUtil.toString(modifyHour));
		}
		// A day range must cover whole days, so the upper bound moves to the last instant of the
		// to-day while the from-day keeps its start.
		if (YFCCommon.equals(sDateHour, DATE)) {
			YFCDate toDate = YFCDate.getYFCDate(tomodifyts);
			toDate.setEndOfDay();
			tomodifyts = toDate.getString();
		}
		// modifydate is empty only in the day-level pass, so hour and minute conversion applies
		// only to nested passes.
		if (!YFCCommon.isVoid(modifydate)) {
			if (YFCCommon.equals(sDateHour, HOUR)) {
				YFCDate fromDate = YFCDate.getYFCDate(modifydate);
				YFCDateUtils.addHours(fromDate, Integer.parseInt(frommodifyts));
				YFCDate toDate = YFCDate.getYFCDate(modifydate);
				YFCDateUtils.addHours(toDate, Integer.parseInt(tomodifyts));
				// Extending to the last second of the to-hour lets the inclusive <= bound in
				// getWhereClauseForBatchDelete catch every row of that hour.
				YFCDateUtils.addMinutes(toDate, 59);
				YFCDateUtils.addSeconds(toDate, 59);
				frommodifyts = fromDate.getString();
				tomodifyts = toDate.getString();
			} else if (!YFCCommon.isVoid(modifyHour)) {
				if (YFCCommon.equals(sDateHour, MINUTE)) {
					YFCDate fromDate = YFCDate.getYFCDate(modifydate);
					YFCDateUtils
							.addHours(fromDate, Integer.parseInt(modifyHour));
					YFCDateUtils.addMinutes(fromDate,
							Integer.parseInt(frommodifyts));
					YFCDate toDate = YFCDate.getYFCDate(modifydate);
					YFCDateUtils.addHours(toDate, Integer.parseInt(modifyHour));
					YFCDateUtils
							.addMinutes(toDate, Integer.parseInt(tomodifyts));
					YFCDateUtils.addSeconds(toDate, 59);
					frommodifyts = fromDate.getString();
					tomodifyts = toDate.getString();
				}
			}
		}
		YFCDocument docOutMessage = YFCDocument.createDocument(getApiName());
		YFCElement elemOutMessage = docOutMessage.getDocumentElement();
		elemOutMessage.setAttribute("FromModifyTS", frommodifyts);
		elemOutMessage.setAttribute("ToModifyTS", tomodifyts);
		// TableType travels with the message so purge can push the same partition that the counts
		// ran under.
		elemOutMessage.setAttribute("TableType", tableType);
		if (cat.isDebugEnabled()) {
			cat.debug("message xml: " + elemOutMessage.toString());
		}
		list.add(docOutMessage.getDocument());
		if (cat.isDebugEnabled()) {
			cat.debug("Size of Message List: " + list.size());
		}
	}

	/**
	 * Runs one grouped count query, whose rows are a bucket and its count ordered by bucket, and
	 * greedily groups consecutive buckets into ranges of at most iNumRecordsToPurge rows. A bucket
	 * that alone exceeds the limit is not merged; it is re-queried at the next finer granularity
	 * by a recursive call on the same messageList. modifyDate and modifyHour name the parent day
	 * and hour for the HOUR and MINUTE passes and are empty at day level.
	 */
	private void setModifyDateRange(YFSContext ctx, int iNumRecordsToPurge,
			List messageList, PLTQueryBuilder sSelect, String sDateHour,
			String modifyDate, String modifyHour, String sTableType) {

		Statement stmt = null;
		cat.beginTimer("getModifyTSList");
		try {

			stmt = YSCMultiSchemaHelper.ConnectionHelper
					.getConnectionForTableType(ctx, sTableType)
					.createStatement();
			if (cat.isDebugEnabled())
				cat.debug("Executing: " + sSelect);
			ResultSet rs = stmt.executeQuery(sSelect.getReadableWhereClause());

			int currentCount = 0;
			String frommodifyts = null;
			String tomodifyts = null;

			// Example with limit 5000 and days of 2000, 2500, 1000 and 7000 rows: the first two
			// total 4500; the third makes 5500, so [day1, day2] is emitted and the range restarts
			// at day3 with 1000; the fourth makes 8000, so [day3, day3] is emitted and, since 7000
			// alone exceeds 5000, day4 is split by hour and the range is cleared.
			while (rs.next()) {

				String modifyts = rs.getString("MODIFYDATE");
				int count = Integer.parseInt(rs.getString("NUM_OF_RECORDS"));
				// Null bounds mark the start of a new range; both are seeded with the current
				// bucket.
				if (frommodifyts == null) {
					frommodifyts = modifyts;
				}
				if (tomodifyts == null) {
					tomodifyts = modifyts;
				}
				currentCount += count;

				if (cat.isDebugEnabled()) {
					cat.debug("frommodifyts: " + frommodifyts + " modifyts: "
							+ modifyts + " currentCount: " + currentCount);
				}

				// Still under the limit: extend the range to this bucket and keep accumulating.
				if (currentCount < iNumRecordsToPurge) {
					tomodifyts = modifyts;
					continue;
				}

				// put previous round's modifydate data into a message if
				// current round's modifydate data exceeds iNumRecordsToPurge
				if (currentCount > iNumRecordsToPurge) {
					// tomodifyts equals the current bucket only when the range was just seeded by
					// it, which means this bucket alone exceeds the limit. At MINUTE level no
					// finer pass exists, so this reset is skipped and the minute is emitted by the
					// oversized-bucket branch below.
					if (YFCCommon.equals(modifyts, tomodifyts)
							&& !YFCCommon.equals(sDateHour, MINUTE)) {
						// reset currentCount and use the same modify date then
						// rerun with a finer granularity
						frommodifyts = null;
						currentCount = 0;
						tomodifyts = null;
					} else {

						// The buckets before this one fit within the limit: emit them, then
						// restart the range at this bucket with its own count, which the equality
						// check below may close at once.
						if (!YFCCommon.equals(modifyts, tomodifyts)) {
							if (cat.isDebugEnabled()) {
								cat.debug("before add mesg frommodifyts: "
										+ frommodifyts + " tomodifyts: "
										+ tomodifyts);
							}
							addMessages(messageList, frommodifyts, tomodifyts,
									sDateHour, modifyDate, modifyHour,
									sTableType);
							frommodifyts = modifyts;
							currentCount = count;
							tomodifyts = modifyts;
						}
					}

					// split an oversized bucket into finer-grained ranges
					if (count > iNumRecordsToPurge) {

						// A day bucket is re-counted per hour and an hour bucket per minute of its
						// parent day, passing the hour as modifyHour. A minute cannot be split, so
						// it becomes one message over the limit.
						if (YFCCommon.equals(sDateHour, DATE)) {
							sSelect = getQueryStringByHour(ctx, modifyts);
							setModifyDateRange(ctx, iNumRecordsToPurge,
									messageList, sSelect, HOUR, modifyts, "",
									sTableType);
						} else if (YFCCommon.equals(sDateHour, HOUR)) {
							sSelect = getQueryStringByMin(ctx, modifyDate,
									modifyts);
							setModifyDateRange(ctx, iNumRecordsToPurge,
									messageList, sSelect, MINUTE, modifyDate,
									modifyts, sTableType);
						} else if (YFCCommon.equals(sDateHour, MINUTE)) {
							addMessages(messageList, frommodifyts, tomodifyts,
									sDateHour, modifyDate, modifyHour,
									sTableType);
						}
						// The oversized bucket is fully covered by the nested pass or the message
						// above, so the range restarts empty at the next bucket.
						frommodifyts = null;
						currentCount = 0;
						tomodifyts = null;
					}
				}

				// put this round's modifydate data into a message if
				// currentCount equals iNumRecordsToPurge
				if (currentCount == iNumRecordsToPurge) {
					// Exactly at the limit: close the range including this bucket.
					tomodifyts = modifyts;
					if (cat.isDebugEnabled()) {
						cat.debug("before add mesg frommodifyts: "
								+ frommodifyts + " tomodifyts: " + tomodifyts);
					}
					addMessages(messageList, frommodifyts, tomodifyts,
							sDateHour, modifyDate, modifyHour, sTableType);

					frommodifyts = null;
					currentCount = 0;
					tomodifyts = null;
				}
			}

			rs.close();

			// put left-over modifydate data into a message
			if (frommodifyts != null && tomodifyts != null && currentCount > 0) {
				if (cat.isDebugEnabled()) {
					cat.debug("before add mesg frommodifyts: " + frommodifyts
							+ " tomodifyts: " + tomodifyts);
				}
				addMessages(messageList, frommodifyts, tomodifyts, sDateHour,
						modifyDate, modifyHour, sTableType);
			}

		} catch (Exception ex) {
			// Any SQL or parse failure, including one from a nested pass, aborts job creation as a
			// YFCException; the statement is still closed in finally.
			throw new YFCException(ex);
		} finally {
			cat.endTimer("getModifyTSList");
			YFSDBHome.closeStatement(stmt);
		}

	}

	/**
	 * Rebuilds the delete filter from a message. Both range bounds are inclusive, matching the
	 * end-of-day, end-of-hour and end-of-minute values set by addMessages, and the purge-until
	 * bound is applied again at purge time.
	 */
	protected PLTQueryBuilder getWhereClauseForBatchDelete(YFSContext ctx,
			YFCElement elem, String sTableType) {
		YFCDate fromDate = YFCDate.getYFCDate(elem.getAttribute("FromModifyTS"));
		YFCDate toDate = YFCDate.getYFCDate(elem.getAttribute("ToModifyTS"));

		PLTQueryBuilder oPLT = new PLTQueryBuilder();
		oPLT.appendWHERE().appendYDate("MODIFYTS", ">=", fromDate);
		oPLT.appendAND().appendYDate("MODIFYTS", "<=", toDate);
		oPLT.appendAND().appendYDate("MODIFYTS", "<", getPurgeUntilDate(ctx));

		// The relationship guards keep any history row that a related history row still
		// references.
		oPLT.append(getNotExistsClause(ctx, sTableType));

		return oPLT;
	}

	/**
	 * Builds, once per table type, a chain of AND NOT EXISTS subqueries. For each relationship of
	 * the Person_Info entity, superclasses included and self-relationships excluded, whose target
	 * keeps history and sits in the same database as tableType, each mapped column adds a check
	 * that no row of the target's history table points at YFS_PERSON_INFO_H.PERSON_INFO_KEY.
	 * synchronized so callers on the same instance do not build an entry twice.
	 */
	private synchronized String getNotExistsClause(YFSContext ctx, String tableType) {
		cat.beginTimer("getNotExistsClause");
		try {
			String sNotExistsClause = oTableTypeNotExistsClauseMap.get(tableType);
			if (!YFCCommon.isVoid(sNotExistsClause)) {
				return sNotExistsClause;
			}
			PLTQueryBuilder oPLT = new PLTQueryBuilder(false);
			try {
				Entity oEntity = (Entity) YFCEntityRepositoryImpl
						.getInstance()
						.getIEntity("Person_Info");
				if (oEntity != null) {
					Iterator iter = oEntity.relationShipsIncludingSuperclassIterator();
					if (iter != null) {
						while (iter.hasNext()) {
							RelationShip oRel = (RelationShip) iter.next();
							if (cat.isDebugEnabled()) {
								cat.debug("oRel.getEntityName(): "
										+ oRel.getEntityName());
							}
							if (YFCCommon.equals(oRel.getEntityName(), "Person_Info")) {
								continue;
							}
							if (cat.isDebugEnabled()) {
								cat.debug("using it oRel.getEntityName(): "
										+ oRel.getEntityName());
							}
							Entity oEntityForeign = (Entity) YFCEntityRepositoryImpl
									.getInstance().getIEntity(
											oRel.getEntityName());

							// With a table type, a foreign entity in another database is skipped
							// because the subquery runs on this table type's connection and could
							// not reach its table; with no table type every relationship is
							// considered.
							if (!YFCObject.isVoid(tableType)
									&& !isForeignEntityInTheSameSchema(ctx, tableType,
											oEntityForeign)
							) {
								continue;
							}
							
							// Only entities with a history table contribute a guard; column
							// mappings of the others are walked but add nothing.
							boolean hasHistory = false;
														
							if (oEntityForeign!=null && oEntityForeign.isHasHistory()) {
								hasHistory = true;
							}

							RelationShip.ColumnMap[] colMap = oRel.getColMap();

							for (int i = 0; i < colMap.length; i++) {
								RelationShip.ColumnMap singleColumn = colMap[i];
								if (singleColumn != null) {
									String name = singleColumn.getName();
									System.out.println("name : " + name);
									// The mapped attribute's column name on the live entity is
									// used as the column name in its history table.
									String columnName = oEntityForeign
											.getAttribute(name).getColumnName();
									System.out.println("columnName : "
											+ columnName);
									if (hasHistory) {
										appendNotExistsClause(oPLT, oEntityForeign
												.getHistoryEntity().getTableName(),
												columnName);										
									}
								}
							}
						}
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				throw new YFCException(ex);
			}
			if (cat.isDebugEnabled()) {
				cat.debug("sNotExistsClause : " + oPLT.getReadableWhereClause());
			}
			// Stored as text so later purge calls reuse it without reading entity metadata again.
			oTableTypeNotExistsClauseMap.put(tableType, oPLT.getReadableWhereClause());
			sNotExistsClause = oPLT.getReadableWhereClause();
			return sNotExistsClause;
		} finally {
			cat.endTimer("getNotExistsClause");
		}
	}
	
	/**
	 * Maps tableType and the foreign entity's default table type to pool ids and asks whether both
	 * pools reach the same database; lookup failures are rethrown as YFCException.
	 */
	private boolean isForeignEntityInTheSameSchema(YFSContext ctx, String tableType, Entity entityForeign) {
		try {
			String sPoolId1 = ctx.getPoolResolver().getPoolIdForTableType(tableType);
			String sTableType = YSCMultiSchemaHelper.TableTypeHelper.getDefaultTableType(ctx, entityForeign);
			String sPoolId2 = ctx.getPoolResolver().getPoolIdForTableType(sTableType);
			return YSCMultiSchemaHelper.ConnectionHelper.arePoolsForSameDatabase(ctx, sPoolId1, sPoolId2);
		}
		catch (Exception e) {
			throw new YFCException(e);
		}
	}


	/**
	 * Appends one guard of the form AND NOT EXISTS (SELECT 'X' FROM table WHERE table.column =
	 * YFS_PERSON_INFO_H.PERSON_INFO_KEY); the outer query must therefore read YFS_PERSON_INFO_H
	 * under that exact name.
	 */
	private void appendNotExistsClause(PLTQueryBuilder oPLT,
			String entityName, String columnName) {
		System.out.println("appendNotExistsClause - begin");
		oPLT.append(" AND NOT EXISTS ( SELECT 'X' FROM ").append(entityName).appendWHERE();		
		oPLT.append(entityName).append(".").append(columnName).append(" = YFS_PERSON_INFO_H.PERSON_INFO_KEY");
		oPLT.appendCloseParenthesis();
		System.out.println("appendNotExistsClause - end");
	}

	/**
	 * Executes one message: pushes the message's table type partition when present, lists every
	 * history row in its range that passes the guards, and for each calls PrgCallUE with the table
	 * code and key before purging it. The list is fetched without a row cap, so its size follows
	 * from how getPurgeJobs sized the range.
	 */
	public void purge(YFSEnvironment env, Document executionMessage) {
		cat.beginTimer("purge:" + getApiName());
		String partitionID = "";
		YFSContext oEnv = (YFSContext) env;

		try {
			YFCDocument doc = YFCDocument.getDocumentFor(executionMessage);
			YFCElement elem = doc.getDocumentElement();
			if (cat.isDebugEnabled()) {
				cat.debug("executionMessage: " + doc.toString());
			}
			// An empty TableType, as produced without Colony, means no partition is pushed and the
			// guards consider every relationship.
			String sTableType = elem.getAttribute("TableType");
			if (!YFCObject.isVoid(sTableType)) {
				partitionID = oEnv.getPoolResolver()
						.pushPartition(sTableType);
				oEnv.getPoolResolver().addFact("TableType", sTableType);
			}

			PLTQueryBuilder oPLT = getWhereClauseForBatchDelete(oEnv, elem,
					sTableType);
			List infoList = null;
			// database type 1: Oracle
			if (oEnv.getDBType((YFCEntityDBHome) YFS_Person_Info_HDBHome.getInstance()) == 1) {
				if (cat.isDebugEnabled()) {
					cat.debug("oracle: calling YFS_Person_Info_HDBHome listwithwhere "
							+ "with regular statement instead of prepared statement...");
				}
				infoList = YFS_Person_Info_HDBHome.getInstance().listWithWhere(
						oEnv, oPLT.getReadableWhereClause(), Integer.MAX_VALUE);
			} else {
				infoList = YFS_Person_Info_HDBHome.getInstance().listWithWhere(
						oEnv, oPLT, Integer.MAX_VALUE);
			}
			YFCStatisticsContext stats = YFCStatisticsContextFactory
					.getContext();
			if (infoList != null && infoList.size() != 0) {
				if (cat.isDebugEnabled()) {
					cat.debug("Number of Records Fetched For Delete:"
							+ infoList.size());
				}

				Iterator iter = infoList.iterator();
				while (iter.hasNext()) {
					YFS_Person_Info obj = (YFS_Person_Info) iter.next();
					if (obj != null) {
						PrgCallUE(oEnv, YFS_Person_Info.getTableCode(),
								obj.getPerson_Info_Key());
						purge(env, obj);
						// Each purged row adds 1 to a live or test counter, chosen by isLiveMode,
						// only when a statistics context exists.
						if (stats != null) {
							if (isLiveMode()) {
								stats.addToStatistic("NumPersonInfoPurged_Live",
										1.0);
							} else {
								stats.addToStatistic("NumPersonInfoPurged_Test",
										1.0);
							}
						}
					}
				}
			}
		} finally {
			if (!YFCObject.isVoid(partitionID)) {
				oEnv.getPoolResolver().popPartition(partitionID);
			}
			cat.endTimer("purge:" + getApiName());
		}
	}

	/**
	 * Builds the day-level count query: rows with MODIFYTS before the purge-until date and, when
	 * resuming, after sLastModifyTS, grouped by day and ordered by it. Every branch yields columns
	 * named MODIFYDATE and NUM_OF_RECORDS, which setModifyDateRange reads by name, and the day
	 * text is later parsed by getQueryStringByHour and addMessages, so it must stay a parseable
	 * date. The DB2 and type 8 branches group on the alias of a derived table.
	 */
	private PLTQueryBuilder getQueryString(YFSContext ctx, String sLastModifyTS) {

		YTimestamp purgetillDate = getPurgeUntilDate(ctx).getYTimestamp();

		YFS_Person_Info_HDBHome oPIHDBHome = (YFS_Person_Info_HDBHome) YFS_Person_Info_HDBHome.getInstance();
		PLTQueryBuilder oPLT = new PLTQueryBuilder((YFCEntityDBHome) oPIHDBHome, false);
		oPLT.appendWHERE().appendYTimestamp(
				oPIHDBHome.getColumnName("Modifyts"), "<",
				purgetillDate.getYTimestamp());

		// Strict > so the previous batch's last ToModifyTS, already inside a message, is not
		// counted again.
		if (!YFCUtils.isVoid(sLastModifyTS)) {
			YTimestamp LastModifyTS = YFCDate.getYFCDate(sLastModifyTS)
					.getYTimestamp();
			oPLT.appendAND().appendYTimestamp(
					oPIHDBHome.getColumnName("Modifyts"), ">", LastModifyTS);
		}

		PLTQueryBuilder oPLTSelect = new PLTQueryBuilder(
				(YFCEntityDBHome) oPIHDBHome, false);
		String sGroupBy = "";
		// database types: 1 Oracle, 3 DB2, 8 PostgreSQL, otherwise SQL Server
		if (ctx.getDBType((YFCEntityDBHome) oPIHDBHome) == YSCMultiSchemaHelper.ORACLE) {
			oPLTSelect
					.append(" SELECT TO_CHAR(YFS_PERSON_INFO_H.MODIFYTS, 'YYYY-MM-DD') AS MODIFYDATE, "
							+ "COUNT(*) AS NUM_OF_RECORDS FROM YFS_PERSON_INFO_H ");
			oPLTSelect.appendQueryBuilder(oPLT);
			sGroupBy = "TO_CHAR(YFS_PERSON_INFO_H.MODIFYTS, 'YYYY-MM-DD') "; 
		} else if (ctx.getDBType((YFCEntityDBHome) oPIHDBHome) == YSCMultiSchemaHelper.DB2) {
			PLTQueryBuilder oPLTInnerSelect = new PLTQueryBuilder(false);
			oPLTInnerSelect.append(" ( SELECT DATE(MODIFYTS) AS MODIFYDATE FROM YFS_PERSON_INFO_H ").appendQueryBuilder(oPLT);
			oPLTInnerSelect.append(" ) AS TEMPTABLE"); 
			oPLTSelect.append(" SELECT MODIFYDATE, COUNT(*) AS NUM_OF_RECORDS FROM  ").appendQueryBuilder(oPLTInnerSelect);
			sGroupBy = "MODIFYDATE "; 
		} else if (ctx.getDBType((YFCEntityDBHome) oPIHDBHome) == 8) {
			PLTQueryBuilder oPLTInnerSelect = new PLTQueryBuilder((YFCEntityDBHome) oPIHDBHome, false);
			oPLTInnerSelect.append(" ( SELECT CAST(MODIFYTS AS DATE) AS MODIFYDATE FROM YFS_PERSON_INFO_H ").appendQueryBuilder(oPLT);
			oPLTInnerSelect.append(" ) AS TEMPTABLE"); 
			oPLTSelect.append(" SELECT MODIFYDATE, COUNT(*) AS NUM_OF_RECORDS FROM  ").appendQueryBuilder(oPLTInnerSelect);
			sGroupBy = "MODIFYDATE "; 
		} else {
			oPLTSelect
					.append(" SELECT CONVERT(VARCHAR(10),MODIFYTS,20) AS MODIFYDATE, "
							+ "COUNT(*) AS NUM_OF_RECORDS FROM YFS_PERSON_INFO_H ");
			oPLTSelect.appendQueryBuilder(oPLT);
			sGroupBy = "CONVERT(VARCHAR(10),MODIFYTS,20) "; 
		}
		
		oPLTSelect.appendGroupBy(sGroupBy).appendOrderBy("MODIFYDATE");

		if (cat.isDebugEnabled()) {
			cat.debug("getQueryString : " + oPLTSelect.getReadableWhereClause());
		}

		return oPLTSelect;

	}

	/**
	 * Counts the rows of one day per hour. modifyTS is a day string from the day-level query; the
	 * ORACLE and type 8 branches bound it as [day, next day), while the DB2 and default branches
	 * compare the day's text form. MODIFYDATE here holds the hour number that addMessages later
	 * adds to the day.
	 */
	private PLTQueryBuilder getQueryStringByHour(YFSContext ctx, String modifyTS)
			throws ParseException {
		YDate modifyTSYDate = YDate.newDate(modifyTS);
		YDate modifyTSUpperLimitYDate = YDate.newDate(modifyTS);
		// The following day serves as the exclusive upper bound.
		YFCDateUtils.changeDate(modifyTSUpperLimitYDate, 1);

		YFS_Person_Info_HDBHome oPIHDBHome = (YFS_Person_Info_HDBHome) YFS_Person_Info_HDBHome.getInstance();
		PLTQueryBuilder oPLTSelect = new PLTQueryBuilder(
				(YFCEntityDBHome) oPIHDBHome, false);
		PLTQueryBuilder oPLTWhere = new PLTQueryBuilder(
				(YFCEntityDBHome) oPIHDBHome);
		String sGroupBy = "";
		if (ctx.getDBType((YFCEntityDBHome) oPIHDBHome) == YSCMultiSchemaHelper.ORACLE) {
			oPLTWhere.appendYDate(" MODIFYTS ", ">=", modifyTSYDate);
			oPLTWhere.appendAND().appendYDate(" MODIFYTS ", "<",
					modifyTSUpperLimitYDate);
			oPLTSelect
					.append(" SELECT TO_CHAR(YFS_PERSON_INFO_H.MODIFYTS, 'HH24') AS MODIFYDATE, "
							+ "COUNT(*) AS NUM_OF_RECORDS FROM YFS_PERSON_INFO_H ");
			oPLTSelect.appendQueryBuilder(oPLTWhere);
			sGroupBy = "TO_CHAR(YFS_PERSON_INFO_H.MODIFYTS, 'HH24') ";
		} else if (ctx.getDBType((YFCEntityDBHome) oPIHDBHome) == YSCMultiSchemaHelper.DB2) {
			// DATE(MODIFYTS) is compared with the day string returned by the day-level DB2 query,
			// so both must use the same format.
			oPLTWhere.appendString(" DATE(MODIFYTS)", "=", modifyTS);
			PLTQueryBuilder innerSelect = new PLTQueryBuilder(false);
			innerSelect.append(" ( SELECT HOUR(MODIFYTS) AS MODIFYDATE FROM YFS_PERSON_INFO_H ").appendQueryBuilder(oPLTWhere);
			innerSelect.append(" ) AS TEMPTABLE"); 
			oPLTSelect.append(" SELECT MODIFYDATE, COUNT(*) AS NUM_OF_RECORDS FROM  ").appendQueryBuilder(innerSelect);
			sGroupBy = "MODIFYDATE ";
		} else if (ctx.getDBType((YFCEntityDBHome) oPIHDBHome) == 8) {
			oPLTWhere.appendYTimestamp(" MODIFYTS ", ">=",
					modifyTSYDate.getYTimestamp());
			oPLTWhere.appendAND().appendYTimestamp(" MODIFYTS ", "<",
					modifyTSUpperLimitYDate.getYTimestamp());
			PLTQueryBuilder innerSelect = new PLTQueryBuilder((YFCEntityDBHome) oPIHDBHome, false);
			innerSelect.append(" ( SELECT CAST(EXTRACT(HOUR FROM MODIFYTS) AS INTEGER) AS MODIFYDATE FROM YFS_PERSON_INFO_H ").appendQueryBuilder(oPLTWhere);
			innerSelect.append(" ) AS TEMPTABLE"); 
			oPLTSelect.append(" SELECT MODIFYDATE, COUNT(*) AS NUM_OF_RECORDS FROM  ").appendQueryBuilder(innerSelect);
			sGroupBy = "MODIFYDATE ";
		} else {
			oPLTWhere.appendString(" CONVERT(VARCHAR(10),MODIFYTS,20)", "=", modifyTS);
			oPLTSelect
					.append(" SELECT DATEPART(hh, MODIFYTS) AS MODIFYDATE, COUNT(*) "
							+ "AS NUM_OF_RECORDS FROM YFS_PERSON_INFO_H ");
			oPLTSelect.appendQueryBuilder(oPLTWhere);
			sGroupBy = "DATEPART(hh, MODIFYTS) ";
		}
		oPLTSelect.appendGroupBy(sGroupBy).appendOrderBy("MODIFYDATE");

		if (cat.isDebugEnabled()) {
			cat.debug("getQueryString by hour: "
					+ oPLTSelect.getReadableWhereClause());
		}

		return oPLTSelect;

	}

	/**
	 * Counts the rows of one hour of one day per minute. modifyDate is the day string and
	 * modifyHour the hour number from the hour pass; they are joined into one timestamp text for
	 * the range branches and used separately in the equality branches, where Long.parseLong
	 * requires a numeric hour.
	 */
	private PLTQueryBuilder getQueryStringByMin(YFSContext ctx, String modifyDate,
			String modifyHour) throws ParseException {
		String modifyTS = modifyDate.trim() + " " + modifyHour.trim();
		YDate modifyTSYDate = YDate.newDate(modifyTS);
		YDate modifyTSUpperLimitYFCDate = YDate.newDate(modifyTS);
		// One hour later, used as the exclusive upper bound.
		YFCDateUtils.addHours(modifyTSUpperLimitYFCDate, 1);

		YFS_Person_Info_HDBHome oPIHDBHome = (YFS_Person_Info_HDBHome) YFS_Person_Info_HDBHome.getInstance();
		PLTQueryBuilder oPLTSelect = new PLTQueryBuilder(
				(YFCEntityDBHome) oPIHDBHome, false);
		PLTQueryBuilder oPLTWhere = new PLTQueryBuilder(
				(YFCEntityDBHome) oPIHDBHome);
		String sGroupBy = "";
		String sOrderBy = " ORDER BY MODIFYDATE ";
		if (ctx.getDBType((YFCEntityDBHome) oPIHDBHome) == YSCMultiSchemaHelper.ORACLE) {
			oPLTWhere.appendYDate(" MODIFYTS ", ">=", modifyTSYDate);
			oPLTWhere.appendAND().appendYDate(" MODIFYTS ", "<",
					modifyTSUpperLimitYFCDate);
			oPLTSelect.append(" SELECT TO_CHAR(YFS_PERSON_INFO_H.MODIFYTS, 'MI') AS MODIFYDATE, "
							+ "COUNT(*) AS NUM_OF_RECORDS FROM YFS_PERSON_INFO_H ");
			oPLTSelect.appendQueryBuilder(oPLTWhere);
			sGroupBy = "TO_CHAR(YFS_PERSON_INFO_H.MODIFYTS, 'MI') ";
		} else if (ctx.getDBType((YFCEntityDBHome) oPIHDBHome) == YSCMultiSchemaHelper.DB2) {
			oPLTWhere.appendString("DATE(MODIFYTS)", "=", modifyDate);
			oPLTWhere.appendAND().appendLong("HOUR(MODIFYTS)", "=", Long.parseLong(modifyHour));
			PLTQueryBuilder innerSelect = new PLTQueryBuilder(false);
			innerSelect.append(" ( SELECT MINUTE(MODIFYTS) AS MODIFYDATE FROM YFS_PERSON_INFO_H ").appendQueryBuilder(oPLTWhere);
			innerSelect.append(" ) AS TEMPTABLE"); 
			oPLTSelect.append(" SELECT MODIFYDATE, COUNT(*) AS NUM_OF_RECORDS FROM  ").appendQueryBuilder(innerSelect);
			sGroupBy = "MODIFYDATE ";
		} else if (ctx.getDBType((YFCEntityDBHome) oPIHDBHome) == 8) {
			oPLTWhere.appendYTimestamp(" MODIFYTS ", ">=",
					modifyTSYDate.getYTimestamp());
			oPLTWhere.appendAND().appendYTimestamp(" MODIFYTS ", "<",
					modifyTSUpperLimitYFCDate.getYTimestamp());
			PLTQueryBuilder innerSelect = new PLTQueryBuilder(false);
			innerSelect.append(" ( SELECT CAST(EXTRACT(MINUTE FROM MODIFYTS) AS INTEGER) AS MODIFYDATE FROM YFS_PERSON_INFO_H ").appendQueryBuilder(oPLTWhere);
			innerSelect.append(" ) AS TEMPTABLE"); 
			oPLTSelect.append(" SELECT MODIFYDATE, COUNT(*) AS NUM_OF_RECORDS FROM  ").appendQueryBuilder(innerSelect);
			sGroupBy = "MODIFYDATE ";
		} else {
			oPLTWhere.appendString("CONVERT(VARCHAR(10),MODIFYTS,20)",
					"=", modifyDate);
			oPLTWhere.appendAND().appendLong("DATEPART(hh, MODIFYTS)", "=", Long.parseLong(modifyHour));
			oPLTSelect
					.append(" SELECT DATEPART(mi, MODIFYTS) AS MODIFYDATE, COUNT(*) "
							+ "AS NUM_OF_RECORDS FROM YFS_PERSON_INFO_H ");
			oPLTSelect.appendQueryBuilder(oPLTWhere);
			sGroupBy = "DATEPART(mi, MODIFYTS) ";
		}
		oPLTSelect.appendGroupBy(sGroupBy).appendOrderBy("MODIFYDATE");

		if (cat.isDebugEnabled()) {
			cat.debug("getQueryString by minute: "
					+ oPLTSelect.getReadableWhereClause());
		}

		return oPLTSelect;

	}

	/**
	 * Counts history rows older than the purge-until date. Neither the relationship guards nor the
	 * last processed range are applied, so the count can exceed the rows that purge will remove.
	 */
	public long getPendingJobCount(YFSContext ctx, YFCElement elemCriteria) {
		cat.beginTimer("getPendingJobCount");

		long lRetVal = 0;

		YFCDate purgetillDate = getPurgeUntilDate(ctx);
		PLTQueryBuilder oPLT = new PLTQueryBuilder();
		oPLT.appendWHERE().appendYDate("MODIFYTS", "<", purgetillDate);
		lRetVal = YFS_Person_Info_HDBHome.getInstance().countWithWhere(ctx,
				oPLT);

		cat.endTimer("getPendingJobCount");
		return lRetVal;
	}

}
