package edu.taldetor.ssel.multistage.server.interfaces;

import edu.taldetor.ssel.multistage.server.util.Param;

import java.awt.Color;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Ties a Param to its row in a MatchParamTab. The row, as MatchParamTab.generatePanel builds
 * it, holds the label (0), the value field (1) and a panel (2) with the Required/Optional
 * label (0) and the "Include?" check box (1).
 */
public class ParamPanel {

	private JPanel panel;
	private int gameNum;
	private Param param;
	/**
	 * Starts as the inverse of the Param's required flag. setOptional can change it independently
	 * of the Param.
	 */
	private boolean optional;

	/**
	 * @param gameNum -1 for a match parameter, else the game/round it belongs to
	 */
	public ParamPanel(JPanel panel, int gameNum) {
		this.panel = panel;
		this.gameNum = gameNum;
	}

	private JTextField getField() {
		// These indices follow the row layout in the class comment. A different layout makes these
		// casts fail.
		return (JTextField)panel.getComponent(1);
	}

	private JPanel getOptionPanel() {
		return (JPanel)panel.getComponent(2);
	}

	private JCheckBox getCheck() {
		return (JCheckBox)getOptionPanel().getComponent(1);
	}

	public JPanel getPanel() { return panel; }

	public int getGameNum() { return gameNum; }

	public Param getParam() { return param; }

	public void setParam(Param param) {
		this.param = param;
		// Only the flag is set here. The label and check box change only through setOptional.
		optional = !param.isRequired();
	}

	public String getValue() {
		// The value is trimmed, so a field of spaces reads as empty.
		return getField().getText().trim();
	}

	public void setValue(String value) {
		getField().setText(value);
	}

	public void setDefaultValue() {
		String value = param.getInitialValue();
		// A Param without an initial value clears the field.
		setValue(value == null ? "" : value);
	}

	public boolean isIncluded() {
		return getCheck().isSelected();
	}

	public void setIncluded() {
		getCheck().setSelected(true);
	}

	public boolean isOptional() { return optional; }

	/**
	 * An optional row shows "Optional" and may be left out; a required row made optional (as in
	 * a repetition) is no longer forced in, so it inherits its value unless ticked.
	 */
	public void setOptional(boolean optional) {
		this.optional = optional;
		JLabel text = (JLabel)getOptionPanel().getComponent(0);
		JCheckBox check = getCheck();
		if (optional) {
			text.setText("Optional");
			text.setForeground(Color.blue);
			// A disabled box was a required, ticked row, so it is unticked when made optional. A
			// row that was already optional keeps its choice.
			if (!check.isEnabled()) check.setSelected(false);
			check.setEnabled(true);
		} else {
			text.setText("Required");
			text.setForeground(Color.red);
			// A required row is always included and cannot be unticked.
			check.setSelected(true);
			check.setEnabled(false);
		}
	}
}
