package edu.taldetor.ssel.multistage.plugins.twoDice;

import static org.junit.Assert.assertEquals;

import edu.taldetor.ssel.multistage.server.control.IntegratedRun;

import java.io.File;
import java.util.Properties;

import org.junit.Test;

/**
 * A two dice match played by four testing-mode clients in two groups: each pays itself the die
 * chosen on its own side and gets the die its giver, in the other group or its own, chose for it.
 */
public class TwoDiceExperimentTest {

	@Test
	public void eachPlayerIsPaidTheOwnDieAndTheDieReceived() throws Exception {
		String params = "exp.id=1\nnumOfMatches=1\nmatch.0.type=TwoDice\nmatch.0.groupSize=2\nmatch.0.maxRounds=1\n"
				+ "match.0.ownColor=RED\nmatch.0.ownSide=LEFT\nmatch.0.giveTo=BOTH\n"
				+ "match.0.dicePayoff.1=10\nmatch.0.dicePayoff.2=20\nmatch.0.dicePayoff.3=30\n"
				+ "match.0.dicePayoff.4=40\nmatch.0.dicePayoff.5=50\nmatch.0.dicePayoff.6=60\n"
				+ "match.0.gui.redColor=255,0,0\nmatch.0.gui.greenColor=0,160,0\n"
				+ "match.0.small.red1=absent.png\nmatch.0.large.red1=absent.png\n";
		File out = File.createTempFile("twoDice", ".out");
		out.deleteOnExit();
		new File(out.getPath() + ".pay").deleteOnExit();

		Properties output = IntegratedRun.run(params, 2, out, 60000);

		for (int c = 0; c < 4; c++) {
			String prefix = "match.0.client." + c + ".round.0.";
			int own = Integer.parseInt(output.getProperty(prefix + "selectionForOwn"));
			int received = Integer.parseInt(output.getProperty(prefix + "selectionReceivedFromOther"));
			// selections are written 1-based; die k pays dicePayoff.k = 10 k
			assertEquals(10 * (own + received), Float.parseFloat(output.getProperty(prefix + "payoff")), 0);
			String other = output.getProperty(prefix + "otherId");
			assertEquals(output.getProperty(prefix + "selectionGivenToOther"),
					output.getProperty("match.0.client." + other + ".round.0.selectionReceivedFromOther"));
		}
	}
}
