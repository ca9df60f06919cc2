package edu.taldetor.ssel.multistage.shared.network;

import java.io.Serializable;

/**
 * A packet of the login talk between clients and the server: the client's name, the packet
 * type and the client's index (-1 if not known).
 * Types: 1 login request; 2 accepted with index (from the server) or reauthentication
 * confirmed (from the reauthentication dialog); 3 reauthentication cancelled (dialog);
 * 7 refused, dropped or cancelled; 8 confirmed, go ahead with the index carried.
 */
public class AuthorizationPacket implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private int type;
	private int client;

	/**
	 * type is not checked against the values listed above.
	 */
	public AuthorizationPacket(String name, int type, int client) {
		this.name = name;
		this.type = type;
		this.client = client;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public int getClient() {
		return client;
	}
}
