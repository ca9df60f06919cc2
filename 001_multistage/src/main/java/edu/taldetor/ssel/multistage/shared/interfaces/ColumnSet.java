/*
 * Holds a fixed-size array of parent column groups, which ComplexColumnPanel lays out left to
 * right in index order.
 */
package edu.taldetor.ssel.multistage.shared.interfaces;

import java.awt.Color;
import java.io.Serializable;

public class ColumnSet implements Serializable {
	
	ColumnParent[] parents;
	
	public ColumnSet(int numParents) {
		// Every slot starts as null and must be filled before a panel is built, because the panel
		// reads each one.
		parents = new ColumnParent[numParents];
	}
	
	public int getNumParents() {
		return parents.length;
	}
	
	public ColumnParent getParent(int index) {
		return parents[index];
	}
	
	public void setParent(int index, ColumnParent parent) {
		parents[index] = parent;
	}
	
	public void setOrphan(int index, ColumnChild child) {
		// Creating a fantasy parent for the one column/child
		ColumnParent parent = new ColumnParent("", Color.black, 1);
		parent.setChild(0, child);
		parents[index] = parent;
	}

}
