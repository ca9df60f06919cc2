package edu.taldetor.ssel.multistage.server.control;

import edu.taldetor.ssel.multistage.server.control.gamematchers.ParameterMatcher;
import edu.taldetor.ssel.multistage.server.data.Match;
import edu.taldetor.ssel.multistage.server.data.Parameters;
import edu.taldetor.ssel.multistage.server.interfaces.ServerGUI;
import edu.taldetor.ssel.multistage.server.network.MailServerAuthenticator;
import edu.taldetor.ssel.multistage.server.network.ServerAuthenticator;
import edu.taldetor.ssel.multistage.server.network.Verifier;
import edu.taldetor.ssel.multistage.server.util.matchingservice.GroupingList;
import edu.taldetor.ssel.multistage.server.util.matchingservice.MatchingAlgorithm;
import edu.taldetor.ssel.multistage.server.util.matchingservice.MatchingService;
import edu.taldetor.ssel.multistage.server.util.pluginservice.PluginDescriptor;
import edu.taldetor.ssel.multistage.shared.data.ClientData;
import edu.taldetor.ssel.multistage.shared.data.Information;
import edu.taldetor.ssel.multistage.shared.network.GameMessage;
import edu.taldetor.ssel.multistage.shared.network.GameRequest;
import edu.taldetor.ssel.multistage.shared.network.MSConstants;
import edu.taldetor.ssel.multistage.shared.network.Mailbox;
import edu.taldetor.ssel.multistage.shared.network.QueuedMailbox;
import edu.taldetor.ssel.multistage.shared.network.Request;

import java.io.File;
import java.net.URL;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Random;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.apache.log4j.Category;

/**
 * ServerAdmin is the coordinator of the server. It sets up the shared server state and the
 * server window, then carries out the commands the window deposits into its guiOutput mailbox:
 * authentication, grouping and starting each match with one ServerControl per group, advancing
 * rounds, aborts, messages, reauthentication, output and disconnection. It answers the window
 * only through ServerGUI's public methods.
 */
public class ServerAdmin extends ServerVariables implements Runnable, MSConstants {

    private Mailbox guiInput;
    private Mailbox guiOutput;
    private ServerAuthenticator auth;
    private boolean authenticating;
    private File outputFile;
    private PersistWriter persistWriter;
    // the round of the current match to be written next to the persistence file
    private int persistedRound;
    // the groups of the current match: groups[group][partner number] = client id
    private int[][] groups;
    private boolean matching;
    private Thread monitor;
    private boolean[] connected;
    // the matching of the scheme in force that the current match uses
    private int matchingNode;
    // set by Abort Match: the round that "Immediately" aborts then ends at once, with no dialog
    // that a gone client would never acknowledge
    private boolean abortingMatch;

    public ServerAdmin() {
        try {
            multistageProps = new Properties();
            URL propsFile = ClassLoader.getSystemResource("mult-server.properties");
            if (propsFile != null)
                multistageProps.load(propsFile.openStream());
            else
                log.warn("Could not find mult-server.properties, using the default configuration");
            expName = multistageProps.getProperty("experimenter_name");
            expEmail = multistageProps.getProperty("experimenter_email");

            clients = new Vector();
            rand = new Random();
            serverControllers = new Vector();
            serverMap = new Hashtable();
            sharedData = new Hashtable();
            experimentData = new Hashtable();
            verifier = new Verifier();
            // independent rounds wait gameDelay between rounds; 0 would wait forever
            gameDelay = 3000;

            guiInput = new QueuedMailbox(100);
            guiOutput = new QueuedMailbox(100);
            ui = new ServerGUI(guiInput, guiOutput);
            log.info("Multistage server started");
        } catch (Exception e) {
            log.fatal("Failed to start the server" + newline + e, e);
        }
    }

    /**
     * Carries out the commands of the server window, one after another
     */
    public void run() {
        while (true) {
            try {
                // A command's arguments follow it in the same mailbox, so each branch must receive
                // exactly the arguments the window sent, in that order.
                String command = (String) guiOutput.receive();
                log.debug("ServerAdmin has received the command: " + command);
                if (command.equals("parameters")) {
                    File file = (File) guiOutput.receive();
                    Parameters parameters = (Parameters) guiOutput.receive();
                    loadParameters(file, parameters);
                } else if (command.equals("output file")) {
                    outputFile = (File) guiOutput.receive();
                    log.info("Output will be written to " + outputFile.getAbsolutePath());
                } else if (command.equals("persistence file")) {
                    File file = (File) guiOutput.receive();
                    if (persistWriter == null)
                        persistWriter = new PersistWriter(file);
                    else
                        persistWriter.setFile(file);
                    log.info("Each round will be written to the persistence file " + file.getAbsolutePath());
                } else if (command.equals("numPlayersChange")) {
                    int n = Integer.parseInt((String) guiOutput.receive());
                    ui.setNumPlayers(n);
                    numPlayers = n;
                    log.info("The number of players is now " + n);
                } else if (command.equals("authenticate")) {
                    // Authentication runs on its own thread so this loop still takes commands; a
                    // disconnect during it cancels the authentication.
                    startThread(new Runnable() {
                        public void run() {
                            authenticate();
                        }
                    });
                } else if (command.equals("start")) {
                    startThread(new Runnable() {
                        public void run() {
                            startMatch(0);
                        }
                    });
                } else if (command.equals("nextgame")) {
                    nextGame();
                } else if (command.equals("nextmatch")) {
                    // The finished match's rounds are persisted before startMatch changes
                    // currentMatch and resets persistedRound to 0. Otherwise its last rounds would
                    // never be written.
                    startThread(new Runnable() {
                        public void run() {
                            waitForControllers();
                            persistRounds();
                            startMatch(currentMatch + 1);
                        }
                    });
                } else if (command.equals("move update")) {
                    persistRounds();
                } else if (command.equals("abort_round")) {
                    for (int i = 0; i < serverControllers.size(); i++) {
                        ServerControl scon = (ServerControl) serverControllers.get(i);
                        if (scon.asyncMode)
                            scon.abortAsynchronousRound();
                        else
                            scon.abortRound(!abortingMatch);
                    }
                    log.info("The current round has been aborted");
                } else if (command.equals("abort_match")) {
                    abortingMatch = true;
                    for (int i = 0; i < serverControllers.size(); i++) {
                        final ServerControl scon = (ServerControl) serverControllers.get(i);
                        // off this thread: a controller holds its lock until its round ends
                        startThread(new Runnable() {
                            public void run() {
                                scon.abortMatch();
                            }
                        });
                    }
                    log.info("The current match is being aborted");
                } else if (command.equals("force_output")) {
                    // Writes at once, without waiting for the controllers or persisting the
                    // rounds.
                    writeOutput();
                } else if (command.equals("write_output")) {
                    waitForControllers();
                    persistRounds();
                    writeOutput();
                    disconnect(true);
                } else if (command.equals("disconnect")) {
                    disconnect(true);
                } else if (command.equals("reset pre_auth")) {
                    sendToAll(31);
                    waitForClientsToLeave();
                    // The clients have already been messaged, so disconnect(false) does not send
                    // them the kill message.
                    disconnect(false);
                    ui.disconnectUpdate();
                } else if (command.equals("reset post_auth")) {
                    sendToAll(32);
                    // The connections are kept; only the controllers are stopped, and the
                    // experiment returns to match 0.
                    abortControllers();
                    currentMatch = 0;
                    lastMatch = false;
                    ui.formClientData(false);
                } else if (command.equals("reauthenticate")) {
                    final int id = ((Integer) guiOutput.receive()).intValue();
                    startThread(new Runnable() {
                        public void run() {
                            reauthenticate(id);
                        }
                    });
                } else if (command.equals("send messages")) {
                    Vector ids = (Vector) guiOutput.receive();
                    String message = (String) guiOutput.receive();
                    for (int i = 0; i < ids.size(); i++)
                        com.sendMessage(((Integer) ids.get(i)).intValue(), new GameMessage(message, 2, -2));
                    log.info("Sent the message \"" + message + "\" to clients " + ids);
                } else {
                    log.warn("ServerAdmin has received an unknown command: " + command);
                }
            } catch (Exception e) {
                // A failing command is only logged. The loop goes on with the next command.
                log.error("ServerAdmin failed to carry out a command" + newline + e, e);
            }
        }
    }

    private void startThread(Runnable job) {
        new Thread(job).start();
    }

    /**
     * Takes a parsed parameters file: the matches, the class names of their plug-ins and the
     * least common multiple of their group sizes
     */
    private void loadParameters(File file, Parameters parameters) {
        paramsFile = file;
        params = parameters;
        matches = params.getMatches();
        // Starts at 1, the identity for lcm. For example, group sizes 2 and 3 give 6, so 6 or 12
        // players are accepted.
        int lcm = 1;
        for (int m = 0; m < matches.size(); m++) {
            Match match = (Match) matches.get(m);
            PluginDescriptor pd = params.getPluginDescriptor(m);
            match.setServerClassname(pd.getServerClassname());
            match.setClientClassname(pd.getGuiClassname());
            match.setManualMatcherClassname(pd.getMatchingClassname());
            match.setParameterVerifierClassname(pd.getParameterVerifierClassname());
            lcm = lcm(lcm, match.getGroupSize());
        }
        groupLCM = lcm;
        log.info("Loaded the parameters file " + file.getName() + " with " + matches.size()
                 + " matches; the number of players must be divisible by " + groupLCM);
    }

    /**
     * Uses Euclid's algorithm for the gcd, then divides before multiplying to keep the product
     * small. For example, lcm(4, 6): gcd 2, 4 / 2 * 6 = 12. A zero argument gives 0, and lcm(0, 0)
     * throws ArithmeticException.
     */
    static int lcm(int a, int b) {
        int x = a, y = b;
        while (y != 0) {
            int t = x % y;
            x = y;
            y = t;
        }
        return a / x * b;
    }

    private void authenticate() {
        try {
            auth = new MailServerAuthenticator(numPlayers);
            auth.initServer();
            serverConnected = true;
            authenticating = true;
            // This blocks until the authentication ends. While it runs, authenticating tells
            // disconnect to cancel it instead.
            boolean confirmed = auth.authenticate();
            authenticating = false;
            // An unconfirmed authentication leaves the server unconnected and with no
            // authenticator.
            if (!confirmed) {
                serverConnected = false;
                auth = null;
                return;
            }
            clients = auth.getClients();
            int n = auth.getNumClients();
            ui.setNumPlayers(n);
            numPlayers = n;
            com = auth.getCommunicator();
            ui.formClientData(false);
            // Started only after clients holds the authenticated clients, since the monitor sizes
            // its connected array from it.
            startMonitor();
            log.info("Authentication has finished with " + n + " clients");
        } catch (Exception e) {
            authenticating = false;
            log.error("Failed to authenticate the clients" + newline + e, e);
            ui.cancelAuthentication();
        }
    }

    /**
     * Groups the clients for match m, sends them the match's init request and starts one
     * ServerControl per group
     */
    private void startMatch(int m) {
        try {
            Match match = (Match) matches.get(m);
            serverControllers = new Vector();
            serverMap = new Hashtable();
            currentMatch = m;
            groupSize = match.getGroupSize();
            // The rounds of the previous match must already be persisted at this point;
            // persistRounds writes from this counter.
            persistedRound = 0;
            abortingMatch = false;
            ui.setMatcherLabel(m);

            // The flag brackets makeGroups so that a reauthentication during grouping goes to the
            // manual matcher. The catch block clears it if grouping throws.
            matching = true;
            // The previous match's groups are passed in, so matching types 99 and 100 can reuse
            // them.
            groups = makeGroups(match, groups);
            matching = false;
            for (int g = 0; g < groups.length; g++)
                for (int p = 0; p < groups[g].length; p++)
                    ((ClientData) clients.get(groups[g][p])).newMatch(p, groups[g], g,
                            match.getExchangeRate(), match.isPracticeMatch());

            for (int i = 0; i < clients.size(); i++)
                com.sendRequest(i, buildInitRequest(match, (ClientData) clients.get(i)));
            ui.formClientData(true);
            // set after the window's finish count is reset for this match
            lastMatch = m >= matches.size() - 1;

            // Each controller is loaded by class name; the class needs a public no-argument
            // constructor and must extend ServerControl.
            for (int g = 0; g < groups.length; g++) {
                ServerControl scon = (ServerControl) Class.forName(match.getServerClassname()).newInstance();
                scon.setControlNumber(g);
                scon.initControl(groups[g]);
                scon.initialize();
                // a match of one round ends after its first round
                if (match.getNumRounds() == 1)
                    scon.endMatch();
                serverControllers.add(scon);
                serverMap.put(new Integer(g), scon);
            }
            // Threads are started only after every controller is created and registered, so a
            // failure while creating one leaves none of this match running.
            for (int g = 0; g < serverControllers.size(); g++)
                new Thread((ServerControl) serverControllers.get(g)).start();

            if (match.getRoundAdvancement() == 1)
                ui.setMatchIndependentLabel(m);
            else
                ui.setMatchRoundLabel(m, 0);
            log.info("Match " + m + " (" + match.getGameType() + ") has started with " + groups.length + " groups");
        } catch (Exception e) {
            matching = false;
            log.error("Failed to start match " + m + newline + e, e);
        }
    }

    /**
     * Builds the groups of a match by its matching type
     * @param previous the groups of the previous match, or null
     * @return groups[group][partner number] = client id
     */
    int[][] makeGroups(Match match, int[][] previous) throws Exception {
        int type = match.getMatchingType();
        int[][] result = null;
        // A "continue" match (99) after a manual matching (97 or 101) continues that manual
        // matching.
        if (type == 99 && activeMatchingType == 97 || type == 99 && activeMatchingType == 101) {
            result = manualMatcher.continueManualMatching();
        } else if (type == 99 && matchings != null) {
            // the next matching of the scheme in force; a random scheme draws again
            if (matchings.getMatchingAlgorithm() == MatchingAlgorithm.RANDOM) {
                result = toGroups(matchings.randomnizeOnce());
            } else {
                // Steps through the scheme's groupings and wraps around. With 3 groupings, the
                // node goes 1, 2, 0, 1.
                matchingNode = (matchingNode + 1) % matchings.getGroupings().size();
                result = toGroups(matchings.getGroupingListAt(matchingNode));
            }
        } else if (type == 99 || type == 100) {
            // With no scheme in force, 99 and 100 keep the previous groups; on the first match
            // these are null and the fallback below applies.
            result = previous;
        } else if (type == 97 || type == 101) {
            if (type == 97)
                manualMatcher = new ParameterMatcher();
            else
                manualMatcher = (ManualMatcher) Class.forName(match.getManualMatcherClassname()).newInstance();
            manualMatcher.initialize();
            result = manualMatcher.manualMatching();
            // Clearing the scheme makes a later 99 continue the manual matching.
            matchings = null;
            activeMatchingType = type;
        } else {
            // zipper and random with roles: one type per partner number
            if (type == 1)
                matchings = new MatchingService(numPlayers, groupSize, MatchingAlgorithm.ZIPPER);
            else if (type == 96 && groupSize > 1)
                matchings = new MatchingService(numPlayers, groupSize, MatchingAlgorithm.RANDOM);
            else if (type == 2 || type == 96)
                matchings = new MatchingService(numPlayers, groupSize);
            else if (type == 3)
                matchings = new MatchingService(numPlayers, 1, MatchingAlgorithm.ROUND_ROBIN);
            else if (type == 98)
                matchings = new MatchingService(match.getMatchFile());
            matchingNode = 0;
            if (matchings.getGroupings() != null && matchings.getGroupings().size() > 0)
                result = toGroups(matchings.getGroupingListAt(0));
            manualMatcher = null;
            activeMatchingType = type;
        }
        // The fallback also applies when the first group has the wrong size. For example, 6
        // players in groups of 2 give {0,1}, {2,3}, {4,5}. With 7 players, client 6 is in no
        // group.
        if (result == null || result.length == 0 || result[0].length != groupSize) {
            // no groups from the scheme: consecutive client ids
            log.warn("Match " + currentMatch + " got no groups of size " + groupSize + " from its matching - grouping the clients in order");
            result = new int[numPlayers / groupSize][groupSize];
            for (int i = 0; i < result.length * groupSize; i++)
                result[i / groupSize][i % groupSize] = i;
        }
        return result;
    }

    /**
     * Turns a matching of 1-based player ids into groups of client ids
     */
    private int[][] toGroups(GroupingList list) {
        int[][] result = new int[list.getNumberOfGroups()][];
        for (int g = 0; g < result.length; g++) {
            int[] players = list.getGroup(g);
            result[g] = new int[players.length];
            for (int p = 0; p < players.length; p++)
                result[g][p] = players[p] - 1;
        }
        return result;
    }

    /**
     * The type 0 request that starts a match on a client: the reauthentication request, with the
     * match's own preserve setting
     */
    private Request buildInitRequest(Match match, ClientData cdata) throws Exception {
        Request req = ServerControl.buildReauthRequest(match, cdata);
        req.getRequestPacket().getSystemInfo().addBooleanInfo("preserve", match.getPreserve());
        return req;
    }

    /**
     * Lets every group play its next round once the updates and questions stored in the last
     * round are sent, each group on a thread of its own, as sending questions waits for that
     * group's answers; before a group's last round its match is told to end after that round
     */
    private void nextGame() {
        for (int i = 0; i < serverControllers.size(); i++) {
            final ServerControl scon = (ServerControl) serverControllers.get(i);
            // roundNum is 0-based and the next round is roundNum + 1. With maxRounds 5 and
            // roundNum 3, round 4 is the last, so the match is told to end after it. No limit is
            // applied when maxRounds is 0 or less.
            if (scon.maxRounds > 0 && scon.roundNum + 2 >= scon.maxRounds)
                scon.endMatch();
            startThread(new Runnable() {
                public void run() {
                    scon.sendAllGameUpdates();
                    scon.nextGame();
                }
            });
            // The label follows the first controller's round only.
            if (i == 0)
                ui.setMatchRoundLabel(currentMatch, scon.roundNum + 1);
        }
    }

    /**
     * Waits (a while at most) until the controllers of the current match have finished
     */
    private void waitForControllers() {
        try {
            // 200 checks 50 ms apart give at most 10 seconds. After that, the caller goes on even
            // with controllers still active.
            for (int t = 0; t < 200; t++) {
                boolean active = false;
                for (int i = 0; i < serverControllers.size(); i++)
                    if (((ServerControl) serverControllers.get(i)).isActive())
                        active = true;
                if (!active)
                    return;
                Thread.sleep(50);
            }
            log.warn("The controllers of match " + currentMatch + " have not finished - going on");
        } catch (InterruptedException e) {
            log.error("Interrupted while waiting for the match to finish", e);
        }
    }

    /**
     * Writes the finished rounds of the current match that are not in the persistence file yet.
     * Until its last round is complete, a round of a match is written once the next has begun:
     * the answers to its post-round questions come in when the next round is let go.
     */
    private void persistRounds() {
        if (persistWriter == null || clients.size() == 0 || serverControllers.size() == 0)
            return;
        // The round count is taken from client 0. persistedRound only grows within a match, so
        // each round is written once.
        int played = ((ClientData) clients.get(0)).getNumRounds(currentMatch);
        if (!((ServerControl) serverControllers.get(0)).lastRoundComplete)
            played--;
        for (; persistedRound < played; persistedRound++)
            persistWriter.writeState(currentMatch, persistedRound);
    }

    private void writeOutput() {
        if (outputFile == null || params == null) {
            log.error("No output file or parameters have been set - no output written");
            return;
        }
        new OutputWriter(outputFile).writeOutput();
    }

    private void reauthenticate(int id) {
        try {
            // Nothing happens without an authenticator or when the authenticator refuses the
            // client; the buttons are re-enabled either way.
            if (auth != null && auth.reauthenticate(id)) {
                if (matching && manualMatcher != null) {
                    manualMatcher.reauthenticate(id);
                } else if (serverControllers.size() > 0) {
                    // Outside grouping, the client is handed to the controller of its group in
                    // this match, looked up in serverMap by group id.
                    int group = ((ClientData) clients.get(id)).getGroupId(currentMatch);
                    ((ServerControl) serverMap.get(new Integer(group))).reauthenticate(id);
                }
                // Marking the client connected again makes the monitor check it again.
                connected[id] = true;
                ui.setConnected(id);
                log.info("Client " + id + " has been reauthenticated");
            }
        } catch (Exception e) {
            log.error("Failed to reauthenticate client " + id + newline + e, e);
        }
        // after the label change that setConnected has handed to the event thread
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                ui.enableReauthenticateButtons();
            }
        });
    }

    /**
     * Watches the connections of the clients and marks a client disconnected in the server window
     * once it stops answering; reauthenticating marks it connected again
     */
    private void startMonitor() {
        connected = new boolean[clients.size()];
        for (int i = 0; i < connected.length; i++)
            connected[i] = true;
        monitor = new Thread(new Runnable() {
            public void run() {
                // The loop ends when disconnect replaces the monitor field or clears com. Being a
                // daemon, the thread does not keep the JVM alive.
                while (monitor == Thread.currentThread() && com != null) {
                    for (int i = 0; i < connected.length && com != null; i++) {
                        if (connected[i] && !com.checkConnection(i)) {
                            connected[i] = false;
                            ui.setDisconnected(i);
                            log.warn("Client " + i + " has lost its connection");
                        }
                    }
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        });
        monitor.setDaemon(true);
        monitor.start();
    }

    private void sendToAll(int type) {
        if (com == null)
            return;
        // A failed send to one client is logged, and the remaining clients are still sent the
        // message.
        for (int i = 0; i < clients.size(); i++) {
            try {
                com.sendMessage(i, new GameMessage(null, type, -1));
            } catch (Exception e) {
                log.error("Failed to send a message of type " + type + " to client " + i + newline + e);
            }
        }
    }

    /**
     * Waits (a while at most) until no client answers pings any more: a client shutting down
     * still needs the server's mailboxes until then
     */
    private void waitForClientsToLeave() {
        try {
            // 50 checks 100 ms apart give at most 5 seconds. The loop also stops once com is
            // cleared.
            for (int t = 0; t < 50 && com != null; t++) {
                boolean left = true;
                for (int i = 0; i < clients.size(); i++)
                    if (com.checkConnection(i))
                        left = false;
                if (left)
                    return;
                Thread.sleep(100);
            }
        } catch (InterruptedException e) {
            log.error("Interrupted while waiting for the clients to shut down", e);
        }
    }

    private void abortControllers() {
        for (int i = 0; i < serverControllers.size(); i++) {
            ServerControl scon = (ServerControl) serverControllers.get(i);
            // Only controllers still active are told to abort.
            if (scon.isActive())
                scon.abortMatch();
        }
        // they finish their match while the mailboxes are still open
        waitForControllers();
        serverControllers = new Vector();
        serverMap = new Hashtable();
    }

    /**
     * Ends the experiment: stops the matches, tells the clients to shut down (kill) and closes
     * the server's mailboxes. The parameters are kept.
     */
    private void disconnect(boolean kill) {
        // During authentication a disconnect only cancels it; the rest of the state is left as it
        // is.
        if (authenticating) {
            auth.cancelAuthentication();
            return;
        }
        abortControllers();
        // clients of an integrated test run in this JVM, which the kill would end
        if (kill && !integratedTest) {
            sendToAll(30);
            waitForClientsToLeave();
        }
        // The monitor thread sees the changed field and stops within one 2-second pause.
        monitor = null;
        if (auth != null)
            auth.shutdown();
        auth = null;
        com = null;
        clients = new Vector();
        serverConnected = false;
        currentMatch = 0;
        lastMatch = false;
        manualMatcher = null;
        matchings = null;
        groups = null;
        // The output file must be chosen again after a disconnect, whereas the parameters stay
        // loaded.
        outputFile = null;
        log.info("The server has disconnected");
    }

    private static Category log = Category.getInstance(ServerAdmin.class);
}
