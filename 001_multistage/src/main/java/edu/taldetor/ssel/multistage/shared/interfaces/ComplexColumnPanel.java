/*
 * Renders a ColumnSet as a titled, scrollable grid: a title strip, then a scroll pane whose fixed
 * column header shows parent labels over child labels while the data rows scroll. The header panel
 * and the body panel are each filled by buildHeaders and buildHistory. The body repeats the
 * headers with invisible text so both panels size their columns alike. Rows alternate dark and
 * light backgrounds, and short columns get blank cells. The shared gridbag field must belong to
 * the panel being filled, so initLayout has to run before each build.
 */
package edu.taldetor.ssel.multistage.shared.interfaces;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.text.DecimalFormat;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JViewport;
import javax.swing.SwingConstants;

/** class: ComplexColumnPanel
 **  description: Shows a titled, scrollable table of columns grouped under
 **               parent headers, with the headers fixed above the rows.
 **/
public class ComplexColumnPanel extends JPanel {
   
    private JPanel LabelPanel;
    private JLabel TitleLabel;
    private javax.swing.JTabbedPane CardPanel;

    private JPanel FullPanel;
    
    /**
     * Replaced by initLayout for each panel; buildHeaders, buildHistory and the filler step
     * register constraints on whichever layout is current.
     */
    private GridBagLayout gridbag;

    private Color darkColor;
    private Color lightColor;

    public ComplexColumnPanel(String title, ColumnSet set) {
    	init(title);
    	createColumnPanel(set);
    }
    
    private void init(String title) {
        // Title label and the panel holding it
        TitleLabel = new JLabel();
        LabelPanel = new JPanel();
        
        // Light rows use the default panel background
        lightColor = LabelPanel.getBackground();
        
        // Used for even rows (0, 2, 4, and so on); odd rows use lightColor.
        darkColor = new Color(220, 220, 200);
        
        // Stacks the title strip above FullPanel vertically.
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        // Set up title label on top
        TitleLabel.setText(title);
        TitleLabel.setForeground(Color.black);
        TitleLabel.setFont(new java.awt.Font("Book Antiqua", Font.PLAIN, 15));
        LabelPanel.add(TitleLabel);
        this.add(LabelPanel);
        
        // Set up data panel underneath
        FullPanel = new JPanel();
        this.add(FullPanel); 
        
    }

    public void createColumnPanel(ColumnSet set) {
        // The title strip keeps a height of 35 and may stretch wide but not tall in the vertical
        // BoxLayout.
        LabelPanel.setPreferredSize(new Dimension(450, 35));
        LabelPanel.setMaximumSize(new Dimension(20000, 35));
        
        // Initialize layout for data panel
        FullPanel.setLayout(new BoxLayout(FullPanel, BoxLayout.Y_AXIS));
        
        
        // Scroller for both label and data panels
        JScrollPane scroller = new JScrollPane();
   
        scroller.setPreferredSize(new Dimension(300,200));
        scroller.setMinimumSize(new Dimension(300,200));
        
        // Filled with the real header labels, which are later used to match the body's hidden
        // header widths and to size the header viewport.
        Vector[] columnHeaders = null;
        
        // Set forever unmoving headers
        JPanel headPanel = new JPanel();
        // The column header view stays put while the viewport scrolls vertically, and it follows
        // horizontal scrolling.
        scroller.setColumnHeaderView(headPanel);
        initLayout(headPanel);
        columnHeaders = buildHeaders(headPanel, set,
        					false,
        					null);
        
        // Data rows also go into the header panel so its column widths allow for the cell text,
        // exactly as in the body; the viewport height set below clips them from view.
        buildHistory(set, headPanel);

        JViewport headerView = scroller.getColumnHeader();
        // Example: a parent label 16 high over a child label 18 high gives 34, which shows both
        // header rows and nothing below.
        headerView.setPreferredSize(new Dimension(300, 
        		getLargestHeight(set, columnHeaders)));
        
        final JPanel infoPanel = new JPanel();
        scroller.setViewportView(infoPanel);
        
        initLayout(infoPanel);
        // The body gets blanked copies of the headers, given the real labels' widths, so its
        // columns line up under the fixed header.
        buildHeaders(infoPanel, set,
				true,
				columnHeaders);
        buildHistory(set, infoPanel);
        
        JPanel filler = new JPanel();
        // The filler follows the last row's REMAINDER cell, so it starts its own row; with weighty
        // 1 it takes spare height, keeping the rows at the top when they are shorter than the
        // viewport.
        gridbag.setConstraints(filler, getFillerConstraints());
        infoPanel.add(filler);
    
        // Set vertical scrollbar to the bottom of the information panel
        scroller.getVerticalScrollBar().setMaximum(infoPanel.getPreferredSize().height);
        scroller.getVerticalScrollBar().setValue(infoPanel.getPreferredSize().height);
        
        FullPanel.add(scroller);
        
    }
    
    /**
     * Walks parents and their children in the same order as buildHeaders, so index steps through
     * the flat child list in columnLabels[1]. Each child label's height is paired with its own
     * parent's label height, and the largest sum is kept.
     */
    private int getLargestHeight(ColumnSet set, Vector[] columnLabels) {
    	int largestHeight = 0;
    
    	int index = 0;
    	for (int i=0; i<set.getNumParents(); i++) {
    		ColumnParent parent = set.getParent(i);
    		int parentHeight = ((JLabel)columnLabels[0].get(i)).getPreferredSize().height;
    		for (int j=0; j<parent.getNumChildren(); j++) {
    			int childHeight = ((JLabel)columnLabels[1].get(index)).getPreferredSize().height;
    			if (childHeight + parentHeight > largestHeight) {
    				largestHeight = childHeight + parentHeight;
    			}
    			index++;
    		}
    	}
    	
    	return largestHeight;
    }
    
    private void initLayout(JPanel panel) {
		gridbag = new GridBagLayout();
		panel.setLayout(gridbag);
    }
    
    private GridBagConstraints getFillerConstraints() {
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weighty = 1.0;
		return constraints;    	
    }
    
    /**
     * A parent label spans as many grid columns as it has children, so it sits above them; the
     * last parent ends the row with REMAINDER.
     */
    private GridBagConstraints getParentConstraints(
    		int children,
    		boolean endRow) {
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weightx = 1.0;
		constraints.ipadx = 10;
		
		if (endRow) {
			constraints.gridwidth = GridBagConstraints.REMAINDER;
		} else {
			constraints.gridwidth = children;
		}
		return constraints;
    }
    
    /**
     * A child cell takes one grid column; the last one ends the row, so the next component starts
     * a new row.
     */
    private GridBagConstraints getChildConstraints(boolean endRow) {
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weightx = 1.0;
		constraints.ipadx = 10;

		if (endRow) {
			constraints.gridwidth = GridBagConstraints.REMAINDER;
		}
		return constraints;
    }
    
    /**
     * Returns the length of the longest child column; for the demo in main, Child Four has 9
     * cells, so there are 9 rows.
     */
    private int getNumRows(ColumnSet set) {
    	int numRows = 0;
    	for (int i=0; i<set.getNumParents(); i++) {
    		ColumnParent parent = set.getParent(i);
    		for (int j=0; j<parent.getNumChildren(); j++) {
    			ColumnChild data = parent.getChild(j);
    			int rows = data.getNumData();
    			if (rows > numRows) {
    				numRows = rows;
    			}
    		}
    	}

    	return numRows;
    }
    
    /**
     * Counts leaf columns across all parents; the last column has flat index numChildren-1.
     */
    private int getNumChildren(ColumnSet set) {
    	int numChildren = 0;
    	for (int i=0; i<set.getNumParents(); i++) {
    		ColumnParent parent = set.getParent(i);
    		numChildren += parent.getNumChildren();
    	}
    	
    	return numChildren;
    }
    
    /**
     * Adds two label rows and returns them as a two-element array: [0] holds the parent labels in
     * parent order, and [1] holds the child labels in flattened order. With blankOut, the text is
     * painted in the label's own background color, so it stays invisible but still takes space.
     * When refLabels is given, it must come from a build on the same set.
     */
    private Vector[] buildHeaders(
    		JPanel panel,
    		ColumnSet set,
    		boolean blankOut,
    		Vector[] refLabels) {
    	
    	int numParents = set.getNumParents();
    	int numChildren = getNumChildren(set);
    	
    	Vector[] headers = new Vector[2];
    	
    	// Parents
    	headers[0] = new Vector();
    	for (int i=0; i<set.getNumParents(); i++) {

    		ColumnParent parent = set.getParent(i);
    		JLabel columnLabel = new JLabel();
    		int numColumns = parent.getNumChildren();
    		String text = parent.getText();
    		Color foreground = parent.getColor();
    		if (blankOut) {
    			foreground = columnLabel.getBackground();
    			
    			// Enforce that 'hidden' headers be equal in
    			// height to 'real' headers
    			columnLabel.setMaximumSize(new Dimension(32000, 2));
    			
    			if (refLabels != null) {
    				JLabel refLabel = (JLabel) refLabels[0].get(i);
    			
    				// Enforce that 'hidden' headers be equal in
    				// width to 'real' headers
    				columnLabel.setPreferredSize(new Dimension(refLabel.getPreferredSize().width, 2));
    			}
    		}
    		columnLabel.setText(text);
    		columnLabel.setForeground(foreground);
    		columnLabel.setHorizontalAlignment(SwingConstants.CENTER);
    		GridBagConstraints constraints = getParentConstraints(numColumns,
    				i == (numParents -1));
    		gridbag.setConstraints(columnLabel, constraints);
    		panel.add(columnLabel);
    		headers[0].add(columnLabel);
    	}
    	
    	// Children
    	int index = 0;
    	headers[1] = new Vector();
    	for (int i=0; i<set.getNumParents(); i++) {
    		ColumnParent parent = set.getParent(i);

    		int numColumns = parent.getNumChildren();
    		for (int j=0; j<numColumns; j++) {
    			ColumnChild child = parent.getChild(j);

    			JLabel columnLabel = new JLabel();
	    		String text = child.getText();
	    		Color foreground = child.getColor();
	    		if (blankOut) {
	    			foreground = columnLabel.getBackground();
	    			
	    			// Enforce that 'hidden' headers be equal in
	    			// height to 'real' headers
	    			columnLabel.setMaximumSize(new Dimension(32000, 2));
	    			
	    			if (refLabels != null) {
	    				JLabel refLabel = (JLabel) refLabels[1].get(index);
	    			
	    				// Enforce that 'hidden' headers be equal in
	    				// width to 'real' headers
	    				columnLabel.setPreferredSize(new Dimension(refLabel.getPreferredSize().width, 2));
	    			}
	    		}
	    		columnLabel.setText(text);
	    		columnLabel.setForeground(foreground);
	    		columnLabel.setHorizontalAlignment(SwingConstants.CENTER);
	    		GridBagConstraints constraints = getChildConstraints(
	    				index == (numChildren -1)); 
	    		gridbag.setConstraints(columnLabel, constraints);
	    		panel.add(columnLabel);
	    		headers[1].add(columnLabel);
	    		
	    		index++;
    		}
    	}
    	
    	return headers;
    }
    
    /**
     * Adds numRows rows with one cell per child column. Each label is wrapped in a JPanel so the
     * row color fills the whole cell. Returns the number of rows added.
     */
    private int buildHistory(ColumnSet set, JPanel panel) {
    	new DecimalFormat("##.##");

    	int numRows = getNumRows(set);
    	int numChildren = getNumChildren(set);
    	
    	for (int r=0; r<numRows; r++) {

    		Color backColor;
    		if (r % 2 == 0) {
    			backColor = darkColor;
    		} else {
    			backColor = lightColor;
    		}
    		int index = 0;
    		for (int p=0; p<set.getNumParents(); p++) {
    			ColumnParent parent = set.getParent(p);

    			for (int c=0; c<parent.getNumChildren(); c++) {

    				JPanel columnPanel = new JPanel();
    				JLabel columnLabel = new JLabel();

    				ColumnChild child = parent.getChild(c);
    				String data = "";
    				
    				// Short columns and null cells give blank text, so every row keeps a full set
    				// of cells and the GridBag rows stay aligned; in the demo, row 1 of Child Two
    				// is blank.
    				if (r < child.getNumData() && child.getData(r) != null) {
	    				data = child.getData(r);
    				} else {
    					data = "";
    				}
    				columnLabel.setText(data);
    				
    				columnLabel.setForeground(Color.black);
    				columnLabel.setHorizontalAlignment(SwingConstants.CENTER);
    				columnPanel.add(columnLabel);
    				columnPanel.setBackground(backColor);
    				GridBagConstraints constraints = getChildConstraints(
    						index == (numChildren - 1));
    				gridbag.setConstraints(columnPanel, constraints);
    				panel.add(columnPanel);
    				index++;
    			}
    		}
    	}
    	return numRows;
    }

    /**
     * Demo: two parents with two children each; Child Four has 9 cells, so 9 rows appear with the
     * others blank below their data.
     */
    public static void main(String[] args) {
    	ColumnChild data1 = new ColumnChild("Child One", Color.red);
    	data1.addData("1-1");
    	data1.addData("1-2");
    	ColumnChild data2 = new ColumnChild("Child Two", Color.blue);
    	data2.addData("2-1");
    	ColumnChild data3 = new ColumnChild("Child Three", Color.cyan);
    	data3.addData("3-1");
    	ColumnChild data4 = new ColumnChild("Child Four", Color.black);
    	data4.addData("4-1");
    	data4.addData("4-2");
    	data4.addData("4-3");
    	data4.addData("4-2");
    	data4.addData("4-3");
    	data4.addData("4-2");
    	data4.addData("4-3");
    	data4.addData("4-2");
    	data4.addData("4-3");
    	ColumnParent parent1 = new ColumnParent("Parent One", Color.black, 2);
    	parent1.setChild(0, data1);
    	parent1.setChild(1, data2);
    	ColumnParent parent2 = new ColumnParent("Parent Two", Color.blue, 2);
    	parent2.setChild(0, data3);
    	parent2.setChild(1, data4);
    	ColumnSet set = new ColumnSet(2);
    	set.setParent(0, parent1);
    	set.setParent(1, parent2);
    	ComplexColumnPanel panel = new ComplexColumnPanel("Test", set);
    	panel.setPreferredSize(new Dimension(4000,4000));
    	JFrame holder = new JFrame();
    	holder.getContentPane().add(panel);
    	holder.pack();
    	holder.setVisible(true);
    }
}
