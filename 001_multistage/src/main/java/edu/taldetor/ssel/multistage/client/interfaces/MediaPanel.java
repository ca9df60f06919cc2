package edu.taldetor.ssel.multistage.client.interfaces;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.MalformedURLException;
import java.net.URL;

import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.Player;
import javax.media.Time;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.log4j.Category;

/**
 * A class for displaying media stored at a URL.
 * If the media cannot be played, it is shown as an image instead.
 */
public class MediaPanel extends JPanel
{
	private Player mediaPlayer;
	private boolean controllable;

	// to keep state if the panel has the button version
	private boolean displayed = true;
	/**
	 * Set only by load(URL) when neither a player nor an image could be created.
	 */
	private boolean error = false;
	private static Category log = Category.getInstance(MediaPanel.class);

	private Time duration;


/**
   Creates a media panel
   @param controllable if true, a control panel will be displayed
   along with media
*/


	public MediaPanel(boolean controllable)
	{
		this.controllable = controllable;
	}

    /**
     * A malformed path is only logged and the panel keeps its previous content.
     */
    public void load( String path )
	{
		try	{
			load( new URL(path) );
		}
		catch( MalformedURLException ex )
		{
			log.warn("Error loading media, path malformed: " + ex);
			System.out.println("Error loading media, path malformed: " + ex);
		}
	}

	public void load( String path, String buttonText )
	{
		try	{
			load( new URL(path), buttonText );
		}
		catch( MalformedURLException ex )
		{
			log.warn("Error loading media, path malformed: " + ex);
			System.out.println("Error loading media, path malformed: " + ex);
		}
	}
	
/**
   Loads the given media into this panel, or the image at the URL if it is no playable media.
   @param path a URL pointing to the audio or video media
*/
	public void load(URL path)
	{
		// createRealizedPlayer blocks until the player is realized. Any failure falls back to
		// treating the URL as an image. mediaPlayer is then left unchanged.
		try
		{
			Player created = Manager.createRealizedPlayer(new MediaLocator(path));
			if (mediaPlayer != null)
				mediaPlayer.close();
			mediaPlayer = created;
			log.debug("Media found and media player realized.");
			removeAll();
			setLayout(new BorderLayout());

			// Audio-only media has no visual component, so only the control panel (if
			// controllable) is added.
			Component mediaPanel = mediaPlayer.getVisualComponent();

			if (mediaPanel != null)
				add(mediaPanel, BorderLayout.CENTER);
			if (controllable)
			{
				add(mediaPlayer.getControlPanelComponent(),
						BorderLayout.SOUTH);
			}
			duration = mediaPlayer.getDuration();
		}
		catch(Exception ex)
		{
			try
			{
				ImageIcon image = new ImageIcon(path);
				if (image.getImageLoadStatus() != MediaTracker.COMPLETE)
					throw new Exception("Image could not be loaded: " + path);

				Image i = image.getImage();
				// Height -1 keeps the aspect ratio, e.g. 422x300 scales to 211x150.
				image.setImage(i.getScaledInstance(211, -1, Image.SCALE_SMOOTH));
				
				removeAll();
				add(new JLabel(image));
				log.debug("Image found and loaded.");
				// Images report a length of zero.
				duration = new Time(0);
			}
			catch(Exception e)
			{
				error = true;
				log.warn("Error loading media " + path);
			}
		}
	}

/**
   Loads the given media into a separate panel and shows only a button.
   Pressing the button displays the panel and starts playing the media.
   @param path a URL pointing to the audio or video media
   @param buttonText the text of the button
*/
	public void load(URL path, String buttonText)
	{
		// Media goes into a separate panel. This panel shows only a centered button until it is
		// pressed.
		final JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.setBackground(Color.gray);
		displayed = false;
		try
		{
			Player created = Manager.createRealizedPlayer(new MediaLocator(path));
			if (mediaPlayer != null)
				mediaPlayer.close();
			mediaPlayer = created;
			log.debug("Media found and media player realized.");
			// Clears this panel's earlier content, since the media is added to the separate panel.
			removeAll();

			Component mediaPanel = mediaPlayer.getVisualComponent();

			if (mediaPanel != null)
				panel.add(mediaPanel, BorderLayout.CENTER);
			if (controllable)
			{
				panel.add(mediaPlayer.getControlPanelComponent(),
						BorderLayout.SOUTH);
			}
			duration = mediaPlayer.getDuration();
		}
		catch(Exception ex)
		{
			try
			{
				ImageIcon image = new ImageIcon(path);
				if (image.getImageLoadStatus() != MediaTracker.COMPLETE)
					throw new Exception("Image could not be loaded: " + path);

				Image i = image.getImage();
				image.setImage(i.getScaledInstance(208, -1, Image.SCALE_SMOOTH));

				removeAll();
				panel.add(new JLabel(image));
				duration = new Time(0);
				log.debug("Image found and loaded.");
			}
			catch(Exception e)
			{
				// Second fallback: a fixed placeholder image. The error flag is never set on this
				// path.
				try{
					path = new URL("file:/p:/idMediaFiles/zeroInformation.jpg");

					ImageIcon image = new ImageIcon(path);

					Image i = image.getImage();
					image.setImage(i.getScaledInstance(208, -1, Image.SCALE_SMOOTH));

					removeAll();
					panel.add(new JLabel(image));
					duration = new Time(0);
					log.debug("Image found and loaded.");
				}
				catch(Exception e2)
				{
					e2.printStackTrace();
					log.warn("Error loading media " + path);
				}				
			}

		}
		// On press the button is swapped for the media panel, displayed becomes true and playback
		// starts.
		final JButton button = new JButton(buttonText);
		final JPanel parent = this;
		button.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						parent.removeAll();
						parent.setLayout(new BorderLayout());
						parent.add(panel, BorderLayout.CENTER);
						parent.revalidate();
						parent.repaint();
						displayed = true;
						play();
					}
				});

		// Sized like the media panel so the layout does not jump when the button is replaced.
		setPreferredSize(panel.getPreferredSize());
		setMinimumSize(panel.getMinimumSize());

		//try to center the button
		this.setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
		button.setAlignmentX(Component.CENTER_ALIGNMENT);

		this.add(Box.createVerticalGlue());
		this.add(button);
		this.add(Box.createVerticalGlue());		
	}


/**
   Toggles the display of the control panel.
   @param controllable true to display the control panel, false to hide it
*/
	public void setControllable(boolean controllable)
	{
		// Only affects later calls to load.
		this.controllable = controllable;
	}

/**
   Starts playing the media.
*/
	public void play()
	{
		// Starts the last player created successfully. If a later load fell back to an image, that
		// may be a player from an earlier load.
		if (mediaPlayer != null)
		{
			mediaPlayer.start();
		}
	}

	/* this is a helper function returning the state of the displayed */
	public boolean displayed(){
		return displayed;
	}

	public boolean errored() {
	        return error;
	}
/**
   Returns the length of the media.
   @return the length of the media
*/
	public Time getMediaTime()
	{
		// Null before any successful load.
		return duration;
	}

	public static void main(String[] args)
	{
		JFrame f = new JFrame("MediaPanel test");
		f.addWindowListener(new WindowAdapter()
				{
					public void windowClosing(WindowEvent e) { System.exit(0); }
				});
		MediaPanel mp = new MediaPanel(true);	
		f.getContentPane().add(mp);
		f.pack();
		f.setVisible(true);
	}
}
