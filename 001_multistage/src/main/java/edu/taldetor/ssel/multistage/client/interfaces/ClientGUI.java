package edu.taldetor.ssel.multistage.client.interfaces;

import edu.taldetor.ssel.multistage.client.control.Client;
import edu.taldetor.ssel.multistage.client.network.ClientCommunicator;
import edu.taldetor.ssel.multistage.shared.data.ClientData;
import edu.taldetor.ssel.multistage.shared.data.Information;
import edu.taldetor.ssel.multistage.shared.interfaces.BarGraphUpdate;
import edu.taldetor.ssel.multistage.shared.interfaces.ClientHistoryPanel;
import edu.taldetor.ssel.multistage.shared.interfaces.StatPanelUpdate;
import edu.taldetor.ssel.multistage.shared.network.ChatMessage;
import edu.taldetor.ssel.multistage.shared.network.GameMessage;
import edu.taldetor.ssel.multistage.shared.network.MSConstants;
import edu.taldetor.ssel.multistage.shared.network.Mailbox;
import edu.taldetor.ssel.multistage.shared.network.Message;
import edu.taldetor.ssel.multistage.shared.network.MessagePacket;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.EventListener;
import java.util.Hashtable;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Category;

/**
 * ClientGUI is the abstract class that subclasses must extend in order to present graphical information to clients.
 * The ClientGUI is the intermediary between the clients actual input ( for clicks versus random and/or automated
 * inputs during testing modes) and the ClientController. Because of this and several other utility services,  
 * all ClientGUIS must inherit this class.
 */
public abstract class ClientGUI extends JFrame implements MessageHandler {

	// Class Variables
	private static Category log = Category.getInstance(ClientGUI.class);

	// Main Instance Variables
	private int reqType;
	private Mailbox clientOut;
	protected int partnerNum;
	protected ClientHistoryPanel clientHistory= new ClientHistoryPanel("Your History");
	protected ClientMessagePanel clientMessages= new ClientMessagePanel(this,false);
	protected ClientWaitingPanel clientStatus = new ClientWaitingPanel();
	protected ClientFinishedDialog clientFinished;
	protected int groupSize;
	protected boolean testingMode;
	protected Random rand;
	private boolean proceed;
	private boolean endGame;
	private String completionMessage;
	private String finishedPanelMatchLabel;
	private long moveDelay;
	private long confirmDelay;
	private Timer timer;
	private Information info;
	protected Information serverInfo;
	protected ClientData cdata;
	private Hashtable barGraphs=new Hashtable();
	private Hashtable statPanels=new Hashtable();
	private ClientCommunicator com;
	private boolean integratedTest;
	private boolean madeMove; // Has the player selected their move in this round? 
	private int maximize; 
	private boolean close;
	protected boolean optionChat;
	protected String [][] chatOptions;
	protected boolean enableChat;
	protected String chatIdentifier;
	private boolean displayFinishedInfo;
	
	// Constructors and Basic Setup
	
	public ClientGUI() {
    super();
    clientFinished= new ClientFinishedDialog(this,false);
  }

	
	/**
	 * Enables some of the GUI background control mechanisms so that
	 * testing mode behavior can be successfully managed.
	 */
	public void enableClientGUI(){
	  // This also clears testingMode, so call it before enableTesting, not after.
	  timer=new Timer();
	  testingMode=false;
	  proceed=false;
	  endGame=false;
	}
	
	/**
	 * Disables the ClientGUI by disabling chatting on the message panel.
	 */
	public void disableClientGUI(){
  	  clientMessages.disableChatting();
  	}

	/**
	 * Sets the partner number, as determined by the Client controller
	 * 
	 * @param partnerNum the partner number the current client
	 */
	public void setPartnerNum(int partnerNum){
		this.partnerNum=partnerNum;
	}
	
	/**
	 * Returns the partner number of this client
	 * 
	 * @return the partner number
	 */
	public int getPartnerNum(){
		return partnerNum;
	}
	
	/**
	 * Sets the client history panel to this GUI so that it can automatically build History Panels
	 * as necessary
	 * 
	 * @param clientHistory the history panel to use
	 */
	public void setClientHistoryPanel(ClientHistoryPanel clientHistory){
	  this.clientHistory=clientHistory;
	}
	
	/**
	 * Set the size of this client player's group
	 * 
	 * @param groupSize the number of clients in a the group
	 */
	public void setGroupSize(int groupSize){
	  this.groupSize=groupSize;
	}
	
	/**
	 * sets the ClientCommunicator object for this client
	 * 
	 * @param com the communicator used to send messages to the server
	 */
	public void setCommunicator(ClientCommunicator com){
	  this.com = com;
	}
	
	/**
	 * Sets the maximization type of this ClientGUI
	 * 
	 * @param maximize_int the maximization integer signal
	 */
	public void setMaximization(int maximize_int){
	  this.maximize=maximize_int;
	  Runnable doUpdate = new Runnable(){
		public void run(){
		  // Every branch requires a visible frame, so a call made while hidden only records the
		  // mode. setVisible applies it again once the frame is shown.
		  if(maximize==Client.MAXIMIZE_TRUE && isVisible()) {
		    setExtendedState(MAXIMIZED_BOTH);
		    setResizable(true);
		  }
		  if(maximize==Client.MAXIMIZE_FALSE && isVisible()){
		    setExtendedState(NORMAL);
		  }
		  if(maximize==Client.MAXIMIZE_FIXED && isVisible()){
		  	setResizable(false);
		  	setExtendedState(JFrame.MAXIMIZED_BOTH);
		  	// Removes every listener added with addWindowListener, including any window-closing
		  	// handlers.
		  	removeWindowListeners();
		    // This is added with addWindowStateListener, so later removeWindowListeners calls do
		    // not remove it. It rechecks the current maximize value and stops acting once another
		    // mode is set.
		    addWindowStateListener(new WindowAdapter() {
		    	public void windowStateChanged(WindowEvent evt) {
		    		if (maximize==Client.MAXIMIZE_FIXED && evt.getNewState() != MAXIMIZED_BOTH) {
		    			setExtendedState(MAXIMIZED_BOTH);
		    		}
		    	}
		    });
		  }
		  if(maximize==Client.MAXIMIZE_FIXED_NORMAL && isVisible()){
			setResizable(false);
		    setExtendedState(JFrame.NORMAL);
		    removeWindowListeners();
		    addWindowStateListener(new WindowAdapter() {
		    	public void windowStateChanged(WindowEvent evt) {
		    		if (maximize==Client.MAXIMIZE_FIXED_NORMAL && evt.getNewState() != NORMAL) {
		    			setExtendedState(NORMAL);
		    		}
		    	}
		    });
		  }
		  if(maximize==Client.MAXIMIZE_DISABLED && isVisible()){
			setResizable(false);
		    setExtendedState(JFrame.NORMAL);
		    removeWindowListeners();
		  }
		  if(maximize==Client.MAXIMIZE_FALSE && isVisible()){
		    setExtendedState(JFrame.NORMAL);
			setResizable(true);
		    removeWindowListeners();
		  }
		}
	  };
	  SwingUtilities.invokeLater(doUpdate);
	}

	/**
	 * Removes all window listeners from this ClientGUI
	 */
	private void removeWindowListeners() {
		EventListener[] wlisteners=getListeners(WindowListener.class);
		if(wlisteners!=null){
			for(int i=0;i<wlisteners.length;i++){
				removeWindowListener((WindowListener) wlisteners[i]);
			}
		}
	}
	/**
	 * Sets the on close operation for this ClientGUI
	 * 
	 * @param close_op the closing operation (System.exit() or not)
	 */
	public void setWindowCloseOperation(boolean close_op){
	  this.close=close_op;
	  // setDefaultCloseOperation is overridden below to ignore calls, so the superclass version is
	  // the only way to change it. A true value leaves the operation as it was and only lets
	  // exit() end the process.
	  if(!close)
	  	super.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
	}

	/**
	 * Enables the testing mode for this ClientGUI
	 * 
	 * @param choiceGenerator the random number generator
	 * @param moveDelay the time to wait before making a random move in milliseconds
	 * @param confirmDelay the time to wait before proceeding in milliseconds
	 */
	public void enableTesting(Random choiceGenerator,long moveDelay, long confirmDelay){
	  this.testingMode=true;
	  this.moveDelay=moveDelay;
	  this.confirmDelay=confirmDelay;
	  this.rand=choiceGenerator;
	}

	/**
	 * Sets this ClientGUI to integrated testing mode
	 * 
	 * @param integratedTest boolean signal for integrated testing
	 */
	public void setIntegratedTesting(boolean integratedTest) {
	  this.integratedTest=integratedTest;
	}
	
	// Information Access Commands
	
  /**
   * Sends client-side information to the server. Information can be of any type.
   * Returns true if information was successfully added.
   * 
   * @param key tag for this information
   * @param value object with data to be added
   * @return true if successful
   */
  protected boolean addInfo(Object key, Object value) {
  	// info is null before the first createLayout; the resulting exception is logged and false is
  	// returned.
  	try{
  		info.addInfo(key,value);
  		return true;
  	}catch(Exception e){
  		log.error("Failed to add client-side information"+MSConstants.newline+e,e);
  	}
  	return false;
  }
  
  /**
   * Sends a tagged boolean to the server as client-side information.
   * Returns true if information was successfully added.
   * 
   * @param key tag for this information
   * @param value boolean with data to be added
   * @return true if successful
   */
  protected boolean addBooleanInfo(Object key, boolean value) {
  	try{
  		info.addBooleanInfo(key,value);
  		return true;
  	}catch(Exception e){
  		log.error("Failed to add client-side information"+MSConstants.newline+e,e);
  	}
  	return false;
  }
  
  /**
   * Sends a tagged 32-bit float to the server as client-side information.
   * Returns true if information was successfully added.
   * 
   * @param key tag for this information
   * @param value float with data to be added
   * @return true if successful
   */
  protected boolean addFloatInfo(Object key, float value) {
  	try{
  		info.addFloatInfo(key,value);
  		return true;
  	}catch(Exception e){
  		log.error("Failed to add client-side information"+MSConstants.newline+e,e);
  	}
  	return false;
  }
  
  /**
   * Sends a tagged int to the server as client-side information.
   * Returns true if information was successfully added.
   * 
   * @param key tag for this information
   * @param value int with data to be added
   * @return true if successful
   */
  protected boolean addIntInfo(Object key, int value) {
  	try{
  		info.addIntInfo(key,value);
  		return true;
  	}catch(Exception e){
  		log.error("Failed to add client-side information"+MSConstants.newline+e,e);
  	}
  	return false;
  }
  
  /**
   * Sends a tagged String to the server as client-side information.
   * Returns true if information was successfully added.
   * 
   * @param key tag for this information
   * @param value String with data to be added
   * @return true if successful
   */
  protected boolean addStringInfo(Object key, String value) {
  	try{
  		info.addStringInfo(key,value);
  		return true;
  	}catch(Exception e){
  		log.error("Failed to add client-side information"+MSConstants.newline+e,e);
  	}
  	return false;
  }

  /**
   * Updates the clients information within the ClientControl and the ClientController
   * and allows the move to be made.
   * 
   * @return true if client's move was successfully deposited into the mailbox 
   */
  protected boolean makeMove() {
    // In testing mode, moves from the player are refused with false. Moves then come only from the
    // timer in makeRandomMove or from a forced deposit on message 23.
    if(!testingMode){
      return depositMove();
    }else{
      return false;
    }
  }
  
  /**
   * A private access method for depositing the information contained within this ClientGUI to
   * the ClientController. This function formally allows the move to be made and the match to continue
   * 
   * @return true if move successfully deposited in internal mailbox 
   */
  private boolean depositMove(){
  	try{
  	  // info is null until createLayout has run; a move forced before then sends an empty
  	  // Information.
  	  if(info==null)
  	    info=new Information();
  		// The waiting layout is built before the deposits, so it is shown even if a deposit then
  		// fails.
  		constructWaitingLayout(info);
	 	// The "move" tag goes in before the Information, so the mailbox reader receives them in
	 	// that order. madeMove is set only once both deposits succeed.
	 	clientOut.deposit("move");
  		clientOut.deposit(info);
  		madeMove=true;
  		return true;
  	}catch (Exception e){
  		log.error("Failed to deposit move to client control"+MSConstants.newline+e,e);
  		e.printStackTrace();
  	}
  	return false;
  }

  /**
   * A backend method that runs the testing procedures and schedules the move deposit
   * when the client is in testing mode.
   */
  private synchronized void makeRandomMove() {
    try{
		// Errors in the subclass's testingProcedures are caught on their own, so the delayed move
		// is still scheduled.
		try{ testingProcedures(); }catch (Exception e){ log.error("Error when processing the testingProcedures"+MSConstants.newline+e,e); }
	  TimerTask task = new TimerTask() {
	    public void run() {
	      depositMove();
	    }
	  };
	  // The timer is created only in enableClientGUI. Without it this throws, the error is logged
	  // and no move is made.
	  timer.schedule(task,this.moveDelay);
	  log.debug("Client has made a testing mode random choice");
    }catch (Exception e){
      log.error("Failed to generate a random move"+MSConstants.newline+e,e);
    }
  }

  /**
   * A utility function that sends a chat message to the server.
   * 
   * @param cmes the ChatMessage to be sent
   */
  public void sendChatMessage(ChatMessage cmes) {
    try{
      // 29 is the same type that processMessage routes to the chat panel.
      Message mes = new GameMessage(cmes, 29, partnerNum);
      this.com.sendChat(mes);
    }catch(Exception e){
      log.error("Failed to send a client chat message to the server"+MSConstants.newline+e,e);
    }
  }
  
  /**
   * Sends an asynchronous message to the server for processing
   * 
   * @param obj the object to send to the server
   */
  protected void sendMessage(Object obj) {
    try{
      Message mes = new GameMessage(obj, 22, partnerNum);
      this.com.sendMessage(mes);
    }catch(Exception e){
      log.error("Failed to send a client asynchronous message to the server"+MSConstants.newline+e,e);
    }
  }
  
	/**
	 * Sends an asynchronous message of the requested type to the server for processing
	 * 
	 * @param obj the object to send to the server
	 * @param type the message type
	 */
	protected void sendMessage(Object obj, int type) {
		try{
			Message mes = new GameMessage(obj, type, partnerNum);
			this.com.sendMessage(mes);
		}catch(Exception e){
			log.error("Failed to send a client asynchronous message to the server"+MSConstants.newline+e,e);
		}
	}	
  
	/**
	 * Alias to the sendMessage(Object,type) function
	 * 
	 * @param obj the object to send to the server
	 * @param type the message type
	 */
	protected void send(Object obj, int type) {
	  sendMessage(obj,type);
	}
	
	/**
	 * Alias to the sendMessage(Object) function
	 * 
	 * @param obj the object to send to the server
	 */
  protected void send(Object obj) {
    sendMessage(obj);
  }

	/**
	 * Sets the client output mailbox for receiving information
	 * 
	 * @param clientOut the mailbox
	 */
	public void setClientOutput(Mailbox clientOut) {
	  this.clientOut=clientOut;
	}
	
	
	// Primary GUI Construction and Update Functions
	
	/**
	 * Primary call for setting up and creating the move layout for the clients GUI
	 * and history panels. This method is typically called by the Client controller
	 * 
	 * @param reqType the request type (new round or update only)
	 * @param info the server information for constructing the layout
	 * @param clientData the client data for client history panel construction
	 */
	public void createLayout(int reqType, Information info, ClientData clientData) {
		try{
			this.reqType=reqType;
		  madeMove=false;
			// A fresh Information on each call drops values added in the previous round. addInfo
			// calls made before the first createLayout fail because info is still null.
			this.info=new Information();
		  this.serverInfo=info;
		  this.cdata=clientData;
			clientMessages.newRoundAction();
		  updateHistoryPanels(clientData);
		  updateMetaPayoffInfo();
		  // Types 1 and 4 build a new move layout, 2 is update-only and ends the round without
		  // one, and 3 prepares the end of the match. Any other value only resets the round state
		  // above.
		  if(reqType==1 || reqType==4){
		    log.info("Client has received a standard game request, constructing game-specific layout");
		    constructLayout(info,clientData);
		  }
		  // The random move is scheduled after constructLayout, so testingProcedures acts on the
		  // new layout.
		  if(testingMode && (reqType==1 || reqType==4)){
		    log.info("Client is preparing to make a testing mode random choice");
		    makeRandomMove();
		  }
		  if(reqType==2){
		    log.info("Client has recieved an update-only request, GUI will not be reconstructed");
		    abortRound();
		  }
		  if(reqType==3){
		    setEndGameReady();
		  }
		}catch (Exception e){
			log.error("Failed to create history panels or construct layout for client"+MSConstants.newline+e,e);
		}	
	}
	
	/**
	 * Abort the current round by notifying the main client controller thread that the round is over. 
	 */
	private void abortRound(){
		try{
			// info may still be null here when message 27 arrives before any createLayout.
			clientOut.deposit("abort");
			constructWaitingLayout(info);
		}catch(Exception e){
			log.error("Client GUI failed to abort round"+MSConstants.newline+e,e);
		}
	}
	
	/**
	 * Notifies a waiting thread that the end has been reached and that
	 * the game must now be completed
	 * 
	 */
	private synchronized void setEndGameReady() {
	  this.endGame=true;
	  // Wakes endGame(), which may already be waiting on this flag.
	  notifyAll();
	}

	/** 
	 * Private function for terminating the current match. This method is called by processMessage
	 * when the end game message is received. 
	 * 
	 */
	private synchronized void endGame() {
	  // Blocks the thread that delivers message 26 until createLayout signals the end game with
	  // request type 3, then blocks again until proceed() is called. wait() releases this object's
	  // monitor, so the synchronized setEndGameReady and proceed can still run meanwhile.
	  try{
	    while(!endGame){
	    	wait();
	    } 
	    log.debug("End game received, history windows updated, proceed message for next match sent from CGUI");
	    // Cleared after the end-game wait so that a proceed() from an earlier match does not let
	    // this one through. The endGame flag is not cleared here; once set it stays true until
	    // enableClientGUI runs again.
	    proceed=false;
	    if(!integratedTest && displayFinishedInfo){
	      clientFinished.activate(cdata.getLastMatchPayoffExchanged(), cdata.getTotalPayoffExchanged(), finishedPanelMatchLabel, completionMessage, cdata.isPracticeLastMatch());
	    }
	    // Runs on the Timer thread. The dialog is closed on the event thread, while proceed() is
	    // called directly from the Timer thread.
	    TimerTask task = new TimerTask() {
	      public void run() {
		   	Runnable doUpdate = new Runnable() {
			  public void run() { 
		   		try{
		   		  clientFinished.setVisible(false);
		   		  clientFinished.dispose(); 
		   		}catch(NullPointerException e){
		   			log.info("ClientFinishedDialog manually closed by user");
		   		}
			  }
		   	};
		   	SwingUtilities.invokeLater(doUpdate);
		  	proceed();
	      }
	    };
	    // With no finished dialog there is nothing to wait for, so proceed at once; proceed()
	    // re-enters the monitor this thread already holds. In testing mode with a negative
	    // confirmDelay nothing is scheduled, and the loop below waits for an outside call to
	    // proceed().
	    if(!displayFinishedInfo){ proceed(); }
	    else if(testingMode && confirmDelay>=0)
	      timer.schedule(task,this.confirmDelay);
	    while(!proceed){
	      wait();
	    }
	    log.debug("Client has proceeded after closure of ClientFinishedDialog");
        clientOut.deposit("proceed");
        log.debug("Client has deposited 'proceed' message in client internal mailbox");
      }catch (Exception e){
        log.error("Failed to end the game over the GUI interface"+MSConstants.newline+e,e);
        e.printStackTrace();
        // Even on failure the controller still gets "proceed", so it is not left waiting for the
        // match to end.
        try{
          clientOut.deposit("proceed");
        }catch (Exception ex){
          log.error("Failed to send safety proceed message to client controller"+MSConstants.newline+ex);
        }
   	  }
	}
	
	/**
	 * A signal method that notifies waiting threads to proceed to the next match.
	 */
	public synchronized void proceed() {
	  try{
	    log.debug("Client has pressed the continue button on the Match Finished Dialog");
	    // Wakes endGame() waiting on this monitor. A call made while no match is ending is cleared
	    // by the next endGame() before it waits.
	    proceed=true;
	    notifyAll();
	    log.debug("Client has notified waiting threads to proceed");
	  }catch (Exception ex){
	    log.error("Failed to notify threads to proceed to next match -- Match Finished Dialog closed",ex);
	  }
	}
	
	/** 
	 * Change the layout of the messaging panel, enabling or disabling chatting and selecting
	 * option chatting or free form chatting.
	 * 
	 * @param enableChat boolean indicator for enable/disabling of the messaging panel
	 * @param chatIdentifier Text identifier for the partner
	 * @param optionChat boolean indicator for whether the partner will be using option chatting or free chat
	 * @param chatOptions the 2D string array indicating the choices for each player
	 */
	public void updateMessagingPanel(boolean enableChat, String chatIdentifier, boolean optionChat, String [][] chatOptions) {
	  this.enableChat=enableChat;
	  this.chatIdentifier=chatIdentifier;
      this.optionChat=optionChat;
      this.chatOptions=chatOptions;
	  if(enableChat){
		clientMessages.enableChatting(chatIdentifier);
		if(optionChat)
		  clientMessages.enableOptionChat(chatOptions[partnerNum]);
		else
		  clientMessages.enableFreeFormChat();
	  }else{
		clientMessages.disableChatting();
	  }
	}
	
	/**
	 * Updates the client history panel for this client
	 * 
	 * @param data ClientData object depicting client-specific historical data
	 */
	public void updateHistoryPanels(ClientData data) {
		try{
		  clientHistory.rebuild(data);
		  log.debug("Constructed client history panel");
		}catch(Exception e){
			log.error("Failed to construct the history panel "+MSConstants.newline+e,e);
		}		
	}
	
    /**
     *  A function for processing a message that arrives from the ClientController.
     *
     * @param mes MessagePacket to be processed by the Client Interface
     */
    public void processMessage(MessagePacket mes){
	  try{
	    log.debug("ClientGUI is processing message of type "+mes.getType());
		  // Type 23 forces the pending move. Whatever has been added to info so far is deposited,
		  // unless a move was already made this round or the current request is the end-game
		  // request (type 3).
		  if(mes.getType()==23 && !madeMove && reqType!=3){
			  System.out.println(" >>> "+partnerNum+" received dummy req "+" madeMove "+madeMove+" reqType "+reqType);
			  depositMove();
		  }
		  // endGame() blocks until the player or the testing timer proceeds. updateMetaPayoffInfo
		  // runs only after that, and this thread handles no other message meanwhile.
		  if(mes.getType()==26){
			  endGame();
			  updateMetaPayoffInfo();
		  }
		  if(mes.getType()==27){
		    abortRound();
		  }
		  if(mes.getType()==29)
			clientMessages.processMessage((ChatMessage)mes.getObject());
		  if(mes.getType()==3)
			clientStatus.setMessage(mes.getMessage());
		  if(mes.getType()==2)
			clientMessages.processAdminMessage(mes.getMessage());
		  if(mes.getType()==4)
			completionMessage=mes.getMessage();
		  if(mes.getType()==20)
		  	displayMessage((Object[])mes.getObject());
		  if(mes.getType()==25)
		  	displayQuestionDialog((Object[])mes.getObject());
		  if(mes.getType()==28)
		  	alterHistoryLabels((Vector)mes.getObject());
		  if(mes.getType()==7)
		  	updateBarGraph((BarGraphUpdate)mes.getObject());
		  if(mes.getType()==8)
		  	updateStatPanel((StatPanelUpdate)mes.getObject());
		}catch(Exception e){
			log.error("Failed to process message received from server"+MSConstants.newline+e,e);
		}  
	}
	
	/**
	 * Displays a message to the client
	 * 
	 * @param info the array containing the message information (title, message, button text respectively)
	 */
	public void displayMessage(Object [] info){
	  displayMessage((String)info[0],info[1],(String)info[2]);
	}
	
	/**
	 * Displays a message to the client via the JOptionPane interface
	 * 
	 * @param title the title of the message
	 * @param message the object to display in the message
	 * @param buttonText the text for the button to dismiss the message
	 */
	public void displayMessage(String title, Object message, String buttonText){
		try{
		  Object [] option = { buttonText };
		  // No icon is shown. The dialog call returns only
		  // after dismissal, so type 24 is sent once the player closes it; in testing mode it is
		  // sent at once.
		  if(!testingMode)
		    JOptionPane.showOptionDialog(this,message,title,JOptionPane.YES_NO_OPTION,JOptionPane.PLAIN_MESSAGE,null,option,null);
		  sendMessage(null,24);
		}catch(Exception e){
			log.error("Failed to close the round info dialog"+MSConstants.newline+e,e);
		}
	}
	
	/**
	 * Displays the question dialog used to gauge user satisfaction and other items using
	 * a question interface.
	 * 
	 * @param qPacket the object array needed to construct and display the question dialog box
	 */
	public void displayQuestionDialog(Object [] qPacket){
	  try{
		String titleText=(String) qPacket[0];
		String submitText=(String) qPacket[1];
		// Element 2 must be an Integer. A null there throws on unboxing, and the whole dialog is
		// skipped with a logged error.
		int timeLimit= (Integer) qPacket[2];
		Vector questions= (Vector) qPacket[3];
		QuestionDialog qd = new QuestionDialog(this,true,testingMode,timeLimit,titleText,submitText);
		qd.addQuestions(questions);
		qd.display();
		Vector answers = qd.getQuestions();
		// Answers are sent only after display returns.
		sendMessage(answers,34);
	  }catch(Exception e){
	  	log.error("Failed to open/close the question dialog box"+MSConstants.newline+e,e);
	  }
	}
	
	/**
	 * Changes the title and specific headings of the ClientHistory panel currently displayed.
	 * Empty strings leave the corresponding label unchanged.
	 * 
	 * @param matchStr the match label
	 * @param totalStr the total label
	 * @param matchTotalStr the match total label
	 * @param practiceMatchStr the practice match label
	 * @param normalMatchStr the normal match label
	 */
	protected void alterHistoryLabels(String matchStr, String totalStr, String matchTotalStr, String practiceMatchStr, String normalMatchStr) {
	  // None of the strings may be null. The match label is also kept for the finished dialog
	  // shown at the end of the match.
	  if(matchStr.length()>0){
	    clientHistory.setMatchStr(matchStr);
	    finishedPanelMatchLabel=matchStr;
	  }
	  if(totalStr.length()>0)
	    clientHistory.setTotalStr(totalStr);
	  if(matchTotalStr.length()>0)
		clientHistory.setMatchTotalStr(matchTotalStr);
	  if(practiceMatchStr.length()>0)
		clientHistory.setPracticeMatchStr(practiceMatchStr);
	  if(normalMatchStr.length()>0)
		clientHistory.setNormalMatchStr(normalMatchStr);
	}
	
	
	/**
	 * Private alias to the protected alterHistoryLabels function
	 * 
	 * @param transmit vector holding the five label strings in order
	 */
	private void alterHistoryLabels(Vector transmit){
	  // The vector needs at least five elements.
	  alterHistoryLabels((String)transmit.get(0),(String)transmit.get(1),(String)transmit.get(2), (String)transmit.get(3), (String)transmit.get(4));	
	}
	
	/**
	 * Hook for updating the information in client-specific history panels. Does nothing by default;
	 * developers who override this function need to insure the history panel is properly updated.
	 */
	public void updateMetaPayoffInfo() {}
	
	/**
	 * Load/install the string to be updated in the client data for the current match/round
	 * 
	 * @param roundNum the round number to place the data
	 * @param columnName the unique column name identifier for the data.
	 * @param value the String value of the data column
	 */
	protected void updateHistory(int roundNum, String columnName, String value){
	  // cdata is null until createLayout. The history panel is rebuilt after every single column
	  // added.
	  cdata.addColumnData(cdata.getCurrentMatch(),roundNum,columnName,value,null);
	  clientHistory.rebuild(cdata);
	}
	
	/**
	 * Provides an identical function to above for the current round  
	 * 
	 * @param columnName the column name of the data
	 * @param value the String data value
	 */
	protected void updateHistory(String columnName, String value){
	  cdata.addColumnData(cdata.getCurrentMatch(),cdata.getCurrentRound(),columnName,value,null);
	  clientHistory.rebuild(cdata);
	}
	
	
	/**
	 * Centers the client GUI on the screen  
	 */
	public void centerOnScreen() {
	  Runnable doUpdate = new  Runnable(){
		  public void run(){
				Dimension screen=Toolkit.getDefaultToolkit().getScreenSize();
				Dimension window=getSize();
				// Example: a 1920x1080 screen and an 800x600 window give location (560, 240). The
				// size is read when the event thread runs this, so set the size before calling.
				int iCenterX = screen.width/2;
				int iCenterY = screen.height/2;
				setLocation(iCenterX-(window.width/2),iCenterY-(window.height/2)); 
		  }
	  };
	  SwingUtilities.invokeLater(doUpdate);
	}
	
	/**
	 * Returns the size for the ClientGUI represented by 
	 * a Dimension object given the relative multiples (0,1) of the screen
	 * 
	 * @param widthMultiple float indicating the relative width
	 * @param heightMultiple float indicating relative height
	 * @return Dimension for the relative size
	 */
	protected Dimension relativeSize(float widthMultiple,float heightMultiple) {
	  Dimension screen=Toolkit.getDefaultToolkit().getScreenSize();
	  // Make the width and height multiples of the screen size
	  int width=(int)(screen.width * widthMultiple);
	  int height=(int)(screen.height* heightMultiple);
	  Dimension dim = new Dimension(width,height);
	  return dim;
	}
		
  /**
   * Returns a ClientMessagePanel object for the current client
   * 
   * @return ClientMessagePanel for this player
   */
    public ClientMessagePanel getMessagePanel() {
        return clientMessages;
    }

  /**
   * Returns a ClientHistoryPanel object for the current client
   * 
   * @return ClientHistoryPanel for this player
   */
    public ClientHistoryPanel getClientHistoryPanel() {
        return clientHistory;
    }

	// Abstract Methods for Developers
	
	/**
	 * Developers who build subclasses of the client GUI must implement this function in order to properly
	 * construct the main graphical interfaces for submitting moves. This method is what is typically called after 
	 * a client has just connected to the server and concurrently with the opening of other interfaces (such as
	 * the client history panel and client message panel). In almost all applications, this function should call upon 
	 * other functions to perform specialized tasks (like constructing the interface that prompts the user to wait for players 
	 * to reconnect). However, bear in mind that this class (when implemented properly) will only be called once for each match. 
	 * Subsequent requests (such as when a player reconnects) are propogated to the update only function: respond(Object).
	 */
	public abstract void initialize();
	
	
	/**
	 * This tells the client window to set up the layout for the move defined by
	 * the Information object 'info'. Implementation is game-dependent.
	 * 
	 * @param info the server information object
	 * @param cdata the history panel data object
	 */
	protected abstract void constructLayout(Information info, ClientData cdata);

	/**
	 * After the client's move has been made, change the layout to tell the
	 * client to wait for the other players to make their moves and
	 * to keep the client's move information still visible. (Implementation is
	 * game-dependent)
	 * 
	 * @param info the information object for making a move
	 */
	protected abstract void constructWaitingLayout(Information info);
	
    /**
     * Allows for various testing procedures to be included in the Client's process. This method allows developers
     * to recreate testing modes or a lack thereof and to emulate user interaction.
     */
    public abstract void testingProcedures();

    /**
     * API for responding to the incoming of "update-only" requests by the client controller. Update only
     * request signal the ClientGUI to change/redraw histories only, but to keep the current layout (no re-layout). 
     * 
     * @param response the object from the server to update and display to users
     */
    public abstract void respond(Object response);
    
    /**
     * Requests abort of client operation from developer.
     */
    public abstract void close();
    
    /**
     * Developers must provide a function for performing reauthentication. This enables a match to continue
     * or the matchmaker to reauthenticate without disconnecting.
     */
    public abstract void reauthenticate();



  /** Parses the string for variables written as %name%. The names id, groupSize and partnerNum
   * are replaced by the client's values, and names found in the server information table are replaced
   * by their entries. A backslash before the opening % leaves the variable unreplaced.
   * 
   * @param orig the original string
   * @return parsed string
   */
  protected String parseString(String orig){
    try{
      if (orig == null) {
        log.warn("Attempted to parse a NULL string on client-side");
      	return "";
      }
      String finalStr = orig;
      // Each pass replaces the first %name% pair. With groupSize 4, "Group of %groupSize%" becomes
      // "Group of 4". An unknown name becomes _temp_name_temp_, so its % signs are not matched
      // again. The final pass turns _temp_ back into %, leaving "%name%" in the output.
      while (true){
        // A limit of 3 splits at the first two % signs only. Fewer than three parts means no
        // complete %name% pair remains.
        String[] splitString = finalStr.split("%",3);
        if(splitString.length<=2){
          finalStr=finalStr.replaceAll("_temp_","%");
          log.debug("Parsed string '"+orig+"' on client-side into string '"+finalStr+"'");
          return finalStr;
        }
        String prefix=splitString[0];
        String prm=splitString[1];
        String suffix=splitString[2];
        String replacement=null;
        Hashtable varMap=null;
        // id is shown one-based: an id of 0 appears as 1.
        if(prm.equalsIgnoreCase("id")){ replacement=""+(cdata.getId()+1); }
        if(prm.equalsIgnoreCase("groupSize")){ replacement=""+groupSize; }
        if(prm.equalsIgnoreCase("partnerNum")){ replacement=""+partnerNum; }
        // The server table is checked last, so a table entry named id, groupSize or partnerNum
        // overrides the built-in value.
        if(serverInfo!=null)
        	varMap=serverInfo.getTable();
        if(varMap!=null){
          Object match = varMap.get(prm);
          if(match!=null)
          	replacement=""+match;
        }
        if(replacement==null)
        	replacement="_temp_"+prm+"_temp_";
        // Escape example: "a\%id%" becomes "a_temp_id%" here and "a%id%" after the final pass.
        if(prefix.endsWith("\\")){
          prefix=prefix.substring(0,prefix.length()-1);
          replacement="_temp_"+prm+"%";
        }
        finalStr=prefix+replacement+suffix;				
      }
    }catch(Exception e){ 
      // Any failure returns the original string, e.g. %id% used before createLayout has set cdata.
      log.error("Failed to parse the string "+orig+" for variable substitutions. Returning un-parsed string"+MSConstants.newline+e); 
      e.printStackTrace();
      return orig; 
    }
  }
  
  /**
   * Creates a stat panel for the current round. Returns a reference to the panel so that it can
   * be included in the game layout. Creating a panel under an existing name replaces the earlier one.
   * 
   * @param name a unique name for the created panel
   * @return the stat panel
   */
  protected StatPanel createStatPanel(String name){
    StatPanel sPanel = new StatPanel();
    statPanels.put(name, sPanel);
    return sPanel;
  }
  
  /**
   * Updates the specified stat panels with the new matrix information for display.
   * 
   * @param name name of the stat panel for updating
   * @param rowLabels the string name labels for each row
   * @param colLabels the string name labels for each column
   * @param data the String data to be updated and displayed
   */
  protected void updateStatPanel(String name, String [] rowLabels, String [] colLabels, String [][] data){
    StatPanel sPanel=(StatPanel) statPanels.get(name);
    // An unknown name is logged and ignored; the panel must first be made with createStatPanel.
    if (sPanel == null){
      log.warn("Attempting to update a NULL stat panel! Update aborted");
      return;
    }
    // Data and labels are set before updateStatData so the refresh uses all three.
    sPanel.setData(data);
	sPanel.setRowLabels(rowLabels);
	sPanel.setColumnLabels(colLabels);
	sPanel.updateStatData();
  }
  
  /**
   * Convenience method for updating a stat panel from a server message.
   * 
   * @param update StatPanelUpdate information for the stat panel
   */
  protected void updateStatPanel(StatPanelUpdate update){
    updateStatPanel(update.name,update.rowLabels,update.colLabels,update.data);
  }
  
  /**
   * Creates and returns a BarGraphPanel panel for use in the current round's main
   * layout display.
   * 
   * @param name a unique name for this bar graph panel
   * @return the graph panel
   */
  protected BarGraphPanel createBarGraph(String name){
	BarGraphPanel bgraph = new BarGraphPanel();
    barGraphs.put(name,bgraph);
    return bgraph;
  }
  
  /**
   * Updates the bar graph panel with the specified data
   * 
   * @param name name of the bar graph panel
   * @param title title to place on the bar graph panel
   * @param caption caption to place beneath the bar graph for further description
   * @param labels the bar names in order
   * @param values the float associated with each of the bars
   * @param ymaximum the maximum height for this bar graph
   * @param formatType the format type for the data displayed in the graph
   */
  protected void updateBarGraph(String name, String title, String caption, String [] labels, float [] values,float ymaximum, int formatType){
    BarGraphPanel bgraph=(BarGraphPanel)barGraphs.get(name);
    // An unknown name is logged and ignored; the graph must first be made with createBarGraph.
    if (bgraph==null){
      log.warn("Attempting to update a NULL bar graph! Update aborted");
      return;
    }
    bgraph.setTitle(title);
    bgraph.setCaption(caption);
    bgraph.setLabels(labels);
    bgraph.setValues(values);
    bgraph.setMaximum(ymaximum);
    bgraph.setFormatType(formatType);
  }
  
  /**
   * Convenience method for updating a bar graph from a server message.
   * 
   * @param update BarGraphUpdate information for the bar graph
   */
  protected void updateBarGraph(BarGraphUpdate update){
    updateBarGraph(update.name,update.title,update.caption,update.labels,update.values,update.ymaximum,update.formatType);
  }

  /**
   * Destroys possible memory leaks by clearing all content from 
   * this ClientGUI so that it can be disposed of by the
   * garbage collector.
   */
  public void destroy(){
  	try{
  	  Runnable doUpdate = new Runnable(){
	    public void run(){
		  // Runs later on the event thread. Afterwards clientHistory, clientMessages and the graph
		  // and stat maps are null, so history, chat or graph calls on this GUI will throw.
		  removeAll();
		  EventListener [] list=getListeners(WindowListener.class);
		  for(int i=0;i<list.length;i++){
		    WindowListener l=(WindowListener)list[i];
		    removeWindowListener(l);
	      }
		  clientFinished=null;
		  clientHistory=null;
		  statPanels=null;
		  barGraphs=null;
		  clientMessages=null;
		  close();
		  dispose();
	    }
  	  };
  	  SwingUtilities.invokeLater(doUpdate);
  	}catch(Exception e){
  	  log.error("Failed to destroy the Client GUI"+MSConstants.newline+e,e);
  	}
  }
    
  /**
 * Exits the application if the close operation is enabled
 */
public void exit(){
	if(close)
		System.exit(0);
  }

  
    /**
     * Called when the a ClientGUI for a match in the multistage system 
     * is removed from memory
     */
    protected void finalize(){
    	log.info("The ClientGUI for a previous match has been destroyed and freed from memory");
    }


    public void setVisible(){
    	// In integrated tests the frame is never shown.
    	if(!integratedTest){
    		super.setVisible(true);
    		// Applied after showing, because setMaximization acts only on a visible frame.
    		setMaximization(maximize);
    	}
    }
    
  /**
   * Blocked if this is an integrated test
   */
  public void setVisible(boolean visible) {
  	if(!integratedTest){
      super.setVisible(visible);
      if(visible)
        setMaximization(maximize);
    }
  }
  
  /**
   * pack the client application
   */
  public void pack() {
	// pack resizes to the preferred size, which can take the frame out of the maximized state, so
	// that state is set again.
	if(getExtendedState()==ClientGUI.MAXIMIZED_BOTH){
		super.pack();
	    setExtendedState(ClientGUI.MAXIMIZED_BOTH);
	}else{
	    super.pack();
	}
  }
  
  /**
   * minimal pack
   * only if it is not supposed to occupy whole screen
   */
  protected void minPack(){
	// In fixed-maximized mode a pack would shrink the forced full-screen frame, so only revalidate
	// and repaint.
	if(maximize==Client.MAXIMIZE_FIXED){
      validate(); repaint();
	}else
      super.pack();
  }
  
  /**
   * Blocks default java close operations
   * @param operation ignored
   */
  public void setDefaultCloseOperation(int operation) {}


  /**
   * Sets the displaying of information for the client finished dialog.
   * 
   * @param displayFinishedInfo true to show the client finished dialog at the end of a match
   */
  public void setDisplayFinishedInfo(boolean displayFinishedInfo) {
    this.displayFinishedInfo=displayFinishedInfo;
  }

  
  /**
   * returns the confirmation delay. negative values
   * indicate no automatic confirmation in testing mode.
   * @return the confirmation delay in milliseconds
   */
  public long getConfirmDelay(){
	  return confirmDelay;
  }
  
}
