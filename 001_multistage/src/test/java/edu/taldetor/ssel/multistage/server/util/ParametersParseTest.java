/*
 * Checks Parameters on small property texts built in memory: files that parse cleanly, files with
 * per-key errors, a file refused whole, the Test game's own verifier, and plugin lookup by name
 * and version. parse turns a text into Parameters through an ISO-8859-1 byte stream, and error
 * finds one key's message by scanning the ParamHolder values of getParamMap. Tests that expect
 * errors first assert containsErrors, then read each key's message. The refused case instead
 * expects InvalidParameterException from the constructor, and the plugin test builds its own
 * temporary plugin directory without using parse.
 */
package edu.taldetor.ssel.multistage.server.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import edu.taldetor.ssel.multistage.server.data.Match;
import edu.taldetor.ssel.multistage.server.data.Parameters;
import edu.taldetor.ssel.multistage.server.util.pluginservice.PluginService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Enumeration;

import org.junit.Test;

/** Parameter files parsed by Parameters, with the core game types registered under ../plugins. */
public class ParametersParseTest {

	/**
	 * Index m of this array becomes match m's type, and each name is expected back as the name of
	 * its plugin descriptor.
	 */
	private static final String[] TYPES = {"Information", "Competition", "BankRunOld", "BasicSurvey", "WebCampaign", "Test", "Dictator", "Delegation"};

	static Parameters parse(String text) throws Exception {
		// These texts are ASCII, so ISO-8859-1 turns each character into one byte.
		return new Parameters(new ByteArrayInputStream(text.getBytes("ISO-8859-1")));
	}

	/** the error of the key, as ParamView shows it */
	static String error(Parameters params, String key) {
		// Scans every holder and compares keys exactly. An absent key fails the test instead of
		// returning null, so a null result means the key is present with no error.
		for (Enumeration e = params.getParamMap().elements(); e.hasMoreElements();) {
			ParamHolder ph = (ParamHolder)e.nextElement();
			if (ph.getParamString().equals(key)) return ph.getErrorString();
		}
		throw new AssertionError("no holder for " + key);
	}

	@Test
	public void validFileWithEveryRegisteredGameTypeParsesWithoutErrors() throws Exception {
		// The match count comes from TYPES, so adding a type adds a match.
		StringBuilder file = new StringBuilder("exp.id=7\nnumOfMatches=" + TYPES.length + "\n");
		for (int m = 0; m < TYPES.length; m++) {
			// Match m gets group size m+1: match 0 (Information) has 1 and match 7 (Delegation)
			// has 8, so each match's size shows it was read into the right slot.
			file.append("match." + m + ".type=" + TYPES[m] + "\nmatch." + m + ".groupSize=" + (m + 1) + "\nmatch." + m + ".maxRounds=2\n");
		}
		// Extra keys go to matches 1, 4 and 5, which are Competition, WebCampaign and Test in
		// TYPES.
		file.append("match.1.draws=0,50,100\nmatch.4.singlePlayerTest=true\nmatch.5.matching=zipper\n");
		Parameters params = parse(file.toString());

		assertFalse(params.containsErrors());
		assertEquals(7, params.getId());
		assertEquals(TYPES.length, params.getNumMatches());
		for (int m = 0; m < TYPES.length; m++) {
			Match match = (Match)params.getMatches().get(m);
			assertEquals(TYPES[m], match.getGameType());
			assertEquals(m + 1, match.getGroupSize());
			assertEquals(TYPES[m], params.getPluginDescriptor(m).getName());
		}
		// Match 5 was given matching=zipper, which is read as matching type 1.
		assertEquals(1, ((Match)params.getMatches().get(5)).getMatchingType());
	}

	@Test
	public void invalidFileIsReportedKeyByKeyOrRefusedWhole() throws Exception {
		// groupSize, practice and matching (file without a file name) are bad, while maxRounds is
		// valid.
		Parameters params = parse("exp.id=1\nnumOfMatches=1\nmatch.0.type=BasicSurvey\nmatch.0.groupSize=two\n"
				+ "match.0.maxRounds=1\nmatch.0.practice=maybe\nmatch.0.matching=file\n");
		assertTrue(params.containsErrors());
		assertEquals("The group size for match 0  must be specified as a positive integer", error(params, "match.0.groupSize"));
		assertEquals("The practice value for match 0 must be either 'true' or 'false'", error(params, "match.0.practice"));
		assertEquals("No match file specified for match 0", error(params, "match.0.matching"));
		// A valid key still has a holder, whose error is null.
		assertNull(error(params, "match.0.maxRounds"));

		try {
			// Without exp.id the whole file is refused by an exception from the constructor, not
			// marked key by key.
			parse("numOfMatches=1\nmatch.0.type=BasicSurvey\nmatch.0.groupSize=1\n");
			fail("a file without exp.id was accepted");
		} catch (InvalidParameterException e) {
			assertEquals("No experiment ID (exp.id) specified!", e.getMessage());
		}
	}

	@Test
	public void gameVerifierRefusesGroupSizeAndBadValue() throws Exception {
		// useParameterVerifier=true turns on the Test game's own checks; head leaves out groupSize
		// so each case sets its own.
		String head = "exp.id=1\nnumOfMatches=1\nuseParameterVerifier=true\nmatch.0.type=Test\nmatch.0.maxRounds=1\n";
		// 31 is over the Test game's limit of 30, and abc is not an integer.
		Parameters params = parse(head + "match.0.groupSize=31\nmatch.0.intTestParameter=abc\n");
		assertTrue(params.containsErrors());
		assertEquals("Test group size MUST be no more than 30", error(params, "match.0.groupSize"));
		assertEquals("intTestParameter must have an integer value.", error(params, "match.0.intTestParameter"));

		params = parse(head + "match.0.groupSize=2\nmatch.0.stringTestParameter=x\nmatch.0.intTestParameter=3\n");
		assertFalse(params.containsErrors());
	}

	@Test
	public void matchWithoutAKnownTypeIsFlaggedOnItsTypeLine() throws Exception {
		// Match 0 has no type line, and match 1 names a type that no plugin provides.
		Parameters params = parse("exp.id=1\nnumOfMatches=2\nmatch.0.groupSize=1\nmatch.0.maxRounds=1\n"
				+ "match.1.type=Nope\nmatch.1.groupSize=1\nmatch.1.maxRounds=1\n");
		assertTrue(params.containsErrors());
		// The missing type is reported under match.0.type even though that key is absent from the
		// text.
		assertEquals("No game type specified for match 0", error(params, "match.0.type"));
		assertEquals("Failed to find game Nope for match 1", error(params, "match.1.type"));
	}

	/** Two versions of one plugin are kept apart and each is found by name and version */
	@Test
	public void pluginVersionsAreFoundByNameAndVersion() throws Exception {
		File dir = Files.createTempDirectory("plugins").toFile();
		// deleteOnExit deletes in reverse order of registration, so the directory, registered
		// first, goes after its subdirectories and files.
		dir.deleteOnExit();
		// Subdirectories Voter1 and Voter2 each hold a plugin.xml with the same name, Voter, but
		// versions 1 and 2 and server classnames S1 and S2.
		for (int v = 1; v <= 2; v++) {
			File sub = new File(dir, "Voter" + v);
			sub.mkdir();
			sub.deleteOnExit();
			File xml = new File(sub, "plugin.xml");
			xml.deleteOnExit();
			Files.write(xml.toPath(), ("<plugin name=\"Voter\" version=\"" + v + "\"><serverController>S" + v
					+ "</serverController><clientGUI>G</clientGUI></plugin>").getBytes("UTF-8"));
		}
		PluginService service = new PluginService(dir.getPath());
		// Distinct server classnames show that each version is kept and neither replaces the
		// other.
		assertEquals("S1", service.getDescriptor("Voter", "1").getServerClassname());
		assertEquals("S2", service.getDescriptor("Voter", "2").getServerClassname());
	}
}
