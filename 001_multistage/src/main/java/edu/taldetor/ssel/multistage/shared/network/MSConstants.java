package edu.taldetor.ssel.multistage.shared.network;

/**
 * Constants shared by the client and the server
 */
public interface MSConstants {
	// The line separator of this platform
	String newline = System.getProperty("line.separator");
}
