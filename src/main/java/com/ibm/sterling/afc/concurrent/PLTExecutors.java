package com.ibm.sterling.afc.concurrent;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The process's shared executors for background work.
 */
public class PLTExecutors {

	/**
	 * Guarded by the class lock of the synchronized getter and created on first use.
	 */
	private static PLTExecutorService defaultExecutor;

	/**
	 * The default executor: a growing pool of daemon threads.
	 */
	public static synchronized PLTExecutorService getDefaultExecutor() {
		if (defaultExecutor == null) {
			defaultExecutor = new Pool();
		}
		return defaultExecutor;
	}

	/** A cached pool (as Executors.newCachedThreadPool) of daemon threads. */
	private static class Pool extends ThreadPoolExecutor implements PLTExecutorService {
		Pool() {
			// No core threads and a hand-off queue: each task starts at once on an idle or new
			// thread, and idle threads end after 60 seconds. Daemon threads do not keep the JVM
			// alive, so running tasks may stop at exit.
			super(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), r -> {
				Thread t = new Thread(r, "PLTExecutor");
				t.setDaemon(true);
				return t;
			});
		}
	}
}
