package edu.taldetor.ssel.multistage.server.util;

/**
 * Thrown when a parameter of an experiment is missing or has a value its game cannot use. The
 * message is shown to the experimenter next to the parameter.
 */
public class InvalidParameterException extends Exception {

	public InvalidParameterException() {
		super();
	}

	/**
	 * The message is what the experimenter sees, for example "maxRounds must be specified".
	 */
	public InvalidParameterException(String msg) {
		super(msg);
	}
}
