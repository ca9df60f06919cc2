package edu.taldetor.ssel.multistage.plugins.twoDice;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * Draws a panel containing a circular label with a value, and an image of a face that summarizes that value
 * 
 */
public class AccumulatingEntry extends JPanel {

	private boolean faces;
	private String image;
	private String value;
	private JLabel imageLabel;

	/**
	 * Label constructor.
	 * 
	 * @param outcomeImage
	 *            image to draw - smile or frown
	 * @param entryValue
	 *            value to draw - digit as string
	 * @param size
	 *            numeric size/font height of the circular label/entryValue
	 */
	public AccumulatingEntry(String outcomeImage, String entryValue, int size) {
		image = outcomeImage;
		value = entryValue;

		setBackground(Color.WHITE);

		CircleLabel cl = new CircleLabel(value, size);

		imageLabel = new JLabel();
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// Icon is scaled to a square one twenty-fourth of the screen height, e.g. 768 px gives 32
		// x 32, so it matches the circle label beside it.
		imageLabel.setIcon(new ImageIcon(new ImageIcon(image).getImage().getScaledInstance(screen.height / 24, screen.height / 24, Image.SCALE_SMOOTH)));

		add(cl);
		add(Box.createHorizontalStrut(10));

		add(imageLabel);

		validate();
		repaint();
	}

	/**
	 * remove/show the faces component
	 * 
	 * @param sf
	 *            false removes the face image
	 */
	public void showFaces(boolean sf) {
		faces = sf;
		if (!faces) {
			// The face is removed from the panel rather than hidden; passing true later does not
			// add it back.
			remove(imageLabel);
			validate();
			repaint();
		}
	}

	/**
	 * draw a circle with the value in it
	 * 
	 */
	protected class CircleLabel extends JLabel {
		private String circleValue;
		private int fontSize = 28;

		public CircleLabel(String s, int size) {
			circleValue = s;
			fontSize = size;

			Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
			// Same size rule as the face icon, so circle and face line up; with a 768 px screen
			// the label is 32 x 32.
			setPreferredSize(new Dimension(screen.height / 24, screen.height / 24));
		}

		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			Graphics2D g2 = (Graphics2D) g;
			Dimension size = getSize();
			g2.setStroke(new BasicStroke(4.0f));

			// Diameter uses the width for both axes, so the circle stays round only while the
			// label is at least as tall as it is wide; 5 px inset on each side leaves room for the
			// 4 px stroke.
			g2.drawOval(5, 5, size.width - 10, size.width - 10);

			g2.setFont(g2.getFont().deriveFont(0.f + fontSize));
			FontMetrics fm = g2.getFontMetrics();
			// Centres the text: x shifts left by half the string width, y moves the baseline so
			// the text's full height is centred on the circle's middle, e.g. width 32, height 20,
			// ascent 16 gives baseline 32/2 - 10 + 16 = 22.
			g2.drawString(circleValue, size.width / 2 - fm.stringWidth(circleValue) / 2, size.width / 2  - fm.getHeight()/2 + fm.getAscent());
		}

	}

	/**
	 * Manual test: shows a single entry in a frame.
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		JFrame frame = new JFrame();
		frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		frame.setSize(new Dimension(1366, 768));

		String smile = "c:\\smile.JPG";
		String frown = "c:\\frown.JPG";

		AccumulatingEntry entry = new AccumulatingEntry(smile, "5", 20);
		entry.setBorder(BorderFactory.createLineBorder(Color.RED, 3));

		frame.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		frame.add(entry, c);

		frame.setVisible(true);
	}

}
