/*
 * Shared output constants: header names for the experiment, match, client, game and round tables,
 * three level codes, and the platform line and file separators.
 */
package edu.taldetor.ssel.multistage.server.util.outputservice;

public interface OutputBuilderCommons {
	public final static String NEWLINE = System.getProperty("line.separator");
	public final static String[] EXPHEADERS = new String[]{"expId","expTime","numOfMatches","numOfSubjects"};
	public final static String[] MATCHHEADERS = new String[]{"expId","matchId",
		"type","groupSize","maxRounds","exchangRate","numOfGames","practice","matching","repetitions"};
	public final static String[] CLIENTHEADERS = new String[]{"expId","clientId","clientName","totalPayOff"};
	public final static String[] GAMEHEADERS = new String[]{"expId","matchId","gameId","choices","next"};
	public final static String[] ROUNDHEADERS = new String[]{"expId","matchId","roundId","groupId","clientId","gameId","choice","value","payoff"};
	/**
	 * Distinct integer codes 0, 1 and 2 for the match, game and round levels.
	 */
	final public static int MATCH = 0;
	final public static int GAME = 1;
	final public static int ROUND = 2;
	/**
	 * LINESEP holds the same value as NEWLINE; both come from line.separator.
	 */
	final public static String LINESEP = System.getProperty("line.separator");
	final public static String  FILESEP =  System.getProperty("file.separator");


	
}
