package edu.taldetor.ssel.multistage.shared.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.taldetor.ssel.multistage.client.control.Client;
import edu.taldetor.ssel.multistage.server.control.PersistWriter;
import edu.taldetor.ssel.multistage.server.control.ServerVariables;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

public class ClientDataTest {

	/** Gives the test the protected payoff summary of StateWriter. */
	static class Writer extends PersistWriter {
		Writer(File f) {
			super(f);
		}
		void payoffFile() {
			writePayoffFile();
		}
	}

	@Test
	public void payoffFileLeavesOutPracticeAndExchangesEachMatchAtItsRate() throws Exception {
		ClientData ann = new ClientData(0, "ann");
		// The last argument marks the match as practice; match 0 pays at rate 1.0 and match 1 at
		// rate 0.5.
		ann.newMatch(0, new int[] { 0 }, 0, 1.0f, true);
		ann.addPayoffToHistory(0, 0, 10f);
		ann.newMatch(0, new int[] { 0 }, 0, 0.5f, false);
		// Match 1 rounds: 3 + 4.5 = 7.50 in-game; the second 4.5 for round 1 must not count again.
		ann.addPayoffToHistory(1, 0, 3f);
		ann.addPayoffToHistory(1, 1, 4.5f);
		ann.addPayoffToHistory(1, 1, 4.5f); // a payoff re-recorded for a round replaces it
		// The payoff file lists the clients held in this static list, which stays set for any test
		// that runs later in the same JVM.
		ServerVariables.clients = new Vector();
		ServerVariables.clients.add(ann);

		File out = File.createTempFile("state", ".txt");
		out.deleteOnExit();
		new Writer(out).payoffFile();
		// The payoff file is written next to the state file, with .pay appended to its path.
		File pay = new File(out.getAbsolutePath() + ".pay");
		pay.deleteOnExit();
		String text = new String(Files.readAllBytes(pay.toPath()));

		// in-game 7.50, exchanged 3.75, rounded up to 4.00; the practice match's 10 is left out
		assertTrue(text, text.matches("(?s).*# ID 0: ann\\s+7\\.50\\s+3\\.75\\s+4\\.00\\s.*"));
	}

	@Test
	public void updateAppliedTwiceThroughClientGivesServerValues() throws Exception {
		ClientData server = new ClientData(1, "bob");
		server.newMatch(0, new int[] { 1, 0 }, 0, 1.0f, false);
		Client client = new Client("bob", "localhost");
		// The private field is set directly, so the client starts from a copy of the server's data
		// for match 0.
		Field cdata = Client.class.getDeclaredField("cdata");
		cdata.setAccessible(true);
		cdata.set(client, copy(server)); // the full ClientData of the first match

		// a later match starts: ServerControl.initControl installs the match info in the ready update
		server.newMatch(1, new int[] { 0, 1 }, 2, 0.5f, true);
		ClientUpdate ready = new ClientUpdate(1, -1);
		ready.installMatchInfo(server);
		// round 0: a column added before asking rides with the ready update (ServerControl.sendRequest)
		server.setNumRounds(1, 1);
		ClientUpdate current = new ClientUpdate(1, 0);
		current.addColumnData(1, "Choice", "A", Color.red);
		server.addColumnData(1, 0, "Choice", "A", Color.red);
		// The column travels in the ready update as a future column; current is then reset so the
		// column is not sent a second time with the round's update.
		ready.setFutureClientColumns(current.getClientColumns());
		current.resetClientColumns();
		// Each update is applied twice; the same state must result, with one column rather than
		// two.
		apply(client, copy(ready));
		apply(client, copy(ready));

		ClientData c = (ClientData) cdata.get(client);
		assertEquals(2, c.getNumMatches());
		assertEquals(1, c.getPartnerNum());
		assertEquals(2, c.getGroupId());
		assertTrue(c.isPracticeMatch(1));
		assertEquals(1, c.getNumRounds(1));
		assertEquals(1, c.getColumnData(1).size());
		assertEquals("A", ((Hashtable) c.getColumnData(1).get(0)).get(new Integer(0)));

		// the round's payoff and the next round's count come with the next round's request
		current.setPayoff(5f);
		server.addPayoffToHistory(1, 0, 5f);
		current.setNumRounds(2);
		server.setNumRounds(1, 2);
		apply(client, copy(current));
		apply(client, copy(current));

		c = (ClientData) cdata.get(client);
		// Compared with zero tolerance: 5 in-game and 5 * 0.5 = 2.5 exchanged must match the
		// server exactly.
		assertEquals(server.getMatchPayoff(1), c.getMatchPayoff(1), 0f);
		assertEquals(server.getMatchPayoffExchanged(1), c.getMatchPayoffExchanged(1), 0f);
		assertEquals(2, c.getNumRounds(1));
		// Still one column, since current's columns were reset before its updates were applied.
		assertEquals(1, c.getColumnData(1).size());
	}

	private static void apply(Client client, ClientUpdate update) throws Exception {
		Method m = Client.class.getDeclaredMethod("updateClientData", ClientUpdate.class);
		m.setAccessible(true);
		m.invoke(client, update);
	}

	/** A copy as the transport makes it. */
	@SuppressWarnings("unchecked")
	private static <T> T copy(T o) throws Exception {
		// The copy goes through Java serialization, so the client never shares an object with the
		// server-side data.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(o);
		out.close();
		return (T) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
	}
}
