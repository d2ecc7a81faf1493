package com.pelmevel.ssi.provider.wrapper;

import com.pelmevel.ssi.utils.TimedCounter;

/**
 * The events of the last few minutes: one {@link TimedCounter} for all events and one for the
 * failures among them, over the same window of one-minute slots.
 */
public class TimedEventCounter {
	private final TimedCounter events;
	private final TimedCounter failures;

	/**
	 * A counter over the last timeInMins minutes; a window shorter than one minute is taken as one
	 * minute, since a TimedCounter needs at least one slot.
	 */
	public TimedEventCounter(int timeInMins) {
		// For example, 0 or a negative value gives a one-minute window.
		events = new TimedCounter(Math.max(timeInMins, 1));
		failures = new TimedCounter(Math.max(timeInMins, 1));
	}

	/**
	 * Records eventCount events of the same outcome in the current minute.
	 */
	public synchronized void registerEvent(Event event, int eventCount) {
		// Both counters change under the same lock, so a read never sees more failures than
		// events.
		events.increment(eventCount);
		if (event == Event.FAILURE) {
			failures.increment(eventCount);
		}
	}

	/**
	 * The number of events in the window.
	 */
	public synchronized int getSampleCount() {
		return events.get();
	}

	/**
	 * The whole percentage of failures among the events in the window; 0 when there are none.
	 */
	public synchronized int getPercentFailure() {
		int total = events.get();
		// Both counters are read under one lock. For example, 4 failures of 9 events gives 44.
		return total == 0 ? 0 : failures.get() * 100 / total;
	}

	/**
	 * Forgets every event.
	 */
	public synchronized void reset() {
		events.reset();
		failures.reset();
	}

	/**
	 * The per-minute counts of events and of failures, for the logs.
	 */
	@Override
	public synchronized String toString() {
		return "(events: " + events + ", failures: " + failures + ")";
	}
}
