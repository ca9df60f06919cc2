/*
 * A Swing panel that hands a scroll pane fixed scrolling answers: each Scrollable getter returns a
 * value stored through its matching setter rather than one worked out from the panel's content.
 */
package edu.taldetor.ssel.multistage.server.util.matchingservice;

import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.Scrollable;

/**
 * Creates a JPanel that can be scrolled
 */


public class ScrollablePane extends JPanel implements Scrollable {
    
    /**
     * Stays null until setPreferredScrollableViewportSize is called, so the getter returns null
     * before then.
     */
    private Dimension preferredscrollableviewportsize;
    /**
     * Both increments start at 0 and are returned as they are for every orientation and direction.
     */
    private int scrollableblockincrement;
    /**
     * Both tracking flags start false, so the panel keeps its own preferred height and width
     * instead of being stretched to the viewport.
     */
    private boolean scrollabletracksviewportheight;
    private boolean scrollabletracksviewportwidth;
    private int scrollableunitincrement;
    
    /** Creates a new ScrollablePane */
    public ScrollablePane() {}
    
    /** Creates a new ScrollablePane */
    public ScrollablePane(boolean isDoubleBuffered) {
        super(isDoubleBuffered);
    }
    
    /** Creates a new ScrollablePane */
    public ScrollablePane(LayoutManager layout) {
        super(layout);
    }
    
    /** Creates a new ScrollablePane */
    public ScrollablePane(LayoutManager layout, boolean isDoubleBuffered) {
        super(layout, isDoubleBuffered);
    }
    
    public Dimension getPreferredScrollableViewportSize() {
        return preferredscrollableviewportsize;
    }
    
    /**
     * The rectangle, orientation and direction arguments are ignored, so horizontal and vertical
     * block scrolling move by the same stored amount.
     */
    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        return scrollableblockincrement;
    }
    
    public boolean getScrollableTracksViewportHeight() {
        return scrollabletracksviewportheight;
    }
    
    public boolean getScrollableTracksViewportWidth() {
        return scrollabletracksviewportwidth;
    }
    
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        return scrollableunitincrement;
    }
    
    public void setPreferredScrollableViewportSize(Dimension d) {
        preferredscrollableviewportsize = d;
    }
    
    public void setScrollableBlockIncrement(int i) {
        scrollableblockincrement = i;
    }
    
    public void setScrollableTracksViewportHeight(boolean b) {
        scrollabletracksviewportheight = b;
    }
    
    public void setScrollableTracksViewportWidth(boolean b) {
        scrollabletracksviewportwidth = b;
    }
    
    public void setScrollableUnitIncrement(int i) {
        scrollableunitincrement = i;
    }
}
