package edu.taldetor.ssel.multistage.server.util.matchingservice;

import java.io.File;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import org.apache.log4j.Category;

/**
 * The main class used to create a list of groupings given certain requirements.
 * This class generates a group matching by using various algorithms to assign id's to groups.
 * The match can be written to a file for later access with the <code>writeToFile(String filename)</code> method.
 * It can also be created from the contents of an already existing "match file" using <code>MatchingService(String fileName)</code> constructor method.
 * The matching can be accessed with the <code>getGroupings()</code> method.
 * A single instance of a match can be accessed with the <code>getGroupingListAt(int i)</code> method.
 * A graphical representation of the matching can be displayed in a window using the <code>printInWindow()</code> method.
 */
public class MatchingService {
 
    /**
     * Constructor used to generate a match from a pre-existing match file
     * @param file_path The relative or absolute path of the file to read from
     */
    public MatchingService(String file_path) {
        readMatchFile(file_path);
    }

    /**
     * Creates a MatchingService using num_players and group_size.
     * This creates a single type of players with matching algorithm set to RANDOM and random_typing set to false.
     * @param num_players The total number of players
     * @param group_size The number of players in a group
     * @see <a href="#setNumPlayers(int)">setNumPlayers(int)</a>
     * @see <a href="#setGroupSize(int)">setGroupSize(int)</a>
     */
    public MatchingService(int num_players, int group_size) {
        this.num_players = num_players;
        this.group_size = group_size;
        this.num_types = 1;
        this.matching_algorithm = MatchingAlgorithm.RANDOM;
        this.random_typing = false;
        startService();
    }

    /**
     * Creates a MatchingService using num_players, num_types and matching_algorithm.
     * The random_typing parameter is set to false when using this constructor
     * @param num_players The total number of players (participants)
     * @param num_types The number of types to divide the players into
     * @param matching_algorithm The algorithm used by the MatchingService
     * @see <a href="#setNumPlayers(int)">setNumPlayers(int)</a>
     * @see <a href="#setNumTypes(int)">setNumTypes(int)</a>
     * @see <a href="MatchingAlgorithm.html">MatchingAlgorithm Constants</a>
     */
    public MatchingService(int num_players, int num_types, int matching_algorithm) {
        this(num_players, num_types, matching_algorithm, false);
    }

    /**
     * Creates a MatchingService using num_players, num_types, matching_algorithm and random_typing.
     * @param num_players The total number of players (participants)
     * @param num_types The number of type to divide the players into
     * @param matching_algorithm The algorithm used by the MatchingService
     * @param random_typing true if the typing is random.  false if not.
     * @see <a href="#setNumPlayers(int)">setNumPlayers(int)</a>
     * @see <a href="#setNumTypes(int)">setNumTypes(int)</a>
     * @see <a href="#setRandomTyping(boolean)">setRandomTyping(boolean)</a>
     * @see <a href="MatchingAlgorithm.html">MatchingAlgorithm Constants</a>
     */
    public MatchingService(int num_players, int num_types, int matching_algorithm, boolean random_typing) {
        this.num_players = num_players;
        // Integer division; with 10 players and 3 types the group size is 3 and one player is left
        // over. A num_types of 0 throws ArithmeticException here.
        this.group_size = (num_players/num_types);
        this.num_types = num_types;
        this.matching_algorithm = matching_algorithm;
        this.random_typing = random_typing;
        startService();
    }

    private void startService() {
        matchFile = new MatchFile();
        groupings = new Groupings();
        
        // Order matters: setTypes needs num_players, setMatches needs typeClass, and setGroupings
        // reads the matchClasses that setMatches builds.
        setIDClass();
        setTypes();
        setMatches();
        setGroupings();
    }
    
    private void setIDClass() {
        idClass = new IDClass(num_players);
        log.debug("Number of Players = "+idClass.getNumberOfPlayers());
        matchFile.addIDClass(idClass);
    }

    private void setTypes() {
        int type_size = (num_players/num_types);
        typeClass = new TypeClass(type_size, num_types, num_players, true, random_typing);
        matchFile.addTypeClass(typeClass);
        log.debug("Number of Types = "+typeClass.getNumberOfTypes());
    }
    
    private void setMatches() {
        Vector typesVector = typeClass.getTypes();
        if(matching_algorithm==MatchingAlgorithm.ZIPPER) {
            if(typeClass.getNumberOfTypes()<=1) {
                log.error("Number of types must be > 1 to use Zipper.  Matching aborted");
                System.err.println("Number of types must be > 1 to use Zipper.  Matching aborted");
                // After an abort, matchClasses keeps its old value; on the first run it is still
                // null, so the size log below and setGroupings throw NullPointerException.
                return;
            }
            matchClasses = getZipperMatching(typesVector);
            log.debug("Matching Algorithm = Zipper");
        }
        else if(matching_algorithm==MatchingAlgorithm.RANDOM) {
            if(typeClass.getNumberOfTypes()<=0) {
                log.error("Number of types must be > 0 to use Random.  Matching aborted");
                System.err.println("Number of types must be > 0 to use Random.  Matching aborted");
                return;
            }
            matchClasses = getRandomMatching(typesVector);
            log.debug("Matching Algorithm = Random");
        }
        else if(matching_algorithm==MatchingAlgorithm.ROUND_ROBIN) {
            log.debug("Using round robin");
            if(typeClass.getNumberOfTypes()!=1) {
                log.error("Number of types must be 1 to use RoundRobin.  Matching aborted");
                System.err.println("Number of types must be 1 to use RoundRobin.  Matching aborted");
                return;
            }
            matchClasses = getRoundRobinMatching();
            log.debug("Matching Algorithm = Round Robin");
        }
        
        // An algorithm value other than the three constants also leaves matchClasses as it was.
        log.debug("Number of match classes = "+matchClasses.size());
    }

    /**
     * Creates an internal data structure of nodes with process node, grouping numbers and player id's
     */
    private void setGroupings() {
        for(int i=0;i<matchClasses.size();i++) {
            MatchClass mc = new MatchClass();
            mc = (MatchClass) matchClasses.elementAt(i);
            matchFile.addMatchClass(mc);
            // groupingList is replaced on each match class, so after the loop it holds only the
            // last one; randomnizeOnce relies on this.
            this.groupingList = new GroupingList();
            for(int g=0;g<mc.getNumberOfMatchGroups();g++) {
                MatchGroup mg = mc.getMatchGroupAt(g);
                for(int p=0;p<mg.getSize();p++) {
                    int p_id = mg.getPlayerAt(p);
                    // The group index g restarts at 0 within each match class.
                    grouping = new Grouping(p_id, g, typeClass.getTypeOfPlayer(p_id));
                    groupingList.addGrouping(grouping);
                }
            }
            groupings.add(i, groupingList);
        }
    }
    
    private Vector getZipperMatching(Vector typesVector) {
        Vector matchClassVector = new Vector();
        Types[] types = new Types[typesVector.size()];
        for(int i=0;i<types.length;i++) {
            // The types are cloned because cyclic() rotates them in place, and the shared
            // typeClass must stay untouched.
            types[i] = (Types)((Types)typesVector.elementAt(i)).clone();
        }
        int t_size = types[0].getTypeSize();
        for(int i=1;i<types.length;i++) {
            if(t_size!=types[i].getTypeSize()) {
                log.error("Types are not of equal size.  Matching aborted");
                return null;
            }
        }
        boolean new_match_group = true;
        for(int r=0;r<repetitions;r++) {
            for(int i=0;i<t_size;i++) {
                matchClass = new MatchClass();
                for(int j=0;j<t_size;j++) {
                    new_match_group = true;
                    for(int k=0;k<types.length;k++) {
                        matchClass.addToMatchGroup(types[k].getPlayerAt(j), new_match_group);
                        new_match_group=false;
                    }
                }
                matchClassVector.add(matchClass);
                // Stops once the rotations have gone through every offset. Example: 3 types of
                // size 4 gives offsets 0, 2, 4; the check (i+1)*2 >= 4 is true at i=1, so two
                // match classes per repetition. The break leaves only the inner loop, so each
                // repetition starts again from the rotated state.
                if (((i+1)*(types.length-1))>=t_size) {
                    break;
                }
                // Type m is rotated m steps per class, so type 0 stays fixed and the others shift
                // against it by different amounts.
                for (int m=0;m<types.length;m++) {
                    int num_cycles=m;
                    while(num_cycles>0) {
                        types[m].cyclic();
                        num_cycles--;
                    }
                }
            }
        }
        return matchClassVector;
    }
    
    private Vector getRandomMatching(Vector typesVector) {
        Vector matchClassVector = new Vector();
        boolean new_match_group = true;
        Random rand = new Random();
        if(typesVector.size()==1) {
            // Integer division; players beyond num_groups*group_size are never assigned. Example:
            // 10 players in groups of 3 gives 3 groups, with one player left out.
            int num_groups = num_players/group_size;
            for(int r=0;r<repetitions;r++) {
                // A fresh generator is seeded from the outer one on each repetition, so each
                // repetition draws its own sequence.
                long seed = rand.nextLong();
                Random ra = new Random(seed);
                // Get random match for one type
                int[] randomPlayer;
                matchClass = new MatchClass();
                Vector playersLeft = new Vector();
                for(int i=0;i<num_players;i++) {
                    playersLeft.addElement(new Integer(i));
                }
                for(int g=0;g<num_groups;g++) {
                    new_match_group = true;
                    randomPlayer = new int[group_size];
                    for(int i=0;i<group_size;i++) {
                        int random_num = ra.nextInt(playersLeft.size());
                        // Ids start at 0 in playersLeft but at 1 in the groups.
                        randomPlayer[i]=Integer.parseInt(playersLeft.elementAt(random_num).toString())+1;
                        matchClass.addToMatchGroup(randomPlayer[i],new_match_group);
                        new_match_group = false;
                        playersLeft.removeElementAt(random_num);
                    }
                }
                matchClassVector.add(matchClass);
            }
        }
        else {
            for (int r=0;r<repetitions;r++) {
                // Clone types
                Types[] types = new Types[typesVector.size()];
                // The types are cloned on each repetition because removePlayerAt empties them as
                // players are drawn.
                for(int i=0;i<types.length;i++) {
                    types[i] = (Types)((Types)typesVector.elementAt(i)).clone();
                }
                int t_size = types[0].getTypeSize();
                for(int i=1;i<types.length;i++) {
                    if(t_size!=types[i].getTypeSize()) {
                        log.error("Types are not of equal size.  Matching aborted");
                        return null;
                    }
                }
                long seed = rand.nextLong();
                Random ra = new Random(seed);
                int [] randomPlayer = new int [types.length];
                matchClass = new MatchClass();
                for(int j=0;j<t_size;j++) {
                    new_match_group = true;
                    for(int i=0;i<randomPlayer.length;i++) {
                        // The index is drawn from the current, shrinking size, so it always refers
                        // to a player still left.
                        randomPlayer[i] = ra.nextInt(types[i].getTypeSize());
                    }
                    for(int k=0;k<types.length;k++) {
                        matchClass.addToMatchGroup(types[k].getPlayerAt(randomPlayer[k]), new_match_group);
                        new_match_group=false;
                    }
                    for(int m=0;m<types.length;m++) {
                        types[m].removePlayerAt(randomPlayer[m]);
                    }
                }
                matchClassVector.add(matchClass);
            }
        }
        return matchClassVector;
    }
    
    /**
     * Round Robin pairing algorithm:
     * every round pairs each player with another player. With an odd number of
     * players one player is left without a partner in each round; with an even
     * number of players the last player acts as a fixed axis.
     */
    private Vector getRoundRobinMatching() {
        Vector matchClassVector = new Vector();
        // even number of players
        boolean even = (num_players % 2) == 0;
        int rounds;
        if (even) {
            // With an even count the axis player sits out the rotation, so n players need n-1
            // rounds; with an odd count each player has one bye, so n rounds.
            rounds = num_players-1;
        } else {
            rounds = num_players;
        }

        // calculate which participants play at rounds
        int[][] roundrobin = new int[rounds][num_players];
        for (int r=0; r<rounds; r++) {
            for (int i=0; i<rounds; i++) {
                // Example with 4 players: rounds=3, round 0 gives [2,1,0], so player 0 pairs with
                // 2 and player 1 with itself. The self-pair is later replaced by the axis.
                roundrobin[r][i] = (rounds+r-i-1)%rounds;
            }
        }
        // in case of an even number of players the last player is always the axis
        if (even) {
            for (int r=0; r<rounds; r++)
                roundrobin[r][num_players-1] = num_players-1;

            // at a given round the axis, vn, an its partner are switched
            for (int i=0; i<(num_players-1); i++) {
                // In round r the position i with 2i+1 ≡ r (mod n-1) points to itself; swapping
                // that entry with the axis pairs it with player n-1. Example, n=4: i=0 in round 1,
                // i=1 in round 0, i=2 in round 2.
                int r = ((2*i)+1)%(num_players-1);
                int temp = roundrobin[r][i];
                roundrobin[r][i] = roundrobin[r][num_players-1];
                roundrobin[r][num_players-1] = temp;
            }
        }

        // create matchings
        for (int rep=0; rep<repetitions; rep++) {
            matchClass = new MatchClass();
            boolean new_match_group = false;
            for (int r=0; r<rounds; r++) {
                for (int i=0; i<num_players; i++) {
                    int player1 = i+1;
                    int player2 = roundrobin[r][i]+1;
                    // Each pair is listed from both sides; skipping players already placed keeps
                    // only the first occurrence of each pair.
                    boolean flag = matchClass.contains(player1);
                    new_match_group = true;
                    if (player1!=player2 && !flag) {
                        matchClass.addToMatchGroup(player1, new_match_group);
                        new_match_group=false;
                        matchClass.addToMatchGroup(player2, new_match_group);
                        new_match_group=false;
                    }
                    else if (player1==player2 && !flag) {
                        matchClass.addToMatchGroup(player1, new_match_group);
                        new_match_group=false;
                    }
                    new_match_group=true;
                }
                // Each round becomes its own MatchClass, so the list holds rounds*repetitions
                // entries.
                matchClassVector.add(matchClass);
                matchClass = new MatchClass();
            }
        }

        return matchClassVector;
    }
    
    /**
     * Sets the number of players to num_players then repeats the entire procedure with the new number.
     * @param num_players The total number of players (participants)
     */
    public void setNumPlayers(int num_players) {
        this.num_players = num_players;
        startService();
    }
    
    /**
     * Sets the group size then repeats the entire procedure with the new size
     * @param group_size The number of players in a group
     */
    public void setGroupSize(int group_size) {
        this.group_size = group_size;
        startService();
    }
    
    /**
     * Sets the number of types then repeats the entire procedure with the new number
     * @param num_types The number of type to divide the players into
     */
    public void setNumTypes(int num_types) {
        this.num_types = num_types;
        startService();
    }

    /**
     * Sets the algorithm used to generate the matching groups
     * then repeats the entire procedure with the new algorithm
     * @param matching_algorithm The algorithm used by the MatchingService
     * @see <a href="MatchingAlgorithm.html">MatchingAlgorithm Constants</a>
     */
    public void setMatchingAlgorithm(int matching_algorithm) {
        this.matching_algorithm = matching_algorithm;
        startService();
    }

    /**
     * Sets type randomization to random_typing then repeats the entire procedure with the new bit
     * @param random_typing true if the typing is random.  false if not.
     */
    public void setRandomTyping(boolean random_typing) {
        this.random_typing = random_typing;
        startService();
    }

    /**
     * Sets how many distinct matchings to compute.
     */
    public void setRepetitions(int repetitions) {
        this.repetitions = repetitions;
        startService();
    }

    /**
     * Returns the number of players
     */
    public int getNumPlayers() { return this.num_players; }

    /**
     * Returns the group size
     */
    public int getGroupSize() { return this.group_size; }

    /**
     * Returns the number of types of players
     */
    public int getNumTypes() { return this.num_types; }

    /**
     * Returns the MatchingAlgorithm enum used to create this data set
     */
    public int getMatchingAlgorithm() { return this.matching_algorithm; }

    /**
     * Returns a bit flag indicating if the player types were randomly generated
     */
    public boolean getRandomTyping() { return this.random_typing; }

    /**
     * Returns the number of distinct matchings computed.
     */
    public int getRepetitions() { return this.repetitions; }

    /**
     * Does a one time randomization of the goupings list and returns the resulting grouping list.
     */
    public GroupingList randomnizeOnce() {
        // This is set directly without a restart, because setRepetitions calls startService once
        // with both changes.
        matching_algorithm = MatchingAlgorithm.RANDOM;
        setRepetitions(1);
        return groupingList; // groupingList is set by setGroupings
    }


    /**
     * Reads in a pre-existing match file from a file on the file system
     */
    private void readMatchFile(String path) {
        try {
            matchFile = new MatchFile(new File(path));
            matchFileReader = new MatchFileReader(matchFile);
            // On failure groupings stays null and matchFile may be left unset, so later calls on
            // this instance can throw NullPointerException.
            groupings = matchFileReader.getGroupings();
        } catch (NotMatchFileException nmfe) {
            log.error("Failed to read match file in '"+path+"' : "+nmfe);
            System.err.println("Failed to read match file in '"+path+"' : "+nmfe);
        } catch (IOException ioe) {
            log.error("Failed to read match file in '"+path+"' : "+ioe);
            System.err.println("Failed to read match file in '"+path+"' : "+ioe);
        }
    }

    /**
     * Writes the current MatchFile to file specified by path
     */
    public void writeToFile(String path) {
        try {
            if(matchFile.writeToFile(path)) {
                log.info("Writting match file to '"+path+"' successful!");
            }
            else {
                log.error("Failed to write match file to '"+path+"' successful!");
            }
        } catch (IOException e) {
            e.printStackTrace();
            log.error("Failed to write to file '"+path+"' : "+e);
        }
    }

    /**
     * Sets the description of the matching service if the match is not read from file
     */
    public void setDescription(String desc) {
        matchFile.setDescription(desc);
    }

    /**
     * Prints this up in a new Frame
     */
    public void printInWindow() {
        matchFile.printInWindow();
    }

    /**
     * Returns the grouping list
     */
    public Groupings getGroupings() {
        return this.groupings;
    }

    /**
     * Returns the GroupingList associated with node
     */
    public GroupingList getGroupingListAt(int node) {
        return this.groupings.getAt(node);
    }

    /**
     * Returns the Grouping at groupingList_index in the GroupingList at groupings_index
     */
    public Grouping getGroupingAt(int groupings_index, int groupingList_index) {
        return this.groupings.getAt(groupings_index).getGroupingAt(groupingList_index);
    }

    /**
     * Returns the matchClasses Vector
     */
    public Vector getMatchClasses() {
        return this.matchClasses;
    }
    
    /**
     * Wraps the checked exception in an error so callers don't have to handle it.
     */
    static Class classForName(String className) {
      try {
        return Class.forName(className);
      }
      catch (ClassNotFoundException e)
      {
        throw new NoClassDefFoundError(e.getMessage());
      }
    }

    /** For log4j use */
    private static Category log = Category.getInstance(MatchingService.class);

//  -----------------------------------------------------------------------------
//  ---------------------------- Variable Declarations --------------------------
//  -----------------------------------------------------------------------------


    /** The total number of players */
    private int num_players;

    /** the number of players in a group */
    private int group_size;

    /** enum denoting the matching algorithm */
    private int matching_algorithm;

    /** the number of types to splite players into */
    private int num_types;

    /** a bit flag indicating if typing is random */
    private boolean random_typing;

    /** The number of distinct matchings to compute. */
    private int repetitions = 1;

    // Data Inforamtion
    private MatchFile matchFile;
    private MatchFileReader matchFileReader;
     
    private IDClass idClass;
    private TypeClass typeClass;
    private MatchClass matchClass;
    private Vector matchClasses;
    private Grouping grouping;
    private Groupings groupings;
    private GroupingList groupingList;

    public static void main(String[] argv) {
        new MatchingService(12, 2, 1, false);
    }

}
