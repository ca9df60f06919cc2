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
		assertFalse("out.csv already in " + out.getAbsoluteFile().getParent(), out.exists());
		try {
			TransactionConvertor.main(new String[] { in });
			List<String> lines = Files.readAllLines(out.toPath());
			assertEquals("\\;\\; Experiment Time: Mon Mar 03 10:15:00 PST 2008", lines.get(0));
			assertEquals("matchId,roundId,groupId,transactionId,time,bidder,bidderValue,bid,seller,sellerValue,", lines.get(5));
			// bidder 0 and seller 1 are positions in the group "1,0": clients 1 and 0
			assertEquals("0,0,0,0,17,0,80,55,1,20,", lines.get(6));
			assertEquals("0,1,0,0,23,0,90,61,1,30,", lines.get(7));
			assertEquals(8, lines.size());
		} finally {
			out.delete();
		}
	}
}
