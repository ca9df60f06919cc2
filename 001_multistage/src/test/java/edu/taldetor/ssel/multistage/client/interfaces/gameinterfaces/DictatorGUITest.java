/*
 * Drives a DictatorGUI from code as a player would. window builds it with a QueuedMailbox as
 * client output, a group {0,1,2} and maxOffer 10, and lets the event queue drain so the components
 * exist before the tests search them. collect walks the component tree and button picks a button
 * by its label. Each test changes controls on the event thread, clicks, then reads from the
 * mailbox first the "move" label and then the move itself.
 */
package edu.taldetor.ssel.multistage.client.interfaces.gameinterfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.taldetor.ssel.multistage.shared.data.ClientData;
import edu.taldetor.ssel.multistage.shared.data.Information;
import edu.taldetor.ssel.multistage.shared.network.QueuedMailbox;

import java.awt.Component;
import java.awt.Container;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The Dictator window as a player uses it: the splitter's split made by hand goes out as one
 * payoff per player, keyed by the player's Integer index; the others only confirm.
 */
public class DictatorGUITest {

	/**
	 * Depth first and including c itself, so the Vector follows getComponents order;
	 * spinners.get(0) is the first spinner in tree order, which the test takes to be the one for
	 * player 1.
	 */
	private static void collect(Component c, Class type, Vector found) {
		if (type.isInstance(c))
			found.add(c);
		if (c instanceof Container)
			for (Component k : ((Container) c).getComponents())
				collect(k, type, found);
	}

	/**
	 * Returns the first button in tree order whose text equals the label exactly, or null if there
	 * is none.
	 */
	private static AbstractButton button(Container root, String text) {
		Vector buttons = new Vector();
		collect(root, AbstractButton.class, buttons);
		for (int i = 0; i < buttons.size(); i++) {
			if (text.equals(((AbstractButton) buttons.get(i)).getText()))
				return (AbstractButton) buttons.get(i);
		}
		return null;
	}

	/**
	 * invokeAndWait returns only after r has run on the event thread, and events queued before it
	 * run first, so the asserts that follow see their effects.
	 */
	private static void onEDT(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/** The window of the given player after the server's request with maxOffer 10 */
	private static DictatorGUI window(int partnerNum, int groupSize, QueuedMailbox out) throws Exception {
		DictatorGUI gui = new DictatorGUI();
		gui.setClientOutput(out);
		gui.enableClientGUI();
		gui.setPartnerNum(partnerNum);
		gui.setGroupSize(groupSize);
		gui.initialize();
		ClientData cdata = new ClientData(partnerNum, "player");
		cdata.newMatch(partnerNum, new int[] { 0, 1, 2 }, 0, 1.0f, false);
		Information info = new Information();
		info.addInfo("maxOffer", new Integer(10));
		gui.createLayout(1, info, cdata);
		// The empty task waits for the events that createLayout queued.
		onEDT(new Runnable() { public void run() {} });
		return gui;
	}

	@Test
	public void splitMadeByHandIsSentAsPayoffs() throws Exception {
		// Capacity 2 holds both deposits of one move, the label and the Information, so the window
		// can deposit without waiting for a receiver.
		QueuedMailbox out = new QueuedMailbox(2);
		DictatorGUI gui = window(0, 3, out);
		Vector spinners = new Vector();
		collect(gui, JSpinner.class, spinners);
		final JSpinner toPlayer1 = (JSpinner) spinners.get(0);
		final JSpinner toPlayer2 = (JSpinner) spinners.get(1);
		final AbstractButton submit = button(gui, "Submit");

		// 6 + 6 = 12 exceeds maxOffer 10, so Submit must be off.
		onEDT(new Runnable() { public void run() { toPlayer1.setValue(6); toPlayer2.setValue(6); } });
		assertFalse("more given than maxOffer", submit.isEnabled());
		// 3 + 2 = 5 fits, and the splitter keeps 10 - 3 - 2 = 5, as checked for key 0 below.
		onEDT(new Runnable() { public void run() { toPlayer1.setValue(3); toPlayer2.setValue(2); } });
		assertTrue(submit.isEnabled());
		onEDT(new Runnable() { public void run() { submit.doClick(); } });

		// receive waits until the click has deposited; the label comes first.
		assertEquals("move", out.receive());
		Information move = (Information) out.receive();
		assertEquals(new Integer(5), move.getInfo(new Integer(0)));
		assertEquals(new Integer(3), move.getInfo(new Integer(1)));
		assertEquals(new Integer(2), move.getInfo(new Integer(2)));
		gui.dispose();
		out.close();
	}

	@Test
	public void receiverOnlyConfirms() throws Exception {
		QueuedMailbox out = new QueuedMailbox(2);
		DictatorGUI gui = window(1, 3, out);
		Vector spinners = new Vector();
		collect(gui, JSpinner.class, spinners);
		// Player 1 is not the splitter of this group, so the window shows no spinners.
		assertTrue("a receiver splits nothing", spinners.isEmpty());
		final AbstractButton ok = button(gui, "OK");
		onEDT(new Runnable() { public void run() { ok.doClick(); } });
		assertEquals("move", out.receive());
		// The move is read only so that the test waits for it.
		out.receive();
		gui.dispose();
		out.close();
	}
}
