package edu.taldetor.ssel.multistage.server.util.matchingservice;

/**
 * Thrown when the data given to a line of a match file (ids, types, groups) is of the wrong
 * format. Unchecked, so parsing and cloning code need not declare it.
 */
public class DataFormatException extends RuntimeException {

    /**
     * Used when no detail is needed; getMessage then returns null.
     */
    public DataFormatException() {}

    public DataFormatException(String s) { super(s); }
}
