package edu.taldetor.ssel.multistage.shared.data;

/**
 * A rating grid: each statement (one per option) is rated with a number from 1 to the number of
 * degrees. The question text is the instructions followed by a legend of the degree labels, e.g.
 * "1 = Strongly Agree, 2, 3, 4 = Neutral". The chosen answer lists the ratings as "3 - 5 - 1".
 * Always a survey question.
 */
public class DegreeQuestion extends Question {
	/**
	 * degrees must not be null; its length gives the rating range.
	 */
	public DegreeQuestion(String instructions, String[] questions, String[] degrees, String outputName) {
		this.degrees = degrees;
		String legend = "";
		for (int i = 0; i < degrees.length; i++) {
			if (i > 0) {
				legend += ", ";
			}
			// Every degree keeps its number even when unlabelled: {"Agree", "", "Disagree"} gives
			// "1 = Agree, 2, 3 = Disagree".
			legend += (i + 1);
			if (degrees[i] != null && degrees[i].length() > 0) {
				legend += " = " + degrees[i];
			}
		}
		// Instructions given as html lose their own html tags so the whole text is one html label.
		String text = instructions == null ? "" : instructions.replaceAll("(?i)</?html>", "");
		this.question = "<html>" + text + "<br>" + legend + "</html>";
		this.options = questions;
		this.answer = null;
		this.isSurvey = true;
		this.outputName = outputName;
		this.style = Question.DEGREE_QUESTION;
	}

	public DegreeQuestion(String instructions, String[] questions, String[] degrees) {
		this(instructions, questions, degrees, null);
	}

	public int getMinOption() {
		return 1;
	}

	public int getMaxOption() {
		// 4 degree labels give ratings 1 to 4.
		return degrees.length;
	}

	protected String[] degrees;
}
