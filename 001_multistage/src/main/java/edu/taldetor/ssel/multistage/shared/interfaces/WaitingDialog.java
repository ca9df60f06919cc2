package edu.taldetor.ssel.multistage.shared.interfaces;

import java.awt.Frame;

import javax.swing.SwingUtilities;

import org.apache.log4j.Category;

import edu.taldetor.ssel.multistage.client.interfaces.ConnectingWaitingDialog;

/**
 * The animated waiting window of ConnectingWaitingDialog, with a heading (the window title) and
 * any operation text, e.g. while connecting to the server. In an integrated test it is never shown.
 */
public class WaitingDialog extends ConnectingWaitingDialog {

	private static Category log = Category.getInstance(WaitingDialog.class);

	private boolean itest;

	/**
	 * Builds the dialog; unless active is set it stays hidden until setActive.
	 */
	public WaitingDialog(Frame parent, boolean modal, String name, boolean active, boolean itest) {
		super(parent, modal, name, itest);
		this.itest = itest;
		// Inactive dialogs start hidden until setActive.
		if (active)
			setActive("Please Wait", "Connecting");
		else
			setInactive();
	}

	/**
	 * Shows the dialog with a heading and the operation under way.
	 */
	public void setActive(final String title, final String operation) {
		// Runs later on the Swing event thread; the caller returns at once.
		Runnable doUpdate = new Runnable() {
			public void run() {
				setTitle(title);
				WaitingDialog.this.operation = operation;
				// In an integrated test the title and text are set but the window stays hidden.
				if (!itest)
					setVisible(true);
				timer.start();
				repaint();
			}
		};
		SwingUtilities.invokeLater(doUpdate);
	}

	/**
	 * Shows the message and counts the seconds down to 0, blocking the caller meanwhile. Outside an
	 * integrated test the program then closes.
	 */
	public void setCountdown(String message, int seconds) {
		log.info(message + " " + seconds);
		// Down to 0 inclusive: 5 seconds shows six values over five seconds.
		for (int i = seconds; i >= 0; i--) {
			setActive(message, "" + i);
			// No sleep after 0, so the exit follows at once.
			if (i > 0) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// Interruption ends the countdown early; the exit below still runs.
					break;
				}
			}
		}
		if (!itest) {
			log.info("Closing the client");
			// Ends the whole JVM, not only the dialog.
			System.exit(0);
		}
	}
}
