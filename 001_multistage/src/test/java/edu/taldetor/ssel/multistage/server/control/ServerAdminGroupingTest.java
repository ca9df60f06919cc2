/*
 * Checks the groups that ServerAdmin.makeGroups returns for one Test-type match of four clients in
 * pairs, one matching type at a time. Each check builds a Match from a short parameters text,
 * resets the shared ServerVariables to four fresh clients, and asks the one admin created before
 * all tests for groups. Passing a previous grouping back in lets continue and fixed be compared
 * with the grouping they follow. ServerVariables.ui is disposed once after the last test.
 */
package edu.taldetor.ssel.multistage.server.control;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import edu.taldetor.ssel.multistage.server.control.gamematchers.TestMatcher;
import edu.taldetor.ssel.multistage.server.data.Match;
import edu.taldetor.ssel.multistage.server.data.Parameters;
import edu.taldetor.ssel.multistage.shared.data.ClientData;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The groups ServerAdmin builds for a match, by the match's matching type, for 4 clients in pairs. */
public class ServerAdminGroupingTest {

	/**
	 * One admin serves every test; groups() resets the static state it reads before each call, so
	 * tests don't depend on their order.
	 */
	private static ServerAdmin admin;

	@BeforeClass
	public static void startServer() {
		admin = new ServerAdmin();
	}

	@AfterClass
	public static void closeWindow() {
		ServerVariables.ui.dispose();
	}

	private static Match match(String matching) throws Exception {
		// Only the appended matching lines differ between calls, e.g. "match.0.matching=zipper\n"
		// picks the zipper type.
		String text = "exp.id=1\nnumOfMatches=1\nmatch.0.type=Test\nmatch.0.groupSize=2\nmatch.0.maxRounds=1\n" + matching;
		Parameters params = new Parameters(new ByteArrayInputStream(text.getBytes("ISO-8859-1")));
		Match match = (Match) params.getMatches().get(0);
		// Copies the plug-in's matcher class name onto the match, which the manual case below
		// expects to find as a TestMatcher.
		match.setManualMatcherClassname(params.getPluginDescriptor(0).getMatchingClassname());
		return match;
	}

	private static int[][] groups(Match match, int[][] previous) throws Exception {
		// Resets the shared state on every call: 4 players, pairs, match 0 and a new vector of
		// clients with ids 0 to 3 named c0 to c3.
		ServerVariables.numPlayers = 4;
		ServerVariables.groupSize = 2;
		ServerVariables.currentMatch = 0;
		ServerVariables.clients = new Vector();
		for (int i = 0; i < 4; i++)
			ServerVariables.clients.add(new ClientData(i, "c" + i));
		return admin.makeGroups(match, previous);
	}

	/** every client in exactly one group of two */
	private static void assertPairs(int[][] groups) {
		assertEquals(2, groups.length);
		// With 4 flags and 4 slots, failing on any repeat means each id 0 to 3 appears exactly
		// once.
		boolean[] seen = new boolean[4];
		for (int[] group : groups) {
			assertEquals(2, group.length);
			for (int id : group) {
				assertFalse(seen[id]);
				seen[id] = true;
			}
		}
	}

	private static boolean samePair(int[][] a, int[][] b) {
		// True if any pair of a equals any pair of b in either order, so {0,2} and {2,0} count as
		// the same pair.
		for (int[] x : a)
			for (int[] y : b)
				if (x[0] == y[0] && x[1] == y[1] || x[0] == y[1] && x[1] == y[0])
					return true;
		return false;
	}

	@Test
	public void generatedMatchingsPairEveryClientAndZipperAndRandomKeepRoles() throws Exception {
		for (String type : new String[] { "zipper", "random", "totalrandom", "rr" }) {
			int[][] groups = groups(match("match.0.matching=" + type + "\n"), null);
			assertPairs(groups);
			if (type.equals("zipper") || type.equals("random"))
				for (int[] group : groups)
					assertTrue(type, group[0] < 2 && group[1] >= 2);   // type 1 = clients 0,1 = partner 0
		}
	}

	@Test
	public void continueTakesTheNextMatchingOfTheSchemeAndFixedKeepsTheGroups() throws Exception {
		for (String type : new String[] { "zipper", "rr" }) {
			int[][] first = groups(match("match.0.matching=" + type + "\n"), null);
			// continue is given the first grouping as previous and must give four clients in pairs
			// with no pair repeated from it.
			int[][] next = groups(match("match.0.matching=continue\n"), first);
			assertPairs(next);
			assertFalse(type, samePair(first, next));
			// fixed hands back the very array it was given, not a copy.
			assertSame(next, groups(match("match.0.matching=fixed\n"), next));
		}
	}

	@Test
	public void parameterFileAndPluginMatchersGiveTheirGroupsOrClientsInOrder() throws Exception {
		int[][] groups = groups(match("match.0.matching=parameters\nmatch.0.matching.numGroups=2\n"
				+ "match.0.matching.group.0=3,0\nmatch.0.matching.group.1=1,2\n"), null);
		// Groups from the parameters come back as written, in order.
		assertArrayEquals(new int[][] { { 3, 0 }, { 1, 2 } }, groups);

		File matchFile = File.createTempFile("groups", ".match");
		matchFile.deleteOnExit();
		FileWriter writer = new FileWriter(matchFile);
		writer.write("matchfile\nid 1 2 3 4\ntype 1 1 2 2\nmatch 1 4, 2 3\n");
		writer.close();
		groups = groups(match("match.0.matching=file\nmatch.0.matchFile=" + matchFile.getPath() + "\n"), null);
		// The file's ids 1 to 4 come back as client ids 0 to 3: "match 1 4, 2 3" gives {0,3} and
		// {1,2}.
		assertArrayEquals(new int[][] { { 0, 3 }, { 1, 2 } }, groups);

		// the Test plug-in's matcher gives no groups
		groups = groups(match("match.0.matching=manual\n"), null);
		assertTrue(ServerVariables.manualMatcher instanceof TestMatcher);
		// With no groups from the matcher, the clients are paired in id order.
		assertArrayEquals(new int[][] { { 0, 1 }, { 2, 3 } }, groups);
	}
}
