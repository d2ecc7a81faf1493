/*
 * Solves a problem with a genetic algorithm. solve seeds a population with strands created by the
 * problem, plus heuristic strands for hybrid problems. Before each evolve step it records the
 * generation's best strand and average fitness. canStop ends the run on a time limit, on reaching
 * the target fitness, or once neither the average nor the best fitness has moved past the
 * improvement threshold over the last getMinGenerationToEvolve generations. A stalled population
 * is kicked while kicks remain, and the kick counter is instance state that solve does not reset.
 */
package com.pelmevel.ycp.ga.evolution;

import com.pelmevel.ycp.ga.problem.YCPGAHeuristicHybridProblem;
import com.pelmevel.ycp.ga.problem.YCPGAProblem;
import com.pelmevel.ycp.ga.problem.YCPGATimeConstrainedProblem;
import com.pelmevel.ycp.ga.variable.YCPGAStrand;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;

import java.util.ArrayList;
import java.util.List;

public class YCPGASolver {
    private YCPGAProblem _problem;    
	private static YFCLogCategory cat = YFCLogCategory.instance(YCPGASolver.class);
	/**
	 * Read once per solver; only "Y" in any case turns on console output, and the default is "N".
	 */
	private boolean printIntermediateResults = System.getProperty("ga.verbose.intermidiate.results","N").equalsIgnoreCase("Y");
	
    public YCPGASolver(YCPGAProblem problem){        
    	_problem = problem;
    }
    

    /**
     * Returns the best strand of the last population. If getMaxGenerationsToEvolve is zero or
     * less, the initial population is never evolved.
     */
    public YCPGAStrand solve(){    
    	
    	long startTime = System.currentTimeMillis();
    	
    	
        YCPGAPopulation population = new YCPGAPopulation(_problem);
        for (int i=0; i< _problem.getPopulationSize(); i++){
        	population.addIndividual(_problem.createStrand());
        }
        
        //If the problem is Hybrid, then add its heuristic solutions 
        // into the initial population.
        if(_problem instanceof YCPGAHeuristicHybridProblem){
        	YCPGAStrand[] strand = ((YCPGAHeuristicHybridProblem)_problem).createHeuristicStrands();
        	for(int i=0; i< strand.length; i++){
        		population.addHeuristicSolution(strand[i]);
        	}        	
        }
              
        if (printIntermediateResults){
        	System.out.println("Max Population Size"+_problem.getPopulationSize());
        }
        
        List bestHistoricalStrands = new ArrayList(_problem.getMaxGenerationsToEvolve());
        List historicalFitnessAverage = new ArrayList(_problem.getMaxGenerationsToEvolve());
        
        for (int generationIndex = 0; 
        	 generationIndex < _problem.getMaxGenerationsToEvolve(); generationIndex++){
        	
        	// History is taken before evolving, so when canStop runs it holds generationIndex + 1
        	// entries while the population is one generation ahead of the newest entry.
        	bestHistoricalStrands.add(population.getBestStrand());
        	historicalFitnessAverage.add(new Double(population.getAvgFitness()));
        	
            // evolve returns a new population object, and any kick in canStop acts on this new
            // object.
            population = population.evolve();        
            
            YCPGAStrand strand = population.getBestStrand();
            if (cat.isDebugEnabled()){
            	if (YFCLogUtil.isDebugEnabled()){
            		cat.debug("\n---------------------------------------------------------------");
            		cat.debug("\nPopSize:"+population.size()+" Gen #"+generationIndex);
            		cat.debug("\nAvgFitness   :"+population.getAvgFitness());
            		cat.debug("\nBest Fitness :"+_problem.getFitness(strand));
            		cat.debug("\nBest Strand  :"+strand);
             	}
                cat.debug("\n--------------------------------------------------------------");
            }
            
            if (printIntermediateResults){
            	System.out.println("---------------------------------------------------------------");
            	System.out.println("PopSize:"+population.size()+" Gen #"+generationIndex);
        		System.out.println("AvgFitness   :"+population.getAvgFitness());
        		System.out.println("Best Fitness :"+_problem.getFitness(strand));
        		System.out.println("Best Strand  :"+strand);
        		System.out.println("--------------------------------------------------------------");
            }
            
            if ( canStop(population, bestHistoricalStrands, historicalFitnessAverage,startTime)){
               break;
            }
           
        }//end of evolution loop
        return population.getBestStrand();
    }

    /**
     * Compares against the entry minGen places from the end, e.g. minGen 3 and size 5 give index
     * 2; canStop checks size first so the index is not negative. Only a gain between 0 and the
     * threshold, inclusive, counts as stalled; a drop counts as scope. With threshold 0.01 and a
     * past average of 0.50, a current 0.505 returns false and 0.48 returns true.
     */
    private boolean hasScopeForAverageFitnessImprovement(List historicalFitnessAverage, double currentAverage)
    {   
    	int minGen = _problem.getMinGenerationToEvolve();
        int historySize = historicalFitnessAverage.size();
            
        Double fitnessBeforeNGeneration 
                   = (Double)historicalFitnessAverage.get(historySize - minGen); 
        double improvement = currentAverage - fitnessBeforeNGeneration.doubleValue();
        if (improvement >= 0
            && improvement 
            	<= _problem.getTargetFitnessImprovementThreshold()){
            return false;
        }else{
        	return true;
        }        
    }
    
    /**
     * Same rule as the average check, but it recomputes the fitness of the recorded best strand
     * through the problem.
     */
    private boolean hasScopeForBestFitnessImprovement(List bestHistoricalStrands, YCPGAStrand currentBest){
    	double currentFitness = _problem.getFitness(currentBest);
    	
    	int minGen = _problem.getMinGenerationToEvolve();
        int historySize = bestHistoricalStrands.size();
             
        YCPGAStrand aFitStrandNGenerationsAgo 
                   = (YCPGAStrand)bestHistoricalStrands.get(historySize - minGen); 
        double improvement = currentFitness - _problem.getFitness(aFitStrandNGenerationsAgo);        
        if (improvement >= 0
            && improvement 
            	   <= _problem.getTargetFitnessImprovementThreshold()){
            return false;
        }else{
        	return true;
        }              
    }

    /**
     * Checks run in this order: time limit, target reached, near target, enough history, average
     * progress, best progress, then kicks.
     */
    private boolean canStop(YCPGAPopulation newpopulation, 
                           List bestHistoricalStrands,
                           List historicalFitnessAverage,
                           long startTime){
    	
    	if (_problem instanceof YCPGATimeConstrainedProblem){
    		double maxTimeInMinutes = ((YCPGATimeConstrainedProblem)_problem).getMaximumTimeInMinutesToRun();
    		// Example: 0.5 minutes becomes 30000 ms, compared against elapsed wall-clock time
    		// since solve started.
    		double maxTimeInMilliseconds = maxTimeInMinutes * 60 * 1000;
    		long currentTimeElapsed = System.currentTimeMillis() - startTime;
    		if (currentTimeElapsed >= maxTimeInMilliseconds){
    			return true;
    		}
    	}
    	
        YCPGAStrand newsolution = newpopulation.getBestStrand();
        
        if (_problem.getFitness(newsolution) >= _problem.getTargetFitness()) return true;
        
        //if best fits difference is within threshold, we can stop!
        if(_problem.getTargetFitness() - _problem.getFitness(newsolution)
        					<= _problem.getTargetFitnessImprovementThreshold()){
        	return true;
        }
   
        if (historicalFitnessAverage.size() < _problem.getMinGenerationToEvolve()) return false;
        if (bestHistoricalStrands.size() < _problem.getMinGenerationToEvolve()) return false;

        if (hasScopeForAverageFitnessImprovement(historicalFitnessAverage,newpopulation.getAvgFitness())){
            return false;
        }
        
        if (hasScopeForBestFitnessImprovement(bestHistoricalStrands,newsolution)){
        	return false;
        }
        
        //Is not improving after consecutive N generation then kick the population
        //Check if the population has any more kicks left.
        if (getNumKicksLeft() > 0){
        	// The counter drops before the kick, and returning false lets the loop continue with
        	// the kicked population.
        	numKicksLeft--;
        	cat.debug("Population kicked");
        	if (printIntermediateResults){
        		// The history size minus one is the index of the generation that has just been
        		// evolved.
        		System.out.println("Population Kicked! at generation "+ (bestHistoricalStrands.size()-1));
        	}
        	newpopulation.kick();
        	return false;
        }
       
        // Reached only when both fitness measures are stalled and no kicks remain.
        return true;
    }
    
    /**
     * Starts at 3 and is not reset by solve. Setting it to 0 before solve makes the first stall
     * end the run.
     */
    private int numKicksLeft = 3;
    
    public int getNumKicksLeft() {
		return numKicksLeft;
	}


	public void setNumKicksLeft(int numKicksLeft) {
		this.numKicksLeft = numKicksLeft;
	}
}
