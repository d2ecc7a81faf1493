/*
 * Runs one parent work item through a fork/join task on the shared pool, either blocking for the
 * result or returning a Future. getResultTask first runs the parent's initial DB work, then loads
 * the child list and builds the first recursive task over an inclusive index range, 0 to size-1 by
 * default. A subclass can override shouldDoNonTrivialExecution to skip all of this and return
 * getTrivialResult, which is null by default, either directly or inside an already completed
 * future.
 */
package com.pelmevel.ysc.parallel;

import com.google.common.util.concurrent.SettableFuture;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.List;
import java.util.concurrent.Future;

/**
 * Base class that implements a common processing pattern(initial db work(in parent), partitioning of work, actual work(in child), joining of results back in parent). 
 * 
 */
public abstract class YSCForkJoin<PARENT, CHILD, RESULT>
{
	private static YFCLogCategory cat = YFCLogCategory.instance(YSCForkJoin.class);
	
	public RESULT getImmediateResult(PARENT parent)
	{
		cat.beginTimer("getImmediateResult");
		try
		{
			if(shouldDoNonTrivialExecution(parent))
			{
				return YSCForkJoinUtils.getForkJoinPool().invoke(getResultTask(parent));
			}

			return getTrivialResult();
		}
		finally
		{
			cat.endTimer("getImmediateResult");
		}
	}
	
	public Future<RESULT> getFutureResult(PARENT parent)
	{
		cat.beginTimer("getFutureResult");
		try
		{
			if(shouldDoNonTrivialExecution(parent))
			{				
				// The initial DB work and the child list load still run on the caller's thread.
				// Only the task itself runs in the pool.
				return YSCForkJoinUtils.getForkJoinPool().submit(getResultTask(parent));
			}
			
			SettableFuture<RESULT> ret = SettableFuture.create();
			ret.set(getTrivialResult());
			return ret;
		}
		finally
		{
			cat.endTimer("getFutureResult");
		}		
	}
	
	private YSCRecursiveTask<PARENT, CHILD, RESULT> getResultTask(PARENT parent)
	{
		cat.beginTimer("getResultTask");
		try
		{
			doInitialDBWork(parent);
			List<CHILD> childList = getChildList(parent);
			return getInitialRecursiveTask(parent, childList, getInitialTaskStartPos(parent, childList), getInitialTaskEndPos(parent, childList));				
		}
		finally
		{
			cat.endTimer("getResultTask");
		}
	}
	
	protected abstract void doInitialDBWork(PARENT parent);
	
	protected abstract List<CHILD> getChildList(PARENT parent);
	
	protected abstract YSCRecursiveTask<PARENT, CHILD, RESULT> getInitialRecursiveTask(PARENT parent, List<CHILD> childList, int start, int end);
	
	protected int getInitialTaskStartPos(PARENT parent, List<CHILD> childList)
	{
		return 0;
	}
	
	protected int getInitialTaskEndPos(PARENT parent, List<CHILD> childList)
	{
		// The end index is inclusive, so an empty list gives -1, which is a range of length 0.
		return childList.size() - 1;
	}
	
	protected boolean shouldDoNonTrivialExecution(PARENT parent)
	{		
		return true;
	}
	
	protected RESULT getTrivialResult()
	{
		return null;
	}
}
