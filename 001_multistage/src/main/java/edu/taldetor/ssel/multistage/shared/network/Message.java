package edu.taldetor.ssel.multistage.shared.network;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * A message sent between client and server; the receiver reads its packet
 */
public interface Message extends Remote {
	/**
	 * Each call is a remote call, so it can fail with RemoteException once the sender is gone.
	 */
	public MessagePacket getMessagePacket() throws RemoteException;
}
