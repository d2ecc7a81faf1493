/*
 * Tracks success and failure events per Action for one index and decides when an action becomes
 * critical. For each action, the constructor builds a PreviousXEvents sized by the policy's
 * minimum sample count and a TimedEventCounter over the policy's sample duration. Each
 * registerEvent feeds both trackers and then re-validates that action. A critical reason is only
 * ever added by validate, and only reset removes it, so an action stays critical until reset.
 */
package com.pelmevel.ssi.provider.wrapper;

import com.pelmevel.ssi.logging.SSILogCategory;
import com.pelmevel.ssi.provider.wrapper.policy.PolicyManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EventStats {

    private static final SSILogCategory log = SSILogCategory.instance(EventStats.class);

    /**
     * These two maps are filled only in the constructor and only read afterwards. Counts change
     * inside the tracker objects they hold.
     */
    private HashMap<Action, PreviousXEvents> prevxMap = new HashMap<Action, PreviousXEvents>();
    private HashMap<Action, TimedEventCounter> counterMap = new HashMap<Action, TimedEventCounter>();
    private Map<Action, String> criticalReason = new ConcurrentHashMap<Action, String>();

    final String index;
    
    public EventStats(String index) {
        this.index = index;
        for (Action action : Action.values()) {
            PolicyManager policy = PolicyManager.getPolicyFor(action, index);
            prevxMap.put(action, new PreviousXEvents(policy.getMinSampleCount()));
            counterMap.put(action, new TimedEventCounter(policy.getSampleDuration()));
        }
    }

    public void registerEvent(Action action, Event event, int eventCount) {
        if(log.isDebugEnabled()) log.debug("registering event: ", ", ", action, ", ", event, ", ", eventCount);
        prevxMap.get(action).registerEvent(event, eventCount);
        counterMap.get(action).registerEvent(event, eventCount);
        validate(action);
    }

    /**
     * When the timed counter holds at least min-sample-count samples, only its failure percent is
     * judged. Otherwise the last-X tracker is used, if it is valid. For example, with a minimum of
     * 10, a critical percent of 50 and a counter reporting 12 samples at 50%, the action is marked
     * critical. With 4 samples, the prevx figures decide instead.
     */
    private void validate(Action action) {
        PolicyManager policy = PolicyManager.getPolicyFor(action, index);
        int criticalPercent = policy.getCriticalPercent();
        TimedEventCounter counter = counterMap.get(action);
        PreviousXEvents prevx = prevxMap.get(action);
        if(log.isDebugEnabled()) log.debug("Current state");
        if(log.isDebugEnabled()) log.debug("Counter: ", counter);
        if(log.isDebugEnabled()) log.debug("PrevX: ", prevx);

        // If the counter has enough samples but is below the threshold, prevx is not consulted at
        // all.
        if (counter.getSampleCount() >= policy.getMinSampleCount()) {
            if(log.isDebugEnabled()) log.debug(" sample count, ", counter.getSampleCount(), ", greater than min-sample-count, ", policy.getMinSampleCount());
            if (counter.getPercentFailure() >= criticalPercent) {
                if(log.isDebugEnabled()) log.debug(" counter, percentage critical: ", counter.getPercentFailure());

                markCritical(action, counter.getPercentFailure() + "% failure in the last " + policy.getSampleDuration() 
                        + " minutes among " + counter.getSampleCount() + " attempts for " + action);
                return ;
            }
        }
        else if (prevx.isValid() && prevx.getPercentFailure() >= policy.getCriticalPercent()) { 
            if(log.isDebugEnabled()) log.debug(" prevx, percentage critical: ", prevx.getPercentFailure());
            markCritical(action, prevx.getPercentFailure() + "% failure among "+ prevx.getSampleCount() +" attempts for " + action);
            return;
        }
    }

    /**
     * A later call overwrites the reason, so the newest message is the one reported.
     */
    private void markCritical(Action action, String reason) {
        if(log.isDebugEnabled()) log.debug("Registering critical state for action: ", action, " with reason: ", reason);
        criticalReason.put(action, reason);
    }

    public boolean isCritical(Action action) {
        return criticalReason.get(action) != null;
    }
    
    public String getCriticalReason(Action action) {
        return criticalReason.get(action);
    }

    /**
     * Clears both trackers as well as the reason, so the action must build up fresh samples before
     * it can turn critical again.
     */
    public void reset(Action action) {
        prevxMap.get(action).reset();
        counterMap.get(action).reset();
        criticalReason.remove(action);
    }

}
