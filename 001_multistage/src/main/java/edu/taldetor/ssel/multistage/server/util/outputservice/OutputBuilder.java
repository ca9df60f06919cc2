/*
 * Declares two ways to produce formatted output: writing it to a stream, or returning it as a
 * String.
 */
package edu.taldetor.ssel.multistage.server.util.outputservice;

import java.io.IOException;
import java.io.OutputStream;

public interface OutputBuilder {
	public void outputFormatter(OutputStream out) throws IOException, BadOutputFormatException;
	public String outputFormatter() throws BadOutputFormatException;
}
