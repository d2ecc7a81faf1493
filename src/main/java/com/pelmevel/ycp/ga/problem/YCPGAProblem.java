package com.pelmevel.ycp.ga.problem;

import com.pelmevel.ycp.ga.variable.YCPGAStrand;

/**
 * A problem solved by the genetic search: it makes random strands, scores them (higher is better,
 * growing toward the target) and sets the size and stop rules of the search.
 */
public interface YCPGAProblem {

	/**
	 * Number of strands in each generation.
	 */
	int getPopulationSize();

	/**
	 * A new random strand for the initial population and for kicks.
	 */
	YCPGAStrand createStrand();

	/**
	 * Upper bound on the number of generations.
	 */
	int getMaxGenerationsToEvolve();

	/**
	 * Width of the window (in generations) over which lack of improvement is judged; at least 1.
	 */
	int getMinGenerationToEvolve();

	/**
	 * Fitness of the strand; higher is better.
	 */
	double getFitness(YCPGAStrand strand);

	/**
	 * Fitness at which the search stops.
	 */
	double getTargetFitness();

	/**
	 * Gains up to this amount count as no improvement; also how close to the target is close enough.
	 */
	double getTargetFitnessImprovementThreshold();
}
