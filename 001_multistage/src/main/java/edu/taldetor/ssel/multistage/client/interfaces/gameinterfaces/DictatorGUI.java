/*
 * Dictator game client window. constructLayout reads maxOffer from the server's Information and
 * queues a rebuild of MovePanel on the event thread. The splitter gets offer spinners with a live
 * "keep" total, and every other player gets an OK button. On submit, addSplit stores each amount
 * with addInfo under the player's Integer index, and makeMove then sends the move.
 * testingProcedures builds the same split at random. The spinners, keepLabel and submitButton are
 * shared fields set by constructLayout and read by updateKeep and the listeners.
 */
package edu.taldetor.ssel.multistage.client.interfaces.gameinterfaces;

import edu.taldetor.ssel.multistage.client.interfaces.ClientGUI;
import edu.taldetor.ssel.multistage.shared.data.ClientData;
import edu.taldetor.ssel.multistage.shared.data.Information;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Category;

/**
 * Client window of the Dictator game (DictatorControl). Every player is asked with "maxOffer".
 * The splitter (player 0) gives each other player an amount and keeps the rest; the reply holds
 * one Integer payoff per player, keyed by the player's Integer index. The other players only
 * confirm.
 */
public class DictatorGUI extends ClientGUI {

	private JPanel TitlePanel;
	private JLabel TitleLabel;
	private JPanel MovePanel;
	private JSpinner[] offerSpinners;
	private JLabel keepLabel;
	private JButton submitButton;

	/**
	 * Stays 0 until constructLayout has run. updateKeep, addSplit and testingProcedures all read
	 * it.
	 */
	private int maxOffer;

	private void initComponents() {
		TitlePanel = new JPanel();
		TitleLabel = new JLabel();
		MovePanel = new JPanel();

		// The Y_AXIS BoxLayout stacks the title, status, move panel, history and messages from top
		// to bottom in the order they are added below.
		getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));

		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				exitForm(evt);
			}
		});

		TitleLabel.setText("Dictator Game");
		TitleLabel.setForeground(Color.black);
		TitleLabel.setFont(new Font("Dialog", Font.BOLD, 18));
		TitlePanel.add(TitleLabel);

		getContentPane().add(TitlePanel);
		getContentPane().add(clientStatus);
		getContentPane().add(MovePanel);
		getContentPane().add(clientHistory);
		getContentPane().add(clientMessages);

		pack();
	}

	private void exitForm(WindowEvent evt) {
		exit();
	}

	public void initialize() {
		initComponents();
		pack();
		centerOnScreen();
		setVisible(true);
	}

	/**
	 * The splitter gets one spinner per other player and a submit button, the others an OK button.
	 */
	protected void constructLayout(Information info, ClientData clientData) {
		// Read on the calling thread before the rebuild is queued, so the Runnable and later
		// testingProcedures see the new value. A missing entry or a non-Integer value makes this
		// line throw.
		maxOffer = ((Integer) info.getInfo("maxOffer")).intValue();

		Runnable doUpdate = new Runnable() {
			public void run() {
				// The panel is rebuilt on every call, so the previous round's widgets must go
				// first.
				MovePanel.removeAll();
				MovePanel.setLayout(new BoxLayout(MovePanel, BoxLayout.Y_AXIS));
				if (partnerNum == SPLITTER_PLAYER) {
					JPanel textPanel = new JPanel();
					textPanel.add(new JLabel("You have " + maxOffer + " to split. Choose how much each other player receives; you keep the rest."));
					MovePanel.add(textPanel);

					// There are groupSize rows: one for each of the groupSize - 1 other players
					// plus the "You keep" row. For example, a group of 3 gives 3 rows.
					JPanel offerPanel = new JPanel(new GridLayout(groupSize, 2, 10, 5));
					// Sized groupSize so each index equals the player number. Slot 0 belongs to
					// the splitter, gets no spinner and stays null.
					offerSpinners = new JSpinner[groupSize];
					for (int player = 1; player < groupSize; player++) {
						// Each spinner alone is capped at maxOffer but their sum is not;
						// updateKeep enforces the total.
						offerSpinners[player] = new JSpinner(new SpinnerNumberModel(0, 0, maxOffer, 1));
						offerSpinners[player].addChangeListener(new ChangeListener() {
							public void stateChanged(ChangeEvent e) {
								updateKeep();
							}
						});
						offerPanel.add(new JLabel("Player " + (player + 1) + " receives:"));
						offerPanel.add(offerSpinners[player]);
					}
					keepLabel = new JLabel();
					offerPanel.add(new JLabel("You keep:"));
					offerPanel.add(keepLabel);
					MovePanel.add(offerPanel);

					submitButton = new JButton("Submit");
					submitButton.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							// offers[0] stays 0; addSplit never reads it.
							int[] offers = new int[groupSize];
							for (int player = 1; player < groupSize; player++)
								offers[player] = ((Integer) offerSpinners[player].getValue()).intValue();
							// Disabled before sending so a second click cannot submit the move
							// twice.
							submitButton.setEnabled(false);
							addSplit(offers);
							makeMove();
						}
					});
					JPanel buttonPanel = new JPanel();
					buttonPanel.add(submitButton);
					MovePanel.add(buttonPanel);
					// Sets the first keep text (all offers 0, so it shows maxOffer) and enables
					// the button.
					updateKeep();
				} else {
					JPanel textPanel = new JPanel();
					textPanel.add(new JLabel("Player 1 has split " + maxOffer + " among the group. Press OK to continue."));
					MovePanel.add(textPanel);
					submitButton = new JButton("OK");
					submitButton.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							submitButton.setEnabled(false);
							makeMove();
						}
					});
					JPanel buttonPanel = new JPanel();
					buttonPanel.add(submitButton);
					MovePanel.add(buttonPanel);
				}
				pack();
				repaint();
				centerOnScreen();
			}
		};
		SwingUtilities.invokeLater(doUpdate);
	}

	/**
	 * Shows what the splitter keeps; the split can be submitted only while the offers fit in maxOffer.
	 */
	private void updateKeep() {
		int given = 0;
		for (int player = 1; player < groupSize; player++)
			given += ((Integer) offerSpinners[player].getValue()).intValue();
		// For example, with maxOffer 10 and offers of 4 and 7, given is 11, the label shows -1 and
		// submit is disabled.
		keepLabel.setText("" + (maxOffer - given));
		submitButton.setEnabled(given <= maxOffer);
	}

	/**
	 * Puts the split into the move: the offer to each other player and the rest to the splitter.
	 */
	private void addSplit(int[] offers) {
		// For example, with maxOffer 10 and offers of 3 and 2, the info gets 1→3, 2→2 and 0→5.
		int keep = maxOffer;
		for (int player = 1; player < groupSize; player++) {
			addInfo(new Integer(player), new Integer(offers[player]));
			keep -= offers[player];
		}
		addInfo(new Integer(SPLITTER_PLAYER), new Integer(keep));
	}

	protected void constructWaitingLayout(Information info) {
		Runnable doUpdate = new Runnable() {
			public void run() {
				MovePanel.removeAll();
				MovePanel.add(new JLabel("Please wait."));
				pack();
				repaint();
			}
		};
		SwingUtilities.invokeLater(doUpdate);
	}

	/**
	 * Testing mode: the splitter gives each other player a random part of what is left.
	 */
	public void testingProcedures() {
		// Non-splitters add nothing to the move.
		if (partnerNum != SPLITTER_PLAYER)
			return;
		int[] offers = new int[groupSize];
		int left = maxOffer;
		for (int player = 1; player < groupSize; player++) {
			// nextInt(left + 1) picks from 0 to left, so left never goes below 0 and the offers
			// never exceed maxOffer. With 10, a first draw of 6 leaves 4, and the next draw is
			// from 0 to 4.
			offers[player] = rand.nextInt(left + 1);
			left -= offers[player];
		}
		addSplit(offers);
		log.debug("Testing mode split of " + maxOffer + ": keep " + left);
	}

	public void respond(Object obj) {}

	public void close() {}

	public void reauthenticate() {}

	private static int SPLITTER_PLAYER = 0;

	public static Category log = Category.getInstance(DictatorGUI.class);

}
