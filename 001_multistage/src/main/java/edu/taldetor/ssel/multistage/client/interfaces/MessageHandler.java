package edu.taldetor.ssel.multistage.client.interfaces;

import edu.taldetor.ssel.multistage.shared.network.MessagePacket;

/**
 * An interface that defines how classes can process generic
 * messages.
 */
public interface MessageHandler
{
	/**
	 * when a message has been received, it will be passed to the handler using
	 * this method
	 *
	 * @param packet the message that was received
	 */
	public void processMessage(MessagePacket packet);
}
