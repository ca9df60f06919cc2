/*
 * Shows the client window for one stage of a multistage experiment and records the subject's
 * response. A server `Information` object's "type" picks the stage: a timed question task followed
 * by a tie-breaker, a self-assessment prediction, a purchase of performance signals, or an offer
 * to reveal true performance for free. `constructLayout` reads that type and either runs blocking
 * question dialogs or queues a Swing layout via `invokeLater`. Each layout's button handlers store
 * values under fixed keys with the `addInfo` family and then call `makeMove`. `testingProcedures`
 * fills the same keys with random values. The `ProbPanel` class and the key listener keep the two
 * percentage fields complementary.
 */
package edu.taldetor.ssel.multistage.client.interfaces.gameinterfaces;

import edu.taldetor.ssel.multistage.client.interfaces.ClientGUI;
import edu.taldetor.ssel.multistage.client.interfaces.QuestionDialog;
import edu.taldetor.ssel.multistage.shared.data.ClientData;
import edu.taldetor.ssel.multistage.shared.data.Information;
import edu.taldetor.ssel.multistage.shared.data.Question;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class InformationGUI extends ClientGUI {
	
	/**
	 * Holds the Vector read from the "questions" entry of a task request; the same Vector is
	 * passed to the task dialog.
	 */
	private Vector questions;
	private Timer timer;
	private int time;
	/**
	 * Whole seconds spent on the tie-breaker. It is reset to 0 before each tie-breaker,
	 * incremented from the `java.util.Timer` background thread, and read after the timer is
	 * cancelled.
	 */
	private int tbTime;
	
	/**
	 * Codes compared with the "feedbackMethod" entry. `WTP_FEEDBACK` and `FIXED_CHOICE_FEEDBACK`
	 * pick the two signal-purchase layouts. `NO_FEEDBACK` suppresses the "no feedback" message in
	 * the revision stage.
	 */
	private static int NO_FEEDBACK = 0;
	private static int YES_FEEDBACK = 1;
	private static int WTP_FEEDBACK = 2;
	private static int FIXED_CHOICE_FEEDBACK = 3;
	
	/**
	 * Prediction type and feedback type share the same 0/1 coding: absolute compares the count of
	 * correct answers with the threshold, and relative compares rank with a top-percent threshold.
	 * Values repeat across these constant groups, so each code is only meaningful against its own
	 * info key.
	 */
	private static int ABSOLUTE_PREDICTION = 0;
	private static int RELATIVE_PREDICTION = 1;
	private static int ABSOLUTE_FEEDBACK = 0;
	private static int RELATIVE_FEEDBACK = 1;
	
	/**
	 * `PROB_PREDICTION` asks only for percentages; any other "predictionMethod" value also gets
	 * the binary-choice instruction text.
	 */
	private static int PROB_PREDICTION = 0;
	private static int BINARY_PREDICTION = 1;
	private static int PS_SEQUENCE = 0;
	private static int SP_SEQUENCE = 1;
	
	private static int YES_FREE_INFO = 0;
	private static int NO_FREE_INFO = 1;
	private static int CHOOSE_FREE_INFO =2;
	
	/**
	 * Codes for the "type" entry, which selects the branch in both `constructLayout` and
	 * `testingProcedures`.
	 */
	private static int TASK_REQUEST = 0;
	private static int PREDICTION_REQUEST = 1;
	private static int FEEDBACK_PURCHASE_REQUEST = 2;
	private static int FREE_INFO_REQUEST = 3;

	private JPanel questionPanel;
	private JPanel answerPanel;
	private JPanel buttonPanel;
	private JLabel questionLabel;
	private JLabel timeLabel;
	private JButton submitButton;
	private JButton acceptButton;
	private JButton submitOfferButton;
	private JRadioButton[] activeButtons;

	public static Logger log = Logger.getLogger(InformationGUI.class);

	/**
	 * The lifecycle hooks below have empty bodies; this screen's work happens in `constructLayout`
	 * and `testingProcedures`.
	 */
	@Override
	public void initialize() {
	}

	@Override
	public void close() {
	}

	@Override
	public void reauthenticate() {
	}

	@Override
	public void respond(Object obj) {
	}

	/**
	 * Testing mode: random answers to the screen the server asked for. The task dialogs answer
	 * themselves in testing mode and add their answers in constructLayout.
	 */
	@Override
	public void testingProcedures() {
		// Keys and ranges match the real handlers. "probAffirmative" is drawn from 0..100
		// inclusive, the range `checkSplit` accepts. "choice" is 0 or 1, like the positive and
		// negative buttons.
		int type = serverInfo.getIntInfo("type");
		if(type == PREDICTION_REQUEST) {
			addIntInfo("probAffirmative", rand.nextInt(101));
			addIntInfo("choice", rand.nextInt(2));
		} else if(type == FEEDBACK_PURCHASE_REQUEST) {
			// Price draws use `nextInt(maxPrice+1)`, so `maxPrice` itself can be drawn. For
			// example, with `maxPrice` 10 and two signals, "wtp-1" and "wtp-2" each fall in 0..10.
			int numSignals = serverInfo.getIntInfo("numSignals");
			if(serverInfo.getIntInfo("feedbackMethod") == WTP_FEEDBACK) {
				int maxPrice = serverInfo.getIntInfo("maxFeedbackPrice");
				for(int s = 1; s <= numSignals; s++)
					addIntInfo("wtp-"+s, rand.nextInt(maxPrice+1));
			} else {
				// The first draw gives a 1 in numSignals+1 chance of -1, the "No Signal" code.
				// Otherwise a source from 1..numSignals is drawn. With 2 signals: `nextInt(3)`
				// returning 0 yields -1, else `nextInt(2)+1` yields 1 or 2.
				addIntInfo("signalChosen", rand.nextInt(numSignals+1) == 0 ? -1 : rand.nextInt(numSignals)+1);
			}
		} else if(type == FREE_INFO_REQUEST) {
			addBooleanInfo("receivedInfo", rand.nextBoolean());
		}
	}
	
	
	@Override
	protected void constructLayout(final Information info, final ClientData clientData) {
		
		// Every stage is dispatched from here. The task stage blocks the calling thread in its
		// dialogs, while the other stages only queue their layouts and return.
		setTitle("Experiment Client " + clientData.getId());
		
		int type = info.getIntInfo("type");
		
		if(type == TASK_REQUEST) {
			questions = (Vector) info.getInfo("questions");
			final Question tieBreaker = (Question) info.getInfo("tieBreaker");
			int time = info.getIntInfo("time");
			int tieBreakerTime = info.getIntInfo("tieBreakerTime");
			
			// Create a runnable object that removes all the current components
			Runnable doUpdate = new Runnable() {
				public void run() {
					getContentPane().removeAll();
				}
			};

			// Attempt to remove all the components
			try {
				SwingUtilities.invokeAndWait(doUpdate);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// This dialog has its submit panel removed and a close message telling the subject to
			// wait for the time to expire. The answers are read right after `display()`, so the
			// code relies on `display()` returning only once that dialog is finished.
			QuestionDialog qd = new QuestionDialog(this, true, testingMode, time) {
				@Override
				protected void initSpecifics() {
					getContentPane().remove(getSubmitPanel());
				}
				
				@Override
				protected String getCloseError() {
					return "Please wait for the time to expire.";
				}
			};
			
			qd.addQuestions(questions);
			qd.display();
			
			// The answered questions go back whole under "answers"; the tie-breaker's answer is
			// stored separately.
			Vector answers = qd.getQuestions();
			addInfo("answers",answers);
			
			QuestionDialog tieQd = new QuestionDialog(this, true, testingMode, tieBreakerTime);
			tieQd.setPreferredSize(relativeSize(0.6f, 0.6f));
			tieQd.addQuestion(tieBreaker);
			
			tbTime = 0;
			
			// Count the seconds spent on the tie-breaker question
			Timer timer = new Timer();
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					tbTime++;
				}
			};
			timer.schedule(task, 1000, 1000);
			
			
			tieQd.display();
			// Cancelling right after `display()` returns stops the count, so `tbTime` covers only
			// the time the tie-breaker dialog was open.
			timer.cancel();
			
			Vector tieBreakAnswer = tieQd.getQuestions();
			// Only the tie-breaker question was added to this dialog, so index 0 is its answer.
			addInfo("tbAnswer",tieBreakAnswer.get(0));
			addIntInfo("tbTime",tbTime);
			makeMove();
		} else if(type == PREDICTION_REQUEST) {
			int predictionType = info.getIntInfo("predictionType");
			int predictionMethod = info.getIntInfo("predictionMethod");
			int threshold = info.getIntInfo("threshold");
			boolean revisionStage = info.getBooleanInfo("revisionStage");
			boolean receivedFeedback = info.getBooleanInfo("receivedFeedback");
			int feedbackMethod = info.getIntInfo("feedbackMethod");
			// `feedback` stays null unless feedback was received. The layouts use it only as a
			// flag for the "enter your estimates again" wording; its text is not displayed.
			String feedback = null;
			if(receivedFeedback) {
				feedback = info.getStringInfo("feedback");
			}
			
			if(predictionMethod == BINARY_PREDICTION) {
				String positiveChoice = info.getStringInfo("positiveChoice");
				String negativeChoice = info.getStringInfo("negativeChoice");
				float choicePayoff = info.getFloatInfo("choicePayoff");
				// A revision stage without feedback shows no prediction screen at all. A message
				// names the reason (price above the stated maximum for WTP, otherwise no
				// feedback), then `makeMove` runs with no prediction recorded. `NO_FEEDBACK` skips
				// the message.
				if(revisionStage && !receivedFeedback) {
					if(feedbackMethod == WTP_FEEDBACK) {
						JOptionPane.showMessageDialog(null, "<html><center>This period's price was greater than your max price.<br>You will not receive a signal this period</center></html>");
						makeMove();
					} else if (feedbackMethod != NO_FEEDBACK ){
						JOptionPane.showMessageDialog(null, "You did not receive any feedback for this period");
						makeMove();
					} else {
						makeMove();
					}
				} else { 
					constructPredictionLayout(predictionType, predictionMethod, threshold, choicePayoff, positiveChoice, negativeChoice, feedback, clientData);
				} 
			} else {
				// Same skip rule as the binary branch. The non-binary layout has no choice buttons
				// and is given a payoff of 0.
				if(revisionStage && !receivedFeedback) {
					if(feedbackMethod == WTP_FEEDBACK) {
						JOptionPane.showMessageDialog(null, "<html><center>This period's price was greater than your max price.<br>You will not receive a signal this period.</center></html>");
						makeMove();
					} else if (feedbackMethod != NO_FEEDBACK) {
						JOptionPane.showMessageDialog(null, "You did not receive any feedback for this period");
						makeMove();
					} else {
						makeMove();
					}
				} else { 
					constructPredictionLayout(predictionType, predictionMethod, threshold, feedback, clientData);
				} 
			}
		} else if(type == FEEDBACK_PURCHASE_REQUEST) {
			int feedbackMethod = info.getIntInfo("feedbackMethod");
			int numSignals = info.getIntInfo("numSignals");
			// Only the fixed-choice and WTP methods build a screen here. For any other
			// "feedbackMethod", nothing is shown and `makeMove` is not called from this branch.
			if(feedbackMethod == FIXED_CHOICE_FEEDBACK) {
				int price = info.getIntInfo("priceChoiceFeedback");
				constructFixedChoiceFeedbackLayout(numSignals, price, clientData);
			} 
			if (feedbackMethod == WTP_FEEDBACK) {
				final int maxPrice = info.getIntInfo("maxFeedbackPrice");
				constructWTPFeedbackLayout(numSignals, maxPrice, clientData);
			}
		} else if(type == FREE_INFO_REQUEST) {
			final int feedbackType = info.getIntInfo("feedbackType");
			final int threshold = info.getIntInfo("threshold");
			final String actual = info.getStringInfo("actual");
			constructFreeInfoLayout(feedbackType, threshold, actual, clientData);
		}
	}
	
	/**
	 * Offers a free look at true performance. "receivedInfo" is true or false depending on which
	 * button is pressed. The threshold only fills in the wording: relative feedback with threshold
	 * 25 reads "top 25% or bottom 75%".
	 */
	private void constructFreeInfoLayout(final int feedbackType, final int threshold, final String actual, final ClientData clientData) {
		// All component changes run inside this Runnable on the event dispatch thread; the method
		// itself returns as soon as the Runnable is queued.
		Runnable doUpdate = new Runnable() {
			public void run() {
				getContentPane().removeAll();
				getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
				JPanel titlePanel = getTitlePanel(clientData);
				getContentPane().add(titlePanel);
				
				final JLabel instLabel = new JLabel();
				JPanel instPanel = new JPanel();
				// If `feedbackType` is neither code, the instruction label stays empty and both
				// buttons still work.
				if(feedbackType == RELATIVE_FEEDBACK) {
					instLabel.setText("<html><center>You have the option of learning whether you were actually in the top " + threshold + "% or bottom " + (100-threshold) + "% at no cost<br>(but you cannot revise your estimates).</center></html>"); 
				} else if (feedbackType == ABSOLUTE_FEEDBACK) {
					instLabel.setText("<html><center>You have the option of learning whether or not you actually answered at least " + threshold + " questions correctly<br>(but you cannot revise your estimates).</center></html>");
				}
				instPanel.add(instLabel);
				getContentPane().add(instPanel);
				
				JPanel yesPanel = new JPanel();
				final JButton yesButton = new JButton("Show my performance");
				final JButton noButton = new JButton("Directly proceed to the next round");
				yesButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						instLabel.setText("Please Wait");
						addBooleanInfo("receivedInfo",true);
						// Both buttons are disabled together so one screen produces a single
						// response.
						yesButton.setEnabled(false);
						noButton.setEnabled(false);
						
						// The message dialog is modal and shown on the event thread, so `makeMove`
						// runs only after the subject dismisses the performance text.
						JOptionPane.showMessageDialog(null, "Your True Performance: " + actual, "Your Performance", JOptionPane.INFORMATION_MESSAGE);
						makeMove();
					}
				});
				
				yesPanel.add(yesButton);
				getContentPane().add(yesPanel);
				
				JPanel noPanel = new JPanel();
				noButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						instLabel.setText("Please Wait");
						noButton.setEnabled(false);
						yesButton.setEnabled(false);
						addBooleanInfo("receivedInfo", false);
						makeMove();							
					}
				});
				
				noPanel.add(noButton);
				getContentPane().add(noPanel);

				minPack();
				centerOnScreen();
				setVisible(true);
			}
		};
		SwingUtilities.invokeLater(doUpdate);
	}
	
	/**
	 * Prediction screen with a single Submit button, used for percentage-only predictions. It
	 * records "probAffirmative" and no "choice".
	 */
	private void constructPredictionLayout(final int predictionType, final int predictionMethod, final int threshold, final String feedback, final ClientData clientData) {
		
		Runnable doUpdate = new Runnable() {
			public void run() {
				getContentPane().removeAll();
				getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
				JPanel titlePanel = getTitlePanel(clientData);
				getContentPane().add(titlePanel);
				
				boolean secondTime = false;
				if(feedback!= null) {
					secondTime = true;
				}
				// A payoff of 0 is passed because this layout never shows the payoff sentence
				// unless `predictionMethod` is non-probability.
				final ProbPanel probPanel = getProbVectorPanel(predictionType, predictionMethod, threshold, 0f, secondTime);
				getContentPane().add(probPanel);

				JPanel posPanel = new JPanel();
				final JButton posButton = new JButton("Submit");
				posPanel.add(posButton);
				posButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						// `validateFields` shows its own error dialog and returns false on bad
						// input, leaving the button enabled for another try. On success it locks
						// both fields, so `getPositive` reads the validated text.
						if(probPanel.validateFields()) {
							posButton.setEnabled(false);

							addIntInfo("probAffirmative", probPanel.getPositive());
							makeMove();
						}
					}
				});
				getContentPane().add(posPanel);

				minPack();
				centerOnScreen();
				setVisible(true);
			}
		};
		
		SwingUtilities.invokeLater(doUpdate);
	}

	/**
	 * Binary prediction screen. The subject enters the percentages and then picks one of two
	 * labelled options; the choice is recorded as 0 for the positive option and 1 for the negative
	 * one.
	 */
	private void constructPredictionLayout(final int predictionType, final int predictionMethod, final int threshold, final float choicePayoff, final String positiveChoice, final String negativeChoice, final String feedback, final ClientData clientData) {
		final String positive = positiveChoice;
		final String negative = negativeChoice;
		final String fb = feedback;
		final int thresh = threshold;
		final int ptype = predictionType;
		final int pmeth = predictionMethod;
		final float cp = choicePayoff;
		
		Runnable doUpdate = new Runnable() {
			public void run() {
				getContentPane().removeAll();
				getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
				JPanel titlePanel = getTitlePanel(clientData);
				getContentPane().add(titlePanel);
				
				boolean secondTime = false;
				if(fb!= null) {
					secondTime = true;
				}
				final ProbPanel probPanel = getProbVectorPanel(ptype, pmeth, thresh, cp, secondTime);
				getContentPane().add(probPanel);

				JPanel posPanel = new JPanel();
				final JButton posButton = new JButton(positive);
				posPanel.add(posButton);
				JPanel negPanel = new JPanel();
				final JButton negButton = new JButton(negative);
				negPanel.add(negButton);

				posButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						// Both handlers validate first and disable both buttons, so only one
						// choice is recorded even though either button could be clicked.
						if(probPanel.validateFields()) {
							posButton.setEnabled(false);
							negButton.setEnabled(false);

							addIntInfo("probAffirmative", probPanel.getPositive());
							addIntInfo("choice", 0);
							makeMove();
						}
					}
				});
				getContentPane().add(posPanel);
				
				negButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						if(probPanel.validateFields()) {
							posButton.setEnabled(false);
							negButton.setEnabled(false);

							addIntInfo("probAffirmative", probPanel.getPositive());
							addIntInfo("choice", 1);
							makeMove();
						}
					}
				});
				getContentPane().add(negPanel);

				minPack();
				centerOnScreen();
				setVisible(true);
			}
		};
		
		SwingUtilities.invokeLater(doUpdate);
	}
	
	/**
	 * Builds the bold Arial 18 header, for example "Alice (Subject ID: 7)". The two
	 * feedback-purchase layouts build the same header inline.
	 */
	private JPanel getTitlePanel(ClientData clientData) {
		String name = clientData.getName();
		String subjId = "(Subject ID: " + clientData.getId() + ")";
		
		JPanel titlePanel = new JPanel();
		JLabel titleLabel = new JLabel(name + " " + subjId); 
		titleLabel.setFont(new Font("Arial", Font.BOLD, 18));
		titlePanel.add(titleLabel);

		return titlePanel;
	}
	
	/**
	 * Returns the parsed value when it lies in 0..100, otherwise -1; non-integer or empty text
	 * throws `NumberFormatException` instead. For example, "40" gives 40 and "150" gives -1.
	 */
	private int checkSplit(String value) {
		int intValue = Integer.parseInt(value);
		
		if(intValue <= 100 && intValue >= 0) {
			return intValue;
		} else {
			return -1;
		}
	}
	
	/**
	 * Keeps the read-only field at the complement of the typed value. "35" sets it to "65", while
	 * "150", "-5", "" or "abc" set it to "N/A", which later fails to parse in `validateFields`.
	 */
	private void AmountKeyTyped(final KeyEvent evt, final JTextField positive, final JTextField negative) {
		try {
			String value = positive.getText();
			int intValue = checkSplit(value);
			
			int partnerValue = 0;
			if(intValue < 0) { throw new Exception(); }
			partnerValue = 100 - intValue;
				
			negative.setText("" + partnerValue);
		} catch (Exception e) {
			negative.setText("N/A");
		}
	}
	
	
	/**
	 * Builds a 3x2 grid with a header row, the affirmative statement beside the editable field,
	 * and the complementary statement beside the read-only field. The two statements split
	 * outcomes at the threshold. Relative with threshold 25 gives "TOP 25" and "BOTTOM 75";
	 * absolute with 25 gives "at least 25" and "less than 25".
	 */
	private ProbPanel getProbVectorPanel(int predictionType, int predictionMethod, int threshold, float choicePayoff, boolean secondTime) {
		final JTextField positive = new JTextField(5);
		positive.setFont(new Font("Arial", Font.BOLD, 16));
		final JTextField negative = new JTextField(5);
		negative.setFont(new Font("Arial", Font.BOLD, 16));
		// `keyReleased` rather than `keyTyped` is used so the field text already includes the new
		// character when the complement is computed.
		positive.addKeyListener(new KeyAdapter() {
			public void keyReleased(final KeyEvent evt) {
				AmountKeyTyped(evt, positive, negative);
			}
		});
		// The complement field is only ever filled by `AmountKeyTyped`, so the subject controls
		// one number and the pair always sums to 100 when valid.
		negative.setEditable(false);
		final ProbPanel probPanel = new ProbPanel(positive, negative);
		probPanel.setLayout(new BoxLayout(probPanel, BoxLayout.Y_AXIS));
				
		
		JPanel instPanel = new JPanel();
		JLabel instLabel = new JLabel();
		// The second-time wording wins over the method check. The payoff sentence is shown only on
		// a first entry with a non-probability method; the float is printed as-is, for example
		// "10.0 points".
		if(secondTime) {
			instLabel.setText("Please enter your estimates again:");
		} else if(predictionMethod == PROB_PREDICTION) {
			instLabel.setText("How well do you think you did? Please enter your estimates below:"); 
		} else {
			instLabel.setText("<html><center>How well do you think you did? Please enter your estimates below and choose one option.<br><br><font color=red>If your choice is accurate, you get " + choicePayoff + " points, 0 otherwise.</font></center></html>");
		}
		instLabel.setForeground(Color.black);
		instPanel.add(instLabel);
		probPanel.add(instPanel);

		JPanel entryPanel = new JPanel();
		entryPanel.setLayout(new GridLayout(3,2));
		
		JPanel p11 = new JPanel();
		JLabel l11 = new JLabel("<html><b><font color=#003366>Statement</b></font></html>");
		p11.add(l11);
		entryPanel.add(p11);

		JPanel p12 = new JPanel();
		JLabel l12 = new JLabel("<html><b><font color=#003366>Percent Chance</b></font></html>");
		p12.add(l12);
		entryPanel.add(p12);
		
		JPanel p21 = new JPanel();
		JLabel l21 = new JLabel();
		if(predictionType == RELATIVE_PREDICTION) {
			l21.setText("I am in the TOP " + threshold + " percent of the distribution");
		} else if(predictionType == ABSOLUTE_PREDICTION) {
			l21.setText("I answered at least " + threshold + " questions correctly");
		}
		l21.setForeground(Color.black);
		p21.add(l21);
		entryPanel.add(p21);

		JPanel p22 = new JPanel();
		p22.add(positive);
		entryPanel.add(p22);
		
		JPanel p31 = new JPanel();
		JLabel l31 = new JLabel();
		if(predictionType == RELATIVE_PREDICTION) {
			l31.setText("I am in the BOTTOM " + (100-threshold) + " percent of the distribution");
		} else if(predictionType == ABSOLUTE_PREDICTION) {
			l31.setText("I answered less than " + threshold + " questions correctly");
		}
		l31.setForeground(Color.black);
		p31.add(l31);
		entryPanel.add(p31);
		
		JPanel p33 = new JPanel();
		p33.add(negative);
		entryPanel.add(p33);

		probPanel.add(entryPanel);
		
		return probPanel;

	}
	
	/**
	 * Fixed-price signal purchase for one or two sources. "signalChosen" is recorded as 1, 2 or -1
	 * for no signal, and `price` only appears in the instruction text.
	 */
	private void constructFixedChoiceFeedbackLayout(int numSignals, int price, ClientData clientData) {
		final int ns = numSignals;
		final int p = price;
		final String name = clientData.getName();
		final String subjId = "(Subject ID: " + clientData.getId() + ")";
		
		Runnable doUpdate = new Runnable() {
			public void run() {
				getContentPane().removeAll();
				getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
				
				JPanel titlePanel = new JPanel();
				JLabel titleLabel = new JLabel(name + " " + subjId); 
				titleLabel.setFont(new Font("Arial", Font.BOLD, 18));
				titlePanel.add(titleLabel);
				getContentPane().add(titlePanel);
				
				JPanel instPanel = new JPanel();
				final JLabel instLabel = new JLabel();
				// Only `ns` of 1 or 2 gets instruction text; any other count leaves the label
				// blank and labels the first button "Source 1".
				if(ns == 1) {
					instLabel.setText("<html><center>You have the option of seeing a signal about your performance from an information source,<br>at a cost of " + p + " points.<br><br>Please decide if you would like to buy a signal:</center></html>");
				} 
				if(ns == 2) {
					instLabel.setText("<html><center>You have the option of seeing a signal about your performance from one of two information sources,<br>at a cost of " + p + " points.<br><br>Please select which information source, if any, you would like to buy a signal from:</center></html>");
				}
				instLabel.setForeground(Color.black);
				instPanel.add(instLabel);
				getContentPane().add(instPanel);
				
				JPanel panel1 = new JPanel();
				final JButton signalOne = new JButton();
				if(ns == 1) {
					signalOne.setText("Receive a signal");
				} else {
					signalOne.setText("Receive a signal from Source 1");
				}
				panel1.add(signalOne);
				getContentPane().add(panel1);
				
				JPanel panel2 = new JPanel();
				// The second button is always created so every handler can disable it, but it is
				// added to the window only when there are two sources.
				final JButton signalTwo = new JButton();
				signalTwo.setText("Receive a signal from Source 2");
				panel2.add(signalTwo);
				if(ns == 2) {
					getContentPane().add(panel2);
				}

				JPanel panel3 = new JPanel();
				final JButton noSignal = new JButton();
				noSignal.setText("No Signal");
				panel3.add(noSignal);
				getContentPane().add(panel3);

				// Each handler disables all three buttons before recording, so a screen yields at
				// most one "signalChosen" value.
				signalOne.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						signalOne.setEnabled(false);
						signalTwo.setEnabled(false);
						noSignal.setEnabled(false);

						instLabel.setText("Please Wait");							
						addIntInfo("signalChosen",1);
						makeMove();
					}
				});

				signalTwo.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						signalOne.setEnabled(false);
						signalTwo.setEnabled(false);
						noSignal.setEnabled(false);

						instLabel.setText("Please Wait");							
						addIntInfo("signalChosen",2);
						makeMove();
					}
				});
				
				noSignal.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						signalOne.setEnabled(false);
						signalTwo.setEnabled(false);
						noSignal.setEnabled(false);

						instLabel.setText("Please Wait");							
						addIntInfo("signalChosen",-1);
						makeMove();
					}				
				});

				minPack();
				centerOnScreen();
				setVisible(true);
			}
		};
		SwingUtilities.invokeLater(doUpdate);
	}
	
	/**
	 * Willingness-to-pay entry for one or two sources, recorded as "wtp-1" and, with two sources,
	 * "wtp-2".
	 */
	private void constructWTPFeedbackLayout(int numSignals, int maxPrice, ClientData clientData) {
		final int ns = numSignals;
		final String name = clientData.getName();
		final String subjId = "(Subject ID: " + clientData.getId() + ")";
		
		Runnable doUpdate = new Runnable() {
			public void run() {
				getContentPane().removeAll();
				getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
				
				JPanel titlePanel = new JPanel();
				JLabel titleLabel = new JLabel(name + " " + subjId); 
				titleLabel.setFont(new Font("Arial", Font.BOLD, 18));
				titlePanel.add(titleLabel);
				getContentPane().add(titlePanel);
				
				JPanel instPanel = new JPanel();
				final JLabel instLabel = new JLabel();
				if(ns == 1) {	
					instLabel.setText("<html><center>Please enter the maximum amount you are willing to pay<br>for a signal from the information source:</center></html>");
				}
				if(ns == 2) {	
					instLabel.setText("<html><center>Please enter the maximum amount you are willing to pay for a signal from each information source:</center></html>");
				}
				instLabel.setForeground(Color.black);
				instPanel.add(instLabel);
				getContentPane().add(instPanel);

				// All three fields are created up front; only those matching `ns` are placed in
				// the window and read on submit.
				final JTextField singleSignalText = new JTextField(5);
				final JTextField signalOneText = new JTextField(5);
				final JTextField signalTwoText = new JTextField(5);

				JPanel wtpPanel = new JPanel();

				if(ns == 1) {
					wtpPanel.setLayout(new GridLayout(1,2));

					JPanel panel = new JPanel();
					JLabel label = new JLabel("Enter Amount:");
					panel.add(label);
					JPanel textPanel = new JPanel();
					textPanel.add(singleSignalText);
					wtpPanel.add(panel);
					wtpPanel.add(textPanel);
				} 
				if(ns == 2) {
					wtpPanel.setLayout(new GridLayout(2,2));

					JPanel panel1 = new JPanel();
					JLabel label1 = new JLabel("First Information Source:");
					panel1.add(label1);
					JPanel textPanel1 = new JPanel();
					textPanel1.add(signalOneText);

					JPanel panel2 = new JPanel();
					JLabel label2 = new JLabel("Second Information Source:");
					panel2.add(label2);
					JPanel textPanel2 = new JPanel();
					textPanel2.add(signalTwoText);

					wtpPanel.add(panel1);
					wtpPanel.add(textPanel1);
					wtpPanel.add(panel2);
					wtpPanel.add(textPanel2);
				}
				getContentPane().add(wtpPanel);
			
				JPanel submitPanel = new JPanel();
				final JButton submitButton = new JButton("Submit");
				submitButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						if(ns == 1) {
							String txt = singleSignalText.getText();
							try {
								// Empty or non-integer text lands in the catch, which shows an
								// error and returns with the field still enabled, so the subject
								// can correct it.
								if(txt == null || txt.length() < 1) {
									throw new Exception();
								} 
								int wtp = Integer.parseInt(txt);
								addIntInfo("wtp-1",wtp);
								makeMove();

								submitButton.setEnabled(false);
								singleSignalText.setEnabled(false);

								instLabel.setText("Please Wait");							
							} catch(Exception e) {
								JOptionPane.showMessageDialog(null, "You must enter a willing to pay price.", "Incomplete", JOptionPane.ERROR_MESSAGE);
								return;
							}
						}

						if(ns == 2) {
							String txt1 = signalOneText.getText();
							String txt2 = signalTwoText.getText();
							try {
								// Both fields are checked and parsed before either value is
								// recorded, so a bad second entry stores nothing for the first.
								if(txt1 == null || txt2 == null || txt1.length() < 1 || txt2.length() < 1) {
									throw new Exception();
								} 
								int wtp1 = Integer.parseInt(txt1);
								int wtp2 = Integer.parseInt(txt2);
								addIntInfo("wtp-1",wtp1);
								addIntInfo("wtp-2",wtp2);
								makeMove();

								submitButton.setEnabled(false);
								signalOneText.setEnabled(false);
								signalTwoText.setEnabled(false);

								instLabel.setText("Please Wait");							
							} catch(Exception e) {
								JOptionPane.showMessageDialog(null, "You must enter a valid integer for each willing to pay price.", "Incomplete", JOptionPane.ERROR_MESSAGE);
								return;
							}
						}
					}
				});
				submitPanel.add(submitButton);
				getContentPane().add(submitPanel);

				minPack();
				centerOnScreen();
				setVisible(true);
			}
		};
		SwingUtilities.invokeLater(doUpdate);
	}

	
	/**
	 * Wraps the two percentage fields so handlers can validate them and read the affirmative value
	 * from the same panel that displays them.
	 */
	class ProbPanel extends JPanel {
		private JTextField positiveField;
		private JTextField negativeField;
		
		public ProbPanel(JTextField positiveField, JTextField negativeField) {
			this.positiveField = positiveField;
			this.negativeField = negativeField;
		}
		
		/**
		 * Accepts only two parseable non-negative integers that sum to 100. For example, "70"/"30"
		 * passes, while "70"/"N/A" fails the parse and shows the "valid number" message. On
		 * success both fields are disabled so the values can no longer change.
		 */
		public boolean validateFields() {
			try {
				int positive = Integer.parseInt(positiveField.getText());
				int negative = Integer.parseInt(negativeField.getText());
			
				if(positive < 0 || negative < 0) {
					JOptionPane.showMessageDialog(this, "Both percentages must be positive", "Negative Error", JOptionPane.ERROR_MESSAGE);
					return false;
				}
		
				if(positive + negative != 100) {
					JOptionPane.showMessageDialog(this, "The percentages must add to 100", "Summation Error", JOptionPane.ERROR_MESSAGE);
					return false;
				}
				
				positiveField.setEnabled(false);
				negativeField.setEnabled(false);
			
				return true;
			} catch (Exception e) {
				JOptionPane.showMessageDialog(this,"You must enter a valid number for each probability field", "Invalid", JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		
		/**
		 * Parses the text again, so call it only after `validateFields` has returned true;
		 * otherwise it can throw `NumberFormatException`.
		 */
		public int getPositive() {
			return Integer.parseInt(positiveField.getText());
		}

		public int getNegative() {
			return Integer.parseInt(negativeField.getText());
		}
	}

	@Override
	protected void constructWaitingLayout(Information info) {}
	
}
