/*
 * IntegratedRun.run takes the parameter text, output and persistence paths and a 60 s limit, and
 * calls the MidRun hook with the clients while the experiment runs. The hook here blocks until the
 * persistence file holds the last round's status. The returned Properties are the experiment
 * output the assertions read; the persistence file is loaded separately and compared with it.
 */
package edu.taldetor.ssel.multistage.plugins.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.taldetor.ssel.multistage.client.control.Client;
import edu.taldetor.ssel.multistage.server.control.IntegratedRun;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Test;

/**
 * A two-match Survey experiment run end to end by the server and two testing-mode clients: rounds
 * advance by themselves (synchronized, then independent), each round's questions are answered, the
 * output files and the persistence file are written.
 */
public class SurveyExperimentTest {

	@Test
	public void twoMatchSurveyWritesMovesAndPayoffsToEveryOutputFile() throws Exception {
		// Match 0 has one group of two and two rounds with a two-answer question; match 1 has
		// groups of one and a single independent round with its own question.
		String params = "exp.id=42\nnumOfMatches=2\n"
				+ "match.0.type=Survey\nmatch.0.groupSize=2\nmatch.0.maxRounds=2\nmatch.0.gui.surveyText=Hello\n"
				+ "match.0.roundsOfQuestions=1\nmatch.0.round.0.numOfQuestions=1\nmatch.0.round.0.question.0=Rate it\n"
				+ "match.0.round.0.question.0.ans.0=low\nmatch.0.round.0.question.0.ans.1=high\n"
				+ "match.0.round.0.question.0.outputName=rate\n"
				+ "match.1.type=Survey\nmatch.1.groupSize=1\nmatch.1.maxRounds=1\nmatch.1.roundAdvancement=independent\n"
				+ "match.1.roundsOfQuestions=1\nmatch.1.round.0.numOfQuestions=1\nmatch.1.round.0.question.0=Pick one\n"
				+ "match.1.round.0.question.0.ans.0=left\nmatch.1.round.0.question.0.ans.1=right\n"
				+ "match.1.round.0.question.0.outputName=pick\n";
		File dir = Files.createTempDirectory("survey").toFile();
		File out = new File(dir, "survey.out");

		final File persistence = new File(dir, "survey.state");
		// One deadline, 60 s from now, shared by the wait below.
		final long end = System.currentTimeMillis() + 60000;

		Properties output = IntegratedRun.run(params, 1, out, persistence, 60000, new IntegratedRun.MidRun() {
			public void act(Client[] clients) throws Exception {
				// the last match's round is in the persistence file once the match has finished
				IntegratedRun.await("the last round in the persistence file", end, new IntegratedRun.Check() {
					public boolean done() throws Exception {
						return persistence.exists()
								&& new String(Files.readAllBytes(persistence.toPath())).contains("match.1.round.0.status");
					}
				});
			}
		});

		assertEquals("42", output.getProperty("exp.id"));
		assertEquals("2", output.getProperty("numOfMatches"));
		// Two subjects: the two testing-mode clients.
		assertEquals("2", output.getProperty("numOfSubjects"));
		for (int m = 0; m < 2; m++)
			assertEquals("OK", output.getProperty("match." + m + ".status"));
		assertEquals("OK", output.getProperty("match.0.round.1.status"));
		// The order of group members is not fixed, so either order passes.
		assertTrue(output.getProperty("match.0.group.0.clients").matches("0,1|1,0"));
		for (int c = 0; c < 2; c++) {
			// each round's post-round questions are asked
			for (int r = 0; r < 2; r++)
				assertTrue(output.getProperty("match.0.client." + c + ".round." + r + ".rate").matches("low|high"));
			// These survey rounds pay nothing, so each payoff and total reads "0.0".
			assertEquals("0.0", output.getProperty("match.1.client." + c + ".round.0.payoff"));
			assertTrue(output.getProperty("match.1.client." + c + ".round.0.pick").matches("left|right"));
			assertEquals("0.0", output.getProperty("client." + c + ".totalPayoff"));
		}
		// The output path is a base: .pay, .xml, .html and .csv files appear beside it, and each
		// must be non-empty.
		for (String ext : new String[] { ".pay", ".xml", ".html", ".csv" })
			assertTrue(ext, new File(out.getPath() + ext).length() > 0);
		assertTrue(new String(Files.readAllBytes(new File(out.getPath() + ".xml").toPath())).contains("<pick>"));
		Properties state = new Properties();
		state.load(new java.io.FileInputStream(persistence));
		for (String round : new String[] { "match.0.round.0", "match.0.round.1", "match.1.round.0" })
			assertEquals(round, "OK", state.getProperty(round + ".status"));
		// The answer saved in the persistence file must equal the one in the output.
		assertEquals(output.getProperty("match.0.client.0.round.0.rate"), state.getProperty("match.0.client.0.round.0.rate"));
	}
}
