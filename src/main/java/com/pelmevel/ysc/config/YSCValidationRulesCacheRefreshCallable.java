package com.pelmevel.ysc.config;

import java.util.concurrent.Callable;

/**
 * Reloads the validation rules cache; run on an executor when a change event arrives.
 */
public class YSCValidationRulesCacheRefreshCallable implements Callable<Boolean> {

	public Boolean call() throws Exception {
		// TRUE is returned only once the reload returns. A failure reaches the executor's Future
		// as the call's exception.
		YSCValidationRulesCacheManager.getInstance().cacheValidationRules(null);
		return Boolean.TRUE;
	}
}
