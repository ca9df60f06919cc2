/*
 * Runs a dictator split. Player 0 is asked for a division capped by the maxOffer property, then
 * every other player is asked in turn with the same request. The resulting per-player payoffs go
 * to the output, the history columns and each player's payoff total. Failures other than
 * AbortRoundException are logged and rethrown as one.
 */
package edu.taldetor.ssel.multistage.server.control.gamecontrollers;

import edu.taldetor.ssel.multistage.server.control.AbortRoundException;
import edu.taldetor.ssel.multistage.server.control.MessageProcessor;
import edu.taldetor.ssel.multistage.server.control.ServerControl;
import edu.taldetor.ssel.multistage.shared.data.Information;

import org.apache.log4j.Category;

public class DictatorControl extends ServerControl {
	
	private int maxOfferAmount;
	private Information payoffs;
	
	public void initialize() {		
		completionMessage = "Game successfully completed";
		log.debug("A new Dictator controller has been instantiated");
		// When maxOffer is absent the lookup returns INT_NOT_FOUND and the cap falls back to 100.
		maxOfferAmount = getIntProperty("maxOffer");
		if (maxOfferAmount == INT_NOT_FOUND)
			maxOfferAmount = 100;
	}
	
	public void runSequence() throws AbortRoundException {
		try { 
			initHistoryPanel();
			for (int player=1; player < groupSize; player++)			
				updateStatus(player,"Please Wait");			

			//ask splitter how much to give
			Information info = new Information();
			info.addInfo("maxOffer", new Integer(maxOfferAmount));
			// The reply is keyed by Integer player index, one payoff per player, and serves for
			// every player's output.
			Information payoffs = askPlayer(SPLITTER_PLAYER, info);
			updateStatus(SPLITTER_PLAYER, "Please Wait");
			addOutput(SPLITTER_PLAYER, "split_offer", ""+payoffs.getInfo(new Integer(SPLITTER_PLAYER)));
			for (int player=1; player < groupSize; player++) {
				askPlayer(player, info);
				addOutput(player, "split_response_"+player, ""+payoffs.getInfo(new Integer(player)));

			}
			updateHistoryAndPayoff(payoffs);
		} catch (AbortRoundException e) {
			throw e;
		} catch (Exception e) {
			log.warn("Dictator control has failed: aborting round");
			throw new AbortRoundException();
		}
	}
	
	private void initHistoryPanel() {
		for (int player=1; player < groupSize; player++) {			
			addColumnData(player,"Round","");
			addColumnData(player,"Your Payoff","");
		}			
	}
	
	private void updateHistoryAndPayoff(Information payoffs) {
		for (int player=0; player < groupSize; player++) {
			addColumnData(player,"Round",""+(roundNum+1));
			// Needs an entry for every index from 0 to groupSize-1; a missing one throws here,
			// which runSequence turns into AbortRoundException. The round column shows roundNum+1.
			Integer payoff = (Integer) payoffs.getInfo(new Integer(player));
			addPayoff(player, payoff.intValue());
			addColumnData(player,"Your Payoff",""+payoff);
		}
	}
	
	protected Information [] processRound(MessageProcessor proc) throws AbortRoundException {
		return null;
	}

	private static int SPLITTER_PLAYER = 0;

	public static Category log = Category.getInstance(DictatorControl.class);
}
