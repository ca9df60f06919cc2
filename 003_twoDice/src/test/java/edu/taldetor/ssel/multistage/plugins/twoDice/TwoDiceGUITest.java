/*
 * Drives a two dice window the way a player would and checks what it sends. The test builds a
 * decision request for both sides and lays the window out from it. It then finds the dice and OK
 * buttons by their text in the component tree and clicks them on the Swing event thread. The
 * window writes to a mailbox that the test reads back: a "move" label, followed by the chosen dice
 * for each side. After OK, the window is searched again for the chosen-dice entries it shows while
 * waiting.
 */
package edu.taldetor.ssel.multistage.plugins.twoDice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import edu.taldetor.ssel.multistage.shared.data.ClientData;
import edu.taldetor.ssel.multistage.shared.data.Information;
import edu.taldetor.ssel.multistage.shared.network.QueuedMailbox;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The two dice window as a player uses it: the dice chosen by hand on each side go out with OK.
 */
public class TwoDiceGUITest {

	/**
	 * Depth-first walk that includes the component itself, so the root is added too if it matches
	 * the type.
	 */
	private static void collect(Component c, Class type, Vector found) {
		if (type.isInstance(c))
			found.add(c);
		if (c instanceof Container)
			for (Component k : ((Container) c).getComponents())
				collect(k, type, found);
	}

	private static AbstractButton button(Container root, String text, int nth) {
		Vector buttons = new Vector();
		collect(root, AbstractButton.class, buttons);
		for (int i = 0; i < buttons.size(); i++) {
			AbstractButton b = (AbstractButton) buttons.get(i);
			// nth is decremented only when the text matches, so it counts matching buttons in walk
			// order; with nth 1, the first "5" is skipped and the second is returned.
			if (text.equals(b.getText()) && nth-- == 0)
				return b;
		}
		// Returned when fewer than nth + 1 buttons carry the text.
		return null;
	}

	private static void click(final AbstractButton b) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() { public void run() { b.doClick(); } });
	}

	private static void flushEvents() throws Exception {
		// An empty task run with invokeAndWait returns only after events queued earlier on the
		// event thread have been processed.
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {} });
	}

	/** The server's request for both sides; every image it names is absent. */
	private static Information decision() {
		Information info = new Information();
		info.addIntInfo("index", 0);
		info.addStringInfo("type", "decision");
		info.addStringInfo("okButtonLabel", "OK");
		info.addStringInfo("pleaseWaitText", "Please wait");
		info.addBooleanInfo("removeSelectionAfterOK", false);
		info.addBooleanInfo("showLeft", true);
		info.addBooleanInfo("showRight", true);
		String[] sides = { "left", "right" };
		for (int s = 0; s < sides.length; s++) {
			info.addStringInfo(sides[s] + "Text", sides[s] + " side");
			info.addInfo(sides[s] + "Color", s == 0 ? Color.RED : Color.GREEN);
			info.addStringInfo(sides[s] + "ImageLarge", "absent/large.png");
			info.addStringInfo(sides[s] + "ImageSmall", "absent/small.png");
			// Dice 1 to 6 for each side, with keys such as left3Large and left3Small.
			for (int d = 1; d <= 6; d++) {
				info.addStringInfo(sides[s] + d + "Large", "absent/large" + d + ".png");
				info.addStringInfo(sides[s] + d + "Small", "absent/small" + d + ".png");
			}
		}
		return info;
	}

	@Test
	public void diceChosenByHandAreSentWithOK() throws Exception {
		TwoDiceGUI gui = new TwoDiceGUI();
		QueuedMailbox out = new QueuedMailbox(2);
		gui.setClientOutput(out);
		gui.enableClientGUI();
		gui.initialize();
		ClientData cdata = new ClientData(0, "alice");
		cdata.newMatch(0, new int[] { 0 }, 0, 1.0f, false);
		gui.createLayout(1, decision(), cdata);
		flushEvents();

		AbstractButton ok = button(gui, "OK", 0);
		AbstractButton leftThree = button(gui, "3", 0);
		// absent images show as blank icons of their size
		assertTrue(leftThree.getIcon().getIconWidth() > 0);
		click(leftThree);
		assertFalse("OK before both sides are chosen", ok.isEnabled());
		// The second "5" in walk order is the right side's die, as the rightSelection check below
		// confirms.
		click(button(gui, "5", 1));
		assertTrue(ok.isEnabled());
		click(ok);

		assertEquals("move", out.receive());
		Information move = (Information) out.receive();
		// Selections come back 0-based: button "3" gives 2, and "5" gives 4.
		assertEquals(2, move.getIntInfo("leftSelection"));
		assertEquals(4, move.getIntInfo("rightSelection"));
		assertNotNull(move.getStringInfo("selectionTime"));
		flushEvents();
		Vector chosen = new Vector();
		collect(gui, AccumulatingEntry.class, chosen);
		assertEquals("chosen dice shown while waiting", 2, chosen.size());
		gui.dispose();
		out.close();
	}
}
