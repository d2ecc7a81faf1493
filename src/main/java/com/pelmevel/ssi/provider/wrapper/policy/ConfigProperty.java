package com.pelmevel.ssi.provider.wrapper.policy;

/**
 * The settings of a fail-fast policy, each read per action and index by {@link PolicyConfig}.
 */
public enum ConfigProperty {
	/**
	 * The failure percentage at or above which the action is marked as not working.
	 */
	ThresholdPercent,
	/**
	 * The length in minutes of the window of recent events that is judged.
	 */
	MonitorTimeMins,
	/**
	 * The number of events the window must hold before it is judged; below it the last that many
	 * events are judged instead.
	 */
	MinSampleCount
}
