/*
 * Holds one ForkJoinPool, created when the class loads, and YSCForkJoin runs all its tasks on it.
 */
package com.pelmevel.ysc.parallel;

import java.util.concurrent.ForkJoinPool;

public class YSCForkJoinUtils
{
	private static final ForkJoinPool forkJoinPool = new ForkJoinPool();

	public static ForkJoinPool getForkJoinPool()
	{
		return forkJoinPool;
	}	
}
