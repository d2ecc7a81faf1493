/*
 * Runs YSCDeleteStaleColonyPools.main over the two-colony fixture and checks which colony links
 * and pools remain. EU's metadata link CP3 and its pool EU_METADATA, whose configuration equals
 * DEFAULT's, are removed. EU's configuration link CP4 is removed too, but its pool
 * EU_CONFIGURATION_95 remains.
 */
package com.pelmevel.tools.ant;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelmevel.ycp.core.YCPContext;

import org.junit.jupiter.api.Test;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

class YSCDeleteStaleColonyPoolsTest {

	/**
	 * Collects the first column of every row of the query, in result order, through a fresh
	 * context that is closed afterwards.
	 */
	static List<String> column(String sql) throws Exception {
		List<String> list = new ArrayList<String>();
		YCPContext ctx = new YCPContext("test", "test");
		try (Statement st = ctx.getConnection().createStatement(); ResultSet rs = st.executeQuery(sql)) {
			while (rs.next()) {
				list.add(rs.getString(1));
			}
		} finally {
			ctx.close();
		}
		return list;
	}

	@Test
	void deletesStaleLinksAndPoolsSharedWithDefault() throws Exception {
		ColonyPoolsFixture.load();

		YSCDeleteStaleColonyPools.main(new String[0]);

		// DEFAULT's links CP1 and CP2 stay, as does EU's transaction link CP5.
		assertEquals(List.of("CP1", "CP2", "CP5"), column("SELECT DB_COLONY_POOL_KEY FROM PLT_DB_COLONY_POOL ORDER BY 1"));
		assertEquals(List.of("DEFAULT_CONFIGURATION_95", "DEFAULT_METADATA", "EU_CONFIGURATION_95", "EU_TRANSACTION_95"),
				column("SELECT POOL_ID FROM PLT_DB_POOL ORDER BY 1"));
	}
}
