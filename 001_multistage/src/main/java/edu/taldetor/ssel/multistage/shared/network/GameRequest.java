/*
 * Holds a RequestPacket in an RMI remote object and passes the type, game info and system info
 * through to it.
 */
package edu.taldetor.ssel.multistage.shared.network;

import edu.taldetor.ssel.multistage.shared.data.Information;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * A request holding one request packet
 */
public class GameRequest extends UnicastRemoteObject implements Request {

	private RequestPacket packet;

	public GameRequest(int type) throws RemoteException {
		super();
		packet = new RequestPacket(type);
	}

	public int getType() {
		return packet.getType();
	}

	public void setType(int type) {
		packet.setType(type);
	}

	public void setGameInfo(Information gameInfo) {
		packet.setGameInfo(gameInfo);
	}

	public void setSystemInfo(Information systemInfo) {
		packet.setSystemInfo(systemInfo);
	}

	/**
	 * Overwrites the packet's type with 5, so getType then reports 5 whatever was set before.
	 */
	public void invalidate() {
		packet.setType(5);
	}

	/**
	 * The held packet itself, so changes made through it show in getType.
	 */
	public RequestPacket getRequestPacket() {
		return packet;
	}
}
