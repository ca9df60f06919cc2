package edu.taldetor.ssel.multistage.shared.network;

import java.io.Serializable;

/**
 * The data of a message: an object, the type of the message and its source
 */
public class MessagePacket implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Sending the packet serializes this object too, so it must be serializable or null.
	 */
	private Object object;
	private int type;
	private int source;

	/**
	 * An empty packet, e.g. to wake up a receiver
	 */
	public MessagePacket() {
		// A type and source of -1 mark a packet that carries neither.
		this(null, -1, -1);
	}

	public MessagePacket(Object object, int type, int source) {
		this.object = object;
		this.type = type;
		this.source = source;
	}

	public int getType() {
		return type;
	}

	public int getSource() {
		return source;
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	/**
	 * @return the object as text, or null if there is none
	 */
	public String getMessage() {
		return object == null ? null : object.toString();
	}
}
