/*
 * Replaces ServerVariables.com with a dynamic proxy that keeps one blocking queue per client:
 * getMessage takes from it, sendInternalMessage puts into it and flushIncomingMessages clears it.
 * The test then drives MessageProcessor through flushBoxes, activateReceivers, receive, abortRound
 * and close.
 */
package edu.taldetor.ssel.multistage.server.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import edu.taldetor.ssel.multistage.server.network.ServerCommunicator;
import edu.taldetor.ssel.multistage.shared.network.MessagePacket;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;

/** The message queue of an asynchronous round, over a communicator that keeps each client's inbox. */
public class MessageProcessorTest {

	@Test
	public void queuesClientMessagesLeavesAcknowledgementsAndEndsOnAbortOrClose() throws Exception {
		final LinkedBlockingQueue[] inbox = { new LinkedBlockingQueue(), new LinkedBlockingQueue() };
		ServerVariables.com = (ServerCommunicator) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { ServerCommunicator.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						// The handler reads the client index from the first argument of each call
						// and returns null except for getMessage.
						int client = (Integer) args[0];
						if (method.getName().equals("getMessage"))
							return inbox[client].take();
						if (method.getName().equals("sendInternalMessage"))
							inbox[client].put(args[1]);
						if (method.getName().equals("flushIncomingMessages"))
							inbox[client].clear();
						return null;
					}
				});
		// Put in before flushBoxes; had it stayed, the first message from client 1 would be it and
		// not 7.
		inbox[1].put(new MessagePacket("stale", 22, 1));
		MessageProcessor proc = new MessageProcessor(new int[] { 0, 1 });
		proc.flushBoxes();
		proc.activateReceivers();

		// receive returns the type 22 packet of client 1, not this type 24 one of client 0.
		inbox[0].put(new MessagePacket(null, 24, 0));   // an acknowledgement ServerControl waits for
		inbox[1].put(new MessagePacket(new Integer(7), 22, 1));
		MessagePacket mes = proc.receive();
		assertEquals(22, mes.getType());
		assertEquals(1, mes.getSource());
		assertEquals(7, mes.getObject());

		// Once aborted, receive throws AbortRoundException with MANUAL_ABORTION; once closed, it
		// returns null.
		proc.abortRound();
		try {
			proc.receive();
			fail("an aborted round delivered a message");
		} catch (AbortRoundException e) {
			assertEquals(AbortRoundException.MANUAL_ABORTION, e.getAbortionType());
		}
		proc.close();
		assertNull(proc.receive());
	}
}
