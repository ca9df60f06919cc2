/*
 * Runs TransactionConvertor.main on a properties-style output file and reads the out.csv it leaves
 * in the working directory. One test uses the two-subject resource. The other builds a two-match
 * file where each client's value encodes its match and client id, so a wrong lookup of group
 * members shows up as a wrong number. Bidder and seller are positions within the group's client
 * list, which the converter maps to client ids before it fetches values.
 */
package edu.taldetor.ssel.multistage.server.util.outputservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

public class TransactionConvertorTest {

	@Test
	public void mainWritesEachRoundsTransactionWithBidderAndSellerValues() throws Exception {
		String in = new File(getClass().getResource("/two-subjects-output.txt").toURI()).getPath();
		// the tool writes out.csv into the working directory; the test removes it again
		File out = new File("out.csv");
		// Refuses to run over an existing out.csv, since the finally block deletes that file.
		assertFalse("out.csv already in " + out.getAbsoluteFile().getParent(), out.exists());
		try {
			TransactionConvertor.main(new String[] { in });
			List<String> lines = Files.readAllLines(out.toPath());
			// Entries 0 to 4 are header lines starting with the experiment time; entry 5 names the
			// columns, and data rows start at entry 6.
			assertEquals("\\;\\; Experiment Time: Mon Mar 03 10:15:00 PST 2008", lines.get(0));
			assertEquals("matchId,roundId,groupId,transactionId,time,bidder,bidderValue,bid,seller,sellerValue,", lines.get(5));
			// bidder 0 and seller 1 are positions in the group "1,0": clients 1 and 0
			assertEquals("0,0,0,0,17,0,80,55,1,20,", lines.get(6));
			assertEquals("0,1,0,0,23,0,90,61,1,30,", lines.get(7));
			// Two rounds with one transaction each give two rows, so 6 + 2 = 8 lines.
			assertEquals(8, lines.size());
		} finally {
			out.delete();
		}
	}

	@Test
	public void valuesAreThoseOfTheClientsInTheTransactionsOwnMatchAndGroup() throws Exception {
		StringBuilder params = new StringBuilder("numOfMatches=2\nmatch.0.groupSize=2\nmatch.0.maxRounds=1\n"
				+ "match.0.group.0.clients=3,0\nmatch.0.group.1.clients=1,2\n"
				+ "match.1.group.0.clients=2,1\nmatch.1.group.1.clients=0,3\n"
				+ "match.0.group.1.round.0.transaction.0.time=5\nmatch.0.group.1.round.0.transaction.0.bidder=1\n"
				+ "match.0.group.1.round.0.transaction.0.seller=0\n"
				+ "match.1.group.0.round.0.transaction.0.time=7\nmatch.1.group.0.round.0.transaction.0.bidder=0\n"
				+ "match.1.group.0.round.0.transaction.0.seller=1\n");
		for (int m = 0; m < 2; m++) {
			// Each match and its round 0 are marked OK and not practice; no other rounds are
			// declared.
			params.append("match." + m + ".status=OK\nmatch." + m + ".practice=false\nmatch." + m + ".round.0.status=OK\n");
			// client c's value is 100 + c in match 0 and 200 + c in match 1
			for (int c = 0; c < 4; c++)
				params.append("match." + m + ".client." + c + ".round.0.value.0=" + (100 * (m + 1) + c) + "\n");
		}
		File in = File.createTempFile("transactions", ".txt");
		in.deleteOnExit();
		Files.write(in.toPath(), params.toString().getBytes());
		// Same working-directory output as the first test, so the same existence check and cleanup
		// apply.
		File out = new File("out.csv");
		assertFalse("out.csv already in " + out.getAbsoluteFile().getParent(), out.exists());
		try {
			TransactionConvertor.main(new String[] { in.getPath() });
			List<String> lines = Files.readAllLines(out.toPath());
			// match 0, group 1 "1,2": bidder 1 is client 2 and seller 0 is client 1
			assertEquals("0,0,1,0,5,1,102,0,101,", lines.get(6));
			// match 1, group 0 "2,1": bidder 0 is client 2 and seller 1 is client 1
			assertEquals("1,0,0,0,7,0,202,1,201,", lines.get(7));
			// Only the two declared transactions produce rows; the other group in each match has
			// none.
			assertEquals(8, lines.size());
		} finally {
			out.delete();
		}
	}
}
