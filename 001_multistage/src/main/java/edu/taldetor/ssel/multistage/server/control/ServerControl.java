/*
 * Runs one group's match on its own thread, round after round, and talks to the group's clients
 * through com. run() calls the subclass's runSequence() once per round. That method uses the
 * protected helpers here to ask players for moves, record payoffs and output, show dialogs and ask
 * questions, with each player addressed by partner index, the position of its ID in players.
 * Per-player state is kept so a reconnecting client can be sent its requests and open dialogs
 * again: the ClientData, two ClientUpdate banks that swap every round, the last request and the
 * stored reauthentication messages. initControl must run before run() or any helper, because it
 * builds the arrays they index.
 */
package edu.taldetor.ssel.multistage.server.control;

import edu.taldetor.ssel.multistage.server.data.Match;
import edu.taldetor.ssel.multistage.shared.data.ChoiceQuestion;
import edu.taldetor.ssel.multistage.shared.data.ClientData;
import edu.taldetor.ssel.multistage.shared.data.ClientUpdate;
import edu.taldetor.ssel.multistage.shared.data.DropdownQuestion;
import edu.taldetor.ssel.multistage.shared.data.EssayQuestion;
import edu.taldetor.ssel.multistage.shared.data.Information;
import edu.taldetor.ssel.multistage.shared.data.InstructionQuestion;
import edu.taldetor.ssel.multistage.shared.data.MatchHistory;
import edu.taldetor.ssel.multistage.shared.data.Question;
import edu.taldetor.ssel.multistage.shared.data.SliderQuestion;
import edu.taldetor.ssel.multistage.shared.data.TextQuestion;
import edu.taldetor.ssel.multistage.shared.interfaces.BarGraphUpdate;
import edu.taldetor.ssel.multistage.shared.interfaces.StatPanelUpdate;
import edu.taldetor.ssel.multistage.shared.network.GameMessage;
import edu.taldetor.ssel.multistage.shared.network.GameRequest;
import edu.taldetor.ssel.multistage.shared.network.MSConstants;
import edu.taldetor.ssel.multistage.shared.network.Message;
import edu.taldetor.ssel.multistage.shared.network.MessagePacket;
import edu.taldetor.ssel.multistage.shared.network.Request;
import edu.taldetor.ssel.multistage.shared.network.RequestPacket;

import java.awt.Color;
import java.util.Hashtable;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.apache.log4j.Category;

/**
 * This class is the thread control unit for running a parcel of the server game
 * that relies on interaction between players. Classes are implemented that
 * inherit this main skeleton class to produce the actual code that is run for
 * each particular type of interaction. The delegation of duties is the
 * following: This class directly manages the interaction with clients and
 * maintains information about the client and match information. Using this
 * information (and calling specialized algorithms of its own) the user-defined
 * control flow written in the public initialize() and runSequence() methods
 * takes over to complete the match.
 */

public abstract class ServerControl extends ServerVariables implements MSConstants, Runnable {

    /*****************************************************************************
     * Constructors ************************
     ****************************************************************************/

    /**
     * Default Constructor
     */

    public ServerControl() {
        // Sets the flags run() loops on; roundNum starts at -1 so the first increment in run()
        // gives round 0. The per-player arrays stay null until initControl.
        completionMessage = "";
        reauthMessages = new Hashtable<Integer, Hashtable>();
        endMatch = false;
        lastRoundComplete = false;
        abortingMatch = false;
        active = true;
        roundNum = -1;
    }

    /*****************************************************************************
     * Default override method ************************
     ****************************************************************************/

    /**
     * Processes all rounds in a match In each iteration of the main while
     * loop, this thread starts a runSequence() and waits to be notified when to
     * advance to the next round. This class is the process controller thread
     * for the server which invokes and times the user-defined runSequence
     * method which employs other algorithms defined in this class to polls
     * users for data.
     */

    public synchronized void run() {
        // The method holds this object's monitor for the whole match except inside wait(), so the
        // synchronized nextGame and abortMatch can only enter while run() is waiting between
        // rounds or after it returns.
        try {
            while (!lastRoundComplete) {
                // Incremented first so every helper called from runSequence, such as addPayoff or
                // addOutput, records against the round now being played.
                roundNum++;
                cproc.newRound();
                // Gives each player a fresh ClientUpdate for this round; the other bank,
                // readyUpdates, still holds what was gathered in the previous round and goes out
                // with this round's requests.
                resetClientUpdates();
                moveToNextGame = false; // the client will move on only when
                // server indicates
                log.info("Current round for clients " + arrayToNames(players) + " is " + roundNum);

                // setNumRounds receives the count of rounds played including this one, e.g.
                // roundNum 2 records 3. requestSent is cleared so processAbortedRound can tell
                // which players were never sent a request this round.
                for (int i = 0; i < players.length; i++) {
                    clientData[i].setNumRounds(currentMatch, roundNum + 1);
                    ui.updateClientStatus(players[i], "Waiting for Partners");
                    requestSent[i] = false;
                }

                try {
                    // An AbortRoundException from any helper ends runSequence early and routes the
                    // round to processAbortedRound, marking it ROUND_ABORTED instead of ROUND_OK.
                    // Any other exception escapes to the outer catch, which ends run() without
                    // calling finishMatch.
                    runSequence();
                    setRoundStatus(roundNum, MatchHistory.ROUND_OK);
                } catch (AbortRoundException e) {
                    processAbortedRound(e);
                    setRoundStatus(roundNum, MatchHistory.ROUND_ABORTED);
                }

                for (int i = 0; i < players.length; i++)
                    ui.updateClientInfo(players[i]);

                // timed round advancement: send the post-round updates and
                // wait for the game delay
                if (roundAdvancement == 1) {
                    // In timed mode the final round is found by index alone: with maxRounds 5 the
                    // match ends after roundNum 4. Setting endMatch here makes the loop stop after
                    // this pass.
                    if (roundNum == maxRounds - 1) {
                        endMatch = true;
                        log.info("This is the final round for group " + groupNumber + " in match " + currentMatch);
                    }

                    // Post-round updates, stored dialogs and stored questions go out first, and
                    // the dialogs and questions block until each addressed client answers; only
                    // then does the gameDelay pause (in milliseconds) begin.
                    sendAllGameUpdates();
                    wait(gameDelay);
                }

                // Once endMatch is set, by the timed check above, by endMatch() or by
                // abortMatch(), this is the last pass of the loop.
                if (endMatch) // don't make threads go to ready state
                    lastRoundComplete = true;

                if (!endMatch) {
                    for (int i = 0; i < players.length; i++) {
                        // Tells the client the round count it will have after the next round:
                        // after roundNum 2 the update carries 4. This bank becomes readyUpdates
                        // after the swap below and so rides on the next round's request.
                        clientUpdates[i].setNumRounds(roundNum + 2);
                        if (roundAdvancement == 0) // manual round advancement
                            ui.setReadyForNextGame(players[i]);
                    }

                }

                // Only the array references swap. This round's collected updates become
                // readyUpdates for sendRequest, and the old ready bank becomes clientUpdates,
                // which resetClientUpdates refills at the top of the next pass.
                swapUpdateBank();

                // in manual advancement mode wait for nextGame()
                while (!moveToNextGame && !endMatch && roundAdvancement == 0) {
                    // The loop re-checks the flags after each wakeup, so it leaves only once
                    // nextGame has set moveToNextGame or endMatch has become true; in manual mode
                    // nextGame and abortMatch notifyAll to end this wait.
                    wait();
                }

            } // while !lastRound Complete
            // finishMatch runs once after the last round; active is cleared only after it, so
            // isActive() turns false only when the match ended through this path.
            finishMatch();

            log.info("Players " + arrayToNames(players) + " have finished the match.  Server Controller has been destroyed");
            active = false;
        } catch (Exception e) {
            log.error("Failed to run the main game sequence in the ServerControl" + MSConstants.newline + e, e);
            e.printStackTrace();
        }
    }

    public synchronized void nextGame() {
        // Takes effect only when run() is waiting in manual mode; the flag is reset to false at
        // the start of every round, so a call made during a round has no lasting effect.
        moveToNextGame = true;
        notifyAll(); // become ready for the next round
    }

    public void endMatch() {
        // Only sets the flag, without notifying; run() reads it after the current round finishes,
        // so the match ends at the end of that round.
        endMatch = true;
    }

    /**
     * This aborts the clients at the termination of the current round
     */
    
    public synchronized void abortMatch() {
        // abortingMatch makes finishMatch skip the post-match questions and the finish
        // confirmations. If a pending response was broken off, the aborted round finishes through
        // run(), which then sees endMatch. Otherwise run() is waiting between rounds, so the
        // method marks the last round complete and wakes it.
        abortingMatch = true;
        endMatch();

        // abort a round in progress in case they are waiting for the
        // server to finish the round
        if (abortRound(false))
            return;

        lastRoundComplete = true;
        notifyAll();
    }

    /**
     * This aborts an asynchronous round that is currently waiting or
     * processing a round
     */
    
    public void abortAsynchronousRound() {
        // Acts only while askAsynchronous is running, since asyncMode is set there and cleared by
        // askPlayer, askAllPlayers and the end of askAsynchronous.
        if (asyncMode && mproc != null)
            mproc.abortRound();
    }

    /**
     * This aborts a round as soon as it has finished reading data from all
     * clients. It treats this awakening as a break from the usual data wait
     * mechanism -- In this case treating it as a normal round.
     * 
     * @param displayMessage
     *                whether the abort message is displayed to the clients
     * @return true if a pending response was aborted
     */
    
    public boolean abortRound(boolean displayMessage) {
        try {
            // Every ResponseControl is asked to abort even after one has reported true; entries
            // stay null for players that have not yet been waited on, and any exception is logged
            // and reported as false.
            boolean aborted = false;

            for (int i = 0; i < rcons.length; i++)
                if (rcons[i] != null && rcons[i].abortRound(displayMessage))
                    aborted = true;

            return aborted;
        } catch (Exception e) {
            log.error("Failed to manually abort the round with a SERVER_INITIATED_ABORT", e);
            return false;
        }
    }

    /*****************************************************************************
     * User-programmable methods (interface for others)
     * ************************
     ****************************************************************************/

    /**
     * Resends the init request, the partner's last request and the stored
     * messages to a reauthenticating client.
     */
    
    public void reauthenticate(int playerNum) {
        try {
            // playerNum is a player ID that is turned into a partner index; an ID outside this
            // group gives -1, and the array access that follows throws, so the failure is only
            // logged. The client first gets the init request built from the match settings, then
            // the last stored request (unless its type is 5), then every stored dialog, question
            // or label message.
            Match match = (Match) matches.get(currentMatch);
            int partnerNum = getPartnerNum(playerNum);
            Request req = lastRequests[partnerNum];
            ClientData cdata = clientData[partnerNum];
            Request iReq = buildReauthRequest(match, cdata);

            com.sendRequest(playerNum, iReq);

            if (req.getType() != 5)
                com.sendRequest(playerNum, req);

            sendReauthMessages(partnerNum);
            // force the client to continue processing the asynchronous
            // round - this option is not desired in other circs
            if (asyncMode) {
                Message mes = new GameMessage(null, 27, -2);
                com.sendMessage(playerNum, mes);
            }

            log.info("Sent init game requests and last game request to reauthenticating client");
        } catch (Exception e) {
            log.error("Failed to resent the init game request to client " + playerNum + " in reauthentication" + newline + e, e);
        }
    }

    /**
     * Every per-player array is sized from players.length, so partner index i always refers to
     * players[i] and clientData[i]. The match settings are read for currentMatch, which must
     * already be set.
     */
    public void initControl(int[] players) {
        this.players = players;
        clientData = new ClientData[players.length];
        updateBank = new ClientUpdate[2][players.length];
        gameUpdates = new Object[players.length];
        rcons = new ResponseControl[players.length];
        match = (Match) params.getMatches().get(currentMatch);
        rand = ServerVariables.rand;
        // run() treats 1 as timed advancement with a gameDelay pause and 0 as manual advancement
        // that waits for nextGame().
        roundAdvancement = match.getRoundAdvancement();

        maxRounds = match.getNumRounds();
        // clients is looked up by player ID, so clientData[i] is the record of players[i].
        for (int i = 0; i < clientData.length; i++)
            clientData[i] = (ClientData) clients.get(players[i]);
        lastRequests = new Request[players.length];
        sendFullRequest = new boolean[players.length];
        requestSent = new boolean[players.length];
        // The exchange rate is read from the first player's data only.
        exchangeRate = clientData[0].getExchangeRate(currentMatch);
        primaryControl = false;

        // set up chat
        cproc = new ChatProcessor(this, players, clientData);
        cproc.activateReceivers();
        Thread chatProcessor = new Thread(cproc);
        chatProcessor.start();

        // set update banks
        clientUpdates = updateBank[0];
        readyUpdates = updateBank[1];
        resetClientUpdates();
        resetReadyUpdates();

        // In match 0 each player is flagged to receive its full ClientData with its first request.
        // In later matches installMatchUpdates is called instead; it loads match info into every
        // player's ready update, so it runs once per loop pass over the whole group.
        for (int i = 0; i < players.length; i++) {
            if (currentMatch == 0)
                sendFullRequest[i] = true;
            else
                installMatchUpdates();
            requestSent[i] = false;
            // Only the group holding player ID 0 sets primaryControl, and only that group's
            // countdown timer pushes the time left to the ui.
            if (players[i] == 0) // the group with player 0 reports the countdown
                primaryControl = true;
        }
    }

    public void setControlNumber(int controlNumber) {
        // groupNumber keys the general outputs stored on the Match by addOutput and
        // addMatchOutput, and it names the group in log lines.
        groupNumber = controlNumber;
    }

    /**
     * Delivers what the post-round helpers stored: per-player updates from sendUpdatePostRound,
     * the dialog from displayMessagePostRound and the questions from questionSubjectsPostRound.
     * Each slot is nulled after use, so a second call sends nothing again. The dialog and question
     * parts block until every addressed client replies.
     */
    public void sendAllGameUpdates() {
        for (int i = 0; i < gameUpdates.length; i++) {
            if (gameUpdates[i] != null) {
                sendImmediateGameUpdate(i, gameUpdates[i]);
                gameUpdates[i] = null; // dispose it
            }
        }

        if (roundInfoStore != null) {
            // roundInfoStore is laid out as [title, messages, buttonText], as built by
            // displayMessagePostRound.
            displayMessage((String) roundInfoStore[0], (Object[]) roundInfoStore[1], (String) roundInfoStore[2]);
            roundInfoStore = null; // dispose it
        }

        if (postRoundQuestions != null) {
            // postRoundQuestions is laid out as [questions, Integer timeLimit, title, button]; the
            // answers returned are dropped here, but questionSubjects has already written them as
            // output through outputSurveyAnswers.
            questionSubjects((Vector[][]) postRoundQuestions[0], ((Integer) postRoundQuestions[1]).intValue(), (String) postRoundQuestions[2],
                            (String) postRoundQuestions[3]);
            postRoundQuestions = null; // dispose it
        }

        log.debug("Server controller has sent post game updates to all clients");
    }

    /*****************************************************************************
     * User implemented Methods (on server)
     * ************************************
     ****************************************************************************/

    /**
     * This method is called when server is constructing the objects. Anything
     * that needs to be set up is to be instantiated within this method.
     */
    
    public abstract void initialize();

    /**
     * Override to react to chat messages; does nothing by default.
     */
    
    public void respondToChat(int partnerNum, String messageText, int messageId) {
    }

    /**
     * The subclass's round body, called once per round by run(); an AbortRoundException thrown
     * from it or from any helper aborts the round, which is then recorded with a zero payoff for
     * each player.
     */
    public abstract void runSequence() throws AbortRoundException;

    /*****************************************************************************
     * Protected Communication Methods
     * ********************************
     ****************************************************************************/
    
    public void terminateAsyncEarly() throws AbortRoundException {
        // Cancels both timers and posts the same type 19 packet that the expiry timer in
        // initMessageProcessor posts, so processRound sees the round as expired early. If no
        // asynchronous round has been started, mproc is null and the resulting failure becomes an
        // AbortRoundException.
        try {
            if (elapseTimer != null)
                elapseTimer.cancel(); // destroy the round timer thread
            if (countdownTimer != null)
                countdownTimer.cancel(); // destroy the countdown timer
            MessagePacket elapsed = new MessagePacket(null, 19, -2);
            mproc.addMessage(elapsed);
        } catch (Exception e) {
            log.error("Failed to terminate an asynchronous round early" + newline + e, e);
            throw new AbortRoundException();
        }
    }

    /**
     * This is called by a user-defined runSequence method which asks the client
     * for input and sends and the client responds.
     * 
     * @return the response received from the client
     */
    
    protected Information askPlayer(int partnerNum) throws AbortRoundException {
        // Sends a request without game info and waits for that one player's answer.
        return askPlayer(partnerNum, (Information) null);
    }

    /**
     * This is called by a user-defined runSequence method which asks the client
     * for input waits for the response to return-->defined by sending the
     * request info
     * 
     * @return the response received from the client
     */
    
    protected Information askPlayer(int partnerNum, Information info) throws AbortRoundException {
        // Clears asyncMode so an abort does not touch the message processor, then blocks until
        // this player's response arrives. An abort passes unchanged; any other failure becomes an
        // AbortRoundException.
        try {
            asyncMode = false;
            // The partner index is turned into a player ID because sendRequest and getResponse
            // take IDs; getResponse blocks on a ResponseControl thread until this player replies.
            int playerNum = players[partnerNum];
            if (info != null)
                sendRequest(playerNum, info);
            else
                sendRequest(playerNum);
            RequestPacket res = getResponse(playerNum);
            return res.getGameInfo();
        } catch (AbortRoundException e) {
            throw e;
        } catch (Exception e) {
            log.error("Failed in sending request/getting response with player " + players[partnerNum] + MSConstants.newline + e, e);
            throw new AbortRoundException();
        }
    }

    /**
     * This is called by a user-defined runSequence method which asks the client
     * for input waits for the response to be returned asynchronously of other
     * clients (that is, eventually, all clients reply) -->defined by sending
     * the request info
     * 
     * @return the responses received from the client
     */
    
    protected Information[] askAsynchronous(Information[] info, long time) throws AbortRoundException {
        // time is in milliseconds; any value of 0 or less never schedules the expiry packet, and
        // -1 is the no-limit default. Requests go to all players first, then the message processor
        // and timers start, then the subclass's processRound consumes messages. After that,
        // makeDummyMoves collects a response from each player one at a time before the processor
        // and timers are shut down.
        try {

            asyncMode = true;
            // The ui's asynchronous display is switched on only when a limit is given and
            // advancement is manual; the same test switches it off at the end.
            if (time >= 0 && roundAdvancement == 0)
                ui.activateAsyncMode();

            // info needs one entry per player in players order; a null entry sends a request
            // without game info.
            for (int i = 0; i < players.length; i++)
                sendRequest(players[i], info[i]);

            // init the messaging system
            initMessageProcessor(time);
            initCountDown(time);

            // The moves come from processRound, not from the responses that makeDummyMoves waits
            // for, which are discarded.
            Information[] moves = processRound(mproc);
            makeDummyMoves();

            mproc.close();
            elapseTimer.cancel(); // destroy the round timer thread
            countdownTimer.cancel(); // destroy the count down timer

            // Loops over groupSize, so it relies on groupSize matching players.length; every
            // stored request is invalidated once the round's moves are in.
            for (int i = 0; i < groupSize; i++)
                lastRequests[i].invalidate();

            if (time >= 0 && roundAdvancement == 0)
                ui.deactivateAsyncMode();
            asyncMode = false;
            return moves;

        } catch (AbortRoundException e) {
            throw e;
        } catch (Exception e) {
            log.error("Failed to start an asynchronous game sequence for game " + MSConstants.newline + e, e);
            throw new AbortRoundException();
        }
    }

    /**
     * Runs the asynchronous round with no time limit (-1).
     */
    protected Information[] askAsynchronous(Information[] info) throws AbortRoundException {
        return askAsynchronous(info, -1);
    }

    /**
     * Implemented by subclasses to run an asynchronous round using the
     * message processor.
     * 
     * @return the moves of the players indexed in order of players
     */
    
    protected abstract Information[] processRound(MessageProcessor msgProc) throws AbortRoundException;

    /**
     * Sends obj as a type 21 message with source -3; the other send helpers here use -2. A send
     * failure aborts the round.
     */
    protected void send(int partnerNum, Object obj) throws AbortRoundException {
        try {

            Message mes = new GameMessage(obj, 21, -3);
            com.sendMessage(players[partnerNum], mes);
        } catch (Exception e) {
            log
                            .error(
                                            "Failed to send a server asynchronous message to client partner num " + partnerNum
                                                            + newline + e, e);
            throw new AbortRoundException();
        }
    }

    /**
     * Caller chooses both the message type and the source; a failure aborts the round.
     */
    protected void sendMessage(int partnerNum, int source, int type, Object obj) throws AbortRoundException {
        try {
            Message mes = new GameMessage(obj, type, source);
            com.sendMessage(players[partnerNum], mes);
        } catch (Exception e) {
            log.error("Failed to send a general message to client partner num " + partnerNum + newline + e, e);
            throw new AbortRoundException();
        }
    }

    /**
     * All requests go out before any waiting starts, and getResponses then waits for every player
     * in parallel. moves[i] is players[i]'s game info, and a null info array sends every request
     * without game info.
     */
    protected Information[] askAllPlayers(Information[] info) throws AbortRoundException {
        try {
            asyncMode = false;
            for (int i = 0; i < players.length; i++)
                sendRequest(players[i], info == null ? null : info[i]);
            Vector responses = getResponses();

            Information[] moves = new Information[responses.size()];
            for (int i = 0; i < responses.size(); i++)
                moves[i] = ((RequestPacket) responses.get(i)).getGameInfo();
            return moves;

        } catch (AbortRoundException e) {
            throw e;
        } catch (Exception e) {
            log.error("Failed in sending request simulateously to all players in the Server Control", e);
            throw new AbortRoundException();
        }
    }

    protected Information[] askAllPlayers() throws AbortRoundException {
        return askAllPlayers((Information[]) null);
    }

    protected void addColumnData(int partnerNum, String column, String data, Color color) {
        ClientData cdata = clientData[partnerNum];
        // Column data enters the player's stored ClientData in every round. In every round it
        // also goes into the update delivered with the next request.
        cdata.addColumnData(currentMatch, roundNum, column, data, color);

        clientUpdates[partnerNum].addColumnData(currentMatch, column, data, color);
        log.debug("Added data " + data + " to column " + column + " for partner " + partnerNum);
    }

    protected void addColumnData(int partnerNum, String column, String data) {
        addColumnData(partnerNum, column, data, Color.black);
    }

    /**
     * The flag goes into both the stored ClientData and the pending update, so the client and its
     * stored history agree.
     */
    protected void setColumnVisible(int partnerNum, String column, boolean visible) {
        ClientData cdata = clientData[partnerNum];
        cdata.setColumnVisible(currentMatch, column, visible);
        clientUpdates[partnerNum].setColumnVisible(currentMatch, column, visible);
    }

    /**
     * Applies to every match from 0 through currentMatch, e.g. currentMatch 2 touches matches 0, 1
     * and 2, in both the stored data and the pending update.
     */
    protected void setColumnVisibleAllMatches(int partnerNum, String column, boolean visible) {
        ClientData cdata = clientData[partnerNum];
        for (int i = 0; i <= currentMatch; i++) {
            cdata.setColumnVisible(i, column, visible);
            clientUpdates[partnerNum].setColumnVisible(i, column, visible);
        }
    }

    protected void alterHistoryLabels(int partnerNum, String matchStr, String totalStr, String matchTotalStr, String practiceMatchStr, String normalMatchStr) {
        // Null labels become empty strings so the vector always has five entries in this fixed
        // order. The message is stored under "history_labels", replacing any earlier one for a
        // reconnect, and a send failure is only logged, not turned into an abort.
        try {
            if (matchStr == null)
                matchStr = "";
            if (totalStr == null)
                totalStr = "";
            if (matchTotalStr == null)
                matchTotalStr = "";
            if (practiceMatchStr == null)
                practiceMatchStr = "";
            if (normalMatchStr == null)
                normalMatchStr = "";

            Vector labels = new Vector();
            labels.add(matchStr);
            labels.add(totalStr);
            labels.add(matchTotalStr);
            labels.add(practiceMatchStr);
            labels.add(normalMatchStr);

            Message mes = new GameMessage(labels, 28, -2);
            storeReauthMessage(partnerNum, "history_labels", mes);
            com.sendMessage(players[partnerNum], mes);
        } catch (Exception e) {
            log.error("Failed to send an alter history labels message to partner " + partnerNum + newline + e, e);
        }
    }

    /**
     * The payoff is recorded for the current match and round in the player's history and set on
     * the update the client receives with its next request.
     */
    protected void addPayoff(int partnerNum, float payoff) {
        ClientData payoffClient = clientData[partnerNum];

        payoffClient.addPayoffToHistory(currentMatch, roundNum, payoff);
        clientUpdates[partnerNum].setPayoff(payoff);

        log
                        .debug("Payoff of " + payoff + " successfully added to client " + payoffClient.getName() + " (ID: "
                                        + players[partnerNum] + ")");
    }

    /**
     * payoffs is indexed by partner number and needs at least players.length entries.
     */
    protected void addPayoffs(float[] payoffs) {
        for (int i = 0; i < players.length; i++)
            addPayoff(i, payoffs[i]);
    }

    /**
     * Each player's total is the sum of its match payoffs over the listed matches, e.g. matches
     * {0, 2} with payoffs 3 and 5 give 8. That total then replaces all of the player's stored
     * payoffs through setSingularPayoffs.
     */
    protected float[] setPayoffToMatches(int[] matches) {
        float[] totalPayoff = new float[groupSize];
        for (int i = 0; i < matches.length; i++) {
            for (int j = 0; j < groupSize; j++)
                totalPayoff[j] += clientData[j].getMatchPayoff(matches[i]);
        }
        setSingularPayoffs(totalPayoff);
        return totalPayoff;
    }

    /**
     * Clearing every match first leaves the given amount as the only payoff on record, placed at
     * the current match and round by addPayoff.
     */
    protected void setSingularPayoffs(float[] singlePayoff) {
        for (int i = 0; i < groupSize; i++)
            clientData[i].clearAllPayoffs();
        addPayoffs(singlePayoff);
    }

    /**
     * Same as setSingularPayoffs but clears only the current match, so payoffs from earlier
     * matches are kept.
     */
    protected void setSingularMatchPayoff(float[] matchPayoff) {
        for (int i = 0; i < groupSize; i++)
            clientData[i].clearPayoffs(currentMatch);
        addPayoffs(matchPayoff);
    }

    /**
     * matches and rounds are parallel: rounds[i] lists round indices within matches[i]. For
     * example matches {0, 1} with rounds {[2], [0, 3]} sum round 2 of match 0 and rounds 0 and 3
     * of match 1 for each player. The sums then replace all stored payoffs.
     */
    protected float[] setPayoffToRounds(int[] matches, Vector[] rounds) {
        float[] totalPayoff = new float[groupSize];
        for (int i = 0; i < matches.length; i++) {
            Vector payoffRounds = rounds[i];
            for (int j = 0; j < groupSize; j++) {
                for (int m = 0; m < payoffRounds.size(); m++) {
                    int payoffRound = ((Integer) payoffRounds.get(m)).intValue();
                    totalPayoff[j] += clientData[j].getPayoff(matches[i], payoffRound);
                }
            }
        }
        setSingularPayoffs(totalPayoff);
        return totalPayoff;
    }

    /**
     * Wraps each round in a one-element Vector, so rounds[i] is the single round counted from
     * matches[i].
     */
    protected float[] setPayoffToRounds(int[] matches, int[] rounds) {
        Vector[] payoffRounds = new Vector[rounds.length];
        for (int i = 0; i < rounds.length; i++) {
            payoffRounds[i] = new Vector();
            payoffRounds[i].add(new Integer(rounds[i]));
        }
        return setPayoffToRounds(matches, payoffRounds);
    }

    /**
     * Sums the listed rounds of the current match only, then replaces just the current match's
     * payoffs with the sum.
     */
    protected float[] setPayoffToRounds(int[] rounds) {
        float[] totalPayoff = new float[groupSize];
        for (int i = 0; i < rounds.length; i++)
            for (int j = 0; j < clientData.length; j++)
                totalPayoff[j] += clientData[j].getPayoff(currentMatch, rounds[i]);
        setSingularMatchPayoff(totalPayoff);
        return totalPayoff;
    }

    /**
     * Makes the given round of the current match the match's only payoff.
     */
    protected float[] setPayoffsToRound(int round) {
        int[] rounds = new int[1];
        rounds[0] = round;
        return setPayoffToRounds(rounds);
    }

    /**
     * Uses the first player's round count for the match and the shared Random; the result lies in
     * 0 to rounds minus 1.
     */
    protected int getRandomRound(int match) {
        ClientData cdata = clientData[0];
        return rand.nextInt(cdata.getNumRounds(match));
    }

    /**
     * Counts rounds in matches 0 through currentMatch inclusive, read from the first player's
     * data.
     */
    protected int getNumTotalRounds() {
        ClientData cdata = clientData[0];
        int numRounds = 0;
        for (int i = 0; i <= currentMatch; i++)
            numRounds += cdata.getNumRounds(i);
        return numRounds;
    }

    /**
     * Sends the text as a type 2 message; a failure aborts the round.
     */
    protected void sendMessageString(int partnerNum, String message) throws AbortRoundException {
        try {
            Message mes = new GameMessage(message, 2, -2);
            com.sendMessage(players[partnerNum], mes);
        } catch (Exception e) {
            log.error("Failed to send a text message to client partner num " + partnerNum + newline + e, e);
            throw new AbortRoundException();
        }

    }

    /**
     * Sends the text as a type 3 message; unlike sendMessageString, a failure is only logged.
     */
    protected void updateStatus(int partnerNum, String message) {
        try {
            Message mes = new GameMessage(message, 3, -2);
            com.sendMessage(players[partnerNum], mes);
            log.debug("Status of player " + players[partnerNum] + " updated to " + message + " for client GUI display");
        } catch (Exception e) {
            log.error("Failed to send an update status message to partner num " + partnerNum + newline + e, e);
        }
    }

    /**
     * Sent at once as a type 5 message; sendUpdatePostRound holds the same kind of payload until
     * sendAllGameUpdates.
     */
    protected void sendImmediateGameUpdate(int partnerNum, Object message) {
        try {
            Message mes = new GameMessage(message, 5, -2);
            com.sendMessage(players[partnerNum], mes);
            log.debug("Sent a game specific request to player " + players[partnerNum] + " to be processed by client GUI");
        } catch (Exception e) {
            log.error("Failed to send an immediate game update to the clients" + newline + e, e);
        }
    }

    /**
     * Only one pending update per player is kept, so a second call in the same round replaces the
     * first before it is sent.
     */
    protected void sendUpdatePostRound(int partnerNum, Object message) {
        gameUpdates[partnerNum] = message;
        log.debug("Stored game specific request (update) with player " + players[partnerNum] + " and message: " + message);
    }

    /**
     * A missing or unparseable property yields FLOAT_NOT_FOUND (-32000), so a property really set
     * to -32000 reads the same as a missing one.
     */
    protected float getFloatProperty(String prop) {
        try {
            String str = getStringProperty(prop);
            if (str == null)
                return FLOAT_NOT_FOUND;
            else
                return Float.parseFloat(str);
        } catch (Exception e) {
            log.error("Failed to retrieve float match property " + prop + " in match " + currentMatch + newline + e, e);
            return FLOAT_NOT_FOUND;
        }
    }

    /**
     * The default replaces the sentinel, so a missing key and a bad number both give defaultFloat.
     */
    protected float getFloatProperty(String prop, float defaultFloat) {
        float value = getFloatProperty(prop);
        if (value == FLOAT_NOT_FOUND)
            value = defaultFloat;
        return value;
    }

    /**
     * A missing or unparseable property yields INT_NOT_FOUND (-32000); the question builder below
     * relies on this, e.g. a missing "correct" index becomes negative.
     */
    protected int getIntProperty(String prop) {
        try {
            String str = getStringProperty(prop);
            if (str == null)
                return INT_NOT_FOUND;
            else
                return Integer.parseInt(str);
        } catch (Exception e) {
            log.error("Failed to retrieve int match property " + prop + " in match " + currentMatch + newline + e, e);
            return INT_NOT_FOUND;
        }
    }

    /**
     * The default replaces the sentinel, so a missing key and a bad number both give defaultInt.
     */
    protected int getIntProperty(String prop, int defaultInt) {
        int value = getIntProperty(prop);
        if (value == INT_NOT_FOUND)
            value = defaultInt;
        return value;
    }

    protected boolean getBooleanProperty(String prop) {
        // A missing property reads as false.
        return getBooleanProperty(prop, false);
    }

    protected boolean getBooleanProperty(String prop, boolean defaultBool) {
        // Boolean.valueOf is true only for "true" in any case, so any other text present in the
        // file gives false rather than the default.
        try {
            String str = getStringProperty(prop);
            if (str == null)
                return defaultBool;
            else
                return Boolean.valueOf(str).booleanValue();
        } catch (Exception e) {
            log.error("Failed to retrieve boolean match property " + prop + " in match " + currentMatch + newline + e, e);
            return defaultBool;
        }
    }

    protected String getStringProperty(String prop) {
        try {
            // Properties are scoped by match: prop "rate" in match 1 is looked up as
            // "match.1.rate". The value is trimmed, and a missing key returns null.
            String fullstr = "match." + currentMatch + "." + prop;
            String val = props.getProperty(fullstr);

            if (val != null)
                val = val.trim();

            log.debug("Retrieved match " + currentMatch + " property " + prop + " = " + val);
            return val;
        } catch (Exception e) {
            log.error("Failed to retrieve string match property " + prop + " in match " + currentMatch + newline + e, e);
            return null;
        }
    }

    protected String getStringProperty(String prop, String defaultStr) {
        String value = getStringProperty(prop);
        if (value == null)
            value = defaultStr;
        return value;
    }

    /**
     * The default text also goes through parseString, so it may contain % tokens too.
     */
    protected String getStringPropertyParsed(String prop, String defaultStr) {
        String value = getStringProperty(prop);
        if (value == null)
            value = defaultStr;

        return parseString(value);
    }

    // parse a string looking for % escape characters
    protected String parseString(String orig, Hashtable varMap) {
        try {
            String prefix;
            String suffix;
            String prm;

            // final string has tokens (%) replaced by values from props file
            // unresolved tokens and escaped "\%" are kept with literal %
            String finalStr = orig;

            while (true) {
                String[] splitString = finalStr.split("%", 3);
                if (splitString.length <= 2)
                    break;

                prefix = splitString[0];
                prm = splitString[1];
                suffix = splitString[2];

                // "_temp_" marks a % that is kept if we can't find prop
                String replacement = getStringProperty(prm);

                // A value in varMap wins over the match property of the same name.
                if (varMap != null) {
                    Object hashrep = varMap.get(prm);
                    if (hashrep != null)
                        replacement = hashrep.toString();
                }

                if (replacement == null)
                    replacement = "_temp_" + prm + "_temp_";
                // A backslash before the opening % escapes the token: "a\%b%c" becomes
                // "a_temp_b%c" on the first pass, which has no further pair, and ends as "a%b%c".
                if (prefix.endsWith("\\")) {
                    prefix = prefix.substring(0, prefix.length() - 1);
                    replacement = "_temp_" + prm + "%";
                }

                // place prefix + value + suffix into the finalStr
                finalStr = prefix + replacement + suffix;
            }

            // change all _temp_ back into % characters
            finalStr = finalStr.replaceAll("_temp_", "%");
            log.debug("Parsed string " + orig + " on server-side into string " + finalStr);

            return finalStr;
        } catch (Exception e) {
            log.error("Failed to parse the string " + orig + " for variable substitutions. Returning un-parsed string"
                            + MSConstants.newline + e, e);
            return orig;
        }
    }

    protected String parseString(String orig) {
        return parseString(orig, null);
    }

    protected void addOutput(int partnerNum, String propName, String propValue) {
        // Stores the name/value pair in the player's ClientData for the current match and round; a
        // failure is only logged.
        try {
            ClientData cdata = clientData[partnerNum];
            String[] output = new String[2];
            output[0] = propName;
            output[1] = propValue;
            cdata.addRoundOutput(currentMatch, roundNum, output);
            log.debug("Added client-specific round output to player " + players[partnerNum] + " in match " + currentMatch + ": " + propName + " = "
                            + propValue);
        } catch (Exception e) {
            log.error("Failed to add client-specific round output to player " + players[partnerNum] + " in match " + currentMatch + ": " + propName
                            + " = " + propValue + newline + e);
        }
    }

    protected void addOutput(String propName, String propValue) {
        // Group-wide output is stored on the Match under groupNumber and the current round, not in
        // any player's data.
        try {
            String[] output = new String[2];
            output[0] = propName;
            output[1] = propValue;
            match.addRoundOutput(groupNumber, roundNum, output);

            log.debug("Added general round output in match " + currentMatch + ": " + propName + " = " + propValue);
        } catch (Exception e) {
            log.error("Failed to add general round output in match " + currentMatch + ": " + propName + " = " + propValue + newline + e, e);
        }
    }

    protected void addMatchOutput(int partnerNum, String propName, String propValue) {
        // Stored once per match in the player's ClientData, with no round attached.
        try {
            ClientData cdata = clientData[partnerNum];
            String[] output = new String[2];
            output[0] = propName;
            output[1] = propValue;
            cdata.addMatchOutput(currentMatch, output);

            log.debug("Added client-specific match output to player " + players[partnerNum] + " in match " + currentMatch + ": " + propName + " = "
                            + propValue);
        } catch (Exception e) {
            log.error("Failed to add client-specific match output to player " + players[partnerNum] + " in match " + currentMatch + ": " + propName
                            + " = " + propValue + newline + e);
        }
    }

    protected void addMatchOutput(String propName, String propValue) {
        // Stored on the Match under groupNumber for the whole match.
        try {
            String[] output = new String[2];
            output[0] = propName;
            output[1] = propValue;
            match.addMatchOutput(groupNumber, output);

            log.debug("Added general match output in match " + currentMatch + ": " + propName + " = " + propValue);
        } catch (Exception e) {
            log.error("Failed to add general match output in match " + currentMatch + ": " + propName + " = " + propValue + newline + e, e);
        }
    }

    protected void displayMessagePostRound(String title, Object[] messages, String buttonText) {
        // Only one post-round dialog is kept; a later call replaces it before sendAllGameUpdates
        // shows it.
        Object[] storage = { title, messages, buttonText };
        roundInfoStore = storage;

        log.debug("Stored round info messages for to display post-round");
    }

    protected void displayMessagePostRound(Object[] messages) {
        // Uses the "Results" title and "OK" button.
        displayMessagePostRound("Results", messages, "OK");
    }

    protected void displayUniversalMessage(String message) {
        displayUniversalMessage("Results", message, "OK");
    }

    protected void displayUniversalMessage(String title, String message) {
        displayUniversalMessage(title, message, "OK");
    }

    protected void displayUniversalMessage(String title, String message, String buttonText) {
        // Gives every group member the same text and shows it blocking, through displayMessage.
        Object[] messages = new Object[groupSize];
        for (int i = 0; i < messages.length; i++)
            messages[i] = message;
        displayMessage(title, messages, buttonText);
    }

    protected void displayMessage(String title, Object[] messages) {
        displayMessage(title, messages, "OK");
    }

    protected void displayMessage(Object[] messages) {
        displayMessage("Results", messages, "OK");
    }

    /**
     * messages must have exactly groupSize entries, or nothing is sent; a null entry skips that
     * player, with no dialog and no wait. All dialogs go out first, then the method waits for each
     * player in turn, so it returns only after every addressed client has acknowledged.
     */
    protected void displayMessage(String title, Object[] messages, String buttonText) {
        try {
            Vector nullList = new Vector();
            Message rmes;
            if (messages.length != groupSize) {
                log.warn("Aborted sending round info messages - the number of messages did nto equal the group size");
                return;
            } else {
                for (int i = 0; i < groupSize; i++) {
                    if (messages[i] == null)
                        nullList.add(new Integer(i));
                    else {
                        Object[] info = { title, messages[i], buttonText };
                        rmes = new GameMessage(info, 20, -2);
                        // Stored under "round_info" so a client that reconnects before
                        // acknowledging sees the dialog again; the acknowledgement below removes
                        // it.
                        storeReauthMessage(i, "round_info", rmes);
                        com.sendMessage(players[i], rmes);
                        ui.updateClientStatus(players[i], "Confirming Message");
                    }
                }

                for (int i = 0; i < groupSize; i++) {
                    // Messages other than the acknowledgement are passed back through
                    // sendInternalMessage instead of being lost, and the loop keeps reading until
                    // the acknowledgement arrives.
                    while (!nullList.contains(new Integer(i))) {
                        MessagePacket mes = com.getMessage(players[i]);
                        if (mes.getType() == 24) { // round info acknowledged
                            removeReauthMessage(i, "round_info");
                            ui.updateClientStatus(players[i], "Message Confirmed");
                            break;
                        } else {
                            System.out.println("discarded received message of type " + mes.getType());
                            com.sendInternalMessage(players[i], mes);
                        }
                    }
                }
            }
        } catch (Exception e) {
            log.error("Failed to send the round info dialogues to clients and wait for confirmation" + newline + e, e);
        }
    }

    // this is a non blocking version so that the dialog is displayed
    // immediately
    protected void displayMessageNonBlocking(String title, Object[] messages, String buttonText) {
        // Sends the same dialogs as displayMessage, but the acknowledgements are awaited on a
        // background thread, so the caller continues while the dialogs are open.
        try {
            // this is in case the client does not need to view/acknowledge
            // message
            final Vector nullList = new Vector();
            Message rmes;
            if (messages.length != groupSize) {
                log.warn("Aborted sending round info messages - the number of messages did nto equal the group size");
                return;
            } else {
                for (int i = 0; i < groupSize; i++) {
                    if (messages[i] == null)
                        nullList.add(new Integer(i));
                    else {
                        Object[] info = { title, messages[i], buttonText };
                        rmes = new GameMessage(info, 20, -2);
                        storeReauthMessage(i, "round_info", rmes);
                        com.sendMessage(players[i], rmes);
                        ui.updateClientStatus(players[i], "Confirming Message");
                    }
                }

                // wait for acknowledgements in a separate thread so the
                // caller returns immediately
                Runnable getAck = new Runnable() {
                    public void run() {
                        for (int i = 0; i < groupSize; i++) {
                            while (!nullList.contains(new Integer(i))) {
                                MessagePacket mes = com.getMessage(players[i]);
                                if (mes.getType() == 24) { // round info acknowledged
                                    removeReauthMessage(i, "round_info");
                                    ui.updateClientStatus(players[i], "Message Confirmed");
                                    break;
                                } else {
                                    System.out.println("discarded received message of type " + mes.getType());
                                    com.sendInternalMessage(players[i], mes);
                                }
                            }
                        }
                    }
                };
                Thread updateThread = new Thread(getAck);
                updateThread.start();
            }
        } catch (Exception e) {
            log.error("Failed to send the round info dialogues to clients and wait for confirmation" + newline + e, e);
        }
    }

    /**
     * Wraps the single batch as batch 0, asks it, then unwraps batch 0's answers, one Vector per
     * group member.
     */
    protected Vector[] questionSubjects(Vector[] questions, int timeLimit, String titleText, String buttonText) {
        Vector[][] batches = new Vector[1][questions.length];
        for (int i = 0; i < batches[0].length; i++)
            batches[0][i] = questions[i];
        Vector[][] responses = questionSubjects(batches, timeLimit, titleText, buttonText);
        Vector[] singleBatch = new Vector[questions.length];
        for (int i = 0; i < singleBatch.length; i++)
            singleBatch[i] = responses[0][i];
        return singleBatch;
    }

    protected Vector[] questionSubjects(Vector[] questions, int timeLimit) {
        return questionSubjects(questions, timeLimit, null, null);
    }

    protected Vector[] questionSubjects(Vector[] questions, String titleText, String buttonText) {
        return questionSubjects(questions, -1, titleText, buttonText);
    }

    protected Vector[] questionSubjects(Vector[] questions) {
        return questionSubjects(questions, -1, null, null);
    }

    protected Vector[][] questionSubjects(Vector[][] questions, int timeLimit) {
        return questionSubjects(questions, timeLimit, null, null);
    }

    protected Vector[][] questionSubjects(Vector[][] questions, String titleText, String buttonText) {
        return questionSubjects(questions, -1, titleText, buttonText);
    }

    protected Vector[][] questionSubjects(Vector[][] questions) {
        return questionSubjects(questions, -1, null, null);
    }

    /**
     * Batches run in order, and each finishes only when every addressed player has answered.
     * responses[z][i] stays null for players skipped with a null entry. A batch whose length
     * differs from groupSize makes the whole call return null, even if earlier batches were
     * already answered.
     */
    protected Vector[][] questionSubjects(Vector[][] questions, int timeLimit, String titleText, String buttonText) {
        try {
            if (questions == null)
                return null;

            // The second dimension comes from the first batch, so every batch is expected to have
            // the same length.
            Vector[][] responses = new Vector[questions.length][questions[0].length];
            for (int z = 0; z < questions.length; z++) {
                Vector batch[] = questions[z];
                Vector nullList = new Vector();
                Message qmes;
                if (batch.length != groupSize) {
                    log
                                    .warn("Aborted asking client questions - the number of question vectors did not equal the group size");
                    return null;
                } else {
                    for (int i = 0; i < groupSize; i++) {
                        if (batch[i] == null)
                            nullList.add(new Integer(i));
                        else {
                            // The packet is laid out as [title, button, time limit, questions]; -1
                            // is the no-limit value the overloads pass.
                            Object[] qPacket = { titleText, buttonText, new Integer(timeLimit), batch[i] };
                            qmes = new GameMessage(qPacket, 25, -2);
                            // Stored so a client that reconnects before answering gets the
                            // questions again; the answer removes the stored message.
                            storeReauthMessage(i, "question_message", qmes);
                            com.sendMessage(players[i], qmes);
                            ui.updateClientStatus(players[i], "Answering Questions");
                        }
                    }

                    for (int i = 0; i < groupSize; i++) {
                        while (!nullList.contains(new Integer(i))) {
                            MessagePacket mes = com.getMessage(players[i]);
                            if (mes.getType() == 34) { // question answers
                                removeReauthMessage(i, "question_message");
                                ui.updateClientStatus(players[i], "Questions Answered");
                                Vector answers = (Vector) mes.getObject();
                                responses[z][i] = answers;
                                // do an automatic output with the answers
                                outputSurveyAnswers(z, i, answers);
                                break;
                            } else {
                                System.out.println("message received was of type " + mes.getType());
                                com.sendInternalMessage(players[i], mes);
                            }
                        }
                    }
                }
            }
            return responses;
        } catch (Exception e) {
            log.error("Failed to send the question dialogs to client and wait for their confirmation" + newline + e, e);
            return null;
        }
    }

    protected Vector[] questionSubject(int partner, Vector[] questions, boolean blocking, String titleText, String buttonText) {
        return questionSubject(partner, questions, blocking, -1, titleText, buttonText);
    }

    protected Vector[] questionSubject(int partner, Vector[] questions, boolean blocking, int timeLimit) {
        return questionSubject(partner, questions, blocking, timeLimit, null, null);
    }

    protected Vector[] questionSubject(int partner, Vector[] questions, boolean blocking) {
        return questionSubject(partner, questions, blocking, -1, null, null);
    }

    // blocking shows the dialogs one after another -- nonblocking sends the
    // first dialog, collects its answers in the background and returns null
    protected Vector[] questionSubject(int partner, Vector[] questions, boolean blocking, int timeLimit, String titleText, String buttonText) {
        try {
            // this is in case the server does not need the data immediately
            final int player = players[partner];
            final int partnerNum = partner;
            final Vector[] responses = new Vector[questions.length];
            Message qmes;

            for (int i = 0; i < questions.length; i++) {
                Object[] qPacket = { titleText, buttonText, new Integer(timeLimit), questions[i] };
                qmes = new GameMessage(qPacket, 25, -2);
                storeReauthMessage(partner, "question_message", qmes);
                com.sendMessage(player, qmes);
                ui.updateClientStatus(player, "Answering Questions");

                // wait for the answers, in a separate thread when not blocking
                
                final int index = i;
                Runnable getAnswers = new Runnable() {
                    public void run() {
                        try {
                            while (true) {
                                MessagePacket mes = com.getMessage(player);
                                if (mes.getType() == 34) { // question answers
                                    removeReauthMessage(partnerNum, "question_message");
                                    ui.updateClientStatus(player, "Questions Answered");

                                    Vector answers = (Vector) mes.getObject();
                                    outputSurveyAnswers(index, partnerNum, answers);
                                    responses[index] = answers;
                                    break;
                                } else
                                    com.sendInternalMessage(player, mes);
                            }
                        } catch (Exception e) {
                            log.error("Error receiving question answers non-blocking from player " + player + MSConstants.newline + e, e);
                        }
                    }
                };
                if (blocking) {
                    // Runs the wait on the calling thread, so the next dialog is sent only after
                    // this one is answered.
                    getAnswers.run();
                } else if (!blocking) {
                    Thread updateThread = new Thread(getAnswers);
                    updateThread.start();
                    return null;
                }
            }
            return responses;
        } catch (Exception e) {
            log.error("Error sending question with non-blocking to player " + players[partner] + newline + e, e);
            return null;
        }
    }

    protected void questionSubjectsPostMatch(Vector[][] questions, int timeLimit, String titleText, String buttonText) {
        // Only one pending set of post-match questions is kept; finishMatch asks it unless the
        // match is being aborted.
        postMatchQuestions = new Object[4];
        postMatchQuestions[0] = questions;
        postMatchQuestions[1] = new Integer(timeLimit);
        postMatchQuestions[2] = titleText;
        postMatchQuestions[3] = buttonText;
    }

    protected void questionSubjectsPostMatch(Vector[][] questions, int timeLimit) {
        questionSubjectsPostMatch(questions, timeLimit, null, null);
    }

    protected void questionSubjectsPostMatch(Vector[][] questions, String titleText, String buttonText) {
        questionSubjectsPostMatch(questions, -1, titleText, buttonText);
    }

    protected void questionSubjectsPostMatch(Vector[][] questions) {
        questionSubjectsPostMatch(questions, -1, null, null);
    }

    protected void questionSubjectsPostMatch(Vector[] questions, int timeLimit, String titleText, String buttonText) {
        // Wraps the single batch as a one-batch set for finishMatch.
        Vector[][] batches = new Vector[1][questions.length];
        for (int i = 0; i < batches[0].length; i++)
            batches[0][i] = questions[i];
        questionSubjectsPostMatch(batches, timeLimit, titleText, buttonText);
    }

    protected void questionSubjectsPostMatch(Vector[] questions, int timeLimit) {
        questionSubjectsPostMatch(questions, timeLimit, null, null);
    }

    protected void questionSubjectsPostMatch(Vector[] questions, String titleText, String buttonText) {
        questionSubjectsPostMatch(questions, -1, titleText, buttonText);
    }

    protected void questionSubjectsPostMatch(Vector[] questions) {
        questionSubjectsPostMatch(questions, -1, null, null);
    }

    protected void questionSubjectsPostRound(Vector[][] questions, int timeLimit, String titleText, String buttonText) {
        // Only one pending set is kept; sendAllGameUpdates asks it after the round and then clears
        // it.
        postRoundQuestions = new Object[4];
        postRoundQuestions[0] = questions;
        postRoundQuestions[1] = new Integer(timeLimit);
        postRoundQuestions[2] = titleText;
        postRoundQuestions[3] = buttonText;
    }

    protected void questionSubjectsPostRound(Vector[][] questions, int timeLimit) {
        questionSubjectsPostRound(questions, timeLimit, null, null);
    }

    protected void questionSubjectsPostRound(Vector[][] questions, String titleText, String buttonText) {
        questionSubjectsPostRound(questions, -1, titleText, buttonText);
    }

    protected void questionSubjectsPostRound(Vector[][] questions) {
        questionSubjectsPostRound(questions, -1, null, null);
    }

    protected void questionSubjectsPostRound(Vector[] questions, int timeLimit, String titleText, String buttonText) {
        // Wraps the single batch as a one-batch set for sendAllGameUpdates.
        Vector[][] batches = new Vector[1][questions.length];
        for (int i = 0; i < batches[0].length; i++)
            batches[0][i] = questions[i];
        questionSubjectsPostRound(batches, timeLimit, titleText, buttonText);
    }

    protected void questionSubjectsPostRound(Vector[] questions, int timeLimit) {
        questionSubjectsPostRound(questions, timeLimit, null, null);
    }

    protected void questionSubjectsPostRound(Vector[] questions, String titleText, String buttonText) {
        questionSubjectsPostRound(questions, -1, titleText, buttonText);
    }

    protected void questionSubjectsPostRound(Vector[] questions) {
        questionSubjectsPostRound(questions, -1, null, null);
    }

    protected void updateBarGraph(int partnerNum, String name, String title, String caption, String[] labels, float[] values, float ymaximum,
                    int formatType) {
        try {
            // Sent as a type 7 message; a failure is only logged.
            BarGraphUpdate update = new BarGraphUpdate(name, title, caption, labels, values, ymaximum, formatType);
            Message mes = new GameMessage(update, 7, -2);
            com.sendMessage(players[partnerNum], mes);
        } catch (Exception e) {
            log.error("Failed to update bar graph " + name + " for player " + players[partnerNum] + newline + e, e);
        }
    }

    protected void updateStatPanel(int partnerNum, String name, String[] rowLabels, String[] colLabels, String[][] data) {
        try {
            // Sent as a type 8 message; a failure is only logged.
            StatPanelUpdate update = new StatPanelUpdate(name, rowLabels, colLabels, data);
            Message mes = new GameMessage(update, 8, -2);
            com.sendMessage(players[partnerNum], mes);
        } catch (Exception e) {
            log.error("Failed to update stat panel " + name + " for player " + players[partnerNum] + newline + e, e);
        }
    }

    public int getPartnerNum(int playerNum) {
        // Linear search over the group's IDs; returns -1 when the ID is not in this group.
        for (int i = 0; i < players.length; i++)
            if (players[i] == playerNum)
                return i;
        return -1;
    }

    public int getPlayerNum(int partnerNum) {
        // Returns -1 for an index outside 0 to players.length minus 1.
        if (partnerNum >= 0 && partnerNum < players.length)
            return players[partnerNum];
        else
            return -1;
    }

    protected long getTimeLeft() {
        // Milliseconds left in the current asynchronous round, lowered once a second by the
        // countdown timer and never below 0.
        return timeLeft;
    }

    protected boolean isLastRound() {
        // Uses the match's round count, the same final-round test run() applies in timed mode.
        int maxRounds = match.getNumRounds();
        if (roundNum == maxRounds - 1)
            return true;
        else
            return false;
    }

    protected boolean isLastMatch() {
        // True for the last configured match, and also for any index past it.
        int finalMatch = matches.size() - 1;
        return currentMatch >= finalMatch ? true : false;
    }

    protected void storeReauthMessage(int partnerNum, String key, Message mes) {
        // Each partner keeps one message per key, so storing again under the same key replaces the
        // earlier message.
        Hashtable partner = (Hashtable) reauthMessages.get(new Integer(partnerNum));
        if (partner == null) {
            partner = new Hashtable();
            reauthMessages.put(new Integer(partnerNum), partner);
        }
        partner.put(key, mes);
    }

    protected void removeReauthMessage(int partnerNum, String key) {
        // Does nothing when the partner has no stored messages.
        Hashtable partner = (Hashtable) reauthMessages.get(new Integer(partnerNum));
        if (partner == null)
            return;
        partner.remove(key);
    }

    protected void updateFinishMessage(int partnerNum, String message) {
        try {
            // Sent as a type 4 message; finishMatch sends completionMessage through this.
            Message mes = new GameMessage(message, 4, -2);
            com.sendMessage(players[partnerNum], mes);
            log.debug("Completion message sent to player " + players[partnerNum]);
        } catch (Exception e) {
            log.error("Failed to send a completion message to partnerNum " + partnerNum + newline + e, e);
        }
    }

    /*
     * ------------------- BEGIN HELPER METHODS FOR CONSTRUCTING QUESTIONS
     * -------------------------
     */

    protected Vector[][] constructQuestions() {

        // Properties are read through getIntProperty and getStringProperty, so every key below is
        // also prefixed with "match.<currentMatch>.". A missing roundsOfQuestions gives -32000,
        // which makes the array allocation throw and the method return null.
        try {
            Vector qs = null;

            int rounds = this.getIntProperty("roundsOfQuestions");
            Vector[][] questions = new Vector[rounds][groupSize];

            for (int j = 0; j < rounds; j++) {
                int numOfQuestions = this.getIntProperty("round." + j + ".numOfQuestions");
                qs = new Vector();
                log.info("round : " + j + " # q " + numOfQuestions);
                for (int i = 0; i < numOfQuestions; i++) {
                    String type = this.getStringProperty("round." + j + ".question." + i + ".type");
                    // A question without a type key is built as a choice question.
                    if (type == null) {
                        type = "choice";
                    }

                    String value = this.getStringProperty("round." + j + ".question." + i);
                    // A question without text is skipped, and a type matching none of the branches
                    // below adds nothing.
                    if (value != null) {

                        // instruction
                        if (type.equalsIgnoreCase("instruction")) {
                            InstructionQuestion question = new InstructionQuestion(value);
                            qs.add(question);
                        }

                        // choice
                        if (type.equalsIgnoreCase("choice")) {
                            ChoiceQuestion question = new ChoiceQuestion(value);
                            // Options are counted from ans.0 upward until the first missing key,
                            // so ans.0 and ans.2 without ans.1 give a single option.
                            int numOfOptions = 0;
                            while (this.getStringProperty("round." + j + ".question." + i + ".ans." + numOfOptions) != null)
                                numOfOptions += 1;

                            String[] options = new String[numOfOptions];

                            for (int k = 0; k < numOfOptions; k++)
                                options[k] = this.getStringProperty("round." + j + ".question." + i + ".ans." + k);
                            question.setOptions(options);

                            // A missing correct index comes back as -32000, which is negative and
                            // so marks the question as a survey below.
                            int correctIndex = this.getIntProperty("round." + j + ".question." + i + ".correct");
                            question.setAnswerIndex(correctIndex);

                            String outputName = this.getStringProperty("round." + j + ".question." + i + ".outputName");
                            question.setOutputName(outputName);

                            if (this.getStringProperty("round." + j + ".question." + i + ".other") != null) {
                                question.setOtherChoice(this.getStringProperty("round." + j + ".question." + i + ".other"));
                            }

                            if (question.getAnswerIndex() < 0) {
                                question.setSurvey(true);
                            }

                            qs.add(question);
                        }

                        // dropdown
                        if (type.equalsIgnoreCase("dropdown")) {
                            DropdownQuestion question = new DropdownQuestion(value);
                            int numOfOptions = 0;
                            while (this.getStringProperty("round." + j + ".question." + i + ".ans." + numOfOptions) != null)
                                numOfOptions += 1;

                            String[] options = new String[numOfOptions];

                            for (int k = 0; k < numOfOptions; k++)
                                options[k] = this.getStringProperty("round." + j + ".question." + i + ".ans." + k);
                            question.setOptions(options);

                            int correctIndex = this.getIntProperty("round." + j + ".question." + i + ".correct");
                            question.setAnswerIndex(correctIndex);

                            String outputName = this.getStringProperty("round." + j + ".question." + i + ".outputName");
                            question.setOutputName(outputName);

                            if (question.getAnswerIndex() < 0) {
                                question.setSurvey(true);
                            }
                            qs.add(question);

                        }

                        // slider
                        if (type.equalsIgnoreCase("slider")) {
                            SliderQuestion question = null;

                            // Missing bounds or step come back as -32000 from getIntProperty.
                            int min = this.getIntProperty("round." + j + ".question." + i + ".min");
                            int max = this.getIntProperty("round." + j + ".question." + i + ".max");
                            int inc = this.getIntProperty("round." + j + ".question." + i + ".inc");

                            String outputName = this.getStringProperty("round." + j + ".question." + i + ".outputName");
                            String answer = this.getStringProperty("round." + j + ".question." + i + ".answer");

                            // Whether an answer key exists picks the constructor: without it the
                            // output name is passed, with it the answer is passed and no output
                            // name is given.
                            if (answer == null) {
                                question = new SliderQuestion(value, min, inc, max, outputName);
                            } else {
                                question = new SliderQuestion(value, answer, min, inc, max);
                            }
                            qs.add(question);
                        }

                        // text question
                        if (type.equalsIgnoreCase("text")) {
                            String initText = this.getStringProperty("round." + j + ".question." + i + ".initText");

                            String outputName = this.getStringProperty("round." + j + ".question." + i + ".outputName");
                            TextQuestion question = new TextQuestion(value, initText, outputName);
                            qs.add(question);
                        }

                        // essay question

                        if (type.equalsIgnoreCase("essay")) {
                            String initText = this.getStringProperty("round." + j + ".question." + i + ".initText");
                            String outputName = this.getStringProperty("round." + j + ".question." + i + ".outputName");

                            EssayQuestion question = new EssayQuestion(value, initText, outputName);
                            qs.add(question);

                        }
                    }
                }
                // Every group member gets the same Vector object for this round, not a copy.
                for (int i = 0; i < groupSize; i++) {
                    questions[j][i] = qs;
                }
            }
            return questions;
        } catch (Exception e) {
            log.error("Malformed question parameters when using constructQuestions helper in ServerControl" + newline + e, e);
            return null;
        }
    }

    /*
     * ------------------- END HELPER METHODS FOR CONSTRUCTING QUESTIONS
     * -------------------------
     */

    /*
     * ------------------- BEGIN EXTENSION CONTROL ADDITIONS
     * -------------------------
     */

    // the ext class can only alert the master control to halt the experiment
    // altogether
    protected void endExperiment() {
        // Only sets lastMatch; the current match still runs to its end.
        lastMatch = true;
        log.info("Experiment terminated by extension control - No matches after current match");
    }

    protected void activateGroupChatRouting() {
        cproc.activateGroupRouting();
    }

    protected void clearChatRoutingTable() {
        cproc.clearRoutingInfo();
    }

    /**
     * The sender and receiver values are passed unchanged to the chat processor, as are the
     * routing tables in the methods around it.
     */
    public void insertChatRoute(int sender, int receiver) {
        cproc.insertRoute(sender, receiver);
    }

    public void removeChatRoute(int sender, int receiver) {
        cproc.removeRoute(sender, receiver);
    }

    public void insertChatRoutingTable(Vector[] routingTable) {
        cproc.insertRoutingTable(routingTable);
    }

    /*
     * ------------------- END EXTENSION CONTROL ADDITIONS -------------------------
     */

    /*****************************************************************************
     * Private Control Methods ************************
     ****************************************************************************/

    private void initMessageProcessor(long expireTime) {
        // A new message processor is built for each asynchronous round and its boxes are flushed
        // before receiving starts. The timer posts one type 19 packet after expireTime
        // milliseconds, and only when expireTime is positive; the Timer thread exists either way
        // and is cancelled by askAsynchronous or processAbortedRound.
        mproc = new MessageProcessor(players);
        mproc.flushBoxes();
        mproc.activateReceivers();
        elapseTimer = new Timer();

        TimerTask task = new TimerTask() {
            public void run() {
                try {
                    MessagePacket elapsed = new MessagePacket(null, 19, -2);
                    mproc.addMessage(elapsed);
                } catch (Exception e) {
                    log.error("Failed to create asynchronous time expiration message" + MSConstants.newline + e, e);
                }
            }
        };

        if (expireTime > 0)
            elapseTimer.schedule(task, expireTime);
    }

    private void initCountDown(long initialTime) {
        final long initTime = initialTime;
        // Ticks every second starting one second in, and clamps at zero: 2500 ms becomes 1500,
        // 500, then 0. Only the group with primaryControl in manual mode reports, in whole seconds
        // (timeLeft / 1000), or -1 when no limit was given. A negative start falls to 0 on the
        // first tick.
        timeLeft = initialTime;
        countdownTimer = new Timer();

        TimerTask countdownTask = new TimerTask() {
            public void run() {
                try {
                    if (timeLeft > 1000)
                        timeLeft -= 1000;
                    else
                        timeLeft = 0;

                    if (primaryControl && initTime >= 0 && roundAdvancement == 0) {
                        ui.updateTimeLeft(currentMatch, roundNum, timeLeft / 1000);
                    }

                    if (primaryControl && initTime < 0 && roundAdvancement == 0) {
                        ui.updateTimeLeft(currentMatch, roundNum, -1L);
                    }

                } catch (Exception e) {
                    log.error("Failed to initialize asynchronous countdown timer" + MSConstants.newline + e, e);
                }
            }
        };
        countdownTimer.scheduleAtFixedRate(countdownTask, 1000, 1000);
    }

    private void makeDummyMoves() {
        // Players are handled one after another: each gets a type 23 message and its response is
        // awaited before the next player is contacted; any failure is logged and the rest are
        // skipped.
        try {
            for (int i = 0; i < groupSize; i++) {
                System.out.println(" >>> sending dummy req to " + i);
                com.sendMessage(players[i], new GameMessage(null, 23, -2));

                com.getResponse(players[i]);
                System.out.println(" >>> got dummy res from " + i);
            }
        } catch (Exception e) {
            log.error("Failed to tell clients to make dummy moves in attempt to run async round or abort round" + newline + e, e);
        }
    }

    private void sendRequest(int playerNum) throws AbortRoundException {
        sendRequest(playerNum, (Information) null);
    }

    /**
     * Two requests are built from the same game info. After the first request, the update request
     * carrying last round's readyUpdates is sent, and the pending columns are handed on through
     * setFutureClientColumns. The first time, only the type 4 request carrying the full ClientData
     * is sent, and the flag is cleared. Failures are only logged, so callers never see an abort
     * from here.
     */
    private void sendRequest(int playerNum, Information info) {
        try {
            Request req = new GameRequest(1);
            if (info != null)
                req.setGameInfo(info);
            int partnerNum = getPartnerNum(playerNum);
            System.out.println(" >>> constructing req to " + partnerNum + " reqType " + req.getType());

            if (sendFullRequest[partnerNum] == false) { // send the update request
                readyUpdates[partnerNum].setFutureClientColumns(clientUpdates[partnerNum].getClientColumns());
                Information sysInfo = new Information();
                sysInfo.addInfo("clientUpdate", readyUpdates[partnerNum]);
                req.setSystemInfo(sysInfo);
                System.out.println(" >>> send req to " + partnerNum + " reqType " + req.getType());
                com.sendRequest(playerNum, req);
            }
            // The collecting bank's client columns are reset in both cases, including the first
            // request, where they are not handed on.
            clientUpdates[partnerNum].resetClientColumns();

            Request firstReq = new GameRequest(1);
            if (info != null)
                firstReq.setGameInfo(info);
            firstReq.setType(4);
            Information sysInfo = new Information();
            sysInfo.addInfo("clientData", clientData[partnerNum]);
            firstReq.setSystemInfo(sysInfo);

            // The stored request is the one that goes out: the full request the first time, the
            // update-carrying one after. reauthenticate resends this stored request.
            lastRequests[partnerNum] = sendFullRequest[partnerNum] ? firstReq : req;
            if (sendFullRequest[partnerNum] == true) { // send the init request
                System.out.println(" >>> send req to " + partnerNum + " reqType " + firstReq.getType());
                com.sendRequest(playerNum, firstReq);
                sendFullRequest[partnerNum] = false;
            }
            // Marks the player as reached this round, so processAbortedRound does not send it a
            // catch-up update request.
            requestSent[partnerNum] = true;
        } catch (Exception e) {
            log.error("Failed to send a request to player " + playerNum + MSConstants.newline + e, e);
            e.printStackTrace();
        }
    }

    /**
     * One ResponseControl thread per player, built with the request last stored for that player;
     * all are started before any join so the waits overlap. Results are gathered in players order,
     * and rcons keeps the controls so abortRound can reach them. An interrupted join aborts the
     * round.
     */
    private Vector getResponses() throws AbortRoundException {
        try {
            Vector responses = new Vector();
            Vector responders = new Vector();

            for (int i = 0; i < players.length; i++) {
                rcons[i] = new ResponseControl(players[i], lastRequests[i]);
                Thread responder = new Thread(rcons[i]);
                responder.start();
                responders.add(responder);
            }

            for (int i = 0; i < players.length; i++) {
                Thread responder = (Thread) responders.get(i);
                responder.join();
            }

            for (int i = 0; i < players.length; i++) {
                RequestPacket res = rcons[i].getResponse();
                responses.add(res);
            }
            return responses;

        } catch (InterruptedException e) {
            log.error("Failed to retrieve client responses simultaneously (in getResponses())" + MSConstants.newline + e, e);
            throw new AbortRoundException();
        }
    }

    /**
     * The single-player version of getResponses: the control is stored in rcons before the thread
     * starts, so abortRound can break this wait.
     */
    private RequestPacket getResponse(int playerNum) throws AbortRoundException {
        try {
            int partnerNum = getPartnerNum(playerNum);
            rcons[partnerNum] = new ResponseControl(playerNum, lastRequests[partnerNum]);
            Thread responder = new Thread(rcons[partnerNum]);
            responder.start();
            responder.join();
            RequestPacket res = rcons[partnerNum].getResponse();
            return res;

        } catch (InterruptedException e) {
            log.error("Failed to get a response from player " + playerNum + MSConstants.newline + e, e);
            throw new AbortRoundException();
        }
    }

    private void processAbortedRound(AbortRoundException e) {
        // In an asynchronous round the processor, both timers and the ui's async mode are shut
        // down first. A player that was never sent a request this round, and is not waiting for
        // its first full request, gets an update request. The message text comes from the
        // exception when it has any, otherwise from the abortion type; any other type leaves the
        // entry null, which displayMessage skips.
        try {
            String[] messages = new String[groupSize];

            log.warn("Round aborted: starting a new round with the same game");

            if (asyncMode) {
                mproc.close();
                elapseTimer.cancel(); // destroy the round timer thread 
                countdownTimer.cancel(); // destroy the count down timer
                ui.deactivateAsyncMode();
            }

            for (int i = 0; i < groupSize; i++) {
                if (!requestSent[i] && !sendFullRequest[i])
                    sendUpdateRequest(i, false);

                if (e.getMessage() != null && e.getMessage().length() > 0)
                    messages[i] = e.getMessage();
                else if (e.getAbortionType() == AbortRoundException.ACCIDENTAL_ABORTION)
                    messages[i] = "Due to a technical difficulty, the last round was aborted." + newline
                                    + "Payoff earned in the last round will not be counted in the total.";
                else if (e.getAbortionType() == AbortRoundException.MANUAL_ABORTION)
                    messages[i] = "The last round has been aborted." + newline + "Payoff earned in the last round will not be counted in the total.";

                // The aborted round is recorded as a zero payoff for every player.
                addPayoff(i, 0);

                // tells clients to restart round in case async or no move made
                if (asyncMode || (e.getAbortionType() == AbortRoundException.MANUAL_ABORTION && !rcons[i].receivedMove())) {
                    Message mes = new GameMessage(null, 27, -2);
                    com.sendMessage(players[i], mes);
                }
            }
            // The dialog is shown only when the exception asks for it, and it blocks until each
            // addressed player acknowledges.
            if (e.getDisplayMessage())
                displayMessage(messages);
        } catch (Exception ex) {
            log.error("Failed to abort round " + roundNum, ex);
        }
    }

    private void sendReauthMessages(int partnerNum) {
        // Replays everything stored for the partner; the Hashtable gives no fixed order among
        // these messages.
        Vector messages = getReauthMessages(partnerNum);
        for (int i = 0; i < messages.size(); i++) {
            Message mes = (Message) messages.get(i);
            com.sendMessage(players[partnerNum], mes);
        }
    }

    private void finishMatch() {
        // For each player the status and finish text are set to completionMessage and an
        // end-of-game update request is sent. sendAllGameUpdates runs in every pass, but only the
        // first call finds stored items. Unless the match is being aborted, the post-match
        // questions are asked, a type 26 finish message is sent and stored for reconnects, and the
        // method waits for every FinishControl thread.
        try {
            for (int i = 0; i < players.length; i++) {
                updateStatus(i, completionMessage);
                updateFinishMessage(i, completionMessage);
                sendAllGameUpdates();
                sendUpdateRequest(i, true);
            }
            if (!abortingMatch) {
                if (postMatchQuestions != null) {
                    questionSubjects((Vector[][]) postMatchQuestions[0], ((Integer) postMatchQuestions[1]).intValue(),
                                    (String) postMatchQuestions[2], (String) postMatchQuestions[3]);
                    postMatchQuestions = null;
                }
                for (int i = 0; i < players.length; i++) {
                    Message mes = new GameMessage(null, 26, -2);
                    storeReauthMessage(i, "finish_match", mes);
                    com.sendMessage(players[i], mes);
                }

                // wait in parallel for every client to confirm the end of
                // the match
                Thread[] fthreads = new Thread[players.length];
                for (int i = 0; i < players.length; i++) {
                    FinishControl fcontrol = new FinishControl(players[i]);
                    fthreads[i] = new Thread(fcontrol);
                    fthreads[i].start();
                }

                for (int i = 0; i < players.length; i++)
                    fthreads[i].join();
            }
            // Chat is closed and every player's match is marked finished, whether or not the match
            // was aborted.
            cproc.close();
            for (int i = 0; i < clientData.length; i++)
                clientData[i].setMatchFinished(currentMatch, true);

            // Rounds after the last one played are marked unplayed, e.g. 10 rounds ending after
            // roundNum 6 mark rounds 7 to 9.
            int maxR = ((Match) matches.get(currentMatch)).getNumRounds();
            for (int i = roundNum + 1; i < maxR; i++)
                setRoundStatus(i, MatchHistory.ROUND_UNPLAYED);

        } catch (Exception e) {
            log.error("Failed to send end game / receive confirmed response from clients when finishing game" + MSConstants.newline + e, e);
        }
    }

    private void sendUpdateRequest(int partnerNum, boolean endgame) {
        // Sends last round's readyUpdates, as type 3 when ending the game. The request stored for
        // reconnects is a separate one carrying the full ClientData, type 4 or 3 when ending, so a
        // reconnecting client gets its full state.
        try {
            Request req = new GameRequest(2);
            Information sysInfo = new Information();
            sysInfo.addInfo("clientUpdate", readyUpdates[partnerNum]);
            req.setSystemInfo(sysInfo);

            if (endgame)
                req.setType(3);
            System.out.println(" >>> send update req to " + partnerNum + " reqType " + req.getType());
            com.sendRequest(players[partnerNum], req);

            Request firstReq = new GameRequest(2);
            firstReq.setType(4);
            Information sysInfo2 = new Information();
            sysInfo2.addInfo("clientData", clientData[partnerNum]);
            firstReq.setSystemInfo(sysInfo2);
            if (endgame)
                firstReq.setType(3);

            lastRequests[partnerNum] = firstReq;
            log.debug("Sent update game request to player " + players[partnerNum]);
        } catch (Exception e) {
            log.error("Failed to send an update game request to player " + players[partnerNum] + newline + e, e);
        }
    }

    static Request buildReauthRequest(Match match, ClientData cdata) {
        // Packs the client's ID and partner number and the match settings into the system info of
        // the init request. packageName is added only when set, and a failure returns null after
        // logging.
        try {
            Request req = new GameRequest(0);
            Information sysInfo = new Information();
            sysInfo.addIntInfo("id", cdata.getId());
            sysInfo.addStringInfo("gameType", match.getGameType());
            sysInfo.addIntInfo("partnerNum", cdata.getPartnerNum());
            sysInfo.addIntInfo("groupSize", match.getGroupSize());
            sysInfo.addBooleanInfo("preserve", false);
            sysInfo.addStringInfo("defaultView", match.getDefaultView());
            sysInfo.addInfo("chatOptions", match.getChatOptions());
            sysInfo.addBooleanInfo("optionChat", match.getOptionChat());
            sysInfo.addBooleanInfo("enableChat", match.getEnableChat());
            sysInfo.addStringInfo("chatIdentifier", match.getChatIdentifier());
            sysInfo.addBooleanInfo("displayFinishedInfo", match.getDisplayFinishedInfo());
            sysInfo.addIntInfo("historyNumber", match.getHistoryNumber());
            sysInfo.addBooleanInfo("viewSwitchable", match.getViewSwitchable());
            sysInfo.addBooleanInfo("showTotalPayoff", match.getShowTotalPayoff());
            sysInfo.addStringInfo("serverClassname", match.getServerClassname());
            sysInfo.addStringInfo("clientClassname", match.getClientClassname());
            String packageName = match.getPackageName();
            if (packageName != null)
                sysInfo.addStringInfo("packageName", packageName);

            req.setSystemInfo(sysInfo);
            return req;
        } catch (Exception e) {
            log.error("Failed to build a reauthentication request for client " + cdata.getId());
            return null;
        }
    }

    // default output of the survey answers received from a client
    protected void outputSurveyAnswers(int questionRound, int partner, Vector questions) {
        // Only survey questions that are not instructions are written, under their output name or
        // a generated key: question 3 of question round 1 gives
        // "questionRound.1.question.3.answer". A null answer writes nothing. When
        // outputWrongQuestionAnswers is set, every wrong answer is written too, all under the
        // question's output name when it has one.
        if (questions == null)
            return;

        for (int i = 0; i < questions.size(); i++) {
            Question question = (Question) questions.get(i);

            if (question.isSurvey() && question.getStyle() != Question.INSTRUCTION_QUESTION) {
                String answer = question.getChosenAnswer();
                String outputName = question.getOutputName();

                if (outputName == null)
                    outputName = "questionRound." + questionRound + ".question." + i + ".answer";

                log.info("output question response: " + answer + " " + outputName);
                if (answer != null) {
                    addOutput(partner, outputName, answer);
                }
            }

            if (outputWrongQuestionAnswers) {
                if (question.getWrongAnswers() != null && question.getWrongAnswers().size() > 0) {
                    for (int w = 0; w < question.getWrongAnswers().size(); w++) {
                        String outputName = question.getOutputName();
                        if (outputName == null)
                            outputName = "questionRound." + questionRound + ".question." + i + ".wrongAnswer." + w;

                        String wrongAnswer = (String) question.getWrongAnswers().elementAt(w);
                        addOutput(partner, outputName, wrongAnswer);
                    }

                }
            }
        }
    }

    protected void outputSurveyAnswersIndexed(int partner, Vector questions) {
        // Like outputSurveyAnswers, but choice and dropdown questions write the chosen index
        // instead of the text, and the default key is "question.<i>.answer" with no question
        // round.
        if (questions == null)
            return;

        for (int i = 0; i < questions.size(); i++) {
            Question question = (Question) questions.get(i);

            if (question.isSurvey() && question.getStyle() != Question.INSTRUCTION_QUESTION) {
                String outputName = question.getOutputName();
                if (outputName == null)
                    outputName = "question." + i + ".answer";

                String answer = question.getChosenAnswer();

                if (question.getStyle() == Question.CHOICE_QUESTION) {
                    ChoiceQuestion cq = (ChoiceQuestion) question;
                    answer = "" + cq.getChosenAnswerIndex();
                }

                if (question.getStyle() == Question.DROP_DOWN_QUESTION) {
                    DropdownQuestion ddq = (DropdownQuestion) question;
                    answer = "" + ddq.getChosenAnswerIndex();
                }

                if (answer != null) {
                    addOutput(partner, outputName, answer);
                }
            }
        }
    }

    private void setRoundStatus(int round, int status) {
        // Sets the status of one round of the current match for every player in the group.
        for (int i = 0; i < clientData.length; i++)
            clientData[i].setRoundStatus(currentMatch, round, status);
    }

    // The following are miscellaneous functions
    private String arrayToString(int[] ints) {
        // Formats as "[ 1, 2, 3 ]"; the array must have at least one element, since the last one
        // is read outside the loop.
        String array = "[";
        for (int i = 0; i < ints.length - 1; i++)
            array += " " + ints[i] + ",";
        array += " " + ints[ints.length - 1] + " ]";
        return array;
    }

    private String arrayToNames(int[] ints) {
        // Formats as "name (id: 4), name (id: 7)" from the client records; the array must not be
        // empty.
        String names = "";
        for (int i = 0; i < ints.length - 1; i++) {
            String name = ((ClientData) clients.get(ints[i])).getName();
            names += name + " (id: " + ints[i] + "), ";
        }
        String name = ((ClientData) clients.get(ints[ints.length - 1])).getName();
        names += name + " (id: " + ints[ints.length - 1] + ")";
        return names;
    }

    private void resetClientUpdates() {
        // Each player gets a new update stamped with the current match and round, dropping
        // anything collected before.
        for (int i = 0; i < clientUpdates.length; i++)
            clientUpdates[i] = new ClientUpdate(currentMatch, roundNum);
    }

    private void resetReadyUpdates() {
        // Same as resetClientUpdates, for the ready bank.
        for (int i = 0; i < readyUpdates.length; i++)
            readyUpdates[i] = new ClientUpdate(currentMatch, roundNum);
    }

    private void installMatchUpdates() {
        // Loads match info from each player's ClientData into its ready update, which the first
        // request of the match carries.
        for (int i = 0; i < readyUpdates.length; i++)
            readyUpdates[i].installMatchInfo(clientData[i]);
    }

    private void swapUpdateBank() {

        // Swaps the references only; no update is copied or cleared here.
        ClientUpdate[] tmp = readyUpdates;
        readyUpdates = clientUpdates;
        clientUpdates = tmp;
    }

    private Vector getReauthMessages(int partnerNum) {
        // Returns a new Vector of the stored messages, or an empty one when the partner has none.
        Hashtable partner = (Hashtable) reauthMessages.get(new Integer(partnerNum));
        if (partner == null)
            return new Vector();

        return new Vector(partner.values());
    }

    public boolean isActive() {
        // False only once run() has finished finishMatch without an exception.
        return active;
    }

    /*****************************************************************************
     * Global Class Variables ************************
     ****************************************************************************/

    private static Category log = Category.getInstance(ServerControl.class);
    /**
     * Two rows of per-player updates; clientUpdates and readyUpdates start as rows 0 and 1 and
     * trade places at the end of each round.
     */
    private ClientUpdate[][] updateBank;
    private ClientUpdate[] clientUpdates;
    private ClientUpdate[] readyUpdates;
    /**
     * Per player, true until the first request has sent the full ClientData.
     */
    private boolean[] sendFullRequest;
    private boolean moveToNextGame;
    protected boolean endMatch;
    private Timer countdownTimer, elapseTimer;
    /**
     * Partner index to a table from key to the last Message sent under that key, replayed on
     * reauthentication.
     */
    private Hashtable reauthMessages;
    /**
     * Per player, set by sendRequest and cleared at the start of each round.
     */
    private boolean[] requestSent;
    protected Match match;
    protected int[] players;
    /**
     * Per player, the request a reconnecting client is sent again and the one handed to
     * ResponseControl while waiting for its answer.
     */
    protected Request[] lastRequests;
    protected ClientData[] clientData;
    protected boolean lastRoundComplete, primaryControl;
    protected String completionMessage;
    protected int roundNum;
    protected Random rand;
    protected float exchangeRate;
    /**
     * True only during askAsynchronous; reauthenticate and processAbortedRound check it.
     */
    protected boolean asyncMode;
    protected MessageProcessor mproc;
    /**
     * Milliseconds remaining in the current asynchronous round, lowered by the countdown timer.
     */
    protected long timeLeft;
    protected int groupNumber;
    private ChatProcessor cproc;
    /**
     * Per player, the control waiting for that player's response; abortRound walks this array.
     */
    private ResponseControl[] rcons;
    /**
     * roundAdvancement is 0 for manual and 1 for timed; maxRounds is the match's round count, read
     * in initControl.
     */
    protected int roundAdvancement, maxRounds;
    /**
     * Items stored by the post-round and post-match helpers until they are sent; gameUpdates holds
     * one slot per player.
     */
    private Object[] postMatchQuestions, gameUpdates, roundInfoStore, postRoundQuestions;
    /**
     * abortingMatch is set by abortMatch and checked in finishMatch; active reports whether run()
     * has yet to complete.
     */
    private boolean abortingMatch, active;
    /**
     * When true, outputSurveyAnswers also writes each question's wrong answers.
     */
    protected boolean outputWrongQuestionAnswers = false;

    /**
     * Sentinels returned by the numeric property readers when a property is missing or
     * unparseable.
     */
    public static int INT_NOT_FOUND = -32000;
    public static float FLOAT_NOT_FOUND = -32000;

}
