/*
 * Waits on its own thread for one player's finish confirmation after setting that player's status
 * to "Confirming Match". A type 1 response marks the player finished in the UI. Any other response
 * type makes run call itself, so it keeps waiting and resets the status each time. Exceptions are
 * logged and the wait ends.
 */
package edu.taldetor.ssel.multistage.server.control;

import edu.taldetor.ssel.multistage.shared.network.RequestPacket;

import org.apache.log4j.Category;

public class FinishControl extends ServerVariables implements Runnable {
    public FinishControl(int playerNum){
	this.playerNum = playerNum;
    }

    public void run(){
	try{
	    ui.updateClientStatus(playerNum, "Confirming Match");
	    RequestPacket res = com.getResponse(playerNum);
	    log.debug("Server has received a response in the FinishControl from player " + playerNum + " of type " + res.getType());
	    if(res.getType() == 1){
		log.debug("Server has received a CONFIRM_FINISHED_CHOICE response in the FinishControl from player " + playerNum);
		ui.setFinished(playerNum);
	    }
	    else{
		run();
	    }
	}
	catch(Exception e){
	    log.error("Failed to get the CONFIRM_FINISHED_CHOICE response from client " + playerNum, e);
	}
    }

    private int playerNum;

    public static Category log = Category.getInstance(FinishControl.class);
}
