package com.pelmevel.ysc.parallel;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.List;
import java.util.concurrent.RecursiveTask;

/** Recursive task base class for most tasks that need to partition a *list* of work and do work on each element in the list.
    Specifically, this base recursive task class accepts parent and child work item types and a result type, and then
 	provides a ready made implementation for compute() that should be valid for the vast majority of tasks.      
 */
public abstract class YSCRecursiveTask<PARENT, CHILD, RESULT> extends RecursiveTask<RESULT>
{
	private static YFCLogCategory cat = YFCLogCategory.instance(YSCRecursiveTask.class);
	
	private static final long serialVersionUID = 1L;

	protected final YFSContext ctx;
	
	protected final PARENT parent;
	
	protected final List<CHILD> childList;

	protected final int start;
	
	protected final int end;
	
	protected final int length;
	
	public YSCRecursiveTask(YFSContext ctx, PARENT parent, List<CHILD> childList, int start, int end)
	{
		this.ctx = ctx;
		this.parent = parent;
		this.childList = childList;
		this.start = start;
		this.end = end;
		// Start and end are inclusive. Example: start 0, end 9 gives length 10.
		this.length = end - start + 1;
	}
	
	@Override
	protected RESULT compute()
	{
		cat.beginTimer("compute");
		try
		{
			// Ranges shorter than the threshold run sequentially. The threshold must be at least
			// 2, or a range of one item would keep splitting forever.
			if(length < getThreshold())
			{
				return computeDirectly();
			}
			
			// The left half is forked and the right half is computed in this thread, and only then
			// is the left joined. This keeps the current worker busy instead of idle.
			YSCRecursiveTask<PARENT, CHILD, RESULT> left = getNewTask(ctx, parent, childList, start, getPartitionIndex());
			left.fork();
			YSCRecursiveTask<PARENT, CHILD, RESULT> right = getNewTask(ctx, parent, childList, getPartitionIndex() + 1, end);
			// Subclasses get the right result first and the left result second.
			RESULT ret = doJoin(right.compute(), left.join());
			
			return ret;
		}
		finally
		{
			cat.endTimer("compute");
		}
	}
	
	protected abstract int getThreshold();
	
	protected abstract RESULT computeDirectly();
	
	protected abstract YSCRecursiveTask<PARENT, CHILD, RESULT> getNewTask(YFSContext ctx, PARENT parent, List<CHILD> childList, int start, int end);
	
	protected abstract RESULT doJoin(RESULT rightResult, RESULT leftResult);
	
	protected int getPartitionIndex()
	{
		// Example: start 0, length 10 gives 4, so the halves are 0..4 and 5..9.
		return start + (length - 1) / 2;
	}
}
