/*
 * A Swing client window for a web-search round: it shows a question, opens an external browser
 * above itself, counts clicks and seconds, and sends the typed answer or an expiry notice to the
 * server. constructLayout runs first: it reads settings from the server's Information, sizes the
 * window to the bottom quarter of the screen and then signals. respond blocks on that signal, then
 * loads the next question, starts the browser, a click-polling thread and a one-second Timer.
 * sendResponse stops all three and reports. The fields time, timeLeft, checkClicks and browser are
 * shared by the event thread, the message thread, the polling thread and the timer thread.
 */
package edu.taldetor.ssel.multistage.client.interfaces.gameinterfaces;

import edu.taldetor.ssel.multistage.client.interfaces.ClientGUI;
import edu.taldetor.ssel.multistage.client.interfaces.util.webbrowser.Browser;
import edu.taldetor.ssel.multistage.shared.data.ClientData;
import edu.taldetor.ssel.multistage.shared.data.Information;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.log4j.Category;

public class WebCampaignGUI extends ClientGUI{
	private JPanel titlePanel, inputPanel, questionPanel, webPanel, numClicksPanel, timeElapsedPanel;
	private JLabel titleLabel, questionLabel,  numClicksLabel, timeElapsedLabel, timeLeftLabel;
	private JTextArea inputText;
	private JButton submitButton, createBrowserButton;
	private Browser browser;
	private String libPath;
	/**
	 * time counts seconds since the current question started. timeLeft is set only when a message
	 * carries newState "true", so otherwise the countdown carries over into the next question.
	 */
	long time, timeLeft;
	/**
	 * Loop condition for the click-polling thread; clearing it makes that thread exit after its
	 * current sleep.
	 */
	private boolean checkClicks;
	private JScrollPane scrollPane, questionScroller;
	private String commandLine;
	private int width, height;
	/**
	 * Height of the browser area, the top three quarters of the screen; it is set before
	 * createBrowserButton is enabled.
	 */
	private int browserHeight;
	private boolean singlePlayerTest;
	/**
	 * A new Timer is made for each question in respond and cancelled in sendResponse.
	 */
	Timer timer;
	/**
	 * Gate between constructLayout and respond, guarded by this object's monitor.
	 */
	private boolean constructedLayout;

    public WebCampaignGUI() {
        titlePanel = new JPanel();
        inputPanel = new JPanel();
        questionPanel = new JPanel();
        webPanel = new JPanel();
        titleLabel = new JLabel();
        inputText = new JTextArea();
        submitButton = new JButton();
        questionLabel = new JLabel();
        questionScroller = new JScrollPane();
        timeElapsedPanel = new JPanel();
        numClicksPanel = new JPanel();
        timeLeftLabel = new JLabel();

        getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));

        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                exitForm(evt);
            }
        });
        
        
        // The screen size is read once here. The browser takes the top three quarters and this
        // window the rest. For a 1080-pixel screen, the browser is 810 high and the window sits at
        // y=810 with a height of 270.
        Dimension screenSize = this.getToolkit().getScreenSize();
        width = screenSize.width;
        height = screenSize.height;
        
        titleLabel.setText("Loading");
        titleLabel.setForeground(Color.black);
        titleLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 18));
        titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
        titlePanel.add(titleLabel);
        titlePanel.setMaximumSize(new Dimension(20000,60));
        
        JPanel directionsPanel = new JPanel();
        directionsPanel.setMaximumSize(new Dimension(20000, 50));
        JLabel directions1 = new JLabel("Answer the following question by searching the web");
        directions1.setFont(new java.awt.Font("Book Antiqua",java.awt.Font.PLAIN,16));
        directionsPanel.add(directions1);

        questionLabel.setFont(new java.awt.Font("Book Antiqua",java.awt.Font.BOLD,16));
        
        questionScroller.setMaximumSize(new Dimension(20000,60));
        questionScroller.setViewportView(questionPanel);
        
        questionPanel.add(questionLabel);
        
        getContentPane().add(questionScroller);
        
        JPanel topPanel = new JPanel();
        topPanel.setLayout(new GridLayout(1,3));
        JLabel directions2 =  new JLabel("Enter your response here, then click the submit button");
        directions2.setFont(new java.awt.Font("Book Antiqua", java.awt.Font.PLAIN, 16));
        directions2.setHorizontalAlignment(SwingConstants.CENTER);
        
        
        createBrowserButton = new JButton("Open New Browser");
        createBrowserButton.addActionListener(new ActionListener(){
                	public void actionPerformed(ActionEvent evt){
	                	// Restarts the browser with the same geometry. It relies on browser and
	                	// browserHeight, which constructLayout sets before it enables this button.
	                	browser.closeBrowser();
	                	browser.startBrowser(0,0,width,browserHeight, singlePlayerTest);
                	}
                });
        
        // Stays disabled until constructLayout has created the browser.
        createBrowserButton.setEnabled(false);
        JPanel createBrowserPanel = new JPanel();
        createBrowserPanel.add(createBrowserButton);
        
        timeElapsedPanel.setLayout(new GridLayout(0,1));
        numClicksLabel = new JLabel("Number of Clicks: 0");
        numClicksLabel.setHorizontalAlignment(SwingConstants.CENTER);
        // time is still 0 here, so both labels start at 0.
        timeElapsedLabel = new JLabel("Time (Seconds) Elapsed: " + time);
        timeElapsedLabel.setHorizontalAlignment(SwingConstants.CENTER);
        timeLeftLabel = new JLabel("Time (Seconds) Remaining: " + time);
        timeLeftLabel.setHorizontalAlignment(SwingConstants.CENTER);
        
        topPanel.add(numClicksPanel);
        topPanel.add(directions2);
        topPanel.add(timeElapsedPanel);
        topPanel.setMinimumSize(new Dimension(800,50));
        
        getContentPane().add(topPanel);
        
        inputPanel.setMinimumSize(new Dimension(800,50));
        inputPanel.setPreferredSize(new Dimension(800,50));
        inputPanel.add(createBrowserPanel);
        inputText.setPreferredSize(new Dimension(650, 30));
        inputText.setMinimumSize(new Dimension(650, 30));
        inputPanel.add(inputText);
        submitButton.setText("Submit Response");
        submitButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                sendResponse(false);  //Normal submission
            }
        });
        
        inputPanel.add(submitButton);
        
        getContentPane().add(inputPanel);

        pack();
        centerOnScreen();
    }

    /**
     * Called from the submit button with false, or from the timer thread with true once timeLeft
     * reaches 0. It disables both buttons, stops the tick and click polling, and closes the
     * browser before it reports.
     */
    private void sendResponse(boolean timeExpired){
    	submitButton.setEnabled(false);
    	createBrowserButton.setEnabled(false);
    	// Cancelling from inside a running TimerTask is allowed; the current tick finishes and no
    	// more run.
    	timer.cancel();
    	checkClicks = false;
    	browser.closeBrowser();
    	Information info = new Information();
    	if(!timeExpired){
    		info.addInfo("response", inputText.getText());
    		info.addInfo("numClicks", "" + browser.getNumClicks());
    		info.addInfo("time", "" + time);
    		//Standard
    		info.addInfo("responseType", "normal");
    		//Pop-up message
    		JOptionPane.showMessageDialog(null, "<html>Thank you for your answer, please click OK to proceed.</html>", "Round Complete", JOptionPane.ERROR_MESSAGE);
    	}else{
    		// An expiry report carries only its type, with no answer, click count or time.
    		info.addInfo("responseType", "expired");
    		//Pop-up message
    		JOptionPane.showMessageDialog(null, "<html>You have run out of time to complete this state. Press the OK<br>" +
    				"button to proceed to the next state. Thank you!</html>", "Round Complete", JOptionPane.ERROR_MESSAGE);
    	}
        send(info);  //Send the query results
    	// The count is reset after it has been read into the report, so the next question starts
    	// from zero.
    	browser.resetNumClicks();
    }
    
    /** Exit the Application */
    private void exitForm(java.awt.event.WindowEvent evt) {
        // Closing the window ends the whole JVM, not just this frame.
        System.exit(0);
    }

	@Override
	public void close(){
		

	}

	@Override
	protected void constructLayout(Information info,
			final ClientData clientData) {
		// If anything in this block throws, the exception is logged and notifyEndConstruction is
		// skipped, so respond keeps waiting.
		try{
			log.debug("Constructing layout...");
			submitButton.setEnabled(false);
			checkClicks = false;
			titleLabel.setText(clientData.getName());
	    	final boolean debugInfo = (Boolean)info.getInfo("debug");
	    	singlePlayerTest = info.getBooleanInfo("singlePlayerTest");
	    	commandLine = (String)info.getInfo("commandLine");
	    	libPath = (String)info.getInfo("libPath");
	    	log.debug("Retrieved information from server request to construct layout");
	    	time = 0;
	    	timeElapsedLabel.setText("Time (Seconds) Elapsed: " + time);
			// One Browser is kept and reused across rounds; only the command line is refreshed
			// each time.
			if (browser == null)
				browser = new Browser(libPath);
			browser.setCommandLine(commandLine);
			log.debug("Created initial browser in client layout construction");
			inputText.setText("");

			Runnable doUpdate = new Runnable(){
				public void run(){
					log.debug("Running GUI construction swing code");
					numClicksPanel.removeAll();
					timeElapsedPanel.removeAll();
					// The debug flag decides whether the click count and elapsed time are shown;
					// the remaining time is always shown. The panels are emptied first so repeated
					// calls do not add the labels twice.
					if(debugInfo)
						numClicksPanel.add(numClicksLabel);
					if(debugInfo)
						timeElapsedPanel.add(timeElapsedLabel);
					timeElapsedPanel.add(timeLeftLabel);

					questionLabel.setText("Initializing");
					pack();
					

					// height/4 is already integer division, so floor changes nothing. For example,
					// 1080 gives 270 and guiY gives 810.
					int guiHeight = (int)Math.floor(height/4);
					
					int guiY = (int)Math.floor(3*height/4);
					setLocation(0,guiY);
					setSize(width, guiHeight);
					
					validate();
					repaint();
					log.debug("Finished GUI construction swing code");
				}
			};
			
			// This blocks until the window is sized, so waiters are released only after the layout
			// is in place. invokeAndWait must be called off the event thread.
			SwingUtilities.invokeAndWait(doUpdate);
	    	

	    	createBrowserButton.setEnabled(true);
	    	browserHeight = (int)Math.floor(3*height/4);
	    	log.debug("Finished constructing layout -- telling waiting threads to proceed");
	    	// Releases any respond call blocked in waitForConstruction.
	    	notifyEndConstruction();
			repaint();
		}catch(Exception e){
			log.error("Failed to construct layout in webcampaign", e);
			e.printStackTrace();
		}
	}

	@Override
	protected void constructWaitingLayout(Information info) {
		validate();
		repaint();
	}

	@Override
	public void initialize() {
		// Resets the gate so that messages wait for a fresh constructLayout.
		constructedLayout = false;
		setVisible(true);

	}
	
	private synchronized void notifyEndConstruction(){
		constructedLayout = true;
		// Wakes every thread waiting on this monitor in waitForConstruction.
		this.notifyAll();
	}
	
	private synchronized void waitForConstruction(){
		try{
			log.debug("Waiting for GUI construction to finish before processing message");
			// The loop re-checks the flag, so a wakeup before construction ends just waits again.
			while(!constructedLayout){
				this.wait();
			}
			log.debug("Proceeding with message processing -- GUI construction finished");
		}catch(Exception e){
			log.error("Error while waiting for GUI construction to finish", e);
		}
	}

	@Override
	public void respond(Object obj) {
		try{
			log.debug("Received a WebCampaign asynchronous message");
			waitForConstruction();
			
			// Stops any polling thread left from the previous question before a new one is
			// started.
			checkClicks = false;
			Information info = (Information)obj; 
			final String query  = (String)info.getInfo("query");
			final String homepage = (String)info.getInfo("homepage");
			String finishedMessage = (String)info.getInfo("finishedMessage");
			String resetTimer = (String)info.getInfo("newState");
			log.debug("Retrieved infromation from WebCampaign asynchronous message");
			// A finish message ends the session view: it shows the text and returns without
			// starting a browser, clicks or timer.
			if(finishedMessage != null){
				log.debug("Displaying the finish message...");
				JOptionPane.showMessageDialog(null, finishedMessage, "Complete", JOptionPane.ERROR_MESSAGE);
				submitButton.setEnabled(false);
				questionLabel.setText(finishedMessage);
				log.debug("Displayed the finish message");
				return;
			}
			
			if(resetTimer != null && resetTimer.equals("true")){	
				log.debug("Resetting the WebCampaign client timer");
				// The server's "time" value must be a Long for this unboxing cast.
				timeLeft = (Long)info.getInfo("time");
			}
			time = 0;
			timeElapsedLabel.setText("Time (Seconds) Elapsed: " + time);
			
			if (browser == null){
				log.debug("Instantiating a new browser for the current question...");
				browser = new Browser(libPath);
				log.debug("Instantiated new browser");
			}
			
			browser.setHomePage(homepage);
			log.debug("Set browser homepage to " + homepage);
			inputText.setText("");
			
			Runnable doUpdate = new Runnable(){
				public void run(){
					log.debug("Performing GUI swing operations to display next question");
					questionLabel.setText(query);
					pack();
					int guiHeight = (int)Math.floor(height/4);
					int guiY = (int)Math.floor(3*height/4);
					setLocation(0,guiY);
					setSize(width, guiHeight);
					validate();
					repaint();
					log.debug("Finished the GUI swing operations");
				}
			};
			// Unlike constructLayout, this does not wait, so the browser launch below proceeds
			// while the question label updates.
			SwingUtilities.invokeLater(doUpdate);
			
			Runnable clicker = new Runnable(){
				public void run(){
					try{
						log.debug("Started the click-counting process");
						// Polls once a second and writes the browser's click count to the label.
						// This runs off the event thread.
						while(checkClicks){
							Thread.sleep(1000);
							numClicksLabel.setText("Number of Clicks: " + browser.updateNumClicks());
						}
					}catch(Exception e){
						log.error("Failure while checking for number of clicks", e);
					}
				}
			};
			// The thread is created here but started only if the browser launches.
			Thread clickThread = new Thread(clicker);	
			log.debug("Finished creating the click counter thread");
	    	browserHeight = (int)Math.floor(3*height/4);
			browser.resetNumClicks();
			log.info("Homepage is: " + homepage + " for partner number: " + partnerNum);
			// A failed launch is treated as corrupt data. It sends a resend request and returns
			// before the click thread or timer starts, leaving the buttons as they were.
			if (!browser.startBrowser(0,0,width,browserHeight, singlePlayerTest)){
				log.warn("Data was corrupt -- asking server for a resend");
				Information resend = new Information();
				resend.addInfo("responseType", "resend");
				send(resend);
				log.debug("Send request for a resend to server");
				return;
			}

			// The flag must be set before start, or the polling loop would exit at once.
			checkClicks  = true;
			clickThread.start();
			
			timer = new Timer();
			TimerTask task = new TimerTask(){
					public void run(){
						// Runs on the Timer's own thread. Expiry fires only when timeLeft hits
						// exactly 0; for example, a timeLeft of 120 sends the expired report on
						// the 120th tick.
						time += 1;
						timeLeft -= 1;
						timeElapsedLabel.setText("Time (Seconds) Elapsed: " + time);
						timeLeftLabel.setText("Time (Seconds) Remaining: " + timeLeft);
						if(timeLeft == 0)
							sendResponse(true);  //Time expired submission
					}
			};
			// The first tick comes one second after scheduling, then one every second.
			timer.schedule(task, 1000, 1000);
			submitButton.setEnabled(true);
			createBrowserButton.setEnabled(true);
			repaint();
			log.debug("Finished processing WebCampaign asynchronous message");
		}catch(Exception e){
			log.error("Error when responding to a server message", e);
			e.printStackTrace();
		}
	}

	@Override
	public void testingProcedures() {

	}

	/**
	 * Sends the same resend request that respond sends when the browser fails to start.
	 */
	@Override
	public void reauthenticate() {
		Information resend = new Information();
    	resend.addInfo("responseType", "resend");
    	send(resend);

	}
	
	/**
	 * A static log4j Category shared by all instances.
	 */
	public static Category log = Category.getInstance(WebCampaignGUI.class);

}
