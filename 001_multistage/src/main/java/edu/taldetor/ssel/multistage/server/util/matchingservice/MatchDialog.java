/*
 * Builds the matching assignments for a set of player types in a modal dialog with two tabs. On
 * the Match Panel tab the user picks a preset algorithm and a repetition count, and Add Match
 * hands these to MatchingService and takes its vector of MatchClass objects as the result. On the
 * Custom Matching tab there is one TypeButton per type: each click pulls a player into the current
 * group of a single MatchClass, Next Group makes the next player start a new group, and End
 * Matching stores that MatchClass. The constructor shows the dialog itself, and because the dialog
 * is modal that call blocks. The caller reads getFinished and getMatchClasses only after one of
 * the handlers hides the dialog.
 */
package edu.taldetor.ssel.multistage.server.util.matchingservice;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * MatchDialog provides a gui interface to the matching capabilities. 
 * It first asks for matching options (Round Robin, Zipper, Random, Custom, etc), then
 * allows users to specify the number of repetitions for that match.
 * 
 */
public class MatchDialog extends JDialog{

  /**
   * Supplies the player count, the type count and the Types list. It is set once in the
   * constructor and read by every handler.
   */
  private TypeClass types = null;
  /**
   * The result handed to the caller. End Matching appends the single custom MatchClass to it,
   * while Add Match replaces the whole vector with MatchingService's output.
   */
  private Vector output = new Vector();
  /**
   * The custom match, built one player at a time by TypeButton clicks and shown in
   * textfieldCurrentOutput.
   */
  private MatchClass match = null;
  /**
   * True only after Add Match or End Matching completes; closing the window sets it back to false.
   */
  private boolean finished = false;
  private ButtonGroup buttons = new ButtonGroup();
  /**
   * TypeButtons in the same order as the types, kept so End Matching can check that every type has
   * been emptied.
   */
  private Vector typebutton = new Vector();
  /**
   * The Types vector taken from types. checkoptions reads the type sizes from it, while each
   * button gets a clone of its entry.
   */
  private Vector typ = new Vector();
  /**
   * Set by Next Group and cleared by the next successful add, so exactly that player opens a new
   * MatchGroup.
   */
  private boolean newmatchgroup = false;
  
  /**
   * Grid of type buttons shown as the viewport of scrollPaneButtons. Its layout and size are set
   * in the constructor after jbInit.
   */
  ScrollablePane panelButtons = new ScrollablePane();
  JPanel panelMatch = new JPanel();
  JLabel labelnumplayers = new JLabel();
  JTextField textfieldnumplayers = new JTextField();
  JLabel labelTypes = new JLabel();
  JTextField textfieldTypes = new JTextField();
  TitledBorder titledBorder1;
  JRadioButton radiobuttonRandom = new JRadioButton();
  JRadioButton radiobuttonRoundRobin = new JRadioButton();
  JRadioButton radiobuttonCyclic = new JRadioButton();
  JLabel labelMatchOptions = new JLabel();
  JButton buttonAddMatch = new JButton();
  JTabbedPane tabbedpaneMatch = new JTabbedPane();
  JPanel panelCustom = new JPanel();
  JLabel labelnumplayers1 = new JLabel();
  JTextField textfieldnumplayers1 = new JTextField();
  JLabel labelTypes1 = new JLabel();
  JTextField textfieldTypes1 = new JTextField();
  JTextArea jTextArea1 = new JTextArea();
  JScrollPane scrollPaneButtons = new JScrollPane();
  JButton buttonEndMatching = new JButton();
  JCheckBox checkboxRandom = new JCheckBox();
  JButton buttonNextGroup = new JButton();
  JLabel labelCurrentOutput = new JLabel();
  JTextField textfieldCurrentOutput = new JTextField();
  /**
   * Placeholder only; the constructor replaces it with a grid sized to the number of types.
   */
  GridLayout gridLayout1 = new GridLayout();
  JLabel labelRepetitions = new JLabel();
  JTextField textfieldRepetitions = new JTextField();
  JLabel labelGroups = new JLabel();
  JTextField textfieldGroups = new JTextField();
  
  /**
   * Constructs a MatchDialog
   * @param parent
   * @param t
   */
  public MatchDialog(MatchFileCreator parent, TypeClass t) 
  {
    // The true flag makes the dialog modal, so the setVisible(true) at the end of this constructor
    // does not return until a handler hides the dialog.
    super(parent, true);
   
    this.types = t;
    // Resets the result even though the field initializer already created a vector.
    this.output = new Vector();
    this.match = new MatchClass();
    
    this.textfieldnumplayers.setText(Integer.toString(this.types.getNumberOfPlayers()));
    this.textfieldnumplayers1.setText(Integer.toString(this.types.getNumberOfPlayers()));
    this.textfieldTypes.setText(Integer.toString(this.types.getNumberOfTypes()));
    this.textfieldTypes1.setText(Integer.toString(this.types.getNumberOfTypes()));
    
    // An empty MatchClass prints as "match" followed by CRLF. Cutting at the last carriage return
    // shows just "match".
    String out = this.match.toString();
    this.textfieldCurrentOutput.setText(out.substring(0,out.lastIndexOf("\r")));
    
    try {
      // If layout setup throws, the exception is printed and construction continues with whatever
      // components were configured.
      jbInit();
    } catch(Exception e) {
      e.printStackTrace();
    }
    
    //Reformat Match Buttons
    int rows = 0;
    // rows is the ceiling of types divided by 5. For example, 12 types gives 12/5 = 2 plus 1, so 3
    // rows, while 10 types gives exactly 2 rows.
    if(this.types.getNumberOfTypes()%5 == 0){
      rows = this.types.getNumberOfTypes() / 5;
    }else{
      rows = this.types.getNumberOfTypes() / 5 + 1;
    }
    
    this.gridLayout1 = new GridLayout(rows,5);
    this.panelButtons.setLayout(gridLayout1);
    // Below 25 types the scroll pane is 41 pixels per row. From 25 types on (25 types is exactly 5
    // rows) it is capped at 5 rows, or 205 pixels, and the remaining rows scroll.
    if(this.types.getNumberOfTypes() < 25){
      this.scrollPaneButtons.setSize(400,41*rows);
    }else{
      this.scrollPaneButtons.setSize(400,41*5);
    }
    this.panelButtons.setSize(400,rows*40);
    this.scrollPaneButtons.setViewportView(this.panelButtons);
    
    this.typ = this.types.getTypes();
    // Creates one button per type in index order, labelled with the type number. Each button is
    // given the result of clone() on its Types rather than the entry in typ.
    for(int i=0;i<this.types.getNumberOfTypes();i++){
      Types g = (Types)((Types)this.typ.elementAt(i)).clone();
      TypeButton b = new TypeButton(g,"Type "+g.getTypeNumber());
      b.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent e) {
          TypeButton_actionPerformed(e);
        }
      });
      this.typebutton.addElement(b);
      this.panelButtons.add((TypeButton)this.typebutton.elementAt(i));
    }
    // Uses the panel size set above (400 by rows*40) as the preferred viewport. One block or unit
    // scroll moves one 41-pixel row.
    this.panelButtons.setPreferredScrollableViewportSize(this.panelButtons.getSize());
    this.panelButtons.setScrollableBlockIncrement(41);
    this.panelButtons.setScrollableUnitIncrement(41);
    this.panelButtons.setScrollableTracksViewportHeight(false);
    this.panelButtons.setScrollableTracksViewportWidth(true);
    
    //Create the button groups
    buttons.add(this.radiobuttonRoundRobin);
    // Putting the three radio buttons in one ButtonGroup makes them mutually exclusive, so Add
    // Match sees at most one selected.
    buttons.add(this.radiobuttonCyclic);
    buttons.add(this.radiobuttonRandom);
    
    this.setSize(new Dimension(450,450));
    this.setResizable(false);
    
    //Check options and set the dialog visible
    this.checkoptions();
    // Must come after checkoptions. checkoptions uses doClick to preselect an algorithm and to
    // disable options or tabs, which has to happen before the modal dialog blocks here.
    this.setVisible(true);
    
  }
  
  //Component initialization
  private void jbInit() throws Exception  {
    titledBorder1 = new TitledBorder("Custom Match");
    this.labelnumplayers.setText("Number of Players:");
    this.labelnumplayers.setBounds(new Rectangle(14, 16, 114, 22));
    // Null layout: every component below is placed only by its setBounds rectangle.
    this.panelMatch.setLayout(null);
    this.textfieldnumplayers.setBackground(Color.lightGray);
    this.textfieldnumplayers.setRequestFocusEnabled(false);
    this.textfieldnumplayers.setEditable(false);
    this.textfieldnumplayers.setBounds(new Rectangle(128, 17, 60, 20));
    this.labelTypes.setText("Number of Types:");
    this.labelTypes.setBounds(new Rectangle(201, 20, 112, 19));
    this.textfieldTypes.setBackground(Color.lightGray);
    this.textfieldTypes.setEditable(false);
    this.textfieldTypes.setBounds(new Rectangle(317, 19, 69, 20));
    this.setTitle("Matching Assignments");
    this.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        this_windowClosing(e);
      }
    });
    this.radiobuttonRandom.setText("Random Match");
    // Only the last setBounds call on a component takes effect; the earlier rectangles are
    // overwritten.
    this.radiobuttonRandom.setBounds(new Rectangle(19, 137, 221, 29));
    this.radiobuttonRandom.setBounds(new Rectangle(22, 82, 320, 29));
    this.radiobuttonRandom.setBounds(new Rectangle(22, 129, 163, 29));
    this.radiobuttonRandom.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        radiobuttonRandom_actionPerformed(e);
      }
    });
    this.radiobuttonRoundRobin.setText("1-Type Round Robin");
    this.radiobuttonRoundRobin.setBounds(new Rectangle(19, 113, 215, 25));
    this.radiobuttonRoundRobin.setBounds(new Rectangle(22, 56, 309, 25));
    this.radiobuttonRoundRobin.setBounds(new Rectangle(23, 82, 149, 25));
    this.radiobuttonRoundRobin.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        radiobuttonRoundRobin_actionPerformed(e);
      }
    });
    this.radiobuttonCyclic.setText("Cyclic Permutation (Zipper)");
    this.radiobuttonCyclic.setBounds(new Rectangle(19, 88, 248, 25));
    this.radiobuttonCyclic.setBounds(new Rectangle(22, 25, 344, 25));
    this.radiobuttonCyclic.setBounds(new Rectangle(22, 107, 232, 25));
    this.radiobuttonCyclic.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        radiobuttonCyclic_actionPerformed(e);
      }
    });
    this.labelMatchOptions.setText("Matching Options");
    this.labelMatchOptions.setBounds(new Rectangle(22, 54, 104, 26));
    this.buttonAddMatch.setText("Add Match");
    this.buttonAddMatch.setBounds(new Rectangle(284, 84, 127, 30));
    this.buttonAddMatch.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        buttonAddMatch_actionPerformed(e);
      }
    });
    this.panelCustom.setLayout(null);
    this.labelnumplayers1.setText("Number of Players:");
    this.labelnumplayers1.setBounds(new Rectangle(9, 15, 115, 27));
    this.textfieldnumplayers1.setBackground(Color.lightGray);
    this.textfieldnumplayers1.setRequestFocusEnabled(false);
    this.textfieldnumplayers1.setEditable(false);
    this.textfieldnumplayers1.setBounds(new Rectangle(127, 19, 66, 23));
    this.labelTypes1.setText("Number of Types:");
    this.labelTypes1.setBounds(new Rectangle(206, 19, 109, 21));
    this.textfieldTypes1.setBackground(Color.lightGray);
    this.textfieldTypes1.setRequestFocusEnabled(false);
    this.textfieldTypes1.setBounds(new Rectangle(324, 18, 73, 23));
    this.jTextArea1.setLineWrap(true);
    this.jTextArea1.setBackground(Color.lightGray);
    this.jTextArea1.setText("Click on the appropriate button to add a player from that type to the current match group");
    this.jTextArea1.setRequestFocusEnabled(false);
    this.jTextArea1.setBounds(new Rectangle(15, 49, 400, 40));
    this.scrollPaneButtons.setBorder(null);
    this.scrollPaneButtons.setPreferredSize(new Dimension(400, 205));
    this.scrollPaneButtons.setBounds(new Rectangle(15, 94, 400, 205));
    this.buttonEndMatching.setText("End Matching");
    this.buttonEndMatching.setBounds(new Rectangle(177, 351, 115, 36));
    this.buttonEndMatching.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        buttonEndMatching_actionPerformed(e);
      }
    });
    this.checkboxRandom.setText("Randomize!");
    this.checkboxRandom.setBounds(new Rectangle(306, 351, 92, 35));
    this.tabbedpaneMatch.setPreferredSize(new Dimension(450, 450));
    this.buttonNextGroup.setText("Next Group");
    this.buttonNextGroup.setBounds(new Rectangle(31, 350, 139, 37));
    this.buttonNextGroup.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        buttonNextGroup_actionPerformed(e);
      }
    });
    this.labelCurrentOutput.setText("Current Output:");
    this.labelCurrentOutput.setBounds(new Rectangle(15, 309, 102, 20));
    this.textfieldCurrentOutput.setEditable(false);
    this.textfieldCurrentOutput.setBounds(new Rectangle(126, 308, 288, 24));
    this.labelRepetitions.setText("Number of Repetitions (Default = 1)");
    this.labelRepetitions.setBounds(new Rectangle(25, 165, 234, 22));
    this.textfieldRepetitions.setBounds(new Rectangle(25, 192, 88, 26));
    this.textfieldRepetitions.addKeyListener(new KeyAdapter() {

      public void keyPressed(KeyEvent e) {
        textfieldRepetitions_keyPressed(e);
      }
    });
    this.labelGroups.setText("Group Size (Default = 1) [Applies to 1 type only]");
    this.labelGroups.setBounds(new Rectangle(25, 220, 350, 22));
    this.textfieldGroups.setBounds(new Rectangle(25, 244, 88, 26));
    // Group size starts read-only. The Random radio handler makes it editable only when there is a
    // single type.
    this.textfieldGroups.setEditable(false);
    this.textfieldGroups.addKeyListener(new KeyAdapter() {

      public void keyPressed(KeyEvent e) {
        textfieldGroups_keyPressed(e);
      }
    });
    getContentPane().add(this.panelMatch, "Center");
    // Adding panelMatch as a tab takes it out of the content pane, so the tabbed pane added to
    // Center below is what the dialog shows.
    this.tabbedpaneMatch.add("Match Panel", this.panelMatch);
    this.panelMatch.add(this.labelnumplayers, null);
    this.panelMatch.add(this.textfieldnumplayers, null);
    this.panelMatch.add(this.labelTypes, null);
    this.panelMatch.add(this.textfieldTypes, null);
    this.panelMatch.add(this.labelMatchOptions, null);
    this.panelMatch.add(this.radiobuttonRandom, null);
    this.panelMatch.add(this.radiobuttonCyclic, null);
    this.panelMatch.add(this.radiobuttonRoundRobin, null);
    this.panelMatch.add(this.buttonAddMatch, null);
    this.panelMatch.add(this.labelRepetitions, null);
    this.panelMatch.add(this.textfieldRepetitions, null);
    this.panelMatch.add(this.labelGroups, null);
    this.panelMatch.add(this.textfieldGroups, null);
    this.tabbedpaneMatch.add("Custom Matching", this.panelCustom);
    this.panelCustom.add(this.labelnumplayers1, null);
    this.panelCustom.add(this.textfieldnumplayers1, null);
    this.panelCustom.add(this.labelTypes1, null);
    this.panelCustom.add(this.textfieldTypes1, null);
    this.panelCustom.add(this.jTextArea1, null);
    this.panelCustom.add(this.scrollPaneButtons, null);
    this.panelCustom.add(this.checkboxRandom, null);
    this.panelCustom.add(this.buttonEndMatching, null);
    this.panelCustom.add(this.buttonNextGroup, null);
    this.panelCustom.add(this.labelCurrentOutput, null);
    this.panelCustom.add(this.textfieldCurrentOutput, null);
    getContentPane().add(this.tabbedpaneMatch, "Center");
  }
  /**
   * selectPlayer returns either a player index or a negative code. -1 and -3 show a message, and
   * -2 is ignored silently. The checkbox asks for a random pick.
   */
  void TypeButton_actionPerformed(ActionEvent e) {
    Object clicked = e.getSource();
    if(clicked instanceof TypeButton){
      TypeButton t = (TypeButton)clicked;
      int temp = t.selectPlayer(this.checkboxRandom.isSelected());
      if(temp == -1){
        JOptionPane.showMessageDialog(null, "No more players in this type", "Information",JOptionPane.INFORMATION_MESSAGE);
      }else if(temp == -2){
        //Nothing to report
      }else if(temp == -3){
        JOptionPane.showMessageDialog(null, "Selected player not include in this type", "Information",JOptionPane.INFORMATION_MESSAGE);
      }else{
        //Remove the selected player from the type and add it to the current match group
        if(t.removePlayer(temp) && !this.match.contains(temp)){
          this.match.addToMatchGroup(temp,this.newmatchgroup);
          this.newmatchgroup = false;
          String out = this.match.toString();
          // Redisplays the whole match without its CRLF. Because MatchClass.toString drops the
          // trailing comma, this also removes a comma that Next Group added to the display.
          this.textfieldCurrentOutput.setText(out.substring(0,out.lastIndexOf("\r")));
        }else{
          JOptionPane.showMessageDialog(null, "Could not add selected player to the match.  Try again.", "Error",JOptionPane.ERROR_MESSAGE);
        }
      }
    }
  }
  /**
   * Only raises the flag; the new group is created when the next player is added. Pressing it
   * repeatedly adds just one comma to the display and never creates an empty group.
   */
  void buttonNextGroup_actionPerformed(ActionEvent e) {
    this.newmatchgroup = true;
    String out = this.textfieldCurrentOutput.getText().trim();
    if(!out.endsWith(",")){
      this.textfieldCurrentOutput.setText(this.textfieldCurrentOutput.getText() + ",");
    }
  }
  /**
   * Succeeds only when every type button reports a type size of 0, meaning every player has been
   * placed. The single custom match is then appended to output and the dialog closes with finished
   * set.
   */
  void buttonEndMatching_actionPerformed(ActionEvent e) {
    boolean flag = true;
    for(int i=0;i<this.typebutton.size();i++){
      flag = flag && ((TypeButton)this.typebutton.elementAt(i)).getTypeSize() == 0;
    }
    
    if(!flag){
      JOptionPane.showMessageDialog(null, 
          "Not all players have been assigned for current match.  Finish assigning all players", 
          "Information",
          JOptionPane.INFORMATION_MESSAGE);
    }else{
      this.output.add(this.match);
      this.finished = true;
      this.setVisible(false);
    }
  }
  /**
   * A blank repetitions field means 1. A non-integer or a value below 1, such as "0", shows an
   * error and returns with the dialog still open.
   */
  private void buttonAddMatch_actionPerformed(ActionEvent e) {
    int repetitions = 1;
    if(!this.textfieldRepetitions.getText().trim().equals("")){
      try{
        repetitions = Integer.parseInt(this.textfieldRepetitions.getText().trim());
        if(repetitions < 1) throw new NumberFormatException();
      }catch(NumberFormatException n1){
        JOptionPane.showMessageDialog(null, "Number of Repetitions must be a positive integer.  Try again", "Error", JOptionPane.INFORMATION_MESSAGE);
        this.textfieldRepetitions.requestFocus();
        return;
      }
    }
    MatchingService matchingService = null;
    // The three-argument constructor takes players, types and an algorithm code: 1 for cyclic, 2
    // for random and 3 for round robin, going by the branches here.
    if(this.radiobuttonCyclic.isSelected()){
      matchingService = new MatchingService(this.types.getNumberOfPlayers(),this.types.getNumberOfTypes(),1);
    }else if(this.radiobuttonRandom.isSelected()){
      if(this.types.getNumberOfTypes() == 1){
        int group_size = 1;
        //Set group options
        if(!this.textfieldGroups.getText().trim().equals("")){
          try{
            group_size = Integer.parseInt(this.textfieldGroups.getText().trim());
            if(group_size < 1) throw new NumberFormatException();
          }catch(NumberFormatException n1){
            JOptionPane.showMessageDialog(null, "Group size must be a positive integer.  Try again", "Error", JOptionPane.INFORMATION_MESSAGE);
            this.textfieldGroups.requestFocus();
            return;
          }
        }
        // With a single type, random matching uses the group-size constructor and selects
        // algorithm 2 afterwards. The group size also defaults to 1 and must be a positive
        // integer.
        matchingService = new MatchingService(this.types.getNumberOfPlayers(),group_size);
        matchingService.setMatchingAlgorithm(2);
      }else{
        matchingService = new MatchingService(this.types.getNumberOfPlayers(),this.types.getNumberOfTypes(),2);
      }
    }else if(this.radiobuttonRoundRobin.isSelected()){
      matchingService = new MatchingService(this.types.getNumberOfPlayers(),this.types.getNumberOfTypes(),3);
    }else{
      // Reached when no radio button is selected, for example when the first tab is disabled and
      // nothing was preselected.
      JOptionPane.showMessageDialog(null, "You must select a sorting option", "Information", JOptionPane.INFORMATION_MESSAGE);
      this.buttonAddMatch.transferFocus();
      return;
    }
    
    // setRepetitions is called only when the count differs from the default of 1.
    if(repetitions != 1) matchingService.setRepetitions(repetitions);
    // Replaces output with the generated matches instead of appending to it.
    this.output = matchingService.getMatchClasses();
    
    this.finished = true;
    this.setVisible(false);
  }
  
  //Enable Group Options for Random Matching
  private void radiobuttonRandom_actionPerformed(ActionEvent e) {
    // For more than one type this leaves the group field's current state as it is.
    if(this.types.getNumberOfTypes() == 1){
      this.textfieldGroups.setEditable(true);
    }
  }
  
  //Disable Group Options for Cyclic
  private void radiobuttonCyclic_actionPerformed(ActionEvent e) {
    this.textfieldGroups.setEditable(false);
  }
  //Disable Group Options for Round Robin
  private void radiobuttonRoundRobin_actionPerformed(ActionEvent e) {
    this.textfieldGroups.setEditable(false);
  }
  
  /**
   * Chooses the options from the number of types and the type sizes. With one type, round robin is
   * preselected and cyclic is disabled. With several types of equal size, cyclic is preselected
   * and round robin is disabled. Otherwise only the Custom tab remains, for example for type sizes
   * 4, 4 and 3.
   */
  private void checkoptions(){
    if(this.types.getNumberOfTypes() == 1){
      // doClick also fires the action listener, so the group-size field becomes read-only here.
      this.radiobuttonRoundRobin.doClick();
      this.radiobuttonRoundRobin.setEnabled(true);
      this.radiobuttonRandom.setEnabled(true);
      this.radiobuttonCyclic.setEnabled(false);
      this.tabbedpaneMatch.setSelectedIndex(0);
    }else if(this.types.getNumberOfTypes() > 1){
      boolean type_sizes_equal = true;
      // Every type's size is compared with the first type's size; one mismatch is enough to make
      // the sizes unequal.
      int t_size = ((Types)this.typ.elementAt(0)).getTypeSize();
      for(int i=1;i < this.typ.size();i++){
        if(t_size != ((Types)this.typ.elementAt(i)).getTypeSize()){
          type_sizes_equal = false;
        }
      }
      if(type_sizes_equal){
        this.radiobuttonCyclic.doClick();
        this.radiobuttonCyclic.setEnabled(true);
        this.radiobuttonRandom.setEnabled(true);
        this.radiobuttonRoundRobin.setEnabled(false);
        this.tabbedpaneMatch.setSelectedIndex(0);
      }else{
        //Disable first tab
        this.tabbedpaneMatch.setEnabledAt(0,false);
        this.tabbedpaneMatch.setSelectedIndex(1);
      }
    }else{
      // With zero types, no option is preselected and no tab is disabled.
      System.err.println("Error: number of types is <= 0!");
    }
  }
  
  /**
   * Meaningful only after the modal dialog has returned and getFinished is true. Otherwise this
   * may still be the empty vector from the constructor.
   */
  public Vector getMatchClasses(){
    return this.output;
  }
  
  public boolean getFinished(){
    return this.finished;
  }
  
  /**
   * Leaves output untouched and only clears finished, so callers must check getFinished before
   * using the matches.
   */
  private void exitprocedure(){
    this.finished = false;
    System.err.println("Matching prematurely aborted");
    this.setVisible(false);
  }

  private void this_windowClosing(WindowEvent e) {
    exitprocedure();
  }

  /**
   * Enter only moves focus to Add Match; it does not press the button.
   */
  private void textfieldRepetitions_keyPressed(KeyEvent e) {
    if(e.getKeyCode() == KeyEvent.VK_ENTER){
      this.buttonAddMatch.requestFocus();
    }
  }

  private void textfieldGroups_keyPressed(KeyEvent e) {
    if(e.getKeyCode() == KeyEvent.VK_ENTER){
      this.buttonAddMatch.requestFocus();
    }
  }

}
