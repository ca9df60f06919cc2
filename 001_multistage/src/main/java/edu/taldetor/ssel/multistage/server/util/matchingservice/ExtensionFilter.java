/*
 * Filters a Swing file chooser to names ending in .match, in any letter case; directories pass
 * unless blocked.
 */
package edu.taldetor.ssel.multistage.server.util.matchingservice;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter for match files (*.match).
 */
public class ExtensionFilter extends FileFilter {

	private boolean directoriesBlocked = false;

	public void setDirectoriesBlocked(boolean b) {
		directoriesBlocked = b;
	}

	public boolean accept(File f) {
		// Checked first, so a folder named x.match obeys only the blocking flag.
		if (f.isDirectory())
			return !directoriesBlocked;
		return f.getName().toLowerCase().endsWith(".match");
	}

	public String getDescription() {
		return "Match Files (*.match)";
	}
}
