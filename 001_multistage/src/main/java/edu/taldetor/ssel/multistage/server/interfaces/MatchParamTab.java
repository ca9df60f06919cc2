package edu.taldetor.ssel.multistage.server.interfaces;

import edu.taldetor.ssel.multistage.server.util.Param;
import edu.taldetor.ssel.multistage.server.util.ParamVerifier;
import edu.taldetor.ssel.multistage.shared.network.MSConstants;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import org.apache.log4j.Category;

/**
 * @description	This class is designed to organize information relating to a particular match
 * such as the parameters it takes and groups.  It fits into the tab of an overall parameter gui pane.
 **/
public class MatchParamTab extends JPanel {

    public MatchParamTab(int match,ParamGUI pgui,Vector gameTypes) {
        this.match = match;
        this.pgui = pgui;
        pathways = new Vector();
	    initComponents();
        initialize();
        // The boxes are filled before the first build so that initMatchParams can read their
        // selections. Adding the first game type also fires the type listener, which loads and
        // displays parameters.
        fillGameTypeBox(gameTypes);
        fillMiscBoxes();
        // panelGroup is reset after the boxes are filled, because filling can already trigger a
        // build through the listeners.
        panelGroup = new Vector();
        numReps = 1;
        repetitionOf = -1;
        initMatchParams();
        displayParams();
    }

    private void fillGameTypeBox(Vector gameTypes) {
        for(int i = 0;i<gameTypes.size();i++) {
            String gtype = (String)gameTypes.get(i);
            GameTypeBox.addItem(gtype);
        }
    }

    private void fillMiscBoxes() {
        // Group sizes are offered from 1 to 150, stored as Integer because
        // GroupSizeBoxActionPerformed casts the selection to Integer.
        for(int i = 0;i<150;i++) {
            Integer element = new Integer(i+1);
            GroupSizeBox.addItem(element);
        }
    }

    /**
    * This method is called from within the constructor to
    * initialize the form.
    */

    private void initComponents() {
                                 
         setLayout(new java.awt.BorderLayout());

    }
                                


    private void initialize() {
                                    
        MatchTitlePanel = new javax.swing.JPanel();
        MatchTitleLabel = new javax.swing.JLabel();
        MatchInfoPanel = new javax.swing.JPanel();
        MatchInfoLabel = new javax.swing.JLabel();
        SelectPanel = new javax.swing.JPanel();
        GameTypeLabel = new javax.swing.JLabel();
        GameTypeBox = new javax.swing.JComboBox();
        RepetitionsLabel = new javax.swing.JLabel();
        RepetitionsBox = new javax.swing.JComboBox();
        GroupSizeLabel = new javax.swing.JLabel();
        GroupSizeBox = new javax.swing.JComboBox();
        MatchParamScroller = new javax.swing.JScrollPane();
        MatchParamPanel = new javax.swing.JPanel();
        ApplyRepsButton = new javax.swing.JButton();

        setLayout(new javax.swing.BoxLayout(this, javax.swing.BoxLayout.Y_AXIS));

        MatchTitlePanel.setBackground(java.awt.Color.white);
        MatchTitlePanel.setMaximumSize(new java.awt.Dimension(32767, 36));
        MatchTitleLabel.setFont(new java.awt.Font("Arial Black", Font.PLAIN, 18));
        MatchTitleLabel.setForeground(java.awt.Color.red);
        MatchTitleLabel.setText("Match "+match);
        MatchTitlePanel.add(MatchTitleLabel);

        add(MatchTitlePanel);

        MatchInfoPanel.setBackground(new java.awt.Color(218, 218, 247));
        MatchInfoPanel.setMaximumSize(new java.awt.Dimension(32767, 27));
        MatchInfoLabel.setForeground(java.awt.Color.black);
        MatchInfoLabel.setText("Freestanding Match");
        MatchInfoPanel.add(MatchInfoLabel);

        add(MatchInfoPanel);

        SelectPanel.setMaximumSize(new java.awt.Dimension(32767, 38));
        GameTypeLabel.setFont(new java.awt.Font("Dialog", Font.BOLD, 14));
        GameTypeLabel.setForeground(java.awt.Color.black);
        GameTypeLabel.setText("Game Type");
        SelectPanel.add(GameTypeLabel);

        GameTypeBox.setToolTipText("Select the type of match to be played");
        GameTypeBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                GameTypeBoxActionPerformed(evt);
            }
        }
        );
        SelectPanel.add(GameTypeBox);

        RepetitionsLabel.setFont(new java.awt.Font("Dialog", Font.BOLD, 14));
        RepetitionsLabel.setForeground(java.awt.Color.black);
        RepetitionsLabel.setText("Repetitions");
        SelectPanel.add(RepetitionsLabel);

        RepetitionsBox.setMinimumSize(new java.awt.Dimension(50, 26));
        RepetitionsBox.setPreferredSize(new java.awt.Dimension(60, 26));
        RepetitionsBox.setToolTipText("Select how many matches will be clones of this match");
        RepetitionsBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                RepetitionsBoxActionPerformed(evt);
            }
        }
        );
        SelectPanel.add(RepetitionsBox);

        GroupSizeLabel.setFont(new java.awt.Font("Dialog", Font.BOLD, 14));
        GroupSizeLabel.setForeground(java.awt.Color.black);
        GroupSizeLabel.setText("Group Size");
        SelectPanel.add(GroupSizeLabel);

        GroupSizeBox.setMinimumSize(new java.awt.Dimension(50, 26));
        GroupSizeBox.setPreferredSize(new java.awt.Dimension(60, 26));
        GroupSizeBox.setToolTipText("Select how many players per group in this match");
        GroupSizeBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                GroupSizeBoxActionPerformed(evt);
            }
        }
        );
        SelectPanel.add(GroupSizeBox);

        ApplyRepsButton.setText("Apply to Repetitions");
        ApplyRepsButton.setToolTipText("Click to apply the settings of this match to all its repetitions");
        ApplyRepsButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                pgui.applyToReps(match);
                JOptionPane.showMessageDialog(pgui,"Settings applied to all repetitions");
            }
        });
        SelectPanel.add(ApplyRepsButton);

        add(SelectPanel);

        MatchParamScroller.setViewportBorder(new javax.swing.border.TitledBorder("Option Parameters"));
        MatchParamScroller.setMaximumSize(new java.awt.Dimension(32000, 320));
        MatchParamScroller.setMinimumSize(new java.awt.Dimension(800, 320));
        MatchParamScroller.setPreferredSize(new java.awt.Dimension(800, 320));
        MatchParamPanel.setLayout(new javax.swing.BoxLayout(MatchParamPanel, javax.swing.BoxLayout.Y_AXIS));

        MatchParamPanel.setMaximumSize(new java.awt.Dimension(3209482, 23423443));
        MatchParamPanel.setMinimumSize(new java.awt.Dimension(400, 300));
        MatchParamPanel.setPreferredSize(new java.awt.Dimension(400, 280));
        MatchParamScroller.setViewportView(MatchParamPanel);

        add(MatchParamScroller);
    }

    private void GameTypeBoxActionPerformed(java.awt.event.ActionEvent evt) {                                            
        try {
            String gameType = (String)GameTypeBox.getSelectedItem();
            // Parameters are rebuilt only when the type actually changes. Repetitions are told
            // about the selection on every event, even when the type has not changed.
            if(!gameType.equals(this.gameType)) {
                this.gameType = gameType;
                loadParameters(gameType,groupSize);
                initMatchParams();
                displayParams();
            }
            pgui.alterRepetitions(match);
        }
        catch(Exception e) {
            log.error("Error processing GameBox action"+MSConstants.newline+e);
            e.printStackTrace();
        }
    }

    private void GroupSizeBoxActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            //parse groupsize from value
            Integer groupSize = (Integer)GroupSizeBox.getSelectedItem();
            int gSize = groupSize.intValue();
            // Skips the reload when the same size is reselected, so the values typed into the
            // panels are not rebuilt needlessly.
            if(this.groupSize!=gSize)
            {
                this.groupSize = gSize;
                loadParameters(gameType,this.groupSize);
                initMatchParams();
                displayParams();
            }
        }
        catch(Exception e) {
            log.error("Failed to change the group size through the GroupSizeBox"+MSConstants.newline+e);
        }
    }

    /**
     * @description Load the parameter requirements for the specific game type and group size.
     * This method instantiates a ParamVerifier of the selected game type and calls its fillParams
     * method to set up the parameter requirements.
     * @param gameType the name of the game type
     * @param groupSize the number of players/group for this match
     **/
    private void loadParameters(String gameType,int groupSize) {
        try {
            // The verifier class is resolved by name from the game type, so each entry in
            // GameTypeBox must match a class named "<gameType>Verifier" in that package. On any
            // failure, only a log entry is written, and mParams and verifier keep their previous
            // values.
            ParamVerifier verifier = (ParamVerifier)Class.forName("edu.taldetor.ssel.multistage.server.util.paramverifiers."+gameType+"Verifier").newInstance();
            verifier.fillParams(groupSize);
            // mParams is assigned before this.verifier. A failure in getParams therefore leaves
            // both unchanged.
            mParams = verifier.getParams();
            this.verifier = verifier;
        }
        catch(Exception e) {
            log.error("Error loading game type verifier"+MSConstants.newline+e);
        }
    }

    /**
     * @description Display the parameter panels according to the new panelGroup.
     * The update is scheduled on the Swing event thread to avoid contention
     * with the GUI's displayed components.
     **/
    public void displayParams() {
        try {
            // All layout work runs later on the event thread. Callers therefore see panelGroup
            // updated at once, but the visible panels only after this runnable runs.
            Runnable doUpdate = new Runnable() {
				public void run() {
					MatchParamPanel.removeAll();
					JPanel matchParams = new JPanel(); //to become titled panel for all match parameters
					matchParams.setLayout(new BoxLayout(matchParams,BoxLayout.Y_AXIS));
					TitledBorder border = new TitledBorder("Match Parameters");
					border.setTitleColor(Color.black);
					border.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
					matchParams.setBorder(border);
					Vector gameParams = new Vector();
					// Reads panelGroup when the runnable executes, not when it is scheduled. A
					// later rebuild is therefore the one that gets shown.
					Vector group = panelGroup; //the current panel group (2 update)
					if(group!=null) {
					    for(int i = 0;i<group.size();i++) {
						ParamPanel ppanel = (ParamPanel)group.get(i); //a single panel
						JPanel panel = ppanel.getPanel();
						panel.setPreferredSize(new Dimension(800,37));
						panel.setMaximumSize(new Dimension(1200,37));
						panel.setMinimumSize(new Dimension(400,37));
						int gamenum = ppanel.getGameNum(); //the game the panel represents
						if(gamenum<0) {
						    //match parameter
						    matchParams.add(ppanel.getPanel());
						}
						else {
						    //game parameter
						    if(gamenum<gameParams.size()) {
							//already panel
							JPanel gamePanel = (JPanel)gameParams.get(gamenum);
							gamePanel.add(ppanel.getPanel());
						    }
						    else {
							JPanel gamePanel = new JPanel(); //a new panel for this game/round
							gamePanel.setLayout(new BoxLayout(gamePanel,BoxLayout.Y_AXIS));
							TitledBorder tborder = new TitledBorder("Game "+gamenum+" Parameters");
							tborder.setTitleColor(Color.black);
							tborder.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
							gamePanel.setBorder(tborder);
							gamePanel.add(ppanel.getPanel());
							gameParams.add(gamePanel);
						    }
						}
					    }
					    //actual display accumulated panels to MatchParamPanel
					    matchParams.setPreferredSize(new Dimension(400,20+(37*(matchParams.getComponentCount()))));
					    MatchParamPanel.add(matchParams);
					    for(int i = 0;i<gameParams.size();i++) {
						JPanel gameParam = (JPanel)gameParams.get(i);
						gameParam.setPreferredSize(new Dimension(400,20+(37*(gameParam.getComponentCount()))));
						MatchParamPanel.add(gameParam);
					    }
					    // The height is 30 per section plus 37 per parameter. For example, the
					    // match section plus 2 game sections with 10 parameters give 90 + 370 =
					    // 460.
					    MatchParamPanel.setPreferredSize(new Dimension(400,(30*MatchParamPanel.getComponentCount())+(group.size()*37)));
					}
					validate();
					repaint();
				}
            };
            SwingUtilities.invokeLater(doUpdate);
        }
        catch(Exception e) {
            log.error("Failed to display the panels for match "+match+MSConstants.newline+e);
        }
    }

    /**
     * @description Map the parameter names of the current panels to their corresponding option panels.
     * This method is used to carry over values set in the panels when the panels are rebuilt.
     * @return a hashtable with parameter names as keys and their associated ParamPanels as values
     **/
    private Hashtable mapValues() {
        Hashtable oldPanels = new Hashtable();
        if(panelGroup!=null) {
            for(int i = 0;i<panelGroup.size();i++) {
                ParamPanel panel = (ParamPanel)panelGroup.get(i);
                Param prm = panel.getParam();
                String paramName = prm.getParamName();
                oldPanels.put(paramName,panel);
            }
        }
        return oldPanels;
    }

    /**
     * @description Build the parameter panels for the currently selected game type and group size,
     * carrying over the values, optional and included states of panels with the same parameter name.
     **/
    private void initMatchParams() {
        try {
            // Snapshot the current panels by parameter name before panelGroup is replaced. This
            // lets values and states carry over when the game type or group size changes. Later
            // panels with a duplicate name overwrite earlier ones in the map.
            Hashtable oldPanels = mapValues();
            panelGroup = new Vector();
            // When the match parameter list is missing, it is loaded from the current combo
            // box selections. The method returns early, leaving panelGroup empty, while either box
            // has no selection.
            if(mParams==null) {
                Integer gSize = (Integer)GroupSizeBox.getSelectedItem();
                String gType = (String)GameTypeBox.getSelectedItem();
                if(gSize==null||gType==null) return;
                loadParameters(gType,gSize.intValue());
            }
            for(int i = 0;i<mParams.size();i++) {
                Param prm = (Param)mParams.get(i);
                // Every panel built here gets game number -1, so displayParams places all of them
                // under "Match Parameters".
                ParamPanel generated = generatePanel(prm,-1);
                generated.setParam(prm);
                panelGroup.add(generated);
                ParamPanel oldPanel = (ParamPanel)oldPanels.get(prm.getParamName());
                if(oldPanel!=null) {
                    String oldValue = oldPanel.getValue();
                    boolean isIncluded = oldPanel.isIncluded();
                    boolean isOptional = oldPanel.isOptional();
                    // Carry-over only ever turns optional and included on; a false old state does
                    // not clear them on the new panel.
                    if(oldValue!=null)
                        generated.setValue(oldValue);
                    if(isOptional)
                        generated.setOptional(true);
                    if(isIncluded)
                        generated.setIncluded();
                }
            }
        }
        catch(Exception e) {
            log.error("Failed to build parameter panels for match "+match);
            e.printStackTrace();
        }
    }
	    
    /**
     * @description Generate the JPanel that represents a Param object
     * as a block with a label (0), a value box (1), and a
     * required/optional panel (2).  Note the individual locations of each object for
     * cross-reference later when the representatives are collected.
     * @param prm the Param object for each panel
     * @param gamenum -1 means it is a match parameter, non-negative integers
     * represent the game/round it corresponds to
     * @return a ParamPanel that associates the Param with its representative JPanel
     **/
    private ParamPanel generatePanel(Param prm,int gamenum) {
        try {
            JPanel paramPanel = new JPanel(); //to be returned as panel that holds information
            paramPanel.setLayout(new GridLayout(1,3));
            JLabel paramLabel = new JLabel(prm.getLabel()); //label component
            paramLabel.setFont(new Font("Book Antiqua",Font.BOLD,14));
            if(prm.isGameSpecific()) paramLabel.setForeground(Color.blue);
            else paramLabel.setForeground(Color.black);
            paramPanel.add(paramLabel);
            // String concatenation means a null initial value shows as the text "null".
            JTextField tfield = new JTextField(""+prm.getInitialValue()); //value component
            paramPanel.add(tfield);
            JPanel optionPanel = new JPanel(); //panel for required and option choices
            optionPanel.setLayout(new FlowLayout(FlowLayout.CENTER,40,5));
            JLabel opReq = new JLabel(); //text of requirement status
            if(prm.isRequired()) opReq.setText("Required");
            else opReq.setText("Optional");
            opReq.setFont(new Font("Book Antiqua",Font.BOLD,14));
            if(prm.isRequired()) opReq.setForeground(Color.red);
            else opReq.setForeground(Color.blue);
            opReq.setHorizontalAlignment(SwingConstants.CENTER);
            optionPanel.add(opReq);
            JCheckBox optionCheck = new JCheckBox("Include?"); //check component
            // Required parameters are always included, so their checkbox is fixed to checked and
            // cannot be changed.
            if(prm.isRequired()) {
                optionCheck.setEnabled(false);
                optionCheck.setSelected(true);
            }
            optionPanel.add(optionCheck);
            paramPanel.add(optionPanel);
            paramPanel.setMaximumSize(new Dimension(30000,30));
            return new ParamPanel(paramPanel,gamenum);
        }
        catch(Exception e) {
            log.error("Failed to generate a panel for a Param in the ParamGUI"+MSConstants.newline+e);
            e.printStackTrace();
            // Returns null on failure. The caller then fails on setParam and logs the build error.
            return null;
        }
    }


    private void RepetitionsBoxActionPerformed(java.awt.event.ActionEvent evt) {                                               
    	try
		{	
    		// The box is empty while fillRepBox rebuilds it or when no further matches exist.
    		if(RepetitionsBox.getSelectedItem() == null)
    			return;
    		int reps = ((Integer)(RepetitionsBox.getSelectedItem())).intValue();
    		pgui.processRepetitions(match, reps);
		}
		catch(Exception e)
		{
			// An error dialog is shown when the selection or processing throws. It has no parent,
			// so it is centred on the screen.
			JOptionPane.showMessageDialog(null,"Please select a valid number of repetitions","Input Error",JOptionPane.ERROR_MESSAGE);
		}
    }  

    
    /**
     * @description Set this match as a repetition of another match.
     * @param matchNum the match which this match is a repetition
     * @param gameType the game/round type
     * @param groupSize number of participants
     **/
    public void setRepetition(int matchNum,String gameType,int groupSize) {
        // Type and size are set directly, not through the boxes, so the box listeners do not fire.
        // The boxes keep showing their own selection.
        this.gameType = gameType;
        this.groupSize = groupSize;
        loadParameters(gameType,groupSize);
        initMatchParams();
        displayParams();
        setRepetitionOf(matchNum);
        Vector panels = panelGroup;
        // Every parameter of a repetition is made optional, including ones marked required.
        for(int j = 0;j<panels.size();j++) {
            ParamPanel panel = (ParamPanel)panels.get(j);
            panel.setOptional(true);
        }
        // A repetition cannot pick its own type or repetition count. GroupSizeBox stays enabled.
        RepetitionsBox.setEnabled(false);
        GameTypeBox.setEnabled(false);
        MatchInfoLabel.setText("Repetition of Match "+repetitionOf);
    }
    
    /**
     * @description Get rid of this match as being a repetition of another match.
     **/
    public void undoRepetition() {
        setRepetitionOf(-1);
        Vector panels = panelGroup;
        for(int i = 0;i<panels.size();i++) {
            ParamPanel ppanel = (ParamPanel)panels.get(i);
            Param prm = ppanel.getParam();
            JPanel panel = ppanel.getPanel();
            // Relies on the component order built in generatePanel: the label at 0, the text field
            // at 1 and the option panel at 2. Inside the option panel, the status label is at 0
            // and the checkbox at 1. Changing that layout breaks these casts.
            JPanel optionPanel = (JPanel)panel.getComponent(2);
            JLabel optionText = (JLabel)optionPanel.getComponent(0);
            if(prm.isRequired()) {
                optionText.setText("Required");
                optionText.setForeground(Color.red);
            }
            else {
                optionText.setText("Optional");
                optionText.setForeground(Color.blue);
            }
            JCheckBox optionCheck = (JCheckBox)optionPanel.getComponent(1);
            // Only required parameters are forced back to checked and disabled. Optional
            // checkboxes keep whatever state the repetition left them in.
            if(prm.isRequired()) {
                optionCheck.setSelected(true);
                optionCheck.setEnabled(false);
            }
        }
        RepetitionsBox.setEnabled(true);
        GameTypeBox.setEnabled(true);
        MatchInfoLabel.setText("Freestanding Match");
    }
    
    /**
     * @description Fills the repetitions box with values such that this
     * match cannot repeat too many matches already present
     * @param numMatches the number of matches
     * @param current the current value of the repetition box
     **/
    public void fillRepBox(int numMatches,int current) {
        // Temporarily detaches the box's first action listener so that rebuilding the items does
        // not fire RepetitionsBoxActionPerformed and call back into pgui.processRepetitions. This
        // assumes at least one listener is registered, which initialize always does.
        ActionListener listener = (RepetitionsBox.getListeners(ActionListener.class))[0];
        RepetitionsBox.removeActionListener(listener);
        RepetitionsBox.removeAllItems();
        // Offers counts from 1 up to the number of matches after this one. For example, with
        // numMatches 5 and match 2, the items are 1 to 3. If match equals numMatches, the box
        // stays empty.
        for(int i = 1;i<(numMatches-match+1);i++) {
            RepetitionsBox.addItem(new Integer(i));
        }
        // If current is not among the items, the box keeps its existing selection. The listener is
        // re-added only after the selection is set, so this selection does not trigger processing.
        RepetitionsBox.setSelectedItem(new Integer(current));
        RepetitionsBox.addActionListener(listener);
    }

    /**
     * @description Prepare this object to be destroyed
     **/
    public void close() {
        // After this, any button or box event that reaches pgui will fail with a
        // NullPointerException.
        pgui = null;
    }

    
    public String getGameType() {
        return gameType;
    }
    
    public void setGameType(String gameType) {
        this.gameType = gameType;
    }
    
    public int getGroupSize() {
        return groupSize;
    }
    
    public void setGroupSize(int groupSize) {
        this.groupSize = groupSize;
    }
    
    public int getMatch() {
        return match;
    }
    
    public void setMatch(int match) {
        this.match = match;
    }
    
    public int getRepetitionOf() {
        return repetitionOf;
    }
    
    public void setRepetitionOf(int repetitionOf) {
        this.repetitionOf = repetitionOf;
    }
    
    public int getNumReps() {
        return numReps;
    }
    
    public void setNumReps(int numReps) {
        this.numReps = numReps;
    }
    
    public Vector getPanelGroup() {
        return panelGroup;
    }
    
    public ParamVerifier getVerifier() {
        return verifier;
    }
    
    public Vector getPathways() {
        return pathways;
    }
    
                     
    private int match;
    private String gameType;
    private int groupSize;
    private int repetitionOf;
    private int numReps;

    private Vector mParams; //contains match parameters for match
     
    private Vector gParams; //contains other game parameters for group size
    private Vector panelGroup; //contains all parameter panels
    private ParamVerifier verifier;
    private ParamGUI pgui;
    private Vector pathways;
    public  JPanel MatchTitlePanel;
    public  JLabel MatchTitleLabel;
    public  JPanel MatchInfoPanel;
    public  JLabel MatchInfoLabel;
    public  JPanel SelectPanel;
    public  JLabel GameTypeLabel;
    public  JComboBox GameTypeBox;
    public  JLabel RepetitionsLabel;
    public  JComboBox RepetitionsBox;
    public  JLabel GroupSizeLabel;
    public  JComboBox GroupSizeBox;
    public  JScrollPane MatchParamScroller;
    public  JPanel MatchParamPanel;
    public  JButton ApplyRepsButton;

    private static Category log = Category.getInstance(MatchParamTab.class);
}
