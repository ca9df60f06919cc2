/*
 * Provides the Swing main window of the multistage server: a menu bar, a client monitor with one
 * row per client, a logging pane beside a column of command buttons, and an info strip. User
 * actions become commands in guiOutput: a string tag, sometimes followed by payload objects that
 * the reader must take in the same order. Server-side code calls the public setters (setConnected,
 * updateClientStatus, setReadyForNextGame, setFinished and others), which queue widget changes on
 * the Swing event thread. The buttonToId table links each row's widgets to its client id. The
 * clientsNotReady and numFinished counters decide when a round or match has ended. A session
 * normally runs: set players, authenticate (rows are built by formClientData), load parameters,
 * pick an output file, then start.
 */
package edu.taldetor.ssel.multistage.server.interfaces;

import edu.taldetor.ssel.multistage.server.control.ServerControl;
import edu.taldetor.ssel.multistage.server.control.ServerVariables;
import edu.taldetor.ssel.multistage.server.data.Parameters;
import edu.taldetor.ssel.multistage.server.util.InvalidParameterException;
import edu.taldetor.ssel.multistage.shared.data.ClientData;
import edu.taldetor.ssel.multistage.shared.network.MSConstants;
import edu.taldetor.ssel.multistage.shared.network.Mailbox;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.log4j.Category;

/**
 * ServerGUI is the main window of the Multistage Server.  It includes four
 * parts: the menu bar, the client monitor, the action buttons, and the logging
 * monitor.
 *
 */
public class ServerGUI extends javax.swing.JFrame {
    private JPanel ClientMonitor;
    private JPanel ClientTitlePanel;
    private JLabel ClientLabel;
    private JPanel ClientBlankFiller;
    private JPanel ClientHolder;
    private JPanel ClientNamesPanel;
    private JLabel NameLabel;
    private JLabel StatusLabel;
    private JLabel ActionLabel;
    private JLabel Information;
    private JScrollPane ClientScroller;
    private javax.swing.JPanel ClientDataPanel;
    private JPanel BlankFiller;
    private JPanel LogActionSplitter;
    private JPanel SplitterBlankFiller;
    private JPanel ActionButtons;
    private JLabel CommandsLabel;
    private JButton NextRoundButton;
    private JButton OutputSetButton;
    private JButton AuthenticateButton;
    private JButton DisconnectButton;
    private JPanel BlankTableCell;
    private JButton MessageButton;
    private JPanel SplitterSecondFiller;
    private JButton SetPlayersButton;
    private JButton ReadParamsButton;
    private JButton StartGameButton;
    private JPanel InfoPane;
    private JLabel NumPlayersLabel;
    private JLabel ParamFileLabel;
    private JLabel OutputPathLabel;
    private JMenuBar MenuBar;
    private JMenu Options;
    private JMenuItem ExitMenuItem;
    private JCheckBoxMenuItem FilterNetMessagesBox;
    private JMenu SetupMenu;
    private JMenu LoggingMenu;
    private JMenuItem OutputMenuItem;
    private JMenuItem NumPlayersMenuItem;
    private JMenuItem PersistFileMenuItem;
    private JMenuItem ParamFileMenuItem;
    private JCheckBoxMenuItem FilterClientMessagesBox;
    private JMenuItem LogFileMenuItem;
    private JButton GlobalHistoryButton;
    private JMenu ActionMenu;
    private JMenuItem ForceOutputMenuItem;
    private JMenuItem ForceNextMenuItem;
    private JMenuItem ForceReauthMenuItem;
    private JMenuItem SendMessageMenuItem;
    private JMenuItem AuthMenuItem;
    private JMenuItem StartMenuItem;
    private JMenuItem DisconnectMenuItem;
    private JMenuItem ResetClientsMenuItem;
    private JMenuItem ShowHistoryMenuItem;
    private JCheckBoxMenuItem AutoRoundProceedBox;
    private JCheckBoxMenuItem AutoMatchProceedBox;
    private JCheckBoxMenuItem LocationInfoBox;
    private JMenuItem GameDelayMenuItem;
    private JMenuItem ParamVerifyMenuItem;
    private JLabel ClientMatchLabel;
    private javax.swing.JPanel ClientMatchPanel;
    private JMenuItem AbortMatchMenuItem;
    private JMenuItem AbortRoundMenuItem;
    private JCheckBoxMenuItem ParamVerificationBox;
    private JMenuItem ParamViewMenuItem;
    /**
     * Player count typed by the user or pushed in through setNumPlayers. It starts at 0. formCData
     * builds exactly this many rows, and AuthenticateButtonAction refuses to run while it is below
     * 1.
     */
    private int numPlayers;
    /**
     * Client list indexed by client id. It is re-read from ServerVariables.clients in formCData
     * and in most update methods, so clients.get(id) and loops over clients.size() assume the ids
     * run 0 to size-1.
     */
    private Vector clients;
	private Mailbox guiInput;
    /**
     * Outgoing command channel. Each command starts with a string tag, and some tags are followed
     * by further deposits, for example "parameters", then the File, then the Parameters object.
     * Those extra objects must stay in this order.
     */
    private Mailbox guiOutput;
    /**
     * Log display on the left of the lower row. It is created in initComponents, and the filter
     * and location-info handlers call its setDisplay methods directly.
     */
    private LoggingMonitor logMonitor;
    
    /** Default Constructor
     */
    public ServerGUI() {
    }
    
    /**
     * Constructor that expects the input and output mailboxes as parameters
     * so the GUI can respond to client messages and also send messages
     * @param guiInput
     * @param guiOutput
     */
    public ServerGUI(Mailbox guiInput, Mailbox guiOutput) {
    	// The timer and numPlayers must be set before initComponents, because the info label is
    	// built from numPlayers ("Number of Players: 0"). setSize must come before centerOnScreen,
    	// which positions the window from getSize().
    	this.guiInput = guiInput;
        this.guiOutput = guiOutput;
        timer = new Timer();
        numPlayers = 0;      
        setSize(1100,800);
        initComponents();
        centerOnScreen();
        setVisible(true);
	}
    
    
    /**
     * Initializes and constructs each part of the GUI.  Customizable but not
     * reassignable.
     */
    private void initComponents () {
        // Creates every widget first and then wires and places them. The content pane stacks three
        // blocks vertically: the client monitor, then the log/command row, then the info strip.
        // The menu bar is attached separately.
        setTitle("Multistage Server Controller");
        ClientMonitor = new JPanel();
        ClientTitlePanel = new JPanel();
        ClientLabel = new JLabel();
        ClientBlankFiller = new JPanel();
        ClientHolder = new JPanel();
        ClientNamesPanel = new JPanel();
        NameLabel = new JLabel();
        StatusLabel = new JLabel();
        ActionLabel = new JLabel();
        Information = new JLabel();
        ClientScroller = new JScrollPane();
        ClientDataPanel = new JPanel();
        BlankFiller = new JPanel();
        LogActionSplitter = new JPanel();
        SplitterBlankFiller = new JPanel();
        ActionButtons = new JPanel();
        CommandsLabel = new JLabel();
        NextRoundButton = new JButton();
        OutputSetButton = new JButton();
        AuthenticateButton = new JButton();
        DisconnectButton = new JButton();
        MessageButton = new JButton();
        BlankTableCell = new JPanel();
        SplitterSecondFiller = new JPanel();
        SetPlayersButton = new JButton();
        ReadParamsButton = new JButton();
        StartGameButton = new JButton();
        InfoPane = new JPanel();
        ParamFileLabel = new JLabel();
        NumPlayersLabel = new JLabel();
        OutputPathLabel = new JLabel();
        GlobalHistoryButton = new JButton();
        MenuBar = new JMenuBar();
        Options = new JMenu();
        SetupMenu = new JMenu();
        ActionMenu = new JMenu();
        LoggingMenu = new JMenu();
        ExitMenuItem = new JMenuItem();
        FilterNetMessagesBox = new JCheckBoxMenuItem();
        OutputMenuItem = new JMenuItem();
        NumPlayersMenuItem = new JMenuItem();
        PersistFileMenuItem = new JMenuItem();
        ParamFileMenuItem = new JMenuItem();
        FilterClientMessagesBox = new JCheckBoxMenuItem();
        LogFileMenuItem = new JMenuItem();
        ForceOutputMenuItem = new JMenuItem();
        ForceNextMenuItem = new JMenuItem();
        ForceReauthMenuItem = new JMenuItem();
        SendMessageMenuItem = new JMenuItem();
        AuthMenuItem = new JMenuItem();
        StartMenuItem = new JMenuItem();
        DisconnectMenuItem = new JMenuItem();
        ShowHistoryMenuItem = new JMenuItem();
        AutoRoundProceedBox = new JCheckBoxMenuItem();
        AutoMatchProceedBox = new JCheckBoxMenuItem();
        LocationInfoBox = new JCheckBoxMenuItem();
        GameDelayMenuItem = new JMenuItem();
        ParamVerifyMenuItem = new JMenuItem();
        AbortRoundMenuItem = new JMenuItem();
        AbortMatchMenuItem = new JMenuItem();
        ParamVerificationBox = new JCheckBoxMenuItem();
        ParamViewMenuItem = new JMenuItem();
        ResetClientsMenuItem = new JMenuItem();

        getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
        // Closing the window ends the whole JVM through exitForm, not just this frame.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                exitForm(evt);
            }
        });

        Options.setText("File");

        // Labelled "Open Parameter Verifier". It opens a ParamView through showParamViewer, which
        // shows the loaded parameter file if one has been chosen.
        ParamViewMenuItem.setText("Open Parameter Verifier");
        ParamViewMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                showParamViewer();
            }
        });
        Options.add(ParamViewMenuItem);
        
        // Labelled "Open Parameter Generator". It opens an empty ParamGUI editor because no file
        // is passed.
        ParamVerifyMenuItem.setText("Open Parameter Generator");
        ParamVerifyMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                showParamGUI(null);
            }
        });
        Options.add(ParamVerifyMenuItem);
        
        ExitMenuItem.setText("Exit");
        ExitMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ExitMenuItemAction(evt);
            }
        });
        Options.add(ExitMenuItem);

        SetupMenu.setText("Setup");

        // These two check boxes are read in NextRoundMatch, processRoundEnd and processMatchEnd.
        // When checked, the next round or next match is scheduled automatically after
        // ServerVariables.gameDelay, instead of waiting for a click on the Next Round button.
        AutoRoundProceedBox.setText("Auto Advance Rounds");
        SetupMenu.add(AutoRoundProceedBox);
        
        AutoMatchProceedBox.setText("Auto Advance Matches");
        SetupMenu.add(AutoMatchProceedBox);
        
        // Checked by default. While checked, ReadParamsButtonAction loads files through ParamView
        // instead of constructing Parameters directly.
        ParamVerificationBox.setText("Enable Parameter Verification");
        ParamVerificationBox.setSelected(true);
        SetupMenu.add(ParamVerificationBox);
        
        GameDelayMenuItem.setText("Set Auto Advance Delay");
        GameDelayMenuItem.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent evt) {
        		GameDelayMenuItemAction(evt);
        	}
        });
        SetupMenu.add(GameDelayMenuItem);
        
        // The menu item and SetPlayersButton share a handler. The same pairing holds for parameter
        // loading, output selection, authentication, start, messaging, history and disconnect, so
        // changes to a handler affect both controls.
        NumPlayersMenuItem.setText("Set Number of Players");
        NumPlayersMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                SetPlayersButtonAction(evt);
            }
        });
        SetupMenu.add(NumPlayersMenuItem);

        ParamFileMenuItem.setText("Load Parameter File");
        ParamFileMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ReadParamsButtonAction(evt);
            }
        });
        SetupMenu.add(ParamFileMenuItem);

        OutputMenuItem.setText("Set Output File");
        OutputMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                SetOutputAction(evt);
            }
        });
        SetupMenu.add(OutputMenuItem);

        PersistFileMenuItem.setText("Set Persistence File");
        PersistFileMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                SetPersistenceFileAction(evt);
            }
        });
        SetupMenu.add(PersistFileMenuItem);

        ActionMenu.setText("Actions");

        AuthMenuItem.setText("Authenticate Clients");
        AuthMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
            	AuthenticateButtonAction(evt);
            }
        });
        ActionMenu.add(AuthMenuItem);

        StartMenuItem.setText("Start Game");
        StartMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                StartGameButtonAction(evt);
            }
        });
        // The game-phase menu items start disabled. AuthenticateButtonAction and
        // StartGameButtonAction enable them in stages, and disconnectUpdate turns them back off.
        StartMenuItem.setEnabled(false);
        ActionMenu.add(StartMenuItem);

        SendMessageMenuItem.setText("Send Message");
        SendMessageMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                MessageButtonAction(evt);
            }
        });
        SendMessageMenuItem.setEnabled(false);
        ActionMenu.add(SendMessageMenuItem);

        ShowHistoryMenuItem.setText("Display History");
        ShowHistoryMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                GlobalHistoryAction(evt);
            }
        });
        ShowHistoryMenuItem.setEnabled(false);
        ActionMenu.add(ShowHistoryMenuItem);
        
        AbortRoundMenuItem.setText("Abort Round");
        AbortRoundMenuItem.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent evt) {
        		AbortRoundAction(evt);
        	}
        });
        AbortRoundMenuItem.setEnabled(false);
        ActionMenu.add(AbortRoundMenuItem);
        
        AbortMatchMenuItem.setText("Abort Match");
        AbortMatchMenuItem.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent evt) {
        		AbortMatchAction(evt);
        	}
        });
        AbortMatchMenuItem.setEnabled(false);
        ActionMenu.add(AbortMatchMenuItem);

        ForceOutputMenuItem.setText("Force Output");
        ForceOutputMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ForceOutput(evt);
            }
        });
        ForceOutputMenuItem.setEnabled(false);
        ActionMenu.add(ForceOutputMenuItem);

        ForceNextMenuItem.setText("Force Next Round");
        ForceNextMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ForceNextGameAction(evt);
            }
        });
        ForceNextMenuItem.setEnabled(false);
        ActionMenu.add(ForceNextMenuItem);

        ForceReauthMenuItem.setText("Force Reauthentication");
        ForceReauthMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ForceReauthAction(evt);
            }
        });
        ForceReauthMenuItem.setEnabled(false);
        ActionMenu.add(ForceReauthMenuItem);
        
        ResetClientsMenuItem.setText("Reset Clients");
        ResetClientsMenuItem.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent evt) {
        		ResetClientsAction(evt);
        	}
        });
        ResetClientsMenuItem.setEnabled(false);
        ActionMenu.add(ResetClientsMenuItem);

        DisconnectMenuItem.setText("Disconnect Server");
        DisconnectMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                DisconnectButtonAction(evt);
            }
        });
        DisconnectMenuItem.setEnabled(false);
        ActionMenu.add(DisconnectMenuItem);

        LoggingMenu.setText("Logging");
        
        LocationInfoBox.setText("Show Location Info");
        LocationInfoBox.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent evt) {
        		LocationInfoAction(evt);
        	}
        });
        LoggingMenu.add(LocationInfoBox);

        // When checked, this hides network messages in the log monitor; when unchecked, it shows
        // them. The box stays disabled until "Show Location Info" is checked, see
        // LocationInfoAction.
        FilterNetMessagesBox.setText("Filter Network Messages");
        FilterNetMessagesBox.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                if (FilterNetMessagesBox.isSelected()) {
                	logMonitor.setDisplayNetworkLog(false);
                } else {
                	logMonitor.setDisplayNetworkLog(true);
                }
            }
        });
        LoggingMenu.add(FilterNetMessagesBox);
        FilterNetMessagesBox.setEnabled(false);

        FilterClientMessagesBox.setText("Filter Client Messages");
        FilterClientMessagesBox.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                if (FilterClientMessagesBox.isSelected()) {
                	logMonitor.setDisplayClientLog(false);
                } else {
                	logMonitor.setDisplayClientLog(true);
                }
            }
        });
        LoggingMenu.add(FilterClientMessagesBox);
        FilterClientMessagesBox.setEnabled(false);

        LogFileMenuItem.setText("Log to File");
        LoggingMenu.add(LogFileMenuItem);

        MenuBar.add(Options);
        MenuBar.add(SetupMenu);
        MenuBar.add(ActionMenu);
        MenuBar.add(LoggingMenu);

        setJMenuBar(MenuBar);
        
        // The 32767 preferred size makes this panel ask for as much space as possible, so the
        // vertical BoxLayout gives the client monitor most of the window height.
        ClientMonitor.setLayout(new BoxLayout(ClientMonitor, BoxLayout.Y_AXIS));
        ClientMonitor.setPreferredSize(new java.awt.Dimension(32767, 32767));

        ClientTitlePanel.setLayout(new BoxLayout(ClientTitlePanel, BoxLayout.X_AXIS));
        
        ClientLabel.setText("Client Monitor");
        ClientLabel.setForeground(new java.awt.Color(0, 51, 51));
        ClientLabel.setFont(new java.awt.Font("Lucida Console", Font.PLAIN, 18));
        ClientTitlePanel.add(ClientLabel);

        ClientMonitor.add(ClientTitlePanel);
        
        ClientMatchPanel = new javax.swing.JPanel();
        ClientMatchPanel.setMaximumSize(new java.awt.Dimension(32767, 40));
        ClientMatchLabel = new JLabel();
        ClientMatchLabel.setText("No Experiment Running");
        ClientMatchLabel.setFont(new java.awt.Font("Book Antiqua", Font.BOLD, 16));
        ClientMatchLabel.setForeground(new java.awt.Color(40, 40, 200));
        ClientMatchLabel.setHorizontalAlignment(SwingConstants.CENTER);
        ClientMatchPanel.add(ClientMatchLabel);

        ClientMonitor.add(ClientMatchPanel);

        ClientHolder.setLayout(new BoxLayout(ClientHolder, BoxLayout.Y_AXIS));
        ClientHolder.setPreferredSize(new java.awt.Dimension(32767, 5000));

        // Because the row count is non-zero, GridLayout ignores the column argument. The four
        // header labels therefore get four equal columns, matching the four cells of each client
        // row built in formCData.
        ClientNamesPanel.setLayout(new GridLayout(1, 6, 0, 5));

        NameLabel.setVerticalAlignment(SwingConstants.TOP);
        NameLabel.setText("Name ");
        NameLabel.setForeground(java.awt.Color.black);
        NameLabel.setHorizontalAlignment(SwingConstants.CENTER);
        NameLabel.setFont(new java.awt.Font("Book Antiqua", Font.BOLD, 14));
        ClientNamesPanel.add(NameLabel);
        
        StatusLabel.setVerticalAlignment(SwingConstants.TOP);
        StatusLabel.setText("Status    ");
        StatusLabel.setForeground(java.awt.Color.black);
        StatusLabel.setHorizontalAlignment(SwingConstants.CENTER);
        StatusLabel.setFont(new java.awt.Font("Book Antiqua", Font.BOLD, 14));
        ClientNamesPanel.add(StatusLabel);

        ActionLabel.setVerticalAlignment(SwingConstants.TOP);
        ActionLabel.setText("Actions       ");
        ActionLabel.setForeground(java.awt.Color.black);
        ActionLabel.setHorizontalAlignment(SwingConstants.CENTER);
        ActionLabel.setFont(new java.awt.Font("Book Antiqua", Font.BOLD, 14));
        ClientNamesPanel.add(ActionLabel);
        
        Information.setVerticalAlignment(SwingConstants.TOP);
        Information.setText("Information       ");
        Information.setForeground(java.awt.Color.black);
        Information.setHorizontalAlignment(SwingConstants.CENTER);
        Information.setFont(new java.awt.Font("Book Antiqua", Font.BOLD, 14));
        ClientNamesPanel.add(Information);

        ClientHolder.add(ClientNamesPanel);
        
        // The vertical scrollbar is always shown so the width does not jump as rows are added.
        // Horizontal scrolling is off, so rows must fit the viewport width.
        ClientScroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        ClientScroller.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        ClientScroller.setPreferredSize(new java.awt.Dimension(32767, 32767));
        ClientDataPanel.setBackground(java.awt.Color.white);
        ClientScroller.setViewportView(ClientDataPanel);

        ClientHolder.add(ClientScroller);

        ClientMonitor.add(ClientHolder);
        
        getContentPane().add(ClientMonitor);

        LogActionSplitter.setLayout(new BoxLayout(LogActionSplitter, BoxLayout.X_AXIS));

        // The filter check box listeners dereference logMonitor, so it has to exist before any
        // menu event can arrive; creating it here satisfies that.
        logMonitor = new LoggingMonitor();
        LogActionSplitter.add(logMonitor);
        
        SplitterBlankFiller.setPreferredSize(new java.awt.Dimension(3000, 10));
        LogActionSplitter.add(SplitterBlankFiller);
        
        // Eleven rows in a single column: the Commands label, nine buttons and one blank cell.
        // Adding or removing a button means adjusting this count.
        ActionButtons.setLayout(new GridLayout(11, 0));
        ActionButtons.setPreferredSize(new Dimension(1200,135));
        
        CommandsLabel.setVerticalAlignment(SwingConstants.TOP);
        CommandsLabel.setText("Commands");
        CommandsLabel.setForeground(new java.awt.Color(0, 51, 51));
        CommandsLabel.setHorizontalAlignment(SwingConstants.CENTER);
        CommandsLabel.setFont(new java.awt.Font("Lucida Console", Font.PLAIN, 18));
        CommandsLabel.setHorizontalTextPosition(SwingConstants.CENTER);
        ActionButtons.add(CommandsLabel);
        
        StartGameButton.setText("Start Game");
        StartGameButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                StartGameButtonAction(evt);
            }
        });
        StartGameButton.setEnabled(false);
        ActionButtons.add(StartGameButton);

        NextRoundButton.setText("Next Round");
        NextRoundButton.setEnabled(false);
        NextRoundButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                NextRoundButtonAction(evt);
            }
        });
        ActionButtons.add(NextRoundButton);

        MessageButton.setText("Send Message");
        MessageButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                MessageButtonAction(evt);
            }
        });
        MessageButton.setEnabled(false);
        ActionButtons.add(MessageButton);
        
        GlobalHistoryButton.setText("Display History");
        GlobalHistoryButton.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent evt) {
        		GlobalHistoryAction(evt);
        	}
        });
        GlobalHistoryButton.setEnabled(false);
        ActionButtons.add(GlobalHistoryButton);
        
        OutputSetButton.setText("Set Output File");
        OutputSetButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                SetOutputAction(evt);
            }
        });
        ActionButtons.add(OutputSetButton);

        ReadParamsButton.setText("Load Parameters File");
        ReadParamsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ReadParamsButtonAction(evt);
            }
        });
        ActionButtons.add(ReadParamsButton);
        
        SetPlayersButton.setText("Set Number of Players");
        SetPlayersButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                SetPlayersButtonAction(evt);
            }
        });
        ActionButtons.add(SetPlayersButton);

        AuthenticateButton.setText("Authenticate Clients");
        AuthenticateButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                AuthenticateButtonAction(evt);
            }
        });
        ActionButtons.add(AuthenticateButton);

        DisconnectButton.setText("Disconnect Server");
        DisconnectButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                DisconnectButtonAction(evt);
            }
        });
        DisconnectButton.setEnabled(false);
        ActionButtons.add(DisconnectButton);
        
        ActionButtons.add(BlankTableCell);

        LogActionSplitter.add(ActionButtons);
        
        SplitterSecondFiller.setPreferredSize(new Dimension(3000,10));
        LogActionSplitter.add(SplitterSecondFiller);

        getContentPane().add(LogActionSplitter);

        InfoPane.setLayout(new GridLayout(1, 3));
        
        // Shows the initial value, 0. Later changes arrive through setNumPlayers.
        NumPlayersLabel.setText("Number of Players: "+numPlayers);
        NumPlayersLabel.setForeground(java.awt.Color.black);
        NumPlayersLabel.setFont(new java.awt.Font("Book Antiqua", Font.BOLD, 14));
        NumPlayersLabel.setHorizontalAlignment(SwingConstants.CENTER);
        InfoPane.add(NumPlayersLabel);

        ParamFileLabel.setText("Parameters File: None Selected");
        ParamFileLabel.setForeground(java.awt.Color.black);
        ParamFileLabel.setFont(new java.awt.Font("Book Antiqua", Font.BOLD, 14));
        ParamFileLabel.setHorizontalAlignment(SwingConstants.CENTER);
        InfoPane.add(ParamFileLabel);

        OutputPathLabel.setText("Output File: None Selected");
        OutputPathLabel.setForeground(java.awt.Color.black);
        OutputPathLabel.setFont(new java.awt.Font("Book Antiqua", Font.BOLD, 14));
        OutputPathLabel.setHorizontalAlignment(SwingConstants.CENTER);
        InfoPane.add(OutputPathLabel);
        
        getContentPane().add(InfoPane);
    }
    
    /** Exits the Application */
    private void exitForm(java.awt.event.WindowEvent evt) {
        // Terminates the JVM immediately. Nothing is sent through guiOutput first.
        System.exit(0);
    }
    
    /** What happens when StartGame is clicked */
    private void StartGameButtonAction(java.awt.event.ActionEvent evt) {
        // The checks run in a fixed order and only the first failure is reported: a parameter
        // file, an output file, authenticationDone (set by formCData), a non-zero groupLCM, and
        // then the client count being a multiple of groupLCM. For example, 10 clients with
        // groupLCM 4 leaves a remainder of 2 and is refused, while 12 clients passes and sends
        // "start".
        try {
            if(paramsFile == null) {
                JOptionPane.showMessageDialog(null,"Please load a parameter file before starting the game", "Start Game Error", JOptionPane.ERROR_MESSAGE);
            } else
                if (outputFile == null) {
            	    JOptionPane.showMessageDialog(null,"Please select an output file before starting the game", "Start Game Error", JOptionPane.ERROR_MESSAGE);
            } else
                if (!authenticationDone) {
                    JOptionPane.showMessageDialog(null,"Please wait for authentication to finish before starting the game", "Start Game Error", JOptionPane.ERROR_MESSAGE);
                } else
                    if (ServerVariables.groupLCM == 0) {
                        JOptionPane.showMessageDialog(null,"Server has not finished initializing - try again in five seconds");
                    } else
                        if (ServerVariables.clients.size() % ServerVariables.groupLCM != 0) {
                            JOptionPane.showMessageDialog(null,"The current parameter file requires that the number of players is divisible by "+ServerVariables.groupLCM, "Start Game Error", JOptionPane.ERROR_MESSAGE);
                        } else {
	            log.debug("Start Game activated by user");
	            // After "start" is sent, setup controls (parameters, output, persistence, player
	            // count) are locked, and messaging, history, force and abort actions become
	            // available for the rest of the run.
	            guiOutput.deposit("start");
	            MessageButton.setEnabled(true);
	            SendMessageMenuItem.setEnabled(true);
	            ReadParamsButton.setEnabled(false);
	            StartGameButton.setEnabled(false);
	            StartMenuItem.setEnabled(false);
	            OutputSetButton.setEnabled(false);
	            OutputMenuItem.setEnabled(false);
	            ParamFileMenuItem.setEnabled(false);
	            PersistFileMenuItem.setEnabled(false);
	            NumPlayersMenuItem.setEnabled(false);
	            GlobalHistoryButton.setEnabled(true);
	            ShowHistoryMenuItem.setEnabled(true);
	            ForceNextMenuItem.setEnabled(true);
	            ForceOutputMenuItem.setEnabled(true);
	            AbortMatchMenuItem.setEnabled(true);
	            AbortRoundMenuItem.setEnabled(true);
            }
        } catch (Exception e) {
            log.error("Failed to start the game"+MSConstants.newline+e);
            e.printStackTrace();
        }
    }
    
    /**
     * Forces the reauthentication buttons to be turned on.  Due to stability
     * issues, however, no check is made as to whether the client in question
     * is actually connected or not.
     * @param evt
     */
    private void ForceReauthAction(ActionEvent evt) {
        // After confirmation, it enables the Reauth button of every row without checking its
        // connection. It looks rows up by the Integer keys 0 to clients.size()-1. Position 3 of
        // each row's widget Vector is the Reauth button, in the order set up in formCData.
        if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(null, "Forcing the enabling of all reauthentication buttons may cause the server to become unstable.  Continue?",
                "Force Reauthentication Confirmation", JOptionPane.YES_NO_OPTION)) {
            for (int i=0; i<clients.size(); i++) {
                Vector panel = (Vector) buttonToId.get(new Integer(i));
                JButton reauthButton = (JButton) panel.get(3);
                reauthButton.setEnabled(true); 
            }
            log.info("All reauthentication buttons enabled");
        }
        
    }

    
    /** Sends a message to the GlobalServer to force output writing */
    private void ForceOutput(ActionEvent evt) {
        try {
            // The HTML markup lets the dialog show two lines. Only a Yes answer sends
            // "force_output".
            if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(null, "<html>Write an incomplete output file?<br>(Future output writings will overwrite this one)</html>",
                    "Force Output Confirmation", JOptionPane.YES_NO_OPTION)) {
                log.info("Forcing activation of output writing");
                guiOutput.deposit("force_output");
            }
        } catch (Exception e) {
            log.error("Failed to force output"+MSConstants.newline+e);
        }
    }
    
    /**
     * Aborts all currently running rounds.
     * @param evt
     */
    private void AbortRoundAction(ActionEvent evt) {
        try {
            // A single Yes sends one "abort_round" command. A No or a closed dialog sends nothing.
            if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(null, "Abort the current round?","Confirm Abort", JOptionPane.YES_NO_OPTION)) {
                log.info("Manually aborting the current round");
                guiOutput.deposit("abort_round");
            }
        } catch (Exception e) {
            log.error("Failed to abort the current round",e);
        }
    }
    
    /**
     * Aborts either a) the current match, as soon as the current round is
     * over, or b) immediately, in which case the current round is terminated.
     * @param evt
     */
    private void AbortMatchAction(ActionEvent evt) {
        try {
            Object[] abortValues = {"Immediately", "After Current Round", "Cancel Abortion"};
            // Option index 0 ("Immediately") sends "abort_match" followed by "abort_round". Index
            // 1 sends only "abort_match". "Cancel Abortion" (2) and closing the dialog (-1) return
            // without sending anything.
            int selectedValue = JOptionPane.showOptionDialog(null, 
                    "When would like to abort the match?", "Select Abort Type", 
                    JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE, null, abortValues, abortValues[2]);
            
            if (selectedValue == 0) {
                log.info("Manually aborting the current round and match (immediately)");
                guiOutput.deposit("abort_match");
                guiOutput.deposit("abort_round");
            } else if (selectedValue == 1) {
                log.info("Manually aborting this match after the current round is completed");
                guiOutput.deposit("abort_match");
            } else {
                return;
            }
        } catch (Exception e) {
            log.error("Failed to abort the current match",e);
        }
    }
    
    /** Makes sure the admin wants to move to the next game */
    private void ForceNextGameAction(java.awt.event.ActionEvent evt) {
        // This only adds a warning dialog in front of NextRoundButtonAction. It bypasses the "all
        // clients ready" state that normally enables the Next Round button.
        if (JOptionPane.YES_OPTION==JOptionPane.showConfirmDialog(null, "Forcing the next game may cause the server to become unstable.  Continue?",
                "Force Next Confirmation", JOptionPane.YES_NO_OPTION)) {
            NextRoundButtonAction(evt);
        }
    }

    private void NextRoundButtonAction(java.awt.event.ActionEvent evt) {
        // The button is disabled right away so that repeated clicks cannot schedule several timer
        // tasks before the first one runs. The scheduled task disables it again when it fires.
        NextRoundButton.setEnabled(false);        
        NextRoundMatch();
    }

    /** Turns the next round button into an "End Round Early" button */
    public void activateAsyncMode() {
        // asyncMode is written on the event thread, which is also the thread where
        // NextRoundMatch's inner Runnable reads it. While it is set, a Next Round click ends the
        // asynchronous round early instead of sending "nextgame".
        Runnable doUpdate = new Runnable() {
            public void run() {
                asyncMode = true;
                NextRoundButton.setEnabled(true);
                NextRoundButton.setText("End Round Early");
                NextRoundButton.setForeground(Color.red);
            };
        };
        SwingUtilities.invokeLater(doUpdate);
    }
    
    /** Restores the regular, disabled next round button */
    public void deactivateAsyncMode() {
        // Undoes activateAsyncMode: the flag is cleared and the button goes back to a disabled
        // black "Next Round".
        Runnable doUpdate = new Runnable() {
            public void run() {
                asyncMode = false;
                NextRoundButton.setEnabled(false);
                NextRoundButton.setText("Next Round");
                NextRoundButton.setForeground(Color.black);
            };
        };
        SwingUtilities.invokeLater(doUpdate);
    }

    public void updateTimeLeft(int match, int round, long time) {
        // The arguments are copied to final locals so the anonymous Runnable can capture them. A
        // negative time means there is no limit, so updateTimeLeft(2, 3, -1) shows "Match: 2,
        // Round: 3, No Time Limit".
        final int m = match;
        final int r = round;
        final long t = time;
        Runnable doUpdate = new Runnable() {
            public void run() {
                if (t >= 0) {
                    ClientMatchLabel.setText("Match: " + m + ", Round: " + r +
                        ", Time Remaining: " + t);
                } else {
                    ClientMatchLabel.setText("Match: " + m + ", Round: " + r +
                            ", No Time Limit");
                }
            };
        };
        SwingUtilities.invokeLater(doUpdate);
    }
    
    /**
     * Schedules the advancement of the next round, and sends the appropriate
     * order to the ServerAdmin to do so.  The delay used is the value in
     * gameDelay if the next match is ready and AutoMatchProceedBox is checked,
     * or if the next match is not ready and AutoRoundProceedBox is checked.
     * Otherwise, no delay is used
     */
    private synchronized void NextRoundMatch() {
        try {
    
            // The TimerTask runs on the timer thread and immediately hands its work to the event
            // thread. Which command to send is decided when the task fires, not when it is
            // scheduled. A match change triggered in the meantime is therefore still honoured.
            TimerTask task = new TimerTask() {
                public void run() {
                    Runnable doUpdate = new Runnable() {
                        public void run() {
                            try {
                                // Priority order: a pending match change sends "nextmatch" and
                                // restores the button text. Otherwise, in async mode, every
                                // ServerControl in serverMap is told to end its round early.
                                // Otherwise "nextgame" is sent.
                                if (nextMatchReady) {
                                    nextMatchReady = false;
                                    NextRoundButton.setText("Next Round");
                                    NextRoundButton.setForeground(Color.black);
                                    guiOutput.deposit("nextmatch");
                                } else if (asyncMode) {
                                    Enumeration en = ServerVariables.serverMap.elements();
                                    while (en.hasMoreElements()) {
                                        ServerControl scon = (ServerControl) en.nextElement();
                                        scon.terminateAsyncEarly();
                                    }
                                } else {
                                    guiOutput.deposit("nextgame");
                                }
                                // The auto-advance boxes are re-enabled here because
                                // processRoundEnd and processMatchEnd disable them while an
                                // automatic advance is pending.
                                NextRoundButton.setEnabled(false);
                                AutoRoundProceedBox.setEnabled(true);
                                AutoMatchProceedBox.setEnabled(true);
                            } catch (Exception e) {
                                log.error("Failed to send a nextgame message in scheduled timer task"+MSConstants.newline+e);
                            }
                        }
                    };
                    SwingUtilities.invokeLater(doUpdate);
                }
            };            
            
            // The delay is chosen at scheduling time. For example, with nextMatchReady true, "Auto
            // Advance Matches" checked and gameDelay 3000, "nextmatch" goes out after 3 seconds.
            // With that box unchecked the delay is 0, which is the manual-click case. A negative
            // gameDelay makes schedule throw, and the catch below logs it.
            long delay = 0;
            if (nextMatchReady && AutoMatchProceedBox.isSelected() ||
                    !nextMatchReady && AutoRoundProceedBox.isSelected()) {
                delay = ServerVariables.gameDelay;
            }
            // One java.util.Timer is shared by all calls, so scheduled advances run one after
            // another on its single background thread.
            timer.schedule(task, delay);
        
        } catch (Exception e) {
            log.error("Failed to send nextgame message to ServerAdmin"+MSConstants.newline+e);
        }
    }
    
    /** Opens the messaging interface for all clients */
    private void MessageButtonAction(java.awt.event.ActionEvent evt) {
        
        // The id -1 is used when the message window is opened for all clients, as opposed to the
        // client id passed by SendMessageButtonAction.
        MessageSendView messageView = new MessageSendView(this, -1);
        messageView.setVisible(true);
        log.info("Opening messaging interface");
        
    }
    
    /** Opens a history window containing data for all clients */
    private void GlobalHistoryAction(ActionEvent evt) {
        // An existing window is reused only while it is visible. A hidden or never-created window
        // is replaced by a new GlobalHistoryView.
        if (globalHistory == null || !globalHistory.isVisible()) {
            globalHistory = new GlobalHistoryView(this);
        }
        log.debug("Opened the global history window");
    }
    
    /** Sends a call for the ServerAdmin to send a move update, and an order
     * to update all of the history windows
     */
    public void updateDisplays() {
        try {
            // Sends "move update" first and then refreshes the history windows. It is called at
            // every round end and match end.
            guiOutput.deposit("move update");
            updateHistories();
        } catch (Exception e) {
            log.error("Failed to update history windows and send the partner move update alert to the ServerAdmin"+MSConstants.newline+e);
        }
    }
    
    /**
     * Updates all open ClientHistoryFrames.
     * NOTE: Must be run from the Swing event thread
     */
    private void updateHistories() {
        //Update ClientHistoryFrames
    	Iterator historyWindows = historyMap.values().iterator();
        // Each open frame is traced back to its client: frame to toggle button (historyButtonMap),
        // button to id (buttonToId), then id to ClientData via clients.get(id). The frame then
        // redraws from that data.
        while (historyWindows.hasNext()) {
           ClientHistoryFrame historyFrame = (ClientHistoryFrame) historyWindows.next();
           JToggleButton sourceButton = (JToggleButton) historyButtonMap.get(historyFrame); 
           int id = ((Integer) buttonToId.get(sourceButton)).intValue();
           ClientData cData = (ClientData) clients.get(id);
           historyFrame.update(cData);
        }
        
        //updating GlobalHistoryView (if running)
        if (globalHistory != null && globalHistory.isVisible()) {
            globalHistory.formAllData();
        }
    }
    
    /**
     * Open a file selector and copies the selected file into the global
     * variable persistenceFile.  Also notifies the ServerAdmin to read
     * the selected file.
     */
    private void SetPersistenceFileAction(java.awt.event.ActionEvent evt) {
        
        try {
	        // A cancelled chooser returns without sending anything. Otherwise the "persistence
	        // file" tag is followed by the File itself. No label displays this choice.
	        JFileChooser chooser = new JFileChooser();
	        chooser.setDialogTitle("Create or Load Persistence File");
	        
	        int returnVal = chooser.showOpenDialog(null);
	        
	        if(returnVal != JFileChooser.APPROVE_OPTION) {
	            return;
	        }
	        persistenceFile = chooser.getSelectedFile();
            guiOutput.deposit("persistence file");
            // copy the file
            guiOutput.deposit(persistenceFile);
	    }
	    catch (Exception e) {
	        log.error("Failed to select a valid persistence file and send it to the ServerAdmin"+MSConstants.newline+e);
	    }
        
    }
    
    /**
     * Opens a file chooser window asking for an output file where the data will be
     * written at the conclusion of the experiment. Notifies the ServerAdmin that
     * a new output file has been chosen.
     */
    private void SetOutputAction(java.awt.event.ActionEvent evt) {
        // The whole chooser flow is posted to the event thread with invokeLater, so this handler
        // returns before the dialog appears.
        Runnable worker = new Runnable() {
            public void run() {
                try {
                    JFileChooser chooser;
                    // The chooser starts in the "output_home" property when it is set and
                    // non-empty. Otherwise it starts in the parent of the working directory.
                    String path = ServerVariables.multistageProps.getProperty("output_home");
                    if (path != null && path.length() > 0) {
                        chooser = new JFileChooser(path);
                    } else {
                        chooser = new JFileChooser("../");
                    }
                    chooser.setDialogTitle("Create or Load Output File");
                    
                    int returnVal = chooser.showOpenDialog(null);
                    
                    if(returnVal != JFileChooser.APPROVE_OPTION) {
                        return;
                    }
                    outputFile = chooser.getSelectedFile();
                    // An existing file is never reused. Its path gets "_" plus the Date.toString
                    // text, with spaces turned into underscores and colons into periods, so a new
                    // file is created next to the old one.
                    if (outputFile.exists()) {
                        outputFile = new File(outputFile.getPath()+("_"+new Date()).replaceAll(" ","_").replaceAll(":","."));
                    }
                    // The tag must precede the File, because the reader takes the next deposit as
                    // the chosen output file.
                    guiOutput.deposit("output file");
                    // copy the file
                    guiOutput.deposit(outputFile);
                    Runnable doUpdate = new Runnable() {
                        public void run() {
                            OutputPathLabel.setText("Output File: "+outputFile.getName());
                        };
                    };
                    SwingUtilities.invokeLater(doUpdate);
                    log.info("Output file path "+outputFile.getName()+" has been received");
                }
                catch (Exception e) {
                    log.error("Failed to select a valid output file and send it to the ServerAdmin"+MSConstants.newline+e);
                }
            }
        };
        SwingUtilities.invokeLater(worker);
    }
    
    private void ReadParamsButtonAction(java.awt.event.ActionEvent evt) {
        
        // The outer instance is captured so the ParamView inside the Runnable can be given this
        // window.
        final ServerGUI sg = this;
        
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JFileChooser chooser;
                String path = ServerVariables.multistageProps.getProperty("parameters_home");
                if (path != null && path.length() > 0) {
                    chooser = new JFileChooser(path);
                } else {
                    chooser = new JFileChooser("../");
                }
                chooser.setDialogTitle("Load Parameters File");
                
                int returnVal = chooser.showOpenDialog(null);
                
                if(returnVal == JFileChooser.APPROVE_OPTION) {
                    // paramsFile is assigned before the file is parsed. Verified contents are only
                    // sent if parsing produced a Parameters object.
                    paramsFile = chooser.getSelectedFile();
                    if (paramsFile == null) return;
                    log.info("Parsing parameter file "+paramsFile.getName()+" at "+paramsFile.getPath());
                    
                    try {
                        Parameters params = null;
                        // With verification on, ParamView parses the file. An
                        // InvalidParameterException leaves params null and only logs; per the log
                        // text, the user deals with the opened ParamView. With verification off,
                        // Parameters parses the file directly, and a failure shows an error
                        // dialog.
                        if(ParamVerificationBox.isSelected()) {
                            try {
                                ParamView pView = new ParamView(sg);
                                params = pView.loadParamsFromServerGUI(paramsFile);
                            } catch(InvalidParameterException e) {
                                log.debug("Invalid parameters received - ParamView opened");
                            }
                        } else {
                            try {
                                params = new Parameters(paramsFile);
                            } catch (InvalidParameterException e) {
                                log.debug("Invalid parameter received: "+e.getMessage());
                                JOptionPane.showMessageDialog(null, "Invalid parameter file: "+e.getMessage(), "Parameter Invalid", JOptionPane.ERROR_MESSAGE);
                            }
                        }
                        // Nothing is sent unless a Parameters object was produced, so invalid
                        // files never reach guiOutput.
                        if(params != null)
                            loadParametersFile(paramsFile,params);
                    } catch (Exception e) {
                        log.error("Invalid parameter file received at ServerGUI - user notified");
                        JOptionPane.showMessageDialog(null, "Invalid parameter file:  "+e.getMessage(), "Input Error", JOptionPane.ERROR_MESSAGE);
                    }
	            }
			}
		});            
    }
    
    /**
     * Public so that code holding this window can push a file it has already validated. It sends
     * three deposits in fixed order: "parameters", the File, then the Parameters. The label update
     * is queued on the event thread.
     */
    public void loadParametersFile(File paramFile, Parameters params) {
        try {
            paramsFile = paramFile;
            guiOutput.deposit("parameters");
            guiOutput.deposit(paramsFile);
            guiOutput.deposit(params);
            Runnable doUpdate = new Runnable() {
                public void run() {
                    ParamFileLabel.setText("Parameters File: "+paramsFile.getName());
                }
            };
            SwingUtilities.invokeLater(doUpdate);
	    } catch (Exception e) {
	        log.error("Failed to load a validated parameter file into ServerGUI");
	    }
    }
    
    /** Sends a message to the globalServer that it is time to authenicate */
    private void AuthenticateButtonAction(java.awt.event.ActionEvent evt) {
  	  
        try {
            // Refused until a player count of at least 1 has been set. authenticationDone is
            // cleared here and set to true only when formCData builds the client rows, so Start
            // Game keeps refusing until that happens even though it is enabled now.
            if (numPlayers < 1) {
                JOptionPane.showMessageDialog(null,"Please set the number of players before initializing authentication", "Authentication Error", JOptionPane.ERROR_MESSAGE);
            } else {
                authenticationDone = false;
		    	guiOutput.deposit("authenticate");
			    DisconnectButton.setEnabled(true);
                DisconnectMenuItem.setEnabled(true);
                StartGameButton.setEnabled(true);
                StartMenuItem.setEnabled(true);
                ResetClientsMenuItem.setEnabled(true);
			    SetPlayersButton.setEnabled(false);
			    AuthenticateButton.setEnabled(false);
			    AuthMenuItem.setEnabled(false);
			    NumPlayersMenuItem.setEnabled(false);
                ForceReauthMenuItem.setEnabled(true);
            }
		} catch (Exception e) {
		    log.error("Failed to receive client information from the ServerAdmin"+MSConstants.newline+e);
		}
		
    }
    
    /** Sends a message to the globalServer to reset the clients in a variety
     * of different ways.
     */
    private void ResetClientsAction(java.awt.event.ActionEvent evt) {
        try {
            // Option index 0 sends "reset pre_auth" and index 1 sends "reset post_auth". Cancel
            // and a closed dialog return with no command.
            Object[] resetValues = {"Pre-Authentication", "Post-Authentication", "Cancel Reset"};
            int selectedValue = JOptionPane.showOptionDialog(null, 
                    "Reset clients to what state?", "Select Reset Type", 
                    JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE, null, resetValues, resetValues[2]);
            
            if (selectedValue == 0) {
                guiOutput.deposit("reset pre_auth");
            } else if (selectedValue == 1) {
                guiOutput.deposit("reset post_auth");
            } else {
                return;
            }
        } catch (Exception e) {
            log.error("Failed to reset the clients to pre-experiment state", e);
        }
    }
    
    /** Sends disconnect order to the GlobalServer */
    private void DisconnectButtonAction(java.awt.event.ActionEvent evt) {
        try {
            // The same button has two roles. Before the last match ends it asks two questions:
            // first whether to disconnect at all, then whether to write output ("write_output") or
            // just disconnect ("disconnect"). After the last match, processLastMatch has
            // relabelled it "Write Output", and it sends "write_output" without asking.
            if(!isEndOfLastMatch()) { //this is the disconnect button
                if(JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(null, "Disconnect from all clients?", "Confirm Disconnect", JOptionPane.YES_NO_OPTION))
                    return;
                else if(JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(null, "Write output file for this experiment?","Write Output", JOptionPane.YES_NO_OPTION))
                    guiOutput.deposit("write_output");
                else
                    guiOutput.deposit("disconnect");
            } else { //this is the write output button
                guiOutput.deposit("write_output");
            }
            // Reached after either command; only the early return on the first "No" skips it. The
            // window therefore always returns to its setup state once a disconnect or write has
            // been requested.
            disconnectUpdate();
        } catch (Exception e) {
            log.error("Failed to disconnect the server"+MSConstants.newline+e);
        }
    }
    
    /**
     * Updates the GUI to a post-disconnect status.
     */
    public void disconnectUpdate() {
        // Restores the pre-authentication layout on the event thread and relabels the Disconnect
        // controls. outputFile is cleared, so a new output file must be chosen before the next
        // start, while paramsFile is kept.
        Runnable doUpdate = new Runnable() {
            public void run() {
                DisconnectButton.setEnabled(false);
                DisconnectButton.setText("Disconnect Server");
                DisconnectButton.setForeground(Color.black);
                DisconnectMenuItem.setEnabled(false);
                DisconnectMenuItem.setText("Disconnect Server");
                DisconnectMenuItem.setForeground(Color.black);
                ReadParamsButton.setEnabled(true);
                SetPlayersButton.setEnabled(true);
                NextRoundButton.setEnabled(false);
                StartGameButton.setEnabled(false);
                AuthenticateButton.setEnabled(true);
                OutputSetButton.setEnabled(true);
                MessageButton.setEnabled(false);
                NumPlayersMenuItem.setEnabled(true);
                OutputMenuItem.setEnabled(true);
                ParamFileMenuItem.setEnabled(true);
                PersistFileMenuItem.setEnabled(true);
                NumPlayersMenuItem.setEnabled(true);
                GlobalHistoryButton.setEnabled(false);
                ShowHistoryMenuItem.setEnabled(false);
                AuthMenuItem.setEnabled(true);
                StartMenuItem.setEnabled(false);
                ForceOutputMenuItem.setEnabled(false);
                AbortMatchMenuItem.setEnabled(false);
                AbortRoundMenuItem.setEnabled(false);
                ForceNextMenuItem.setEnabled(false);
                ForceReauthMenuItem.setEnabled(false);
                SendMessageMenuItem.setEnabled(false);
                // Removes all client rows and queues the closing of history frames.
                // setMessagingEnabled then posts a further update that still uses the buttonToId
                // entries, which deleteClientData leaves in place.
                deleteClientData();
                setMessagingEnabled(false);
                outputFile = null;
                OutputPathLabel.setText("Output File: None Selected");
                ClientMatchLabel.setText("No Experiment Running");                
        };
        };
        SwingUtilities.invokeLater(doUpdate);
    
    }
    
    /** Called if something goes wrong during auth, cancels enabling of game manually */
    public void cancelAuthentication() {
        // Reverses the widget changes of AuthenticateButtonAction on the event thread, putting the
        // player-count and authenticate controls back in front of the user.
        Runnable doUpdate = new Runnable() {
        	public void run() {
		    DisconnectButton.setEnabled(false);
		    DisconnectMenuItem.setEnabled(false);
		    StartGameButton.setEnabled(false);
		    StartMenuItem.setEnabled(false);
		    SetPlayersButton.setEnabled(true);
		    AuthenticateButton.setEnabled(true);
		    AuthMenuItem.setEnabled(true);
		    NumPlayersMenuItem.setEnabled(true);
		    ForceReauthMenuItem.setEnabled(false);
        	}
        };
        SwingUtilities.invokeLater(doUpdate);
    }
    
    /** Asks for the number of players and sends it to the ServerAdmin */
    private void SetPlayersButtonAction(java.awt.event.ActionEvent evt) {
        
        // A cancelled dialog returns null and the method exits. Text that is not an integer makes
        // parseInt throw, and the catch shows the integer error.
        String numPlayerStr = JOptionPane.showInputDialog(null,"Please input the number of players below");
        if(numPlayerStr == null) return;
        
        try {
            // The field is updated before the range check, so a value such as 0 is stored even
            // though it is rejected; AuthenticateButtonAction's check below 1 then blocks
            // authentication.
            numPlayers = Integer.parseInt(numPlayerStr);
            if (numPlayers < 1) {
                JOptionPane.showMessageDialog(null,"There must be at least one player","Input Error",JOptionPane.ERROR_MESSAGE);
            } else
                if (numPlayers >= 1) {
                
                    // A count that does not fit groupLCM is only warned about, not blocked. For
                    // example, groupLCM 3 and input 7 shows the warning and still sends "7".
                    // StartGameButtonAction enforces the rule later.
                    if (ServerVariables.groupLCM != 0 && numPlayers % ServerVariables.groupLCM != 0) {
                        JOptionPane.showMessageDialog(null,"Please note that "+numPlayers+" players is not valid with the current parameter file (which requires divisibility by "+ServerVariables.groupLCM+")","Input Warning",JOptionPane.ERROR_MESSAGE);
                    }
                    
                    // The raw input string is sent after the tag, not the parsed int.
                    guiOutput.deposit("numPlayersChange");
                    guiOutput.deposit(numPlayerStr);
                    
                }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null,"The number of players must be an INTEGER value","Input Error",JOptionPane.ERROR_MESSAGE);
        }
        
    }
    
    private void GameDelayMenuItemAction(ActionEvent evt) {
    	String gameDelayStr = JOptionPane.showInputDialog(null,"Please input the desired game delay in milliseconds","Input Game Delay", JOptionPane.QUESTION_MESSAGE);
        if(gameDelayStr == null) return;
        
        try {
        	// Any value that Long.parseLong accepts is stored, including 0 and negative numbers.
        	// The new delay applies to the next scheduled advance.
        	long tempGameDelay = Long.parseLong(gameDelayStr);
        	log.info("The auto game delay has been changed from "+ServerVariables.gameDelay+" to "+tempGameDelay+" milliseconds");
        	ServerVariables.gameDelay = tempGameDelay;
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null,"The game delay must be a value in milliseconds!");
        }
    }
    
    /**
     * Deletes all client data by noting the closing of all history panes and
     * removing all data from ClientDataPanel.
     */
    public void eraseClientData() {
        try {
  		    Runnable doUpdate = new Runnable() {
				public void run() {
				    deleteClientData();
				}
			};
			// invokeAndWait blocks the caller until the rows are gone. Calling this from the event
			// thread makes invokeAndWait throw an Error, which the Exception catch does not
			// intercept.
			SwingUtilities.invokeAndWait(doUpdate);
        } catch (Exception e) {
            log.error("Failed to erase client data in event-thread"+MSConstants.newline+e);
        }
    }
    
    /**
     * Does the actual deleting, invoked by eraseClientData
     */
    public void deleteClientData() {
        try {
            // closeAllHistory only queues the closing of the frames, so they disappear after this
            // method returns. The row panel is swapped for a fresh blank one at once.
            closeAllHistory();
            ClientDataPanel = new JPanel();
            ClientDataPanel.setBackground(java.awt.Color.white);
            ClientScroller.setViewportView(ClientDataPanel);
        } catch (Exception e) {
            log.error("Failed to delete client data"+MSConstants.newline+e);
        }
    }
    
    /**
     * Runs formCData in the event thread
     */
    public void formClientData(boolean partnered) {
        try {
            final boolean partneredb = partnered;
		    Runnable doUpdate = new Runnable() {
				public void run() {
				    formCData(partneredb);
				}
			};
			// Waits for the rows to exist, so that buttonToId is filled before the caller's next
			// status or connection update looks widgets up in it.
			SwingUtilities.invokeAndWait(doUpdate);
        } catch (Exception e) {
            log.error("Failed to run the client data formation event thread"+MSConstants.newline+e);
        }
    }
    
    /**
     * Creates all the top-level panes of all clients.
     * NOTE: Should only be called from the Swing event thread.
     */
    public void formCData(boolean partnered) {
        // Each call replaces all three lookup tables and the row panel, discarding links to
        // earlier rows. The counters are reset so that a new round starts with every player not
        // ready and none finished.
        clients = ServerVariables.clients;
        buttonToId = new Hashtable();
        historyMap = new Hashtable();
        historyButtonMap = new Hashtable();
        ClientDataPanel = new javax.swing.JPanel();
        ClientDataPanel.setBackground(java.awt.Color.white);
        ClientDataPanel.setLayout(new BoxLayout(ClientDataPanel, BoxLayout.Y_AXIS));
        int i;
        Vector ordering = ServerVariables.clients;
        // With partnering, rows are reordered so that members of a group sit next to each other.
        // The rows are still keyed by client id, so lookups do not depend on display position.
        if (partnered) {
            ordering = orderClientsByPartners();
        }
        clientsNotReady = numPlayers;
        numFinished = 0;
        authenticationDone = true;
        // Exactly numPlayers rows are built from the ordering, which therefore needs at least
        // numPlayers entries.
        for (i = 0; i < numPlayers; i++) {
            ClientData client = (ClientData) ordering.get(i);
            
            JPanel SingleClientPanel = new javax.swing.JPanel();
            SingleClientPanel.setLayout(new GridLayout(1,0));
            Color backColor;
            // Rows are banded in blocks of groupSize. With groupSize 3, rows 0-2 are light blue,
            // rows 3-5 white, and rows 6-8 light blue again, because i/groupSize alternates
            // between even and odd.
            if (partnered && ServerVariables.groupSize > 0) {
                if (i/ServerVariables.groupSize%2 == 0) {
                    backColor = new Color(202,219,241);
                } else {
                    backColor = Color.white;
                }
            } else {
                backColor = java.awt.Color.white;
            }
            SingleClientPanel.setBackground(backColor);
	        
            JLabel Name = new JLabel();
            Name.setText(client.getName());
            Name.setHorizontalAlignment(SwingConstants.CENTER);
            SingleClientPanel.add(Name);
            
            JPanel ConDisCon = new JPanel();
            ConDisCon.setLayout(new GridLayout(1,0));
            ConDisCon.setBackground(backColor);
            JLabel Connected = new JLabel();
            Connected.setText("Connected");
            Connected.setForeground(new java.awt.Color(5, 187, 10));
            Connected.setHorizontalAlignment(SwingConstants.CENTER);
            Connected.setVerticalTextPosition(SwingConstants.TOP);
            Connected.setHorizontalTextPosition(SwingConstants.CENTER);
            ConDisCon.add(Connected);
            
            JLabel Received = new JLabel();
            Received.setText("Waiting");
            Received.setHorizontalAlignment(SwingConstants.CENTER);
            Received.setVerticalTextPosition(SwingConstants.TOP);
            Received.setHorizontalTextPosition(SwingConstants.CENTER);
            ConDisCon.add(Received);
            
            SingleClientPanel.add(ConDisCon);
            
            JPanel Actions = new JPanel();
            Actions.setLayout(new BoxLayout(Actions, BoxLayout.X_AXIS));
            Actions.setBackground(backColor);
            JButton Reauthenticate = new JButton();
            Reauthenticate.setText("Reauth");
            Reauthenticate.addActionListener(new ActionListener() {
            	public void actionPerformed(ActionEvent evt) {
            		ReauthenticateAction(evt);
            	}
            });
            Reauthenticate.setEnabled(false);
            Actions.add(Reauthenticate);
            
            JButton SendMessageButton = new JButton();
            SendMessageButton.setText("Message");
            SendMessageButton.addActionListener(new ActionListener() {
            	public void actionPerformed(ActionEvent evt) {
            		SendMessageButtonAction(evt);
            	}
            });
            // Per-client message buttons start enabled only for partnered layouts.
            // setMessagingEnabled can change this later.
            SendMessageButton.setEnabled(partnered);
            Actions.add(SendMessageButton);
            
            JToggleButton ShowHistoryButton = new JToggleButton();
            ShowHistoryButton.setText("History");
            ShowHistoryButton.addActionListener(new ActionListener() {
            	public void actionPerformed(ActionEvent evt) {
            		ShowHistoryButtonAction(evt);
            	}
            });
            Actions.add(ShowHistoryButton);
            SingleClientPanel.add(Actions);
            
            JLabel Information = new JLabel();
            Information.setText("Payoff: 0");
            Information.setHorizontalAlignment(SwingConstants.CENTER);
            SingleClientPanel.add(Information);
            SingleClientPanel.setPreferredSize(new Dimension(980, 27));
            
            //linkages
            buttonToId.put(Reauthenticate, new Integer(client.getId()));
            buttonToId.put(SendMessageButton, new Integer(client.getId()));
            buttonToId.put(Information, new Integer(client.getId()));
            buttonToId.put(ShowHistoryButton, new Integer(client.getId()));
            Vector otherPanels = new Vector();
            otherPanels.add(Information);
            otherPanels.add(Connected);
            otherPanels.add(Received);
            otherPanels.add(Reauthenticate);
            otherPanels.add(SendMessageButton);
            buttonToId.put(new Integer(client.getId()), otherPanels);
            
            //add
            ClientDataPanel.add(SingleClientPanel);
	    }
        
        // Fewer than 15 players get 15-n blank 100-pixel fillers below the rows, so a short list
        // stays at the top. For example, 4 players adds 11 fillers. With 15 or more players none
        // are added.
        if (numPlayers < 15) { //create filler
            int j;
            for (j=0; j<15-numPlayers; j++) {
                JPanel BlankGridFiller = new javax.swing.JPanel();
                BlankGridFiller.setBackground(java.awt.Color.white);
                BlankGridFiller.setPreferredSize(new java.awt.Dimension(980,100));
                ClientDataPanel.add(BlankGridFiller);
            }
        }
        ClientScroller.setViewportView(ClientDataPanel);
    }
    
    /** Sends a reauth message to the ServerAdmin */
    private void ReauthenticateAction(java.awt.event.ActionEvent evt) {
        try {
            // The clicked button is mapped to its client id, and the "reauthenticate" tag is
            // followed by that id as an Integer. Every Reauth button is then disabled until
            // enableReauthenticateButtons runs.
            JButton source = (JButton) evt.getSource();
            int id = ((Integer)buttonToId.get(source)).intValue();
            log.info("Attempting to reauthenticate client "+id);    
            guiOutput.deposit("reauthenticate");
            guiOutput.deposit(new Integer(id));
            disableReauthenticateButtons();
        } catch (Exception e) {
            log.error("Failed to send reauthentication message from GUI to ServerAdmin"+MSConstants.newline+e);
        }
    }
    
    /** Disables all reauthenticate buttons - called while server is trying to reauthenticate */
    private void disableReauthenticateButtons() {
        // Walks the ids 0 to clients.size()-1 and queues a disable for each button.
        for(int i=0; i<clients.size(); i++) {
            setReauthenticateEnabled(false, i);
        }
    }
    
    /** Enables appropriate reauthenticate buttons - called when server has successfully reauthenticated */
    public void enableReauthenticateButtons() {
        // Re-enables Reauth only for rows whose status label does not read "Connected"; connected
        // rows stay disabled.
        for(int i=0; i<clients.size(); i++) {
        	if (!isConnected(i)) {
        	    setReauthenticateEnabled(true, i);
        	} else {
                setReauthenticateEnabled(false, i);
        	}
        }
    }
    
    private void SendMessageButtonAction(ActionEvent evt) {
        // The button maps to its client id, and the message window opens addressed to that single
        // client.
        JButton source = (JButton) evt.getSource();
        int id = ((Integer)buttonToId.get(source)).intValue();
        MessageSendView messageView = new MessageSendView(this, id);
        messageView.setVisible(true);
        log.info("Message interface created for sending to client "+id);
        
    }
    
    /**
     * Notifies the ServerAdmin to send a message to a list of clients.
     * @param subject_ids The list of Client IDs
     * @param message The message to send
     */
    public void sendMessages(int[] subject_ids, String message) {
        try {
        	// The int ids are boxed into a Vector. The deposits go in fixed order: tag, the Vector
        	// of Integer ids, then the text. An empty id array still sends an empty Vector.
        	Vector subjects = new Vector();
        	for (int i=0; i<subject_ids.length; i++)
        		subjects.add(new Integer(subject_ids[i]));
        	
            guiOutput.deposit("send messages");
            guiOutput.deposit(subjects);
            guiOutput.deposit(message);
            log.debug("Gui has sent message request to ServerAdmin");
        } catch (Exception e) {
            log.error("Failed to send message request from GUI to ServerAdmin"+MSConstants.newline+e);
        }
    }
    
    /**
     * Invoked when the Show History button is pushed for a particular client.
     * Creates a ClientHistoryFrame and registers it with all necessary hashes
     * @param evt
     */
    private void ShowHistoryButtonAction(java.awt.event.ActionEvent evt) {
        // The toggle has already flipped when this runs. Deselected means close the frame and
        // remove it from both maps. Selected means create a frame and register it both ways:
        // button to frame, and frame to button.
        JToggleButton source = (JToggleButton) evt.getSource();
        if (!source.isSelected()) {
            ClientHistoryFrame historyFrame = (ClientHistoryFrame) historyMap.get(source);
            historyFrame.setVisible(false);
            historyFrame.dispose();
            historyMap.remove(source);
            historyButtonMap.remove(historyFrame);
            log.debug("Client history has been hidden");
        } else {
            int id = ((Integer)buttonToId.get(source)).intValue();
            // The id is used directly as an index into clients, which relies on ids matching list
            // positions.
            ClientData client = (ClientData)clients.get(id);
            ClientHistoryFrame historyFrame = new ClientHistoryFrame(this, client, client.getName());
            historyMap.put(source, historyFrame);
            historyButtonMap.put(historyFrame, source);
            log.debug("History for client "+client.getName()+" displayed");
        }
    }
    
    /**
     * Closes all frames in historyMap
     */
    private void closeAllHistory() {
        // Frames are hidden and disposed on the event thread, but the map entries are left in
        // place; formCData replaces the maps when rows are rebuilt.
        Runnable doUpdate = new Runnable() {
        public void run() {
            Enumeration frames = historyMap.elements();
            while (frames.hasMoreElements()) {
            	ClientHistoryFrame historyFrame = (ClientHistoryFrame) frames.nextElement();
                historyFrame.setVisible(false);
                historyFrame.dispose();
            }
            log.debug("All client history frames have been hidden");
        };
    };
    SwingUtilities.invokeLater(doUpdate);
    }
    
    /**
     * Called from a ClientHistoryFrame when it is closed - updates hashes and
     * unclicks the appropriate client history button
     * @param cFrame
     */
    public void deselectHistoryButton(ClientHistoryFrame cFrame) {
    	// Used when a history frame is closed by itself rather than through its toggle.
    	// setSelected does not fire an ActionEvent, so ShowHistoryButtonAction does not run, and
    	// the two map entries must be removed here.
    	final ClientHistoryFrame cf = cFrame;
    	Runnable doUpdate = new Runnable() {
    		public void run() {
    		    JToggleButton source = (JToggleButton) historyButtonMap.get(cf); 
    	        source.setSelected(false);
    	        historyMap.remove(source);
    	        historyButtonMap.remove(cf);
    	        log.debug("Client history has been hidden");
    		}
    	};
      SwingUtilities.invokeLater(doUpdate);
    }
    
    /** Updates the payoff display for a client
     */
    public void updateClientInfo(int clientNum) {
    	final int cNum = clientNum;
        Runnable doUpdate = new Runnable() {
        public void run() {
            clients = ServerVariables.clients;
            // Position 0 of the row Vector is the Information label. It shows the float total, so
            // a payoff of 12.5 reads "Payoff: 12.5".
            JLabel info = (JLabel) ((Vector) buttonToId.get(new Integer(cNum))).get(0);
            ClientData client = (ClientData)clients.get(cNum);
            float payoff = client.getTotalPayoff();
            info.setText("Payoff: "+payoff);
        };
    };
    SwingUtilities.invokeLater(doUpdate);
    }
    
    /**
     * Update the status text and color of a client label
     * @param clientNum
     * @param text text to change the status label to
     */
    public void updateClientStatus(int clientNum, String text) {
    	// Writes to the Received label (position 2) in the default grey-purple colour
    	// (102,102,153). The three-argument overload lets callers choose the colour.
    	final int cNum = clientNum;
    	final String txt = text;
    	Runnable doUpdate = new Runnable() {
    		public void run() {
    		    clients = ServerVariables.clients;
    		    JLabel received = (JLabel) ((Vector)buttonToId.get(new Integer(cNum))).get(2);
    		    received.setText(txt);
    		    received.setForeground(new Color(102,102,153));
    		}
    	};
    	SwingUtilities.invokeLater(doUpdate);
    }
    
    /**
     * Update the status text and color of a client label
     * @param clientNum
     * @param text text to change the status label to
     * @param color text color to change the status label to
     */
    public void updateClientStatus(int clientNum, String text, Color color) {
    	final int cNum = clientNum;
    	final String txt = text;
    	final Color c = color;
    	Runnable doUpdate = new Runnable() {
    		public void run() {
    		    clients = ServerVariables.clients;
    		    JLabel received = (JLabel) ((Vector)buttonToId.get(new Integer(cNum))).get(2);
    		    received.setText(txt);
    		    received.setForeground(c);
    		}
    	};
    	SwingUtilities.invokeLater(doUpdate);
    }
    
    /**
     * Sets the client status label of a client to inform the user it is ready
     * for the next game.
     * @param clientNum
     */
    public void setReadyForNextGame(int clientNum) {
    	// clientsNotReady is decremented on the calling thread. The call that brings it to 0
    	// triggers processRoundEnd. For example, with 6 clients and none finished, the sixth call
    	// ends the round.
    	updateClientStatus(clientNum, "Ready for Next Round");
        clientsNotReady--;
        log.debug("Status for client "+clientNum+" set to Ready for Next Round.  Number of clients not ready for next round: "+clientsNotReady);
        if (clientsNotReady == 0) {
        	processRoundEnd();
        }   
    }
    
    /**
     * Sets the client status label of a client to inform the user it has finished
     * the current match.
     * @param clientNum
     */
    public void setFinished(int clientNum) {
    	// A finished client counts both as finished and as no longer pending for this round.
    	// checkFinishedStatus then decides whether a match or round has ended. For example, with 4
    	// clients, the fourth setFinished makes numFinished equal 4 and ends the match.
    	numFinished++;
    	clientsNotReady--;
        updateClientStatus(clientNum, "Finished Match",Color.blue);
        checkFinishedStatus();
        log.debug("Client "+clientNum+" set to finished status");
    }
    
    /**
     * Sets all clients to finished status and informs the user that the server
     * has finished and can now write output.
     */
    private void processLastMatch() {
        // Marks every client "Finished" in blue. Then it relabels the Disconnect controls "Write
        // Output", which DisconnectButtonAction recognises through isEndOfLastMatch.
        for (int i=0; i<clients.size(); i++) {
            updateClientStatus(i, "Finished", Color.blue);
        }
        Runnable doUpdate = new Runnable() {
            public void run() {
                NextRoundButton.setEnabled(false);
                DisconnectButton.setText("Write Output");
                DisconnectButton.setForeground(Color.blue);
                DisconnectMenuItem.setText("Write Output");
                DisconnectMenuItem.setForeground(Color.blue);
                log.info("All clients have finished all matches. Next Game disabled. Write Output enabled");
            }
        };
        SwingUtilities.invokeLater(doUpdate);
    }
    
    /**
     * Turns the next round button into a next match button, or advances to
     * the next match automatically if AutoMatchProceedBox is checked.
     */
    private void processMatchEnd() {
        Runnable doUpdate = new Runnable() {
        	public void run() {
        		// nextMatchReady makes the next NextRoundMatch send "nextmatch". With auto-advance
        		// for matches, the button stays disabled and the check box is locked until the
        		// scheduled task re-enables it. Without it, the admin clicks the button relabelled
        		// "Next Match".
        		nextMatchReady = true;                    
        		if(!AutoMatchProceedBox.isSelected()) {
        		    NextRoundButton.setEnabled(true);                
        		}
        		NextRoundButton.setText("Next Match");
        		NextRoundButton.setForeground(Color.blue);
        		log.info("All clients have finished match "+ServerVariables.currentMatch+".  Next Match enabled");
				if(AutoMatchProceedBox.isSelected()) {
				    AutoMatchProceedBox.setEnabled(false);
				    NextRoundMatch();
				}
			}
		};
		SwingUtilities.invokeLater(doUpdate);
	}
    
    /**
     * Enables the next round button and updates the server displays.  Processes
     * must make sure they have properly updated clientsNotReady (or finished)
     * prior to calling this method.
     */
    private void processRoundEnd() {
    	Runnable doUpdate = new Runnable() {
    		public void run() {
    			updateDisplays();
    			// Manual mode only enables the button. Auto mode locks the check box and schedules
    			// the advance itself through NextRoundMatch.
    			if(!AutoRoundProceedBox.isSelected()) {
    			    NextRoundButton.setEnabled(true);
    			}
				// The pending count is reset to the clients still playing this match. For example,
				// with 6 clients of which 2 are finished, the next round waits for 4 ready calls.
				clientsNotReady = clients.size() - numFinished;
				log.debug("All clients ready: Next Round button enabled");
				if(AutoRoundProceedBox.isSelected()) {
				    AutoRoundProceedBox.setEnabled(false);
				    NextRoundMatch();
				}
    		}
    	};
    	SwingUtilities.invokeLater(doUpdate);
    }
    
    /**
     * @return true if all clients are finished this match
     */
    private boolean isEndOfMatch() {
        // True only when every client in the list has called setFinished since the rows were last
        // built.
        return (numFinished == clients.size());
    }
    
    /**
     * @return true if all clients have finished all matches
     */
    private boolean isEndOfLastMatch() {
    	// ServerVariables.lastMatch separates the end of the final match, which leads to writing
    	// output, from an ordinary match end.
    	return (isEndOfMatch() && ServerVariables.lastMatch);
    }
    
    /**
     * @return true if all clients are ready for the next round
     */
    private boolean isEndOfRound() {
        return (clientsNotReady == 0);
    }
    
    /**
     * Synchronized so that concurrent setFinished calls evaluate the counters one at a time. A
     * match end takes priority over a round end, because finishing clients also drive
     * clientsNotReady down.
     */
    private synchronized void checkFinishedStatus() {
        try {
            if (isEndOfMatch()) { 
                updateDisplays();
                if (ServerVariables.lastMatch) {
                	processLastMatch();
                } else {
                	processMatchEnd();
                }
            } else if (isEndOfRound()) {
            	processRoundEnd();
            }
            log.debug("Number of clients not ready for next round: "+clientsNotReady);
        }
        catch (Exception e) {
            log.error("Failed to update a client to finished status or failed to set server to finished game status"+MSConstants.newline+e);
        }
    }
    
    /**
     * Updates a client to connected status.
     * @param clientNum
     */
    public void setConnected(int clientNum) {
        // Returns without effect before the rows exist (buttonToId still null) or during an
        // integrated test. The label is looked up on the calling thread, and the change is queued.
        // The client's Reauth button is disabled, since a connected client needs no
        // reauthentication.
        if (buttonToId==null || ServerVariables.integratedTest)
            return; //Displays have not been initialized
        clients=ServerVariables.clients;
        final JLabel connected = (JLabel) ((Vector) buttonToId.get(new Integer(clientNum))).get(1);
        Runnable doUpdate = new Runnable() {
		public void run() {
		    connected.setForeground(new java.awt.Color(5, 187, 10));
		    connected.setText("Connected");
		}
	    };
	    SwingUtilities.invokeLater(doUpdate);
	    setReauthenticateEnabled(false, clientNum);
    }
    
    /**
     * Connection state is read from the label text, so it reflects only updates already run on the
     * event thread. Before the rows exist, or in integrated tests, every client counts as
     * connected.
     */
    public boolean isConnected(int clientNum) {
        clients=ServerVariables.clients;
        if (buttonToId==null || ServerVariables.integratedTest)
            return true; //Displays have not been initialized
        final JLabel connected = (JLabel) ((Vector) buttonToId.get(new Integer(clientNum))).get(1);
        if (connected.getText().equals("Connected"))
            return true;
        else
            return false;
    }
    
    /**
     * Updates a client to disconnected status.
     * @param clientNum
     */
    public void setDisconnected(int clientNum) {
        // Mirrors setConnected: it shows a red "Disconnected" and enables that client's Reauth
        // button.
        if (buttonToId==null || ServerVariables.integratedTest)
            return; //Displays have not been initialized
        clients=ServerVariables.clients;
        final JLabel disconnected = (JLabel) ((Vector) buttonToId.get(new Integer(clientNum))).get(1);
        Runnable doUpdate = new Runnable() {
		public void run() {
		    disconnected.setForeground(Color.red);
		    disconnected.setText("Disconnected");
		}
	    };
	    SwingUtilities.invokeLater(doUpdate);
	    setReauthenticateEnabled(true, clientNum);
    }
    
    /**
     * Enables or disables a reauthenticate button
     * @param enabled
     * @param clientNum
     */
    public void setReauthenticateEnabled(boolean enabled, int clientNum) {
    	// The row lookup happens on the caller's thread; only the enable change is queued on the
    	// event thread. Position 3 of the row Vector is the Reauth button.
    	final JButton ReauthenticateButton = (JButton) ((Vector) buttonToId.get(new Integer(clientNum))).get(3);
    	final boolean en = enabled;
    	Runnable doUpdate = new Runnable() {
    		public void run() {
    		    ReauthenticateButton.setEnabled(en);
    		}
    	};
    	SwingUtilities.invokeLater(doUpdate);
    }
    
    public void setMessagingEnabled(boolean enabled) {
        final boolean en = enabled;
        Runnable doUpdate = new Runnable() {
            public void run() {
                // The loop runs on the event thread over ids 0 to clients.size()-1, toggling
                // position 4 (the message button) of each row.
                for (int i=0; i<clients.size();i++) {
                    JButton MessagingButton = (JButton) ((Vector) buttonToId.get(new Integer(i))).get(4);
                    MessagingButton.setEnabled(en);
                }
            }
        };
        SwingUtilities.invokeLater(doUpdate);
    }
    
    private Vector orderClientsByPartners() {
        // Walks clients 0 to numPlayers-1 and skips any already placed. It adds the client, then
        // each entry of its getPartners() except the one at index getPartnerNum(). For example,
        // partners {0,3,5} with getPartnerNum() 0 yields 0, 3, 5, and clients 3 and 5 are then
        // skipped.
        Vector ordered = new Vector();
        
        for (int i=0; i<numPlayers; i++) {
            if (!ordered.contains(clients.get(i))) {
                ClientData client = (ClientData)clients.get(i);
                ordered.add(client);
                int[] partners = client.getPartners();
                for (int j=0; j<partners.length; j++) {
                    if (j != client.getPartnerNum()) {
                        ClientData partner = (ClientData)clients.get(partners[j]);
                        ordered.add(partner);} } } }
        return ordered;
    }
    
    public void setNumPlayers(int nPlayers) {
        // The field is set at once on the caller's thread. The label reads the field when the
        // queued update runs, so it shows the latest value.
        numPlayers=nPlayers; 
        Runnable doUpdate = new Runnable() {
		    public void run() {
		        NumPlayersLabel.setText("Number of Players: "+numPlayers);
		    }
		};
	SwingUtilities.invokeLater(doUpdate);	
    }
    
    public static void main(String args[]) throws Exception{
    }

     private void ExitMenuItemAction(ActionEvent evt) {
         System.exit(0);
    }
     
     public void LocationInfoAction(ActionEvent evt) {
         // The two filter boxes follow this box. Checking it enables and checks both filters and
         // hides client and network logs while location info is shown. Unchecking it clears and
         // disables both filters and shows both logs again.
         if (!LocationInfoBox.isSelected()) {
        	 FilterNetMessagesBox.setEnabled(false);
        	 FilterClientMessagesBox.setEnabled(false);
        	 
        	 FilterNetMessagesBox.setSelected(false);
        	 FilterClientMessagesBox.setSelected(false);
        	 
        	 logMonitor.setDisplayLocationInfo(false);
        	 logMonitor.setDisplayClientLog(true);
        	 logMonitor.setDisplayNetworkLog(true);
         } else {
        	 FilterNetMessagesBox.setEnabled(true);
        	 FilterClientMessagesBox.setEnabled(true);
        	 
        	 FilterNetMessagesBox.setSelected(true);
        	 FilterClientMessagesBox.setSelected(true);
        	 
        	 logMonitor.setDisplayLocationInfo(true);
        	 logMonitor.setDisplayNetworkLog(false);
        	 logMonitor.setDisplayClientLog(false);
         }
     }
     
     /**
      * ClientMatchLabel is shared with updateTimeLeft, setMatcherLabel, setMatchIndependentLabel
      * and disconnectUpdate. Whichever queued update runs last wins.
      */
     public void setMatchRoundLabel(int match, int round) {
        final int m = match;
        final int r = round;
        Runnable doUpdate = new Runnable() {
            public void run() {
                ClientMatchLabel.setText("Match: " + m + ", Round: " + r);
            };
        };
        SwingUtilities.invokeLater(doUpdate);
     }
     
     /**
      * Shown while groups are being formed; for example, setMatcherLabel(2) displays "Match 2
      * Initializing Groups".
      */
     public void setMatcherLabel(int match) {
         final int m = match;
         Runnable doUpdate = new Runnable() {
             public void run() {
                 ClientMatchLabel.setText("Match " + m + " Initializing Groups");
             };
         };
         SwingUtilities.invokeLater(doUpdate);
     }
     
     public void setMatchIndependentLabel(int match) {
        final int m = match;
        Runnable doUpdate = new Runnable() {
            public void run() {
                ClientMatchLabel.setText("Match: "+m+", Independent Round Advancement");
            };
        };
        SwingUtilities.invokeLater(doUpdate);
     }
     
     private void showParamGUI(File file) {
         // The editor is reset and shown before a file is loaded. The menu passes null, so it
         // opens empty.
         ParamGUI pgui = new ParamGUI();
         pgui.reset();
         pgui.pack();
         pgui.centerOnScreen();
         pgui.setVisible(true);
         if(file != null)
             pgui.loadFile(file);
     }
     
     private void showParamViewer() {
         // With a parameter file loaded, ParamView.load is left to display it. Without one, an
         // empty viewer is sized, centred and shown here.
         final ServerGUI sg = this;
         Runnable worker = new Runnable() {
           public void run() {
               ParamView pView = new ParamView(sg);
               pView.reset();
               if (paramsFile != null) {
                   pView.load(paramsFile);
               } else {
                   pView.pack();
                   pView.centerOnScreen();
                   pView.setVisible(true);
               }
           }
       };
       SwingUtilities.invokeLater(worker);
     }
     
     /**
     * Centers the JFrame on the screen
     */
    public void centerOnScreen() {
        
        // Places the window's centre on the screen's centre. For example, a 1100x800 window on a
        // 1920x1080 screen is placed at (960-550, 540-400) = (410, 140).
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension window = getSize();
        
        int iCenterX = screen.width / 2;
        int iCenterY = screen.height / 2;
        
        setLocation(iCenterX - window.width / 2 ,
                iCenterY - window.height / 2);
    }
     
    public void initIntegratedTest(String paramFilePath, String outputFilePath) {
        // Non-interactive counterpart of loading parameters and choosing output. It sends the same
        // deposit sequences but skips dialogs, verification and renaming of existing output files.
        // The labels are set directly on the calling thread. An invalid parameter file throws
        // before anything is sent.
        try {
    	    paramsFile = new File(paramFilePath);
            log.info("Parsing parameter file "+paramsFile.getName()+" at "+paramsFile.getPath());
            Parameters params = new Parameters(paramsFile);
            
            guiOutput.deposit("parameters");
            guiOutput.deposit(paramsFile);
            guiOutput.deposit(params);
            ParamFileLabel.setText("Parameters File: "+paramsFile.getName());
            
            outputFile = new File(outputFilePath);
            guiOutput.deposit("output file");
            guiOutput.deposit(outputFile);
            OutputPathLabel.setText("Output File: "+outputFile.getName());

        }
        catch (Exception e) {
            log.error("Failed to initialize Multistage Integrated Test on the ServerGUI"+MSConstants.newline+e);
        }
    }
    
    /**
     * Sets the number of players for the current integrated test by finding out
     * how many groups there are and multiplying it by the groupLCM
     * @param numGroups
     */
    public void setPlayersItest(int numGroups) {
        try {
            // The local numPlayers shadows the field, so only the server is told; the field
            // changes only if setNumPlayers is called back. For example, groupLCM 4 and 3 groups
            // sends "12".
            int numPlayers = ServerVariables.groupLCM*numGroups;
            guiOutput.deposit("numPlayersChange");
            guiOutput.deposit(numPlayers+"");
        } catch (Exception e) {
            log.error("Failed to set the number of players for an integrated test"+MSConstants.newline+e);
        }
    }
    
    public void authIntegratedTest() {
        // Passes a null event, which the handler never reads. It still requires the numPlayers
        // field to be at least 1.
        AuthenticateButtonAction(null);
    }
    
    public void startIntegratedTest() {
        // Both auto-advance boxes are selected before starting, so rounds and matches then proceed
        // after gameDelay without any clicks.
        AutoRoundProceedBox.setSelected(true);
        AutoMatchProceedBox.setSelected(true);
        StartGameButtonAction(null);
    }
    
    public void outputIntegratedTest() {
        // When called after the last match, this sends "write_output" without dialogs. Earlier
        // calls show the disconnect confirmations.
        DisconnectButtonAction(null);
    }
    
    public LoggingMonitor getLoggingMonitor() {
    	return logMonitor;
    }
    
    
    private static Category log = Category.getInstance(ServerGUI.class);
	/**
	 * Holds both the widget-to-id links and the id-to-row-widgets Vectors built by formCData. It
	 * is null until the rows are first built, which setConnected, isConnected and setDisconnected
	 * check for.
	 */
	private Hashtable buttonToId;
	/**
	 * Maps a history toggle button to its open ClientHistoryFrame; historyButtonMap holds the
	 * reverse link. Both are updated together in ShowHistoryButtonAction and
	 * deselectHistoryButton.
	 */
	private Hashtable historyMap;
	private Hashtable historyButtonMap;
    /**
     * Package-private. A null value blocks Start Game, and disconnectUpdate keeps it while
     * clearing outputFile.
     */
    File paramsFile;
    File outputFile;
    File persistenceFile;
    /**
     * Number of clients still expected to report for this round. formCData sets it to numPlayers,
     * each ready or finished call decrements it, and processRoundEnd resets it to clients.size()
     * minus numFinished.
     */
    private int clientsNotReady;
    private int numFinished;
    /**
     * False from authentication start until formCData builds the rows. StartGameButtonAction
     * refuses to start while it is false.
     */
    private boolean authenticationDone;
    /**
     * Set by processMatchEnd and cleared by the NextRoundMatch task when it sends "nextmatch". It
     * also selects which auto-advance box applies to the delay.
     */
    private boolean nextMatchReady;
    private GlobalHistoryView globalHistory;
    /**
     * Created in the two-argument constructor. Its single background thread runs every delayed
     * advance.
     */
    private Timer timer;
    /**
     * Read and written only inside event-thread Runnables. It makes a Next Round click end
     * asynchronous rounds early.
     */
    private boolean asyncMode;
    
}
