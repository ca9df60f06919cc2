package edu.taldetor.ssel.multistage.server.control;

import edu.taldetor.ssel.multistage.server.data.Parameters;
import edu.taldetor.ssel.multistage.server.interfaces.ServerGUI;
import edu.taldetor.ssel.multistage.server.network.ServerCommunicator;
import edu.taldetor.ssel.multistage.server.network.Verifier;
import edu.taldetor.ssel.multistage.server.util.matchingservice.MatchingService;
import edu.taldetor.ssel.multistage.server.util.pluginservice.PluginDescriptor;
import edu.taldetor.ssel.multistage.server.util.pluginservice.PluginService;

import java.io.File;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Random;
import java.util.Vector;

/**
 *  Maintains static structures which are alterable by all areas of ServerControlGUI
 */

public class ServerVariables {
   // The one and only Server Communicator implementation
   public static ServerCommunicator com;

   // A list of connected clients
   public static Vector clients;

   // The reference to the ServerControlGUI UI
   public static ServerGUI ui;

   // The file containing the parameters
   public static File paramsFile;

   // The object representation of the parameters file
   public static Parameters params;

   // The java properties file
   public static Properties props;

   // The number of players to be used in the experiment
   public static int numPlayers = 0;

   // Denotes whether or not the server is connected online, accepting clients
   public static boolean serverConnected = false;

   // The list of matches and their settings
   public static Vector matches;

   // The current match being played
   public static int currentMatch;

   // Marks whether this is the last match
   public static boolean lastMatch;

   // The group size of matches ( > 1 if the game has roles)
   public static int groupSize;

   // The least common multiple of the group size and the number of players ( == numPlayers if no roles )
   public static int groupLCM;

   // The delay between the end of one round and the beginning of the next
   public static long gameDelay;

   // The matching service for assigning pids to subjects
   public static MatchingService matchings;

   // The manual matching service for determining pids manually
   public static ManualMatcher manualMatcher;

   // The active matching algorithm
   public static int activeMatchingType;

   // The java properties file for Multistage
   public static Properties multistageProps;

   // if we are currently writing output
   public static boolean writingOutput;

   // The static instance of a Random class, necessary in some cases
   public static Random rand;

   // if we are running an integrated test (false by default)
   public static boolean integratedTest;

   // The list of the current GroupControllers
   public static Vector serverControllers;

   // Maps group SIDs to the GroupControllers which control them
   public static Hashtable serverMap;

   // The areas where experimenter-level information is stored, for sessions
   public static Hashtable sharedData;

   // Marks the data which is loaded from a previous experiment, if any
   public static Hashtable experimentData;

   // The verifier for all client logins
   public static Verifier verifier;

   // Experimenter name - to be included at top of results file
   public static String expName;

   // Experimenter email - to be included at top of results file
   public static String expEmail;

   // Maintains the plugin service
   public static PluginService pluginService;

   // Maintains a list of the plugins chosen for this experiment
   public static Vector<PluginDescriptor> pluginDescriptors;
}
