/*
 * Holds one type number and the ordered list of players in it. Players can be added, removed,
 * looked up by position, and the list can be rotated.
 */
package edu.taldetor.ssel.multistage.server.util.matchingservice;

import java.util.Vector;

//Internal Class used to store which players belong to which type
public class Types {

	Vector players = new Vector();
	int typenum = 0;

	public Types(int typenumber) {
		typenum = typenumber;
		players.clear();
	}

	/**
	 * Rejects a vector with any non-Integer element and keeps the given vector itself.
	 */
	public Types(int typenumber, Vector p) throws DataFormatException, NullPointerException {
		typenum = typenumber;
		boolean flag = true;
		for(int i = 0; i < p.size(); i++)
			flag = flag && p.elementAt(i) instanceof Integer;
		if(!flag)
			throw new DataFormatException();
		players = p;
		
	}

	public Types(int typenumber, int player) {
		typenum = typenumber;
		players = new Vector();
		players.add(new Integer(player));
	}

	public void add(int playernum) {
		players.add(new Integer(playernum));
	}
	
	public int getTypeNumber() {
		return typenum;
	}

	public void setTypeNumber(int t) {
		typenum = t;
	}

	public int getTypeSize() {
		return players.size();
	}

	/**
	 * Compares membership only: same size and every player found in g. The type number and the
	 * order are ignored.
	 */
	public boolean equals(Types g) {
		boolean flag = getTypeSize() == g.getTypeSize();
		for (int i = 0; i < getTypeSize(); i++)
			flag = flag && g.contains(getPlayerAt(i));
		return flag;
	}

	public boolean contains(int playernum) {
		boolean flag = false;
		for (int i = 0; i < getTypeSize(); i++)
			flag = flag || playernum == getPlayerAt(i);
		return flag;
	}
	
	public Object clone() {
		return new Types(getTypeNumber(), (Vector) players.clone());
	}

	public String toString() {
		String temp = "Type " + getTypeNumber() + ": ";
		for(int i = 0; i < players.size(); i++)
			temp += Integer.toString(((Integer) players.elementAt(i)).intValue()) + " ";
		return temp;
	}

	/**
	 * Moves the first player to the end, so repeated calls step through the players in turn. It
	 * returns false when the list is empty.
	 */
	public boolean cyclic() {
		boolean flag = players.size() > 0;
		if (flag) {
             int temp = ((Integer) players.elementAt(0)).intValue();
             flag = removePlayerAt(0);
             add(temp);
		}
		return flag;
	}
	
	public boolean removePlayerAt(int index) {
		boolean flag = index < players.size();
		if(flag)
			players.removeElementAt(index);
		return flag;	
	}
	
	/**
	 * Removes the first matching entry only. It returns false when the player is absent.
	 */
	public boolean removePlayer(int player) {
		boolean flag = players.contains(new Integer(player));
		if(flag)
			flag = players.removeElement(new Integer(player));
		return flag;
	}
	
	public int getPlayerAt(int index) throws IndexOutOfBoundsException {
		return ((Integer) players.elementAt(index)).intValue();
	}

}
