package edu.taldetor.ssel.multistage.client.control;

import edu.taldetor.ssel.multistage.client.interfaces.ClientGUI;
import edu.taldetor.ssel.multistage.client.interfaces.InitGUI;
import edu.taldetor.ssel.multistage.client.interfaces.QuestionDialog;
import edu.taldetor.ssel.multistage.client.network.ClientAuthenticator;
import edu.taldetor.ssel.multistage.client.network.ClientCommunicator;
import edu.taldetor.ssel.multistage.client.network.MailClientAuthenticator;
import edu.taldetor.ssel.multistage.shared.data.ClientData;
import edu.taldetor.ssel.multistage.shared.data.ClientUpdate;
import edu.taldetor.ssel.multistage.shared.data.Information;
import edu.taldetor.ssel.multistage.shared.interfaces.ClientHistoryPanel;
import edu.taldetor.ssel.multistage.shared.interfaces.WaitingDialog;
import edu.taldetor.ssel.multistage.shared.network.GameRequest;
import edu.taldetor.ssel.multistage.shared.network.GameResponse;
import edu.taldetor.ssel.multistage.shared.network.MSConstants;
import edu.taldetor.ssel.multistage.shared.network.Mailbox;
import edu.taldetor.ssel.multistage.shared.network.MessagePacket;
import edu.taldetor.ssel.multistage.shared.network.QueuedMailbox;
import edu.taldetor.ssel.multistage.shared.network.RequestPacket;
import edu.taldetor.ssel.multistage.shared.network.Response;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.Properties;
import java.util.Random;
import java.util.Vector;

import org.apache.log4j.Category;

/**
 *  <p>Description: This class represents one of n potential Clients connecting to the server
 *  to play Multistage. It manages the Client-end of the client-server protocol and coordinates
 *  the relationships between the Client GUI and several network threads.</p>
 *  <p>Title: Client</p>
 */
public class Client implements MSConstants, Runnable {

	/**
	 * Constructor taking the client name and server host directly
	 * @param name name of the client
	 * @param host server host name
	 */
	public Client(String name, String host) {
		// maximize keeps its field default 0, which is MAXIMIZE_FIXED, and closeWindow stays
		// false; mode, naming and seed stay null.
		this.name = name;
		this.host = host;
		this.moveDelay = 0;
		this.confirmDelay = 0;
	}

	/**
	 * Integrated testing constructor
	 * @param integratedTest true if running in integrated testing mode
	 * @param seed seed value passed on to the InitGUI
	 */
	public Client(boolean integratedTest, int seed) {
		this.integratedTest = integratedTest;
		this.host = "localhost";
		this.mode = "testing";
		this.naming = "random";
		// Kept as a String, the same form as the defaultSeed property.
		this.seed = seed + "";
		this.moveDelay = 0;
		this.confirmDelay = 0;
		this.maximize = MAXIMIZE_FALSE;
		this.closeWindow = true;
	}

	/**
	 * Config file based constructor
	 */
	public Client() {
		readProperties();
	}
	
	private void readProperties(){
		try {
			String resource = "mult-client.properties";
			URL multiConfig = ClassLoader.getSystemResource(resource);
			// Defaults are set before the file lookup, so they hold when the file or a key is
			// missing.
			this.moveDelay = 0;
			this.confirmDelay = 0;
			this.maximize = MAXIMIZE_FALSE;
			Random rand = new Random();
			if (multiConfig == null) {
				log.warn("Could not find multistage.properties file, using default configuration");
			}
			else {
				Properties props = new Properties();
				props.load(multiConfig.openStream());
				log.info("Loaded multistage.properties file, reading configuration information");
				String host = props.getProperty("defaultHost");
				String mode = props.getProperty("defaultMode");
				String seed = props.getProperty("defaultSeed");
				String naming = props.getProperty("naming");
				String moveDelayStr = props.getProperty("moveDelay");
				String confirmDelayStr = props.getProperty("confirmDelay");
				String maximizeStr = props.getProperty("maximize");
				String closeStr = props.getProperty("allowClose");
				String serializePath = props.getProperty("serializePath");
				if (host != null) {
					this.host = host;
				}
				if (mode != null) {
					this.mode = mode;
				}
				if (seed != null) {
					this.seed = seed;
				}
				if (naming != null) {
					this.naming = naming;
				}
				if (serializePath != null) {
					this.serializePath = serializePath;
				}
				// An empty or unparsable value leaves the delay at 0.
				if (moveDelayStr != null && moveDelayStr.length() > 0) {
					try {
						this.moveDelay = Long.parseLong(moveDelayStr);
					}
					catch (Exception e) {
						log.warn("Failed to parse move delay number" + newline + e);
					}
				}
				if (confirmDelayStr != null && confirmDelayStr.length() > 0) {
					try {
						if (confirmDelayStr.equals("random")) {
							// "random" gives a value from 0 to 3999.
							this.confirmDelay = rand.nextInt(4000);
							log.debug("Client will be using a randomly generated confirm delay of " + confirmDelay + " seconds");
						}
						else {
							this.confirmDelay = Long.parseLong(confirmDelayStr);
						}
					}
					catch (Exception e) {
						log.warn("Failed to parse confirm delay number" + newline + e);
					}
				}
				if (maximizeStr != null && maximizeStr.length() > 0) {
					// Matching is case-insensitive; an unrecognised value leaves MAXIMIZE_FALSE.
					if (maximizeStr.equalsIgnoreCase("fixed")) {
						this.maximize = MAXIMIZE_FIXED;
					}
					if (maximizeStr.equalsIgnoreCase("true")) {
						this.maximize = MAXIMIZE_TRUE;
					}
					if (maximizeStr.equalsIgnoreCase("false")) {
						this.maximize = MAXIMIZE_FALSE;
					}
					if (maximizeStr.equalsIgnoreCase("disabled")) {
						this.maximize = MAXIMIZE_DISABLED;
					}
					if (maximizeStr.equalsIgnoreCase("fixed_normal")) {
						this.maximize = MAXIMIZE_FIXED_NORMAL;
					}
				}
				// Only "false" disables closing; a missing key allows it. Without a properties
				// file this branch is never reached and closeWindow keeps its field default of
				// false.
				if (closeStr != null && closeStr.equalsIgnoreCase("false")) {
					this.closeWindow = false;
				}
				else {
					this.closeWindow = true;
				}
			}
		}
		catch (Exception e) {
			log.fatal("Failed to instantiate a client through reading the configuration file (if one existed)" + newline + e, e);
		}
	}

	/**
	 * Runnable client entry point
	 */
	 public void run() {
		 log.debug("Client initialized -- getting name and host information...");
		 getClientInfo();
		 // Built only after getClientInfo(), because name and host may have been changed in the
		 // InitGUI.
		 auth = new MailClientAuthenticator(host, name);
		 if (reauthenticating) {
			 boolean reconnected = auth.reconnect();
			 if (!reconnected) {
				 // A failed reconnect closes the authenticator and returns without the countdown
				 // shown on a failed connect.
				 auth.close();
			 }else {
				 com = auth.getCommunicator();
				 initialize();
				 runStateMachine();
			 }
		 }else {
			 if (auth.connect()) {
				 com = auth.getCommunicator();
				 initialize();
				 runStateMachine();
			 }else {
				 //authentication failed; count down the connection dialog
				 this.connectFrame.setCountdown("Connection rejected, closing in:", 5);
				 this.connectFrame.setInactive();
			 }
		 }
	 }

	 /**
	  * Launch the InitGUI, then receive the name, host, connection type and mode
	  * (and the seed in testing mode) from it through a QueuedMailbox
	  */
	private void getClientInfo() {
		try {
			Mailbox initBox = new QueuedMailbox(2);
			//configure a random name for the client
			if (this.naming != null && this.naming.equals("random")){
				NameBank names = new NameBank();
				this.name = names.getRandomName();
			}			
			if (this.naming != null && this.naming.equals("username")){
				this.name = System.getProperty("user.name");
			}
			InitGUI init = new InitGUI(initBox, this.name, this.host, this.mode, this.seed, integratedTest);
			Thread guiInit = new Thread(init);
			guiInit.start();
			log.debug("Client receiving host and name from InitGUI");
			// The receive order must match the order InitGUI deposits: name, host, connection
			// type, mode, then the seed in testing mode only.
			name = (String)initBox.receive();
			host = (String)initBox.receive();
			String connectionType = (String)initBox.receive();
			String mode = (String)initBox.receive();
			
			this.connectFrame = new WaitingDialog(null, false, name, false, integratedTest);
			this.connectFrame.setActive("Please Wait", "Connecting to Server");
			// Any other connection type leaves reauthenticating as it was.
			if ( connectionType.equals("Reauthenticate")) {
				reauthenticating = true;
			}else if (connectionType.equals("Connect")) {
				reauthenticating = false;
			}
			// A mode other than "normal" or "testing" leaves testingMode unchanged and reads no
			// seed.
			if (mode.equals("normal")) {
				//no specific actions for normal mode right now
				testingMode = false;
			}else if (mode.equals("testing")) {
				//set up random simulation members with an appropriate seed value
				testingMode = true;
				// The seed is a fifth mailbox item sent only in testing mode; 0 means an unseeded
				// Random.
				long seed = (Long) initBox.receive();
				if (seed != 0){
					log.debug("Client is using seed " + seed + " for testing mode");
					this.choiceGenerator = new Random(seed);
				}else {
					this.choiceGenerator = new Random();
				}
			}
			log.info("Client has received name: " + name + " and host: " + host
				   + " and is trying to " + connectionType + " in " + mode + " mode");
		}catch(Exception e) {
			log.error("Failed to receive client host and name from InitGUI" + newline + e,e);
		}
	}

	/**
	 * Initialization method used to instantiate the ClientCommunicator for use
	 * in communicating with the Server and ClientGUIs for communicating with the
	 * human subject (or AI units)
	 */
	private void initialize() {
		try {
			connectFrame.setActive("Please Wait", "Synchronizing with Server");
			mReceiver = new MessageReceiver(com, this);
			RequestPacket initReq = getRequest();
			this.connectFrame.setInactive();
			// Type 6 answers the questions and then calls initialize() again, and so does any
			// other type except 0; each pass builds a new MessageReceiver, and only a type 0
			// request leads to initGame().
			if (initReq.getType() == 6){
				log.debug("Client has received a matching-questions request");
				this.processMatchingQuestions(initReq.getSystemInfo());
				this.initialize();
			}else if (initReq.getType()== 0){
				log.debug("Client has received first init-game request");
				this.connectFrame.kill();
				initGame(initReq.getSystemInfo());
			}else {
				log.warn("Client has received an aberrant request - retrying initialization");
				this.initialize();
			}
		}catch(Exception e) {
			log.error("Failed to initialize the client and receive first init or matching requests" + newline + e, e);
		}
	}

	/**
	 * Method used to initialize the client for the current match - creates
	 * a new instance of the appropriate ClientGUI if necessary
	 * @param sysInfo information object containing the game type, etc. information
	 */
	private void initGame(Information sysInfo) {
		try {
			id = sysInfo.getIntInfo("id");
			// id must be set first: the file path read by deserializeData() is built from it.
			if (reauthenticating) {
				this.deserializeData();
			}
			this.clientGui = this.getGui(sysInfo);
			//process base ClientGUI initialization
			this.clientGui.initialize();
			// Each GUI gets a fresh mailbox, so output() only reads instructions from the current
			// GUI.
			clientIn = new QueuedMailbox(2);
			this.clientGui.setClientOutput(clientIn);
			log.info("Client " + name + " has finished GUI initialization");
			// The GUI is set before the receiver thread starts.
			mReceiver.setClientGui(this.clientGui);
			Thread messageThread = new Thread(mReceiver);
			messageThread.start();
			cReceiver = new ChatReceiver(com, clientGui);
			Thread chatThread = new Thread(cReceiver);
			chatThread.start();
					   //history panel initialization
			this.initHistoryPanel(sysInfo);
		}catch(Exception e) {
			log.error("Failed to initialize client " + name + " for client GUI communication"
					  + newline + e, e);
		}
	}

	/**
	 * Method used to set up the client for the next match - the client history panel
	 * is carried over to the ClientGUI of the new match
	 * @param sysInfo information object containing client history panel configuration
	 *        information
	 */
	private void nextMatch(Information sysInfo) {
		try {
			// The history panel is taken before getGui() runs, because getGui() may destroy the
			// old GUI; it is then handed to the new one.
			ClientHistoryPanel clientHistory = clientGui.getClientHistoryPanel();
			clientGui.getMessagePanel().getText();
			clientGui = this.getGui(sysInfo);
			clientGui.setClientHistoryPanel(clientHistory);
			clientGui.initialize();
			clientIn = new QueuedMailbox(2);
			this.clientGui.setClientOutput(clientIn);
			cReceiver.setClientGui(this.clientGui);
			mReceiver.setClientGui(this.clientGui);
			// flushMessages() is called only after both receivers point at the new GUI.
			mReceiver.flushMessages();
			this.initHistoryPanel(sysInfo);
			log.info("Client " + name + " has finished GUI initialization for next match");
		}catch(Exception e) {
			log.error("Client " + name + " has failed to initialize a new GUI for the next match"
					  + newline + e, e);
		}
	}

	/**
	 * Method called at the start of a new match and at the first initialization to configure
	 * the history panel of the multistage client.
	 * @param sysInfo information object provided by the server containing necessary configuration
	 *        information
	 */
	private void initHistoryPanel(Information sysInfo) {
		try {
			ClientHistoryPanel clientHistory = clientGui.getClientHistoryPanel();
			// Any other defaultView value leaves collapsing as the panel had it.
			if (sysInfo.getStringInfo("defaultView").equals("full")) {
				clientHistory.setCollapseMatches(true);
			}
			clientHistory.setHistoryNumber(sysInfo.getIntInfo("historyNumber"));
			clientHistory.setViewSwitchable(sysInfo.getBooleanInfo("viewSwitchable"));
			clientHistory.setShowTotalPayoff(sysInfo.getBooleanInfo("showTotalPayoff"));
		}catch(Exception e) {
			log.error("Client " + name + " failed to initialize the history panel" + newline
					  + e, e);
		}
	}

	/**
	 * Method used to instantiate a new ClientGUI according to the specifications of the sysInfo
	 * object, or to reuse the previous one if the game type is unchanged and preserving is requested
	 * @param sysInfo information object containing game driver specifications
	 * @return the configured ClientGUI, or null if it could not be loaded
	 */
	private ClientGUI getGui(Information sysInfo) {
		try {
			sysInfo.getStringInfo("packageName");
			String localGameType = sysInfo.getStringInfo("gameType");
			partnerNum = sysInfo.getIntInfo("partnerNum");
			groupSize = sysInfo.getIntInfo("groupSize");
			boolean preserve = sysInfo.getBooleanInfo("preserve");
			log.debug("Client " + name + " has received game type " + localGameType + " and partner number "
					  + partnerNum + " with group size " + groupSize);
			ClientGUI cgui = null;
			// A new GUI is loaded when there is no previous GUI or type, when the game type
			// changed, or when preserve is false; otherwise the current GUI is reused as it
			// stands.
			if (clientGui == null || gameType == null || !localGameType.equals(this.gameType) || !preserve) {
				log.debug("sysInfo.getStringInfo(\"clientClassname\")=="+sysInfo.getStringInfo("clientClassname"));
				// The class name comes from the server; the class needs a public no-argument
				// constructor and must implement ClientGUI.
				cgui = (ClientGUI)(Class.forName(sysInfo.getStringInfo("clientClassname"))).newInstance();
				if (clientGui != null) {
					clientGui.setVisible(false);
					clientGui.destroy();
					log.debug("Previous ClientGUI has been saved and disposed");
				}
			}else {
				cgui = this.clientGui;
				log.info("Reusing ClientGUI from last match");
			}

			//set client type
			gameType = localGameType;
			//enable the basic GUI functionality
			cgui.enableClientGUI();
			//set the current partner info and the group size
			cgui.setPartnerNum(partnerNum);
			cgui.setGroupSize(groupSize);
			//set default GUI fields
			cgui.setCommunicator(com);
			cgui.setMaximization(this.maximize);
			cgui.setWindowCloseOperation(this.closeWindow);
			cgui.updateMessagingPanel(
				sysInfo.getBooleanInfo("enableChat"),
				sysInfo.getStringInfo("chatIdentifier"),
				sysInfo.getBooleanInfo("optionChat"),
				(String[][])sysInfo.getInfo("chatOptions")
				);
			cgui.setDisplayFinishedInfo(sysInfo.getBooleanInfo("displayFinishedInfo"));
			// choiceGenerator is set only in testing mode, so testing is enabled only then.
			if (testingMode) {
				cgui.enableTesting(choiceGenerator, moveDelay, confirmDelay);
			}
			cgui.setIntegratedTesting(this.integratedTest);
			return cgui;
		}catch(ClassNotFoundException e) {
			log.error("Could not find appropriate GUI for the client" + newline + e);
		}catch(NoClassDefFoundError e) {
			log.error("Could not find appropriate GUI for the client - check capitalization of game type" + newline + e);
		}catch(Exception e) {
			log.error("Failed to initialize the client GUI" + newline + e);
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Local constant INPUT_STATE used to denote the input virtual state of the client control
	 */
	public static int INPUT_STATE = 0;

	/**
	 * Local constant OUTPUT_STATE used to denote the output virtual state of the client control
	 */
	public static int OUTPUT_STATE = 1;

	/**
	 * Local constant SHUTDOWN_STATE used to denote the shutdown virtual state of the client control
	 */
	public static int SHUTDOWN_STATE = 2;

	/**
	 * Method used to denote the entrance onto the main GUI/Client communication system accomplished
	 * by switching between producer/consumer states with the remote agent server
	 */
	private void runStateMachine(){
		int state = INPUT_STATE;
		while (true){
			if (state == INPUT_STATE){
				log.debug("Client is entering input state -- waiting for message from server");
				state = input();
			}else if (state == OUTPUT_STATE){
				log.debug("Client is entering output state -- waiting for action from client");
				state = output();
			}else if (state == SHUTDOWN_STATE){
				log.debug("Client is entering shutdown state -- exiting system");
				return;
			}
		}
	}

	/**
	 * Method used to process input from the receive thread as a system message request and generate
	 * a message to send back to the remote agent server if necessary
	 * @return next state of the client, as an integer
	 */
	private int input(){
		try{
			//receive request from server
			RequestPacket req = this.getRequest();
			Information sysInfo = req.getSystemInfo();
			int type = req.getType();
			// An init request gets no layout and no response, so the loop stays in the input
			// state.
			if (type == 0){
				log.debug("Client has received a new initialization request");
				this.nextMatch(sysInfo);
				//init requests do not hang the server: return to the input state instead of going to output
				return INPUT_STATE;
			}else if (type == 4){
				// Type 4 replaces the whole ClientData and saves it at once; types 1 to 3 apply
				// updates to it; other types go to layout with cdata unchanged.
				cdata = (ClientData)sysInfo.getInfo("clientData");
				this.serializeData();
				if (!this.name.equals(cdata.getName())){
					log.warn("Naming mismatch!: Client " + name + " now has id " + cdata.getId() + " and partner num "
							 + cdata.getPartnerNum() + " and name " + cdata.getName());
				}
			}else if (type == 1 || type == 2 ||
					  type == 3){
				updateClientData((ClientUpdate)sysInfo.getInfo("clientUpdate"));
			}
			// Request 7 is the internal request sent by shutdown().
			if (type == 7){
				log.info("Received a DISCONNECT_INTERNAL_REQUEST -- abandoning main client thread");
				disconnect();
				return SHUTDOWN_STATE;
			}else{
				log.debug("Processing (non-disconnect) request of type: " + type);
				//try to flush the client internal mailbox if there is an extra move waiting from the GUI
				flushClientBox();
				clientGui.createLayout(req.getType(), req.getGameInfo(), cdata);
				//if necessary, clear out reauthentication status after layout is complete
				if (reauthenticating){
					clientGui.reauthenticate();
					reauthenticating = false;
				}
				return OUTPUT_STATE;
			}
		}catch(Exception e){
			log.error("Failed to respond to a request in the main client control",e);
			return SHUTDOWN_STATE;
		}
	}

	/**
	 * Method used to process output from the client GUI and to send responses to the remote agent
	 * server based on the system virtual state and the action taken, if any, on the local client
	 * GUI
	 * @return next state of the client, as an integer
	 */
	private int output(){
		try {
			// The first item is an instruction string; for "move" a second item carrying the
			// Information follows in the same mailbox.
			String clientAction = (String)clientIn.receive();
			log.debug("Client internal mailbox has received instruction: " + clientAction);
			if (clientAction.equals("move")){
				Information info = (Information)clientIn.receive();
				log.debug("Client "+this.name+" has made a move");
				Response res = new GameResponse(0);
				res.setInformation(info);
				sendResponse(res);
				// Saved after each move so a reauthenticating client can restore it.
				this.serializeData();
				return INPUT_STATE;
			}else if (clientAction.equals("abort")){
				//return to input state without sending a response
				return INPUT_STATE;
			}else if (clientAction.equals("proceed")){
				log.debug("Client is sending a CONFIRM_FINISHED_CHOICE response to server");
				sendResponse(new GameResponse(1));
				//prevent double moving
				mReceiver.holdMessages();
				clientGui.disableClientGUI();
				return INPUT_STATE;
			}else if (clientAction.equals("disconnect")){
				log.info("Received a disconnect message in the internal client mailbox -- abandoning main client thread");
				disconnect();
				return SHUTDOWN_STATE;
			}else{
				//ignore unknown instructions from the client internal mailbox and keep waiting
				//in the output state
				log.error("Received unknown message in client internal mailbox -- waiting for new message");
				// An unknown instruction sends no response and keeps waiting for the GUI.
				return OUTPUT_STATE;
			}
		}catch(Exception e){
			log.error("Failed to receive a move from the client GUI and send a response" +
					  newline, e);
			return SHUTDOWN_STATE;
		}
	}

	public void processMessage(MessagePacket mes){
		final int type = mes.getType();
		// The handling runs on its own thread so this method returns at once, even though
		// shutdown() blocks until the control thread has disconnected.
		Runnable process = new Runnable(){
			public void run(){
				//kill message
				if (type == 30){
					Client.this.kill();
				}
				//pre-authentication reset message
				if (type == 31){
					Client.this.resetPreAuth();
				}
				//post-authentication reset message
				if (type == 32){
					Client.this.resetPostAuth();
				}
			}
		};
		Thread thr = new Thread(process);
		thr.start();
	}

	/**
	 * Method used to reset the entire client environment
	 */
	public void resetPreAuth(){
		try{
			log.info("Client has received a pre_auth reset request -- returning to primitive state");
			// shutdown() has cleared host, name and the GUI, so readProperties() refills the
			// defaults before run() asks the user again on this thread.
			this.shutdown();
			this.readProperties();
			this.run();
		}catch(Exception e){
			log.error("Failed to reset client to a pre-authentication state",e);
		}
	}

	/**
	 * Method called on a post-authentication reset request; currently it only logs the request
	 */
	public void resetPostAuth(){
		try{
			log.info("Client has received a post-auth reset request -- returning to first input state");
		}catch(Exception e){
			log.error("Failed to reset client to a post-authentication state",e);
		}
	}

	/**
	 * Method called to stop and kill client as well as the client GUI interface
	 */
	public void kill(){
		try{
			log.info("Client has received kill request -- shutting down");
			this.shutdown();
			log.info("Client has finished shutdown procedures -- initiating full system exit");
			System.exit(0);
		}catch(Exception e){
			log.error("Failed to kill client",e);
		}
	}

	private boolean readyForExit;

	/**
	 * Method used to shut down the client cleanly; waits until the client control thread
	 * has finished disconnecting
	 */
	private synchronized void shutdown(){
		try{
			// Reset before signalling so a true left over from an earlier shutdown cannot end this
			// wait at once.
			readyForExit = false;
			//send the internal disconnect request
			this.com.sendInternalRequest(new GameRequest(7));
			//abort a wait cycle from the client GUI so the client control disconnects
			clientIn.deposit("disconnect");
			//wait for the client control to finish disconnecting
			while (!readyForExit){
				// wait() releases this object's monitor, which is what lets the synchronized
				// disconnect() run on the control thread; the loop re-checks the flag so a
				// spurious wakeup cannot end the wait early.
				this.wait();
			}
		}catch(Exception e){
			log.error("Failed to shut down client",e);
		}
	}

	/**
	 * Method used to finish client disconnection
	 */
	private synchronized void disconnect(){
			// Runs on the control thread; network parts are closed before the fields are cleared,
			// so readProperties() and run() can start from a fresh state.
			this.clientGui.destroy();
			this.com.close();
			this.auth.close();
			this.mReceiver.close();
			this.cReceiver.close();
			//clear client state
			this.auth = null;
			this.com = null;
			this.reauthenticating = false;
			this.host = null;
			this.name = null;
			this.id = 0;
			this.clientGui = null;
			this.gameType = null;
			this.partnerNum = 0;
			this.groupSize = 0;
			this.clientIn = null;
			this.mReceiver = null;
			this.cReceiver = null;
			this.testingMode = false;
			this.choiceGenerator = null;
			//notify shutdown() method
			readyForExit = true;
			this.notifyAll();
	}

	/**
	 * Method used to serialize the current ClientData object to disk for safe-keeping
	 */
	private void serializeData(){
		try{
			// Saving is skipped until ClientData has arrived, or when no serializePath was
			// configured.
			if (cdata == null || serializePath == null){
				return;
			}
			// Layout is <serializePath>/client-<id>/cdata.msd; with serializePath "/tmp/ms" and id
			// 3 the file is /tmp/ms/client-3/cdata.msd, rewritten on every save.
			File directory = new File(this.serializePath + sep+ "client-"+this.id);
			directory.mkdirs();
			File file = new File(this.serializePath + sep+ "client-"+this.id + sep + "cdata.msd");
			file.createNewFile();
			FileOutputStream outStream = new FileOutputStream(file);
			ObjectOutputStream objStream = new ObjectOutputStream(outStream);
			objStream.writeObject(cdata);
			objStream.close();
			outStream.close();
			log.debug("Successfully serialized client data to path: " + this.serializePath + sep + "client-"+this.id+sep+"cdata.msd");
		}catch(Exception e){
			log.error("Failed to serialize the client data to path: " + this.serializePath + sep + "client-"+this.id+sep+"cdata.msd", e);
		}
	}

	/**
	 * Method used to restore the reauthenticating client's ClientData from the last set of serialized
	 * data before the client's disconnection
	 */
	private void deserializeData(){
		try{
			// Without a serializePath, or if the file cannot be read, cdata keeps its current
			// value.
			if (this.serializePath == null){
				return;
			}
			String sep = System.getProperty("file.separator");
			File file = new File(this.serializePath + sep+ "client-"+this.id + sep + "cdata.msd");
			FileInputStream inStream = new FileInputStream(file);
			ObjectInputStream objStream = new ObjectInputStream(inStream);
			cdata = (ClientData)objStream.readObject();
			objStream.close();
			inStream.close();
			log.info("Successfully de-serialized client data from path: " + this.serializePath + sep + "client-"+this.id+sep+"cdata.msd");
		}catch(Exception e){
			log.error("Failed to de-serialize the client data from path: " + this.serializePath + sep + "client-"+this.id+sep+"cdata.msd", e);
		}
	}

	/**
	 * Method used to locally update client and partner scores based on the results of the last round
	 * @param cupdate ClientUpdate object containing specifications on the update to the local ClientData
	 *        object
	 */
	private void updateClientData(ClientUpdate cupdate){
		try{
			// A null update leaves cdata unchanged.
			if (cupdate == null){
				log.warn("Client received a null update object -- skipping ClientData update");
				return;
			}

			//check and update previous match history
			if (cupdate.isMatchUpdate()){
				// The match update is applied before the round update, and each returns the
				// ClientData that replaces cdata.
				cdata = cupdate.updateMatchData(cdata);
			}

			//update round history
			cdata = cupdate.updateRoundData(cdata);

		}catch(Exception e){
			log.error("Failed to update the client and partner data objects",e);
		}
	}

	/**
	 * Method used to process and respond to questions from the server at initialization
	 * time; synchronous in order to prevent progression to game initialization prior to
	 * the user's responding
	 * @param sysInfo systems information object used in order to retrieve the list of
	 *        questions from the matching-questions request
	 */
	private void processMatchingQuestions(Information sysInfo){
		try{
			Vector questions = (Vector)sysInfo.getInfo("questions");
			QuestionDialog qd = new QuestionDialog(
				null,
				true,
				this.testingMode
				);
			qd.setConfirmDelay(confirmDelay);
			qd.addQuestions(questions);
			qd.setTitle(name);
			// The answers are read right after display(), so display() must return only after the
			// user has answered.
			qd.display();
			Information response = new Information();
			Vector answers = qd.getQuestions();
			response.addInfo("answers",answers);
			// The answers go back as a GameResponse of type 0, the same type used for a move.
			Response res = new GameResponse(0);
			res.setInformation(response);
			sendResponse(res);
		}catch(Exception e){
			log.error("Failed to process and respond to matching questions",e);
		}
	}

	/**
	 * Method used to retrieve a RequestPacket from the client server interface
	 * @return the next request from client server interface
	 */
	public RequestPacket getRequest(){
		RequestPacket req = com.getRequest();
		return req;
	}

	/**
	 * Method used to send a response from the client to the server
	 * @param res response generated by client in response to some previous request from
	 * the generating process server
	 */
	public void sendResponse(Response res){
		com.sendResponse(res);
	}

	/**
	 * Method used to empty the client internal mailbox of leftover instructions so that an
	 * extra move cannot be sent twice; a 'disconnect' instruction found while flushing is put back
	 */
	private void flushClientBox(){
		// Nothing to flush before the first GUI has been created.
		if (clientIn == null){
			return;
		}
		boolean foundDisconnect = false;
		try{
			log.debug("Flushing the client internal mailbox...");
			// The loop ends when the mailbox is empty; a non-String item triggers the
			// ClassCastException path and is dropped.
			Object rec = clientIn.receiveIfPossible();
			while (rec != null){
				try{
					String instr = (String)rec;
					if (instr.equals("disconnect")){
						foundDisconnect = true;
					}else{
						log.warn("Double-move prevention (fail-safe): Flushed an aberrant instruction '" + instr
								 + "' from the client internal mailbox");
					}
				}catch(ClassCastException e){
					log.warn("Double-move prevention (fail-safe): Flushed an extraneous information object from the client internal mailbox");
				}
				rec = clientIn.receiveIfPossible();
			}
			// Only one "disconnect" is put back however many were flushed, so a pending shutdown
			// still reaches output().
			if (foundDisconnect){
				log.fatal("Found a 'disconnect' instruction while flushing client internal mailbox -- re-inserting");
				clientIn.deposit("disconnect");
			}
			log.debug("Flush of client internal mailbox complete");
		}catch(Exception e){
			log.error("Failed to flush the client internal mailbox",e);
		}
	}

	private static Category log = Category.getInstance(Client.class);
	private ClientAuthenticator auth;
	private ClientCommunicator com;
	private boolean reauthenticating;
	protected String host;
	protected String name;
	private int id;
	protected ClientGUI clientGui;
	private String gameType;
	protected int partnerNum;
	protected int groupSize;
	private Mailbox clientIn;
	private MessageReceiver mReceiver;
	private ChatReceiver cReceiver;
	public boolean testingMode;
	public Random choiceGenerator;
	private String mode;
	private String seed;
	private String naming;
	private long moveDelay;
	private long confirmDelay;
	private ClientData cdata;
	private WaitingDialog connectFrame;
	private boolean integratedTest;
	private boolean closeWindow;
	private int maximize;
	private String serializePath;
	private static String sep = System.getProperty("file.separator");
	//maximization options
	public static int MAXIMIZE_FIXED = 0;//the frame is fixed when manually changing and always at this size when
	//initially created
	public static int MAXIMIZE_TRUE = 1;//the frame may be maximized but defaults to the full screen size when
	//created
	public static int MAXIMIZE_FALSE = 2;//the frame is manually resizeable but defaults to the full screen
	//size when created
	public static int MAXIMIZE_DISABLED = 3;//the frame is maximized and may not be manually manipulated via
	//resizing with the mouse
	public static int MAXIMIZE_FIXED_NORMAL = 4;//like MAXIMIZE_FIXED but created at the default size (not full
	//screen)


}
