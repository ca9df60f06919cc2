/*
 * Drives the CentipedeOutputConverter frame on the Swing event thread. The frame is built with
 * invokeAndWait, and menu items are clicked with invokeLater so the modal file chooser they open
 * does not block the test thread. await polls every showing window until the wanted component
 * appears, and find searches a container depth-first. The test opens the two-subject output twice,
 * then saves a CSV into a temporary folder and checks its header lines and one row per move.
 */
package edu.taldetor.ssel.multistage.server.util.outputservice.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives File>Open and File>Save As through their file choosers, as a user would.
 */
public class CentipedeOutputConverterTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void openThenSaveAsWritesOneCsvRowPerMove() throws Exception {
		File in = new File(getClass().getResource("/two-subjects-output.txt").toURI());
		File out = new File(tmp.getRoot(), "centipede.csv");
		// A one-element array, so the lambda run on the event thread can hand the frame back.
		final CentipedeOutputConverter[] frame = new CentipedeOutputConverter[1];
		SwingUtilities.invokeAndWait(() -> frame[0] = new CentipedeOutputConverter());
		try {
			JMenu file = frame[0].getJMenuBar().getMenu(0);
			choose(file.getItem(0), in);
			JTable table = find(frame[0].getContentPane(), JTable.class);
			// Loading may finish after the chooser closes, so this polls up to 200 × 20 ms = 4 s
			// for both rows.
			for (int i = 0; i < 200 && table.getRowCount() < 2; i++)
				Thread.sleep(20);
			assertEquals(2, table.getRowCount());
			// opening it again replaces the rows and properties rather than adding to them
			choose(file.getItem(0), in);
			// The empty task returns only after the event thread has handled everything queued
			// ahead of it.
			SwingUtilities.invokeAndWait(() -> {});
			assertEquals(2, table.getRowCount());

			choose(file.getItem(1), out);
			// Saving ends with a message dialog; its text is checked, then its window is disposed
			// so it does not linger.
			JOptionPane done = await(JOptionPane.class);
			assertTrue(String.valueOf(done.getMessage()).contains("successfully"));
			SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(done).dispose());

			List<String> lines = Files.readAllLines(out.toPath());
			assertEquals(";;Experiment time: Mon Mar 03 10:15:00 PST 2008", lines.get(0));
			assertEquals(";;Original output file name: two-subjects-output.txt", lines.get(1));
			assertEquals(";;Centipede Experiment Data Table", lines.get(2));
			// match, group, stage, client id (subject 0 of group "1,0" is client 1), subject, move, payoffs, time
			assertEquals("0,0,1,1,0,pass,2,8,1204568100100", lines.get(4));
			assertEquals("0,0,2,0,1,take,16,4,1204568100200", lines.get(5));
			assertEquals(6, lines.size());
		} finally {
			// Runs whether or not an assertion failed, so the frame never outlives the test.
			SwingUtilities.invokeAndWait(() -> frame[0].dispose());
		}
	}

	/** Clicks the menu item and picks the file in the chooser it opens. */
	private static void choose(JMenuItem item, File f) throws Exception {
		// Not invokeAndWait: the click opens a modal chooser that would block the caller until it
		// closed.
		SwingUtilities.invokeLater(item::doClick);
		JFileChooser fc = await(JFileChooser.class);
		SwingUtilities.invokeAndWait(() -> {
			fc.setSelectedFile(f);
			fc.approveSelection();
		});
	}

	private static <T extends Component> T await(Class<T> type) throws Exception {
		// Up to 250 polls of 20 ms, about 5 s, before failing.
		for (int i = 0; i < 250; i++) {
			for (Window w : Window.getWindows()) {
				// Only showing windows are searched, so hidden or disposed ones from earlier steps
				// are skipped.
				T c = w.isShowing() ? find(w, type) : null;
				if (c != null)
					return c;
			}
			Thread.sleep(20);
		}
		fail("no " + type.getSimpleName() + " shown");
		// Unreachable, because fail throws; the return is there only so the method compiles.
		return null;
	}

	private static <T extends Component> T find(Container c, Class<T> type) {
		for (Component k : c.getComponents()) {
			if (type.isInstance(k))
				return type.cast(k);
			// Depth-first, so the first match in component order wins.
			T t = k instanceof Container ? find((Container) k, type) : null;
			if (t != null)
				return t;
		}
		return null;
	}
}
