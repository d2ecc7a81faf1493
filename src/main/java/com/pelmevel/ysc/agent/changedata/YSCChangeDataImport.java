/*
 * Imports exported data files: getJobs unzips new zips in the import directory, writing an
 * EndOfZip summary per zip group, and returns sorted jobs for the xml files; executeJob applies
 * each file's insert, update and delete records through the entity homes. Data sync files wait
 * while lower three-digit name prefixes, counted in a static map, are still in progress, and a
 * commit listener then renames each file from .wip to .done or back. An EndOfZip job confirms its
 * files finished, raises ON_SUCCESS and, for a non-DELTA sync, purges rows older than the import.
 * When no jobs remain, getJobs waits, refreshes caches, raises ON_COMPLETE, resets the static run
 * state and throws any collected conflict failures.
 */
package com.pelmevel.ysc.agent.changedata;

import com.sterlingcommerce.woodstock.util.frame.cache.CacheUtil;
import com.sterlingcommerce.woodstock.util.frame.colony.ColonyUtil;
import com.pelmevel.shared.dbclasses.YFS_Approval_GroupDBHome;
import com.pelmevel.shared.dbclasses.YFS_Approval_PlanDBHome;
import com.pelmevel.shared.dbclasses.YFS_Approval_Rule_AssocDBHome;
import com.pelmevel.shared.dbclasses.YFS_Error_CodeDBHome;
import com.pelmevel.shared.dbclasses.YFS_Order_Approval_DetailDBHome;
import com.pelmevel.shared.dbclasses.YFS_Order_Approval_RuleBase;
import com.pelmevel.shared.dbclasses.YFS_Order_Approval_RuleDBHome;
import com.pelmevel.shared.dbclasses.YFS_ValidationDBHome;
import com.pelmevel.shared.dbclasses.YFS_Validation_DomainDBHome;
import com.pelmevel.shared.dbclasses.YFS_Validation_ReferenceDBHome;
import com.pelmevel.shared.dbclasses.YFS_Validation_RuleDBHome;
import com.pelmevel.shared.dbclasses.YPM_CouponDBHome;
import com.pelmevel.shared.dbclasses.YPM_Pricelist_AssignmentDBHome;
import com.pelmevel.shared.dbclasses.YPM_Pricelist_HeaderDBHome;
import com.pelmevel.shared.dbclasses.YPM_Pricelist_Seller_AssignmentDBHome;
import com.pelmevel.shared.dbclasses.YPM_Pricing_RuleDBHome;
import com.pelmevel.shared.dbclasses.YPM_Pricing_Rule_ActionDBHome;
import com.pelmevel.shared.dbclasses.YPM_Pricing_Rule_AssignmentDBHome;
import com.pelmevel.shared.dbclasses.YPM_Pricing_Rule_Attribute_ValueDBHome;
import com.pelmevel.shared.dbclasses.YPM_Pricing_Rule_CategoryDBHome;
import com.pelmevel.shared.dbclasses.YPM_Pricing_Rule_ItemDBHome;
import com.pelmevel.shared.dbclasses.YPM_Pricing_Rule_LocaleDBHome;
import com.pelmevel.shared.dbclasses.YPM_Pricing_Rule_Pricelist_ExclusionDBHome;
import com.pelmevel.shared.dbclasses.YPM_Pricing_Rule_Seller_AssignmentDBHome;
import com.pelmevel.shared.dbclasses.YPM_Pricing_Rule_Target_Attribute_ValueDBHome;
import com.pelmevel.shared.dbclasses.YPM_Pricing_Rule_Target_CategoryDBHome;
import com.pelmevel.shared.dbi.YFS_Order_Approval_Rule;
import com.pelmevel.shared.dbi.YFS_Person_Info;
import com.pelmevel.shared.ycp.YCPExtension;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ypm.YPMFactory;
import com.pelmevel.shared.ysc.YSCFactory;
import com.pelmevel.shared.ysc.changedata.YSCChangeDataRegistry;
import com.pelmevel.shared.ysc.changedata.YSCChangeDataRules;
import com.pelmevel.shared.ysc.changedata.YSCChangeDataUtils;
import com.pelmevel.shared.ysc.changedata.YSCContextUtils;
import com.pelmevel.shared.ysc.util.YSCMultiSchemaHelper;
import com.pelmevel.tools.entityguru.generator.Attribute;
import com.pelmevel.tools.entityguru.generator.EntityRepository;
import com.pelmevel.ycp.agent.server.YCPAbstractAgent;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.ycp.core.YCPExtensionPointRegistry;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.yfc.core.YFCIterable;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCDBContextListener;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dblayer.YFCPostCommitListener;
import com.pelmevel.yfc.dblayer.YFCTransactionContext;
import com.pelmevel.yfc.dblayer.dbi.YFCEntityRepositoryImpl;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfc.util.YFCDataBuf;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfc.util.YFCVariableResolver;
import com.pelmevel.yfs.core.YFSEventManager;
import com.pelmevel.yfs.core.YFSSystem;
import com.pelmevel.yfs.dblaypgm.YFSDBHome;
import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.ysc.business.datasync.ProfileManager;
import com.pelmevel.ysc.ep.changeproject.YSCEntityChangeEP;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.w3c.dom.Document;

/**
 * Agent that reads the incoming change data files (zip files and the xml files extracted from them)
 * and inserts, updates or deletes the corresponding database records.
 */
public class YSCChangeDataImport extends YCPAbstractAgent {
	private static YFCLogCategory cat = YFCLogCategory.instance(YSCChangeDataImport.class);
	/**
	 * EndOfZip element being built for the current zip group; unzipAndMaybeAdd adds a FileEntry
	 * per extracted file, and closeEOZ writes it out and sets it back to null, so a non-null value
	 * means a group is still open.
	 */
	private static YFCElement endOfZip = null; 
	/**
	 * Counts, per three-digit file name prefix such as 007, the data sync files currently inside
	 * executeJob; incremented before processing and decremented in the finally block, and read by
	 * earlierSeqInProgress to hold back later prefixes.
	 */
	private static HashMap<String, Integer> sequenceLock = new HashMap<String, Integer>();
	/**
	 * Per agent instance, the keys of each table whose rows a FULL sync must keep by bumping
	 * MODIFYTS; seeded by keepKeys, extended with records the update left unchanged, and flushed
	 * by markEntitiesUpdated.
	 */
	private HashMap<String, List<String>> updatedKeys = new HashMap<String, List<String>>();
	/**
	 * Maps each zip group's first zip name to its first and last extracted entry names, which
	 * handleDirectory uses to find the zip an xml file came from.
	 */
	private static HashMap<String, List<String>> eozMap = new HashMap<String, List<String>>();
	/**
	 * Status per zip name for the current run: unprocessed when added, then SUCCESS or FAILURE;
	 * ON_COMPLETE reports it and getJobs waits on the unprocessed entries.
	 */
	private static Map <String, String> onCompleteList = new ConcurrentHashMap<String, String>();
	/**
	 * Organization code reported for each zip in the ON_COMPLETE event, empty until a data sync
	 * entry supplies one.
	 */
	private static HashMap <String, String> onCompleteListOrgs = new HashMap <String, String>();
	/**
	 * False at the start of a run; the first getJobs call flips it and resets the run state, and
	 * raising ON_COMPLETE sets it back to false.
	 */
	private static AtomicBoolean initialized = new AtomicBoolean(false);
	/**
	 * Calling organization captured at the start of a run on the getJobs thread; record imports
	 * overwrite the context organization, so it is put back before the completion event.
	 */
	private static ThreadLocal<String> sImportContextOrg = new ThreadLocal<String>();
	/**
	 * True while the extension point filter registered by executeJob is active, so it is added
	 * once and removed once.
	 */
	private static AtomicBoolean isFilterAdded = new AtomicBoolean(false);
	/**
	 * Set when a record of a table in the matching cache set is processed; refreshCaches acts on
	 * them at the end of the run and ON_COMPLETE clears them.
	 */
	private static Boolean onCompleteRefreshPricingRuleCache = false;
	private static Boolean onCompleteRefreshPricelistHeaderCache = false;
	private static Boolean onCompleteRefreshManagerOverridesCache = false;
	/**
	 * Records skipped for change project conflicts, keyed by the xml file path; a non-empty list
	 * fails that file in checkZipSuccess and in the commit listener.
	 */
	private static ConcurrentHashMap<String, List<FailedEntity>> failedEntities = new ConcurrentHashMap<String, List<FailedEntity>>();
	/**
	 * Failure documents built by commit listeners, merged and thrown by getJobs after ON_COMPLETE;
	 * access is synchronized on the list itself.
	 */
	private static List<YFCDocument> failedEntityDocs = new ArrayList<YFCDocument>();
	
	/**
	 * Each call scans ImportDir, unzips any new zip files and returns up to NumRecordsToBuffer job
	 * documents sorted by file name, leaving out files that do not sort after the file of the last
	 * job message. A call that finds no jobs ends the run: it waits for unprocessed zips,
	 * refreshes caches, raises ON_COMPLETE and returns null, or throws the collected conflict
	 * failures instead.
	 */
	@Override
	public List<Document> getJobs(YFSEnvironment env, Document criteria, Document lastMessageCreated) throws Exception {
		cat.beginTimer("getJobs");
		try {
			//reset the shared state at the start of a new import run
			if(!initialized.getAndSet(true)){
				//initialize the result map to our list of files
				onCompleteList.clear();
				onCompleteListOrgs.clear();
			//EndOfZip map.
				eozMap.clear();
				sImportContextOrg.set(((YFSContext)env).getCallingOrganizationCode());
				
				//Initializing the booleans here. These are used later to check if the relevant cache
				//refresh events have to be triggered. 
				onCompleteRefreshPricingRuleCache = false;
				onCompleteRefreshPricelistHeaderCache = false;
				onCompleteRefreshManagerOverridesCache = false;

				failedEntities.clear();
				failedEntityDocs.clear();
			}
			YFCElement criteriaDoc = YFCDocument.getDocumentFor(criteria).getDocumentElement();
			if (cat.isDebugEnabled()) {
				cat.debug("getJobs being called with criteria: " + criteriaDoc.getString());
			}
			File datadir = new File(YFCVariableResolver.getResolvedString(criteriaDoc.getAttribute("ImportDir")));
			// NumRecordsToBuffer caps the jobs returned per call; a missing or non-positive value
			// gives 5000, so 12000 ready xml files need at least three calls.
			int maxRecords = criteriaDoc.getIntAttribute("NumRecordsToBuffer");
			if (maxRecords <= 0) {
				maxRecords = 5000; //if not set we'll set to 5000
			}
			
			// The File attribute of the last job handed out is the resume point: LaterFilesFilter
			// and addToList only accept files that compareFiles orders after it.
			File laterThan = null;
			if (lastMessageCreated != null) {
				YFCDocument lastDoc = YFCDocument.getDocumentFor(lastMessageCreated);
				laterThan = new File(lastDoc.getDocumentElement().getAttribute("File"));
				if (cat.isDebugEnabled()) {
					cat.debug("looking for files later than: " + laterThan);
				}
			}
			List<Document> retval = new ArrayList<Document>();
			List<File> zips = new ArrayList<File>();
			
			//The first pass only collects the zip files, which are then decompressed.
			//The second pass adds the extracted xml files to the job list.
			handleDirectory((YFSContext) env, retval, zips, datadir, maxRecords, laterThan, false, true);
			// The first pass never adds jobs, since addToList runs only when first is false, so
			// every call reaches the unzip step; the extracted files and EndOfZip files are then
			// picked up by the second pass.
			if (retval.size() == 0) {
				unzipAndMaybeAdd(env, zips, retval, maxRecords); 
			}
			// The second pass passes a null zip list and turns xml files into jobs, tagging each
			// with the zip found through eozMap.
			handleDirectory((YFSContext) env, retval, null, datadir, maxRecords, laterThan, false, false);
			if (retval.size() > 0) {
				// Jobs are ordered by base file name so the files of one export are handed out in
				// name order; two EndOfZip files are compared by the name embedded after their
				// prefix.
				sortJobs(retval);
				if (cat.isDebugEnabled()) {
					cat.debug("---- getJobs returning sorted jobs ----");
					for (Document doc : retval) {
						cat.debug(doc.getDocumentElement().getAttribute("File"));
					} 
					cat.debug("---- getJobs sorted jobs end ----");
				}
				return retval;
			} else {
				//when all the files/jobs are complete meaning getJobs has returned zero jobs,
				//this is stage where we look at the onCompleteList
				//map to determine if the overall success/Failure status
				boolean waitfortasks = YFCConfigurator.getInstance().getBooleanProperty("yfs.changeImport.oncomplete.waitfortasks", false);
				//by default we sleep for one minute between checks
				int sleepCount = 60000;
				// Both retry settings come from system properties: sleepCount defaults to 60000 ms
				// and maxRetryCount to 30, so the bounded wait lasts at most about 30 minutes by
				// default.
				if (YFSSystem.getProperty("yfs.changeImport.sleepCount") != null) {
					sleepCount = YFCCommon.intfromString(YFSSystem.getProperty("yfs.changeImport.sleepCount"));
				}
				int maxRetry = 30;
				if (YFSSystem.getProperty("yfs.changeImport.maxRetryCount") != null) {
					maxRetry = YFCCommon.intfromString(YFSSystem.getProperty("yfs.changeImport.maxRetryCount"));
				}
				int retryCount = 0;
				if (waitfortasks) {
					//with this one, getJobs will wait until all tasks submitted in this session have completed before
					//raising the ON_COMPLETE event.
					while (onCompleteList.containsValue("unprocessed")) {
						if (cat.isDebugEnabled()) {
							cat.debug("complete status for zips:" + onCompleteList);
						}
						cat.info("Will wait for files to finish processing before raising on_complete. Sleeping for "+sleepCount+"ms");
						sleep(sleepCount);
					}
				} else {
					//use a retry count so that we do not have to wait until all tasks in this agent session complete.
					//if we hit the max retry count, the files still unprocessed are marked as failed.
					while (retryCount < maxRetry && onCompleteList.containsValue("unprocessed")) {
							cat.info("Some files are not yet processed.  Sleeping for "+sleepCount+" milliseconds");
							sleep(sleepCount);
							cat.info("Retry number "+(++retryCount)+ " of "+ maxRetry+".");
					}
					// After the last retry, each zip still unprocessed is set to FAILURE, which
					// makes the ON_COMPLETE status FAILURE.
					if (retryCount >= maxRetry &&  onCompleteList.containsValue("unprocessed")) {
						Set<String> keys = onCompleteList.keySet();
						for (String key : keys) {
							if(onCompleteList.get(key).equals("unprocessed")) {
								onCompleteList.put(key, "FAILURE");
							}
						}
					}
				}
				
				((YFSContext)env).setCallingOrganizationCode(sImportContextOrg.get());
				
				// Caches are refreshed once at the end of the run, only for the kinds of tables
				// whose records set a refresh flag.
				refreshCaches((YFSContext)env);
				
				// Raising ON_COMPLETE also clears the run state, so the next getJobs call starts a
				// new run.
				raiseEvent((YFSContext)env, "ON_COMPLETE",null,null);
			
				// In test mode the extension filter added by executeJob is removed when the run
				// ends, and isFilterAdded is reset so the next run adds it again.
				if(isTestMode() && isFilterAdded.compareAndSet(true, false)){
					removeExtensionFilter("YSCChangeDataImport");
				}
				
				// Failures from conflict-skipped records surface only after ON_COMPLETE, as a
				// single exception whose FailedXMLFiles attribute lists every affected file.
				checkAndThrowFailedEntityExceptions();
				
				return null;
			}
		}catch(Exception exc){
			// A failure also removes the test-mode filter before the exception propagates.
			if(isTestMode() && isFilterAdded.compareAndSet(true, false)){
				removeExtensionFilter("YSCChangeDataImport");
			}
			throw exc;
		} finally {
			cat.endTimer("getJobs");
		}
	}
	
	/**
	 * Submits a promotion rules or pricelist header cache refresh through CacheUtil unless the
	 * pricing cache reports such a job already submitted, and clears the rules caches for the
	 * manager override tables; the flags come from markCachesForRefresh and
	 * markManagerOverridesForRefresh.
	 */
	private void refreshCaches(YFSContext env){
		if(onCompleteRefreshPricingRuleCache){
			cat.debug("Pricing Rule Cache refresh process has been started after Import");
			if(!YPMFactory.getInstance().getCache(env).isPricingRuleRefreshJobSubmitted(env))
                CacheUtil.getInstance().handleCache((YCPContext)env, "PROMOTION_RULES_CACHE", null, null, null);
			else
				cat.info("Skipping multiple Pricing Rule Cache refresh job submission as part of the same transaction after Import");
		}
        if(onCompleteRefreshPricelistHeaderCache){
			cat.debug("Pricelist header cache refresh process has been started after Import");
			if(!YPMFactory.getInstance().getCache(env).isPriceListRefreshJobSubmitted(env))
                CacheUtil.getInstance().handleCache((YCPContext)env, "PRICELIST_HEADER_CACHE", null, null, null);
			else
				cat.debug("Skipping multiple Pricelist header cache refresh job submission as part of the same transaction after Import");
        }
        if(onCompleteRefreshManagerOverridesCache){
        	cat.debug("Manager overrides cache refresh process han been started after import.");

        	YSCFactory.getInstance();
			YSCFactory.getCache(env).clearRulesCaches(); 
        }
	}
	
	/**
	 * Merges the Commit elements of every stored failure document into one FailedXMLFiles
	 * document, clears the store so the same failures are not thrown twice, and throws error
	 * YSC91A_0007 carrying that document as text. Does nothing when the store is empty.
	 */
	private static void checkAndThrowFailedEntityExceptions() {
		synchronized(failedEntityDocs) {
			if (failedEntityDocs != null && !failedEntityDocs.isEmpty()) {
				YFCException ex = new YFCException("YSC91A_0007"); 
				YFCDocument mainDoc = YFCDocument.createDocument("FailedXMLFiles");
				for (YFCDocument doc : failedEntityDocs) {
					mergeFailedDoc(doc, mainDoc);
				}
				failedEntityDocs.clear();
				ex.setAttribute("FailedXMLFiles", mainDoc.getDocumentElement().getString());
				throw ex;
			}
		}
    }
	
	/**
	 * Deep-copies each child of the document element into mainDoc; a null document or root
	 * contributes nothing.
	 */
	private static void mergeFailedDoc(YFCDocument doc, YFCDocument mainDoc) {
		if (doc != null && doc.getDocumentElement() != null) {
			for (YFCElement commit : doc.getDocumentElement().getChildren()) {
				mainDoc.getDocumentElement().appendChild(mainDoc.importNode(commit, true)); 
			}
		}
	}
	
	/**
	 * Registers under id a filter that disables extensions while the import writes data. With
	 * entity change tracking on, only YSCEntityChangeEP stays enabled and only on points ending
	 * AFTER_DB_INSERT, AFTER_DB_UPDATE or AFTER_DB_DELETE; a BEFORE_DB_UPDATE point or any other
	 * extension is disabled. With tracking off, every extension is disabled.
	 */
	private void addExtensionFilter(String id, boolean areEntityChangesMaintained) {
		YCPExtensionPointRegistry.EPFilter filter=null;
		
		if(areEntityChangesMaintained){
			cat.info("Adding EPFilter for everything except Entity Change tracking.");
			filter = new YCPExtensionPointRegistry.EPFilter() {
				@Override
				public boolean isExtensionEnabled(String extensionPoint, YCPExtension extension) {
					//Tracking for Entity Changes will be done only if the extension is YSCEntityChangeEP and 
					//the EP point is for a DB_INSERT, DB_UPDATE OR DB_DELETE
					if(extension instanceof YSCEntityChangeEP &&
						(extensionPoint.endsWith(".AFTER_DB_INSERT") || extensionPoint.endsWith(".AFTER_DB_UPDATE") || 
							extensionPoint.endsWith(".AFTER_DB_DELETE")) )
						return true;
					return false;
				}
			};
		}else{
			cat.info("Adding EPFilter for everything.");
			filter = new YCPExtensionPointRegistry.EPFilter() {
				@Override
				public boolean isExtensionEnabled(
						String extensionPoint, YCPExtension extension) {
					return false;
				}
			};
		}
		
		YCPExtensionPointRegistry.getInstance().addExtensionFilter(id, filter);
	}

	private void removeExtensionFilter(String id) {
		cat.info("Removing EPFilter.");
    	YCPExtensionPointRegistry.getInstance().removeExtensionFilter(id);
	}
	
	/**
	 * Logs three String.compareTo results: "/data/1" against "/data" gives 2, the length
	 * difference since one is a prefix of the other, and against "/datb" gives -1, from 'a' minus
	 * 'b' at the first differing character.
	 */
	public static void main(String args[]) {
		cat.debug("/data/1".compareTo("/data"));
		cat.debug("/data/1".compareTo("/datb"));
		cat.debug("/data/1".compareTo("/data"));
	}
	
	/**
	 * Imports one job file. An EndOfZip file triggers the zip-level success check, purge and
	 * cleanup; a data sync file is applied after earlier sequence prefixes finish; a change
	 * project file is applied request by request. The data file is then renamed to .wip and
	 * registered with the commit listener, which renames it to .done or back after the transaction
	 * ends. Any failure raises ON_FAILURE, prunes the EndOfZip file in the same directory and
	 * rethrows.
	 */
	@Override
	public void executeJob(YFSEnvironment env, Document executionMessage) throws Exception {
		cat.beginTimer("executeJobs");
		// getAndSet makes only the first executeJob of a run register the filter, whichever thread
		// gets there first.
		if(!isFilterAdded.getAndSet(true)){
			addExtensionFilter("YSCChangeDataImport", YSCChangeDataRules.areEntityChangesMaintained()); 
		}
		File file = null;
		YFSContext ctx = (YFSContext) env;
		// Binds this context as the current transaction context; the returned token is removed in
		// the finally block.
		Object refCtx = YFCTransactionContext.getInstance().set(ctx);

		//set appContextInfo and pool partition
		Map<String, String> appCtxInfo = ctx.getAppContextInfoMap();
		appCtxInfo.put("Agent", AGENT_NAME);	
		// The partition pushed here is popped in the finally block when colonies are enabled.
		String currentPart = ctx.getPoolResolver().pushPartition(this.getClass().getName());
		
		
		YFCElement root = null;
		try {
			root = YFCDocument.getDocumentFor(executionMessage).getDocumentElement(); 
			String filename  = root.getAttribute("File");
			file = new File(filename);
			YFCDocument tran = YFCDocument.getDocumentFor(file);
			// The listener carries the job's ZipFile so failure events after commit can name the
			// zip; it is added both as a context listener and as a post-commit listener.
			YSCChangeDataImportCommitListener listener = new YSCChangeDataImportCommitListener(root.getAttribute("ZipFile")); 
			ctx.addListener(listener);
			ctx.addPostCommitListener(listener);
			
			YFCElement dbexport = tran.getDocumentElement();
			// EndOfZip files are written by closeEOZ and list every extracted file of a zip group.
			if(dbexport.getTagName().equals("EndOfZip")){
				//if EndOfZip - all files unzipped from the zip have been handed out for processing.
				//If the zip processed successfully, raise ON_SUCCESS and purge the stale entities.
				if(checkZipSuccess(dbexport)){
					// checkZipSuccess blocks, sleeping, until each listed file is done or fails,
					// so ON_SUCCESS and the purge run only when every zip in the group succeeded.
					raiseEvent((YFSContext)env, "ON_SUCCESS", dbexport.getAttribute("ZipFileName"), null);
					purgeEntities(ctx, dbexport.getChildElement("Query"));
				}
				// The EndOfZip file is deleted and rewritten with only the entries whose artifacts
				// could not be removed yet; when all are gone nothing is written.
				file.delete();
				//rewrite the EndOfZip file with the entries that could not be cleaned up yet
				dbexport = removeImportArtifacts(dbexport);
				if(dbexport != null) {
					BufferedWriter bw = new BufferedWriter(new FileWriter(root.getAttribute("File")));
					bw.write(dbexport.toString());
					bw.flush();
					bw.close();
				}
				// Returning here skips the .wip rename and the listener registration used for data
				// files.
				return;
			}

			// A file with no ChangeProject child is treated as a data sync file with one
			// DataSyncInfo element.
			YFCIterable<YFCElement> children =  dbexport.getChildren("ChangeProject");
			if(!children.hasNext()) { //if not hasNext implies no change project
				int sleepCount = 60000;
				if (YFSSystem.getProperty("yfs.changeImport.sleepCount") != null) {
					sleepCount = YFCCommon.intfromString(YFSSystem.getProperty("yfs.changeImport.sleepCount"));
				}
				int maxRetry = 30;
				if (YFSSystem.getProperty("yfs.changeImport.maxRetryCount") != null) {
					maxRetry = YFCCommon.intfromString(YFSSystem.getProperty("yfs.changeImport.maxRetryCount"));
				}
				int retryCount = 1;
				boolean done = false;
		        // The first three characters of the file name are the sequence group, for example
		        // 012 for a name starting 012_; names whose prefix is not an integer are not
		        // tracked and never wait.
		        String groupSeqNo = file.getName().substring(0, 3); 
		        //This checks locks and waits for any process that processes files that come before the current file
		        do {
		            // Waits while any lower numbered prefix still has files in progress: at most
		            // maxRetry checks, sleeping sleepCount after each busy one, so 30 checks of
		            // 60000 ms by default, then imports anyway.
		            if(! (done = !earlierSeqInProgress(groupSeqNo))) {
		                cat.info("Earlier profile is still being processed - sleep for "+sleepCount+" milliseconds");
		                sleep(sleepCount);
		                cat.info("Retry number "+retryCount+ " of "+ maxRetry+".");
		            }
		        } while (!done && maxRetry>retryCount++);

		        if(earlierSeqInProgress(groupSeqNo))
		        	cat.info("Earlier profile still in process - attempting to import this file anyway.");
				// Counting is synchronized on the class because sequenceLock is a static HashMap
				// shared by all job threads; a new prefix starts at 1 and an existing one is
				// incremented.
				synchronized(YSCChangeDataImport.class) {
					try {
						Integer.parseInt(groupSeqNo); //check to make sure this is an integer
						if(cat.isDebugEnabled()) {
							cat.debug("groupSeqNo: " + groupSeqNo);
						}
						if (sequenceLock.containsKey(groupSeqNo)) {
							cat.debug("increment");
							updateSequenceLock(groupSeqNo, "incr"); 
						} else {
							cat.debug("decrement");
							sequenceLock.put(groupSeqNo, 1); 
						}
					} catch (NumberFormatException nfe) {
						//files whose names do not start with 3 digits are not tracked in the sequenceLock map
					}
				}
				children =  dbexport.getChildren("DataSyncInfo");
				YFCElement syncElement = dbexport.getChildElement("DataSyncInfo");
				if(ColonyUtil.isEnabled()){
					ctx.getPoolResolver().pushPartition(this.getClass().getName());
					ctx.getPoolResolver().addFact("ColonyId", syncElement.getAttribute("ColonyId"));
				}
				// The SyncType of DataSyncInfo, for example FULL or DELTA, selects how
				// processOperation applies each record; any other value uses the plain insert,
				// update and delete path.
				String syncType = dbexport.getChildElement("DataSyncInfo").getAttribute("SyncType");
				processOperation(ctx, syncElement.getChildElement("Operation"), syncType, root.getAttribute("File"),
						dbexport.getAttribute("ZipFileName")); 
				//reset appContextInfo
				appCtxInfo.remove("Agent");
			} else {
				// Change project files carry operations grouped by change request; each request's
				// keys are set on the context for its operations, and the previous keys are
				// restored in finally even when an operation throws.
				for(YFCElement changeProject : children) {
					if(ColonyUtil.isEnabled()){
						ctx.getPoolResolver().pushPartition(this.getClass().getName());
						ctx.getPoolResolver().addFact("ColonyId", changeProject.getAttribute("ColonyId"));
						ctx.getPoolResolver().addFact("TableType", changeProject.getAttribute("TableType"));
					}
					
					for (YFCElement changeRequest : changeProject.getChildElement("ChangeRequestList").getChildren("ChangeRequest")) {
							Map<String, String> oldVals = YSCContextUtils.setAppContextKeysOnContext(ctx, changeProject.getAttribute("ChangeProjectKey"),
									changeRequest.getAttribute("ChangeRequestKey"));
							try {
								// An empty sync type sends every record of a change project
								// through the plain path.
								for(YFCElement operation : changeRequest.getChildElement("OperationList").getChildren("Operation")) {
									processOperation(ctx, operation, "", root.getAttribute("File"), 
											dbexport.getAttribute("ZipFileName"));
								} 
							} finally {
								YSCContextUtils.setAppContextKeysOnContext(ctx, oldVals.get("ChangeProjectKey"),
										oldVals.get("ChangeRequestKey"));
							}
						}
				}
			}

			// Renaming to .wip inside the transaction marks the file as taken: LaterFilesFilter
			// skips .wip names and checkZipSuccess treats an existing .wip as still in progress.
			File wip = new File(file.getParentFile(), file.getName()+".wip");
			if(!file.renameTo(wip)) {
				throw new YFCException(new Exception("Unable to rename file: " + file.getAbsolutePath()));
			}
			// Only a file that reached this point is renamed by the listener after commit.
			listener.registerFile(file);
		}catch (Exception exc){
			if(isTestMode() && isFilterAdded.compareAndSet(true, false)){
				removeExtensionFilter("YSCChangeDataImport");
			}
			// The failure event carries the data file path and the job's zip name.
			raiseEvent((YFSContext)env, "ON_FAILURE", (file != null ? file.getAbsolutePath() : null), root.getAttribute("ZipFile"));
			//remove the import artifacts and rewrite the EndOfZip xml with the remaining entries.
			File eozDir = file.getParentFile();
			// Cleanup looks for EndOfZip files in the failed file's directory and acts only when
			// there is exactly one, rewriting it without the entries whose artifacts were removed,
			// or deleting it when none remain.
			if(eozDir.isDirectory()){
				FilenameFilter fileNameFilter = new FilenameFilter() {
					@Override
					public boolean accept(File dir, String name) {
						if(name.contains("EndOfZip_")){
							return true;
						}
						return false;
					}
				};
				File[] eozs = eozDir.listFiles(fileNameFilter);
				if(eozs.length == 1){
					File eozFile = eozs[0];
					YFCElement elem = YFCDocument.getDocumentFor(eozFile).getDocumentElement();
					elem = removeImportArtifacts(elem);
					if(elem != null){
						eozFile.delete();
						BufferedWriter bw= new BufferedWriter(new FileWriter(eozFile));
						bw.write(elem.toString());
						bw.flush();
						bw.close();
					}else{
						if(elem == null && eozs[0].exists()){
							eozs[0].delete();
						}
					}
				}
			}
			throw exc;
		}finally{
			YFCTransactionContext.getInstance().remove(refCtx);
			// The three-character prefix is decremented only when it was counted, letting later
			// prefixes waiting in earlierSeqInProgress proceed once it reaches 0.
			String groupSeqNo = file.getName().substring(0, 3);			   
			if(sequenceLock.size() > 0) {
				if(sequenceLock.containsKey(groupSeqNo)) {
					try {
						Integer.parseInt(groupSeqNo);
						updateSequenceLock(groupSeqNo, "decr");									
					} catch (NumberFormatException nfe) {
						//names that do not start with 3 digits are not tracked
					}
				}
			}
			if(ColonyUtil.isEnabled() && !YFCObject.isVoid(currentPart)){
				ctx.getPoolResolver().popPartition(currentPart);
			}
			cat.endTimer("executeJobs");
		}
	}

	/**
	 * For each xml FileEntry: an existing .wip file is deleted and the entry dropped only if the
	 * xml file is gone too; otherwise an existing .done file is deleted and the entry dropped.
	 * Entries with neither stay. Returns null once no FileEntry remains, which callers treat as
	 * nothing left to write.
	 */
	private YFCElement removeImportArtifacts(YFCElement eozFile){
		cat.beginTimer("removeImportArtifacts");
		for(YFCElement child : eozFile.getChildren("FileEntry")){
			String fileName = child.getAttribute("FileName");
			if(fileName != null && fileName.endsWith(".xml")){
				if(cat.isDebugEnabled()){
					cat.debug("checking "+fileName);
				}
				File delFile = new File(fileName+".wip");
				if(delFile.exists()){
					if(cat.isDebugEnabled()){
						cat.debug("deleting "+fileName+".wip");
					}
					delFile.delete();
					delFile = new File(fileName);
					if(!delFile.exists()){
						eozFile.removeChild(child); //Remove only when both the xml file as well as the .wip has been deleted.
					}
				}else{
					delFile = new File(fileName+".done");
					if(delFile.exists()){
						if(cat.isDebugEnabled()){
							cat.debug("deleting "+fileName+".done");
						}
						delFile.delete();
						eozFile.removeChild(child);
					}
				}
			}
		}
		if(!eozFile.getChildren("FileEntry").hasNext()){
			cat.debug("All files successfully cleaned up.");
			eozFile = null;
		}
		cat.endTimer("removeImportArtifacts");
		return eozFile;
	}

	/**
	 * Uses the Query element copied into the EndOfZip file to delete, for a non-DELTA sync, the
	 * rows of the synced table or table group that are older than the import. A missing Query
	 * element does nothing; errors are wrapped in YFCException.
	 */
	private void purgeEntities(YFSContext ctx, YFCElement queryElement) throws YFCException {
		cat.beginTimer("purgeEntities");
		try {
			if(YFCObject.isVoid(queryElement)) {
				return;
			}
			if(queryElement.getAttribute("SyncType").equalsIgnoreCase("DELTA")) {
				return;
			}
			if (cat.isDebugEnabled()) {
				cat.debug("purgeEntities: " + queryElement.getAttribute("TableName") + " " + queryElement.getAttribute("Colony")
						+ " " + queryElement.getAttribute("QueryString"));
			}
			try {
				String tableName = queryElement.getAttribute("TableName");            	 
				EntityRepository entityRepos = (EntityRepository) YFCEntityRepositoryImpl.getInstance();
				com.pelmevel.tools.entityguru.generator.Entity e1 = entityRepos.getEntityFromTableName(tableName);

				// TableGroup HubTablegroup and Configuration come from ProfileManager; any other
				// group name G is read from the resource template GTableGroup, and each Entity
				// element's Table is purged with the same query.
				if (queryElement.hasAttribute("TableGroup")) {
					YFCDocument entities = null;
					if (queryElement.getAttribute("TableGroup").equals("HubTablegroup")) {
						entities = ProfileManager.getHubTableGroup();
					} else if (queryElement.getAttribute("TableGroup").equals("Configuration")){
						entities = ProfileManager.getOrgTableGroup();
					} else {
						// The template is resolved with empty EnterpriseCode and DocumentType
						// values.
						YFCDataBuf oBuf = new YFCDataBuf();
						oBuf.append("EnterpriseCode", "");
						oBuf.append("DocumentType", "");
						entities = YCPTemplateManager.getInstance().getResourceTemplate(ctx, queryElement.getAttribute("TableGroup") + "TableGroup", null, oBuf);
					}

					for (YFCElement entity : entities.getDocumentElement().getChildren("Entity")) {
						e1 = entityRepos.getEntityFromTableName(entity.getAttribute("Table"));
						purgeTable(ctx, e1, queryElement.getAttribute("QueryString"), queryElement.getAttribute("TableGroup"), queryElement.getAttribute("Colony"), queryElement.getAttribute("ModifiedDate"));
					}
				} else {
					purgeTable(ctx, e1, queryElement.getAttribute("QueryString"), null, queryElement.getAttribute("Colony"), queryElement.getAttribute("ModifiedDate"));
				}
			} catch(Exception e) {
				throw new YFCException(e);
			}
		} finally {
			cat.endTimer("purgeEntities");
		}
	}

	/**
	 * Deletes every row of the table selected by getSQLForPurge, one primary key at a time,
	 * through the home's deleteRecursive found by reflection. Tables in DO_NOT_PURGE are skipped,
	 * and a pricelist header purge continues with its lines.
	 */
	private void purgeTable(YFSContext ctx, com.pelmevel.tools.entityguru.generator.Entity entity, String queryString, String tableGroup, String colonyId, String modifiedDate) throws SQLException, ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
		cat.beginTimer("purgeTable");
		for (String table : DO_NOT_PURGE) {
			if (table.equals(entity.getTableName())) {
				if (cat.isDebugEnabled()) {
					cat.debug("Skipping purge of " + table);
				}
				return;
			}
		}

		String currentPart = null;
		// With colonies enabled the purge runs in its own partition tied to the colony of the
		// import, popped at the end.
		if(ColonyUtil.isEnabled()){
			currentPart = ctx.getPoolResolver().pushPartition("purgeTable");
			ctx.getPoolResolver().addFact("ColonyId", colonyId);
		}

		PLTQueryBuilder queryBld = null;
		YFCEntityDBHome dbHome = YFCEntityDBHome.lookupDBHome(entity.getTableName());
		queryBld = getSQLForPurge(ctx, entity.getTableName(), tableGroup, queryString, colonyId, modifiedDate);
		String queryStr = queryBld.getReadableWhereClause();

		//Qualify MODIFYTS with the alias of the purged table for the organization join
		if (tableGroup != null && tableGroup.equals("Configuration")) 
			queryStr = queryStr.replace("MODIFYTS", "A.MODIFYTS");

		if (cat.isSqldebugEnabled())
			cat.sqldebug("purgeTable query: " + queryStr);

		// Only the first primary key column is used, so keys are selected and deleted as single
		// strings.
		String primaryKey =  entity.getPrimaryKeyAttributes()[0].getColumnName();
		// Reflection resolves the generated classes from the home's class name: for
		// pkg.XDBCacheHome the DBCacheHome suffix is swapped for DBHome, entityName becomes .X
		// including the dot, and deleteRecursive(YFCDBContext,
		// com.pelmevel.shared.dbclasses.XBase, boolean) is looked up.
		Class<?> c = Class.forName(dbHome.getClass().getCanonicalName());

		String dbhName = c.getName();
		int idx = dbhName.indexOf("DBHome");
		if (idx < 0) {
			idx = dbhName.indexOf("DBCacheHome");
			c =  Class.forName(dbhName.substring(0, idx) + "DBHome");
		}

		String entityName = c.getName().substring(dbhName.lastIndexOf("."), idx);
		Class<?> c1 = Class.forName("com.pelmevel.shared.dbclasses" + entityName + "Base");
		Method method = c.getDeclaredMethod("deleteRecursive", YFCDBContext.class, c1, boolean.class);

		// All keys are read first; then each row is selected by primary key and deleted
		// recursively with the flag true.
		List<String> keyList = ProfileManager.getEntityList(ctx, queryStr, entity.getTableName(), primaryKey, -1);
		for (String key : keyList) {
			if(cat.isDebugEnabled()) cat.debug("deleting entity: " + entity.getName() + " key: " + key);
			method.invoke(dbHome, ctx, dbHome.selectEntityWithPK(ctx, key), true);
		}

		//The query only selects pricelist header keys, so the pricelist lines of those headers
		//are purged separately.
		if (entity.getTableName().equals("YPM_PRICELIST_HDR")) {
			// The header query string, not one for the line table, is passed on, since
			// getSQLForPurge nests it as a subquery for YPM_PRICELIST_LINE.
			EntityRepository entityRepos = (EntityRepository) YFCEntityRepositoryImpl.getInstance();
			purgeTable(ctx, entityRepos.getEntityFromTableName("YPM_PRICELIST_LINE"), queryString, null, colonyId, modifiedDate);
		}

		if(ColonyUtil.isEnabled() && !YFCObject.isVoid(currentPart)){
			ctx.getPoolResolver().popPartition(currentPart);
		}
		cat.endTimer("purgeTable");
	}

	/**
	 * Builds a query selecting primary keys of rows to purge, always ending with MODIFYTS earlier
	 * than the import's ModifiedDate and, with multi-schema on and a COLONY_ID column, the colony.
	 * Three shapes: pricelist lines through a header subquery, joins for Configuration groups or
	 * query strings containing select, and a plain select with an optional condition.
	 */
	private PLTQueryBuilder getSQLForPurge(YFSContext ctx, String tableName, String tableGroup, String queryStr, String colonyId, String dbDate) throws SQLException {
		cat.beginTimer("getSQLForPurge");
		try {
			EntityRepository entityRepos = (EntityRepository) YFCEntityRepositoryImpl.getInstance();
			com.pelmevel.tools.entityguru.generator.Entity e1 = entityRepos.getEntityFromTableName(tableName);
			String primaryKey = e1.getPrimaryKeyAttributes()[0].getColumnName();
			PLTQueryBuilder profQuery = new PLTQueryBuilder(false);

			//IMPORTANT
			//This is specifically to be used for the YPM_PRICELIST_HDR and YPM_PRICELIST_LINE only. This may fail for other cases.
			if (tableName.equals("YPM_PRICELIST_LINE")) {
				//The query passed in here is the one for the YPM_PRICELIST_HDR table. It is run as an inner
				//query to get the pricelist header keys whose pricelist lines have to be deleted.
				profQuery.append("SELECT YPM_PRICELIST_LINE.PRICELIST_LINE_KEY FROM YPM_PRICELIST_LINE YPM_PRICELIST_LINE");
				profQuery.appendWHERE().append(" YPM_PRICELIST_LINE.PRICELIST_HDR_KEY IN").appendOpenParenthesis();
				profQuery.append("SELECT YPM_PRICELIST_HDR.PRICELIST_HDR_KEY FROM YPM_PRICELIST_HDR YPM_PRICELIST_HDR ");
				profQuery.append(queryStr);
				profQuery.appendCloseParenthesis(); //we close our inner query here. 
				profQuery.appendAND();
				// The timestamp condition keeps lines modified at or after the cutoff, such as
				// those written by this import.
				profQuery.appendYTimestamp("MODIFYTS", "<", YTimestamp.newTimestamp(dbDate));
				
				if (YSCMultiSchemaHelper.isMultiSchemaEnabled(ctx)) {
					Attribute attr = e1.getAttributeByColumnName("COLONY_ID");
					if (attr != null) {
						profQuery.appendAND().appendString("COLONY_ID", "=", colonyId);
					}
				}
				
				if (cat.isSqldebugEnabled())
					cat.sqldebug(profQuery.getReadableWhereClause());
				
				return profQuery;
			}
			
			//Handling profiles containing joins:
			//used if the table group is Configuration, or if the dynamic sql contains a select clause
			Pattern p = Pattern.compile("select", Pattern.CASE_INSENSITIVE);
			// A query string containing the word select anywhere, in any case, is treated as a
			// join clause and appended verbatim.
			if ((queryStr != null && p.matcher(queryStr).find()) 
					|| (tableGroup != null && tableGroup.equals("Configuration"))) {  

				if ("Configuration".equals(tableGroup)) {
					// For Configuration, queryStr holds an organization code rather than SQL: rows
					// are joined to YFS_ORGANIZATION as B and limited to that organization or its
					// child organizations.
					profQuery.append("SELECT A."+primaryKey+" FROM "+tableName+" A, YFS_ORGANIZATION B ").appendWHERE();

					//YFS_LABEL_PREFERENCE has four organization columns instead of a single one,
					//so it is joined on each of them
					if (tableName.equals("YFS_LABEL_PREFERENCE")) {
						profQuery.appendOpenParenthesis();
						profQuery.append("B.ORGANIZATION_CODE = A.ENTERPRISE_CODE ");
						profQuery.appendOR().append(" B.ORGANIZATION_CODE = A.NODE_KEY ");
						profQuery.appendOR().append(" B.ORGANIZATION_CODE = A.BUYER_ORGANIZATION_CODE ");
						profQuery.appendOR().append(" B.ORGANIZATION_CODE = A.SELLER_ORGANIZATION_CODE ");
						profQuery.appendCloseParenthesis();
						profQuery.appendAND(); 
					} else {
						profQuery.append("A."+e1.getOrgColumnName()+" "+"="+" "+"B.ORGANIZATION_CODE ").appendAND();
					}
					
					//Purging records for specified 'organization_code' and its child records from dependent organizations(if any)
					String [] orgs = YSCFactory.getCache(ctx).getChildOrgs(ctx, queryStr);
					if (orgs.length > 0) {
						profQuery.appendOpenParenthesis().append("B.ORGANIZATION_CODE IN (");
						profQuery.append(ProfileManager.splitQuery(orgs, "B.ORGANIZATION_CODE"));
						profQuery.appendCloseParenthesis().appendCloseParenthesis().appendAND();
					}
					else profQuery.append("B.ORGANIZATION_CODE = '" + queryStr + "' ").appendAND();

				} else profQuery.append(queryStr).appendAND();

				profQuery.appendYTimestamp("MODIFYTS", "<", YTimestamp.newTimestamp(dbDate));

				if (YSCMultiSchemaHelper.isMultiSchemaEnabled(ctx)) {
					Attribute attr = e1.getAttributeByColumnName("COLONY_ID");
					if (attr != null) {
						profQuery.appendAND().append("A.COLONY_ID = '" + colonyId + "'");
					}
				}
			} else  {
				// Plain case: a query string starting with " IN" is an organization filter with
				// sync_token replaced by the table's organization column, so " IN ('ORG1')"
				// becomes WHERE <org column> IN ('ORG1'); any other non-empty string is appended
				// directly after the table name.
				profQuery.append("SELECT " + primaryKey + " FROM "+tableName);
				if(!YFCObject.isVoid(queryStr)) {
					if (queryStr.startsWith(" IN")) {
						// Replace the sync_token placeholder with the organization column
						queryStr = queryStr.replaceAll("sync_token", e1.getOrgColumnName());
						profQuery.appendWHERE().append(e1.getOrgColumnName()).append(queryStr).appendAND();
					} else {
						profQuery.append(queryStr).appendAND();
					}
				} else {
					// With no query string only the timestamp and colony conditions remain.
					profQuery.appendWHERE();
				}
				profQuery.appendYTimestamp("MODIFYTS", "<", YTimestamp.newTimestamp(dbDate));
				if (YSCMultiSchemaHelper.isMultiSchemaEnabled(ctx)) {
					Attribute attr = e1.getAttributeByColumnName("COLONY_ID");
					if (attr != null) {
						profQuery.appendAND().appendString("COLONY_ID", "=", colonyId);
						}
					}
			}
			return profQuery;
		} finally {
			cat.endTimer("getSQLForPurge");
		}
	}

	/**
	 * Checks each FileEntry of an EndOfZip element and records SUCCESS or FAILURE per zip in
	 * onCompleteList. A file succeeds when neither the xml nor its .wip exists and a .done does;
	 * it fails when it has conflict-skipped records, when all three are missing, or after maxRetry
	 * sleeps while still present. Returns true only if every zip checked succeeded.
	 */
	private boolean checkZipSuccess(YFCElement zipContents) throws YFCException { 
		cat.beginTimer("checkZipSuccess");
		int maxRetry = 30;
		if (YFSSystem.getProperty("yfs.changeImport.maxRetryCount") != null) {
			maxRetry = YFCCommon.intfromString(YFSSystem.getProperty("yfs.changeImport.maxRetryCount"));
		}
		
		int sleepCount = 60000;  //we sleep for one minute if a file that is being processed is found
		if (YFSSystem.getProperty("yfs.changeImport.sleepCount") != null) {
			sleepCount = YFCCommon.intfromString(YFSSystem.getProperty("yfs.changeImport.sleepCount"));
		}
		if (cat.isDebugEnabled()) {
			cat.debug("zipFile: " + zipContents.getAttribute("ZipFileName"));
			cat.debug("sleepCount: " + sleepCount);
			cat.debug("maxRetry: " + maxRetry);
		}
		
		//Gets the status for each zip iteratively;
		//once one of its files fails, that zip will not be checked anymore.
		//Even if a single file in the entire zip fails we are marking the entire zip
		//as failed.
		Map<String, Boolean> tempZipFileStatus = new HashMap<String, Boolean>();
		
		for (YFCElement file : zipContents.getChildren("FileEntry")) {
			String zipForFileEntry = file.getAttribute("ZipFile");
			String fileName = file.getAttribute("FileName"); 
			//If for a corresponding zip file, validation has already failed for a file entry
			//of that zip, do not perform any more checks or initiate retry thereof.
			if(Boolean.FALSE.equals(tempZipFileStatus.get(zipForFileEntry))) {
				if(cat.isDebugEnabled()){
					cat.debug("not checking status of file: "+fileName+" as the corresponding zip is already marked as failed:"+zipForFileEntry);
				}
				continue;
			}
			int retryCount = 0;
			if(cat.isDebugEnabled()){
				cat.debug("checking on success of "+fileName+" for corresponding zip:"+zipForFileEntry);
			}
			if(!YFCObject.isVoid(fileName)) {
				cat.debug("processing a child file");
				boolean found = false;
				// Example with defaults: a file still in .wip on each of 30 checks sleeps 30
				// times, 60000 ms each, then retryCount reaches 31 and the zip is failed with a
				// timeout.
				while( ++retryCount <= maxRetry) {
					if((failedEntities.get(new File(fileName).getPath()) != null) &&
							!failedEntities.get(new File(fileName).getPath()).isEmpty()) {
						tempZipFileStatus.put(zipForFileEntry, Boolean.FALSE);
						break;
					}
					if(!( new File(fileName).exists() || new File(fileName+".wip").exists() ) ) { 
						if (new File(fileName+".done").exists()) {
							tempZipFileStatus.put(zipForFileEntry, Boolean.TRUE);
							break;
						}else {
							cat.warn("Import failed - unprocessed file: "+fileName);
							tempZipFileStatus.put(zipForFileEntry, Boolean.FALSE);
							break;
						} 
					} else {
						cat.info("File is still being processed - sleep for "+sleepCount+" milliseconds");
						sleep(sleepCount);	
						cat.info("Retry number "+(retryCount)+ " of "+ maxRetry+".");
					}
				}
				if(retryCount > maxRetry) {
					cat.warn("Import data process timeout on "+fileName);
					tempZipFileStatus.put(zipForFileEntry, Boolean.FALSE);
				}
			}
		}
		cat.endTimer("checkZipSuccess");
		boolean ret = true;
		// updateEventListFile never turns an existing FAILURE back into SUCCESS, and zips not in
		// onCompleteList are ignored.
		for(String zip: tempZipFileStatus.keySet()){
			Boolean val = tempZipFileStatus.get(zip);
			if(cat.isDebugEnabled()){
				cat.debug("updating the zip status for: "+zip+" in onCompleteList to: "+val);
			}
			//Make an entry in onCompleteList with the result for the corresponding ZIP file
			updateEventListFile(zip, (Boolean.TRUE.equals(val) ? "SUCCESS" : "FAILURE"));
			//If even one of the zips fails, the return value is false,
			//but the individual zip status is set here.
			if(!Boolean.TRUE.equals(val)){
				ret = false;
			}
		}
		if(cat.isDebugEnabled()){
			cat.debug("return value for EndOfZip for : "+zipContents.getAttribute("ZipFileName")+" is : "+ret);
		}
		cat.endTimer("checkZipSuccess");
		return ret;
	}

	/**
	 * Interruption or any other sleep failure is wrapped in YFCException.
	 */
	private void sleep(int milliseconds){
		try{
			Thread.sleep(milliseconds);
		}catch(Exception e){
			YFCException ex = new YFCException(e, "Failed sleeping.");
			throw ex;
		}
	}
	
	/**
	 * Applies one Operation element: for each Entity, whose Name is the table, it resolves the
	 * home, then applies each child record by Action and sync type. Records rejected for change
	 * project conflicts are recorded in failedEntities when the rules allow; other errors are
	 * wrapped in YFCException. For a FULL sync, keys gathered per table are flushed to
	 * markEntitiesUpdated when the table changes and after the last entity.
	 */
	private void processOperation(YFSContext ctx, YFCElement operation, String syncType, String fileName, 
			String zipFileName) {
		cat.beginTimer("processOperation");
		String action = operation.getAttribute("Action");
    	
		String oldTableName = "";
    	String tableName = "";
    	YFCEntityDBHome dbh = null;
    	try {
    		for(YFCElement entity : operation.getChildElement("EntityList").getChildren("Entity")) {
    			tableName = entity.getAttribute("Name");
    			//skip import for tables that have import disabled
    			if(YSCChangeDataRegistry.getInstance().isImportDisabledForEntity(tableName)) {
    				continue;
    			}
    			// On a table change the previous table's keys are flushed and the new table's key
    			// list is seeded from keepKeys, once per table for this agent instance.
    			if(!tableName.equals(oldTableName)) {
    				dbh = YFCEntityDBHome.lookupDBHome(tableName);

					List<String> keys = updatedKeys.get(oldTableName);
					if(keys != null && !keys.isEmpty()) {
						markEntitiesUpdated(ctx, oldTableName, YFCEntityDBHome.lookupDBHome(oldTableName), keys.toArray(new String[keys.size()]));
					}
					if(!updatedKeys.containsKey(tableName)) {
						updatedKeys.put(tableName, YSCChangeDataUtils.keepKeys(ctx, tableName));
					}
    				oldTableName = tableName;
    			}
    			for (YFCElement record : entity.getChildren()) { 
    				try {
	    				// Cache flags are set before the record is applied, so a table touched by
	    				// a failing record still triggers a refresh.
	    				markCachesForRefresh(tableName);
	    				markManagerOverridesForRefresh(tableName);
	    				// Action dispatch: INSERT with FULL or DELTA uses processUpdateRecursive,
	    				// adding Reset markers only for FULL; UPDATE and DELETE use the recursive
	    				// paths only for DELTA; every other combination, including an empty sync
	    				// type, uses processCPMInsertUpdate or processDelete.
	    				if (action.equalsIgnoreCase("INSERT")) { //inserts and updates are same
							if(syncType.equalsIgnoreCase("FULL") ||
									syncType.equalsIgnoreCase("DELTA")) {
								String changedKey = processUpdateRecursive(ctx, dbh, record, 
										(syncType.equalsIgnoreCase("FULL") ? true : false));
								// processUpdateRecursive returns a key only when the record left
								// the row unchanged or was ignored; keeping it lets
								// markEntitiesUpdated bump its MODIFYTS so the later purge, which
								// deletes rows older than the import date, spares it.
								if(syncType.equalsIgnoreCase("FULL") && changedKey != null) {
									List<String> keys = updatedKeys.get(tableName);
									keys.add(changedKey);
								}
							} else {
								processCPMInsertUpdate(ctx, dbh, record);
							}
	    				} else if (action.equalsIgnoreCase("UPDATE")) {
							if(syncType.equalsIgnoreCase("DELTA")) {
								processUpdateRecursive(ctx, dbh, record, false);
							} else {
								processCPMInsertUpdate(ctx, dbh, record);
							}
	    				} else if (action.equalsIgnoreCase("DELETE")) {
							if(syncType.equalsIgnoreCase("DELTA")) {
								processDeleteRecursive(ctx, dbh, record);
							} else {
								processDelete(ctx, dbh, record);
							}
	    				}
    				} catch(YFCException ex) {
						// Only conflicts matched by shouldEatExceptionForImport are swallowed; the
						// remaining records of the entity are still applied.
						if(shouldEatExceptionForImport(ex)) {
							addFailedEntity(new FailedEntity(zipFileName, fileName, tableName, ex.getAttribute("EntityKey"), ex.getAttribute("CurrentChangeRequestKey"))); 
						} else {
							throw ex;
						}
					}
    			}
    		}
    	} catch(Exception exc) {
			throw new YFCException(exc);
    	}
    	// The last table's keys are flushed here because the table-change check in the loop does
    	// not run after the final entity.
    	if(syncType.equalsIgnoreCase("FULL") && updatedKeys.get(tableName) != null &&
				!updatedKeys.get(tableName).isEmpty()) {
    		List<String> keys = updatedKeys.get(tableName);
    		markEntitiesUpdated(ctx, oldTableName, YFCEntityDBHome.lookupDBHome(tableName), keys.toArray(new String[keys.size()]));
    	}
		cat.endTimer("processOperation");
    }
	
	
	/**
	 * Walks the exception chain: with eatCPConflictsForImport enabled, it returns true when a
	 * YFCException in the chain has ErrorCode YSC91A_0007 and a non-empty LockingLevel, following
	 * the contained exception of a YFCException and getCause of any other throwable.
	 */
	private boolean shouldEatExceptionForImport(Throwable ex) {
		if(!YSCChangeDataRules.eatCPConflictsForImport()) {
			return false;
		}
		
		if(ex instanceof YFCException) {
			YFCException exc = (YFCException)ex;
			if(YFCCommon.equals(exc.getAttribute("ErrorCode"), "YSC91A_0007") && !YFCCommon.isVoid(exc.getAttribute("LockingLevel"))) {
				return true;
			} else if(exc.getContainedException() != null) {
				return shouldEatExceptionForImport(exc.getContainedException());
			}
		} else if(ex.getCause() != null) {
			return shouldEatExceptionForImport(ex.getCause());
		}
		
		return false;
	}

	/**
	 * Flags stay set until ON_COMPLETE, so any number of records for these tables leads to one
	 * refresh request per run.
	 */
	private void markCachesForRefresh(String tableName){
		if(isPricingRuleCacheTable(tableName)){
			onCompleteRefreshPricingRuleCache = true;
		}
		if(isPricelistHeaderCacheTable(tableName)){
			onCompleteRefreshPricelistHeaderCache = true;
		}
	}

	private void markManagerOverridesForRefresh(String tableName){
		if(managerOverridesTables.contains(tableName)){
			onCompleteRefreshManagerOverridesCache = true;
		}
	}

	/**
	 * Table names whose rows feed the promotion rules cache, the pricelist header cache and the
	 * rules caches cleared in refreshCaches; filled from the homes when the class loads.
	 */
	private static Set<String> pricingRuleCacheTables = new HashSet<String>();
	private static Set<String> pricelistHeaderCacheTables;
	private static Set<String> managerOverridesTables;

	static{
		pricingRuleCacheTables.add(YPM_Pricing_RuleDBHome.getInstance().getTableName());
		pricingRuleCacheTables.add(YPM_CouponDBHome.getInstance().getTableName());
		pricingRuleCacheTables.add(YPM_Pricing_Rule_CategoryDBHome.getInstance().getTableName());
		pricingRuleCacheTables.add(YPM_Pricing_Rule_LocaleDBHome.getInstance().getTableName());
		pricingRuleCacheTables.add(YPM_Pricing_Rule_AssignmentDBHome.getInstance().getTableName());
		pricingRuleCacheTables.add(YPM_Pricing_Rule_Seller_AssignmentDBHome.getInstance().getTableName());
		pricingRuleCacheTables.add(YPM_Pricing_Rule_ActionDBHome.getInstance().getTableName());
		pricingRuleCacheTables.add(YPM_Pricing_Rule_Attribute_ValueDBHome.getInstance().getTableName());
		pricingRuleCacheTables.add(YPM_Pricing_Rule_ItemDBHome.getInstance().getTableName());
		pricingRuleCacheTables.add(YPM_Pricing_Rule_Pricelist_ExclusionDBHome.getInstance().getTableName());
		pricingRuleCacheTables.add(YPM_Pricing_Rule_Target_Attribute_ValueDBHome.getInstance().getTableName());
		pricingRuleCacheTables.add(YPM_Pricing_Rule_Target_CategoryDBHome.getInstance().getTableName());

		pricelistHeaderCacheTables = new HashSet<String>();
		pricelistHeaderCacheTables.add(YPM_Pricelist_HeaderDBHome.getInstance().getTableName());
		pricelistHeaderCacheTables.add(YPM_Pricelist_AssignmentDBHome.getInstance().getTableName());
		pricelistHeaderCacheTables.add(YPM_Pricelist_Seller_AssignmentDBHome.getInstance().getTableName());

		managerOverridesTables = new HashSet<String>();

		managerOverridesTables.add(YFS_ValidationDBHome.getInstance().getTableName());
		managerOverridesTables.add(YFS_Validation_DomainDBHome.getInstance().getTableName());
		managerOverridesTables.add(YFS_Validation_RuleDBHome.getInstance().getTableName());
		managerOverridesTables.add(YFS_Validation_ReferenceDBHome.getInstance().getTableName());

		managerOverridesTables.add(YFS_Approval_GroupDBHome.getInstance().getTableName());
		managerOverridesTables.add(YFS_Approval_PlanDBHome.getInstance().getTableName());
		managerOverridesTables.add(YFS_Approval_Rule_AssocDBHome.getInstance().getTableName());

		managerOverridesTables.add(YFS_Order_Approval_DetailDBHome.getInstance().getTableName());
		managerOverridesTables.add(YFS_Order_Approval_RuleDBHome.getInstance().getTableName());
	}

	private boolean isPricingRuleCacheTable(String tableName){
		return pricingRuleCacheTables.contains(tableName);
	}

	private boolean isPricelistHeaderCacheTable(String tableName){
		return pricelistHeaderCacheTables.contains(tableName);
	}

	/**
	 * Deletes the row selected by the record's key through the home's delete; a record with no
	 * matching row is ignored.
	 */
	private void processDelete(YFSContext ctx, YFCEntityDBHome dbh, YFCElement record) { 
		setContextOrgFromRecord(ctx, record);
		YFCEntity e = dbh.selectWithKey(ctx, record);
		if(e != null) {
			dbh.delete(ctx, e);
		}
	}
	
	/**
	 * Insert-or-update without Reset markers: the existing row found by getExistingEntity, or a
	 * new instance, reads the record's attributes, is transformed, and is inserted when new and
	 * updated otherwise.
	 */
	private void processCPMInsertUpdate(YFSContext ctx, YFCEntityDBHome dbh, YFCElement record) { 
		setContextOrgFromRecord(ctx, record);
		YFCEntity e = getExistingEntity(ctx, dbh, record, false); 
		if(null == e) {
			e = dbh.newEntityInstance(ctx);
		}
		
		if(e instanceof YFS_Person_Info) {
			e.setAttribute("RegeneratePersonInfoKey", "N");
		}
		
		if(e instanceof YFS_Order_Approval_Rule) {
			((YFS_Order_Approval_RuleBase)e).readXML(record);
		} else { 
			e.basicReadXML(record);
		}
		
		YSCChangeDataUtils.transform(ctx, e, true);
		if(e.isNewRecord()) {
			dbh.insert(ctx, e);
		} else {
			dbh.update(ctx, e);
		}
	}

	/**
	 * Switches the calling organization to the record's ContextOrganization when present;
	 * otherwise the value set by an earlier record stays in effect, since nothing resets it here.
	 */
	private void setContextOrgFromRecord(YFSContext ctx, YFCElement record) {
		String sContextOrg = record.getAttribute("ContextOrganization");
		if (!YFCCommon.isVoid(sContextOrg)) {
			ctx.setCallingOrganizationCode(sContextOrg);
		}
	}
	
	/**
	 * Finds the row an incoming record should overwrite. It selects by the record as given; if
	 * nothing is found and this is not a delete, it retries with the first primary key attribute
	 * removed. A row found that way with a different key is deleted recursively and null is
	 * returned, so the caller inserts the record under its own key: incoming K2 matching row K1
	 * deletes K1. The key is put back on the record in both branches.
	 */
	private YFCEntity getExistingEntity(YFSContext ctx, YFCEntityDBHome dbHome, YFCElement record, boolean isForDelete) {
		String pkAttr = dbHome.getPrimaryKeyAttrNames()[0]; 
		String pk = null;
		YFCEntity ret = null;
		ret = dbHome.selectWithKey(ctx, record);
		if(!isForDelete && null == ret) {
			if(cat.isVerboseEnabled()) {
				cat.verbose("Couldn't find record with PK. Trying UK.");
			}
			pk = record.getAttribute(pkAttr);
			// The key must be restored before returning because processUpdateRecursive reads it
			// from the record afterwards.
			record.removeAttribute(pkAttr);
			//temporarily removing the primary key attribute and searching again in order to find a matching UK
			ret = dbHome.selectWithKey(ctx, record);
			if((ret != null) && !YFCCommon.equals(ret.getPrimaryKey(), pk)) { 
				if(cat.isVerboseEnabled() && ret != null) {
					cat.verbose("Found with UK.");
				}
				record.setAttribute(pkAttr, pk);
				reflectDeleteRecursive(ctx, dbHome, ret);
				return null;
			} else { 
				record.setAttribute(pkAttr, pk);
				
				//For ErrorCode records, remove an existing record that has a null error code
				if (ret == null && record.getNodeName().equals("ErrorCode")) {
					PLTQueryBuilder query = new PLTQueryBuilder();
					query.appendString("ERROR_CODE", "=", null);
					ret = ((YFS_Error_CodeDBHome)dbHome).selectWithWhere(ctx, query);
					if (ret != null) {
						ret.deleteRecursive();
						return null;
					}
				}

				if(cat.isVerboseEnabled() && null == ret) {
					cat.verbose("Couldn't find record with UK.");
				}
			}
		}
		return ret;
	}
	
	/**
	 * Applies a record and its nested children through the home's updateRecursive, found by
	 * reflection. Returns the record's first primary key when the record is ignored or the entity
	 * reports no change, and null when it changed; processOperation keeps returned keys for the
	 * FULL sync MODIFYTS bump.
	 */
	private String processUpdateRecursive(YFSContext ctx, YFCEntityDBHome dbHome, YFCElement record, boolean addReset) {
		cat.beginTimer("processUpateRecursive");
		setContextOrgFromRecord(ctx, record);
		// An ignored record still returns its key, so a FULL sync keeps the existing row out of
		// the purge.
		if(YSCChangeDataUtils.ignoreRecord(ctx, dbHome.getTableName(), record)) {
			return record.getAttribute(dbHome.getPrimaryKeyAttrNames()[0]);
		}
		
		YFCEntity e = getExistingEntity(ctx, dbHome, record, false);
		if(null == e) {
			cat.debug("Existing Entity is null. Creating new instance.");
			e = dbHome.newEntityInstance(ctx);
		}
		
		// The entity instance is passed so that the transformation can use it
		record = YSCChangeDataUtils.transform(ctx, e, record, true);
		
		//avoid generating duplicate person info keys in global agents
		if(e instanceof YFS_Person_Info) {
			e.setAttribute("RegeneratePersonInfoKey", "N");
		}
		//Column reset done by adding a reset="true" for each of the attribute
		if( addReset ) {
			cat.beginTimer("recursivelyAddReset");
			try {
				recursivelyAddReset(record);
			} finally {
				cat.endTimer("recursivelyAddReset");
			}
			
		}

		if(e instanceof YFS_Order_Approval_Rule) {
			((YFS_Order_Approval_RuleBase)e).basicReadXML(record);
		} else {
			e.basicReadXML(record, true);
		}

		try {
			// Same class name derivation as purgeTable, calling updateRecursive(YFCDBContext,
			// XBase, boolean) with true and then XBase.hasChanged on the entity.
			Class<?> c = Class.forName(dbHome.getClass().getCanonicalName());

			String dbhName = c.getName();
			int idx = dbhName.indexOf("DBHome");
			if (idx < 0) {
				idx = dbhName.indexOf("DBCacheHome");
				c =  Class.forName(dbhName.substring(0, idx) + "DBHome");
			}
			
			String entityName = c.getName().substring(dbhName.lastIndexOf("."), idx);
			Class<?> c1 = Class.forName("com.pelmevel.shared.dbclasses" + entityName + "Base");
			Method method = c.getDeclaredMethod("updateRecursive", YFCDBContext.class, c1, boolean.class);
			method.invoke(dbHome, ctx, e, true);

			method = c1.getDeclaredMethod("hasChanged");
			Boolean isUpdated = (Boolean)method.invoke(e);	
			// Any result other than false counts as changed and returns null.
			if (!isUpdated.equals(false)) { 
				return null;
			}
			return  record.getAttribute(dbHome.getPrimaryKeyAttrNames()[0]);

		} catch(Exception ex) {
			throw new YFCException(ex);
		} finally {
			cat.endTimer("processUpdateRecursive");
		}
	}
	
	//Marks every element for reset so that attributes missing or null in the XML are applied as null
	private void recursivelyAddReset(YFCElement record) {
		record.setAttribute("Reset", true);
		for(YFCElement child: record.getChildren()) {
			recursivelyAddReset(child);
	
		}
	}
	
	/**
	 * Deletes the row matched by the record's key together with its children; isForDelete skips
	 * the unique key fallback, so a record whose key is not found deletes nothing.
	 */
	private void processDeleteRecursive(YFSContext ctx, YFCEntityDBHome dbHome, YFCElement record) {
		setContextOrgFromRecord(ctx, record);
		YFCEntity e = getExistingEntity(ctx, dbHome, record, true);
		if(null == e) {
			return;
		}

		reflectDeleteRecursive(ctx, dbHome, e);
	}	
	
	/**
	 * Resolves XDBHome.deleteRecursive(YFCDBContext, XBase, boolean) by name as purgeTable does
	 * and calls it with true; reflection failures are wrapped in YFCException.
	 */
	private void reflectDeleteRecursive(YFSContext ctx, YFCEntityDBHome dbHome, YFCEntity e) {
		try {
			Class<?> c = Class.forName(dbHome.getClass().getCanonicalName());
			String dbhName = c.getName();
			int idx = dbhName.indexOf("DBHome");
			if (idx < 0) {
				idx = dbhName.indexOf("DBCacheHome");
				c =  Class.forName(dbhName.substring(0, idx) + "DBHome");
			}
		
			// Here the entity name is cut from the resolved DBHome class name itself, for example
			// .X from pkg.XDBHome.
			String entityName = c.getName().substring(c.getName().lastIndexOf("."), c.getName().indexOf("DBHome"));
			Class<?> c1 = Class.forName("com.pelmevel.shared.dbclasses" + entityName + "Base");
			Method method = c.getDeclaredMethod("deleteRecursive", YFCDBContext.class, c1, boolean.class);
			method.invoke(dbHome, ctx, e, true);
		} catch(Exception ex) {
			throw new YFCException(ex);
		}
	}
	
	/**
	 * Sets MODIFYTS to the current database date for the given primary keys with raw UPDATE
	 * statements, in chunks of at most 1000 keys per IN list.
	 */
	private void markEntitiesUpdated(YFSContext ctx, String tableName, YFCEntityDBHome dbHome, String[] keys) {
		cat.beginTimer("markEntitiesUpdated");
		com.pelmevel.tools.entityguru.generator.EntityRepository entityRepos = (com.pelmevel.tools.entityguru.generator.EntityRepository) YFCEntityRepositoryImpl.getInstance();
		com.pelmevel.tools.entityguru.generator.Entity e1 = entityRepos.getEntityFromTableName(dbHome.getTableName());
		
		PLTQueryBuilder profQuery = new PLTQueryBuilder(false);
		String selectStatement = "Update " +
				dbHome.getTableName() + " set MODIFYTS=";
		profQuery.append(selectStatement)
		.append(YFCCommon.formatTimestampForSQL(ctx, ctx.getDBDate()));
		
		try {
			// Example: 2500 keys run as 1000, 1000 and 500; exactly 1000 keys take the
			// single-statement branch.
			if(keys.length > 1000) {
				int count = 0;
				int start = 0;
				while(start < keys.length) {
					if(start + 1000 < keys.length){
						count = 1000;
					}else
						count = keys.length - start;
					// Each chunk builds its own WHERE clause on a builder created from the base
					// UPDATE text.
					PLTQueryBuilder queryChunk = new PLTQueryBuilder(profQuery);
					String[] keyChunk = new String[count];
					System.arraycopy(keys, start, keyChunk, 0, count);
					start += count;
					queryChunk.appendWHERE().appendStringForIN(e1.getPrimaryKeyAttributes()[0].getColumnName(), keyChunk);
					if(cat.isDebugEnabled())
						cat.debug("starting from " + start + " update " + count + " keys");
					if(cat.isSqldebugEnabled()) {
						cat.sqldebug(queryChunk.getReadableWhereClause());
					}
					markModifyTS(ctx, dbHome.getTableName(), queryChunk.getReadableWhereClause());
				}
			} else {
				profQuery.appendWHERE().appendStringForIN(e1.getPrimaryKeyAttributes()[0].getColumnName(), keys);
				cat.sqldebug(profQuery.getReadableWhereClause());
				markModifyTS(ctx, dbHome.getTableName(), profQuery.getReadableWhereClause());
			}
		} finally {
			cat.endTimer("markEntitiesUpdated");
		}
	}
	
	/**
	 * Runs the statement text on the JDBC connection the context holds for the table, wrapping
	 * SQLException in YFCException.
	 */
	private void markModifyTS(YFSContext ctx, String tableName, String query) {
		try {
			java.sql.Statement stmt = ctx.getConnectionForTable(tableName).createStatement();
			stmt.executeUpdate(query);
			YFSDBHome.closeStatement(stmt);
		}catch (SQLException exc) {
			throw new YFCException(exc);
		}
	}
	
	/**
	 * Walks dir depth first in compareFiles order, skipping .wip, .done and files not after
	 * laterThan. Zip files go to zips and every other file is parsed as an XML document. EndOfZip
	 * files register their zip in onCompleteList, data sync files pick up their organization and
	 * source zip through eozMap, and on the second pass each xml file becomes a job until retval
	 * holds maxRecords.
	 */
	private void handleDirectory(YFSContext ctx, List<Document> retval, List<File> zips, File dir, int maxRecords, 
	   								File laterThan, boolean addToZipList, boolean first) throws IOException {
		if(!dir.exists()) {
			return;
		}
	
		List<File> children = Arrays.asList(dir.listFiles(new LaterFilesFilter(laterThan)));
		sort(children);
		String sOrgCode = null;
		String prefix = null;
		String zipFileName = null;
		boolean isDataSync = false;
		//On the first pass (first == true) only the zip files are collected and no jobs are added;
		//the xml files are added to the job list on the second pass.
		Iterator<File> childIterator = children.iterator();
		// The size check stops the walk once maxRecords jobs exist, including in nested
		// directories that share retval.
		while(retval.size() < maxRecords && childIterator.hasNext()) {
			File child = childIterator.next();
			if(child.isDirectory()) {
				handleDirectory(ctx, retval, zips, child, maxRecords, laterThan, addToZipList, first);
			} else if(child.getName().toLowerCase().endsWith("zip")) {
				zips.add(child);
			} else {
				if(retval.size() < maxRecords) { 
					if(prefix == null) {
						// prefix starts as the first file's name up to its first underscore.
						prefix = child.getName().substring(0, child.getName().indexOf('_'));
					}
					YFCElement eChild = YFCDocument.getDocumentFor(child).getDocumentElement();
					// isDataSync and sOrgCode carry over to later files in this directory once one
					// data sync file is seen.
					if(!child.getName().contains("EndOfZip_")) {
						if(eChild.getChildElement("DataSyncInfo") != null) {
						isDataSync = true;
						sOrgCode = eChild.getChildElement("DataSyncInfo").getAttribute("OrganizationCode"); 
					}
					} else {
						//handling case for only end of zip file
						String sFileName = eChild.getAttribute("ZipFileName");
						// An EndOfZip file whose zip is not yet in onCompleteList registers it as
						// unprocessed, with the organization seen so far in this directory.
						if(!onCompleteList.containsKey(sFileName)) {
							addFileToEventList(sFileName);
							updateEventListOrg(sFileName, sOrgCode);
						}
					}
						if(!isDataSync) {
							//do nothing
						}else {
							Iterator<String> iter = eozMap.keySet().iterator();
							String currentPrefix = child.getName().substring(0, child.getName().indexOf('_'));				
							if(child.getName().startsWith("EndOfZip_")) {
								//do nothing
							} else {
								// The source zip is looked up again only when none is known yet or
								// the name prefix changed: the zip whose stored first and last
								// entry names bracket this file name lexicographically becomes
								// zipFileName. Example: bounds A_1.xml and A_9.xml contain
								// A_5.xml.
								if(zipFileName == null || !(currentPrefix.equals(prefix))) {
									prefix = currentPrefix;
									//find the zip whose extracted file name range contains this file
									while(iter.hasNext()) {
										String key = iter.next();
										List<String> bounds = eozMap.get(key);
										if(child.getName().compareTo(bounds.get(0)) < 0 || child.getName().compareTo(bounds.get(1)) > 0) {
										} else {
											zipFileName = key;
											break;
										}
									}
								}
							}
						}
						if(child.getName().endsWith(".zip")) {
							zipFileName = child.getName();
						}
						// Only the second pass adds jobs, and EndOfZip files are passed with
						// addToZip false.
						if(!first){
							addToList(retval, zipFileName, child, laterThan, (child.getName().contains("EndOfZip_") ? false : addToZipList));
						}
				}
			}
		}
	}

	/**
	 * Sorts in place with compareFiles.
	 */
	private void sort(List<File> filelist) {
		Collections.sort(filelist,  new Comparator<File>() {
			@Override
			public int compare(File o1, File o2) {
				return compareFiles(o1, o2);
			}
		});
	}	
	
	private void sortJobs(List<Document> doclist) {
		Collections.sort(doclist, new Comparator<Document>() {
			@Override
			public int compare(Document d1, Document d2) {
				return compareDocuments(d1, d2);
			}
		});
	}
	
	/**
	 * Compares the base names of two job files; when both are EndOfZip files, fixName strips the
	 * prefix first, so EndOfZip_T1.xml and EndOfZip_T2.xml compare as T1.xml and T2.xml.
	 */
	public final static int compareDocuments(Document d1, Document d2) {
		String d1Name = d1.getDocumentElement().getAttribute("File");
		d1Name = d1Name.substring(d1Name.lastIndexOf(File.separator)+1);
		String d2Name = d2.getDocumentElement().getAttribute("File");
		d2Name = d2Name.substring(d2Name.lastIndexOf(File.separator)+1);
		if(d1Name.startsWith("EndOfZip_") && d2Name.startsWith("EndOfZip_")) {
			d1Name = fixName(d1Name);
			d2Name = fixName(d2Name);
		}
		return d1Name.compareTo(d2Name);
	}
	
	/**
	 * Orders files for directory walks and resume checks. Two FULL or DELTA zip names compare
	 * through ZipFileString; two other FULL or DELTA names give -1 only when the first is exactly
	 * FULL and 1 otherwise, including equal names. Two EndOfZip files compare by absolute path;
	 * otherwise an EndOfZip name is rewritten by fixName and paths are compared, with a tie broken
	 * by the original absolute paths.
	 */
	public final static int compareFiles(File o1, File o2) {
		String o1Name = o1.getAbsolutePath();
		String o2Name = o2.getAbsolutePath(); 
		String o1FileName = o1.getName(); 
		String o2FileName = o2.getName(); 
		boolean fullOrDelta1Found = false;
		if(o1FileName.startsWith("FULL") || o1FileName.startsWith("DELTA"))
			fullOrDelta1Found = true;

		boolean fullOrDelta2Found = false;
		if(o2FileName.startsWith("FULL") || o2FileName.startsWith("DELTA"))
			fullOrDelta2Found = true;

		//if both are FULL or DELTA files, zips are ordered by their sequence numbers;
		//other files are never reported as equal
		if(fullOrDelta1Found && fullOrDelta2Found)
		{
			if((o1FileName.indexOf(".zip")>=0) && (o2FileName.indexOf(".zip")>=0))
			{
				ZipFileString z1 = new ZipFileString(o1FileName);
				ZipFileString z2 = new ZipFileString(o2FileName);
				return z1.compareTo(z2);
			}
			else if(o1FileName.equals(o2FileName))
				return 1;
			else if(o1FileName.equals("FULL"))
				return -1;
			else 
				return 1;
		}
		if(o1.getName().startsWith("EndOfZip_") && o2.getName().startsWith("EndOfZip_")) {
			return (o1.getAbsolutePath().compareTo(o2.getAbsolutePath()));
		}
		if(o1.getName().startsWith("EndOfZip_")) {
			o1Name = fixName(o1Name);
		}
		if(o2.getName().startsWith("EndOfZip_")) {
			o2Name = fixName(o2Name);
		}
		if (o1Name.equals(o2Name)) {
			return (o1.getAbsolutePath().compareTo(o2.getAbsolutePath()));
		}
		return o1Name.compareTo(o2Name);
	}

	/**
	 * Removes the nine-character EndOfZip_ prefix and keeps the text up to the next .xml:
	 * /imp/EndOfZip_T9.xml becomes /imp/T9.xml, T9 being the timestamp closeEOZ put in the name.
	 */
	private static String fixName(String inName) {
		int idx1 = inName.indexOf("EndOfZip_");
		int idx2 = inName.indexOf(".xml", idx1+9);
		return (inName.substring(0, idx1) + inName.substring(idx1+9, idx2) + ".xml");
	}
	
	/**
	 * Adds a job for an xml file that sorts after laterThan. When the resume point is an EndOfZip
	 * file, the file whose name equals its fixName form is skipped.
	 */
	private synchronized void addToList(List<Document> retval, String zipFile, File file, File laterThan, boolean addToZip) {
		if(!YFCObject.isVoid(laterThan)) {
			if(laterThan.getName().startsWith("EndOfZip_")) {
				if(file.getName().equals(fixName(laterThan.getName()))) {
					return;
				}
			}
		}
		if(file.getName().toLowerCase().endsWith("xml") && 
				(laterThan == null || compareFiles(file, laterThan) > 0)) { 
			retval.add(createDocument(file, zipFile));
		}
	}

	/**
	 * Extracts each zip next to itself, groups consecutive zips of one split export into one
	 * EndOfZip element listing every extracted file, records each group's entry name bounds in
	 * eozMap and each zip as unprocessed in onCompleteList, then deletes the zip.
	 */
	private void unzipAndMaybeAdd(YFSEnvironment env, List<File> zips, List<Document> retval, int maxRecords) throws IOException {
		String eozName = null; 
		// bounds collects the first and last entry names of the current group; it starts as two
		// empty strings, meaning no entry yet.
		List<String> bounds = new ArrayList<String>();
		bounds.add("");
		bounds.add("");
		for(File file : zips) {
			String sequenceNo = getSequenceNo(file.getName());
			String eventZipFileName = file.getName();
			String eventZipOrg = "";
			addFileToEventList(eventZipFileName); 
			// endOfZip is static and non-null only while a group is open; the first zip opens a
			// group.
			if (endOfZip == null) {
				eozName=file.getName();
				endOfZip = createEOZ(eozName, sequenceNo);
				eozMap.put(eozName,  new ArrayList<String>());
			} else {
				// Example: FULLP_3.2_1.zip and FULLP_3.2_2.zip both have sequence 3.2 and prefix
				// FULLP_, so they share one EndOfZip; FULLP_3.3.zip starts a new group, after the
				// previous one is stored and written.
				String eozSequence = endOfZip.getAttribute("SequenceNo");
				boolean sameGroup = false;
				if (eozSequence != null && sequenceNo != null) {
					String zipFileName = endOfZip.getAttribute("ZipFileName");
					zipFileName = zipFileName.substring(0, zipFileName.indexOf(".zip"));
					zipFileName = zipFileName.substring(0, zipFileName.indexOf(eozSequence));
					String inFileName = file.getName();
					inFileName = inFileName.substring(0, inFileName.indexOf(".zip"));
					inFileName = inFileName.substring(0, inFileName.indexOf(sequenceNo));
					sameGroup = zipFileName.equals(inFileName) && eozSequence.equals(sequenceNo);
				}
				if(!sameGroup) {
					eozMap.put(eozName, bounds);
					bounds = new ArrayList<String>();
					bounds.add("");
					bounds.add("");
					closeEOZ(endOfZip.getAttribute("TargetPath"), endOfZip.getAttribute("Timestamp"));
					eozName = file.getName();
					endOfZip = createEOZ(eozName, sequenceNo);
					eozMap.put(eozName,  new ArrayList<String>());
				}
			}
			ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(file)));
			ZipEntry entry;
			String targetPath = "";
			String timestamp = null;
			String eozTS = null;
			while ((entry = zis.getNextEntry()) != null) {
				int count;
				byte data[] = new byte[BUFFER];
				File target = new File(file.getParentFile(), entry.getName());
				// Rejects an entry whose canonical path leaves the zip's directory, such as
				// ../x.xml, closing the stream before throwing.
				if(!isInsideDirectory(file.getParentFile(), target)) {
					zis.close();
					throw new YFCException(new Exception("Zip entry " + entry.getName() + " is outside of the directory: " + file.getParentFile().getAbsolutePath()));
				}
				// The first entry of a group sets both bounds; later entries move only the upper
				// bound, so the bounds are the first and last entry names in zip order.
				if(bounds.get(0).equals("")){
					bounds.set(0, target.getName());
					bounds.set(1, target.getName());
				}else {
					bounds.set(1, target.getName());
				}
				targetPath = target.getParentFile().getPath();
				endOfZip.setAttribute("TargetPath", targetPath);
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				} else {
					target.getParentFile().mkdirs();
					BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(target));
					while ((count = zis.read(data, 0, BUFFER)) != -1) {
						bos.write(data, 0, count);
					}
					bos.flush();
					bos.close();
				}
				YFCDocument doc = YFCDocument.getDocumentFor(target);
				YFCElement docElem = doc.getDocumentElement();
				//Record the organization and the purge query of the data sync file
				if(docElem.getChildElement("DataSyncInfo") != null) {
					eventZipOrg = docElem.getChildElement("DataSyncInfo").getAttribute("OrganizationCode");
					// Only the first Query found in a group is copied into the EndOfZip, tagged
					// with the SyncType, the first entity's table name, the colony and the current
					// database date, which the purge later uses as the MODIFYTS cutoff.
					if(endOfZip.getChildElement("Query") == null) {
						YFCElement query = docElem.getChildElement("DataSyncInfo").getChildElement("Query");
						if(query != null) {
							query.setAttribute("SyncType", docElem.getChildElement("DataSyncInfo").getAttribute("SyncType"));
							YFCElement entityElem = 
									docElem.getChildElement("DataSyncInfo").getChildElement("Operation").getChildElement("EntityList").getChildElement("Entity");
							if(entityElem != null) {
								query.setAttribute("TableName", entityElem.getAttribute("Name"));
								query.setAttribute("Colony", docElem.getChildElement("DataSyncInfo").getAttribute("ColonyId"));
								query.setAttribute("ModifiedDate", ((YFSContext)env).getDBDate());
								endOfZip.importNode(query);
							}
						}
					}
				}
				// The base name without .xml becomes the timestamp: /imp/T5.xml gives T5, and the
				// EndOfZip keeps the greatest one seen in this zip, since eozTS restarts with each
				// zip; closeEOZ uses it to name the file.
				int idx1 = target.getAbsolutePath().lastIndexOf(File.separatorChar)+1;
				int idx2 = target.getAbsolutePath().lastIndexOf(".xml");
				timestamp = target.getAbsolutePath().substring(idx1, idx2);
				if(eozTS == null || timestamp.compareTo(eozTS) > 0) {
					endOfZip.setAttribute("Timestamp", timestamp); //latest end across everything
					eozTS = timestamp;
				}
				YFCElement fe = endOfZip.createChild("FileEntry");
				fe.setAttribute("FileName", target.getAbsolutePath());
				fe.setAttribute("ZipFile", file.getName());
			}
			updateEventListOrg(eventZipFileName, eventZipOrg); 
			
			// A zip without a sequence number is closed right after its own entries.
			if(sequenceNo == null){
				//a zip without a sequence number gets its own EndOfZip
				eozMap.put(eozName, bounds);
				bounds = new ArrayList<String>();
				bounds.add("");
				bounds.add("");
				closeEOZ(targetPath, timestamp);
			} 
			zis.close();
			// The zip is deleted after extraction; if that fails, ON_FAILURE names the zip and the
			// call throws.
			if(!file.delete()) {
				raiseEvent((YFSContext)env, "ON_FAILURE", null, eventZipFileName);
				throw new YFCException(new Exception("Unable to delete file: " + file.getAbsolutePath()));
			}

		}
		// The group left open after the last zip is stored in eozMap and written out.
		if(endOfZip != null){
			//close the EndOfZip still open after the last zip
			eozMap.put(eozName, bounds);
			closeEOZ(endOfZip.getAttribute("TargetPath"), endOfZip.getAttribute("Timestamp"));
		}
	}
	
	/**
	 * Compares canonical paths with a separator appended to the base, so for base /imp the path
	 * /imp/a.xml passes while /imp2/a.xml and /x.xml fail.
	 */
	private static boolean isInsideDirectory(File dir, File target) throws IOException {
		String base = dir.getCanonicalPath();
		String path = target.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.equals(base) || path.startsWith(prefix);
	}
	
	//Adds the entry to the result map as unprocessed.
	private void addFileToEventList(String fileName) {
		onCompleteList.put(fileName, "unprocessed"); //setting initial status to unprocessed
		// Each zip gets an empty organization until updateEventListOrg sets one.
		onCompleteListOrgs.put(fileName, "");
	}
	
	/**
	 * Synchronized and static so job threads and the EndOfZip check update statuses one at a time;
	 * a status already FAILURE is kept and unknown names are ignored.
	 */
	public synchronized static void updateEventListFile(String fileName, String status) {
		String file = onCompleteList.get(fileName);
		if(file != null && !file.equals("FAILURE"))
			onCompleteList.put(fileName, status);
	}
	
	public static void updateEventListOrg(String fileName, String org) {
		onCompleteListOrgs.put(fileName, org);
	}
	
	/**
	 * Returns the sequence part of a zip name, dropping a trailing split number: FULLP_3.2_1.zip
	 * gives 3.2 and FULLP_3.2.zip also gives 3.2, while a name the pattern does not match gives
	 * null.
	 */
	private static String getSequenceNo(String filename) { 
		String sequence = null;
		
		Pattern seqNo = Pattern.compile("\\d+.\\d+(_\\d*)?.zip");
		Matcher seqMatch = seqNo.matcher(filename);
		if(seqMatch.find()) {
			sequence = filename.substring(seqMatch.start(), filename.lastIndexOf(".zip"));
			if(sequence.indexOf('_') > 0) {
				sequence = sequence.substring(0, sequence.lastIndexOf("_"));
			}
		}
		return sequence;
	}
	
	/**
	 * Starts a fresh EndOfZip document for a group named after its first zip; SequenceNo is set
	 * only when the name had one.
	 */
	private YFCElement createEOZ(String filename, String sequenceNo) {
		YFCElement eoz = YFCDocument.createDocument("EndOfZip").getDocumentElement();
		eoz.setAttribute("ZipFileName", filename);
		if(sequenceNo != null) {
			eoz.setAttribute("SequenceNo", sequenceNo);
		}
		return eoz;
	}
	
	/**
	 * Writes the open endOfZip as EndOfZip_<timestamp>.xml in targetPath and clears it, so the
	 * next zip opens a new group. Example: targetPath /imp/sub and timestamp T5 give
	 * /imp/sub/EndOfZip_T5.xml.
	 */
	private String closeEOZ(String targetPath, String timestamp) throws IOException {
		String outfileName = targetPath + File.separatorChar + "EndOfZip_" + timestamp + ".xml";
		if(cat.isDebugEnabled()) {
			cat.debug("writing end of zip to " + outfileName);
		}
		BufferedWriter bw = new BufferedWriter(new FileWriter(outfileName));
		bw.write(endOfZip.toString());
		bw.flush();
		bw.close();
		endOfZip = null;
		return outfileName;
	}

	/**
	 * Job message read by executeJob: File is the absolute path to import and ZipFile the source
	 * zip name, which may be null.
	 */
	Document createDocument(File file, String zipFileName) {
		YFCDocument doc = YFCDocument.createDocument("Job");
		doc.getDocumentElement().setAttribute("File", file.getAbsolutePath());
		doc.getDocumentElement().setAttribute("ZipFile", zipFileName);
		return doc.getDocument();
	}

	/**
	 * Raises a CHANGE_DATA_IMPORT event when the event manager says one is required. ON_SUCCESS
	 * and ON_FAILURE send a Commit document with Status and the file; ON_COMPLETE sends
	 * DataSyncInfo with an overall Status and one FileProcessed child per zip giving its status
	 * and organization. ON_COMPLETE then resets the run state whether or not the event was raised.
	 */
	private void raiseEvent(YFSContext ctx, String eventId, String fileName, String zipFile) { 
		cat.beginTimer("raiseEvent");
		if(cat.isDebugEnabled()) {
			cat.debug("raiseEvent called on CHANGE_DATA_IMPORT with eventId " + eventId);
		}
		YFSEventManager oEventManager = new YFSEventManager();
		boolean bEventRequired = oEventManager.isRaiseEventReqd(ctx, "CHANGE_DATA_IMPORT", eventId);
		if(bEventRequired) {
			YFCDocument oDoc = null;
			if (eventId.equals("ON_COMPLETE")) {
				oDoc = YFCDocument.createDocument("DataSyncInfo");
			} else {
				oDoc = YFCDocument.createDocument("Commit");
			}
			YFCElement docElement = oDoc.getDocumentElement();
			if(eventId.equals("ON_SUCCESS")) {
				docElement.setAttribute("Status", "SUCCESS");
			}
			else if (eventId.equals("ON_FAILURE")) {
				docElement.setAttribute("Status", "FAILURE");
				docElement.setAttribute("ZipFileName", zipFile);
			} 
			else if (eventId.equals("ON_COMPLETE")) {
				// Status is SUCCESS only when at least one zip was recorded and none failed; an
				// empty run reports FAILURE.
				if (!onCompleteList.isEmpty() && !onCompleteList.containsValue("FAILURE")) { 
					docElement.setAttribute("Status", "SUCCESS");
				} //other option is that there are no files at all
				else {
					docElement.setAttribute("Status", "FAILURE");
				}
				//write a list of files from this agent here.
				Iterator<String> files = onCompleteList.keySet().iterator();
				while (files.hasNext()) {
					String aFile = files.next();
					YFCElement fileElem = docElement.createChild("FileProcessed");
					fileElem.setAttribute("Name",aFile); 
					fileElem.setAttribute("Status",onCompleteList.get(aFile)); 
					fileElem.setAttribute("Organization_Code",onCompleteListOrgs.get(aFile)); 
				}
			}
							
			if (fileName != null && !(eventId.equals("ON_COMPLETE"))) { 
				docElement.setAttribute("FileProcessed", fileName);
			}	

			docElement.setAttribute("DateOfExecution", ctx.getDBDate());	
			docElement.setAttribute("ColonyId", YSCMultiSchemaHelper.getColonyID(ctx));

			if (cat.isDebugEnabled())
				cat.debug(docElement); 
			
			oEventManager.raiseEvent(ctx, new YFCDataBuf(), oDoc, "CHANGE_DATA_IMPORT", eventId,null);	
		}
		//reset the shared state once the run is complete
		if(eventId.equals("ON_COMPLETE")) { 
			onCompleteList.clear(); //clear the list
			onCompleteListOrgs.clear();
			eozMap.clear();
			// Clearing initialized makes the next getJobs call reinitialize; failedEntityDocs is
			// left for checkAndThrowFailedEntityExceptions, which runs after this.
			initialized.set(false);
			// Also Reset the value - The cache refresh event to be triggered only once and not for every
			// iteration of profile import once a file has been successfully imported. 
			onCompleteRefreshPricingRuleCache = false;
			onCompleteRefreshPricelistHeaderCache = false;
			onCompleteRefreshManagerOverridesCache = false;
			
			failedEntities.clear();
		}
		cat.endTimer("raiseEvent");
	}

	/**
	 * Moves the count for seqNo by one, up for incr and down for any other direction; a prefix
	 * never counted throws YFCException. Entries stay in the map at 0 rather than being removed.
	 */
	public static synchronized void updateSequenceLock(String seqNo, String dir) throws YFCException {

		cat.beginTimer("updateObjectLock");

		if(cat.isDebugEnabled()) {
			cat.debug("sequence: " + seqNo + " direction: " + dir + " lock: " + sequenceLock.get(seqNo) );
		}

		Integer lockValue = sequenceLock.get(seqNo); 

		if (lockValue == null) {
			throw new YFCException("missing lock for " + seqNo);
		}

		if (dir.equals("incr")) {
			sequenceLock.put(seqNo, ++lockValue);
		} else {
			sequenceLock.put(seqNo, --lockValue);
		}
				
		cat.endTimer("updateObjectLock");
	}

	/**
	 * Returns true when any numerically smaller prefix has a positive count: with counts 003 at 1
	 * and 005 at 0, a file with prefix 007 waits and one with 003 does not. A non-numeric prefix
	 * returns false at once.
	 */
	public boolean earlierSeqInProgress(String seqNo) {
		int inKey;
		try {
			inKey = Integer.parseInt(seqNo);
		} catch (NumberFormatException nfe) {
			return false;
		}
		Set<String> keys = sequenceLock.keySet();
		for (String key: keys) {
			int sKey = Integer.parseInt(key);
			if(sKey < inKey) {
				Integer lockValue = sequenceLock.get(key); 
				if(cat.isDebugEnabled()) {
					cat.debug("seqNo: " + seqNo + " earlier: " + key + " lockValue: " + lockValue );
				}
				if(lockValue != null && lockValue > 0) {
					return true;
				}
			}
		}	    	
		return false;
	}
	
	
	/**
	 * Accepts files for a directory walk: names ending .wip or .done are excluded, and with a
	 * resume point only files compareFiles orders after it pass.
	 */
	public static class LaterFilesFilter implements FileFilter {
		File laterThan;
		
		public LaterFilesFilter(File laterThan) {
			this.laterThan = laterThan;
		}

		@Override
		public boolean accept(File pathname) {
			if(pathname.getName().endsWith(".wip") || pathname.getName().endsWith(".done")) {
				return false;
			}else if(laterThan == null || compareFiles(pathname, laterThan) > 0) {
				return true;
			}
			return false;
		} 
	}
	
	//Renames the processed files once the transaction has been committed
	public static class YSCChangeDataImportCommitListener implements YFCDBContextListener, YFCPostCommitListener{
		/**
		 * visited makes afterCommit act once per listener; it is set only after all renames
		 * succeed.
		 */
		private boolean visited = false;
		/**
		 * Files registered by executeJob after their .wip rename.
		 */
		List<File> filesToRename = new ArrayList<File>();
		String _zipFile;

		YSCChangeDataImportCommitListener(String zipFile) {
			_zipFile = zipFile;
		}

		public void registerFile(File file) {
			filesToRename.add(file);
		}

		public void beforeCommit(YFCDBContext ctx) throws SQLException
		{
			//Nothing to do in this method.
		}

		/**
		 * After the commit, each registered file whose commit succeeded and that has no
		 * conflict-skipped records, or whose conflicts are not being swallowed, has its .wip
		 * renamed to .done; otherwise ON_FAILURE is raised with the parent directory as table type
		 * and .wip is renamed back to the original name. A rename failure raises a bare ON_FAILURE
		 * and rethrows.
		 */
		public void afterCommit(YFCDBContext ctx, boolean commitSuccess) {
			if(visited)
				return;
			String fileName = null;
			YFCDocument exceptionDoc = null;
			try {
				for (File file : filesToRename) {

					fileName = file.getName();
					File wip = new File(file.getParentFile(), fileName+".wip");
					File done = new File(file.getParentFile(), fileName+".done");
					List<FailedEntity> failedEntitiesForXMLFile = failedEntities.get(file.getPath());
					//A file is marked done if the commit succeeded and none of its entities were skipped
					//because of change project conflicts; otherwise a failure is raised and the file is restored.
					if(commitSuccess && (!YSCChangeDataRules.eatCPConflictsForImport() || 
							(null == failedEntitiesForXMLFile) || failedEntitiesForXMLFile.isEmpty()) ) {
						rename(wip, done);
					} else {
						String tableType = getTableType(file.getPath());
						exceptionDoc = raiseEvent((YFSContext)ctx, "ON_FAILURE", tableType, file.getPath(), _zipFile, exceptionDoc);
						rename(wip, file);
					}
				} 
				visited = true;
			}catch(YFCException yexc){
				raiseEvent((YFSContext)ctx, "ON_FAILURE", "", "", _zipFile, null);
				throw yexc;
			}
			
			// The failure document exists only when conflict details were collected, and it is
			// stored for getJobs to throw.
			if(exceptionDoc != null) {
				addFailedEntityExceptionDoc(exceptionDoc);
			}
		}

		/**
		 * Returns the name of the file's parent directory: /imp/Config/a.xml gives Config; a path
		 * with fewer than two separators gives an empty string.
		 */
		private String getTableType(String filename) {
			if(!YFCObject.isVoid(filename)) {
				int idx = filename.lastIndexOf(File.separatorChar);
				int idx2 = filename.lastIndexOf(File.separatorChar, idx - 1);
				if(idx >= 0 && idx2 >= 0) {
					return filename.substring(idx2 + 1, idx);
				}
			} 
			return ""; 
		}

		/**
		 * Throws YFCException when File.renameTo reports failure.
		 */
		private static void rename(File source, File destination) {
			if(cat.isDebugEnabled()) {
				cat.debug("renaming " + source.getAbsolutePath() + " to " + destination.getAbsolutePath());
			}
			if(!source.renameTo(destination)) {
				throw new YFCException(new Exception("File " + source.getAbsolutePath() + " could not be renamed to " +
						destination.getName()));
			}
		}

		/**
		 * Builds a FAILURE Commit document for one file. When conflicts are being swallowed, it is
		 * built even if no event is required, lists each conflict-skipped record with table, key
		 * and conflicting change request, and is appended to exceptionDoc, created on first use;
		 * the returned exceptionDoc lets one document accumulate across files.
		 */
		private YFCDocument raiseEvent(YFSContext ctx, String eventId, String tableType, String filePath, String zipFile, YFCDocument exceptionDoc) {
			cat.beginTimer("raiseEvent");
			if(cat.isDebugEnabled()) {
				cat.debug("raiseEvent called on CHANGE_DATA_IMPORT with eventId " + eventId);
			}
			YFSEventManager oEventManager = new YFSEventManager();
			boolean bEventRequired = oEventManager.isRaiseEventReqd(ctx, "CHANGE_DATA_IMPORT", eventId);
			if(bEventRequired || YSCChangeDataRules.eatCPConflictsForImport()) {
				YFCDocument oDoc = YFCDocument.createDocument("Commit");
				YFCElement docElement = oDoc.getDocumentElement();
				docElement.setAttribute("Status", "FAILURE");
				docElement.setAttribute("DateOfExecution", ctx.getDBDate());
				docElement.setAttribute("ColonyId", ctx.getPoolResolver().getColonyId());
				docElement.setAttribute("TableType", tableType);
				docElement.setAttribute("File", filePath);
				docElement.setAttribute("ZipFile", zipFile);
				
				if(YSCChangeDataRules.eatCPConflictsForImport()) {
					List<FailedEntity> failedEntitiesForXMLFile = null == filePath? null : failedEntities.get(filePath);
					if((failedEntitiesForXMLFile != null) && !failedEntitiesForXMLFile.isEmpty()) {
						YFCElement eFailedEntities = docElement.createChild("FailedEntities");
						eFailedEntities.setAttribute("TotalNumberOfRecords", failedEntitiesForXMLFile.size());
						for(FailedEntity fe : failedEntitiesForXMLFile) {
							YFCElement eFailedEntity = eFailedEntities.createChild("FailedEntity");
							eFailedEntity.setAttribute("TableName", fe.getTableName());
							eFailedEntity.setAttribute("PrimaryKey", fe.getPrimaryKey());
							eFailedEntity.setAttribute("ConflictingChangeRequestKey", fe.getOpenChangeRequestKey());
						}
						if(null == exceptionDoc) {
							exceptionDoc = YFCDocument.createDocument("FailedXMLFiles");
						}
						exceptionDoc.getDocumentElement().appendChild(exceptionDoc.importNode(oDoc.getDocumentElement(), true));
					}
				}
				if(bEventRequired) {
					oEventManager.raiseEvent(ctx, new YFCDataBuf(), oDoc, "CHANGE_DATA_IMPORT", eventId,null);
				}
			}
			cat.endTimer("raiseEvent");
			
			return exceptionDoc;
		}
	}
		
	/**
	 * Parses a FULL or DELTA zip name into profile name, full sequence, delta sequence and split
	 * number for ordering. Example: FULLP_3.2_1.zip gives profile P, full 3, delta 2, split 1;
	 * FULLP_3.2.zip gives split -1. Names not starting with FULL or DELTA are kept as NONE and
	 * compare by plain name.
	 */
	public static class ZipFileString implements Comparable {
		private String fileName;
		private String fullOrDelta;
		private String profileName;
		private int fullSeq;
		private int deltaSeq;
		private int zipNum;
		
		ZipFileString(String iFileName) {
			fileName = iFileName;
			if(iFileName.startsWith("FULL"))
				fullOrDelta = "FULL";
			else if(iFileName.startsWith("DELTA"))
				fullOrDelta = "DELTA";
			else
				fullOrDelta = "NONE";
			if(!fullOrDelta.equals("NONE")) {
				String[] strs;
				Pattern seqNo = Pattern.compile("\\d+.\\d+(_\\d*)?.zip");
				Matcher seqMatch = seqNo.matcher(iFileName);
				if(seqMatch.find()) {
					profileName = iFileName.substring(fullOrDelta.length() , seqMatch.start()-1);
					// Splitting on dots and underscores gives 3, 2, 1, zip for 3.2_1.zip, so four
					// parts mean a split number is present; 3.2.zip gives three parts.
					strs = iFileName.substring(seqMatch.start()).split("\\.|_");
					fullSeq = Integer.parseInt(strs[0]);
					deltaSeq = Integer.parseInt(strs[1]);
					if(strs.length > 3)
						zipNum = Integer.parseInt(strs[2]);
					else
						zipNum = -1;
				}
				else {
					throw new YFCException("Invalid file format: " + iFileName);
				}
			}	
		}
		public String getFileName() {
			return fileName;
		}
		public String getFullOrDelta() {
			return fullOrDelta;
		}
		public String getProfileName() {
			return profileName;
		}
		public int getFullSeq() {
			return fullSeq;
		}
		public int getDeltaSeq() {
			return deltaSeq;
		}
		public int getZipNum() {
			return zipNum;
		}
		/**
		 * Orders FULL before DELTA regardless of profile, then by profile name, then by full
		 * sequence, delta sequence and split number ascending. Example: DELTAA_1.1.zip sorts after
		 * FULLB_1.0.zip, and FULLP_3.2.zip, with split -1, sorts before FULLP_3.2_1.zip.
		 */
		@Override
		public int compareTo(Object o)  {
			ZipFileString oStr = (ZipFileString)o;
			if(this.fullOrDelta.equals("NONE"))
				return this.getFileName().compareTo(oStr.getFileName());
			if(!this.getFullOrDelta().equals(oStr.getFullOrDelta())) {
				if(this.getFullOrDelta().equals("FULL"))
					return -1;
				else
					return 1;
			}
			if(this.getProfileName().equals(oStr.getProfileName())) {
				if(this.getFullSeq() == oStr.getFullSeq()) {
					if(this.getDeltaSeq() == oStr.getDeltaSeq()) {
						if(this.getZipNum() < oStr.getZipNum())
							return -1;
						else if(this.getZipNum() > oStr.getZipNum())
							return 1;
						else
							return 0;
					}
					else {
						if(this.getDeltaSeq() < oStr.getDeltaSeq())
							return -1;
						else if(this.getDeltaSeq() > oStr.getDeltaSeq())
							return 1;
						else
							return 0;
					}
				}
				else {
					if(this.getFullSeq() < oStr.getFullSeq())
						return -1;
					else if(this.getFullSeq() > oStr.getFullSeq())
						return 1;
					else
						return 0;
				}
			}
			return this.getProfileName().compareTo(oStr.getProfileName());
		}
	}
	
	/**
	 * Appends the record to the list for its xml file path, creating the list on first use;
	 * checkZipSuccess and the commit listener look it up by the getPath form of the same path.
	 */
	private void addFailedEntity(FailedEntity failedEntity) {
		if(cat.isDebugEnabled()) {
			cat.debug("----------------- Adding FailedEntity -----------------");
			cat.debug(failedEntity.toString());
		}
		List<FailedEntity> failedEntitiesForXMLFile = failedEntities.get(failedEntity.getXmlFileName());
		if(null == failedEntitiesForXMLFile) {
			failedEntitiesForXMLFile = new ArrayList<FailedEntity>();
			failedEntities.put(failedEntity.getXmlFileName(), failedEntitiesForXMLFile);
		}
		failedEntitiesForXMLFile.add(failedEntity);
		if(cat.isDebugEnabled()) {
			cat.debug("-------------------------------------------------------");
		}
	}
	
	/**
	 * Synchronized on the list, as in checkAndThrowFailedEntityExceptions.
	 */
	private static void addFailedEntityExceptionDoc(YFCDocument exceptionDoc) {
		synchronized(failedEntityDocs) {
			failedEntityDocs.add(exceptionDoc);
		}
	}
	
	/**
	 * Identifies one record skipped for a change project conflict: its zip, xml file, table, key
	 * and the conflicting change request taken from the exception's attributes.
	 */
	protected class FailedEntity {
		private String zipFileName = null;
		private String xmlFileName = null;
		private String tableName = null;
		private String primaryKey = null;
		private String openChangeRequestKey = null;
		
		public FailedEntity(String zipFileName, String xmlFileName, String tableName, String primaryKey, String openChangeRequestKey) {
			this.zipFileName = zipFileName;
			this.xmlFileName = xmlFileName;
			this.tableName =  tableName;
			this.primaryKey = primaryKey;
			this.openChangeRequestKey = openChangeRequestKey;
		}

		public String getZipFileName() {
			return zipFileName;
		}
		public String getXmlFileName() {
			return xmlFileName;
		}
		public String getTableName() {
			return tableName;
		}
		public String getPrimaryKey() {
			return primaryKey;
		}
		public String getOpenChangeRequestKey() {
			return openChangeRequestKey;
		}
		@Override
		public String toString() {
			return "Zip File: " + zipFileName + "  XML File: " + xmlFileName + "  Table: " + tableName + "  Primary Key: " + primaryKey + "  Conflicting Change Request: " + openChangeRequestKey;
		}
	}
	
	/**
	 * Test mode is on when yfs.overrides.cache.testmode is true in the configurator or the system
	 * property of that name is Y in any case.
	 */
	private boolean isTestMode () {
		return YFCConfigurator.getInstance().getBooleanProperty("yfs.overrides.cache.testmode", false) || 
				YFCCommon.equalsIgnoreCase(System.getProperty("yfs.overrides.cache.testmode", "N"), "Y");
	}
	
	//agent related constants
	private static final int BUFFER = 2048;
	/**
	 * Stored under Agent in the context's app context info while executeJob runs.
	 */
	public static final String AGENT_NAME = "Change_Data_Import";
    private static final String[] DO_NOT_PURGE = {"YIC_BOM_HEADER"}; //this table's entities are never purged
	
}
