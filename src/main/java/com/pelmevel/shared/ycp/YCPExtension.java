package com.pelmevel.shared.ycp;

/**
 * An extension registered at an extension point; called with the point's context object when
 * the point is reached.
 */
public interface YCPExtension {

	/**
	 * Does the extension's work for the given point and context.
	 */
	void contribute(YFSContext ctx, String extensionPoint, Object context);
}
