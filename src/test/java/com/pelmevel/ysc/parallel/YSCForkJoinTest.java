/*
 * Sums the integers 1 to n through the fork/join base classes and checks the answer from both
 * entry points. SumUpTo builds the list 1..n and hands the whole index range to one Sum task. Sum
 * adds the elements of an inclusive start..end range and merges two partial sums by addition, so
 * the order of the halves cannot change the total. For n of 1 or less, SumUpTo reports that no
 * non-trivial run is needed, so its fixed trivial result, 1, is what comes back.
 */
package com.pelmevel.ysc.parallel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelmevel.shared.ycp.YFSContext;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Fork/join over a list: split into halves below the threshold, joined back; trivial input skips the pool.
 */
class YSCForkJoinTest {

	static class Sum extends YSCRecursiveTask<Integer, Integer, Long> {
		private static final long serialVersionUID = 1L;

		Sum(List<Integer> list, int start, int end) {
			super(null, list.size(), list, start, end);
		}

		protected int getThreshold() {
			return 100;
		}

		protected Long computeDirectly() {
			long s = 0;
			// The loop reads index end itself, so end is the last index of the range, not one past
			// it.
			for (int i = start; i <= end; i++) {
				s += childList.get(i);
			}
			return s;
		}

		protected YSCRecursiveTask<Integer, Integer, Long> getNewTask(YFSContext ctx, Integer parent, List<Integer> childList, int start, int end) {
			// ctx and parent are ignored; a subtask needs only the shared list and its own bounds.
			return new Sum(childList, start, end);
		}

		protected Long doJoin(Long right, Long left) {
			return right + left;
		}
	}

	static class SumUpTo extends YSCForkJoin<Integer, Integer, Long> {
		protected void doInitialDBWork(Integer n) {
		}

		protected List<Integer> getChildList(Integer n) {
			List<Integer> l = new ArrayList<Integer>();
			for (int i = 1; i <= n; i++) {
				l.add(i);
			}
			return l;
		}

		protected YSCRecursiveTask<Integer, Integer, Long> getInitialRecursiveTask(Integer n, List<Integer> list, int start, int end) {
			return new Sum(list, start, end);
		}

		protected boolean shouldDoNonTrivialExecution(Integer n) {
			return n > 1;
		}

		protected Long getTrivialResult() {
			return 1L;
		}
	}

	@Test
	void sumsInParallelAndTrivially() throws Exception {
		// 1 + 2 + ... + 1000 = 1000 * 1001 / 2 = 500500, checked once synchronously and once
		// through a future.
		assertEquals(500500L, new SumUpTo().getImmediateResult(1000));
		assertEquals(500500L, new SumUpTo().getFutureResult(1000).get());
		// For n = 1, shouldDoNonTrivialExecution gives 1 > 1 = false, so the expected 1 is
		// getTrivialResult's constant. That constant happens to equal the sum of [1].
		assertEquals(1L, new SumUpTo().getFutureResult(1).get());
	}
}
