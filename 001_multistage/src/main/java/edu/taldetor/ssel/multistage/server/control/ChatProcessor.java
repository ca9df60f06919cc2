/*
 * Collects chat packets that one ChatReceiver per group member puts into a shared queue, and
 * drains that queue on its own thread. Each message is stamped with the sender's player number,
 * shown in the server GUI, and recorded as match output with a per-sender counter and elapsed
 * time. It is then passed to ServerControl.respondToChat and sent to every partner in the sender's
 * routing list. Construct it, call activateReceivers, then run it in a thread. newRound resets the
 * counters and clock, and close ends both the receivers and the loop.
 */
package edu.taldetor.ssel.multistage.server.control;

import edu.taldetor.ssel.multistage.server.data.Match;
import edu.taldetor.ssel.multistage.shared.data.ClientData;
import edu.taldetor.ssel.multistage.shared.network.ChatMessage;
import edu.taldetor.ssel.multistage.shared.network.GameMessage;
import edu.taldetor.ssel.multistage.shared.network.MSConstants;
import edu.taldetor.ssel.multistage.shared.network.MessagePacket;

import java.util.Vector;

import org.apache.log4j.Category;

public class ChatProcessor extends ServerVariables implements Runnable {
    public ChatProcessor(ServerControl scon, int[] players, ClientData[] cdata){
	this.players = players;
	this.scon = scon;
	this.cdata = cdata;
	chatReceivers = new Vector();
	messageCounts = new int[players.length];
	queue = new Vector();
	die = false;
	// Gives each partner a route to every partner, the sender included, so group chat is the
	// default until the routes are changed.
	activateGroupRouting();
	for(int i=0;i<players.length; i+=1){
	    ChatReceiver rec = new ChatReceiver(this, i, players[i]);
	    chatReceivers.add(rec);
	}
	// startTime is the zero point for the ".time" outputs, and newRound moves it.
	startTime = System.currentTimeMillis();
    }
    
    public void newRound(){
	for(int i=0;i<messageCounts.length;i+=1){
	    messageCounts[i] = 0;
	}
	startTime = System.currentTimeMillis();
    }

    /**
     * Messages reach the queue only once these receiver threads run, since each receiver calls
     * addMessage as packets arrive.
     */
    public void activateReceivers(){
	for(int i=0;i<chatReceivers.size();i+=1){
	    ChatReceiver rec = (ChatReceiver)chatReceivers.get(i);
	    Thread mth = new Thread(rec);
	    mth.start();
	}
    }

    public synchronized void addMessage(MessagePacket mes){
	queue.add(mes);
	// Wakes receive(), which waits on this same monitor when the queue is empty.
	notifyAll();
    }

    // Returns the next message packet in the queue (oldest) if one exists, or null otherwise
    public MessagePacket receiveIfPossible(){
	if(queue.size() < 1){
	    return null;
	}

	// Removes from the front, so packets are handled oldest first.
	MessagePacket mes = (MessagePacket)queue.remove(0);
	return mes;
    }

    // Processes queued message packets, blocking until one is received
    public synchronized MessagePacket receive(){
	try{
	    // wait() releases the lock so addMessage can enqueue. The loop returns only when die is
	    // set and the queue is empty, or when an exception occurs.
	    while(true){
		MessagePacket mes = receiveIfPossible();
		if(mes == null){
		    if(die){
			return null;
		    }
		    wait();
		    continue;
		}

		// A packet whose object is not a ChatMessage throws here, and the catch below returns
		// null. run() then calls receive() again.
		ChatMessage cmes = (ChatMessage)mes.getObject();
		int sender = cmes.getSourcePartnerNum(); // When sending to the GUI, etc. this source needs to be the client number, not the Server-generated partner number
		cmes.setSourcePlayerNum(scon.getPlayerNum(sender));

		appendToServerGUI(cmes);
		addToOutput(cmes);
		// The id is -1 unless option chat is on and the text matches one of the sender's options.
		scon.respondToChat(sender, cmes.getMessage(), getMessageId(cmes));
		mes.setObject(cmes); // Necessary because cmes may have changed
		// Routing is keyed by partner index, not by player number.
		routeMessage(sender, mes);
	    }
	}
	catch(Exception e){
	    log.error("Failed to receive a message from the MessageProcessor" + MSConstants.newline + e);
	    return null;
	}
    }

    private void routeMessage(int sender, MessagePacket mes){
	try{
	    // A sender beyond the table is dropped with a warning rather than throwing.
	    if(sender >= routingInfo.length){
		log.warn("Invalid routing table being used by chat processor - message from partner " + sender + " + not sent");
		return;
	    }

	    Vector router = routingInfo[sender];
	    if(router == null){ // Just in case...
		log.warn("Invalid (null) routing table being used by chat processor - message from partner " + sender + " not sent");
		return;
	    }

	    // Each entry is a partner index mapped through players. With three players and default
	    // routing, a message from partner 1 goes to players[0], players[1] and players[2], each as
	    // a new GameMessage wrapping the same packet.
	    for(int i=0;i<router.size(); i+=1){
		int receiver = ((Integer)router.get(i)).intValue();
		com.sendChat(players[receiver], new GameMessage(mes));
	    }
	}
	catch(Exception e){
	    log.error("Error routing message from partner " + sender + " to receivers" + MSConstants.newline + e);
	}
    }

    /**
     * Returns the index of the exact text in the sender's option list for the current match. For
     * options {"Yes","No"} and message "No" it returns 1, and it returns -1 when option chat is
     * off or nothing matches.
     */
    private int getMessageId(ChatMessage cmes){
	Match match = (Match)matches.get(currentMatch);
	int source = cmes.getSourcePartnerNum();
	ClientData cd = cdata[source];
	String messageStr = cmes.getMessage();
	int value = -1;
	if(match.getOptionChat()){
	    String[] messages = match.getChatOptions()[source];
	    for(int i=0;i<messages.length; i+=1){
		if(messageStr.equals(messages[i])){
		    value = i;
		    break;
		}
	    }
	}
	return value;
    }

    /**
     * Writes "message.N" and "message.N.time" for the sender. For example, partner 2's third
     * message 4500 ms into the round gives message.2 = text and message.2.time = 4500. With option
     * chat the value is the option id instead of the text.
     */
    private void addToOutput(ChatMessage cmes){
	Match match = (Match)matches.get(currentMatch);

	int source = cmes.getSourcePartnerNum();
	String value = cmes.getMessage();
	if(match.getOptionChat()){
	    value = "" + getMessageId(cmes);
	}

	scon.addOutput(source, "message." + messageCounts[source], value);
	scon.addOutput(source, "message." + messageCounts[source] + ".time", "" + (System.currentTimeMillis() - startTime));
	messageCounts[source] += 1;
    }

    // Appends the ChatMessage to the GUI so that the client number, the client's name and the message becomes visible
    private void appendToServerGUI(ChatMessage cmes){
	String str = cmes.getMessage();
	int source = cmes.getSourcePartnerNum();
	int player = players[source];
	// clients is looked up by player number, not partner index.
	String name = ((ClientData) clients.get(player)).getName();
	ui.getLoggingMonitor().addChatMessage(name + " [ID: " + player + "]" + ": " + str); // Keep the formatting on the left consistent with the MessageProcessor
    }

    /**
     * Sets die first so that receive(), woken by notifyAll, returns null on an empty queue and
     * run() stops.
     */
    public synchronized void close(){
	die = true;
	for(int i=0;i<chatReceivers.size(); i+=1){
	    ChatReceiver rec = (ChatReceiver) chatReceivers.get(i);
	    rec.kill();
	}
	notifyAll();
    }

    public void run(){
	while(!die){
	    receive();
	}
    }

    public void activateGroupRouting(){
	routingInfo = new Vector[players.length];
	for(int i=0;i<routingInfo.length;i+=1){
	    routingInfo[i] = new Vector(); // Weird, but it's better to have a single vector for each group member than a whole vector of groups
	    for(int j=0;j<players.length;j+=1){
		routingInfo[i].add(new Integer(j));
	    }
	}
    }

    /**
     * Leaves every list empty, so nothing is delivered until insertRoute adds routes.
     */
    public void clearRoutingInfo(){
	routingInfo = new Vector[players.length];
	for(int i=0;i<routingInfo.length;i+=1){
	    routingInfo[i] = new Vector();
	}
    }

    public void insertRoute(int sender, int receiver){
	if(sender >= routingInfo.length){
	    log.warn("Attempted an invalid message route insertion: partner " + sender + " does not exist");
	    return;
	}

	Vector vect = routingInfo[sender];
	if(vect == null){
	    vect = new Vector();
	    routingInfo[sender] = vect;
	}
	// Duplicate routes are kept, and a receiver listed twice gets the message twice.
	vect.add(new Integer(receiver));
    }

    public void removeRoute(int sender, int receiver){
	if(sender >= routingInfo.length){
	    log.warn("Attempted to remove a route from an invalid sender: partner " + sender + " does not exist");
	    return;
	}
	
	Vector vect = routingInfo[sender];
	if(vect == null){
	    return;
	}
	// Vector.remove(Object) removes only the first equal entry.
	vect.remove(new Integer(receiver));
    }

    /**
     * Stores the caller's array as it is. Null rows are tolerated by routeMessage and insertRoute.
     */
    public void insertRoutingTable(Vector[] routingInfo){
	this.routingInfo = routingInfo;
    }

    private int[] players;
    /**
     * Indexed by partner number and reset to zero by newRound.
     */
    private int[] messageCounts;
    private Vector chatReceivers;
    private Vector queue;
    private boolean die;
    private ServerControl scon;
    private ClientData[] cdata;
    private long startTime;
    private Vector[] routingInfo;

    private static Category log = Category.getInstance(ChatProcessor.class);
}
