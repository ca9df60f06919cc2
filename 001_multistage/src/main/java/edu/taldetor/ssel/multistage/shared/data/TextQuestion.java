/*
 * A free-text survey question whose options[0] holds the text the input starts with, or null when
 * none is given.
 */
package edu.taldetor.ssel.multistage.shared.data;

public class TextQuestion extends Question {
	public TextQuestion(String question, String initText, String outputName) {
		this.question = question;
		this.options = new String[1];
		this.options[0] = initText;
		this.isSurvey = true;
		this.outputName = outputName;
		this.style = Question.TEXT_QUESTION;
	}
	public TextQuestion(String question, String initText) {
		this(question, initText, null);
	}
	public TextQuestion(String question) {
		this(question, null);
	}
	
	public void setInitText(String initText) {
		this.options[0] = initText;
	}
	
	/**
	 * Guards against options having been replaced through setOptions with null or an empty array.
	 */
	public String getInitText() {
		if (options != null && options.length >= 1) {
			return this.options[0];
		} else {
			return null;
		}
	}

	/**
	 * In testing mode it always answers with a fixed string.
	 */
	public String getTestingModeAnswer() {
		return "Test Answer";
	}
}
