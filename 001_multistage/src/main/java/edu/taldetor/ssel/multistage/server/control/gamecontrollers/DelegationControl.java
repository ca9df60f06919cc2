/*
 * Runs a quiz-based delegation game. Question text, options and answer keys are read from
 * properties into parallel arrays. doTask sends them to the players who must work the quiz, then
 * scores each reply against the key. getFeedback turns a score into a noisy true-or-false message,
 * either about a fixed count of correct answers or about the percentile the score reaches within a
 * population of scores, which getPercentile computes. askSurveyQuestions builds an
 * agree-to-disagree survey from properties, and initialize must run before doTask because scoring
 * reads the arrays that loadTaskQuestions fills.
 */
package edu.taldetor.ssel.multistage.server.control.gamecontrollers;

import edu.taldetor.ssel.multistage.server.control.AbortRoundException;
import edu.taldetor.ssel.multistage.server.control.MessageProcessor;
import edu.taldetor.ssel.multistage.server.control.ServerControl;
import edu.taldetor.ssel.multistage.shared.data.DegreeQuestion;
import edu.taldetor.ssel.multistage.shared.data.Information;
import edu.taldetor.ssel.multistage.shared.data.Question;

import java.util.Vector;

import org.apache.log4j.Category;

public class DelegationControl extends ServerControl {
	
	/**
	 * Parallel by question index: questions[i] is the text, answers[i] its options and
	 * correctAnswers[i] the option index counted as right.
	 */
	String[] questions;
	String[][] answers;
	int[] correctAnswers;
	
	//properties
	private boolean existOutsiders;
	private boolean purchaseDelegation;
	private int absoluteFeedbackThreshold;
	private float relativeFeedbackThreshold;
	
	public void initialize() {
		loadTaskQuestions();
	}
	
	/**
	 * Load questions and answers into the system from the properties file.
	 *
	 */
	public void loadTaskQuestions() {
		Vector questionVect = new Vector();
		Vector answerVect = new Vector();
		Vector correctVect = new Vector();
		int qNumber = 0;
		// Reads quiz.0, quiz.1 and so on, stopping at the first missing key, so numbering must
		// have no gaps: if quiz.0 and quiz.1 exist but quiz.2 does not, two questions load even
		// when quiz.3 is set. A missing correctanswer defaults to option 0.
		while (true) {
			String question = getStringProperty("quiz."+qNumber);
			if (question == null) break;
			questionVect.add(question);
			int correctAnswer = getIntProperty("quiz."+qNumber+".correctanswer", 0);
			correctVect.add(new Integer(correctAnswer));
			Vector optionsVect = new Vector();
			int oNumber = 0;
			while (true) {
				String option = getStringProperty("quiz."+qNumber+".answer."+oNumber);
				if (option == null) break;
				optionsVect.add(option);
				oNumber++;
			}
			answerVect.add(optionsVect);
			qNumber++;
		}
		// A quiz with no questions yields empty arrays rather than null.
		questions = new String[questionVect.size()];
		for (int i=0; i < questionVect.size(); i++)
			questions[i] = (String) questionVect.get(i);
		correctAnswers = new int[correctVect.size()];
		for (int i=0; i < correctVect.size(); i++)
			correctAnswers[i] = ((Integer) correctVect.get(i)).intValue();
		answers = new String[answerVect.size()][];
		for (int i=0; i < answerVect.size(); i++) {
			Vector optionsVect = (Vector) answerVect.get(i);
			answers[i] = new String[optionsVect.size()];
			for (int j=0; j < optionsVect.size(); j++)
				answers[i][j] = (String) optionsVect.get(j);
		}
	}
	
	public void runSequence() throws AbortRoundException {
	}
	
	//doer wants task
	private int[] doTask(boolean outsiderTask) throws AbortRoundException {
		Information[] info = new Information[groupSize];
		Information[] responses = null;
		//ask the users to start the task
		for (int i=0; i < info.length; i++) {
			// With outsiderTask every player gets the quiz; otherwise only the player at index
			// DOER does and the rest are told to wait.
			if (i==DOER || outsiderTask) {
				info[i] = new Information();
				info[i].addIntInfo("type", TASK_REQUEST);
				info[i].addInfo("questions", questions);
				info[i].addInfo("options", answers);
			}
			else {
				info[i] = new Information();
				info[i].addIntInfo("type", WAIT_FOR_TASK_REQUEST);
			}
		}
				
		responses = askAllPlayers(info);
		
		// Slot 0 holds the doer's score and slot 1 the outsider's, each read from the response of
		// the player at that index; either is -1 when that player reports no answers.
		int[] numCorrect = new int[2];
		numCorrect[DOER] = outputQuestionResults(DOER, responses);
		numCorrect[OUTSIDER] = outputQuestionResults(OUTSIDER, responses);
		return numCorrect;
	}

	private void makeDecision(String[] feedback, boolean allDecide, int delegator, int recipient) {
		Information info = new Information();
	}
	
	private String getFeedback(int type, float posProb, float negProb, int numCorrect, int[] popCorrect, boolean forSelf) {
		String feedback = "";
		//random draw deciding whether the feedback matches the true state
		float draw = rand.nextFloat();
		
		// Both checks share one draw, so with posProb 0.8 and negProb 0.3 a draw of 0.5 gives
		// posDraw true and negDraw false.
		boolean posDraw = draw < posProb;
		boolean negDraw = draw < negProb;

		if (type == ABSOLUTE_FEEDBACK) {
			// The positive state needs strictly more than the threshold, so with threshold 5 a
			// score of exactly 5 counts as negative. A positive state yields the positive message
			// with probability posProb, a negative state with probability 1 - negProb.
			boolean posState = (numCorrect > absoluteFeedbackThreshold);
			if ((posState && posDraw) || (!posState && !negDraw)) {
				if (forSelf)
					feedback = "You answered " + absoluteFeedbackThreshold + " questions correctly";
				else
					feedback = "The doer answered " + absoluteFeedbackThreshold + " questions correctly";
			}
			else {
				if (forSelf)
					feedback = "You did not answer " + absoluteFeedbackThreshold + " questions correctly";
				else
					feedback = "The doer did not answer " + absoluteFeedbackThreshold + " questions correctly";
			}
		}
		// Any type other than the two feedback constants leaves the message empty.
		if (type == RELATIVE_FEEDBACK) {
			float percentile = getPercentile(numCorrect, popCorrect);
			boolean posState = (percentile > relativeFeedbackThreshold);
			if ((posState && posDraw) || (!posState && !negDraw)) {
				if (forSelf)
					feedback = "You are in the top " + Math.round(relativeFeedbackThreshold * 100)+"th percentile";
				else
					feedback = "The doer is in the top " + Math.round(relativeFeedbackThreshold * 100)+"th percnetile";
			}
			else {
				if (forSelf)
					feedback = "You are not in the top " + Math.round(relativeFeedbackThreshold * 100)+"th percentile";
				else
					feedback = "The doer is not in the top " + Math.round(relativeFeedbackThreshold * 100)+"th percnetile";
			}
		}
				
		return feedback;		
	}
	
	private float getPercentile(int numCorrect, int[] popCorrect) {
		// Rank counts population scores at or below numCorrect, so ties count in the player's
		// favour; for 3 against {1, 3, 5, 7} the rank is 2 and the result 0.5. An empty population
		// gives 0/0, which is NaN and so never passes the threshold test.
		int rank = popCorrect.length;
		for (int i=0; i < popCorrect.length; i++) {
			if (numCorrect < popCorrect[i])
				rank--;
		}
		return (float) rank / popCorrect.length;
	}
	
	//returns -1 if the information is unknown from the player
	private int outputQuestionResults(int type, Information[] responses) {
		boolean answeredQuestions = responses[type].getBooleanInfo("answeredQuestions");
		if (answeredQuestions == false) {
			return -1;
		}
		
		// Assumes the returned answers are no longer than correctAnswers, else the loop indexes
		// past the key.
		int[] answers = (int[])responses[type].getInfo("answers");
		int numCorrect = 0;
		for (int i=0; i < answers.length; i++) {
			if (answers[i] == correctAnswers[i]) {
				numCorrect++;
			}
		}
		return numCorrect;
	}
	
	protected Information [] processRound(MessageProcessor mproc) throws AbortRoundException {
		return null;
	}
	
	private void askSurveyQuestions() {
		int numSurveyQuestions = getIntProperty("survey.numQuestions");
		int numDegrees = getIntProperty("survey.numDegrees", 7);
		String instructions = getStringProperty("survey.instructions");
		String[] questionStrings = new String[numSurveyQuestions];

		for (int i=0; i < questionStrings.length; i++) {
			questionStrings[i] = getStringProperty("survey.question." + i);
		}
		// Only three labels are filled and the rest stay blank; index 3 is the middle only with
		// the default seven degrees, and fewer than four degrees would index past the array.
		String[] options = new String[numDegrees];
		for (int i=0; i < options.length; i++)
			options[i] = "";
		options[0] = "Strongly Agree";
		options[options.length - 1] = "Strongly Disagree";
		options[3] = "Neutral";
		// Two separate but identical questions go into two vectors passed to questionSubjects
		// together.
		Question survey1 = new DegreeQuestion(instructions, questionStrings, options, "surveyAnswers");
		Question survey2 = new DegreeQuestion(instructions, questionStrings, options, "surveyAnswers");
		
		Vector[] questions = new Vector[2];
		questions[0] = new Vector();
		questions[0].add(survey1);
		questions[1] = new Vector();
		questions[1].add(survey2);
		questionSubjects(questions);
	}
	
	/**
	 * DOER and OUTSIDER serve both as player indices into the response array and as slots in
	 * doTask's result.
	 */
	private static int DOER = 0;
	private static int OUTSIDER = 1;
	
	private static int ABSOLUTE_FEEDBACK = 0;
	private static int RELATIVE_FEEDBACK = 1;

	private static int TASK_REQUEST = 0;
	private static int WAIT_FOR_TASK_REQUEST = 1;
	private static int DECISION_REQUEST = 2;
	private static int WAIT_FOR_DECISION_REQUEST = 3;
	
	private static Category log = Category.getInstance(DelegationControl.class);
}
