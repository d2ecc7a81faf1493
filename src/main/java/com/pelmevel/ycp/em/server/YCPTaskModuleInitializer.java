package com.pelmevel.ycp.em.server;

import com.pelmevel.shared.dbclasses.YFS_UserDBHome;
import com.pelmevel.shared.dbi.YFS_Batch;
import com.pelmevel.shared.ycp.struct.YCPBatchForTaskStruct;
import com.pelmevel.shared.ycp.struct.YCPDataSecurityGrpBeforeGetUserConstraintStruct;
import com.pelmevel.ycp.core.YCPExtensionPointRegistry;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.mdm.YFCModuleInitializer;

import java.util.ArrayList;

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
		YCPTaskSchedulerInputExtension ext = new YCPTaskSchedulerInputExtension();
		epr.registerExtension("com.pelmevel.ycp.ep.beforeTaskSchedulerExecuteEP", ext);
		epr.registerExtension("com.pelmevel.ycp.ep.beforeExecuteTaskSchedulerEP", ext);
		// The users of the where clause built from the input.
		epr.registerExtension("com.pelmevel.ycp.ep.beforeGetUserConstraintGetDataSecurityGrpEP", (ctx, ep, o) -> {
			YCPDataSecurityGrpBeforeGetUserConstraintStruct s = (YCPDataSecurityGrpBeforeGetUserConstraintStruct) o;
			s.setUserList(YFS_UserDBHome.getInstance().listWithWhere(ctx, s.getWhere(), 0));
			s.setUserNoConstrainsts(new ArrayList<Object>());
		});
		// The batch the input names (BatchKey, or BatchNo and OrganizationCode); none when it names none.
		epr.registerExtension("com.pelmevel.ycp.ep.getBatchBeforeCreateAndCompleteTask", (ctx, ep, o) -> {
			YCPBatchForTaskStruct s = (YCPBatchForTaskStruct) o;
			YFCElement in = s.getInpElem();
			if (YFCObject.isVoid(in.getAttribute("BatchKey")) && YFCObject.isVoid(in.getAttribute("BatchNo"))) {
				return;
			}
			YFS_Batch oBatch = new YCPBatchManager().getBatch(ctx, in);
			s.getTask().setBatch_Key(oBatch.getBatch_Key());
			s.setBatch(oBatch);
		});
	}
}
