/*
 * Carries a named table of strings as a serializable value: row labels, column labels and a
 * two-dimensional data array, stored as the given references.
 */
package edu.taldetor.ssel.multistage.shared.interfaces;

import java.io.Serializable;

public class StatPanelUpdate implements Serializable {
	public String name;
	public String[] rowLabels;
	public String[] colLabels;
	public String[][] data;
	
	public StatPanelUpdate(	String name,
							String[] rowLabels,
							String[] colLabels,
							String[][] data) {
		this.name = name;
		this.rowLabels = rowLabels;
		this.colLabels = colLabels;
		this.data = data;
	}
}
