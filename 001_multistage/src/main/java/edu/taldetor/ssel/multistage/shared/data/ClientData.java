package edu.taldetor.ssel.multistage.shared.data;

import java.awt.Color;
import java.io.Serializable;
import java.util.Vector;

/**
 * One subject's state over the experiment: its id (equal to its index in ServerVariables.clients),
 * its name and one MatchHistory per match, in match order. The current match is the last one.
 * For a match with no history the getters return neutral values and the setters create it.
 */
public class ClientData implements Serializable {
	private static final long serialVersionUID = 1L;

	public ClientData(int id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * Starts a new match: appends its history with the subject's grouping. group holds the
	 * player ids in partner-number order, so group[partnerNum] is this subject's id.
	 */
	public void newMatch(int partnerNum, int[] group, int groupId, float exchangeRate, boolean practice) {
		// Appended, so this match becomes getCurrentMatch.
		MatchHistory history = new MatchHistory();
		history.partnerNum = partnerNum;
		// The array is stored as passed, so later changes by the caller show here.
		history.group = group;
		history.setGroupId(groupId);
		history.exchangeRate = exchangeRate;
		history.practice = practice;
		matches.add(history);
	}

	public MatchHistory getMatchHistory(int match) {
		// Covers -1 from getCurrentMatch before any match exists.
		if (match < 0 || match >= matches.size()) {
			return null;
		}
		return (MatchHistory)matches.get(match);
	}

	/**
	 * Puts history at index match, filling any gap before it with empty histories.
	 */
	public void setMatchHistory(int match, MatchHistory history) {
		// With 2 histories, match 4 adds three empty ones, then index 4 is replaced.
		while (matches.size() <= match) {
			matches.add(new MatchHistory());
		}
		matches.set(match, history);
	}

	private MatchHistory history(int match) {
		// Only setters come through here, so getters never create a history.
		MatchHistory history = getMatchHistory(match);
		if (history == null) {
			history = new MatchHistory();
			setMatchHistory(match, history);
		}
		return history;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getNumMatches() {
		return matches.size();
	}

	public int getCurrentMatch() {
		// -1 before the first newMatch.
		return matches.size() - 1;
	}

	public int getCurrentRound() {
		// -1 when there is no match or the current match has no rounds.
		return getNumRounds(getCurrentMatch()) - 1;
	}

	public int getPartnerNum() {
		return getPartnerNum(getCurrentMatch());
	}

	public int getPartnerNum(int match) {
		MatchHistory history = getMatchHistory(match);
		return history == null ? 0 : history.partnerNum;
	}

	public int getGroupId() {
		return getGroupId(getCurrentMatch());
	}

	public int getGroupId(int match) {
		MatchHistory history = getMatchHistory(match);
		return history == null ? 0 : history.getGroupId();
	}

	public int[] getPartners() {
		return getPartnerHistory(getCurrentMatch());
	}

	public int[] getPartnerHistory(int match) {
		MatchHistory history = getMatchHistory(match);
		return history == null ? null : history.group;
	}

	public float getExchangeRate(int match) {
		MatchHistory history = getMatchHistory(match);
		return history == null ? 0.0f : history.exchangeRate;
	}

	public boolean isPracticeMatch(int match) {
		MatchHistory history = getMatchHistory(match);
		return history == null ? false : history.practice;
	}

	public boolean isPracticeLastMatch() {
		return isPracticeMatch(getCurrentMatch());
	}

	public void setNumRounds(int match, int numRounds) {
		history(match).setNumRounds(numRounds);
	}

	public int getNumRounds(int match) {
		MatchHistory history = getMatchHistory(match);
		return history == null ? 0 : history.getNumRounds();
	}

	public void setMatchFinished(int match, boolean matchFinished) {
		history(match).setMatchFinished(matchFinished);
	}

	public boolean getMatchFinished(int match) {
		MatchHistory history = getMatchHistory(match);
		return history == null ? false : history.getMatchFinished();
	}

	public void setRoundStatus(int match, int round, int status) {
		history(match).setRoundStatus(round, status);
	}

	public int getRoundStatus(int match, int round) {
		MatchHistory history = getMatchHistory(match);
		// A missing match reads as an aborted round, not as a zero like the other getters.
		return history == null ? MatchHistory.ROUND_ABORTED : history.getRoundStatus(round);
	}

	public void addPayoffToHistory(int match, int round, float payoff) {
		history(match).addPayoff(round, payoff);
	}

	public float getPayoff(int match, int round) {
		MatchHistory history = getMatchHistory(match);
		return history == null ? 0.0f : history.getPayoff(round);
	}

	public float getMatchPayoff(int match) {
		MatchHistory history = getMatchHistory(match);
		return history == null ? 0.0f : history.getMatchPayoff();
	}

	public float getMatchPayoffExchanged(int match) {
		MatchHistory history = getMatchHistory(match);
		return history == null ? 0.0f : history.getMatchPayoffExchanged();
	}

	public float getLastMatchPayoffExchanged() {
		return getMatchPayoffExchanged(getCurrentMatch());
	}

	/**
	 * Practice matches do not count.
	 */
	public float getTotalPayoff() {
		float total = 0.0f;
		for (int m = 0; m < matches.size(); m++) {
			if (!isPracticeMatch(m)) {
				total += getMatchPayoff(m);
			}
		}
		return total;
	}

	/**
	 * Each match at its own exchange rate; practice matches do not count.
	 */
	public float getTotalPayoffExchanged() {
		float total = 0.0f;
		for (int m = 0; m < matches.size(); m++) {
			if (!isPracticeMatch(m)) {
				total += getMatchPayoffExchanged(m);
			}
		}
		return total;
	}

	/**
	 * The exchanged total rounded up to a whole currency unit: 12.10 gives 13. It is first
	 * rounded to cents, so float error cannot push 12.00 up to 13.
	 */
	public float getTotalPayoffExchangedAndRounded() {
		// 11.9999995 rounds to 1200 cents, 12.0, and stays 12.
		return (float)Math.ceil(Math.round(getTotalPayoffExchanged() * 100) / 100.0);
	}

	public void clearPayoffs(int match) {
		MatchHistory history = getMatchHistory(match);
		// A missing match is not created just to be cleared.
		if (history != null) {
			history.clearPayoffs();
		}
	}

	public void clearAllPayoffs() {
		for (int m = 0; m < matches.size(); m++) {
			clearPayoffs(m);
		}
	}

	public void addRoundOutput(int match, int round, String[] output) {
		history(match).addRoundOutput(round, output);
	}

	public Vector getRoundOutput(int match, int round) {
		MatchHistory history = getMatchHistory(match);
		// A fresh empty Vector, so adding to it changes nothing stored.
		return history == null ? new Vector() : history.getRoundOutput(round);
	}

	public void addMatchOutput(int match, String[] output) {
		history(match).addMatchOutput(output);
	}

	public Vector getMatchOutput(int match) {
		MatchHistory history = getMatchHistory(match);
		return history == null ? new Vector() : history.getMatchOutput();
	}

	public void addColumnData(int match, int round, String column, String data, Color color) {
		history(match).addColumnData(round, column, data, color);
	}

	public void setColumnVisible(int match, String column, boolean visible) {
		history(match).setColumnVisible(column, visible);
	}

	public Vector getColumnData(int match) {
		MatchHistory history = getMatchHistory(match);
		return history == null ? new Vector() : history.getColumnData();
	}

	private int id;
	private String name;
	/**
	 * Index is the match number; each element is a MatchHistory.
	 */
	private Vector matches = new Vector();
}
