package edu.taldetor.ssel.multistage.shared.network;

import java.io.Serializable;

/**
 * A line of chat, carried as the object of a type 29 message
 */
public class ChatMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private String message;
	// the sender's partner number within its group
	private int sourcePartnerNum;
	// the sender's client id, set by the server
	private int sourcePlayerNum;

	/**
	 * The server fills in the player number later.
	 */
	public ChatMessage(String message, int sourcePartnerNum) {
		this.message = message;
		this.sourcePartnerNum = sourcePartnerNum;
		// -1 until setSourcePlayerNum is called.
		this.sourcePlayerNum = -1;
	}

	/**
	 * A chosen chat option; only its text is kept, as nothing reads the option's index
	 */
	public ChatMessage(String message, int optionIndex, int sourcePartnerNum) {
		// optionIndex is dropped here.
		this(message, sourcePartnerNum);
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
