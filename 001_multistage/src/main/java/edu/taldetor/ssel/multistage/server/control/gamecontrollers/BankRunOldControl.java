package edu.taldetor.ssel.multistage.server.control.gamecontrollers;

import edu.taldetor.ssel.multistage.server.control.AbortRoundException;
import edu.taldetor.ssel.multistage.server.control.MessageProcessor;
import edu.taldetor.ssel.multistage.server.control.ServerControl;
import edu.taldetor.ssel.multistage.shared.data.Information;
import edu.taldetor.ssel.multistage.shared.network.MSConstants;

import java.text.NumberFormat;
import java.util.Vector;

import org.apache.log4j.Category;

/**
 * This class controls the bank run game.
 * 
 */
public class BankRunOldControl extends ServerControl {
	
	//The following correspond to the properties set in the config file
	
	/** The time (in seconds) per round of the match.  <b>Property:</b> timePerTrial */
	private int timePerRound;
	
	/** The number of clients who have withdrawn, set to 0 upon initialization. */
	private int numWithdrawn;
	
	/** The number of clients remaining in a bank, set to the group size of the match
	 * upon initialization. */
	private int numRemaining;
	
	/** The time (in seconds) that the client will have to re-authorize themselves each round. 
	 * <b>Property:</b> reauthTime */
	private int reauthTime;
	
	/** The return on each bond at maturity (e.g. 0.7 for 70 percent).  Set by
	 * the <b>returnOnBonds</b> parameter. */
	private float bondReturn;
	
	/** The liquidation rate for bonds, set by the <b>liquidationRate</b> parameter. */
	private float liquidationRate;
	
	/** The interest rate paid on deposits.  */
	private float interestRate;
	
	/** An array to keep track of which clients have withdrawn */
	private boolean[] withdrawn;
	
	/** The array used to store the payoffs to the agents.  The first element of each row is the payoff
	 * for a withdrawing agent; the second element is the payoff for a depositor.  The -1 
	 * value for row 0 (withdrawers) and row numRemaining (depositors) represent invalid choices. */
	private float[][] payoffGrid;
	
	/** The amount of bonds the bank currently holds in reserve (set initially to groupSize) */
	private float bondHoldings;
	
	/** Boolean dictating whether or not messaging interface is in place. */
	private boolean messaging;
	
	/** String value that is one the following three values: "no", "opp", or "trial". */
	private String autoWithdraw;
	
	/** Integer to hold the number of automatically withdrawing agents in this trial. */
	private int trialWithdrawNum;
	
	/** Float to hold the probability that one agents will be selected to withdraw in any round. */
	private float probOneWithdraw;
	
	/** Float to hold the probability that two agents will be selected to withdraw in any round. */
	private float probTwoWithdraw;
	
	/** A vector to store the number of withdrawals in each opportunity thus far. */
	private Vector withdrawHistory;
	
	/** A vector to store the cumulative number of withdrawals in each opportunity thus far. */
	private Vector cumulativeHistory;
	
	/** A vector to store the number of depositors in each opportunity thus far. */
	private Vector depositorHistory;
	
	/** A vector to store the payments to withdrawers thus far. */
	private Vector withdrawPaymentHistory;
	
	/** A boolean array to hold information about which clients will automatically withdraw in which rounds. */
	private boolean[][] autoWithdrawSchedule;
	
	/**
	 * This method initializes the server controller instance variables
	 * using the properties set in the config file.
	 */
	public void initialize() {
		//sets timePerRound
		timePerRound = getIntProperty("timePerTrial", 45);
		
		//sets reAuthorization time
		reauthTime = getIntProperty("reauthTime", 20);
		
		//gets the return on bonds
		bondReturn = getFloatProperty("returnOnBonds", 0.7f);
		
		//gets the bonds liquidation rate
		liquidationRate = getFloatProperty("liquidationRate", 0.6f);
		
		//gets the interest rate
		interestRate = getFloatProperty("interestRate", 0.5f);
		
		//gets the parameter telling whether (and how) to turn on auto withdrawals
		autoWithdraw = getStringProperty("autoWithdraw", "no");
		
		//gets the number of "trial" auto-withdrawal agents
		trialWithdrawNum = getIntProperty("autoTrialWithdrawNum", 0);
		
		//gets the probability that one agent will automatically withdraw in "opp" mode
		probOneWithdraw = getFloatProperty("autoOppWithdrawProb1", 0.0f);
		
		//gets the probability that two agents will automatically withdraw in "opp" mode
		probTwoWithdraw = getFloatProperty("autoOppWithdrawProb2", 0.0f);
		
		//gets the value telling whether to turn on the messaging interface
		messaging = Boolean.valueOf(getStringProperty("messaging", "false")).booleanValue();
		
		//sets numWithdrawn to zero, numRemaining to groupSize, bondHoldings to groupSize
		numWithdrawn = 0;
		// Holdings start at one bond per depositor.
		numRemaining = groupSize;
		bondHoldings = groupSize;
		
		//sets the array that says who's withdrawn to the correct size
		withdrawn = new boolean[groupSize];
		
		//manages auto-withdrawal for each round
		//creates the array of booleans for auto-withdrawal (the same size as the number of rounds, groupSize), and initializes to all false
		autoWithdrawSchedule = new boolean[match.getNumRounds()][groupSize];
		for (int i=0; i<autoWithdrawSchedule.length; i++) {	
			for (int j=0; j<autoWithdrawSchedule[i].length; j++) {
				autoWithdrawSchedule[i][j] = false;
			}
		}
		
		if (autoWithdraw.equalsIgnoreCase("trial")) {
			//keeps track of which clients have been chosen to withdraw
			Vector chosenClients = new Vector();
			
			//loops trialWithdrawNum times
			for (int i=0; i<trialWithdrawNum; i++) {
				//chooses a client to withdraw
				int client = rand.nextInt(groupSize);
				//if the client hasn't been chosen yet, adds to the log, else, tries again.
				if (!chosenClients.contains(new Integer(client))) {
					//chooses a round for the autowithdraw
					int round = rand.nextInt(autoWithdrawSchedule.length);
					//sets the schedule
					autoWithdrawSchedule[round][client] = true;
					//adds chosen client to log
					chosenClients.add(new Integer(client));
				} else {
					// Redraws on a repeat, so each client is scheduled in at most one round.
					// trialWithdrawNum must not exceed groupSize or this loop never ends.
					i--;
				}
			}
		}
				
				
		//creates the history vectors
		withdrawHistory = new Vector();
		cumulativeHistory = new Vector();
		depositorHistory = new Vector();
		withdrawPaymentHistory = new Vector();
		
		//updates trial number
		updateTrialNumbers();
	}
	
	
	/**
	 * This method processes the round, but since we are overriding the <code>runSequence</code>
	 * method, we will not need to fill this method in.
	 * 
	 * @return null
	 */
	protected Information[] processRound(MessageProcessor proc) throws AbortRoundException {
		return null;
	}
		
	/**
	 * This method runs the sequence for the bank run game.
	 */
	public void runSequence() throws AbortRoundException {
			
		//gets the correct trial number
		String trialNumber = getTrialNumber();
		
		//creates a number formatter
		NumberFormat formatter = NumberFormat.getCurrencyInstance();
		
		//AUTOWITHDRAWAL ASSIGNMENT
		//first, let's check if we're in "opp" mode
		if (autoWithdraw.equalsIgnoreCase("opp")) {
			//chooses number of clients to withdraw based on given probabilities
			int numAuto = 0;
			// One draw decides 0, 1 or 2. A value up to probOneWithdraw gives 1, the next
			// probTwoWithdraw of the range gives 2, and anything above gives 0. If the two
			// probabilities sum past 1, 0 can never occur.
			float prob = rand.nextFloat();
			if (prob <= probOneWithdraw) {
				numAuto = 1;
			}
			if (prob > probOneWithdraw && prob <= (probOneWithdraw + probTwoWithdraw)) {
				numAuto = 2;
			}
			//only does anything if someone is actually withdrawing
			if (numAuto > 0 ) {
				//finds the clients who have already withdrawn, adds to a log
				Vector chosenClients = new Vector();
				// Seeding the log with clients who already withdrew limits automatic withdrawals
				// to current depositors.
				for (int i=0; i<groupSize; i++) {
					if (withdrawn[i]) {
						chosenClients.add(new Integer(i));
					}
				}
					
				//fixes numAuto if it is too large (i.e. only one depositor remaining and numAuto==2)
				while (numRemaining < numAuto) {
					numAuto--;
				}
				
				//loops numAuto times
				for (int i=0; i<numAuto; i++) {
					//makes sure that we choose proper clients
					int client = rand.nextInt(groupSize);
					//if it hasn't been chosen already, put it in log, set autoWithdrawSchedule to true, else try again
					if (!chosenClients.contains(new Integer(client))) {
						chosenClients.add(new Integer(client));
						autoWithdrawSchedule[roundNum][client] = true;
					} else {
						// Redraws until an unlogged client turns up, so no client is scheduled
						// twice in one round.
						i--;
					}
				}	
			}
		}
			
			
		//PAYOFF GRID CREATION
		//creates array to hold all of the payoffs for withdrawing clients and those remaining
		payoffGrid = new float[numRemaining+1][2];
		for (int i=0; i<payoffGrid.length; i++) {
			//if nobody's withdrawing, the payoff for that case is -1 (which is invalid)
			if (i == 0) {
				payoffGrid[i][0] = -1.0f;
			}else {
				// Withdrawers get 1 each unless the liquidation value of the holdings runs short,
				// in which case they split it. With rate 0.6 and 5 holdings, i=3 gives 1.0 and i=4
				// gives 0.75.
				payoffGrid[i][0] = Math.min((float) 1.0, liquidationRate*bondHoldings / i);
			}
			//if everybody's withdrawing, there are no survivors and thus the payoff for that case is invalid
			if (i == numRemaining) {
				payoffGrid[i][1] = -1.0f;
			}else {
				// Depositor payoff when i clients withdraw. Each withdrawal of 1 sells
				// 1/liquidationRate bonds. The remaining bonds mature at 1+bondReturn and are
				// shared by the numRemaining-i clients who stay. The result is clamped to between
				// 0 and 1+interestRate. With the defaults, 5 holdings, 5 remaining and i=1: (5 -
				// 1/0.6)*1.7/4 = 1.4167.
				payoffGrid[i][1] = Math.max((float) 0.0, Math.min((float) 1+interestRate, (bondHoldings - i/liquidationRate)*(1+bondReturn) / (numRemaining - i)));
			}
		}
			
			
			
		//INFORMATION CREATION
			//creates tracker to hold all of the player's information
		Information[] info = new Information[groupSize];

		//loops thru info array making new Information objects.
		for (int i = 0; i < groupSize; i++) {
			//creates the new information object
			info[i] = new Information();
				
			//adds all of the information to the object
			info[i].addInfo("time", new Integer(timePerRound));
			info[i].addInfo("numWithdrawn", new Integer(numWithdrawn));
			info[i].addInfo("numRemaining", new Integer(numRemaining));
			info[i].addInfo("opportunityNum", getRomanNumeral(roundNum+1));
			info[i].addInfo("trialNum", trialNumber);
			info[i].addInfo("withdrawn", new Boolean(withdrawn[i]));
			info[i].addInfo("payoffGrid", payoffGrid);
			info[i].addInfo("reauthTime", new Integer(reauthTime));
			// Only the responses read below change withdrawal state; this flag just tells the
			// client it is scheduled.
			info[i].addInfo("autoWithdraw", new Boolean(autoWithdrawSchedule[roundNum][i]));
			info[i].addInfo("messaging", new Boolean(messaging));
		}

		//creates the array of responses from all of the players
		Information responses[] = askAllPlayers(info);
			
			
		//PROCESSES THE RESPONSES AND FILLS IN THE WITHDRAWALS
		//counter for how many withdrawals there were in this round
		int numWithdrawnThisRound = 0;
		
		//stores who withdrew this round
		boolean[] withdrawnThisRound = new boolean[groupSize];
		for (int i = 0; i < responses.length; i++) {
			//creates a string to represent whether they withdrew or not
			String withdrawStr = (String) responses[i].getInfo("withdrawn");
			// Repeat requests from clients who already withdrew are ignored, so each client counts
			// toward numWithdrawn only once.
			if ((withdrawStr.equals("true")) && !withdrawn[i]) {
				//sets the proper flags in the withdrawn array
				withdrawn[i] = true;
				//fills in our book-keeping for the withdrawal counts
				numWithdrawn++;
				numRemaining--;
				numWithdrawnThisRound++;
				withdrawnThisRound[i] = true;
			}
		}
		
		//update histories
		withdrawHistory.add(new Integer(numWithdrawnThisRound));
		cumulativeHistory.add(new Integer(numWithdrawn));
		depositorHistory.add(new Integer(numRemaining));
		if (numWithdrawnThisRound > 0) {
			withdrawPaymentHistory.add(""+formatter.format(payoffGrid[numWithdrawnThisRound][0]));
		} else {
			withdrawPaymentHistory.add("N/A");
		}
		
			
			
		//PAYMENTS IF WITHDRAWAL OCCUR OR ON THE LAST ROUND
		//creates the array of payoffs to add to the global payoff
		float[] payments = new float[groupSize];
		for (int i=0; i<payments.length; i++) {
			//goes through the withdrawing agents and gives them the withdrawal payment
			if (withdrawnThisRound[i]) {
				payments[i] = payoffGrid[numWithdrawnThisRound][0];
			} else {
				//if the client didn't withdraw this round...
				if (isLastRound() && !withdrawn[i]){
					//gives remaining depositors their payments if it is the last round and if they have not withdrawn
					payments[i] = payoffGrid[numWithdrawnThisRound][1];
				} else {
					payments[i] = 0;
				}
			}
		}
		//adds payoffs to the clients accordingly
		addPayoffs(payments);
		//recomputes the bond holdings (after everything else has been updated)
		bondHoldings = Math.max((float) 0.0, groupSize - numWithdrawn/liquidationRate);
		// A failed bank ends the match early and still gets the end-of-trial feedback below.
		if (bondHoldings <= 0) {
			endMatch();
		}	
			

		//DISPLAYS MESSAGES IF NEED BE
		//if it is the last round or if the bank has failed, shows the payoffs to that point
		if ((isLastRound()) || (bondHoldings <= 0)) {
			//sends the clients the end-of-match feedback
			for (int i = 0; i < groupSize; i++) {
				float[] earningsArray = new float[2];
				// Read after addPayoffs, so this round's payment is included.
				earningsArray[0] = clientData[i].getMatchPayoff(currentMatch);
				earningsArray[1] = clientData[i].getTotalPayoff();
				sendImmediateGameUpdate(i, earningsArray);
			}
			//displays end round and end trial messages
			displayEndRoundMessages(trialNumber, true);
		} else {
			//displays only end round messages
			displayEndRoundMessages(trialNumber, false);
		}
			
		
		//ADD RESULTS TO OUTPUT
		//loops thru the respondents and sees if they decided to withdraw
		for (int i = 0; i < groupSize; i++) {
			if (withdrawnThisRound[i]) {
				addOutput(i, "withdraw", "yes");
			} else {
				addOutput(i, "withdraw", "no");
			}
		}
		addOutput("numWithdrawals", ""+numWithdrawnThisRound);
		addOutput("cumulativeWithdrawals", ""+numWithdrawn);
		addOutput("bondHoldings", ""+bondHoldings);
	}
	
	/**
	 * Helper to show the end of round feedback screen.
	 * 
	 */
	private void displayEndRoundMessages(String trial, boolean lastRound) {
		//creates a number formatter
		NumberFormat formatter = NumberFormat.getCurrencyInstance();
		
		//end round feedback
		String[] endTrialMessages = new String[groupSize];
		String[] endRoundMessages = new String[groupSize];
		final StringBuffer table = new StringBuffer();
		table.append("<html>");
		table.append("<center><font color=red>").append("Trial ").append(trial).append("</font></center>");
		table.append("<center><big>Withdrawal Request History</big></center><br>");
		table.append("<table border>");
		table.append("<tr><td><center><b>Opportunity</b></center></td><td><center><b>New Requests</b></center></td>");
		table.append("<td><center><b>Amount Received</b></center></td><td><center><b>Remaining Depositors</b></center</td></TR>");
		for (int i=0; i<=roundNum; i++) {
			table.append("<tr><td><center>").append(getRomanNumeral(i + 1)).append("</center></td>");
			table.append("<td><center>").append(withdrawHistory.get(i));
			table.append("</center></td><td><center>").append(withdrawPaymentHistory.get(i)).append("</center></td>");
			table.append("<td><center>").append(depositorHistory.get(i));
			table.append("</center></td></tr>");
		}
		table.append("</table></html>");

		for (int i = 0; i < groupSize; i++) {
			endRoundMessages[i] = table.toString();
		}
		
		//if it is the last round of the trial, shows payoff screen
		if (lastRound) {
			for (int i = 0; i < groupSize; i++) {
				endTrialMessages[i] = "<html><center><big><b>Trial "+ trial + " is over!</b></big></center><br>" 
				+ "<center>Your payment for <font color=red>" + "trial " + trial + "</font> is <font color=blue>" 
				+ formatter.format(clientData[i].getMatchPayoff(currentMatch)) + "</font></center><br>" + 
				"<center>Your <b>total earnings</b> excluding show-up fee are <font color=blue>" + 
				formatter.format(clientData[i].getTotalPayoff()) + "</font></center></html>";
			}
		}

		this.displayMessage("Opportunity Summary", endRoundMessages, "Continue");
		if (lastRound) {
			this.displayMessage("Trial Complete", endTrialMessages, "Continue");
		}
	}
	
	
	/**
	 * Helper to obtain the correct trial number.
	 */
	private String getTrialNumber() {
		try {
			// The label letter follows the mode and the number is the per-mode counter kept by
			// updateTrialNumbers. An unknown mode or a failed lookup gives "0".
			if (autoWithdraw.equalsIgnoreCase("no")) {
				Integer num = (Integer) experimentData.get("treatment1");
				return "A" + num;
			} else {
				if (autoWithdraw.equalsIgnoreCase("opp")) {
					Integer num = (Integer) experimentData.get("treatment2");
					return "B" + num;
				} else {
					if (autoWithdraw.equalsIgnoreCase("trial")) {
						Integer num = (Integer) experimentData.get("treatment3");
						return "C" + num;
					} else {
						return "0";
					}
				}
			}
		} catch (Exception e) {
			log.error("Failed to retrieve the trial number" + MSConstants.newline + e);
			return "0";
		}
	}
	
	
	/**
	 * Helper used to convert a cardinal number to a roman numeral, for use in presenting
	 * opportunity numbers.
	 */
	private String getRomanNumeral(int number) {
		// Builds the numeral by peeling off tens, then 9, 4, 5 and ones, so 14 becomes X + IV.
		if (number == 20) {
	    	  return "XX";
	    } else {
	    	if (number >= 10) {
	    		return "X" + getRomanNumeral(number - 10);
	    	} else {
	    		if (number == 9) {
	    			return "IX";
	    		} else {
	    			if (number == 4) {
	    				return "IV";
	    			} else {
	    				if (number >= 5) {
	    					return "V" + getRomanNumeral(number - 5);
	    				} else {
	    					if (number == 0) {
	    						return "";
	    					} else {
	    						if (number < 4) {
	    							return "I" + getRomanNumeral(number - 1);
	    						} else {
	    							return "";
	    						}
	    					}
	    				}
	    			}
	    		}
	    	}
		}
	}
	
	/**
	 * Helper to save the updated trial number into the experimentData object.
	 * Only run if this is the primary control.
	 */
	private void updateTrialNumbers() {
		// Only the primary control advances the counter, once per initialize. A missing key counts
		// as 0, so the first trial of a mode is numbered 1.
		if (primaryControl) {
			int treatment1 = 0;
			int treatment2 = 0;
			int treatment3 = 0;
			Integer tr1 = (Integer) experimentData.get("treatment1");
			Integer tr2 = (Integer) experimentData.get("treatment2");
			Integer tr3 = (Integer) experimentData.get("treatment3");
			if (tr1 != null) {
				treatment1 = tr1.intValue();
			}
			if (tr2 != null) {
				treatment2 = tr2.intValue();
			}
			if (tr3 != null) {
				treatment3 = tr3.intValue();
			}
			
			if (autoWithdraw.equalsIgnoreCase("no")) {
				treatment1++;
				experimentData.put("treatment1", new Integer(treatment1));
			}
			if (autoWithdraw.equalsIgnoreCase("opp")) {
				treatment2++;
				experimentData.put("treatment2", new Integer(treatment2));
			}
			if (autoWithdraw.equalsIgnoreCase("trial")) {
				treatment3++;
				experimentData.put("treatment3", new Integer(treatment3));
			}		
		}
	}
	
	
	/** Category for Log4J logging */
	private static Category log = Category.getInstance(BankRunOldControl.class);
}
