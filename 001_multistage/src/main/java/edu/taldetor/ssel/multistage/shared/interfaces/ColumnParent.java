/*
 * Groups a fixed number of child columns under one header text and color; each child slot is
 * filled by index after construction.
 */
package edu.taldetor.ssel.multistage.shared.interfaces;

import java.awt.Color;
import java.io.Serializable;

public class ColumnParent implements Serializable {

	private String text;
	private Color color;
	private ColumnChild[] children;
	
	public ColumnParent(String text, Color color, int numChildren) {
		this.text = text;
		this.color = color;
		// Slots start as null. getNumChildren reports the array length, not how many slots were
		// filled, and ComplexColumnPanel reads every slot.
		children = new ColumnChild[numChildren];
		
	}

	public String getText() {
		return text;
	}

	public Color getColor() {
		return color;
	}
	
	public int getNumChildren() {
		return children.length;
	}
	
	public ColumnChild getChild(int col) {
		return children[col];
	}
	
	public void setChild(int col, ColumnChild column) {
		children[col] = column;
	}
	
	
}
