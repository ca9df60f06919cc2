/*
 * Shows a panel that draws a value uniformly at random from a fixed list and plays a short
 * animation of a hand lowering into a ball image and lifting the drawn value out. Each constructor
 * builds two parallel arrays, intVals and doubleVals, with the same length and order, then calls
 * finishSetup to build the outcome dialog and the HandAnim panel. nextInt, nextDouble and
 * forceDraw set the text shown by the hand and restart the animation. The empty startingAction and
 * stoppingAction are hooks that subclasses override to react when an animation starts or ends.
 */
package edu.taldetor.ssel.multistage.client.interfaces;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.Random;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.WindowConstants;

/**
 * Outcomes are drawn with equal probability by index, so a value listed twice is twice as likely.
 */
public class RandomUrn extends JPanel  {

    public static final String FILESEP = System.getProperty("file.separator");
	private Random rand = new Random();
	private int[] intVals;
	/**
	 * Filled by every constructor; for int-built urns it holds the same numbers widened to double.
	 */
	private double[] doubleVals;	//used always
	public HandAnim handAnim;
    /**
     * Chooses whether the outcome list shows the int or the double form of each value.
     */
    private boolean ints;       //true if built from int values
    private boolean choicesVis;
    /**
     * Only the private double constructor can clear this; when false the outcome list is left
     * empty and the dialog describes a range instead.
     */
    private boolean discrete = true;
	private JButton choicesButton;
    private JPanel choicesPanel;
    private JPanel dialogPanel;

  
    
    /**
     * The array is cloned, so later changes to the caller's array do not alter the urn. An empty
     * array leaves nothing to draw, and nextInt would then throw from Random.nextInt(0).
     */
    public RandomUrn(int[] intVals) {
        ints = true;
        this.intVals = intVals.clone();
        doubleVals = new double[intVals.length];
        for(int i=0; i<intVals.length; i++)
            doubleVals[i] = intVals[i];
        finishSetup();
	}
    
    /**
     * nextInt on this urn returns each double rounded to the nearest int, for example 2.5 gives 3.
     */
    public RandomUrn(double[] doubleVals){
        ints = false;
        this.doubleVals = doubleVals.clone();
        intVals = new int[doubleVals.length];
        for(int i=0; i<intVals.length; i++)
            intVals[i] = (int)Math.round(doubleVals[i]);
        finishSetup();
    }

	/**
	 * Builds a continuous-looking urn in steps of 0.01 whose dialog shows only the range, for
	 * example 0.0 to 1.0 gives 101 values.
	 */
	public RandomUrn(double lowval, double highval) {
		this(lowval, highval, 0.01, false);
	}

    public RandomUrn(int lowval, int highval) {
        this(lowval, highval, 1 );
    }

    /**
     * Values start at the lower bound and step by spacing, so the upper bound is included only
     * when the gap divides evenly. For example (3, 10, 3) gives size 7, n = 7/3 + 1 = 3 and the
     * values 3, 6, 9.
     */
    public RandomUrn(int lowval, int highval, int spacing) {
        ints = true;

        // Swap lowval and highval if need be
        if(lowval > highval) { int temp = lowval; lowval = highval; highval = temp; }

        // The check runs after the swap, so argument order does not matter, but the two bounds
        // must differ.
        if (lowval == highval) throw new IllegalArgumentException("Low value and high value are equal");
        if (spacing <= 0) throw new IllegalArgumentException("Spacing must be positive");

        int size     = (highval - lowval);
        int n        = (size/spacing) + 1;
        intVals     = new int[n];
        doubleVals  = new double[n];
        for(int i = 0, k = lowval; i < n; i++, k+=spacing) {
            intVals[i] = k;
            doubleVals[i] = intVals[i];
        }
        finishSetup();
    }



	public RandomUrn(double lowval, double highval, double spacing) {
	            this(lowval, highval, spacing, true);
    }

    private RandomUrn(double lowval, double highval, double spacing, boolean discrete) {
		ints = false;
        this.discrete = discrete;
		// Swap lowval and highval if need be
	    if(lowval > highval) { double temp = lowval; lowval = highval; highval = temp; }

	    // Runs before the spacing check, so a gap narrower than the spacing is reported first.
	    if (Math.abs(lowval - highval) < Math.abs(spacing)) throw new IllegalArgumentException("Low value and high value are too close together");
	    if (spacing <= 0.0)                       throw new IllegalArgumentException("Spacing must be positive");

		// The count is rounded rather than truncated, so floating-point error in the quotient does
		// not drop the last value. For example (0.0, 1.0, 0.01) gives round(100.0) + 1 = 101.
		int n = (int) Math.round((highval - lowval)/spacing)+1;
		intVals = new int[n];
		doubleVals = new double[n];
		double k = lowval;
		for(int i = 0; i < n; i++, k+=spacing)
        {
            intVals[i] = (int) Math.round(k);
            // Computed from the index rather than from the running sum k, so error does not build
            // up across steps; k is used only for the rounded int copy.
            doubleVals[i] = lowval + spacing*i;

            //round to three decimal places
            doubleVals[i] = Math.rint(1000*doubleVals[i])/1000;
        }
        finishSetup();
	}

    /**
     * Must run after intVals, doubleVals, ints and discrete are set, since every constructor ends
     * here and the labels and grid are built from them.
     */
    private void finishSetup() {
        choicesPanel = new JPanel();
        dialogPanel = new JPanel();
        if(discrete) {
            // A near-square grid: for example 201 values give ceil(14.18) = 15, a 15 by 15 layout.
            int n = (int)Math.ceil(Math.sqrt(intVals.length));
            choicesPanel.setLayout(new GridLayout(n, n));
            for(int i=0; i<intVals.length; i++) {
                JLabel label;
                if(ints)
                    label = new JLabel("  " + intVals[i]);
                else label = new JLabel("  " + doubleVals[i]);
                label.setForeground(Color.black);
                choicesPanel.add(label);
            }
        }

		dialogPanel.setLayout(new BorderLayout());
		JLabel label = new JLabel();
        if(discrete)
            label.setText("One of the following will be selected with equal probability:");
        else
            label.setText("A number between " + doubleVals[0] + " and " + doubleVals[doubleVals.length-1] + " will be selected, each with equal probability.");
        label.setForeground(Color.black);
        dialogPanel.add(label, BorderLayout.NORTH);
		dialogPanel.add(choicesPanel, BorderLayout.SOUTH);

        
        choicesButton = new JButton("Show possible outcomes");
        choicesButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The dialog shows the panel built above, so the list of outcomes is fixed at
                // construction.
                JOptionPane.showMessageDialog(RandomUrn.this, dialogPanel);

            }
        });

        setLayout(new BorderLayout());
        // The button starts out detached; setChoicesButtonVisible adds it.
        choicesVis = false;

        handAnim = new HandAnim();
        add(handAnim, BorderLayout.NORTH);

	}

    public void setSeed(long seed) {
        rand.setSeed(seed);
    }

    public int nextInt() {
        // Picks a uniform index in [0, length), so any change to the urn's odds must happen in the
        // arrays.
        int i = intVals[rand.nextInt( intVals.length )];
        handAnim.setString(""+ i);
        handAnim.resetAnimation();
        return i;
    }

    public double nextDouble() {
        double d = doubleVals[rand.nextInt( doubleVals.length )];
        handAnim.setString(""+ d);
        handAnim.resetAnimation();
        return d;
    }

    /**
     * Shows a given string without drawing from the urn and without using the random generator.
     */
    public void forceDraw(String s)
    {
        handAnim.setString(s);
        handAnim.resetAnimation();
    }
    
    public void startingAction()
    {}

    public void stoppingAction()
    {}

    /**
     * Changes the layout only when the requested state differs from the current one, so repeated
     * calls with the same value do nothing.
     */
    public void setChoicesButtonVisible(boolean show)
    {
        if(choicesVis && !show)
        {
            remove( choicesButton );
            choicesVis = false;
        }
        else if(!choicesVis && show)
        {
            add( choicesButton, BorderLayout.SOUTH );
            choicesVis = true;
        }
    }

    /**
     * Drives the animation with a Swing timer. frameNumber is both the tick count and the hand's
     * vertical offset: it rises by 5 per tick from -1, the hand goes down until it reaches stop,
     * comes back up after that, and the timer stops once it passes twice stop.
     */
    public class HandAnim extends JPanel implements ActionListener {

        int frameNumber = -1;
        /**
         * Set when an animation finishes; it blocks startAnimation until resetAnimation clears it.
         */
        boolean frozen = false;
        Timer timer;
        AnimationPane animationPane;

        private String path = "images/RandomUrn/";

        /**
         * A name without a leading slash is looked up next to RandomUrn's package on the
         * classpath; if that finds nothing, the name is tried as a file path.
         */
        private Image loadImage(String name) {
            URL url = RandomUrn.class.getResource(name);
            return url != null ? Toolkit.getDefaultToolkit().getImage(url)
                               : Toolkit.getDefaultToolkit().getImage(name);
        }

        HandAnim() {
            String fgFile = path + "balls.gif";
            String mgFile1 = path + "hand0.gif";
            String mgFile2 = path + "hand1.gif";
            System.out.println(path);

            Image mgImage1 = loadImage(mgFile1);
            Image mgImage2 = loadImage(mgFile2);
            Image fgImage = loadImage(fgFile);

            int fps = 20;
            // At 20 frames per second the delay is 1000 / 20 = 50 ms; the 100 ms fallback applies
            // only when fps is not positive.
            int delay = (fps > 0) ? (1000 / fps) : 100;
            timer = new Timer(delay, this);
            // A zero initial delay makes the first tick fire as soon as the timer starts.
            timer.setInitialDelay(0);
            timer.setCoalesce(true);

            animationPane = new AnimationPane(mgImage1, mgImage2, fgImage, "");
            add(animationPane, BorderLayout.CENTER);
        }

        public void setString(String s)
        {
            animationPane.s = s;
        }

        public boolean isDone() {
            return(frozen);
        }

        /**
         * startingAction runs on every call, even when the animation is frozen and does not
         * restart.
         */
        public synchronized void startAnimation() {
            startingAction();
            if (frozen) {
                // Do nothing.  The animation has finished.
            } else {
                // Start (or continue) animating!
                if (!timer.isRunning()) {
                    timer.start();
                }
            }
        }

        public synchronized void stopAnimation() {
            if (timer.isRunning()) {
                timer.stop();
            }
        }
        /**
         * Stops the timer first so the reset frame and the frozen flag are not changed under a
         * running tick, then starts from above the top edge again.
         */
        public synchronized void resetAnimation() {
            stopAnimation();
            frameNumber = -1;
            frozen = false;
            animationPane.repaint();
            startAnimation();
        }

        public void actionPerformed(ActionEvent e) {

            // Checked before the increment, so the last tick leaves the hand just past the top.
            // For example with stop = 230 the test first passes at frameNumber 464, after 94
            // ticks, or about 4.7 s at 50 ms.
            if (frameNumber > 2*animationPane.stop) {
                stopAnimation();
                frozen = true;
                stoppingAction();
            }

            // Five pixels per 50 ms tick sets the hand's speed.
            frameNumber+=5;

            //Update the component screen.
            animationPane.repaint();
        }

        //Inner class to implement the panel.
        class AnimationPane extends JPanel {
            protected Image background;
            protected Image midground;
            protected Image midground2;
            protected Image foreground;

        	protected String s = "4.2";

            private int compWidth;
            private int compHeight;
            private int bgWidth;
            private int bgHeight;
            private int fgWidth;
            private int fgHeight;
            private int mgWidth;
            private int mgHeight;

            private int handX;
            private int handY;

            /**
             * Turning point of the hand, set only in paintComponent, so it is 0 until the pane has
             * been painted once and changes if the pane is resized.
             */
            private int stop;


            public AnimationPane(Image midground, Image midground2, Image foreground, String s) {
                this.midground = midground;
                this.midground2 = midground2;
                this.foreground = foreground;
                
                this.s = s;

                setBackground(Color.white);
                setBorder(BorderFactory.createLineBorder(Color.black, 4));
            }
            
            /**
             * Minimum, maximum and preferred sizes all report 250 by 350, which fixes the pane
             * size in layouts that respect them.
             */
            public Dimension getMinimumSize() {
            	return new Dimension(250, 350);
            }
            public Dimension getMaximumSize() {
            	return getMinimumSize();
            }
            public Dimension getPreferredSize() {
            	return getMinimumSize();
            }
            
            public void paintComponent(Graphics g) {
                super.paintComponent(g);
                g.setFont(new Font("Dialog", Font.BOLD, 14));
                g.setColor(Color.black);

//                  By default, an image's size is the actual size of the
//                   picture.  Thus, we don't have to add some sort of
//                   image manipulation code if we want the image to NOT
//                   take up the entire panel.
                compWidth = getWidth();
                compHeight = getHeight();
                mgWidth = midground.getWidth(this);
                mgHeight = midground.getHeight(this);
                fgWidth = foreground.getWidth(this);
                fgHeight = foreground.getHeight(this);

                // Lets the hand go 60 pixels below the point where it would touch the top of the
                // ball image. For example a height of 350 with 100 and 80 pixel images gives 350 -
                // 100 - 80 + 60 = 230.
                stop = compHeight - mgHeight - fgHeight + 60;

                handX = (compWidth - mgWidth) / 2;
                // While going down the offset is the frame number; after that it mirrors back, so
                // frame 300 with stop 230 gives 2 * 230 - 300 = 160.
                handY = frameNumber < stop ? frameNumber : 2*stop - frameNumber;

//                  Java will handle images over the edge of
//                   the JPanel by trying to paint only the 
//                   piece of the image that's available.

                if(frameNumber < stop) {
                	g.drawImage(midground, handX, handY, this);
                    // The second hand image is drawn outside the visible area, so it cannot be
                    // seen, but it still goes through drawImage while the first image is shown.
                    g.drawImage(midground2, -1000, -1000, this);
                }
                else {
                	g.drawImage(midground2, handX, handY, this);
                	// Moves the text left by 4 pixels per character to roughly center it, so "42"
                	// is drawn at handX + 72, 110 pixels below the hand's top.
                	g.drawString(s, handX + 80 - 4*s.length(), handY + 110);
                }
                // The balls are drawn last, centered on the bottom edge, so they cover the lower
                // part of the hand.
                g.drawImage(foreground, (compWidth - fgWidth) / 2,
                        compHeight - fgHeight, this);
            }
        }
    }

    /**
     * Demo of a range urn that prints each drawn double and prints "done" when an animation ends.
     */
    public static void main2(String[] args) {
        JFrame f = new JFrame("Random Urn tester");
        final RandomUrn urn = new RandomUrn(0.0, 1.0) {
            public void stoppingAction()
            {
                System.out.println("done");
            }
        };
        f.getContentPane().add(urn, BorderLayout.CENTER);
        JButton b = new JButton("Gimme a new number");
        b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                System.out.println(urn.nextDouble());
            }
        });
        urn.setChoicesButtonVisible( true );
        f.getContentPane().add(b, BorderLayout.SOUTH);
        f.pack();
        f.setVisible(true);
        f.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });
    }
    
    /**
     * Demo of a modal dialog in which starting an animation disables the draw button and ending it
     * enables ok. The forced "42" is shown instead of a random draw.
     */
    public static void main(String args[]) {
        final JButton draw = new JButton("draw");

        final JButton ok = new JButton("ok");
        ok.setEnabled(false);
        final RandomUrn urn = new RandomUrn(-100, 100){
            public void stoppingAction()
            {
                ok.setEnabled( true );
            }
            public void startingAction()
            {
                draw.setEnabled( false );
            }
        };

        urn.setChoicesButtonVisible(true);

        
        
        draw.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                urn.forceDraw("42");
            }
        });

        JPanel urnpanel = new JPanel();
        urnpanel.add(urn);
        urnpanel.add(draw);
        JFrame f = new JFrame("this better work");
        f.pack();
        f.setVisible(true);
        f.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });


        Object[] choices = {ok, draw};
        JOptionPane optionPane = new JOptionPane(urnpanel,
                                    JOptionPane.PLAIN_MESSAGE,
                                    JOptionPane.DEFAULT_OPTION,
                                    null,
                                    choices);

        // Modal, so the setVisible(true) call at the end blocks until ok hides the dialog.
        final JDialog dialog = new JDialog(f, "I sure hope this works", true);



        ok.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                dialog.setVisible(false);
            }
        });

        dialog.setContentPane(optionPane);
        // Together with the empty listener below, this makes the window's close control do
        // nothing, so only ok can dismiss the dialog.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent we) {
                //Closing is ignored; the dialog is dismissed with the ok button.
            }
        });
        dialog.pack();
        dialog.setVisible(true);
    }
}
