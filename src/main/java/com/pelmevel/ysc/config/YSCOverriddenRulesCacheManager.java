/*
 * Keeps an in-memory index of order approval rules that are active and have a non-void
 * ValidationKey, for lookup by query. cacheOverriddenRules reads the rows from each distinct
 * master pool, or reads once when there is no colony list, then indexes them into a Table over
 * eight columns and swaps that table into currentTable under the lock. getOverriddenRules reads
 * currentTable and rebuilds it first if it is null. Cache events arriving through cacheChanged or
 * handleCache either submit a background refresh or, in test mode, drop the singleton so the next
 * getInstance reloads. Each load also registers the singleton with CacheUtil under OVER_RULES.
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
import com.pelmevel.shared.dbclasses.YFS_Order_Approval_RuleDBHome;
import com.pelmevel.shared.dbi.YFS_Order_Approval_Rule;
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

public class YSCOverriddenRulesCacheManager implements CacheChangeListener,
		ICacheHandler {

	private static final YFCLogCategory cat = YFCLogCategory
			.instance(YSCOverriddenRulesCacheManager.class);

	/**
	 * Lazily created singleton; refreshCache sets it back to null in test mode.
	 */
	private static YSCOverriddenRulesCacheManager instance = null;

	/**
	 * Volatile so that readers see a newly swapped table without taking the lock.
	 */
	private volatile Table<YFS_Order_Approval_Rule> currentTable;

	/**
	 * Fair lock guarding the table swap and the rebuild started when no table exists.
	 */
	private final ReentrantLock writeLock = new ReentrantLock(true);

	/**
	 * Sentinel that stands in for void column values, so rules with empty columns are still
	 * indexed and can be matched.
	 */
	protected static final String NULL_VALUE = "\u241F";

    // The column names the cached rules are indexed and matched against
    private static final String[] cols = { "ValidationKey", "OrganizationCode", "DocumentType",
            "RuleID", "Channel", "StoreType", "LaneType", "RegionKey" };

    /**
     * Returns an instance of this class
     */
    public static YSCOverriddenRulesCacheManager getInstance()
    {
      return getInstance(null);
    }

    /**
     * 
     * @param oCtx
     *            Can be passsed or null
     * @return an instance of this class
     */
    public static YSCOverriddenRulesCacheManager getInstance(YFSContext oCtx)
    {
      // The first call builds the cache right away; a null context makes the load create and close
      // its own.
      if (instance == null)
      {
        instance = new YSCOverriddenRulesCacheManager();
        // instance is assigned before loading because cacheOverriddenRules registers the static
        // instance with CacheUtil; loading first would register null.
        instance.cacheOverriddenRules(oCtx);
      }
      return instance;
    }

    private YSCOverriddenRulesCacheManager()
    {

    }

    public List<Row<YFS_Order_Approval_Rule>> getOverriddenRules(String query)
    {
        cat.beginTimer("getOverriddenRulesFromCache");
      try
      {
        waitForIndexSwitch();
        List<Row<YFS_Order_Approval_Rule>> result = currentTable.get(query);
        return result;
      }
      finally
      {
          cat.endTimer("getOverriddenRulesFromCache");
      }
    }

    private void waitForIndexSwitch()
    {
        cat.beginTimer("waitForIndexSwitch");
      try
      {
        // Fast path: once a table exists, readers take no lock at all.
        if (currentTable == null)
        {
          writeLock.lock();
          try
          {
            // Recheck now that we're under the write lock
            if (currentTable == null)
            {
              // Called with the write lock held; the ReentrantLock lets this same thread take it
              // again for the swap inside cacheOverriddenRules.
              cacheOverriddenRules(null);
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
    public void cacheOverriddenRules(YFSContext oCtx)
    {
        cat.beginTimer("cacheOverriddenRules");
      try
      {
        List<YFS_Order_Approval_Rule> overriddenRules = new ArrayList<YFS_Order_Approval_Rule>();

        // Records ownership: only a context created here is closed, and a caller's context is left
        // open.
        boolean closeContext = false;
        if (null == oCtx)
        {
          oCtx = createContext();
          closeContext = true;
        }
        try
        {
    	  cat.verbose("Registering the OverriddenRule cache");
    	  CacheUtil.getInstance().registerCache("OVER_RULES", instance);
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
              String partitionID = oCtx.getPoolResolver().pushPartition("OMPOverriddenRulesCacheManager.loadAllOverriddenRules");
              oCtx.getPoolResolver().addFact("ColonyId", colony.getColonyId());
              overriddenRules.addAll(readOverriddenRuleTable(oCtx));
              oCtx.getPoolResolver().popPartition(partitionID);
            }
          }
          else
          {
            overriddenRules.addAll(readOverriddenRuleTable(oCtx));
          }
        }
        catch (Exception e)
        {
          // The finally block below still closes a context created here before the wrapped
          // exception leaves the method.
          throw new YFCException(e);
        }
        finally
        {
          if (oCtx != null && closeContext == true)
          {
            oCtx.close();
          }
        }

        // Rows are added in cols order, and the query passed to getOverriddenRules is matched
        // against these columns.
        Table<YFS_Order_Approval_Rule> table = new Table<YFS_Order_Approval_Rule>(
            "YFS_Order_Approval_Rule", cols);
        for (YFS_Order_Approval_Rule rule : overriddenRules)
        {
          indexOverriddenRule(table, rule);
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
          cat.endTimer("cacheOverriddenRules");
      }
    }

    /**
     * Create a new context
     */
    private YFSContext createContext()
    {
      // On failure the warning is logged and null is returned instead of throwing.
      YFSContext oCtx = null;

      cat.debug("Making a connection");
      try
      {
        oCtx = new YCPContext(YFCThreadLocalRegistry.getInstance().getUserId(), "SC");

        // Turns off the data-security extension for this context's reads and tags the context with
        // a program ID.
        oCtx.setDataSecurityExtensionDisabled(true);
        oCtx.setProgID("OMPOverriddenRulesCacheManager");
      }
      catch (Exception ex)
      {
        cat.warn(
            "OMPOverriddenRulesCacheManager could not establish a connection.");
        cat.debug(ex);
      }
      return oCtx;
    }

    private void indexOverriddenRule(Table<YFS_Order_Approval_Rule> table,
        YFS_Order_Approval_Rule rule)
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
     * Normalizes column values to strings. Example: Integer 5 and Long 5 both become "5.0", a void
     * value becomes NULL_VALUE, and a Date uses the database timestamp format.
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

    private List<YFS_Order_Approval_Rule> readOverriddenRuleTable(YFSContext ctx)
    {
        cat.beginTimer("readOverriddenRuleTable");
      try
      {
          YFS_Order_Approval_RuleDBHome dbHome = YFS_Order_Approval_RuleDBHome.getInstance();
        PLTQueryBuilder clause = new PLTQueryBuilder((YFCEntityDBHome) dbHome);
        // Filters to IsActive = 'Y' AND a non-void ValidationKey.
        clause.appendString(dbHome.getColumnName("IsActive"), "=", "Y");
        clause.appendAND();
        clause.appendNotVoid(dbHome.getColumnName("ValidationKey"));

        // Integer.MAX_VALUE is passed as the row limit, so every matching row is returned.
        List<YFS_Order_Approval_Rule> overriddenRules = dbHome.listWithWhereWithoutHKFields(ctx, clause, Integer.MAX_VALUE);
        for (YFS_Order_Approval_Rule rule : overriddenRules)
        {
          // Detaches each rule from the context, which may be closed once loading ends.
          rule.setDBContext(null);
        }

        if (cat.isDebugEnabled())
          cat.debug("Caching " + overriddenRules.size() + " Overridden Rules");
        
        return overriddenRules;
      }
      finally
      {
          cat.endTimer("readOverriddenRuleTable");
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
        // Any event from CacheUtil, whatever its key or operation, triggers the same refresh.
        refreshCache();
    }

    private void refreshCache()
    {
        cat.beginTimer("refreshOverriddenRulesCache");
      try
      {
        // Outside the application server, change events are ignored.
        if (YCPAppSingleTon.isInAppServer())
        {
          if ( YSCCacheExecutionManager.isTestMode() ) {
        	  cat.verbose("Clearing OverriddenRule Cache. Not Reloading yet due to testmode.");
          	  // Only the singleton reference is cleared; currentTable stays on the old instance,
          	  // and the next getInstance builds and loads a new one.
          	  instance = null;
          } else {
        	  cat.verbose("Clearing OverriddenRule Cache and Reloading Rules");
              PLTExecutorService service = PLTExecutors.getDefaultExecutor();
              // The refresh runs on the default executor, so the caller does not wait for it.
              service.submit(new YSCOverriddenRulesCacheRefreshCallable());
          }
        }
      }
      finally
      {
          cat.endTimer("refreshOverriddenRulesCache");
      }
    }
}
