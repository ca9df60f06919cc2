package edu.taldetor.ssel.multistage.shared.network;

import edu.taldetor.ssel.multistage.shared.data.Information;

import java.io.Serializable;

/**
 * The data of a request or of a response: its type, the game information and the system
 * information
 */
public class RequestPacket implements Serializable {

	private static final long serialVersionUID = 1L;

	private int type;
	private Information gameInfo;
	private Information systemInfo;

	public RequestPacket(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Information getGameInfo() {
		return gameInfo;
	}

	public void setGameInfo(Information gameInfo) {
		this.gameInfo = gameInfo;
	}

	public Information getSystemInfo() {
		return systemInfo;
	}

	public void setSystemInfo(Information systemInfo) {
		this.systemInfo = systemInfo;
	}
}
