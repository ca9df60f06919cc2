package edu.taldetor.ssel.multistage.plugins.twoDice;

import static org.junit.Assert.assertEquals;

import edu.taldetor.ssel.multistage.server.control.IntegratedRun;

import java.io.File;
import java.util.Properties;

import org.junit.Test;

/**
 * A two dice match of two rounds played by eight testing-mode clients in four groups: in each round
 * each pays itself the die chosen on its own side and gets the die its giver, in another group or
 * its own, chose for it in that round.
 */
public class TwoDiceExperimentTest {

	private static final String PARAMS = "exp.id=1\nnumOfMatches=1\nmatch.0.type=TwoDice\nmatch.0.groupSize=2\nmatch.0.maxRounds=2\n"
				+ "match.0.ownColor=RED\nmatch.0.ownSide=LEFT\nmatch.0.giveTo=BOTH\n"
				+ "match.0.dicePayoff.1=10\nmatch.0.dicePayoff.2=20\nmatch.0.dicePayoff.3=30\n"
				+ "match.0.dicePayoff.4=40\nmatch.0.dicePayoff.5=50\nmatch.0.dicePayoff.6=60\n"
				+ "match.0.gui.redColor=255,0,0\nmatch.0.gui.greenColor=0,160,0\n"
				+ "match.0.small.red1=absent.png\nmatch.0.large.red1=absent.png\n";

	private static Properties play(int numGroups) throws Exception {
		File out = File.createTempFile("twoDice", ".out");
		out.deleteOnExit();
		new File(out.getPath() + ".pay").deleteOnExit();
		return IntegratedRun.run(PARAMS, numGroups, out, 60000);
	}

	@Test
	public void eachPlayerIsPaidTheOwnDieAndTheDieReceivedInEveryRound() throws Exception {
		Properties output = play(4);

		for (int r = 0; r < 2; r++) {
			for (int c = 0; c < 8; c++) {
				String prefix = "match.0.client." + c + ".round." + r + ".";
				int own = Integer.parseInt(output.getProperty(prefix + "selectionForOwn"));
				int received = Integer.parseInt(output.getProperty(prefix + "selectionReceivedFromOther"));
				// selections are written 1-based; die k pays dicePayoff.k = 10 k
				assertEquals(10 * (own + received), Float.parseFloat(output.getProperty(prefix + "payoff")), 0);
				String other = output.getProperty(prefix + "otherId");
				assertEquals("round " + r + ", client " + other + "'s die from client " + c, output.getProperty(prefix + "selectionGivenToOther"),
						output.getProperty("match.0.client." + other + ".round." + r + ".selectionReceivedFromOther"));
			}
		}
	}

	/** Two players: the only partner offset has them give to each other, and the match ends */
	@Test
	public void twoPlayersGiveToEachOther() throws Exception {
		Properties output = play(1);

		for (int c = 0; c < 2; c++)
			assertEquals(String.valueOf(1 - c), output.getProperty("match.0.client." + c + ".round.0.otherId"));
	}
}
