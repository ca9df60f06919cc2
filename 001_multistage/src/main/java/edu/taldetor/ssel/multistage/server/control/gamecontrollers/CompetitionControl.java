package edu.taldetor.ssel.multistage.server.control.gamecontrollers;

import edu.taldetor.ssel.multistage.server.control.AbortRoundException;
import edu.taldetor.ssel.multistage.server.control.MessageProcessor;
import edu.taldetor.ssel.multistage.server.control.ServerControl;
import edu.taldetor.ssel.multistage.shared.data.Information;
import edu.taldetor.ssel.multistage.shared.data.Question;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Category;

/**
 * An auction for rated items.  The auction can be set to run as a <em>BDM</em>,
 * <em>First Price</em>, <em>Second Price</em>, or <em>English</em> auction.
 */
public class CompetitionControl extends ServerControl {
  private static Category log = Category.getInstance(CompetitionControl.class);

  // different values for the 'auction' property
  public static final int BDM = 0;
  public static final int FIRST_PRICE = 1;
  public static final int SECOND_PRICE = 2;
  public static final int ENGLISH = 3;

  // different values for the 'type' property
  public static final String INDIVIDUAL_TYPE = "individual";
  public static final String COMPETITION_TYPE = "competition";


  // properties
  private boolean showHistory;
  private boolean showImage;
  private boolean runSurvey;
  private int majorTickSpacing;
  private int minorTickSpacing;
  private boolean endogenous;
  private Vector[][] questions;
  private int numImages;

  private static LinkedList<Integer> mixed;
  private static String[] imgLinks;
  
  // configuration
  private String type;
  private int auction;
  private boolean[] bidding;
  private boolean showRemaining;
  private int remainingBidders;
  private int timeLimit;
  private int startBid;
  private int curBid;
  private int incBid;
  private Information[] rec;
  private String thermometerDisplayType;
  private String biddersLabelText;
  private String thermometerLabelText;
  private int endBid;
  private int[] dist;
  private int[] draw;
  private String feedback;
  private String imgLink;

  // labels
  private String  metaLabelText;  
  private String  itemLabelText;
  private String bidPromptText;
  private String bidButtonText;
  private String stopButtonText;

  private String histYourBid;
  private String histHighestBid;
  private String histItem;
  private String histYourStatus;
  private String histWinnerPay;
  private String histYourPay;


  /**
   * Reads properties and initializes data structures.
   */
  @Override
  public void initialize() {
    // treatment parameters
    type = getStringProperty("treatment", INDIVIDUAL_TYPE);
    endBid = getIntProperty("endBid", 100);
    String aucStr = getStringProperty("auction", "bdm");
    if (aucStr.equals("bdm")) {
      auction = BDM;
    } else if (aucStr.equals("1stPrice")) {
      auction = FIRST_PRICE;
    } else if (aucStr.equals("2ndPrice")) {
      auction = SECOND_PRICE;
    } else {
      auction = ENGLISH;
    }
    // Only BDM needs the draws list, and only English needs the price ladder and per-player
    // bidding flags.
    if (auction == BDM) {
      /* draws for the BDM auction, given as comma-separated integers, e.g.:
        draws = '0,25,50,75,100'
      * each draw is picked with equal chance; a bid wins if it is above the draw,
        so a bid of 50 wins with probability 2/5 = 40% in the example above.
      */
      String distString = getStringProperty("draws");
      parseDist(distString);
    } else if (auction == ENGLISH) {      
      startBid = getIntProperty("startBid", 0);
      incBid = getIntProperty("incBid", 1);
      timeLimit = getIntProperty("timeLimit", 15);
      thermometerDisplayType = getStringProperty("thermometerDisplayType","linear");
      bidding = new boolean[groupSize];
      for(int i=0;i<groupSize;i++) bidding[i] = true;     
    }
    log.info("Auction type: " + auction);
    
    // check whether to show a picture of what's being auctioned
    showImage = getBooleanProperty("gui.showImage");
    metaLabelText = getStringProperty("gui.metaLabel","Match %num% type: %type%");
    metaLabelText = metaLabelText.replaceAll("%num%", String.valueOf(currentMatch));
    metaLabelText = metaLabelText.replaceAll("%type%", type);
    // The %auction% placeholder stays in the label text for BDM.
    if (auction != BDM) {
      String auc = "1st Price";
      if (auction == SECOND_PRICE) auc = "2nd Price";
      else if (auction == ENGLISH) auc = "English";
      metaLabelText = metaLabelText.replaceAll("%auction%", auc);
    }
    itemLabelText = getStringProperty("gui.itemLabel","food");
    
    // gui parameters   
    if (auction == ENGLISH) {
      showRemaining = getBooleanProperty("gui.showRemaining",true);
      bidPromptText = getStringProperty("gui.bidPromptLabel","Continue Bidding?");
      biddersLabelText = getStringProperty("gui.biddersLabelText","Remaining Bidders");
      // label above the thermometer
      thermometerLabelText = getStringProperty("gui.thermometerLabelText","Price");
      bidButtonText = getStringProperty("gui.submitButtonLabel","Yes");
      stopButtonText = getStringProperty("gui.stopButtonLabel","No");
    } else {
      // label that prompts the bidder for a bid
      bidPromptText = getStringProperty("gui.bidPromptLabel","Your Bid?");
      // label of the button for submitting the bid
      bidButtonText = getStringProperty("gui.submitButtonLabel","Submit");
      // major and minor tick spacing for the slider
      majorTickSpacing = getIntProperty("gui.majorTickSpacing",2);
      minorTickSpacing = getIntProperty("gui.minorTickSpacing",1);
    }
    feedback = getStringProperty("gui.feedback",
        "Auction Result: %status%; Highest Bid: %highbid%; Your Bid: %mybid%");
    imgLink = getStringProperty("gui.img", "img/food1.png");
    
    // history parameters
    showHistory = getBooleanProperty("showHistory", true);
    if (showHistory) {
      histYourBid = getStringProperty("hist.yourBid", "Your Bid");
      histHighestBid = getStringProperty("hist.highBid", "Highest Bid");
      histItem = getStringProperty("hist.item", "Food Item");
      histYourStatus = getStringProperty("hist.yourStatus", "Your Status");
      histWinnerPay = getStringProperty("hist.winnerPay", "Winner's Payment");
      histYourPay = getStringProperty("hist.yourPay", "Your Payment");      
    }
    
    // check if we need to ask subjects to fill out a survey
    String askQuestionsStr = getStringProperty("askQuestions");
    if (askQuestionsStr != null && askQuestionsStr.equalsIgnoreCase("true")) {
      runSurvey = true;
      questions = constructQuestions();
    }
    
    // see if the order of the images should be endogenous
    String imageOrderStr = getStringProperty("imageOrderType");
    if (imageOrderStr != null && imageOrderStr.equalsIgnoreCase("endogenous"))
      endogenous = true;
    else
      endogenous = false;
  }

  /**
   * Runs the auction.
   */
  @Override
  public void runSequence() throws AbortRoundException {
	  if(runSurvey) {
		  log.info("Running survey");
		  Vector[][] surveyResponses = questionSubjects(questions,
				  "Food Rating Survey", "Submit" );
		  log.info("Survey completed.");

		  // if endogenous ordering and this is first run of this type
		  if (endogenous && mixed == null) {
			  // set size of imgLinks to be the total number of possible
			  // products that can be rated for this run of the experiment
			  numImages = surveyResponses.length;
			  // List of average product ratings for this run of the experiment
			  List<Float> avgRatings = new LinkedList<Float>();
			  // Array of file names for imgLinks
			  imgLinks = new String[numImages];
			  populateRatingsAndLinks(avgRatings, surveyResponses);
			  // Indices run from the lowest average rating to the highest; items sharing a rating
			  // are listed in index order.
			  mixed = makeSortedIndecesArray(avgRatings);
			  // Alternate items go to the two halves, so each half spans the whole rating range
			  // before shuffling.
			  separateAndShuffleHalves(mixed);
		  }
	  }

	  Information[] info = new Information[groupSize];
	  for(int i=0;i<info.length;i++) {
		  info[i] = new Information();
		  // configuration
		  info[i].addStringInfo("type", type);
		  info[i].addIntInfo("auction",auction);
		  info[i].addIntInfo("endBid",endBid);
		  info[i].addBooleanInfo("showHistory",showHistory);
		  info[i].addBooleanInfo("showImage",showImage);
		  // additional configuration for English auction
		  if (auction == ENGLISH) {
			  info[i].addIntInfo("remainingBidders",groupSize);
			  info[i].addIntInfo("startBid",startBid);
			  // The first price offered is one step above startBid, and runEnglish raises it from
			  // there.
			  curBid = startBid+incBid;
			  info[i].addIntInfo("bid",curBid);
			  info[i].addIntInfo("timeLimit",timeLimit);
			  info[i].addStringInfo("thermometerDisplayType",thermometerDisplayType);
			  info[i].addBooleanInfo("postRound",false);
			  // additional labels for English auction
			  info[i].addBooleanInfo("showRemaining",showRemaining);
			  info[i].addStringInfo("biddersLabelText",biddersLabelText);
			  info[i].addStringInfo("thermometerLabelText",thermometerLabelText);
			  info[i].addStringInfo("stopButtonText",stopButtonText);
		  } else {
			  // majorTickSpacing and minorTickSpacing only applied to non-English auctions
			  info[i].addIntInfo("majorTickSpacing",majorTickSpacing);
			  info[i].addIntInfo("minorTickSpacing",minorTickSpacing);		    
		  }
		  
		  // labels
		  info[i].addStringInfo("metaLabelText",metaLabelText);
		  info[i].addStringInfo("itemLabelText",itemLabelText);
		  info[i].addStringInfo("bidPromptText",bidPromptText);
		  info[i].addStringInfo("bidButtonText",bidButtonText);
		  /* do item comparison endogenously if desired... */
		  if (endogenous)
			  info[i].addStringInfo("imgLink", imgLinks[mixed.get(currentMatch)]);
		  else
			  info[i].addStringInfo("imgLink", imgLink);
		  
		  if (showHistory) {
			  addColumnData(i, histItem, itemLabelText);
			  if (auction != BDM) {
				  addColumnData(i, histHighestBid, "");
				  addColumnData(i, histWinnerPay, "");
			  }
			  addColumnData(i, histYourStatus, "");
			  addColumnData(i, histYourPay, "");
			  if (auction == ENGLISH) {
				  addColumnData(i, "Rounds Elapsed", "0");
				  // The English history starts with the starting price and round 0 before any
				  // answer comes in.
				  addColumnData(i, histYourBid, startBid+"");
				  // add the first value for the "Remaining Bidders" column
				  addColumnData(i, biddersLabelText, groupSize+"");
			  } else {
				  addColumnData(i, histYourBid, "");
			  }			  	
		  }
	  }   
	 
	  // keep track of who is still in the auction
	  rec = askAllPlayers(info);
	  // the auction
	  if (auction == ENGLISH) {
		  runEnglish(info);
		  for (int i=0; i<info.length; i++) {
			  info[i].addBooleanInfo("postRound", true);
			  info[i].addIntInfo("remainingBidders", remainingBidders);
		  }
		  // This extra request lets clients show the post-round state with the final number of
		  // remaining bidders; its answers are not kept.
		  askAllPlayers(info);
	  }
	  List<List<Bid>> sortedBids = sortBids(rec);
	  determineWinner(sortedBids); 
	  determinePayment(sortedBids);
	  float[] payoffs = new float[groupSize];
	  int winnerIdx = -1;
	  int payment = -1;
	  List<Bid> bids;
	  Bid b;
	  Map<Integer,Bid> bidMap = new HashMap<Integer,Bid>();
	  for(Iterator<List<Bid>> bi=sortedBids.iterator();bi.hasNext();) {
		  bids = bi.next();
		  for(Iterator<Bid> i =bids.iterator();i.hasNext();) {
			  b = i.next();
			  // Losers keep the default payment of zero, so payoffs holds zero for everyone who
			  // did not win.
			  payoffs[b.getPid()] = b.getPayment();
			  bidMap.put(b.getPid(),b);
			  // winnerIdx and payment stay -1 in a BDM auction, where several players can win and
			  // each pays their own draw.
			  if (b.isWinner() && auction != BDM) {
				  winnerIdx = b.getPid();
				  payment = b.getPayment();
			  }
		  }
	  }
	  // final feedback for each subject
	  String[] feedbacks = updateHistoryAndOutput(bidMap,payment,winnerIdx);
	  info = new Information[groupSize];
	  for(int i=0;i<info.length;i++) {
		  info[i] = new Information();       
		  info[i].addStringInfo("finalFeedback", feedbacks[i]);
	  }
	  // pay players
	  addPayoffs(payoffs);
  }

  /**
   * Unused; always returns null.
   */
  @Override
  protected Information[] processRound(MessageProcessor proc) throws AbortRoundException {
      // runSequence does the whole round, so no per-message processing is needed.
      return null;
   }
  
  private void runEnglish(Information[] info) throws AbortRoundException {
	  // check if auction is descending or ascending:
	  boolean ascending = (startBid<endBid);
	  boolean biddingOver;
	  int roundNumber = 0;
	  
	  do {
	   // The loop ends after a pass that does not raise the price, so the final answers in rec are
	   // the ones read just before exit.
	   biddingOver = true; //base case true
	   remainingBidders = 0;
	    for(int i=0;i<rec.length;i++) {
	      bidding[i] = rec[i].getBooleanInfo("stillIn");
	      info[i].addIntInfo("roundNumber", roundNumber);
	      if (bidding[i])
	        remainingBidders++;
	      
	      if(showHistory) {
	    	  addColumnData(i, "Rounds Elapsed", (roundNumber+1)+"");
	    	  addColumnData(i, histYourBid, rec[i].getIntInfo("bid")+"");
	      }
	    }      
	    
	    if (showHistory) {
	      for(int i=0;i<rec.length;i++) 
	        addColumnData(i, biddersLabelText, remainingBidders+"");
	    }
	    
		// The price only advances while the next step stays within endBid and at least two bidders
		// remain; the comparison flips for a descending auction, e.g. startBid 0, incBid 5, endBid
		// 100 stops once curBid would pass 100.
		if ( ((ascending && (curBid + incBid <= endBid)) || (!ascending && (curBid + incBid >= endBid)) ) 
		      && (remainingBidders > 1) ) {	    	  
		  biddingOver = false;
		  curBid += incBid;
		  for(int i=0;i<groupSize;i++) {
		    info[i].addIntInfo("remainingBidders", remainingBidders);
		    info[i].addIntInfo("bid", curBid);
		  }
		  rec = askAllPlayers(info);		  
		}    
		roundNumber++;
	  } while (!biddingOver);
	  
	  //final check of who is in
	  remainingBidders = 0;
	  for(int i=0;i<rec.length;i++) {
	    // Recount after the last answers so remainingBidders matches what is sent in the
	    // post-round message.
	    bidding[i] = rec[i].getBooleanInfo("stillIn");
	    if (bidding[i])
	      remainingBidders++;
	  }      
	 }
  
  /**
   * Construct a sorted list of all bids.
   */
  private List<List<Bid>> sortBids(Information[] bids) {
    List<List<Bid>> sortedBids = new Vector<List<Bid>>();
    List<Bid> sameBids;
    Bid sameBid;
    Bid bid;
    for (int i = 0; i < bids.length; i++) {
      bid = new Bid(i, bids[i].getIntInfo("bid"));
      if (showHistory)
    	  addColumnData(i, histYourBid, String.valueOf(bid.getBid()));
      // sortedBids keeps groups of equal bids in descending order; a new bid joins a group with
      // the same value, goes in front of the first smaller group, or is appended at the end.
      for (int j = 0; j < sortedBids.size(); j++) {
        sameBids = sortedBids.get(j);
        sameBid = sameBids.get(0);
        if (sameBid.getBid() == bid.getBid()) {
          sameBids.add(bid);
          // Clearing bid marks it as placed so it is not appended again after the loop.
          bid = null;
          break;
        } else if (bid.getBid() > sameBid.getBid()) {
          List<Bid> newBids = new Vector<Bid>();
          newBids.add(bid);
          sortedBids.add(j, newBids);
          bid = null;
          break;
        }
      }
      if (bid != null) {
        List<Bid> newBids = new Vector<Bid>();
        newBids.add(bid);
        sortedBids.add(newBids);
      }
    }
    return sortedBids;
  }

  private void parseDist(String distStr) {
	  StringTokenizer tokenizer = new StringTokenizer(distStr, ",");
	  int i = 0;
	  // The array size comes from the token count, so an empty draws string yields an empty dist,
	  // and nextInt then fails in determineWinner.
	  dist = new int[tokenizer.countTokens()];
	  while (tokenizer.hasMoreTokens()) {
		  dist[i] = Integer.parseInt(tokenizer.nextToken());
		  i++;
	  }
	  // Printing an int array this way logs its identity, not its contents.
	  log.info("Parsed distribution data: " + dist.length + " " + dist.toString());
  }

  /**
   * One player's bid, with the winner flag and payment set once the auction ends.
   */
  class Bid {
    private int pid;
    private int bid;
    private boolean winner;
    private int payment;

    Bid(int pid, int bid) {
      this.pid = pid;
      this.bid = bid;
    }

    int getPid() {
      return pid;
    }

    void setPid(int pid) {
      this.pid = pid;
    }

    int getBid() {
      return bid;
    }

    void setBid(int bid) {
      this.bid = bid;
    }

    public boolean isWinner() {
      return winner;
    }

    public void setWinner(boolean winner) {
      this.winner = winner;
    }

    public int getPayment() {
      return payment;
    }

    public void setPayment(int payment) {
      this.payment = payment;
    }
  }

  private void determineWinner(List<List<Bid>> sortedBids) {
    List<Bid> bids;
    Bid b;
    switch (auction) {
    case BDM:
      draw = new int[groupSize];
      for (Iterator<List<Bid>> bi = sortedBids.iterator(); bi.hasNext(); ) {
        bids = bi.next();
        for (Iterator<Bid> i = bids.iterator(); i.hasNext(); ) {
          b = i.next();
          int i2 = b.getPid();
          // Every bid draws one entry from dist with equal chance, so repeated values in the draws
          // property weigh that value more.
          draw[i2] = dist[rand.nextInt(dist.length)];
          log.info("bdm auction draw for player " + i2 + ": " + draw[i2]);
          // A BDM bid wins only when strictly above its own draw, so a bid equal to the draw
          // loses; each player gets an independent draw.
          if (b.getBid() > draw[i2]) b.setWinner(true);
        }
      }
      break;
    case FIRST_PRICE:
    case SECOND_PRICE:
    case ENGLISH:      
      List<Bid> winningBids;
      // for english auction, if start bid is higher than end bid, take the bottom
      if (auction == ENGLISH && startBid > endBid) winningBids = sortedBids.get(sortedBids.size()-1);
      else winningBids = sortedBids.get(0);
      // Ties inside the winning group are broken uniformly at random; exactly one bid is marked as
      // winner.
      int winner = rand.nextInt(winningBids.size());
      winningBids.get(winner).setWinner(true);
    }
  }

  /**
   * Payment is settled only for bids already flagged by determineWinner, which must run first.
   */
  private void determinePayment(List<List<Bid>> sortedBids) {
    List<Bid> bids;
    Bid b;
    switch (auction) {
    case BDM:
      for (Iterator<List<Bid>> bi = sortedBids.iterator(); bi.hasNext(); ) {
        bids = bi.next();
        for (Iterator<Bid> i = bids.iterator(); i.hasNext(); ) {
          b = i.next();
          if (b.isWinner()) b.setPayment(draw[b.getPid()]);
        }
      }
      break;
    case FIRST_PRICE:
      List<Bid> winningBids = sortedBids.get(0);
      for (Iterator<Bid> i = winningBids.iterator(); i.hasNext(); ) {
        b = i.next();
        if (b.isWinner()) b.setPayment(b.getBid());
      }
      break;
    case SECOND_PRICE:
    case ENGLISH:
    	winningBids = null;
          // for english auction, if start bid is higher than end bid, take the bottom
    	if (auction == ENGLISH && startBid > endBid) winningBids = sortedBids.get(sortedBids.size()-1);
    	else winningBids = sortedBids.get(0);
    	
    	for (Iterator<Bid> i = winningBids.iterator(); i.hasNext(); ) {
    		b = i.next();
    		if (b.isWinner()) {
    			// A lone bid group or a tie at the top means the winner pays their own bid;
    			// otherwise the price comes from the next group, e.g. bids 80, 60, 40 under second
    			// price give a payment of 60.
    			if (sortedBids.size() == 1 || winningBids.size() > 1) {
    				b.setPayment(b.getBid());
    			} else {
    				if (auction == ENGLISH && startBid > endBid)
    					b.setPayment(sortedBids.get(sortedBids.size()-2).get(0).getBid());
    				else
    					b.setPayment(sortedBids.get(1).get(0).getBid());
    			}
    		}
    	}
      break;
    }
  }

  private String[] updateHistoryAndOutput(Map<Integer, Bid> bidMap, int payment, int winnerIdx) {
    String hBid;
    Bid bid;
    
    addMatchOutput("item", itemLabelText);
    if (endogenous)
    	addMatchOutput("image", imgLinks[mixed.get(currentMatch)]);

    if (auction != BDM) {
      addMatchOutput("winner", String.valueOf(winnerIdx));
      addMatchOutput("payment", String.valueOf(payment));
    }
    String[] responses = new String[groupSize];
    for (int i = 0; i < groupSize; i++) {
      bid = bidMap.get(i);
      addMatchOutput(i, "bid", String.valueOf(bid.getBid()));
      addMatchOutput(i, "winning", String.valueOf(bid.isWinner()));
      // The BDM draw is stored per player so results can be checked against each bid.
      if (auction == BDM) addMatchOutput(i, "bdm_draw", String.valueOf(draw[i]));
      if (showHistory) {
	      addColumnData(i, histYourBid, String.valueOf(bidMap.get(i).getBid()));
	      if (auction != BDM) {
	    	  // Only valid for non-BDM auctions, where winnerIdx was set from the single winner.
	    	  addColumnData(i, histHighestBid, String.valueOf(bidMap.get(winnerIdx).getBid()));
	    	  addColumnData(i, histWinnerPay, String.valueOf(payment));
	      }
	      addColumnData(i,histYourStatus, bidMap.get(i).isWinner()?"Winner":"Not A Winner");
	      addColumnData(i,histYourPay, String.valueOf(bidMap.get(i).getPayment()));
      }
      // Each player's feedback fills %status%, %highbid% and %mybid%; for BDM %highbid% shows that
      // player's own draw, not a bid.
      responses[i] = new String(feedback);
      responses[i] = responses[i].replaceAll("%status%", bidMap.get(i).isWinner()?"Winner":"Not A Winner");
      if (auction == BDM) hBid = String.valueOf(draw[i]);
      else hBid = String.valueOf(payment);
      responses[i] = responses[i].replaceAll("%highbid%", hBid);
      responses[i] = responses[i].replaceAll("%mybid%", String.valueOf(bidMap.get(i).getBid()));
    }
    return responses;
  }

  /**
   * Will populate the avgRatings and imgLinks lists, which keep track of product ratings
   * and file names, respectively.  The ratings and links will be stored so that a rating
   * and link will have the same index.
   *
   * @param avgRatings A list of product ratings, initially empty; it will be
   * populated with the average rating of each product.
   * @param surveyResponses The responses to the Food Rating Survey stored in an array.
   */
  private void populateRatingsAndLinks(List<Float> avgRatings,
                                          Vector[][] surveyResponses) {
      for (int i = 0; i < numImages; i++) {

	  	float total = 0;
	  	for (int j = 0; j < surveyResponses[i].length; j++) {
	  	    int result =
	  	        Integer.parseInt(((Question)surveyResponses[i][j].get(0)).getChosenAnswer());
	  		log.debug("Response (" + i + "," + j + ", group number " + groupNumber + "): " +
	  			result);
	  		total += (float)result;
	  	}
	  	// Each item's rating is the mean of its chosen answers, which must parse as integers.
	  	float average = total/surveyResponses[i].length;
	  	avgRatings.add(i, average);
          log.info("Average rating for item " + i + ": " + average);

          // The image path comes from the first question of each item, which is expected to hold
          // an img tag.
          imgLinks[i] = processImgLink(((Question)surveyResponses[i][0].get(0)).getQuestion());
          log.debug("imgLinks[" + i + "]=" + imgLinks[i]);
          log.debug("avgRatings.get(" + i + ")=" + average);
      }
  }

  /**
   * rawString will be in the form <pre>&lt;img src=\"..\\.\\img_tutor\\carrot.PNG\" /></pre> <br>
   * This method will extract the filename after the last backslash, up to the
   * next quote, and return it under the competition images path.
   *
   * @param rawString The image source tag to be processed.
   * @return processedString The image path or a blank string if a filename
   * doesn't exist.
   */
  private String processImgLink(String rawString){
    log.debug("rawString = " + rawString);
    // lastIndexOf returns -1 when there is no backslash, so the increment makes the filename start
    // at position 0.
    int firstIndx = rawString.lastIndexOf("\\");
    log.debug("firstIndx = " + (firstIndx+2));
    firstIndx ++;
    // A missing closing quote gives -1 here and substring will throw.
    int lastIndx = rawString.indexOf("\"", firstIndx);
    log.debug("lastIndx = " + lastIndx);
    String processedString = rawString.substring(firstIndx, lastIndx);
    if (processedString.equals("")) {
      log.debug("No filename found at: " + rawString);
      return "";
    }
    else {
      return "/images/competition/".concat(processedString);
    }
  }

  /**
   * Will return a linked list of integer indeces that will point to items
   * from the lowest rated to the highest rated.
   * The ratings are defined by the avgRatings passed into
   * the method and are reflected in the returned indeces list.
   *
   * @param avgRatings A list which lists "ratings" for varying products.
   * All items within the list are assumed to be non-null.
   */
  private LinkedList<Integer> makeSortedIndecesArray(List<Float> avgRatings){
      LinkedList<Integer> indeces = new LinkedList<Integer>();
      LinkedList<Float> sortedAvgRatings = new LinkedList<Float>();
      for (int i = 0; i < numImages; i++) {
		  sortedAvgRatings.add(avgRatings.get(i));
      }

      Collections.sort(sortedAvgRatings);


      for (int i = 0; i < numImages; i++) {
		  // Popping sorted values from the front walks ratings in ascending order.
		  float curValue = sortedAvgRatings.pop();
		  for (int j = 0; j < numImages; j++) {
			  // Each matched rating is replaced by NaN, which never equals any value, so an index
			  // is added only once even when ratings tie.
			  if (curValue == avgRatings.get(j)) {
				  indeces.add(j);
				  avgRatings.set(j, Float.NaN);
				  log.debug("Found " + curValue + " at avgRatings.get(" + j + ")");
				  log.debug("Added value " + j + " to indeces");
			  }
		  }
      }
      return indeces;
  }

  // map-based alternative to makeSortedIndecesArray(); unused, and the map is never filled
  private List<Integer> makeSortedIndecesArray1(List<Float> avgRatings) {
      Map<Float,Integer> indeces = new HashMap<Float,Integer>();
      Collections.sort(avgRatings);
      List<Integer> sorted = new ArrayList<Integer>();
      for (int i = 0; i < numImages; i++) {
	  sorted.add(indeces.get(avgRatings.get(i)));
      }
      return sorted;
  }

  /**
   * Splits unshuffled into two halves by taking its elements alternately,
   * shuffles each half and puts them back into unshuffled, first half first.
   *
   * @param unshuffled A list which holds integer indeces.
   */
  private void separateAndShuffleHalves(LinkedList unshuffled){
	  LinkedList mixedA = new LinkedList();
	  LinkedList mixedB = new LinkedList();

	  for (int i = 0; i < numImages; i++){
		  log.debug("unshuffled.get(" + i + ")= " + unshuffled.get(i));
	  }

	  // With an odd numImages the last, highest rated index is never moved into a half, and the
	  // list is then cleared, so it is dropped.
	  for (int i = 0; i < numImages/2; i++){
		  mixedA.add(unshuffled.pop());
		  mixedB.add(unshuffled.pop());
	  }

	  log.debug("Contents of mixedA:");
	  for (int i = 0; i < numImages/2; i++){
		  log.debug("mixedA.get(" + i + ")= " + mixedA.get(i));
	  }
	  log.debug("Contents of mixedB:");
	  for (int i = 0; i < numImages/2; i++){
		  log.debug("mixedB.get(" + i + ")= " + mixedB.get(i));
	  }

	  Collections.shuffle(mixedA);
	  Collections.shuffle(mixedB);

	  unshuffled.clear();
	  for (int i = 0; i < numImages/2; i++){
		  unshuffled.add(mixedA.pop());
	  }

	  for (int i = 0; i < numImages/2; i++){
		  unshuffled.add(mixedB.pop());
	  }

	  log.debug("Separating and shuffling complete.");

	  for (int i = 0; i < numImages; i++){
		  log.debug("mixed.get(" + i + ")= " + unshuffled.get(i));
	  }
  }
}
