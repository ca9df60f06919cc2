package edu.taldetor.ssel.multistage.shared.network;

import edu.taldetor.ssel.multistage.shared.data.Information;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * A response from a client to the server; the server reads its packet
 */
public interface Response extends Remote {
	public void setInformation(Information info) throws RemoteException;

	public RequestPacket getRequestPacket() throws RemoteException;
}
