/*
 * Shows one die in a Swing panel: the constructors load seven images from resources beside the
 * class, then start on either the rolling image or a face. setValue and startAnimation only swap
 * the shared activeImage and request a repaint, and paint draws whatever it holds centred in the
 * panel.
 */
package edu.taldetor.ssel.multistage.client.interfaces;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.JPanel;

import org.apache.log4j.Category;

/**
 * Displays a single die, either as the still image of a face numbered 1 through 6
 * or as a rolling animation.
 * <p>
 */
public class DicePanel extends JPanel
{
	/**
	 * activeImage holds whichever of the other seven images is currently shown; d1 through d6 are
	 * the faces and animation is the rolling image.
	 */
	Image activeImage, animation, d1, d2, d3, d4, d5, d6;
	public static final String FILESEP = "/";

	public DicePanel( )
	{
		loadImages();
		startAnimation();
	}

	public DicePanel( int initValue )
	{
		loadImages();
		setValue( initValue );
	}

	private void loadImages()
	{
		Toolkit kit = Toolkit.getDefaultToolkit();
		
		d1 = kit.getImage( this.getClass().getResource("images/DiceGray/d1.gif") );
		d2 = kit.getImage( this.getClass().getResource("images/DiceGray/d2.gif") );
		d3 = kit.getImage( this.getClass().getResource("images/DiceGray/d3.gif") );
		d4 = kit.getImage( this.getClass().getResource("images/DiceGray/d4.gif") );
		d5 = kit.getImage( this.getClass().getResource("images/DiceGray/d5.gif") );
		d6 = kit.getImage( this.getClass().getResource("images/DiceGray/d6.gif") );
		animation = kit.getImage( this.getClass().getResource("images/DiceGray/dice-gray.gif") );

		log.debug("Dice Panel images successfully loaded");
	}

	public void paint( Graphics g )
	{
		super.paint( g );
		int c_width = getWidth();
		int c_height = getHeight();
		// Centres the image: in a 100 by 80 panel, a 40 by 40 image is drawn at (30, 20). Passing
		// this as the observer lets the panel repaint once an image that is still loading becomes
		// available.
		int i_width = activeImage.getWidth( this );
		int i_height = activeImage.getHeight( this );

		if( activeImage != null )
			g.drawImage( activeImage, (c_width - i_width) / 2, 
					(c_height - i_height) / 2, this);
	}

	public void startAnimation( )
	{
		activeImage = animation;
		repaint( );
	}

	/**
	 * Any value outside 1 to 6, such as 0 or 7, falls through to the rolling image, both here and
	 * in the int constructor.
	 */
	public void setValue( int dieValue )
	{
		if( dieValue == 1 )
			activeImage = d1;
		else if( dieValue == 2 )
			activeImage = d2;
		else if( dieValue == 3 )
			activeImage = d3;
		else if( dieValue == 4 )
			activeImage = d4;
		else if( dieValue == 5 )
			activeImage = d5;
		else if( dieValue == 6 )
			activeImage = d6;
		else
			activeImage = animation;

		repaint();
	}

	private static Category log = Category.getInstance(DicePanel.class);

	/**
	 * Creates a DicePanel and prints the URL of the image for the face showing 1.
	 */
	public static void main(String[] args)
	{
		DicePanel dice = new DicePanel();
		URL url = dice.getClass().getResource("images/DiceGray/d1.gif");
		System.out.println("show URL to d1: " + url);
	}
}
