package edu.taldetor.ssel.multistage.plugins.survey;

import edu.taldetor.ssel.multistage.server.control.AbortRoundException;
import edu.taldetor.ssel.multistage.server.control.MessageProcessor;
import edu.taldetor.ssel.multistage.server.control.ServerControl;
import edu.taldetor.ssel.multistage.shared.data.Information;
import edu.taldetor.ssel.multistage.shared.data.Question;

import java.util.Vector;

import org.apache.log4j.Category;

/**
 * SurveyControl
 */
public class SurveyControl extends ServerControl {

	public static Category log = Category.getInstance(SurveyControl.class);
	private Question [] questions;
	private float[] payoffVector;
	
	public void initialize() {
		log.debug("A new Survey Controller has been initialized");
	}

	/**
	 * Process the round
	 * @param proc the message processor we will use to obtain the response from the user
	 * @throws AbortRoundException if the round is to be aborted
	 * @return an array of information that will be sent to all subjects during the next message round
	 */
	@Override
	protected Information[] processRound(MessageProcessor proc) throws AbortRoundException {
		
		// Returns null; the survey's work happens in runSequence instead.
		return null;
	}
	
	/**
	 * Performs the survey round: calls constructQuestions and questionSubjectsPostRound,
	 * then sends the survey text to all players with askAllPlayers.
	 */
	public void runSequence() throws AbortRoundException {
		// construct the questions we will ask the user
		Vector[][] questions = constructQuestions();
		
		// Runs before the survey text is sent, so the post-round questions are put to subjects
		// first.
		questionSubjectsPostRound(questions);
		// One Information per group member, each carrying the same survey text; an unset
		// "gui.surveyText" property yields an empty string.
		Information[] info = new Information[groupSize];
		for (int i = 0; i < info.length; i++) {
			info[i] = new Information();
			info[i].addStringInfo("surveyText", getStringProperty("gui.surveyText", ""));
		}
		askAllPlayers(info);
	}

}
