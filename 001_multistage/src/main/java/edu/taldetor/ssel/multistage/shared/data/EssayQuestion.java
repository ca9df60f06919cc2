package edu.taldetor.ssel.multistage.shared.data;

/**
 * A text question answered in a large text area; always a survey question, options[0] holds the
 * initial text.
 */
public class EssayQuestion extends TextQuestion {
	public EssayQuestion(String question, String initText, String outputName) {
		super(question, initText, outputName);
		// Replaces the text question style that super sets.
		this.style = Question.ESSAY_QUESTION;
	}
	public EssayQuestion(String question) {
		// No initial text and no output name.
		this(question, null, null);
	}
}
