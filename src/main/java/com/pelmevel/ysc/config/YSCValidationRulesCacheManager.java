/*
 * Keeps an in-memory index of active validation rules for lookup by query. cacheValidationRules
 * reads the rows from each distinct master pool, or reads once when there is no colony list, then
 * indexes them into a Table over eight columns and swaps that table into currentTable under the
 * lock. getValidationRules reads currentTable and rebuilds it first if it is null. Cache events
 * arriving through cacheChanged or handleCache either submit a background refresh or, in test
 * mode, drop the singleton so the next getInstance reloads. Each load also registers the singleton
 * with CacheUtil under VAL_RULES.
 */
package com.pelmevel.ysc.config;

import com.ibm.afc.collections.Row;
import com.ibm.afc.collections.Table;
import com.ibm.sterling.afc.concurrent.PLTExecutorService;
import com.ibm.sterling.afc.concurrent.PLTExecutors;
import com.sterlingcommerce.woodstock.util.frame.cache.CacheUtil;
import com.sterlingcommerce.woodstock.util.frame.cache.ICacheHandler;
import com.sterlingcommerce.woodstock.util.frame.colony.Colony;
import com.sterlingcommerce.woodstock.util.frame.colony.ColonyPool;
import com.pelmevel.shared.dbclasses.YFS_Validation_RuleDBHome;
import com.pelmevel.shared.dbi.YFS_Validation_Rule;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ysc.util.YSCMultiSchemaHelper;
import com.pelmevel.ycp.core.YCPAppSingleTon;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.cache.CacheChangeEvent;
import com.pelmevel.yfc.cache.CacheChangeListener;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.statistics.YFCThreadLocalRegistry;
import com.pelmevel.yfc.util.YFCException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class YSCValidationRulesCacheManager implements CacheChangeListener,
ICacheHandler {
	
	 private static final YFCLogCategory cat = YFCLogCategory
			    .instance(YSCValidationRulesCacheManager.class);
	
	/**
	 * Lazily created singleton; refreshCache sets it back to null in test mode.
	 */
	private static YSCValidationRulesCacheManager instance = null;

	/**
	 * Volatile so that readers see a freshly swapped table without locking.
	 */
	private volatile Table<YFS_Validation_Rule> currentTable;

	/**
	 * Fair lock guarding the swap and the rebuild started when no table exists.
	 */
	private final ReentrantLock writeLock = new ReentrantLock(true);

	/**
	 * Sentinel that stands in for void column values, so rules with empty columns are still
	 * indexed and can be matched.
	 */
	protected static final String NULL_VALUE = "\u241F";

    // The column names the cached rules are indexed and matched against
    private static final String[] cols = { "ValidationKey", "OrganizationCode", "DocumentType",
            "ValidationRuleID", "Channel", "StoreType", "LaneType", "RegionKey" };

    /**
    * Returns an instance of this class
    */
    public static YSCValidationRulesCacheManager getInstance()
    {
      return getInstance(null);
    }
    
    /**
     * 
     * @param oCtx
     *            Can be passsed or null
     * @return an instance of this class
     */
    public static YSCValidationRulesCacheManager getInstance(YFSContext oCtx)
    {
      // The first call loads the cache right away; a null context makes the load open and close
      // its own.
      if (instance == null)
      {
        instance = new YSCValidationRulesCacheManager();
        // instance is set before loading because cacheValidationRules registers the static
        // instance with CacheUtil; reversing the order would register null.
        instance.cacheValidationRules(oCtx);
      }
      return instance;
    }

    private YSCValidationRulesCacheManager()
    {

    }
    
    public List<Row<YFS_Validation_Rule>> getValidationRules(String query)
    {
        cat.beginTimer("getValidationRulesFromCache");
      try
      {
        waitForIndexSwitch();
        List<Row<YFS_Validation_Rule>> result = currentTable.get(query);
        return result;
      }
      finally
      {
          cat.endTimer("getValidationRulesFromCache");
      }
    }
    
    private void waitForIndexSwitch()
    {
        cat.beginTimer("waitForIndexSwitch");
      try
      {
        // Fast path: once a table exists, readers never take the lock.
        if (currentTable == null)
        {
          writeLock.lock();
          try
          {
            // Recheck now that we're under the write lock
            if (currentTable == null)
            {
              // Runs with the write lock held; the ReentrantLock allows the same thread to take it
              // again for the swap.
              cacheValidationRules(null);
            }
          }
          finally
          {
            writeLock.unlock();
          }
        }

      }
      finally
      {
          cat.endTimer("waitForIndexSwitch");
      }
    }
    
    // The new table is built outside the write lock so that reading doesn't
    // block during the rebuild; only the final swap happens under the lock.
    public void cacheValidationRules(YFSContext oCtx)
    {
        cat.beginTimer("cacheValidationRules");
      try
      {
        List<YFS_Validation_Rule> validationRules = new ArrayList<YFS_Validation_Rule>();

        // Tracks ownership: only a context created here is closed, and a caller's context stays
        // open.
        boolean closeContext = false;
        if (null == oCtx)
        {
          oCtx = createContext();
          closeContext = true;
        }
        try
        {
    	  cat.verbose("Registering the ValidationRule cache");
    	  CacheUtil.getInstance().registerCache("VAL_RULES", instance);
          // get colony list 
          List<Colony> colonyList = YSCMultiSchemaHelper.getColonyListForVersion(oCtx);

          if (colonyList != null && !colonyList.isEmpty())
          {
            // create pool list
            HashMap<String, Colony> poolSet = new HashMap<String, Colony>();
            for (Colony c: colonyList)
            {
              ColonyPool cp = c.getColonyPool("MASTER");
              if (cp != null)
                poolSet.put(cp.getPoolId(), c);
            }

            for (Colony colony: poolSet.values())
            {
              // Push the pool partition
              String partitionID = oCtx.getPoolResolver().pushPartition("OMPValidationRulesCacheManager.loadAllValidationRules");
              oCtx.getPoolResolver().addFact("ColonyId", colony.getColonyId());
              validationRules.addAll(readValidationRuleTable(oCtx));
              oCtx.getPoolResolver().popPartition(partitionID);
            }
          }
          else
          {
            validationRules.addAll(readValidationRuleTable(oCtx));
          }
        }
        catch (Exception e)
        {
          // The finally block below still closes a context created here before the wrapped
          // exception propagates.
          throw new YFCException(e);
        }
        finally
        {
          if (oCtx != null && closeContext == true)
          {
            oCtx.close();
          }
        }

        // Rows are added in cols order, and queries given to getValidationRules are matched
        // against these columns.
        Table<YFS_Validation_Rule> table = new Table<YFS_Validation_Rule>(
            "YFS_Validation_Rule", cols);
        for (YFS_Validation_Rule rule : validationRules)
        {
          indexValidationRule(table, rule);
        }
        writeLock.lock();
        try
        {
          currentTable = table;
        }
        finally
        {
          writeLock.unlock();
        }
      }
      finally
      {
          cat.endTimer("cacheValidationRules");
      }
    }
    
    /**
     * Create a new context
     */
    private YFSContext createContext()
    {
      // Stays null when construction fails; the failure is logged, not thrown.
      YFSContext oCtx = null;

      cat.debug("Making a connection");
      try
      {
        oCtx = new YCPContext(YFCThreadLocalRegistry.getInstance().getUserId(), "SC");

        // Turns off the data-security extension for this context's reads and tags the context with
        // a program ID.
        oCtx.setDataSecurityExtensionDisabled(true);
        oCtx.setProgID("OMPValidationRulesCacheManager");
      }
      catch (Exception ex)
      {
        cat.warn(
            "OMPValidationRulesCacheManager could not establish a connection.");
        cat.debug(ex);
      }
      return oCtx;
    }
    
    private void indexValidationRule(Table<YFS_Validation_Rule> table,
    		YFS_Validation_Rule rule)
    {
      // One string per column in cols order, each normalized by resolveValue.
      String[] values = new String[cols.length];
      for (int i = 0; i < cols.length; i++)
      {
        values[i] = resolveValue(rule.getAttrForXMLName(cols[i]));
      }
      table.add(rule, values);
    }
    
    /**
     * Normalizes column values to strings. Example: Integer 5 and BigDecimal 5 both become "5.0",
     * a void value becomes NULL_VALUE, and a Date uses the database timestamp format.
     */
    private String resolveValue(Object value)
    {
      if (YFCObject.isVoid(value))
      {
        return NULL_VALUE;
      }

      else if (value instanceof Number)
      {
        return String.valueOf(((Number) value).doubleValue());
      }
      else if (value instanceof Date)
      {
        return YFCEntityDBHome.formatTimestamp((Date) value);
      }
      else
      {
        return value.toString();
      }
    }
    
    private List<YFS_Validation_Rule> readValidationRuleTable(YFSContext ctx)
    {
        cat.beginTimer("readValidationRuleTable");
      try
      {
    	  YFS_Validation_RuleDBHome dbHome = YFS_Validation_RuleDBHome.getInstance();
        PLTQueryBuilder clause = new PLTQueryBuilder((YFCEntityDBHome) dbHome);
        // Only IsActive = 'Y' is filtered here; unlike the overridden rules, a void ValidationKey
        // is allowed.
        clause.appendString(dbHome.getColumnName("IsActive"), "=", "Y");

        // Integer.MAX_VALUE as the row limit means every active rule is returned.
        List<YFS_Validation_Rule> validationRules = dbHome.listWithWhereWithoutHKFields(ctx, clause, Integer.MAX_VALUE);
        for (YFS_Validation_Rule rule : validationRules)
        {
          // Detaches each rule from the context, which may be closed right after loading.
          rule.setDBContext(null);
        }

        if (cat.isDebugEnabled())
          cat.debug("Caching " + validationRules.size() + " Validation Rules");
        
        return validationRules;
      }
      finally
      {
          cat.endTimer("readValidationRuleTable");
      }
    }

    @Override
    public void cacheChanged(CacheChangeEvent oEvent) {
        refreshCache();
    }

    /**
     * Returns the same array used for indexing, not a copy.
     */
    protected static String[] getColumnNames()
    {
      return cols;
    }

    /**
     * Cache event callback
     */
    @Override
    public void handleCache(String cacheName,
        Serializable key,
        Serializable value,
        String operation) {
        // Any cache event, whatever its key or operation, leads to the same refresh.
        refreshCache();
    }
    
    private void refreshCache()
    {
        cat.beginTimer("refreshValidationRulesCache");
      try
      {
        // Outside the application server, change events are ignored.
        if (YCPAppSingleTon.isInAppServer())
        {
          if ( YSCCacheExecutionManager.isTestMode() ) {
        	  cat.verbose("Clearing ValidationRule Cache. Not Reloading due to testmode.");
          	  // Only the singleton reference is cleared; the old instance keeps its table, and the
          	  // next getInstance creates and loads a new one.
          	  instance = null;
          } else {
        	  cat.verbose("Clearing ValidationRule Cache and Reloading Rules");
              PLTExecutorService service = PLTExecutors.getDefaultExecutor();
              // The refresh runs on the default executor, so the event handler returns without
              // waiting.
              service.submit(new YSCValidationRulesCacheRefreshCallable());
          }
        }
      }
      finally
      {
          cat.endTimer("refreshValidationRulesCache");
      }
    }

}
