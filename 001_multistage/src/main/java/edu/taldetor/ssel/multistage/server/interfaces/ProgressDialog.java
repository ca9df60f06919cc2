package edu.taldetor.ssel.multistage.server.interfaces;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * A "please wait" window with a running bar, shown while the ParamGUI builds its tabs or loads
 * a file. It is shown on the event thread; kill() closes it from any thread.
 */
public class ProgressDialog extends JDialog {

	public ProgressDialog(Frame owner, boolean modal) {
		super(owner, "Please Wait", modal);
		JPanel content = new JPanel(new BorderLayout(10, 10));
		content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		content.add(new JLabel("Working, please wait..."), BorderLayout.NORTH);
		JProgressBar bar = new JProgressBar();
		bar.setIndeterminate(true);
		content.add(bar, BorderLayout.CENTER);
		setContentPane(content);
		// The user cannot close the window; only kill() removes it.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		pack();
		setLocationRelativeTo(owner);
		// Showing is queued on the event thread, so a modal dialog does not block the thread that
		// builds it.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				setVisible(true);
			}
		});
	}

	public void kill() {
		// Disposing is queued after the setVisible call, so kill() right after construction does
		// not leave the dialog showing.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				dispose();
			}
		});
	}
}
