/*
 * Sets up the server state by hand: parameters for two Test matches of pairs, parsed from text,
 * and two clients that played match 0 only. It then runs OutputWriter, checks keys of the
 * key=value file, runs XMLOutputBuilder on that file, and checks that the .pay, .xml, .html and
 * .csv files next to it are not empty.
 */
package edu.taldetor.ssel.multistage.server.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.taldetor.ssel.multistage.server.data.Parameters;
import edu.taldetor.ssel.multistage.server.util.outputservice.xml.XMLOutputBuilder;
import edu.taldetor.ssel.multistage.shared.data.ClientData;
import edu.taldetor.ssel.multistage.shared.data.MatchHistory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Properties;
import java.util.Vector;

import org.junit.Test;

/** The final output of an experiment whose first of two matches was played by one pair. */
public class OutputWriterTest {

	@Test
	public void outputFileHoldsTheKeysXMLOutputBuilderReadsAndTheOtherFilesAreWritten() throws Exception {
		String text = "exp.id=9\nnumOfMatches=2\nmatch.0.type=Test\nmatch.0.groupSize=2\nmatch.0.maxRounds=1\n"
				+ "match.1.type=Test\nmatch.1.groupSize=2\nmatch.1.maxRounds=1\n";
		ServerVariables.params = new Parameters(new ByteArrayInputStream(text.getBytes("ISO-8859-1")));
		ServerVariables.matches = ServerVariables.params.getMatches();
		// Shared statics are set to null so no value from an earlier test is used.
		ServerVariables.paramsFile = null;
		ServerVariables.manualMatcher = null;
		ServerVariables.clients = new Vector();
		// The order 1,0 is kept: match.0.group.0.clients is expected as "1,0".
		int[] group = { 1, 0 };
		for (int i = 0; i < 2; i++) {
			ClientData cdata = new ClientData(i, "subject" + i);
			// Partner 1 - i pairs the two clients: client 0 with 1 and client 1 with 0.
			cdata.newMatch(1 - i, group, 0, 1.0f, false);
			cdata.setNumRounds(0, 1);
			// Payoffs 2.5 for client 0 and 5.0 for client 1; client 0's total stays 2.5 since only
			// match 0 is played.
			cdata.addPayoffToHistory(0, 0, 2.5f * (i + 1));
			// The name/value pair becomes the key match.0.client.0.round.0.choice with value
			// left0, and the element <choice>left1</choice> in the XML.
			cdata.addRoundOutput(0, 0, new String[] { "choice", "left" + i });
			cdata.setRoundStatus(0, 0, MatchHistory.ROUND_OK);
			// Only match 0 is marked finished, so match 1 is expected as ABORTED.
			cdata.setMatchFinished(0, true);
			ServerVariables.clients.add(cdata);
		}
		File out = new File(Files.createTempDirectory("output").toFile(), "exp.out");

		new OutputWriter(out).writeOutput();

		Properties output = new Properties();
		output.load(new FileInputStream(out));
		assertEquals("9", output.getProperty("exp.id"));
		assertEquals("2", output.getProperty("numOfMatches"));
		assertEquals("2", output.getProperty("numOfSubjects"));
		assertEquals("subject1", output.getProperty("client.1.name"));
		assertEquals("OK", output.getProperty("match.0.status"));
		assertEquals("1,0", output.getProperty("match.0.group.0.clients"));
		assertEquals("OK", output.getProperty("match.0.round.0.status"));
		assertEquals("5.0", output.getProperty("match.0.client.1.round.0.payoff"));
		assertEquals("left0", output.getProperty("match.0.client.0.round.0.choice"));
		assertEquals("ABORTED", output.getProperty("match.1.status"));
		assertEquals("2.5", output.getProperty("client.0.totalPayoff"));
		new XMLOutputBuilder(out).buildExperimentElement();
		for (String ext : new String[] { ".pay", ".xml", ".html", ".csv" })
			assertTrue(ext, new File(out.getPath() + ext).length() > 0);
		assertTrue(new String(Files.readAllBytes(new File(out.getPath() + ".xml").toPath())).contains("<choice>left1</choice>"));
	}
}
