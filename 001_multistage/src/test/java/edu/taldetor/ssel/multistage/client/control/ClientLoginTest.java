package edu.taldetor.ssel.multistage.client.control;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.junit.Test;

import edu.taldetor.ssel.multistage.shared.network.SimpleObjectRegistry;

public class ClientLoginTest {

	/**
	 * With no server on localhost the login is rejected: the client counts down its 5 seconds and
	 * then ends its run (integrated testing mode, so it neither shows the dialog nor exits).
	 */
	@Test(timeout = 30000)
	public void noServerCountsDownThenEnds() throws Exception {
		// Takes a free port and releases it at once, so no registry listens where the client
		// looks.
		ServerSocket free = new ServerSocket(0);
		SimpleObjectRegistry.PORT = free.getLocalPort();
		free.close();
		Thread client = new Thread(new Client(true, 1));
		long start = System.currentTimeMillis();
		client.start();
		client.join(20000);
		long elapsed = System.currentTimeMillis() - start;
		assertFalse("client still running", client.isAlive());
		// The bound is 4500 rather than 5000, leaving some slack below the 5-second countdown.
		assertTrue("no countdown: ended after " + elapsed + " ms", elapsed >= 4500);
	}
}
