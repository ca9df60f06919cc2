/*
 * Checks TableFormatter's CSV output and its rejection of a row whose width differs from the
 * column list.
 */
package edu.taldetor.ssel.multistage.server.util.outputservice.xml;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class TableFormatterTest {

	@Test
	public void csvTurnsCommasInValuesIntoSpacesAndNewlinesIntoPipes() throws Exception {
		TableFormatter tf = new TableFormatter("Answers", null, Arrays.asList("clientId", "answer"));
		tf.addRow(Arrays.asList("3", "yes, twice\nthen no"));
		String nl = TableFormatter.NEWLINE;
		// Each comma becomes a space, so ", " gives two spaces, and the newline becomes " | ";
		// every row, header included, ends with a trailing comma.
		assertEquals(";; Table Name: Answers" + nl + "clientId,answer," + nl + "3,yes  twice | then no," + nl,
				tf.tableToCSV());
	}

	@Test(expected = BadExperimentDataException.class)
	public void addRowRejectsARowOfAnotherWidth() throws Exception {
		new TableFormatter("Answers", null, Arrays.asList("clientId", "answer")).addRow(Arrays.asList("3"));
	}
}
