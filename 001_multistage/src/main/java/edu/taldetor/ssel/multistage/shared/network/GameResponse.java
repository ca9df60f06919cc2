package edu.taldetor.ssel.multistage.shared.network;

import edu.taldetor.ssel.multistage.shared.data.Information;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * A response holding one packet, whose game information is the response's information
 */
public class GameResponse extends UnicastRemoteObject implements Response {

	private RequestPacket packet;

	public GameResponse(int type) throws RemoteException {
		super();
		packet = new RequestPacket(type);
	}

	public void setInformation(Information info) {
		// Kept as the packet's game info, so readers of the packet find it there.
		packet.setGameInfo(info);
	}

	public RequestPacket getRequestPacket() {
		return packet;
	}
}
