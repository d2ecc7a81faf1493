package com.pelmevel.yfc.mdm;

/**
 * A module's start-up step, run by YFSInitializer.initialize: registers the module's entity
 * APIs, beans, extension points and hooks.
 */
public interface YFCModuleInitializer {

	/**
	 * Registers what the module offers.
	 */
	void initialize();
}
