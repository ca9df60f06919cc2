/*
 * Tests QuestionDialog through a subclass that records the verdict of checkAnswers instead of
 * showing message boxes. One test selects radio buttons of a choice question on the event thread
 * and grades each pick. The other runs the dialog in testing mode with one question of each kind
 * and waits for it to answer them and close itself. Questions are laid out on the event thread, so
 * every look at the components is queued after them.
 */
package edu.taldetor.ssel.multistage.shared.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.taldetor.ssel.multistage.client.interfaces.QuestionDialog;

import java.awt.Container;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class QuestionTest {

	/** Records the dialog's verdict instead of showing message boxes. */
	static class Dialog extends QuestionDialog {
		String verdict;
		/**
		 * Counted down when the answers are graded correct, so the testing-mode test can wait for
		 * the dialog to finish.
		 */
		CountDownLatch closed = new CountDownLatch(1);

		Dialog(boolean testingMode) {
			super(null, false, testingMode);
		}
		boolean check() {
			return checkAnswers();
		}
		protected void processIncorrect() {
			verdict = "incorrect";
		}
		protected void processIncomplete() {
			verdict = "incomplete";
		}
		protected void processCorrect() {
			verdict = "correct";
			// Only a visible dialog is closed through the parent; the first test never shows it.
			if (isVisible()) {
				super.processCorrect(); // closes the displayed dialog
			}
			closed.countDown();
		}
	}

	/** A graded choice question as ServerControl.constructQuestions builds it. */
	private static ChoiceQuestion choice() {
		ChoiceQuestion q = new ChoiceQuestion("Which?");
		q.setOptions(new String[] { "A", "B", "C" });
		// Index 1 is "B", the right answer.
		q.setAnswerIndex(1);
		return q;
	}

	@Test
	public void choiceAnswerIsGradedWrongThenRight() throws Exception {
		final Dialog d = new Dialog(false);
		ChoiceQuestion q = choice();
		d.addQuestion(q);
		// Option 0, "A", is wrong and is recorded among the question's wrong answers.
		assertEquals("incorrect", pick(d, 0));
		assertEquals("A", q.getWrongAnswers().get(0));
		assertEquals("correct", pick(d, 1));
		assertEquals("B", q.getChosenAnswer());
		assertEquals(1, q.getChosenAnswerIndex());
		d.dispose();
	}

	/** Selects option i of the first question and submits. */
	private static String pick(final Dialog d, final int i) throws Exception {
		FutureTask<String> task = new FutureTask<String>(new Callable<String>() {
			public String call() {
				// Component 1 of the content pane is a scroll pane whose view holds one panel per
				// question; component 1 of that panel holds the answer buttons.
				JPanel questions = (JPanel) ((JScrollPane) d.getContentPane().getComponent(1)).getViewport().getView();
				Container answers = (Container) ((Container) questions.getComponent(0)).getComponent(1);
				((JRadioButton) answers.getComponent(i)).setSelected(true);
				d.check();
				return d.verdict;
			}
		});
		SwingUtilities.invokeLater(task); // after the queued addQuestion
		// Waits at most 10 s for the event thread to run the task.
		return task.get(10, TimeUnit.SECONDS);
	}

	@Test
	public void testingModeAnswersEveryKindAndPasses() throws Exception {
		Dialog d = new Dialog(true);
		ChoiceQuestion choice = choice();
		choice.setOtherChoice("Other");
		DropdownQuestion drop = new DropdownQuestion("Age?");
		drop.setOptions(new String[] { "18", "19" });
		// A survey dropdown with a negative answer index; testing mode is still expected to choose
		// an option with index >= 0.
		drop.setAnswerIndex(-32000);
		drop.setSurvey(true);
		EssayQuestion essay = new EssayQuestion("How do you feel?", null, "feel");
		InstructionQuestion note = new InstructionQuestion("Take your time");
		// Three items rated on a five-point scale whose middle three labels are empty.
		DegreeQuestion degree = new DegreeQuestion("Rate", new String[] { "x", "y", "z" },
				new String[] { "Agree", "", "", "", "Disagree" }, "rates");
		Question[] all = { choice, drop, essay, note, degree };
		for (int i = 0; i < all.length; i++) {
			d.addQuestion(all[i]);
		}
		d.display();
		// processCorrect counts the latch down, so this returns true once testing mode has
		// answered and passed.
		assertTrue(d.closed.await(10, TimeUnit.SECONDS));

		assertEquals("correct", d.verdict);
		assertEquals("B", choice.getChosenAnswer());
		assertTrue(drop.getChosenAnswerIndex() >= 0);
		assertEquals("Test Answer", essay.getChosenAnswer());
		assertEquals("", note.getChosenAnswer());
		// Each of the three items gets a rating from 1 to 5, joined by " - ".
		assertTrue(degree.getChosenAnswer(), degree.getChosenAnswer().matches("[1-5] - [1-5] - [1-5]"));
		// The shown dialog was closed through super.processCorrect, so it is no longer
		// displayable.
		assertFalse(d.isDisplayable());
	}
}
