package edu.taldetor.ssel.multistage.client.control;

import edu.taldetor.ssel.multistage.client.interfaces.ClientGUI;
import edu.taldetor.ssel.multistage.client.network.ClientCommunicator;
import edu.taldetor.ssel.multistage.shared.network.GameMessage;
import edu.taldetor.ssel.multistage.shared.network.MSConstants;
import edu.taldetor.ssel.multistage.shared.network.MessagePacket;

import java.util.Vector;

import org.apache.log4j.Category;

/**
 * Runs on its own thread and routes each packet by source: -1 goes to the client, anything else
 * goes to the GUI or to the held list.
 */
public class MessageReceiver implements Runnable {


    public MessageReceiver(ClientCommunicator com, Client client) {
        this.client = client;
        this.com = com;
        die = false;
        hold = false;
        heldMessages = new Vector();
    }


    public void run() {
        log.info("Client Message receiver has been initialized");
        while (!die) {
            try {
                MessagePacket mes = com.getMessage();
                log.debug("MessageReceiver has received a message of type " + mes.getType());

                // type 33 shuts this receiver down
                if (mes.getType() == 33) {
                    log.debug("Client message receiver has shut down");
                    return;
                }

                // Source -1 packets reach the client even while holding, or before a GUI is set.
                if (mes.getSource() == -1) {
                    client.processMessage(mes);
                } else {
                    if (!hold && cgui != null) { //not currently holding messages and initialized
                        if (mes.getSource() == -2) {
                            cgui.processMessage(mes);
                        } else if (mes.getSource() == -3 && mes.getObject() != null) {
                            cgui.respond( mes.getObject() );
                        }
                        else {
                            cgui.respond(mes.getMessage());
                        }
                    } else {
                        //add respond directly to heldMessages - will be dumped later
                        heldMessages.add(mes);
                        log.warn("A message of type " + mes.getType() + " has been held in the MessageReceiver: will be dumped at beginning of next match");
                    }
                }
            } catch (Exception e) {
                // Errors are logged and the loop keeps going, so one bad packet does not stop the
                // receiver.
                log.error("Client message receiver has malfunctioned" + MSConstants.newline + e);
                e.printStackTrace();
            }
            Thread.yield();
        }
    }


    public void holdMessages() {
        hold = true;
    }

    /**
     * The held packets go back into this receiver's box, so that its own thread hands them on to
     * the GUI, which must already be set, as it does the others.
     */
    public void flushMessages() {
        hold = false;

        //return the held messages to the receive loop
        for (int i = 0; i < heldMessages.size(); i++) {
            try {
                com.sendInternalMessage(new GameMessage((MessagePacket) heldMessages.get(i)));
            } catch (Exception e) {
                log.error("Failed to hand on a held message", e);
            }
        }

        //creates new vector (holding no messages)
        heldMessages = new Vector();
    }

    public void close() {
        try {
            // The loop checks die only after a packet arrives, so this type-33 packet is what
            // makes it return. If sending throws, die stays false.
            com.sendInternalMessage(new GameMessage(null, 33, -1));
            die = true;
        } catch (Exception e) {
            log.error("Failed to close down the client-side Message Receiver", e);
        }
    }


    public void setClientGui(ClientGUI cgui) {
        this.cgui = cgui;
    }


    private static Category log = Category.getInstance(MessageReceiver.class);
    private ClientCommunicator com;
    private ClientGUI cgui;

    private boolean die;
    private boolean hold; //if true: holds messages instead of passing them to the GUI

    private Client client;  //for processing registration messages

    private Vector heldMessages;  //messages currently held

}
