/*
 * A matcher that produces no grouping, since both matching methods return null; it only rejects
 * group sizes above 10, with an InvalidParameterException.
 */
package edu.taldetor.ssel.multistage.server.control.gamematchers;

import edu.taldetor.ssel.multistage.server.control.ManualMatcher;
import edu.taldetor.ssel.multistage.server.util.InvalidParameterException;

public class TestMatcher extends ManualMatcher
{

	public int[][] continueManualMatching() throws Exception
	{
		return null;
	}

	public int[][] manualMatching() throws Exception
	{
		return null;
	}
	
	public boolean verifyGroupSize(int groupSize) throws InvalidParameterException
	{
		if(groupSize>10)
			throw new InvalidParameterException("The groupSize must be no more than 10.");
		return true;
	}

}
