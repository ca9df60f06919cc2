/*
 * Lets the experimenter write a message for one client, or for every client when built with id -1,
 * and passes it with the target ids to ServerGUI.sendMessages. The constructor reads the
 * recipient's name from ServerVariables.clients for the title and label. The Send handler turns -1
 * into every index of that list at send time, then closes the window. Cancel just disposes it.
 */
package edu.taldetor.ssel.multistage.server.interfaces;

import edu.taldetor.ssel.multistage.server.control.ServerVariables;
import edu.taldetor.ssel.multistage.shared.data.ClientData;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.apache.log4j.Category;

/**
 * MessageSendView is the Send Message window: the experimenter types a message that is sent to
 * one client, or to all clients when the id is -1, through ServerGUI.sendMessages.
 */
public class MessageSendView extends JFrame {

    private ServerGUI ui;
    private int id;
    private JTextArea MessageArea;

    /**
     * Builds the window without showing it
     * @param ui the server window that passes the message on to the ServerAdmin
     * @param id the client id, or -1 for all clients
     */
    public MessageSendView(ServerGUI ui, int id) {
        this.ui = ui;
        this.id = id;
        String recipient;
        if (id == -1) {
            recipient = "All Clients";
        } else {
            // The id is used directly as an index into ServerVariables.clients, so it must lie
            // within that list when the window is built.
            ClientData cdata = (ClientData) ServerVariables.clients.get(id);
            recipient = cdata.getName() + " [ID: " + id + "]";
        }
        setTitle("Send Message to " + recipient);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(new JLabel("Message to " + recipient + ":"), BorderLayout.NORTH);

        MessageArea = new JTextArea();
        MessageArea.setLineWrap(true);
        MessageArea.setWrapStyleWord(true);
        getContentPane().add(new JScrollPane(MessageArea), BorderLayout.CENTER);

        JPanel ButtonPanel = new JPanel();
        JButton SendButton = new JButton("Send");
        SendButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                SendButtonAction(evt);
            }
        });
        ButtonPanel.add(SendButton);
        JButton CancelButton = new JButton("Cancel");
        CancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                dispose();
            }
        });
        ButtonPanel.add(CancelButton);
        getContentPane().add(ButtonPanel, BorderLayout.SOUTH);

        setSize(400, 250);
        centerOnScreen();
    }

    private void SendButtonAction(ActionEvent evt) {
        String message = MessageArea.getText();
        // Text that is empty or only whitespace sends nothing and leaves the window open.
        if (message.trim().length() == 0)
            return;
        int[] ids;
        if (id == -1) {
            // For all clients the ids are 0 to size-1 of the list at send time; three clients give
            // {0, 1, 2}, and an empty list gives an empty array.
            ids = new int[ServerVariables.clients.size()];
            for (int i = 0; i < ids.length; i++)
                ids[i] = i;
        } else {
            ids = new int[] { id };
        }
        ui.sendMessages(ids, message);
        log.info("Message sent to " + ids.length + " client(s)");
        dispose();
    }

    public void centerOnScreen() {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension window = getSize();
        // Puts the window's centre at the screen's centre: a 1920x1080 screen and the 400x250
        // window give the location (760, 415).
        setLocation(screen.width / 2 - window.width / 2, screen.height / 2 - window.height / 2);
    }

    private static Category log = Category.getInstance(MessageSendView.class);
}
