package edu.taldetor.ssel.multistage.server.interfaces;

import edu.taldetor.ssel.multistage.shared.network.AuthorizationPacket;
import edu.taldetor.ssel.multistage.shared.network.MSConstants;
import edu.taldetor.ssel.multistage.shared.network.Mailbox;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.log4j.Category;

/**------------------------------------------------------------------------------
 * ReauthView
 * 
 * Dialog in which the experimenter waits for a client to reconnect and then
 * confirms or cancels its reauthentication. The answer goes to the authenticator
 * through its auth inbox: type 2 confirms, type 3 cancels.
 * --------------------------------------------------------------------------------
 */
public class ReauthView extends JDialog
{
   private JLabel StatusLabel;
   private JButton ConfirmButton;
   private JButton CancelButton;
   /**
    * The id of the client; it is sent back in the answer packet.
    */
   private int client;
   private String clientName;
   private Mailbox authIn;
   /**
    * Set once an answer reached the inbox. After that, further clicks or closing the window do
    * nothing.
    */
   private boolean answered;
   private static Category log = Category.getInstance (ReauthView.class);

   /**
    * Construct and show a new ReauthView; returns at once
    * @param owner the JFrame that is creating this user interface
    * @param client the id of the reauthenticating client
    * @param clientName the name of the reauthenticating client
    * @param authIn the auth inbox of the authenticator
    */
   public ReauthView(JFrame owner, int client, String clientName, Mailbox authIn)
   {
      super(owner);
      this.client = client;
      this.clientName = clientName;
      this.authIn = authIn;
      answered = false;
      setTitle("Reauthentication");
      setResizable(false);
      initComponents();
      centerOnScreen();
      // Showing is queued on the event thread, so the constructor returns at once on any thread.
      SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            setVisible(true);
         }
      });
   }

   private void initComponents()
   {
      getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
      // The window closes only when answer() succeeds. Closing it with the title bar counts as a
      // cancel.
      setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
      addWindowListener(new java.awt.event.WindowAdapter()
      {
         public void windowClosing(WindowEvent evt)
         {
            // Closing the window sends a cancel (type 3), as the Cancel button does.
            answer(3);
         }
      });

      JPanel LabelPanel = new JPanel();
      StatusLabel = new JLabel();
      StatusLabel.setText("Waiting for client " + client + " (" + clientName + ") to reconnect");
      StatusLabel.setForeground(Color.red);
      StatusLabel.setHorizontalAlignment(SwingConstants.CENTER);
      StatusLabel.setPreferredSize(new Dimension(380, 30));
      LabelPanel.add(StatusLabel);
      getContentPane().add(LabelPanel);

      JPanel ButtonPanel = new JPanel();
      ButtonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));
      ConfirmButton = new JButton();
      ConfirmButton.setText("Confirm");
      // enabled once the client has reconnected
      ConfirmButton.setEnabled(false);
      ConfirmButton.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(java.awt.event.ActionEvent evt)
         {
            answer(2);
         }
      });
      ButtonPanel.add(ConfirmButton);
      CancelButton = new JButton();
      CancelButton.setText("Cancel");
      CancelButton.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(java.awt.event.ActionEvent evt)
         {
            answer(3);
         }
      });
      ButtonPanel.add(CancelButton);
      getContentPane().add(ButtonPanel);

      pack();
   }

   /**
    * Shows that the client has reconnected, so the experimenter may confirm
    */
   public void setConnected()
   {
      // This may be called off the event thread, so the label and button are changed on the event
      // thread.
      SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            StatusLabel.setText("Client " + client + " (" + clientName + ") has reconnected");
            StatusLabel.setForeground(new Color(39, 198, 42));
            ConfirmButton.setEnabled(true);
         }
      });
   }

   /**
    * Sends the experimenter's answer to the authenticator once and closes the dialog
    * @param type 2 to confirm, 3 to cancel
    */
   private void answer(int type)
   {
      // Only the first answer that reaches the inbox is sent.
      if (answered)
         return;
      try
      {
         // the auth inbox is large, so this does not wait
         answered = authIn.depositIfPossible(new AuthorizationPacket(clientName, type, client));
         // If the inbox is full, answered stays false and the dialog stays open, so the
         // experimenter can press again.
         if (!answered)
            log.error("The auth inbox is full: reauthentication answer for client " + client + " not sent");
      } catch (Exception e) { log.error("Failed to send the reauthentication answer for client " + client + MSConstants.newline + e); }
      // The dialog is closed only once the packet was deposited.
      if (answered)
      {
         setVisible(false);
         dispose();
      }
   }

   public void centerOnScreen()
   {
      Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
      Dimension window = getSize();
      // For example, a 1920x1080 screen and a 400x100 dialog give the location (760, 490).
      setLocation(screen.width / 2 - (window.width / 2),
              screen.height / 2 - (window.height / 2));
   }
}
