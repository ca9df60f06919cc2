/*
 * Maps players to type numbers in a Vector indexed by player-1 and converts to and from a "type t1
 * t2 ..." text line. It can also split the mapping into per-type Types objects. The main
 * constructor builds the mapping from a type size and count, either in player order or shuffled,
 * and places leftover players either in one extra type or round-robin over the existing types.
 */
package edu.taldetor.ssel.multistage.server.util.matchingservice;

import java.util.Random;
import java.util.Vector;

public class TypeClass {
	private Vector types = new Vector(); //This one is indexed by playernum which hold type value
	private int numplayers = 0;

	/**
	 * With 10 players, size 3 and 3 types, players 1–9 get types 1,1,1,2,2,2,3,3,3. The leftover
	 * player 10 gets type 4 when sortType is false, or type 1 (round-robin) when it is true.
	 */
	public TypeClass(int tsize, int tnum, int num, boolean sortType, boolean random) {
		numplayers = num;
		types = new Vector(numplayers);
		types.setSize(numplayers);
		// This is the remainder left after the integer division done by the caller.
		int leftover = num - tsize * tnum;
		if (random) {
			// temp holds the player indices not yet assigned, and each draw removes its pick, so
			// no player is typed twice.
			Vector temp = new Vector(numplayers);
			Random r = new Random();
			int r1;
			for (int i = 0; i < numplayers; i++)
				temp.add(i, new Integer(i));
			for (int i = 0; i < tnum; i++)
				for (int j = 0; j < tsize; j++) {
					r1 = r.nextInt(temp.size());
					types.set(((Integer) temp.elementAt(r1)), new Integer(i + 1));
					temp.removeElementAt(r1);
				}
			if (sortType) {
				for (int i = 0; i < leftover; i++) {
					r1 = r.nextInt(temp.size());
					// i % tnum cycles the leftovers over types 1..tnum.
					types.set(((Integer) temp.elementAt(r1)), new Integer((i % tnum) + 1));
					temp.removeElementAt(r1);
				}
			} else {
				for (int i = 0; i < leftover; i++) {
					r1 = r.nextInt(temp.size());
					types.set(((Integer) temp.elementAt(r1)), new Integer(tnum + 1));
					temp.removeElementAt(r1);
				}
			}
		} else {
			for (int i = 0; i < tnum; i++)
				for (int j = 0; j < tsize; j++)
					types.set(i * tsize + j, new Integer(i + 1));
			if (sortType) {
				for (int i = 0; i < leftover; i++)
					types.set(tnum * tsize + i, new Integer((i % tnum) + 1));
			} else {
				for (int i = 0; i < leftover; i++)
					types.set(tnum * tsize + i, new Integer(tnum + 1));
			}
		}
	}
	
	/**
	 * Starts with an empty vector, which setType or add must fill in player order before any
	 * lookup.
	 */
	public TypeClass(int num) {
		numplayers = num;
		types = new Vector(numplayers);
	}
	
	/**
	 * Accepts only a vector of Integers and keeps that vector itself as the mapping.
	 */
	public TypeClass(Vector t) throws NullPointerException, DataFormatException {
		boolean flag = true;
		for (int i = 0; i < t.size(); i++)
			flag = flag && t.elementAt(i) instanceof Integer;
		if (flag) {
			numplayers = t.size();
			types = t;
		} else
			throw new DataFormatException("Data for TypeClass initialization is of wrong format");
	}

	/**
	 * Tokens follow each space. For "type 1 2 2" this yields players 1–3 with types 1, 2, 2. A
	 * line without the "type" prefix, a non-number or two consecutive spaces (an empty token)
	 * returns null.
	 */
	public static TypeClass parse(String line) throws NullPointerException {
		Vector type = new Vector();
		line = line.trim();
		if (!line.startsWith("type"))
			return null;
		int player = 0, typ = 0, index = 0;
		while ((index = line.indexOf(" ", index)+1) > 0) {
			player++;
			try {
				int nextindex = line.indexOf(" ", index);
				if (nextindex > index)
					typ = Integer.parseInt(line.substring(index, nextindex));
				else
					typ = Integer.parseInt(line.substring(index));
			} catch (NumberFormatException ex) {
				return null;
			}
			type.add(player-1, new Integer(typ));
		}
		return new TypeClass(type);
	}

	public Object clone() {
		return new TypeClass((Vector) types.clone());
	}

	public boolean equals(TypeClass g) {
		boolean flag = getNumberOfPlayers() == g.getNumberOfPlayers();
		if (flag)
			for (int i = 0; i < getNumberOfPlayers(); i++)
				flag = flag && (getTypeOfPlayer(i+1) == g.getTypeOfPlayer(i+1));
		return flag;
	}

	public String toString() {
		String output = "type ";
		for (int i = 0; i < numplayers; i++)
			output += ((Integer) types.elementAt(i)).toString() + " ";
		return output + "\r\n";
	}
	
	public void add(int typ) {
		types.add(new Integer(typ));
	}
	
	/**
	 * Inserts at player-1 and shifts later entries, rather than replacing the entry.
	 */
	public boolean setType(int player, int typ) {
		boolean flag = contains(player);
		types.add(player-1, new Integer(typ));
		return flag;
	}
	
	public int getNumberOfPlayers() {
		return numplayers;
	}
	
	public Types getType(int typ) {
		Types temp = new Types(typ);
		for (int i = 0; i < numplayers; i++)
			if (getTypeOfPlayer(i+1) == typ)
				temp.add(i+1);
		return temp;
	}
	
	/**
	 * Only the upper bound is checked.
	 */
	public boolean contains(int player) {
		return player <= numplayers;
	}

	public int getTypeOfPlayer(int player) {
		if(contains(player))
			return ((Integer) types.elementAt(player-1)).intValue();
		else
			return -1;
	}
	
	/**
	 * Groups players by type in order of first appearance: types [2,1,2] give Type 2 {1,3}, then
	 * Type 1 {2}. When the loop stops on a match, j has already been incremented, hence j-1.
	 */
	public Vector getTypes() {
		Vector temp = new Vector();
		boolean newtype;
		for (int i = 0; i < getNumberOfPlayers(); i++) {
			newtype = true;
			int j = 0;
			while(j < temp.size() && newtype) {
				newtype = newtype && ((Types) temp.elementAt(j)).getTypeNumber() != getTypeOfPlayer(i+1);
				j++;
			}
			if(newtype)
				temp.add(new Types(getTypeOfPlayer(i+1), i+1));
			else
				((Types) temp.elementAt(j-1)).add(i+1);
		}
		return temp;
	}
	
	public int getNumberOfTypes() {
		return getTypes().size();
	}
}
