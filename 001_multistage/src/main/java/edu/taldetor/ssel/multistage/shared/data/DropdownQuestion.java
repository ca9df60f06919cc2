package edu.taldetor.ssel.multistage.shared.data;

/**
 * A choice question shown as a drop-down list, with no "other" choice.
 */
public class DropdownQuestion extends ChoiceQuestion {
	public DropdownQuestion(String question) {
		super(question);
		// Set after super, which leaves the choice question's style.
		this.style = Question.DROP_DOWN_QUESTION;
	}
}
