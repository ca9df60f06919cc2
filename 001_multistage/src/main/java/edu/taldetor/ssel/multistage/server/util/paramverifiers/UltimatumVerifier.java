package edu.taldetor.ssel.multistage.server.util.paramverifiers;

import edu.taldetor.ssel.multistage.server.util.InvalidParameterException;
import edu.taldetor.ssel.multistage.server.util.Param;
import edu.taldetor.ssel.multistage.server.util.ParamVerifier;

/**
 * Adds preloaded params for Ultimatum games
 *
 */
public class UltimatumVerifier extends ParamVerifier
{

    /**
     * Create required param fields for each ultimatum subject
     * @param groupSize the experiment group size
     */
    protected void fillGameSpecificParams(int groupSize)
    {
        // Added without a custom verify check.
        Param maxOffer = new Param("maxOffer");
	addParam(maxOffer);
    }

    /**
     * Is groupSize correct for an ultimatum game
     * @param groupSize the size of the server specified experiment
     * @return true if the groupSize is exactly 2
     * @exception InvalidParameterException if the size of groupSize is other than 2
     */
    public boolean verifyGroupSize(int groupSize) throws InvalidParameterException
    {
        // Exactly two players, matching the two player roles below.
        if ( groupSize != 2 )
            throw new InvalidParameterException("Ultimatum group size MUST be 2");
         
        return true;
    }
  
    /**
     * Role indices 0 and 1 within the group of two.
     */
    private static int SPLITTER_PLAYER = 0;
    private static int ACCEPTOR_PLAYER = 1;
}
