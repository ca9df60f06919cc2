/*
 * Runs a MailServerAuthenticator and several MailClientAuthenticators together and checks logins
 * with server ids, refused names, traffic both ways and the return of a lost client. Each blocking
 * call (server authenticate, client connect, reauthenticate, reconnect) runs on a thread pool as a
 * Future, and get waits at most 20 s for any of them. Every test gets a fresh free port and
 * Verifier; after login the server's communicator is stored in ServerVariables.com, where
 * requestAndResponse reads it. tearDown shuts the server and the pool down and clears the
 * integrated-test flag.
 */
package edu.taldetor.ssel.multistage.server.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.taldetor.ssel.multistage.client.network.ClientCommunicator;
import edu.taldetor.ssel.multistage.client.network.MailClientAuthenticator;
import edu.taldetor.ssel.multistage.server.control.ServerVariables;
import edu.taldetor.ssel.multistage.server.interfaces.ReauthView;
import edu.taldetor.ssel.multistage.shared.data.ClientData;
import edu.taldetor.ssel.multistage.shared.data.Information;
import edu.taldetor.ssel.multistage.shared.network.ChatMessage;
import edu.taldetor.ssel.multistage.shared.network.GameMessage;
import edu.taldetor.ssel.multistage.shared.network.GameRequest;
import edu.taldetor.ssel.multistage.shared.network.GameResponse;
import edu.taldetor.ssel.multistage.shared.network.SimpleObjectRegistry;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.net.ServerSocket;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Clients and server in this JVM, talking over RMI on localhost
 */
public class MailServerAuthenticatorTest {

	/**
	 * A cached pool gives each blocking call its own thread at once, since server and clients must
	 * block at the same time.
	 */
	private ExecutorService threads;
	private MailServerAuthenticator auth;

	@Before
	public void setUp() throws Exception {
		// Binding port 0 yields a free port; it is recorded for the registry and then released.
		ServerSocket s = new ServerSocket(0);
		SimpleObjectRegistry.PORT = s.getLocalPort();
		s.close();
		ServerVariables.verifier = new Verifier();
		// the status view confirms by itself once every slot is connected
		ServerVariables.integratedTest = true;
		threads = Executors.newCachedThreadPool();
	}

	@After
	public void tearDown() {
		// auth stays null if a test fails before starting the server.
		if (auth != null)
			auth.shutdown();
		threads.shutdownNow();
		ServerVariables.integratedTest = false;
	}

	private <T> Future<T> async(Callable<T> c) {
		return threads.submit(c);
	}

	private Future<Boolean> connect(final MailClientAuthenticator client) {
		return async(new Callable<Boolean>() {
			public Boolean call() {
				return client.connect();
			}
		});
	}

	private static boolean get(Future<Boolean> f) throws Exception {
		// Bounded at 20 s, so a stuck login fails the test instead of hanging it.
		return f.get(20, TimeUnit.SECONDS).booleanValue();
	}

	/** Starts the server for n clients and its login loop */
	private Future<Boolean> startServer(int n) {
		auth = new MailServerAuthenticator(n);
		// The server is initialised before its login loop starts; authenticate() runs on the pool
		// and returns once its n slots are settled.
		auth.initServer();
		return async(new Callable<Boolean>() {
			public Boolean call() {
				return auth.authenticate();
			}
		});
	}

	/** Logs the named clients in, and returns their communicators by client id */
	private ClientCommunicator[] logIn(String[] names) throws Exception {
		Future<Boolean> server = startServer(names.length);
		MailClientAuthenticator[] clients = new MailClientAuthenticator[names.length];
		Vector<Future<Boolean>> connects = new Vector<Future<Boolean>>();
		for (int i = 0; i < names.length; i++) {
			clients[i] = new MailClientAuthenticator("localhost", names[i]);
			connects.add(connect(clients[i]));
		}
		assertTrue(get(server));
		// every client must have its boxes before any communicator is taken
		for (int i = 0; i < names.length; i++)
			assertTrue(get(connects.get(i)));
		ClientCommunicator[] byId = new ClientCommunicator[names.length];
		// Clients finish connecting in any order, so each server id is matched to its client by
		// name; the server's list must hold the client with id i at index i.
		for (int i = 0; i < names.length; i++) {
			ClientData data = (ClientData) auth.getClients().get(i);
			assertEquals(i, data.getId());
			for (int c = 0; c < names.length; c++)
				if (names[c].equals(data.getName()))
					byId[i] = clients[c].getCommunicator();
		}
		// Stored in the shared variable that requestAndResponse and the tests read.
		ServerVariables.com = auth.getCommunicator();
		return byId;
	}

	/** A request to client id and the client's response back */
	private void requestAndResponse(int id, ClientCommunicator client) throws Exception {
		ServerCommunicator com = ServerVariables.com;
		// The request carries its target id as "to" and the response its sender as "from", so each
		// check proves the message reached the right client and came back from it.
		GameRequest req = new GameRequest(1);
		Information info = new Information();
		info.addIntInfo("to", id);
		req.setGameInfo(info);
		com.sendRequest(id, req);
		assertEquals(id, client.getRequest().getGameInfo().getIntInfo("to"));

		GameResponse res = new GameResponse(0);
		Information move = new Information();
		move.addIntInfo("from", id);
		res.setInformation(move);
		client.sendResponse(res);
		assertEquals(id, com.getResponse(id).getGameInfo().getIntInfo("from"));
	}

	@Test
	public void clientsLogInWithIdsAndTalkBothWays() throws Exception {
		ClientCommunicator[] clients = logIn(new String[] {"ann", "bob", "cid"});
		ServerCommunicator com = ServerVariables.com;
		assertEquals(3, auth.getNumClients());
		for (int id = 0; id < 3; id++) {
			requestAndResponse(id, clients[id]);
			assertTrue(com.checkConnection(id));
		}

		// One-way messages and chats are checked as well; the chat read from client 0 is passed on
		// to client 2 unchanged.
		com.sendMessage(1, new GameMessage("to one", 2, -2));
		assertEquals("to one", clients[1].getMessage().getMessage());
		clients[2].sendMessage(new GameMessage("from two", 22, 0));
		assertEquals("from two", com.getMessage(2).getObject());

		clients[0].sendChat(new GameMessage(new ChatMessage("hello", 1), 29, 1));
		ChatMessage chat = (ChatMessage) com.getChat(0).getObject();
		assertEquals("hello", chat.getMessage());
		com.sendChat(2, new GameMessage(chat, 29, 1));
		assertEquals("hello", ((ChatMessage) clients[2].getChat().getObject()).getMessage());
	}

	@Test
	public void refusedLoginsAreToldAndTheOthersGoOn() throws Exception {
		// Three slots are opened; an empty name is refused at once.
		Future<Boolean> server = startServer(3);
		// slot 0: empty name, invalid
		assertFalse(get(connect(new MailClientAuthenticator("localhost", ""))));
		// slot 1 for one ann, slot 2 invalid for the other
		Future<Boolean> ann1 = connect(new MailClientAuthenticator("localhost", "ann"));
		Future<Boolean> ann2 = connect(new MailClientAuthenticator("localhost", "ann"));
		// The two logins as ann race: whichever finishes first is the refused one, and the other
		// keeps waiting in its slot.
		while (!ann1.isDone() && !ann2.isDone())
			Thread.sleep(50);
		Future<Boolean> refused = ann1.isDone() ? ann1 : ann2;
		Future<Boolean> taken = ann1.isDone() ? ann2 : ann1;
		assertFalse(get(refused));

		// invalid slots must be dropped; dropping a waiting slot removes it
		auth.dropClient(0);
		auth.dropClient(2);
		auth.dropClient(2);
		Future<Boolean> bob = connect(new MailClientAuthenticator("localhost", "bob"));
		assertTrue(get(server));
		assertTrue(get(taken));
		assertTrue(get(bob));
		// Two clients remain, with bob at index 0 and ann at index 1.
		assertEquals(2, auth.getNumClients());
		assertEquals("bob", ((ClientData) auth.getClients().get(0)).getName());
		assertEquals("ann", ((ClientData) auth.getClients().get(1)).getName());
	}

	@Test
	public void lostClientReconnectsUnderItsOldName() throws Exception {
		ClientCommunicator[] clients = logIn(new String[] {"ann", "bob"});
		final ServerCommunicator com = ServerVariables.com;
		final String name = ((ClientData) auth.getClients().get(0)).getName();
		// Closing client 0 must show on the server as a lost connection before reauthentication
		// starts.
		clients[0].close();
		assertFalse(com.checkConnection(0));

		// reauthenticate and reconnect both block until the experimenter confirms, so both run on
		// the pool.
		Future<Boolean> reauth = async(new Callable<Boolean>() {
			public Boolean call() {
				return auth.reauthenticate(0);
			}
		});
		final MailClientAuthenticator again = new MailClientAuthenticator("localhost", name);
		Future<Boolean> reconnect = async(new Callable<Boolean>() {
			public Boolean call() {
				return again.reconnect();
			}
		});
		// the experimenter confirms once the dialog shows the client back (the login's status
		// view, which has a Confirm button too, may not be closed yet)
		final AbstractButton confirm = waitForEnabledButton(ReauthView.class, "Confirm");
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				confirm.doClick();
			}
		});
		assertTrue(get(reconnect));
		// The new communicator is taken only after reconnect has succeeded.
		ClientCommunicator back = again.getCommunicator();
		assertTrue(get(reauth));
		assertTrue(com.checkConnection(0));
		// Both the returning client and the untouched client 1 must still complete a round trip.
		requestAndResponse(0, back);
		requestAndResponse(1, clients[1]);
	}

	private static AbstractButton waitForEnabledButton(Class<? extends Window> view, String text) throws Exception {
		// Polls up to 200 times at 50 ms, only in windows of the given class, for a showing window
		// whose button is enabled.
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				AbstractButton b = view.isInstance(w) ? find(w, text) : null;
				if (w.isShowing() && b != null && b.isEnabled())
					return b;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no enabled " + text + " button");
	}

	private static AbstractButton find(Container c, String text) {
		// Depth first; the first button with exactly this text is returned, or null if none.
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
				return (AbstractButton) child;
			if (child instanceof Container) {
				AbstractButton b = find((Container) child, text);
				if (b != null)
					return b;
			}
		}
		return null;
	}
}
