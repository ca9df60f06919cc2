package edu.taldetor.ssel.multistage.server.control;

import static org.junit.Assert.assertEquals;

import edu.taldetor.ssel.multistage.client.control.Client;
import edu.taldetor.ssel.multistage.client.interfaces.ClientGUI;
import edu.taldetor.ssel.multistage.shared.network.Mailbox;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Test;

/**
 * Abort Round while a round waits for a slow client: the round is marked aborted, the client is
 * sent back to wait, and the experiment goes on to the output.
 */
public class AbortRoundTest {

	@Test
	public void abortedRoundIsMarkedAndTheExperimentGoesOn() throws Exception {
		File dir = Files.createTempDirectory("abort").toFile();
		final long end = System.currentTimeMillis() + 60000;
		String params = "exp.id=3\nnumOfMatches=2\n"
				+ "match.0.type=BasicSurvey\nmatch.0.groupSize=1\nmatch.0.maxRounds=1\n"
				+ "match.1.type=BasicSurvey\nmatch.1.groupSize=1\nmatch.1.maxRounds=1\n";

		Properties output = IntegratedRun.run(params, 1, new File(dir, "a.out"), null, 60000, new IntegratedRun.MidRun() {
			public void act(Client[] clients) throws Exception {
				final Client client = clients[0];
				IntegratedRun.await("match 0", end, new IntegratedRun.Check() {
					public boolean done() throws Exception {
						return IntegratedRun.field(client, "clientGui") != null;
					}
				});
				// the client is slow to move in match 1
				set(client, "moveDelay", 60000L);
				IntegratedRun.await("the client's round in match 1", end, new IntegratedRun.Check() {
					public boolean done() throws Exception {
						Field reqType = ClientGUI.class.getDeclaredField("reqType");
						reqType.setAccessible(true);
						return ServerVariables.currentMatch == 1 && reqType.getInt(IntegratedRun.field(client, "clientGui")) == 1;
					}
				});
				// as Action > Abort Round does
				Mailbox guiOutput = (Mailbox) IntegratedRun.field(ServerVariables.ui, "guiOutput");
				guiOutput.deposit("abort_round");
			}
		});

		assertEquals("OK", output.getProperty("match.0.round.0.status"));
		assertEquals("ABORTED", output.getProperty("match.1.round.0.status"));
		assertEquals("OK", output.getProperty("match.1.status"));
	}

	private static void set(Object o, String name, Object value) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}
}
