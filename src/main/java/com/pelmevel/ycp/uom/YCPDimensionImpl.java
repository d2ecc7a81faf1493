package com.pelmevel.ycp.uom;

import com.pelmevel.shared.ycp.YCPDimension;
import com.pelmevel.yfc.util.YFCLocale;

/**
 * A dimension in the units of a locale. Edges that are not given are 0, unless they are
 * derived from the volume, when each edge is the cube root of the volume; the volume that is not
 * given is the product of the edges.
 */
public class YCPDimensionImpl implements YCPDimension {

	private YFCLocale locale;
	private double length;
	private double width;
	private double height;
	private double volume;
	private double weight;

	/**
	 * A dimension of size 0 in the default locale.
	 */
	public YCPDimensionImpl() {
		// Every value is 0, including the volume.
		this(YFCLocale.getDefaultLocale(), 0d, 0d, 0d, 0d, 0d);
	}

	/**
	 * A copy of another dimension.
	 */
	public YCPDimensionImpl(YCPDimension dim) {
		// The volume is copied as it is rather than worked out again from the edges.
		this(localeOf(dim), dim.getLength(), dim.getWidth(), dim.getHeight(), dim.getVolume(), dim.getWeight());
	}

	/**
	 * A dimension known by its volume and weight only; its edges are 0.
	 */
	public YCPDimensionImpl(YFCLocale oLocale, double dVolume, double dWeight) {
		// Without derivation the edges are 0 here, while a capacity would make them unbounded.
		this(oLocale, dVolume, dWeight, false);
	}

	/**
	 * A dimension known by its volume and weight; with bDeriveDimensions, a cube of that volume.
	 */
	public YCPDimensionImpl(YFCLocale oLocale, double dVolume, double dWeight, boolean bDeriveDimensions) {
		// With derivation a volume of 27 gives three edges of 3; without it each edge is 0.
		this(oLocale, bDeriveDimensions ? Math.cbrt(dVolume) : 0d, bDeriveDimensions ? Math.cbrt(dVolume) : 0d,
				bDeriveDimensions ? Math.cbrt(dVolume) : 0d, dVolume, dWeight);
	}

	/**
	 * A dimension by its edges and weight; the volume is their product.
	 */
	public YCPDimensionImpl(YFCLocale oLocale, double dLength, double dWidth, double dHeight, double dWeight) {
		// The volume is the product of the edges, for example 2 × 3 × 4 = 24.
		this(oLocale, dLength, dWidth, dHeight, dLength * dWidth * dHeight, dWeight);
	}

	/**
	 * A dimension with every value given.
	 */
	public YCPDimensionImpl(YFCLocale oLocale, double dLength, double dWidth, double dHeight, double dVolume, double dWeight) {
		this.locale = oLocale;
		this.length = dLength;
		this.width = dWidth;
		this.height = dHeight;
		this.volume = dVolume;
		this.weight = dWeight;
	}

	/**
	 * The locale of a dimension, or the default locale when it does not say.
	 */
	protected static YFCLocale localeOf(YCPDimension dim) {
		// Only this class carries a locale, so any other dimension is taken to be in the default
		// locale.
		return dim instanceof YCPDimensionImpl ? ((YCPDimensionImpl) dim).getLocale() : YFCLocale.getDefaultLocale();
	}

	/** The locale whose units the values are in. */
	public YFCLocale getLocale() {
		return locale;
	}

	public double getLength() {
		return length;
	}

	public double getWidth() {
		return width;
	}

	public double getHeight() {
		return height;
	}

	public double getVolume() {
		return volume;
	}

	public double getWeight() {
		return weight;
	}

	public String toString() {
		return "L=" + length + " W=" + width + " H=" + height + " Vol=" + volume + " Wt=" + weight;
	}
}
