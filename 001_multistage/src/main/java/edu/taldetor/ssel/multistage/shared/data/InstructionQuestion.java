package edu.taldetor.ssel.multistage.shared.data;

/**
 * Text shown among the questions with nothing to answer; never graded and never written out.
 */
public class InstructionQuestion extends Question {
	public InstructionQuestion(String text) {
		this.question = text;
		// Empty, not null, so code walking the options finds nothing.
		this.options = new String[0];
		this.answer = null;
		this.isSurvey = true;
		this.style = Question.INSTRUCTION_QUESTION;
	}
}
