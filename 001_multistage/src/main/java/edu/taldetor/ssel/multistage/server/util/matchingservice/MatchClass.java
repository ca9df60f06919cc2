package edu.taldetor.ssel.multistage.server.util.matchingservice;

import java.util.Vector;

/**
 * MatchClass represents a matching file line consisting of a vector of MatchGroups
 */
public class MatchClass
{
  private Vector matchgroups = null;
  private int numplayers;

  /**
   * Constructs a MatchClass  with an empty vector of MatchGroups
   */
  public MatchClass()
  {
    this.matchgroups = new Vector();
    this.numplayers = 0;
  }
  
  /**
   * Constructs a MatchClass with a given vector of MatchGroups
   * @param matchgrps Vector to initialize the MatchClass with
   * @throws NullPointerException If an object in the vector is null
   * @throws DataFormatException Vector does not contain MatchGroups only
   */
  public MatchClass(Vector matchgrps) throws NullPointerException, DataFormatException
  {
    // The vector is kept as given, not copied, so later changes to it through addToMatchGroup show
    // up in the caller's vector too. numplayers starts at 0 and becomes the sum of the group
    // sizes. An empty vector gives 0 players.
    this.matchgroups = matchgrps;
    for(int i=0;i<this.matchgroups.size();i++){
      if(!(this.matchgroups.elementAt(i) instanceof MatchGroup)){
        throw new DataFormatException();
      }
      this.numplayers += ((MatchGroup)this.matchgroups.elementAt(i)).getSize();
    }
  }
  
  /**
   * Constructs a new MatchClass sharing the same vector of MatchGroups
   * @return cloned object
   */
  protected Object clone(){
    // Goes through the checking constructor, so numplayers is recounted from the shared groups.
    MatchClass m = new MatchClass(this.matchgroups);
    return m;
  }
  
  /**
   * Parses a line of the matchfile to represent a matchclass
   * @param line
   * @return MatchClass represented by the line
   * @throws NullPointerException If a field in the line is left out or there are an extra TAB
   * @throws NotMatchFileException If the first token on the line is not "match"
   */
  public static MatchClass parse(String line) throws NullPointerException, NotMatchFileException
  {
    Vector matchgrps = new Vector();
    

    // Drops one trailing comma so the last group is not followed by an empty field. A line ending
    // in "," is what MatchDialog's Next Group display can produce.
    line = line.trim();
    if(line.endsWith(",")) line = line.substring(0,line.lastIndexOf(","));
    
    if(!line.startsWith("match")) throw new NotMatchFileException();
    
    MatchGroup matchgroup = null;
    String matchgroupline = "";
    // Group text starts one past the space after "match". A bare "match" has no space, so index is
    // -1, the loop is skipped and the result has no groups.
    int index = line.indexOf(" ");
    int nextindex = 0;
    while(index > 0){
      nextindex = line.indexOf(",",index);
      // nextindex is -1 after the last group. That group then runs to the end of the line, and
      // index becomes 0, which ends the loop.
      if(nextindex >= index){
        // index is one past the comma, so index+1 also skips one more character. This relies on
        // groups being separated by ", " exactly as toString writes them.
        matchgroupline = line.substring(index+1,nextindex);
      }else{
        matchgroupline = line.substring(index+1);
      }
      matchgroup = MatchGroup.parse(matchgroupline);
      matchgrps.add(matchgroup);
      index = nextindex + 1;
    }
    return new MatchClass(matchgrps);
  }
  
  /**
   * Check if a player is already included in this matching
   * @param player The index of the player
   * @return True if the player has been included in a previous match group, false otherwise
   */
  public boolean contains(int player){
    boolean flag = false;
    for(int i=0;i<this.matchgroups.size();i++){
      flag = flag || ((MatchGroup)this.matchgroups.elementAt(i)).contains(player);
    }
    return flag;
  }
  
  /**
   * Add a player to the last match group or a new one if there are no previous match groups
   * @param player The index of the player to be added
   * @param newmatchgroup Forces new matchgroup if true, or checks for previous matchgroups to add to
   */
  public void addToMatchGroup(int player,boolean newmatchgroup){
    // A new group is also started when none exists yet, so the first player never needs
    // newmatchgroup set.
    if(newmatchgroup || this.matchgroups.size() == 0){
      MatchGroup mtg = new MatchGroup();
      mtg.addPlayer(player);
      this.matchgroups.add(mtg);
    }else{
      ((MatchGroup)this.matchgroups.elementAt(this.matchgroups.size()-1)).addPlayer(player);
    }
    // Counts one per call, keeping numplayers in step with the players added.
    this.numplayers++;
  }
  
  /**
   * Get the total number of players included in this match
   * @return
   */
  public int getNumberOfPlayers(){
    return this.numplayers;
  }
  
  /**
   * Formats the match for printing to file
   */
  public String toString(){
    // The format is "match g1, g2\r\n", with groups joined by ", " as parse expects.
    String output = "match ";
    for(int i=0;i<this.matchgroups.size();i++){
      output += ((MatchGroup)this.matchgroups.elementAt(i)).toString() + ", ";
    }
    int temp = output.lastIndexOf(",");
    // With no groups the trailing space is trimmed, giving "match\r\n".
    if(temp < 0){ //No groups, return a line with just "match"
      output = output.trim() + "\r\n";
    }else{ //Cut out the extra comma at the end of any MatchClass line
      output = output.substring(0,temp) + "\r\n";
    }
    return output;
  }
  
  /**
   * Get the number of match groups
   * @return the number of match groups in this match
   */
  public int getNumberOfMatchGroups(){
    return this.matchgroups.size();
  }
  

  /**
   * Get the MatchGroup at a particular index in the vector
   * @param index Index of the MatchGroup to grab
   * @return The MatchGroup at the given index
   */
  public MatchGroup getMatchGroupAt(int index){
    return (MatchGroup)this.matchgroups.elementAt(index);
  }
}
