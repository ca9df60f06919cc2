/*
 * An RMI remote object carrying one status code, fixed at construction and read back unchanged.
 */
package edu.taldetor.ssel.multistage.shared.network;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class GamePingPacket extends UnicastRemoteObject implements PingPacket {

	private int status;

	public GamePingPacket(int status) throws RemoteException {
		super();
		this.status = status;
	}

	public int getStatus() {
		return status;
	}
}
