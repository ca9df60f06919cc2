package edu.taldetor.ssel.multistage.server.network;

import edu.taldetor.ssel.multistage.server.control.ServerVariables;
import edu.taldetor.ssel.multistage.server.interfaces.AuthStatusView;
import edu.taldetor.ssel.multistage.shared.data.ClientData;
import edu.taldetor.ssel.multistage.shared.network.AuthorizationPacket;

import java.util.Arrays;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.apache.log4j.Category;

/**
 * Logs the clients in: takes their login requests, shows them in an AuthStatusView and, once
 * the experimenter confirms, gives the accepted clients the ids 0..n-1. The way packets travel
 * is left to the subclass.
 *
 * Packet types: a client asks with 1 and its name; the server answers 2 with the client's roster
 * slot when it takes the login, 7 when it refuses it (index -1), drops the client or cancels
 * (index = slot), and 8 with the final id when the experimenter confirms.
 */
public abstract class ServerAuthenticator {

	private static Category log = Category.getInstance(ServerAuthenticator.class);

	// The number of clients expected; dropping a waiting slot lowers it
	protected int numClients;

	// The ClientData of the accepted clients, indexed by client id
	protected Vector clients;

	/**
	 * Created anew by every authenticate() call; login, confirm, cancel and dropClient use the
	 * current one.
	 */
	private AuthStatusView authView;

	// The name of the client holding each roster slot, null if none
	private String[] slotNames;

	// Set by the buttons of the view
	private volatile boolean confirmed;
	/**
	 * Both flags are volatile because the view's buttons set them on the event thread while the
	 * authenticate loop reads them on its own thread.
	 */
	private volatile boolean cancelled;

	public ServerAuthenticator(int numClients) {
		this.numClients = numClients;
		clients = new Vector();
	}

	public abstract void initServer();

	public abstract AuthorizationPacket receiveAuthRequestIfPossible();

	public abstract AuthorizationPacket receiveAuthRequest();

	public abstract void sendAuthMessage(String name, AuthorizationPacket p);

	public abstract void recycleAuthPacket(AuthorizationPacket p);

	public abstract ServerCommunicator getCommunicator();

	public abstract boolean reauthenticate(int client);

	public abstract void shutdown();

	/**
	 * Shows the authentication status view and takes logins until the experimenter confirms or
	 * cancels. Call it after initServer().
	 * @return true if confirmed (the clients are then in getClients()), false if cancelled (the
	 * clients are told, and the server is shut down)
	 */
	public boolean authenticate() {
		// Created only if missing, so a Verifier set beforehand is kept.
		if (ServerVariables.verifier == null)
			ServerVariables.verifier = new Verifier();
		confirmed = false;
		cancelled = false;
		// One slot per expected client, fresh on every call.
		slotNames = new String[numClients];
		authView = new AuthStatusView(ServerVariables.ui, numClients, this);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				authView.setVisible(true);
			}
		});
		log.info("Waiting for " + numClients + " clients to log in");

		try {
			while (true) {
				// The flags are handled under the lock, so confirm or cancel never runs while
				// login or dropClient is changing the slots.
				synchronized (this) {
					if (cancelled) {
						cancel();
						return false;
					}
					if (confirmed) {
						confirm();
						return true;
					}
				}
				// Polls instead of blocking, so the flags are rechecked at least every 100 ms.
				AuthorizationPacket authPacket = receiveAuthRequestIfPossible();
				if (authPacket == null) {
					Thread.sleep(100);
				} else if (authPacket.getType() == 1) {
					login(authPacket);
				} else {
					// not a login, leave it for whoever waits for it
					recycleAuthPacket(authPacket);
					// Waits after putting the packet back, so the loop does not take the same
					// packet again at once.
					Thread.sleep(100);
				}
			}
		} catch (InterruptedException e) {
			log.error("Authentication was interrupted", e);
			// Cancelling runs under the lock, as it does in the loop.
			synchronized (this) {
				cancel();
			}
			return false;
		}
	}

	/**
	 * Takes a login into the first waiting slot; a bad name (see the Verifier) leaves the slot
	 * invalid until the experimenter drops it
	 */
	private synchronized void login(AuthorizationPacket authPacket) {
		String name = authPacket.getName();
		// -1 when no slot is waiting.
		int slot = authView.addConnected(name);
		if (slot == -1) {
			log.warn("Refused the login of client " + name + ": no slot is waiting");
			// Index -1 tells the client it holds no slot.
			sendAuthMessage(name, new AuthorizationPacket(name, 7, -1));
		} else if (!ServerVariables.verifier.verify(name, Arrays.asList(slotNames))) {
			log.warn("Refused the login of client '" + name + "': the name is empty or taken");
			// The name is not stored in slotNames, so the slot stays invalid and confirmClients
			// refuses until the slot is dropped.
			authView.setStatus(slot, AuthStatusView.STATUS_INVALID);
			sendAuthMessage(name, new AuthorizationPacket(name, 7, -1));
		} else {
			log.info("Client " + name + " has logged in to slot " + slot);
			slotNames[slot] = name;
			sendAuthMessage(name, new AuthorizationPacket(name, 2, slot));
			authView.submitIfTesting();
		}
	}

	/**
	 * Gives the clients the ids 0..n-1 in roster order and tells them to go ahead
	 */
	private void confirm() {
		// logins that came too late are refused
		Vector others = new Vector();
		// The inbox is drained first. Non-login packets are kept aside and put back only after the
		// loop, so the loop does not read them again.
		AuthorizationPacket authPacket = receiveAuthRequestIfPossible();
		while (authPacket != null) {
			if (authPacket.getType() == 1)
				sendAuthMessage(authPacket.getName(), new AuthorizationPacket(authPacket.getName(), 7, -1));
			else
				others.add(authPacket);
			authPacket = receiveAuthRequestIfPossible();
		}
		for (int i = 0; i < others.size(); i++)
			recycleAuthPacket((AuthorizationPacket) others.get(i));

		clients.clear();
		// Ids are given in slot order, skipping empty slots. For example, slots { A, null, C }
		// give A the id 0 and C the id 1.
		for (int slot = 0; slot < slotNames.length; slot++) {
			String name = slotNames[slot];
			if (name != null) {
				int id = clients.size();
				// The index in clients always equals the client's id.
				clients.add(new ClientData(id, name));
				sendAuthMessage(name, new AuthorizationPacket(name, 8, id));
			}
		}
		// From here on numClients counts the accepted clients, which may be fewer than the slots.
		numClients = clients.size();
		authView.destroy();
		log.info("Authentication confirmed for " + numClients + " clients");
	}

	/**
	 * Tells the logged in clients, closes the view and shuts the server down
	 */
	private void cancel() {
		// Only stored names are told. Invalid logins were already refused with index -1.
		for (int slot = 0; slot < slotNames.length; slot++) {
			if (slotNames[slot] != null)
				sendAuthMessage(slotNames[slot], new AuthorizationPacket(slotNames[slot], 7, slot));
		}
		authView.destroy();
		shutdown();
		// There may be no server window, so it is told only if present.
		if (ServerVariables.ui != null)
			ServerVariables.ui.cancelAuthentication();
		log.info("Authentication has been cancelled");
	}

	/**
	 * Drops a slot of the view: a waiting slot is removed, lowering the number of clients; a
	 * logged in client is told it was dropped and an invalid login cleared, and the slot waits
	 * again
	 */
	public synchronized void dropClient(int slot) {
		int status = authView.getStatus(slot);
		// A dropped waiting slot stays dropped, and any other status is left unchanged.
		if (status == AuthStatusView.STATUS_WAITING) {
			authView.setStatus(slot, AuthStatusView.STATUS_DROPPED);
			numClients--;
			authView.setNumClients(numClients);
			log.info("Dropped the waiting slot " + slot + ", now waiting for " + numClients + " clients");
		} else if (status == AuthStatusView.STATUS_CONNECTED || status == AuthStatusView.STATUS_INVALID) {
			String name = slotNames[slot];
			if (name != null) {
				sendAuthMessage(name, new AuthorizationPacket(name, 7, slot));
				slotNames[slot] = null;
				log.info("Dropped client " + name + " from slot " + slot);
			}
			authView.setStatus(slot, AuthStatusView.STATUS_WAITING);
			authView.setName(slot, "Client " + slot);
		}
	}

	/**
	 * Ends the authentication without clients
	 */
	public void cancelAuthentication() {
		// Only the flag is set. The authenticate loop sees it within about 100 ms and cancels on
		// its own thread.
		cancelled = true;
	}

	/**
	 * Ends the authentication with the logged in clients, if no slot is waiting or invalid
	 */
	public void confirmClients() {
		// If any slot is still waiting or invalid, the request is ignored.
		if (authView.checkDoneStatus(numClients))
			confirmed = true;
	}

	public Vector getClients() {
		// This is the live vector, filled only when the authentication is confirmed.
		return clients;
	}

	public int getNumClients() {
		return numClients;
	}
}
