package edu.taldetor.ssel.multistage.server.util.outputservice.xml;

import edu.taldetor.ssel.multistage.server.util.outputservice.BadOutputFormatException;

/**
 * Simple extension of BadOutputFormatException to indicate that the
 * experiment data itself could not be properly formatted to an output style.
 * 
 */
public class BadExperimentDataException extends BadOutputFormatException {
	/**
	 * Default Constructor. Creates exception with no message.
	 */
	public BadExperimentDataException() {

	}

	/**
	 * Constructor with associated message explaining why the exception
	 * occurred.
	 * 
	 * @param msg explanation of the failure
	 */
	public BadExperimentDataException(String msg) {
		// Passes the message to BadOutputFormatException, so code that catches that type also
		// catches this one.
		super(msg);
	}
}
