package edu.taldetor.ssel.multistage.server.interfaces;

import edu.taldetor.ssel.multistage.server.control.ServerVariables;
import edu.taldetor.ssel.multistage.server.network.ServerAuthenticator;
import edu.taldetor.ssel.multistage.shared.network.MSConstants;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.log4j.Category;

/**------------------------------------------------------------------------------
 * AuthStatusView
 * 
 * GUI representation of authentication/waiting display for 
 * experiment server connection start
 * --------------------------------------------------------------------------------
 */
public class AuthStatusView extends JDialog
{
   private JPanel TitlePanel;
   private JLabel AuthStatusLabel;
   private JPanel ButtonPanel;
   private JButton CancelButton;
   private JPanel ButtonFiller;
   private JScrollPane ClientScroller;
   private JPanel ClientPane;
   private JButton DoneButton;
   public static int STATUS_INVALID      = 0;
   public static int STATUS_CONNECTED    = 1;
   public static int STATUS_WAITING      = 2;
   public static int STATUS_DROPPED      = 3;
   private int numClients;
   /**
    * One entry per slot, indexed by slot number. Each entry is a Vector of name label, status
    * label, drop button and Integer status code, in that order.
    */
   private Vector clients;
   private ServerAuthenticator auth;
   private static Category log = Category.getInstance (AuthStatusView.class);
   
   /**
    * Construct a new AuthStatusView
    * @param owner the JFrame that is creating this user interface
    */
   public AuthStatusView(JFrame owner, int nClients, ServerAuthenticator auth_) 
   {
      super(owner);
	  auth = auth_;
	  clients = new Vector();
      setTitle("Authentication");
      setResizable(false);
      // Must be set before initComponents, since fillClients builds one row per client from it.
      numClients = nClients;
      initComponents();
      // Runs after the pack in initComponents, because centering reads the packed size.
      centerOnScreen();
   }
   
      /**
   * init components in frame.
   */
    private void initComponents() 
   {
	  TitlePanel = new javax.swing.JPanel();
      AuthStatusLabel = new javax.swing.JLabel();
      ButtonPanel = new javax.swing.JPanel();
      CancelButton = new javax.swing.JButton();
      DoneButton = new javax.swing.JButton();
      ButtonFiller = new javax.swing.JPanel();
      ClientScroller = new JScrollPane();
      ClientPane = new JPanel();
	  
      getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));

      addWindowListener(new java.awt.event.WindowAdapter() 
      {
         public void windowClosing(WindowEvent evt) 
         {
            exitForm(evt);
         }
      });
	  
	  AuthStatusLabel.setText("Authentication Status");
      AuthStatusLabel.setForeground(Color.black);
      AuthStatusLabel.setHorizontalAlignment(SwingConstants.CENTER);
      // Style 1 is Font.BOLD.
      AuthStatusLabel.setFont(new java.awt.Font("Arial Unicode MS", java.awt.Font.BOLD, 18));
	  
	  TitlePanel.add(AuthStatusLabel);
      getContentPane().add(TitlePanel);
	  //-----------------------------------------------
	  //ClientRoster
	  //-----------------------------------------------
	  ClientPane.setLayout(new BoxLayout(ClientPane, BoxLayout.Y_AXIS));
	  fillClients();
	  ClientScroller.setViewportView(ClientPane);
	  ClientScroller.setPreferredSize(new Dimension(400, 400));
	  
      getContentPane().add(ClientScroller);

      
	  //--------------------------------------------------------
      //ButtonPanel
	  //-------------------------------------------------------- 
      ButtonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

      DoneButton.setText("Confirm");
      DoneButton.addActionListener(new java.awt.event.ActionListener() 
      {
         public void actionPerformed(java.awt.event.ActionEvent evt) 
         {
            DoneButtonAction(evt);
         }
      });

      ButtonPanel.add(DoneButton);

      CancelButton.setText("Cancel");
      CancelButton.addActionListener(new java.awt.event.ActionListener() 
      {
         public void actionPerformed(java.awt.event.ActionEvent evt) 
         {
            CancelButtonAction(evt);
         }
      });
      CancelButton.setPreferredSize(new Dimension(81, 27));
      ButtonPanel.add(CancelButton);

      ButtonFiller.setPreferredSize(new Dimension(19, 10));
      ButtonPanel.add(ButtonFiller);

      getContentPane().add(ButtonPanel);

      pack();
      
   }
   
   /**
    * Hide and dispose the dialog
    * @param evt the triggered WindowEvent
    */
    private void exitForm(WindowEvent evt) 
   {
	      setVisible(false);
		  dispose();
   }
   
   /**
    * Close the window at the next possible AWT moment.
    */
   public void destroy() 
   {
      Runnable doUpdate = new Runnable() {
         public void run() {
            setVisible(false);
			dispose();
         }
      };
      // Hiding and disposing are queued on the event dispatch thread, so destroy may be called
      // from any thread.
      SwingUtilities.invokeLater(doUpdate);
   }
   
   /**
   * Fill roster of clients with those who will participate/submitting data
   */
   private void fillClients()
   {
	  for (int i = 0; i < numClients; i++)
	  {
		 JPanel ClientInfoPanel = new JPanel();
		 JLabel ClientLabel = new JLabel();
		 JLabel StatusLabel = new JLabel();
		 JButton DropButton = new JButton();
		  
		 // Slots are numbered from 0, and addConnected replaces this text with the client's name.
		 ClientLabel.setText("Client " + i);
         ClientLabel.setForeground(Color.black);
         ClientLabel.setFont(new java.awt.Font("Bookman Old Style", java.awt.Font.BOLD, 14));
         ClientLabel.setPreferredSize(new Dimension(120, 18));
		  ClientInfoPanel.add(ClientLabel);
		  
		 StatusLabel.setText("Waiting");
		 StatusLabel.setForeground(Color.red);
		 StatusLabel.setPreferredSize(new Dimension(90, 17)); 
		  ClientInfoPanel.add(StatusLabel);
		  
		 DropButton.setText("Drop Client");
		 DropButton.addActionListener(new java.awt.event.ActionListener() 
         {
            public void actionPerformed(java.awt.event.ActionEvent evt) 
            {
               DropButtonAction(evt);
            }
         });
		  ClientInfoPanel.add(DropButton);
		  
		  ClientPane.add(ClientInfoPanel);  //add to display
		  
		  // roster entry: name label, status label, drop button, status code
		  Vector newPane = new Vector();
		  newPane.add(ClientLabel);
		  newPane.add(StatusLabel);
		  newPane.add(DropButton);
		  // Every slot starts waiting, matching the red "Waiting" label set above.
		  newPane.add(new Integer(STATUS_WAITING));
		  
		  clients.add(newPane);
	  } 
   }
   
   /**
	* Connects a previously non-responsive client.
	* The first slot still waiting is marked connected and
	* given the client's name.
	* 
	* @param name the name designated to the client
	* @return the slot index of the new client, or -1 if
	* 		  no slot is still waiting
	*/
	public int addConnected(String name)
   {
	  for (int i = 0; i<clients.size(); i++)
		{
			Vector clientInfo = (Vector)(clients.get(i));
			JLabel status = (JLabel)(clientInfo.get(1));
			// Matches on the label text rather than the stored code, so this string must stay
			// identical to the one setStatus writes for STATUS_WAITING. Dropped and invalid slots
			// are skipped, and slots are filled in roster order.
			if(status.getText().equals("Waiting")) //update client
			{
				setStatus(i, STATUS_CONNECTED);
				setName(i, name);
				return i;
			}
		}
		return -1;
   }
   
   public void submitIfTesting()
   {
	  // Auto-confirms only in integrated tests, and only once no slot is waiting or invalid.
	  // Otherwise nothing happens and confirmation is left to the Confirm button.
	  if (ServerVariables.integratedTest)
	  {
	     if (checkDoneStatus(numClients))
		    DoneButtonAction(null);
	  }
   }
   
   /**
	* Set the status of a client in the roster
	* 
	* @param client the slot value of the client
	* @param status the new status value
	*/
   public void setStatus(int client, int status)
   {
	  Vector clientInfo = (Vector)(clients.get(client));
	  JLabel statusLabel = (JLabel)(clientInfo.get(1));
	  if (status == STATUS_WAITING)
	  {
	    statusLabel.setText("Waiting");
	    statusLabel.setForeground(Color.red);
	  }
	  else if (status == STATUS_CONNECTED)
	  {
		statusLabel.setText("Connected");
	    statusLabel.setForeground(new Color(39, 198, 42));
	  }
		else if (status == STATUS_DROPPED)
	  {
		statusLabel.setText("Dropped");
	    statusLabel.setForeground(Color.black);
	  }
		else if (status == STATUS_INVALID)
	  {
	    statusLabel.setText("Invalid");
	    statusLabel.setForeground(new Color(110, 40, 40));
	  }
	  // Removing and then inserting at index 3 swaps the code in place, and the other three
	  // entries keep their positions. The code is stored even when the value matched none of the
	  // branches above, which then leave the label unchanged.
	  clientInfo.remove(3);
	  clientInfo.add(3, new Integer(status));
   }
   
   /**
	* Get current status of a member of the client roster
	* 
	* @param clientSlot the slot value of the client
	* @return int value of the slot client's current status
	*/
   public int getStatus(int clientSlot)
   {
   		// An index outside the roster throws ArrayIndexOutOfBoundsException from Vector.get.
   		Vector vect = (Vector)clients.get(clientSlot);
		int status = ((Integer)vect.get(3)).intValue();
		return status;
   }
   
	/**
	 * Sets name of connected client
	 * 
	 * @param client a slot value for the newly connected client
	 * @param name the name designated to the client
	 */
	public void setName(int client, String name)
	{
		Vector clientInfo = (Vector)(clients.get(client));
		JLabel clientName = (JLabel)(clientInfo.get(0));
		clientName.setText(name);
	}
   
   
   /**
	* Programmatically check if authentication is completed.
	* 
	* @param numClients the number of clients needed to submit data
	* @return true if authentication has finished, false otherwise
	*/
   public boolean checkDoneStatus(int numClients)
   {
	  // Every slot must be connected or dropped, and the first waiting or invalid slot stops the
	  // check. An empty roster passes. Dialogs are suppressed in integrated tests so an automated
	  // run never blocks on them.
	  for (int i = 0; i < clients.size(); i++)
	  {
	  	int status = getStatus(i);
		
		if(status == STATUS_WAITING)
		{
			if (!ServerVariables.integratedTest)
				JOptionPane.showMessageDialog(null, "Server is still waiting for some clients - either drop them or continue waiting", "Network Error", JOptionPane.ERROR_MESSAGE);
		    return false;
		}
		else if (status == STATUS_INVALID)
		{
			if (!ServerVariables.integratedTest)
				JOptionPane.showMessageDialog(null, "Invalid clients must be dropped before continuing", "Invalid Clients", JOptionPane.ERROR_MESSAGE);
			return false;
		}
	  }
	  return true;
  } 
      
   /**
	* Drop a client from experiment
	*/
   private void DropButtonAction(ActionEvent evt)
   {
	  int dropID = -1;
	  try
	  {
		  JButton dropButton = (JButton)evt.getSource();
		  int status = STATUS_WAITING;
		  // The clicked button is found by identity, so its roster index becomes the ID passed to
		  // the authenticator.
		  for (int i = 0; i < clients.size(); i++)
		  {
			 JButton button = (JButton)(((Vector)clients.get(i)).get(2));
			 if (button == dropButton)
			 {
				 dropID = i;
				 status = getStatus(i);
			 }
		  }
		  if (status == STATUS_WAITING)
		  {
		    // Any answer other than Yes, including closing the dialog, returns before anything is
		    // disabled or dropped.
		    if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(null, "Drop this client holder entirely, reducing total " + 
			        "number of clients to " + (numClients-1) + "?", "Confirm Drop", JOptionPane.YES_NO_OPTION))
				return;
			// A still-waiting holder is removed outright, and with its button disabled it cannot
			// be dropped again from here. Buttons of connected clients stay enabled.
			dropButton.setEnabled(false);
		  }
		  else
		  {
		    if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(null, "Drop this client from the experiment?", "Drop Confirm", JOptionPane.YES_NO_OPTION))
				return;
		  }	
		  auth.dropClient(dropID);
		  log.debug("AuthView notified ServerAuthenticator to drop client " + dropID);
	  }
	  catch (Exception e) { log.error("Failed to drop client with Drop ID " + dropID + MSConstants.newline + e);}
   }
   
   /**
	* Cancel server's requirement for more clients
	*/
   private void CancelButtonAction(java.awt.event.ActionEvent evt) 
   {
		try 
		{
			// Failures are only logged, and the dialog stays open.
			auth.cancelAuthentication();
		} catch (Exception e) 
		{ 
			log.error("Failed to send a cancellation message to the Server Mail Authenticator"); 
		}
	}
   
   /**
	* Confirm clients as they are registered
	*/
   private void DoneButtonAction(java.awt.event.ActionEvent evt) 
   {
		try
		{
		   auth.confirmClients();
		} catch (Exception e) { log.error("Failed to send a confirmation message to the Server Mail Authenticator"); }
	}
	
	  /**
	   * Changing the count does not rebuild the roster. It only affects the drop message and the
	   * count submitIfTesting passes on.
	   */
	  public void setNumClients(int nc) { numClients = nc; }
	  public int getNumClients() { return numClients; }
  
   public static void main(String args[]) 
   {
   }
   
   /**
    * Center on screen
    */
   public void centerOnScreen() 
   {
      Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
      Dimension window = getSize();
      int iCenterX = screen.width / 2;
      int iCenterY = screen.height / 2;
      // Example: a 1280x1024 screen and a 420x500 window give the top-left corner (430, 262).
      setLocation(iCenterX - (window.width / 2),
              iCenterY - (window.height / 2));
   }
}
