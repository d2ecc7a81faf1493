package com.pelmevel.ycp.em.server;

import com.pelmevel.ycp.core.YCPExtensionPointRegistry;
import com.pelmevel.yfc.mdm.YFCModuleInitializer;

/**
 * Registers the task scheduler's platform extensions (listed in yfs.module.initializers): the
 * answer to beforeTaskSchedulerExecuteEP and beforeExecuteTaskSchedulerEP, which supply the
 * scheduler's task types, user and input.
 */
public class YCPTaskModuleInitializer implements YFCModuleInitializer {

	public void initialize() {
		YCPExtensionPointRegistry epr = YCPExtensionPointRegistry.getInstance();
		YCPTaskSchedulerInputExtension ext = new YCPTaskSchedulerInputExtension();
		epr.registerExtension("com.pelmevel.ycp.ep.beforeTaskSchedulerExecuteEP", ext);
		epr.registerExtension("com.pelmevel.ycp.ep.beforeExecuteTaskSchedulerEP", ext);
	}
}
