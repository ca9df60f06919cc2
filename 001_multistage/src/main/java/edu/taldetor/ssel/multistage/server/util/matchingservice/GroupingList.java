package edu.taldetor.ssel.multistage.server.util.matchingservice;

import java.util.Vector;

/**
 * One matching: the Grouping of every player, in the order the groups list them.
 */
public class GroupingList {

	private Vector groupings = new Vector();

	public GroupingList() {
	}

	public void addGrouping(Grouping g) {
		groupings.add(g);
	}

	public Grouping getGroupingAt(int index) {
		return (Grouping) groupings.elementAt(index);
	}

	public int size() {
		return groupings.size();
	}

	/**
	 * Group numbers run from 0, so this is the highest one plus one.
	 */
	public int getNumberOfGroups() {
		// Starting at 0 means an empty list reports no groups.
		int num = 0;
		// Unused numbers still count: groups 0 and 2 alone give 3.
		for (int i = 0; i < size(); i++)
			num = Math.max(num, getGroupingAt(i).getGroupNumber() + 1);
		return num;
	}

	/**
	 * The player ids (1-based) of group g, in the order the matching lists them.
	 */
	public int[] getGroup(int g) {
		// A group number with no players gives an empty array, never null.
		Vector ids = new Vector();
		for (int i = 0; i < size(); i++)
			if (getGroupingAt(i).getGroupNumber() == g)
				ids.add(new Integer(getGroupingAt(i).getPlayerID()));
		int[] group = new int[ids.size()];
		// Same order as the groupings were added, so partner order follows the matching.
		for (int i = 0; i < group.length; i++)
			group[i] = ((Integer) ids.elementAt(i)).intValue();
		return group;
	}
}
