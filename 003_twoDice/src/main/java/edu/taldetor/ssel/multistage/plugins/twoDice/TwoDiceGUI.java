package edu.taldetor.ssel.multistage.plugins.twoDice;

import edu.taldetor.ssel.multistage.client.interfaces.ClientGUI;
import edu.taldetor.ssel.multistage.shared.data.ClientData;
import edu.taldetor.ssel.multistage.shared.data.Information;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Client window of the two dice game (TwoDiceControl). Each side shown (left, right) has a text, a
 * large image, six dice to choose from and its colour; the OK button sends "leftSelection" /
 * "rightSelection" (0-based die index) and "selectionTime". Image paths name files on the client;
 * an absent file shows blank.
 */
public class TwoDiceGUI extends ClientGUI {

	private static String[] SIDES = { "left", "right" };
	private static int NUM_DICE = 6;

	private JPanel contentPanel;
	private JButton okButton;
	private JLabel[] selectedLabels = new JLabel[SIDES.length];

	private boolean[] show = new boolean[SIDES.length];
	private int[] selection = new int[SIDES.length];
	private String okButtonLabel;
	private String pleaseWaitText;
	private boolean removeSelectionAfterOK;
	private long layoutTime;

	private int smallSize;
	private int largeSize;

	private void initComponents() {
		getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));

		contentPanel = new JPanel();
		getContentPane().add(contentPanel);

		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				exitForm(evt);
			}
		});

		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		smallSize = screen.height / 16;
		largeSize = screen.height / 6;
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
	 * Builds one panel per side shown, with the dice as toggle buttons, and the OK button.
	 */
	protected void constructLayout(final Information info, ClientData clientData) {
		for (int s = 0; s < SIDES.length; s++) {
			show[s] = info.getBooleanInfo("show" + (s == 0 ? "Left" : "Right"));
			selection[s] = -1;
		}
		okButtonLabel = info.getStringInfo("okButtonLabel");
		pleaseWaitText = info.getStringInfo("pleaseWaitText");
		removeSelectionAfterOK = info.getBooleanInfo("removeSelectionAfterOK");
		layoutTime = System.currentTimeMillis();

		Runnable doLayout = new Runnable() {
			public void run() {
				contentPanel.removeAll();
				contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));

				JPanel sidesPanel = new JPanel();
				sidesPanel.setLayout(new BoxLayout(sidesPanel, BoxLayout.X_AXIS));
				for (int s = 0; s < SIDES.length; s++) {
					if (show[s])
						sidesPanel.add(constructSide(info, s));
				}
				contentPanel.add(sidesPanel);

				okButton = new JButton(parseString(okButtonLabel));
				okButton.setFont(new Font("Arial", Font.BOLD, 18));
				okButton.setEnabled(false);
				okButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						okButton.setEnabled(false);
						addSelections();
						makeMove();
					}
				});
				JPanel buttonPanel = new JPanel();
				buttonPanel.add(okButton);
				contentPanel.add(buttonPanel);

				pack();
				repaint();
				centerOnScreen();
			}
		};
		SwingUtilities.invokeLater(doLayout);
	}

	/**
	 * One side: its text and large image, the six dice (small images) and the chosen die (large).
	 */
	private JPanel constructSide(Information info, final int s) {
		String side = SIDES[s];
		Color color = (Color) info.getInfo(side + "Color");

		JPanel sidePanel = new JPanel();
		sidePanel.setLayout(new BoxLayout(sidePanel, BoxLayout.Y_AXIS));
		sidePanel.setBorder(BorderFactory.createLineBorder(color, 4));

		JLabel textLabel = new JLabel(parseString(info.getStringInfo(side + "Text")), SwingConstants.CENTER);
		textLabel.setFont(new Font("Arial", Font.BOLD, 18));
		textLabel.setForeground(color);
		JPanel textPanel = new JPanel();
		textPanel.add(textLabel);
		sidePanel.add(textPanel);

		JPanel imagePanel = new JPanel();
		imagePanel.add(new JLabel(loadIcon(info.getStringInfo(side + "ImageLarge"), largeSize)));
		sidePanel.add(imagePanel);

		final String[] largeDice = new String[NUM_DICE];
		JPanel dicePanel = new JPanel();
		ButtonGroup group = new ButtonGroup();
		for (int d = 0; d < NUM_DICE; d++) {
			largeDice[d] = info.getStringInfo(side + (d + 1) + "Large");
			JToggleButton die = new JToggleButton("" + (d + 1), loadIcon(info.getStringInfo(side + (d + 1) + "Small"), smallSize));
			die.setVerticalTextPosition(SwingConstants.BOTTOM);
			die.setHorizontalTextPosition(SwingConstants.CENTER);
			final int index = d;
			die.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					selection[s] = index;
					selectedLabels[s].setIcon(loadIcon(largeDice[index], largeSize));
					okButton.setEnabled(allSelected());
				}
			});
			group.add(die);
			dicePanel.add(die);
		}
		sidePanel.add(dicePanel);

		selectedLabels[s] = new JLabel(loadIcon(null, largeSize));
		JPanel selectedPanel = new JPanel();
		selectedPanel.add(selectedLabels[s]);
		sidePanel.add(selectedPanel);
		return sidePanel;
	}

	private boolean allSelected() {
		for (int s = 0; s < SIDES.length; s++) {
			if (show[s] && selection[s] < 0)
				return false;
		}
		return true;
	}

	/**
	 * Puts the die chosen on each side shown and the time taken (ms since the layout) into the move.
	 */
	private void addSelections() {
		for (int s = 0; s < SIDES.length; s++) {
			if (show[s])
				addIntInfo(SIDES[s] + "Selection", selection[s]);
		}
		addStringInfo("selectionTime", "" + (System.currentTimeMillis() - layoutTime));
	}

	/**
	 * Scales the image file to the given height; a missing or unreadable file gives a blank icon.
	 */
	private ImageIcon loadIcon(String path, int size) {
		if (path != null && new File(path).isFile()) {
			Image image = new ImageIcon(path).getImage();
			if (image.getWidth(null) > 0)
				return new ImageIcon(image.getScaledInstance(-1, size, Image.SCALE_SMOOTH));
		}
		return new ImageIcon(new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB));
	}

	/**
	 * Shows the wait text and, unless removeSelectionAfterOK, the die chosen on each side.
	 */
	protected void constructWaitingLayout(Information info) {
		// read now: an end request can set serverInfo to null before the layout runs
		final Information request = serverInfo;
		Runnable doUpdate = new Runnable() {
			public void run() {
				contentPanel.removeAll();
				JLabel waitLabel = new JLabel(parseString(pleaseWaitText), SwingConstants.CENTER);
				waitLabel.setFont(new Font("Arial", Font.BOLD, 18));
				JPanel waitPanel = new JPanel();
				waitPanel.add(waitLabel);
				contentPanel.add(waitPanel);
				if (!removeSelectionAfterOK) {
					JPanel chosenPanel = new JPanel();
					for (int s = 0; s < SIDES.length; s++) {
						if (show[s] && selection[s] >= 0) {
							JLabel sideLabel = new JLabel(loadIcon(request.getStringInfo(SIDES[s] + "ImageSmall"), smallSize));
							chosenPanel.add(sideLabel);
							chosenPanel.add(new AccumulatingEntry(request.getStringInfo(SIDES[s] + (selection[s] + 1) + "Small"), "" + (selection[s] + 1), 20));
						}
					}
					contentPanel.add(chosenPanel);
				}
				pack();
				repaint();
			}
		};
		SwingUtilities.invokeLater(doUpdate);
	}

	/**
	 * Testing mode: a random die on each side shown.
	 */
	public void testingProcedures() {
		for (int s = 0; s < SIDES.length; s++) {
			if (show[s])
				selection[s] = rand.nextInt(NUM_DICE);
		}
		addSelections();
	}

	public void respond(Object obj) {
	}

	public void close() {
	}

	public void reauthenticate() {
	}

}
