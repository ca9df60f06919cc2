/*
 * Runs XMLOutputBuilder.main on the two-subject output with a base path in a temporary folder,
 * then checks the .xml, .csv and .html files written beside that base.
 */
package edu.taldetor.ssel.multistage.server.util.outputservice.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XMLOutputBuilderTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void mainWritesXmlCsvAndHtmlOfTheOutputFile() throws Exception {
		String in = new File(getClass().getResource("/two-subjects-output.txt").toURI()).getPath();
		String base = new File(tmp.getRoot(), "session").getPath();

		// The second argument is a base path; each extension is appended to it.
		XMLOutputBuilder.main(new String[] { in, base });

		String xml = new String(Files.readAllBytes(Paths.get(base + ".xml")), "UTF-8");
		assertTrue(xml, xml.contains("exp.id=\"toolsTest\""));
		assertTrue(xml, xml.contains("<role>buyer</role>"));

		List<String> csv = Files.readAllLines(Paths.get(base + ".csv"));
		assertTrue(csv.contains(";; Number of Subjects Used: 2"));
		assertTrue(csv.contains("0,0,1,buyer,"));
		// last row of the client round table: round 1 of client 0, the group's second subject
		int h = csv.indexOf(";; Table Name: Client Round Data") + 1;
		// Columns are looked up by name in the header row, so the check does not depend on column
		// order.
		List<String> cols = Arrays.asList(csv.get(h).split(","));
		// Two clients over two rounds give four rows after the header, so h + 4 is the last one.
		String[] row = csv.get(h + 4).split(",");
		assertEquals("1", row[cols.indexOf("roundId")]);
		assertEquals("0", row[cols.indexOf("clientId")]);
		assertEquals("29", row[cols.indexOf("payoff")]);
		assertEquals("30", row[cols.indexOf("value.0")]);

		// Decoded as ISO-8859-1, unlike the UTF-8 XML.
		String html = new String(Files.readAllBytes(Paths.get(base + ".html")), "ISO-8859-1");
		assertTrue(html.contains("<h2>Number of Matches Run: 1</h2>"));
		assertTrue(html.contains(">seller</td>"));
	}
}
