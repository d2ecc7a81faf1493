/*
 * Checks that YSCUpgradeHelper merges the fixture's pools that share a connection into one entry
 * carrying all their colonies and table types. It also checks how table types are split into
 * colony-dependent and colony-independent lists.
 */
package com.pelmevel.tools.ant;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

class YSCUpgradeHelperTest {

	@Test
	void poolsWithTheSameConnectionAreMerged() throws Exception {
		ColonyPoolsFixture.load();

		List<String> pools = new ArrayList<String>();
		for (YSCUpgradeHelper.DBPool p : YSCUpgradeHelper.getInstance().getDbPoolList()) {
			// Each entry becomes its pool id followed by the string forms of its colony list and
			// table-type list.
			pools.add(p.getPooldId() + p.getColonies() + p.getTableTypes());
		}

		// DEFAULT_METADATA absorbs DEFAULT_CONFIGURATION_95 and EU_METADATA, which share the main
		// connection. EU_TRANSACTION_95 merges into EU_CONFIGURATION_95.
		assertEquals(List.of("DEFAULT_METADATA[DEFAULT, EU][METADATA, CONFIGURATION]",
				"EU_CONFIGURATION_95[EU][CONFIGURATION, TRANSACTION]"), pools);
		assertEquals(List.of("CONFIGURATION"), YSCUpgradeHelper.getInstance().getColonyDepTableTypes());
		assertEquals(List.of("METADATA", "TRANSACTION"), YSCUpgradeHelper.getInstance().getColonyIndTableTypes());
	}
}
