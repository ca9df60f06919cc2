/*
 * Tests QueuedMailbox as a bounded first-in first-out queue. The IfPossible calls return at once
 * with null or false, while deposit and receive block when the box is full or empty. Blocking is
 * observed from helper threads, which count as waiting if they are still alive after a 200 ms
 * join. Each test closes its box so no box stays open.
 */
package edu.taldetor.ssel.multistage.shared.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.rmi.RemoteException;

import org.junit.Test;

public class QueuedMailboxTest {

	/** Runs the body on a thread of its own and returns that thread */
	private static Thread start(Runnable body) {
		Thread t = new Thread(body);
		// Daemon, so a thread still blocked after a failed assertion does not keep the JVM
		// running.
		t.setDaemon(true);
		t.start();
		return t;
	}

	@Test
	public void holdsCapacityItemsInOrderAndSaysWhenFullOrEmpty() throws Exception {
		QueuedMailbox box = new QueuedMailbox(2);
		try {
			assertEquals(2, box.capacity());
			assertNull(box.receiveIfPossible());
			assertTrue(box.depositIfPossible("a"));
			box.deposit("b");
			// Capacity 2 is reached after "a" and "b", so "c" is refused rather than queued.
			assertFalse(box.depositIfPossible("c"));
			assertEquals("a", box.receive());
			assertEquals("b", box.receiveIfPossible());
			assertNull(box.receiveIfPossible());
		} finally {
			box.close();
		}
	}

	@Test
	public void depositWaitsWhileFullAndReceiveWhileEmpty() throws Exception {
		final QueuedMailbox box = new QueuedMailbox(1);
		try {
			box.deposit("first");
			Thread depositor = start(new Runnable() {
				public void run() {
					try {
						box.deposit("second");
					} catch (RemoteException e) {
						fail(e.toString());
					}
				}
			});
			// 200 ms is ample time for a deposit that did not block to finish.
			depositor.join(200);
			assertTrue("deposit into a full box must wait", depositor.isAlive());
			assertEquals("first", box.receive());
			// Receiving "first" frees the one slot, which lets the waiting deposit complete.
			depositor.join(2000);
			assertFalse(depositor.isAlive());
			assertEquals("second", box.receive());

			final Object[] got = new Object[1];
			Thread receiver = receiver(box, got);
			receiver.join(200);
			assertTrue("receive from an empty box must wait", receiver.isAlive());
			box.deposit("third");
			receiver.join(2000);
			assertEquals("third", got[0]);
		} finally {
			box.close();
		}
	}

	@Test
	public void closeWakesAWaitingReceiverWithAFailure() throws Exception {
		final QueuedMailbox box = new QueuedMailbox(1);
		final Object[] got = new Object[1];
		Thread receiver = receiver(box, got);
		receiver.join(200);
		// Closing the box while the receiver waits must end its wait.
		box.close();
		receiver.join(2000);
		assertFalse(receiver.isAlive());
		// The receiver caught a RemoteException and stored it instead of an item.
		assertTrue(got[0] instanceof RemoteException);
	}

	/** A thread that waits to receive from the box, keeping what it got or its failure in got[0] */
	private static Thread receiver(final QueuedMailbox box, final Object[] got) {
		return start(new Runnable() {
			public void run() {
				try {
					got[0] = box.receive();
				} catch (RemoteException e) {
					got[0] = e;
				}
			}
		});
	}
}
