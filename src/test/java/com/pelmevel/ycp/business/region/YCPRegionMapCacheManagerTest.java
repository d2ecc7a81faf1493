/*
 * Checks that the singleton region-list cache drops the list it holds for a schema when rows are
 * written through the region DB homes. A list is cached for schema CAPS1 and is then gone after a
 * YFS_Region update. It is cached again and is then gone after a YFS_Region_Detail insert. The
 * test uses its own context and commits it.
 */
package com.pelmevel.ycp.business.region;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelmevel.shared.dbclasses.YFS_RegionDBHome;
import com.pelmevel.shared.dbclasses.YFS_Region_DetailDBHome;
import com.pelmevel.shared.dbi.YFS_Region;
import com.pelmevel.shared.dbi.YFS_Region_Detail;
import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.core.YCPContext;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

/**
 * The region lists cached by schema are dropped when a region table changes.
 */
public class YCPRegionMapCacheManagerTest {

	@Test
	public void regionChangeClearsCachedLists() throws Exception {
		TestDB.init();
		YCPRegionMapCacheManager mgr = YCPRegionMapCacheManager.getInstance();
		// Without the cache enabled, putRegionList would show nothing and the null checks below
		// would pass for no reason.
		assertTrue(mgr.isCacheEnabled());
		List l = Arrays.asList("CAPR1", "CAPR2");
		YCPContext ctx = new YCPContext("test", "test");
		try {
			YFS_Region r = YFS_Region.newInstance(ctx);
			r.setRegion_Name("CAPR1");
			r.setRegion_Schema_Key("CAPS1");
			YFS_RegionDBHome.getInstance().insert(ctx, r);
			// The list is cached after the insert, so only the update that follows can be what
			// clears it.
			mgr.putRegionList("CAPS1", l);
			assertEquals(l, mgr.getRegionList("CAPS1"));
			r.setRegion_Description("changed");
			YFS_RegionDBHome.getInstance().update(ctx, r);
			assertNull(mgr.getRegionList("CAPS1"));

			// The list is cached again so that the next null can come only from the detail insert.
			mgr.putRegionList("CAPS1", l);
			YFS_Region_Detail d = YFS_Region_DetailDBHome.getInstance().newEntityInstance(ctx);
			// No field of the detail is set, yet the CAPS1 entry is still dropped.
			YFS_Region_DetailDBHome.getInstance().insert(ctx, d);
			assertNull(mgr.getRegionList("CAPS1"));
			ctx.commit();
		} finally {
			ctx.close();
		}
	}
}
