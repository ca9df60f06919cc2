package edu.taldetor.ssel.multistage.server.util.outputservice;

/**
 * Indicates that output formatting was unable to complete for the specified object
 * 
 *
 */
public class BadOutputFormatException extends Exception {

	/**
	 * Constructs an exception with no detail message.
	 */
	public BadOutputFormatException() {
    }
    
    /**
     * Constructs new exception with a detailed message.
     * @param message  error description and diagnostic information
     */
    public BadOutputFormatException(String message) {
    	super(message);
    }
}
