/*
 * Runs a loop that pulls chat packets from the communicator and passes each one to the current
 * message handler until close is called. Because setClientGui replaces the handler, packets
 * fetched after the swap go to the new one.
 */
package edu.taldetor.ssel.multistage.client.control;

import edu.taldetor.ssel.multistage.client.interfaces.MessageHandler;
import edu.taldetor.ssel.multistage.client.network.ClientCommunicator;
import edu.taldetor.ssel.multistage.shared.network.MSConstants;
import edu.taldetor.ssel.multistage.shared.network.MessagePacket;

import java.util.Vector;

import org.apache.log4j.Category;

public class ChatReceiver implements Runnable {

    private static Category log = Category.getInstance( ChatReceiver.class );

    private ClientCommunicator com;
    private MessageHandler cgui;

    /**
     * Set by close and checked before each fetch, so the loop ends after the pass in progress.
     */
    private boolean die;

    private Vector heldMessages;

    public ChatReceiver(ClientCommunicator com, MessageHandler cgui) {
        this.com = com;
        this.cgui = cgui;
        this.die = false;
    }

    public void run() {

        log.info( "Client Chat receiver has been initialized" );

        while (!die) {
            // An exception from fetching or handling is logged, and the loop moves on rather than
            // ending.
            try {
                MessagePacket mes = com.getChat();
                cgui.processMessage(mes);
            }
            catch (Exception e) {
                log.error( "Client chat receiver has malfunctioned" + MSConstants.newline + e );
                e.printStackTrace();
            }
            Thread.yield();
        }
    }

    public void close() {
        die = true;
    }
    
    public void setClientGui(MessageHandler cgui) {
        this.cgui = cgui;
    }
}
