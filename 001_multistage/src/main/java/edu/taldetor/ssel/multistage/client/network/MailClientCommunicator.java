package edu.taldetor.ssel.multistage.client.network;

import edu.taldetor.ssel.multistage.shared.network.GamePingPacket;
import edu.taldetor.ssel.multistage.shared.network.Mailbox;
import edu.taldetor.ssel.multistage.shared.network.Message;
import edu.taldetor.ssel.multistage.shared.network.MessagePacket;
import edu.taldetor.ssel.multistage.shared.network.Request;
import edu.taldetor.ssel.multistage.shared.network.RequestPacket;
import edu.taldetor.ssel.multistage.shared.network.Response;

import java.rmi.ConnectException;
import java.rmi.ConnectIOException;
import java.rmi.server.UnicastRemoteObject;

import org.apache.log4j.Category;

/**
 * Client side of the MailServerCommunicator. It works on this client's mailboxes in the
 * server, named here as the server names them, and answers the server's pings from a thread of
 * its own. Network failures to reach the server are retried, as on the server.
 */
public class MailClientCommunicator implements ClientCommunicator {

	private static Category log = Category.getInstance(MailClientCommunicator.class);

	// Requests from and responses to the server
	private Mailbox outbox;
	private Mailbox inbox;

	// Ping requests from the server and this client's answers
	private Mailbox pingOut;
	private Mailbox pingIn;

	// Messages from and to the server
	private Mailbox messageOut;
	private Mailbox messageIn;

	// Chat from and to the server
	private Mailbox chatOut;
	private Mailbox chatIn;

	// The ping packet that stays in this client, so the server can tell it is alive
	private GamePingPacket ping;

	/**
	 * Volatile, so the ping thread sees the flag that close() sets.
	 */
	private volatile boolean closed;

	public MailClientCommunicator(Mailbox outbox, Mailbox inbox, Mailbox pingOut, Mailbox pingIn,
			Mailbox messageOut, Mailbox messageIn, Mailbox chatOut, Mailbox chatIn) {
		this.outbox = outbox;
		this.inbox = inbox;
		this.pingOut = pingOut;
		this.pingIn = pingIn;
		this.messageOut = messageOut;
		this.messageIn = messageIn;
		this.chatOut = chatOut;
		this.chatIn = chatIn;
		closed = false;
		// If the packet or the thread cannot be made, the error is only logged and the client
		// never answers pings.
		try {
			ping = new GamePingPacket(1);
			Thread pinger = new Thread(new PingResponder());
			// A daemon thread, so the ping thread does not keep the JVM running.
			pinger.setDaemon(true);
			pinger.start();
		} catch (Exception e) {
			log.error("Failed to start answering the server's pings", e);
		}
	}

	public RequestPacket getRequest() {
		// Connection failures are retried every 500 ms without limit; any other failure returns
		// null, which callers must handle.
		while (true) {
			try {
				Request req = (Request) outbox.receive();
				log.debug("Client has received a request");
				return getRequestPacket(req);
			} catch (ConnectException e) {
				retry("receiving a request");
			} catch (ConnectIOException e) {
				retry("receiving a request");
			} catch (Exception e) {
				log.error("Failed to receive a request from the server", e);
				return null;
			}
		}
	}

	private RequestPacket getRequestPacket(Request req) {
		while (true) {
			try {
				// Reading the packet is a call of its own, retried on its own; the request already
				// taken from the box is not received again.
				return req.getRequestPacket();
			} catch (ConnectException e) {
				retry("reading a request");
			} catch (ConnectIOException e) {
				retry("reading a request");
			} catch (Exception e) {
				log.error("Failed to read a request from the server", e);
				return null;
			}
		}
	}

	public void sendResponse(Response res) {
		deposit(inbox, res, "sending a response");
	}

	public void sendInternalRequest(Request req) {
		deposit(outbox, req, "sending an internal request");
	}

	public MessagePacket getMessage() {
		return receiveMessage(messageOut, "receiving a message");
	}

	public void sendMessage(Message mes) {
		deposit(messageIn, mes, "sending a message");
	}

	public void sendInternalMessage(Message mes) {
		deposit(messageOut, mes, "sending an internal message");
	}

	public MessagePacket getChat() {
		return receiveMessage(chatOut, "receiving a chat message");
	}

	public void sendChat(Message mes) {
		deposit(chatIn, mes, "sending a chat message");
	}

	public void close() {
		closed = true;
		try {
			// Forced, even while calls are in progress; a packet that is not exported ends in the
			// catch.
			UnicastRemoteObject.unexportObject(ping, true);
		} catch (Exception e) {
			log.debug("The ping packet was not exported any more");
		}
		log.debug("Client communicator has stopped answering pings");
	}

	/**
	 * Deposits into a box of the server, waiting while it is full
	 */
	private void deposit(Mailbox box, Object o, String what) {
		while (true) {
			try {
				box.deposit(o);
				return;
			} catch (ConnectException e) {
				retry(what);
			} catch (ConnectIOException e) {
				retry(what);
			} catch (Exception e) {
				// Any other failure drops the object after logging; the caller is not told.
				log.error("Failed " + what + " to the server", e);
				return;
			}
		}
	}

	/**
	 * Waits for a message in a box of the server and reads its packet
	 */
	private MessagePacket receiveMessage(Mailbox box, String what) {
		Message mes = null;
		// A null from the box counts as nothing received, and the box is asked again.
		while (mes == null) {
			try {
				mes = (Message) box.receive();
			} catch (ConnectException e) {
				retry(what);
			} catch (ConnectIOException e) {
				retry(what);
			} catch (Exception e) {
				log.error("Failed " + what + " from the server", e);
				return null;
			}
		}
		while (true) {
			try {
				return mes.getMessagePacket();
			} catch (ConnectException e) {
				retry("reading a message");
			} catch (ConnectIOException e) {
				retry("reading a message");
			} catch (Exception e) {
				log.error("Failed to read a message from the server", e);
				return null;
			}
		}
	}

	private void retry(String what) {
		log.warn("Client failed to reach the server while " + what + " -- retrying");
		try {
			// A fixed 500 ms; an interrupt only cuts the pause short, and the retry still goes on.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			log.debug("Interrupted while waiting to retry");
		}
	}

	/**
	 * Answers each ping request of the server with this client's ping packet
	 */
	private class PingResponder implements Runnable {
		public void run() {
			while (!closed) {
				try {
					pingOut.receive();
					// Checked again after the blocking receive, so no answer goes out once close()
					// has run.
					if (!closed)
						pingIn.deposit(ping);
				} catch (ConnectException e) {
					retry("waiting for a ping");
				} catch (ConnectIOException e) {
					retry("waiting for a ping");
				} catch (Exception e) {
					// Any other failure ends the thread for good; from then on pings go
					// unanswered.
					log.info("Client has stopped answering pings: " + e);
					return;
				}
			}
		}
	}
}
