/*
 * Drives a timed browsing round in which each player is assigned five state codes and, for each
 * state, is shown a homepage looked up by that code and asked a series of queries from properties.
 * runSequence sends each client its browser settings. processRound then sends every player its
 * first query and handles replies one at a time: it records answers, moves the player to the next
 * query or state, and optionally runs a survey on a separate thread. It returns once every player
 * has finished all states. Per-player progress lives in gameNum and stateNum, indexed by player.
 */
package edu.taldetor.ssel.multistage.server.control.gamecontrollers;

import edu.taldetor.ssel.multistage.server.control.AbortRoundException;
import edu.taldetor.ssel.multistage.server.control.MessageProcessor;
import edu.taldetor.ssel.multistage.server.control.ServerControl;
import edu.taldetor.ssel.multistage.shared.data.Information;
import edu.taldetor.ssel.multistage.shared.network.MessagePacket;

import java.util.Random;
import java.util.Vector;

import org.apache.log4j.Category;

public class WebCampaignControl extends ServerControl {
	/**
	 * gameNum[p] is the query index within player p's current state; stateNum[p] counts states p
	 * has finished and also indexes its assignment list.
	 */
	private int [] gameNum;
	private int[] stateNum;
	private String commandLine;
	private String libPath;
	private int numQuestions;
	private int numStates;
	private Vector[] assignments;
	private Boolean debug;
	private boolean askQuestions;
	private Vector[][] survey;
	private boolean singlePlayerTest;
	private String finishedMessage;
	private Thread[] surveyThreads;
	private Long timePerState;
	/**
	 * The last request sent to each player, kept so a "resend" reply can repeat it unchanged.
	 */
	private Information[] lastMessages;
	
	/**
	 * Shared by all instances and filled once, so every group in the same process draws from one
	 * shuffled order.
	 */
	protected static Vector randStates = null;
	/**
	 * The number of states each player works through; the round logic compares against this, not
	 * against the statesPerPlayer property.
	 */
	public static final int NUMOFSTATES = 5;
	
	public void initialize() {
		gameNum = new int[groupSize];
		stateNum = new int[groupSize];

		numQuestions = getIntProperty("questionsPerState",4);
		numStates = getIntProperty("statesPerPlayer",5);
		commandLine = getStringProperty("browserCommand");
		libPath = getStringProperty("libPath");
		debug = Boolean.valueOf(getStringProperty("debug","false"));
		singlePlayerTest = Boolean.valueOf(getStringProperty("singlePlayerTest","false")).booleanValue();
		finishedMessage = getStringProperty("finishedMessage", "You have successfully answered all questions");
		askQuestions = Boolean.valueOf(getStringProperty("askQuestions","false")).booleanValue();
		// Parsed from a string, so a non-numeric timePerState throws NumberFormatException during
		// initialize.
		timePerState = new Long(getStringProperty("timePerState","100"));
		
		if (askQuestions) {
			survey = constructQuestions();
		}
		
		// In single-player test mode no assignments exist; every later homepage lookup and state
		// output checks that mode and uses a fixed homepage instead.
		if (!singlePlayerTest)
			assignments = assignStates();
		surveyThreads = new Thread[groupSize];
	}
	
	public void runSequence() throws AbortRoundException {
		try {
			Information info[] = new Information[groupSize];
			for (int i=0; i < groupSize; i++) {
				info[i] = new Information();
				info[i].addInfo("commandLine", commandLine);
				info[i].addInfo("libPath", libPath);
				info[i].addInfo("debug", debug);
				info[i].addBooleanInfo("singlePlayerTest", singlePlayerTest);
			}
			askAsynchronous(info);
		} catch (Exception e) {
			log.error("Failed to run the WebCampaign controller",e);
			throw new AbortRoundException();
		}
	}
	
	protected Information [] processRound(MessageProcessor mproc) throws AbortRoundException {
		try {
			lastMessages = new Information[groupSize];
			for (int i=0; i < groupSize; i++) {
				Information info = new Information();
				// The first request of a round always uses query 0.
				String question = getStringPropertyParsed("game.0.query", "No question entered for this round");
				String homepage = "";
				if (!singlePlayerTest)
					homepage = getStringProperty((String) assignments[i].get(stateNum[i]));
				else homepage = "http://www.yahoo.com";
				info.addInfo("query", question);
				info.addInfo("homepage", homepage);
				info.addInfo("newState", "true");
				info.addInfo("time", timePerState);
				if (!singlePlayerTest)
					addOutput(i, "state.0", (String) assignments[i].get(stateNum[i]));
				send(i, info);
				lastMessages[i] = info;
				log.debug("Sent game request to partner " + i + " with homepage " + homepage + " and query " + question);
			}

			while (true) {
				MessagePacket mes = mproc.receive();
				int src = mes.getSource();
				int type = mes.getType();
				Information responses = (Information) mes.getObject();
				String responseType = (String) responses.getInfo("responseType");
				log.debug("WebCampaign control has received a message from source "
						+ src + " of type " + type + " with instruction "
						+ responseType);
				
				//resend the last message
				if (responseType.equals("resend")) {
					send(src, lastMessages[src]);
					log.warn("Server resending previous WebCampaign message to partner number " + src);
					continue;
				}
				
				boolean expired = false;
				// An expired reply records nothing and forces the player on to the next state even
				// partway through its queries.
				if (responseType.equals("expired")) expired = true;

				//record the response in the output
				if (!expired) {
					// Keys take the form state.S.query.G., so the third query of the second state
					// writes state.1.query.2.response.
					String prepender = "state." + stateNum[src] + ".query." + gameNum[src] + ".";
					addOutput(src, prepender + "response", ((String) responses.getInfo("response")));
					addOutput(src, prepender + "numClicks", ((String) responses.getInfo("numClicks")));	
					addOutput(src, prepender + "time", ((String) responses.getInfo("time")));
				}
				
				
				//move to new state if either time is expired or this state is finished
				gameNum[src]++;
				// With four questions per state, the fourth reply raises gameNum to 4, which
				// resets it to 0 and advances stateNum.
				if (gameNum[src] >= numQuestions || expired) {
					gameNum[src] = 0;
					stateNum[src]++;
					
					if (askQuestions) {
						// Takes this player's entry from every survey block so the questions go
						// only to this player.
						Vector[] qs = new Vector[survey.length];
						for (int i=0; i < qs.length; i++) {
							qs[i] = survey[i][src];
						}
						
						Runnable run = new Runnable() {
							public void run() {
								questionSubject(src, qs, true);
							}
						};
						// The survey runs on a separate thread so the loop can keep serving other
						// players. The thread is stored so the round can wait for it, and the
						// one-second pause happens on the receiving loop.
						Thread updateThread = new Thread(run);
						updateThread.start();
						surveyThreads[src] = updateThread;
						try {
							Thread.sleep(1000);
						} catch (Exception e) {}
					}
				}
				
				//if done with the round
				if (stateNum[src] == NUMOFSTATES) {
					log.debug("Partner " + src + " has finished last state");
					Information info = new Information();
					info.addInfo("finishedMessage", finishedMessage);
					send(src, info);
				}
				boolean roundComplete = true;
				// The round ends only when every player has reached NUMOFSTATES; survey threads
				// still alive are joined first so their questions finish before processRound
				// returns.
				for (int i=0; i < stateNum.length; i++) {
					if (stateNum[i] != NUMOFSTATES) roundComplete = false;
				}
				if (roundComplete) {
					log.debug("All partners have finished the round");
					for (int i=0; i < surveyThreads.length; i++) {
						Thread thr = surveyThreads[i];
						if (thr != null &&  thr.isAlive())
							thr.join();
					}
					return null;
				}
				
				//send a new ready-message
				if (stateNum[src] < NUMOFSTATES) {
					log.debug("Sending " + src + " the next question");
					String question = getStringPropertyParsed("game." + gameNum[src] + ".query", "No question entered for this round");
					String homepage = "";
					if (!singlePlayerTest)
						homepage = getStringProperty((String) assignments[src].get(stateNum[src]));
					else homepage = "http://www.yahoo.com";
					Information info = new Information();
					info.addInfo("query", question);
					info.addInfo("homepage", homepage);

					// gameNum 0 here means the player has just entered a new state, so the request
					// carries the time limit and the new state code is written to output.
					if (gameNum[src] == 0) {
						info.addInfo("newState", "true");
						info.addInfo("time", timePerState);
						if (!singlePlayerTest)
							addOutput(src, "state." + stateNum[src], (String) assignments[src].get(stateNum[src]));
					}
					else
						info.addInfo("newState", "false");
					
					send(src, info);
					log.debug("Sent game request (in response) to partner " + src + " with homepage " + homepage + " and query " + question);
					lastMessages[src] = info;
				}
			}
		} catch (Exception e) {
			log.error("Failed to run the WebCampaign controller",e);
			e.printStackTrace();
			throw new AbortRoundException();			
		}
	}

	public synchronized void proceed() {
		// Wakes every thread waiting on this controller's monitor.
		notifyAll();
	}
	
	private Vector[] assignStatesDeprecated() {
		Vector[] assignments = new Vector[groupSize];
		// Each pass deals one state list round-robin, skipping a player who already holds the
		// drawn state; fewer than ten players gives zero passes and empty lists.
		int numPasses = groupSize / 10;
		for (int i=0; i < groupSize; i++)
			assignments[i] = new Vector();
		for (int i=0; i < numPasses; i++) {
			Vector states = getStateVector();
			int chooser = 0;
			while (!states.isEmpty()) {
				Vector player = assignments[chooser];
				String state = (String) states.get(rand.nextInt(states.size()));
				if (!player.contains(state)) {
					player.add(state);
					states.remove(state);
					chooser++;
				}
				if (chooser >= groupSize) {
					chooser = 0;
				} 
			}
		}
		return assignments;
	}
	
	private Vector[] assignStates() {
		Vector[] assignments = new Vector[groupSize];
		Vector states = getStateVector();
		for (int i=0; i < assignments.length; i++) {
			assignments[i] = new Vector();
			// Player i takes the five entries starting at i*5 of the shuffled list, rotated left
			// by groupNumber; with groupNumber 2, player 0 gets indices 2, 3, 4, 0, 1. The
			// rotation stays inside the block only for groupNumber 0 to 5, and fifty codes cover
			// at most ten players.
			int startNum = (i*NUMOFSTATES);
			for (int j=startNum; j < startNum + NUMOFSTATES; j++) {
				int index = j + groupNumber;
				if (index < startNum + NUMOFSTATES) {
					assignments[i].add(states.get(index));
				} else {
					assignments[i].add(states.get(index-NUMOFSTATES));
				}
			}
		}
		return assignments;
	}
	
	private void printAssignments(Vector[] assignments) {
		for (int i=0; i < groupSize; i++) {
			Vector player = assignments[i];
			for (int j=0; j < player.size(); j++) {
				System.out.println("Player " + i + ", State " + j + ": " + (String) player.get(j));
			}
		}
	}

	protected static Vector getStateVector() {
		// Once filled, later calls return the same vector, so the assignment order stays fixed
		// across groups.
		if (randStates != null) return randStates;
		
		randStates = new Vector();
 			Vector states = new Vector(); {
				states.add("al");
				states.add("ak");
				states.add("az");
				states.add("ar");
				states.add("ca");
				states.add("co");
				states.add("ct");
				states.add("de");
				states.add("fl");
				states.add("ga");
				states.add("hi");
				states.add("id");
				states.add("il");
				states.add("in");
				states.add("ia");
				states.add("ks");
				states.add("ky");
				states.add("la");
				states.add("me");
				states.add("md");
				states.add("ma");
				states.add("mi");
				states.add("mn");
				states.add("ms");
				states.add("mo");
				states.add("mt");
				states.add("ne");
				states.add("nv");
				states.add("nh");
				states.add("nj");
				states.add("nm");
				states.add("ny");
				states.add("nc");
				states.add("nd");
				states.add("oh");
				states.add("ok");
				states.add("or");
				states.add("pa");
				states.add("ri");
				states.add("sc");
				states.add("sd");
				states.add("tn");
				states.add("tx");
				states.add("ut");
				states.add("vt");
				states.add("va");
				states.add("wa");
				states.add("wv");
				states.add("wi");
				states.add("wy");
			}
		Random rand = new Random(System.currentTimeMillis());
		for (int size=states.size(); size > 0; size--) {
			// Removes a random remaining element at each step, giving a shuffle; Math.abs of the
			// remainder keeps the index between 0 and size-1.
			randStates.add(states.remove(Math.abs(rand.nextInt() % size)));
		}
		return randStates;
	}
	
	public static Category log = Category.getInstance(WebCampaignControl.class);
}
