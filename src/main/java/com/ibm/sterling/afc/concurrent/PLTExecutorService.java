package com.ibm.sterling.afc.concurrent;

import java.util.concurrent.ExecutorService;

/**
 * An executor service of the platform.
 */
public interface PLTExecutorService extends ExecutorService {
}
