/*
 * Drives the genetic solver with a toy problem whose fitness is the number of true values in a
 * 10-element array, so the target fitness 10 means every bit is set. Bits supplies the crossover
 * and mutation operators, and CountOnes supplies new strands, the size limits and the scoring. One
 * test checks that the solver stops before its generation limit once the target is reached; the
 * other checks that a time limit ends a run whose target cannot be reached.
 */
package com.pelmevel.ycp.ga.evolution;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelmevel.ycp.ga.problem.YCPGAProblem;
import com.pelmevel.ycp.ga.problem.YCPGATimeConstrainedProblem;
import com.pelmevel.ycp.ga.variable.YCPGAStrand;

import org.junit.jupiter.api.Test;

import java.util.Random;

/**
 * The genetic solver on "count ones in 10 bits".
 */
class YCPGASolverTest {

	/**
	 * Unseeded, so every run takes a different path; the assertions therefore check bounds rather
	 * than exact counts.
	 */
	static final Random RND = new Random();

	/** Ten bits; one-point crossover, one-bit-flip mutation. */
	static class Bits implements YCPGAStrand {
		final boolean[] b;

		Bits(boolean[] b) {
			this.b = b;
		}

		/**
		 * Copies this strand, then overwrites positions cut..9 with the mate's bits; with cut 7,
		 * bits 0–6 come from this strand and 7–9 from the mate, and cut 0 yields a full copy of
		 * the mate. The cast requires the mate to be a Bits.
		 */
		public YCPGAStrand crossover(YCPGAStrand mate) {
			boolean[] c = b.clone();
			int cut = RND.nextInt(c.length);
			System.arraycopy(((Bits) mate).b, cut, c, cut, c.length - cut);
			return new Bits(c);
		}

		/**
		 * Works on a clone so the parent is left unchanged, and flips exactly one randomly chosen
		 * bit.
		 */
		public YCPGAStrand mutate() {
			boolean[] c = b.clone();
			int i = RND.nextInt(c.length);
			c[i] = !c[i];
			return new Bits(c);
		}
	}

	static class CountOnes implements YCPGAProblem {
		/**
		 * Counts every getFitness call, including the one the test itself makes after solve
		 * returns.
		 */
		int fitnessCalls;

		public int getPopulationSize() { return 20; }
		public int getMaxGenerationsToEvolve() { return 1000; }
		public int getMinGenerationToEvolve() { return 1000; }
		public double getTargetFitness() { return 10; }
		public double getTargetFitnessImprovementThreshold() { return 0; }

		public YCPGAStrand createStrand() {
			boolean[] b = new boolean[10];
			for (int i = 0; i < b.length; i++) {
				// Each bit is true with probability 1/4, so starting strands average 2.5 ones,
				// well short of the target of 10.
				b[i] = RND.nextInt(4) == 0;
			}
			return new Bits(b);
		}

		public double getFitness(YCPGAStrand strand) {
			fitnessCalls++;
			int n = 0;
			for (boolean x : ((Bits) strand).b) {
				n += x ? 1 : 0;
			}
			return n;
		}
	}

	@Test
	void reachesTargetBeforeMaxGenerations() {
		CountOnes p = new CountOnes();
		YCPGAStrand best = new YCPGASolver(p).solve();
		assertEquals(10, p.getFitness(best));
		// Running all 1000 generations of 20 strands would score at least 20000 strands.
		assertTrue(p.fitnessCalls < 20000, "calls " + p.fitnessCalls);
	}

	/** Target out of reach: the time limit (0.01 min = 600 ms) ends the run, not the generations. */
	@Test
	void timeLimitStops() {
		// A target of 11 is above the maximum possible 10, so only the time limit can end the run;
		// the 1 ms sleep per score makes time, not generations, the binding limit.
		class Slow extends CountOnes implements YCPGATimeConstrainedProblem {
			public double getTargetFitness() { return 11; }
			public double getMaximumTimeInMinutesToRun() { return 0.01; }
			public double getFitness(YCPGAStrand strand) {
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
				return super.getFitness(strand);
			}
		}
		long start = System.currentTimeMillis();
		YCPGAStrand best = new YCPGASolver(new Slow()).solve();
		long took = System.currentTimeMillis() - start;
		// The lower bound is the 0.01-minute limit (600 ms); the 10-second upper bound allows for
		// the generation in progress when the limit passes.
		assertTrue(took >= 600 && took < 10000, "took " + took);
		assertTrue(best instanceof Bits);
	}
}
