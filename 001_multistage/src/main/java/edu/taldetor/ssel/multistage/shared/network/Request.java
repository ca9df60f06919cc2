package edu.taldetor.ssel.multistage.shared.network;

import edu.taldetor.ssel.multistage.shared.data.Information;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * A request from the server to a client; the client reads its packet
 */
public interface Request extends Remote {
	public int getType() throws RemoteException;

	public void setType(int type) throws RemoteException;

	public void setGameInfo(Information gameInfo) throws RemoteException;

	public void setSystemInfo(Information systemInfo) throws RemoteException;

	/**
	 * Marks the request as answered: its type becomes 5, so it is not sent again
	 */
	public void invalidate() throws RemoteException;

	public RequestPacket getRequestPacket() throws RemoteException;
}
