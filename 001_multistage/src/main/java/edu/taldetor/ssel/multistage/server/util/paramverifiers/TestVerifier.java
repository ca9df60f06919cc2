package edu.taldetor.ssel.multistage.server.util.paramverifiers;

import edu.taldetor.ssel.multistage.server.util.InvalidParameterException;
import edu.taldetor.ssel.multistage.server.util.Param;
import edu.taldetor.ssel.multistage.server.util.ParamVerifier;

import java.util.Hashtable;

/**
 * The Test verifier
 *
 */
public class TestVerifier extends ParamVerifier
{


    protected void fillGameSpecificParams(int groupSize)
    {
	// Required, but any value is accepted.
	Param stringParam = new Param("stringTestParameter")
	    {
		public boolean verify(String param, Hashtable allItems) throws InvalidParameterException
		{
		    return true;
		}
	    };
	stringParam.setRequired( true );
	addParam(stringParam);

	Param intParam = new Param("intTestParameter")
	    {
		public boolean verify(String param, Hashtable allItems)
		    throws InvalidParameterException
		{
		    // Null means the value was not supplied, which is allowed because the parameter is
		    // optional.
		    if( param == null )
			return true;

		    try
			{
			    Integer.parseInt(param);
			}
		    catch(NumberFormatException ex)
			{
			    throw new InvalidParameterException("intTestParameter must have an integer value.");
			}
		    
		    return true;
		}
	    };
	intParam.setRequired( false );
	// The default "0" passes the integer check.
	intParam.setInitialValue( "0" );
	addParam(intParam);
    }

    /**
     * Is groupSize correct for an test game
     * @param groupSize the size of the server specified experiment
     * @return true if the groupSize is no more than 30
     * @exception InvalidParameterException if the size of groupSize is more than 30
     */
    public boolean verifyGroupSize(int groupSize) throws InvalidParameterException
    {
        // Only an upper bound is checked, so 0 or a negative size passes.
        if ( groupSize > 30 )
            throw new InvalidParameterException("Test group size MUST be no more than 30");
        
        return true;
    }
}
