package edu.taldetor.ssel.multistage.server.util.matchingservice;

import java.util.Vector;

/**
 * Holds a set of player ids which are in the same matching group.
 */

public class MatchGroup {
    
    private Vector players = null;
    
    /**
     * Creates new MatchGroup
     */
    public MatchGroup() {
        this.players = new Vector();
    }
    
    /**
     * Creates new MatchGroup from a vector of player ids.
     */
    public MatchGroup(Vector playerList) throws DataFormatException{
        // An empty vector passes the check and is kept; the vector is stored as given, so later
        // changes by the caller show up in this group.
        boolean flag = true;
        for (int i=0; i<playerList.size(); i++) {
            flag = flag && (playerList.elementAt(i) instanceof Integer);
        }
        if (flag) {
            this.players = playerList;
        }
        else throw new DataFormatException();
    }
    
    /**
     * Create a new MatchGroup from a string of player ids separated by spaces.
     */
    public static MatchGroup parse(String line) throws NullPointerException {
        line = line.trim();
        MatchGroup m = new MatchGroup();
        int index=0;
        int nextindex=0;
        do {
            // Splitting is on single spaces only, so two spaces in a row give an empty token that
            // fails to parse and makes the whole result null.
            nextindex = line.indexOf(" ", index);
            try {
                int player;
                // A space can't be at position 0 after trimming, so nextindex is either -1 (last
                // token) or past the current token.
                if(nextindex>0) {
                    player = Integer.parseInt(line.substring(index, nextindex));
                }
                else{
                    player = Integer.parseInt(line.substring(index));
                }
                m.addPlayer(player);
            } catch (NumberFormatException e) {
                // Any bad token discards the whole line; an empty or blank line also ends up here
                // and returns null.
                return null;
            }
            index = nextindex+1;
        }while(nextindex>0);
        return m;
    }

    /**
     * Adds a player to the match group.
     */
    public void addPlayer(int player) {
        players.add(new Integer(player));
    }
    
    /**
     * Returns the number of players in the match group.
     */
    public int getSize() {
        return players.size();
    }
    
    /**
     * Returns the player id specified by index.
     */
    public int getPlayerAt(int index) throws IndexOutOfBoundsException {
        return ((Integer) players.elementAt(index)).intValue();
    }
    
    /**
     * Removes the specified player id from the match group.
     * Returns true if the player id was in the match group.
     */
    public boolean removePlayer(int player) {
        boolean flag= this.contains(player);
        if(flag) {
            // The value is boxed so the element is removed by equality, not by position; only the
            // first copy of a duplicate id goes.
            flag = players.removeElement(new Integer(player));
        }
        return flag;
    }
    
    /**
     * Checks to see if the given player id is in the match group.
     */
    public boolean contains(int player){
        return players.contains(new Integer(player));
    }

    /**
     * Returns a clone of this MatchGroup.
     */
    protected Object clone(){
        MatchGroup mtg = new MatchGroup();
        for(int i=0; i<this.getSize(); i++) {
            mtg.addPlayer(this.getPlayerAt(i));
        }
        return mtg;
    }

    /**
     * Checks if two matching groups are the same.
     */
    public boolean equals(MatchGroup mtg) {
        // Order is ignored, but duplicates are not fully checked: groups {1,1,2} and {1,2,2}
        // compare equal.
        boolean flag = (mtg.getSize() == this.getSize());
        if(flag) {
            for(int i=0; i<this.getSize(); i++) {
                flag = flag && mtg.contains(this.getPlayerAt(i));
            }
        }
        return flag;
    }

    /**
     * Returns a string representation of all the player ids in the match group seperated by spaces.
     */
    public String toString() {
        String output = "";
        for(int i=0; i<this.getSize(); i++) {
            output = output+ this.getPlayerAt(i)+" ";
        }
        return output.trim();
    }

    
}
