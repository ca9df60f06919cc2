package edu.taldetor.ssel.multistage.server.util;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * One parameter a game takes, named by the key suffix after "match.N.". Games subclass it to
 * check their own values in verify; by default a required parameter must have a value.
 */
public class Param implements Serializable {

	private String paramName;
	private String label;
	private String initialValue;
	private boolean required;
	/**
	 * True by default. ParamVerifier sets it false for the match parameters every game shares.
	 */
	private boolean gameSpecific = true;

	public Param(String paramName) {
		this(paramName, false);
	}

	public Param(String paramName, boolean required) {
		this.paramName = paramName;
		// The label is the name until setLabel is called.
		this.label = paramName;
		this.required = required;
	}

	/**
	 * @param value the trimmed value, or null when the key is missing
	 * @param allValues the values of the same match, by parameter name
	 * @return true if the value is valid
	 * @exception InvalidParameterException if it is not, with the reason
	 */
	public boolean verify(String value, Hashtable allValues) throws InvalidParameterException {
		// An empty value counts as missing. A parameter that is not required accepts any value
		// here.
		if (required && (value == null || value.length() == 0)) {
			throw new InvalidParameterException(paramName + " must be specified");
		}
		return true;
	}

	public static boolean isInt(String value) {
		try {
			// A sign is allowed, but decimals and values outside the int range fail. null also
			// gives false.
			Integer.parseInt(value);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isFloat(String value) {
		try {
			// Float.parseFloat also accepts forms such as "1e3", "NaN" and "2f", and surrounding
			// spaces.
			Float.parseFloat(value);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isBoolean(String value) {
		// Case is ignored, so "TRUE" passes; "yes" and null do not.
		return "true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value);
	}

	public String getParamName() { return paramName; }

	public String getLabel() { return label; }
	public void setLabel(String label) { this.label = label; }

	public String getInitialValue() { return initialValue; }
	public void setInitialValue(String initialValue) { this.initialValue = initialValue; }

	public boolean isRequired() { return required; }
	public void setRequired(boolean required) { this.required = required; }

	public boolean isGameSpecific() { return gameSpecific; }
	public void setGameSpecific(boolean gameSpecific) { this.gameSpecific = gameSpecific; }
}
