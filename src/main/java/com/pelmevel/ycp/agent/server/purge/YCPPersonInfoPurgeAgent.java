/*
 * Splits old YFS_PERSON_INFO rows into purge jobs and then deletes the rows each job covers.
 * getPurgeJobs checks or defaults the table type when colony mode is on and pushes that table
 * type's partition. It then counts rows per modify day that are older than the purge-until date
 * and newer than the last job's end. setModifyDateRange groups those counts into timestamp ranges
 * of about NumRecordsToBuffer rows, drilling down to hours and then minutes when one unit is too
 * large. addMessages turns each range into a message document. purge reads one message and deletes
 * the rows in its range that no row in a related table refers to, pushing and popping the
 * message's partition around the work.
 */
package com.pelmevel.ycp.agent.server.purge;

import com.sterlingcommerce.woodstock.util.frame.colony.ColonyConfig;
import com.sterlingcommerce.woodstock.util.frame.colony.ColonyUtil;
import com.pelmevel.shared.dbclasses.YFS_Person_InfoDBHome;
import com.pelmevel.shared.dbi.YFS_Person_Info;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ysc.util.YSCMultiSchemaHelper;
import com.pelmevel.tools.entityguru.generator.Entity;
import com.pelmevel.tools.entityguru.generator.RelationShip;
import com.pelmevel.util.YFCUtils;
import com.pelmevel.ycp.agent.server.YCPRunAgent;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.date.YDate;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntity;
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

public class YCPPersonInfoPurgeAgent extends YCPAbstractPurgeAgent implements
        YCPPurgeConstants {
    
    private static YFCLogCategory cat = YFCLogCategory.instance(YCPPersonInfoPurgeAgent.class);
    /**
     * Cache of NOT EXISTS clauses keyed by table type (the key is "" when no table type is used),
     * filled lazily by getNotExistsClause and never cleared. It is static, so all agent instances
     * in the JVM share it.
     */
    private static Map<String, String> oTableTypeNotExistsClauseMap = new HashMap<String, String>();
    /**
     * Grouping levels passed through setModifyDateRange. In DATE mode the MODIFYDATE column holds
     * a day string, in HOUR mode an hour number, and in MINUTE mode a minute number.
     */
    private static final String DATE = "Date";
    private static final String HOUR = "Hour";
    private static final String MINUTE = "Minute";
    
    
    /**
     * Runs the agent stand-alone: initializes the API layer, then passes YCPRunAgent the criteria
     * id and this class name. Any exception is only printed.
     */
    public static void main(String[] args) throws Exception {
        String[] pargs = {"-criteriaId",
                        "PERSONINFOPRG",
                        "-className",
                        "com.pelmevel.ycp.agent.server.purge.YCPPersonInfoPurgeAgent"};
        com.pelmevel.yfs.japi.util.YFSInitializer.initialize();
        System.out.println("go purge");
        try { 
            YCPRunAgent.main(pargs); 
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        
    }
        
    public boolean isPurgeForNetMarket() {
        return true;
    }
    
    @Override
    public List getPurgeJobs(YFSEnvironment env, Document criteria,
			Document lastMessageCreated) {
        cat.beginTimer("getPurgeJobs");
        if (cat.isVerboseEnabled()) {
            cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"
                    + YFCLogUtil.toString(criteria) + ":"
                    + YFCLogUtil.toString(lastMessageCreated));
        }
        // Stays empty unless a partition is pushed, so the finally block pops only a partition
        // this call pushed.
        String partitionID = "";
        
        List purgeMessages = new ArrayList();
        try {

            YFCElement oCritElem = YFCDocument.getDocumentFor(criteria)
                    .getDocumentElement();

            String sTableType = "";
            // Without colony mode the table type stays "", and the count query runs on the
            // connection chosen for an empty table type.
            if(ColonyUtil.isEnabled()){
                sTableType=oCritElem.getAttribute("TableType");
                if(!YFCObject.isVoid(sTableType)){
                    boolean isValidTableType = false;
                    for (String tableType:YFS_Person_InfoDBHome.getInstance().getSupportedTableTypes()){
                        if(tableType.equals(sTableType)){
                            isValidTableType=true;
                            break;
                        }
                    }
                    // A table type that is not among the supported ones fails here, before any
                    // partition is pushed.
                    if(!isValidTableType){
                        YFCException yex = new YFCException("YSC83_0014");
                        yex.setAttribute("Invalid Table Type Passed", sTableType);
                        throw yex;
                    }
                }
                else{
                    // No TableType in the criteria, so the table's configured default is used.
                    sTableType = ColonyConfig.getInstance().getDefaultTableTypeForTable(YFS_Person_InfoDBHome.getInstance().getTableName());
                }
                // Pushing the partition sends the queries below to that table type's pool. The
                // finally block pops it even when counting fails.
                partitionID = ((YFSContext)env).getPoolResolver().pushPartition(sTableType);
                ((YFSContext)env).getPoolResolver().addFact("TableType", sTableType);
            }
            int iNumRecordsToPurge = oCritElem.getIntAttribute(
                    "NumRecordsToBuffer", 10000);
            // Sets the batch size floor: a value at or below 10000 becomes 10000. So 500 or an
            // absent attribute gives 10000, and 25000 stays 25000.
            iNumRecordsToPurge = (iNumRecordsToPurge <= 10000) ? 10000
                    : iNumRecordsToPurge;
            YFCElement oLastMessageElem = null;
            String sLastModifyTS = null;
            // When a previous message exists, its ToModifyTS is the end of the last range handed
            // out. getQueryString counts only rows strictly newer than it, so the new jobs
            // continue where the last batch stopped.
            if (lastMessageCreated != null) {
                oLastMessageElem = YFCDocument.getDocumentFor(
                        lastMessageCreated).getDocumentElement();
                sLastModifyTS = oLastMessageElem
                        .getAttribute("ToModifyTS");
            }
            
            // Null is returned, not an empty list, when no rows qualify.
            purgeMessages = getMessageList((YFSContext)env, iNumRecordsToPurge,
                    sLastModifyTS, sTableType);
            
            if (purgeMessages != null) {
                if (cat.isDebugEnabled()) {
                    cat
                            .debug("Purge record count =="
                                    + purgeMessages.size());
                }
            }
            cat.endTimer("getPurgeJobs");
        } finally{           
            if(!YFCObject.isVoid(partitionID))
            {
                ((YFSContext)env).getPoolResolver().popPartition(partitionID);                
            }
        }
        return purgeMessages;
        
    }
    
    
    /**
     * Builds the purge messages from the per-day record counts newer than the
     * last processed modify timestamp.
     *
     * @return the messages, or null when there is nothing to purge
     */
    private List getMessageList(YFSContext ctx, int iNumRecordsToPurge,
            String sLastModifyTS, String sTableType) {
        List messageList = new ArrayList();
        
        // Counts rows per modify day, ordered by day.
        PLTQueryBuilder sSelect = getQueryString(ctx, sLastModifyTS);        	
        

        // Starts grouping at day level. The empty day and hour are only filled in when a recursive
        // drill-down call passes them.
        setModifyDateRange(ctx, iNumRecordsToPurge, messageList, sSelect, DATE, 
                "","", sTableType);
        

        // An empty list is turned into null for the caller.
        if (messageList.size() == 0)
            return null;
        else
            return messageList;
    }
    
    /**
     * Groups the counted modify dates/hours/minutes into ranges of at most
     * iNumRecordsToPurge records and adds a message for each range.
     */
    private void setModifyDateRange(YFSContext ctx, int iNumRecordsToPurge,
            List messageList, PLTQueryBuilder sSelect, String mode, String modifyDate, String modifyHour, 
            String sTableType) {
        Statement stmt = null;
        cat.beginTimer("getModifyTSList");
        try {
            // The statement is opened on the connection for the table type, so the counts come
            // from the same pool the partition points to. It is closed in the finally block.
            stmt = YSCMultiSchemaHelper.ConnectionHelper.getConnectionForTableType(ctx, sTableType).createStatement();
            if (cat.isDebugEnabled())
            {
                cat.debug("Executing: " + sSelect);
            }
            // The builder holds the whole SELECT, so its readable text is run as a plain statement
            // without bind parameters.
            ResultSet rs = stmt.executeQuery(sSelect.getReadableWhereClause());

            // Running state of the open range: the row count so far and its first and last
            // MODIFYDATE value. Both ends are null when no range is open.
            int currentCount = 0;
            String frommodifyts = null;
            String tomodifyts = null;
            while (rs.next()) {
                // MODIFYDATE is a day string, an hour or a minute, depending on which query built
                // sSelect. The count column is read as a string and parsed.
                String modifyts = rs.getString("MODIFYDATE");
                int count = Integer.parseInt(rs
                        .getString("NUM_OF_RECORDS"));
                // The first row after a reset opens a new range with both ends on that row.
                if (frommodifyts == null)
                    frommodifyts = modifyts;
                if (tomodifyts == null)
                    tomodifyts = modifyts;

                currentCount = currentCount + count;
                if (cat.isDebugEnabled()) {
                    cat.debug("frommodifyts: "+ frommodifyts + " modifyts: " + modifyts
                            + " currentCount: " + currentCount);
                }

                // While under the limit, the row is added to the range. For example, with a limit
                // of 10000, day A with 4000 rows and day B with 5000 give a range A..B with 9000
                // rows.
                if (currentCount < iNumRecordsToPurge) {
                    tomodifyts = modifyts;
                } else if (currentCount > iNumRecordsToPurge) {
                    // The row alone opened this range and already exceeds the limit, so the range
                    // is dropped and the drill-down below covers the row. In MINUTE mode this is
                    // skipped, because a minute cannot be split further.
                    if (YFCCommon.equals(modifyts, tomodifyts)
                            && !YFCCommon.equals(mode, MINUTE)) {
                        frommodifyts = null;
                        currentCount = 0;
                        tomodifyts = null;
                    } else if (!YFCCommon.equals(modifyts, tomodifyts)) {
                        if (cat.isDebugEnabled()) {
                            cat.debug("before add mesg frommodifyts: "
                                            + frommodifyts + " tomodifyts: " 
                                            + tomodifyts);
                        }
                        addMessages(messageList, frommodifyts, tomodifyts, mode, modifyDate, modifyHour,sTableType);
                        frommodifyts = modifyts;                            
                        currentCount = count;
                        tomodifyts = modifyts;
                    }

                    // if the total count for a day/Hour/Minute is more than the max rows then
                    //drill down to the next level
                    if (count > iNumRecordsToPurge) {
                        if (YFCCommon.equals(mode, DATE)) {
                            // The oversized unit is a day: its rows are counted per hour, and the
                            // recursive call passes the day as modifyDate.
                            sSelect = getQueryStringByHour(ctx, modifyts);
                            setModifyDateRange(ctx, iNumRecordsToPurge, messageList, sSelect,
                                    HOUR, modifyts, "", sTableType);
                        }
                        else if(YFCCommon.equals(mode, HOUR)){
                            // The oversized unit is an hour of modifyDate: its rows are counted
                            // per minute, and the hour travels as modifyHour.
                            sSelect = getQueryStringByMin(ctx, modifyDate, modifyts);
                            setModifyDateRange(ctx, iNumRecordsToPurge, messageList, sSelect,
                                    MINUTE, modifyDate, modifyts, sTableType);

                        }
                        else if(YFCCommon.equals(mode, MINUTE)){
                            // A single minute over the limit is emitted as its own range, even
                            // though it has more rows than the limit.
                            addMessages(messageList, frommodifyts, tomodifyts, mode, modifyDate, modifyHour, sTableType);
                        }
                        // After a drill-down or single-minute message, the range is closed so the
                        // next row starts a new one. This also drops a range that the branch above
                        // opened with this row.
                        frommodifyts = null;
                        currentCount = 0;
                        tomodifyts = null;
                    }
                }
                // Reaching the limit exactly closes the range with this row included. For example,
                // 6000 + 4000 with a limit of 10000 emits a message and resets.
                if (currentCount == iNumRecordsToPurge) {
                    tomodifyts = modifyts;
                    if (cat.isDebugEnabled()) {
                        cat.debug("before add mesg frommodifyts: " + frommodifyts + " tomodifyts: "
                               + tomodifyts);
                    }
                    addMessages(messageList, frommodifyts, tomodifyts, mode, modifyDate, modifyHour, sTableType);

                    frommodifyts = null;
                    currentCount = 0;
                    tomodifyts = null;
                }
            }
            rs.close();
            // Emits the last open range, which holds fewer rows than the limit.
            if (frommodifyts != null && tomodifyts != null && currentCount > 0) {
                if (cat.isDebugEnabled()) {
                    cat.debug("before add mesg frommodifyts: " + frommodifyts + " tomodifyts: "
                            + tomodifyts);
                }
                addMessages(messageList, frommodifyts, tomodifyts, mode, modifyDate, modifyHour, sTableType);
            }
        } catch (Exception ex) {
            // Any SQL, parsing or date failure, including one from a drill-down call, is wrapped
            // in a YFCException.
            throw new YFCException(ex);
        } finally {
            cat.endTimer("getModifyTSList");
            YFSDBHome.closeStatement(stmt);
        }
    }
    
    /**
     * Adds the messages to the list which is the argument of the
     * getPurgeJobs API
     *
     * @param list
     * @param frommodifyts
     * @param tomodifyts
     * @param mode 
     * @param modifydate 
     * @param modifyHour 
     * @param tableType 
     */
    private void addMessages(List list, String frommodifyts, String tomodifyts, 
            String mode, String modifydate, String modifyHour, String tableType) {
        if (cat.isVerboseEnabled()) {
            cat.verbose("Parameters to addMessages() :" + YFCLogUtil.toString(list)+ ":"
                    + YFCLogUtil.toString(frommodifyts) + ":" + YFCLogUtil.toString(tomodifyts) + ":"
                    + YFCLogUtil.toString(mode) + ":" + YFCLogUtil.toString(modifydate) + ":"
                    + YFCLogUtil.toString(modifyHour));
        }
        
        // In DATE mode, FromModifyTS stays the plain day string, and ToModifyTS is moved to the
        // end of its day so the last day is fully covered.
        if (YFCCommon.equals(mode, DATE)) {

            YFCDate toDate = YFCDate.getYFCDate(tomodifyts);
            toDate.setEndOfDay();
            tomodifyts = toDate.getString();
        }
        else if(!YFCCommon.isVoid(modifydate) && (YFCCommon.equals(mode, HOUR))){

            YFCDate fromDate = YFCDate.getYFCDate(modifydate);
            YFCDateUtils.addHours(fromDate, Integer.parseInt(frommodifyts));

            YFCDate toDate = YFCDate.getYFCDate(modifydate);
            YFCDateUtils.addHours(toDate, Integer.parseInt(tomodifyts));
            YFCDateUtils.addMinutes(toDate, 59);
            YFCDateUtils.addSeconds(toDate, 59);

            frommodifyts = fromDate.getString();
            tomodifyts = toDate.getString();
        }
        else if(!YFCCommon.isVoid(modifydate) && !YFCCommon.isVoid(modifyHour) && (YFCCommon.equals(mode, MINUTE))){
            YFCDate fromDate = YFCDate.getYFCDate(modifydate);            
            YFCDateUtils.addHours(fromDate, Integer.parseInt(modifyHour));
            YFCDateUtils.addMinutes(fromDate, Integer.parseInt(frommodifyts));
            
            YFCDate toDate = YFCDate.getYFCDate(modifydate);
            YFCDateUtils.addHours(toDate, Integer.parseInt(modifyHour));
            YFCDateUtils.addMinutes(toDate, Integer.parseInt(tomodifyts));
            YFCDateUtils.addSeconds(toDate, 59);

            frommodifyts = fromDate.getString();
            tomodifyts = toDate.getString();
        }


        // The message root is named by getApiName(). purge and getWhereClauseForBatchDelete read
        // the FromModifyTS, ToModifyTS and TableType attributes written here.
        YFCDocument docOutMessage = YFCDocument
                .createDocument(getApiName());
        YFCElement elemOutMessage = docOutMessage.getDocumentElement();
        elemOutMessage.setAttribute("FromModifyTS",
                frommodifyts);
        elemOutMessage.setAttribute("ToModifyTS", tomodifyts);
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
     * Builds the delete filter for one message: MODIFYTS within the inclusive range from the
     * message, also before the current purge-until date, and not referenced by any related table.
     */
    protected PLTQueryBuilder getWhereClauseForBatchDelete(YFSContext ctx, YFCElement docRoot, String sTableType) {
        YFCDate fromDate = YFCDate.getYFCDate(docRoot
                .getAttribute("FromModifyTS"));
        YFCDate toDate = YFCDate.getYFCDate(docRoot
                .getAttribute("ToModifyTS"));
        cat.debug("sTableType string value from the method getWhereClauseForBatchDelete is: "+sTableType);
        PLTQueryBuilder oPLT = new PLTQueryBuilder();
        oPLT.appendWHERE().appendYDate("MODIFYTS", ">=",
                    fromDate);
        oPLT.appendAND().appendYDate("MODIFYTS",
                    "<=", toDate);
        // This bound stays in force even when a range end, such as an end of day, lies past the
        // purge-until date. It also covers hour and minute counts, which had no purge-until
        // filter.
        oPLT.appendAND().appendYDate("MODIFYTS", "<", getPurgeUntilDate(ctx));
        oPLT.append(getNotExistsClause(ctx, sTableType));
        
        return oPLT;
    }
    
    
    /**
     * Returns the NOT EXISTS text for a table type, building it on first use. The method is
     * synchronized on the agent instance. A clause that comes out empty is stored as "", which the
     * void check treats as absent, so that case is rebuilt on every call.
     */
    private synchronized String getNotExistsClause(YFSContext ctx, String tableType) {
        cat.beginTimer("getNotExistsClause");
        try{
            String sNotExistsClause = oTableTypeNotExistsClauseMap.get(tableType);
            if(!YFCCommon.isVoid(sNotExistsClause)){
                return sNotExistsClause;
            }

            PLTQueryBuilder oPLT = new PLTQueryBuilder(false);
            
            
            try {
                // Walks every relationship of the Person_Info entity, including those inherited
                // from superclasses. Relationships back to Person_Info itself are skipped.
                Entity oEntity = (Entity) YFCEntityRepositoryImpl
                        .getInstance().getIEntity(
                                "Person_Info");
                
                if (oEntity != null) {
                    Iterator iter = oEntity
                            .relationShipsIncludingSuperclassIterator();

                    if (iter != null) {
                        while (iter.hasNext()) {
                            RelationShip oRel = (RelationShip) iter.next();
                            if (cat.isDebugEnabled()) {
                                cat.debug("oRel.getEntityName(): "
                                        + oRel.getEntityName());
                            }
                            if (YFCCommon.equals(oRel.getEntityName(),
                                    "Person_Info")) {
                                continue;
                            } else {
                                if (cat.isDebugEnabled()) {
                                    cat.debug("using it oRel.getEntityName(): "
                                            + oRel.getEntityName());
                                }
                                // Looks up the related entity to get its table name and the column
                                // name of each mapped attribute.
                                Entity oEntityForeign = (Entity) YFCEntityRepositoryImpl
                                        .getInstance().getIEntity(
                                                oRel.getEntityName());

                                // Only referencing tables in the same database as the table type are checked
                                if(YFCObject.isVoid( tableType ) 
                                		|| isForeignEntityInTheSameSchema( ctx, tableType, oEntityForeign )){
                                	if (cat.isVerboseEnabled()) {
                                		cat.verbose("Value of iter.next() : " + oRel);
                                	}
                                    
                                    // Adds one NOT EXISTS subquery per mapped column, so a person
                                    // info row only qualifies when no related table refers to its
                                    // key through any mapping.
                                    RelationShip.ColumnMap[] colMap = oRel
                                            .getColMap();
                                    for (int i = 0; i < colMap.length; i++) {
                                        RelationShip.ColumnMap singleColumn = colMap[i];
                                        if (singleColumn != null) {
                                            String name = singleColumn.getName();
                                            if (cat.isVerboseEnabled()) {
                                                cat.verbose("name : " 	+ name);
                                            }
                                            String columnName = oEntityForeign
                                            .getAttribute(name).getColumnName();
                                            if (cat.isVerboseEnabled()) {
                                                cat.verbose("columnName : "	+ columnName);
                                            }

                                            
                                            appendNotExistsClause(oPLT,
                                                    oEntityForeign.getTableName(),
                                                    columnName);
                                        }
                                    }
                                }                                
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                // On failure nothing is cached, so the next call tries again.
                ex.printStackTrace();
                throw new YFCException(ex);
            }

            if(cat.isDebugEnabled()){
                cat.debug("sNotExistsClause : " + oPLT.getReadableWhereClause());
            }
            // Stored under the table type so later purge calls for that type reuse the text.
            oTableTypeNotExistsClauseMap.put(tableType, oPLT.getReadableWhereClause());
            return sNotExistsClause = oPLT.getReadableWhereClause();
        }
        finally{
            cat.endTimer("getNotExistsClause");
        }
        
    }
    
    /**
     * Checks whether the pool of the given table type and the pool of the
     * foreign entity's default table type are in the same database.
     * @param ctx
     * @param tableType
     * @param entityForeign
     * @return
     */
    private boolean isForeignEntityInTheSameSchema(YFSContext ctx , String tableType,Entity entityForeign) {
        try {
        
            // Compares the pool of the agent's table type with the pool of the related entity's
            // default table type. The clause is run as a subquery of the purge query on the table
            // type's connection.
            String sPoolId1 = ctx.getPoolResolver().getPoolIdForTableType(tableType);
            String sTableType = YSCMultiSchemaHelper.TableTypeHelper.getDefaultTableType(ctx, entityForeign);
            String sPoolId2 = ctx.getPoolResolver().getPoolIdForTableType(sTableType);
            return YSCMultiSchemaHelper.ConnectionHelper.arePoolsForSameDatabase(ctx, sPoolId1, sPoolId2);

        } catch (Exception e) {
            throw new YFCException(e);
        }        
    }

    
    private void appendNotExistsClause(PLTQueryBuilder oPLT,
            String entityName, String columnName) {
        // Appends text of the form "AND NOT EXISTS ( SELECT 'X' FROM T WHERE T.C =
        // YFS_PERSON_INFO.PERSON_INFO_KEY)" for table T and column C.
        oPLT.append(" AND NOT EXISTS ( SELECT 'X' FROM ")
        .append(entityName).appendWHERE();
        oPLT.append(entityName).append(".").append(
                columnName).append(
        " = YFS_PERSON_INFO.PERSON_INFO_KEY");
        oPLT.appendCloseParenthesis();
    }
    
    
    
    /**
     * Runs one job built by addMessages: it selects every qualifying row in the message's range
     * and deletes the rows one at a time.
     */
    public void purge(YFSEnvironment env, Document executionMessage) {
        
        String partitionID = "";
        try {
            cat.beginTimer("purge");
            YFCDocument doc = YFCDocument.getDocumentFor(executionMessage);
            if (cat.isDebugEnabled()) {
                cat.debug("executionMessage: " + doc.toString());
            }
            YFCElement docRoot = doc
                    .getDocumentElement();
            
            int records = 0;
            
            
            docRoot.getIntAttribute("NumRecordsToBuffer", 10000);
            
            // The table type comes from the message, so the job runs in the same partition that
            // was counted. With no table type, no partition is pushed.
            String sTableType = docRoot.getAttribute("TableType");
            if(!YFCObject.isVoid(sTableType)){
                partitionID = ((YFSContext)env).getPoolResolver().pushPartition(sTableType);
            
                ((YFSContext)env).getPoolResolver().addFact("TableType", sTableType);
            }
            
            PLTQueryBuilder oPLT = getWhereClauseForBatchDelete((YFSContext)env, docRoot, sTableType);
            
            
            List l = null;
            // When the DB type code is 1 (the debug line calls this the Oracle path), the where
            // clause is sent as literal text. Otherwise the builder is passed so its values can be
            // bound. Integer.MAX_VALUE removes any row limit, so the size of the range decides how
            // much is read.
            if(((YFSContext)env).getDBType((YFCEntityDBHome)YFS_Person_InfoDBHome.getInstance())==1)
            {
                cat.debug("oracle: calling YFS_Person_InfoDBHome listwithwhere with regular statement instead of prepared statement...");
                l = YFS_Person_InfoDBHome.getInstance().listWithWhere((YFSContext)env, oPLT.getReadableWhereClause(), java.lang.Integer.MAX_VALUE);
            }
            else
            {
                l = YFS_Person_InfoDBHome.getInstance()
                .listWithWhere((YFSContext)env, oPLT, java.lang.Integer.MAX_VALUE);
            }
            YFCStatisticsContext stats = YFCStatisticsContextFactory.getContext();
            if (l != null && l.size() != 0) {
                if (cat.isDebugEnabled()) {
                    cat.debug("Purge Records Fetched For Delete:" + l.size());
                }
                YFS_Person_Info obj = null;
                Iterator iter = l.iterator();
                while (iter.hasNext()) {
                    obj = (YFS_Person_Info) iter.next();
                    // For each row, the purge user exit is called first with the table code and
                    // key, then the row is removed through the inherited purge. Live and test runs
                    // count in separate statistics.
                    if(obj != null){
                        //Purge Call User Exit
                        PrgCallUE((YFSContext)env, YFS_Person_Info.getTableCode(), obj.getPerson_Info_Key());
                        purge(env, (YFCEntity) obj);
                        if(stats!=null){
                            if(isLiveMode()){
                                stats.addToStatistic("NumPersonInfoPurged_Live", 1.0);
                            }else{
                                stats.addToStatistic("NumPersonInfoPurged_Test", 1.0);
                            }
                        }
                    }
                }
            }
        } finally{
            // The partition is popped even when a delete fails.
            if(!YFCObject.isVoid(partitionID)){
                ((YFSContext)env).getPoolResolver().popPartition(partitionID);
            }
            cat.endTimer("purge");
        }
    }
    
    
    /**
     * Builds the query counting the person info records per modify date that
     * are older than the purge until date and newer than the last processed
     * modify timestamp, ordered by modify date.
     */
    private PLTQueryBuilder getQueryString(YFSContext ctx, String sLastModifyTS) {
        
        // Rows at or after the purge-until date are never counted.
        YTimestamp purgetillDate = getPurgeUntilDate(ctx).getYTimestamp();
        YFS_Person_InfoDBHome oPIDBHome = YFS_Person_InfoDBHome.getInstance();

        PLTQueryBuilder oPLT = new PLTQueryBuilder((YFCEntityDBHome)oPIDBHome, false);
        oPLT.appendWHERE().appendYTimestamp(
                oPIDBHome.getColumnName("Modifyts"),
                "<", purgetillDate.getYTimestamp());

        // Resume bound: it is strict, so the row at the previous ToModifyTS is not counted again.
        if (!YFCUtils.isVoid(sLastModifyTS)) {
            YTimestamp LastModifyTS = YFCDate.getYFCDate(sLastModifyTS).getYTimestamp();
            oPLT.appendAND().appendYTimestamp(
                    oPIDBHome.getColumnName("Modifyts"),
                    ">", LastModifyTS);
        }
        
        
        PLTQueryBuilder oPLTSelect = new PLTQueryBuilder((YFCEntityDBHome)oPIDBHome, false);
        String sGroupBy = "";
        
        // Each database branch cuts MODIFYTS down to a day value named MODIFYDATE and groups on
        // it. The DB2 branch and the branch for type code 8 compute the day in a derived table and
        // group on its column. The last branch keeps the first ten characters of the style-20
        // text, which are the date part.
        if(ctx.getDBType((YFCEntityDBHome)oPIDBHome) == YSCMultiSchemaHelper.ORACLE){
            oPLTSelect.append(" SELECT TO_CHAR(YFS_PERSON_INFO.MODIFYTS, 'YYYY-MM-DD') AS MODIFYDATE, COUNT(*) AS NUM_OF_RECORDS FROM YFS_PERSON_INFO ");
            oPLTSelect.appendQueryBuilder(oPLT);
            sGroupBy="TO_CHAR(YFS_PERSON_INFO.MODIFYTS, 'YYYY-MM-DD') ";
        }
        else if(ctx.getDBType((YFCEntityDBHome)oPIDBHome) == YSCMultiSchemaHelper.DB2){
            PLTQueryBuilder oPLTInnerSelect = new PLTQueryBuilder(false);
            oPLTInnerSelect.append(" ( SELECT DATE(MODIFYTS) AS MODIFYDATE FROM YFS_PERSON_INFO ").appendQueryBuilder(oPLT);
            oPLTInnerSelect.append(" ) AS TEMPTABLE");

            oPLTSelect.append(" SELECT MODIFYDATE, COUNT(*) AS NUM_OF_RECORDS FROM  ");
            
            oPLTSelect.appendQueryBuilder(oPLTInnerSelect);
            sGroupBy="MODIFYDATE ";
        }
        else if(ctx.getDBType((YFCEntityDBHome)oPIDBHome) == 8){
            PLTQueryBuilder oPLTInnerSelect = new PLTQueryBuilder((YFCEntityDBHome)oPIDBHome, false);
            oPLTInnerSelect.append(" ( SELECT CAST(MODIFYTS AS DATE) AS MODIFYDATE FROM YFS_PERSON_INFO ").appendQueryBuilder(oPLT);
            oPLTInnerSelect.append(" ) AS TEMPTABLE");
            
            oPLTSelect.append(" SELECT MODIFYDATE, COUNT(*) AS NUM_OF_RECORDS FROM  ");
            
            oPLTSelect.appendQueryBuilder(oPLTInnerSelect);
            sGroupBy="MODIFYDATE ";
        }
        else{
            oPLTSelect.append(" SELECT CONVERT(VARCHAR(10),MODIFYTS,20) AS MODIFYDATE, COUNT(*) AS NUM_OF_RECORDS FROM YFS_PERSON_INFO ");
            oPLTSelect.appendQueryBuilder(oPLT);
            sGroupBy="CONVERT(VARCHAR(10),MODIFYTS,20) ";
        }
        // Ordering by day is required: setModifyDateRange builds ranges from consecutive rows.
        oPLTSelect.appendGroupBy(sGroupBy).appendOrderBy("MODIFYDATE");
        
        if (cat.isDebugEnabled()) {
            cat.debug("getQueryString : " + oPLTSelect.getReadableWhereClause());
        }
        return oPLTSelect;
    }
    
    /**
     * Builds the query counting the person info records per hour of the given day.
     *
     * @param ctx
     * @param modifyTS
     * @return
     * @throws ParseException 
     */
    private PLTQueryBuilder getQueryStringByHour(YFSContext ctx, String modifyTS) throws ParseException {
        // The window is [day, day + 1): the second date is moved by changeDate to serve as the
        // exclusive upper bound. Unlike the day query, no purge-until or resume bound is applied
        // here.
        YDate modifyTSYDate = YDate.newDate(modifyTS);
        YDate modifyTSUpperLimitYDate = YDate.newDate(modifyTS);
        YFCDateUtils.changeDate(modifyTSUpperLimitYDate, 1);

        YFS_Person_InfoDBHome oPIDBHome = YFS_Person_InfoDBHome.getInstance();
        PLTQueryBuilder oPLTSelect = new PLTQueryBuilder((YFCEntityDBHome)oPIDBHome, false);
        PLTQueryBuilder oPLTWhere = new PLTQueryBuilder((YFCEntityDBHome)oPIDBHome);
        String sGroupBy = "";
        
        if(ctx.getDBType((YFCEntityDBHome)oPIDBHome) == YSCMultiSchemaHelper.ORACLE ){
            oPLTWhere.appendYDate( " MODIFYTS ", ">=",  modifyTSYDate);
            oPLTWhere.appendAND().appendYDate( " MODIFYTS ", "<",  modifyTSUpperLimitYDate );
            // TO_CHAR with HH24 yields two-digit hours such as "03", which addMessages parses as
            // 3.
            oPLTSelect.append(" SELECT TO_CHAR(YFS_PERSON_INFO.MODIFYTS, 'HH24') AS MODIFYDATE, COUNT(*) AS NUM_OF_RECORDS FROM YFS_PERSON_INFO ");
            oPLTSelect.appendQueryBuilder(oPLTWhere);
            sGroupBy="TO_CHAR(YFS_PERSON_INFO.MODIFYTS, 'HH24') ";
        }
        else if(ctx.getDBType((YFCEntityDBHome)oPIDBHome) == YSCMultiSchemaHelper.DB2){
            // DB2 and the last branch match the day by comparing date text with the string passed
            // in, not by a timestamp range.
            oPLTWhere.appendString( " DATE(MODIFYTS)", "=",  modifyTS );
            PLTQueryBuilder innerSelect = new PLTQueryBuilder(false);
            innerSelect.append(" ( SELECT HOUR(MODIFYTS) AS MODIFYDATE FROM YFS_PERSON_INFO ").appendQueryBuilder(oPLTWhere);
            innerSelect.append(" ) AS TEMPTABLE");
            
            oPLTSelect.append(" SELECT MODIFYDATE, COUNT(*) AS NUM_OF_RECORDS FROM  ");
            
            oPLTSelect.appendQueryBuilder(innerSelect);
            sGroupBy="MODIFYDATE ";
        }
        else if(ctx.getDBType((YFCEntityDBHome)oPIDBHome) == 8){
            oPLTWhere.appendYTimestamp( " MODIFYTS ", ">=",  modifyTSYDate.getYTimestamp());
            oPLTWhere.appendAND().appendYTimestamp(" MODIFYTS ", "<",  modifyTSUpperLimitYDate.getYTimestamp() );
            PLTQueryBuilder innerSelect = new PLTQueryBuilder((YFCEntityDBHome)oPIDBHome, false);
            innerSelect.append(" ( SELECT HOUR(MODIFYTS) AS MODIFYDATE FROM YFS_PERSON_INFO ").appendQueryBuilder(oPLTWhere);
            innerSelect.append(" ) AS TEMPTABLE");
            
            oPLTSelect.append(" SELECT MODIFYDATE, COUNT(*) AS NUM_OF_RECORDS FROM  ");
            
            oPLTSelect.appendQueryBuilder(innerSelect);
            sGroupBy="MODIFYDATE ";
        }
        else{
            oPLTWhere.appendString( " CONVERT(VARCHAR(10),MODIFYTS,20)", "=",  modifyTS);
            oPLTSelect.append(" SELECT DATEPART(hh, MODIFYTS) AS MODIFYDATE, COUNT(*) AS NUM_OF_RECORDS FROM YFS_PERSON_INFO ");
            oPLTSelect.appendQueryBuilder(oPLTWhere);
            sGroupBy="DATEPART(hh, MODIFYTS) ";
        }
        oPLTSelect.appendGroupBy(sGroupBy).appendOrderBy("MODIFYDATE");

        if (cat.isDebugEnabled()) {
            cat.debug("getQueryString by hour: " + oPLTSelect.getReadableWhereClause());
        }
        return oPLTSelect;
    }
    
    
    
    /**
     * Builds the query counting the person info records per minute of the
     * given hour of the given day.
     *
     * @param ctx
     * @param modifyDate
     * @param modifyHour
     * @return
     * @throws ParseException 
     */
    private PLTQueryBuilder getQueryStringByMin(YFSContext ctx, String modifyDate, String modifyHour) throws ParseException {
        if(cat.isDebugEnabled()){
            cat.debug("getQueryStringByMin: modifyDate:modifyHour" + modifyDate + ":" + modifyHour );
        }
        // The hour is parsed leniently: a blank or non-numeric hour leaves hrs at 0. The window
        // built from it is [day + hrs, day + hrs + 1).
        String modifyTS = modifyDate.trim();
        int hrs = 0;
        try{
            if(!YFCCommon.isVoid(modifyHour)){
                hrs = Integer.parseInt(modifyHour.trim());
            }
        }catch(NumberFormatException nfe){
            //ignore
        }
        
        
        YDate modifyTSYDate = YDate.newDate(modifyTS);
        
        YDate modifyTSUpperLimitYDate = YDate.newDate(modifyTS);
        YFCDateUtils.addHours(modifyTSYDate, hrs);
        YFCDateUtils.addHours(modifyTSUpperLimitYDate, hrs + 1);

        
        YFS_Person_InfoDBHome oPIDBHome = YFS_Person_InfoDBHome.getInstance();
        PLTQueryBuilder oPLTSelect = new PLTQueryBuilder((YFCEntityDBHome)oPIDBHome, false);
        PLTQueryBuilder oPLTWhere = new PLTQueryBuilder((YFCEntityDBHome)oPIDBHome);
        String sGroupBy = "";
        // This local is never used; ordering comes from appendOrderBy below.
        String sOrderBy = " ORDER BY MODIFYDATE ";
        if(ctx.getDBType((YFCEntityDBHome)oPIDBHome) == YSCMultiSchemaHelper.ORACLE ){
            oPLTWhere.appendYDate( " MODIFYTS ", ">=",  modifyTSYDate);
            oPLTWhere.appendAND().appendYDate( " MODIFYTS ", "<",  modifyTSUpperLimitYDate );
            // Two-digit minutes such as "07" come back in MODIFYDATE and parse as 7 in
            // addMessages.
            oPLTSelect.append(" SELECT TO_CHAR(YFS_PERSON_INFO.MODIFYTS, 'MI') AS MODIFYDATE, COUNT(*) AS NUM_OF_RECORDS FROM YFS_PERSON_INFO ");
            oPLTSelect.appendQueryBuilder(oPLTWhere);
            sGroupBy="TO_CHAR(YFS_PERSON_INFO.MODIFYTS, 'MI') ";
        }
        else if(ctx.getDBType((YFCEntityDBHome)oPIDBHome) == YSCMultiSchemaHelper.DB2){
            // DB2 and the last branch filter on date text and parse the hour again directly with
            // Long.parseLong, without the fallback used for hrs.
            oPLTWhere.appendString("DATE(MODIFYTS)", "=",  modifyDate);
            oPLTWhere.appendAND().appendLong("HOUR(MODIFYTS)", "=",  Long.parseLong(modifyHour));
            PLTQueryBuilder innerSelect = new PLTQueryBuilder(false);
            innerSelect.append(" ( SELECT MINUTE(MODIFYTS) AS MODIFYDATE FROM YFS_PERSON_INFO ").appendQueryBuilder(oPLTWhere);
            innerSelect.append(" ) AS TEMPTABLE");
            
            oPLTSelect.append(" SELECT MODIFYDATE, COUNT(*) AS NUM_OF_RECORDS FROM  ");
            
            oPLTSelect.appendQueryBuilder(innerSelect);
            sGroupBy="MODIFYDATE ";
        }
        else if(ctx.getDBType((YFCEntityDBHome)oPIDBHome) == 8){
            oPLTWhere.appendYTimestamp( " MODIFYTS ", ">=",  modifyTSYDate.getYTimestamp());
            oPLTWhere.appendAND().appendYTimestamp(" MODIFYTS ", "<",  modifyTSUpperLimitYDate.getYTimestamp() );
            PLTQueryBuilder innerSelect = new PLTQueryBuilder(false);
            innerSelect.append(" ( SELECT CAST(EXTRACT(MINUTE FROM MODIFYTS) AS INTEGER) AS MODIFYDATE FROM YFS_PERSON_INFO ").appendQueryBuilder(oPLTWhere);
            innerSelect.append(" ) AS TEMPTABLE");
            
            oPLTSelect.append(" SELECT MODIFYDATE, COUNT(*) AS NUM_OF_RECORDS FROM  ");
            
            oPLTSelect.appendQueryBuilder(innerSelect);
            sGroupBy="MODIFYDATE ";
        }
        else{
            oPLTWhere.appendString("CONVERT(VARCHAR(10),MODIFYTS,20)", "=",  modifyDate);
            oPLTWhere.appendAND().appendLong("DATEPART(hh, MODIFYTS)", "=",  Long.parseLong(modifyHour));

            oPLTSelect.append(" SELECT DATEPART(mi, MODIFYTS) AS MODIFYDATE, COUNT(*) AS NUM_OF_RECORDS FROM YFS_PERSON_INFO ");
            oPLTSelect.appendQueryBuilder(oPLTWhere);
            sGroupBy="DATEPART(mi, MODIFYTS) ";
        }
        // Minutes come back in order, as the range building in setModifyDateRange requires.
        oPLTSelect.appendGroupBy(sGroupBy).appendOrderBy("MODIFYDATE");

        if (cat.isDebugEnabled()) {
            cat.debug("getQueryString by minute: " + oPLTSelect.getReadableWhereClause());
        }
        return oPLTSelect;
    }
    
}
