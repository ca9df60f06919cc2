/*
 * Checks that MailServerCommunicator turns a ConnectException, raised while a queued response or
 * message is unwrapped, into a null result. Each box map holds one QueuedMailbox under key 0. The
 * test deposits items that throw when their packet is fetched, then reads them back through
 * getResponse and getMessage for index 0.
 */
package edu.taldetor.ssel.multistage.server.network;

import static org.junit.Assert.assertNull;

import edu.taldetor.ssel.multistage.shared.data.Information;
import edu.taldetor.ssel.multistage.shared.network.GamePingPacket;
import edu.taldetor.ssel.multistage.shared.network.Mailbox;
import edu.taldetor.ssel.multistage.shared.network.Message;
import edu.taldetor.ssel.multistage.shared.network.MessagePacket;
import edu.taldetor.ssel.multistage.shared.network.QueuedMailbox;
import edu.taldetor.ssel.multistage.shared.network.RequestPacket;
import edu.taldetor.ssel.multistage.shared.network.Response;

import java.rmi.ConnectException;
import java.rmi.RemoteException;
import java.util.Hashtable;

import org.junit.Test;

/** The server's side of one client's boxes, read while that client is gone */
public class MailServerCommunicatorTest {

	/** A response or message whose client has gone reads as null, which the server's loops handle */
	@Test
	public void aResponseOrMessageOfAGoneClientIsNull() throws Exception {
		Hashtable in = box(), pingIn = box(), messageIn = box();
		((Mailbox) pingIn.get(0)).deposit(new GamePingPacket(1));
		// The ping box already holds a GamePingPacket before the communicator is built. Of the
		// nine box maps the constructor takes, the test fills only in, pingIn and messageIn.
		MailServerCommunicator com = new MailServerCommunicator(1, box(), in, pingIn, box(), box(), messageIn, box(), box());

		((Mailbox) in.get(0)).deposit(new Response() {
			public void setInformation(Information info) {}
			// The request packet can't be fetched: getRequestPacket fails the way a remote call to
			// a disconnected client does.
			public RequestPacket getRequestPacket() throws ConnectException { throw new ConnectException("client gone"); }
		});
		assertNull(com.getResponse(0));
		((Mailbox) messageIn.get(0)).deposit(new Message() {
			public MessagePacket getMessagePacket() throws ConnectException { throw new ConnectException("client gone"); }
		});
		assertNull(com.getMessage(0));
	}

	/**
	 * Builds one queue of capacity 60 under key 0, the index the test passes to getResponse and
	 * getMessage.
	 */
	private static Hashtable box() throws RemoteException {
		Hashtable boxes = new Hashtable();
		boxes.put(0, new QueuedMailbox(60));
		return boxes;
	}
}
