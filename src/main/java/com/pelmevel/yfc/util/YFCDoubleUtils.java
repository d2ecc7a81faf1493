package com.pelmevel.yfc.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Comparisons of decimal quantities that ignore differences below 0.00001.
 */
public class YFCDoubleUtils {

	private static final double EPSILON = 0.00001;

	/** a equals b within the tolerance. */
	public static boolean equals(double a, double b) {
		// Strictly below the tolerance, while greaterThan and lessThan use >=. Each pair is
		// therefore exactly one of equal, greater or less.
		return Math.abs(a - b) < EPSILON;
	}

	/** a is greater than b beyond the tolerance. */
	public static boolean greaterThan(double a, double b) {
		return a - b >= EPSILON;
	}

	/** a is greater than or equal to b. */
	public static boolean greaterThanEqualTo(double a, double b) {
		return greaterThan(a, b) || equals(a, b);
	}

	/** a is less than b beyond the tolerance. */
	public static boolean lessThan(double a, double b) {
		return b - a >= EPSILON;
	}

	/** a is less than or equal to b. */
	public static boolean lessThanEqualTo(double a, double b) {
		return lessThan(a, b) || equals(a, b);
	}

	/** Rounds half up to two decimals. */
	public static double roundOff(double d) {
		return roundOff(d, 2);
	}

	/** Rounds half up to the given number of decimals. */
	public static double roundOff(double d, int decimals) {
		// Going through Double.toString keeps the decimal as written. new BigDecimal(2.675) is
		// 2.67499…, which would round to 2.67, while "2.675" rounds to 2.68.
		return new BigDecimal(Double.toString(d)).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
	}
}
