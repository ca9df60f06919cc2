package edu.taldetor.ssel.multistage.server.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import edu.taldetor.ssel.multistage.client.control.Client;
import edu.taldetor.ssel.multistage.client.interfaces.ClientGUI;
import edu.taldetor.ssel.multistage.client.interfaces.InitGUI;
import edu.taldetor.ssel.multistage.server.interfaces.ReauthView;
import edu.taldetor.ssel.multistage.shared.data.ClientData;
import edu.taldetor.ssel.multistage.shared.network.Mailbox;

import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * A client lost in the middle of a Dictator match comes back in Reauthenticate mode under its
 * name; the experimenter presses its Reauth button and confirms, the match runs to the output
 * with the returning client's moves, and the client has its saved data back.
 */
public class ReauthenticationTest {

	private static final int ROUNDS = 6;

	@Test
	public void lostClientReauthenticatesAndTheMatchRunsToTheOutput() throws Exception {
		final File dir = Files.createTempDirectory("reauth").toFile();
		// One deadline, a minute from now, shared by every wait in the test.
		final long end = System.currentTimeMillis() + 60000;
		final int[] lostId = new int[1];
		final Client[] returning = new Client[1];
		String params = "exp.id=7\nnumOfMatches=1\nmatch.0.type=Dictator\nmatch.0.groupSize=2\nmatch.0.maxRounds=" + ROUNDS + "\n";

		Properties output = IntegratedRun.run(params, 1, new File(dir, "d.out"), null, 60000, new IntegratedRun.MidRun() {
			public void act(Client[] clients) throws Exception {
				Client lost = clients[0];
				set(lost, "serializePath", dir.getPath());
				String name = (String) IntegratedRun.field(lost, "name");
				// The server's id is found by name, because the order of the clients array need
				// not follow the server's ids.
				int id = 0;
				while (!((ClientData) ServerVariables.clients.get(id)).getName().equals(name))
					id++;
				lostId[0] = id;
				// the client has saved its data after a move in round 1
				final File saved = new File(dir, "client-" + id + File.separator + "cdata.msd");
				IntegratedRun.await("saved client data", end, new IntegratedRun.Check() {
					public boolean done() {
						try {
							// The file may be absent or half written while the client saves it, so
							// any failure to read it counts as not yet.
							ObjectInputStream in = new ObjectInputStream(new FileInputStream(saved));
							ClientData cdata = (ClientData) in.readObject();
							in.close();
							// A count of two rounds stands for the save after the move in round 1,
							// so at least one round comes from before the drop.
							return cdata.getNumRounds(0) >= 2;
						} catch (Exception e) {
							return false;
						}
					}
				});
				// The returning client takes the lost one's place in the array, and returning
				// keeps it for the checks after the run.
				clients[0] = returning[0] = comeBack(lost, id, dir, end);
			}
		});

		assertEquals("OK", output.getProperty("match.0.status"));
		ClientData cdata = (ClientData) IntegratedRun.field(returning[0], "cdata");
		assertNotNull("the returning client's data", cdata);
		String lost = "match.0.client." + lostId[0] + ".round.";
		for (int r = 0; r < ROUNDS; r++) {
			assertEquals("OK", output.getProperty("match.0.round." + r + ".status"));
			// the splitter's offer and the receiver's share make up the whole amount
			float sum = Float.parseFloat(output.getProperty("match.0.client.0.round." + r + ".payoff"))
					+ Float.parseFloat(output.getProperty("match.0.client.1.round." + r + ".payoff"));
			// The parameters set no maxOffer, and each round is expected to split exactly 100.
			assertEquals(100f, sum, 0f);
			// rounds from before the drop come from the saved data, the rest from the server
			assertEquals(Float.parseFloat(output.getProperty(lost + r + ".payoff")), cdata.getPayoff(0, r), 0f);
		}
	}

	/**
	 * A client lost before its first move in match 0 comes back and is sent its first request, with
	 * the full data, again
	 */
	@Test
	public void clientLostBeforeItsFirstMoveComesBack() throws Exception {
		final File dir = Files.createTempDirectory("reauth").toFile();
		final long end = System.currentTimeMillis() + 60000;
		String params = "exp.id=7\nnumOfMatches=1\nmatch.0.type=Dictator\nmatch.0.groupSize=1\nmatch.0.maxRounds=2\n";

		Properties output = IntegratedRun.run(params, 1, new File(dir, "d.out"), null, 60000, new IntegratedRun.MidRun() {
			// The client waits a minute before moving, so it is dropped before its first move.
			public void beforeStart(Client[] clients) throws Exception {
				set(clients[0], "moveDelay", 60000L);
			}

			public void act(Client[] clients) throws Exception {
				final Client lost = clients[0];
				IntegratedRun.await("the first request", end, new IntegratedRun.Check() {
					public boolean done() throws Exception {
						Field reqType = ClientGUI.class.getDeclaredField("reqType");
						reqType.setAccessible(true);
						Object gui = IntegratedRun.field(lost, "clientGui");
						// clientGui stays null until the client has its window, so it is checked
						// before reqType is read.
						return gui != null && reqType.getInt(gui) == 4;
					}
				});
				// The match has groups of one, and the lost client is taken at server id 0.
				clients[0] = comeBack(lost, 0, dir, end);
			}
		});

		// Both rounds OK means the request sent again after the return was answered.
		assertEquals("OK", output.getProperty("match.0.round.0.status"));
		assertEquals("OK", output.getProperty("match.0.round.1.status"));
	}

	/**
	 * Drops the lost client's connection and brings it back as the experimenter and the subject do:
	 * Reauth, a new client started in Reauthenticate mode under its name, and Confirm
	 * @return the returning client
	 */
	private static Client comeBack(Client lost, int id, File dir, long end) throws Exception {
		final String name = (String) IntegratedRun.field(lost, "name");
		// the connection drops
		Method shutdown = Client.class.getDeclaredMethod("shutdown");
		// shutdown is private, hence the reflection; the connection is dropped before Reauth is
		// pressed.
		shutdown.setAccessible(true);
		shutdown.invoke(lost);

		// the experimenter presses the client's Reauth button
		Mailbox guiOutput = (Mailbox) IntegratedRun.field(ServerVariables.ui, "guiOutput");
		// The UI reads the command and then the client's id from its mailbox, in this order.
		guiOutput.deposit("reauthenticate");
		guiOutput.deposit(new Integer(id));

		// the subject starts the client again, under the same name in Reauthenticate mode
		Client client = new Client(null, "localhost");
		set(client, "integratedTest", true);
		set(client, "serializePath", dir.getPath());
		// The client runs on its own thread, and its login window is found by polling below.
		new Thread(client).start();
		final InitGUI[] init = new InitGUI[1];
		IntegratedRun.await("login window", end, new IntegratedRun.Check() {
			public boolean done() {
				for (Window w : Window.getWindows())
					if (w instanceof InitGUI && w.isShowing())
						init[0] = (InitGUI) w;
				return init[0] != null;
			}
		});
		// Swing components are touched only on the event dispatch thread; invokeAndWait returns
		// once the clicks have been handled.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					((JTextField) IntegratedRun.field(init[0], "NameText")).setText(name);
					((AbstractButton) IntegratedRun.field(init[0], "ReauthenticateBox")).setSelected(true);
					((AbstractButton) IntegratedRun.field(init[0], "TestingBox")).setSelected(true);
					((AbstractButton) IntegratedRun.field(init[0], "SubmitButton")).doClick();
				} catch (Exception e) {
					// Runnable.run cannot throw checked exceptions; invokeAndWait passes this one
					// on as an InvocationTargetException, which fails the test.
					throw new RuntimeException(e);
				}
			}
		});

		// the experimenter confirms once the client has reconnected
		final AbstractButton[] confirm = new AbstractButton[1];
		IntegratedRun.await("reconnection", end, new IntegratedRun.Check() {
			public boolean done() throws Exception {
				for (Window w : Window.getWindows())
					if (w instanceof ReauthView && w.isShowing()) {
						AbstractButton b = (AbstractButton) IntegratedRun.field(w, "ConfirmButton");
						// The view can show before the client is back, so only an enabled button
						// is taken.
						if (b.isEnabled())
							confirm[0] = b;
					}
				return confirm[0] != null;
			}
		});
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				confirm[0].doClick();
			}
		});
		return client;
	}

	/**
	 * getDeclaredField looks only at the object's own class, so the field must be declared there
	 * and not in a superclass.
	 */
	private static void set(Object o, String name, Object value) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}
}
