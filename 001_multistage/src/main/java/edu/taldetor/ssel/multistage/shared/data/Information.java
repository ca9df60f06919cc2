package edu.taldetor.ssel.multistage.shared.data;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * A typed key/value bundle: a request's system or game info, or a client's move or response.
 * Values are stored boxed; a missing key gives null from getInfo and getStringInfo, and a null
 * value removes the key.
 */
public class Information implements Serializable {
	private static final long serialVersionUID = 1L;

	private Hashtable table = new Hashtable();

	public Information() {
	}

	public void addInfo(Object key, Object value) {
		// A null value removes the key, as Hashtable does not accept null values.
		if (value == null) {
			table.remove(key);
		} else {
			table.put(key, value);
		}
	}

	public void addIntInfo(Object key, int value) {
		table.put(key, new Integer(value));
	}

	public void addFloatInfo(Object key, float value) {
		table.put(key, new Float(value));
	}

	public void addBooleanInfo(Object key, boolean value) {
		table.put(key, new Boolean(value));
	}

	public void addStringInfo(Object key, String value) {
		addInfo(key, value);
	}

	public Object getInfo(Object key) {
		return table.get(key);
	}

	public int getIntInfo(Object key) {
		// Any Number is read, so a float 2.7 comes back as 2; a missing key throws
		// NullPointerException.
		return ((Number)table.get(key)).intValue();
	}

	public float getFloatInfo(Object key) {
		return ((Number)table.get(key)).floatValue();
	}

	public boolean getBooleanInfo(Object key) {
		// A missing key throws NullPointerException; a non-Boolean value throws
		// ClassCastException.
		return ((Boolean)table.get(key)).booleanValue();
	}

	public String getStringInfo(Object key) {
		return (String)table.get(key);
	}

	public Hashtable getTable() {
		// The live table, not a copy; puts through it skip the null-removal rule.
		return table;
	}
}
