/*
 * Registers the PLDK game parameters: four display parameters with no overridden verify, plus row
 * labels, column labels and the two payoff matrices, whose verify methods cross-check
 * comma-separated entry counts. Each verify looks up the other values in allItems by the literal
 * keys rowPayoffMatrix, colPayoffMatrix, rowLabels and columnLabels. With rowLabels A,B and
 * columnLabels X,Y,Z, every check expects six entries in both the row and the column payoff
 * matrix. verifyGroupSize accepts only groups of two.
 */
package edu.taldetor.ssel.multistage.server.util.paramverifiers;

import edu.taldetor.ssel.multistage.server.util.InvalidParameterException;
import edu.taldetor.ssel.multistage.server.util.Param;
import edu.taldetor.ssel.multistage.server.util.ParamVerifier;

import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Adds preloaded params for PLDK games
 *
 */
public class PldkVerifier extends ParamVerifier
{

    /**
     * Create required param fields for each PLDK subject
     * @param groupSize the experiment group size
     */
    protected void fillGameSpecificParams(int groupSize)
    {
	// These four Params are registered with no overridden verify, so no extra rule is added for
	// them here.
	Param showPartnerHistory = new Param("showPartnerHistory");
	addParam(showPartnerHistory);
       	Param showPartnerPayoff = new Param("showPartnerPayoff");
	addParam(showPartnerPayoff);
        Param showPlayerPayoff = new Param("showPlayerPayoff");
	addParam(showPlayerPayoff);
	Param showPreviousHistory = new Param("showPreviousHistory");
	addParam(showPreviousHistory);

	Param rowLabels = new Param("rowLabels")
	{
	    public boolean verify(String labels, Hashtable allItems)
		throws InvalidParameterException
		{   
		    String rowItems = (String)allItems.get("rowPayoffMatrix");
		    String colItems = (String)allItems.get("colPayoffMatrix");
		    String colLabels = (String)allItems.get("columnLabels");
		    // The divisibility test runs first, so a row matrix of 5 entries with 2 labels fails
		    // with the multiple message before the exact count is compared.
		    int lLabels = countEntries(labels);
		    int rowNum = countEntries(rowItems);
		    if( !isMultiple(rowNum,lLabels) )
			throw new InvalidParameterException("The number of row payoffs must be a multiple of the number of row labels");
		    // The exact count is row labels times column labels; with 2 and 3 labels both matrices
		    // need 6 entries, which also passes the divisibility test.
		    int correctNum = countEntries(colLabels)*lLabels;
		    if( correctNum != countEntries(rowItems))
			throw new InvalidParameterException("The row payoff matrix does not have the proper amount of entries to match the labels");
		    if( correctNum != countEntries(colItems))
			throw new InvalidParameterException("Thw column payoff matrix does not have the proper amount of entries to match the labels");
		    return true;
		}
	    
	};
	addParam(rowLabels);
	Param colLabels = new Param("columnLabels")
	{
	    public boolean verify(String labels, Hashtable allItems)
		throws InvalidParameterException
		{   
		    String colItems = (String)allItems.get("colPayoffMatrix");
		    String rowItems = (String)allItems.get("rowPayoffMatrix");
		    String rowLabels = (String)allItems.get("rowLabels");
		    // Mirror of rowLabels with rows and columns swapped, so the same pair of counts is
		    // checked whichever label Param is verified.
		    int lLabels = countEntries(labels);
		    int colNum = countEntries(colItems);
		    if( !isMultiple(colNum,lLabels) )
			throw new InvalidParameterException("The number of column payoffs must be a multiple of the number of column labels");
		    int correctNum = countEntries(rowLabels)*lLabels;
		    if( correctNum != countEntries(rowItems))
			throw new InvalidParameterException("The row payoff matrix does not have the proper amount of entries to match the labels");
		    if( correctNum != countEntries(colItems))
			throw new InvalidParameterException("Thw column payoff matrix does not have the proper amount of entries to match the labels");
		    return true;
		}
	    
	};
	addParam(colLabels);
	Param rowPayoff = new Param("rowPayoffMatrix")
	{
	    public boolean verify(String rows, Hashtable allItems) throws InvalidParameterException
	    {
		String cols = (String)allItems.get("colPayoffMatrix");
		int numRows = countEntries(rows);
		int numCols = countEntries(cols);
		String rowLabels = (String)allItems.get("rowLabels");
		String colLabels = (String)allItems.get("columnLabels");
		// Together the two checks require the column matrix to hold exactly rowLabels times
		// columnLabels entries and the row matrix to hold that same number.
		int numPlabels = countEntries(rowLabels)*countEntries(colLabels);
		if( numPlabels != numCols )
		    throw new InvalidParameterException("The number of labels do not match correctly with the number of payoff entries");
		if( numRows != numCols )
		    throw new InvalidParameterException("The number of row entries in the payoff matrix must be EQUAL to the number of column entries in the payoff matrix");
		return true;
	    }
	};
	addParam(rowPayoff);
	Param colPayoff = new Param("colPayoffMatrix")
	{
	    public boolean verify(String cols, Hashtable allItems) throws InvalidParameterException
	    {
		String rows = (String)allItems.get("rowPayoffMatrix");
		String rowLabels = (String)allItems.get("rowLabels");
		String colLabels = (String)allItems.get("columnLabels");
		// Same two checks as rowPayoffMatrix, with the label product compared against this column
		// matrix.
		int numPlabels = countEntries(rowLabels)*countEntries(colLabels);
		int numCols = countEntries(cols);
		int numRows = countEntries(rows);
		if( numPlabels != numCols )
		    throw new InvalidParameterException("The number of labels do not match correctly with the number of payoff entries");
		if( numRows != numCols )
		    throw new InvalidParameterException("The number of row entries in the payoff matrix must be EQUAL to the number of column entries in the payoff matrix");
		return true;
	    }
	};
	addParam(colPayoff);
    }
    
    //just returns the number of elements in a comma separated list
    private int countEntries(String s)
    {
	// StringTokenizer skips empty tokens, so A,,B counts as 2 and a trailing comma adds nothing.
	StringTokenizer s1 = new StringTokenizer(s,",");
	return s1.countTokens();
    }
    //does b divide a an integral number of times?
    private boolean isMultiple(int a, int b)
    {
	// True when a is a whole multiple of b: 6 and 3 give true, 5 and 2 give false.
	if( a%b == 0 )
	    return true;
	else
	    return false;
    }

    /**
     * Is groupSize correct for a PLDK game
     * @param groupSize the size of the server specified experiment
     * @return true if the groupSize is exactly 2
     * @exception InvalidParameterException if the size of groupSize is other than 2
     */
    public boolean verifyGroupSize(int groupSize) throws InvalidParameterException
    {
	// Any size other than 2 is rejected by exception; the method never returns false.
	if ( groupSize != 2 )
	    throw new InvalidParameterException("PLDK group size MUST be 2");
        return true;
    }

    //converts comma separated list to array
    private String[] toArray(String s)
    {
	// Splits on commas with the same tokenizer rules as countEntries, so the array length equals
	// that count.
	StringTokenizer s1 = new StringTokenizer(s, ",");
	int tokenNum = s1.countTokens();
	String[] strarray = new String[tokenNum];
	for(int i=0; i<tokenNum; i++)
	{
	    strarray[i] = s1.nextToken();
        } 
        return strarray;
    }

}
