/*
 * Records one player's match: per-round payoffs and statuses, per-round and match-level output
 * rows, and a set of named display columns holding per-round strings. Payoffs, statuses and round
 * output are hashtables keyed by boxed round number. Columns are keyed by title, and each column
 * is itself a hashtable that mixes the metadata keys "title", "visible", "position" and "color"
 * with Integer round keys. addColumnData, the single-column removeColumnData and appendColumns
 * keep column positions as a contiguous 0..n-1 run, and getColumnData relies on that to order the
 * columns.
 */
package edu.taldetor.ssel.multistage.shared.data;

import java.awt.Color;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Category;

public class MatchHistory implements Serializable {
	public MatchHistory() {
		matchFinished = false;
	}
	public void addPayoff(int round, float payoff) {
		payoffs.put(new Integer(round), new Float(payoff));
	}
	
	/**
	 * A round with no recorded payoff reads as 0, so a caller cannot tell an unplayed round from a
	 * zero payoff.
	 */
	public float getPayoff(int round) {
		Float payoff = (Float)payoffs.get(new Integer(round));
		if (payoff == null) {
			return 0.0f;
		} else {
			return payoff.floatValue();
		}
	}
	
	/**
	 * Sums every stored round payoff, and the total is 0 when none are stored. For example,
	 * payoffs 1.5 and 2.0 give 3.5.
	 */
	public float getMatchPayoff() {
		float payoff = 0.0f;
		Enumeration e = payoffs.elements();
		while (e.hasMoreElements()) {
			payoff += ((Float)e.nextElement()).floatValue();
		}
		return payoff;
	}
	
	/**
	 * Scales the summed payoff by the public exchangeRate field, which stays 0 until set, so an
	 * unset rate yields 0. For example, a total of 3.5 at rate 2 gives 7.0.
	 */
	public float getMatchPayoffExchanged() {
		return getMatchPayoff()*exchangeRate;
	}

	public void clearPayoff(int round) {
		payoffs.remove(new Integer(round));
	}
	
	public void clearPayoffs() {
		Enumeration rounds = payoffs.keys();
		while (rounds.hasMoreElements()) {
			payoffs.remove(rounds.nextElement());
		}
	}
	
	/**
	 * Only the three ROUND_ constants are stored; any other value is logged and ignored, and the
	 * round keeps its previous status.
	 */
	public void setRoundStatus(int round, int status) {
		if ((status != ROUND_OK) && (status != ROUND_ABORTED) && (status != ROUND_UNPLAYED)) {
			log.warn("Attempted to set round status to an invalid value");
			return;
		}
			
		roundStatus.put(new Integer(round), new Integer(status));
	}
	
	/**
	 * A round whose status was never set reports ROUND_ABORTED, not ROUND_UNPLAYED.
	 */
	public int getRoundStatus(int round) {
		Integer status = (Integer)roundStatus.get(new Integer(round));
		if (status == null) {
			return ROUND_ABORTED;
		} else {
			return status.intValue();
		}
	}
	
	/**
	 * The round's vector is created on first use, so each round collects its output rows in the
	 * order they were added.
	 */
	public void addRoundOutput(int round, String[] output) {
		Vector out = (Vector)roundOutput.get(new Integer(round));
		if (out == null) {
			out = new Vector();
			roundOutput.put(new Integer(round), out);
		}
		out.add(output);
	}
	
	public void addMatchOutput(String[] output) {
		matchOutput.add(output);
	}

	public Vector getMatchOutput() {
		return matchOutput;
	}
	
	/**
	 * An unknown round gets a fresh empty vector that is not stored, so adding to it leaves this
	 * history unchanged. A known round's stored vector is returned itself, so changes to it show
	 * up here.
	 */
	public Vector getRoundOutput(int round) {
		Vector routput = (Vector)roundOutput.get(new Integer(round));
		if (routput == null) {
			return new Vector();
		} else {
			return routput;
		}
	}
	
	/**
	 * The first write to a title creates the column with its metadata, and later writes only set
	 * that round's cell. Any exception is logged, not thrown, so the caller is not told when an
	 * add fails.
	 */
	public void addColumnData(int roundNum, String columnName, String data, Color color) {
		try {
			Hashtable column = (Hashtable) columns.get(columnName);
			if (column == null) {
				columns.put(columnName, new Hashtable());
				column = (Hashtable)columns.get(columnName);
				column.put("title", columnName);
				column.put("visible", new Boolean(true));
				// This runs after the put, so size-1 is the new column's index: the first column
				// gets position 0 and the third gets 2.
				int position = getLatestColumnPosition();
				column.put("position", new Integer(position));
				if (color == null) {
					color = Color.black;
				}
				column.put("color", color);
			}
			// Round cells use Integer keys, so they never collide with the String metadata keys in
			// the same table.
			column.put(new Integer(roundNum), data);
		} catch(Exception e) {
			log.error("Failed to add column data to MatchHistory object using round: " + roundNum +
					  ", column name: " + columnName + ", and data: " + data, e);
		}
	}

	public void setColumnVisible(String columnName, boolean visible) {
		Hashtable column = (Hashtable) columns.get(columnName);
		if (column == null) {
			log.warn("Attempted to set visibility status of nonexistent column " + columnName);
			return;
		}
		column.put("visible", new Boolean(visible));
	}
	
	public void removeColumnData(int roundNum, String columnName) {
		Hashtable column = (Hashtable) columns.get(columnName);
		if (column == null) {
			return;
		}
		try {
			column.remove(new Integer(roundNum));
		} catch(Exception e) {
			log.warn("Attempted to remove column data given an invalid round number");
		}
	}

	public void removeColumnData(String columnName) {
		try {
			Hashtable column = (Hashtable) columns.get(columnName);
			if (column == null) {
				return;
			}
			// Each column after the removed one moves up by one, so positions stay contiguous. For
			// example, with positions 0, 1 and 2, removing the column at 1 turns 2 into 1.
			int position = ((Integer)column.get("position")).intValue();
			columns.remove(columnName);
			Enumeration en = columns.elements();
			while (en.hasMoreElements()) {
				Hashtable col = (Hashtable)en.nextElement();
				int pos = ((Integer)col.get("position")).intValue();
				if (pos > position) {
					col.put("position", new Integer(pos-1));
				}
			}
		} catch(Exception e) {
			log.warn("Attempted to remove column data given an invalid column name");
		}
	}

	public void removeColumnData() {
		columns = new Hashtable();
	}
	
	public Hashtable getColumnDataTable() {
		return columns;
	}
	
	private int getLatestColumnPosition() {
		return columns.size() - 1;
	}

	/**
	 * Fills a vector with one null per column, then puts each column into the slot given by its
	 * position. The result is ordered by position whatever the hashtable order, and hidden columns
	 * are dropped afterwards. Every position must lie in 0..n-1, or Vector.remove throws.
	 */
	public Vector getColumnData() {
		Enumeration en = columns.elements();
		Vector vect = new Vector();
		vect.setSize(columns.size());
		while (en.hasMoreElements()) {
			Hashtable column = (Hashtable)en.nextElement();
			int position = ((Integer)column.get("position")).intValue();
			vect.remove(position);
			vect.add(position, column);
		}
		return filterInvisibleColumns(vect);
	}

	/**
	 * Uses the same position ordering as getColumnData, but for the given table and without
	 * dropping hidden columns.
	 */
	public Vector getAllColumnData(Hashtable columns) {
		Enumeration en = columns.elements();
		Vector vect = new Vector();
		vect.setSize(columns.size());
		while (en.hasMoreElements()) {
			Hashtable column = (Hashtable)en.nextElement();
			int position = ((Integer)column.get("position")).intValue();
			vect.remove(position);
			vect.add(position, column);
		}
		return vect;
	}
	
	/**
	 * Merges oldColumns into columns
	 */
	public void appendColumns(Hashtable oldColumns) {
		if (columns == null) {
			columns = new Hashtable();
		}
		if (oldColumns == null) {
			return;
		}
		
		// Walks the incoming columns in their old display order. A new title is added by reference
		// after the existing columns. For a title already present, every incoming key except
		// position overwrites the existing entry, so round cells, visibility and color come from
		// oldColumns while the column keeps its place.
		Vector vect = getAllColumnData(oldColumns);
		for (int i = 0; i < vect.size(); i++) {
			Hashtable oldColumn = (Hashtable)vect.get(i);
			String title = (String)oldColumn.get("title");
			Hashtable column = (Hashtable)columns.get(title);
			if (column == null) {
				columns.put(title, oldColumn);
				// Set after the put, so the added column lands at the last index and the incoming
				// columns keep their relative order.
				oldColumn.put("position", new Integer(getLatestColumnPosition()));
			} else {
				Enumeration en = oldColumn.keys();
				while (en.hasMoreElements()) {
					Object key = en.nextElement();
					Object value = oldColumn.get(key);
					if (!"position".equals(key)) {
						column.put(key, value);
					}
				}
			}
		}
	}
	
	/**
	 * Every column must carry a Boolean "visible" entry, which addColumnData always sets.
	 */
	private Vector filterInvisibleColumns(Vector vect) {
		Vector filtered = new Vector();
		for (int i = 0; i < vect.size(); i++) {
			Hashtable column = (Hashtable)vect.get(i);
			boolean visible = ((Boolean)column.get("visible")).booleanValue();
			if (visible) {
				filtered.add(column);
			}
		}
		return filtered;
	}
	
	public void setNumRounds(int numRounds) {
		this.numRounds = numRounds;
	}
	
	/**
	 * One less than the round count, so before setNumRounds is called this returns -1.
	 */
	public int getFinalRound() {
		return numRounds-1;
	}
	
	public int getNumRounds() {
		return numRounds;
	}
	
	public boolean getMatchFinished() {
		return matchFinished;
	}
	
	public void setMatchFinished(boolean matchFinished) {
		this.matchFinished = matchFinished;
	}

	public void setGroupId(int groupId){
		this.groupId = groupId;
	}
	public int getGroupId(){
		return this.groupId;
	}
	
	private Hashtable payoffs = new Hashtable();
	private Hashtable roundStatus = new Hashtable();
	public boolean practice;
	public float exchangeRate;
	public int partnerNum;
	public int[] group;
	public int groupId;

	private int numRounds;
	
	private boolean matchFinished;
	
	private Hashtable roundOutput = new Hashtable();
	private Vector matchOutput = new Vector();
	
	private Hashtable columns = new Hashtable();
	
	/**
	 * These are the only status codes that setRoundStatus accepts.
	 */
	public static int ROUND_OK = 0;
	public static int ROUND_ABORTED = 1;
	public static int ROUND_UNPLAYED = 2;
	
	public static Category log = Category.getInstance(MatchHistory.class);
}
