package com.pelmevel.shared.ycp;

/**
 * The size of a thing: its edges, volume and weight, in the units of a locale.
 */
public interface YCPDimension {

	/** The length. */
	double getLength();

	/** The width. */
	double getWidth();

	/** The height. */
	double getHeight();

	/** The volume. */
	double getVolume();

	/** The weight. */
	double getWeight();
}
