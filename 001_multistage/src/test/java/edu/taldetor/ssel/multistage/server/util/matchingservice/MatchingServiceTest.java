/*
 * Exercises MatchingService's ways of building groups: from a match file, at random, and by the
 * ZIPPER and ROUND_ROBIN algorithms. groups() flattens a Groupings into text, one matching after
 * another. write() puts match-file text into a temporary file whose path the file-reading
 * constructor takes.
 */
package edu.taldetor.ssel.multistage.server.util.matchingservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class MatchingServiceTest {

	/** "1 4, 2 5 / ..." : the player ids of every group of every matching, with each player's type */
	private static String groups(Groupings gs) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < gs.size(); i++) {
			GroupingList list = gs.getAt(i);
			for (int g = 0; g < list.getNumberOfGroups(); g++) {
				sb.append(Arrays.toString(list.getGroup(g)));
			}
			// Types are appended per Grouping in list order after all groups, so two-type lists
			// read " t1 t2 t1 t2 ...".
			for (int p = 0; p < list.size(); p++) {
				sb.append(" t").append(list.getGroupingAt(p).getType());
			}
			sb.append(" / ");
		}
		return sb.toString();
	}

	private static File write(String text) throws Exception {
		File f = File.createTempFile("test", ".match");
		f.deleteOnExit();
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
		return f;
	}

	@Test
	public void badIdLineOrInconsistentMatchLineGiveNoGroups() throws Exception {
		// A non-numeric id line makes getGroupings return null, not an empty list, unlike the
		// inconsistent match line below, which yields zero matchings.
		assertNull(new MatchingService(write("matchfile\nid x\ntype 1 1\nmatch 1 2\n").getPath()).getGroupings());
		// three players in a match of a four-player file
		assertEquals(0, new MatchingService(write("matchfile\nid 4\ntype 1 1 2 2 \nmatch 1 3, 2\n").getPath()).getGroupings().size());
	}

	@Test
	public void randomGroupsHoldEveryPlayerOnceAndOnePlayerOfEachTypeWithTypes() {
		// Six players in groups of three give two groups; the set must end up holding each id 1 to
		// 6 exactly once.
		GroupingList one = new MatchingService(6, 3).getGroupingListAt(0);
		assertEquals(2, one.getNumberOfGroups());
		Set<Integer> seen = new HashSet<Integer>();
		for (int g = 0; g < 2; g++) {
			assertEquals(3, one.getGroup(g).length);
			for (int p : one.getGroup(g)) assertTrue(seen.add(p));
		}
		assertEquals(new HashSet<Integer>(Arrays.asList(1, 2, 3, 4, 5, 6)), seen);

		// two types (roles): every group pairs a type 1 player with a type 2 player
		GroupingList roles = new MatchingService(6, 2, MatchingAlgorithm.RANDOM).getGroupingListAt(0);
		assertEquals(3, roles.getNumberOfGroups());
		for (int i = 0; i < roles.size(); i++) {
			Grouping gr = roles.getGroupingAt(i);
			// Types alternate 1, 2 down the list, and ids 1 to 3 are type 1 while 4 to 6 are type
			// 2, so each group of two pairs one of each.
			assertEquals(i % 2 + 1, gr.getType());
			assertEquals(gr.getPlayerID() <= 3 ? 1 : 2, gr.getType());
		}
	}

	@Test
	public void zipperNeverRepeatsAPartnerAndRoundRobinPairsEveryoneOnce() {
		// ZIPPER keeps 1, 2, 3 fixed and rotates 4, 5, 6 by one place per matching (4 5 6, then 5
		// 6 4, then 6 4 5), so each type-1 player meets each type-2 player exactly once.
		assertEquals("[1, 4][2, 5][3, 6] t1 t2 t1 t2 t1 t2 / [1, 5][2, 6][3, 4] t1 t2 t1 t2 t1 t2 / [1, 6][2, 4][3, 5] t1 t2 t1 t2 t1 t2 / ",
			groups(new MatchingService(6, 2, MatchingAlgorithm.ZIPPER).getGroupings()));

		// Four players in pairs: three rounds of two pairs give six pairs, which is every one of
		// the C(4,2) = 6 possible pairs, so none may repeat.
		Groupings rr = new MatchingService(4, 1, MatchingAlgorithm.ROUND_ROBIN).getGroupings();
		assertEquals(3, rr.size());
		Set<String> pairs = new HashSet<String>();
		for (int r = 0; r < rr.size(); r++) {
			assertEquals(2, rr.getAt(r).getNumberOfGroups());
			for (int g = 0; g < 2; g++) {
				int[] pair = rr.getAt(r).getGroup(g);
				// Sorting makes [2, 1] and [1, 2] the same key in the set.
				Arrays.sort(pair);
				assertTrue(pairs.add(Arrays.toString(pair)));
			}
		}
		assertEquals(6, pairs.size());
	}
}
