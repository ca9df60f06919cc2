/*
 * Holds the settings of one match, most of them set by the long constructor and all of them
 * readable and writable through getter/setter pairs, along with text output gathered while the
 * match runs. Output is stored as String[] rows in two tables: one keyed by round and then group,
 * the other by group alone. The add methods create the nested tables on first use, and the get
 * methods return an empty Vector when nothing was stored. The copy constructor carries over
 * settings but not output.
 */
package edu.taldetor.ssel.multistage.server.data;

import java.util.Hashtable;
import java.util.Vector;

public class Match
{
	
	private int numRounds;
	private String gameType;
	private int groupSize;
	private float exchangeRate;
	private boolean practice;
	private int matchingType;
	private String matchFile;
	private int historyNumber;
	private boolean showTotalPayoff;
	private boolean enableChat;
	private String chatIdentifier;
	private boolean preserve;
	private boolean displayFinishedInfo;
	private boolean optionChat;
	private String[][] chatOptions;
	private String defaultView;
	private boolean viewSwitchable;
	private int asyncReauthMode;
	/**
	 * Integer round number mapped to a Hashtable of Integer group number to a Vector of String[]
	 * rows.
	 */
	private Hashtable roundOutput;
	/**
	 * Integer group number mapped to a Vector of String[] rows for the whole match.
	 */
	private Hashtable matchOutput;
	private int roundAdvancement; //The kind of round advancement method

	/**
	 * The main constructor sets packageName only. The four class names below stay null until their
	 * setters run, or until a copy takes them from another Match.
	 */
	private String packageName;
	private String serverClassname;
	private String clientClassname;
	private String manualMatcherClassname;
	private String parameterVerifierClassname;

	/**
	 * Stores every argument as given, with no checks. Both output tables start empty.
	 */
	public Match(int numRounds, int groupSize, String packageName, String gameType, float exchangeRate, boolean practice, int matchingType, String matchFile, int historyNumber, boolean showTotalPayoff, boolean enableChat, String chatIdentifier, boolean preserve, boolean displayFinishedInfo, boolean optionChat, String[][] chatOptions, String defaultView, boolean viewSwitchable, int asyncReauthMode, int roundAdvancement)
	{
		this.groupSize = groupSize;
		this.gameType = gameType;
		this.numRounds = numRounds;
		this.exchangeRate = exchangeRate;
		this.practice = practice;
		this.matchingType = matchingType;
		this.matchFile = matchFile;
		this.historyNumber = historyNumber;
		this.showTotalPayoff = showTotalPayoff;
		this.enableChat = enableChat;
		this.chatIdentifier = chatIdentifier;
		this.preserve = preserve;
		this.displayFinishedInfo = displayFinishedInfo;
		this.optionChat = optionChat;
		this.chatOptions = chatOptions;
		this.defaultView = defaultView;
		this.viewSwitchable = viewSwitchable;
		this.asyncReauthMode = asyncReauthMode;
		this.roundAdvancement = roundAdvancement;
		this.packageName = packageName;

		roundOutput = new Hashtable();
		matchOutput = new Hashtable();
	}
	
	/**
	 * Copies the settings of the given match. The output tables start empty.
	 */
	public Match(Match clone)
	{
		this.groupSize = clone.getGroupSize();
		this.gameType = clone.getGameType();
		this.numRounds = clone.getNumRounds();
		this.exchangeRate = clone.getExchangeRate();
		this.practice = clone.isPracticeMatch();
		this.historyNumber = clone.getHistoryNumber();
		this.showTotalPayoff = clone.getShowTotalPayoff();
		this.enableChat = clone.getEnableChat();
		this.chatIdentifier = clone.getChatIdentifier();
		this.preserve = clone.getPreserve();
		this.matchingType = clone.getMatchingType();
		this.matchFile = clone.getMatchFile();
		this.displayFinishedInfo = clone.getDisplayFinishedInfo();
		this.optionChat = clone.getOptionChat();
		// The chatOptions array is shared with the source match rather than copied, because
		// getChatOptions returns the field itself.
		this.chatOptions = clone.getChatOptions();
		this.defaultView = clone.getDefaultView();
		this.viewSwitchable = clone.getViewSwitchable();
		this.asyncReauthMode = clone.getAsyncReauthMode();
		this.roundAdvancement = clone.getRoundAdvancement();
		this.packageName = clone.getPackageName();
		this.serverClassname = clone.getServerClassname();
		this.clientClassname = clone.getClientClassname();
		this.manualMatcherClassname = clone.getManualMatcherClassname();
		this.parameterVerifierClassname = clone.getParameterVerifierClassname();

		roundOutput = new Hashtable();
		matchOutput = new Hashtable();
	}

	public int getNumRounds()
	{
		return numRounds;
	}

	public void setNumRounds(int numRounds)
	{
		this.numRounds = numRounds;
	}

	public String getGameType()
	{
		return gameType;
	}

	public void setGameType(String gameType)
	{
		this.gameType = gameType;
	}

	public int getGroupSize()
	{
		return groupSize;
	}

	public void setGroupSize(int groupSize)
	{
		this.groupSize = groupSize;
	}
	
	public float getExchangeRate()
	{
		return exchangeRate;
	}
	
	public void setExchangeRate(float exchangeRate)
	{
		this.exchangeRate = exchangeRate;
	}
	
	public boolean isPracticeMatch()
	{
		return practice;
	}
	
	public void setPracticeMatch(boolean practice)
	{
		this.practice = practice;
	}
	
	public int getMatchingType()
	{
		return matchingType;
	}
	
	public void setMatchingType(int matchingType)
	{
		this.matchingType = matchingType;
	}

	public String getMatchFile()
	{
		return matchFile;
	}
	
	public void setMatchFile(String matchFile)
	{
		this.matchFile = matchFile;
	}
	
	public int getHistoryNumber()
	{
		return historyNumber;
	}
	
	public void setHistoryNumber(int historyNumber)
	{
		this.historyNumber = historyNumber;
	}
	
	public boolean getShowTotalPayoff()
	{
		return showTotalPayoff;
	}
	
	public void setShowTotalPayoff(boolean showTotalPayoff)
	{
		this.showTotalPayoff = showTotalPayoff;
	}
	
	public boolean getEnableChat()
	{
		return enableChat;
	}
	
	public void setEnableChat(boolean enableChat)
	{
		this.enableChat = enableChat;
	}
	
	public String getChatIdentifier()
	{
		return chatIdentifier;
	}
	
	public void setChatIdentifier(String chatIdentifier)
	{
		this.chatIdentifier = chatIdentifier;
	}
	
	public boolean getPreserve()
	{
		return preserve;
	}
	
	public void setPreserve(boolean preserve)
	{
		this.preserve = preserve;
	}
	
	public boolean getDisplayFinishedInfo()
	{
		return displayFinishedInfo;
	}
	
	public void setDisplayFinishedInfo(boolean displayFinishedInfo)
	{
		this.displayFinishedInfo = displayFinishedInfo;
	}

	public boolean getOptionChat()
	{
		return optionChat;
	}
	
	public void setOptionChat(boolean optionChat)
	{
		this.optionChat = optionChat;
	}
	
	/**
	 * Returns the stored array itself, so changing its entries changes this match's chat options.
	 */
	public String[][] getChatOptions()
	{
		return chatOptions;
	}
	
	public void setChatOptions(String[][] chatOptions)
	{
		this.chatOptions = chatOptions;
	}
	
	public String getDefaultView()
	{
		return defaultView;
	}
	
	public void setDefaultView(String defaultView)
	{
		this.defaultView = defaultView;
	}
	
	public boolean getViewSwitchable()
	{
		return viewSwitchable;
	}
	
	public void setViewSwitchable(boolean viewSwitchable)
	{
		this.viewSwitchable = viewSwitchable;
	}
	
	public int getAsyncReauthMode()
	{
		return asyncReauthMode;
	}

	public void setAsyncReauthMode(int asyncReauthMode)
	{
		this.asyncReauthMode = asyncReauthMode;
	}
	
	public int getRoundAdvancement()
	{
		return roundAdvancement;
	}
	
	public void setRoundAdvancement(int roundAdvancement)
	{
		this.roundAdvancement = roundAdvancement;
	}
	
	/**
	 * Appends one row for a group in a round, and rows keep their call order. The keys are boxed
	 * Integers, which match by value, so a new Integer with the same number finds the existing
	 * table.
	 */
	public void addRoundOutput(int groupNum, int roundNum, String[] output)
	{
		Hashtable round = (Hashtable)roundOutput.get(new Integer(roundNum));
		if (round == null)
		{
			round = new Hashtable();
			roundOutput.put(new Integer(roundNum), round);
		}
		
		Vector group = (Vector)round.get(new Integer(groupNum));
		if (group == null)
		{
			group = new Vector();
			round.put(new Integer(groupNum), group);
		}
		
		group.add(output);
	}
	
	/**
	 * Appends one match-level row for a group, creating that group's Vector the first time.
	 */
	public void addMatchOutput(int groupNum, String[] output)
	{
		Vector out = (Vector)matchOutput.get(new Integer(groupNum));
		if (out == null)
		{
			out = new Vector();
			matchOutput.put(new Integer(groupNum), out);
		}
		
		out.add(output);
	}
	
	/**
	 * When rows exist, returns the stored Vector itself, so adding to it changes the recorded
	 * output. When the round or group has none, the empty Vector returned is not stored, so adding
	 * to it has no effect on this match.
	 */
	public Vector getRoundOutput(int groupNum, int roundNum)
	{
		Hashtable round = (Hashtable)roundOutput.get(new Integer(roundNum));
		if (round == null)
			return new Vector();
		
		Vector group = (Vector)round.get(new Integer(groupNum));
		if (group == null)
			return new Vector();
		else
			return group;
	}
	
	/**
	 * Same behaviour as getRoundOutput: the live Vector when present, otherwise an empty Vector
	 * that is not stored.
	 */
	public Vector getMatchOutput(int group)
	{
		Vector goutput = (Vector)matchOutput.get(new Integer(group));
		if (goutput == null)
			return new Vector();
		else
			return goutput;
	}

	public String getPackageName()
	{
		return packageName;
	}

	public void setPackageName(String packageName)
	{
		this.packageName = packageName;
	}

	public String getServerClassname()
	{
		return serverClassname;
	}

	public void setServerClassname(String scn)
	{
		this.serverClassname = scn;
	}

	public String getClientClassname()
	{
		return clientClassname;
	}

	public void setClientClassname(String ccn)
	{
		this.clientClassname = ccn;
	}

	public String getManualMatcherClassname()
	{
		return manualMatcherClassname;
	}

	public void setManualMatcherClassname(String mmc)
	{
		this.manualMatcherClassname = mmc;
	}

	public String getParameterVerifierClassname()
	{
		return parameterVerifierClassname;
	}

	public void setParameterVerifierClassname(String pvc)
	{
		this.parameterVerifierClassname = pvc;
	}
}
