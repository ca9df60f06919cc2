/*
 * Turns a parsed experiment element into one CSV text file. The constructor hands the root element
 * to an OutputTableBuilder, and writeOutputToCSV then builds the whole text in memory through
 * formatToCSV before writing it out. That text holds, in order, a header taken from the element's
 * attributes, each table the builder returns, the match parameters and a closing disclaimer. Every
 * line that is not table data starts with ";;".
 */
package edu.taldetor.ssel.multistage.server.util.outputservice.xml;

import edu.taldetor.ssel.multistage.server.util.outputservice.BadOutputFormatException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;

import org.apache.log4j.Category;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class CSVOutputWriter {
	private static Category log = Category.getInstance(CSVOutputWriter.class);

	/**
	 * The platform line separator, so line endings follow the machine that writes the file, for
	 * example "\r\n" on Windows.
	 */
	public static final String NEWLINE = System.getProperty("line.separator");
	public static final String DISCLAIMER = ";; Multistage Output Data Provided by the Multistage OutputService.  1997-2003, CASSEL/SSEL, Caltech and UCLA.";

	private Element exp = null;
	private File outputFile = null;
	private OutputTableBuilder tableBuilder = null;

	/**
	 * Only wraps the name in a File; nothing is opened until writeOutputToCSV runs.
	 */
	public CSVOutputWriter(String outputFileName, Element exp) throws BadOutputFormatException {
		this(new File(outputFileName), exp);
	}

	/**
	 * A null element stops construction with BadOutputFormatException before tableBuilder is
	 * built, so every later method can rely on exp being non-null.
	 */
	public CSVOutputWriter(File outputFile, Element exp) throws BadOutputFormatException {
		this.outputFile = outputFile;
		this.exp = exp;
		if (exp == null) {
			throw new BadOutputFormatException("Null root experiment element, faled to initiate CSV output writer.");
		}
		this.tableBuilder = new OutputTableBuilder(exp);
	}

	/**
	 * FileWriter replaces any existing content and uses the platform default charset; the file is
	 * opened, and so emptied, before formatToCSV runs.
	 */
	public void writeOutputToCSV() throws BadOutputFormatException, IOException {
		BufferedWriter writer = new BufferedWriter(new FileWriter(this.outputFile));
		writer.write(formatToCSV());
		writer.flush();
		writer.close();
	}

	/**
	 * Table sections follow a fixed order: general matcher, client matcher, group match, client
	 * match, group round, then client round. Each is followed by two separators, and a table the
	 * builder returns as null is left out entirely.
	 */
	private String formatToCSV() throws IOException, BadExperimentDataException {
		StringBuffer sb = new StringBuffer();

		// Get basic experiment info
		sb.append(getExperimentMetaInfo());

		TableFormatter generalMatcherTable = this.tableBuilder.getGeneralMatcherTable();
		if (generalMatcherTable != null) {
			sb.append(generalMatcherTable.tableToCSV()).append(NEWLINE).append(NEWLINE);
		}

		TableFormatter clientMatcherTable = this.tableBuilder.getClientMatcherTable();
		if (clientMatcherTable != null) {
			sb.append(clientMatcherTable.tableToCSV()).append(NEWLINE).append(NEWLINE);
		}

		TableFormatter groupMatchTable = this.tableBuilder.getGroupMatchTable();
		if (groupMatchTable != null) {
			sb.append(groupMatchTable.tableToCSV()).append(NEWLINE).append(NEWLINE);
		}

		TableFormatter clientMatchTable = this.tableBuilder.getClientMatchTable();
		if (clientMatchTable != null) {
			sb.append(clientMatchTable.tableToCSV()).append(NEWLINE).append(NEWLINE);
		}

		TableFormatter groupRoundTable = this.tableBuilder.getGroupRoundTable();
		if (groupRoundTable != null) {
			sb.append(groupRoundTable.tableToCSV()).append(NEWLINE).append(NEWLINE);
		}

		TableFormatter clientRoundTable = this.tableBuilder.getClientRoundTable();
		if (clientRoundTable != null) {
			sb.append(clientRoundTable.tableToCSV()).append(NEWLINE).append(NEWLINE);
		}

		// Get the match parameters, if they exist.
		sb.append(getMatchParams()).append(NEWLINE).append(NEWLINE);

		// Append disclaimer
		sb.append(DISCLAIMER);

		return sb.toString();

	}

	/**
	 * Name and email lines appear only when those attributes exist, but time, subject count and
	 * match count are always written. Appending a null String adds "null", so a missing exptime
	 * gives ";; Experiment Time: null".
	 */
	private String getExperimentMetaInfo() {
		StringBuffer meta = new StringBuffer();

		String name = this.exp.getAttributeValue("experimenterName");
		if (name != null) {
			meta.append(";; Experimenter Name: ").append(name).append(NEWLINE);
		}
		String email = this.exp.getAttributeValue("experimenterEmail");
		if (email != null) {
			meta.append(";; Experimenter Email: ").append(email).append(NEWLINE);
		}

		meta.append(";; Experiment Time: ").append(this.exp.getAttributeValue("exptime")).append(NEWLINE);
		meta.append(";; Number of Subjects Used: ").append(this.exp.getAttributeValue("numOfSubjects")).append(NEWLINE);
		meta.append(";; Number of Matches Run: ").append(this.exp.getAttributeValue("numOfMatches")).append(NEWLINE);
		meta.append(";;").append(NEWLINE);
		return meta.toString();
	}

	/**
	 * With matchParams text "a=1\nb=2" this returns ";;", ";; Experiment Parameters", ";; a=1" and
	 * ";; b=2", each ending in NEWLINE. Without the child it returns a single commented notice.
	 */
	private String getMatchParams() throws IOException {
		Element matchParams = this.exp.getChild("matchParams");
		if (matchParams == null) {
			return ";; No match parameters found!";
		}
		// BufferedReader splits on \n, \r or \r\n, so each stored line gets its own ";; " prefix
		// whatever line endings the XML text used.
		BufferedReader reader = new BufferedReader(new StringReader(matchParams.getText()));

		String line = null;
		StringBuffer sb = new StringBuffer(";;");
		sb.append(NEWLINE).append(";; Experiment Parameters").append(NEWLINE);

		while ((line = reader.readLine()) != null) {
			sb.append(";; ").append(line).append(NEWLINE);
		}

		return sb.toString();
	}

	// //////////////////// STATIC TEST /////////////////////////////
	public static void main(String[] args) {
		try {
			File inFile = new File("C:\\downloads\\bystander_st1n3se1_101508_1030\\bystander_st1n3se1_101508_1030.tmp");
			String outFile = "C:\\downloads\\bystander_st1n3se1_101508_1030ucla3\\bystander_st1n3se1_101508_1030ucla3.csv";

			// Manual check: parses an XML file with JDOM and passes its root element straight to
			// the writer; any failure is printed, not rethrown.
			SAXBuilder builder = new SAXBuilder();

			Document doc = builder.build(inFile);

			CSVOutputWriter outWriter = new CSVOutputWriter(outFile, doc.getRootElement());
			outWriter.writeOutputToCSV();

			System.out.println("Output service has successfully transformed output file: " + inFile + " into a CSV file: " + outFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// //////////////////// STATIC TEST /////////////////////////////
}
