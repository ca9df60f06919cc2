package edu.taldetor.ssel.multistage.client.network;

import edu.taldetor.ssel.multistage.shared.network.Message;
import edu.taldetor.ssel.multistage.shared.network.MessagePacket;
import edu.taldetor.ssel.multistage.shared.network.Request;
import edu.taldetor.ssel.multistage.shared.network.RequestPacket;
import edu.taldetor.ssel.multistage.shared.network.Response;

/**
 * The client's side of the traffic with the server
 */
public interface ClientCommunicator {
	/**
	 * Blocks until the server sends a request; in MailClientCommunicator it returns null when
	 * reading fails.
	 */
	public RequestPacket getRequest();

	public void sendResponse(Response res);

	/**
	 * Puts a request where getRequest reads it
	 */
	public void sendInternalRequest(Request req);

	/**
	 * Blocks like getRequest; getChat does the same on the chat channel.
	 */
	public MessagePacket getMessage();

	public void sendMessage(Message mes);

	/**
	 * Puts a message where getMessage reads it
	 */
	public void sendInternalMessage(Message mes);

	public MessagePacket getChat();

	public void sendChat(Message mes);

	/**
	 * Stops answering the server's pings, so the server sees this client as gone
	 */
	public void close();
}
