package edu.taldetor.ssel.multistage.shared.interfaces;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.apache.log4j.Category;

/**
 * A small reusable window with a heading, the client name and an animated panel showing the
 * current operation, e.g. while connecting to the server. The animation is the one of
 * client.interfaces.ConnectingWaitingDialog. In an integrated test it is never shown.
 */
public class WaitingDialog extends JDialog implements ActionListener {

	private static Category log = Category.getInstance(WaitingDialog.class);

	// Variables declaration
	private JPanel TitlePanel, NamePanel, DataPanel;
	private JLabel TitleLabel, NameLabel;

	// End of variables declaration
	private String operation;
	private Timer timer;
	private float topx1, topy1, topx2, topy2, bottomx1, bottomy1, bottomx2, bottomy2;
	private int vertx1, vertx2, vert2x1, vert2x2, panelHeight, panelLength;
	private boolean movingForward, movingForward2, itest;

	/**
	 * Builds the dialog; it is shown only when active is set (and not in an integrated test).
	 */
	public WaitingDialog(Frame parent, boolean modal, String name, boolean active, boolean itest) {
		super(parent, modal);
		this.itest = itest;
		operation = "";
		initComponents();
		NameLabel.setText(name);
		initPainter();
		setResizable(false);
		if (active)
			setActive("Please Wait", "Connecting");
	}

	private void initComponents() {
		TitlePanel = new JPanel();
		TitleLabel = new JLabel();
		NamePanel = new JPanel();
		NameLabel = new JLabel();

		getContentPane().setLayout(new BoxLayout(getContentPane(),
				BoxLayout.Y_AXIS));
		// Closing by hand would leave the client without its status; the owner hides it.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

		TitlePanel.setMaximumSize(new Dimension(32767, 30));
		TitleLabel.setFont(new Font("Dialog", Font.BOLD, 14));
		TitleLabel.setForeground(Color.black);
		TitlePanel.add(TitleLabel);
		getContentPane().add(TitlePanel);

		NamePanel.setMaximumSize(new Dimension(32767, 36));
		NameLabel.setFont(new Font("Arial Black", 0, 18));
		NameLabel.setForeground(Color.black);
		NameLabel.setText("Client");
		NamePanel.add(NameLabel);
		getContentPane().add(NamePanel);
	}

	private void initPainter() {
		topx1 = 0;
		topx2 = 120;
		bottomx1 = 150;
		bottomx2 = 0;

		// About 100 ticks per second while active; actionPerformed moves the bars.
		timer = new Timer(10, this);

		DataPanel = new JPanel() {
			public void paint(Graphics g) {
				super.paint(g);
				Graphics2D g2d = (Graphics2D) g;

				panelLength = getSize().width;
				panelHeight = getSize().height;

				g2d.setStroke(new BasicStroke(10));
				g2d.setPaint(new GradientPaint(topx1, topy1, Color.black, topx2, topy2, Color.blue, true));
				g2d.drawLine(0, 0, panelLength, 0);
				g2d.setPaint(new GradientPaint(bottomx1, bottomy1, Color.black, bottomx2, bottomy2, Color.blue, true));
				g2d.drawLine(0, panelHeight, panelLength, panelHeight);

				g2d.setStroke(new BasicStroke(2));
				g2d.setPaint(new GradientPaint(0, 0, Color.black, 0, panelHeight, Color.lightGray, true));
				g2d.drawLine(vertx1, 6, vertx2, panelHeight-6);
				g2d.drawLine(vert2x1, 6, vert2x2, panelHeight-6);

				g2d.setPaint(new GradientPaint(50, 0, Color.darkGray, 450, 0, Color.black));
				g2d.setFont(new Font("Arial Black", Font.PLAIN, 22));
				// Centred, since the operation text varies in length.
				int x = (panelLength - g2d.getFontMetrics().stringWidth(operation)) / 2;
				g2d.drawString(operation, Math.max(x, 5), 58);
			}
		};

		DataPanel.setMinimumSize(new Dimension(450, 100));
		DataPanel.setPreferredSize(new Dimension(450, 100));
		DataPanel.setMaximumSize(new Dimension(450, 100));
		getContentPane().add(DataPanel);

		pack();
		centerOnScreen();
	}

	/**
	 * Shows the dialog with a heading and the operation under way, and starts the animation.
	 */
	public void setActive(String title, String operation) {
		final String t = title;
		final String o = operation;
		Runnable doUpdate = new Runnable() {
			public void run() {
				TitleLabel.setText(t);
				WaitingDialog.this.operation = o;
				timer.start();
				if (!itest)
					setVisible(true);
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
		for (int i = seconds; i >= 0; i--) {
			setActive(message, "" + i);
			if (i > 0) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					break;
				}
			}
		}
		if (!itest) {
			log.info("Closing the client");
			System.exit(0);
		}
	}

	/**
	 * Hides the dialog; it may be activated again.
	 */
	public void setInactive() {
		Runnable doUpdate = new Runnable() {
			public void run() {
				setVisible(false);
				timer.stop();
			}
		};
		SwingUtilities.invokeLater(doUpdate);
	}

	public void kill() {
		Runnable doUpdate = new Runnable() {
			public void run() {
				setVisible(false);
				timer.stop();
				dispose();
			}
		};
		SwingUtilities.invokeLater(doUpdate);
	}

	public void centerOnScreen() {
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension window = this.getSize();
		int iCenterX = screen.width / 2;
		int iCenterY = screen.height / 2;
		this.setLocation(iCenterX - window.width / 2, iCenterY - window.height / 2);
	}

	public void actionPerformed(ActionEvent actionEvent) {
		topx1 += 2;
		topy1 = 0;
		topx2 += 2;
		topy2 = 0;
		bottomx1 += 1;
		bottomy1 = panelHeight;
		bottomx2 += 1;
		bottomy2 = panelHeight;

		int moveAmount = 11;
		int moveAmount2 = 6;

		// Move the first vertical line, bouncing at the panel edges
		if(vertx1 > panelLength || vertx2 > panelLength) {
			movingForward = false;
			vertx1 -= moveAmount;
			vertx2 -= moveAmount;
		} else if(vertx1 < 0 || vertx2 < 0) {
			movingForward = true;
			vertx1 += moveAmount;
			vertx2 += moveAmount;
		} else if(movingForward) {
			vertx1 += moveAmount;
			vertx2 += moveAmount;
		} else {
			vertx1 -= moveAmount;
			vertx2 -= moveAmount;
		}

		// Move the second vertical line, bouncing at the panel edges
		if(vert2x1 > panelLength || vert2x2 > panelLength) {
			movingForward2 = false;
			vert2x1 -= moveAmount2;
			vert2x2 -= moveAmount2;
		} else if(vert2x1 < 0 || vert2x2 < 0) {
			movingForward2 = true;
			vert2x1 += moveAmount2;
			vert2x2 += moveAmount2;
		} else if(movingForward2) {
			vert2x1 += moveAmount2;
			vert2x2 += moveAmount2;
		} else {
			vert2x1 -= moveAmount2;
			vert2x2 -= moveAmount2;
		}

		repaint();
	}
}
