/*
 * Loads, edits and saves a text file whose first line is "matchfile", followed by "//" description
 * lines and "id", "type" and "match" records kept in one ordered Vector. The constructor or
 * parseOutput feeds a reader through parsedata, which builds IDClass, TypeClass and MatchClass
 * entries. The query methods search that Vector by type and position. toString rebuilds the same
 * text format for writeToFile. The modified flag is set by every add and setter and cleared only
 * by loading an existing file or by a successful write.
 */
package edu.taldetor.ssel.multistage.server.util.matchingservice;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;

public class MatchFile {

	private File file = null;
	private String description = "";
	/**
	 * Holds IDClass, TypeClass and MatchClass objects in file order; consistency and isTyped
	 * depend on that order.
	 */
	private Vector data = new Vector();
	/**
	 * Starts true so a new or freshly created file counts as unsaved.
	 */
	private boolean modified = true;

	public MatchFile() {
		data = new Vector();
	}

	/**
	 * An existing file is parsed and marked unmodified; a missing file is created empty and stays
	 * modified.
	 */
	public MatchFile(File f) throws NullPointerException, IOException,
			NotMatchFileException {
		file = f;
		boolean flag = true;
		BufferedReader in = null;
		if (file.exists()) {
			in = new BufferedReader(new FileReader(file));
			parse(in);
			modified = false;
			in.close();
		}
		else {
			file.createNewFile();
		}
	} // end of constructor

	/**
	 * An empty file makes readLine return null, so trim throws NullPointerException; a first line
	 * other than "matchfile" throws NotMatchFileException.
	 */
	private void parse(BufferedReader in) throws NullPointerException,
			NotMatchFileException, IOException {
		String line = "";
		line = in.readLine().trim();
		if (!(line.equals("matchfile"))) {
			throw new NotMatchFileException();
		}
		else {
			parsedata(in);
		}
	}

	/**
	 * Lines starting with "//" are added to the description without the prefix and with a trailing
	 * newline, record lines are parsed by their classes, and any other line is skipped.
	 */
	private void parsedata(BufferedReader in) throws NotMatchFileException,
			IOException, NullPointerException {
		String line = "";
		IDClass id;
		TypeClass type;
		MatchClass match;
		Vector tempdata = new Vector();
		// Starts from the current description, so parseOutput appends new comment lines to the old
		// ones rather than replacing them.
		String tempdescription = description;

		// Reading stops at end of stream or as soon as the reader reports it is not ready.
		while (in.ready() && line != null) {
			line = in.readLine();
			if (line != null) {
				if (line.startsWith("//")) {
					tempdescription = tempdescription + line.substring(2)
							+ "\n";
				}
				else {
					if (line.startsWith("id")) {
						id = IDClass.parse(line);
						if (id != null) {
							tempdata.add(id);
						}
						else
							throw new NotMatchFileException();
					}
					else {
						if (line.startsWith("type")) {
							type = TypeClass.parse(line);
							if (type != null) {
								tempdata.add(type);
							}
							else
								throw new NotMatchFileException();
						}
						else {
							if (line.startsWith("match")) {
								match = MatchClass.parse(line);
								if (match != null) {
									tempdata.add(match);
								}
								else
									throw new NotMatchFileException();
							}
						}
					}
				}
			}
		}
		// data and description change only after every line has parsed, so a bad record leaves
		// this object unchanged.
		data = tempdata;
		description = tempdescription;
	}

	/**
	 * When a match is found the loop still decrements i before it exits, so i + 1 is the index of
	 * that match.
	 */
	private int lastTypeClassIndex() {
		boolean flag = false;
		int i = data.size() - 1;
		for (; i >= 0 && !flag; i--)
			flag = data.elementAt(i) instanceof TypeClass;
		if (!flag)
			return -1;
		else
			return i + 1;
	}

	private int lastIDClassIndex() {
		boolean flag = false;
		int i = data.size() - 1;
		for (; i >= 0 && !flag; i--)
			flag = data.elementAt(i) instanceof IDClass;
		if (!flag)
			return -1;
		else
			return i + 1;
	}

	/**
	 * Unlike parse, this compares the first line without trimming it, and an empty file gives null
	 * and a NullPointerException.
	 */
	public static boolean isMatchFile(File f) throws IOException,
			FileNotFoundException, NullPointerException {
		boolean flag = false;
		BufferedReader in = new BufferedReader(new FileReader(f));
		String line = in.readLine();
		if (line.equals("matchfile"))
			flag = true;
		in.close();
		return flag;
	}

	/**
	 * Replaces data with the parsed records and closes the reader; the result counts as modified
	 * because it is not yet saved.
	 */
	public void parseOutput(BufferedReader in) throws NotMatchFileException,
			IOException {
		parsedata(in);
		in.close();
		modified = true;
	}

	/**
	 * The copy holds the same element objects; each add call sets modified to true, so a copy with
	 * any entries reports modified whatever setModified was given.
	 */
	public Object clone() {
		MatchFile temp = new MatchFile();
		temp.setFile(file);
		temp.setModified(modified);
		temp.setDescription(description);
		for (int i = 0; i < data.size(); i++) {
			if (data.elementAt(i) instanceof IDClass) {
				IDClass id = (IDClass) (data.elementAt(i));
				temp.addIDClass(id);
			}
			else {
				if (data.elementAt(i) instanceof TypeClass) {
					TypeClass type = (TypeClass) (data.elementAt(i));
					temp.addTypeClass(type);
				}
				else {
					if (data.elementAt(i) instanceof MatchClass) {
						MatchClass match = (MatchClass) (data.elementAt(i));
						temp.addMatchClass(match);
					}
				}
			}
		}
		return temp;
	}

	/**
	 * Every element is printed to standard output. The first entry must be an IDClass, and each
	 * TypeClass or MatchClass must have the player count of the nearest IDClass before it.
	 */
	public boolean consistency() {
		IDClass id;
		TypeClass type;
		MatchClass match;

		boolean flag = true;
		int numplayers = 0;
		int lastindexoftype = -1;

		if (data != null) {

			// Begins at data.size() so that a MatchClass appearing before any TypeClass fails the
			// i > lastindexoftype test; for [ID, Match] this gives 1 > 2, which is false.
			lastindexoftype = data.size();

			if (data.size() < 1) {
				return true;
			}
			if (!(data.elementAt(0) instanceof IDClass))
				return false;
			for (int i = 0; i < data.size(); i++) {
				if (data.elementAt(i) == null) {
					System.out.println("data.elementAt(" + i + ") is NULL!");
				}
				else {
					System.out.println("data.elementAt(" + i + ")=="
							+ data.elementAt(i));
				}
				if (data.elementAt(i) instanceof IDClass) {
					id = (IDClass) (data.elementAt(i));
					numplayers = id.getNumberOfPlayers();
				}
				else {
					if (data.elementAt(i) instanceof TypeClass) {
						type = (TypeClass) (data.elementAt(i));
						flag = flag
								&& (type.getNumberOfPlayers() == numplayers);
						lastindexoftype = i;
					}
					else {
						if (data.elementAt(i) instanceof MatchClass) {
							match = (MatchClass) (data.elementAt(i));
							flag = flag
									&& (match.getNumberOfPlayers() == numplayers)
									&& (i > lastindexoftype);
						}
					}
				}
			}
		}
		else {

			flag = false;
		}
		return flag;
	}

	// ==============QUERY=METHODS=======================================================================================

	public int getNumberOfIDClass() {
		int num = 0;
		for (int i = 0; i < data.size(); i++)
			if (data.elementAt(i) instanceof IDClass)
				num++;
		return num;
	}

	/**
	 * Walks data counting IDClass entries until it passes idindex; for [ID, Type, Match, ID] and
	 * idindex 1, it stops at i = 3.
	 */
	public IDClass getIDClassAt(int idindex) {
		int num = getNumberOfIDClass();
		if (idindex < num && idindex >= 0) {
			int i = -1;
			int count = 0;
			while (count <= idindex) {
				i++;
				if (data.elementAt(i) instanceof IDClass)
					count++;
			}
			return (IDClass) (data.elementAt(i));
		}
		else
			throw new IndexOutOfBoundsException();
	}

	public int getNumberOfTypeClass() {
		int num = 0;
		for (int i = 0; i < data.size(); i++)
			if (data.elementAt(i) instanceof TypeClass)
				num++;
		return num;
	}

	public TypeClass getTypeClassAt(int typeindex) {
		int num = getNumberOfTypeClass();
		if (typeindex < num && typeindex >= 0) {
			int i = -1;
			int count = 0;
			while (count <= typeindex) {
				i++;
				if (data.elementAt(i) instanceof TypeClass)
					count++;
			}
			return (TypeClass) (data.elementAt(i));
		}
		else
			throw new IndexOutOfBoundsException();
	}

	public int getNumberOfMatchClass() {
		int num = 0;
		for (int i = 0; i < data.size(); i++)
			if (data.elementAt(i) instanceof MatchClass)
				num++;
		return num;
	}

	public MatchClass getMatchClassAt(int matchindex) {
		int num = getNumberOfMatchClass();
		if (matchindex < num && matchindex >= 0) {
			int i = -1;
			int count = 0;
			while (count <= matchindex) {
				i++;
				if (data.elementAt(i) instanceof MatchClass)
					count++;
			}
			return (MatchClass) (data.elementAt(i));
		}
		else
			throw new IndexOutOfBoundsException();
	}

	/**
	 * Returns the last TypeClass in data, but only if isTyped holds for the last IDClass.
	 */
	public TypeClass getLastTypeClass() {
		int index = -1;
		if (isTyped()) {
			index = lastTypeClassIndex();
			if (index >= 0)
				return (TypeClass) (data.elementAt(index));
			else
				return null;
		}
		else {
			return null;
		}
	}

	public IDClass getLastIDClass() {
		int index = -1;
		if (hasPlayers()) {
			index = lastIDClassIndex();
			if (index >= 0) {
				return (IDClass) (data.elementAt(index));
			}
			else
				return null;
		}
		else
			return null;
	}

	/**
	 * Uses the last IDClass, or 0 if there is none.
	 */
	public int getNumberOfPlayers() {
		IDClass id = getLastIDClass();
		if (id != null)
			return id.getNumberOfPlayers();
		else
			return 0;
	}

	public boolean hasPlayers() {
		return (lastIDClassIndex() >= 0);
	}

	/**
	 * True only if the entry straight after the last IDClass is a TypeClass with the same player
	 * count; when that IDClass is the last entry, elementAt throws and the catch returns false.
	 */
	public boolean isTyped() {
		boolean flag = false;
		TypeClass type;
		try {
			int index = lastIDClassIndex();
			if (index < 0)
				return false;
			int numplayers = ((IDClass) (data.elementAt(index)))
					.getNumberOfPlayers();
			if (data.elementAt(index + 1) instanceof TypeClass) {
				type = (TypeClass) (data.elementAt(index + 1));
				flag = (type.getNumberOfPlayers() == numplayers);
			}
			return flag;
		}
		catch (Exception exception) {
			return false;
		}
	}

	// =====================END=OF=QUERY=METHODS=========================================================================

	public void addIDClass(IDClass id) {
		data.add(id);
		modified = true;
	}

	public void addTypeClass(TypeClass type) {
		data.add(type);
		modified = true;
	}

	public void addMatchClass(MatchClass match) {
		data.add(match);
		modified = true;
	}

	public boolean writeToFile() throws IOException, NullPointerException {
		return writeToFile(file);
	}

	/**
	 * An existing file is deleted first; if createNewFile fails, the method returns false without
	 * writing anything.
	 */
	public boolean writeToFile(File f) throws IOException, NullPointerException {
		boolean flag = false;
		if (f.exists())
			f.delete();
		if (f.createNewFile()) {
			PrintWriter out = new PrintWriter(new BufferedWriter(
					new FileWriter(f)));
			out.print(toString());
			out.close();
			// checkError is called after close so that errors from the final flush are included;
			// modified is cleared only on success.
			if (!out.checkError()) {
				modified = false;
				flag = true;
			}
		}
		return flag;
	}

	public boolean writeToFile(String path) throws IOException {
		boolean flag = false;
		File f = new File(path);
		flag = writeToFile(f);
		return flag;
	}

	public void setFile(File f) {
		file = f;
		modified = true;
	}

	public File getFile() {
		return file;
	}

	/**
	 * Returns an empty string when no file is set.
	 */
	public String getFileName() {
		try {
			return file.getName();
		}
		catch (NullPointerException e) {
			return "";
		}
	}

	public void setFile(String path) throws NullPointerException {
		file = new File(path);
		modified = true;
	}

	/**
	 * StringTokenizer skips empty tokens, so blank description lines are dropped. Description
	 * "a\nb\n" becomes "//a\r\n//b\r\n", and parsedata reads it back as "a\nb\n".
	 */
	public String toString() {
		String output = "matchfile\r\n";
		StringTokenizer st = new StringTokenizer(description, "\n", false);
		String temp;
		while (st.hasMoreTokens()) {
			temp = "//" + st.nextToken();
			output = output + temp + "\r\n";
		}
		output += datatoString();
		return output;
	}

	/**
	 * Each record is written with its own toString, and the text depends on those methods ending
	 * each record with a line break.
	 */
	public String datatoString() {
		String output = "";
		IDClass id;
		TypeClass type;
		MatchClass match;
		for (int i = 0; i < data.size(); i++) {
			if (data.elementAt(i) instanceof IDClass) {
				id = (IDClass) (data.elementAt(i));
				output += id.toString();
			}
			else {
				if (data.elementAt(i) instanceof TypeClass) {
					type = (TypeClass) (data.elementAt(i));
					output += type.toString();
				}
				else {
					if (data.elementAt(i) instanceof MatchClass) {
						match = (MatchClass) (data.elementAt(i));
						output += match.toString();
					}
				}
			}
		}
		return output;
	}

	/**
	 * Only the records are removed; the description and the modified flag stay as they were.
	 */
	public void clear() {
		this.data.removeAllElements();
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String desc) {
		modified = true;
		description = desc;
	}

	public boolean wasModified() {
		return modified;
	}

	public void setModified(boolean b) {
		modified = b;
	}

	/**
	 * The index counts all record types together, from 0 to dataSize() - 1.
	 */
	public Object getLineAt(int index) {
		return data.elementAt(index);
	}

	public boolean isIDClass(int index) {
		return (data.elementAt(index) instanceof IDClass);
	}

	public boolean isTypeClass(int index) {
		return (data.elementAt(index) instanceof TypeClass);
	}

	public boolean isMatchClass(int index) {
		return (data.elementAt(index) instanceof MatchClass);
	}

	public int dataSize() {
		return data.size();
	}

	/**
	 * Shows only the records, not the description, in a modal dialog with no parent window.
	 */
	public void printInWindow() {
		JOptionPane.showMessageDialog(null, datatoString(), "Matching Info",
				JOptionPane.INFORMATION_MESSAGE);
	}
}
