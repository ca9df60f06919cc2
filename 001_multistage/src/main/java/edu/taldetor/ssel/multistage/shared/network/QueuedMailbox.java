/*
 * A bounded blocking queue exported as an RMI remote object. deposit and receive wait on the
 * object's monitor until there is room or an item, while the IfPossible variants return false or
 * null at once. Each change calls notifyAll, so every waiting depositor and receiver checks its
 * condition again. close marks the box closed, empties it, wakes the waiters so they throw
 * NoSuchObjectException, then unexports it; after that every method except capacity and close
 * fails.
 */
package edu.taldetor.ssel.multistage.shared.network;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.LinkedList;

import org.apache.log4j.Category;

/**
 * Mailbox kept as a queue of at most capacity objects. Local callers use it directly, remote
 * callers through its stub.
 */
public class QueuedMailbox extends UnicastRemoteObject implements Mailbox {

	private static Category log = Category.getInstance(QueuedMailbox.class);

	private LinkedList queue;
	private int capacity;
	private boolean closed;

	public QueuedMailbox(int capacity) throws RemoteException {
		super();
		this.capacity = capacity;
		queue = new LinkedList();
		closed = false;
	}

	public synchronized void deposit(Object o) throws RemoteException {
		// A while, not an if: notifyAll wakes every depositor, and another may take the free slot
		// first. With capacity 2, a third deposit waits here until a receive frees a slot; with
		// capacity 0 it waits until close.
		while (queue.size() >= capacity) {
			checkOpen();
			try {
				wait();
			} catch (InterruptedException e) {
				// On interruption the item is not added.
				throw new RemoteException("Interrupted while depositing into a full mailbox", e);
			}
		}
		// Needed after the loop: close empties the queue, so a depositor woken by close leaves the
		// loop and must fail here instead of adding.
		checkOpen();
		queue.addLast(o);
		notifyAll();
	}

	public synchronized boolean depositIfPossible(Object o) throws RemoteException {
		checkOpen();
		if (queue.size() >= capacity)
			return false;
		queue.addLast(o);
		notifyAll();
		return true;
	}

	public synchronized Object receive() throws RemoteException {
		while (queue.isEmpty()) {
			checkOpen();
			try {
				wait();
			} catch (InterruptedException e) {
				throw new RemoteException("Interrupted while receiving from an empty mailbox", e);
			}
		}
		checkOpen();
		Object o = queue.removeFirst();
		notifyAll();
		return o;
	}

	public synchronized Object receiveIfPossible() throws RemoteException {
		checkOpen();
		if (queue.isEmpty())
			return null;
		Object o = queue.removeFirst();
		notifyAll();
		return o;
	}

	public int capacity() {
		return capacity;
	}

	/**
	 * The closed flag and the emptying happen under the lock; unexporting comes after the lock is
	 * released, and a second close returns early.
	 */
	public void close() {
		synchronized (this) {
			if (closed)
				return;
			closed = true;
			queue.clear();
			// wake everyone waiting, they fail on the closed box
			notifyAll();
		}
		try {
			UnicastRemoteObject.unexportObject(this, true);
		} catch (NoSuchObjectException e) {
			log.debug("Mailbox was not exported any more when closed");
		}
	}

	private void checkOpen() throws NoSuchObjectException {
		if (closed)
			throw new NoSuchObjectException("The mailbox has been closed");
	}
}
