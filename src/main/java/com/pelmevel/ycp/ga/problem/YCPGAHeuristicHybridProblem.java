package com.pelmevel.ycp.ga.problem;

import com.pelmevel.ycp.ga.variable.YCPGAStrand;

/**
 * A problem that also knows heuristic solutions; they seed the initial population next to the
 * random strands.
 */
public interface YCPGAHeuristicHybridProblem extends YCPGAProblem {

	/**
	 * Strands built by the problem's heuristics; never null (an empty array when there are none).
	 */
	YCPGAStrand[] createHeuristicStrands();
}
