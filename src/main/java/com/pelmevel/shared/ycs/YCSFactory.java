package com.pelmevel.shared.ycs;

/**
 * Finds the managers of the carrier-shipping (ycs) module.
 */
public class YCSFactory {

	private static final YCSFactory INSTANCE = new YCSFactory();

	/**
	 * The single instance.
	 */
	public static YCSFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * The manager of the carrier manifests.
	 */
	public YCSManifest getYCSManifest() {
		// Each call makes a new manifest manager, so callers share no state through it.
		return new YCSManifest();
	}
}
