package edu.taldetor.ssel.multistage.server.util.matchingservice;

/**
 * Constants used to specify the matching algorithm to use.
 */

public interface MatchingAlgorithm {
    
    /**
     * Matching algorithm constant : ZIPPER.
     */
    public static final int ZIPPER = 1;
    
    /**
     * Matching algorithm constant : RANDOM.
     */
    public static final int RANDOM = 2;
    
    /**
     * Matching algorithm constant : ROUND_ROBIN.
     */
   public static final int ROUND_ROBIN = 3;
}
