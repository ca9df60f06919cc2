/*
 * Carries one bar graph's settings as a serializable value: name, title, caption, label and value
 * arrays, a y maximum and an integer format code.
 */
package edu.taldetor.ssel.multistage.shared.interfaces;

import java.io.Serializable;

public class BarGraphUpdate implements Serializable {
	public String name;
	public String title;
	public String caption;
	public String[] labels;
	public float[] values;
	public float ymaximum;
	public int formatType;
	
	public BarGraphUpdate(	String name,
							String title,
							String caption,
							String[] labels,
							float[] values,
							float ymaximum,
							int formatType) {
		// All arrays are stored as the caller's references and are not copied, so later changes by
		// the caller show through here.
		this.name = name;
		this.title = title;
		this.caption = caption;
		this.labels = labels;
		this.values = values;
		this.ymaximum = ymaximum;
		this.formatType = formatType;
	}
}
