/*
 * Shows one client's ClientData in a ClientHistoryPanel inside a dialog that the constructor
 * sizes, centers and makes visible at once. Later calls to update rebuild that same panel with new
 * data. Closing the window first tells the server UI to deselect the history button tied to this
 * dialog, then disposes it.
 */
package edu.taldetor.ssel.multistage.server.interfaces;

import edu.taldetor.ssel.multistage.server.control.ServerVariables;
import edu.taldetor.ssel.multistage.shared.data.ClientData;
import edu.taldetor.ssel.multistage.shared.interfaces.ClientHistoryPanel;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * ClientHistoryFrame displays a dialog with a history of a single
 *  client's experiment data as they moved through rounds in the
 *  experiment.
 * 
 */

public class ClientHistoryFrame extends JDialog {
    
    private ClientHistoryPanel hPanel;
    
    /** Creates a new instance of ClientHistoryFrame */
    public ClientHistoryFrame(JFrame owner, 
        ClientData cdata, 
        String clientName) {
        super(owner);
        setTitle("Client History");
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                exitForm(evt);
            }
        });
        hPanel = new ClientHistoryPanel(cdata, clientName);
        getContentPane().add(hPanel);
        setSize(550, 500);
        // Runs after setSize because centering reads the current window size.
        centerOnScreen();
        setVisible(true); 
    }
    
    public void update(ClientData cdata) {
        hPanel.rebuild(cdata);
    }
    
    private void exitForm(WindowEvent evt) {
        ServerVariables.ui.deselectHistoryButton(this);
        dispose();
    }
    
    public void centerOnScreen() {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension window = getSize();
        int iCenterX = screen.width / 2;
        int iCenterY = screen.height / 2;
        // On a 1920x1080 screen the 550x500 dialog is placed at (960-275, 540-250) = (685, 290).
        setLocation(iCenterX - (window.width / 2),
            iCenterY - (window.height / 2));
    }
}
