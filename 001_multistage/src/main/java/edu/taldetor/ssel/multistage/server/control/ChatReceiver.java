/*
 * Reads chat packets for one player in a loop and hands each type-29 packet to the ChatProcessor
 * queue, but only if its ChatMessage carries this receiver's partner number. Packets of other
 * types are skipped without logging. kill sets die and sends an empty packet through this player's
 * internal chat channel, and the loop sees die only once getChat returns.
 */
package edu.taldetor.ssel.multistage.server.control;

import edu.taldetor.ssel.multistage.shared.network.ChatMessage;
import edu.taldetor.ssel.multistage.shared.network.MSConstants;
import edu.taldetor.ssel.multistage.shared.network.MessagePacket;

import org.apache.log4j.Category;

public class ChatReceiver extends ServerVariables implements Runnable{
    public ChatReceiver(ChatProcessor proc, int partnerNum, int playerNum){
	this.proc = proc;
	this.partnerNum = partnerNum;
	this.playerNum = playerNum;
    }

    public void run(){
	try{
	    while(!die){
		MessagePacket mes = com.getChat(playerNum);
		// Only type 29 packets are treated as chat, and the partner check guards against a sender
		// claiming another partner's slot.
		if(mes.getType() == 29){
		    if(isFromPartner(mes)){
			proc.addMessage(mes);
		    }
		    else{
			log.warn("Chat message from client " + playerNum + " does not carry partner number " + partnerNum + " - message not processed");
		    }
		}
		Thread.yield();
	    }
	}
	catch(Exception e){
	    log.error("The Server-side chat receiver for client " + playerNum + " has malfunctioned" + MSConstants.newline + e);
	}
    }

    private boolean isFromPartner(MessagePacket mes){
	Object obj = mes.getObject();
	return obj instanceof ChatMessage && ((ChatMessage) obj).getSourcePartnerNum() == partnerNum;
    }

    public void kill(){
	try{
	    die = true;
	    // die is set before the send, so a packet that makes getChat return ends the loop on its
	    // next check.
	    com.sendInternalChat(playerNum, new MessagePacket());
	}
	catch(Exception e){
	    log.error("Failed to kill the client-side chat receiver for the next match" + MSConstants.newline + e);
	}
    }

    private int partnerNum;
    private int playerNum;
    private ChatProcessor proc;
    private boolean die;

    private static Category log = Category.getInstance(ChatReceiver.class);
}
