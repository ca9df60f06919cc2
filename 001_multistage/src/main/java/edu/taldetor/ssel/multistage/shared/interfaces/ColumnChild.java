/*
 * Holds one column of a grouped table: a header text and color, plus an ordered list of string
 * cells with one per row, appended in row order.
 */
package edu.taldetor.ssel.multistage.shared.interfaces;

import java.awt.Color;
import java.io.Serializable;
import java.util.Vector;

public class ColumnChild implements Serializable {
	
	private ColumnParent parent;
	private Vector data;
	private String text;
	private Color color;
	
	public ColumnChild(String text, Color color) {
		this.text = text;
		this.color = color;
		// The cell list starts empty, so getNumData is 0 until addData is called.
		data = new Vector();
	}

	public void setParentColumn(ColumnParent parent) {
		this.parent = parent;
	}
	
	/**
	 * Returns the live Vector, so edits made through it change this column.
	 */
	public Vector getData() {
		return this.data;
	}
	
	public int getNumData() {
		return data.size();
	}
	
	public void addData(String str) {
		this.data.add(str);
	}
	
	/**
	 * Casts the stored cell to String and throws for an index outside 0 to getNumData()-1.
	 */
	public String getData(int index) {
		return (String) data.get(index);	
	}

	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public Color getColor() {
		return color;
	}
	public void setColor(Color color) {
		this.color = color;
	}

}
