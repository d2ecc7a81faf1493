package com.pelmevel.shared.ycp.wf;

/**
 * A hold on an entity, of a hold type.
 */
public interface YCPEntityHoldType {

	/** The hold type of the hold. */
	String getHold_Type();
}
