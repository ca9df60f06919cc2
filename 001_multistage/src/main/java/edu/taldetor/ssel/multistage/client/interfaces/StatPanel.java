/*
 * Shows a title strip above a scrollable table built from row labels, column labels and a grid of
 * strings. The setters only store the arrays, so callers set data and labels and then call
 * updateStatData, which rebuilds the table on the Swing event thread. Since the rebuild runs later
 * and reads the fields when it runs, it uses whatever arrays are set at that point.
 */
package edu.taldetor.ssel.multistage.client.interfaces;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * The panel listing statistics.
 */
public class StatPanel extends JPanel {

    private JPanel TitlePanel;
    private JLabel TitleLabel;
    private JScrollPane DataScroller;
    private JPanel DataPanel;

    protected String[] rowLabels;
    protected String[] columnLabels;
    protected String[][] data;
    

    /**
     * Creates a StatPanel.
     */
    public StatPanel() {
        this.initComponents();

    }

    private void initComponents(){//GEN-BEGIN:initComponents

        TitlePanel = new JPanel();
        TitleLabel = new JLabel();
        DataScroller = new JScrollPane();
        DataPanel = new JPanel();

        this.setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));

        // The huge width lets the title stretch across the vertical BoxLayout while its height
        // stays at most 32 pixels.
        TitlePanel.setMaximumSize(new Dimension(32767, 32));
        TitleLabel.setText("Statistics Panel");
        TitleLabel.setForeground(Color.black);
        TitleLabel.setHorizontalAlignment(SwingConstants.CENTER);
        TitleLabel.setFont(new Font("Arial Black", Font.PLAIN, 15));
        TitlePanel.add(TitleLabel);

        this.add(TitlePanel);
        DataScroller.setViewportView(DataPanel);

        this.add(DataScroller);
    }//GEN-END:initComponents

    /**
     * Does nothing while data is null or empty or either label array is null, so it may be called
     * before setup is complete.
     */
    public void updateStatData() {
        if (data == null || data.length < 1
                || columnLabels == null || rowLabels == null) return;

        Runnable doUpdate = new Runnable() {
            public void run() {

                DataPanel.removeAll();

                // The table is trimmed to the shorter of each label array and the data. For
                // example 3 column labels with 4-wide rows give 3 columns, and data cells past the
                // last label are not shown.
                int numColumns = Math.min(columnLabels.length,data[0].length);
                int numRows = Math.min(rowLabels.length,data.length);

                GridBagLayout gridbag = new GridBagLayout();
                DataPanel.setLayout(gridbag);
                GridBagConstraints normalCell = new GridBagConstraints();
                GridBagConstraints endCell = new GridBagConstraints();
                GridBagConstraints fillerCell = new GridBagConstraints();

                normalCell.weightx = 1.0;
                normalCell.fill = GridBagConstraints.BOTH;


                endCell.weightx =1.0;
                endCell.fill = GridBagConstraints.BOTH;
                // REMAINDER ends the grid row after this cell, so each header row and each data
                // row starts a new line.
                endCell.gridwidth =  GridBagConstraints.REMAINDER;
                
                fillerCell.weighty = 1.0;
                fillerCell.fill = GridBagConstraints.BOTH;
                JPanel filler = new JPanel();
                gridbag.setConstraints(filler,normalCell);
                // An empty corner cell sits above the row-label column so the headings line up
                // with the data columns.
                DataPanel.add(filler);
                //an empty cell precedes the column headings so the columns line up with the row labels.
                for (int i = 0; i < numColumns; i++) {
                    JPanel border = new JPanel();
                    JLabel colLabel = new JLabel();
                    colLabel.setForeground(Color.blue);
                    colLabel.setText(columnLabels[i]);
                    colLabel.setHorizontalAlignment(SwingConstants.CENTER); 
                    border.add(colLabel);
                    if (i == numColumns-1) {
                        gridbag.setConstraints(border,endCell);
                    }
                    else {
                        gridbag.setConstraints(border,normalCell);
                    }

                    DataPanel.add(border);
                }

                for (int i = 0; i < numRows; i++) {
                    JPanel border = new JPanel();
                    JLabel rowLabel = new JLabel();
                    rowLabel.setText(rowLabels[i]);
                    rowLabel.setForeground(Color.blue);
                    rowLabel.setHorizontalAlignment(SwingConstants.LEFT);
                    border.add(rowLabel);
                    gridbag.setConstraints(border,normalCell);
                    DataPanel.add(border);
                    // Every data row is read up to numColumns, which comes from the first row, so
                    // each row must be at least that long.
                    for (int j = 0; j < numColumns; j++) {
                        JPanel border2 = new JPanel();
                        JLabel dataLabel = new JLabel();
                        dataLabel.setText(data[i][j]);
                        dataLabel.setForeground(Color.black);
                        dataLabel.setHorizontalAlignment(SwingConstants.CENTER);
                        border2.add(dataLabel);

                        if (j == numColumns-1) {
                            gridbag.setConstraints(border2,endCell);
                        }
                        else {
                            gridbag.setConstraints(border2,normalCell);
                        }
                        DataPanel.add(border2);
                    }
                }

                // Needed because the children were replaced after the panel was laid out; without
                // this the old table could stay on screen.
                updateUI();
                revalidate();
            }
        };

        SwingUtilities.invokeLater(doUpdate);

    }

    /**
     * The array is stored as given and is not copied, so it is read when the next rebuild runs.
     */
    public void setData(String[][] data) {
        this.data = data;
    }

    public void setRowLabels(String[] rowLabels) {
        this.rowLabels = rowLabels;
    }

    public void setColumnLabels(String[] columnLabels) {
        this.columnLabels = columnLabels;
    }

    /**
     * Copied into a final local so the Runnable can use it, and applied on the Swing event thread.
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
}
