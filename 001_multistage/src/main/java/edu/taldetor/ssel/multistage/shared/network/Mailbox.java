package edu.taldetor.ssel.multistage.shared.network;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * A bounded first-in first-out box of objects. Boxes live in the server and are reached by the
 * clients through the registry, so every method is remote.
 */
public interface Mailbox extends Remote {

	/**
	 * Puts an object at the tail of the box, waiting while the box is full
	 */
	public void deposit(Object o) throws RemoteException;

	/**
	 * Puts an object at the tail of the box if there is room
	 * @return true if the object was stored, false if the box was full
	 */
	public boolean depositIfPossible(Object o) throws RemoteException;

	/**
	 * Takes the object at the head of the box, waiting while the box is empty
	 */
	public Object receive() throws RemoteException;

	/**
	 * Takes the object at the head of the box
	 * @return the object, or null if the box is empty
	 */
	public Object receiveIfPossible() throws RemoteException;

	/**
	 * @return the greatest number of objects the box holds
	 */
	public int capacity() throws RemoteException;

	/**
	 * Releases the box; waiting and later calls fail
	 */
	public void close() throws RemoteException;
}
