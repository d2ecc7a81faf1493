package com.pelmevel.ycp.em.server;

import com.pelmevel.shared.dbclasses.YFS_UserDBHome;
import com.pelmevel.shared.dbi.YFS_Batch;
import com.pelmevel.shared.dbi.YFS_User;
import com.pelmevel.shared.ycp.struct.YCPBatchForTaskStruct;
import com.pelmevel.shared.ycp.struct.YCPDataSecurityGrpBeforeGetUserConstraintStruct;
import com.pelmevel.ycp.core.YCPExtensionPointRegistry;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.mdm.YFCModuleInitializer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Registers the task module's platform extensions (listed in yfs.module.initializers): the
 * answer to beforeTaskSchedulerExecuteEP and beforeExecuteTaskSchedulerEP, which supply the
 * scheduler's task types, user and input; to beforeGetUserConstraintGetDataSecurityGrpEP, which
 * supplies the users of getUserConstraintList; and to getBatchBeforeCreateAndCompleteTask, which
 * supplies the batch of a task created and completed in one step.
 */
public class YCPTaskModuleInitializer implements YFCModuleInitializer {

	public void initialize() {
		YCPExtensionPointRegistry epr = YCPExtensionPointRegistry.getInstance();
		// One instance serves both points. It tells them apart by the type of struct it is handed,
		// not by the point name.
		YCPTaskSchedulerInputExtension ext = new YCPTaskSchedulerInputExtension();
		epr.registerExtension("com.pelmevel.ycp.ep.beforeTaskSchedulerExecuteEP", ext);
		epr.registerExtension("com.pelmevel.ycp.ep.beforeExecuteTaskSchedulerEP", ext);
		// The users of the where clause built from the input: those with a YFS_USER_TRAN_CONSTRAINTS
		// row for their login, and those without.
		epr.registerExtension("com.pelmevel.ycp.ep.beforeGetUserConstraintGetDataSecurityGrpEP", (ctx, ep, o) -> {
			YCPDataSecurityGrpBeforeGetUserConstraintStruct s = (YCPDataSecurityGrpBeforeGetUserConstraintStruct) o;
			// Built from the same input condition. When that condition is empty, "1 = 1" opens a
			// WHERE for the appended clause to join.
			PLTQueryBuilder noConstraints = new PLTQueryBuilder(s.getWhere());
			if (!noConstraints.hasQueryAdded()) {
				noConstraints.appendWHERE().append("1 = 1");
			}
			noConstraints.append(new YCPUserConstraints().getUserTranNotExistWhereClause());
			List<YFS_User> without = YFS_UserDBHome.getInstance().listWithWhere(ctx, noConstraints, 0);
			// A user from the second query who is not in the first list is one with constraints.
			// This puts every user of the condition into exactly one of the two lists.
			Set<String> withoutKeys = new HashSet<String>();
			for (YFS_User u : without) {
				withoutKeys.add(u.getUser_Key());
			}
			List<YFS_User> with = new ArrayList<YFS_User>();
			for (YFS_User u : YFS_UserDBHome.getInstance().listWithWhere(ctx, s.getWhere(), 0)) {
				if (!withoutKeys.contains(u.getUser_Key())) {
					with.add(u);
				}
			}
			s.setUserList(with);
			s.setUserNoConstrainsts(without);
		});
		// The batch the input names (BatchKey, or BatchNo and OrganizationCode); none when it names none.
		epr.registerExtension("com.pelmevel.ycp.ep.getBatchBeforeCreateAndCompleteTask", (ctx, ep, o) -> {
			YCPBatchForTaskStruct s = (YCPBatchForTaskStruct) o;
			YFCElement in = s.getInpElem();
			// When both BatchKey and BatchNo are void, the task gets no batch and the struct is
			// left unchanged.
			if (YFCObject.isVoid(in.getAttribute("BatchKey")) && YFCObject.isVoid(in.getAttribute("BatchNo"))) {
				return;
			}
			YFS_Batch oBatch = new YCPBatchManager().getBatch(ctx, in);
			// The task takes the batch's key before the struct is given the batch.
			s.getTask().setBatch_Key(oBatch.getBatch_Key());
			s.setBatch(oBatch);
		});
	}
}
