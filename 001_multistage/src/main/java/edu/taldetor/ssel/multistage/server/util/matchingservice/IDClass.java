package edu.taldetor.ssel.multistage.server.util.matchingservice;

import java.util.StringTokenizer;

/**
 * The "id" line of a match file: it gives the number of players, written as the player ids
 * 1 to N so that the type and match lines below read against it.
 */
public class IDClass {

	private int numplayers;

	public IDClass(int num) {
		numplayers = num;
	}

	/**
	 * Reads "id 1 2 ... N" (N ids) or the short form "id N". Returns null for any other prefix
	 * or a token that is not a number.
	 */
	public static IDClass parse(String line) throws NullPointerException {
		// A null line throws NullPointerException here, as the signature declares.
		line = line.trim();
		if (!line.startsWith("id"))
			return null;
		// Drops "id" only, so "id3" still reads as one token, 3, and "idx 3" fails on "x".
		StringTokenizer st = new StringTokenizer(line.substring(2), " ");
		// Counted before the loop consumes the tokens.
		int count = st.countTokens();
		int last = 0;
		try {
			while (st.hasMoreTokens())
				last = Integer.parseInt(st.nextToken());
		} catch (NumberFormatException ex) {
			return null;
		}
		// "id" alone is rejected.
		if (count == 0)
			return null;
		// One number is the player count: "id 4" gives 4 players.
		if (count == 1)
			return new IDClass(last);
		// Several ids give their count, whatever their values: "id 1 2 5" gives 3.
		return new IDClass(count);
	}

	public int getNumberOfPlayers() {
		return numplayers;
	}

	/**
	 * Output is the format that parse reads back.
	 */
	public String toString() {
		// 3 players give "id 1 2 3\r\n"; trim drops the last space.
		String output = "id ";
		for (int i = 0; i < numplayers; i++)
			output += (i+1) + " ";
		return output.trim() + "\r\n";
	}
}
