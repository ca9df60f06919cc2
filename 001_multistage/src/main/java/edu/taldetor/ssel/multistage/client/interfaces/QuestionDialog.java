/*
 * Builds a Swing dialog that lays out a list of typed questions, reads the answers back out of the
 * widgets, and closes only once they pass completeness and correctness checks. addQuestion queues
 * the widgets for each question on the event thread and appends the question to a Vector whose
 * indexes match the children of QuestionPanel. checkAnswers and generateTestAnswers walk both in
 * step, relying on the exact child order each add*Question method creates. display starts a
 * one-second countdown and, in testing mode, fills in generated answers and submits them after
 * confirmDelay milliseconds. When the countdown reaches zero, timeLimit itself becomes the flag
 * that makes checkAnswers accept whatever is filled in.
 */
package edu.taldetor.ssel.multistage.client.interfaces;

import edu.taldetor.ssel.multistage.shared.data.ChoiceQuestion;
import edu.taldetor.ssel.multistage.shared.data.DegreeQuestion;
import edu.taldetor.ssel.multistage.shared.data.DropdownQuestion;
import edu.taldetor.ssel.multistage.shared.data.EssayQuestion;
import edu.taldetor.ssel.multistage.shared.data.InstructionQuestion;
import edu.taldetor.ssel.multistage.shared.data.Question;
import edu.taldetor.ssel.multistage.shared.data.SliderQuestion;
import edu.taldetor.ssel.multistage.shared.data.TextQuestion;
import edu.taldetor.ssel.multistage.shared.network.MSConstants;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.NumberFormat;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.NumberFormatter;

import org.apache.log4j.Category;

/**
 * Class representing a dialog containing multiple questions that the user is
 * required to answer. It has built in function for checking the correctness of
 * the questions.
 */
public class QuestionDialog extends javax.swing.JDialog {

    // the parent ClientGUI for this dialog
    private ClientGUI parent;

    // the questions for this question dialog
    private Vector questions;

    // panels
    private javax.swing.JPanel SubmitPanel;
    /**
     * The component fields below are built in initComponents, and the accessors near the end
     * expose four of them to subclasses.
     */
    private javax.swing.JPanel TitlePanel;
    private javax.swing.JScrollPane QuestionScroller;
    /**
     * Holds one child panel per added question, in the same order as the questions Vector, so
     * checkAnswers finds question i's widgets at child index i.
     */
    private javax.swing.JPanel QuestionPanel;
    private javax.swing.JLabel TitleLabel;
    private javax.swing.JButton SubmitButton;
    /**
     * Added to the content pane only when a time limit is set, yet the countdown task updates
     * TimeLabel's text either way.
     */
    private javax.swing.JPanel TimePanel;
    private javax.swing.JLabel TimeLabel;

    /**
     * variable indicating if this QuestionDialog should run in testing mode
     */
    private boolean testingMode;

    /**
     * the delay after which the test answers are submitted automatically in testing mode
     */
    private long confirmDelay;

    /**
     * Creates new form QuestionDialog
     */
    public QuestionDialog(ClientGUI parent, boolean modal, boolean testingMode, int timeLimit, String titleText, String submitText) {
        super(parent, modal);
        this.parent = parent;
        this.testingMode = testingMode;
        // Stored before initComponents runs, because initComponents reads this field to decide
        // whether to show the time panel.
        this.timeLimit = timeLimit;
        // A limit of 0 means no limit, so no time label is shown and answers are checked in full.
        if (timeLimit == 0)
            this.timeLimit = -1;
        // initComponents, including the overridable initSpecifics hook, runs before questions is
        // created, so an override sees a null questions Vector and, as usual in Java, the
        // subclass's own field initializers have not run yet.
        initComponents(titleText, submitText);
        questions = new Vector();
    }

    /**
     * Creates new form QuestionDialog
     */
    public QuestionDialog(ClientGUI parent, boolean modal, boolean testingMode, String titleText, String submitText) {
        // -1 is the internal marker for no limit, the same value a 0 limit is turned into.
        this(parent, modal, testingMode, -1, titleText, submitText);
    }

    /**
     * Creates new form QuestionDialog with null titleText and submitText
     */
    public QuestionDialog(ClientGUI parent, boolean modal, boolean testingMode, int timeLimit) {
        this(parent, modal, testingMode, timeLimit, null, null);
    }

    /**
     * Creates new form QuestionDialog with null titleText and submitText and no timeLimit
     */
    public QuestionDialog(ClientGUI parent, boolean modal, boolean testingMode) {
        this(parent, modal, testingMode, -1, null, null);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    protected void initComponents(String titleText, String submitText) {

        // Null texts fall back to fixed defaults, so every constructor overload ends up with a
        // labelled heading and button.
        if (titleText == null)
            titleText = "Questions";
        if (submitText == null)
            submitText = "Submit Answers";

        TitlePanel = new javax.swing.JPanel();
        TitleLabel = new javax.swing.JLabel();
        QuestionScroller = new javax.swing.JScrollPane();
        QuestionPanel = new javax.swing.JPanel();
        SubmitPanel = new javax.swing.JPanel();
        SubmitButton = new javax.swing.JButton();
        TimePanel = new javax.swing.JPanel();
        TimeLabel = new javax.swing.JLabel();

        // Rows stack vertically: title, optional timer, scrolling questions, submit button.
        getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));

        // Closing from the window frame is intercepted: the listener passes a non-null event to
        // closeDialog, which only shows a reminder, so submitting is the way out.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
            }
        });

        // Maximum heights keep the title, timer and submit rows from stretching, which leaves the
        // extra vertical space to the question scroller.
        TitlePanel.setMaximumSize(new java.awt.Dimension(32767, 36));
        TitleLabel.setFont(new java.awt.Font("Arial Black", java.awt.Font.PLAIN, 18));
        TitleLabel.setText(titleText);
        TitlePanel.add(TitleLabel);

        getContentPane().add(TitlePanel);

        TimePanel.setMaximumSize(new java.awt.Dimension(32767, 30));
        TimeLabel.setFont(new java.awt.Font("Arial", java.awt.Font.BOLD, 15));
        TimeLabel.setForeground(new Color(120, 20, 30));
        // This reads the field set by the constructor; -1 means no countdown label is added.
        if (timeLimit > -1) {
            TimeLabel.setText("Time Remaining: " + timeLimit);
            TimePanel.add(TimeLabel);
            getContentPane().add(TimePanel);
        }

        // GridBagLayout lets addQuestion put each question panel on its own row through gridy.
        QuestionPanel.setLayout(new java.awt.GridBagLayout());

        QuestionScroller.setViewportView(QuestionPanel);

        getContentPane().add(QuestionScroller);

        SubmitPanel.setMaximumSize(new java.awt.Dimension(32767, 36));
        SubmitButton.setText(submitText);
        SubmitButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                SubmitButtonActionPerformed(evt);
            }
        });

        SubmitPanel.add(SubmitButton);

        getContentPane().add(SubmitPanel);

        // The subclass hook runs after the standard rows exist but before pack sizes the dialog.
        initSpecifics();
        pack();
    }

    /**
     * to be implemeted by subclasses to initiate additional components
     */
    protected void initSpecifics() {

    }

    /**
     * calculates a relative size within the scope of the window relative to the dimensions of the screen
     */
    protected Dimension relativeSize(float widthMultiple, float heightMultiple) {
        // Example: a 1920x1080 screen with multiples 0.92 and 0.8 gives 1766x864, since the casts
        // truncate 1766.4 to 1766.
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        int width = (int) (screen.width * widthMultiple);
        int height = (int) (screen.height * heightMultiple);

        Dimension dim = new Dimension(width, height);
        return dim;
    }

    /**
     * Each click reruns the full check, and a failed check leaves the dialog open with the user's
     * input intact.
     */
    private void SubmitButtonActionPerformed(java.awt.event.ActionEvent evt) {
        checkAnswers();
    }

    /**
     * Closes the dialog
     */
    private void closeDialog(java.awt.event.WindowEvent evt) {
        // A non-null event comes only from the window-closing listener; it shows getCloseError and
        // returns without closing.
        if (evt != null) {
            JOptionPane.showMessageDialog(null, getCloseError(), "Message", JOptionPane.OK_OPTION);
            return;
        }

        // Both timers are cancelled so no countdown or testing task fires after the dialog is
        // gone; Timer.cancel has no further effect when a task has already cancelled them.
        timer.cancel();
        countdown.cancel();

        // Hiding a modal dialog releases the thread that is blocked in display.
        setVisible(false);
        dispose();
    }

    /**
     * closes the window ignoring anything other than the submit button
     */
    protected void close() {
        // Passing null makes closeDialog skip the reminder branch and actually close.
        closeDialog(null);
    }

    /**
     * Return the message to display when the user tries to close the window from an event other, but do not close anyway
     */
    protected String getCloseError() {
        // Reads the button's current text, so a subclass that relabels the button gets a matching
        // message.
        return "Please use the '" + SubmitButton.getText() + "' button to close this window";
    }

    /**
     * Demonstration entry point: opens a testing-mode dialog with no parent, a 40-second limit and
     * a 40-second confirm delay, then prints the questions once the dialog has closed.
     */
    public static void main(String args[]) {

        String[] populationOptions = { "3,000,000", "4,000,000", "5,000,000" };
        String[] genderOptions = { "Male", "Female" };
        String[] ageOptions = { "18", "19", "20", "21", "22" };
        Question q1 = new SliderQuestion("<html><font color=#003366><br>What is the world population?</font></html>", 0, 2000, 4000);
        ChoiceQuestion q2 = new ChoiceQuestion("Are you male or female?", "Neither", genderOptions);
        q2.setOtherChoice("Other");
        Question q3 = new EssayQuestion("How do you feel?");
        String[] options = { "Not At All", "Slightly", "Moderately", "Very Much", "Completely" };
        String[] questions = { "Do you like anchovies because they can be really good if you eat them with a good dose of soup and possibly weed",
                "Do you like ice cream", "Do you like ice cream", "Do you like ice cream", "Do you like ice cream", "Do you like ice cream", "Do you like ice cream", "Do you like ice cream",
                "Do you like ice cream", "Do you like ice cream", "Do you like ice cream", "Do you like ice cream", "Do you like ice cream", "Do you like ice cream", "Do you like ice cream",
                "Do you like ice cream", "Do you like ice cream", "Do you like ice cream", "Do you like ice cream" };
        Question q4 = new DegreeQuestion("Answer the questions using the following options", questions, options);

        Question q5 = new InstructionQuestion("<html><center><big><b>For the next few questions,<br>please take your time</html>");

        // Arguments: no parent, modal, testing mode on, 40-second time limit, heading 'Essay',
        // button 'Submit'.
        QuestionDialog qd = new QuestionDialog(null, true, true, 40, "Essay", "Submit");

        qd.addQuestion(q1);
        qd.addQuestion(q2);
        qd.addQuestion(q3);
        qd.addQuestion(q5);
        qd.addQuestion(q4);

        // Takes effect because the parent is null; with a parent, componentShown replaces it with
        // the parent's delay.
        qd.setConfirmDelay(40 * 1000);

        // Returns only after the modal dialog is hidden, so the print below sees the stored chosen
        // answers.
        qd.display();
        System.out.println(qd.getQuestions());

    }

    @Override
    public void setTitle(String title) {
        // Does not call super, so this changes the heading label inside the dialog, not the window
        // frame's title.
        TitleLabel.setText(title);
    }

    public void addQuestions(Vector questions) {
        // A null Vector is ignored, and every element must be a Question or the cast throws
        // ClassCastException.
        if (questions == null)
            return;

        for (int i = 0; i < questions.size(); i++)
            addQuestion((Question) questions.get(i));
    }

    /**
     * checkAnswers and generateTestAnswers depend on the child order: one JRadioButton per option
     * at indexes 0 to n-1, then, when there is an 'other' choice, one holder panel at index n with
     * its radio button first and its text field second.
     */
    protected void addChoiceQuestion(ChoiceQuestion q, JPanel aPanel) {

        String[] answers = q.getOptions();
        ChoiceQuestion cq = q;
        String other = cq.getOtherChoice();

        // Shared by every button listener below: a regular option disables it and the 'other'
        // option enables it.
        final JTextField otherText = new JTextField();
        otherText.setMinimumSize(new Dimension(120, 24));
        otherText.setPreferredSize(new Dimension(120, 24));

        // The ButtonGroup keeps at most one option selected, which checkAnswers relies on when it
        // takes the selected button's text.
        final ButtonGroup bg = new ButtonGroup();

        aPanel.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        for (int i = 0; i < answers.length; i++) {
            JRadioButton a = new JRadioButton(answers[i]);
            a.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    otherText.setEnabled(false);
                }
            });
            bg.add(a);
            a.setHorizontalAlignment(SwingConstants.LEFT);

            c.anchor = GridBagConstraints.FIRST_LINE_START;
            c.gridx = 0;
            // Example: options Male and Female sit on rows 0 and 1, and the 'other' holder then
            // goes on row 2.
            c.gridy = i;
            aPanel.add(a, c);
        }

        // The holder is created when getOtherChoice is non-null, while checkAnswers and
        // generateTestAnswers decide whether it exists by calling hasOtherQuestion instead.
        if (other != null) {
            final JRadioButton ob = new JRadioButton(other);
            ob.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    otherText.setEnabled(true);
                    ob.transferFocus();
                }
            });
            // A new button is unselected, so the text field starts disabled until the 'other'
            // option is clicked.
            if (!ob.isSelected())
                otherText.setEnabled(false);
            bg.add(ob);

            // the 'other' choice together with its text field
            JPanel holder = new JPanel();
            holder.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
            holder.add(ob);

            holder.add(otherText);
            holder.setBackground(Color.ORANGE);
            c.gridy = answers.length;
            aPanel.add(holder, c);
        }
    }

    protected void addSliderQuestion(SliderQuestion q, JPanel aPanel) {

        // Options are read as numeric strings in the order minimum, label spacing, maximum; a
        // non-numeric entry makes parseInt throw NumberFormatException.
        int min = Integer.parseInt(q.getOptions()[0]);
        int max = Integer.parseInt(q.getOptions()[2]);
        int inc = Integer.parseInt(q.getOptions()[1]);

        NumberFormat numberFormat = NumberFormat.getIntegerInstance();
        NumberFormatter formatter = new NumberFormatter(numberFormat);
        // The formatter's bounds make a typed value outside min..max an invalid edit, which the
        // Enter action below refuses to commit.
        formatter.setMinimum(new Integer(min));
        formatter.setMaximum(new Integer(max));

        // JSlider starts at the middle of its range; for 0 to 4000 that is 2000.
        final JSlider slider = new JSlider(min, max);
        final JFormattedTextField textField = new JFormattedTextField(formatter);

        // configure the slider and keep the text field in sync with it
        slider.setLabelTable(slider.createStandardLabels(inc));
        // createStandardLabels starts at the minimum and steps by inc, so 0, 2000 and 4000 give
        // labels at exactly those three values.
        slider.setPaintLabels(true);

        slider.setMinimumSize(new Dimension(400, 32));
        slider.setPreferredSize(new Dimension(400, 32));

        slider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                int val = slider.getValue();
                // While the knob is dragged only the visible text changes; the committed value,
                // which fires the property listener back into the slider, is set once on release.
                if (!slider.getValueIsAdjusting()) {
                    textField.setValue(new Integer(val));
                } else {
                    textField.setText(String.valueOf(val));
                }
            }
        });

        // Add a property change listener to the text field.
        textField.setValue(new Integer(slider.getValue()));
        textField.setColumns(4);
        // Enter is bound to the 'check' action, so an invalid entry is selected for retyping
        // instead of being committed.
        textField.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "check");
        AbstractAction anAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                if (!textField.isEditValid()) { //The text is invalid.
                    textField.selectAll();
                } else
                    try { //The text is valid,
                        textField.commitEdit(); //so use it.
                    } catch (Exception e1) {
                    } //Won't throw exception.
            }
        };
        textField.getActionMap().put("check", anAction);
        textField.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                // A committed value moves the slider; the slider's change event then sets the same
                // value back, and an unchanged value raises no further event, so the two settle
                // rather than loop.
                if (e.getPropertyName().equals("value")) {
                    Number value = (Number) e.getNewValue();
                    if (slider != null && value != null) {
                        slider.setValue(value.intValue());
                    }
                }
            }
        });

        aPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        // The text field is child 0 and the slider child 1; checkAnswers and generateTestAnswers
        // read the slider by that index.
        aPanel.add(textField);
        aPanel.add(slider);
    }

    protected void addEssayQuestion(EssayQuestion q, JPanel aPanel) {

        JScrollPane scroller = new JScrollPane();
        // Prefilled with the first option; because checkAnswers only tests for an empty string, a
        // non-empty prefill already counts as answered.
        JTextArea text = new JTextArea(q.getOptions()[0]);
        text.setLineWrap(true);
        scroller.setViewportView(text);

        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        // Example: on a 1920x1080 screen the box is 652x270 pixels, 34% of the width and 25% of
        // the height, truncated.
        scroller.setMinimumSize(new Dimension((int) (screen.width * 0.34), (int) (screen.height * 0.25)));
        scroller.setPreferredSize(new Dimension((int) (screen.width * 0.34), (int) (screen.height * 0.25)));

        aPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        aPanel.add(scroller);
    }

    protected void addTextQuestion(TextQuestion q, JPanel aPanel) {

        // The panel keeps JPanel's default FlowLayout, the field is child 0, and, as with essays,
        // non-empty prefilled text counts as an answer.
        JTextField text = new JTextField(q.getOptions()[0]);
        text.setMinimumSize(new Dimension(200, 28));
        text.setPreferredSize(new Dimension(300, 28));
        aPanel.add(text);
    }

    protected void addDegreeQuestion(DegreeQuestion q, JPanel aPanel) {

        String[] options = q.getOptions();

        // One row per entry of getOptions, stacked vertically; each row holds its number field as
        // child 0 and its label as child 1, which is how checkAnswers and generateTestAnswers find
        // the fields.
        aPanel.setLayout(new BoxLayout(aPanel, BoxLayout.Y_AXIS));

        for (int i = 0; i < options.length; i++) {

            JPanel panel = new JPanel();
            panel.setLayout(new FlowLayout(FlowLayout.LEFT));
            JLabel ql = new JLabel(options[i]);
            JTextField field = new JTextField();
            field.setColumns(3);
            // Focusing a field clears the highlight that checkAnswers paints on an out-of-range
            // entry.
            field.addFocusListener(new java.awt.event.FocusAdapter() {
                public void focusGained(java.awt.event.FocusEvent e) {
                    ((JTextField) e.getSource()).setBackground(Color.white);
                }
            });

            panel.add(field);
            panel.add(ql);
            aPanel.add(panel);
        }
    }

    /**
     * Adds no widgets, so the answer panel stays empty; checkAnswers reads an empty answer for it
     * and leaves this style out of the completeness test.
     */
    protected void addInstruction(InstructionQuestion q, JPanel aPanel) {
    }

    protected void addDropdownQuestion(DropdownQuestion q, JPanel aPanel) {

        String[] answers = q.getOptions();

        aPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

        JComboBox box = new JComboBox(answers);
        // No initial selection, so an untouched box reads as an empty answer and makes the form
        // incomplete.
        box.setSelectedIndex(-1);
        aPanel.add(box);
    }

    /**
     * The work is queued with invokeLater, so an off-thread caller will not see the question in
     * getQuestions right away; additions queued before display still run before display's
     * invokeAndWait shows the dialog.
     */
    public void addQuestion(Question question) {
        try {
            final Question q = question;

            Runnable doUpdate = new Runnable() {
                public void run() {

                    setBackground(Color.WHITE);

                    // Each question gets its own panel, with the label at child 0 and the answers
                    // at child 1; checkAnswers reads getComponent(1) for the answers.
                    JPanel tPanel = new JPanel();
                    tPanel.setLayout(new GridBagLayout());

                    GridBagConstraints c = new GridBagConstraints();

                    // add question
                    JPanel qPanel = new JPanel();
                    qPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
                    JLabel qLabel = new JLabel();
                    qLabel.setForeground(Color.black);
                    qLabel.setText(q.getQuestion());
                    qPanel.add(qLabel);

                    c.anchor = GridBagConstraints.LAST_LINE_START;
                    c.gridx = 0;
                    c.gridy = 0;
                    c.ipady = 0;
                    tPanel.add(qPanel, c);

                    // add answers
                    JPanel aPanel = new JPanel();

                    Dimension d = getSize();

                    // A style that matches none of the branches leaves aPanel empty.
                    if (q.getStyle() == Question.CHOICE_QUESTION)
                        addChoiceQuestion((ChoiceQuestion) q, aPanel);

                    else if (q.getStyle() == Question.SLIDER_QUESTION)
                        addSliderQuestion((SliderQuestion) q, aPanel);

                    else if (q.getStyle() == Question.DROP_DOWN_QUESTION)
                        addDropdownQuestion((DropdownQuestion) q, aPanel);

                    else if (q.getStyle() == Question.TEXT_QUESTION)
                        addTextQuestion((TextQuestion) q, aPanel);

                    else if (q.getStyle() == Question.ESSAY_QUESTION)
                        addEssayQuestion((EssayQuestion) q, aPanel);

                    else if (q.getStyle() == Question.DEGREE_QUESTION)
                        addDegreeQuestion((DegreeQuestion) q, aPanel);

                    else if (q.getStyle() == Question.INSTRUCTION_QUESTION)
                        addInstruction((InstructionQuestion) q, aPanel);

                    c.gridy = 1;
                    tPanel.add(aPanel, c);

                    // add it all
                    c.gridx = 0;
                    // questions.size() is read before the add below, so the new panel lands on the
                    // next free row and its QuestionPanel index equals its index in questions.
                    c.gridy = questions.size();
                    c.anchor = GridBagConstraints.LINE_START;
                    c.ipady = 15;
                    QuestionPanel.add(tPanel, c); // question

                    // Added here on the event thread, together with the panel, which keeps the two
                    // lists parallel.
                    questions.add(q);

                    // add scroll bar if necessary
                    d = relativeSize(0.92f, 0.8f);
                    // The scroller is fixed at 92% by 80% of the screen, so a long form scrolls
                    // instead of growing the dialog past the screen.
                    QuestionScroller.setPreferredSize(new Dimension(d.width, d.height));

                    // repaint for the new question and re-center
                    pack();
                    // Recentering after pack keeps the dialog centered as its size changes with
                    // each question.
                    centerOnScreen();
                }
            };
            SwingUtilities.invokeLater(doUpdate);
        } catch (Exception e) {
            // The catch covers only the scheduling; an exception while building the widgets is
            // raised later on the event thread.
            log.error("Failed to add questions to the QuestionDialog" + MSConstants.newline + e);
        }
    }

    /** 
     * checks the answers and returns successful if they were correct.
     * When correct, also calls processCorrect
     * 
     * @return success status if the checks completed
     */
    protected boolean checkAnswers() {

        // A null questions Vector counts as passing, without calling processCorrect.
        if (questions == null) {
            return true;
        }

        // default no errors
        final int incorrect = 1;
        // result is indexed by these constants, so slot 0 is never used.
        final int incomplete = 2;

        boolean[] result = { false, false, false };

        for (int i = 0; i < questions.size(); i++) {

            // get the question
            Question q = (Question) questions.get(i);
            // The expected answer; null means there is nothing to grade against.
            String realAnswer = q.getAnswer();

            JPanel qpanel = (JPanel) QuestionPanel.getComponent(i);

            // Relies on the layout built by addQuestion: child i of QuestionPanel is question i,
            // and its child 1 is the answer panel.
            JPanel answerPanel = (JPanel) qpanel.getComponent(1);
            String chosenAnswer = "";

            // multiple choices
            if (q.getStyle() == Question.CHOICE_QUESTION) {

                int numButtons = answerPanel.getComponentCount();
                ChoiceQuestion cq = (ChoiceQuestion) q;
                // With an 'other' choice the last child is the holder panel, not a radio button,
                // so it is left out of the loop.
                if (cq.hasOtherQuestion())
                    numButtons--;

                for (int j = 0; j < numButtons; j++) {
                    JRadioButton a = (JRadioButton) answerPanel.getComponent(j);
                    if (a.isSelected())
                        chosenAnswer = a.getText();
                }
                if (cq.hasOtherQuestion()) {
                    JPanel holder = (JPanel) answerPanel.getComponent(numButtons);
                    JRadioButton a = (JRadioButton) holder.getComponent(0);

                    // When 'other' is selected the answer is whatever was typed, which may be
                    // empty and then counts as incomplete.
                    if (a.isSelected())
                        chosenAnswer = ((JTextField) holder.getComponent(1)).getText();
                }
            }

            // slider questions
            if (q.getStyle() == Question.SLIDER_QUESTION) {

                JSlider slider = (JSlider) answerPanel.getComponent(1);
                chosenAnswer = slider.getValue() + "";
            }

            // text questions
            if (q.getStyle() == Question.TEXT_QUESTION) {

                JTextField field = (JTextField) answerPanel.getComponent(0);
                chosenAnswer = field.getText();
            }

            // drop down questions
            if (q.getStyle() == Question.DROP_DOWN_QUESTION) {

                JComboBox box = (JComboBox) answerPanel.getComponent(0);
                int chosenIndex = box.getSelectedIndex();

                // Index -1 means nothing was picked, and it maps to the empty string.
                if (chosenIndex == -1)
                    chosenAnswer = "";
                else
                    chosenAnswer = (String) box.getSelectedItem();
            }

            // essay questions
            if (q.getStyle() == Question.ESSAY_QUESTION) {
                JScrollPane scroller = (JScrollPane) answerPanel.getComponent(0);
                JTextArea text = (JTextArea) scroller.getViewport().getView();
                chosenAnswer = text.getText();
            }

            // degree questions
            if (q.getStyle() == Question.DEGREE_QUESTION) {
                DegreeQuestion dq = (DegreeQuestion) q;

                int max = dq.getMaxOption();
                int min = dq.getMinOption();
                chosenAnswer = "";

                // Each valid entry is appended as ' - n'. Example: fields 3, 5 and 1 give ' - 3 -
                // 5 - 1', and the substring below strips the leading ' - ' to leave '3 - 5 - 1'.
                for (int j = 0; j < answerPanel.getComponentCount(); j++) {

                    JPanel panel = (JPanel) answerPanel.getComponent(j);
                    JTextField field = (JTextField) panel.getComponent(0);

                    String answer = field.getText();

                    try {
                        int in = Integer.parseInt(answer);
                        // Non-numeric text and numbers outside min..max both end up in the catch.
                        if (in < min || in > max)
                            throw new Exception();

                        chosenAnswer += " - " + in;
                    } catch (Exception e) {
                        // timeLimit is 0 only after the countdown has run out, since the
                        // constructor turns a 0 limit into -1; bad fields are then recorded as 0
                        // so the submission can finish.
                        if (timeLimit == 0) // in this case we are auto-checking
                            chosenAnswer += " - 0";
                        else {
                            //  color just this field and alert then abort right away without checking anything
                            JOptionPane.showMessageDialog(this, "The answer in the highlighted field must be between " + min + " and " + max + " inclusive", "Input Error", JOptionPane.OK_OPTION);
                            field.setBackground(new Color(179, 196, 255));
                            // Returning here leaves later questions unread, while earlier
                            // questions have already had setChosenAnswer, and possibly
                            // addWrongAnswer, applied.
                            return false;
                        }
                    }
                }
                // A length over 3 means at least one value was appended; with no rows the answer
                // stays empty.
                if (chosenAnswer.length() > 3)
                    chosenAnswer = chosenAnswer.substring(3);
            }

            // update the result flags
            if (!q.isSurvey() && realAnswer != null && (chosenAnswer != null && timeLimit != 0) && !realAnswer.equals(chosenAnswer)) {
                // Survey questions, questions with no real answer and any submission after time
                // runs out are never marked wrong; each wrong attempt is recorded through
                // addWrongAnswer, even when the form is also incomplete.
                result[incorrect] = true;
                q.addWrongAnswer(chosenAnswer);
            }

            // Instruction items have no input, so they are exempt; once time has run out no
            // question counts as incomplete.
            if (chosenAnswer.length() == 0 && timeLimit != 0 && q.getStyle() != Question.INSTRUCTION_QUESTION) {
                result[incomplete] = true;
            }

            // Every question read so far gets its chosen answer stored, whether or not the form
            // passes.
            q.setChosenAnswer(chosenAnswer);
        }

        // raise the errors so they take precendence in order
        if (result[incomplete]) {
            // Incomplete is reported before incorrect, so the user sees only one message per
            // attempt.
            processIncomplete();
            return false;
        }

        if (result[incorrect]) {
            processIncorrect();
            return false;
        }

        // Reached only when neither flag is set; the default processCorrect closes the dialog and
        // stops the timers.
        processCorrect();
        return true;
    }

    /**
     * return the messages for incorrect answers
     */
    protected void processIncorrect() {
        // Subclasses may override this and the other two process methods; checkAnswers returns
        // false after either failure hook whatever it does.
        JOptionPane.showMessageDialog(this, "Not all of your answers were correct! Try again.", "Incorrect", JOptionPane.OK_OPTION);
    }

    /**
     * return the messages for incomplete answers
     */
    protected void processIncomplete() {
        JOptionPane.showMessageDialog(this, "Please answer all questions before proceeding", "Incomplete", JOptionPane.OK_OPTION);
    }

    /**
     * closes the dialog once all answers are accepted
     */
    protected void processCorrect() {
        // close passes null to closeDialog, so the dialog really hides and both timers are
        // cancelled.
        close();
    }

    /**
     * Ticks once per second to drive the time label and the expiry; created in display.
     */
    private Timer countdown;

    /**
     * Runs the single testing-mode submission; created in display and cancelled by closeDialog or
     * by whichever task fires.
     */
    private Timer timer;

    /**
     * Seconds left: -1 for no limit, otherwise counting down from the given limit, and 0 switches
     * checkAnswers into accept-all mode. With no limit the countdown moves it to -2, -3 and
     * onward, so it never reaches 0.
     */
    private int timeLimit;

    /**
     * display this QuestionDialog ( centered )
     */
    public void display() {

        final QuestionDialog qd = this;
        // Each java.util.Timer runs its tasks on its own background thread, so the tasks hand
        // their UI work to the event thread with invokeLater.
        timer = new Timer();
        countdown = new Timer();

        // when the computer move in testing mode is used
        TimerTask task = new TimerTask() {
            public void run() {
                Runnable doUpdate = new Runnable() {
                    public void run() {
                        // The timers are cancelled after the check: a passing check has already
                        // cancelled them through close, and a failing one leaves the dialog open
                        // with the countdown stopped.
                        checkAnswers();

                        // kill the timers
                        timer.cancel();
                        countdown.cancel();
                    }
                };
                SwingUtilities.invokeLater(doUpdate);
            }
        };

        // for counting down and auto submitting when the time runs out
        TimerTask countdownTask = new TimerTask() {
            public void run() {
                // Decremented on the timer thread before the UI update is queued. Example: a limit
                // of 40 reads 39 after the first second and 0 after forty.
                timeLimit--;

                Runnable doUpdate = new Runnable() {
                    public void run() {
                        TimeLabel.setText("Time Remaining: " + timeLimit);

                        if (timeLimit == 0) {
                            // kill the timers
                            timer.cancel();
                            countdown.cancel();

                            // The message is shown before the check; with timeLimit at 0,
                            // checkAnswers skips the correctness and completeness tests and so
                            // reaches processCorrect and closes.
                            JOptionPane.showMessageDialog(qd, "<html><center>The time allotted for answering the questions has expired.<br>Your current answers have been submitted.</center></html>");
                            checkAnswers();
                        }
                    }
                };
                SwingUtilities.invokeLater(doUpdate);
            }
        };

        // trigger initial screen events
        addComponentListener(new ComponentAdapter() {
            // Scheduling waits for the first show, so both timers count from when the user can see
            // the form.
            public void componentShown(ComponentEvent evt) {
                try {

                    // the automatic submission is only used in testing mode
                    if (testingMode) {

                        // take confirmDelay from the parent if there is one
                        if (parent != null)
                            confirmDelay = parent.getConfirmDelay();

                        // AND fill in testing targets
                        generateTestAnswers();
                        // Test answers are filled in at once, and the submission follows
                        // confirmDelay milliseconds later. A negative delay makes schedule throw,
                        // and the catch below then skips starting the countdown as well.
                        timer.schedule(task, confirmDelay);
                    }

                    // countdown and timer
                    countdown.schedule(countdownTask, 1000, 1000);

                } catch (Exception e) {
                    log.error("Failed to run QuestionDialog on-display procedures" + MSConstants.newline + e);
                    e.printStackTrace();
                }
            }
        });

        Runnable doUpdate = new Runnable() {
            public void run() {
                centerOnScreen();
                // For a modal dialog setVisible blocks until the dialog is hidden, so display
                // returns only after it closes.
                setVisible(true);
            }
        };

        try {
            // On the event thread the update runs directly, because invokeAndWait cannot be called
            // from that thread; elsewhere invokeAndWait blocks the caller until the dialog closes.
            if (SwingUtilities.isEventDispatchThread())
                doUpdate.run();
            else
                SwingUtilities.invokeAndWait(doUpdate);
        } catch (Exception e) {
            log.error("Failed to hold the current thread while running the QuestionDialog" + MSConstants.newline + e);
        }
    }

    /**
     * generate the automatic test answers from each of the questions and fill in the fields
     * with the generated data.
     */
    private void generateTestAnswers() {

        if (questions == null)
            return;

        for (int i = 0; i < questions.size(); i++) {

            // get the question
            Question q = (Question) questions.get(i);

            // Uses the same child indexes as checkAnswers, so both must change together with the
            // add*Question layouts.
            JPanel qpanel = (JPanel) QuestionPanel.getComponent(i);
            JPanel answerPanel = (JPanel) qpanel.getComponent(1);

            // multiple choices
            if (q.getStyle() == Question.CHOICE_QUESTION) {
                // set the appropriate answer
                ChoiceQuestion cq = (ChoiceQuestion) q;

                String testingAnswer = q.getTestingModeAnswer();

                int numButtons = answerPanel.getComponentCount();
                if (cq.hasOtherQuestion())
                    numButtons--;

                boolean foundAnswer = false;
                for (int j = 0; j < numButtons; j++) {
                    JRadioButton a = (JRadioButton) answerPanel.getComponent(j);
                    // Options are matched by exact text; if none matches and there is an 'other'
                    // choice, the testing answer is typed into its field.
                    if (a.getText().equals(testingAnswer)) {
                        foundAnswer = true;
                        a.setSelected(true);
                    }
                }

                // otherwise put the answer into the 'other' field
                if (!foundAnswer && cq.hasOtherQuestion()) {

                    JPanel holder = (JPanel) answerPanel.getComponent(numButtons);
                    JRadioButton other = (JRadioButton) holder.getComponent(0);
                    // setSelected fires no action event, so the 'other' text field is filled but
                    // its enabled state is not changed.
                    other.setSelected(true);

                    JTextField otherText = (JTextField) holder.getComponent(1);
                    otherText.setText(testingAnswer);
                }
            }

            // slider questions
            if (q.getStyle() == Question.SLIDER_QUESTION) {

                JSlider slider = (JSlider) answerPanel.getComponent(1);
                // The testing answer must be an integer string, and the slider's model clamps
                // values outside its range.
                slider.setValue(Integer.parseInt(q.getTestingModeAnswer()));
            }

            // text questions
            if (q.getStyle() == Question.TEXT_QUESTION) {

                JTextField field = (JTextField) answerPanel.getComponent(0);
                field.setText(q.getTestingModeAnswer());
            }

            // drop down questions
            if (q.getStyle() == Question.DROP_DOWN_QUESTION) {

                JComboBox box = (JComboBox) answerPanel.getComponent(0);
                int itemCount = box.getItemCount();

                String testAnswer = q.getTestingModeAnswer();

                // If no item equals the testing answer the box stays unselected and reads as empty
                // when checked.
                for (int j = 0; j < itemCount; j++) {
                    String a = (String) box.getItemAt(j);
                    if (a.equals(testAnswer))
                        box.setSelectedIndex(j);
                }
            }

            // essay questions
            if (q.getStyle() == Question.ESSAY_QUESTION) {
                JScrollPane scroller = (JScrollPane) answerPanel.getComponent(0);
                JTextArea text = (JTextArea) scroller.getViewport().getView();
                text.setText(q.getTestingModeAnswer());
            }

            // degree questions
            if (q.getStyle() == Question.DEGREE_QUESTION) {
                DegreeQuestion qd = (DegreeQuestion) q;

                int min = qd.getMinOption();
                // nextInt excludes its upper bound, hence the +1. Example: min 1 and max 5 give
                // nextInt(5), which is 0 to 4, plus 1, so 1 to 5 inclusive.
                int max = qd.getMaxOption() + 1; // for the random element
                // use our random element to generate the answers for tests
                Random rand = new Random();

                int testChoice;
                for (int j = 0; j < answerPanel.getComponentCount(); j++) {

                    JPanel panel = (JPanel) answerPanel.getComponent(j);
                    JTextField field = (JTextField) panel.getComponent(0);

                    testChoice = rand.nextInt(max - min) + min;
                    field.setText("" + testChoice);
                }
            }
        }
    }

    /**
     * Center the dialog on the screen
     */
    public void centerOnScreen() {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension window = this.getSize();

        int iCenterX = screen.width / 2;
        int iCenterY = screen.height / 2;

        // Example: a 1920x1080 screen and an 800x600 dialog give the location (560, 240).
        this.setLocation(iCenterX - window.width / 2, iCenterY - window.height / 2);
    }

    /**
     * get the current list of questions
     */
    public Vector getQuestions() {
        // Returns the dialog's own Vector, not a copy; after checkAnswers each question holds its
        // chosen answer.
        return questions;
    }

    /**
     * Set the confirmDelay value, this is used in testing mode only
     */
    public void setConfirmDelay(long confirmDelay) {
        // Milliseconds, as passed to Timer.schedule; ignored when the dialog has a parent, because
        // display then reads the parent's delay.
        this.confirmDelay = confirmDelay;
    }

    /**
     * some accessors for subclasses
     */
    public JPanel getSubmitPanel() {
        return SubmitPanel;
    }

    public JPanel getTitlePanel() {
        return TitlePanel;
    }

    public JButton getSubmitButton() {
        return SubmitButton;
    }

    public JPanel getQuestionPanel() {
        return QuestionPanel;
    }

    /**
     * for logging
     */
    public static Category log = Category.getInstance(QuestionDialog.class);

}
