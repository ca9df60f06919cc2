/*
 * Shows a minimal survey window. initialize lays out a title, empty question, input and history
 * panels, and the inherited message area, then displays them. constructLayout submits a move at
 * once without adding any answers. constructWaitingLayout clears the question and input panels on
 * the event thread and puts a Please wait label in their place. Closing the window calls exit
 * through exitForm.
 */
package edu.taldetor.ssel.multistage.client.interfaces.gameinterfaces;

import edu.taldetor.ssel.multistage.client.interfaces.ClientGUI;
import edu.taldetor.ssel.multistage.shared.data.ClientData;
import edu.taldetor.ssel.multistage.shared.data.Information;
import edu.taldetor.ssel.multistage.shared.data.Question;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.log4j.Category;

public class BasicSurveyGUI extends ClientGUI{
	
	private JPanel TitlePanel;
	private JLabel TitleLabel;
	private JPanel InputPanel;
	private JPanel QuestionPanel;
	private JPanel HistoryPanel;
	
	private Information info;
	private Question question;
	
	private JButton submitButton;
	
	private void initComponents() {
		TitlePanel=new JPanel();
		TitleLabel=new JLabel();
		InputPanel=new JPanel();
		QuestionPanel=new JPanel();
		HistoryPanel=new JPanel();
		
        getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
        
        // Closing the window ends the client through the inherited exit rather than just hiding
        // the frame.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt)
            {
                exitForm(evt);
            }
        });
        
        TitleLabel.setText("Survey");
        TitleLabel.setForeground(Color.black);
        TitleLabel.setFont(new java.awt.Font("Dialog", Font.BOLD, 18));
        
        TitlePanel.add(TitleLabel);
        
        getContentPane().add(TitlePanel);
                
        getContentPane().add(QuestionPanel);
        getContentPane().add(InputPanel);
        getContentPane().add(HistoryPanel);
        // The inherited clientMessages area sits below the history panel.
        getContentPane().add(clientMessages);
        
        pack();

	}
	
	private void exitForm(WindowEvent evt) {
		exit();
    }
	
    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
    	
    }
	
	protected void constructLayout(Information info, ClientData clientData) {
    	// No question is shown; makeMove is called straight away with whatever info has already
    	// been added, so this stage finishes without input from the participant.
    	makeMove();
	}

	public void initialize() {
		initComponents();
        pack();
        centerOnScreen();
        setVisible(true);
	}

	
	protected void constructWaitingLayout(Information info) {
        // Runs on the event thread. removeAll means repeated calls replace the wait label instead
        // of stacking more.
        Runnable doUpdate = new Runnable() {

            public void run() {

            	//remove the input and question panels
            	InputPanel.removeAll();
            	QuestionPanel.removeAll();
            	
            	//put in "please wait" message
            	JLabel waitLabel=new JLabel("Please wait.");
            	QuestionPanel.add(waitLabel);
            	
            	// The window is repacked and recentered because the panels have shrunk to a single
            	// label.
            	pack();
                repaint();
                
                centerOnScreen();
            }
            
        };

        SwingUtilities.invokeLater(doUpdate);
        
	}

	public void testingProcedures() {}

	public void respond(Object obj) {}

	public void close() {}

	public void reauthenticate() {}
	
	public static Category log = Category.getInstance(BasicSurveyGUI.class);

}
