/*
 * Validates the voting game's configuration strings for a given group size by registering one
 * Param verifier per setting. Each verifier throws InvalidParameterException with a user-facing
 * message, or returns true. The checks are chained through two fields: the useCommonNPBonus
 * verifier records its choice in useCommonNP, and the nonParticipationBonus and distribution
 * verifiers read it to decide whether they apply. The distribution verifier in turn records the
 * chosen distribution in distributionType for the distributionParams verifier, so results depend
 * on these verifiers running in the order they are added. A separate check rejects a single-player
 * group.
 */
package edu.taldetor.ssel.multistage.server.util.paramverifiers;

import edu.taldetor.ssel.multistage.server.util.InvalidParameterException;
import edu.taldetor.ssel.multistage.server.util.Param;
import edu.taldetor.ssel.multistage.server.util.ParamVerifier;

import java.util.Hashtable;
import java.util.StringTokenizer;

/*

PRESUMPTIONS:

number in majority b/w 1 and group size


required params : majoritySize,winPayoff,lossPayoff,tiePayoff,useCommonNPBonus

nparams : nonparticipationBonus (only if useCommonNPBonus = true)

distribution (only if useCommonNPBonus = false)

distributionParams (only if a distribution is used)

*/


public class VoterVerifier extends ParamVerifier {

    /**
     * Set only by the useCommonNPBonus verifier. It is false until that verifier runs, which makes
     * nonParticipationBonus optional and distribution required.
     */
    private boolean useCommonNP;
    /**
     * Holds one of the four static codes below. It is reset to NO_DISTRIBUTION_USED each time the
     * params are filled and is changed only by the distribution verifier.
     */
    private int distributionType;

    protected void fillGameSpecificParams(final int groupSize) {

    	final int gsize = groupSize;

		Param majoritySize = new Param("majoritySize") {
		    public boolean verify(String value, Hashtable allValues) throws InvalidParameterException {
			if(value == null) { throw new InvalidParameterException("Majority group size must be specified (majoritySize)"); }
                 	else if(!isInt(value)) { throw new InvalidParameterException("Majority size must be specified as an integer"); }
                 	else {
			    // Accepts 1 through gsize inclusive: with gsize 5, "5" passes, while "6" and "0"
			    // throw.
			    int size = Integer.parseInt(value);
			    if(size > gsize) { throw new InvalidParameterException("The majority party size must be less than the group size"); }
			    else if(size <= 0) { throw new InvalidParameterException("The majority party size must be greater than zero"); }
			    else { return true; }
			}

		    }
		};
		addParam(majoritySize);

                // The three payoffs are each checked only for presence and float form; no range or
                // ordering among win, loss and tie is enforced.
                Param winPayoff = new Param("winPayoff") {
                    public boolean verify(String value, Hashtable allValues) throws InvalidParameterException {
                        if(value == null) { throw new InvalidParameterException("Win payoff must be specified (winPayoff)"); }
                        else if(!isFloat(value)) { throw new InvalidParameterException("Win payoff must be specified as a float (number) value"); }
                        else { return true; }
                    }
                };
                addParam(winPayoff);
		Param lossPayoff = new Param("lossPayoff") {
                    public boolean verify(String value, Hashtable allValues) throws InvalidParameterException {
                        if(value == null) { throw new InvalidParameterException("Loss payoff must be specified (lossPayoff)"); }
                        else if(!isFloat(value)) { throw new InvalidParameterException("Loss payoff must be specified as a float (number) value"); }
                        else { return true; }
                    }
                };
                addParam(lossPayoff);
		Param tiePayoff = new Param("tiePayoff") {
                    public boolean verify(String value, Hashtable allValues) throws InvalidParameterException {
                        if(value == null) { throw new InvalidParameterException("Tie payoff must be specified (tiePayoff)"); }
                        else if(!isFloat(value)) { throw new InvalidParameterException("Tie payoff must be specified as a float (number) value"); }
                        else { return true; }
                    }
                };
                addParam(tiePayoff);
                Param useCommonNPBonus = new Param("useCommonNPBonus") {
                    public boolean verify(String value, Hashtable allValues) throws InvalidParameterException {
                        // Any value isBoolean rejects throws here. Only the exact string "true"
                        // turns the common bonus on, and any other accepted value leaves it off.
                        if(!isBoolean(value)) { throw new InvalidParameterException("The common NP bonus parameter must be set to either 'true' or 'false'"); }
			else {
				if(value.equals("true")) { useCommonNP = true; }
				else { useCommonNP = false; }
				return true;
			}
                    }
                };
                addParam(useCommonNPBonus);
                Param nonPartBonus = new Param("nonParticipationBonus") {
                    public boolean verify(String value, Hashtable allValues) throws InvalidParameterException {
                        // Skipped entirely when the common bonus is off, so a value given in that
                        // case is not checked at all.
                        if(!useCommonNP) { return true; }
			else {
                                // The bonus must be an integer here, unlike the float payoffs.
                                if(value == null) { throw new InvalidParameterException("Non participation bonus must be specified if useCommonNPBonus is set to true"); }
                                else if(!isInt(value)) { throw new InvalidParameterException("Non participation bonus must be specified as an integer"); }
                                else { return true; }
			}
                    }
                };
                addParam(nonPartBonus);
                // Reset before the distribution verifier is created so a previous fill's choice
                // cannot carry over. It stays at this code whenever the common bonus is used.
                distributionType = NO_DISTRIBUTION_USED;
		Param distribution = new Param("distribution") {
                    public boolean verify(String value, Hashtable allValues) throws InvalidParameterException {
                        // With the common bonus on, the distribution is ignored and
                        // distributionType keeps its reset code, which in turn makes
                        // distributionParams optional.
                        if(useCommonNP) { return true; }
			else {
                                // Matching is case-insensitive, so "Normal" and "UNIFORM" are
                                // accepted.
                                if(value == null) { throw new InvalidParameterException("A distribution type (binomial, uniform, or normal) must be specified if useCommonNPBonus is set to false"); }
				else if(!value.equalsIgnoreCase("binomial") && !value.equalsIgnoreCase("uniform") && !value.equalsIgnoreCase("normal")) {
					throw new InvalidParameterException("The distribution type must be equal to 'uniform', 'binomial', or 'normal'");	
				}
				else {
					// After the check above, exactly one of these three tests can match, mapping
					// the name to its code.
					if(value.equalsIgnoreCase("binomial")) { distributionType = BINOMIAL_DISTRIBUTION; }
					if(value.equalsIgnoreCase("uniform")) { distributionType = UNIFORM_DISTRIBUTION; }
					if(value.equalsIgnoreCase("normal"))  { distributionType = NORMAL_DISTRIBUTION;  }
					return true;
				}
			}
                    }
                };
                addParam(distribution);

		Param distParams = new Param("distributionParams") {
                    public boolean verify(String value, Hashtable allValues) throws InvalidParameterException {
                        // Depends on the distribution verifier having set distributionType; with
                        // no distribution, any value, including none, passes.
                        if(distributionType == NO_DISTRIBUTION_USED) { return true; }
			else {
				if(value == null) { throw new InvalidParameterException("Distribution parameters must be specified if using a distribution"); }
				else {
					try {
						double[] params=null;
						// Splits on commas and parses each token as a double, e.g. "0.5,10" gives
						// {0.5, 10.0}. A non-numeric token such as "a" throws
						// NumberFormatException, which becomes the format error below. The count
						// of values is not checked against the distribution, an empty string
						// yields no tokens and passes, and the parsed values serve only this
						// check.
						StringTokenizer st = new StringTokenizer(value,",");
						params = new double[st.countTokens()];
						for(int i=0;i<params.length;i++) {
							params[i] = Double.parseDouble(st.nextToken());
						}
					} catch(Exception e) {
						throw new InvalidParameterException("Error parsing the distribution params. Make sure they are in the proper (comma-separated) format");
					}
					return true;
				}	
			} 
                    }
                };
                addParam(distParams);
	}
       	public boolean verifyGroupSize(int groupSize) throws InvalidParameterException {
        	// Only a group of exactly one is rejected here; the majority size check separately
        	// bounds its own value by the group size.
        	if(groupSize == 1) {
			throw new InvalidParameterException("This game requires more than one player");
		}
		return true;
       	}
	/**
	 * Codes stored in distributionType; they only need to be distinct from one another.
	 */
	private static int NO_DISTRIBUTION_USED = 0;
	private static int UNIFORM_DISTRIBUTION = 1;
	private static int BINOMIAL_DISTRIBUTION = 2;
	private static int NORMAL_DISTRIBUTION  = 3;
}
