package com.pelmevel.ycp.ga.evolution;

import com.pelmevel.ycp.ga.problem.YCPGAProblem;
import com.pelmevel.ycp.ga.variable.YCPGAStrand;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

/**
 * One generation of strands of a problem, with the operators that make the next one: the best
 * strand is carried over unchanged, the rest are children of tournament-selected parents
 * (crossover, then mutation by chance). A kick shakes a stalled population: the weaker half is
 * replaced by new random strands and the stronger half, best included, is mutated.
 */
public class YCPGAPopulation {

	/** Strands drawn at random for each tournament; the fittest of them is a parent. */
	private static final int TOURNAMENT_SIZE = 3;

	/** Chance that two parents are crossed; otherwise the child starts as a copy of the first. */
	private static final double CROSSOVER_RATE = 0.9;

	/** Chance that a child is mutated. */
	private static final double MUTATION_RATE = 0.2;

	/**
	 * One unseeded generator shared by all populations, so runs differ from one another.
	 */
	private static final Random random = new Random();

	private final YCPGAProblem problem;

	private final List<YCPGAStrand> strands = new ArrayList<YCPGAStrand>();

	/** Fitness of strands, same order; each strand is scored once. */
	private final List<Double> fitness = new ArrayList<Double>();

	public YCPGAPopulation(YCPGAProblem problem) {
		this.problem = problem;
	}

	public void addIndividual(YCPGAStrand strand) {
		strands.add(strand);
		// Scored once, on entry. Fitness and strands line up by index, so every add or clear must
		// touch both lists.
		fitness.add(Double.valueOf(problem.getFitness(strand)));
	}

	/**
	 * Adds a strand built by a heuristic. It joins the population on top of the random strands
	 * (the next generation is back to the problem's size); a null from a heuristic that found
	 * nothing is skipped.
	 */
	public void addHeuristicSolution(YCPGAStrand strand) {
		if (strand != null) {
			addIndividual(strand);
		}
	}

	public int size() {
		return strands.size();
	}

	/**
	 * The fittest strand (the first of equals), or null when the population is empty.
	 */
	public YCPGAStrand getBestStrand() {
		int best = bestIndex();
		return best < 0 ? null : strands.get(best);
	}

	private int bestIndex() {
		int best = -1;
		for (int i = 0; i < strands.size(); i++) {
			// Strict comparison keeps the first of equals.
			if (best < 0 || fitness.get(i).doubleValue() > fitness.get(best).doubleValue()) {
				best = i;
			}
		}
		return best;
	}

	/**
	 * Mean fitness, 0 when the population is empty.
	 */
	public double getAvgFitness() {
		if (strands.isEmpty()) {
			return 0;
		}
		double sum = 0;
		for (Double f : fitness) {
			sum += f.doubleValue();
		}
		return sum / strands.size();
	}

	/**
	 * Makes the next generation, of the problem's population size.
	 */
	public YCPGAPopulation evolve() {
		YCPGAPopulation next = new YCPGAPopulation(problem);
		if (strands.isEmpty()) {
			return next;
		}
		int best = bestIndex();
		// Elitism: the best strand carries over with its stored fitness and is not scored again.
		next.strands.add(strands.get(best));
		next.fitness.add(fitness.get(best));
		// The next generation returns to the problem's size even when heuristic strands made this
		// one larger. With a size of 1 or less it holds only the best strand.
		while (next.size() < problem.getPopulationSize()) {
			YCPGAStrand child = select();
			if (random.nextDouble() < CROSSOVER_RATE) {
				child = child.crossover(select());
			}
			if (random.nextDouble() < MUTATION_RATE) {
				child = child.mutate();
			}
			next.addIndividual(child);
		}
		return next;
	}

	/**
	 * Replaces the weaker half with new random strands and mutates the others.
	 */
	public void kick() {
		List<Integer> order = new ArrayList<Integer>();
		for (int i = 0; i < strands.size(); i++) {
			order.add(Integer.valueOf(i));
		}
		// Indices are sorted by fitness, highest first. This must happen before the lists are
		// cleared, because the comparator reads fitness.
		Collections.sort(order, new Comparator<Integer>() {
			public int compare(Integer a, Integer b) {
				return Double.compare(fitness.get(b.intValue()).doubleValue(), fitness.get(a.intValue()).doubleValue());
			}
		});
		List<YCPGAStrand> old = new ArrayList<YCPGAStrand>(strands);
		strands.clear();
		fitness.clear();
		// Rounds up. For example, 5 strands give 3 mutated and 2 new, and 4 give 2 and 2.
		int keep = (old.size() + 1) / 2;
		for (int i = 0; i < old.size(); i++) {
			YCPGAStrand strand = old.get(order.get(i).intValue());
			// Every strand is scored again. The best strand is mutated too, so a kick can lower
			// the best fitness.
			addIndividual(i < keep ? strand.mutate() : problem.createStrand());
		}
	}

	/**
	 * Tournament selection: the fittest of a few strands drawn at random.
	 */
	private YCPGAStrand select() {
		// The population must not be empty. Draws are made with replacement, so the same strand
		// can be drawn more than once.
		int winner = random.nextInt(strands.size());
		for (int i = 1; i < TOURNAMENT_SIZE; i++) {
			int other = random.nextInt(strands.size());
			// On a tie the earlier draw stays the winner.
			if (fitness.get(other).doubleValue() > fitness.get(winner).doubleValue()) {
				winner = other;
			}
		}
		return strands.get(winner);
	}
}
