package edu.taldetor.ssel.multistage.server.control;

import edu.taldetor.ssel.multistage.shared.data.ClientData;
import edu.taldetor.ssel.multistage.shared.network.MSConstants;
import edu.taldetor.ssel.multistage.shared.network.MessagePacket;

import java.util.Vector;

import org.apache.log4j.Category;

/**
 * The message queue of an asynchronous round: one receiver thread per group member reads that
 * client's messages and queues them, and the controller's processRound takes them with receive().
 * The packets are passed on as sent, so their source is the sender's partner number. The
 * acknowledgements (types 24 and 34) that ServerControl waits for itself are put back for it.
 */
public class MessageProcessor extends ServerVariables {
    public MessageProcessor(int[] players){
	this.players = players;
	queue = new Vector();
	die = false;
	aborted = false;
    }

    /**
     * Throws away the messages left in the clients' boxes from earlier rounds.
     */
    public void flushBoxes(){
	for(int i=0;i<players.length;i+=1){
	    try{
		// A failure for one client is logged, and the other clients are still flushed.
		com.flushIncomingMessages(players[i]);
	    }
	    catch(Exception e){
		log.error("Failed to flush the incoming messages of client " + players[i] + MSConstants.newline + e);
	    }
	}
    }

    public void activateReceivers(){
	for(int i=0;i<players.length;i+=1){
	    // A final copy, so each receiver thread keeps its own client.
	    final int player = players[i];
	    Runnable receiver = new Runnable(){
		public void run(){
		    try{
			while(!die){
			    MessagePacket mes = com.getMessage(player);
			    // close() sets die first, then sends each box an empty packet to wake these
			    // threads, so that packet is never queued.
			    if(die || mes == null){
				break;
			    }
			    if(mes.getType() == 24 || mes.getType() == 34){
				// an acknowledgement awaited by the ServerControl: hand it back
				com.sendInternalMessage(player, mes);
				// The acknowledgement goes back into the box this thread reads; the pause gives
				// ServerControl a chance to take it before this loop reads again.
				Thread.sleep(20);
				continue;
			    }
			    logMessage(player, mes);
			    addMessage(mes);
			}
		    }
		    catch(Exception e){
			log.error("The message receiver for client " + player + " has malfunctioned" + MSConstants.newline + e);
		    }
		}
	    };
	    Thread thr = new Thread(receiver);
	    // Not daemon threads: each runs until die is set, a null packet arrives or its read fails.
	    thr.start();
	}
    }

    public synchronized void addMessage(MessagePacket mes){
	queue.add(mes);
	notifyAll();
    }

    /**
     * Blocks until a message is queued and returns it (oldest first); returns null once closed.
     * @throws AbortRoundException if the round was aborted by the experimenter
     */
    public synchronized MessagePacket receive() throws AbortRoundException{
	while(queue.size() < 1 && !aborted && !die){
	    try{
		wait();
	    }
	    catch(InterruptedException e){
		// An interrupt also aborts the round, but without the manual-abortion mark.
		throw new AbortRoundException();
	    }
	}
	// The abort is checked before the queue, so queued messages stay and are returned after it.
	if(aborted){
	    // Cleared here, so one abortRound() makes only one receive() throw.
	    aborted = false;
	    throw new AbortRoundException(AbortRoundException.MANUAL_ABORTION);
	}
	// Reached only after close() with the queue empty; messages queued before closing are still
	// handed out first.
	if(queue.size() < 1){
	    return null;
	}
	return (MessagePacket)queue.remove(0);
    }

    /**
     * Stops the receivers and wakes any thread waiting in receive().
     */
    public synchronized void close(){
	die = true;
	for(int i=0;i<players.length;i+=1){
	    try{
		com.sendInternalMessage(players[i], new MessagePacket());
	    }
	    catch(Exception e){
		log.error("Failed to stop the message receiver of client " + players[i] + MSConstants.newline + e);
	    }
	}
	notifyAll();
    }

    /**
     * Makes the waiting (or next) receive() throw a manual AbortRoundException.
     */
    public synchronized void abortRound(){
	aborted = true;
	notifyAll();
    }

    private void logMessage(int player, MessagePacket mes){
	try{
	    // Only String payloads are shown as chat, under the sender's name and id.
	    if(mes.getObject() instanceof String){
		String name = ((ClientData) clients.get(player)).getName();
		ui.getLoggingMonitor().addChatMessage(name + " [ID: " + player + "]" + ": " + mes.getObject());
	    }
	}
	catch(Exception e){
	    log.warn("Failed to show a message of client " + player + " in the server window");
	}
    }

    private int[] players;
    private Vector queue;
    private boolean die;
    private boolean aborted;

    private static Category log = Category.getInstance(MessageProcessor.class);
}
