package edu.taldetor.ssel.multistage.server.control;

import edu.taldetor.ssel.multistage.server.util.InvalidParameterException;
import edu.taldetor.ssel.multistage.shared.data.Information;
import edu.taldetor.ssel.multistage.shared.network.GameRequest;
import edu.taldetor.ssel.multistage.shared.network.MSConstants;
import edu.taldetor.ssel.multistage.shared.network.Request;
import edu.taldetor.ssel.multistage.shared.network.RequestPacket;

import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Category;

/**
 * Base for matchers that build groups from client answers. initialize() must run before
 * askQuestions, reauthenticate or any output method, since it creates lastRequest and both output
 * tables.
 */
public abstract class ManualMatcher extends ServerVariables implements MSConstants{
    public void initialize(){
	lastRequest = new Request[clients.size()];
	matchOutput = new Hashtable();
	clientOutput = new Hashtable();
    }

    /**
     * Prints the first grouping, then N-1 continued groupings; an N of 1 or less prints only the
     * first.
     */
    public void test(int N){
	try{
	    System.out.println(toString(manualMatching()));
	    for(int i=1;i<N;i+=1){
		System.out.println(toString(continueManualMatching()));
	    }
	}
	catch(Exception e){
	    System.out.println("Test Failed " + MSConstants.newline + e);
	    e.printStackTrace();
	}
    }

    public Vector getMatchOutput(int match){
	Vector moutput = (Vector) matchOutput.get(new Integer(match));
	if(moutput == null){
	    return new Vector();
	}
	return moutput;
    }

    public abstract boolean verifyGroupSize(int groupSize) throws InvalidParameterException;
    // Returns a two-dimensional array of group numbers. The first index indicates the group and the second dimension determines the player number.
    public abstract int[][] manualMatching()throws java.lang.Exception;
    public abstract int[][] continueManualMatching() throws Exception;

    // This is to centralize a way to randomly assign players in an equal number of categories to groups
    protected int[][] assignCategorizedGroups(Vector[] categories){
	try{
	    int numGroups = clients.size()/groupSize;
	    int[][] groups = new int[numGroups][groupSize];
	    Vector[] players = new Vector[categories.length];
	    for(int i=0;i<categories.length; i+=1){
		players[i] = new Vector(categories[i]);
	    }
	    for(int i=0;i<groups.length;i+=1){
		Vector targetCategory = players[rand.nextInt(players.length)];
		for(int j=0;j<groups[i].length;j+=1){
		    if(targetCategory == null || targetCategory.size() <= 0){
			targetCategory = players[rand.nextInt(players.length)];
			// Step back so the same slot is filled from the newly chosen category.
			j -= 1;
			continue;
		    }
		    int target = rand.nextInt(targetCategory.size());
		    groups[i][j] = ((Integer)targetCategory.remove(target)).intValue();
		}
	    }
	    log.info("Completed grouping for category-based matching");
	    return groups;
	}
	catch(Exception e){
	    log.error("Failed to assign groups based on continuation of categories" + MSConstants.newline + e);
	}
	return (int[][]) null;
    }
	    

    // Sends a vector for a single question (a vector of possible responses) to each client.
    protected Vector[] askQuestions(Vector questions) throws Exception{
	try{
	    Vector[] responses = new Vector[clients.size()];
	    for(int i=0;i<clients.size();i+=1){
		Request req = new GameRequest(6);
		Information info = new Information();
		info.addInfo("questions", questions);
		req.setSystemInfo(info);
		com.sendRequest(i, req);
		lastRequest[i] = req;
	    }
	    log.info("Matching questions sent to all clients - awaiting responses");
	    for(int i=0;i<clients.size();i+=1){
		RequestPacket received = com.getResponse(i);
		Information info = received.getGameInfo();
		Vector answers = (Vector) info.getInfo("answers");
		responses[i] = answers;
		lastRequest[i] = null;
	    }
	    log.info("Responses to matching questions received");
	    return responses;
	}
	catch(Exception e){
	    log.error("Failed to send matching questions to clients and receive responses" + MSConstants.newline + e);
	    e.printStackTrace();
	    throw new Exception();
	}
    }

    /**
     * Resends the request a reconnecting client has not yet answered; a null entry means nothing
     * is pending.
     */
    public void reauthenticate(int client){
	try{
	    System.out.println("manual matcher reauthenticating " + client);
	    if(lastRequest[client] == null){
		log.info("Client " + client + " has already responded to all ManualMatcher requests - no reauthenticating request resent");
		return;
	    }
	    com.sendRequest(client, lastRequest[client]);
	    log.info("ManualMatcher sending re-sending request back to client " + client + " in response to reauthentication");
	}
	catch(Exception e){
	    log.error("Failed to re-send a prior request in the ManualMatcher in response to reauthentication" + MSConstants.newline + e);
	}
    }

    // Methods to facilitate access to the match properties
    protected float getFloatProperty(String prop){
	try{
	    String str = getStringProperty(prop);
	    if(str == null){
		return FLOAT_NOT_FOUND; // Value chosen to be something unlikely to be used 
	    }
	    return Float.parseFloat(str);
	}
	catch(Exception e){
	    log.error("Failed to retrieve float match property " + prop + " in match " + currentMatch + newline + e);
	    return FLOAT_NOT_FOUND; // Chance to go with the defaults if this fails
	}
    }

    // Allows you to specify a default float in case the one you look for doesn't exist
    protected float getFloatProperty(String prop, float defaultFloat){
	// A stored value equal to FLOAT_NOT_FOUND is also replaced by the default, because it cannot
	// be told apart from a missing one.
	float value = getFloatProperty(prop);
	if(value == FLOAT_NOT_FOUND){
	    value = defaultFloat;
	}
	return value;
    }

    protected int getIntProperty(String prop){
	try{
	    String str = getStringProperty(prop);
	    if(str == null){
		return INT_NOT_FOUND; // Value chosen to be something unlikely to be used 
	    }
	    return Integer.parseInt(str);
	}
	catch(Exception e){
	    log.error("Failed to retrieve int match property " + prop + " in match " + currentMatch + newline + e);
	    return INT_NOT_FOUND; // Chance to go with the defaults if this fails
	}
    }

    // Allows you to specify a default integer in case the one you look for doesn't exist
    protected int getIntProperty(String prop, int defaultInt){
	// A stored value equal to INT_NOT_FOUND is also replaced by the default, because it cannot be
	// told apart from a missing one.
	int value = getIntProperty(prop);
	if(value == INT_NOT_FOUND){
	    value = defaultInt;
	}
	return value;
    }
    
    protected boolean getBooleanProperty(String prop){
	return getBooleanProperty(prop, false);
    }

    protected boolean getBooleanProperty(String prop, boolean defaultBool){
	try{
	    String str = getStringProperty(prop);
	    if(str == null){
		return defaultBool; // The default value is returned if no other option is available
	    }
	    // Boolean.valueOf is true only for "true" in any case; any other text gives false, not the
	    // default.
	    return Boolean.valueOf(str).booleanValue();
	}
	catch(Exception e){
	    log.error("Failed to retrieve boolean match property " + prop + " in match " + currentMatch + newline + e);
	    return defaultBool; // The default value is returned if no other option is available
	}
    }

    /**
     * Reads match.<currentMatch>.<prop>, trimmed: for example match.2.rounds for prop "rounds" in
     * match 2. Returns null when the key is absent.
     */
    protected String getStringProperty(String prop){
	try{
	    String fullstr = "match." + currentMatch + "." + prop; // This is the current match's property
	    String val = props.getProperty(fullstr);
	    if(val != null){
		val = val.trim();
	    }
	    log.debug("Retrieved match " + currentMatch + " property " + prop + " = " + val);
	    return val;
	}
	catch(Exception e){
	    log.error("Failed to retrieve string match property " + prop + " in match " + currentMatch + newline + e);
	    return null;
	}
    }

    protected String getStringProperty(String prop, String defaultStr){
	String value = getStringProperty(prop);
	if(value == null){
	    value = defaultStr;
	}
	return value;
    }

    protected void addOutput(String propName, String propValue){
	String[] output = new String[2];
	output[0] = propName;
	output[1] = propValue;
	addMatchOutput(currentMatch, output);
    }

    protected void addOutput(int playerNum, String propName, String propValue){
	String[] output = new String[2];
	output[0] = propName;
	output[1] = propValue;
	addMatchOutput(playerNum, currentMatch, output);
    }

    /**
     * clientOutput maps a match number to a table that maps a player number to that player's
     * name-value pairs.
     */
    private void addMatchOutput(int player, int matchNum, String[] output){
	Hashtable match = (Hashtable) clientOutput.get(new Integer(matchNum));
	if(match == null){
	    match = new Hashtable();
	    clientOutput.put(new Integer(matchNum), match);
	}
	Vector client = (Vector) match.get(new Integer(player));
	if(client == null){
	    client = new Vector();
	    match.put(new Integer(player), client);
	}
	client.add(output);
    }

    // Much like getMatchOutput(matchNum), but only gives the Vector for a given player
    public Vector getMatchOutput(int player, int matchNum){
	Hashtable match = (Hashtable) clientOutput.get(new Integer(matchNum));
	if(match == null){
	    return new Vector();
	}
	Vector client = (Vector) match.get(new Integer(player));
	if(client == null){
	    return new Vector();
	}
	return client;
    }

    private void addMatchOutput(int match, String[] output){
	Vector out = (Vector) matchOutput.get(new Integer(match));
	if(out == null){
	    out = new Vector();
	    matchOutput.put(new Integer(match), out);
	}
	out.add(output);
    }
    

    /**
     * Formats groups as, e.g., "{1, 4} {2, 3}".
     */
    private String toString(int[][] groups){
	StringBuffer sb = new StringBuffer();
	for(int i=0;i<groups.length; i+=1){
	    sb.append("{");
	    for(int j=0;j<groups[i].length; j+=1){
		if(j == groups[i].length -1){
		    sb.append(groups[i][j]);
		}
		else{
		    sb.append(groups[i][j]).append(", ");
		}
	    }
	    if(i == groups.length - 1){
		sb.append("}");
	    }
	    else{
		sb.append("} ");
	    }
	}
	return sb.toString();
    }

    private Request[] lastRequest;
    private Hashtable matchOutput; // This Hashtable contains, for each match, a Vector of String[2] elements, of property name-value pairs which become Information for that match
    private Hashtable clientOutput; // Given a match number, this gives a Hashtable of clientOutput for each client.

    /**
     * Sentinels returned by the one-argument getters when a property is missing or cannot be
     * parsed.
     */
    public static int INT_NOT_FOUND = -32000;
    public static float FLOAT_NOT_FOUND = -32000;

    private static Category log = Category.getInstance(ManualMatcher.class);
}
