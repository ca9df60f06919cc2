/*
 * Drives the MatchFileCreator editor through its own Swing dialogs and checks what it writes. The
 * helpers collect components from the tree (all, button), send keystrokes (type), click buttons
 * that open modal dialogs without blocking (clickLater), and poll until a dialog shows (shown).
 * The first test builds a four-player, two-type file, saves it through the file chooser, compares
 * its lines and reads it back with MatchingService. The second closes the window and checks that
 * cancelling the save keeps the editor open. Work on components runs inside invokeAndWait on the
 * event thread, while polling for dialogs and files runs on the test thread.
 */
package edu.taldetor.ssel.multistage.server.util.matchingservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** The match file editor, driven through its own dialogs, saves a file that MatchingService reads back. */
public class MatchFileCreatorTest {

	/**
	 * Appends every component of the given type below c, depth first in child order, to found and
	 * returns it; c itself is not tested, so get(0) means the first match in that order.
	 */
	private static <T> List<T> all(Container c, Class<T> type, List<T> found) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) found.add(type.cast(child));
			if (child instanceof Container) all((Container)child, type, found);
		}
		return found;
	}

	/**
	 * Returns the first button in that order whose text equals text exactly, or fails the test.
	 */
	private static AbstractButton button(Container c, String text) {
		for (AbstractButton b : all(c, AbstractButton.class, new ArrayList<AbstractButton>())) {
			if (text.equals(b.getText())) return b;
		}
		throw new AssertionError("no button " + text);
	}

	/** clicks later, since the button opens a modal dialog */
	private static void clickLater(final AbstractButton b) {
		// invokeLater returns at once. A doClick that opens a modal dialog does not return until
		// the dialog closes, so running it inside invokeAndWait would block the test thread.
		SwingUtilities.invokeLater(new Runnable() { public void run() { b.doClick(); } });
	}

	/** types the text as the keyboard does: pressed, typed and released for each character */
	private static void type(Component c, String text) {
		// The typed event carries VK_UNDEFINED, as typed events must, and it is the event text
		// components insert from. Events go straight to the component, so it needs no focus.
		for (char ch : text.toCharArray()) {
			int code = KeyEvent.getExtendedKeyCodeForChar(ch);
			c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, 0, 0, code, ch));
			c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, ch));
			c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_RELEASED, 0, 0, code, ch));
		}
	}

	/** waits for a shown dialog of the given class, or holding a component of it */
	private static <T> T shown(Class<T> type) throws Exception {
		// Polls up to 200 times at 50 ms, about ten seconds. It returns a showing dialog of the
		// type itself, or else the first matching component in a dialog's content pane, which is
		// how the JOptionPane and JFileChooser are found.
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					if (type.isInstance(w)) return type.cast(w);
					List<T> found = all(((JDialog)w).getContentPane(), type, new ArrayList<T>());
					if (!found.isEmpty()) return found.get(0);
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog with a " + type.getSimpleName());
	}

	@Test
	public void zipperMatchFileMadeInTheEditorKeepsItsDescriptionAndReadsBackIntoItsGroups() throws Exception {
		// A one-element array lets later event-thread tasks reach the frame made in this one.
		final MatchFileCreator[] frame = new MatchFileCreator[1];
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {
			frame[0] = new MatchFileCreator();
			// The first text field is the player count; 4 and then Set Number of Players give
			// players 1 to 4, saved as id 1 2 3 4.
			all(frame[0].getContentPane(), JTextField.class, new ArrayList<JTextField>()).get(0).setText("4");
			button(frame[0].getContentPane(), "Set Number of Players").doClick();
			// The description is typed key by key rather than set, and it is saved as the comment
			// line //six players bar.
			type(all(frame[0].getContentPane(), JTextArea.class, new ArrayList<JTextArea>()).get(0), "six players bar");
			// Type Players opens a modal Type dialog, so it is clicked later and then found with
			// shown.
			clickLater(button(frame[0].getContentPane(), "Type Players"));
		}});
		final Type type = shown(Type.class);
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {
			// Choosing by number of types with 2 splits the four players into types 1 1 2 2.
			type.radiobuttonNumTypes.doClick();
			type.textfieldTypes.setText("2");
			type.buttonCreateType.doClick();
			clickLater(button(frame[0].getContentPane(), "Add Match"));
		}});
		// two types of equal size: the dialog offers the zipper
		final MatchDialog match = shown(MatchDialog.class);
		// createTempFile reserves a unique name, and deleting the file leaves that name free for
		// the editor.
		final File file = File.createTempFile("pairs", "");
		file.delete();
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {
			match.buttonAddMatch.doClick();
			JMenu menu = frame[0].getJMenuBar().getMenu(0);
			for (int i = 0; i < menu.getItemCount(); i++) {
				if (menu.getItem(i) != null && "Save As".equals(menu.getItem(i).getText())) clickLater(menu.getItem(i));
			}
		}});
		final JFileChooser chooser = shown(JFileChooser.class);
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {
			// with the match file filter chosen, the extension is added
			for (javax.swing.filechooser.FileFilter f : chooser.getChoosableFileFilters()) {
				// With the match file filter chosen, the editor appends .match, which is why the
				// saved file is file plus .match.
				if (f instanceof ExtensionFilter) chooser.setFileFilter(f);
			}
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		}});
		File saved = new File(file.getPath() + ".match");
		// Saving may finish after approveSelection returns, so the test waits up to 100 × 50 ms,
		// five seconds, for the file.
		for (int i = 0; i < 100 && !saved.exists(); i++) Thread.sleep(50);
		saved.deleteOnExit();
		SwingUtilities.invokeAndWait(new Runnable() { public void run() { frame[0].dispose(); } });

		// The zipper pairs type-1 players 1 and 2 with type-2 players 3 and 4, first as 1-3 and
		// 2-4, then rotated as 1-4 and 2-3.
		assertEquals(Arrays.asList("matchfile", "//six players bar", "id 1 2 3 4", "type 1 1 2 2 ", "match 1 3, 2 4", "match 1 4, 2 3"),
				Files.readAllLines(saved.toPath()));
		// Each match line reads back as one grouping of two groups of two players.
		Groupings gs = new MatchingService(saved.getPath()).getGroupings();
		assertEquals(2, gs.size());
		assertEquals("[1, 3]", Arrays.toString(gs.getAt(0).getGroup(0)));
		assertEquals("[2, 4]", Arrays.toString(gs.getAt(0).getGroup(1)));
		assertEquals("[1, 4]", Arrays.toString(gs.getAt(1).getGroup(0)));
		assertEquals("[2, 3]", Arrays.toString(gs.getAt(1).getGroup(1)));
		// player 3, second in the first group, is of type 2
		assertEquals(3, gs.getAt(0).getGroupingAt(1).getPlayerID());
		assertEquals(2, gs.getAt(0).getGroupingAt(1).getType());
	}

	/**
	 * Closing the window asks to save the changes, as Exit does; after Yes, cancelling the file
	 * chooser of the never saved file keeps the editor open
	 */
	@Test
	public void closingTheWindowAsksToSaveChanges() throws Exception {
		final MatchFileCreator[] frame = new MatchFileCreator[1];
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {
			frame[0] = new MatchFileCreator();
			SwingUtilities.invokeLater(new Runnable() { public void run() {
				// The close event is posted later so this invokeAndWait returns before the modal
				// Save Changes prompt holds the event thread.
				frame[0].dispatchEvent(new WindowEvent(frame[0], WindowEvent.WINDOW_CLOSING));
			}});
		}});
		final JOptionPane prompt = shown(JOptionPane.class);
		assertEquals("Save Changes?", prompt.getMessage());
		// Setting the pane's value to YES answers the prompt as a click on Yes would.
		SwingUtilities.invokeAndWait(new Runnable() { public void run() { prompt.setValue(JOptionPane.YES_OPTION); } });
		// The editor was never saved, so Yes leads to a file chooser asking for a name.
		final JFileChooser chooser = shown(JFileChooser.class);
		SwingUtilities.invokeAndWait(new Runnable() { public void run() { chooser.cancelSelection(); } });
		// An empty task lets the events that follow the cancel run before the window's state is
		// read.
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {} });
		// The state is read before dispose, since the assertion is about the editor staying open.
		boolean open = frame[0].isShowing();
		SwingUtilities.invokeAndWait(new Runnable() { public void run() { frame[0].dispose(); } });
		assertTrue("editor closed", open);
	}
}
