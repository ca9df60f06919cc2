/*
 * Drives the parameter generator through its own widgets to build three matches, saves them
 * through the file chooser, and reads the file back with Parameters to check each match's values.
 * The helpers search the Swing component tree and poll for tabs and dialogs that appear only after
 * the GUI has reacted. Widget changes run on the event thread through invokeAndWait; the Save
 * click is posted with invokeLater so that the outer call returns while the save dialog is still
 * open, letting the test find the chooser and answer it.
 */
package edu.taldetor.ssel.multistage.server.interfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.taldetor.ssel.multistage.server.data.Match;
import edu.taldetor.ssel.multistage.server.data.Parameters;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** The parameter generator, driven through its own widgets, saves a file that Parameters reads. */
public class ParamGUITest {

	/**
	 * Depth first, and it also descends into containers that match themselves; the same list is
	 * filled and returned.
	 */
	private static <T> List<T> all(Container c, Class<T> type, List<T> found) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) found.add(type.cast(child));
			if (child instanceof Container) all((Container)child, type, found);
		}
		return found;
	}

	private static List<MatchParamTab> tabs(ParamGUI gui, int n) throws Exception {
		// Polls up to 200 times at 50 ms, about 10 s, for exactly n tabs, then fails.
		for (int i = 0; i < 200; i++) {
			List<MatchParamTab> tabs = all(gui.getContentPane(), MatchParamTab.class, new ArrayList<MatchParamTab>());
			if (tabs.size() == n) return tabs;
			Thread.sleep(50);
		}
		throw new AssertionError("no " + n + " match tabs");
	}

	/** waits for a shown dialog holding a component of the given type */
	private static <T> T dialogWith(Class<T> type) throws Exception {
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				// Only showing dialogs are searched, and the first component of the type in tree
				// order is returned.
				if (w instanceof JDialog && w.isShowing()) {
					List<T> found = all(((JDialog)w).getContentPane(), type, new ArrayList<T>());
					if (!found.isEmpty()) return found.get(0);
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog with a " + type.getSimpleName());
	}

	private static void set(MatchParamTab tab, String name, String value) {
		Vector panels = tab.getPanelGroup();
		for (int i = 0; i < panels.size(); i++) {
			ParamPanel p = (ParamPanel)panels.get(i);
			// Sets the value and marks the panel as included; a name with no panel fails the test
			// instead of being ignored.
			if (p.getParam().getParamName().equals(name)) {
				p.setValue(value);
				p.setIncluded();
				return;
			}
		}
		throw new AssertionError("no panel " + name);
	}

	@Test
	public void savedGeneratedFileParsesBackWithItsRepetition() throws Exception {
		final ParamGUI gui = new ParamGUI();
		gui.resetAndWait();
		// The generator starts with a single match tab.
		tabs(gui, 1);
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {
			for (JComboBox box : all(gui.getContentPane(), JComboBox.class, new ArrayList<JComboBox>())) {
				// The match-count box has no name to look it up by, so it is found by its tooltip;
				// choosing 3 must produce three tabs.
				if (box.getToolTipText().startsWith("Select the number of matches")) box.setSelectedItem(3);
			}
		}});
		final List<MatchParamTab> tabs = tabs(gui, 3);
		final File file = File.createTempFile("generated", ".properties");
		file.deleteOnExit();
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {
			MatchParamTab first = tabs.get(0), last = tabs.get(2);
			first.GameTypeBox.setSelectedItem("Test");
			first.GroupSizeBox.setSelectedItem(2);
			set(first, "maxRounds", "2");
			set(first, "exchangeRate", "0.5");
			set(first, "stringTestParameter", "hello");
			// match 0 and its repetition, match 1
			first.RepetitionsBox.setSelectedItem(2);
			// The last tab sets no group size, rounds or rate, so match 2 is expected with group
			// size 1, 1 round and rate 1.
			last.GameTypeBox.setSelectedItem("Test");
			set(last, "stringTestParameter", "bye");
			for (AbstractButton b : all(gui.getContentPane(), AbstractButton.class, new ArrayList<AbstractButton>())) {
				if ("Save to File".equals(b.getText())) {
					final AbstractButton save = b;
					// Posted rather than clicked here, so this runnable can finish while the save
					// dialog waits for an answer.
					SwingUtilities.invokeLater(new Runnable() { public void run() { save.doClick(); } });
				}
			}
		}});
		final JFileChooser chooser = dialogWith(JFileChooser.class);
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {
			chooser.setSelectedFile(file);
			// Selects the temporary file and approves, as pressing Save in the chooser would.
			chooser.approveSelection();
		}});
		final JOptionPane done = dialogWith(JOptionPane.class);
		assertEquals("Parameters successfully saved to " + file.getName(), done.getMessage());
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {
			// Answers the confirmation so its dialog closes before the generator is disposed.
			done.setValue(JOptionPane.OK_OPTION);
			gui.dispose();
		}});

		Parameters params = new Parameters(file);
		// Parsing the file must report no errors before its matches are checked.
		assertFalse(params.containsErrors());
		assertEquals(100, params.getId());
		assertEquals(3, params.getNumMatches());
		for (int m = 0; m < 3; m++) {
			Match match = (Match)params.getMatches().get(m);
			assertEquals("Test", match.getGameType());
			// m < 2 covers match 0 and its repetition, match 1, which carry the first tab's
			// values.
			assertEquals(m < 2 ? 2 : 1, match.getGroupSize());
			assertEquals(m < 2 ? 2 : 1, match.getNumRounds());
			assertEquals(m < 2 ? 0.5f : 1f, match.getExchangeRate(), 0f);
		}
	}
}
