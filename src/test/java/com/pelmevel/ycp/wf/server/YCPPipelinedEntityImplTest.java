/*
 * Checks which transactions YCPPipelinedEntityImpl allows for an entity in pipeline CAPPL1 at
 * status 1100, and how the entity's hold types shorten that list. entity builds a stub with a
 * fixed pipeline key and status and a hold list made from the given hold type names; tranIds
 * reduces a returned list to its transaction ids. The fixture gives CAP_T2 one hold type that
 * prevents it and one that only resolves it, so only the preventing one should remove it.
 */
package com.pelmevel.ycp.wf.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelmevel.shared.dbi.YFS_Activity;
import com.pelmevel.shared.dbi.YFS_Transaction;
import com.pelmevel.shared.ycp.wf.YCPEntityHoldType;
import com.pelmevel.shared.ycp.wf.YCPPipelinedEntity;
import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

/**
 * Transactions a pipeline allows for an entity, less those its holds prevent.
 */
public class YCPPipelinedEntityImplTest {

	/**
	 * Keeps the input order and casts each element to YFS_Transaction, so an element of any other
	 * type throws ClassCastException.
	 */
	private static List<String> tranIds(List trans) {
		List<String> ids = new ArrayList<String>();
		for (Object t : trans) {
			ids.add(((YFS_Transaction) t).getTranid());
		}
		return ids;
	}

	private static YCPPipelinedEntity entity(YCPContext ctx, String... holdTypes) {
		List<YCPEntityHoldType> holds = new ArrayList<YCPEntityHoldType>();
		for (String h : holdTypes) {
			// Each lambda is a YCPEntityHoldType that returns its hold type name; h is a new
			// variable on each pass, so every lambda keeps its own name.
			holds.add(() -> h);
		}
		return new YCPPipelinedEntity() {
			public YFCDBContext getDBContext() {
				return ctx;
			}

			public String getPipeline_Key() {
				return "CAPPL1";
			}

			public List getCurrentHolds() {
				return holds;
			}

			// Fixed at 1100, so pickup row CAPPP3 (status 1200) is not for this status; CAP_T2
			// still qualifies through CAPPP2 and appears only once.
			public String getStatus() {
				return "1100";
			}
		};
	}

	@Test
	public void preventingHoldRemovesTransaction() throws Exception {
		TestDB.init();
		TestDB.sql("INSERT INTO YFS_ACTIVITY (ACTIVITY_KEY, ACTIVITY_CODE) VALUES ('CAPA1', 'CAPPICK')",
				"INSERT INTO YFS_TRANSACTION (TRANSACTION_KEY, TRANID, ACTIVITY_KEY) VALUES ('CAPT1', 'CAP_T1', 'CAPA1')",
				"INSERT INTO YFS_TRANSACTION (TRANSACTION_KEY, TRANID) VALUES ('CAPT2', 'CAP_T2')",
				"INSERT INTO YFS_PIPELINE_PICKUP_TRAN (PIPELINE_PICKUP_TRAN_KEY, PIPELINE_KEY, STATUS, TRANSACTION_KEY) VALUES ('CAPPP1', 'CAPPL1', '1100', 'CAPT1')",
				"INSERT INTO YFS_PIPELINE_PICKUP_TRAN (PIPELINE_PICKUP_TRAN_KEY, PIPELINE_KEY, STATUS, TRANSACTION_KEY) VALUES ('CAPPP2', 'CAPPL1', '1100', 'CAPT2')",
				"INSERT INTO YFS_PIPELINE_PICKUP_TRAN (PIPELINE_PICKUP_TRAN_KEY, PIPELINE_KEY, STATUS, TRANSACTION_KEY) VALUES ('CAPPP3', 'CAPPL1', '1200', 'CAPT2')",
				"INSERT INTO YFS_HOLD_TYPE (HOLD_TYPE_KEY, HOLD_TYPE) VALUES ('CAPH1', 'CAP_H')",
				"INSERT INTO YFS_HOLD_TYPE (HOLD_TYPE_KEY, HOLD_TYPE) VALUES ('CAPH2', 'CAP_H2')",
				"INSERT INTO YFS_HOLD_TYPE_TRAN (HOLD_TYPE_TRAN_KEY, HOLD_TYPE_KEY, TRANSACTION_ID, PURPOSE) VALUES ('CAPHT1', 'CAPH1', 'CAP_T2', 'PREVENT')",
				"INSERT INTO YFS_HOLD_TYPE_TRAN (HOLD_TYPE_TRAN_KEY, HOLD_TYPE_KEY, TRANSACTION_ID, PURPOSE) VALUES ('CAPHT2', 'CAPH2', 'CAP_T2', 'RESOLVE')");
		YCPContext ctx = new YCPContext("test", "test");
		try {
			// With no holds, both pickup transactions for status 1100 are allowed.
			assertEquals(Arrays.asList("CAP_T1", "CAP_T2"), tranIds(new YCPPipelinedEntityImpl(entity(ctx)).getAllowedTransactions()));
			// CAP_H2 is linked to CAP_T2 only with purpose RESOLVE, so the list is unchanged.
			assertEquals(Arrays.asList("CAP_T1", "CAP_T2"), tranIds(new YCPPipelinedEntityImpl(entity(ctx, "CAP_H2")).getAllowedTransactions()));
			YCPPipelinedEntityImpl held = new YCPPipelinedEntityImpl(entity(ctx, "CAP_H2", "CAP_H"));
			// Adding CAP_H, which has purpose PREVENT for CAP_T2, leaves only CAP_T1.
			assertEquals(Arrays.asList("CAP_T1"), tranIds(held.getAllowedTransactions()));
			List acts = held.getPerformableActivities();
			assertEquals(1, acts.size());
			// Only CAP_T1 has an activity key (CAPA1), so the single performable activity is
			// CAPPICK.
			assertEquals("CAPPICK", ((YFS_Activity) acts.get(0)).getActivity_Code());
		} finally {
			ctx.close();
		}
	}
}
