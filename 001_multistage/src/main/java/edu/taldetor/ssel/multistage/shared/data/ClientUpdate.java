package edu.taldetor.ssel.multistage.shared.data;

import java.awt.Color;
import java.io.Serializable;
import java.util.Vector;

/**
 * One player's changes from one round (payoff, history columns, round count), and at the start
 * of a later match the match's grouping, which the client applies to its own ClientData. The
 * same update may be applied more than once, so every step puts or replaces and never appends.
 */
public class ClientUpdate implements Serializable {
	private static final long serialVersionUID = 1L;

	public ClientUpdate(int match, int round) {
		this.match = match;
		this.round = round;
	}

	/**
	 * The round count to install for this update's match; left as is when never set.
	 */
	public void setNumRounds(int numRounds) {
		this.numRounds = numRounds;
	}

	public void setPayoff(float payoff) {
		this.payoff = payoff;
		this.payoffSet = true;
	}

	/**
	 * The data goes in this update's round.
	 */
	public void addColumnData(int match, String column, String data, Color color) {
		// The match argument is stored, but the round is always this update's own.
		clientColumns.add(new Object[] { new Integer(match), new Integer(round), column, data, color });
	}

	public void setColumnVisible(int match, String column, boolean visible) {
		visibility.add(new Object[] { new Integer(match), column, new Boolean(visible) });
	}

	public Vector getClientColumns() {
		return clientColumns;
	}

	/**
	 * Columns of the round under way, which the client must show with this update; replaces any
	 * set before.
	 */
	public void setFutureClientColumns(Vector columns) {
		// Copied, so later changes to the caller's vector do not reach this update.
		futureColumns = columns == null ? new Vector() : new Vector(columns);
	}

	/**
	 * Starts a new list; the old one may still be held by an update waiting to be sent.
	 */
	public void resetClientColumns() {
		clientColumns = new Vector();
	}

	/**
	 * Takes the grouping of this update's match from the server's ClientData. The round count
	 * is at least one, so the client shows the first round of the match.
	 */
	public void installMatchInfo(ClientData cdata) {
		matchInfo = new MatchHistory();
		matchInfo.partnerNum = cdata.getPartnerNum(match);
		matchInfo.group = cdata.getPartnerHistory(match);
		matchInfo.setGroupId(cdata.getGroupId(match));
		matchInfo.exchangeRate = cdata.getExchangeRate(match);
		matchInfo.practice = cdata.isPracticeMatch(match);
		// Rounds 0 to round plus the next one: round -1 gives 1, round 3 gives 5.
		matchInfo.setNumRounds(Math.max(cdata.getNumRounds(match), round + 2));
	}

	public boolean isMatchUpdate() {
		return matchInfo != null;
	}

	/**
	 * Creates or updates the history of this update's match in cdata; the round count is never
	 * lowered.
	 */
	public ClientData updateMatchData(ClientData cdata) {
		// A round-only update leaves the match data alone.
		if (matchInfo == null) {
			return cdata;
		}
		MatchHistory history = cdata.getMatchHistory(match);
		if (history == null) {
			history = new MatchHistory();
			cdata.setMatchHistory(match, history);
		}
		history.partnerNum = matchInfo.partnerNum;
		// The array is shared with matchInfo as it stands.
		history.group = matchInfo.group;
		history.setGroupId(matchInfo.getGroupId());
		history.exchangeRate = matchInfo.exchangeRate;
		history.practice = matchInfo.practice;
		if (history.getNumRounds() < matchInfo.getNumRounds()) {
			history.setNumRounds(matchInfo.getNumRounds());
		}
		return cdata;
	}

	/**
	 * Applies the payoff, the columns (this round's, then those of the round under way), the
	 * visibility changes (after the columns they refer to) and the round count.
	 */
	public ClientData updateRoundData(ClientData cdata) {
		// Round -1 carries no payoff; a payoff of 0 still counts once setPayoff was called.
		if (payoffSet && round >= 0) {
			cdata.addPayoffToHistory(match, round, payoff);
		}
		addColumns(cdata, clientColumns);
		addColumns(cdata, futureColumns);
		for (int i = 0; i < visibility.size(); i++) {
			Object[] change = (Object[])visibility.get(i);
			cdata.setColumnVisible(((Integer)change[0]).intValue(), (String)change[1],
					((Boolean)change[2]).booleanValue());
		}
		// -1 means setNumRounds was never called.
		if (numRounds >= 0) {
			cdata.setNumRounds(match, numRounds);
		}
		return cdata;
	}

	private void addColumns(ClientData cdata, Vector columns) {
		for (int i = 0; i < columns.size(); i++) {
			Object[] entry = (Object[])columns.get(i);
			cdata.addColumnData(((Integer)entry[0]).intValue(), ((Integer)entry[1]).intValue(),
					(String)entry[2], (String)entry[3], (Color)entry[4]);
		}
	}

	private int match;
	private int round;
	/**
	 * -1 until setNumRounds; updateRoundData skips it then.
	 */
	private int numRounds = -1;
	private float payoff;
	/**
	 * Tells a set payoff of 0 apart from none.
	 */
	private boolean payoffSet = false;
	// Each entry is { Integer match, Integer round, String column, String data, Color color }.
	private Vector clientColumns = new Vector();
	private Vector futureColumns = new Vector();
	// Each entry is { Integer match, String column, Boolean visible }.
	private Vector visibility = new Vector();
	// The grouping of this update's match, set by installMatchInfo.
	private MatchHistory matchInfo = null;
}
