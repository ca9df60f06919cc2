package edu.taldetor.ssel.multistage.client.interfaces;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.log4j.Category;

/**
 * The window shown at the end of a match with the match's and the total payoff. Its Continue
 * button (or closing it) hands on to ClientGUI.proceed().
 */
public class ClientFinishedDialog extends JDialog {

	private static Category log = Category.getInstance(ClientFinishedDialog.class);

	private ClientGUI parent;
	private JLabel TitleLabel, MessageLabel, MatchPayoffLabel, TotalPayoffLabel, PracticeLabel;
	private JButton ContinueButton;

	public ClientFinishedDialog(ClientGUI parent, boolean modal) {
		super(parent, modal);
		this.parent = parent;
		initComponents();
	}

	private void initComponents() {
		setTitle("Match Finished");
		TitleLabel = new JLabel();
		MessageLabel = new JLabel();
		MatchPayoffLabel = new JLabel();
		TotalPayoffLabel = new JLabel();
		PracticeLabel = new JLabel();
		ContinueButton = new JButton("Continue");

		getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
		// Closing the window goes through continueAction, so the client still proceeds, just as
		// with the button.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				continueAction();
			}
		});

		// Zero rows means one column with a row per label, 6 pixels apart.
		JPanel TextPanel = new JPanel(new GridLayout(0, 1, 0, 6));
		TextPanel.setBorder(BorderFactory.createEmptyBorder(12, 24, 6, 24));
		TitleLabel.setFont(new Font("Arial Black", Font.PLAIN, 18));
		TitleLabel.setForeground(Color.black);
		MessageLabel.setFont(new Font("Dialog", Font.PLAIN, 14));
		MatchPayoffLabel.setFont(new Font("Dialog", Font.BOLD, 14));
		TotalPayoffLabel.setFont(new Font("Dialog", Font.BOLD, 14));
		PracticeLabel.setFont(new Font("Dialog", Font.ITALIC, 14));
		PracticeLabel.setForeground(Color.blue);
		// The order here is the top-to-bottom order in the dialog; the practice note sits between
		// the message and the payoffs.
		JLabel[] labels = { TitleLabel, MessageLabel, PracticeLabel, MatchPayoffLabel, TotalPayoffLabel };
		for (int i = 0; i < labels.length; i++) {
			labels[i].setHorizontalAlignment(SwingConstants.CENTER);
			TextPanel.add(labels[i]);
		}
		getContentPane().add(TextPanel);

		ContinueButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				continueAction();
			}
		});
		JPanel ButtonPanel = new JPanel();
		// Caps the button row at 40 pixels high, so BoxLayout gives the spare height to the text.
		ButtonPanel.setMaximumSize(new Dimension(32767, 40));
		ButtonPanel.add(ContinueButton);
		getContentPane().add(ButtonPanel);
	}

	/**
	 * Fills in and shows the dialog on the event thread; returns at once.
	 *
	 * @param lastMatchPayoff payoff of the match just finished, in dollars
	 * @param totalPayoff total payoff so far, in dollars
	 * @param matchLabel the word used for a match ("Match" when null)
	 * @param completionMessage the server's completion message, may be null
	 * @param practiceMatch true if the match just finished was a practice match
	 */
	public void activate(float lastMatchPayoff, float totalPayoff, String matchLabel, String completionMessage, boolean practiceMatch) {
		// Same format as the bar graph: 3.5 shows as $3.50.
		DecimalFormat currencyFormatter = new DecimalFormat("########.##");
		currencyFormatter.setMinimumFractionDigits(2);
		final String match = (matchLabel == null) ? "Match" : matchLabel;
		final String message = (completionMessage == null) ? "" : completionMessage;
		final String matchPayoff = "Payoff this " + match + ": $" + currencyFormatter.format(lastMatchPayoff);
		final String total = "Total Payoff: $" + currencyFormatter.format(totalPayoff);
		// Empty when not practice, so the label shows nothing.
		final String practice = practiceMatch ? "This was a practice " + match.toLowerCase() : "";
		log.debug("Activating the finished dialog: " + matchPayoff + ", " + total);
		Runnable doUpdate = new Runnable() {
			public void run() {
				TitleLabel.setText(match + " Finished");
				MessageLabel.setText(message);
				PracticeLabel.setText(practice);
				MatchPayoffLabel.setText(matchPayoff);
				TotalPayoffLabel.setText(total);
				// Enabled again on every activation, since continueAction disables it.
				ContinueButton.setEnabled(true);
				pack();
				Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
				// Placed after pack(), once the size is known, so the dialog is centred on the
				// screen.
				setLocation((screen.width - getWidth()) / 2, (screen.height - getHeight()) / 2);
				setVisible(true);
			}
		};
		SwingUtilities.invokeLater(doUpdate);
	}

	/**
	 * Hides the dialog and lets the client go on to the next match.
	 */
	private void continueAction() {
		// Disabled first, so a second press cannot call proceed() twice.
		ContinueButton.setEnabled(false);
		setVisible(false);
		parent.proceed();
	}
}
