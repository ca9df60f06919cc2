/*
 * Shows a dialog with a name title and an animated panel that draws a status word such as
 * "Connecting" or "Initializing" over moving gradient bars and two sliding vertical lines. A Swing
 * Timer firing every 10 ms calls actionPerformed, which advances the gradient offsets and line
 * positions and repaints. The panel's paint reads those fields and records the panel size that
 * actionPerformed uses for bouncing. The constructor builds the layout, then initPainter swaps in
 * the animated panel, packs, centers and shows the dialog unless itest is set. Later state changes
 * are queued on the event thread.
 */
package edu.taldetor.ssel.multistage.client.interfaces;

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
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Random;

import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class ConnectingWaitingDialog extends JDialog implements ActionListener {

	// Variables declaration
	private JPanel TitlePanel, DataPanel;
	private JLabel NameLabel;

	// End of variables declaration
	private String name;
	/**
	 * The word drawn in the panel; changed by setConnecting and setInitializing.
	 */
	protected String operation;
    protected Timer timer;
	private float topx1, topy1, topx2, topy2, bottomx1, bottomy1, bottomx2, bottomy2;
	/**
	 * panelLength and panelHeight are written by paint and read by actionPerformed, so they stay 0
	 * until the panel has been painted once.
	 */
	private int vertx1, vertx2, vert2x1, vert2x2, panelHeight, panelLength;
	private Random rand;
	/**
	 * movingForward and movingForward2 hold each vertical line's current direction; itest keeps
	 * initPainter from showing the dialog.
	 */
	private boolean movingForward, movingForward2, itest;
	
	/** Creates new form ConnectingWaitingDialog */
	public ConnectingWaitingDialog(Frame parent, boolean modal, String name, boolean itest) {
		super(parent, modal);
		
		this.itest = itest;
		
		this.name = name;
		
		initComponents();
		
		NameLabel.setText(name);
		operation = "Connecting";
		rand = new Random();
		initPainter();
		setResizable(false);
	}


	private void initComponents() {
		
		TitlePanel = new JPanel();
		NameLabel = new JLabel();
		DataPanel = new JPanel();
		
		getContentPane().setLayout(new BoxLayout(getContentPane(),
				BoxLayout.Y_AXIS));
		
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				closeDialog(evt);
			}
		});
		
		TitlePanel.setMaximumSize(new Dimension(32767, 36));
		NameLabel.setFont(new Font("Arial Black", Font.PLAIN, 18));
		NameLabel.setForeground(Color.black);
		NameLabel.setText("Client");
		TitlePanel.add(NameLabel);
		getContentPane().add(TitlePanel);

		getContentPane().add(DataPanel);
	}

	/** Closes the dialog */
	private void closeDialog(WindowEvent evt) {
		// Stops the timer as well, since a running Timer keeps calling actionPerformed after the
		// window is gone.
		setVisible(false);
		timer.stop();
		dispose();
	}


	/**
	 * @param args the command line arguments
	 */
	public static void main(String args[]) {

		new ConnectingWaitingDialog(new JFrame(), true, "Test Client", false).setVisible(true);
	}

	private void initPainter() {
		// Replaces the plain placeholder panel made by initComponents with the painted one.
		getContentPane().remove(DataPanel);
		//create starting variables
		topx1 = 0;
		// The top gradient spans 120 px and the bottom one 150 px; both are cyclic, so shifting
		// their ends in actionPerformed makes the pattern appear to scroll.
		topx2 = 120;
		
		bottomx1 = 150;
		bottomx2 = 0;

		timer = new Timer(10, this);
		timer.start(); 
		
		DataPanel = new JPanel() {
			public void paint(Graphics g) {
				super.paint(g);
				Graphics2D g2d = (Graphics2D) g;
				
				panelLength = getSize().width;
				panelHeight = getSize().height;
				
				// The 10 px stroke is centered on lines drawn at y=0 and y=panelHeight, so only
				// the half lying inside the panel's clip is seen.
				g2d.setStroke(new BasicStroke(10));
					
			    GradientPaint topBarPaint = new GradientPaint(topx1,topy1, Color.black, topx2, topy2, Color.blue, true);
			    g2d.setPaint(topBarPaint);
			    g2d.drawLine(0, 0, panelLength, 0);
			    
			    GradientPaint bottomBarPaint = new GradientPaint(bottomx1,bottomy1, Color.black, bottomx2, bottomy2, Color.blue, true);
			    g2d.setPaint(bottomBarPaint);
			    g2d.drawLine(0, panelHeight, panelLength, panelHeight);
			    
			    GradientPaint verticalBarPaint = new GradientPaint(0, 0, Color.black, 0, panelHeight, Color.lightGray, true);
			    g2d.setStroke(new BasicStroke(2));
			    g2d.setPaint(verticalBarPaint);
			    g2d.drawLine(vertx1, 6, vertx2, panelHeight-6);
			    g2d.drawLine(vert2x1, 6, vert2x2, panelHeight-6);
			    
			    g2d.setPaint(new GradientPaint(50, 0, Color.darkGray, 450, 0, Color.black));
			    g2d.setFont(new Font("Arial Black", Font.PLAIN, 22));
			    // Drawn at a fixed point, which fits the 450 by 100 size set below.
			    g2d.drawString(operation, 162, 52);
			}
		};
		
		DataPanel.setMinimumSize(new Dimension(450, 100));
		DataPanel.setPreferredSize(new Dimension(450, 100));
		DataPanel.setMaximumSize(new Dimension(450, 100));
        
		//add the animated panel into the content pane
		getContentPane().add(DataPanel);
		
		// pack must come before centerOnScreen, which reads the packed size.
		pack();
		centerOnScreen();
		if(!itest)
			this.setVisible(true);
	}

	
	public void setConnecting() {
		Runnable doUpdate=new Runnable() {
			public void run() {
				setVisible(true);
				timer.start();
				// The word changes on the event thread, so the repaint below may run first; the
				// restarted timer's next repaint shows it.
				operation = "Connecting";;
			}
		};
		SwingUtilities.invokeLater(doUpdate);	
		repaint();
	}
	
	public void setInitializing() {
		Runnable doUpdate=new Runnable() {
			public void run() {
				setVisible(true);
				timer.start();
				operation = "Initializing";
			}
		};
		SwingUtilities.invokeLater(doUpdate);	
		repaint();
	}
	
	/**
	 * Hides the dialog but leaves the timer running, so setConnecting or setInitializing can show
	 * it again.
	 */
	public void setInactive() {
		Runnable doUpdate=new Runnable() {
			public void run() {
				setVisible(false);
			}
		};
		SwingUtilities.invokeLater(doUpdate);		
	}
	
	public void kill() {
		Runnable doUpdate=new Runnable() {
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
		// Example: on a 1920 by 1080 screen, a 450 by 140 window goes to (960 - 225, 540 - 70) =
		// (735, 470).
		this.setLocation(iCenterX - window.width / 2, iCenterY - window.height / 2);
	}

	public void actionPerformed(ActionEvent actionEvent) {
		
		// Moving both ends of a gradient by the same step keeps its width and slides it: the top
		// moves 2 px per tick and the bottom 1 px, so the bars drift at different speeds. The y
		// values pin each gradient to its edge.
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
		} else {
			if(movingForward) {
				vertx1 += moveAmount;
				vertx2 += moveAmount;
			} else {
				vertx1 -= moveAmount;
				vertx2 -= moveAmount;
			}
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
		} else {
			if(movingForward2) {
				vert2x1 += moveAmount2;
				vert2x2 += moveAmount2;
			} else {
				vert2x1 -= moveAmount2;
				vert2x2 -= moveAmount2;
			}
		}
		
		repaint();
	}
}
