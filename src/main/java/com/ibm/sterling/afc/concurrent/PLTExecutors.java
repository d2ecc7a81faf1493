package com.ibm.sterling.afc.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The process's shared executors for background work.
 */
public class PLTExecutors {

	private static ExecutorService defaultExecutor;

	/**
	 * The default executor: a growing pool of daemon threads.
	 */
	public static synchronized ExecutorService getDefaultExecutor() {
		if (defaultExecutor == null) {
			defaultExecutor = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "PLTExecutor");
				t.setDaemon(true);
				return t;
			});
		}
		return defaultExecutor;
	}
}
