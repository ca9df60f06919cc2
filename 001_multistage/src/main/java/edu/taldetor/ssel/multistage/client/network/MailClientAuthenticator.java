package edu.taldetor.ssel.multistage.client.network;

import edu.taldetor.ssel.multistage.shared.network.AuthorizationPacket;
import edu.taldetor.ssel.multistage.shared.network.Mailbox;
import edu.taldetor.ssel.multistage.shared.network.SimpleObjectRegistry;

import java.util.Random;

import org.apache.log4j.Category;

/**
 * Client side of the MailServerAuthenticator: logs in through the server's auth_inbox and
 * auth_outbox, then finds this client's mailboxes in the server's registry.
 */
public class MailClientAuthenticator extends ClientAuthenticator {

	private static Category log = Category.getInstance(MailClientAuthenticator.class);

	// The server's authentication boxes
	private Mailbox auth_in;
	private Mailbox auth_out;

	// The id the server gave this client
	private int client;

	// Pauses before looking at the shared auth_outbox again
	private Random pause = new Random();

	// This client's boxes, named as the server names them: the server's outbox is where this
	// client finds its requests, the server's inbox where it leaves its responses, and so on
	private Mailbox outbox;
	private Mailbox inbox;
	private Mailbox pingOut;
	private Mailbox pingIn;
	private Mailbox messageOut;
	private Mailbox messageIn;
	private Mailbox chatOut;
	private Mailbox chatIn;

	private MailClientCommunicator com;

	public MailClientAuthenticator(String host, String name) {
		super(host, name);
		// Stays -1 until a type 8 packet confirms the login.
		client = -1;
	}

	public boolean connect() {
		try {
			if (!login())
				return false;
			// Box names carry the id: client 3 uses "outbox-3", "inbox-3" and so on.
			outbox = lookup("outbox-" + client);
			inbox = lookup("inbox-" + client);
			pingOut = lookup("pingOut-" + client);
			pingIn = lookup("pingIn-" + client);
			messageOut = lookup("messageOut-" + client);
			messageIn = lookup("messageIn-" + client);
			chatOut = lookup("chatOut-" + client);
			chatIn = lookup("chatIn-" + client);
			log.info("Client " + name + " has connected to " + host + " as client " + client);
			return true;
		} catch (Exception e) {
			log.error("Client " + name + " failed to connect to the server on " + host, e);
			return false;
		}
	}

	public boolean reconnect() {
		try {
			if (!login())
				return false;
			// the next reauthentication binds these names again, so look them up at once
			outbox = lookup("reauth_com_out");
			inbox = lookup("reauth_com_in");
			pingOut = lookup("reauth_ping_out");
			pingIn = lookup("reauth_ping_in");
			messageOut = lookup("reauth_message_out");
			messageIn = lookup("reauth_message_in");
			chatOut = lookup("reauth_chat_out");
			chatIn = lookup("reauth_chat_in");
			log.info("Client " + name + " has reconnected to " + host + " as client " + client);
			return true;
		} catch (Exception e) {
			log.error("Client " + name + " failed to reconnect to the server on " + host, e);
			return false;
		}
	}

	/**
	 * Sends a login request and waits for the server's answer for this name: 2 (taken, keep
	 * waiting), 8 (confirmed, with this client's id) or 7 (refused, dropped or cancelled).
	 * Packets for other clients go back into the box.
	 */
	private boolean login() throws Exception {
		// Looked up at every login, so a reconnect uses the boxes the registry holds at that time.
		auth_in = lookup("auth_inbox");
		auth_out = lookup("auth_outbox");
		auth_in.deposit(new AuthorizationPacket(name, 1, -1));
		log.debug("Client " + name + " has sent its login request to " + host);

		// Stays -1 until a type 2 packet for this name arrives; after that, packets with client -1
		// are left in the box for others.
		int slot = -1;
		// No time limit: only a type 8 or 7 packet for this name, or an exception from the box,
		// ends the wait.
		while (true) {
			AuthorizationPacket authPacket = (AuthorizationPacket) auth_out.receive();
			// once taken, a refusal without index is for another client of the same name
			if (!name.equals(authPacket.getName()) || (slot != -1 && authPacket.getClient() == -1)) {
				auth_out.deposit(authPacket);
				// a pause of random length: two clients pausing alike would keep taking each
				// other's packet
				Thread.sleep(50 + pause.nextInt(100));
			} else if (authPacket.getType() == 2) {
				slot = authPacket.getClient();
				log.info("Client " + name + " has been taken by the server, waiting for confirmation");
			} else if (authPacket.getType() == 8) {
				client = authPacket.getClient();
				return true;
			} else if (authPacket.getType() == 7) {
				log.info("Client " + name + " has been refused or dropped by the server");
				return false;
			} else {
				log.warn("Client " + name + " ignored an authentication packet of type " + authPacket.getType());
			}
		}
	}

	private Mailbox lookup(String boxName) throws Exception {
		return (Mailbox) SimpleObjectRegistry.lookup(host, boxName);
	}

	public ClientCommunicator getCommunicator() {
		// Built once, on the first call, from the boxes looked up last; later calls return the
		// same communicator.
		if (com == null)
			com = new MailClientCommunicator(outbox, inbox, pingOut, pingIn, messageOut, messageIn, chatOut, chatIn);
		return com;
	}

	public void close() {
		// Does nothing before getCommunicator has been called.
		if (com != null)
			com.close();
	}
}
