package edu.taldetor.ssel.multistage.server.util.matchingservice;

import java.util.Vector;

/**
 * The ordered list of matchings (GroupingList) that a match file or a MatchingService gives.
 */
public class Groupings {

	private Vector lists = new Vector();

	public Groupings() {
	}

	public void add(int index, GroupingList list) {
		// Vector.add shifts the list at index and after up by one; index may equal size().
		lists.add(index, list);
	}

	public void add(GroupingList list) {
		lists.add(list);
	}

	public GroupingList getAt(int index) {
		return (GroupingList) lists.elementAt(index);
	}

	public int size() {
		return lists.size();
	}
}
