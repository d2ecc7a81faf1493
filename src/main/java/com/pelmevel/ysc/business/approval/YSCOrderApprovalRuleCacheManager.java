/*
 * Supplies order approval rules per organization code and document type, either from an in-memory
 * map or by a direct query, depending on whether the rule table's DB home is cached. With caching
 * on, the constructor registers the instance as a cache change listener and reads the map size
 * property. Any cache change clears the map and marks it unloaded, and the next lookup reloads all
 * active rules with a void validation key in one query, grouped under "organization|documentType"
 * keys. The map, its loaded flag and its size are static and shared by every instance. A lookup
 * first maps the organization to the first organization of its inheritance list, then builds the
 * key.
 */
package com.pelmevel.ysc.business.approval;

import com.pelmevel.shared.dbclasses.YFS_Order_Approval_RuleDBHome;
import com.pelmevel.shared.dbi.YFS_Order_Approval_Rule;
import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ysc.struct.YSCOrderApprovalDBStruct;
import com.pelmevel.ycp.common.YCPConfigurationManager;
import com.pelmevel.ycp.common.YCPOrgConfiguration;
import com.pelmevel.yfc.cache.CacheChangeEvent;
import com.pelmevel.yfc.cache.CacheChangeListener;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfs.core.YFSSystem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class YSCOrderApprovalRuleCacheManager implements CacheChangeListener {
    private static YFCLogCategory _cat = YFCLogCategory.instance(YSCOrderApprovalRuleCacheManager.class);

    /**
     * Initial capacity of the LinkedHashMap, taken from yfs.cache.size.orderapprovalrulemap with a
     * default of 1000. It is set only in the constructor, and only when caching is on.
     */
    private static int intCacheSize;

    /**
     * Keyed by organization code + "|" + document type; it stays null until the first cached
     * lookup creates it.
     */
    static Map<String, YSCOrderApprovalDBStruct> _approvalRules;

    private Map<String, YSCOrderApprovalDBStruct> getApprovalRules() {
        return _approvalRules;
    }

    private void setApprovalRules(Map<String, YSCOrderApprovalDBStruct> map) {
        _approvalRules = map;
    }


    private static YSCOrderApprovalRuleCacheManager _instance;

    /**
     * Creates the shared instance on the first call. Because the cache fields are static, any
     * instance, including ones built through the public constructor, works on the same map.
     */
    public static YSCOrderApprovalRuleCacheManager getInstance() {
        if (_instance == null)
            _instance = new YSCOrderApprovalRuleCacheManager();
        return _instance;
    }

    private static boolean isApprovalRuleCached() {
        return (YFS_Order_Approval_RuleDBHome.getInstance().isBeingCached());
    }

    /**
     * When the DB home is not cached, nothing is registered and every lookup queries the database.
     */
    public YSCOrderApprovalRuleCacheManager() {
        if (isApprovalRuleCached()) {
            _cat.verbose("YFS_Order_Approval_RuleDBHome is registerd with CacheChangeListener");
            YFS_Order_Approval_RuleDBHome.getInstance().registerCacheChangeListener(
                    this);
            String sCacheSize = YFSSystem.getProperty("yfs.cache.size.orderapprovalrulemap");
            intCacheSize = 1000;
            // A non-numeric property value makes parseInt throw NumberFormatException.
            if (!YFCCommon.isVoid(sCacheSize))
                intCacheSize = Integer.parseInt(YFSSystem
                        .getProperty("yfs.cache.size.orderapprovalrulemap"));
            if (_cat.isVerboseEnabled())
                _cat.verbose("Approval Rule Cache size: " + intCacheSize);
            // If the map has not been created yet, this call does nothing.
            clearCache();
        }
    }

    /**
     * Clearing and resetting the loaded flag happen under the map's lock, the same lock lookups
     * hold while reloading and reading, so a lookup sees either the old content or an unloaded,
     * empty map.
     */
    private void clearCache() {
        _cat.beginTimer("clearCache");
        if (getApprovalRules() != null) {
            synchronized (getApprovalRules()) {
                setCacheLoaded(false);
                getApprovalRules().clear();
            }
        }
        _cat.endTimer("clearCache");
    }

    /**
     * Drops the whole map rather than single entries, so the next lookup reloads every rule.
     */
    public void cacheChanged(CacheChangeEvent oEvent) {
        clearCache();
    }

    /**
     * Called only from a lookup that holds the map's lock; it stores one struct per organization
     * and document type key. totalRules is counted only when debug is on, because it is only
     * logged then.
     */
    private void reloadCache(YFSContext ctx) {
        _cat.beginTimer("reloadCache");
        int totalRules = 0;
        Map<String, List<YFS_Order_Approval_Rule>> orgRuleMap = getOrganizationApprovalRuleMap(ctx);
        for (String key : orgRuleMap.keySet()) {
            List<YFS_Order_Approval_Rule> rules = orgRuleMap.get(key);
            YSCOrderApprovalDBStruct orgRules = new YSCOrderApprovalDBStruct();
            orgRules.addRules(rules);
            getApprovalRules().put(key, orgRules);
            if (_cat.isDebugEnabled())
                totalRules += rules.size();
        }
        setCacheLoaded(true);
        if (_cat.isDebugEnabled() && _cat.isVerboseEnabled())
            _cat.verbose("Total Rules Loaded: " + totalRules);
        _cat.endTimer("reloadCache");
    }

    /**
     * Filters on IsActive 'Y' and a void ValidationKey, with no effective-date condition, unlike
     * the direct query in getOrderApprovalRules.
     */
    private Map<String, List<YFS_Order_Approval_Rule>> getOrganizationApprovalRuleMap(YFSContext ctx) {
        Map<String, List<YFS_Order_Approval_Rule>> orgRulesMap = new HashMap<String, List<YFS_Order_Approval_Rule>>();
        YFS_Order_Approval_RuleDBHome oOARDB = YFS_Order_Approval_RuleDBHome.getInstance();
        PLTQueryBuilder query = new PLTQueryBuilder((YFCEntityDBHome) oOARDB);
        query.appendString(oOARDB.getColumnName("IsActive"), "=",
                "Y");
        query.appendAND();
        query.appendVoid(oOARDB.getColumnName("ValidationKey"));
        List<YFS_Order_Approval_Rule> approvalRules = YFS_Order_Approval_RuleDBHome.getInstance()
                .listWithWhere(ctx, query, Integer.MAX_VALUE);
        for (YFS_Order_Approval_Rule rule : approvalRules) {
            // For example, organization "ORG1" with document type "0001" is stored under
            // "ORG1|0001".
            String sKey = rule.getOrganization_Code() + "|" + rule.getDocument_Type();
            if (!orgRulesMap.containsKey(sKey))
                orgRulesMap.put(sKey, new ArrayList<YFS_Order_Approval_Rule>());
            orgRulesMap.get(sKey).add(rule);
        }
        return orgRulesMap;
    }

    public YSCOrderApprovalDBStruct getOrderApprovalRules(YFSContext ctx,
            String sOrganizationCode, String sDocumentType) {
        YFS_Order_Approval_RuleDBHome dbHome = YFS_Order_Approval_RuleDBHome.getInstance();
        // Resolves which organization's rules apply; only the first organization of the returned
        // list is used, and an empty list would make get(0) throw.
        YCPOrgConfiguration oOrg = YCPConfigurationManager.getInstance().getOrganizationListWithEntity(ctx,
                sOrganizationCode, null, null, null, dbHome.getTableName(),
                dbHome.getOrgColumnName(), dbHome.getNodeColumnName());
        @SuppressWarnings("unchecked")
        List<?> orgList = (List<?>) oOrg.getOrgList();
        YFS_Organization org = (YFS_Organization) orgList.get(0);
        if (_cat.isDebugEnabled()) {
            _cat.debug(sOrganizationCode + " inherits from " + orgList.size() + " Enterprises.");
            _cat.debug("Picking the first of the list: " + org.getOrganization_Code());
        }
        YSCOrderApprovalDBStruct orgRules = new YSCOrderApprovalDBStruct();
        if (isApprovalRuleCached()) {
            // A class-level lock means only one thread creates the map; after that, lookups lock
            // on the map itself.
            synchronized (YSCOrderApprovalRuleCacheManager.class) {
                if (getApprovalRules() == null)
                    setApprovalRules(Collections.synchronizedMap(new LinkedHashMap<String, YSCOrderApprovalDBStruct>(
                            intCacheSize)));
            }
            synchronized (getApprovalRules()) {
                if (!isCacheLoaded()) {
                    reloadCache(ctx);
                }
                String key = org.getOrganization_Code() + "|" + sDocumentType;
                // A missing key gets the empty struct stored, so later calls for the same key
                // reuse it and callers never receive null.
                if (getApprovalRules().get(key) == null) {
                    if (_cat.isVerboseEnabled())
                        _cat.verbose("Adding Empty Order Approval Rule Struct: " + key);
                    getApprovalRules().put(key, orgRules);// Add the empty struct - just to avoid NPEs
                } else {
                    orgRules = (YSCOrderApprovalDBStruct) getApprovalRules().get(key);
                }
                return orgRules;
            }
        } else {
            // Uncached path: builds a fresh struct from rules whose start date is before
            // ctx.getDBDate() and whose end date is after it (both strict), without touching the
            // map.
            PLTQueryBuilder query = new PLTQueryBuilder((YFCEntityDBHome) YFS_Order_Approval_RuleDBHome.getInstance());
            query.appendString("ORGANIZATION_CODE", "=", org
                    .getOrganization_Code());
            query.appendAND();
            query.appendString("DOCUMENT_TYPE", "=", sDocumentType);
            query.appendAND();
            query.appendString("IS_ACTIVE", "=", "Y");
            query.appendAND();
            query.appendYDate("EFFECTIVE_START_DATE", "<", ctx
                    .getDBDate());
            query.appendAND();
            query.appendYDate("EFFECTIVE_END_DATE", ">", ctx
                    .getDBDate());
            query.appendAND();
            query.appendVoid("VALIDATION_KEY");
            if (_cat.isDebugEnabled())
                _cat.debug("Getting Approval Rules From DB: " + query.getReadableWhereClause());
            List<YFS_Order_Approval_Rule> approvalRules = YFS_Order_Approval_RuleDBHome.getInstance()
                    .listWithWhere(ctx, query, Integer.MAX_VALUE);
            orgRules.addRules(approvalRules);
            return orgRules;
        }
    }

    /**
     * Shared by all instances along with the map; reloadCache sets it and clearCache resets it.
     */
    private static boolean _cacheLoaded = false;

    private boolean isCacheLoaded() {
        return _cacheLoaded;
    }

    private void setCacheLoaded(boolean b) {
        _cacheLoaded = b;
    }
}
