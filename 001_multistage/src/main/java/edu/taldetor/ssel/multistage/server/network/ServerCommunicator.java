/*
 * Describes the server's traffic with each client, addressed by id, in three channels: requests
 * with their responses, messages, and chat. Each channel can send to and read from a client, and
 * also takes an internally supplied response or packet. The interface also clears incoming
 * messages and checks whether a client is connected.
 */
package edu.taldetor.ssel.multistage.server.network;

import edu.taldetor.ssel.multistage.shared.network.Message;
import edu.taldetor.ssel.multistage.shared.network.MessagePacket;
import edu.taldetor.ssel.multistage.shared.network.Request;
import edu.taldetor.ssel.multistage.shared.network.RequestPacket;
import edu.taldetor.ssel.multistage.shared.network.Response;

/**
 * The server's side of the traffic with the clients, addressed by client id
 */
public interface ServerCommunicator {
	public void sendRequest(int client, Request req);

	public RequestPacket getResponse(int client);

	public void sendInternalResponse(int client, Response res);

	public void sendMessage(int client, Message mes);

	public MessagePacket getMessage(int client);

	public void sendInternalMessage(int client, MessagePacket mes);

	public void flushIncomingMessages(int client);

	public void sendChat(int client, Message mes);

	public MessagePacket getChat(int client);

	public void sendInternalChat(int client, MessagePacket mes);

	public boolean checkConnection(int client);
}
