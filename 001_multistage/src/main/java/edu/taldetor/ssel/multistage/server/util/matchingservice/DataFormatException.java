package edu.taldetor.ssel.multistage.server.util.matchingservice;

/**
 * Thrown when the data given to a line of a match file (ids, types, groups) is of the wrong
 * format. Unchecked, so parsing and cloning code need not declare it.
 */
public class DataFormatException extends RuntimeException {

    /** Creates a new instance of DataFormatException with no message. */
    public DataFormatException() {}

    /** Creates a new instance of DataFormatException with the specified message.
     * @param s The message to display on the exception.
     */
    public DataFormatException(String s) { super(s); }
}
