package edu.taldetor.ssel.multistage.server.util.matchingservice;

import java.util.Random;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JOptionPane;

/**
 * Button that carries a Types object, so a click can be tied to one type's set of players.
 */
public class TypeButton extends JButton {
	private Types type = null;
	//refers to type object in program instead of internal representation

	public TypeButton() {
		type = new Types(0);
	}

	public TypeButton(int number) {
		type = new Types(number);
	}

	public TypeButton(int number, Vector players)
		throws DataFormatException {
		type = new Types(number, players);
	}

	public TypeButton(int number, int player) {
		type = new Types(number, player);
	}

	public TypeButton(String text) {
		super(text);
		type = new Types(0);
	}

	public TypeButton(int number, String text) {
		super(text);
		type = new Types(number);
	}

	public TypeButton(int number, Vector players, String text)
		throws DataFormatException {
		super(text);
		type = new Types(number, players);
	}

	public TypeButton(int number, int player, String text) {
		super(text);
		type = new Types(number, player);
	}

	/**
	 * Shares the given Types object; changes made through this button show in the caller's object.
	 */
	public TypeButton(Types t) {
		type = t;
	}

	public TypeButton(Types t, String text) {
		super(text);
		type = t;
	}

	public void setTypeNumber(int num) {
		type.setTypeNumber(num);
	}

	public int getTypeNumber() {
		return type.getTypeNumber();
	}

	public int getTypeSize() {
		return type.getTypeSize();
	}

	/**
	 * This allows the player to select one player from a Type object.
	 * @param random boolean specifying whether to choose manually or automatically
	 * @return int value specifying which player to select. -1 if none available, -2 if cancelled, -3 if a wrong value is entered
	 */
	public int selectPlayer(boolean random) {
		// Returns -1 for an empty type before the choice dialog is built, since selectionValues[0]
		// would otherwise be out of range.
		if (type.getTypeSize() < 1)
			return -1;
		int selectedPlayer = 0;
		if (random) {
			Random r = new Random();
			// Picks uniformly among the type's current players.
			selectedPlayer = type.getPlayerAt(r.nextInt(type.getTypeSize()));
		} else {
			Integer[] selectionValues = new Integer[type.getTypeSize()];
			for (int i = 0; i < type.getTypeSize(); i++)
				selectionValues[i] = new Integer(type.getPlayerAt(i));
			Object inputValue =
				JOptionPane.showInputDialog(
					this,
					"Select a Player from this Type:",
					"Player Selection",
					JOptionPane.PLAIN_MESSAGE,
					null,
					selectionValues,
					selectionValues[0]);
			try {
				// A null result means the user cancelled or closed the dialog, which is reported
				// as -2.
				if (inputValue == null)
					throw new NullPointerException();
				selectedPlayer = ((Integer) inputValue).intValue();
				if (!type.contains(selectedPlayer))
					throw new NumberFormatException();
			} catch (NullPointerException ex) {
				return -2;
			} catch (NumberFormatException ex) {
				return -3; //This won't ever occur
			}
		}
		return selectedPlayer;
	}
	
	/**
	 * Removes from the shared Types object, so a later selectPlayer cannot pick this player again.
	 */
	boolean removePlayer(int player) {
		return type.removePlayer(player);
	}
}
