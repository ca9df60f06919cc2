/*
 * Carries requests, instant messages and chat between the server and each client through
 * per-client mailboxes, looked up by client index in Hashtables keyed by Integer. The constructor
 * stores the table references it is given and then blocks in getPingPackets until each client, in
 * index order, has answered a ping request; the ping packets it collects are what checkConnection
 * later reads, and getPingPacket replaces one of them. The send and get methods look up the box on
 * every call and retry by calling themselves again after a ConnectException or ConnectIOException.
 * Other exceptions are logged, and then the getters return null. The sendInternal methods drop
 * packets into a client's inbox from the server side, so that the next matching get call returns
 * them.
 */
package edu.taldetor.ssel.multistage.server.network;

import edu.taldetor.ssel.multistage.shared.network.GameMessage;
import edu.taldetor.ssel.multistage.shared.network.GamePingPacket;
import edu.taldetor.ssel.multistage.shared.network.MSConstants;
import edu.taldetor.ssel.multistage.shared.network.Mailbox;
import edu.taldetor.ssel.multistage.shared.network.Message;
import edu.taldetor.ssel.multistage.shared.network.MessagePacket;
import edu.taldetor.ssel.multistage.shared.network.PingPacket;
import edu.taldetor.ssel.multistage.shared.network.Request;
import edu.taldetor.ssel.multistage.shared.network.RequestPacket;
import edu.taldetor.ssel.multistage.shared.network.Response;

import java.rmi.ConnectException;
import java.rmi.ConnectIOException;
import java.util.Hashtable;

import org.apache.log4j.Category;

public class MailServerCommunicator implements ServerCommunicator, MSConstants {
    private static Category log = Category.getInstance(MailServerCommunicator.class);

    // Outgoing and incoming maps for ping packets
    private Hashtable pingInboxes;
    /**
     * Ping requests go out through these boxes and replies come back through pingInboxes, both
     * keyed by client index.
     */
    private Hashtable pingOutboxes;

    // Outgoing and incoming maps for message packets
    private Hashtable messageOutboxes;
    private Hashtable messageInboxes;

    // Outgoing and incoming maps for chat packets
    private Hashtable chatOutboxes;
    private Hashtable chatInboxes;

    // Maps for regular communication
    private Hashtable outboxes;
    /**
     * Besides client responses, this box also receives responses that the server injects itself
     * through sendInternalResponse.
     */
    private Hashtable inboxes;

    // The number of players in this server communicator
    private int numPlayers;

    // The ping packets used to indicate which
    // clients are lagging and which aren't
    private PingPacket[] pingers;

    /**
     * Does not return until getPingPackets has finished, which may mean waiting on each client's
     * ping reply in turn.
     */
    public MailServerCommunicator(int numPlayers, Hashtable outboxes, Hashtable inboxes,
                                  Hashtable pingInboxes, Hashtable pingOutboxes, Hashtable messageOutboxes,
                                  Hashtable messageInboxes, Hashtable chatOutboxes, Hashtable chatInboxes) {
        // A failure here, such as a negative numPlayers when the array is created, is only logged,
        // and the object is still returned to the caller.
        try {
            this.numPlayers = numPlayers;

            this.outboxes = outboxes;
            this.inboxes = inboxes;

            this.pingInboxes = pingInboxes;
            this.pingOutboxes = pingOutboxes;

            this.messageOutboxes = messageOutboxes;
            this.messageInboxes = messageInboxes;

            this.chatOutboxes = chatOutboxes;
            this.chatInboxes = chatInboxes;

            // Ping packets of the players
            pingers = new PingPacket[numPlayers];

            // Start the client connection listeners here
            getPingPackets();
        } catch (Exception e) {
            log.error("Failed to create the mail communicator for server with numPlayers: " +
                    numPlayers, e);
        }
    }

    public void sendRequest(int client, Request req) {
        try {

            // The box is fetched from the table on every send, so a box that another holder of the
            // same table has replaced for this client is used from then on. An unknown client
            // gives null, and the NullPointerException from deposit is only logged.
            Mailbox serverOut = (Mailbox) outboxes.get(new Integer(client));
            serverOut.deposit(req);

            log.debug("Server has sent request to client id: " + client);

        } catch (ConnectException e) {
            log.warn("Server failed to establish an outgoing connection to client " + client +
                    " using the main communication channel -- retrying");
            // Repeats the whole send, lookup included, for as long as connection errors keep
            // occurring.
            sendRequest(client, req);
        }

        catch (ConnectIOException e) {
            log.warn("Input / Output error while establishing connection using communication channel -- " +
                "retrying");
            sendRequest(client, req);
        }

        catch (Exception e) {
            log.error("Failed to send request to client " + client + " using mail communicator with " +
                    "numPlayers: " + numPlayers + " and server->client hashmap: " + outboxes, e);
        }
    }

    public void sendMessage(int client, Message mes) {
        try {
            Mailbox serverOut = (Mailbox) messageOutboxes.get(new Integer(client));
            serverOut.deposit(mes);
            log.debug("Server has sent message to client id: " + client);
        } catch (ConnectException e) {
            log.warn("Server failed to establish an outgoing connection to client " + client +
                    " using the message communication channel -- retrying");
            sendMessage(client, mes);
        } catch (ConnectIOException e) {
            log.warn("Input / Output error while establishing connection using communication channel -- " +
                "retrying");
            sendMessage(client, mes);
        } catch (Exception e) {
            log.error("Failed to send message to client " + client + " using mail communicator with " +
                    "numPlayers: " + numPlayers);
        }
    }

    public RequestPacket getResponse(int client) {
        try {
            Mailbox serverIn = (Mailbox) inboxes.get(new Integer(client));
            // Blocks until the client's main inbox holds a Response, whether the client sent it or
            // sendInternalResponse put it there.
            Response res = (Response) serverIn.receive();
            log.debug("Server has received response from client " + client);
            // Unpacking can fail on its own, and then getRequestPacket returns null even though a
            // Response did arrive.
            return getRequestPacket(res);
        } catch (ConnectException e) {
            log.warn("Server failed to establish an incoming connection to client " + client +
                    " using the main communication channel -- retrying");
            return getResponse(client);
        } catch (ConnectIOException e) {
            log.warn("Input / Output error while establishing connection using communication channel -- " +
                "retrying");
            return getResponse(client);
        }

        catch (Exception e) {
            log.error("Failed to get response from client " + client + " using mail communicator", e);
            return null;
        }
    }

    private RequestPacket getRequestPacket(Response res) {
        try {
            // Reading the packet out of the Response can itself be a remote call, to a client that
            // may be gone.
            return res.getRequestPacket();
        } catch (ConnectException e) {
            // A ConnectException ends with null here, while a ConnectIOException retries the
            // extraction on the same Response object.
            log.error("Server failed to retrieve data from response using the main communication channel" +
                " due to network error", e);
            return null;
        } catch (ConnectIOException e) {
            log.warn("Input / Output error while establishing connection using communication channel -- " +
                "retrying");
            return getRequestPacket(res);
        } catch (Exception e) {
            log.error("Failed to retrieve data from response using the main communication channel", e);
            return null;
        }
    }

    public MessagePacket getMessage(int client) {
        try {
            Mailbox messageIn = (Mailbox) messageInboxes.get(new Integer(client));
            Message mes = (Message) messageIn.receive();
            log.debug("Server has received an instant message from client " + client);
            return getMessagePacket(mes);
        } catch (ConnectException e) {
            log.warn("Server failed to establish an incoming connection to client " + client +
                    " using the message communication channel -- retrying");
            return getMessage(client);
        } catch (ConnectIOException e) {
            log.warn("Input / Output error while establishing connection using communication channel -- " +
                "retrying");
            return getMessage(client);
        } catch (Exception e) {
            log.error("Failed to get an instant message from client " + client + " using mail communicator", e);
            return null;
        }
    }

    /**
     * getMessage and getChat share this method, so its null-on-failure rule applies to both
     * channels.
     */
    private MessagePacket getMessagePacket(Message mes) {
        try {
            return mes.getMessagePacket();
        } catch (ConnectException e) {
            log.error("Server failed to retrieve data from message using the message or chat communication channel" +
                " due to network error", e);
            return null;
        } catch (ConnectIOException e) {
            log.warn("Input / Output error while establishing connection using communication channel -- " +
                "retrying");
            return getMessagePacket(mes);
        } catch (Exception e) {
            log.error("Failed to retrieve data from message using the message or chat communication channel", e);
            e.printStackTrace();
            return null;
        }
    }

    // Flushes any remaining unprocessed message
    public void flushIncomingMessages(int client) {
        try {
            Mailbox messageIn = (Mailbox) messageInboxes.get(new Integer(client));
            // Makes capacity() non-blocking receive attempts and does not stop early on an empty
            // box. For a box of 60 it makes 60 calls, which empties whatever was queued when the
            // loop began.
            for (int i = 0; i < messageIn.capacity(); i++)
                messageIn.receiveIfPossible();
        } catch (ConnectException e) {
            log.warn("Server failed to establish an incoming connection to client " + client +
                    " using the message communication channel -- retrying");
            flushIncomingMessages(client);
        } catch (ConnectIOException e) {
            log.warn("Input / Output error while establishing connection using communication channel -- " +
                "retrying");
            flushIncomingMessages(client);
        } catch (Exception e) {
            log.error("Failed to flush message inbox for client " + client + " using mail communicator", e);
        }
    }


    public void sendInternalMessage(int client, MessagePacket mes) {
        try {
            Mailbox messageIn = (Mailbox) messageInboxes.get(new Integer(client));
            // Wraps the packet in a GameMessage and queues it in the client's own message inbox,
            // so that a pending or later getMessage(client) returns it as though the client had
            // sent it.
            messageIn.deposit(new GameMessage(mes));
        } catch (Exception e) {
            log.error("Failed to send an internal message to the message inbox of client " + client, e);
        }
    }

    /**
     * Works through the clients one at a time with a blocking receive, so client i+1 is not pinged
     * until client i has replied. The first exception ends the loop, and every later pingers entry
     * stays null.
     */
    private void getPingPackets() {
        try {
            log.debug("Getting ping packets for server-side client connection verification system...");

            for (int i = 0; i < numPlayers; i++) {

                // Get the target boxes
                Mailbox pingOut = (Mailbox) pingOutboxes.get(new Integer(i));
                // Holds the reply box whose first packet is stored as this client's ping packet.
                Mailbox pingIn = (Mailbox) pingInboxes.get(new Integer(i));

                // Silently deposit the ping request packet
                pingOut.deposit(new GamePingPacket(0));

                // Await the client's ping packet and store it in its place
                pingers[i] = (PingPacket) pingIn.receive();

            }

            log.info("Server-side client connection verification system initialized and running");

        } catch (Exception e) {
            log.error("Failed to initialize the client connection verification system", e);
        }
    }

    /**
     * Must be synchronized because wait(500) needs this object's monitor. wait releases the
     * monitor while it sleeps, but other synchronized callers are still serialised.
     */
    public synchronized void getPingPacket(int client) {

        try {

            int attempt = 0;

            // Get the target boxes
            Mailbox pingOut = (Mailbox) pingOutboxes.get(new Integer(client));
            Mailbox pingIn = (Mailbox) pingInboxes.get(new Integer(client));

            // Silently deposit the ping request packet
            pingOut.deposit(new GamePingPacket(0));

            // Give the online client up to 5 seconds to answer the request (check is done at 500 ms per loop)
            PingPacket received = null;

            // Polls before each wait. The checks happen at about 0, 0.5, and so on up to 4.5
            // seconds, ten in all. A reply that arrives during the final 500 ms wait is not read,
            // because the loop exits once attempt reaches 10.
            while (attempt < 10) {

                received = (PingPacket) pingIn.receiveIfPossible();
                if (received != null) {
                    break;
                }

                wait(500);
                attempt++;

            }

            // When no reply arrives, the earlier pingers entry is left unchanged. That entry is
            // null if checkConnection has already cleared it.
            if (received != null) {

                // Successfully re-initialize the ping packet for the requesting client
                pingers[client] = received;
                log.info("Server has re-initialized the client verification system for client " + client);

            }

            if (received == null)
                log.info("Server failed to re-initialize the client verification system for client " + client);

        } catch (Exception e) {
            log.warn("Failed to re-initialize the client verification system for client " + client, e);
        }

    }

    /**
     * Reads only the stored ping packet and sends nothing to the client itself.
     */
    public boolean checkConnection(int client) {

        try {
            // Return whether the ping packet for the client confirms the connection
            if (pingers[client].getStatus() != 1)
                throw new Exception();

            return true;
        } catch (Exception e) {
            log.warn("Server failed to verify connection of client " + client +
                    " - this client is now set to disconnected status");

            // Clearing the entry makes every later check for this client fail at once, until
            // getPingPacket stores a fresh packet.
            pingers[client] = null;
            return false;
        }

    }

    public void sendChat(int client, Message mes) {
        try {
            // Chat has its own outbox per client, separate from the message channel, although the
            // log text reuses the message-channel wording.
            Mailbox serverOut = (Mailbox) chatOutboxes.get(new Integer(client));
            serverOut.deposit(mes);
            log.debug("Server has sent chat message to client id: " + client);
        } catch (ConnectException e) {
            log.warn("Server failed to establish an outgoing connection to client " + client +
                    " using the message communication channel -- retrying");
            sendChat(client, mes);
        } catch (ConnectIOException e) {
            log.warn("Input / Output error while establishing connection using communication channel -- " +
                "retrying");
            sendChat(client, mes);
        } catch (Exception e) {
            log.error("Failed to send chat message to client " + client + " using mail communicator with " +
                    "numPlayers: " + numPlayers, e);
        }
    }

    public MessagePacket getChat(int client) {
        try {
            Mailbox chatIn = (Mailbox) chatInboxes.get(new Integer(client));
            // Blocks until chat arrives from the client, or until sendInternalChat deposits chat
            // for it.
            Message mes = (Message) chatIn.receive();
            log.debug("Server has received a chat message from client " + client);
            return getMessagePacket(mes);
        } catch (ConnectException e) {
            log.warn("Server failed to establish an incoming connection to client " + client +
                    " using the message communication channel -- retrying");
            return getChat(client);
        } catch (ConnectIOException e) {
            log.warn("Input / Output error while establishing connection using communication channel -- " +
                "retrying");
            return getChat(client);
        } catch (Exception e) {
            log.error("Failed to get a chat message from client " + client + " using mail communicator", e);
            return null;
        }
    }

    public void sendInternalChat(int client, MessagePacket mes) {
        try {
            Mailbox chatIn = (Mailbox) chatInboxes.get(new Integer(client));
            // Works like sendInternalMessage but targets the chat inbox, so the injected packet
            // comes back out of getChat(client).
            chatIn.deposit(new GameMessage(mes));
        } catch (Exception e) {
            log.error("Failed to send an internal message to the message inbox of client " + client, e);
        }
    }

    /**
     * The deposited Response is what the next getResponse(client) returns, and it is unpacked
     * there through getRequestPacket like any client reply.
     */
    public void sendInternalResponse(int client, Response res) {
        try {
            // Get the in box
            Mailbox in = (Mailbox) inboxes.get(new Integer(client));
            // ... and deposit the response packet there!
            in.deposit(res);
        } catch (Exception e) {
            log.error("Failed to send an internal message to the main inbox of client " + client, e);
        }
    }

}
