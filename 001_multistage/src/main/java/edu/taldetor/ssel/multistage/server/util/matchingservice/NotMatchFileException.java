package edu.taldetor.ssel.multistage.server.util.matchingservice;

/**
 * Exception that is thrown when a parsing error occurs while reading in an already
 * existing match file.  This error could occur while trying to load an invalid (non match)
 * file into the MatchingService using the constructor.
 */
public class NotMatchFileException extends Exception {
    
    /** Creates a new instance of NotMatchFileException with no message. */
    public NotMatchFileException() {}
    
    /** Creates a new instance of NotMatchFileException with the specified message.
     * @param s The message to display on the exception.
     */
    public NotMatchFileException(String s) { super(s); }
}
