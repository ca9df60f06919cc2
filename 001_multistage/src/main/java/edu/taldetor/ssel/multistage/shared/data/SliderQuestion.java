/*
 * A slider question that keeps its minimum, step and maximum as strings in options[0], options[1]
 * and options[2]; the getters parse them back to ints and the setters write them as strings.
 */
package edu.taldetor.ssel.multistage.shared.data;

import java.util.Random;

public class SliderQuestion extends Question {
	/**
	 * Graded form: it keeps the expected answer, sets isSurvey to false, and has no output name.
	 */
	public SliderQuestion(String question, String answer, int min, int increment, int max) {
		this.question = question;
		this.options = new String[3];
		this.options[0] = "" + min;
		this.options[1] = "" + increment;
		this.options[2] = "" + max;
		this.answer = answer;
		this.isSurvey = false;
		this.style = Question.SLIDER_QUESTION;
		this.outputName = null;
	}

	/**
	 * Survey form: there is no expected answer, and outputName is kept.
	 */
	public SliderQuestion(String question, int min, int increment, int max,
			String outputName) {
		this.question = question;
		this.options = new String[3];
		this.options[0] = "" + min;
		this.options[1] = "" + increment;
		this.options[2] = "" + max;
		this.isSurvey = true;
		this.answer = null;
		this.outputName = outputName;
		this.style = Question.SLIDER_QUESTION;
	}

	public SliderQuestion(String question, int min, int increment, int max) {
		this(question, min, increment, max, null);
	}

	public int getMin() {
		return Integer.parseInt(options[0]);
	}

	public void setMin(int min) {
		options[0] = "" + min;
	}

	public int getMax() {
		return Integer.parseInt(options[2]);
	}

	public void setMax(int max) {
		options[2] = "" + max;
	}

	public int getInc() {
		return Integer.parseInt(options[1]);
	}

	public void setInc(int inc) {
		options[1] = "" + inc;
	}

	/**
	 * A graded question with an answer returns that answer. Otherwise a random value from min up
	 * to max-1 is drawn; for example, min 0 and max 10 give 0 to 9. max must exceed min, because
	 * nextInt rejects a bound of zero or less.
	 */
	public String getTestingModeAnswer() {
		if (!isSurvey) {
			if (answer != null) {
				return answer;
			}
		}
		if (options != null && options.length > 0) {
			Random rand = new Random();
			int randChoice = rand.nextInt(getMax() - getMin()) + getMin();
			return "" + randChoice;
		}
		return "test error";
	}
}
