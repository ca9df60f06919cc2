package edu.taldetor.ssel.multistage.plugins.survey;

import edu.taldetor.ssel.multistage.client.interfaces.ClientGUI;
import edu.taldetor.ssel.multistage.shared.data.ClientData;
import edu.taldetor.ssel.multistage.shared.data.Information;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * SurveyGUI
 */
public class SurveyGUI extends ClientGUI{
	
	public static Category log = Logger.getLogger(SurveyGUI.class);

    /** Sets up the content pane and the window listener. */
    private void initComponents() {
        getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));

        contentPanel = new JPanel();
        getContentPane().add(contentPanel);
        
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                exitForm(evt);
            }
        });

    }
    
    /** Exit the Application */
    private void exitForm(WindowEvent evt) {
        exit();
    }
   
	private JPanel contentPanel;
	
	
	/**
	 * Constructs the layout of this page given an information object.
	 * This one shows the "surveyText" entry as a centered label, then sizes and shows the window.
	 * @param moveInformation
	 * @param clientData
	 */
	protected void constructLayout(Information moveInformation, ClientData clientData) {
        // Read here and held in a final local so the Runnable below can use it.
        final String surveyText = moveInformation.getStringInfo("surveyText");

        Runnable doLayout = new Runnable() {
            public void run() {
                // Clears any earlier label so a repeated call replaces the text rather than
                // stacking a second label.
                contentPanel.removeAll();
                JLabel text = new JLabel(parseString(surveyText), JLabel.CENTER);
                text.setFont(new Font("Arial", Font.BOLD, 16));
                // A GridBagLayout with default constraints centers the single label in the panel
                // both ways.
                contentPanel.setLayout(new GridBagLayout());
                GridBagConstraints c = new GridBagConstraints();
                contentPanel.add(text,c);
                
                validate();
                repaint();
            }
        };
        // Swing components are touched only on the event dispatch thread, so the layout is queued
        // rather than done here.
        SwingUtilities.invokeLater(doLayout);
        
        final Runnable doUpdate=new Runnable() {
            public void run() {
                System.out.println("run() called for setting up screen size.");
                
                // Sizing and centering happen only on the first showing; later calls keep the
                // window where it is.
                if(!isVisible()){
                    System.out.println("code inside !isVisible() called...");
                    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
                    setSize(screen);
                    final Dimension window = getSize();
                    final Dimension smaller = new Dimension();
                    smaller.setSize(window.getWidth(), window.getHeight());
                    contentPanel.setPreferredSize(smaller);
                    System.out.println("screen dimension=" + screen + ", getSize()=" + getSize());
                    int iCenterX = screen.width / 2;
                    int iCenterY = screen.height / 2;
                    // Centers by subtracting half the window from half the screen; for a 1920x1080
                    // screen and a window of the same size the location is 0,0.
                    setLocation(iCenterX - window.width / 2, iCenterY - window.height / 2);
                }
                setVisible(true);
            }
        };
        
        // size, center and show the window
        SwingUtilities.invokeLater(doUpdate);        
        // Called right away on this thread, without waiting for the queued layout or display to
        // finish.
        makeMove();
	}


	/** Provide necessary initialization for this particular client */
	public void initialize() {
		// this GUI currently has no arguments or settings. 
		initComponents();
	}
	
	/** There is nothing static, so there is never anything to show */
	protected void constructWaitingLayout(Information moveInformation) {		
	}


	public void testingProcedures() {		
	}
	

	/** There are no questions to respond to */
	public void respond(Object responseDataStructure) {		
	}
	
	public void close() {	
	}

	public void reauthenticate() {		
	}

}
