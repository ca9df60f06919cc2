/*
 * Runs one experiment round on the server for a group of subjects: an optional quiz, a timed
 * question task with a tie-breaker, a prediction about meeting a performance threshold, an
 * optional noisy signal about that outcome, a revised prediction, optional disclosure of the true
 * outcome, payoffs, and an optional survey. initialize must run first; it reads configuration
 * properties into fields and builds one question Vector per subject. runSequence then drives the
 * stages in a fixed order, each through askAllPlayers requests tagged with a type code. Task
 * scores become rankings, and rankings become top-percentile flags. Either the flags or the raw
 * scores decide the positive state that both the signal and the prediction payoff are judged
 * against. Per-subject results are recorded with addOutput under string keys.
 */
package edu.taldetor.ssel.multistage.server.control.gamecontrollers;

import edu.taldetor.ssel.multistage.server.control.AbortRoundException;
import edu.taldetor.ssel.multistage.server.control.MessageProcessor;
import edu.taldetor.ssel.multistage.server.control.ServerControl;
import edu.taldetor.ssel.multistage.shared.data.ChoiceQuestion;
import edu.taldetor.ssel.multistage.shared.data.DegreeQuestion;
import edu.taldetor.ssel.multistage.shared.data.Information;
import edu.taldetor.ssel.multistage.shared.data.InstructionQuestion;
import edu.taldetor.ssel.multistage.shared.data.Question;
import edu.taldetor.ssel.multistage.shared.data.TextQuestion;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Vector;

import org.apache.log4j.Category;

/**
 * Subjects are addressed by index 0 to groupSize-1 throughout, so index i in questions,
 * tieBreaker, signal, feedback and prediction arrays always refers to the same subject.
 */
public class InformationControl extends ServerControl
{

	// Task vars
	private Vector[] questions;
	/**
	 * Holds one tie-breaker per subject, taken off the end of that subject's task list in
	 * initialize; entries stay null when doTask is false.
	 */
	private Question[] tieBreaker;
	private int tieBreakerTime;
	/**
	 * p1 is passed to getFeedback as posProb and p2 as negProb when a subject receives source 1.
	 */
	private float p1, p2;	// Signal probabilities
	/**
	 * Read only when numSignals is 2; otherwise both stay 0 and are never used, because no subject
	 * can receive source 2.
	 */
	private float p3, p4;	// Signal probabilities of the second source, if there are 2 sources
	private boolean doTask;
	private int predictionMethod;	// prob or binary
	private int feedbackType;	// absolute or relative
	private int feedbackMethod;	// no feedback, free feedback, WTP, FCF
	/**
	 * Means a count of correct answers under absolute feedback and a top percentage under relative
	 * feedback, as selected by feedbackType.
	 */
	private int feedbackThreshold;
	private int priceChoiceFeedback;
	private int maxFeedbackPrice;
	/**
	 * Read only under binary prediction; it is the amount paid for a correct binary choice in
	 * calculatePayoff.
	 */
	private float payoffChoicePrediction;
	/**
	 * Coefficients of the quadratic scoring rule used by calculatePayoff under probability
	 * prediction.
	 */
	private float quadA, quadB;
	private String positivePrediction;
	private String negativePrediction;
	private int sequence;	// either PS or SP seq
	private int numSignals;	// Number of signal sources
	private int freeInfo;	// Whether the client receives free info at the end of the task

	// Question Parameters
	private int taskTime;	// In seconds
	/**
	 * Multiplied by each subject's number of correct task answers in calculatePayoff.
	 */
	private float questionRate;	// The payoff rate per question
	/**
	 * Added once to every subject's payoff for the round.
	 */
	private float endowment;
	private boolean runQuiz;
	private boolean runSurvey;
	private boolean showPayoff;
	/**
	 * Stay null unless runQuiz or runSurvey is set, and runSequence only reads them behind the
	 * same flags.
	 */
	private Vector[] quiz;
	private Vector[] survey;

	/**
	 * loadVariables runs first because the tie-breaker loop below depends on doTask.
	 */
	public void initialize()
	{
		loadVariables();
		// Load the task questions
		questions = loadQuestions("question", false);
		// Pop the tie-breaker question from the question list
		tieBreaker = new Question[groupSize];
		// When doTask is false the loop body never runs, every tieBreaker entry stays null, and
		// runSequence never calls doTask.
		for (int i = 0; doTask && i < tieBreaker.length; i++)
		{
			// Takes the last configured question of each subject's list as that subject's
			// tie-breaker. With the task on, needs question.numQuestions to be at least 1, or
			// remove(-1) throws.
			tieBreaker[i] = (Question)questions[i].remove(questions[i].size()-1);
		}
		runQuiz = getBooleanProperty("runQuiz", false);
		if (runQuiz)
			quiz = loadQuestions("quiz", true);
		runSurvey = getBooleanProperty("runSurvey", false);
		if (runSurvey)
			survey = loadQuestions("survey", false);
	}

	/**
	 * Reads every setting with a default. String settings are matched case-insensitively, and an
	 * unmatched value keeps the first constant assigned. For example, predictionMethod "Binary"
	 * selects BINARY_PREDICTION, while "binery" stays at PROB_PREDICTION.
	 */
	private void loadVariables()
	{
		// General Variables
		endowment = getFloatProperty("endowment", 50f);
		showPayoff = getBooleanProperty("showPayoff", true);

		// Task and Prediction-Related Variables
		doTask = getBooleanProperty("doTask", true);
		if (doTask)
		{
			// If doTask is false these stay at 0, and runSequence skips the task.
			taskTime = getIntProperty("taskTime", 100);
			questionRate = getFloatProperty("questionRate", 10f);
			tieBreakerTime = getIntProperty("tieBreakerTime", 30);
		}
		feedbackThreshold = getIntProperty("feedbackThreshold", 10);
		predictionMethod = PROB_PREDICTION;
		String str = getStringProperty("predictionMethod", "prob");
		if (str.equalsIgnoreCase("binary"))
			predictionMethod = BINARY_PREDICTION;

		// Only the fields for the chosen prediction method are read; the others keep Java's
		// default of 0 or null.
		if (predictionMethod == BINARY_PREDICTION)
		{
			payoffChoicePrediction = getFloatProperty("payoffChoicePrediction", 10f);
			positivePrediction = getStringProperty("positivePrediction", "I am in the top 10%");
			negativePrediction = getStringProperty("negativePrediction", "I am not in the top 10%");
		}

		if (predictionMethod == PROB_PREDICTION)
		{
			quadA = getFloatProperty("quadA", 10f);
			quadB = getFloatProperty("quadB", 10f);
		}

		// Each string check is separate, so "no" or any unrecognised text leaves NO_FEEDBACK.
		feedbackMethod = NO_FEEDBACK;
		str = getStringProperty("feedbackMethod", "no");
		if (str.equalsIgnoreCase("yes"))
			feedbackMethod = YES_FEEDBACK;
		if (str.equalsIgnoreCase("wtp"))
			feedbackMethod = WTP_FEEDBACK;
		if (str.equalsIgnoreCase("choice"))
			feedbackMethod = FIXED_CHOICE_FEEDBACK;

		// Information about how the signal is bought.
		if (feedbackMethod == WTP_FEEDBACK)
		{
			sequence = PS_SEQUENCE;
			str = getStringProperty("sequence", "ps");
			if (str.equalsIgnoreCase("sp"))
				sequence = SP_SEQUENCE;
			// Becomes the upper bound of the computer's random price in getSignal and appears in
			// the explanation text shown to subjects.
			maxFeedbackPrice = getIntProperty("maxFeedbackPrice", 10);
		}

		if (feedbackMethod == FIXED_CHOICE_FEEDBACK)
			priceChoiceFeedback = getIntProperty("priceChoiceFeedback", 10);

		// Information about the signal structure
		numSignals = getIntProperty("numSignals", 1);	// May be 1 or 2
		feedbackType = ABSOLUTE_FEEDBACK;
		str = getStringProperty("feedbackType", "absolute");
		if (str.equalsIgnoreCase("relative"))
			feedbackType = RELATIVE_FEEDBACK;
		feedbackThreshold = getIntProperty("feedbackThreshold", 10);
		p1 = getFloatProperty("p1", .8f);
		p2 = getFloatProperty("p2", .2f);
		// A second source is configured only for exactly 2; any other count loads just p1 and p2.
		if (numSignals == 2)
		{
			p3 = getFloatProperty("p3", .8f);
			p4 = getFloatProperty("p4", .2f);
		}

		// Information on how/if free info is given out
		freeInfo = NO_FREE_INFO;
		// Anything other than "yes" or "choose" leaves NO_FREE_INFO.
		str = getStringProperty("freeInfo", "no");
		if (str.equalsIgnoreCase("yes"))
			freeInfo = YES_FREE_INFO;
		if (str.equalsIgnoreCase("choose"))
			freeInfo = CHOOSE_FREE_INFO;
	}

	/**
	 * Builds groupSize parallel lists of separate question objects from the properties modifier.i,
	 * modifier.i.type, modifier.i.correctanswer, modifier.i.numOptions and modifier.i.answer.o.
	 * Each subject gets its own objects, so answers chosen by one subject are held apart from the
	 * others. When modifier.numQuestions is missing or 0, the method returns empty lists.
	 */
	public Vector[] loadQuestions(String modifier, boolean checkCorrect)
	{
		Vector[] questions = new Vector[groupSize];
		for (int i = 0; i < questions.length; i++)
		{
			questions[i] = new Vector();
		}

		// numQuestions acts only as an upper bound. Loading stops at the first index with no text,
		// so numQuestions 10 with only modifier.0 to modifier.5 set yields six questions, and
		// later indexes are ignored even if present.
		int numQuestions = getIntProperty(modifier+".numQuestions", 0);
		for (int i = 0; i < numQuestions; i++)
		{
			String text = getStringProperty(modifier+"."+i);
			if (text == null)
				break;

			// Any type other than "instruction" or "text", including a missing one, becomes a
			// multiple-choice question.
			String type = getStringProperty(modifier+"."+i+".type", "choice");
			if (type.equalsIgnoreCase("instruction"))
			{
				for (int j = 0; j < groupSize; j++)
				{
					InstructionQuestion question = new InstructionQuestion(text);
					questions[j].add(question);
				}
			}
			else if (type.equalsIgnoreCase("text"))
			{
				// The answer text is later compared with the subject's chosen answer ignoring
				// case; if unset, the default "none" is used.
				String correctAnswer = getStringProperty(modifier+"."+i+".correctanswer", "none");
				for (int j = 0; j < groupSize; j++)
				{
					TextQuestion question = new TextQuestion(text);
					question.setAnswer(correctAnswer);
					// setSurvey receives the inverse of checkCorrect, so questions loaded for the
					// quiz are not marked as survey items.
					question.setSurvey(!checkCorrect);
					question.setOutputName(modifier+"."+i+".answer");
					questions[j].add(question);
				}
			}
			else	// Multiple Choice question
			{
				// This is an index into the options; if unset it defaults to the first option.
				int correctAnswer = getIntProperty(modifier+"."+i+".correctanswer", 0);

				Vector optionsVect = new Vector();
				// Options follow the same stop-at-first-gap rule; numOptions 4 with answer.2
				// missing gives two options.
				int numOptions = getIntProperty(modifier+"."+i+".numOptions", 0);
				for (int o = 0; o < numOptions; o++)
				{
					String option = getStringProperty(modifier+"."+i+".answer."+o);
					if (option == null)
						break;
					optionsVect.add(option);
				}
				String[] options = new String[optionsVect.size()];
				for (int j = 0; j < options.length; j++)
					options[j] = (String)optionsVect.get(j);

				for (int j = 0; j < groupSize; j++)
				{
					ChoiceQuestion question = new ChoiceQuestion(text, options);
					question.setAnswerIndex(correctAnswer);
					question.setSurvey(!checkCorrect);
					// The output name depends only on the question index, so every subject records
					// the answer under the same key.
					question.setOutputName(modifier+"."+i+".answer");
					questions[j].add(question);
				}
			}
		}
		return questions;
	}

	/**
	 * The stages must stay in this order. The initial prediction is taken before any signal. The
	 * revised prediction is given the initial one, so subjects without a signal keep it. The
	 * payoff needs both predictions, the signal cost and the task scores. Any asking step can
	 * throw AbortRoundException, which ends the sequence at that point.
	 */
	public void runSequence() throws AbortRoundException
	{
		//==== Ask The Quiz Questions ====//
		if (runQuiz)
			questionSubjects(quiz, "Experiment Understanding Quiz", "Submit");

		// Do the task - answer the questions
		int[][] taskInfo = doTask ? doTask(questions) : new int[3][groupSize];
		int[] numCorrect = taskInfo[0];
		int[] rankings = taskInfo[1];
		int[] tieBreakCorrect = taskInfo[2];

		// Determine Percentile
		boolean[] percentileResults = getPercentileResults(feedbackThreshold, rankings);

		// Ask for initial prediction
		int[][] prediction = doPrediction(false, feedbackType, predictionMethod, feedbackMethod, feedbackThreshold,
				positivePrediction, negativePrediction, null, (int[][])null);

		// Get the signal, based on the feedback method
		// (No Feedback, Automatic Feedback, WTP Feedback, Fixed Choice Feedback)
		int[][] signalInfo = getSignal(feedbackMethod, numSignals, maxFeedbackPrice, priceChoiceFeedback);
		String[] feedback = new String[groupSize];
		int[] sources = new int[groupSize];
		// Column 0 of signalInfo is the source received (-1 for none) and column 1 is its cost.
		// Only sources 1 and 2 produce a message; any other value leaves feedback null, and that
		// null is recorded as Signal_Realization.
		for (int i = 0; i < signalInfo.length; i++)
		{
			int signalReceived = signalInfo[i][0];
			sources[i] = signalReceived;
			if (signalReceived == -1)
				feedback[i] = null;
			if (signalReceived == 1)	// First signal
				feedback[i] = getFeedback(feedbackType, p1, p2, numCorrect[i], percentileResults[i], feedbackThreshold);
			if (signalReceived == 2)	// Second signal
				feedback[i] = getFeedback(feedbackType, p3, p4, numCorrect[i], percentileResults[i], feedbackThreshold);
			addOutput(i, "Signal_Realization", feedback[i]);
		}

		// Output and display the feedback to the subjects
		outputFeedback(feedbackMethod, sources, feedback, numSignals);

		// Get revised predictions
		int[][] revisedPredictions = doPrediction(false, feedbackType, predictionMethod, feedbackMethod, feedbackThreshold,
				positivePrediction, negativePrediction, feedback, prediction);
		int[] signalCost = new int[groupSize];
		for (int i = 0; i < groupSize; i++)
		{
			signalCost[i] = signalInfo[i][1];
		}

		// If applicable, show them their true performance and ask for an information choice
		doFreeInfo(freeInfo, feedbackType, feedbackThreshold, numCorrect, percentileResults);

		// Calculate the payoff for each player for each question, and output variables accordingly
		float[] payoffs = calculatePayoff(numCorrect, rankings, signalCost, prediction, revisedPredictions,
				predictionMethod, payoffChoicePrediction, quadA, quadB, feedbackThreshold, feedbackType);
		addPayoffs(payoffs);

		// Called after addPayoffs, so the total it displays is read after this round's payoffs
		// have been passed on.
		if (showPayoff)
			displayPayoffInfo();

		//==== Ask The Survey Questions ====//
		if (runSurvey)
			questionSubjects(survey, "Experiment Survey", "Submit");
	}

	/**
	 * The pattern prints at most two decimals and drops trailing zeros: 124.2 shows as "124.2",
	 * 124.456 as "124.46", and 124.0 as "124".
	 */
	private void displayPayoffInfo()
	{
		// Display the total payoff
		NumberFormat formatter = new DecimalFormat("######.##");
		String[] messages = new String[groupSize];
		for (int i = 0; i < groupSize; i++)
		{
			messages[i] = "<html><center>Your total payoff accumulated so far is: <font color=red><big>" +
					formatter.format(clientData[i].getTotalPayoff()) + "</big></font></center></html>";
		}
		displayMessage("Payoff", messages);
	}

	/**
	 * Sends each subject a TASK_REQUEST carrying its question list, time limit and tie-breaker. It
	 * reads back the answered list under "answers", the tie-breaker under "tbAnswer" and its time
	 * under "tbTime". From these it scores each subject, checks the tie-breakers and ranks the
	 * group. The result has three rows, each indexed by subject: scores, rankings, and tie-breaker
	 * correctness as 1 or 0.
	 */
	private int[][] doTask(Vector[] questions) throws AbortRoundException
	{
		int[][] taskInfo = new int[3][groupSize];

		// First, ask each player the questions and get their answers
		Information[] info = new Information[groupSize];
		for (int i = 0; i < groupSize; i++)
		{
			info[i] = new Information();
			info[i].addIntInfo("type", TASK_REQUEST);
			info[i].addInfo("questions", questions[i]);
			info[i].addIntInfo("time", taskTime);
			info[i].addInfo("tieBreaker", tieBreaker[i]);
			info[i].addIntInfo("tieBreakerTime", tieBreakerTime);
		}
		Information[] responses = askAllPlayers(info);

		// Collect the answers and the tie-breaker responses
		Vector[] answers = new Vector[groupSize];
		Question[] tieBreakAnswers = new Question[groupSize];
		int[] tieBreakTimes = new int[groupSize];
		for (int i = 0; i < responses.length; i++)
		{
			answers[i] = (Vector)responses[i].getInfo("answers");
			tieBreakAnswers[i] = (Question)responses[i].getInfo("tbAnswer");
			tieBreakTimes[i] = responses[i].getIntInfo("tbTime");
			System.out.println("Partner "+i+" answered the tiebreaker in "+tieBreakTimes[i]+" + seconds");
		}

		// Determine the number of correct answers for each subject
		int[] numCorrect = new int[groupSize];
		for (int i = 0; i < groupSize; i++)
		{
			// The first argument selects subject i's list inside answers.
			numCorrect[i] = outputQuestionResults(i, answers);
		}

		// Determine the tie-breaker results
		boolean[] tieBreakCorrect = outputTieBreakerResults(tieBreakAnswers, tieBreakTimes);
		int[] rankings = getRankings(numCorrect, tieBreakCorrect, tieBreakTimes);
		taskInfo[0] = numCorrect;
		taskInfo[1] = rankings;
		taskInfo[2] = new int[groupSize];
		for (int i = 0; i < groupSize; i++)
		{
			if (tieBreakCorrect[i])
				taskInfo[2][i] = 1;
			else
				taskInfo[2][i] = 0;
		}
		return taskInfo;
	}

	/**
	 * An answer counts as correct only when both the real and the chosen answer are non-null and
	 * equal ignoring case. The response time is recorded for every subject, whether or not the
	 * answer was right.
	 */
	private boolean[] outputTieBreakerResults(Question[] answers, int[] times)
	{
		boolean[] correct = new boolean[groupSize];
		for (int i = 0; i < groupSize; i++)
		{
			// Check whether the tie-breaker was answered correctly
			Question ques = answers[i];
			addOutput(i, "question.tiebreak.timeAnswered", ""+times[i]);
			String realAnswer = ques.getAnswer();
			String chosenAnswer = ques.getChosenAnswer();
			System.out.println("Chosen Answer: "+chosenAnswer+"; Real Answer: "+realAnswer);
			if (realAnswer != null && chosenAnswer != null &&
					realAnswer.equalsIgnoreCase(chosenAnswer))
			{
				addOutput(i, "question.tiebreak.correct", "TRUE");
				correct[i] = true;
			}
			else
			{
				addOutput(i, "question.tiebreak.correct", "FALSE");
				correct[i] = false;
			}
		}
		return correct;
	}

	/**
	 * getActual runs for every subject under all three modes, so thresholdMet is recorded even
	 * when nothing is shown. receivedFreeInfo is then written as 1 or 0 for each subject.
	 */
	private void doFreeInfo(int freeInfo, int feedbackType, int feedbackThreshold, int[] numCorrect,
			boolean[] results) throws AbortRoundException
	{
		boolean[] receiveFreeInfo = new boolean[groupSize];

		// Get the string representation of their true performance
		String[] truePerformance = new String[groupSize];
		for (int i = 0; i < truePerformance.length; i++)
		{
			truePerformance[i] = getActual(i, feedbackType, numCorrect[i],
					results[i], feedbackThreshold);
		}

		if (freeInfo == NO_FREE_INFO)
		{
			for (int i = 0; i < groupSize; i++)
				receiveFreeInfo[i] = false;
		}
		else if (freeInfo == YES_FREE_INFO)
		{
			// Show the results to them
			String[] messages = new String[groupSize];
			for (int i = 0; i < groupSize; i++)
			{
				receiveFreeInfo[i] = true;
				messages[i] = "Your True Performance: "+truePerformance[i];
			}
			// Every subject's true outcome is shown, and all are recorded as having received it.
			displayMessage("Your Performance", messages, "OK");
		}
		else if (freeInfo == CHOOSE_FREE_INFO)
		{
			// The client is given the true-outcome text, and only its returned receivedInfo flag
			// is recorded here.
			Information[] info = new Information[groupSize];
			for (int i = 0; i < groupSize; i++)
			{
				info[i] = new Information();
				info[i].addIntInfo("type", FREE_INFO_REQUEST);
				info[i].addIntInfo("feedbackType", feedbackType);
				info[i].addIntInfo("threshold", feedbackThreshold);
				info[i].addStringInfo("actual", truePerformance[i]);
			}
			Information[] responses = askAllPlayers(info);
			for (int i = 0; i < responses.length; i++)
			{
				receiveFreeInfo[i] = responses[i].getBooleanInfo("receivedInfo");
			}
		}

		// Output the response
		for (int i = 0; i < receiveFreeInfo.length; i++)
		{
			if (receiveFreeInfo[i])
				addOutput(i, "receivedFreeInfo", "1");
			else
				addOutput(i, "receivedFreeInfo", "0");
		}
	}

	/**
	 * Returns, for each subject, the pair probAffirmative (0 to 100) and binary choice, where the
	 * choice is -1 under probability prediction. The feedback argument selects the stage: null is
	 * the initial stage, and non-null is the revision stage, in which a null entry means that
	 * subject got no signal.
	 */
	private int[][] doPrediction(boolean forNextPeriod, int predictionType,
			int predictionMethod, int feedbackMethod, int feedbackThreshold,
			String positiveChoice, String negativeChoice,
			String[] feedback, int[][] oldPrediction) throws AbortRoundException
	{
		int[][] prediction = new int[groupSize][2];	// First is probability, second is choice

		Information[] info = new Information[groupSize];
		for (int i = 0; i < groupSize; i++)
		{
			info[i] = new Information();
			info[i].addIntInfo("type", PREDICTION_REQUEST);
			info[i].addBooleanInfo("forNextPeriod", forNextPeriod);
			info[i].addIntInfo("predictionType", predictionType);
			info[i].addIntInfo("predictionMethod", predictionMethod);
			info[i].addIntInfo("threshold", feedbackThreshold);
			info[i].addIntInfo("feedbackMethod", feedbackMethod);
			// The choice labels and their payoff are sent only under binary prediction.
			if (predictionMethod == BINARY_PREDICTION)
			{
				info[i].addStringInfo("positiveChoice", positiveChoice);
				info[i].addStringInfo("negativeChoice", negativeChoice);
				info[i].addFloatInfo("choicePayoff", payoffChoicePrediction);
			}
			if (feedback != null)	// This is the revision stage
			{
				info[i].addBooleanInfo("revisionStage", true);
				if (feedback[i] == null)
				{
					info[i].addBooleanInfo("receivedFeedback", false);
				}
				else
				{
					info[i].addBooleanInfo("receivedFeedback", true);
					info[i].addStringInfo("feedback", feedback[i]);
				}
			}
			else	// This is the initial stage
			{
				info[i].addBooleanInfo("revisionStage", false);
				info[i].addBooleanInfo("receivedFeedback", false);
			}
		}
		Information[] res = askAllPlayers(info);

		for (int i = 0; i < groupSize; i++)
		{
			// Players who received no feedback signal in the revision stage
			// keep their previous predictions
			if (feedback == null || feedback[i] != null)
			{
				prediction[i][0] = res[i].getIntInfo("probAffirmative");
				if (predictionMethod == BINARY_PREDICTION)
					prediction[i][1] = res[i].getIntInfo("choice");
				else
					prediction[i][1] = -1;

				// The initial and revision stages write to separate output keys, so both
				// predictions remain recorded.
				if (feedback == null)
				{
					addOutput(i, "initialProbAffirmative", ""+prediction[i][0]);
					if (predictionMethod == BINARY_PREDICTION)
						addOutput(i, "initialBinaryChoice", ""+prediction[i][1]);
				}
				else
				{
					addOutput(i, "revisedProbAffirmative", ""+prediction[i][0]);
					if (predictionMethod == BINARY_PREDICTION)
						addOutput(i, "revisedBinaryChoice", ""+prediction[i][1]);
				}
			}
			else
			{
				// Subjects without a signal are still sent a request, but their response is
				// discarded, so oldPrediction must be non-null in the revision stage; runSequence
				// passes the initial prediction.
				prediction[i][0] = oldPrediction[i][0];
				prediction[i][1] = oldPrediction[i][1];
			}
		}

		return prediction;
	}

	/**
	 * Returns, for each subject, {source, cost}, where source -1 means no signal and cost stays 0
	 * unless a signal is bought. Under WTP, an explanation screen is shown to everyone before
	 * prices are asked for.
	 */
	private int[][] getSignal(int feedbackMethod, int numSignals, int maxFeedbackPrice,
			int priceChoiceFeedback) throws AbortRoundException
	{
		if (feedbackMethod == WTP_FEEDBACK)
		{
			String text = "";
			if (numSignals == 1)
			{
				text = "<html><center>You have the option of purchasing information on your " +
						"performance from an information source.<br><br>" +
						"You will be asked to state the maximum price you would be willing to pay " +
						"to observe a signal of your performance from this source.<br><br>" +
						"The computer will randomly pick a price for the information, called " +
						"<font color=red>P</font> from the interval (0, "+maxFeedbackPrice+").<br><br>" +
						"If <font color=red>Your Max Price is GREATER than P</font> you pay P and " +
						"observe the signal.<br><br>" +
						"If <font color=red>Your Max Price is LESS than P</font> you don't pay " +
						"anything and don't observe the signal.<br><br>" +
						"Properties of the information source are displayed on the projector " +
						"screens.</center></html>";
			}
			else
			{
				text = "<html><center>You have the option of purchasing information on your performance " +
						"from one of the two different information sources.<br><br>" +
						"For each source, you will be asked to state the maximum price you would be " +
						"willing to pay to observe a signal from that source.<br><br>" +
						"The computer will pick one of the sources randomly. It will also randomly pick " +
						"a price for that source, called <font color=red>P</font> from the interval (0, " +
						maxFeedbackPrice + ").<br><br>" +
						"If <font color=red>Your Max Price is GREATER than P</font> you pay P and " +
						"observe a signal from that source.<br><br>" +
						"If <font color=red>Your Max Price is LESS than P</font> you don't pay anything " +
						"and don't observe the signal.<br><br>" +
						"Properties of the two information sources are displayed on the projector screens.</center></html>";
			}
			displayUniversalMessage("Information", text, "Proceed");
		}

		int[][] signalInfo = new int[groupSize][2];
		for (int i = 0; i < groupSize; i++)
			signalInfo[i][1] = 0;

		// Check for special cases
		if (feedbackMethod == NO_FEEDBACK)
		{
			// No signal is received
			for (int i = 0; i < groupSize; i++)
				signalInfo[i][0] = -1;
		}
		else if (feedbackMethod == YES_FEEDBACK)
		{
			// Everyone receives the first signal for free
			for (int i = 0; i < groupSize; i++)
				signalInfo[i][0] = 1;
		}

		// The client picks a source or -1. Any picked source costs the same fixed
		// priceChoiceFeedback.
		if (feedbackMethod == FIXED_CHOICE_FEEDBACK)
		{
			Information[] info = new Information[groupSize];
			for (int i = 0; i < groupSize; i++)
			{
				info[i] = new Information();
				info[i].addIntInfo("type", FEEDBACK_PURCHASE_REQUEST);
				info[i].addIntInfo("feedbackMethod", feedbackMethod);
				info[i].addIntInfo("numSignals", numSignals);
				info[i].addIntInfo("priceChoiceFeedback", priceChoiceFeedback);
			}
			Information[] res = askAllPlayers(info);
			for (int i = 0; i < groupSize; i++)
			{
				int signalChosen = res[i].getIntInfo("signalChosen");
				System.out.println("Signal chosen by client "+i+": "+signalChosen);
				signalInfo[i][0] = signalChosen;
				if (signalChosen != -1)
					signalInfo[i][1] = priceChoiceFeedback;
			}
		}

		if (feedbackMethod == WTP_FEEDBACK)
		{
			Information[] info = new Information[groupSize];
			for (int i = 0; i < groupSize; i++)
			{
				info[i] = new Information();
				info[i].addIntInfo("type", FEEDBACK_PURCHASE_REQUEST);
				info[i].addIntInfo("feedbackMethod", feedbackMethod);
				info[i].addIntInfo("numSignals", numSignals);
				info[i].addIntInfo("maxFeedbackPrice", maxFeedbackPrice);
			}
			Information[] res = askAllPlayers(info);
			// Now, get the prices. For each client, choose the source to be drawn, and then compare willingness to pay
			// with the computer's price.
			for (int i = 0; i < groupSize; i++)
			{
				// The source is drawn separately for each subject, and only the stated price for
				// that source is compared, read under the key "wtp-" plus the source number.
				int signalChosen = rand.nextInt(numSignals)+1;
				int wtp = res[i].getIntInfo("wtp-"+signalChosen);
				int draw = rand.nextInt(maxFeedbackPrice+1);
				// A draw equal to the stated price still buys. With wtp 6, a draw of 6 costs 6 and
				// shows the signal, while a draw of 7 gives no signal and costs nothing.
				if (draw <= wtp)	// The WTP >= the draw
				{
					// They purchased the signal. Return the correct signal value and actual cost
					signalInfo[i][0] = signalChosen;
					signalInfo[i][1] = draw;
				}
				else
				{
					// They didn't purchase, because the draw was higher than their WTP
					// - return -1 as the signal
					signalInfo[i][0] = -1;
				}
				// The drawn source, the computer's price and the stated prices are recorded
				// whether or not the signal was bought.
				addOutput(i, "wtp_signalChosen", ""+signalChosen);
				addOutput(i, "wtp_compPrice", ""+draw);
				addOutput(i, "wtp_signal-1", ""+res[i].getIntInfo("wtp-1"));
				if (numSignals == 2)
				{
					addOutput(i, "wtp_signal-2", ""+res[i].getIntInfo("wtp-2"));
				}
			}
		}

		// Output the signal information
		for (int i = 0; i < signalInfo.length; i++)
		{
			addOutput(i, "signalSource", ""+signalInfo[i][0]);
			addOutput(i, "signalCost", ""+signalInfo[i][1]);
		}

		// Return the data
		return signalInfo;
	}

	/**
	 * Returns the positive or negative message for the chosen feedback type, with noise set by
	 * posProb and negProb. If the type matches neither constant, an empty string is returned.
	 */
	private String getFeedback(int type, float posProb, float negProb,
			int numCorrect, boolean inPercentile, int feedbackThreshold)
	{
		String feedback = "";

		// Create the feedback
		// Probabilities
		float draw = rand.nextFloat();
		// Both comparisons use one uniform draw. In the positive state a true signal is shown with
		// probability posProb; in the negative state the positive message appears with probability
		// negProb. With the defaults of .8 and .2, both states give an accurate signal 80% of
		// the time.
		boolean posDraw = draw < posProb;
		boolean negDraw = draw < negProb;
		if (type == ABSOLUTE_FEEDBACK)
		{
			// A subject with at least feedbackThreshold correct answers counts as positive,
			// matching the message wording.
			boolean posState = numCorrect >= feedbackThreshold;
			if ((posState && posDraw) || (!posState && negDraw))
				feedback = "You answered at least "+feedbackThreshold+" questions correctly";
			else
				feedback = "You answered less than "+feedbackThreshold+" questions correctly";
		}
		// Relative feedback uses the top-percentile flag from getPercentileResults instead of the
		// raw score.
		if (type == RELATIVE_FEEDBACK)
		{
			boolean posState = inPercentile;
			if ((posState && posDraw) || (!posState && negDraw))
				feedback = "You were in the TOP "+feedbackThreshold+"% of the distribution";
			else
				feedback = "You were in the BOTTOM "+(100-feedbackThreshold)+"% of the distribution";
		}

		// Return the feedback
		return feedback;
	}

	/**
	 * Gives the same wording as getFeedback but without noise, and records whether the positive
	 * state holds as thresholdMet.
	 */
	private String getActual(int partnerNum, int type, int numCorrect, boolean inPercentile, int threshold)
	{
		String actual = "";
		boolean posState = false;
		if (type == ABSOLUTE_FEEDBACK)
		{
			posState = numCorrect >= feedbackThreshold;
			if (posState)
				actual =  "You answered at least "+feedbackThreshold+" questions correctly";
			else
				actual = "You answered less than "+feedbackThreshold+" questions correctly";
		}
		else if (type == RELATIVE_FEEDBACK)
		{
			posState = inPercentile;
			if (posState)
				actual = "You were in the TOP "+feedbackThreshold+"% of the distribution";
			else
				actual = "You were in the BOTTOM "+(100-feedbackThreshold)+"% of the distribution";
		}
		addOutput(partnerNum, "thresholdMet", ""+posState);

		return actual;
	}

	/**
	 * Each subject without a signal gets a null message. Under NO_FEEDBACK every entry stays null,
	 * but displayMessage is still called for every method.
	 */
	private void outputFeedback(int feedbackMethod, int[] sources, String[] feedback, int numSignals)
	{
		String[] messages = new String[groupSize];
		if (feedbackMethod == WTP_FEEDBACK)
		{
			for (int i = 0; i < messages.length; i++)
			{
				String message = null;
				if (sources[i] != -1 && feedback[i] != null)
				{
					if (numSignals == 2)
					{
						message = "<html><center>Your Max Price was greater than the price picked by the computer.<br>" +
								"<br>The chosen source was SOURCE "+sources[i]+".<br>" +
								"The signal from SOURCE "+sources[i]+" says:<br><br>" +
								"<font color=#003366>"+feedback[i]+"</font></center></html>";
					}
					else
					{
						message = "<html><center>Your Max Price was greater than the price picked by the computer.<br><br>" +
								"The signal says:<br><br>" +
								"<font color=#003366>"+feedback[i]+"</font></center></html>";
					}
				}
				messages[i] = message;
			}
		}
		else if (feedbackMethod == FIXED_CHOICE_FEEDBACK)
		{
			for (int i = 0; i < messages.length; i++)
			{
				String message = null;
				if (sources[i] != -1 && feedback[i] != null)
				{
					if (numSignals == 2)
					{
						message = "<html><center>You will now receive a signal of your performance.<br>" +
								"The chosen source was SOURCE "+sources[i]+".<br>" +
								"The properties of this signal are displayed on the projector screens.<br><br>" +
								"The signal from SOURCE "+sources[i]+" says:<br>" +
								"<font color=#003366>"+feedback[i]+"</font></center></html>";
					}
					else
					{
						message = "<html><center>You will now receive a signal of your performance.<br>" +
								"The signal says:<br><br>" +
								"<font color=#003366>"+feedback[i]+"</font></center></html>";
					}
				}
				messages[i] = message;
			}
		}
		else if (feedbackMethod == YES_FEEDBACK)
		{
			for (int i = 0; i < messages.length; i++)
			{
				String message = null;
				if (sources[i] != -1 && feedback[i] != null)
				{
					message = "<html><center>You will now receive a signal of your performance.<br>" +
							"The properties of this signal are displayed on the projector screens.<br><br>" +
							"The signal says:<br>" +
							"<font color=#003366>"+feedback[i]+"</font></center></html>";
				}
				messages[i] = message;
			}
		}

		// Show them the feedback
		displayMessage("Feedback", messages, "OK");
	}

	/**
	 * Each subject is paid for one prediction chosen at random, plus the task payoff and
	 * endowment, minus any signal cost.
	 */
	private float[] calculatePayoff(int[] numCorrect, int[] rankings, int[] signalCost,
			int[][] originalPrediction, int[][] revisedPrediction, int predictionMethod,
			float payoffChoicePrediction, float quadA, float quadB, int feedbackThreshold,
			int feedbackType)
	{
		// First, calculate the payoffs for the predictions
		float[] payoffs = new float[groupSize];
		boolean[] posState = new boolean[groupSize];	// If they are in the positive scenario or not
		boolean[] results = getPercentileResults(feedbackThreshold, rankings);
		for (int i = 0; i < groupSize; i++)
		{
			int[] finalPrediction = null;

			// Randomly pick which prediction is paid
			if (rand.nextBoolean())
			{
				finalPrediction = originalPrediction[i];
				addOutput(i, "payoffPrediction", "original");
			}
			else
			{
				finalPrediction = revisedPrediction[i];
				addOutput(i, "payoffPrediction", "revised");
			}

			posState[i] = false;
			if (feedbackType == ABSOLUTE_PREDICTION && numCorrect[i] >= feedbackThreshold)
				posState[i] = true;
			if (feedbackType == RELATIVE_PREDICTION && results[i])
				posState[i] = true;

			// The predicted probability of being in the positive state
			float p = finalPrediction[0]/100f;
			// With quadA 10, quadB 10 and p 0.7, a subject in the positive state gets 10 - 20*0.09
			// = 8.2, and one in the negative state gets 10 - 20*0.49 = 0.2. The extreme wrong
			// answer gives 10 - 20 = -10.
			if (predictionMethod == PROB_PREDICTION)
			{
				// Follow the quadratic payoff
				// a - b*2(1-p)(1-p)
				if (posState[i])
					payoffs[i] = quadA - quadB*2*(1-p)*(1-p);
				else	// !posState[i]
					payoffs[i] = quadA - quadB*2*(p)*(p);
			}
			else if (predictionMethod == BINARY_PREDICTION)
			{
				// Note that choice 0 is choosing the positive prediction
				if (posState[i] && finalPrediction[1] == 0)
					payoffs[i] = payoffChoicePrediction;
				else if (!posState[i] && finalPrediction[1] == 1)
					payoffs[i] = payoffChoicePrediction;
			}
		}

		// Now add the task payoff
		for (int i = 0; i < payoffs.length; i++)
		{
			// For example, a prediction payoff of 8.2, a signal cost of 4, 7 correct answers at
			// rate 10 and an endowment of 50 give 8.2 - 4 + 70 + 50 = 124.2.
			float taskPayoff = questionRate * numCorrect[i];
			addOutput(i, "taskPayoff", ""+taskPayoff);
			addOutput(i, "predictionPayoff", ""+payoffs[i]);
			payoffs[i] = payoffs[i] - signalCost[i] + taskPayoff + endowment;
		}
		return payoffs;
	}

	/**
	 * The rank starts at the group size and drops by one for each other subject who ranks strictly
	 * higher, so the best subject gets the group size and tied subjects share a rank. With scores
	 * [7,7,4], tie-breakers [right,right,wrong] and times [20,12,5], the ranks are 2, 3 and 1.
	 */
	private int getRank(int partner, int[] numCorrect, boolean[] tbCorrect, int[] tbTimes)
	{
		// Compare the numCorrect value
		int rank = numCorrect.length;
		for (int i = 0; i < numCorrect.length; i++)
		{
			if (i == partner)
				continue;

			// Each other subject with more correct answers lowers the rank.
			// If the numCorrect is the same, the person who correctly answered the tiebreaker
			// (or answered it faster) is ranked higher
			if (numCorrect[partner] < numCorrect[i])
				rank--;
			else if (numCorrect[partner] == numCorrect[i] && !tbCorrect[partner] && tbCorrect[i])
				rank--;
			else if (numCorrect[partner] == numCorrect[i] && tbCorrect[partner] && tbCorrect[i] &&
					tbTimes[partner] > tbTimes[i])
				rank--;
		}
		return rank;
	}

	private  int[] getRankings(int[] numCorrect, boolean[] tbCorrect, int[] tbTimes)
	{
		int[] rankings = new int[numCorrect.length];
		for (int i = 0; i < rankings.length; i++)
		{
			rankings[i] = getRank(i, numCorrect, tbCorrect, tbTimes);
		}
		return rankings;
	}

	/**
	 * Flags numNeeded subjects as top, taking the highest rank first. Ties are filled in index
	 * order, so at a boundary only some subjects sharing a rank may be flagged.
	 */
	private boolean[] getPercentileResults(float percentile, int[] rankings)
	{
		boolean[] results = new boolean[rankings.length];

		// With a threshold of 10 and 5 subjects, ceil(0.5) gives 1 subject; with 75 and 4
		// subjects, it gives 3.
		int numNeeded = (int)Math.ceil(percentile/100f * rankings.length);
		int topRank = rankings.length;
		for (int i = 0; i < numNeeded; i++)
		{
			boolean foundSomething = false;
			for (int j = 0; j < rankings.length; j++)
			{
				if (rankings[j] == topRank  && !results[j])
				{
					results[j] = true;
					foundSomething = true;
					break;
				}
			}

			if (!foundSomething)
			{
				// This means that we were unable to find anything with that ranking
				// (i.e. ties), so move up to the next ranking
				topRank--;
				// The counter is stepped back, so the same slot is tried again at the next lower
				// rank. With ranks [4,4,2,1] and 3 needed, the third slot skips rank 3 and takes
				// the subject ranked 2.
				i--;
			}
		}

		return results;
	}

	/**
	 * The parameter named type is the subject index. Each question's correctness is recorded under
	 * its list index, and the count of correct answers is returned.
	 */
	private int outputQuestionResults(int type, Vector[] questions)
	{
		int numCorrect = 0;
		for (int i = 0; i < questions[type].size(); i++)
		{
			Question ques = (Question)questions[type].get(i);
			String realAnswer = ques.getAnswer();
			String chosenAnswer = ques.getChosenAnswer();
			if (realAnswer != null && chosenAnswer != null &&
					realAnswer.equalsIgnoreCase(chosenAnswer))
			{
				addOutput(type, "question."+i+".correct", "TRUE");
				numCorrect ++;
			}
			else
				addOutput(type, "question."+i+".correct", "FALSE");
		}
		addOutput(type, "numCorrect", ""+numCorrect);

		return numCorrect;
	}

	protected Information[] processRound(final MessageProcessor mproc)
			throws AbortRoundException
	{
		return null;
	}

	/**
	 * These numbers are sent to clients in request fields such as type, feedbackMethod and
	 * predictionMethod, or compared with settings read in loadVariables.
	 */
	private static int NO_FEEDBACK = 0, YES_FEEDBACK = 1, WTP_FEEDBACK = 2,
			FIXED_CHOICE_FEEDBACK = 3;
	private static int ABSOLUTE_PREDICTION = 0, RELATIVE_PREDICTION = 1;
	private static int ABSOLUTE_FEEDBACK = 0, RELATIVE_FEEDBACK = 1;
	private static int PROB_PREDICTION = 0, BINARY_PREDICTION = 1;
	private static int PS_SEQUENCE = 0, SP_SEQUENCE = 1;
	/**
	 * YES_FREE_INFO is 0, so loadVariables sets NO_FREE_INFO explicitly as the default.
	 */
	private static int YES_FREE_INFO = 0, NO_FREE_INFO = 1, CHOOSE_FREE_INFO = 2;
	private static int TASK_REQUEST = 0, PREDICTION_REQUEST = 1,
			FEEDBACK_PURCHASE_REQUEST = 2, FREE_INFO_REQUEST = 3;
	private static Category log = Category.getInstance(InformationControl.class);

	/**
	 * Builds one degree-scale question over all configured statements for each of two subjects.
	 * Only the two end labels and index 3 carry text, and survey.numDegrees must be at least 4 or
	 * the write to options[3] throws.
	 */
	private void askSurveyQuestions()
	{
		int numSurveyQuestions = getIntProperty("survey.numQuestions");
		int numDegrees = getIntProperty("survey.numDegrees",7);
		String instructions = getStringProperty("survey.instructions");
		String[] questionStrings = new String[numSurveyQuestions];
		for (int i = 0; i < questionStrings.length; i++)
		{
			questionStrings[i] = getStringProperty("survey.question."+i);
		}

		String[] options = new String[numDegrees];
		for (int i = 0; i < options.length; i++)
		{
			options[i] = "";
		}

		options[0] = "Strongly Agree";
		// With numDegrees 4, index 3 is both the last option and the neutral one, and the later
		// assignment leaves it as "Neutral".
		options[numDegrees-1] = "Strongly Disagree";
		options[3] = "Neutral";

		Question survey1 = new DegreeQuestion(instructions, questionStrings, options, "surveyAnswers");
		Question survey2 = new DegreeQuestion(instructions, questionStrings, options, "surveyAnswers");
		Vector[] questions = new Vector[2];
		questions[0] = new Vector();
		questions[0].add(survey1);
		questions[1] = new Vector();
		questions[1].add(survey2);

		questionSubjects(questions);
	}
}
