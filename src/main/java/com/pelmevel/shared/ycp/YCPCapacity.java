package com.pelmevel.shared.ycp;

/**
 * A space that things are put into: its edges and volume, the weight it already holds, and the
 * most weight it can hold.
 */
public interface YCPCapacity extends YCPDimension {

	/** The most weight the space can hold. */
	double getMax_Weight();
}
