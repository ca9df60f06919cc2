package edu.taldetor.ssel.multistage.client.interfaces;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.BevelBorder;

import org.apache.log4j.Category;

/**
 * The MatrixPanel is a GUI component used to display the rewards
 * of a two-player game in a flexible matrix format.
 * It can be used in a sophisticated manner; in particular,
 * multiple MatrixPanel objects can be used at the same time.
 * One technical note is this component is
 * constructed using a Swing GridLayout, and as such all rows
 * and columns are required to have equal lengths.
 *
 */
public class MatrixPanel extends JPanel
{
	// Is the panel displaying payoffs for the row or column player?
	protected boolean rowPlayer;
	// The payoffs to display (row or column player)
	protected double[][] rowPayoffs, colPayoffs;
	// The row and column numeric markers
	protected String[] rowChoices, colChoices;
	// Should the payoff panel be drawn in a "grayed out" position?
	protected boolean grayedOut;
	// Variables for easy access to the dimensions of the panel
	protected int rows,cols;
	// Show (row player, column player) payoffs?
	protected boolean showRows = true, showCols = true;
	// The actual JPanels which form the MatrixPanel
	protected SmartJPanel [][] subpanels;
	// Labels to display text and information in the cells
	protected JComponent [][] rowLabels, colLabels;
	// Reference to the handler GUI
	protected ClientGUI parent;
	// Color for highlighted rows/columns
	protected Color rowHighlight,rowBorder, colHighlight,colBorder, intersectHighlight, intersectBorder;
	protected Color bgColor, grayColor, activeRowColor, activeColColor, singularColor;
	// A timer to control the flicker
	protected Timer timer;
	// Timer variables and ActionListener
	protected ActionListener actList;
	// Keep track of any row or column currently blinking
	protected int flickerRow=-1;
	protected int flickerCol=-1;
	// Keep track of rows and columns currently highlighted
	protected Vector highlitRows, highlitCols;
	// Keep track of rows and columns currently bordered
	protected Vector borderRows, borderCols;
	// Blinking frames remaining (init to 0 = no blinking)
	protected int framesLeft;
	// Blinking and highlighter parameters
    protected int numBlinks, flickerPeriod, highlighter;
	// Current choice set (depends on rowPlayer and click activity)
    protected int choice;
	// Current colors of the payoff labels in the cells
	protected Color colColor, rowColor;

	// Font for text and labels
	protected Font headerFont, labelFont;

	// Convenience variables for usual highlighting
	protected static Color medGray = new Color(150,150,150);
	protected static Color redHighlight = new Color(253,159,186);
	protected static Color blueHighlight = new Color(159,186,253);
	protected static Color yellowHighlight = new Color(251,255,94);

	static public int BACKGROUND_HIGHLIGHTER = 0;
	static public int BORDER_HIGHLIGHTER = 1;

	/**
	 * The simplest MatrixPanel constructor only provides information
	 * about the number of rows and columns (and which player it is for).
	 * No numbers are provided for the panel, and all colors and choices
	 * are set to default. The panel starts grayed out.
	 *
	 * @param parent	Reference to containing applet or GUI
	 * @param r				Number of rows in matrix panel
	 * @param c				Number of columns in matrix panel
	 * @param isRowPlayer	Is the panel being displayed for the row player??
	 */
	public MatrixPanel(ClientGUI parent, int r, int c, boolean isRowPlayer)
	{
		// Init all of the arrays, matrices, numbers, and colors
		double[][] rowPayoffs = new double[r][c];
		double[][] colPayoffs = new double[r][c];

		String[] rowChoices = new String[r];
		for (int i=0;i<rowChoices.length;i++)
			rowChoices[i] = "0";
		String[] colChoices = new String[c];
		for (int i=0;i<colChoices.length;i++)
            colChoices[i] = "0";

		initPanel(parent,rowPayoffs,colPayoffs,rowChoices,colChoices,isRowPlayer,true);
	}


    /**
     * The second MatrixPanel constructor takes, as arguments,
     * the parent ClientGUI object, the matrix of payoffs,
     * the identical choices for all players, and a Boolean
     * which indicates whether the panel is "grayed out".
     * This panel only shows row payoffs and defaults to the
     * Row player
     *
     * @param parent    Reference to containing applet or GUI
     * @param r       The FlavorPayoffs matrix
     * @param choices   Choices all players have
     * @param gray      Graying for an inactive panel?
     */
	public MatrixPanel(ClientGUI parent, double[][] r, String[] choices, boolean gray)
	{
		// The column payoffs are null here, so initPanel turns showCols off and only the row
		// payoffs appear.
		this(parent,r,null,choices,choices,true,gray);
	}


    /**
     * This is the primary constructor used when constructing
     * a new MatrixPanel. It takes in as arguments the reference
     * to the containerApplet or GUI, the row and column payoff matrices,
     * the list of row and column choices, a Boolean telling whether
     * the panel is being displayed for the row or column player, and
     * a Boolean controlling whether or not the panel should be grayed
     * initially.
     *
     * @param parent                Reference to containing applet or GUI
     * @param r                     The row FlavorPayoffs matrix
     * @param c                     The column FlavorPayoffs matrix
     * @param rChoices              Choices all row players have
     * @param cChoices              Choices all column players have
     * @param isRowPlayer           Is this panel intended for the row player?
     * @param gray                  Graying for an inactive panel?
     */
	public MatrixPanel(ClientGUI parent, double[][] r, double[][] c, String[] rChoices, String[] cChoices, boolean isRowPlayer, boolean gray)
	{
		initPanel(parent,r,c,rChoices,cChoices,isRowPlayer,gray);
	}


    /**
     * This method takes care of the initialization code
     * for the constructors by setting up the panel's
     * layout manager, payoff numbers, and grayout.
     */
	private void initPanel(ClientGUI parent, double[][] r, double[][] c, String[] rChoices, String[] cChoices,boolean isRowPlayer, boolean gray)
	{
		// Initially fill out the matrix and choices
		rows = rChoices.length;
		cols = cChoices.length;

		rowPayoffs = r;
		colPayoffs = c;

		rowChoices = rChoices;
		colChoices = cChoices;

		rowPlayer = isRowPlayer;
		this.parent = parent;
		grayedOut=gray;

		highlitRows = new Vector();
		highlitCols = new Vector();

		borderRows = new Vector();
		borderCols = new Vector();

		// If the row or column players' rewards were not provided, don't display them
		if (r == null) showRows = false;
		if (c == null) showCols = false;

		// Initialize the blinking and highlighter parameters
		numBlinks = 12;
		flickerPeriod = 50;
		highlighter = BACKGROUND_HIGHLIGHTER;

		// Initialize colors and setup layout
		initColors();
		setupLayout();
		// -1 means no choice made. Clicks and hover highlighting are accepted only while choice is
		// negative.
		choice = -1;
	}


    /**
     * This method loads the recommended initial colors for the different
     * components of the MatrixPanel. The user can always make slight alterations.
     */
	private void initColors()
	{
		// Recommended colors for the MatrixPanel are red and blue schemes
		activeRowColor = Color.red;
        rowBorder = Color.red;
        rowHighlight = redHighlight;

		activeColColor = Color.blue;
        colBorder = Color.blue;
        colHighlight = blueHighlight;

		singularColor = Color.black;
		grayColor = medGray;

		// We assume that the background color of the panel is
        // the default from which we do not need to change
		bgColor = getBackground();

		// Choose yellow for the highlighted and bordered intersection cell
		intersectHighlight = yellowHighlight;
		intersectBorder  = Color.yellow;
        headerFont =  new Font("Dialog",Font.BOLD,14);
        labelFont =  new Font("Dialog",Font.BOLD,14);
	}

	
	/**
     * This method sets the activity-level of the MatrixPanel, in essence
     * enabling or disabling mouse click and highlighting behavior.
     *
     * @param b Whether the panel should be grayed or not
     */
	public void setGrayedOut(boolean b)
	{
		grayedOut = b;

		// The recolouring is queued on the dispatch thread, so the labels show the new state only
		// after this method has returned.
		Runnable doUpdate = new Runnable() {
			public void run() {
				// Change the default colors depending on which label belongs to the active player
				if (grayedOut)
                    rowColor = colColor = grayColor;
				else if (colPayoffs != null && rowPayoffs != null)
                {
                    rowColor = activeRowColor;
                    colColor = activeColColor;
                }
                else
                    rowColor = colColor = singularColor;

				// Color the appropriate labels
				for (int i=1;i<rows+1;i++)
					rowLabels[0][i].setForeground(grayedOut? grayColor:activeRowColor);
				for (int i=1;i<cols+1;i++)
		            colLabels[i][0].setForeground(grayedOut? grayColor:activeColColor);
				// Change the subpanel borders for the row and column labels
				for (int i=0;i<cols+1;i++)
					for (int j=0;j<rows+1;j++)
						if ((i == 0 || j == 0) && (i+j !=0))
							subpanels[i][j].setBorder(BorderFactory.createLineBorder(grayedOut? Color.lightGray : Color.black,1));
				// Change the labels as well to the appropriate color
				for (int i=1;i<cols+1;i++)
					for (int j=1;j<rows+1;j++)
					{
						rowLabels[i][j].setForeground(rowColor);
						colLabels[i][j].setForeground(colColor);
					}
			}
		};
		SwingUtilities.invokeLater(doUpdate);
	}


    /**
     * This helper method colors an entire row of payoffs
     * with the specified color. Typically, this is used
     * for highlighting or clearing one of the row player's choices.
     *
     * @param r row number to be colored (0<= row <= # of rows, in grid coordinates)
     * @param c the new color of the row
     */
	private void setRowColor(int r,Color c)
    {
        // Disallow any attempted changes to rows outside the range of active choices
        if (r < 0 || grayedOut) return;
        final int row = r;
        final Color color = c;

        // Thread magic to make sure access to the swing components is properly synchronized
        Runnable doUpdate = new Runnable() {
            public void run() {
                // Color methods are straightforward and simple
                for (int i=0;i<cols+1;i++)
                    subpanels[i][row].setBackground(color);
            }
        };
        try {
            if (SwingUtilities.isEventDispatchThread())
                doUpdate.run();
            else
                SwingUtilities.invokeAndWait(doUpdate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * This helper method colors an entire column of payoffs
     * with the specified color. Typically, this is used
     * for highlighting or clearing one of the column player's choices.
     *
     * @param c column number to be colored (0<= column <= # of columns, in grid coordinates)
     * @param n the new color of the column
     */
	private void setColColor(int c,Color n)
    {
        // Disallow any attempted changes to columns outside the range of active choices
        if (c < 0 || grayedOut) return;
        final int column = c;
        final Color col = n;

        // Again, thread magic to make sure access to the swing components is properly synchronized
        Runnable doUpdate = new Runnable() {
            public void run() {
                // Assuming the column value is valid, go ahead and color everything
                for (int i=0;i<rows+1;i++)
                    subpanels[column][i].setBackground(col);
            }
        };

        try {
            if (SwingUtilities.isEventDispatchThread())
                doUpdate.run();
            else
                SwingUtilities.invokeAndWait(doUpdate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This helper method borders an entire row of payoffs
     * with the specified color. A null color removes the borders.
     *
     * @param r row number to be bordered (0<= row <= # of rows, in grid coordinates)
     * @param c the new border color of the row
     */
	private void setRowBorder(int r,Color c)
    {
        // Disallow any attempted changes to rows outside the range of active choices
        if (r < 0 || grayedOut) return;
        int row = r;

        for (int i=0;i<cols+1;i++)
            subpanels[i][row].drawRowBorder(c);
    }


    /**
     * This helper method borders an entire column of payoffs
     * with the specified color. A null color removes the borders.
     *
     * @param c column number to be bordered (0<= column <= # of columns, in grid coordinates)
     * @param col the new border color of the column
     */
	private void setColBorder(int c, Color col)
    {
        // Disallow any attempted changes to columns outside the range of active choices
        if (c < 0 || grayedOut) return;
        int column = c;
        for (int i=0;i<rows+1;i++)
            subpanels[column][i].drawColBorder(col);
    }



	/**
     * This method sets the payoffs of the panel before any
     * choices are made. If the panel is declared as having
     * payoffs for both the row and column player, the
     * specified payoffs are used for both
     * payoff matrices. Otherwise, the payoff matrix
     * is set for the row or column player depending on which
     * is present.
     *
     * @param matrix Array containing the flavor payoff matrix
     */
	public void setPayoffs(double[][] matrix)
	{
		// Simple set methods to fill out the payoff table
		if (rowPayoffs != null) setRowPayoffs(matrix);
		if (colPayoffs != null) setColPayoffs(matrix);
	}


	/**
     * Swaps the row and column colors of this MatrixPanel.
     * Primarily useful for switching the perspective of
     * a MatrixPanel between the row and column player.
     */
	public void swapColors()
	{
		Color c = this.activeRowColor;
		activeRowColor = this.activeColColor;
		activeColColor = c;

		c = this.rowHighlight;
		this.rowHighlight = this.colHighlight;
		this.colHighlight = c;

		// This reapplies the label colours from the swapped active colours.
		setGrayedOut(this.grayedOut);  // Fixes any colors that were changed inappropriately
	}


    /**
     * Waits for any flicker to end, then highlights the given row
     * and marks it as the row to flicker.
     *
     * @param r the row to select (choice index)
     */
	public void setSelectedRow(int r)
	{
		// This blocks until any running flicker has finished. It only records flickerRow and does
		// not start new frames. The stored value is in grid coordinates.
		waitForFlickerEnd();
		highlightRow(r);
		synchronized (this) {
			flickerRow = r+1;
		}
	}


    /**
     * Waits for any flicker to end, then highlights the given column
     * and marks it as the column to flicker.
     *
     * @param c the column to select (choice index)
     */
	public void setSelectedColumn(int c)
	{
		waitForFlickerEnd();
		highlightColumn(c);
		synchronized (this) {
			flickerCol = c+1;
		}
	}


    /**
     * Highlights a row using the current highlighter.
     *
     * @param r the row to highlight (choice index)
     */
	public void highlightRow(int r)
	{
		if (highlighter == BACKGROUND_HIGHLIGHTER)
		{
			setRowColor(r+1,rowHighlight);
			// The grid index is stored boxed so that undoHighlightRow can remove it by value with
			// equals.
			highlitRows.add(new Integer(r+1));
		}
		if (highlighter == BORDER_HIGHLIGHTER)
		{
			setRowBorder(r+1,rowBorder);
			borderRows.add(new Integer(r+1));
			repaint();
		}
	}


    /**
     * Highlights a column using the current highlighter.
     *
     * @param c the column to highlight (choice index)
     */
	public void highlightColumn(int c)
	{
		if (highlighter == BACKGROUND_HIGHLIGHTER)
		{
			setColColor(c+1,colHighlight);
			highlitCols.add(new Integer(c+1));
		}
		if (highlighter == BORDER_HIGHLIGHTER)
		{
			setColBorder(c+1,colBorder);
			borderCols.add(new Integer(c+1));
			repaint();
		}
	}


    /**
     * Removes the highlight of a row, restoring the highlight
     * of any columns still highlighted across it.
     *
     * @param r the row to clear (choice index)
     */
	public void undoHighlightRow(int r)
	{
		if (highlighter == BACKGROUND_HIGHLIGHTER)
		{
			setRowColor(r+1,bgColor);
			highlitRows.remove(new Integer(r+1));
			final int row = r;
			Runnable doUpdate = new Runnable() {
				public void run() {
					// This queued task runs after the row has been reset to the background. It
					// then repaints the cells where still-highlighted columns cross this row, so
					// those columns are not broken by the cleared row.
					for (int i=0;i<highlitCols.size();i++)
					{
						int col = (Integer)highlitCols.get(i);
						subpanels[col][row+1].setBackground(colHighlight);
					}
				}
			};
			SwingUtilities.invokeLater(doUpdate);
		}
		if (highlighter == BORDER_HIGHLIGHTER)
		{
			// A null border colour clears all three border flags on each cell. The loop below puts
			// the column borders back on the cells this row shares with them.
			setRowBorder(r+1,null);
			borderRows.remove(new Integer(r+1));
			for (int i=0;i<borderCols.size();i++)
			{
				int col = (Integer)borderCols.get(i);
				subpanels[col][r+1].drawColBorder(colBorder);
			}
			repaint();
		}
	}


    /**
     * Removes the highlight of a column, restoring the highlight
     * of any rows still highlighted across it.
     *
     * @param c the column to clear (choice index)
     */
	public void undoHighlightColumn(int c)
	{
		if (highlighter == BACKGROUND_HIGHLIGHTER)
		{
			setColColor(c+1,bgColor);
			highlitCols.remove(new Integer(c+1));
			final int col = c;
			Runnable doUpdate = new Runnable() {
				public void run() {
					// This mirrors undoHighlightRow: it restores row highlights across the cleared
					// column after the column is reset.
					for (int i=0;i<highlitRows.size();i++)
					{
						int row = (Integer)highlitRows.get(i);
						subpanels[col+1][row].setBackground(rowHighlight);
					}
				}
			};
			SwingUtilities.invokeLater(doUpdate);
		}
		if (highlighter == BORDER_HIGHLIGHTER)
		{
			setColBorder(c+1,null);
			borderCols.remove(new Integer(c+1));
			for (int i=0;i<borderRows.size();i++)
			{
				int row = (Integer)borderRows.get(i);
				// Clearing the column wiped every border flag on its cells, so the row borders
				// that cross it are drawn again.
				subpanels[c+1][row].drawRowBorder(rowBorder);
			}
			repaint();
		}
	}


    /**
     * Adjusts the recommended highlighted color for the panel's rows.
     *
     * @param c the new highlight color for rows
     */
	public void setRowHighlight(Color c)
	{
		waitForFlickerEnd();  // Not synchronized with background thread
		rowHighlight = c;
	}


    /**
     * Adjusts the recommended highlighted border color for the panel's rows.
     *
     * @param c the new highlight color for rows
     */
	public void setRowBorder(Color c)
	{
		waitForFlickerEnd();  // Not synchronized with background thread
		rowBorder = c;
	}


    /**
     * Adjusts the recommended highlighted color for the panel's columns.
     *
     * @param c the new highlight color for columns
     */
	public void setColHighlight(Color c)
	{
		waitForFlickerEnd();  // Not synchronized with background thread
		colHighlight = c;
	}


    /**
     * Adjusts the recommended highlighted border color for the panel's columns.
     *
     * @param c the new highlight color for columns
     */
	public void setColBorder(Color c)
	{
		waitForFlickerEnd();  // Not synchronized with background thread
		colBorder = c;
	}


    /**
     * Adjusts the recommended highlighted color
     * for the row and column intersection cell.
     *
     * @param c the new highlight color for intersects
     */
	public void setIntersectHighlight(Color c)
	{
		waitForFlickerEnd();  // Not synchronized with background thread
		intersectHighlight = c;
	}


    /**
     * Adjusts the recommended highlighted border color
     * for the row and column intersection cell.
     *
     * @param c the new highlight color for intersects
     */
	public void setIntersectBorder(Color c)
	{
		waitForFlickerEnd();  // Not synchronized with background thread
		intersectBorder = c;
	}


    /**
     * This method adjusts the color associated with the active
     * row player's choices. The new color
     * is stored for later use.
     *
     * @param c the new color for active row player rows
     */
	public void setRowColor(Color c)
	{
		activeRowColor = c;
	}


    /**
     * This method adjusts the color associated with the active
     * column player's choices. The new color
     * is stored for later use.
     *
     * @param c the new color for active column player columns
     */
	public void setColColor(Color c)
	{
		activeColColor = c;
	}


    /**
     * This method adjusts the matrix of row player
     * payoffs listed in the panel.
     *
     * @param p row payoffs of the flavor payoff matrix
     */
	public void setRowPayoffs(double[][] p)
	{
		rowPayoffs = p;
		updateLabels();
	}


    /**
     * This method adjusts the matrix of column player
     * payoffs listed in the panel.
     *
     * @param p column payoffs of the flavor payoff matrix
     */
	public void setColPayoffs(double[][] p)
	{
		colPayoffs = p;
		updateLabels();	
	}

	
	/**
     * This method adjusts the choices (the column and row labels)
     * both row and column players. 
     *
     * @param s the new array of choices for row and column players
     */
	public void setChoices(String[] s)
	{
		setRowChoices(s);
	    setColChoices(s);
	}


	/**
     * This method adjusts the choices (the row labels)
     * of the row player. 
     *
     * @param s the new array of choices for row players
     */

	public void setRowChoices(String[] s)
	{
		rowChoices = s;
		updateLabels();
	}

	/**
     * This method adjusts the choices (the column labels)
     * of the column player. 
     *
     * @param s the new array of choices for column players
     */
	
	public void setColChoices(String[] s)
	{
		colChoices = s;
		updateLabels();
	}

	/**
     * This method adjusts the color of grayed-out rows
     * and columns. This changes the color that non-active
     * rows and columns (along with all labels) use.
     *
     * @param c the new color for grayed-out rows/columns
     */
	public void setGrayColor(Color c)
	{
		grayColor=c;
	}


	/**
     * This method adjusts the color of the payoff labels
     * when only one player's payoffs are shown.
     * The new color is stored and used until updated.
     *
     * @param c the new color for payoff labels in singular state
     */
	public void setSingularColor(Color c)
	{
		singularColor = c;
	}


    /**
     * @return Whether the panel is grayed-out or not
     */
	public boolean isGrayedOut()
	{
		return grayedOut;
	}
	
	/**
     * Adjusts how quickly the flicker flashes.
     *
     * @param c the time period of the flicker in milliseconds
     */
	public void setFlickerPeriod(int c)
	{
	    waitForFlickerEnd();  // Not synchronized with background thread
	    
	    flickerPeriod = c;
	    if (timer != null)
	    {
	        timer.stop();
	        timer.removeActionListener(actList);
	    }
	    // The old timer is stopped and detached before it is replaced, so only one timer calls
	    // doFlicker.
	    timer = new Timer(flickerPeriod,actList);
		timer.start();
	}


    /**
     * Sets the number of blinks in a flicker.
     *
     * @param c the new number of blinks
     */
	public void setNumBlinks(int c)
	{
		waitForFlickerEnd();  // Not synchronized with background thread
		numBlinks = c;
	    if (timer != null)
	    {
	        timer.stop();
	        timer.removeActionListener(actList);
	    }
	    timer = new Timer(flickerPeriod,actList);
		timer.start();
	}


    /**
     * Adjusts the font of the row and column
     * choice headers.
     * 
     * @param f the new font to be used for headers
     */
	public void setHeaderFont(Font f)
	{
		headerFont = f;
	}


    /**
     * Adjusts the font of the payoff labels
     * in the payoff matrix. Does not affect the
     * row and column choice markers.
     *
     * @param f the new font to be used for table labels
     */
	public void setLabelFont(Font f)
	{
		labelFont = f;
	}


    /**
     * Sets the manner in which rows and columns are highlighted
     * on the MatrixPanel. The alternatives are BACKGROUND_HIGHLIGHTER,
     * which colors the cell backgrounds, or BORDER_HIGHLIGHTER, which
     * draws colored borders around rows and columns.
     * Defaults to BACKGROUND_HIGHLIGHTER
     *
     * @param h an integer indicating which highlighter type
     */
	public synchronized void setHighlighter(int h)
	{
		waitForFlickerEnd();  // Not synchronized with background thread
		highlighter = h;
	}


    /**
     * Simulate a click on a MatrixPanel with the specified choice.
     * Procedurally speaking, choice-level indexing is done here
     * (note that this does not include the +1 for panel grid coordinates).
     * It should be called outside the Swing event dispatch thread;
     * the click is processed directly on the calling thread.
     *
     * @param move Numerical choice to simulate a click for
     */
	public void simulateClick(final int move)
	{
		// Necessary to double check choice value to prevent multiple click resets
		try
		{
			log.debug("Matrix Panel is preparing to simulate click of choice "+move);

			// Make sure no choice was made yet and that the panel is active
			if (choice >= 0 || grayedOut == true)
			{
				log.warn("Simulated click not completed -- choice "+choice+" has already been made");
				return;
			}
			choice = move;

			// Starts the flickering and fires the click callback
			Runnable doUpdate = new Runnable() {
				public void run() {
					if (rowPlayer)
					{
						// The choice index becomes grid coordinates here, and the other axis gets
						// -1 so it does not flicker.
						setFlicker(choice+1,-1);
					}
					else
					{
						setFlicker(-1,choice+1);
					}
					// After updating the flicker, callback for any post-click actions
					additionalClickedEvents(choice);
				}
			};

			// Warn when called from inside the event dispatch thread
			if (SwingUtilities.isEventDispatchThread())
			{
				log.warn("Testing mode click simulation should be called OUTSIDE the event dispatch thread to avoid possible stability problems!");
				// Both branches run the click on the calling thread. This one only adds a warning.
				doUpdate.run();
			}
			// Otherwise the click is run directly on the calling thread
			else
			{
				log.debug("Outside event dispatch thread -- simulating click directly");
				doUpdate.run();
			}
			log.debug("Click simulation of move "+move+" completed");
		}
		catch (Exception e)
		{
			log.error("Error while attempting to simulate a click of move "+move,e);
		}
	}


	/**
     * After a user click is processed and the flicker of a MatrixPanel is started,
     * the panel calls back via this method so that any additional events may be
     * handled by subclasses.
     *
     * @param choice The Number of the row or column selected
     */
	public void additionalClickedEvents(int choice)
	{
	}


    /**
     * @return The number of the choice selected by the user (-1 indicates no choice made)
     */
	public int getChoice()
	{
		return choice;
	}


    /**
     * Externally set the choice of a MatrixPanel
     */
	public void setChoice(int choice)
	{
		this.choice = choice;
	}


    /**
     * Handles the setting up of timer events in response
     * to a user click. More flexible than simulateClick().
     *
     * @param r The row to be flickered across
     * @param c The column to be flickered down
     */
	protected synchronized void setFlicker(int r, int c)
	{
	    log.debug("Activating Matrix panel flickering of row "+r+" and column "+c+" (in MatrixPanel +1 coordinates; -1 means no flicker)");
		// Disallow flicker of options that aren't present
		if (r > rows)
		{
			log.warn("Aborting panel flickering: row "+r+" (Matrix Panel +1 coordinates) does not exist!");
			return;
		}
		if (c > cols)
		{
			log.warn("Aborting panel flickering: column "+c+" (Matrix Panel +1 coordinates) does not exist!");
			return;
		}
		// Panel flickering can be set in either row or column alone
		if (r > -1)
			flickerRow = r;
		if (c > -1)
			flickerCol = c;
		// To reduce code duplication, the heart of the flickering is done in doFlicker()
		if (r > -1 || c > -1)
			framesLeft = 2*numBlinks;
	}

	public void fireFlicker(int r, int c)
	{
	    int row,col;
	    // This converts a choice index to grid coordinates and passes -1 through unchanged. For
	    // example, choice 2 becomes grid 3.
	    row = (r==-1) ? r : r+1;
	    col = (c==-1) ? c : c+1;
        setFlicker(row,col);
	}

	public void fireRowFlicker(int r)
	{
        fireFlicker(r,-1);
	}

	public void fireColFlicker(int c)
	{
        fireFlicker(-1,c);
	}

    /**
     * Resets the MatrixPanel so that it may resume accepting user input.
     */
	public void reset()
	{		
		// Reset the flicker
		if (flickerCol >= 0 && flickerRow >= 0)
		    subpanels[flickerCol][flickerRow].setBorder(BorderFactory.createLineBorder(Color.lightGray,1));
        choice = -1;
		flickerCol=-1;
		flickerRow=-1;
		// Setting framesLeft to 0 stops doFlicker at its next tick and wakes any waiting threads.
		synchronized (this) {
			framesLeft=0;
			notifyAll();
		}

		// Reset all highlighting and borders
		for (int i=0;i<rows+1;i++)
		{
		    // The loop includes index 0, so the header row is reset as well.
		    setRowColor(i,bgColor);
		    setRowBorder(i,null);
		}
	}


    /**
     * @return Whether a flicker is still ongoing (necessary to be synchronize)
     */
	public boolean isStillBlinking()
	{
		return framesLeft > 0;
	}


    /**
     * A protected do-method run by the flicker timer
     * on every tick. Shouldn't be used by developer.
     */
	protected synchronized void doFlicker()
	{
		// Only paint when we have frames left and the panel is active (not grayed out)
		if (framesLeft <= 0) return;
		if (grayedOut) return;
		// Flickering is done by switching whether a row or column is highlighted, depending on framesLeft
		if (framesLeft % 2 == 1)
		{
            if (flickerRow >= 0)
            {
                if (highlighter == BACKGROUND_HIGHLIGHTER)
                    setRowColor(flickerRow,rowHighlight);
                if (highlighter == BORDER_HIGHLIGHTER)
                    setRowBorder(flickerRow,activeRowColor);
            }
            if (flickerCol >= 0)
            {
                if (highlighter == BACKGROUND_HIGHLIGHTER)
                    setColColor(flickerCol,colHighlight);
                if (highlighter == BORDER_HIGHLIGHTER)
                    setColBorder(flickerCol,activeColColor);
            }
	     	if (flickerRow >= 0 && flickerCol >= 0)
			{
                if (highlighter == BACKGROUND_HIGHLIGHTER)
                    subpanels[flickerCol][flickerRow].setBackground(intersectHighlight);
                if (highlighter == BORDER_HIGHLIGHTER)
                    subpanels[flickerCol][flickerRow].drawFullBorder(intersectBorder);
		        // On the final frame the chosen cell keeps a bevelled border. reset() replaces it
		        // with the plain light-gray border.
		        if (framesLeft == 1)
                    subpanels[flickerCol][flickerRow].setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
			}
		}
		else
		{
            if (flickerRow >= 0)
            {
                if (highlighter == BACKGROUND_HIGHLIGHTER)
                    setRowColor(flickerRow,bgColor);
                if (highlighter == BORDER_HIGHLIGHTER)
                    setRowBorder(flickerRow,null);
            }
            if (flickerCol >= 0)
            {
                if (highlighter == BACKGROUND_HIGHLIGHTER)
                    setColColor(flickerCol,bgColor);
                if (highlighter == BORDER_HIGHLIGHTER)
                    setColBorder(flickerCol,null);
            }
		}
		// Decrement the frames remaining and initiate a repaint
		framesLeft--;
		repaint();
		// Wake up any threads waiting on the panel to finish blinking
		if (framesLeft == 0)
            notifyAll();
	}


    /**
     * Controls a wait stall until the flicker (or just the blinking)
     * of a MatrixPanel finishes.
     */
	public synchronized void waitForFlickerEnd()
	{
		try
		{
			// The check loops so that a wake-up with frames still left goes back to waiting.
			while (framesLeft > 0)
				wait();
		}
		catch (Exception e)
		{
			log.error("Error while waiting for Matrix flickering to end",e);
		}
	}


    /**
     * Sets up the layout of the MatrixPanel in a single
     * call: cells, labels, fonts, borders, mouse listeners
     * and the flicker timer. Shouldn't be used by the developer.
     */
	protected void setupLayout()
	{		
	    // The grid has one extra row and one extra column for the choice headers. GridLayout fills
	    // it row by row, so the add loop below must run over rows in the outer loop and columns in
	    // the inner loop.
	    setLayout(new GridLayout(rows+1,cols+1));
		// First, create the individual cells (labels & panels)
		rowLabels = new JComponent[cols+1][rows+1];
		colLabels = new JComponent[cols+1][rows+1];
        for (int i=0;i<cols+1;i++)
            for (int j=0;j<rows+1;j++)
            {
                rowLabels[i][j] = new JLabel("");
                colLabels[i][j] = new JLabel("");
            }
		setupSmartPanels();
		updateLabels();
		// Add each component and the respective sublabel to the panel
		for (int j=0;j<rows+1;j++)
			for (int i=0;i<cols+1;i++)
			{
				// Each cell holds the row player's payoff on the left and the column player's
				// payoff on the right.
				subpanels[i][j].add(rowLabels[i][j],"West");
				subpanels[i][j].add(colLabels[i][j],"East");
                add(subpanels[i][j]);
			}
		// Set the header font for the top row and left column labels
		for (int i=0;i<cols+1;i++)
			for (int j=0;j<rows+1;j++)
				if ((i == 0 || j == 0) && (i+j !=0))
					{
					    rowLabels[i][j].setFont(headerFont);
						colLabels[i][j].setFont(headerFont);
					}
		
		// Set the light gray border and label font for the payoff cells
		for (int i=1;i<cols+1;i++)
			for (int j=1;j<rows+1;j++)
			{
				subpanels[i][j].setBorder(BorderFactory.createLineBorder(Color.lightGray,1));
				rowLabels[i][j].setFont(labelFont);
				colLabels[i][j].setFont(labelFont);
			}
		// Apply the colors for the current gray-out state
		setGrayedOut(grayedOut);

		// Set the "selectable option" listeners
		if (rowPlayer)
			for (int i=1;i<rows+1;i++)
				subpanels[0][i].addMouseListener(new MouseAdapter() {
					public void mousePressed(MouseEvent evt) { PanelMouseClicked(evt); }

					public void mouseExited(MouseEvent evt) { PanelMouseExited(evt); }

					public void mouseEntered(MouseEvent evt) { PanelMouseEntered(evt); }
				});
		else
			for (int i=1;i<cols+1;i++)
				subpanels[i][0].addMouseListener(new MouseAdapter() {
					public void mousePressed(MouseEvent evt) { PanelMouseClicked(evt); }

					public void mouseExited(MouseEvent evt) { PanelMouseExited(evt); }

					public void mouseEntered(MouseEvent evt) { PanelMouseEntered(evt); }
				});

		// Initialize the listener which runs the flicker on every timer tick
		actList = new ActionListener(){
			public void actionPerformed(ActionEvent evt)
			{ doFlicker(); }
		};

		// Initialize the timer which controls the flicker
		timer = new Timer(flickerPeriod,actList);
		timer.start();
	    return;
	}


    /**
     * Creates the grid of SmartJPanel cells.
     */
	protected void setupSmartPanels()
	{
		subpanels = new SmartJPanel[cols+1][rows+1];
        for (int i=0;i<cols+1;i++)
            for (int j=0;j<rows+1;j++)
                subpanels[i][j] = new SmartJPanel(j,i);
	}


    /**
     * Regenerates the labels in the payoff matrix using
     * the current row/column choices and payoffs.
     * Used automatically by the constructor and setPayoffs().
     * Shouldn't be used by the developer. This
     * method runs the update on the AWT dispatch
     * thread and waits for it.
     */
	protected void updateLabels()
	{
	    // Method for AWT dispatch thread updates
	    Runnable doUpdate = new Runnable() {
	        public void run() {
                // Set the row and column header labels
                for (int i=1;i<rows+1;i++)
                    ((JLabel)rowLabels[0][i]).setText(rowChoices[i-1]);
                for (int i=1;i<cols+1;i++)
                    ((JLabel)colLabels[i][0]).setText(colChoices[i-1]);
                // Set the individual labels for each payoff entry
                for (int i=1;i<cols+1;i++)
                    for (int j=1;j<rows+1;j++)
                    {
                        if (showRows)
                            ((JLabel)rowLabels[i][j]).setText(rowPayoffs[j-1][i-1]+" ");
                        if (showCols)
                            ((JLabel)colLabels[i][j]).setText(" "+colPayoffs[j-1][i-1]);
                    }
            }
	    };

	    try {
            // invokeAndWait throws if it is called on the dispatch thread itself, so that case
            // runs the update directly.
            if (SwingUtilities.isEventDispatchThread())
                doUpdate.run();
            else
                SwingUtilities.invokeAndWait(doUpdate);
        } catch (Exception e) {
            log.error("Failed to update the labels of the Matrix Panel",e);
        }
	}


    /**
     * When disposed of, MatrixPanel's event listeners and timers
     * need to be done away with. This method should be called
     * so that the MatrixPanel can properly release them.
     */
	public void close()
	{
	    // Not much is necessary -- just disassociate our listeners and clear up memory quickly
	    	 Runnable doUpdate = new Runnable() {
                public void run() {
                    removeAll();
                    parent = null;
                    // The timer is not stopped here; its listener is only removed.
                    timer.removeActionListener(actList);
                    actList = null;
                    timer = null;
                }
             };
             SwingUtilities.invokeLater(doUpdate);
	}


    /**
     * Highlights the row cell currently being hovered over
     * by the mouse. Typically called automatically by a
     * MouseListener.
     */
	protected void PanelMouseEntered(MouseEvent evt) {
		if (choice >= 0 || grayedOut == true) return;
		SmartJPanel pan = (SmartJPanel)evt.getSource();
		if (rowPlayer)
			this.highlightRow(pan.getRow()-1);
		else
			this.highlightColumn(pan.getCol()-1);
	}


     /**
     * Removes the highlight of the row cell stopped hovering
     * over by the mouse. Typically called automatically by
     * a MouseListener.
     */
	protected void PanelMouseExited(MouseEvent evt) {
		if (choice >= 0 || grayedOut == true) return;
		SmartJPanel pan = (SmartJPanel)evt.getSource();
		if (rowPlayer)
			this.undoHighlightRow(pan.getRow()-1);
		else
			this.undoHighlightColumn(pan.getCol()-1);
	}

	/**
     * After a user clicks, the MatrixPanel method also
     * calls this MouseListener method. It is used to
     * store the choice made by the user and begin the
     * flicker of the panel.
     */
	protected void PanelMouseClicked(MouseEvent event) {
		final MouseEvent evt = event;
		// Only a left-button press counts. The choice is stored on a new thread, so
		// PanelMouseEntered and PanelMouseExited can still see -1 for a short time.
		if (choice >= 0 || grayedOut == true || event.getButton() != MouseEvent.BUTTON1) return;
		
		// Choice and flicker are handled on a separate thread
		Runnable doUpdate = new Runnable() {
			public void run() {
				if (rowPlayer)
				{
					// The header cell's grid row minus 1 gives the choice index.
					choice = ((SmartJPanel)evt.getSource()).getRow() - 1;
					setFlicker(choice+1,-1);
				}
				else
				{
					choice = ((SmartJPanel)evt.getSource()).getCol() - 1;
					setFlicker(-1,choice+1);
				}
				// After updating the flicker, callback for any post-click actions
				additionalClickedEvents(choice);
			}
		};
	
		// A separate thread runs the click callback so that additionalClickedEvents does not block
		// the dispatch thread.
		Thread updater = new Thread(doUpdate);
		updater.start();
	}

    
    /**
     * The SmartJPanel class is part of the drawing
     * system for the MatrixPanel object. It is
     * a regular JPanel that knows its grid position and
     * can paint thick row, column or full borders on top
     * of its contents.
     *
     */
    public class SmartJPanel extends JPanel
    {
    	// Row and column of the SmartJPanel in the MatrixPanel grid
    	private int row,col;
    	// Variables deciding which bordering strategy to use
    	private boolean drawRowBorder,drawColBorder,drawFullBorder;
    	// Border color
    	public Color borderColor;
    	
       // A custom constructor which tells us where in
       // the grid of matrix JLabels this one is located
       SmartJPanel(int r, int c)
       {
           row = r; col = c;
       }
        
        // Paints the panel, then any requested borders on top
        public void paint(Graphics gx)
        {
        	// Allows the labels and everything else to be drawn on
        	super.paint(gx);
        	// Access to more advanced drawing techniques (esp. thick borders)
        	Graphics2D g = (Graphics2D)gx;
        	// borderColor is whatever the last drawRow, drawCol or drawFull call stored. All
        	// active border types share that one colour.
        	g.setColor(this.borderColor);

        	// A 10-pixel stroke is centred on each line, so only about half of it lies inside a
        	// cell on edges drawn at 0 or at the width or height.
        	g.setStroke(new BasicStroke(10f));

        	// Draw the borders in the proper manner (though a very thick border is used)
        	if (drawRowBorder)
        	{
        		// Outer side edges are drawn only on the first and last columns. This makes a row
        		// outline one long band instead of a box around each cell.
        		if (col == 0)
        			g.drawLine(0,0,0,this.getHeight());
        		if (col == cols)
        			g.drawLine(this.getWidth(),0,this.getWidth(),this.getHeight());
        		g.drawLine(0,0,this.getWidth(),0);
        		g.drawLine(0,this.getHeight(),this.getWidth(),this.getHeight());
        	}
        	if (drawColBorder)
        	{
        		// Likewise, the top and bottom edges are drawn only on the first and last rows of
        		// a column outline.
        		if (row == 0)
        			g.drawLine(0,0,this.getWidth(),0);
        		if (row == rows)
        			g.drawLine(0,this.getHeight(),this.getWidth(),this.getHeight());
        		g.drawLine(0,0,0,this.getHeight());
        		g.drawLine(this.getWidth(),0,this.getWidth(),this.getHeight());        		
        	}
        	if (drawFullBorder)
        	{
        		g.drawLine(0,0,this.getWidth(),0);
        		g.drawLine(0,0,0,this.getHeight());
        		g.drawLine(this.getWidth(),0,this.getWidth(),this.getHeight());        		
        		g.drawLine(0,this.getHeight(),this.getWidth(),this.getHeight());
        	}
        }
        
        public void drawRowBorder(Color c)
        {
        	if (c != null)
        	{
        		this.borderColor = c;
        		this.drawRowBorder=true;
        	}
        	else
        	{
        		// A null colour clears every border type, not only row borders.
        		this.drawRowBorder = false;
        		this.drawColBorder = false;
        		this.drawFullBorder = false;
        	}
        }
        
        public void drawColBorder(Color c)
        {
        	if (c != null)
        	{
	        	this.borderColor = c;
	        	this.drawColBorder = true;
        	}
        	else
        	{
        		this.drawRowBorder = false;
        		this.drawColBorder = false;
        		this.drawFullBorder = false;
        	}
        }
        public void drawFullBorder(Color c)
        {
        	if (c != null)
        	{
	        	this.borderColor = c;
	        	this.drawFullBorder = true;
        	}
         	else
        	{
        		this.drawRowBorder = false;
        		this.drawColBorder = false;
        		this.drawFullBorder = false;
        	}       	
        }
        // Used to get access to the current location in the grid
        public int getRow() { return row; }
        public int getCol() { return col; }
    }


    /**
     * Used for project testing. Creates a JFrame with a
     * MatrixPanel inside. Payoffs and choices are
     * declared in here; several methods are called to
     * illustrate how they can be used to update the contents
     * of a MatrixPanel.
     *
     * @param args     Programs arguments (if any)
     */
    public static void main(String[] args)
	{
        JFrame f = new JFrame("Blinking Frame Test");

		// The row player has the same payoffs as the column player
		double[][] payoffs = {{10,20,30},
							  { 40,50,60},
							  { 70,80,90}};
		String[] choices = {"4","8","12"};
	   
		// Both panels start grayed out, so the highlight and flicker calls that follow return
		// early until setGrayedOut(false) is called.
		MatrixPanel test = new MatrixPanel(null, payoffs, payoffs, choices, choices, false,true);

		MatrixPanel test2 = new MatrixPanel(null,payoffs,null,choices,choices,true,true);
		
		test2.setFlickerPeriod(30);
        f.getContentPane().add(test2,BorderLayout.EAST);

        test.setSelectedRow(1);
        test.setSelectedRow(2);
        test.highlightColumn(0);
        
        test2.fireFlicker(-1,2);
        test2.simulateClick(0);

        double[][] payoffs1 = {{10,20,30,40},
                              { 40,50,60,70},
                              { 70,80,90,100}};
	    double[][] payoffs2 = {{10,-20,30,-40},
                              { -40,50,-60,70},
                              { 70,-80,-90,100}};

	    String[] choices1 = {"4","8","12"};
	    String[] choices2 = {"A","B","C","D"};

        f.pack();
	    f.setVisible(true);
        f.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});
	}
    
    /**
     * log is a static field initialised with the class, so the instance methods that log can use
     * it from any constructor.
     */
    public static Category log = Category.getInstance(MatrixPanel.class);
}
