/*
 * Sliding-window counter: a ring of one-minute buckets, timeInMins long, plus a running sum of all
 * buckets. Each increment or get first advances the ring by the minutes elapsed since the last
 * check, subtracting and clearing each slot it moves onto. The sum therefore covers only about the
 * last timeInMins minutes.
 */
package com.pelmevel.ssi.utils;

import com.pelmevel.ssi.logging.SSILogCategory;

/**
 * This class maintains the count or sum of some metric based on a given unit of time
 * the 'ticks' are one minute each 
 * 
 * 
 */
public class TimedCounter {
	private static final SSILogCategory log = SSILogCategory.instance(TimedCounter.class);
	protected static long msInMin = 60*1000; 
	
	volatile int[] ctrs;
	volatile int curr;
	volatile int sum;
	volatile long currMin;
	final int timeInMins;

	public TimedCounter(int timeInMins) {
		this.timeInMins = timeInMins;
		reset();
	}

	private synchronized void rotate() {
		if(log.isDebugEnabled()) {
			log.debug("rotating once");
		}
		// Wraparound example: with timeInMins 3 and curr 2, the next slot is 0, and its old count
		// leaves the sum before the slot is reused.
		if(curr == ctrs.length-1) {
			curr = 0;
		} else {
			curr++;
		}

		sum -= ctrs[curr];
		ctrs[curr] = 0;
	}

	private synchronized void checkAndRotate() {
		long newCurrMin = getCurrMin();
		// Minutes are whole epoch minutes. If 10 minutes pass with 3 slots, rotation is capped at
		// 3, which clears every slot and leaves sum at 0.
		long diff = newCurrMin - currMin;
		if(log.isDebugEnabled()) {
			log.debug("Current minute: ", newCurrMin, " difference: ", diff);
		}
		if(diff > 0) {
			currMin = newCurrMin;
			// rotate once per elapsed minute, at most once per slot
			int rcnt = (int) Math.min(diff, ctrs.length);
			if(log.isDebugEnabled()) {
				log.debug("to rotate the counter ", rcnt, " no. of times");
			}			
			for(; rcnt > 0; rcnt--) {
				rotate();
			}
		}
	}

	public void increment() {
		increment(1);
	}

	public synchronized void increment(int i) {
		checkAndRotate();
		sum += i;
		ctrs[curr] += i;
	}

	public int get() {
		checkAndRotate();
		return sum;
	}

	final private static long getCurrMin() {
		return System.currentTimeMillis()/msInMin;
	}

	public synchronized void reset() {
		// reset replaces the array rather than clearing it and restarts the minute clock from now.
		ctrs = new int[timeInMins];
		curr = 0;
		sum = 0;
		currMin = getCurrMin();
	}

	public String toString() {
		StringBuffer retval = new StringBuffer();
		retval.append("(");
		boolean first = true;
		for(int i : ctrs) {
			if(!first) {
				retval.append(",");
			}
			retval.append(i);
			first = false;
		}

		retval.append(")");
		return retval.toString();
	}
}
