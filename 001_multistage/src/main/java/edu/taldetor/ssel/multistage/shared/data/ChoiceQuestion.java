package edu.taldetor.ssel.multistage.shared.data;

import java.util.Random;

/**
 * Radio-button question over options, with an optional free-text "other" choice. The correct
 * answer is kept as option text, so grading compares it with the chosen text.
 */
public class ChoiceQuestion extends Question {
	/**
	 * Graded against answer, the text of the correct option (or of an "other" entry).
	 */
	public ChoiceQuestion(String question, String answer, String[] options) {
		this.question = question;
		this.options = options;
		this.answer = answer;
		// Must follow the options assignment, as indexOf reads options; a null answer gives -1.
		this.answerIndex = indexOf(answer);
		this.isSurvey = false;
		this.style = Question.CHOICE_QUESTION;
	}

	/**
	 * A survey question until setAnswerIndex and setSurvey(false) make it graded.
	 */
	public ChoiceQuestion(String question, String[] options) {
		this(question, null, options);
		// Set after this(), which marks the question graded.
		this.isSurvey = true;
	}

	/**
	 * Graded once setOptions and setAnswerIndex are called.
	 */
	public ChoiceQuestion(String question) {
		// An empty array, not null, so indexOf sees length 0 until setOptions.
		this(question, null, new String[0]);
	}

	/**
	 * Also sets the answer to the option at index, or to null when index is out of range.
	 */
	public void setAnswerIndex(int answerIndex) {
		this.answerIndex = answerIndex;
		// An out-of-range index is still stored in answerIndex, but answer becomes null.
		if (options != null && answerIndex >= 0 && answerIndex < options.length) {
			this.answer = options[answerIndex];
		} else {
			this.answer = null;
		}
	}

	public int getAnswerIndex() {
		return answerIndex;
	}

	/**
	 * -1 when nothing is chosen or the chosen text is not an option (an "other" answer).
	 */
	public int getChosenAnswerIndex() {
		return indexOf(chosenAnswer);
	}

	public void setOtherChoice(String otherChoice) {
		this.otherChoice = otherChoice;
	}

	public String getOtherChoice() {
		return otherChoice;
	}

	public boolean hasOtherQuestion() {
		return otherChoice != null;
	}

	/**
	 * A graded question with an answer returns it; otherwise a random option.
	 */
	public String getTestingModeAnswer() {
		if (!isSurvey && answer != null) {
			return answer;
		}
		if (options != null && options.length > 0) {
			// Any option may come back, not only a correct one.
			return options[new Random().nextInt(options.length)];
		}
		return "Test Answer";
	}

	private int indexOf(String text) {
		if (options == null || text == null) {
			return -1;
		}
		for (int i = 0; i < options.length; i++) {
			// Exact, case-sensitive match; with duplicate options the first wins.
			if (text.equals(options[i])) {
				return i;
			}
		}
		return -1;
	}

	protected int answerIndex;

	protected String otherChoice = null;
}
