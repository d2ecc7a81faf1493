package com.pelmevel.ycp.ga.variable;

/**
 * One candidate solution of a genetic search, made by the problem that defines it. Strands are
 * treated as values: the operators return new strands and leave this one (which the solver may
 * still hold in its history) unchanged.
 */
public interface YCPGAStrand {

	/**
	 * Returns a child that mixes the genes of this strand and the given mate.
	 */
	YCPGAStrand crossover(YCPGAStrand mate);

	/**
	 * Returns a copy of this strand with a small random change.
	 */
	YCPGAStrand mutate();
}
