/*
 * Drives one participant's screen in a timed bank-run withdrawal experiment. initialize builds
 * three panels once: the action panel with the payoff table and Withdraw Now button, a waiting
 * panel, and a results panel. Each later constructLayout call reads the trial's values, swaps the
 * right panel into the content pane on the event thread, and starts a one-second countdown.
 * Clicking Withdraw Now only sets the withdrawn flag; the choice is sent through makeMove when the
 * countdown reaches zero. A type 5 message then fills in the trial payment and total earnings and
 * shows the results panel, which constructLayout removes again when a trial needs a manual choice.
 */
package edu.taldetor.ssel.multistage.client.interfaces.gameinterfaces;

import edu.taldetor.ssel.multistage.client.interfaces.ClientGUI;
import edu.taldetor.ssel.multistage.shared.data.ClientData;
import edu.taldetor.ssel.multistage.shared.data.Information;
import edu.taldetor.ssel.multistage.shared.network.MessagePacket;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.log4j.Category;

public class BankRunOldGUI extends ClientGUI {

    private static Category log =Category.getInstance(BankRunOldGUI.class);

    private JPanel actionPanel;
    private JPanel trialPanel;
    private JPanel titlePanel;
    private JPanel infoPanel;
    private JPanel dataPanel;
    private JPanel timePanel;
    private JPanel instructionsPanel;
    private JPanel buttonPanel;
    private JLabel trialLabel;
    private JLabel titleLabel;
    private JLabel infoLabel;
    private JLabel timeLabel;
    private JLabel instructionsLabel;
    private JButton withdrawButton;
    private JPanel waitPanel;
    private JPanel receivedPanel;
    private JPanel pleaseWaitPanel;
    private JPanel earningsPanel;
    private JPanel infoPanel2;
    private JPanel timePanel2;
    private JLabel receivedLabel;
    private JLabel pleaseWaitLabel;
    private JLabel earningsLabel;
    private JLabel trialLabel2;
    private JLabel timeLabel2;
    private JPanel continuePanel;
    private JPanel waitReadyPanel;
    private JPanel paymentPanel;
    private JPanel totalEarningsPanel;
    private JLabel waitReadyLabel;
    private JLabel paymentLabel;
    private JLabel totalEarningsLabel;

    private int numWithdrawn;
    private int numRemaining;
    /**
     * Seconds left in the current withdrawal opportunity; decremented by the timer task's thread
     * and overwritten by reauthenticate.
     */
    private int time;
    /**
     * Value that time is reset to when reauthenticate is called.
     */
    private int reauthTime;
    private String opportunityNum;
    private String trialNum;
    /**
     * One row per possible number of new withdrawal requests: column 0 is the amount each
     * requester would receive and column 1 the payment to each remaining depositor; a negative
     * entry means the cell does not apply.
     */
    private float[][] payoffGrid;
    /**
     * True only while the withdraw click handler swaps panels; displayMessage waits on it so a
     * message is not shown mid-swap.
     */
    private boolean dialogHold;

    private float payment;
    private float earnings;

    /**
     * The participant's choice for this opportunity; read by sendResponse at expiry to report true
     * or false.
     */
    private boolean withdrawn;
    private boolean confirming;
    private boolean autoWithdraw;
    /**
     * Whether the inherited clientMessages area is shown beside the action panel; it is removed
     * whenever the waiting panel takes over.
     */
    private boolean messaging;

    /**
     * Recreated per trial in constructLayout and cancelled by its own task when the countdown
     * reaches zero.
     */
    private Timer timer;

    /**
     * Creates new form BankRunOldGUI
     */
    public BankRunOldGUI() {
    }


    public void close(){
    }

    /**
     * Constructs the form for the next trial (payoff grid and countdown).
     */
    protected void constructLayout(Information info, ClientData clientData) {
        // Every value is read by key from the server's Information, and the unboxing casts throw
        // if a numeric or boolean key is missing. The withdrawn value read from info replaces this
        // reset, so a participant who already withdrew goes straight to the waiting panel.
        withdrawn = false;
        numWithdrawn = (Integer) info.getInfo("numWithdrawn");
        numRemaining = (Integer) info.getInfo("numRemaining");
        time = (Integer) info.getInfo("time");
        opportunityNum = (String) info.getInfo("opportunityNum");
        trialNum = (String) info.getInfo("trialNum");
        payoffGrid = (float[][]) info.getInfo("payoffGrid");
        withdrawn = (Boolean) info.getInfo("withdrawn");
        reauthTime = (Integer) info.getInfo("reauthTime");
        autoWithdraw = (Boolean) info.getInfo("autoWithdraw");
        messaging = (Boolean) info.getInfo("messaging");
        // The panel swap is deferred to the event thread; every field it reads has already been
        // set above.
        Runnable doUpdate = new Runnable() {

            public void run() {

                trialLabel.setText("Trial " + trialNum);
                titleLabel.setText("Withdrawal Opportunity " + opportunityNum);
                timeLabel.setText("<html>Time remaining in Withdrawal Opportunity " + opportunityNum + ": <font color=red size=20>" + time + "</font> seconds</html>");
                trialLabel2.setText("<html>Trial <font color=red>" + trialNum + "</font>");
                timeLabel2.setText("<html>Time remaining in Withdrawal Opportunity " + opportunityNum + ": <font color=red>" + time + "</font> seconds</html>");

                if (!withdrawn) {

                    // The request is made on the participant's behalf: setting the flag makes
                    // sendResponse report true at expiry, and the waiting panel replaces the
                    // action panel.
                    if (autoWithdraw) {
                        withdrawn = true;
                        getContentPane().remove(actionPanel);
                        getContentPane().add(waitPanel);
                        if (messaging) {
                            getContentPane().remove(clientMessages);
                        }
                    } else {
                        // Manual choice: re-enable the button that was disabled at the last
                        // expiry, drop the previous trial's results panel, and rebuild the table
                        // from the new payoffGrid before showing it.
                        withdrawButton.setEnabled(true);
                        getContentPane().remove(continuePanel);

                        constructPayoffTable();
                        getContentPane().add(actionPanel);

                        if (messaging) {
                            getContentPane().add(clientMessages);
                        }
                    }
                } else {

                    // Already withdrawn: only the waiting panel is added, and the countdown still
                    // runs so the response is sent at zero.
                    getContentPane().add(waitPanel);
                }

                // pack resizes the window to whichever panel is now in the content pane.
                pack();
                centerOnScreen();
            }

        };

        timer = new Timer();
        // The task runs on the Timer's own thread, not the event thread, and both the countdown
        // labels and the expiry handling happen there.
        TimerTask task = new TimerTask() {

            public void run() {
                // decrement the time
                time--;

                // update time remaining
                timeLabel.setText("<html>Time remaining in Withdrawal Opportunity " + opportunityNum + ": <font color=red size=20>" + time + "</font> seconds</html>");
                timeLabel2.setText("<html>Time remaining in Withdrawal Opportunity " + opportunityNum + ": <font color=red>" + time + "</font> seconds</html>");

                // Example: starting at 30, the labels show 29 after the first second; on the 30th
                // tick time equals 0, the timer stops, the button is disabled and the choice is
                // sent. The test is for exactly 0, so the countdown needs a positive starting
                // value.
                if (time == 0) {
                    timer.cancel();
                    withdrawButton.setEnabled(false);
                    timeLabel.setText("Please Wait");
                    timeLabel2.setText("Please Wait");
                    sendResponse();
                }
            }
        };

        // First tick after one second, then one tick every second.
        timer.schedule(task, 1000, 1000);

        SwingUtilities.invokeLater(doUpdate);

        // The message dialog is modal, so this call blocks until the participant dismisses it
        // while the countdown keeps running on the timer thread.
        if (!withdrawn && autoWithdraw) {
            //display message to user saying that the code is putting in withdrawal request
            JOptionPane.showMessageDialog(null, "<html>A withdrawal request has automatically been put in on your behalf.<br>Your payoff will appear shortly.</html>", "Withdrawal Complete", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Does nothing
     *
     */
    protected void constructWaitingLayout(Information info) {
    }

    /**
     * Displays the payoff grid
     */
    private void constructPayoffTable() {
        // Cleared first because the table is rebuilt on every manual-choice trial and would
        // otherwise pile up under the previous one.
        dataPanel.removeAll();
        dataPanel.setLayout(new BoxLayout(dataPanel, BoxLayout.Y_AXIS));

        // Make nice looking title
        JPanel gridTitlePanel = new JPanel();
        JLabel gridTitleLabel = new JLabel("Payoff Table");
        gridTitleLabel.setFont(new Font("Arial", Font.BOLD, 17));
        gridTitleLabel.setForeground(Color.red);
        gridTitlePanel.add(gridTitleLabel);
        dataPanel.add(gridTitlePanel);

        JScrollPane gridScroll = new JScrollPane();
        JPanel headerPanel = new JPanel();
        JPanel gridPanel = new JPanel();
        // Putting the header in the column header view keeps it in place while the rows scroll.
        gridScroll.setColumnHeaderView(headerPanel);
        gridScroll.setViewportView(gridPanel);

        // Set limits on the size of the grid
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        // The preferred size is half the screen in each direction; the maximum caps only the
        // height, at two thirds of the screen.
        gridScroll.setPreferredSize(new Dimension(screen.width / 2, screen.height / 2));
        gridScroll.setMaximumSize(new Dimension(32000, (int) (screen.height / 1.5)));

        // Set the layout of the grid and header
        int numRows = payoffGrid.length;
        // Three columns: the row index, followed by the two payoff columns taken from payoffGrid.
        int numCols = 3;
        headerPanel.setLayout(new GridLayout(1, numCols));
        gridPanel.setLayout(new GridLayout(numRows, numCols));

        // Set up the header of the payoff table
        JLabel heading1 = new JLabel();
        heading1.setText("<html>Estimated number of<br>new withdrawal<br>requests</html>");
        heading1.setFont(new Font("Arial", Font.BOLD, 13));
        heading1.setForeground(Color.black);
        heading1.setHorizontalAlignment(SwingConstants.CENTER);
        headerPanel.add(heading1);

        JLabel heading2 = new JLabel();
        heading2.setText("<html>Amount each<br>requester would<br>receive</html>");
        heading2.setFont(new Font("Arial", Font.BOLD, 13));
        heading2.setForeground(Color.black);
        heading2.setHorizontalAlignment(SwingConstants.CENTER);
        headerPanel.add(heading2);

        JLabel heading3 = new JLabel();
        heading3.setText("<html>Payment to each<br>remaining depositor if<br>no more withdrawals</html>");
        heading3.setFont(new Font("Arial", Font.BOLD, 13));
        heading3.setForeground(Color.black);
        heading3.setHorizontalAlignment(SwingConstants.CENTER);
        headerPanel.add(heading3);

        //Set up the rows of the payoff table
        NumberFormat formatter = NumberFormat.getCurrencyInstance();
        // Example: a payoffGrid of {{10, 12}, {8, -1}} gives row 0 as 0, $10.00, $12.00 and row 1
        // as 1, $8.00, Not Applicable under a US locale.
        for (int i = 0; i < numRows; i++) {
            JLabel number = new JLabel();
            // The row index itself is the number of new withdrawal requests shown in the first
            // column.
            number.setText("<html><br>" + i + "<br></html>");
            number.setFont(new Font("Arial", Font.BOLD, 13));
            number.setForeground(Color.black);
            number.setHorizontalAlignment(SwingConstants.CENTER);
            gridPanel.add(number);

            JLabel requestAmount = new JLabel();
            float withdrawPayment = payoffGrid[i][0];
            // Only negative values are replaced by Not Applicable; zero is still formatted as an
            // amount.
            if (withdrawPayment >= 0) {
                requestAmount.setText("<html><br>" + formatter.format(withdrawPayment) + "<br></html>");
            } else {
                requestAmount.setText("<html><br>Not Applicable<br></html>");
            }
            requestAmount.setFont(new Font("Arial", Font.BOLD, 13));
            requestAmount.setForeground(Color.black);
            requestAmount.setHorizontalAlignment(SwingConstants.CENTER);
            gridPanel.add(requestAmount);

            JLabel depositAmount = new JLabel();
            float depositPayment = payoffGrid[i][1];
            if (depositPayment >= 0) {
                depositAmount.setText("<html><br>" + formatter.format(depositPayment) + "<br></html>");
            } else {
                depositAmount.setText("<html><br>Not Applicable<br></html>");
            }
            depositAmount.setFont(new Font("Arial", Font.BOLD, 13));
            depositAmount.setForeground(Color.black);
            depositAmount.setHorizontalAlignment(SwingConstants.CENTER);
            gridPanel.add(depositAmount);
        }

        dataPanel.add(gridScroll);
    }

    /**
     * Called only from the timer task at expiry. The choice is recorded as a string, and the
     * inherited makeMove sends it.
     */
    private void sendResponse() {
        if (withdrawn) {
            addInfo("withdrawn", "true");
        } else {
            addInfo("withdrawn", "false");
        }

        makeMove();
    }

    /**
     * Resets the remaining time to the reauthentication time.
     */
    public void reauthenticate() {
        // The next timer tick shows reauthTime minus one. Once the timer has cancelled itself at
        // zero, this changes the field but restarts nothing.
        time = reauthTime;
    }

    /**
     * Sets up the GUI once it is created.
     *
     */
    public void initialize() {
        // Creates all three panels once. constructLayout and processMessage only add and remove
        // them, so this must run before either call touches the panels. The content pane starts
        // empty.
        actionPanel = new JPanel();
        trialPanel = new JPanel();
        titlePanel = new JPanel();
        dataPanel = new JPanel();
        infoPanel = new JPanel();
        timePanel = new JPanel();
        instructionsPanel = new JPanel();
        trialLabel = new JLabel();
        titleLabel = new JLabel();
        infoLabel = new JLabel();
        timeLabel = new JLabel();
        instructionsLabel = new JLabel();
        buttonPanel = new JPanel();
        withdrawButton = new JButton();

        // Vertical box layout, so whichever panels are present stack top to bottom.
        getContentPane().setLayout(new BoxLayout(getContentPane(), javax.swing.BoxLayout.Y_AXIS));

        actionPanel.setLayout(new BoxLayout(actionPanel, javax.swing.BoxLayout.Y_AXIS));

        trialLabel.setText("Trial 0");
        trialLabel.setFont(new Font("Arial", Font.BOLD, 16));
        trialLabel.setForeground(java.awt.Color.blue);
        trialPanel.add(trialLabel);
        actionPanel.add(trialPanel);

        titleLabel.setText("Withdrawal Opportunity 1");
        titleLabel.setFont(new Font("Arial", Font.BOLD, 27));
        titleLabel.setForeground(java.awt.Color.blue);
        titlePanel.add(titleLabel);
        actionPanel.add(titlePanel);

        infoLabel.setText("<html><font color=red>X</font> withdrawal requests were made so far. The number of remaining depositors is <font color=red>Y</font></html>");
        infoLabel.setFont(new Font("Arial", Font.BOLD, 16));
        infoLabel.setForeground(java.awt.Color.black);
        infoPanel.add(infoLabel);

        // dataPanel starts empty and is filled by constructPayoffTable on each manual-choice
        // trial.
        actionPanel.add(dataPanel);

        timeLabel.setText("<html>Time remaining in Withdrawal Opportunity 1: <font color=red size=20>XX</font> seconds</html>");
        timeLabel.setFont(new Font("Arial", Font.BOLD, 16));
        timeLabel.setForeground(java.awt.Color.black);
        timePanel.add(timeLabel);
        actionPanel.add(timePanel);

        instructionsLabel.setText("<html>To make a withdrawal request click the 'Withdraw Now' button at the bottom of the page<br><u>before time expires.</u> If you do not click the 'Withdraw Now' button before time expires<br>your money will remain deposited.</html>");
        instructionsPanel.add(instructionsLabel);
        actionPanel.add(instructionsPanel);

        withdrawButton.setText("Withdraw Now");
        withdrawButton.setFont(new Font("Arial", Font.BOLD, 24));
        withdrawButton.setForeground(java.awt.Color.black);
        withdrawButton.setBackground(java.awt.Color.lightGray);
        withdrawButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // The flag brackets the swap so displayMessage waits until the waiting panel is in
                // place.
                dialogHold = true;
                // Only the flag changes here; the server learns of the withdrawal when
                // sendResponse runs at expiry.
                withdrawn = true;
                getContentPane().remove(actionPanel);
                getContentPane().add(waitPanel);
                if (messaging) {
                    getContentPane().remove(clientMessages);
                }
                pack();
                centerOnScreen();
                dialogHold = false;
            }
        });
        buttonPanel.add(withdrawButton);
        actionPanel.add(buttonPanel);

        //Jpanel  waitPanel
        waitPanel = new JPanel();
        receivedPanel = new JPanel();
        pleaseWaitPanel = new JPanel();
        earningsPanel = new JPanel();
        infoPanel2 = new JPanel();
        timePanel2 = new JPanel();
        receivedLabel = new JLabel();
        pleaseWaitLabel = new JLabel();
        earningsLabel = new JLabel();
        trialLabel2 = new JLabel();
        timeLabel2 = new JLabel();

        // Five rows: received notice, please wait, earnings notice, trial number and countdown.
        // The countdown keeps updating here after a withdrawal.
        waitPanel.setLayout(new GridLayout(5, 1));

        receivedLabel.setText("Your withdrawal request was received.");
        receivedLabel.setFont(new Font("Arial", Font.BOLD, 20));
        receivedLabel.setForeground(java.awt.Color.black);
        receivedPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        receivedPanel.add(receivedLabel);
        waitPanel.add(receivedPanel);

        pleaseWaitLabel.setText("Please wait until the end of this trial.");
        pleaseWaitLabel.setFont(new Font("Arial", Font.BOLD, 17));
        pleaseWaitLabel.setForeground(java.awt.Color.red);
        pleaseWaitPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        pleaseWaitPanel.add(pleaseWaitLabel);
        waitPanel.add(pleaseWaitPanel);

        earningsLabel.setText("<html>Your <b>earnings for this trial</b> and your <b>total earnings</b><br>(excluding show-up fee) will be presented to you shortly.</html>");
        earningsLabel.setFont(new Font("Arial", Font.BOLD, 15));
        earningsLabel.setForeground(java.awt.Color.black);
        earningsPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        earningsPanel.add(earningsLabel);
        waitPanel.add(earningsPanel);

        trialLabel2.setText("<html>Trial <font color=red>XX</font>");
        trialLabel2.setFont(new Font("Arial", Font.BOLD, 15));
        trialLabel2.setForeground(java.awt.Color.black);
        trialLabel2.setHorizontalAlignment(SwingConstants.CENTER);
        trialLabel2.setVerticalAlignment(SwingConstants.CENTER);
        infoPanel2.add(trialLabel2);
        waitPanel.add(infoPanel2);

        timeLabel2.setText("<html>Time remaining in Withdrawal Opportunity 1: <font color=red>XX</font> seconds</html>");
        timeLabel2.setFont(new Font("Arial", Font.BOLD, 15));
        timeLabel2.setForeground(java.awt.Color.black);
        timePanel2.add(timeLabel2);
        waitPanel.add(timePanel2);

        // continuePanel
        continuePanel = new JPanel();
        waitReadyPanel = new JPanel();
        paymentPanel = new JPanel();
        totalEarningsPanel = new JPanel();
        waitReadyLabel = new JLabel();
        paymentLabel = new JLabel();
        totalEarningsLabel = new JLabel();

        // Three rows. The payment and total earnings labels hold placeholder text until a type 5
        // message arrives.
        continuePanel.setLayout(new GridLayout(3, 1));

        waitReadyLabel.setText("<html>Please wait until the other participants are ready to begin the next trial.</html>");
        waitReadyLabel.setFont(new Font("Arial", Font.BOLD, 18));
        waitReadyLabel.setForeground(java.awt.Color.black);
        waitReadyPanel.add(waitReadyLabel);
        continuePanel.add(waitReadyPanel);

        paymentLabel.setText("Processing payoff...");
        paymentLabel.setFont(new Font("Arial", Font.BOLD, 15));
        paymentLabel.setForeground(java.awt.Color.black);
        paymentPanel.add(paymentLabel);
        continuePanel.add(paymentPanel);

        totalEarningsLabel.setText("Processing total earnings...");
        totalEarningsLabel.setFont(new Font("Arial", Font.BOLD, 15));
        totalEarningsLabel.setForeground(java.awt.Color.black);
        totalEarningsPanel.add(totalEarningsLabel);
        continuePanel.add(totalEarningsPanel);


        // The content pane is still empty, so the window shows at its minimal size until
        // constructLayout adds a panel.
        pack();
        centerOnScreen();
        setVisible(true);

    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Shows an empty window; initialize is not called here.
        new BankRunOldGUI().setVisible(true);
    }

    public void respond(Object obj) {
    }

    public void testingProcedures() {
        // Records a random withdrawal choice in place of a participant's click.
        addInfo("withdrawn", rand.nextBoolean() ? "true" : "false");
    }

    /**
     * Handles incoming messages.
     *
     * @param mes The contents of the message.
     */
    public void processMessage(MessagePacket mes) {
        try {
            //Message type 5 carries the trial payment and total earnings.
            if (mes.getType() == 5) {

                //Display the payment and earnings they received
                float[] earningsArray = (float[]) mes.getObject();
                // The payload is a two-element array of the trial payment and the total earnings.
                // Example: {4.5, 12.0} shows as $4.50 for the trial and $12.00 in total under a US
                // locale.
                payment = earningsArray[0];
                earnings = earningsArray[1];
                NumberFormat formatter = NumberFormat.getCurrencyInstance();
                // The labels exist only after initialize, so a results message that arrives
                // earlier leaves them untouched.
                if (paymentLabel != null) {
                    paymentLabel.setText("<html>Your payment for <font color=red>trial " + trialNum + "</font> is " + formatter.format(payment) + "</html>");
                }
                if (totalEarningsLabel != null) {
                    totalEarningsLabel.setText("<html>Your <b>total earnings</b> excluding show-up fee are " + formatter.format(earnings) + "</html>");
                }
                // The label text is set immediately, but the panel swap is deferred to the event
                // thread, which then packs and recenters the window.
                Runnable update = new Runnable() {

                    public void run() {
                        getContentPane().remove(actionPanel);
                        getContentPane().remove(waitPanel);
                        getContentPane().add(continuePanel);
                        pack();
                        centerOnScreen();
                    }
                };

                SwingUtilities.invokeLater(update);
            } else {
                // All other message types are handled by the superclass.
                super.processMessage(mes);
            }
        } catch (Exception e) {
            // Errors such as a payload that is not a float array of length two are printed, and
            // the message is dropped.
            e.printStackTrace();
        }
    }

    public void displayMessage(Object[] message) {
        // Polls once per second until the withdraw click handler has finished its panel swap, then
        // delegates to the superclass and repacks, because the message may change the window size.
        while (dialogHold) {
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
            }
        }
        super.displayMessage(message);
        pack();
        centerOnScreen();
    }
}
