package edu.taldetor.ssel.multistage.server.control.gamecontrollers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import edu.taldetor.ssel.multistage.server.control.IntegratedRun;

import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JDialog;

import org.junit.Test;

/**
 * Each game type of the core plays a one-round match from a small parameters file with
 * testing-mode clients, and a value of that game reaches the written output.
 */
public class GameTypesTest {

	private static final String HEAD = "exp.id=1\nnumOfMatches=1\nmatch.0.maxRounds=1\n";

	private static Properties play(String params, int numGroups) throws Exception {
		File out = File.createTempFile("game", ".out");
		out.deleteOnExit();
		new File(out.getPath() + ".pay").deleteOnExit();
		return IntegratedRun.run(HEAD + params, numGroups, out, 60000);
	}

	/** Plays while a player closes every dialog whose title ends with the given text */
	private static Properties playClosing(String params, final String title) throws Exception {
		Thread player = new Thread() {
			public void run() {
				while (!isInterrupted()) {
					for (Window w : Window.getWindows()) {
						if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getTitle().endsWith(title))
							w.dispose();
					}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		player.setDaemon(true);
		player.start();
		try {
			return play(params, 1);
		} finally {
			player.interrupt();
		}
	}

	private static float payoff(Properties out, int client) {
		return Float.parseFloat(out.getProperty("match.0.client." + client + ".round.0.payoff"));
	}

	/**
	 * A Test match after another: it ends before the clients have set it up, so they hold its
	 * end-of-match message until then
	 */
	@Test
	public void testGamePlaysARoundThatAsksNothingAfterAnotherMatch() throws Exception {
		Properties out = play("match.0.type=Test\nmatch.0.groupSize=2\nnumOfMatches=2\n"
				+ "match.1.type=Test\nmatch.1.groupSize=2\nmatch.1.maxRounds=1\n", 1);
		assertEquals("OK", out.getProperty("match.0.round.0.status"));
		assertEquals("OK", out.getProperty("match.1.round.0.status"));
	}

	@Test
	public void delegationPlaysARoundThatAsksNothing() throws Exception {
		Properties out = play("match.0.type=Delegation\nmatch.0.groupSize=2\n"
				+ "match.0.quiz.0=2+2?\nmatch.0.quiz.0.answer.0=4\nmatch.0.quiz.0.answer.1=5\n", 1);
		assertEquals("OK", out.getProperty("match.0.round.0.status"));
	}

	/** The splitter's allotments are the players' payoffs and add up to maxOffer. */
	@Test
	public void dictatorSplitIsPaid() throws Exception {
		Properties out = play("match.0.type=Dictator\nmatch.0.groupSize=2\nmatch.0.maxOffer=10\n", 1);
		String kept = out.getProperty("match.0.client.0.round.0.split_offer");
		String given = out.getProperty("match.0.client.1.round.0.split_response_1");
		assertEquals(Float.parseFloat(kept), payoff(out, 0), 0);
		assertEquals(Float.parseFloat(given), payoff(out, 1), 0);
		assertEquals(10, Integer.parseInt(kept) + Integer.parseInt(given));
	}

	@Test
	public void basicSurveyAnswersAreWritten() throws Exception {
		Properties out = play("match.0.type=BasicSurvey\nmatch.0.groupSize=1\nmatch.0.askQuestions=true\n"
				+ "match.0.outputSubjectName=true\nmatch.0.roundsOfQuestions=1\nmatch.0.round.0.numOfQuestions=1\n"
				+ "match.0.round.0.question.0=Like dice?\nmatch.0.round.0.question.0.type=choice\n"
				+ "match.0.round.0.question.0.ans.0=Yes\nmatch.0.round.0.question.0.ans.1=No\n"
				+ "match.0.round.0.question.0.outputName=likesDice\n", 1);
		assertTrue(out.getProperty("match.0.client.0.round.0.likesDice").matches("Yes|No"));
		assertEquals(out.getProperty("client.0.name"), out.getProperty("match.0.client.0.round.0.name"));
	}

	@Test
	public void bankRunOldCountsTheWithdrawals() throws Exception {
		Properties out = play("match.0.type=BankRunOld\nmatch.0.groupSize=2\nmatch.0.timePerTrial=1\n", 1);
		int yes = 0;
		for (int i = 0; i < 2; i++) {
			if ("yes".equals(out.getProperty("match.0.client." + i + ".round.0.withdraw")))
				yes++;
		}
		assertEquals(yes, Integer.parseInt(out.getProperty("match.0.group.0.round.0.numWithdrawals")));
	}

	/** In a BDM auction every bid above the draw wins and pays the draw, not the bid */
	@Test
	public void competitionBidsAreWritten() throws Exception {
		Properties out = play("match.0.type=Competition\nmatch.0.groupSize=2\nmatch.0.endBid=20\n"
				+ "match.0.draws=0\n", 1);
		for (int i = 0; i < 2; i++) {
			int bid = Integer.parseInt(out.getProperty("match.0.client." + i + ".bid"));
			assertTrue("bid " + bid, bid >= 0 && bid <= 20);
			assertEquals(String.valueOf(bid > 0), out.getProperty("match.0.client." + i + ".winning"));
			assertEquals(0, payoff(out, i), 0);
		}
	}

	/** Testing-mode clients answer no question, so each meets a threshold of exactly 0 correct answers */
	@Test
	public void informationPredictionsAreWritten() throws Exception {
		Properties out = play("match.0.type=Information\nmatch.0.groupSize=2\nmatch.0.taskTime=2\n"
				+ "match.0.tieBreakerTime=1\nmatch.0.question.numQuestions=1\nmatch.0.question.0=2+2?\n"
				+ "match.0.question.0.numOptions=2\nmatch.0.question.0.answer.0=4\n"
				+ "match.0.question.0.answer.1=5\nmatch.0.question.0.correctanswer=0\nmatch.0.feedbackThreshold=0\n", 1);
		for (int i = 0; i < 2; i++) {
			int prob = Integer.parseInt(out.getProperty("match.0.client." + i + ".round.0.initialProbAffirmative"));
			assertTrue("prediction " + prob, prob >= 0 && prob <= 100);
			assertEquals("0", out.getProperty("match.0.client." + i + ".round.0.numCorrect"));
			assertEquals("true", out.getProperty("match.0.client." + i + ".round.0.thresholdMet"));
		}
	}

	/** A fixed-price signal costs only the subjects who buy it; who declines clicks away the "Message" */
	@Test
	public void informationSignalIsPaidOnlyWhenBought() throws Exception {
		Properties out = playClosing("match.0.type=Information\nmatch.0.groupSize=4\nmatch.0.doTask=false\n"
				+ "match.0.feedbackMethod=choice\nmatch.0.priceChoiceFeedback=10\n", "Message");
		for (int i = 0; i < 4; i++) {
			String source = out.getProperty("match.0.client." + i + ".round.0.signalSource");
			assertEquals("source " + source, "-1".equals(source) ? "0" : "10",
					out.getProperty("match.0.client." + i + ".round.0.signalCost"));
		}
	}

	/** With doTask=false the task is skipped: no task answers are asked for or written */
	@Test
	public void informationWithoutTheTaskSkipsIt() throws Exception {
		Properties out = play("match.0.type=Information\nmatch.0.groupSize=2\nmatch.0.doTask=false\n", 1);
		for (int i = 0; i < 2; i++) {
			assertNull(out.getProperty("match.0.client." + i + ".round.0.numCorrect"));
			assertEquals("0.0", out.getProperty("match.0.client." + i + ".round.0.taskPayoff"));
		}
	}

	/**
	 * Every state times out after a second; the question asked after each state
	 * (ServerControl.questionSubject) comes back and is written.
	 */
	@Test
	public void webCampaignStatesAndQuestionsAreWritten() throws Exception {
		File page = File.createTempFile("state", ".html");
		page.deleteOnExit();
		FileWriter writer = new FileWriter(page);
		writer.write("<html><body><a href=\"#x\">a state</a></body></html>");
		writer.close();
		StringBuffer params = new StringBuffer("match.0.type=WebCampaign\nmatch.0.groupSize=1\n"
				+ "match.0.timePerState=1\nmatch.0.askQuestions=true\nmatch.0.roundsOfQuestions=1\n"
				+ "match.0.round.0.numOfQuestions=1\nmatch.0.round.0.question.0=Seen it?\n"
				+ "match.0.round.0.question.0.type=choice\nmatch.0.round.0.question.0.ans.0=Yes\n"
				+ "match.0.round.0.question.0.ans.1=No\nmatch.0.round.0.question.0.outputName=seen\n");
		Vector states = WebCampaignControl.getStateVector();
		for (int i = 0; i < states.size(); i++)
			params.append("match.0." + states.get(i) + "=" + page.toURI() + "\n");

		// the player clicks away the notes shown at the end of a state ("Round Complete") and of
		// the last state ("Complete")
		Properties out = playClosing(params.toString(), "Complete");
		String state = out.getProperty("match.0.client.0.round.0.state.0");
		assertTrue("state " + state, states.contains(state));
		assertTrue(out.getProperty("match.0.client.0.round.0.seen").matches("Yes|No"));
	}
}
