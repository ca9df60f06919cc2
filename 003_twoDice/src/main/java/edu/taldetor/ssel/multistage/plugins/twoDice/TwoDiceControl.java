/*
 * Runs one dice-allocation decision per round on the server and settles its payoffs. initialize
 * reads the payoff table, two colors, the own color and side, the recipient mode and the image
 * paths from properties. runSequence builds a decision message for each group member, collects
 * each member's leftSelection and rightSelection, and pairs every subject with another through one
 * random offset shared by all groups. Own selections are credited at once, while selections given
 * to others are stored in experimentData. Group 0 then polls until every gift is stored and raises
 * an allDone flag, which every group waits for before reading what it received.
 */
package edu.taldetor.ssel.multistage.plugins.twoDice;

import edu.taldetor.ssel.multistage.server.control.AbortRoundException;
import edu.taldetor.ssel.multistage.server.control.MessageProcessor;
import edu.taldetor.ssel.multistage.server.control.ServerControl;
import edu.taldetor.ssel.multistage.shared.data.Information;
import edu.taldetor.ssel.multistage.shared.network.MSConstants;

import java.awt.Color;
import java.util.Arrays;
import java.util.Vector;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class TwoDiceControl extends ServerControl {

	/**
	 * Indexed by the zero-based selection a client returns, so selection k pays dicePayoffs[k].
	 * Its length is the number of consecutive dicePayoff.N properties that exist, counting from
	 * N=1.
	 */
	private float[] dicePayoffs; // array of dice values, eg, 2.50, -1, etc 

	public static Category log = Logger.getLogger(TwoDiceControl.class);

	// GUI text
	private String youText;						// "You", description of side that goes to the player. like "Your private" or "you"
	private String otherText;					// likewise
	/**
	 * Image paths for faces 1 to 6 in each color, in small and large sizes. The addSelf/addOther
	 * helpers copy one full color set onto the left or right side of a message.
	 */
	private String red1Small;
	private String red2Small;
	private String red3Small;
	private String red4Small;
	private String red5Small;
	private String red6Small;
	private String green1Small;
	private String green2Small;
	private String green3Small;
	private String green4Small;
	private String green5Small;
	private String green6Small;
	private String youRedSmall;
	private String youGreenSmall;
	private String otherRedSmall;
	private String otherGreenSmall;
	private String red1Large;
	private String red2Large;
	private String red3Large;
	private String red4Large;
	private String red5Large;
	private String red6Large;
	private String green1Large;
	private String green2Large;
	private String green3Large;
	private String green4Large;
	private String green5Large;
	private String green6Large;
	private String youRedLarge;
	private String youGreenLarge;
	private String otherRedLarge;
	private String otherGreenLarge;

	/**
	 * Parsed in initialize from "r,g,b" properties and sent to clients both as general colors and
	 * as the color of each shown side.
	 */
	private Color redColor;
	private Color greenColor;

	private static int BLUEPLAYER = 0;
	private static int YELLOWPLAYER = 1;
	
	private String okButtonLabel;				            // text on button user clicks to submit choice
	private String pleaseWaitText;
	private boolean removeSelectionAfterOK;		      // remove selection if button pressed but before all players

	/**
	 * After initialize, RANDOM has been resolved to RED or GREEN. The self helpers use the green
	 * set only for GREEN and the other helpers only for RED, so any other value shows red on both.
	 */
	private String ownColor;								        // color option that belongs to sender
	private String ownSide;								        // belonging to "sender"
	private String giveTo;		                        // "SELF", "OTHER", or "BOTH"

	public void initialize() {
		try {
		  int numDice;
		  // The empty-bodied loop only counts. For example, if dicePayoff.1 to dicePayoff.6 exist
		  // and dicePayoff.7 does not, numDice ends at 6.
		  for (numDice = 0; getStringProperty("dicePayoff."+(numDice+1)) != null; numDice++);
		  dicePayoffs = new float[numDice];
		  for (int i=0; i<dicePayoffs.length; i++) 
		    dicePayoffs[i] = getFloatProperty("dicePayoff."+(i+1), i+1);
		  System.out.println("numDice="+numDice+", dicePayoffs="+Arrays.toString(dicePayoffs));

			// GUI text
			youText                      = testedStringProperty("gui.youText");
			otherText                    = testedStringProperty("gui.otherText");

      // trim only strips the ends of the string and parseInt does not accept spaces. So
      // "200,30,30" gives Color(200,30,30), but "200, 30, 30" throws, and the catch below then
      // skips every later setting.
      String scs = this.getStringProperty("gui.redColor");
      String[] rgb = scs.trim().split(",");			
			redColor = new Color(Integer.parseInt(rgb[0]), Integer.parseInt(rgb[1]), Integer.parseInt(rgb[2]));
			
      String ocs = this.getStringProperty("gui.greenColor");
      String[] orgb = ocs.trim().split(",");
			greenColor = new Color(Integer.parseInt(orgb[0]), Integer.parseInt(orgb[1]), Integer.parseInt(orgb[2]));

			ownColor                 = testedStringProperty("ownColor");
			// RANDOM is resolved once here, so every round this controller runs uses the same
			// color and side afterwards.
			if (ownColor.equalsIgnoreCase("RANDOM")) ownColor = rand.nextBoolean() ? "RED" : "GREEN";
			
			ownSide                      = testedStringProperty("ownSide");
			if (ownSide.equalsIgnoreCase("RANDOM")) ownSide = rand.nextBoolean() ? "LEFT" : "RIGHT";
			
			// runSequence compares this case-insensitively against SELF, OTHER and BOTH. Any other
			// value adds no side data to the messages, credits nothing and skips the exchange.
			giveTo                       = testedStringProperty("giveTo");
			
			// small images
			youGreenSmall 		              = testedStringProperty("small.youGreen");
			youRedSmall                      = testedStringProperty("small.youRed");
			otherGreenSmall 		              = testedStringProperty("small.otherGreen");
			otherRedSmall                      = testedStringProperty("small.otherRed");
			red1Small 		              = testedStringProperty("small.red1");
			red2Small                      = testedStringProperty("small.red2");
			red3Small 		              = testedStringProperty("small.red3");
			red4Small                      = testedStringProperty("small.red4");
			red5Small 		              = testedStringProperty("small.red5");
			red6Small                      = testedStringProperty("small.red6");
			green1Small 		              = testedStringProperty("small.green1");
			green2Small                      = testedStringProperty("small.green2");
			green3Small 		              = testedStringProperty("small.green3");
			green4Small                      = testedStringProperty("small.green4");
			green5Small 		              = testedStringProperty("small.green5");
			green6Small                      = testedStringProperty("small.green6");
			    
			// large images
			youGreenLarge 		              = testedStringProperty("large.youGreen");
			youRedLarge                      = testedStringProperty("large.youRed");
			otherGreenLarge 		              = testedStringProperty("large.otherGreen");
			otherRedLarge                      = testedStringProperty("large.otherRed");
			red1Large 		              = testedStringProperty("large.red1");
			red2Large                      = testedStringProperty("large.red2");
			red3Large 		              = testedStringProperty("large.red3");
			red4Large                      = testedStringProperty("large.red4");
			red5Large 		              = testedStringProperty("large.red5");
			red6Large                      = testedStringProperty("large.red6");
			green1Large 		              = testedStringProperty("large.green1");
			green2Large                      = testedStringProperty("large.green2");
			green3Large 		              = testedStringProperty("large.green3");
			green4Large                      = testedStringProperty("large.green4");
			green5Large 		              = testedStringProperty("large.green5");
			green6Large                      = testedStringProperty("large.green6");
		
			okButtonLabel                = testedStringProperty("gui.okButtonLabel");
			pleaseWaitText               = testedStringProperty("gui.pleaseWaitText");		
			
			// Defaults to false when the property is absent, and is passed unchanged to each
			// client.
			removeSelectionAfterOK       = this.getBooleanProperty("gui.removeSelectionAfterOK", false);

		} catch (Exception e) {
			// Any exception ends initialization early and is only logged, so the fields after the
			// failing step stay null or false.
			log.error("Failed to initialize RepeatStag controller" + MSConstants.newline + e);
			e.printStackTrace();
		}
	}

	// method called by the framework to run the sequence
	public void runSequence() throws AbortRoundException {
		// Steps run in a fixed order: share the offset, send the decisions and wait for the
		// results, pair the subjects, credit own selections, publish gifts, synchronize across
		// groups, collect gifts, then add payoffs.
		try {

			// initialize the table
			this.initHistoryTable();

			// Questions are asked only when askQuestions is present and equals "true", ignoring
			// case.
			if (getStringProperty("askQuestions") != null && getStringProperty("askQuestions").equalsIgnoreCase("true")){
				Vector[][] questions = constructQuestions();
				questionSubjectsPostMatch(questions);
			}

  		// Holds the framework ids of this group's clients. These ids, not group positions, key the
  		// shared gift entries.
  		int[] selfId = new int[groupSize];
			// only one group will set the otherOffset
			if (groupNumber == 0) {
			  System.out.println("numPlayers="+numPlayers);
			  // Example: with numPlayers=6, nextInt(5)+1 draws 1 to 5, and a draw of 3 is redrawn.
			  // With numPlayers=2 the only value is 1 and the loop is skipped. numPlayers must be
			  // at least 2, or nextInt receives 0 and throws.
			  int randOffset = rand.nextInt(numPlayers-1)+1;   // add 1 so the offset is never 0, which would pair a subject with itself
			  // With an even count, an offset of exactly half makes i and i+n/2 each other's
			  // partner, so that value is drawn again unless it is the only possible offset.
			  while (numPlayers > 2 && numPlayers % 2 == 0 && randOffset == numPlayers/2) { // an offset of half the players would make partners give to each other
			    System.out.println("wow, randOffset == "+numPlayers+"/2 .. drawing again...");
			    randOffset = rand.nextInt(numPlayers-1)+1;
			  }
		    // Only group 0 writes this key, keyed by match, into experimentData, which every group
		    // reads. All groups later read the same offset from here.
		    experimentData.put("match."+currentMatch+".otherOffset", String.valueOf(randOffset));
		    System.out.println("randomly chosen offset for match "+currentMatch+": "+randOffset);
			}
			for (int i=0; i<selfId.length; ++i) {
				selfId[i] = clientData[i].getId();
				// On the first match each client marks itself ready. These keys are counted later
				// to find the total number of clients.
				if (currentMatch == 0)
					experimentData.put("client."+selfId[i]+".ready", "true");
			}
			
			// create info objects to send to players
			//
			Information[] info = new Information[this.groupSize];
			// Entry i goes to the group member at position i. "index" records that position for
			// the client.
			for (int i = 0; i < info.length; i++) {
				info[i] = new Information();

				info[i].addIntInfo("index", i);
				info[i].addStringInfo("type", "decision");
				
        info[i].addInfo("redColor", redColor);
        info[i].addInfo("greenColor", greenColor);
        
				info[i].addStringInfo("okButtonLabel", okButtonLabel);
				info[i].addStringInfo("pleaseWaitText", pleaseWaitText);
				info[i].addBooleanInfo("removeSelectionAfterOK", removeSelectionAfterOK);

  			  // SELF shows only the own side with own text and colors. OTHER shows only the
  			  // opposite side with other text and the opposite color. BOTH shows both. Example:
  			  // ownSide LEFT with OTHER hides the left side and fills the right through
  			  // addOtherRight.
  			  if(giveTo.equalsIgnoreCase("SELF")){
  			    if(ownSide.equalsIgnoreCase("LEFT")){
  			      info[i].addBooleanInfo("showLeft", true);
  			      info[i].addBooleanInfo("showRight", false);
    			    addSelfLeft(info[i]);
  			    }else{
      			  info[i].addBooleanInfo("showLeft", false);
      			  info[i].addBooleanInfo("showRight", true);
    			    addSelfRight(info[i]);
  			    }
  			    
  			  }else if(giveTo.equalsIgnoreCase("OTHER")){
  			    if(ownSide.equalsIgnoreCase("LEFT")){
      			  info[i].addBooleanInfo("showLeft", false);
      			  info[i].addBooleanInfo("showRight", true);
    			    addOtherRight(info[i]);
  			    }else{
      			  info[i].addBooleanInfo("showLeft", true);
      			  info[i].addBooleanInfo("showRight", false);
    			    addOtherLeft(info[i]);
  			    }

  			  }else if(giveTo.equalsIgnoreCase("BOTH")){
  			    if(ownSide.equalsIgnoreCase("LEFT")){
      			  info[i].addBooleanInfo("showLeft", true);
      			  info[i].addBooleanInfo("showRight", true);
    			    addSelfLeft(info[i]);
    			    addOtherRight(info[i]);
  			    }else{
      			  info[i].addBooleanInfo("showLeft", true);
      			  info[i].addBooleanInfo("showRight", true);
    			    addSelfRight(info[i]);
    			    addOtherLeft(info[i]);
  			    }  			    
  			  }
			}

			// the payoff for each player
			float[] payoffs = new float[groupSize];
      for (int i = 0; i < payoffs.length; i++)
        payoffs[i] = 0;
			
			// ask players for their selections
			Information[] results = this.askAllPlayers(info);
			int numClients; 
			// Counts client.N.ready keys from N=0 up to the first gap. The result equals the
			// client count only when ids run 0,1,2,… without holes.
			for (numClients = 0; experimentData.containsKey("client."+numClients+".ready"); numClients++);
			
			//select a random partner (id) for each subject. Everyone gets a partner to interact with at some point .. to avoid unused payoff measures. 
			int otherOffset = Integer.parseInt((String)experimentData.get("match."+currentMatch+".otherOffset")); 
// The offset read just above was written by group 0 earlier in this method.
System.out.println("group "+groupNumber+", otherOffset="+otherOffset);
			int[] otherId = new int[groupSize];
			for(int i = 0; i < groupSize; i++){
			   // Example: with 6 clients and offset 2, id 5 gives to (5+2)%6=1. Adding a fixed
			   // offset modulo the count is a rotation, so each id is the otherId of exactly one
			   // subject and each giveTo key has one writer.
			   otherId[i] = (selfId[i]+otherOffset) % numClients; 
		  }
			
			// read everyone's selections and the time
			int[] leftSelection = new int[groupSize];
			int[] rightSelection = new int[groupSize];
			String[] times = new String[groupSize];
			for (int i = 0; i < this.groupSize; i++) {
				// read the players decision information
			  if (results[i].getInfo("leftSelection")  != null) leftSelection[i]  = results[i].getIntInfo("leftSelection");
			  if (results[i].getInfo("rightSelection") != null) rightSelection[i] = results[i].getIntInfo("rightSelection");

				// read all time stamps
				times[i] = results[i].getStringInfo("selectionTime");
			}
			
			// record the setup for all players
			for (int i = 0; i < groupSize; i++) {
        this.addOutput(i, "subjectName", this.clientData[i].getName());
        addOutput(i, "giveTo", giveTo);
        addOutput(i, "ownSide", ownSide);
        addOutput(i, "ownColor", ownColor);
        addOutput(i, "selfId", String.valueOf(selfId[i]));
        addOutput(i, "otherId", String.valueOf(otherId[i]));        
			}

			// process selected payments
		  if(giveTo.equalsIgnoreCase("SELF") || giveTo.equalsIgnoreCase("BOTH")){
		    if(ownSide.equalsIgnoreCase("LEFT")){
    			for (int i = 0; i < groupSize; i++) {
            addOutput(i, "selectionForOwn", String.valueOf(leftSelection[i]+1));
            payoffs[i] += dicePayoffs[leftSelection[i]];				
    			}		      
		    }else{
    			for (int i = 0; i < groupSize; i++) {
            addOutput(i, "selectionForOwn", String.valueOf(rightSelection[i]+1));
            payoffs[i] += dicePayoffs[rightSelection[i]];   			
    			}		      
		    }
		  }
		  if(giveTo.equalsIgnoreCase("OTHER") || giveTo.equalsIgnoreCase("BOTH")){
		    // With the own side on the right, the left side is the one given away. The stored
		    // value is the zero-based selection, keyed by the receiver's id, which the receiver's
		    // group reads after allDone.
		    if(ownSide.equalsIgnoreCase("RIGHT")){
    			for (int i = 0; i < groupSize; i++) {
    			  addOutput(i, "selectionGivenToOther", String.valueOf(leftSelection[i]+1));
    			  experimentData.put("match."+currentMatch+".round."+roundNum+".giveTo."+otherId[i], String.valueOf(leftSelection[i]));
    			}
		    }else{
    			for (int i = 0; i < groupSize; i++) {
    			  addOutput(i, "selectionGivenToOther", String.valueOf(rightSelection[i]+1));
    			  experimentData.put("match."+currentMatch+".round."+roundNum+".giveTo."+otherId[i], String.valueOf(rightSelection[i]));
    			}
		    }
		  }

		  // copy over the decision times
			for (int i = 0; i < groupSize; i++) {
				addOutput(i, "selectionTime", times[i]);
			}

			if (giveTo.equalsIgnoreCase("OTHER") || giveTo.equalsIgnoreCase("BOTH")) {
        // group 0 waits until every client's gift is stored, then signals the other groups
        if (groupNumber == 0) {
  			  // Group 0 rechecks ids 0 to numClients-1 once per second until a gift exists for
  			  // each of them. The sleep also runs after the final successful pass.
  			  boolean allDone = false;
  			  while (!allDone) {
  			    System.out.println("groupNumber==0, polling for all giveTos");
            allDone = true;
            for (int i=0; i<numClients; i++) {
              if (!experimentData.containsKey("match."+currentMatch+".round."+roundNum+".giveTo."+i)) {
                System.out.println("giveTo."+i+" notFound, allDone=False.  Waiting");
                System.out.println("experimentData.keySet()=="+experimentData.keySet());                
                allDone=false; 
              }
            }
            Thread.sleep(1000);
          }
          // Every group, group 0 included, blocks on this flag below. Without it, a group could
          // read a gift key that another group has not yet written.
          experimentData.put("allDone.match."+currentMatch+".round."+roundNum, "true");
        }

  			while (!experimentData.containsKey("allDone.match."+currentMatch+".round."+roundNum)) {
  			  System.out.println("group "+groupNumber+" waiting for allDone.");
  			  Thread.sleep(1000);
  			}
  			
        for(int i=0; i<groupSize; i++) {
          // Reads the gift addressed to this subject's own id. Parsing needs the key present,
          // which the allDone wait guarantees for ids below numClients.
          int payReceived=Integer.parseInt((String)experimentData.get("match."+currentMatch+".round."+roundNum+".giveTo."+selfId[i]));
          payoffs[i] += dicePayoffs[payReceived];
          addOutput(i, "selectionReceivedFromOther", String.valueOf(payReceived+1));
        }
			}

			// payoffs
			this.addPayoffs(payoffs);
		} catch (AbortRoundException ex) {
			// An abort from the framework passes through unchanged. Any other failure is logged
			// and turned into a new AbortRoundException below.
			throw ex;
		} catch (Exception e) {
			// log error
			log.warn("Failed to run the TwoDice main game sequence" + newline + e);
			e.printStackTrace();
			throw new AbortRoundException();
		}
	}
	
	/**
	 * Fills every left-side key, text, summary images, six face images and color, with the own
	 * color's set. Which set is used depends only on ownColor.
	 */
	private void addSelfLeft(Information info){
    // left side shows the player's own color
    info.addStringInfo("leftText", youText);
    if(ownColor.equalsIgnoreCase("GREEN")){
			info.addStringInfo("leftImageLarge", youGreenLarge);
			info.addStringInfo("left1Large", green1Large);
			info.addStringInfo("left2Large", green2Large);
			info.addStringInfo("left3Large", green3Large);
			info.addStringInfo("left4Large", green4Large);
			info.addStringInfo("left5Large", green5Large);
			info.addStringInfo("left6Large", green6Large);
      // small version
			info.addStringInfo("leftImageSmall", youGreenSmall);
			info.addStringInfo("left1Small", green1Small);
			info.addStringInfo("left2Small", green2Small);
			info.addStringInfo("left3Small", green3Small);
			info.addStringInfo("left4Small", green4Small);
			info.addStringInfo("left5Small", green5Small);
			info.addStringInfo("left6Small", green6Small);
			info.addInfo("leftColor", greenColor);
    }else{
			info.addStringInfo("leftImageLarge", youRedLarge);
			info.addStringInfo("left1Large", red1Large);
			info.addStringInfo("left2Large", red2Large);
			info.addStringInfo("left3Large", red3Large);
			info.addStringInfo("left4Large", red4Large);
			info.addStringInfo("left5Large", red5Large);
			info.addStringInfo("left6Large", red6Large);
			// small version
			info.addStringInfo("leftImageSmall", youRedSmall);
			info.addStringInfo("left1Small", red1Small);
			info.addStringInfo("left2Small", red2Small);
			info.addStringInfo("left3Small", red3Small);
			info.addStringInfo("left4Small", red4Small);
			info.addStringInfo("left5Small", red5Small);
			info.addStringInfo("left6Small", red6Small);
			info.addInfo("leftColor", redColor);
    }    
	}
    
  /**
   * The left side shows the color opposite to ownColor: green when ownColor is RED, otherwise red.
   */
  private void addOtherLeft(Information info){
    // left side shows the other player's color, the opposite of the own color
    info.addStringInfo("leftText", otherText);
    if(ownColor.equalsIgnoreCase("RED")){
			info.addStringInfo("leftImageLarge", otherGreenLarge);
			info.addStringInfo("left1Large", green1Large);
			info.addStringInfo("left2Large", green2Large);
			info.addStringInfo("left3Large", green3Large);
			info.addStringInfo("left4Large", green4Large);
			info.addStringInfo("left5Large", green5Large);
			info.addStringInfo("left6Large", green6Large);
      // small version
			info.addStringInfo("leftImageSmall", otherGreenSmall);
			info.addStringInfo("left1Small", green1Small);
			info.addStringInfo("left2Small", green2Small);
			info.addStringInfo("left3Small", green3Small);
			info.addStringInfo("left4Small", green4Small);
			info.addStringInfo("left5Small", green5Small);
			info.addStringInfo("left6Small", green6Small);
			info.addInfo("leftColor", greenColor);
    }else{
			info.addStringInfo("leftImageLarge", otherRedLarge);
			info.addStringInfo("left1Large", red1Large);
			info.addStringInfo("left2Large", red2Large);
			info.addStringInfo("left3Large", red3Large);
			info.addStringInfo("left4Large", red4Large);
			info.addStringInfo("left5Large", red5Large);
			info.addStringInfo("left6Large", red6Large);
			// small version
			info.addStringInfo("leftImageSmall", otherRedSmall);
			info.addStringInfo("left1Small", red1Small);
			info.addStringInfo("left2Small", red2Small);
			info.addStringInfo("left3Small", red3Small);
			info.addStringInfo("left4Small", red4Small);
			info.addStringInfo("left5Small", red5Small);
			info.addStringInfo("left6Small", red6Small);
			info.addInfo("leftColor", redColor);
    }    
  }
  
  /**
   * Mirror of addSelfLeft that writes the right* keys instead.
   */
  private void addSelfRight(Information info){
    // right side shows the player's own color
    info.addStringInfo("rightText", youText);
    if(ownColor.equalsIgnoreCase("GREEN")){
			info.addStringInfo("rightImageLarge", youGreenLarge);
			info.addStringInfo("right1Large", green1Large);
			info.addStringInfo("right2Large", green2Large);
			info.addStringInfo("right3Large", green3Large);
			info.addStringInfo("right4Large", green4Large);
			info.addStringInfo("right5Large", green5Large);
			info.addStringInfo("right6Large", green6Large);
      // small version
			info.addStringInfo("rightImageSmall", youGreenSmall);
			info.addStringInfo("right1Small", green1Small);
			info.addStringInfo("right2Small", green2Small);
			info.addStringInfo("right3Small", green3Small);
			info.addStringInfo("right4Small", green4Small);
			info.addStringInfo("right5Small", green5Small);
			info.addStringInfo("right6Small", green6Small);
			info.addInfo("rightColor", greenColor);
    }else{
			info.addStringInfo("rightImageLarge", youRedLarge);
			info.addStringInfo("right1Large", red1Large);
			info.addStringInfo("right2Large", red2Large);
			info.addStringInfo("right3Large", red3Large);
			info.addStringInfo("right4Large", red4Large);
			info.addStringInfo("right5Large", red5Large);
			info.addStringInfo("right6Large", red6Large);
			// small version
			info.addStringInfo("rightImageSmall", youRedSmall);
			info.addStringInfo("right1Small", red1Small);
			info.addStringInfo("right2Small", red2Small);
			info.addStringInfo("right3Small", red3Small);
			info.addStringInfo("right4Small", red4Small);
			info.addStringInfo("right5Small", red5Small);
			info.addStringInfo("right6Small", red6Small);
			info.addInfo("rightColor", redColor);
    }    
  }
  
  /**
   * Mirror of addOtherLeft that writes the right* keys, picking green only when ownColor is RED.
   */
  private void addOtherRight(Information info){
    // right side shows the other player's color, the opposite of the own color
    info.addStringInfo("rightText", otherText);
    if(ownColor.equalsIgnoreCase("RED")){
			info.addStringInfo("rightImageLarge", otherGreenLarge);
			info.addStringInfo("right1Large", green1Large);
			info.addStringInfo("right2Large", green2Large);
			info.addStringInfo("right3Large", green3Large);
			info.addStringInfo("right4Large", green4Large);
			info.addStringInfo("right5Large", green5Large);
			info.addStringInfo("right6Large", green6Large);
      // small version
			info.addStringInfo("rightImageSmall", otherGreenSmall);
			info.addStringInfo("right1Small", green1Small);
			info.addStringInfo("right2Small", green2Small);
			info.addStringInfo("right3Small", green3Small);
			info.addStringInfo("right4Small", green4Small);
			info.addStringInfo("right5Small", green5Small);
			info.addStringInfo("right6Small", green6Small);
			info.addInfo("rightColor", greenColor);
    }else{
			info.addStringInfo("rightImageLarge", otherRedLarge);
			info.addStringInfo("right1Large", red1Large);
			info.addStringInfo("right2Large", red2Large);
			info.addStringInfo("right3Large", red3Large);
			info.addStringInfo("right4Large", red4Large);
			info.addStringInfo("right5Large", red5Large);
			info.addStringInfo("right6Large", red6Large);
			// small version
			info.addStringInfo("rightImageSmall", otherRedSmall);
			info.addStringInfo("right1Small", red1Small);
			info.addStringInfo("right2Small", red2Small);
			info.addStringInfo("right3Small", red3Small);
			info.addStringInfo("right4Small", red4Small);
			info.addStringInfo("right5Small", red5Small);
			info.addStringInfo("right6Small", red6Small);
			info.addInfo("rightColor", redColor);
    }    
  }
    
	private void initHistoryTable() {
		for (int i = 0; i < this.groupSize; i++) {
		}
	}

	protected Information[] processRound(MessageProcessor proc) throws AbortRoundException {

		// returns null which implies a hold
		return null;
	} // end processRound

	/**
	 * Reads a variable from the properties file and also tests that the value has been read in. An uncommon "default value" is set and tested here;
	 * if it comes back, the keyword itself is used as the value.
	 * 
	 * @param keyword
	 * @return the property value, or the keyword if the property is missing
	 */
	private String testedStringProperty(String keyword) {
		// The sentinel is passed as the default. When it comes back, the keyword itself becomes
		// the value, so a missing small.red1, for example, yields the path "small.red1".
		String defaultVal = "#$%UNCOMMON DEFAULT VALUE!%$#";
		String val = this.getStringProperty(keyword, defaultVal);
		if (val.equalsIgnoreCase(defaultVal)) {
			log.error(keyword + "incorrectly read from properties file.  Using default value '" + keyword + "'");
			System.out.println(keyword + "incorrectly read from properties file.  Using default value '" + keyword + "'");
			val = keyword;
		}
		return val;
	}

}
