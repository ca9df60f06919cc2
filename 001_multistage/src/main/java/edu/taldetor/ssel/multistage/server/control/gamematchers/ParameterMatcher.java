/*
 * Builds a fixed grouping of players from the properties under "match.<currentMatch>.matching.".
 * It reads a numGroups count and one comma-separated "group.<i>" list of player numbers for each
 * group. manualMatching parses these entries and checks them, and at the first problem it logs a
 * message and throws InvalidParameterException with the same text. continueManualMatching just
 * repeats that parse, so each call returns the grouping set up for the current match.
 * verifyGroupSize passes any size, because all checks are made against the file itself.
 */
package edu.taldetor.ssel.multistage.server.control.gamematchers;

import edu.taldetor.ssel.multistage.server.control.ManualMatcher;
import edu.taldetor.ssel.multistage.server.util.InvalidParameterException;

import java.util.StringTokenizer;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class ParameterMatcher extends ManualMatcher
{

	public int[][] continueManualMatching() throws Exception
	{
		return manualMatching();
	}

	/**
	 * Returns groups[group][slot] = player number. The checks run in a fixed order: the group
	 * count, then that each group key exists, then the number of entries in each group, integer
	 * syntax, the range 0..numPlayers-1, and last that every player appears. Example with 6
	 * players and groupSize 3: numGroups must be 2, and "0, 4,5" plus "1,2,3" passes, giving
	 * {{0,4,5},{1,2,3}}.
	 */
	public int[][] manualMatching() throws Exception
	{
		String prefix = "match." + currentMatch + ".matching.";
		int numGroups = 0;

		try
		{
			// A missing value (parseInt(null)) or a non-numeric one throws NumberFormatException.
			// The exception is only printed and numGroups stays 0, so the count check below
			// rejects it unless there are fewer players than groupSize.
			numGroups = Integer.parseInt(props.getProperty(prefix
					+ "numGroups"));
		}
		catch (NumberFormatException nfe)
		{
			nfe.printStackTrace();
		}

		// Integer division. With 7 players and groupSize 3 the expected count is 2, and the
		// coverage check at the end then fails, because one player can never be placed.
		if (numGroups != (numPlayers / groupSize))
		{
			log.error("The Parameter matching service is expecting "
					+ (numPlayers / groupSize)
					+ " groups, but the file specifies " + numGroups
					+ ".");
			throw new InvalidParameterException(
					"The Parameter matching service is expecting "
							+ (numPlayers / groupSize)
							+ " groups, but the file specifies " + numGroups
							+ ".");
		}

		int[][] groups = new int[numGroups][groupSize];

		// Marks which players have been listed. A duplicate is not caught directly: at most
		// numPlayers entries are read, so a player listed twice leaves another one out, and the
		// final loop reports that player.
		boolean[] used = new boolean[numPlayers];
		for (int i = 0; i < used.length; i++)
		{
			used[i] = false;
		}

		for (int i = 0; i < numGroups; i++)
		{
			if (! props.containsKey(prefix + "group." + i))
			{
				log.error("The Parameter matching service is expecting parameters for "
						+ numGroups
						+ " different groups, group.0 through group."
						+ (numGroups - 1)
						+ ", but "
						+ prefix
						+ ".group." + i + " is missing");
				throw new InvalidParameterException(
						"The Parameter matching service is expecting parameters for "
								+ numGroups
								+ " different groups, group.0 through group."
								+ (numGroups - 1)
								+ ", but "
								+ prefix
								+ ".group." + i + " is missing");
			}

			String gs = props.getProperty(prefix + "group." + i);
			// Splits on commas only, and each token is trimmed below, so spaces around numbers are
			// allowed. StringTokenizer skips empty tokens, so "1,,2" counts as two entries.
			StringTokenizer tok = new StringTokenizer(gs, ",");

			if (tok.countTokens() != groupSize)
			{
				log.error("The Parameter matching service is expecting groups of size "
						+ groupSize
						+ ", but the parameters file contains the value \""
						+ gs
						+ "\", which has " + tok.countTokens() + " entries.");
				throw new InvalidParameterException(
						"The Parameter matching service is expecting groups of size "
								+ groupSize
								+ ", but the parameters file contains the value \""
								+ gs + "\", which has " + tok.countTokens()
								+ " entries.");
			}

			for (int g = 0; g < groupSize; g++)
			{
				int player = 0;

				String token = tok.nextToken().trim();

				try
				{
					player = Integer.parseInt(token);
				}
				catch (NumberFormatException nfe)
				{
					log.error("The Parameter matching service expects group entries to be integers from 0 to "
							+ (groupSize - 1)
							+ ", but the group."
							+ i
							+ " parameter contains an entry of: "
							+ token
							+ ".  This isn't a properly formed integer.");
					throw new InvalidParameterException(
							"The Parameter matching service expects group entries to be integers from 0 to "
									+ (groupSize - 1)
									+ ", but the group."
									+ i
									+ " parameter contains an entry of: "
									+ token
									+ ".  This isn't a properly formed integer.");
				}

				if (player >= numPlayers)
				{
					log.error("The Parameter matching service is expecting matching information for "
							+ numPlayers
							+ " different players, but the parameter file contains an entry for player "
							+ player + ", which is too high");
					throw new InvalidParameterException(
							"The Parameter matching service is expecting matching information for "
									+ numPlayers
									+ " different players, but the parameter file contains an entry for player "
									+ player
									+ ", which is too high");
				}

				if (player < 0)
				{
					log.error("The Parameter matching service is expecting matching information for "
							+ numPlayers
							+ " different players, but the parameter file contains an entry for player "
							+ player
							+ ", which is less than zero, and not allowed.");
					throw new InvalidParameterException(
							"The Parameter matching service is expecting matching information for "
									+ numPlayers
									+ " different players, but the parameter file contains an entry for player "
									+ player
									+ ", which is less than zero, and not allowed.");
				}

				// At this point player is known to lie in 0..numPlayers-1, so the used index
				// cannot go out of bounds.
				groups[i][g] = player;
				used[player] = true;
			}
		}

		// Any player not marked was either left out or pushed out by a duplicate entry elsewhere.
		for (int i = 0; i < used.length; i++)
		{
			if (! used[i])
			{
				log.error("The Parameter matching service is expecting one entry for every player, and the player numbered "
						+ i
						+ " was not mentioned in the parameters.  Please check and see if some other player was used more than once.");
				throw new InvalidParameterException(
						"The Parameter matching service is expecting one entry for every player, and the player numbered "
								+ i
								+ " was not mentioned in the parameters.  Please check and see if some other player was used more than once.");
			}
		}

		return groups;
	}
	
	/**
	 * Accepts every size, because manualMatching checks each group's length against groupSize
	 * itself.
	 */
	public boolean verifyGroupSize(int groupSize) throws InvalidParameterException
	{
		return true;
	}

	/**
	 * Shared by all instances. Each validation failure is logged here before its exception is
	 * thrown.
	 */
	public static Category log = Logger.getLogger(ParameterMatcher.class);

}
