package edu.taldetor.ssel.multistage.server.util.matchingservice;

/**
 * The assignment of one player in one matching: the player's id (1-based), the index of the
 * group within the matching (0-based) and the player's type (1-based, -1 if untyped).
 */
public class Grouping {

	private int playerID;
	private int groupNumber;
	private int type;

	/**
	 * Values are stored as given; nothing checks the ranges in the class comment.
	 */
	public Grouping(int playerID, int groupNumber, int type) {
		this.playerID = playerID;
		this.groupNumber = groupNumber;
		this.type = type;
	}

	public int getPlayerID() { return playerID; }

	public int getGroupNumber() { return groupNumber; }

	public int getType() { return type; }
}
