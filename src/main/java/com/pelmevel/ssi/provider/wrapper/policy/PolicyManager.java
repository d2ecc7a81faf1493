/*
 * Caches one set of monitoring thresholds for each pair of action and index, read from
 * PolicyConfig and parsed as integers. getPolicyFor builds the instance on the first request for a
 * pair and returns that same object on every later call, so callers share the values. The
 * constructor is private, so the static lookup is the only way to get an instance.
 */
package com.pelmevel.ssi.provider.wrapper.policy;

import com.pelmevel.ssi.logging.SSILogCategory;
import com.pelmevel.ssi.provider.wrapper.Action;
import com.pelmevel.ssi.utils.Pair;

import java.util.HashMap;

public class PolicyManager {
	private static final SSILogCategory log = SSILogCategory.instance(PolicyManager.class); 
	/**
	 * All three config lookups are keyed by index. A missing or non-numeric value makes parseInt
	 * throw, and the pair then gets no cached entry.
	 */
	private PolicyManager(Action a, String index) {
		criticalPercent = Integer.parseInt(PolicyConfig.getConfig(a, ConfigProperty.ThresholdPercent).get(index));
		sampleDuration = Integer.parseInt(PolicyConfig.getConfig(a, ConfigProperty.MonitorTimeMins).get(index));
		minSampleCount = Integer.parseInt(PolicyConfig.getConfig(a, ConfigProperty.MinSampleCount).get(index));
	}

	final private static HashMap<Pair<Action, String>, PolicyManager> instanceMap = new HashMap<Pair<Action, String>, PolicyManager>(); 
	public static PolicyManager getPolicyFor(Action a, String index) {
		Pair<Action, String> key = new Pair<Action, String>(a, index);
		PolicyManager retval;
		// The lock is the map itself, so every read and put on the plain HashMap is serialized.
		synchronized (instanceMap) {
			if(!instanceMap.containsKey(key)) {
				instanceMap.put(key, new PolicyManager(a, index));
			}
			retval = instanceMap.get(key);
		}
		if(log.isDebugEnabled()) {
			log.debug(" for: ", key, " returning PolicyManager instance: ", retval);
		}
		return retval;
	}	
	
	final int minSampleCount, sampleDuration, criticalPercent;
	
	public int getMinSampleCount() {
		return minSampleCount;
	}
	
	public int getSampleDuration() {
		return sampleDuration;
	}
	
	public int getCriticalPercent() {
		return criticalPercent;
	}
	
	public String toString() {
		return "minSampleCount: " + minSampleCount + " sampleDuration: " + sampleDuration + " criticalPercentage: " + criticalPercent;
	}
	
}
