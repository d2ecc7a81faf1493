package com.pelmevel.ysc.business.datasync;

import com.pelmevel.shared.dbclasses.YFS_Sync_ProfileDBHome;
import com.pelmevel.shared.dbi.YFS_Sync_Profile;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The JVM cache of data-sync profiles, by organization and profile ID, read on first use.
 */
public class YSCDataSyncCacheManager {

	private static final YSCDataSyncCacheManager INSTANCE = new YSCDataSyncCacheManager();

	/**
	 * Entries are keyed "org|profileId". The map is concurrent because a single instance serves
	 * every thread.
	 */
	private final Map<String, YFS_Sync_Profile> profiles = new ConcurrentHashMap<String, YFS_Sync_Profile>();

	/**
	 * The single cache.
	 */
	public static YSCDataSyncCacheManager getInstance() {
		return INSTANCE;
	}

	/**
	 * The sync profile of the organization and ID, read once; null when there is none.
	 */
	public YFS_Sync_Profile getSyncProfile(YFSContext ctx, String orgCode, String profileId) {
		String key = orgCode + "|" + profileId;
		YFS_Sync_Profile p = profiles.get(key);
		// Two threads missing the same key may both read the database; the later put replaces the
		// earlier one.
		if (p == null) {
			PLTQueryBuilder qb = new PLTQueryBuilder();
			qb.appendString("ORGANIZATION_CODE", "=", orgCode).appendAND().appendString("SYNC_PROFILE_ID", "=", profileId);
			p = YFS_Sync_ProfileDBHome.getInstance().selectWithWhere(ctx, qb);
			// A profile that does not exist is not cached, so every lookup for it reads the table
			// again.
			if (p != null) {
				profiles.put(key, p);
			}
		}
		return p;
	}

	/**
	 * Empties the cache, so profiles are read again.
	 */
	public void clear() {
		// Entries read before the clear stay with the callers that already hold them.
		profiles.clear();
	}
}
