/*
 * Carries one MessagePacket in an RMI remote object; the packet is fixed at construction and
 * getMessagePacket hands back that same object.
 */
package edu.taldetor.ssel.multistage.shared.network;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * A message holding one message packet
 */
public class GameMessage extends UnicastRemoteObject implements Message {

	private MessagePacket packet;

	public GameMessage(Object object, int type, int source) throws RemoteException {
		this(new MessagePacket(object, type, source));
	}

	public GameMessage(MessagePacket packet) throws RemoteException {
		// The UnicastRemoteObject constructor exports the object for RMI, hence the
		// RemoteException.
		super();
		this.packet = packet;
	}

	public MessagePacket getMessagePacket() {
		return packet;
	}
}
