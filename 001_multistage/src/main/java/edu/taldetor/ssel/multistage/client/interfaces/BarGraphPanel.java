package edu.taldetor.ssel.multistage.client.interfaces;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.text.DecimalFormat;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Panel showing a titled bar graph, one vertical bar per label and value, with a caption
 * beneath. Every setter refreshes the display; nothing else needs to be called.
 */
public class BarGraphPanel extends JPanel {

	/** Values shown as dollars, e.g. $12.50 */
	public static final int FORMAT_CURRENCY = 1;

	private JPanel TitlePanel, CaptionPanel, GraphPanel;
	private JLabel TitleLabel, CaptionLabel;

	protected String[] labels;
	protected float[] values;
	protected float maximum;
	protected int formatType;

	public BarGraphPanel() {
		initComponents();
	}

	private void initComponents() {
		TitlePanel = new JPanel();
		TitleLabel = new JLabel();
		CaptionPanel = new JPanel();
		CaptionLabel = new JLabel();

		setLayout(new BorderLayout());

		TitleLabel.setText("Bar Graph");
		TitleLabel.setForeground(Color.black);
		TitleLabel.setHorizontalAlignment(SwingConstants.CENTER);
		TitleLabel.setFont(new Font("Arial Black", Font.PLAIN, 15));
		TitlePanel.add(TitleLabel);
		add(TitlePanel, BorderLayout.NORTH);

		GraphPanel = new JPanel() {
			public void paintComponent(Graphics g) {
				super.paintComponent(g);
				paintBars(g, getWidth(), getHeight());
			}
		};
		GraphPanel.setBackground(Color.white);
		GraphPanel.setPreferredSize(new Dimension(300, 200));
		add(GraphPanel, BorderLayout.CENTER);

		CaptionLabel.setForeground(Color.black);
		CaptionLabel.setHorizontalAlignment(SwingConstants.CENTER);
		CaptionPanel.add(CaptionLabel);
		add(CaptionPanel, BorderLayout.SOUTH);
	}

	/**
	 * Draws the bars scaled from 0 to the maximum (the largest value if no maximum is set), each
	 * with its value above and its label below.
	 */
	private void paintBars(Graphics g, int width, int height) {
		// Reads both fields once, so a setter called from another thread cannot swap an array
		// between the null check and the loop.
		String[] labels = this.labels;
		float[] values = this.values;
		if (labels == null || values == null) return;
		// Draws only as many bars as both arrays cover; the extra entries of the longer array are
		// ignored.
		int numBars = Math.min(labels.length, values.length);
		if (numBars < 1) return;

		// With no maximum set, the scale runs to the largest value; if every value is 0 or less, a
		// top of 1 avoids dividing by zero.
		float top = maximum;
		if (top <= 0) {
			for (int i = 0; i < numBars; i++)
				top = Math.max(top, values[i]);
		}
		if (top <= 0) top = 1;

		FontMetrics fm = g.getFontMetrics();
		int textHeight = fm.getHeight();
		// Leaves one text line plus 4 pixels below the baseline for the labels, and one more above
		// the bars for the values.
		int baseline = height - textHeight - 4;
		int graphHeight = baseline - textHeight - 4;
		// Example: width 300 and 4 bars give slots of 75 pixels, each with a 37-pixel bar centred
		// in it.
		int slot = width / numBars;
		int barWidth = Math.max(slot / 2, 1);

		g.setColor(Color.black);
		g.drawLine(0, baseline, width, baseline);
		for (int i = 0; i < numBars; i++) {
			// Values below 0 draw no bar and values above top are cut at the top; e.g. graphHeight
			// 150, top 10, value 4 gives 60 pixels.
			int barHeight = (int) (graphHeight * Math.min(Math.max(values[i], 0), top) / top);
			int x = i * slot + (slot - barWidth) / 2;
			g.setColor(Color.blue);
			g.fillRect(x, baseline - barHeight, barWidth, barHeight);
			g.setColor(Color.black);
			String value = format(values[i]);
			g.drawString(value, i * slot + (slot - fm.stringWidth(value)) / 2, baseline - barHeight - 3);
			String label = (labels[i] == null) ? "" : labels[i];
			g.drawString(label, i * slot + (slot - fm.stringWidth(label)) / 2, baseline + textHeight);
		}
	}

	private String format(float value) {
		if (formatType == FORMAT_CURRENCY) {
			// At least two fraction digits: 12.5 shows as $12.50. The plain format drops trailing
			// zeros, so 12.0 shows as 12.
			DecimalFormat currencyFormatter = new DecimalFormat("########.##");
			currencyFormatter.setMinimumFractionDigits(2);
			return "$" + currencyFormatter.format(value);
		}
		return new DecimalFormat("#########.##").format(value);
	}

	/**
	 * The title is changed on the event thread, like the caption.
	 */
	public void setTitle(String title) {
		final String t = title;
		Runnable doUpdate = new Runnable() {
			public void run() {
				TitleLabel.setText(t);
			}
		};
		SwingUtilities.invokeLater(doUpdate);
	}

	public void setCaption(String caption) {
		final String c = caption;
		Runnable doUpdate = new Runnable() {
			public void run() {
				CaptionLabel.setText(c);
			}
		};
		SwingUtilities.invokeLater(doUpdate);
	}

	public void setLabels(String[] labels) {
		// Keeps the caller's array itself; changes made to it later show at the next repaint.
		this.labels = labels;
		repaint();
	}

	public void setValues(float[] values) {
		this.values = values;
		repaint();
	}

	/**
	 * @param maximum the value at the top of the scale; 0 or less scales to the largest value
	 */
	public void setMaximum(float maximum) {
		this.maximum = maximum;
		repaint();
	}

	/**
	 * @param formatType FORMAT_CURRENCY; others show as plain numbers, e.g. 12.5
	 */
	public void setFormatType(int formatType) {
		this.formatType = formatType;
		repaint();
	}
}
