/*
 * Drives ClientGUI through a subclass whose game hooks do nothing, then inspects the Swing
 * components it builds or changes. Each test makes its own PlainGUI and feeds it calls or
 * MessagePackets as the client side would. It then drains the event queue with flushEvents and
 * searches the component tree with find, so any display work queued on the event thread has run
 * before anything is checked. The finished-dialog test also reads what the GUI sent to the client
 * controller from a QueuedMailbox.
 */
package edu.taldetor.ssel.multistage.client.interfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

import edu.taldetor.ssel.multistage.shared.data.ClientData;
import edu.taldetor.ssel.multistage.shared.data.Information;
import edu.taldetor.ssel.multistage.shared.data.TextQuestion;
import edu.taldetor.ssel.multistage.shared.interfaces.BarGraphUpdate;
import edu.taldetor.ssel.multistage.shared.network.MessagePacket;
import edu.taldetor.ssel.multistage.shared.network.QueuedMailbox;

public class ClientGUITest {

	/** The smallest game window: a ClientGUI whose game hooks do nothing. */
	static class PlainGUI extends ClientGUI {
		public void initialize() {}
		protected void constructLayout(Information info, ClientData cdata) {}
		protected void constructWaitingLayout(Information info) {}
		public void testingProcedures() {}
		public void respond(Object response) {}
		public void close() {}
		public void reauthenticate() {}
	}

	/**
	 * Depth-first search for the first component of the given type whose text equals text,
	 * returning null if none matches. The text is read as a JLabel's or else as an
	 * AbstractButton's, so type must be one of those kinds. A matching component whose text
	 * differs is still searched below.
	 */
	private static Component find(Component c, Class type, String text) {
		if (type.isInstance(c)) {
			String t = (c instanceof JLabel) ? ((JLabel) c).getText() : ((AbstractButton) c).getText();
			if (text.equals(t)) return c;
		}
		// Every Swing component is a Container, so children are searched even under buttons and
		// labels.
		if (c instanceof Container)
			for (Component k : ((Container) c).getComponents()) {
				Component found = find(k, type, text);
				if (found != null) return found;
			}
		return null;
	}

	/**
	 * Posts an empty task and waits for it to run, so all Swing events queued before the call have
	 * been handled when it returns.
	 */
	private static void flushEvents() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {} });
	}

	/**
	 * At the end of a match (request 3, then message 26) the finished dialog shows, and its
	 * Continue button lets the GUI hand "proceed" to the client controller.
	 */
	@Test(timeout = 15000)
	public void finishedDialogContinueProceeds() throws Exception {
		final PlainGUI gui = new PlainGUI();
		// The GUI's outgoing messages land in out, which the test reads with receiveIfPossible and
		// receive.
		QueuedMailbox out = new QueuedMailbox(2);
		gui.setClientOutput(out);
		gui.enableClientGUI();
		// With finished info shown, message 26 brings up the clientFinished dialog instead of
		// proceeding at once.
		gui.setDisplayFinishedInfo(true);
		ClientData cdata = new ClientData(0, "alice");
		cdata.newMatch(0, new int[] { 0 }, 0, 1.0f, false);
		gui.createLayout(3, new Information(), cdata);

		// The message is handled on its own thread so the test thread stays free to find and click
		// Continue meanwhile.
		Thread receiver = new Thread() {
			public void run() {
				gui.processMessage(new MessagePacket(null, 26, -2));
			}
		};
		receiver.start();
		Component button = null;
		// Polls up to 50 times at 100 ms, about five seconds, for a showing Continue button; if
		// none appears, cont is null and the click below throws.
		for (int i = 0; i < 50 && (button == null || !button.isShowing()); i++) {
			Thread.sleep(100);
			flushEvents();
			button = find(gui.clientFinished, AbstractButton.class, "Continue");
		}
		// The mailbox must still be empty here: the proceed may only follow the click.
		assertNull("proceeded before Continue", out.receiveIfPossible());
		final AbstractButton cont = (AbstractButton) button;
		// The click runs on the event dispatch thread, as a user's would.
		SwingUtilities.invokeAndWait(new Runnable() { public void run() { cont.doClick(); } });
		// The 15-second test timeout bounds the whole wait for the proceed.
		receiver.join(5000);
		assertEquals("proceed", out.receive());
	}

	/** A bar graph update message reaches the named graph and sets its title and caption. */
	@Test
	public void barGraphTakesUpdate() throws Exception {
		PlainGUI gui = new PlainGUI();
		// The update below is routed by its first field, which matches this graph's name, bids.
		BarGraphPanel graph = gui.createBarGraph("bids");
		BarGraphUpdate update = new BarGraphUpdate("bids", "Bids this round", "in dollars",
				new String[] { "A", "B" }, new float[] { 1.5f, 3f }, 5f, BarGraphPanel.FORMAT_CURRENCY);
		gui.processMessage(new MessagePacket(update, 7, -2));
		// Lets any label change queued on the event thread take effect before the search.
		flushEvents();
		assertNotNull("title not shown", find(graph, JLabel.class, "Bids this round"));
		assertNotNull("caption not shown", find(graph, JLabel.class, "in dollars"));
	}

	/** A free-form match after an option-chat match on the same window can send by clicking. */
	@Test
	public void freeFormChatAfterOptionChatCanSend() throws Exception {
		PlainGUI gui = new PlainGUI();
		// The third argument true gives an option chat with one row of canned choices; the second
		// call switches the same panel to free-form with no options.
		gui.updateMessagingPanel(true, "Partner", true, new String[][] { { "Hi", "Bye" } });
		flushEvents();
		gui.updateMessagingPanel(true, "Partner", false, null);
		flushEvents();
		assertTrue("Send disabled", gui.clientMessages.getSendButton().isEnabled());
	}

	/** A time limit of 0 means no limit, so an empty answer is not taken as auto-submitted. */
	@Test
	public void questionDialogWithoutTimeLimitRefusesAnEmptyAnswer() throws Exception {
		// A one-element array lets the anonymous subclass record the call.
		final boolean[] incomplete = new boolean[1];
		// The last argument is the time limit, and 0 means no limit.
		final QuestionDialog qd = new QuestionDialog(new PlainGUI(), false, false, 0) {
			protected void processIncomplete() { incomplete[0] = true; }
			protected void processCorrect() {}
		};
		qd.addQuestion(new TextQuestion("2+2?"));
		flushEvents();
		// With an empty answer and no time limit, checkAnswers must end in processIncomplete.
		SwingUtilities.invokeAndWait(new Runnable() { public void run() { qd.checkAnswers(); } });
		qd.dispose();
		assertTrue("empty answer accepted", incomplete[0]);
	}
}
