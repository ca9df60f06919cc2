/*
 * Presents a Swing bidding window for one subject in an auction game, driven by settings and
 * prices that arrive as Information objects. initComponents builds every widget once. The first
 * constructLayout call copies the game settings into fields and then, on the event thread, trims
 * the window to one of two views: an English-auction view with a price thermometer, a bulb for
 * each remaining bidder, Submit and Stop buttons and an optional round timer, or a slider view for
 * every other auction type. Every later constructLayout call goes to runEnglishRound, which
 * refreshes the price and bidder count and re-enables the controls. Choices are recorded under the
 * keys "bid" and "stillIn" before makeMove is called, whether they come from a button, a timer
 * expiry or an earlier drop-out.
 */
package edu.taldetor.ssel.multistage.client.interfaces.gameinterfaces;

import edu.taldetor.ssel.multistage.client.interfaces.ClientGUI;
import edu.taldetor.ssel.multistage.shared.data.ClientData;
import edu.taldetor.ssel.multistage.shared.data.Information;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSlider;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Category;

/**
 * Window for one bidder; the bidding, bid, lastBid and timer fields are shared by the button
 * handlers, the Swing timers and the round updates, so changing one path usually means checking
 * the others.
 */
public class CompetitionGUI extends ClientGUI {

    /** Creates new form CompetitionGUI */
    public CompetitionGUI() {
        initComponents();

    }

    /**
     * Creates and lays out every component, including the English-only thermometer, bulbs and Stop
     * button; the construct methods later remove whichever parts the chosen auction type does not
     * use, so nothing is added after this point.
     */
    private void initComponents() {

        bidSlider = new JSlider();
        submitButton = new JButton();
        stopButton = new JButton();
        metaPanel = new JPanel();
        matchMetaLabel = new JLabel();
        subjMetaLabel = new JLabel();
        displayPanel = new JPanel();
        lightbulbPanel = new JPanel();
        lightbulbLabel = new JLabel();
        imagePanel = new JPanel();
        displayLabel = new JLabel();
        thermometerPanel = new JPanel();
        timeLabel = new JLabel();
        thermometerProgressBar = new JProgressBar();
        thermometerLabel = new JLabel();
        submitPanel = new JPanel();
        bidPromptLabel = new JLabel();
        submitButtonPanel = new JPanel();

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);

        getContentPane().setLayout(new GridBagLayout());

        metaPanel.setLayout(new GridBagLayout());

        matchMetaLabel.setFont(new Font("Tahoma", Font.BOLD, 16));
        matchMetaLabel.setHorizontalAlignment(SwingConstants.LEFT);
        matchMetaLabel.setText("Match Information");

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 5, 0, 4);
        metaPanel.add(matchMetaLabel, gridBagConstraints);

        subjMetaLabel.setFont(new Font("Tahoma", Font.BOLD, 16));
        subjMetaLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        subjMetaLabel.setText("Subject Information");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        metaPanel.add(subjMetaLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 0.1;
        getContentPane().add(metaPanel, gridBagConstraints);

        displayPanel.setLayout(new GridBagLayout());

        lightbulbLabel.setText("Remaining Bidders");
        lightbulbPanel.add(lightbulbLabel);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 0.3;
        displayPanel.add(lightbulbPanel, gridBagConstraints);

        imagePanel.setMinimumSize(new Dimension(400, 300));
        imagePanel.setPreferredSize(new Dimension(400, 300));
        imagePanel.setLayout(new GridBagLayout());

        displayLabel.setHorizontalAlignment(SwingConstants.CENTER);
        // The wait image is a placeholder until constructEnglish or constructNonEnglish replaces
        // it with the item image or the item text.
        displayLabel.setIcon(new ImageIcon(getClass().getResource("/edu/taldetor/ssel/multistage/client/interfaces/images/wait.png"))); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        imagePanel.add(displayLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 0.7;
        displayPanel.add(imagePanel, gridBagConstraints);

        thermometerPanel.setLayout(new GridBagLayout());

        timeLabel.setFont(new Font("Tahoma", Font.PLAIN, 14));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 0.1;
        thermometerPanel.add(timeLabel, gridBagConstraints);

        thermometerProgressBar.setForeground(new Color(255, 96, 96));
        thermometerProgressBar.setOrientation(SwingConstants.VERTICAL);
        thermometerProgressBar.setString(""); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 0.8;
        gridBagConstraints.insets = new Insets(0, 15, 0, 15);
        thermometerPanel.add(thermometerProgressBar, gridBagConstraints);

        thermometerLabel.setFont(new Font("Tahoma", Font.PLAIN, 14));
        thermometerLabel.setText("Price");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 0.1;
        thermometerPanel.add(thermometerLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.4;
        gridBagConstraints.weighty = 0.7;
        displayPanel.add(thermometerPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 0.6;
        getContentPane().add(displayPanel, gridBagConstraints);

        bidPromptLabel.setFont(new Font("Tahoma", Font.BOLD, 14));
        bidPromptLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        bidPromptLabel.setText("Your Bid?");

        // These slider settings (0 to 40, ticks every 10 and 2) hold only until
        // constructNonEnglish sets the maximum to endBid and applies the spacing fields.
        bidSlider.setMajorTickSpacing(10);
        bidSlider.setMaximum(40);
        bidSlider.setMinorTickSpacing(2);
        bidSlider.setPaintLabels(true);
        bidSlider.setPaintTicks(true);
        bidSlider.setSnapToTicks(true);
        bidSlider.setValue(0);
        bidSlider.setEnabled(false);
        bidSlider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                bidSliderStateChanged(evt);
            }
        });

        submitButton.setFont(new Font("Tahoma", Font.BOLD, 12));
        submitButton.setText("Submit");
        submitButton.setEnabled(false);
        // Presses closer together than 250 ms after the previous one produce no action event, so a
        // quick double click cannot record the bid twice.
        submitButton.setMultiClickThreshhold(250);
        submitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                submitButtonActionPerformed(evt);
            }
        });
        submitButtonPanel.add(submitButton);

        stopButton.setFont(new Font("Tahoma", Font.BOLD, 12));
        stopButton.setText("Stop");
        stopButton.setEnabled(false);
        // Stop uses a longer 500 ms threshold, so a hurried second click does not fire another
        // drop-out.
        stopButton.setMultiClickThreshhold(500);
        stopButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                stopButtonActionPerformed(evt);
            }
        });
        submitButtonPanel.add(stopButton);



        GroupLayout submitPanelLayout = new GroupLayout(submitPanel);
        submitPanel.setLayout(submitPanelLayout);
        submitPanelLayout.setHorizontalGroup(
            submitPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(submitPanelLayout.createSequentialGroup()
                .addGroup(submitPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(GroupLayout.Alignment.TRAILING, submitPanelLayout.createSequentialGroup()
                        .addGap(20, 20, 20)
                        .addComponent(bidPromptLabel, GroupLayout.DEFAULT_SIZE, 431, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(submitButtonPanel, GroupLayout.PREFERRED_SIZE, 118, GroupLayout.PREFERRED_SIZE)
                        .addGap(23, 23, 23))
                    .addGroup(submitPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(bidSlider, GroupLayout.DEFAULT_SIZE, 592, Short.MAX_VALUE)))
                .addContainerGap())
        );
        submitPanelLayout.setVerticalGroup(
            submitPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(submitPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(bidSlider, GroupLayout.PREFERRED_SIZE, 45, GroupLayout.PREFERRED_SIZE)
                .addGroup(submitPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(submitPanelLayout.createSequentialGroup()
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(submitButtonPanel, GroupLayout.PREFERRED_SIZE, 61, GroupLayout.PREFERRED_SIZE))
                    .addGroup(submitPanelLayout.createSequentialGroup()
                        .addGap(17, 17, 17)
                        .addComponent(bidPromptLabel, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 0.3;
        getContentPane().add(submitPanel, gridBagConstraints);

        pack();
    }

    /**
     * Keeps the bid field and the prompt text in step with the slider; the prompt's first "%num%"
     * is replaced by the value, so a slider at 12 turns "Bid %num%?" into "Bid 12?".
     */
    private void bidSliderStateChanged(ChangeEvent evt) {
        // In the English view the slider has been removed and bid holds the price sent by the
        // server, so slider events must not overwrite it.
        if (auction != 3) {//3 is English auction
            bid = bidSlider.getValue();
            final int bidFinal = bid;
            // The label change is posted to the event queue with a final copy of the value,
            // because the bid field may change again before the runnable runs.
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    log.debug("bidSliderStateChanged - thread started");
                    String bidPromptDisplay = bidPromptText.replaceFirst("%num%", bidFinal + "");
                    bidPromptLabel.setText(bidPromptDisplay);
                    log.debug("bidSliderStateChanged - thread finished");
                }
            });
        }
    }

    /**
     * Locks every control first so only one answer is given per round, then records the bid and
     * calls makeMove; in the English view this answer means staying in at the current price.
     */
    private void submitButtonActionPerformed(ActionEvent evt) {
        log.debug("submitButtonActionPerformed");

        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                log.debug("submitButtonActionPerformed - thread started");
                bidSlider.setEnabled(false);
                submitButton.setEnabled(false);
                stopButton.setEnabled(false);
                log.debug("submitButtonActionPerformed - thread finished");
            }
        });

        addIntInfo("bid", bid);
        if (auction == 3) { //English auction round
            addBooleanInfo("stillIn", true);
            // Remembering the accepted price here gives Stop, the round timer and later automatic
            // rounds the value to report as the drop-out bid.
            lastBid = bid;
            if (timeLimit > 0) {
                // The round timer is stopped so it cannot also fire a drop-out after the player
                // has already answered.
                roundTimer.stop();
            }
        }
        makeMove();

    }

    /**
     * Drops the player out of an English auction: records the last accepted price with stillIn
     * false, then calls makeMove; because bidding becomes false, runEnglishRound answers the
     * remaining rounds on its own.
     */
    private void stopButtonActionPerformed(ActionEvent evt) {
        log.debug("stopButtonActionPerformed");

        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                log.debug("stopButtonActionPerformed - thread started");
                bidSlider.setEnabled(false);
                submitButton.setEnabled(false);
                stopButton.setEnabled(false);
                log.debug("stopButtonActionPerformed - thread finished");
            }
        });

        bidding = false; //no longer actively participating in the auction, but still waiting for final information
        addIntInfo("bid", lastBid);
        addBooleanInfo("stillIn", false);
        if (timeLimit > 0) {
            roundTimer.stop();
        }
        makeMove();

    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                log.debug("main - thread started");
                new CompetitionGUI().setVisible(true);
                log.debug("main - thread started");
            }
        });
    }
    /**
     * Shared log4j logger that traces each step and event-thread task.
     */
    public static Category log = Category.getInstance(CompetitionGUI.class);
    // Variables declaration
    private JLabel bidPromptLabel;
    private JSlider bidSlider;
    private JLabel displayLabel;
    private JPanel displayPanel;
    private JPanel imagePanel;
    private JLabel lightbulbLabel;
    private JPanel lightbulbPanel;
    private JLabel matchMetaLabel;
    private JPanel metaPanel;
    private JButton stopButton;
    private JLabel subjMetaLabel;
    private JButton submitButton;
    private JPanel submitButtonPanel;
    private JPanel submitPanel;
    private JLabel thermometerLabel;
    private JPanel thermometerPanel;
    private JProgressBar thermometerProgressBar;
    private JLabel timeLabel;
    // End of variables declaration
    //variables for GUI display
    private String imgLink;
    private String metaLabelText;
    private String itemLabelText; //label displayed next to displayed item
    private String bidPromptText; //text asking for bid
    private String bidButtonText;
    private boolean showHistory, showImage;
    /**
     * Upper end of the slider range in the slider view and one end of the thermometer scale in the
     * English view.
     */
    private int endBid;
    /**
     * The value 3 selects the English view; every other value selects the slider view.
     */
    private int auction;
    private String type;
    /**
     * In the slider view this is the slider's current value; in the English view it is the current
     * price received from the server.
     */
    private int bid;
    private boolean firstRound = true;
    /**
     * Private and assigned nowhere in this class, so both spacings are zero when
     * constructNonEnglish applies them to the slider.
     */
    private int majorTickSpacing;
    private int minorTickSpacing;
    /**
     * One label per bidder present at the first English round; its length never changes, so later
     * rounds can only switch bulbs off.
     */
    private JLabel[] lightbulbs;
    private String roundLabelText = "Rounds Elapsed";
    private String bidLabelText = "Your Bid";
    private String biddersLabelText = "Remaining Bidders";
    private String thermometerLabelText = "Price";
    private boolean showRemaining = true;//flag determining whether to display number of bidders remaining
    //data from server needed for rebidding rounds in English auction
    private boolean bidding = true; //indicates whether someone is still "participating"; if bidding==false, use lastBid as bid
    private int startBid;
    /**
     * Starts at startBid and is raised to the price on each Submit, so a drop-out reports the last
     * price this player accepted.
     */
    private int lastBid;
    private int currentLightbulbs;
    private int thermDisplayType; //Whether to make the thermometer display linear (displayType == 0) or square root (displayType==1)
    private final int LINEAR = 0;
    private final int SQRT = 1;
    /**
     * Round time in milliseconds; zero or less means no timers are created, and every timer call
     * in the class is guarded by a check on this value.
     */
    private int timeLimit;
    /**
     * Milliseconds left in the current round as shown by the countdown; reset to timeLimit at the
     * start of each later round.
     */
    private int timeRemaining;
    private javax.swing.Timer roundTimer;
    private javax.swing.Timer countdownTimer;
    private Action countdownAction;

    @Override
    public void initialize() {
        try {
            log.debug("initialize() try block started");

            log.debug("--initialize() try block: setLayout");

            getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));

            log.debug("--initialize() try block add(metaPanel)");
            getContentPane().add(metaPanel);

            log.debug("--initialize() try block add(displayPanel)");
            getContentPane().add(displayPanel);

            log.debug("--initialize() try block add(submitPanel)");
            getContentPane().add(submitPanel);

            log.debug("--initialize() try block add(clientHistory)");
            getContentPane().add(clientHistory);

            log.debug("--initialize() try block pack()");
            pack();

            log.debug("--initialize() try block setVisible");
            setVisible(true);

            log.debug("--initialize() try block centerOnScreen");
            centerOnScreen();

            log.debug("initialiaze() try block finished");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    /**
     *constructLayout - This method constructs the layout for the GUI based on this
     *  data received from the server. Certain GUI elements are only used in English auction
     *  rounds.
     */
    protected void constructLayout(Information info, ClientData clientData) {
        // The flag is cleared at once, so every later call, whatever the auction type, goes to
        // runEnglishRound.
        if (firstRound) {
            //Construction of all the layout functions, since we only need to do it once.
            log.debug("constructLayout() firstRound==true start");
            //First we get the game settings from the info object
            firstRound = false;

            //Generic Settings
            type = info.getStringInfo("type");
            auction = info.getIntInfo("auction");
            endBid = info.getIntInfo("endBid");
            showHistory = info.getBooleanInfo("showHistory");
            showImage = info.getBooleanInfo("showImage");
            imgLink = info.getStringInfo("imgLink");
            metaLabelText = info.getStringInfo("metaLabelText");
            itemLabelText = info.getStringInfo("itemLabelText");
            bidButtonText = info.getStringInfo("bidButtonText");
            bidPromptText = info.getStringInfo("bidPromptText");
            // Copied to a final local so the event-thread runnables below can use it.
            final int id = clientData.getId();

            if (auction == 3) {
                //Unique Settings for English Auction
                startBid = info.getIntInfo("startBid");
                bid = info.getIntInfo("bid");
                // Until the player presses Submit, dropping out reports the starting price.
                lastBid = startBid; //initial dropoutBid
                currentLightbulbs = info.getIntInfo("remainingBidders");
                showRemaining = info.getBooleanInfo("showRemaining");
                biddersLabelText = info.getStringInfo("biddersLabelText");
                thermometerLabelText = info.getStringInfo("thermometerLabelText");
                // The server gives seconds; for example 30 becomes 30000 ms, used both as the
                // round timer delay and as the countdown's starting value.
                timeLimit = 1000 * info.getIntInfo("timeLimit"); //in milliseconds

                // Sized from the first remainingBidders value; constructEnglish fills every slot,
                // and setLitLightbulbs relies on that.
                lightbulbs = new JLabel[currentLightbulbs];

                //determine whether to display the thermometer bar on a square root or linear scale
                String thermDisplay = info.getStringInfo("thermometerDisplayType");

                // Any other value, including a missing one, falls back to the linear scale.
                if (thermDisplay != null && thermDisplay.equals("squareroot")) {
                    thermDisplayType = SQRT;
                } else {
                    thermDisplayType = LINEAR;
                }
                
                if (timeLimit > 0) {//create the timers now, but start them once the first round gets constructed
                    Action timeAction = makeTimer();
                    // A repeating Swing timer whose first firing comes timeLimit ms after start;
                    // its action stops it, and runEnglishRound starts it again for each round in
                    // which the player is still bidding.
                    roundTimer = new javax.swing.Timer(timeLimit, timeAction);
                    timeRemaining = timeLimit;
                    countdownAction = makeCountdown();
                    // Fires once a second to update the visible countdown; it runs separately from
                    // roundTimer, which alone decides when time is up.
                    countdownTimer = new javax.swing.Timer(1000,countdownAction);
                }

                // All settings fields are assigned above before this runnable is queued, so
                // constructEnglish reads complete values on the event thread.
                EventQueue.invokeLater(new Runnable() {

                    public void run() {
                        log.debug("constructLayout() thread constructEnglish start");
                        constructEnglish(id);
                        log.debug("constructLayout() thread constructEnglish finished");
                    }
                });
            } else {
                EventQueue.invokeLater(new Runnable() {

                    public void run() {
                        log.debug("constructLayout() thread constructNonEnglish start");
                        constructNonEnglish(id);
                        log.debug("constructLayout() thread constructNonEnglish finish");
                    }
                });
            }
            log.debug("constructLayout() firstRound==true finished");
        } else {
            log.debug("constructLayout() runEnglishRound start");
            runEnglishRound(info); //if we've already constructed the layout, just fill in the new parameters
            log.debug("constructLayout() runEnglishRound finished");
        }
    }

    @Override
    /**
     * constructWaitingLayout does nothing; there is no waiting layout for this type of game.
     */
    protected void constructWaitingLayout(Information info) {
    }

    /**
     * Builds the expiry action for roundTimer: it does the same work as Stop, recording lastBid
     * with stillIn false and calling makeMove, so a player who does not answer in time is treated
     * as dropping out.
     */
    private AbstractAction makeTimer() {

        AbstractAction timeAction = new AbstractAction() {

            public void actionPerformed(ActionEvent ev) {
                log.debug("constructLayout() timeAction start");
                EventQueue.invokeLater(new Runnable() {

                    public void run() {
                        log.debug("constructLayout() timeAction thread start");
                        submitButton.setEnabled(false);
                        stopButton.setEnabled(false);
                        // Without this stop the repeating timer would fire again after another
                        // timeLimit ms and record a second drop-out.
                        roundTimer.stop();
                        log.debug("constructLayout() timeAction thread finished");
                    }
                });
                log.debug("constructLayout() timeAction finished");
                bidding = false;
                addIntInfo("bid", lastBid);
                addBooleanInfo("stillIn", false);
                makeMove();
            }
        };
        return timeAction;
    }
    
    /**
     * Builds the once-a-second countdown action; starting from 30000 ms the first tick shows 29,
     * and once 5000 ms or less remain the number is wrapped in red font HTML.
     */
    private AbstractAction makeCountdown() {
        AbstractAction action = new AbstractAction() {
            public void actionPerformed (ActionEvent ev) {
                // The guard stops the decrement once the remaining time is negative, so the count
                // does not keep falling while the timer runs on.
                if (timeRemaining >= 0) {
                    timeRemaining = timeRemaining - 1000;
                }
                // Integer division drops partial seconds, so 4500 ms would show as 4.
                String displayTime = (timeRemaining/1000)+"";
                if(timeRemaining<=5000) {
                    displayTime= "<font color = FF0000>" + displayTime + "</font>";
                }
                final String displayTimeFinal = displayTime;
                EventQueue.invokeLater(new Runnable () {
                    public void run() {
                    log.debug("constructLayout() countdownAction thread start");
                    timeLabel.setText("<html>Time Left:<br><center>" + displayTimeFinal + "</center></br></html>");
                    log.debug("constructLayout() countdownAction thread finished");
                    }
                });
            }
        };
        return action;
    }

    @Override
    public void testingProcedures() {
        if (auction != 3) {
            addIntInfo("bid", rand.nextInt(endBid + 1));
        } else if (bidding) {
            // English auction: stay in at the current price or drop out, as the two buttons do
            bidding = rand.nextBoolean();
            if (bidding) {
                // Staying in at random moves lastBid to the current price, just as Submit does.
                lastBid = bid;
            }
            addIntInfo("bid", lastBid);
            addBooleanInfo("stillIn", bidding);
        }
    }

    /**
     *Does not actually do anything, but must be defined because clientGUI defines
     * an abstract method.
     * @param obj
     */
    @Override
    public void respond(Object obj) {
    }

    /**
     * Does not actually do anything, but must be defined because clientGUI defines
     * an abstract method.
     */
    @Override
    public void close() {
    }

    /**
     * Does not actually do anything, but must be defined because clientGUI defines
     * an abstract method.
     */
    @Override
    public void reauthenticate() {
    }

    /**
     * constructEnglish() does the initial construction of the layout for the English auction.
     * It constructs all the elements on the GUI that do not change, and leaves all the
     * elements that do change out.
     * @param id
     */
    private void constructEnglish(int id) {
        // Runs on the event thread once, after constructLayout has stored the English settings
        // and, if used, created both timers.
        log.debug("constructEnglish() started");

        //Add the misc information
        if (!showHistory) {
            log.debug("constructEnglish() getContentPane().remove()");

            // The history component is hidden rather than removed, so the layout built by
            // initialize stays intact.
            clientHistory.setVisible(false);
        }
        subjMetaLabel.setText("Subject: " + id);
        matchMetaLabel.setText(metaLabelText);
        submitButton.setText(bidButtonText);

        if (showImage) {
            //if we need to show the image, get the image
            //contained in this route from the resources folder.
            displayLabel.setIcon(new ImageIcon(getClass().getResource(imgLink)));
        } else {
            displayLabel.setIcon(null);
            displayLabel.setText(imgLink);
        }

        log.debug("constructEnglish() submitButton.setEnabled");
        submitButton.setEnabled(true);
        lightbulbLabel.setText(biddersLabelText);

        // Both the prompt and the thermometer label show the starting price from the first message
        // in place of "%num%".
        String bidPromptDisplay = bidPromptText.replaceFirst("%num%", bid + "");
        bidPromptLabel.setText(bidPromptDisplay);

        stopButton.setEnabled(true);
        String thermometerLabelDisplay = thermometerLabelText.replaceFirst("%num%", bid + "");
        thermometerLabel.setText(thermometerLabelDisplay);
        setThermometerLevel(bid, thermDisplayType);

        // In the English view bids come from the server's price, so the slider is taken out and
        // only Submit and Stop remain.
        submitPanel.remove(bidSlider);

        log.debug("constructEnglish() for loop");
        // One lit bulb for each bidder present at the start; later rounds switch off bulbs from
        // the end of the array.
        for (int i = 0; i < currentLightbulbs; i++) {
            lightbulbs[i] = new JLabel();
            lightbulbs[i].setIcon(new ImageIcon(getClass().getResource("/edu/taldetor/ssel/multistage/client/interfaces/images/Competition/bulbOn.png")));
            lightbulbPanel.add(lightbulbs[i]);
        }

        //If the timer is running, start it now that the GUI is constructed.
        if (timeLimit > 0) {
            log.debug("constructEnglish() roundTimer.start");
            // The timers start only now, after the controls are enabled, so the player's time is
            // not used up while the window is still being built.
            roundTimer.start();
            log.debug("constructEnglish() countdownTimer.start");
            countdownTimer.start();
        }
        //if bidders remaining are to be not displayed, hide their display
        if (!showRemaining) {
            // Hidden rather than removed, so setLitLightbulbs can still update the bulbs.
            lightbulbPanel.setVisible(false);
        }
        log.debug("constructEnglish() displayPanel.repaint()");
        displayPanel.repaint();
        log.debug("constructEnglish() minPack()");
        minPack();
        log.debug("constructEnglish() centerOnScreen()");
        centerOnScreen();
        log.debug("constructEnglish() setVisible()");
        setVisible(true);
    }

    /**
     * constructNonEnglish() is called instead of constructEnglish() if the auction
     * protocol is anything other than English.
     * @param id
     */
    private void constructNonEnglish(int id) {
        // Runs on the event thread once, setting up a single sealed-bid style answer chosen with
        // the slider and sent by Submit.
        log.debug("constructNonEnglish() started");


        if (!showHistory) {
            log.debug("constructEnglish() getContentPane().remove()");
            clientHistory.setVisible(false);
        }

        subjMetaLabel.setText("Subject: " + id);
        matchMetaLabel.setText(metaLabelText);
        submitButton.setText(bidButtonText);

        if (showImage) {
            //if we need to show the image, get the image
            //contained in this route from the resources folder.
            displayLabel.setIcon(new ImageIcon(getClass().getResource(imgLink)));
        } else {
            displayLabel.setIcon(null);
            displayLabel.setText(imgLink);
        }

        log.debug("constructNonEnglish() submitButton.setEnabled");
        submitButton.setEnabled(true);

        // The slider range becomes 0 to endBid, so each bid the player can choose lies inside the
        // game's range.
        bidSlider.setMaximum(endBid);
        // The countdown label is removed because timers exist only in the English view.
        thermometerPanel.remove(timeLabel);

        // The prompt shows 0 to match the slider's reset value set just below.
        String bidPromptDisplay = bidPromptText.replaceFirst("%num%", "0");
        bidPromptLabel.setText(bidPromptDisplay);
        bidSlider.setValue(0); //Set slider to 0
        bidSlider.setEnabled(true);
        bidSlider.setMajorTickSpacing(majorTickSpacing);
        bidSlider.setMinorTickSpacing(minorTickSpacing);
        bidSlider.setPaintLabels(!(endBid >= 45)); //only display labels if endBid is below 45

        // The thermometer, bulbs and Stop button belong only to the English view, so they are
        // removed before the window is sized.
        displayPanel.remove(thermometerPanel);
        displayPanel.remove(lightbulbPanel);
        submitButtonPanel.remove(stopButton);

        log.debug("constructNonEnglish() displayPanel.repaint()");
        displayPanel.repaint();
        log.debug("constructNonEnglish() minPack()");
        minPack();
        log.debug("constructNonEnglish() centerOnScreen()");
        centerOnScreen();
        log.debug("constructNonEnglish() setVisible()");
        setVisible(true);

    }

    /**
     * runEnglishRound() is called if the auction formulation is English and
     * it is after round 1. This method replaces the components that must change
     * after each subsequent round.
     * @param info
     */
    private void runEnglishRound(Information info) {

        boolean postRound = info.getBooleanInfo("postRound"); //checks if it is after the last round

        // Read before the branch because both the final display and a normal round show the new
        // count.
        currentLightbulbs = info.getIntInfo("remainingBidders");

        if (postRound == true) {
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    log.debug("runEnglishround() postRound==true thread start");
                    // Bulbs are updated here even when showRemaining is false, because the panel
                    // is only hidden in that case.
                    setLitLightbulbs(currentLightbulbs);

                    if (timeLimit > 0) {
                        countdownTimer.stop();
                    }
                    // The countdown is stopped and pinned to a red 0 so the finished auction shows
                    // no time left.
                    timeLabel.setText("<html>Time Left:<br><center><font color = FF0000>0</font></center></br></html>");

                    log.debug("runEnglishround() postRound==true thread finished");

                }
            });
            // Called without adding any new bid or stillIn info for this message.
            makeMove();
        } else {

            // The new price replaces bid, so a Submit in this round accepts it and copies it into
            // lastBid.
            bid = info.getIntInfo("bid");
            final int bidFinal = bid;

            EventQueue.invokeLater(new Runnable() {

                public void run() {
                    log.debug("runEnglishround() postRound==false thread start");
                    if (showRemaining) {
                        setLitLightbulbs(currentLightbulbs);
                    }

                    setThermometerLevel(bidFinal, thermDisplayType);
                    String bidPromptDisplay = bidPromptText.replaceFirst("%num%", bidFinal + "");
                    bidPromptLabel.setText(bidPromptDisplay);

                    String thermometerLabelDisplay = thermometerLabelText.replaceFirst("%num%", bid + "");
                    thermometerLabel.setText(thermometerLabelDisplay);

                    // Buttons are re-enabled only for a player still in; someone who dropped out
                    // keeps disabled controls while still receiving updates.
                    if (bidding == true) {
                        submitButton.setEnabled(true);
                        stopButton.setEnabled(true);
                    }
                    log.debug("runEnglishround() postRound==false thread finished");
                }
            });

            if (bidding == false) { //user has earlier chosen to stop bidding, so reenter last bid and exit
                // Recorded on the calling thread before makeMove, with no action from the player.
                addIntInfo("bid", lastBid);
                addBooleanInfo("stillIn", false);
                makeMove();
            } else if (timeLimit > 0) {

                log.debug("runEnglishRound() roundTimer.restart");
                // The round timer was stopped by the last Submit, so it is started again only for
                // a player who still has to answer.
                roundTimer.start();
            }

            //If the timer is running, reset the countdown for the new round.
            if (timeLimit > 0) {
                
                // The countdown is reset even for a player who has dropped out, so the shown time
                // follows the rounds.
                timeRemaining = timeLimit;
                log.debug("runEnglishRound() countdownTimer.start");
                countdownTimer.restart();
            }
        }
    }

    /**
     * setThermometerLevel changes the amount of the thermometer component that
     *   is filled in.
     * @param value
     * @param displayType
     */
    private void setThermometerLevel(int value, int displayType) {

        // Converts a price to a 0 to 100 bar value, measured from startBid towards endBid for an
        // ascending range, or from endBid towards startBid when startBid is higher.
        int level;
        boolean ascending = startBid<endBid;
        // Ascending example: startBid 0, endBid 100 and value 25 give 0.25; descending example:
        // startBid 100, endBid 0 and value 25 give (25 - 0) / 100 = 0.25 as well.
        double levelFloat = ascending ? ((double) (value - startBid)) / (endBid - startBid) : ((double) (value - endBid)) / (startBid-endBid);
        if (displayType == SQRT) {
            // The square root makes small fractions take up more of the bar: 0.25 becomes 0.5, so
            // the bar shows 50 instead of the linear 25.
            level = (int)(Math.sqrt(levelFloat)*100.0);
        } else {
            // The cast drops the fraction, so 0.256 becomes level 25.
            level = (int) (levelFloat * 100.0);
        }

        thermometerProgressBar.setValue(level);
    }

    /**
     * setLitLightbulbs updates the number of lightbulbs that are lit up.
     * @param numLitFinal
     */
    private void setLitLightbulbs(int numLitFinal) {

        // Switches off every bulb from index numLitFinal to the end; with 5 bulbs and 3 bidders
        // left, indices 3 and 4 go dark. Bulbs already off stay off, and a count at or above the
        // array length changes nothing.
        for (int i = numLitFinal; i < lightbulbs.length; i++) {
                lightbulbs[i].setIcon(new ImageIcon(getClass().getResource("/edu/taldetor/ssel/multistage/client/interfaces/images/Competition/bulbOff.png")));
                lightbulbs[i].setEnabled(false);
            }
    }
}
