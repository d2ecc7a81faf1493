package com.pelmevel.ycp.business.region;

import com.pelmevel.shared.dbclasses.YFS_RegionDBHome;
import com.pelmevel.shared.dbclasses.YFS_Region_DetailDBHome;
import com.pelmevel.shared.dbclasses.YFS_Region_LevelDBHome;
import com.pelmevel.shared.dbclasses.YFS_Region_Level_AssocDBHome;
import com.pelmevel.shared.dbclasses.YFS_Region_Match_PrefDBHome;
import com.pelmevel.shared.dbclasses.YFS_Region_SchemaDBHome;
import com.pelmevel.shared.dbclasses.YFS_Region_UsageDBHome;
import com.pelmevel.yfc.cache.CacheChangeEvent;
import com.pelmevel.yfc.cache.CacheChangeListener;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfs.core.YFSSystem;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * This class manages a cache of region lists keyed by region schema.
 */

public class YCPRegionMapCacheManager implements CacheChangeListener {


    /**
     * Created lazily by getInstance; the constructor also fills the static cache fields, so each
     * new instance replaces the shared map.
     */
    private static YCPRegionMapCacheManager _instance;
    private boolean bCacheEnabled = true;
    private static YFCLogCategory cat = 
                           YFCLogCategory.instance(YCPRegionMapCacheManager.class);
    /**
     * The static fields are written by the private constructor and read by the map's eviction
     * check, so they are only meaningful after getInstance has run once.
     */
    static float defaultLoadFactor;
    static int intCacheSize;
    static int capacity;
    static Map regionMapCacheForSchema;
   

    private YCPRegionMapCacheManager() {
	// Matches the LinkedHashMap default, so capacity below is sized to hold intCacheSize entries
	// without a rehash.
	defaultLoadFactor = 0.75f;
	String sCacheSize = 
	  YFSSystem.getProperty("yfs.cache.size.regionmap") ;
	// An empty or missing property gives 10000 entries; a non-numeric value makes Integer.parseInt
	// throw and the instance is never created.
	if(YFCCommon.isVoid(sCacheSize))
	  intCacheSize = 10000;
	else
	  intCacheSize =  
	    Integer.parseInt(YFSSystem.getProperty("yfs.cache.size.regionmap"));
	
	//Calculation of Initial Cache Size
	capacity = (int)Math.ceil(intCacheSize / defaultLoadFactor);

	// Must run after intCacheSize and capacity are set, because the map is built from them.
	initialize();
    }


    /**
     * Initialize : Initialize the cache maps.
     *
     **/

    private void initialize(){

  // Access-ordered LinkedHashMap, so the eldest entry is the least recently read or written
  // schema, giving LRU eviction.
  regionMapCacheForSchema = Collections.synchronizedMap(
				       new LinkedHashMap(capacity,
							 defaultLoadFactor,
							 true){
	// Runs after each put: once size exceeds intCacheSize by one, the least recently used entry is
	// dropped, keeping at most intCacheSize lists.
	protected boolean removeEldestEntry(Map.Entry eldest) {
            return size() > intCacheSize;
        }
	});

	//If Caching is disabled for YFS_RegionDBHome then set flag bCacheEnabled to false.
	if(YFS_RegionDBHome.getInstance().isBeingCached()){
            // Every region table that is cached registers this listener so any change to it clears
            // the whole map.
            cat.verbose("YFS_RegionDBHome is registerd with CacheChangeListener");
            YFS_RegionDBHome.getInstance().registerCacheChangeListener(this);
        }else{
            // One uncached region table is enough to turn caching off, since changes to it would
            // never trigger a clear; the flag is never set back to true.
            bCacheEnabled = false;
        }
	//If Caching is disabled for YFS_Region_UsageDBHome then set flag bCacheEnabled to false.
	if(YFS_Region_UsageDBHome.getInstance().isBeingCached()){
            cat.verbose("YFS_Region_UsageDBHome is registerd with CacheChangeListener");
            YFS_Region_UsageDBHome.getInstance().registerCacheChangeListener(this);
        }else{
            bCacheEnabled = false;
        }
	//If Caching is disabled for YFS_Region_Match_PrefDBHome then set flag bCacheEnabled to false.
	if(YFS_Region_Match_PrefDBHome.getInstance().isBeingCached()){
            cat.verbose("YFS_Region_Match_PrefDBHome is registerd with CacheChangeListener");
            YFS_Region_Match_PrefDBHome.getInstance().registerCacheChangeListener(this);
        }else{
            bCacheEnabled = false;
        }
	//If Caching is disabled for YFS_Region_DetailDBHome then set flag bCacheEnabled to false.
	if(YFS_Region_DetailDBHome.getInstance().isBeingCached()){
            cat.verbose("YFS_Region_DetailDBHome is registerd with CacheChangeListener");
            YFS_Region_DetailDBHome.getInstance().registerCacheChangeListener(this);
        }else{
            bCacheEnabled = false;
        }
	//If Caching is disabled for YFS_Region_SchemaDBHome then set flag bCacheEnabled to false.
	if(YFS_Region_SchemaDBHome.getInstance().isBeingCached()){
            cat.verbose("YFS_Region_SchemaDBHome is registerd with CacheChangeListener");
            YFS_Region_SchemaDBHome.getInstance().registerCacheChangeListener(this);
        }else{
            bCacheEnabled = false;
        }
	//If Caching is disabled for YFS_Region_LevelDBHome then set flag bCacheEnabled to false.
	if(YFS_Region_LevelDBHome.getInstance().isBeingCached()){
            cat.verbose("YFS_Region_LevelDBHome is registerd with CacheChangeListener");
            YFS_Region_LevelDBHome.getInstance().registerCacheChangeListener(this);
        }else{
            bCacheEnabled = false;
        }
	//If Caching is disabled for YFS_Region_Level_AssocDBHome then set flag bCacheEnabled to false.
	if(YFS_Region_Level_AssocDBHome.getInstance().isBeingCached()){
            cat.verbose("YFS_Region_Level_AssocDBHome is registerd with CacheChangeListener");
            YFS_Region_Level_AssocDBHome.getInstance().registerCacheChangeListener(this);
        }else{
            bCacheEnabled = false;
        }
    }

    /**
     * isCacheEnabled : Check to determine whether caching is enabled.
     *
     **/

    public boolean isCacheEnabled(){
	// Callers are expected to check this before relying on getRegionList or putRegionList; the map
	// itself works either way.
	return bCacheEnabled;
    }


    /**
     * getInstance : Provide an instance of YCPRegionMapCacheManager
     * This is used to search a region for a given postal code, country,
     * state, and schema. The value object will be List of regions.
     *
     **/
    public static YCPRegionMapCacheManager getInstance(){
		// Not synchronized: two threads calling this at once can each build an instance, and the
		// second rebuilds the static map.
		if(_instance==null)
			_instance = new YCPRegionMapCacheManager();

		return _instance;

    }

    /**
     * getRegionList: Obtains the list of region object for percolation for the
     *                given schema id from cache.
     *
     * @param key
     *
     */
    public List getRegionList(String key){
	if(cat.isVerboseEnabled())
	    cat.verbose("getRegionList() : Parameters:"+key);

	// Null means the schema is not cached, either never stored or evicted or cleared by a table
	// change.
	Object oList = regionMapCacheForSchema.get(key);

	return (List)oList;
	 
    }


      /**
     * putRegionList: Puts the list of region object for percolation for the
     *                given schema id to cache.
     *
     * @param key
     * @param regionList List of region percolation objects
     *
     */
    public void putRegionList(String key, List regionList){

	if(cat.isVerboseEnabled()){
	    cat.verbose("putRegionList() : Parameters:"+key + ":" + YFCLogUtil.toString(regionList));
	    if(cat.isVerboseEnabled())
         	cat.verbose("\n  Schema Wise Region Map Cache size : " + regionMapCacheForSchema.size());
	}

	// A second put for the same key replaces the list and marks that key most recently used.
	regionMapCacheForSchema.put(key, regionList);

	if(cat.isVerboseEnabled())
	    cat.verbose("\n  Schema Wise Region Map Cache size : " + regionMapCacheForSchema.size());

    }
    
    /**
     *
     * cacheChanged() is called by the DBHome object when one of its existing
     *       values change.
     *
     */

     public void cacheChanged(CacheChangeEvent oEvent) {
            // Clears the complete cache; the change notification stays registered.
	    regionMapCacheForSchema.clear();
     }

}
