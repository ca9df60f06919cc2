package edu.taldetor.ssel.multistage.server.control;

import edu.taldetor.ssel.multistage.client.control.Client;
import edu.taldetor.ssel.multistage.server.interfaces.ServerGUI;
import edu.taldetor.ssel.multistage.shared.network.Mailbox;
import edu.taldetor.ssel.multistage.shared.network.SimpleObjectRegistry;

import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.Properties;

/**
 * Test harness: runs a whole experiment in this JVM through ServerGUI's integrated-test methods,
 * with the server (ServerAdmin) and testing-mode clients (new Client(true, seed)) on localhost,
 * and returns the key=value contents of the written output file.
 *
 * Usage: Properties out = IntegratedRun.run(paramsText, numGroups, outputFile, timeoutMillis);
 * (or with a parameters File, and/or a persistence File before the timeout).
 * The working directory must be a module directory, so that ../plugins holds the plugin.xml files.
 */
public class IntegratedRun {

	/**
	 * Writes the parameters to a temporary file and runs them
	 */
	public static Properties run(String paramsText, int numGroups, File outputFile, long timeout) throws Exception {
		return run(paramsText, numGroups, outputFile, null, timeout);
	}

	public static Properties run(String paramsText, int numGroups, File outputFile, File persistenceFile, long timeout) throws Exception {
		return run(paramsText, numGroups, outputFile, persistenceFile, timeout, null);
	}

	/**
	 * Same, with an action taken while the experiment runs (null for none)
	 */
	public static Properties run(String paramsText, int numGroups, File outputFile, File persistenceFile, long timeout, MidRun midRun) throws Exception {
		File paramsFile = File.createTempFile("params", ".txt");
		// The parameters file is removed when the JVM ends.
		paramsFile.deleteOnExit();
		FileWriter writer = new FileWriter(paramsFile);
		writer.write(paramsText);
		// Closed before the run, so the server reads the whole text.
		writer.close();
		return run(paramsFile, numGroups, outputFile, persistenceFile, timeout, midRun);
	}

	/**
	 * Runs the parameters file with numGroups * (LCM of the group sizes) clients until the output
	 * is written
	 * @throws AssertionError if a step does not finish in time
	 */
	public static Properties run(File paramsFile, int numGroups, File outputFile, long timeout) throws Exception {
		return run(paramsFile, numGroups, outputFile, null, timeout);
	}

	/**
	 * Same, with the persistence file set as well (null for none)
	 */
	public static Properties run(File paramsFile, int numGroups, File outputFile, File persistenceFile, long timeout) throws Exception {
		return run(paramsFile, numGroups, outputFile, persistenceFile, timeout, null);
	}

	/**
	 * An action taken while the experiment runs, e.g. dropping or slowing a client
	 */
	public interface MidRun {
		/**
		 * Called once, just after Start; a client put in place of another in the array is shut
		 * down at the end instead of it
		 */
		void act(Client[] clients) throws Exception;

		/**
		 * Called once, just before Start, e.g. to slow the clients' first moves
		 */
		default void beforeStart(Client[] clients) throws Exception {
		}
	}

	public static Properties run(File paramsFile, int numGroups, File outputFile, File persistenceFile, long timeout, MidRun midRun) throws Exception {
		long end = System.currentTimeMillis() + timeout;
		// a free port for the registry, so that runs on one machine do not meet
		ServerSocket socket = new ServerSocket(0);
		SimpleObjectRegistry.PORT = socket.getLocalPort();
		// Released so the registry can bind this port.
		socket.close();
		// ServerVariables is static and keeps the values of an earlier run, and the waits below
		// rely on 0 meaning not yet set.
		ServerVariables.integratedTest = true;
		ServerVariables.groupLCM = 0;
		ServerVariables.numPlayers = 0;
		ServerAdmin admin = new ServerAdmin();
		Thread server = new Thread(admin);
		// A daemon, so a server thread that is still running does not keep the JVM alive.
		server.setDaemon(true);
		server.start();
		ServerVariables.gameDelay = 100;
		ServerGUI ui = ServerVariables.ui;
		try {
			ui.initIntegratedTest(paramsFile.getPath(), outputFile.getPath());
			if (persistenceFile != null) {
				// as Setup > Set Persistence File does
				Mailbox guiOutput = (Mailbox) field(ui, "guiOutput");
				guiOutput.deposit("persistence file");
				guiOutput.deposit(persistenceFile);
			}
			await("parameters", end, new Check() {
				public boolean done() { return ServerVariables.groupLCM > 0; }
			});
			// For example, a group LCM of 6 with 2 groups gives 12 clients.
			final int n = ServerVariables.groupLCM * numGroups;
			ui.setPlayersItest(numGroups);
			await("number of players", end, new Check() {
				public boolean done() { return ServerVariables.numPlayers == n; }
			});
			ui.authIntegratedTest();
			await("server online", end, new Check() {
				public boolean done() { return ServerVariables.serverConnected; }
			});
			Client[] clients = new Client[n];
			for (int i = 0; i < n; i++) {
				// Each client gets its own seed, 1 to n.
				clients[i] = new Client(true, i + 1);
				new Thread(clients[i]).start();
			}
			final ServerGUI gui = ui;
			await("authentication", end, new Check() {
				public boolean done() throws Exception { return (Boolean) field(gui, "authenticationDone"); }
			});
			// Runs only after every client has authenticated, and before Start.
			if (midRun != null)
				midRun.beforeStart(clients);
			ui.startIntegratedTest();
			if (midRun != null)
				midRun.act(clients);
			final Method endOfLastMatch = ServerGUI.class.getDeclaredMethod("isEndOfLastMatch");
			endOfLastMatch.setAccessible(true);
			await("last match", end, new Check() {
				public boolean done() throws Exception {
					// or the action has ended the experiment with Disconnect Server
					return !ServerVariables.serverConnected
							|| (Boolean) field(gui, "authenticationDone") && (Boolean) endOfLastMatch.invoke(gui);
				}
			});
			// the server's kill message would end this JVM, so the clients are shut down here
			Method shutdown = Client.class.getDeclaredMethod("shutdown");
			shutdown.setAccessible(true);
			for (int i = 0; i < n; i++)
				shutdown.invoke(clients[i]);
			// Output is requested only if Disconnect Server has not already ended the server.
			if (ServerVariables.serverConnected)
				ui.outputIntegratedTest();
			// The server disconnects once the output is written, so the file is read only after
			// that.
			await("output", end, new Check() {
				public boolean done() { return !ServerVariables.serverConnected; }
			});
			Properties output = new Properties();
			FileInputStream in = new FileInputStream(outputFile);
			output.load(in);
			in.close();
			return output;
		} finally {
			// In finally, so a run that times out does not leave testing mode on or windows open
			// for the next test.
			ServerVariables.integratedTest = false;
			for (Frame frame : Frame.getFrames())
				frame.dispose();
		}
	}

	public interface Check {
		boolean done() throws Exception;
	}

	/**
	 * Polls every 50 ms; an exception thrown by the check ends the wait at once.
	 */
	public static void await(String step, long end, Check check) throws Exception {
		while (!check.done()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("Integrated run timed out waiting for: " + step);
			Thread.sleep(50);
		}
	}

	/**
	 * getDeclaredField sees only fields declared by the object's own class, not inherited ones.
	 */
	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
