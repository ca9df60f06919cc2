package edu.taldetor.ssel.multistage.server.control;

import static org.junit.Assert.assertEquals;

import edu.taldetor.ssel.multistage.client.control.Client;
import edu.taldetor.ssel.multistage.client.interfaces.ClientGUI;
import edu.taldetor.ssel.multistage.shared.network.Mailbox;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Test;

/**
 * Aborts while a round waits for a slow or gone client. Abort Round: the round is marked aborted,
 * the client is sent back to wait, and the experiment goes on to the output.
 */
public class AbortRoundTest {

	@Test
	public void abortedRoundIsMarkedAndTheExperimentGoesOn() throws Exception {
		// Group size 1 and one round in match 1.
		Properties output = abortRoundInMatch1("BasicSurvey", 1, 1);

		assertEquals("OK", output.getProperty("match.0.round.0.status"));
		assertEquals("ABORTED", output.getProperty("match.1.round.0.status"));
		assertEquals("OK", output.getProperty("match.1.status"));
	}

	/**
	 * Abort Round in a Dictator match while the splitter is slow: the splitter drops its move, and
	 * the next rounds are played with the splitter's new moves.
	 */
	@Test
	public void dictatorSplitterDropsTheMoveOfTheAbortedRound() throws Exception {
		// Group size 2 and three rounds, so rounds 1 and 2 are played after the aborted round 0.
		Properties output = abortRoundInMatch1("Dictator", 2, 3);

		assertEquals("ABORTED", output.getProperty("match.1.round.0.status"));
		for (int r = 1; r < 3; r++) {
			assertEquals("OK", output.getProperty("match.1.round." + r + ".status"));
			float sum = Float.parseFloat(output.getProperty("match.1.client.0.round." + r + ".payoff"))
					+ Float.parseFloat(output.getProperty("match.1.client.1.round." + r + ".payoff"));
			// In each played round the two players' payoffs add up to 100.
			assertEquals(100f, sum, 0f);
		}
	}

	/**
	 * Plays a one-round match 0 of the game type, then match 1, whose first round is aborted while
	 * it waits for a slow client; the clients move at once after that
	 */
	private static Properties abortRoundInMatch1(String type, int groupSize, int rounds) throws Exception {
		// A single deadline shared by every wait in the action, matching the run's 60-second
		// timeout.
		final long end = System.currentTimeMillis() + 60000;
		return IntegratedRun.run(params(type, groupSize, rounds), 1, output(), null, 60000, new IntegratedRun.MidRun() {
			public void act(Client[] clients) throws Exception {
				// A 60-second move delay keeps the client from moving before the abort arrives.
				awaitSlowRoundInMatch1(clients, 60000L, end);
				// as Action > Abort Round does
				Mailbox guiOutput = (Mailbox) IntegratedRun.field(ServerVariables.ui, "guiOutput");
				guiOutput.deposit("abort_round");
				// The clients then move at once in the later rounds.
				Field moveDelay = ClientGUI.class.getDeclaredField("moveDelay");
				moveDelay.setAccessible(true);
				for (Client client : clients)
					moveDelay.setLong(IntegratedRun.field(client, "clientGui"), 0);
			}
		});
	}

	/**
	 * Abort Match > Immediately while a round waits for a client that is gone: the round ends at
	 * once as aborted, and Force Output and Disconnect Server are carried out after it.
	 */
	@Test
	public void abortMatchImmediatelyEndsTheRoundOfAGoneClient() throws Exception {
		Properties output = abortMatch1(true);
		assertEquals("OK", output.getProperty("match.0.round.0.status"));
		assertEquals("ABORTED", output.getProperty("match.1.round.0.status"));
		assertEquals("UNPLAYED", output.getProperty("match.1.round.1.status"));
	}

	/**
	 * Abort Match > After Current Round while a round waits for a slow client: the round ends with
	 * its move, and no other round is played.
	 */
	@Test
	public void abortMatchAfterCurrentRoundLetsTheRoundEnd() throws Exception {
		Properties output = abortMatch1(false);
		assertEquals("OK", output.getProperty("match.1.round.0.status"));
		assertEquals("UNPLAYED", output.getProperty("match.1.round.1.status"));
	}

	/**
	 * Aborts match 1 while its first round waits for the client, gone (Immediately) or a second
	 * slow (After Current Round); then Force Output and Disconnect Server
	 */
	private static Properties abortMatch1(final boolean immediately) throws Exception {
		final long end = System.currentTimeMillis() + 60000;
		return IntegratedRun.run(params("BasicSurvey", 1, 2), 1, output(), null, 60000, new IntegratedRun.MidRun() {
			public void act(Client[] clients) throws Exception {
				// Immediately uses a 60 s delay, so only the abort ends the round; After Current
				// Round uses 1 s, so the round ends with its move.
				Client client = awaitSlowRoundInMatch1(clients, immediately ? 60000L : 1000L, end);
				final ServerControl scon = (ServerControl) ServerVariables.serverControllers.get(0);
				Mailbox guiOutput = (Mailbox) IntegratedRun.field(ServerVariables.ui, "guiOutput");
				if (immediately) {
					// the client's connection drops
					Method shutdown = Client.class.getDeclaredMethod("shutdown");
					shutdown.setAccessible(true);
					shutdown.invoke(client);
				}
				// as Actions > Abort Match does
				guiOutput.deposit("abort_match");
				// Immediately is abort_match followed by abort_round; After Current Round is
				// abort_match alone.
				if (immediately)
					guiOutput.deposit("abort_round");
				// Force Output must wait until the server controller is no longer active.
				IntegratedRun.await("the end of the aborted match", System.currentTimeMillis() + 5000, new IntegratedRun.Check() {
					public boolean done() {
						return !scon.isActive();
					}
				});
				// as Actions > Force Output, then Disconnect Server do
				guiOutput.deposit("force_output");
				guiOutput.deposit("disconnect");
			}
		});
	}

	/**
	 * Makes the clients slow to move from match 1 on and waits until a round of match 1 waits for
	 * one of them
	 * @return the client waited for
	 */
	private static Client awaitSlowRoundInMatch1(final Client[] clients, long moveDelay, long end) throws Exception {
		// Waits until every client has its game window, so match 0 is under way.
		for (final Client client : clients)
			IntegratedRun.await("match 0", end, new IntegratedRun.Check() {
				public boolean done() throws Exception {
					return IntegratedRun.field(client, "clientGui") != null;
				}
			});
		for (Client client : clients)
			set(client, "moveDelay", moveDelay);
		// An array of one, so the anonymous Check can store the client it finds.
		final Client[] asked = new Client[1];
		IntegratedRun.await("a round of match 1", end, new IntegratedRun.Check() {
			public boolean done() throws Exception {
				Field reqType = ClientGUI.class.getDeclaredField("reqType");
				reqType.setAccessible(true);
				for (Client client : clients)
					if (ServerVariables.currentMatch == 1 && reqType.getInt(IntegratedRun.field(client, "clientGui")) == 1)
						asked[0] = client;
				return asked[0] != null;
			}
		});
		return asked[0];
	}

	/**
	 * A one-round match 0 and a match 1 of the game type
	 */
	private static String params(String type, int groupSize, int rounds) {
		// Match 0 always has one round; only match 1 takes the given number of rounds.
		return "exp.id=3\nnumOfMatches=2\n"
				+ "match.0.type=" + type + "\nmatch.0.groupSize=" + groupSize + "\nmatch.0.maxRounds=1\n"
				+ "match.1.type=" + type + "\nmatch.1.groupSize=" + groupSize + "\nmatch.1.maxRounds=" + rounds + "\n";
	}

	private static File output() throws Exception {
		// A new temporary directory for each run, so the outputs of different runs never meet.
		return new File(Files.createTempDirectory("abort").toFile(), "a.out");
	}

	private static void set(Object o, String name, Object value) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}
}
