package com.pelmevel.ssi.provider.wrapper;

/**
 * The outcomes of the last X events, whenever they happened: a ring that drops the oldest event
 * for each new one. It is valid once it holds X events.
 */
public class PreviousXEvents {
	private final boolean[] failed;
	private int next = 0;
	private int count = 0;
	private int failures = 0;

	/**
	 * A ring for the last x events; with x of 0 nothing is kept and it never becomes valid.
	 */
	public PreviousXEvents(int x) {
		// A negative x is taken as 0.
		failed = new boolean[Math.max(x, 0)];
	}

	/**
	 * Records eventCount events of the same outcome; only the last X of them can stay.
	 */
	public synchronized void registerEvent(Event event, int eventCount) {
		if (failed.length == 0) {
			return;
		}
		boolean failure = event == Event.FAILURE;
		// At most X writes are made, because older ones would be pushed out anyway. For example,
		// X=10 with a count of 25 writes 10 slots, and a count of 0 or less writes none.
		for (int i = Math.min(eventCount, failed.length); i > 0; i--) {
			if (count == failed.length) {
				// the oldest event leaves the ring
				if (failed[next]) {
					failures--;
				}
			} else {
				count++;
			}
			failed[next] = failure;
			if (failure) {
				failures++;
			}
			next = (next + 1) % failed.length;
		}
	}

	/**
	 * The number of events held, at most X.
	 */
	public synchronized int getSampleCount() {
		return count;
	}

	/**
	 * The whole percentage of failures among the events held; 0 when none are held.
	 */
	public synchronized int getPercentFailure() {
		// Integer division rounds down. For example, 3 failures of 7 gives 42.
		return count == 0 ? 0 : failures * 100 / count;
	}

	/**
	 * True once the ring holds X events.
	 */
	public synchronized boolean isValid() {
		return failed.length > 0 && count == failed.length;
	}

	/**
	 * Forgets every event.
	 */
	public synchronized void reset() {
		// The array is not cleared. Every slot is rewritten before count reaches X again, so old
		// values are never read.
		next = 0;
		count = 0;
		failures = 0;
	}

	/**
	 * Failures and events held, for the logs.
	 */
	@Override
	public synchronized String toString() {
		return "(" + failures + " failures of " + count + " events, last " + failed.length + " kept)";
	}
}
