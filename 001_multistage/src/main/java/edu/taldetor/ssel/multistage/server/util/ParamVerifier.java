package edu.taldetor.ssel.multistage.server.util;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Lists the parameters of a game type, in order, and checks its group size. The match
 * parameters every game shares (read by Parameters itself) come first, with their defaults;
 * each game adds its own in fillGameSpecificParams. The game types of the parameter generator
 * are the subclasses named "<GameType>Verifier".
 */
public abstract class ParamVerifier {

	private Vector params = new Vector();

	/** name, initial value, and the values allowed: int, float, boolean, a|b|c, or anything ("") */
	private static final String[][] MATCH_PARAMS = {
		{"maxRounds", "1", "int"},
		{"exchangeRate", "1", "float"},
		{"practice", "false", "boolean"},
		{"matching", "random", ""},
		{"matchFile", "", ""},
		{"historyRounds", "-1", "int"},
		{"showTotalPayoff", "true", "boolean"},
		{"enableChat", "false", "boolean"},
		{"chatIdentifier", "Subject %partner%", ""},
		{"preserveGUI", "false", "boolean"},
		{"displayFinishedInfo", "false", "boolean"},
		{"defaultView", "tabbed", "full|tabbed"},
		{"viewSwitchable", "true", "boolean"},
		{"asyncReauthMode", "abort", "abort|manual"},
		{"roundAdvancement", "synchronized", "synchronized|independent"},
	};

	public void fillParams(int groupSize) {
		// The list is fresh on each call, so calling again does not double the parameters.
		params = new Vector();
		for (int i = 0; i < MATCH_PARAMS.length; i++) {
			// The kind is captured per parameter for its own verify.
			final String kind = MATCH_PARAMS[i][2];
			Param prm = new Param(MATCH_PARAMS[i][0]) {
				public boolean verify(String value, Hashtable allValues) throws InvalidParameterException {
					// The required check runs first, and only maxRounds is required.
					super.verify(value, allValues);
					// Empty values and free-text parameters (kind "") are not checked further.
					if (value == null || value.length() == 0 || kind.length() == 0) return true;
					if ((kind.equals("int") && !isInt(value))
							|| (kind.equals("float") && !isFloat(value))
							|| (kind.equals("boolean") && !isBoolean(value))
							|| (kind.indexOf('|') > 0 && !("|" + kind + "|").contains("|" + value + "|"))) {
						// For example, "defaultView must be one of full, tabbed" or "maxRounds
						// must be a int".
						throw new InvalidParameterException(getParamName() + " must be " + (kind.indexOf('|') > 0 ? "one of " + kind.replace("|", ", ") : "a " + kind));
					}
					return true;
				}
			};
			prm.setInitialValue(MATCH_PARAMS[i][1]);
			prm.setGameSpecific(false);
			// without rounds a match would not run
			prm.setRequired(i == 0);
			addParam(prm);
		}
		// Game parameters are added after the shared match parameters, which keeps the order of
		// the list.
		fillGameSpecificParams(groupSize);
	}

	protected abstract void fillGameSpecificParams(int groupSize);

	public abstract boolean verifyGroupSize(int groupSize) throws InvalidParameterException;

	protected void addParam(Param p) {
		params.add(p);
	}

	public Vector getParams() {
		// This is the live list; it is replaced on each fillParams.
		return params;
	}
}
