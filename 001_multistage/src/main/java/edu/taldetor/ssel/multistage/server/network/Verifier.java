package edu.taldetor.ssel.multistage.server.network;

import java.util.Collection;

/**
 * Checks the names clients log in with
 */
public class Verifier {

	/**
	 * @param name the name a client logs in with
	 * @param taken the names of the clients already logged in
	 * @return true if the name is not empty and not taken
	 */
	public boolean verify(String name, Collection taken) {
		// Names are compared exactly, so "Ann" and "ann " differ. A name of spaces only is
		// refused.
		return name != null && name.trim().length() > 0 && !taken.contains(name);
	}
}
