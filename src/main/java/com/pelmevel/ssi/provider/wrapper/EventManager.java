package com.pelmevel.ssi.provider.wrapper;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ssi.logging.Notifier;
import com.pelmevel.ssi.utils.Pair;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The circuit breaker of the fail-fast wrapper, per index and action. It answers from the
 * working flags of YFS_INDEX_STATUS (through {@link DbIndexStatusManager}), so every JVM sees an
 * index switched off by any other. It counts the outcome of each call in the {@link EventStats}
 * of the index; once the failures pass the threshold of the {@link com.pelmevel.ssi.provider.wrapper.policy.PolicyManager policy},
 * it marks the action as not working in the table and raises the not-working notice. The action
 * stays off until the flag is set back to working (for instance with the manageIndexStatus
 * entity API); the statistics of an action start afresh whenever its flag changes.
 */
public class EventManager implements StatusChangeListener {
	private static YFCLogCategory cat = YFCLogCategory.instance(EventManager.class);

	/**
	 * One EventStats per index, holding the statistics of both actions.
	 */
	private final Map<String, EventStats> statsMap = new ConcurrentHashMap<String, EventStats>();
	/**
	 * Why this JVM switched an action of an index off, kept for the message of the refused calls.
	 */
	private final Map<Pair<Action, String>, String> reasons = new ConcurrentHashMap<Pair<Action, String>, String>();
	private final DbIndexStatusManager statusManager;

	/**
	 * Syncs YFS_INDEX_STATUS with the available indexes (one row each, working by default) and
	 * listens to changes of their flags.
	 */
	public EventManager() throws Exception {
		statusManager = new DbIndexStatusManager(this);
	}

	/**
	 * True while indexing of the index is marked as working.
	 */
	public boolean shouldIndex(YFSContext ctx, String index) {
		return statusManager.isIndexWorking(ctx, index);
	}

	/**
	 * True while both search and indexing of the index are marked as working: an index whose
	 * indexing keeps failing is out of date, so it is not searched either.
	 */
	public boolean shouldSearch(YFSContext ctx, String index) {
		return statusManager.isSearchAndIndexWorking(ctx, index);
	}

	/**
	 * True while search of the index is marked as working.
	 */
	public boolean isSearchWorking(YFSContext ctx, String index) {
		return statusManager.isSearchWorking(ctx, index);
	}

	/**
	 * Counts one event of the action on the index.
	 */
	public void registerEvent(YFSContext ctx, String index, Action action, Event event) {
		registerEvent(ctx, index, action, event, 1);
	}

	/**
	 * Counts eventCount events of the action on the index; a count of 0 or less counts nothing.
	 * When the failures reach the critical level, the action is marked as not working.
	 */
	public void registerEvent(YFSContext ctx, String index, Action action, Event event, int eventCount) {
		// The check comes before getStats, so no stats are made for an index with nothing to
		// count.
		if (eventCount <= 0) {
			return;
		}
		EventStats stats = getStats(index);
		String criticalReason = null;
		// One thread at a time per index, so a critical state is taken (and reset) exactly once.
		synchronized (stats) {
			stats.registerEvent(action, event, eventCount);
			if (stats.isCritical(action)) {
				criticalReason = stats.getCriticalReason(action);
				// The reset happens inside the lock, so a thread that counts next starts clean and
				// does not trip the same critical state.
				stats.reset(action);
			}
		}
		if (criticalReason != null) {
			// This runs outside the lock, so the table write and the notice do not hold up other
			// threads counting on this index.
			markNotWorking(ctx, index, action, criticalReason);
		}
	}

	private void markNotWorking(YFSContext ctx, String index, Action action, String criticalReason) {
		// The reason is stored before the flag is set, so a call refused right after already finds
		// it.
		reasons.put(new Pair<Action, String>(action, index), criticalReason);
		statusManager.setNotWorking(action, index);
		Notifier.getInstance().notifyNotWorking(ctx, action, index, criticalReason);
	}

	/**
	 * The message for a call refused because the action of the index is not working, with the
	 * reason when this JVM switched it off.
	 */
	public String getProblemString(Action action, String index) {
		// Only this JVM knows its own reasons. An index switched off elsewhere gives the message
		// without one.
		String reason = reasons.get(new Pair<Action, String>(action, index));
		StringBuilder sb = new StringBuilder();
		sb.append(action).append(" for index '").append(index).append("' is marked as not working");
		if (reason != null) {
			sb.append(": ").append(reason);
		}
		return sb.toString();
	}

	/**
	 * A flag changed in YFS_INDEX_STATUS, here or in another JVM: the statistics of the action
	 * start afresh, and a flag set back to working forgets why it was off.
	 */
	@Override
	public void notify(Action action, String index, boolean oldValue, boolean newValue) {
		cat.info(action + " for index '" + index + "' changed from " + (oldValue ? "working" : "not working")
				+ " to " + (newValue ? "working" : "not working"));
		EventStats stats = getStats(index);
		synchronized (stats) {
			stats.reset(action);
		}
		if (newValue) {
			// A switch to not working keeps any reason recorded here.
			reasons.remove(new Pair<Action, String>(action, index));
		}
	}

	private EventStats getStats(String index) {
		// The plain get serves the usual case without going through computeIfAbsent.
		EventStats stats = statsMap.get(index);
		if (stats == null) {
			// The policy of each action is read when the index is first seen.
			stats = statsMap.computeIfAbsent(index, EventStats::new);
		}
		return stats;
	}
}
