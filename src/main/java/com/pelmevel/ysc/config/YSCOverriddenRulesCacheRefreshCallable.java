package com.pelmevel.ysc.config;

import java.util.concurrent.Callable;

/**
 * Reloads the overridden rules cache; run on an executor when a change event arrives.
 */
public class YSCOverriddenRulesCacheRefreshCallable implements Callable<Boolean> {

	public Boolean call() throws Exception {
		// TRUE is returned only once the reload returns. A failure reaches the executor's Future
		// as the call's exception.
		YSCOverriddenRulesCacheManager.getInstance().cacheOverriddenRules(null);
		return Boolean.TRUE;
	}
}
