/*
 * Abstract base holding the shared state of a quiz or survey item: prompt text, expected answer,
 * the player's chosen answer, an options array whose meaning each subclass defines, a style code
 * from the constants below, and an output name. The shown subclasses set style in their
 * constructors and override getTestingModeAnswer, whose default here is "0".
 */
package edu.taldetor.ssel.multistage.shared.data;

import java.io.Serializable;
import java.util.Vector;

public abstract class Question implements Serializable {

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String[] getOptions() {
		return options;
	}

	public void setOptions(String[] options) {
		this.options = options;
	}

	public boolean isSurvey() {
		return isSurvey;
	}

	public void setSurvey(boolean isSurvey) {
		this.isSurvey = isSurvey;
	}

	public String getChosenAnswer() {
		return chosenAnswer;
	}

	public void setChosenAnswer(String chosenAnswer) {
		this.chosenAnswer = chosenAnswer;
	}

	public void setStyle(int style) {
		this.style = style;
	}

	public int getStyle() {
		return style;
	}

	public void setOutputName(String outputName) {
		this.outputName = outputName;
	}

	public String getOutputName() {
		return outputName;
	}

	public String getTestingModeAnswer() {
		return "0";
	}

	/**
	 * The vector is created on the first add, so getWrongAnswers returns null until a wrong answer
	 * has been recorded.
	 */
	public void addWrongAnswer(String w){
		if(wrongAnswers==null){
			wrongAnswers=new Vector();
		}
		wrongAnswers.add(w);
	}
	public Vector getWrongAnswers(){
		return wrongAnswers;
	}

	public String toString() {
		return question + ": " + chosenAnswer;
	}

	protected String question = null;

	protected String answer = null;

	protected String chosenAnswer;

	protected String[] options = null;

	protected boolean isSurvey = false;

	protected String outputName;

	protected int style;

	protected Vector wrongAnswers;

	/**
	 * Style codes stored in the style field; each shown subclass constructor assigns its own.
	 */
	public static int SLIDER_QUESTION = 0;

	public static int CHOICE_QUESTION = 1;

	public static int TEXT_QUESTION = 2;

	public static int ESSAY_QUESTION = 3;

	public static int DEGREE_QUESTION = 4;

	public static int DROP_DOWN_QUESTION = 5;

	public static int INSTRUCTION_QUESTION = 6;
}
