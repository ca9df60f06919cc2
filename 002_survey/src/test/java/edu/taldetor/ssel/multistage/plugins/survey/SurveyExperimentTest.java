package edu.taldetor.ssel.multistage.plugins.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.taldetor.ssel.multistage.server.control.IntegratedRun;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Test;

/**
 * A two-match Survey experiment run end to end by the server and two testing-mode clients: rounds
 * advance by themselves (synchronized, then independent), the output files and the persistence
 * file are written.
 */
public class SurveyExperimentTest {

	@Test
	public void twoMatchSurveyWritesMovesAndPayoffsToEveryOutputFile() throws Exception {
		String params = "exp.id=42\nnumOfMatches=2\n"
				+ "match.0.type=Survey\nmatch.0.groupSize=2\nmatch.0.maxRounds=2\nmatch.0.gui.surveyText=Hello\n"
				+ "match.1.type=Survey\nmatch.1.groupSize=1\nmatch.1.maxRounds=1\nmatch.1.roundAdvancement=independent\n"
				+ "match.1.roundsOfQuestions=1\nmatch.1.round.0.numOfQuestions=1\nmatch.1.round.0.question.0=Pick one\n"
				+ "match.1.round.0.question.0.ans.0=left\nmatch.1.round.0.question.0.ans.1=right\n"
				+ "match.1.round.0.question.0.outputName=pick\n";
		File dir = Files.createTempDirectory("survey").toFile();
		File out = new File(dir, "survey.out");

		File persistence = new File(dir, "survey.state");

		Properties output = IntegratedRun.run(params, 1, out, persistence, 60000);

		assertEquals("42", output.getProperty("exp.id"));
		assertEquals("2", output.getProperty("numOfMatches"));
		assertEquals("2", output.getProperty("numOfSubjects"));
		for (int m = 0; m < 2; m++)
			assertEquals("OK", output.getProperty("match." + m + ".status"));
		assertEquals("OK", output.getProperty("match.0.round.1.status"));
		assertTrue(output.getProperty("match.0.group.0.clients").matches("0,1|1,0"));
		for (int c = 0; c < 2; c++) {
			assertEquals("0.0", output.getProperty("match.1.client." + c + ".round.0.payoff"));
			assertTrue(output.getProperty("match.1.client." + c + ".round.0.pick").matches("left|right"));
			assertEquals("0.0", output.getProperty("client." + c + ".totalPayoff"));
		}
		for (String ext : new String[] { ".pay", ".xml", ".html", ".csv" })
			assertTrue(ext, new File(out.getPath() + ext).length() > 0);
		assertTrue(new String(Files.readAllBytes(new File(out.getPath() + ".xml").toPath())).contains("<pick>"));
		Properties state = new Properties();
		state.load(new java.io.FileInputStream(persistence));
		for (String round : new String[] { "match.0.round.0", "match.0.round.1", "match.1.round.0" })
			assertEquals(round, "OK", state.getProperty(round + ".status"));
	}
}
