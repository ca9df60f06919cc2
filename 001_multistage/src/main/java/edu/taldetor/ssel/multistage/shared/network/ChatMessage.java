package edu.taldetor.ssel.multistage.shared.network;

import java.io.Serializable;

/**
 * A line of chat, carried as the object of a type 29 message
 */
public class ChatMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private String message;
	// index of the chosen chat option, -1 if none
	private int optionIndex;
	// the sender's partner number within its group
	private int sourcePartnerNum;
	// the sender's client id, set by the server
	private int sourcePlayerNum;

	public ChatMessage(String message, int sourcePartnerNum) {
		this(message, -1, sourcePartnerNum);
	}

	public ChatMessage(String message, int optionIndex, int sourcePartnerNum) {
		this.message = message;
		this.optionIndex = optionIndex;
		this.sourcePartnerNum = sourcePartnerNum;
		this.sourcePlayerNum = -1;
	}

	public String getMessage() {
		return message;
	}

	public int getSourcePartnerNum() {
		return sourcePartnerNum;
	}

	public int getSourcePlayerNum() {
		return sourcePlayerNum;
	}

	public void setSourcePlayerNum(int sourcePlayerNum) {
		this.sourcePlayerNum = sourcePlayerNum;
	}
}
