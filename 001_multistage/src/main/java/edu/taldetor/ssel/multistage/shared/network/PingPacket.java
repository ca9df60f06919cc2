package edu.taldetor.ssel.multistage.shared.network;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * A packet that stays with its sender, so reading its status tells whether the sender is
 * still there. Status 0 asks for a ping packet, 1 means connected.
 */
public interface PingPacket extends Remote {
	/**
	 * A remote call, so it fails with RemoteException once the sender's object can no longer be
	 * reached.
	 */
	public int getStatus() throws RemoteException;
}
