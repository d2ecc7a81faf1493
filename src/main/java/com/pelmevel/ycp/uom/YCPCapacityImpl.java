package com.pelmevel.ycp.uom;

import com.pelmevel.shared.ycp.YCPCapacity;
import com.pelmevel.shared.ycp.YCPDimension;
import com.pelmevel.yfc.util.YFCLocale;

/**
 * A capacity in the units of a locale: a dimension whose weight is the weight already held, with
 * the most weight it can hold. Edges that are not given are unbounded (infinite), unless they are
 * derived from the volume, when each edge is the cube root of the volume.
 */
public class YCPCapacityImpl extends YCPDimensionImpl implements YCPCapacity {

	private double maxWeight;

	/**
	 * An empty capacity of size 0 in the default locale.
	 */
	public YCPCapacityImpl() {
		// Unlike the other constructors, this one gives edges of 0, not unbounded edges.
		this(YFCLocale.getDefaultLocale(), 0d, 0d, 0d, 0d, 0d, 0d);
	}

	/**
	 * The capacity of a space of the given dimension: its edges and volume, holding nothing yet,
	 * and as much weight as the dimension's weight. A capacity is copied as it is.
	 */
	public YCPCapacityImpl(YCPDimension dim) {
		// From a plain dimension the held weight starts at 0 and its weight becomes the maximum; a
		// capacity keeps both of its weights.
		this(localeOf(dim), dim.getLength(), dim.getWidth(), dim.getHeight(), dim.getVolume(),
				dim instanceof YCPCapacity ? dim.getWeight() : 0d,
				dim instanceof YCPCapacity ? ((YCPCapacity) dim).getMax_Weight() : dim.getWeight());
	}

	/**
	 * A capacity known by its volume, held weight and maximum weight; its edges are unbounded.
	 */
	public YCPCapacityImpl(YFCLocale oLocale, double dCapacity, double dWeight, double dMaxWeight) {
		this(oLocale, dCapacity, dWeight, dMaxWeight, false);
	}

	/**
	 * A capacity known by its volume, held weight and maximum weight; with bDeriveDimensions, a
	 * cube of that volume, otherwise with unbounded edges.
	 */
	public YCPCapacityImpl(YFCLocale oLocale, double dCapacity, double dWeight, double dMaxWeight, boolean bDeriveDimensions) {
		// With derivation a volume of 8 gives edges of 2; without it each edge is positive
		// infinity.
		this(oLocale, bDeriveDimensions ? Math.cbrt(dCapacity) : Double.POSITIVE_INFINITY,
				bDeriveDimensions ? Math.cbrt(dCapacity) : Double.POSITIVE_INFINITY,
				bDeriveDimensions ? Math.cbrt(dCapacity) : Double.POSITIVE_INFINITY, dCapacity, dWeight, dMaxWeight);
	}

	/**
	 * A capacity by its edges, held weight and maximum weight; the volume is the product of the
	 * edges.
	 */
	public YCPCapacityImpl(YFCLocale oLocale, double dLength, double dWidth, double dHeight, double dWeight, double dMaxWeight) {
		// The volume is worked out from the edges, for example 2 × 3 × 4 = 24.
		this(oLocale, dLength, dWidth, dHeight, dLength * dWidth * dHeight, dWeight, dMaxWeight);
	}

	/**
	 * A capacity with every value given.
	 */
	public YCPCapacityImpl(YFCLocale oLocale, double dLength, double dWidth, double dHeight, double dVolume, double dWeight,
			double dMaxWeight) {
		super(oLocale, dLength, dWidth, dHeight, dVolume, dWeight);
		// The maximum weight is stored as given, with no check against the held weight.
		this.maxWeight = dMaxWeight;
	}

	public double getMax_Weight() {
		return maxWeight;
	}

	public String toString() {
		return super.toString() + " MaxWt=" + maxWeight;
	}
}
