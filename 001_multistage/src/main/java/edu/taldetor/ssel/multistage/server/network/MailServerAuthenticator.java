package edu.taldetor.ssel.multistage.server.network;

import edu.taldetor.ssel.multistage.server.control.ServerVariables;
import edu.taldetor.ssel.multistage.server.interfaces.ReauthView;
import edu.taldetor.ssel.multistage.shared.data.ClientData;
import edu.taldetor.ssel.multistage.shared.network.AuthorizationPacket;
import edu.taldetor.ssel.multistage.shared.network.MSConstants;
import edu.taldetor.ssel.multistage.shared.network.Mailbox;
import edu.taldetor.ssel.multistage.shared.network.QueuedMailbox;
import edu.taldetor.ssel.multistage.shared.network.SimpleObjectRegistry;

import java.util.Hashtable;

import org.apache.log4j.Category;

/**
 * Server-side authenticator that exposes one auth inbox/outbox pair plus eight per-client
 * mailboxes through a SimpleObjectRegistry, keyed by client index 0..numClients-1.
 */
public class MailServerAuthenticator extends ServerAuthenticator implements MSConstants {
    // The main inbox and outbox of the authenticator
    private Mailbox auth_out;
    private Mailbox auth_in;

    // Maps for the regular client-server communication
    private Hashtable outboxMap;
    private Hashtable inboxMap;

    // Maps for ping packet communication
    private Hashtable pingInMap;
    private Hashtable pingOutMap;

    // Maps for message packet communication
    private Hashtable messageOutMap;
    private Hashtable messageInMap;

    // Maps for chat packet communication
    private Hashtable chatOutMap;
    private Hashtable chatInMap;

    // Mail Server Communicator
    private MailServerCommunicator com;

    private static Category log = Category.getInstance(MailServerAuthenticator.class);

    private SimpleObjectRegistry registry;

    public MailServerAuthenticator(int numClients) {
        super(numClients);
    }

    @Override
    public void initServer() {
        try {
            // Bind a simple registry to the port
            registry = new SimpleObjectRegistry();

            // Create outgoing and incoming mailboxes for the authentication
            auth_out = new QueuedMailbox(numClients * 2 + 100);
            // Auth boxes hold numClients * 2 + 100 packets, e.g. 10 clients gives 120 slots, so
            // every client can have a request and a reply queued with room to spare.
            auth_in = new QueuedMailbox(numClients * 2 + 100);

            // Bind the authentication mail boxes to the registry for instant usage
            registry.rebind("auth_inbox", auth_in);
            registry.rebind("auth_outbox", auth_out);

            // Initialize the hash maps
            inboxMap = new Hashtable();
            outboxMap = new Hashtable();
            pingInMap = new Hashtable();
            pingOutMap = new Hashtable();
            messageOutMap = new Hashtable();
            messageInMap = new Hashtable();
            chatOutMap = new Hashtable();
            chatInMap = new Hashtable();

            // For every client, create a separate regular inbox-outbox pair
            // and separate ping, message and chat box pairs
            for (int i = 0; i < numClients; i++) {
                // Create a new queued mailbox for the outgoing communication
                Mailbox outbox = new QueuedMailbox(30);

                // Create a new queued mailbox for the incoming communication
                Mailbox inbox = new QueuedMailbox(30);

                // Create new queued mailboxes for ping packet communication
                Mailbox pingIn = new QueuedMailbox(60);
                Mailbox pingOut = new QueuedMailbox(60);

                // Create new queued mailboxes for message packet communication
                Mailbox messageOut = new QueuedMailbox(60);
                Mailbox messageIn = new QueuedMailbox(60);

                // Create new queued mailboxes for chat packet communication
                Mailbox chatOut = new QueuedMailbox(60);
                Mailbox chatIn = new QueuedMailbox(60);

                // Update the hash maps
                outboxMap.put(new Integer(i), outbox);
                inboxMap.put(new Integer(i), inbox);
                pingInMap.put(new Integer(i), pingIn);
                pingOutMap.put(new Integer(i), pingOut);
                messageOutMap.put(new Integer(i), messageOut);
                messageInMap.put(new Integer(i), messageIn);
                chatOutMap.put(new Integer(i), chatOut);
                chatInMap.put(new Integer(i), chatIn);

                // Bind the mailboxes to the registry
                registry.rebind("inbox-" + i, inbox);
                registry.rebind("outbox-" + i, outbox);
                registry.rebind("pingIn-" + i, pingIn);
                registry.rebind("pingOut-" + i, pingOut);
                registry.rebind("messageOut-" + i, messageOut);
                registry.rebind("messageIn-" + i, messageIn);
                registry.rebind("chatOut-" + i, chatOut);
                registry.rebind("chatIn-" + i, chatIn);
            }

            // Any failure above is logged and rethrown, so the server never runs on with a null
            // registry, maps or boxes.
            log.info("Successfully binded authentication and communication mailboxes to the registry " +
                    "on port " + registry.port());

        } catch (Exception e) {
            log.error("Failed to initialize the server for the mail authenticator", e);
            throw new IllegalStateException("Failed to initialize the server for the mail authenticator", e);
        }
    }

    @Override
    public AuthorizationPacket receiveAuthRequestIfPossible() {
        try {
            AuthorizationPacket auth_request = (AuthorizationPacket) auth_in.receiveIfPossible();
            return auth_request;
        } catch (Exception e) {
            log.error("Failed to receive an authentication request", e);
            return null;
        }
    }

    @Override
    public AuthorizationPacket receiveAuthRequest() {
        try {
            AuthorizationPacket auth_request = (AuthorizationPacket) auth_in.receive();
            return auth_request;
        } catch (Exception e) {
            log.error("Failed to receive an authentication request", e);
            return null;
        }
    }


    /**
     *
     * @param name - the name of the client to send the message to (for debugging purposes)
     * @param auth_packet - the confirmation authentication packet
     */
    @Override
    public void sendAuthMessage(String name, AuthorizationPacket auth_packet) {
        try {

            // Deposit message to the outbox, retrying every 300 millis while it is full
            if (auth_out.depositIfPossible(auth_packet))
                return;
            else {
                Thread.sleep(300);
                // Recursion rather than a loop: each full-outbox retry adds a stack frame, so a
                // box that stays full long enough ends in a StackOverflowError, which is caught
                // and logged as an Error-free failure only if it is an Exception.
                sendAuthMessage(name, auth_packet);
            }

        } catch (Exception e) {
            log.error("Failed to send out an authentication confirmation message", e);
        }
    }


    // Recycles the auth packet
    @Override
    public void recycleAuthPacket(AuthorizationPacket auth_request) {
        try {
            // Puts a packet that belongs to someone else back on the auth inbox; if the box is
            // full the packet is dropped without notice.
            auth_in.depositIfPossible(auth_request);
        } catch (Exception e) {
            log.error("Failed to recycle an authentication packet", e);
        }
    }

    // Returns the server communicator that manages the communication between server and clients
    @Override
    public ServerCommunicator getCommunicator() {
        // Builds a new communicator on every call and replaces com; the communicator's constructor
        // pings every client and blocks until each answers, and it shares these same map objects,
        // so reauthenticate's later swaps of outboxes are seen by it.
        com = new MailServerCommunicator(numClients, outboxMap, inboxMap, pingInMap, pingOutMap, messageOutMap,
                messageInMap, chatOutMap, chatInMap);
        log.debug("Created new server mail communicator for " + numClients + " clients");
        return com;
    }

    @Override
    public synchronized boolean reauthenticate(int client) {

        try {

            // Find the name of the client
            String clientName = ((ClientData) clients.get(client)).getName();

            // Locate and flush the current incoming boxes, which are reused,
            // and give the client a fresh group of outgoing channels
            Mailbox com_in = (Mailbox) inboxMap.get(new Integer(client));
            Mailbox ping_in = (Mailbox) pingInMap.get(new Integer(client));
            Mailbox message_in = (Mailbox) messageInMap.get(new Integer(client));
            Mailbox chat_in = (Mailbox) chatInMap.get(new Integer(client));

            // Flush all incoming boxes
            flushBox(com_in);
            flushBox(ping_in);
            flushBox(message_in);
            flushBox(chat_in);

            // Construct the new boxes for use during reauthentication
            Mailbox com_out = new QueuedMailbox(3);
            Mailbox ping_out = new QueuedMailbox(6);
            Mailbox message_out = new QueuedMailbox(6);
            Mailbox chat_out = new QueuedMailbox(6);

            // Load the new boxes to the hashtables
            outboxMap.remove(new Integer(client));
            pingOutMap.remove(new Integer(client));
            messageOutMap.remove(new Integer(client));
            chatOutMap.remove(new Integer(client));
            outboxMap.put(new Integer(client), com_out);
            pingOutMap.put(new Integer(client), ping_out);
            messageOutMap.put(new Integer(client), message_out);
            chatOutMap.put(new Integer(client), chat_out);

            // Bind all communication channels to the registry under the reauthentication names
            registry.rebind("reauth_com_in", com_in);
            registry.rebind("reauth_com_out", com_out);
            registry.rebind("reauth_ping_in", ping_in);
            registry.rebind("reauth_ping_out", ping_out);
            registry.rebind("reauth_message_out", message_out);
            registry.rebind("reauth_message_in", message_in);
            registry.rebind("reauth_chat_out", chat_out);
            registry.rebind("reauth_chat_in", chat_in);

            boolean reconnected = false;  // will change to true when the client has sent its reauthentication
                                          // request over its new communication channels

            // Prompt for client's reassurance on connected status
            ReauthView reauthView = new ReauthView(ServerVariables.ui, client, clientName, auth_in);

            // Listen to the incoming authentication requests
            while (true) {

                // Blocks until a packet arrives; the loop only ends on a type 3 or type 2 packet,
                // so without one this call never returns.
                AuthorizationPacket authPacket = (AuthorizationPacket) auth_in.receive();

                // New reauthorization request received for the target player
                if (authPacket.getType() == 1 &&
                        authPacket.getName().equals(clientName)) {

                    log.info("Reauthentication request received from client " + client + " with name " + clientName);
                    auth_out.deposit(new AuthorizationPacket(clientName,
                            2, client));
                    reauthView.setConnected();
                    reconnected = true;

                }

                // We have received an authentication cancelling request for the current
                // reauthorizing player
                else if (authPacket.getType() == 3) {
                    // Notify the client if it had already reconnected
                    if (reconnected) {
                        auth_out.deposit(new AuthorizationPacket(clientName,
                            7, client));
                    }
                    log.info("Reauthentication for client " + client + " with name " + clientName +
                            " has been canceled");
                    return false;
                }

                // We have received a reauth confirmation message
                // The server now has the right to accept the client as it is
                else if (authPacket.getType() == 2) {
                    log.info("Server has confirmed the reauthentication request from client "
                            + client + " with name " + clientName);

                    if (reconnected) {
                        auth_out.deposit(new AuthorizationPacket(clientName,
                                8, client));

                        // Set the client up with a new ping packet
                        com.getPingPacket(client);
                    }

                    return true;

                }

                // Else, the packet is irrelevant, and has to be recycled to be reused again
                else auth_in.deposit(authPacket);

            }

        } catch (Exception e) {
            log.error("Failed to reauthenticate client " + client, e);
            return false;
        }

    }

    /**
     * Reads at most capacity() packets without blocking, which empties the box as long as nothing
     * is added while flushing.
     */
    private void flushBox(Mailbox box) throws Exception {
        for (int i = 0; i < box.capacity(); i++) {
            box.receiveIfPossible();
        }
    }

    @Override
    public void shutdown() {
        try {
            // Only the auth boxes are closed here; per-client boxes are left to the registry
            // close.
            auth_out.close();
            auth_in.close();

            registry.close();
            log.debug("Registry has been closed in the MailAuthenticator");

        } catch (Exception e) {
            log.error("Failed to fully shut down mailbox resources and disconnect server", e);
        }
    }
}
