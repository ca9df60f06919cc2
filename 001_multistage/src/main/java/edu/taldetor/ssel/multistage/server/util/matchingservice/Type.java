/*
 * Modal dialog that collects how the given number of players is split into numbered types, either
 * automatically (by number of types or by type size, with a leftover rule and optional shuffling)
 * or manually (one type number typed per player). Both buttons validate their inputs and, on
 * success, build a TypeClass, set the finished flag and hide the dialog. Closing the window
 * instead clears the flag. Because the dialog is modal and shown from the constructor, the caller
 * gets control back only after the dialog is hidden. The caller should then read getFinished and
 * call getTypes only when it is true.
 */
package edu.taldetor.ssel.multistage.server.util.matchingservice;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * The owner is the MatchFileCreator passed in, and modality blocks input to it while the dialog is
 * open.
 */
public class Type extends JDialog {
	/**
	 * Fixed at construction; it sets the row count of the manual grid and the upper bound for both
	 * automatic inputs.
	 */
	private int numplayers = 0;

	/**
	 * Makes "number of types" and "type size" mutually exclusive.
	 */
	private ButtonGroup buttongroup = new ButtonGroup();

	/**
	 * Makes the two leftover rules mutually exclusive.
	 */
	private ButtonGroup buttongroup1 = new ButtonGroup();

	/**
	 * True when leftover players are distributed round-robin among the types, false when they form
	 * one extra type.
	 */
	private boolean state = false;

	private boolean method = false; //true: by type size, false: by number of types

	/**
	 * Only one of these is read and validated per click, chosen by the method flag.
	 */
	private int numtypes = 0, typesize = 0;

	/**
	 * Stays null until one of the two buttons succeeds.
	 */
	private TypeClass typeclass = null;

	/**
	 * True only after a successful automatic or manual typing; the window-closing path resets it
	 * to false.
	 */
	private boolean finished = false;

	/**
	 * Holds one JTextField per player; element i holds the type typed for player i+1.
	 */
	private Vector textfields = new Vector();

	JTabbedPane tabbedpaneType = new JTabbedPane();

	JPanel panelAuto = new JPanel();

	JPanel panelManual = new JPanel();

	JLabel labelPlayers = new JLabel();

	JTextField textfieldPlayers = new JTextField();

	JTextField textfieldTypes = new JTextField();

	JPanel panelSort = new JPanel();

	TitledBorder titledBorder1;

	JRadioButton radiobuttonDump = new JRadioButton();

	JRadioButton radiobuttonDistribute = new JRadioButton();

	JTextArea jTextArea1 = new JTextArea();

	JButton buttonCreateType = new JButton();

	JPanel jPanel1 = new JPanel();

	TitledBorder titledBorder2;

	JLabel labelOr = new JLabel();

	JRadioButton radiobuttonNumTypes = new JRadioButton();

	JRadioButton radiobuttonTypeSize = new JRadioButton();

	JTextField textfieldTypeSize = new JTextField();

	JScrollPane scrollpaneType = new JScrollPane();

	JLabel labelEnter = new JLabel();

	ScrollablePane panelEntry = new ScrollablePane();

	/**
	 * Replaced in jbInit by a grid with numplayers rows and 2 columns, so jbInit must run after
	 * numplayers is set.
	 */
	GridLayout gridLayout1 = new GridLayout();

	JButton buttonSetTyping = new JButton();

	JCheckBox checkboxRandom = new JCheckBox();

	/**
	 * setVisible(true) on this modal dialog blocks until a handler hides it, so the typing outcome
	 * is settled by the time construction returns.
	 */
	public Type(MatchFileCreator parent, int players) {
		super(parent, true);
		numplayers = players;
		try {
			// A failure while building the components is only printed, and the dialog is still
			// shown.
			jbInit();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		// The groups are filled after jbInit, and the initial selections here match the enabled
		// state of the two text fields.
		buttongroup.add(radiobuttonNumTypes);
		buttongroup.add(radiobuttonTypeSize);
		radiobuttonNumTypes.setSelected(true);
		buttongroup1.add(radiobuttonDump);
		buttongroup1.add(radiobuttonDistribute);
		radiobuttonDump.setSelected(true);
		textfieldPlayers.setText(Integer.toString(numplayers));
		setSize(new Dimension(530, 520));
		setVisible(true);
		textfieldTypes.requestFocus();
	}

	private void jbInit() throws Exception {
		titledBorder1 = new TitledBorder("Method of Assigning Types");

		titledBorder2 = new TitledBorder("Typing");
		// Each row holds a label and its entry field for one player.
		gridLayout1 = new GridLayout(numplayers, 2);
		// A null layout means every component is placed by its setBounds rectangle.
		panelAuto.setLayout(null);
		panelManual.setLayout(null);
		labelPlayers.setText("Number of Players:");
		labelPlayers.setBounds(new Rectangle(19, 16, 113, 22));
		textfieldPlayers.setBorder(BorderFactory.createLineBorder(Color.black));
		textfieldPlayers.setRequestFocusEnabled(false);
		textfieldPlayers.setEditable(false);
		textfieldPlayers.setBounds(new Rectangle(144, 17, 38, 21));
		setTitle("Type Assignments");
		// Closing the window counts as an abort, not as a result.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				this_windowClosing(e);
			}
		});
		textfieldTypes.setBounds(new Rectangle(188, 24, 51, 23));
		// Enter moves focus to the Create Type button rather than pressing it.
		textfieldTypes.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				textfieldTypes_keyPressed(e);
			}
		});
		panelSort.setBorder(titledBorder1);
		panelSort.setBounds(new Rectangle(26, 208, 466, 196));
		panelSort.setLayout(null);
		radiobuttonDump.setSelected(true);
		radiobuttonDump.setText("Dump leftover players into their own type");
		radiobuttonDump.setBounds(new Rectangle(19, 67, 370, 25));
		radiobuttonDistribute.setText("Distribute leftover players evenly among types");
		radiobuttonDistribute.setBounds(new Rectangle(20, 102, 291, 25));
		jTextArea1.setLineWrap(true);
		jTextArea1.setBackground(Color.lightGray);
		jTextArea1.setBorder(null);
		jTextArea1.setText("Select option for distributing leftover players if number of players is not evenly divisible into types:");
		jTextArea1.setEditable(false);
		jTextArea1.setBounds(new Rectangle(13, 23, 404, 40));
		buttonCreateType.setText("Create Type");
		buttonCreateType.setBounds(new Rectangle(21, 146, 120, 34));
		buttonCreateType.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				buttonCreateType_actionPerformed(e);
			}
		});
		jPanel1.setBorder(titledBorder2);
		jPanel1.setBounds(new Rectangle(28, 50, 463, 141));
		jPanel1.setLayout(null);
		labelOr.setText("OR");
		labelOr.setBounds(new Rectangle(201, 60, 23, 21));
		radiobuttonNumTypes.setSelected(true);
		radiobuttonNumTypes.setText("Enter Number of Types:");
		radiobuttonNumTypes.setBounds(new Rectangle(29, 22, 157, 25));
		radiobuttonNumTypes.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				radiobuttonNumTypes_actionPerformed(e);
			}
		});
		radiobuttonTypeSize.setText("Enter Type Size:");
		radiobuttonTypeSize.setBounds(new Rectangle(31, 91, 128, 25));
		radiobuttonTypeSize.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				radiobuttonTypeSize_actionPerformed(e);
			}
		});
		// Disabled at start because "number of types" is the preselected method.
		textfieldTypeSize.setEnabled(false);
		textfieldTypeSize.setBounds(new Rectangle(166, 93, 55, 25));
		textfieldTypeSize.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				textfieldTypeSize_keyPressed(e);
			}
		});
		scrollpaneType.setBorder(null);
		scrollpaneType.setBounds(new Rectangle(18, 54, 322, 381));
		labelEnter.setText("Enter the type number for each of the players below:");
		labelEnter.setBounds(new Rectangle(16, 16, 472, 28));
		buttonSetTyping.setText("Set Typing");
		buttonSetTyping.setBounds(new Rectangle(356, 57, 125, 36));
		buttonSetTyping.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				buttonSetTyping_actionPerformed(e);
			}
		});
		checkboxRandom.setText("Randomize!");
		checkboxRandom.setBounds(new Rectangle(175, 147, 105, 32));
		getContentPane().add(tabbedpaneType, BorderLayout.CENTER);
		tabbedpaneType.add(panelAuto, "Auto Typing");
		panelAuto.add(labelPlayers, null);
		panelAuto.add(textfieldPlayers, null);
		panelAuto.add(jPanel1, null);
		jPanel1.add(radiobuttonNumTypes, null);
		jPanel1.add(radiobuttonTypeSize, null);
		jPanel1.add(labelOr, null);
		jPanel1.add(textfieldTypeSize, null);
		jPanel1.add(textfieldTypes, null);
		panelAuto.add(panelSort, null);
		panelSort.add(jTextArea1, null);
		panelSort.add(radiobuttonDump, null);
		panelSort.add(radiobuttonDistribute, null);
		panelSort.add(buttonCreateType, null);
		panelSort.add(checkboxRandom, null);
		tabbedpaneType.add(panelManual, "Manual Typing");
		//Manual Panel Stuff
		panelManual.add(labelEnter, null);
		panelManual.add(scrollpaneType, null);
		panelManual.add(buttonSetTyping, null);
		//ScrollablePane Constraints:
		panelEntry.setLayout(gridLayout1);
		// Each row is 21 pixels high, so up to 15 players fit without scrolling; for example 10
		// players give a height of 210, and beyond 15 the view is capped at 315 pixels (15 rows)
		// and scrolls.
		if (numplayers <= 15)
			scrollpaneType.setSize(325, numplayers * 21);
		else
			scrollpaneType.setSize(325, 315);
		panelEntry.setSize(325, numplayers * 20);
		scrollpaneType.setViewportView(panelEntry);
		//One label and one type entry field per player
		for (int i = 0; i < numplayers; i++) {
			panelEntry.add(
				new JLabel("Enter Type for Player " + (i + 1) + ":"),
				null);
			// The insert position i keeps vector index and player number (i+1) aligned.
			textfields.add(i, new JTextField(""));
			panelEntry.add((JTextField) textfields.elementAt(i), null);
			((JTextField) textfields.elementAt(i)).addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent e) {
					Object pressed = e.getSource();
					// Enter moves focus to the next component, so players can be typed in
					// sequence.
					if (pressed instanceof JTextField && e.getKeyCode() == KeyEvent.VK_ENTER) {
						JTextField field = (JTextField) e.getSource();
						field.transferFocus();
					}
				}
			});
			((JTextField) textfields.elementAt(i)).addFocusListener(new FocusAdapter() {
				public void focusGained(FocusEvent e) {
					Object focused = e.getSource();
					if (focused instanceof JTextField) {
						JTextField field = (JTextField) e.getSource();
						// Scrolls the grid so the newly focused row is visible, which keyboard
						// navigation below the visible rows needs.
						panelEntry.scrollRectToVisible(
							new Rectangle(0, field.getY(), panelEntry.getSize().width, 21));
					}
				}
			});
		}
		// Sets the panel's preferred viewport size from its current size, numplayers × 20 pixels
		// high.
		panelEntry.setPreferredScrollableViewportSize(panelEntry.getSize());
		panelEntry.setScrollableBlockIncrement(21);
		panelEntry.setScrollableUnitIncrement(21);
		panelEntry.setScrollableTracksViewportHeight(false);
		panelEntry.setScrollableTracksViewportWidth(true);
	}

	/**
	 * Hides the dialog with finished false, so the caller knows to ignore getTypes.
	 */
	private void exitprocedure() {
		System.err.println("Typing prematurely aborted");
		finished = false;
		setVisible(false);
	}

	void this_windowClosing(WindowEvent e) {
		exitprocedure();
	}

	void textfieldTypes_keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ENTER)
			buttonCreateType.requestFocus();
	}

	/**
	 * Reads the leftover rule and method, validates the one active field, then derives type size
	 * and count. With 10 players and 3 types the size is 10/3 = 3 and the count 3. With a type
	 * size of 4 the count is 10/4 = 2. TypeClass works out the leftover players from these.
	 */
	void buttonCreateType_actionPerformed(ActionEvent e) {
		state = radiobuttonDistribute.isSelected();
		method = radiobuttonTypeSize.isSelected();
		if (method) { //Method of Type Size
			try {
				// A value outside 1..numplayers is turned into the same error path as a
				// non-number.
				typesize = Integer.parseInt(textfieldTypeSize.getText().trim());
				if (typesize < 1 || typesize > numplayers)
					throw new NumberFormatException();
			} catch (NumberFormatException ex) {
				JOptionPane.showMessageDialog(
						null,
					"Type Size Must be a Positive Integer Less Than the Number of Players",
					"Information",
					JOptionPane.INFORMATION_MESSAGE);
				textfieldTypeSize.requestFocus();
				// Returning here leaves the dialog open and finished unchanged, so the user can
				// correct the entry.
				return;
			}
		} else { //Method of Number of Types
			try {
				numtypes = Integer.parseInt(textfieldTypes.getText().trim());
				if (numtypes < 1 || numtypes > numplayers)
					throw new NumberFormatException();
			} catch (NumberFormatException ex) {
				JOptionPane.showMessageDialog(
					null,
					"Number of Types Must be a Positive Integer Less Than the Number of Players",
					"Information",
					JOptionPane.INFORMATION_MESSAGE);
				textfieldTypes.requestFocus();
				return;
			}
		}
		// Integer division drops the remainder, and those players are then handled by the chosen
		// leftover rule.
		int gsize = 0, gnum = 0, leftover = 0;
		if (method) {
			gsize = typesize;
			gnum = numplayers / gsize;
		} else {
			gsize = numplayers / numtypes;
			gnum = numtypes;
		}
		typeclass =
			new TypeClass(
				gsize,
				gnum,
				numplayers,
				state,
				checkboxRandom.isSelected());
		// The flag is set before hiding, because hiding releases the blocked constructor to the
		// caller.
		finished = true;
		setVisible(false);
	}

	/**
	 * Enables only the field that matches the chosen method, so the other value cannot be typed.
	 */
	void radiobuttonNumTypes_actionPerformed(ActionEvent e) {
		textfieldTypes.setEnabled(true);
		textfieldTypes.requestFocus();
		textfieldTypeSize.setEnabled(false);
	}

	void radiobuttonTypeSize_actionPerformed(ActionEvent e) {
		textfieldTypes.setEnabled(false);
		textfieldTypeSize.setEnabled(true);
		textfieldTypeSize.requestFocus();
	}

	void textfieldTypeSize_keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ENTER)
			buttonCreateType.requestFocus();
	}

	/**
	 * Returns a copy, so later changes by the caller do not reach this dialog's typeclass. It must
	 * not be called before a successful typing, while typeclass is still null.
	 */
	public TypeClass getTypes() {
		return (TypeClass) typeclass.clone();
	}

	public boolean getFinished() {
		return finished;
	}

	/**
	 * Relies on buttonSetTyping_actionPerformed having checked that every field parses. Players
	 * are set in order 1..n, and because setType inserts at player-1 into an initially empty
	 * vector, each type lands at its player's index.
	 */
	private void manualSort() {
		typeclass = new TypeClass(numplayers);
		for (int i = 0; i < numplayers; i++) {
			int j = Integer.parseInt(((JTextField) textfields.elementAt(i)).getText().trim());
			typeclass.setType(i + 1, j);
		}
	}

	/**
	 * If a field fails, i still holds the index of that field when the exception is caught, so
	 * focus goes to it.
	 */
	void buttonSetTyping_actionPerformed(ActionEvent e) {
		boolean flag = true;
		int i = 0, j = 0;
		try {
			for (i = 0; i < numplayers; i++) {
				j = Integer.parseInt(((JTextField) textfields.elementAt(i)).getText().trim());
				// Zero and negative numbers are treated like unparsable text.
				if (j <= 0)
					throw new NumberFormatException();
			}
		} catch (NumberFormatException ex) {
			JOptionPane.showMessageDialog(
				null,
				"All fields must be positive integers specifying type number",
				"Information",
				JOptionPane.INFORMATION_MESSAGE);
			flag = false;
			((JTextField) textfields.elementAt(i)).requestFocus();
			return;
		}
		// manualSort runs only after every field has passed the check above.
		manualSort();
		finished = true;
		setVisible(false);
	}
}
