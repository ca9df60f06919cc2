package edu.taldetor.ssel.multistage.server.interfaces;

import edu.taldetor.ssel.multistage.server.data.Match;
import edu.taldetor.ssel.multistage.server.data.Parameters;
import edu.taldetor.ssel.multistage.server.util.InvalidParameterException;
import edu.taldetor.ssel.multistage.server.util.Param;
import edu.taldetor.ssel.multistage.server.util.ParamVerifier;
import edu.taldetor.ssel.multistage.shared.network.MSConstants;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowListener;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import org.apache.log4j.Category;

/**
 * A GUI for automatic generation of a parameter file. The
 * user may fill out all required fields and save to file
 * when finished.
 * 
 * @see ParamPanel
 */
public class ParamGUI extends javax.swing.JFrame {

	private void fillGameTypes() {
		try {
			gameTypes = new Vector();
			String pckgname = 	"edu.taldetor.ssel.multistage.server.util.paramverifiers";
			String name = 		"/edu/taldetor/ssel/multistage/server/util/paramverifiers";
			URL url =  ParamGUI.class.getResource(name);
			File directory = new File(URLDecoder.decode(url.getFile().replaceAll("\\+", "%2B"), "UTF-8"));
			if (directory.exists()) {
				// Get list of classes found in the given package
				String [] files = directory.list();
				for (int i=0; i<files.length; i++) {
					if (files[i].endsWith(".class")) {
						// remove the .class extension
						String classname = files[i].substring(0,files[i].length()-6);
						try {
							// Try to create an instance of the object
							Object o = Class.forName(pckgname+"."+classname).newInstance();
							if (o instanceof ParamVerifier && classname.endsWith("Verifier")) {
								// The 8 characters removed are "Verifier", so "XVerifier" lists as
								// game type "X".
								gameTypes.add(classname.substring(0,classname.length()-8)); // strip the "Verifier" off the end
							}
						} catch (ClassNotFoundException cnfex) {
							log.warn("Error loading verifier class"+MSConstants.newline+cnfex);
						} catch (InstantiationException iex) {
							// We try to instantiate an interface
							// OR an abstract class
						} catch (IllegalAccessException iaex) { 
							// This class is not publically accessible
							log.warn("Loaded verifier class is not public!"+MSConstants.newline+iaex);
						} 
					}
				}
			} else { 
				try {
					// It does not work with the filesystem: we must
					// be in the case of a package contained in a jar file.
					JarURLConnection conn = (JarURLConnection)url.openConnection();
					String starts = conn.getEntryName();
					JarFile jfile = conn.getJarFile();
					Enumeration e = jfile.entries();
					while (e.hasMoreElements()) {
						ZipEntry entry = (ZipEntry)e.nextElement();
						String entryname = entry.getName();
						// Keep only classes directly in the package. A class there has its last
						// '/' at starts.length(), while an entry in a subpackage has a later
						// slash.
						if (entryname.startsWith(starts)
								&& (entryname.lastIndexOf('/')<=starts.length())
								&& entryname.endsWith(".class")) {
							String classname = entryname.substring(0,entryname.length()-6);
							if (classname.startsWith("/")) classname = classname.substring(1);
							classname = classname.replace('/','.');
							try {
								// Try to create an instance of the object
								Object o = Class.forName(classname).newInstance();
								if (o instanceof ParamVerifier && classname.endsWith("Verifier")) {
									String cname = classname.substring(classname.lastIndexOf('.')+1);
									gameTypes.add(cname.substring(0,cname.length()-8)); // strip the "Verifier" off the end
								}
							} catch (ClassNotFoundException cnfex) {
								log.warn("Error loading verifier class"+MSConstants.newline+cnfex);
							} catch (InstantiationException iex) {
								// We try to instantiate an interface
								// OR an abstract class
							} catch (IllegalAccessException iaex) { 
								// This class is not publically accessible
								log.warn("Loaded verifier class is not public!"+MSConstants.newline+iaex);
							} 
						}
					}
				} catch (IOException ioex) {
					log.warn("Unknown IO Error"+MSConstants.newline+ioex);
				}
			}
		} catch (Exception e) {
			log.error("Failed to fill the game type box with all" +
					" available game types" +
					MSConstants.newline+e);
		}
	}

	/**
	 * Rebuilds all components and clears all per-match state. Filling the number box here fires
	 * its listener, which builds the tab for one match.
	 */
	public void reset() {
		matchTabs = new Hashtable();
		paramStrings = new Hashtable();
		errorStrings = new Hashtable();
		paramStyles = new Hashtable();
		errorLocations = new Vector();
		paramValues = new Hashtable();
		// Components are recreated from scratch, so any references to old components become stale.
		this.getContentPane().removeAll();
		initComponents();
		configureParamPane();
		configureErrorPane();
		setJMenuBar(ParamMenu);
		fillGameTypes();
		fillMiscBoxes();
		fillColors();
	}

	public void resetNoListeners() {
		matchTabs = new Hashtable();
		paramStrings = new Hashtable();
		errorStrings = new Hashtable();
		paramStyles = new Hashtable();
		errorLocations = new Vector();
		paramValues = new Hashtable();
		this.getContentPane().removeAll();
		initComponents();
		configureParamPane();
		configureErrorPane();
		setJMenuBar(ParamMenu);
		fillGameTypes();
		fillColors();
		// Detach the combo box listener while it is filled. The first addItem into the empty box
		// selects that item and fires an action event. Without this, the box would build tabs for
		// one match before the file being loaded sets the real count. Index 0 relies on
		// initComponents having added exactly one listener.
		ActionListener listener = NumMatchesBox.getListeners(ActionListener.class)[0];
		NumMatchesBox.removeActionListener(listener);
		fillMiscBoxes();
		NumMatchesBox.addActionListener(listener);
	}

	public void resetAndWait() {
		try {
			matchTabs = new Hashtable();
			paramStrings = new Hashtable();
			errorStrings = new Hashtable();
			paramStyles = new Hashtable();
			errorLocations = new Vector();
			paramValues = new Hashtable();
			Runnable doUpdate = new Runnable() {
				public void run() {
					getContentPane().removeAll();
					initComponents();
					configureParamPane();
					configureErrorPane();
					fillGameTypes();
					fillMiscBoxes();
					setJMenuBar(ParamMenu);
					fillColors();
				}
			};
			// invokeAndWait throws if called on the event dispatch thread, so this is for other
			// threads such as main. The fields above are replaced on the calling thread first.
			SwingUtilities.invokeAndWait(doUpdate);
		} catch (Exception e) {
			log.error("Failed to reset the ParamGUI and wait"+MSConstants.newline+e);
			e.printStackTrace();
		}
	}

	private void configureParamPane() {
		doc = new DefaultStyledDocument();

		// Replaces the pane built by initComponents. The red error bands and the blue click
		// outline are painted under the text, and then super.paint draws the text over them.
		ParamText = new JTextPane(doc) {
			public void paint(Graphics g) {
				Graphics2D g2d = (Graphics2D)g;
				int panelLength = getSize().width;
				int panelHeight = getSize().height;
				Rectangle2D.Double background = new Rectangle2D.Double(0,0,panelLength,panelHeight);
				g2d.setPaint(Color.white);
				g2d.draw(background);
				g2d.fill(background);
				for (int i=0; i<errorLocations.size(); i++) {
					Rectangle rec = (Rectangle)errorLocations.get(i);
					g2d.setPaint(Color.red);
					Rectangle2D.Double line = new Rectangle2D.Double(0,rec.getY(),panelLength,rec.getHeight());
					g2d.draw(line);
					g2d.fill(line);
				}
				if (userClick != null) {
					g2d.setPaint(Color.blue);
					Rectangle2D.Double outline = new Rectangle2D.Double(0, userClick.getY(), panelLength, userClick.getHeight());
					g2d.draw(outline);
				} 
				super.paint(g);
			}	
		};
		// The listeners are registered again because this is a new pane instance, not the one
		// initComponents set up.
		ParamText.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mousePressed(java.awt.event.MouseEvent evt) {
				ParamTextMousePressed(evt);
			}
		});
		ParamText.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
			public void mouseMoved(java.awt.event.MouseEvent evt) {
				ParamTextMouseMoved(evt);
			}
		});
		ParamText.setEditable(false);
		// The pane must be non-opaque, or super.paint would cover the bands painted above.
		ParamText.setOpaque(false);
		GenScroller.setViewportView(ParamText);
		StyleContext context = StyleContext.getDefaultStyleContext();
		Style defaultStyle = context.getStyle(StyleContext.DEFAULT_STYLE);
		// The style names are looked up by write(), writeError() and updateParamStrings.
		Style errorStyle = ParamText.addStyle("error",defaultStyle);
		StyleConstants.setForeground(errorStyle, Color.white);
		StyleConstants.setBackground(errorStyle, Color.red);
		StyleConstants.setBold(errorStyle, true);

		Style commentStyle = ParamText.addStyle("comment",defaultStyle);
		StyleConstants.setBold(commentStyle,true);
		StyleConstants.setForeground(commentStyle,Color.magenta);

		Style importantStyle = ParamText.addStyle("important",defaultStyle);
		StyleConstants.setBold(importantStyle,true);
		
		Style gameSpecific = ParamText.addStyle("gameSpecific",defaultStyle);
		StyleConstants.setForeground(gameSpecific,Color.blue);
		
		Style gameParam = ParamText.addStyle("gameParam",defaultStyle);
		StyleConstants.setForeground(gameParam,new Color(40,80,40));
	}

	private void configureErrorPane() {
		errorDoc = new DefaultStyledDocument();
		ErrorText.setStyledDocument(errorDoc);
		StyleContext context = StyleContext.getDefaultStyleContext();
		Style defaultStyle = context.getStyle(StyleContext.DEFAULT_STYLE);
		// The "header", "error" and "title" styles are looked up by name in writeErrors and
		// ParamTextMouseMoved.
		Style headerStyle = ErrorText.addStyle("header",defaultStyle);
		StyleConstants.setForeground(headerStyle, Color.blue);
		StyleConstants.setBold(headerStyle, true);
		Style errorStyle = ErrorText.addStyle("error",defaultStyle);
		StyleConstants.setForeground(errorStyle, Color.red);
		Style titleStyle = ErrorText.addStyle("title", defaultStyle);
		StyleConstants.setForeground(titleStyle, Color.black);
		StyleConstants.setBold(titleStyle,true);
		StyleConstants.setItalic(titleStyle,true);
		ErrorText.setEditable(false);
	}

	/**
	 * Fills the number of matches box with the choices 1 to 150.
	 */
	private void fillMiscBoxes() {
		for (int i=0; i<150; i++) {
			// The items are 1 to 150 as Integer objects, which NumMatchesBoxActionPerformed casts
			// back.
			Integer element = new Integer(i+1);
			NumMatchesBox.addItem(element);
		}
	}

	private void fillColors() {
		repColors = new Vector();
		repColors.add(Color.blue);
		repColors.add(Color.red);
		repColors.add(Color.green);
		// -1 makes the first getRepColor call land on index 0.
		colorIndex = -1;
	}

	/**
	 * Initializes the GUI
	 */
	private void initComponents() {//GEN-BEGIN:initComponents
		ParamMenu = new JMenuBar();
		FileMenu = new JMenu();
		LoadFileMenuItem = new JMenuItem();
		ResetMenuItem = new JMenuItem();
		ExitMenuItem = new JMenuItem();
		TitlePanel = new JPanel();
		TitleLabel = new JLabel();
		NumMatchesPanel = new JPanel();
		NumMatchesLabel = new JLabel();
		NumMatchesBox = new JComboBox();
		MatchCommitButton = new JButton();
		SaveButton = new JButton();
		IDLabel = new JLabel();
		IDText = new JTextField();
		CardPanel = new JTabbedPane();
		TextPanel = new JPanel();
		GenScroller = new JScrollPane();
		ParamText = new JTextPane();
		ErrorScroller = new JScrollPane();
		ErrorText = new JTextPane();

		FileMenu.setText("File");
		LoadFileMenuItem.setText("Load Parameters File");
		LoadFileMenuItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				LoadFileMenuItemActionPerformed(evt);
			}
		});

		FileMenu.add(LoadFileMenuItem);

		ResetMenuItem.setText("Reset");
		ResetMenuItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				ResetMenuItemActionPerformed(evt);
			}
		});

		FileMenu.add(ResetMenuItem);

		ExitMenuItem.setText("Exit");
		ExitMenuItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				ExitMenuItemActionPerformed(evt);
			}
		});

		FileMenu.add(ExitMenuItem);

		ParamMenu.add(FileMenu);

		getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));

		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setTitle("Parameter Generator");
		setName("ParamGUI");
		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent evt) {
				exitForm(evt);
			}
		});

		TitlePanel.setMaximumSize(new Dimension(32000, 36));
		TitlePanel.setPreferredSize(new Dimension(1000, 36));
		TitleLabel.setFont(new Font("Arial Black", Font.PLAIN, 18));
		TitleLabel.setForeground(Color.black);
		TitleLabel.setText("Parameter File Generator");
		TitlePanel.add(TitleLabel);

		getContentPane().add(TitlePanel);

		NumMatchesPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 5));

		NumMatchesPanel.setMaximumSize(new Dimension(32000, 31));
		NumMatchesPanel.setPreferredSize(new Dimension(1000, 36));
		NumMatchesLabel.setFont(new Font("Dialog", Font.BOLD, 14));
		NumMatchesLabel.setForeground(Color.black);
		NumMatchesLabel.setText("Number of Matches");
		NumMatchesPanel.add(NumMatchesLabel);

		NumMatchesBox.setToolTipText("Select the number of matches for this experiment");
		NumMatchesBox.setMinimumSize(new Dimension(50, 26));
		NumMatchesBox.setPreferredSize(new Dimension(60, 26));
		NumMatchesBox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				NumMatchesBoxActionPerformed(evt);
			}
		});

		NumMatchesPanel.add(NumMatchesBox);

		MatchCommitButton.setText("Check Errors");
		MatchCommitButton.setToolTipText("Display " +
				"the generated file in the Parameter File " +
				"View and show all errors");
		MatchCommitButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				MatchCommitButtonActionPerformed(evt);
			}
		});

		NumMatchesPanel.add(MatchCommitButton);

		SaveButton.setText("Save to File");
		SaveButton.setToolTipText("Save the generated parameter file to disk");
		SaveButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				SaveButtonActionPerformed(evt);
			}
		});

		NumMatchesPanel.add(SaveButton);

		IDLabel.setFont(new Font("Dialog", Font.BOLD, 14));
		IDLabel.setText("Experiment ID");
		NumMatchesPanel.add(IDLabel);

		IDText.setFont(new Font("Dialog", Font.BOLD, 12));
		IDText.setText("100");
		IDText.setToolTipText("Enter the experiment's ID number");
		IDText.setPreferredSize(new Dimension(30, 25));
		NumMatchesPanel.add(IDText);

		getContentPane().add(NumMatchesPanel);

		CardPanel.setMaximumSize(new Dimension(32000, 32767));
		CardPanel.setPreferredSize(new Dimension(1000, 450));
		getContentPane().add(CardPanel);

		TextPanel.setLayout(new BoxLayout(TextPanel, BoxLayout.X_AXIS));

		TextPanel.setMaximumSize(new Dimension(32000, 301));
		TextPanel.setMinimumSize(new Dimension(1400, 299));
		TextPanel.setPreferredSize(new Dimension(1000, 300));
		GenScroller.setViewportBorder(new TitledBorder("Parameter File View"));
		GenScroller.setMaximumSize(new Dimension(32000, 300));
		GenScroller.setMinimumSize(new Dimension(600, 300));
		GenScroller.setPreferredSize(new Dimension(600, 300));
		ParamText.setEditable(false);
		ParamText.setMinimumSize(new Dimension(600, 300));
		ParamText.setPreferredSize(new Dimension(6, 6));
		ParamText.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mousePressed(java.awt.event.MouseEvent evt) {
				ParamTextMousePressed(evt);
			}
		});
		ParamText.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
			public void mouseMoved(java.awt.event.MouseEvent evt) {
				ParamTextMouseMoved(evt);
			}
		});

		GenScroller.setViewportView(ParamText);

		TextPanel.add(GenScroller);

		ErrorScroller.setViewportBorder(new TitledBorder("Error Message"));
		ErrorScroller.setMaximumSize(new Dimension(32000, 300));
		ErrorScroller.setMinimumSize(new Dimension(300, 300));
		ErrorScroller.setPreferredSize(new Dimension(200, 300));
		ErrorText.setPreferredSize(new Dimension(6, 6));
		ErrorScroller.setViewportView(ErrorText);

		TextPanel.add(ErrorScroller);

		getContentPane().add(TextPanel);

		pack();
	}//GEN-END:initComponents

	/**
	 * Regenerates the parameter file view and checks whether
	 * there are any errors in it. This will return false if and
	 * only if the file has errors.
	 */
	public boolean checkErrors() {
		MatchCommitButtonActionPerformed(null);
		// A null or empty error list counts as error-free.
		if ((errorLocations == null)||(errorLocations.size()==0)) {
			return true;
		}
		return false;
	}

	private void SaveButtonActionPerformed(ActionEvent evt) {
		// Regenerate first, so the saved text is exactly the current view of the panels.
		MatchCommitButtonActionPerformed(null);
		// Check for errors
		int proceed = 0;
		// proceed starts at 0, which is JOptionPane.YES_OPTION, so a file without errors is saved
		// without a question.
		if (( errorLocations != null) & (errorLocations.size() > 0)  ) {
			proceed = JOptionPane.showConfirmDialog(this,"This parameter file contains errors. Continue?",
						"Errors Found", JOptionPane.YES_NO_OPTION);
		}
		if (proceed == JOptionPane.YES_OPTION) {
			try {
				JFileChooser chooser = new JFileChooser();
				chooser.setDialogTitle("Save Parameter File");
				int returnVal =chooser.showOpenDialog(null);
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					String fileName = chooser.getSelectedFile().getAbsolutePath();
					String shortName = chooser.getSelectedFile().getName();
					FileWriter writer = new FileWriter(fileName);
					// The file receives the view's plain text, which is the same content shown in
					// the parameter view.
					writer.write(ParamText.getText());
					writer.close();
					JOptionPane.showMessageDialog(this,"Parameters successfully saved to "+shortName);
				}
			} catch (Exception e) {
				JOptionPane.showMessageDialog(this,"Failed to save the parameter " +
						"file!","File Error",JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	private void ResetMenuItemActionPerformed(ActionEvent evt) {
		reset();
	}

	private void ExitMenuItemActionPerformed(ActionEvent evt) {
		//Disconnects the listeners
		exitForm(null);
	}

	private void LoadFileMenuItemActionPerformed(ActionEvent evt) {
		File paramsFile = null;
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle("Load Parameters File");
		int returnVal = chooser.showOpenDialog(null);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			paramsFile = chooser.getSelectedFile();
		}
		if (paramsFile!=null) {
			// Non-reversable operation
			resetNoListeners();
			pdiag = new ProgressDialog(this,false);
			final File pfile = paramsFile;
			SwingWorker worker = new SwingWorker() {
				public Object construct() {
					// Detach the listener for the whole load. loadFile selects the file's match
					// count in the box and calls initMatchParams itself, so the listener would
					// otherwise rebuild the tabs a second time.
					ActionListener listener = NumMatchesBox.getListeners(ActionListener.class)[0];
					NumMatchesBox.removeActionListener(listener);
					loadFile(pfile);
					pdiag.kill();
					pdiag = null;
					NumMatchesBox.addActionListener(listener);
					return null;
				}
			};
			worker.start();
		}
	}

	private boolean groupSizeChanged(int match) {
		MatchParamTab tab = (MatchParamTab)matchTabs.get(new Integer(match));
		int thisGroupSize = tab.getGroupSize();
		int parent = tab.getRepetitionOf();
		// -1 means the match is not a repetition, so there is no parent to compare with.
		if (parent == -1) return false;
		MatchParamTab parentTab = (MatchParamTab)matchTabs.get(new Integer(parent));
		int parentGroupSize = parentTab.getGroupSize();
		if (parentGroupSize == thisGroupSize) return false;
		return true;
	}

	private void NumMatchesBoxActionPerformed(ActionEvent evt) {
		pdiag = new ProgressDialog(this,false);
		int numMatches = -1;
		try {
			// An unreadable selection leaves the previous match count in place.
			numMatches = ((Integer)NumMatchesBox.getSelectedItem()).intValue();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, "Please enter a valid integer for the number of matches",
					"Invalid Number of Matches", JOptionPane.ERROR_MESSAGE);
		}
		if (numMatches > 0) {
			this.numMatches = numMatches;
		}
		SwingWorker worker = new SwingWorker() {
			public Object construct() {
				// Run this through a SwingWorker because initMatchParams uses invokeAndWait, which
				// cannot be called from the event dispatch thread that delivers this event.
				initMatchParams();
				pdiag.kill();
				pdiag = null;
				return null;
			}
		};
		worker.start();
	}

	private Color getRepColor(int reps) {
		// colorIndex starts at -1, so the first call returns blue. Colours then cycle blue, red,
		// green. An unrepeated match (reps == 1) is black, but it still advances the cycle.
		colorIndex++;
		if (colorIndex>=repColors.size()) {
			colorIndex=0;
		}
		Color repColor = (Color)repColors.get(colorIndex);
		if (reps == 1) repColor=Color.black;
		return repColor;
	}

	private void ParamTextMouseMoved(MouseEvent evt) {
		try { 
			Point pt = evt.getPoint();
			for (int i=0; i<errorLocations.size(); i++) {
				Rectangle rec = (Rectangle)errorLocations.get(i);
				Rectangle2D.Double bigRec = new Rectangle2D.Double(0,rec.getY(),ParamText.getSize().width,rec.getHeight());
				// The band spans the full pane width, so hovering anywhere on an erroneous line
				// shows its message.
				if (bigRec.contains(pt.getX(),pt.getY())) {
					ErrorText.setText("");
					// The header repeats the last count from writeErrors above the message.
					errorDoc.insertString(errorDoc.getLength(), 
							numErrorsString+MSConstants.newline,
							ErrorText.getStyle("header"));
					String error = (String)errorMap.get(rec);
					errorDoc.insertString(errorDoc.getLength(), 
							"ERROR"+MSConstants.newline,
							ErrorText.getStyle("title"));
					errorDoc.insertString(errorDoc.getLength(), 
							error+MSConstants.newline,
							ErrorText.getStyle("error"));
				}
			}
		} catch (Exception e) {
			log.error("Failed to display error message on mouse movement"+
					MSConstants.newline+e);
		}
	}

	private void ParamTextMousePressed(MouseEvent evt) {
		try{
			Point pt = evt.getPoint();
			// Snap the click to the character rectangle at that point. paint outlines the whole
			// line at that height in blue.
			userClick = ParamText.modelToView(ParamText.viewToModel(pt));
			repaint();
		} catch (Exception e) {
			log.error("Failed to record the location of a" +
					" user click in the text window"+
					MSConstants.newline+e);
		}
	}

	/**
	 * Creates, fills, adds, and returns a new panel for
	 * parameter filling for the given match. This method
	 * does should not be called more than once per match.
	 * @param match the match number 
	 * @return the newly created MatchParamTab
	 */
	private MatchParamTab createMatchCard(int match) {
		try {		
			MatchParamTab matchTab = new MatchParamTab(match,this,gameTypes);
			CardPanel.addTab("Match "+match,matchTab);
			return matchTab;
		} catch (Exception e) {
			log.error("Failed to create a match tabbed panel" +
					" for match "+match);
			return null;
		}
	}

	/**
	 * Rebuilds the parameter strings of every match, checks
	 * them for errors and writes the parameter file view and
	 * the error summary.
	 */
	private void MatchCommitButtonActionPerformed(ActionEvent evt) {
		try{
			errorMap = new Hashtable();
			ErrorText.setText("");
			for (int i=0; i<numMatches; i++) {
				// updateParamStrings must run before scanForErrors, because checkForError verifies
				// against the paramValues table that updateParamStrings rebuilds for the match.
				updateParamStrings(i);
				scanForErrors(i);
			}
			// writeAllParams fills errorLocations through writeError, so the error count in
			// writeErrors is only correct after it.
			writeAllParams();
			writeErrors();
		} catch (Exception e) {
			log.error("Failed to process commit parameters button request"+
					MSConstants.newline+e);
			e.printStackTrace();
		}
	}

	private void writeErrors() {
		try {
			int numErrors = errorLocations.size();
			// Singular and plural wording. The string is kept for the hover display.
			if (numErrors == 0) {
				numErrorsString="No Errors Found";
			} else
				if (numErrors == 1) {
					numErrorsString="Found "+errorLocations.size()+" Error";
				} else {
					numErrorsString="Found "+errorLocations.size()+" Errors";				
				}
			errorDoc.insertString(errorDoc.getLength(), 
					numErrorsString+MSConstants.newline,
					ErrorText.getStyle("header"));
		} catch (Exception e) {
			log.error("Failed to write error information"+
					MSConstants.newline+e);
		}
	}

	private void writeAllParams() {
		try {			
			errorLocations = new Vector();
			ParamText.setText("");
			write("# Experiment Parameters #"+MSConstants.newline,"comment");
			write("exp.id="+IDText.getText()+MSConstants.newline,"important");
			write("numOfMatches="+numMatches+MSConstants.newline+MSConstants.newline,"important");
			for (int i=0; i<numMatches; i++) {
				write("# Match "+i+" Parameters #"+MSConstants.newline,"comment");
				MatchParamTab tab = (MatchParamTab)matchTabs.get(new Integer(i));
				String gameType = tab.getGameType();
				int groupSize = tab.getGroupSize();
				int reps = tab.getNumReps();
				int repData = tab.getRepetitionOf();
				ParamVerifier verifier = tab.getVerifier();
				Hashtable allValues = (Hashtable)paramValues.get(new Integer(i));
				// A repetition omits its type line and inherits the type from the match it
				// repeats.
				if (repData == -1) {
					write("match."+i+".type="+gameType+MSConstants.newline,"important");
				}
				// A repetition writes a group size only when it differs from its parent's, for
				// example "match.3.groupSize=4".
				if ( (repData == -1) || groupSizeChanged(i)) {
					String str = "match."+i+".groupSize="+groupSize+MSConstants.newline;
					boolean verified = true;
					String error = "";
					try{
						verified = verifier.verifyGroupSize(groupSize); 
					} catch (InvalidParameterException ipex) { 
						error = ipex.getMessage();
						verified = false;
					}
					if (verified) {
						write(str,"important");
					} else {
						writeError(str,error);
					}
				}
				Vector pStrings = (Vector)paramStrings.get(new Integer(i));
				Vector eStrings = (Vector)errorStrings.get(new Integer(i));
				Vector pStyles = (Vector)paramStyles.get(new Integer(i));
				if ((pStrings!=null)&&(eStrings!=null)&&(pStyles!=null)) {
					// Index j lines up across the three vectors because updateParamStrings and
					// scanForErrors both add one entry per included panel, in panel order.
					for (int j=0; j<pStrings.size(); j++) {
						String error = (String)eStrings.get(j);
						String str = (String)pStrings.get(j)+MSConstants.newline;
						String style = (String)pStyles.get(j);
						if (error==null) {
							write(str,style);
						} else {
							writeError(str,error);
						}
					}
					// The repetitions line is written only on the first match of a group, and only
					// when the match is repeated at least once.
					if ((repData == -1)&&(reps > 1)) {
						write("match."+i+".repetitions="+(reps-1)+MSConstants.newline,"important");
					}
					write(""+MSConstants.newline,"normal");
					repaint();
				} else {
					write(MSConstants.newline+"","normal");
				}
			}
		} catch (Exception e) {
			log.error("Error when attempting to" +
					" write all Params to the text area"
					+MSConstants.newline+e);
			e.printStackTrace();
		}

	}

	private void write(String str, String style) throws Exception {
		doc.insertString(doc.getLength(), str, ParamText.getStyle(style));
	}

	private void writeError(String str, String error) throws Exception {
		// Take the rectangle at the current end of the document before inserting. That is where
		// the erroneous line starts, so the red band and the hover lookup cover that line.
		Rectangle rec = ParamText.modelToView(doc.getLength());
		errorLocations.add(rec);
		errorMap.put(rec,error);
		doc.insertString(doc.getLength(), str, ParamText.getStyle("error"));
	}

	private void scanForErrors(int match) {
		try{
			// The entry is replaced before the tab check, so a match without a tab never keeps
			// errors from an earlier check.
			errorStrings.put(new Integer(match),new Vector());
			Vector eStrings = (Vector)errorStrings.get(new Integer(match));
			MatchParamTab tab = (MatchParamTab)matchTabs.get(new Integer(match));
			if (tab == null) return;
			Vector panels = tab.getPanelGroup();
			if (panels==null) return;
			for (int i=0; i<panels.size(); i++) {
				ParamPanel panel = (ParamPanel)panels.get(i);
				String value = panel.getValue();
				if (panel.isIncluded()) {
					String error = checkForError(match,panel.getParam(),value);
					// Adds null when the value verifies. Only included panels get an entry, which
					// keeps this list aligned with paramStrings.
					eStrings.add(error);
				}
			}
		} catch (Exception e) {
			log.error("Error when scanning for errors in parameter creation"+
					MSConstants.newline+e);
		}

	}

	/**
	 * Returns an error string ready for insertion or null
	 * if no error was found. 
	 * @param match the match whose values are used for verification
	 * @param prm the parameter for which verification will
	 * take place
	 * @param value the value of this parameter
	 * @return the error message if there is one, and null
	 * otherwise.
	 */
	private String checkForError(int match, Param prm, String value) {
		Hashtable allValues = (Hashtable)paramValues.get(new Integer(match));

		try{
			// allValues holds both the included values and the values inherited through
			// repetitions.
			prm.verify(value,allValues);
			return null;
		} catch (InvalidParameterException ipex) {
			return ipex.getMessage();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure other than an invalid parameter still marks the line, with a generic
			// message.
			return "Unknown Error";
		}
	}

	/**
	 * Update the parameter strings list so that it will be ready for
	 * writing, by ensuring that it reflects all the parameter 
	 * panels' values.
	 */
	private void updateParamStrings(int match) {
		try{ 
			// Replace this match's entries first, so removed or unticked panels leave no stale
			// lines or values behind.
			paramStrings.put(new Integer(match),new Vector());
			paramStyles.put(new Integer(match),new Vector());
			paramValues.put(new Integer(match), new Hashtable());
			MatchParamTab tab = (MatchParamTab)matchTabs.get(new Integer(match));
			if (tab == null) return;
			Vector pStrings = (Vector)paramStrings.get(new Integer(match));
			Vector panels = tab.getPanelGroup();
			Vector pStyles = (Vector)paramStyles.get(new Integer(match));
			Hashtable values = (Hashtable)paramValues.get(new Integer(match));
			if (panels==null) return;
			for (int i=0; i<panels.size(); i++) {
				ParamPanel panel = (ParamPanel)panels.get(i);
				Param prm = panel.getParam();
				String name = prm.getParamName();
				String value = panel.getValue();
				if (panel.isIncluded()) {
					pStrings.add("match."+match+"."+name+"="+value);
					if (prm.isGameSpecific()) {
						pStyles.add("gameSpecific");
					} else {
						pStyles.add("normal");
					}
				}
				// Non-included panels still contribute the value they inherit, so verification
				// sees the full set of values for the match.
				String absoluteValue = getAbsoluteValue(match,prm,panel);
				if (absoluteValue!=null) {
					values.put(name,absoluteValue);
				}
			}
		} catch (Exception e) {
			log.error("Error updating match param data for match "+match+
					MSConstants.newline+e);
			e.printStackTrace();
		}
	}

	/**
	 * Returns the values of all parameters, both included
	 * and unincluded in this match. However, only parameters
	 * which have been filled in or used in a repetition will
	 * appear - otherwise a parameter which has not been set will
	 * not be included in the list.
	 * @param match the match number for which the Hashtable of values
	 * is desired
	 * @return A Hashtable mapping parameter name to value.
	 */
	public Hashtable getAllValuesTable(int match) {
		MatchParamTab tab = (MatchParamTab)matchTabs.get(new Integer(match));
		// This builds the same name-to-value table as updateParamStrings, without storing it.
		Vector panels = tab.getPanelGroup();
		Hashtable values = new Hashtable();
		for (int i=0; i<panels.size(); i++) {
			ParamPanel panel = (ParamPanel)panels.get(i);
			Param prm = panel.getParam();
			String absoluteValue = getAbsoluteValue(match,prm,panel);
			if (absoluteValue!=null) {
				values.put(prm.getParamName(),absoluteValue);
			}
		}
		return values;
	}

	/**
	 * Returns the true value of the given parameter in the
	 * given match. If the panel is not included and the match
	 * is a repetition, the value is taken from the matching
	 * panel of the previous match.
	 * 
	 * @param match the match whos value is sought.
	 * @param prm the parameter of interest
	 * @param ppanel the panel holding the parameter's value
	 * @return the correct value, in a String, or null if none is set.
	 */
	private String getAbsoluteValue(int match, Param prm, ParamPanel ppanel) {
		String value = ppanel.getValue();
		if (ppanel.isIncluded()) {
			return value;
		} else {
			MatchParamTab tab = (MatchParamTab)matchTabs.get(new Integer(match));
			int parentMatch = tab.getRepetitionOf();
			if (parentMatch == -1) return null;
			// Walk back one match at a time, not to the parent index. This relies on repetitions
			// being consecutive matches. For example, if match 2 repeats match 0 and the parameter
			// is included only in match 0, the value is found through match 1.
			ParamPanel parentPanel = getParentPanel(match-1,ppanel);
			if (parentPanel == null) return null;
			Param parentPrm = parentPanel.getParam();
			return getAbsoluteValue(match-1,parentPrm,parentPanel);
		}
	}

	/**
	 * Returns the ParamPanel in the given match which 
	 * matches (can be repeated by) the parameter name in
	 * the parent ParamPanel. This should be called only
	 * if the ParamPanel.isIncluded()==false.
	 * 
	 * @param parentMatch the match to look in
	 * @param panel matches the name with this parent panel
	 * @return the parent ParamPanel with the correct name
	 * if found, and null otherwise.
	 */
	private ParamPanel getParentPanel(int parentMatch, ParamPanel panel) {
		// Panels are matched by parameter name. A missing tab, or a name with no match, gives
		// null.
		try { 
			Param childPrm = panel.getParam();
			String paramName = childPrm.getParamName();
			MatchParamTab tab = (MatchParamTab)matchTabs.get(new Integer(parentMatch));
			Vector parentPanels = tab.getPanelGroup();
			for (int i=0; i<parentPanels.size(); i++) {
				ParamPanel parentPanel = (ParamPanel)parentPanels.get(i);
				Param parentPrm = parentPanel.getParam();
				if (parentPrm.getParamName().equals(paramName)) {
					return parentPanel;
				}
			}
			return null;
		} catch (Exception e) {
			log.error("No parent panel found in match "+parentMatch+
					MSConstants.newline+e);
			return null;
		}
	}

	/** 
	 * Hides the frame, removes all listeners, releases the
	 * held references and disposes the frame.
	 */ 
	private void exitForm(java.awt.event.WindowEvent evt) {
		this.setVisible(false);
		this.removeAll();
		// Every listener is removed and every held reference is dropped, so the frame and its data
		// can be collected. finalize logs when that happens.
		EventListener [] list = ExitMenuItem.getListeners(ActionListener.class);
		if (list!=null) for (int i=0; i<list.length; i++) {
			ExitMenuItem.removeActionListener((ActionListener)list[i]);
		}
		list = MatchCommitButton.getListeners(ActionListener.class);
		if (list!=null) for (int i=0; i<list.length; i++) {
			MatchCommitButton.removeActionListener((ActionListener)list[i]);
		}
		list = LoadFileMenuItem.getListeners(ActionListener.class);
		if (list!=null) for (int i=0; i<list.length; i++) {
			LoadFileMenuItem.removeActionListener((ActionListener)list[i]);
		}
		list = NumMatchesBox.getListeners(ActionListener.class);
		if (list!=null) for (int i=0; i<list.length; i++) {
			NumMatchesBox.removeActionListener((ActionListener)list[i]);
		}
		list = ResetMenuItem.getListeners(ActionListener.class);
		if (list!=null) for (int i=0; i<list.length; i++) {
			ResetMenuItem.removeActionListener((ActionListener)list[i]);
		}
		list = SaveButton.getListeners(ActionListener.class);
		if (list!=null) for (int i=0; i<list.length; i++) {
			SaveButton.removeActionListener((ActionListener)list[i]);
		}
		list = getListeners(WindowListener.class);
		for (int i=0; i<list.length; i++) {
			removeWindowListener((WindowListener)list[i]);
		}
		doc = null;
		errorDoc = null;
		paramStrings = null;
		errorStrings = null;
		paramStyles = null;
		matchTabs = null;
		errorLocations = null;
		errorMap = null;
		userClick = null;
		numErrorsString = null;
		paramValues = null;
		props = null;
		repColors = null;
		gameTypes = null;
		ParamText = null;
		ErrorText = null;
		dispose();
	}

	public static void main(String args[]) {
		ParamGUI pgui = new ParamGUI();
		// main runs off the event dispatch thread, which resetAndWait requires.
		pgui.resetAndWait();
		pgui.pack();
		// Center only after pack, because centerOnScreen uses the current frame size. For example,
		// a 1000x600 frame on a 1920x1080 screen is placed at (460, 240).
		pgui.centerOnScreen();
		pgui.setVisible(true);
	}      

	/**
	 * When a user has elected to create multiple matches,
	 * then each one exists in a seperate tab. In this case,
	 * this method creates all these tabbed panes, fills up
	 * the combo boxes, adds the panes to the main card layout
	 * pane, and performs associated bookkeeping functions.
	 * @see MatchParamTab     
	 */
	public void initMatchParams() {
		try {
			Runnable doUpdate = new Runnable() {
				public void run() {
					// Runs on the event dispatch thread through invokeAndWait, so callers must be
					// on another thread, such as a SwingWorker.
					CardPanel.removeAll();
					for (int m=0; m<numMatches; m++) {
						// Existing tabs are reused, so values already entered survive a change in
						// the number of matches. Tabs past the new count stay in matchTabs but are
						// not shown.
						MatchParamTab tab = (MatchParamTab)matchTabs.get(new Integer(m));
						if (tab!=null) {
							int numReps = tab.getNumReps();
							// Clamp the repetitions so the range m .. m+numReps-1 stays inside the
							// match count. For example, with 5 matches and m=3, repMax is 3 and
							// numReps becomes at most 2 (matches 3 and 4).
							int repMax = numMatches-m+1;
							if (numReps >= repMax) numReps = repMax-1;
							tab.setNumReps(numReps);
							CardPanel.add(tab,"Match "+m);
						} else {
							tab = createMatchCard(m);
							// A new tab starts unrepeated.
							tab.fillRepBox(numMatches,1);
							matchTabs.put(new Integer(m),tab);
						}
					}
					recalculateRepetitions();
					// This assumes at least one match, since the box only offers 1 to 150.
					CardPanel.setSelectedIndex(0);
					CardPanel.revalidate();
					CardPanel.updateUI();
					CardPanel.repaint();
				}
			};
			SwingUtilities.invokeAndWait(doUpdate);
		} catch (Exception e) {
			e.printStackTrace();
			log.error("Failed to initialize the fixed parameters"+
					MSConstants.newline+e);
		}
	}

	private void recalculateRepetitions() {
		for (int m=0; m<numMatches; m++) {
			MatchParamTab tab = (MatchParamTab)matchTabs.get(new Integer(m));
			int numReps = tab.getNumReps();
			tab.fillRepBox(numMatches,numReps);
			tab.RepetitionsBox.setSelectedItem(new Integer(numReps));
			Color c = getRepColor(numReps);
			if (tab.getRepetitionOf()==-1) CardPanel.setForegroundAt(m,c);
			// Colour the tabs of the repetitions to match their first match. getRepColor still
			// advances once for every match, including the repetitions.
			for (int i=m+1; i<m+numReps; i++) {
				MatchParamTab child = (MatchParamTab)matchTabs.get(new Integer(i));
				CardPanel.setForegroundAt(i,c);
				CardPanel.updateUI();
			}
		}
		CardPanel.updateUI();
	}

	/**
	 * Makes a call to setRepetition for all successive matches
	 * which are repetitions of this match.
	 * 
	 * @param match the match number from which to make
	 * successive setRepetition(match,gameType,groupSize) 
	 * calls
	 */
	public void alterRepetitions(int match) {
		MatchParamTab tab = (MatchParamTab)matchTabs.get(new Integer(match));
		if (tab == null) return;
		int numReps = tab.getNumReps();
		// This refreshes only the tabs inside the current repetition range of the match.
		for (int i=match+1; i<match+numReps; i++) {
			MatchParamTab child = (MatchParamTab)matchTabs.get(new Integer(i));
			if (child!=null) child.setRepetition(match,tab.getGameType(),tab.getGroupSize());
		}
	}

	/**
	 * Marks the matches following the given match as its
	 * repetitions, colours their tabs, and releases matches
	 * beyond the new range that were repetitions of it.
	 * 
	 * @param match the match being repeated
	 * @param reps the number of repetitions, including the match itself
	 */
	public void processRepetitions(int match, int reps) {
		try {
			MatchParamTab tab = (MatchParamTab)matchTabs.get(new Integer(match));
			String gameType = tab.getGameType();
			int groupSize = tab.getGroupSize();
			tab.getPathways();
			Color repColor = getRepColor(reps);
			if (tab.getRepetitionOf()==-1) CardPanel.setForegroundAt(match,repColor);
			tab.setNumReps(reps);
			// reps counts the match itself, so the children are match+1 .. match+reps-1. Children
			// that already repeat this match are only recoloured. Any other child is forced to
			// this match's type and group size.
			for (int i=match+1; i<match+reps; i++) {
				MatchParamTab child = (MatchParamTab)matchTabs.get(new Integer(i));
				int currentRep = child.getRepetitionOf();
				if (currentRep == match) {
					CardPanel.setForegroundAt(i,repColor);
				} else {
					// The child takes this match's game type and group size before being marked as
					// its repetition.
					child.GameTypeBox.setSelectedItem(gameType);
					child.GroupSizeBox.setSelectedItem(new Integer(groupSize));
					// Reset the child's repetitions box without triggering its listener
					ActionListener listener = child.RepetitionsBox.getListeners(ActionListener.class)[0];
					child.RepetitionsBox.removeActionListener(listener);
					child.RepetitionsBox.setSelectedItem(new Integer(1));
					child.RepetitionsBox.addActionListener(listener);
					child.setRepetition(match,gameType,groupSize);
					CardPanel.setForegroundAt(i,repColor);
				}
			}
			// Matches past the new range that still point at this match are released and shown in
			// black again.
			for (int i=match+reps; i<numMatches; i++) {
				MatchParamTab child = (MatchParamTab)matchTabs.get(new Integer(i));
				if (child.getRepetitionOf() == match) {
					child.undoRepetition();
					CardPanel.setForegroundAt(i,Color.black);
				}
			}
		} catch (Exception e) {
			log.error("Failed to process "+reps+" repetitions for match "+match+
					MSConstants.newline+e);
			e.printStackTrace();
		}
	}

	/**
	 * Copies the game type and group size of the given match
	 * to all of its repetitions.
	 * 
	 * @param match the match whose settings are applied
	 */
	public void applyToReps(int match) {
		MatchParamTab tab = (MatchParamTab)matchTabs.get(new Integer(match));
		int numReps = tab.getNumReps();
		// This assumes every match in the repetition range already has a tab.
		for (int i=match+1; i<match+numReps; i++) {
			MatchParamTab child = (MatchParamTab)matchTabs.get(new Integer(i));
			child.GameTypeBox.setSelectedItem(tab.getGameType());
			child.GroupSizeBox.setSelectedItem(new Integer(tab.getGroupSize()));
			child.setRepetition(match,tab.getGameType(),tab.getGroupSize());
		}
	}


	public void centerOnScreen() {
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension window = this.getSize();
		int iCenterX = screen.width / 2;
		int iCenterY = screen.height / 2;
		this.setLocation(iCenterX - (window.width / 2), iCenterY - (window.height / 2));
	}

	/**
	 * Fill all the fields of this GUI according to the parameters
	 * specified in the parameter file. 
	 * 
	 * @param paramsFile the Parameter file which has just been validated
	 */
	public void loadFile(File paramsFile) {
		try {
			// The raw Properties are kept for per-match lookups such as repetitions and parameter
			// values. Parameters validates the same file and supplies the match list.
			FileInputStream in = new FileInputStream(paramsFile);
			props = new Properties();
			props.load(in);
			Parameters params = null;
			try {
				log.info("Parsing parameter file "+paramsFile.getName()+" at "+paramsFile.getPath());
				params = new Parameters(paramsFile);
			} catch (Exception ipex) {
				log.error("Invalid parameter file received at ParamGUI - user notified");
				JOptionPane.showMessageDialog(null, "Invalid parameter file: "+ipex.getMessage(),
						"Input Error",JOptionPane.ERROR_MESSAGE);
			}
			// An invalid file has already been reported to the user, so nothing is filled in.
			if (params==null) return;
			numMatches = params.getNumMatches();
			IDText.setText(""+params.getId());
			// The caller has detached the box's listener, so the tabs are built by the explicit
			// initMatchParams call on the next line.
			NumMatchesBox.setSelectedItem(new Integer(numMatches));
			initMatchParams();
			Vector matches = params.getMatches();
			for (int m=0; m<matches.size(); m++) {
				Match match = (Match)matches.get(m);
				MatchParamTab tab = (MatchParamTab)matchTabs.get(new Integer(m));
				String gameType = match.getGameType();
				tab.GameTypeBox.setSelectedItem(gameType);
				int groupSize = match.getGroupSize();
				tab.GroupSizeBox.setSelectedItem(new Integer(groupSize));
				String repetitions_str = getProperty(m,"repetitions");
				int repetitions;
				if (repetitions_str==null) {
					// A match with no repetitions key counts as unrepeated.
					repetitions = 1;
				} else {
					repetitions = Integer.parseInt(repetitions_str)+1;
				}
				tab.RepetitionsBox.setSelectedItem(new Integer(repetitions));
				parseParameters(m);
			}
		} catch (Exception e) {
			log.error("Failed to load a parameter file's base values"+
					MSConstants.newline+e);
			e.printStackTrace();
		}
	}

	/**
	 * Fills the parameter panels of the given match with the
	 * values from the loaded parameter file. Panels without a
	 * value in the file get their default value.
	 * @param m the match to fill in values from the parameter file
	 */
	private void parseParameters(int m) {
		MatchParamTab tab = (MatchParamTab)matchTabs.get(new Integer(m));
		Vector panels = tab.getPanelGroup();
		for (int i=0; i<panels.size(); i++) {
			ParamPanel panel = (ParamPanel)panels.get(i);
			Param prm = panel.getParam();
			String paramName = prm.getParamName();
			String value = getProperty(m,paramName);
			// A value present in the file marks the panel as included. A missing one falls back to
			// the panel's default.
			if (value==null) { 
				panel.setDefaultValue();
			} else {
				panel.setValue(value);
				panel.setIncluded();
			}
		}
	}

	private String getProperty(int match, String prop) {
		try{
			// Keys have the form "match.<m>.<name>", the same form writeAllParams produces.
			String fullstr = "match."+match+"."+prop;
			String val = props.getProperty(fullstr);
			return val;
		} catch (Exception e){
			log.error("Failed to retrieve string match property "+prop+MSConstants.newline+e);
			return null;
		}
	}

	public void finalize() {
		System.out.println("The parameter service has been shut down and freed from memory");
		log.info("The parameter service has been shut down and freed from memory");
	}

	// Variables declaration - do not modify
	private JButton SaveButton;
	private JLabel NumMatchesLabel;
	private JPanel TextPanel;
	private JMenu FileMenu;
	private JTextField IDText;
	private JScrollPane GenScroller;
	private JLabel TitleLabel;
	private JMenuBar ParamMenu;
	private JPanel TitlePanel;
	private JPanel NumMatchesPanel;
	private JComboBox NumMatchesBox;
	private JTextPane ParamText;
	private JScrollPane ErrorScroller;
	private JMenuItem ExitMenuItem;
	private JLabel IDLabel;
	private JTextPane ErrorText;
	private JTabbedPane CardPanel;
	private JMenuItem ResetMenuItem;
	private JMenuItem LoadFileMenuItem;
	private JButton MatchCommitButton;
	// End of variables declaration

	DefaultStyledDocument doc;
	DefaultStyledDocument errorDoc;

	private Vector gameTypes;

	//The lists have numMatches number of objects	

	/**
	 * Maps match number to a Vector of the "match.m.name=value"
	 * lines of the included parameters of that match.
	 */
	private Hashtable paramStrings;

	/**
	 * A Hashtable of Vectors. error.get(i) will either be null
	 * (if there are is no parameter error at line i), or will
	 * be a description of the error at line i. This information
	 * is used to fill the error box.
	 */
	private Hashtable errorStrings;

	/**
	 * A Hashtable of Vectors. styles.get(i) is a String
	 * representing the desired parameter style at line i.
	 */
	private Hashtable paramStyles;

	/**
	 * A Hashtable of values of all parameters for all matches.
	 * The hashtable values are actually Hashtables which map
	 * Strings to Strings: these individual Hashtables contain,
	 * as keys, the parameter name. As values, they contain the
	 * corresponding true values for that parameter, which can
	 * be propogated over several matches. In other words, paramValues
	 * will contain all values from ParamPanels which are filled in,
	 * and from ParamPanels which correspond to parameters
	 * which have changed from their parent values. This
	 * hashtable is used in error verification. 
	 */
	private Hashtable paramValues;

	/**
	 * The number of matches specified by this parameter
	 * file.
	 */
	private int numMatches;

	/**
	 * Maps match number to the corresponding MatchParamTab Component.
	 * This list is filled only the first time that a match number is
	 * selected. When a new file is loaded, or the matches are reset
	 * in any way, this list is emptied.  
	 */
	private Hashtable matchTabs;

	/**
	 * errorLocations.get(i) is a rectangle filled red when drawing
	 * the parameter text in order to highlight an error
	 */
	private Vector errorLocations;

	/**
	 * errorMap is used for mapping errors locations to their
	 * descriptive message. The key is the Rectangle object
	 * initially added to the errorLocations Vector.
	 */
	private Hashtable errorMap;

	private Rectangle userClick;

	private String numErrorsString;

	private Properties props;
	private Vector repColors;
	private int colorIndex;
	private ProgressDialog pdiag;

	private static Category log = Category.getInstance
	(ParamGUI.class);
}
