package com.pelmevel.ycp.ga.problem;

/**
 * A problem whose search must end within a wall-clock limit; the solver stops after the first
 * generation that ends past it.
 */
public interface YCPGATimeConstrainedProblem extends YCPGAProblem {

	/**
	 * The limit in minutes (fractions allowed, e.g. 1.5).
	 */
	double getMaximumTimeInMinutesToRun();
}
