/*
 * Renders a parsed experiment element as one HTML page written to a file. The constructor hands
 * the root element to an OutputTableBuilder, and writeOutputToHTML builds the full page in memory
 * through formatToHTML before writing it. The page is assembled from a header and footer, headings
 * built from the element's attributes, each table the builder returns, the match parameters and a
 * disclaimer.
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
import org.jdom.Element;

public class HTMLOutputWriter {
	private static Category log = Category.getInstance(HTMLOutputWriter.class);

	/**
	 * The platform line separator; it only spaces out the markup and has no effect on how the page
	 * renders.
	 */
	public static final String NEWLINE = System.getProperty("line.separator");
	public static final String DISCLAIMER = "Multistage Output Data Provided by the Multistage OutputService.  1997-2003, CASSEL/SSEL, Caltech and UCLA.";

	private Element exp = null;
	private File outputFile = null;
	private OutputTableBuilder tableBuilder = null;

	/**
	 * Only wraps the name in a File; nothing is opened until writeOutputToHTML runs.
	 */
	public HTMLOutputWriter(String outputFileName, Element exp) throws BadOutputFormatException {
		this(new File(outputFileName), exp);
	}

	/**
	 * A null element stops construction with BadOutputFormatException before tableBuilder is
	 * built, so later methods can rely on exp being non-null.
	 */
	public HTMLOutputWriter(File outputFile, Element exp) throws BadOutputFormatException {
		this.outputFile = outputFile;
		this.exp = exp;
		if (exp == null) {
			throw new BadOutputFormatException("Null root experiment element, faled to initiate HTML output writer.");
		}
		this.tableBuilder = new OutputTableBuilder(exp);
	}

	public void writeOutputToHTML() throws BadOutputFormatException, IOException {

		// FileWriter replaces existing content and encodes with the platform default charset,
		// while getHTMLHeader declares iso-8859-1.
		BufferedWriter writer = new BufferedWriter(new FileWriter(this.outputFile));
		writer.write(formatToHTML());
		writer.flush();
		writer.close();
	}

	private String formatToHTML() throws BadOutputFormatException, IOException {
		// The order matters for valid nesting: header, opening body, metadata, the tables,
		// parameters between two <hr> rules, then the disclaimer in an h4. The body is closed
		// here, and getHTMLFooter closes the html element last.
		StringBuffer sb = new StringBuffer(getHTMLHeader());
		sb.append(NEWLINE).append("<body>").append(NEWLINE);

		// Get basic experiment info
		sb.append(getExperimentMetaInfo()).append(NEWLINE);

		// Tables follow the same fixed order as the CSV output, and any table the builder returns
		// as null is skipped with no placeholder.
		TableFormatter generalMatcherTable = this.tableBuilder.getGeneralMatcherTable();
		if (generalMatcherTable != null) {
			sb.append(generalMatcherTable.tableToHTML()).append(NEWLINE).append(NEWLINE);
		}

		TableFormatter clientMatcherTable = this.tableBuilder.getClientMatcherTable();
		if (clientMatcherTable != null) {
			sb.append(clientMatcherTable.tableToHTML()).append(NEWLINE).append(NEWLINE);
		}

		TableFormatter groupMatchTable = this.tableBuilder.getGroupMatchTable();
		if (groupMatchTable != null) {
			sb.append(groupMatchTable.tableToHTML()).append(NEWLINE).append(NEWLINE);
		}

		TableFormatter clientMatchTable = this.tableBuilder.getClientMatchTable();
		if (clientMatchTable != null) {
			sb.append(clientMatchTable.tableToHTML()).append(NEWLINE).append(NEWLINE);
		}

		TableFormatter groupRoundTable = this.tableBuilder.getGroupRoundTable();
		if (groupRoundTable != null) {
			sb.append(groupRoundTable.tableToHTML()).append(NEWLINE).append(NEWLINE);
		}

		TableFormatter clientRoundTable = this.tableBuilder.getClientRoundTable();
		if (clientRoundTable != null) {
			sb.append(clientRoundTable.tableToHTML()).append(NEWLINE).append(NEWLINE);
		}

		// Get the match parameters, if they exist.
		sb.append("<hr>").append(getMatchParams()).append("<hr>").append(NEWLINE);
		// Append disclaimer
		sb.append(NEWLINE).append("<h4>").append(DISCLAIMER).append("</h4>").append("</body>").append(NEWLINE);
		// Append html footer
		sb.append(getHTMLFooter());
		return sb.toString();
	}

	private String getHTMLHeader() {
		// HTML 4.01 Transitional doctype plus a head with a content-type meta and a title. The
		// head is closed here, so formatToHTML must open body itself.
		StringBuffer sb = new StringBuffer("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">");
		sb.append(NEWLINE).append("<html lang=\"en\">");
		sb.append(NEWLINE).append("<head>");
		sb.append(NEWLINE).append("<meta http-equiv=\"content-type\" content=\"text/html; charset=iso-8859-1\">");
		sb.append(NEWLINE).append("<title>Multistage Data Summary Page</title>");
		sb.append(NEWLINE).append("</head>");

		return sb.toString();
	}

	/**
	 * Name and email headings appear only when those attributes exist. The time and the two counts
	 * are always written, and a missing attribute shows as the text "null" because a null String
	 * is appended that way.
	 */
	private String getExperimentMetaInfo() {
		StringBuffer meta = new StringBuffer();

		String name = this.exp.getAttributeValue("experimenterName");
		if (name != null) {
			meta.append("<h2>Experimenter Name: ").append(name).append("</h2><br>");
		}
		String email = this.exp.getAttributeValue("experimenterEmail");
		if (email != null) {
			meta.append("<h2>Experimenter Email: ").append(email).append("</h2><br>");
		}

		meta.append("<h2>Experiment Time: ").append(this.exp.getAttributeValue("exptime")).append("</h2><br>");
		meta.append("<h2>Number of Subjects Used: ").append(this.exp.getAttributeValue("numOfSubjects")).append("</h2><br>");
		meta.append("<h2>Number of Matches Run: ").append(this.exp.getAttributeValue("numOfMatches")).append("</h2><br>");
		meta.append("<hr><br>");
		return meta.toString();
	}

	/**
	 * With matchParams text "a=1\nb=2" this returns "<h3>Experiment
	 * Parameters</h3><br><p><div>a=1<br>b=2<br></div></p>". Without the child it returns plain
	 * text, which formatToHTML still wraps in the two <hr> rules.
	 */
	private String getMatchParams() throws IOException {
		Element matchParams = this.exp.getChild("matchParams");
		if (matchParams == null) {
			return "No match parameters found!";
		}
		// BufferedReader splits on any of \n, \r or \r\n, so each stored line ends in its own <br>
		// tag.
		BufferedReader reader = new BufferedReader(new StringReader(matchParams.getText()));

		String line = null;
		StringBuffer sb = new StringBuffer("<h3>Experiment Parameters</h3><br><p><div>");

		while ((line = reader.readLine()) != null) {
			sb.append(line).append("<br>");
		}
		sb.append("</div></p>");

		return sb.toString();
	}

	/**
	 * Closes only the html element; body has already been closed in formatToHTML.
	 */
	private String getHTMLFooter() {
		return "</html>";
	}

	// //////////////////// STATIC TEST /////////////////////////////
	public static void main(String[] args) {
	}
	// //////////////////// STATIC TEST /////////////////////////////
}
