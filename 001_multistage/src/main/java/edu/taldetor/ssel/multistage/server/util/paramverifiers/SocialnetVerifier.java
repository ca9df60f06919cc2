/*
 * Registers a revealnet flag and one network Param per player, named socialnet.i.net, whose verify
 * parses a list of (id, value) pairs and rejects ids at or above the group size or equal to the
 * player's own index. getIdsValues does the parsing for every player's check. verifyGroupSize
 * requires at least two players.
 */
package edu.taldetor.ssel.multistage.server.util.paramverifiers;

import edu.taldetor.ssel.multistage.server.util.InvalidParameterException;
import edu.taldetor.ssel.multistage.server.util.Param;
import edu.taldetor.ssel.multistage.server.util.ParamVerifier;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Adds preloaded params for Social Networks
 */
public class SocialnetVerifier extends ParamVerifier{
    
    /**
     * Create required param fields for each social network subject
     * @param groupSize the experiment group size
     */
    protected void fillGameSpecificParams(int groupSize)
    {
       	Param revealNet = new Param("revealnet", true);
	revealNet.setLabel("Reveal Network");
        revealNet.setInitialValue("true");
	addParam(revealNet);

	for(int i=0; i<groupSize; i++)
	{
	    // Copied into final locals because the anonymous Param can read only final local
	    // variables, and the loop's i keeps changing.
	    final int playerNum = i;
	    final int gsize = groupSize;
	    Param net = new Param("socialnet."+i+".net", true)
	    {
		public boolean verify(String rows, Hashtable allItems) throws InvalidParameterException
		{
		    try
		    {
			// Any failure here, including the two checks below, is rethrown as
			// InvalidParameterException with the same message.
			Vector vect = getIdsValues(rows);
			int[] ids = (int[])vect.get(0);
			int[] values = (int[])vect.get(1);
			for(int i=0; i<ids.length; i++)
			{
			    // players are numbered 0 .. gsize-1
			    if(ids[i]>=gsize)
				throw new InvalidParameterException("Invalid ID given in network: there is no player " + ids[i] + " in a group size of "+gsize);
			    if(ids[i] == playerNum)
				throw new InvalidParameterException("Player " + playerNum + " cannot reward his/her self"); 
			}
			return true;
		    }
		    catch(Exception e)
		    {
			throw new InvalidParameterException(e.getMessage());
		    }
		}
	    };
	    net.setLabel("Player "+i+" Network");
	    net.setInitialValue("(Id, Value), ...");
	    addParam(net);
	}
    }
    
    private Vector getIdsValues(String s1) throws InvalidParameterException
    {
	try
	{
	    // Splits on opening parentheses, then takes the first two numbers of each piece: (1, 5),
	    // (2, 3) gives ids 1 and 2 with values 5 and 3.
	    StringTokenizer tok = new StringTokenizer(s1, "(");
	    // An empty string yields zero pairs, and that network passes verification.
	    int numIds = tok.countTokens();
	    int[] ids = new int[numIds];
	    int[] values = new int[numIds];
	    for(int i=0; i<numIds; i++)
	    {
		String leftParen = tok.nextToken();
		StringTokenizer numberTok = new StringTokenizer(leftParen, ", )");
		ids[i] = Integer.parseInt(numberTok.nextToken());
		values[i] = Integer.parseInt(numberTok.nextToken());
	    }
	    Vector vect = new Vector();
	    if(ids.length == values.length)
	    {
		vect.add(ids);
		vect.add(values);
	    }
	    else
		throw new Exception();
	    return vect;
	}
	catch(Exception e)
        {
	    // Any parse problem, such as a missing or non-numeric number, ends up with this one
	    // message.
	    throw new InvalidParameterException("The Network string is improperly formatted");
        }
	
    }

    public String getLetter(int player)
    {
	// Maps a player to a repeated capital letter: 0 gives A, 25 gives Z, and 27 gives BB, since
	// 27%26 is 1 and 27/26 is 1.
	int charIndex = 65+ (player%26);
	int numLetters = 1+ (player/26);
	char letter = (char) charIndex;
	String letters = "";
	for(int i=0; i<numLetters; i++)
	    letters += letter;
	return letters;
    }

    /**
     * Is groupSize correct for a Social Networks game
     * @param groupSize the size of the server specified experiment
     * @return true if the groupSize is at least 2
     * @exception InvalidParameterException if the size of groupSize is less than 2
     */
    public boolean verifyGroupSize(int groupSize) throws InvalidParameterException
    {
        if ( groupSize < 2 )
            throw new InvalidParameterException("Social Networks group size must be greater than 1");
         
        return true;
    }
  

}
