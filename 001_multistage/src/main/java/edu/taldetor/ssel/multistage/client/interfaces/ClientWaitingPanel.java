/*
 * Shows one centered message on a panel with a fixed preferred size, by default "Please Wait", and
 * lets callers change its text and colors. Each setter copies its argument into a final local and
 * queues the change on the Swing event thread, so it takes effect after the call returns.
 */
package edu.taldetor.ssel.multistage.client.interfaces;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * <p>Panel shown to a participant while waiting.  It displays a single centered message,
 * whose text and colors can be changed.</p>
 */

public class ClientWaitingPanel extends JPanel {
	
    // Variables declaration
    private JLabel WaitingLabel;
    // End of variables declaration
    
	/**
	 * creates new form <code>ClientWaitingPanel</code> with label "Please Wait" */
	public ClientWaitingPanel() {
		initComponents();
	}

	/**
	 * Sets the text directly rather than through setMessage, so it is in place as soon as the
	 * constructor returns.
	 */
	public ClientWaitingPanel(String message) {
		initComponents();
		WaitingLabel.setText(message);
	}

	private void initComponents() {
		
	    WaitingLabel = new JLabel();

	    setLayout(new BorderLayout());

	    // Only the preferred size is fixed; the BorderLayout center lets the label fill whatever
	    // space the panel gets.
	    setPreferredSize(new Dimension(300, 100));
	    
	    WaitingLabel.setText("Please Wait");
	    WaitingLabel.setForeground(Color.black);
	    WaitingLabel.setHorizontalAlignment(SwingConstants.CENTER);
	    WaitingLabel.setFont(new Font("Lucida Sans Unicode", Font.PLAIN, 18));
	    add(WaitingLabel, BorderLayout.CENTER);
	    
	}
	
	private void OKButtonActionPerformed(ActionEvent evt) {
	}
	public void setMessage(String message) {
		final String mes=message;
		Runnable doUpdate=new Runnable() {
			public void run() {
				WaitingLabel.setText(mes);
			}
		};
		SwingUtilities.invokeLater(doUpdate);
	}
	
	public void setForegroundColor(Color color) {
		final Color c=color;
		Runnable doUpdate=new Runnable() {
			public void run() {
				WaitingLabel.setForeground(c);
			}
		};
		SwingUtilities.invokeLater(doUpdate);
	}
	
	/**
	 * Colors the panel behind the label, which shows through because the label is not made opaque
	 * here.
	 */
	public void setBackgroundColor(Color color) {
	    final Color c=color;
		Runnable doUpdate=new Runnable() {
			public void run() {
			    setBackground(c);
			}
		};
		SwingUtilities.invokeLater(doUpdate);
	}
}
