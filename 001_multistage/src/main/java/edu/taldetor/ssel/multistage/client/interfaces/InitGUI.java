/*
 * Collects a player name and server host in a small window and hands them to the rest of the
 * client through a Mailbox. The constructor keeps any preset name, host, mode and seed, then
 * builds the form. run fills in and locks preset fields, shows the window and submits on its own
 * when both name and host were preset. Submitting validates the two fields and deposits four or
 * five objects in a fixed order, so the mailbox reader must take them in that same order.
 */
package edu.taldetor.ssel.multistage.client.interfaces;

import edu.taldetor.ssel.multistage.shared.network.MSConstants;
import edu.taldetor.ssel.multistage.shared.network.Mailbox;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.log4j.Category;

/**
 * Startup window in which the client enters its name and the host of the experiment server.
 * On submit, the name, the host, the connect mode ("Reauthenticate" or "Connect") and the run
 * mode ("testing" followed by the seed, or "normal") are deposited into the mailbox.
 * <p>Notes:<br>
 * <code>host</code> The server on which the experiment organizer is running.
 * <code>name</code> The chosen name for the player on the server.
 * <code>mode</code> If "testing", testing mode is preselected. When both name and host are given
 * in advance, the form is submitted automatically, after 5 seconds unless in an integrated test.
 */
public class InitGUI extends JFrame implements Runnable 
{
	private JPanel TitlePanel;
	private JLabel Title;
	private JPanel NamePanel;
	private JLabel NameLabel;
	private JTextField NameText;
	private JPanel HostPanel;
	private JLabel HostLabel;
	private JTextField HostText;
	private JPanel SubmitPanel;
	private JButton SubmitButton;
	private JPanel SubmitFiller;
	private JMenuBar MenuBar;
	private JMenu Options;
	private JMenuItem ExitMenuItem;
	private JCheckBoxMenuItem ReauthenticateBox;
	private JCheckBoxMenuItem TestingBox;
	/**
	 * Guards against depositing twice, for example when an automatic submit and a click both
	 * arrive; it is reset only when validation fails.
	 */
	private boolean submitted;
	private long seed; // Seed for PRNG if in testing mode
	
	private String mode;
	private String name;
	private String host;
	private Mailbox box;

	public InitGUI(Mailbox box, String name, String host, String mode, String seed_str, boolean integratedTest) 
	{
		this.name = name;
		this.host = host;
		this.mode = mode;
		this.box = box;
		itest = integratedTest;
		submitted = false;
		// A missing or unparsable seed becomes 0, the value the code uses to mean no seed; "42"
		// gives 42, while "4x" logs a warning and gives 0.
		if(seed_str != null)
		{
		    try
		    {
		        seed = Long.parseLong(seed_str);
		    }
		    catch(Exception e)
		    {
		        log.warn("Invalid seed specified in configuration file, using no seed");
		        seed = (long)0;
		    }
		}
		else
		    seed = (long)0; // Use no seed
	
		// Building must come first because centerOnScreen reads the size set by pack.
		initComponents();        
		centerOnScreen();
	}

	private void initComponents() 
	{
		setTitle("Client Startup");
		TitlePanel = new JPanel();
		Title = new JLabel();
		NamePanel = new JPanel();
		NameLabel = new JLabel();
		NameText = new JTextField();
		HostPanel = new JPanel();
		HostLabel = new JLabel();
		HostText = new JTextField();
		SubmitPanel = new JPanel();
		SubmitButton = new JButton();
		SubmitFiller = new JPanel();
		MenuBar = new JMenuBar();
		Options = new JMenu();
		ExitMenuItem = new JMenuItem();
		ReauthenticateBox = new JCheckBoxMenuItem();
		TestingBox = new JCheckBoxMenuItem();

		// Panels stack top to bottom in the order they are added: title, name row, host row,
		// submit row.
		getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));


		Options.setText("Options");
		ExitMenuItem.setText("Exit");
		ExitMenuItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				ExitMenuItemAction(evt);
			}
		}
		);

		ReauthenticateBox.setText("Reauthenticate");

		TestingBox.setText("Testing Mode");
		TestingBox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				TestingAction(evt);
			}
		}
		);

		Options.add(ReauthenticateBox);
		Options.add(TestingBox);
		Options.add(ExitMenuItem);

		MenuBar.add(Options);

		setJMenuBar(MenuBar);


		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				exitForm(evt);
			}
		}
		);


		Title.setText("Client Information");
		Title.setForeground(Color.black);
		Title.setHorizontalAlignment(SwingConstants.CENTER);
		Title.setFont(new Font("Book Antiqua", Font.BOLD, 24));
		TitlePanel.add(Title);

		getContentPane().add(TitlePanel);


		NameLabel.setText("Name:");
		NameLabel.setForeground(Color.black);
		NameLabel.setFont(new Font("Dialog", Font.BOLD, 14));
		NamePanel.add(NameLabel);

		NameText.setFont(new Font("Dialog", Font.PLAIN, 14));
		NameText.setPreferredSize(new Dimension(200, 21));
		NamePanel.add(NameText);

		getContentPane().add(NamePanel);


		HostLabel.setText("Host:");
		HostLabel.setForeground(Color.black);
		HostLabel.setFont(new Font("Dialog", Font.BOLD, 14));
		HostLabel.setPreferredSize(new Dimension(43, 20));
		HostLabel.setMinimumSize(new Dimension(43, 20));
		HostLabel.setMaximumSize(new Dimension(43, 20));
		HostPanel.add(HostLabel);

		HostText.setFont(new Font("Dialog", Font.PLAIN, 14));
		HostText.setPreferredSize(new Dimension(200, 21));
		HostPanel.add(HostText);

		getContentPane().add(HostPanel);


		SubmitPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

		SubmitButton.setText("Submit");
		SubmitButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				SubmitButtonAction(evt);
			}
		}
		);

		SubmitPanel.add(SubmitButton);

		SubmitFiller.setPreferredSize(new Dimension(64, 10));
		SubmitPanel.add(SubmitFiller);

		getContentPane().add(SubmitPanel);

		pack();
	}

	private void ExitMenuItemAction(ActionEvent evt) 
	{
		System.exit( 0 );
	}


	/**
	 * Runs on the event dispatch thread, from a click or from autoSubmit, and ignores its event
	 * argument, which is why autoSubmit can pass null.
	 */
	private void SubmitButtonAction(ActionEvent evt) 
	{
		try
		{
			if(submitted)
				return;
			else
				submitted = true;

			name = NameText.getText();
			host = HostText.getText();
	
			if (name == null || name.length() < 1) 
			{
				JOptionPane.showMessageDialog(null, "You must enter a valid name to proceed", "Input Error", JOptionPane.ERROR_MESSAGE);
				// Clearing the flag again lets the user correct the field and press Submit once
				// more.
				submitted = false;
				return;
			}
	
			if (host == null || host.length() < 1) 
			{
				JOptionPane.showMessageDialog(null, "You must enter a valid host to proceed", "Input Error", JOptionPane.ERROR_MESSAGE);
				submitted = false;
				return;
			}
	
			// Deposit order is name, host, "Reauthenticate" or "Connect", then either "testing"
			// followed by the seed as a Long, or "normal" alone.
			box.deposit(name);
			box.deposit(host);
	
			if(ReauthenticateBox.isSelected())
				box.deposit("Reauthenticate");
			else
				box.deposit("Connect");
	
			if(TestingBox.isSelected())
			{
				box.deposit("testing");
				box.deposit(new Long(seed));
			}
			else
				box.deposit("normal");
	
			setVisible(false);
		}
		catch(Exception e)
		{
			log.error("Failed to get the client information" + MSConstants.newline + e);
		}

	}

	/**
	 * Prompts only when the item has just been checked; unchecking keeps the last seed, but it is
	 * not deposited because the run mode is then "normal".
	 */
	private void TestingAction(ActionEvent evt) 
	{
	  if(TestingBox.isSelected())
	  {
	    String seed_str = JOptionPane.showInputDialog(this, "If desired, enter a seed for the pseudorandom sequence");
	    if(seed_str != null && seed_str.length() > 0)
	    {
	      try
	      {
	        seed = Long.parseLong(seed_str);
	      }
	      catch(Exception e)
	      {
	        JOptionPane.showConfirmDialog(this, "Please enter a valid number (of type long) for the seed, or no seed at all", 
	                                      "Seed Input Error", JOptionPane.YES_NO_OPTION);
	        // An invalid entry re-prompts by calling this method again, repeating until a number
	        // is entered or the prompt is left empty or cancelled; the outer call then logs the
	        // seed as well.
	        TestingAction(evt);
	      }
	    }
	    // Cancelling returns null and an empty entry returns "", and both reset the seed to 0.
	    if( (seed_str == null || seed_str.length() < 1) )
	    {
	        seed = (long)0; // Use no seed
	    }
        log.info("Client has enabled testing mode with seed " + seed);
	  }
	  
	}

	private void exitForm(WindowEvent evt) 
	{
		System.exit( 0 );
	}


	public static void main(String args[]) 
	{
	}

	/**
	 * A non-null preset name or host is shown in a disabled field so the user cannot edit it.
	 */
	public void run() 
	{
		if (host != null) 
		{
			HostText.setText(host);
			HostText.setEnabled(false);
		}

		if (name != null) 
		{
			NameText.setText(name);
			NameText.setEnabled(false);
		}


		if (mode != null) 
		{
			// setSelected fires no action event, so preselecting testing mode skips the seed
			// prompt and keeps the seed given to the constructor.
			if (mode.equals("testing")) 
				TestingBox.setSelected(true);
		}

		this.setVisible(true);

		// Both fields are disabled only when both name and host were preset, which is the case
		// that submits without user input.
		if(!HostText.isEnabled() && !NameText.isEnabled())
		{
			autoSubmit();
		}
    }

    /**
     * synchronized is required because wait needs this object's monitor; wait(5000) serves as a
     * pause of up to five seconds before the submit is queued on the event dispatch thread. If the
     * wait throws, the exception is swallowed and nothing is submitted.
     */
    private synchronized void autoSubmit()
    {
        try
        {
            if(!itest)
                this.wait(5000);
            
            Runnable doUpdate =  new Runnable() {
                public void run()
                {
                    SubmitButtonAction(null);
                }
            };

            SwingUtilities.invokeLater(doUpdate);
        }
        catch(Exception e){}
    }

    public void centerOnScreen()
    {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension window = this.getSize();
        
        int iCenterX = screen.width / 2;
        int iCenterY = screen.height / 2;
 
        // Uses the packed size, so it must follow pack(): a 300 by 200 window on a 1280 by 1024
        // screen lands at (490, 412).
        this.setLocation((iCenterX-(window.width / 2)),(iCenterY-(window.height / 2))); 
    }  
    
    private static Category log = Category.getInstance(InitGUI.class);
    /**
     * Set from integratedTest; true removes the five-second pause before an automatic submit.
     */
    private boolean itest;
}
