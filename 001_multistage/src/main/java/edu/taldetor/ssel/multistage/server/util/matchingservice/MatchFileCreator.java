/*
 * Provides a Swing window for building a match file in stages: set a player count, then assign
 * player types, then add matches, with a read-only preview of the file text. All handlers share
 * one MatchFile in the matchfile field, which New, Open and a rejected manual edit replace with a
 * different instance. After each replacement, initializeMatchFile brings the field, buttons,
 * preview, description and title back in line with that data. The Type button unlocks Add Match,
 * and Add Match always works against the last type class added. New, Open and Exit each prompt to
 * save when the data is modified, and they continue only if wasModified reports false after the
 * save click.
 */
package edu.taldetor.ssel.multistage.server.util.matchingservice;

import edu.taldetor.ssel.multistage.server.util.matchingservice.util.ProjectPropertiesReader;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * <p>Title: Match File Creator</p>
 * <p>Description: Creator of the Match Files Used In The Tester Infrastructure</p>
 */
public class MatchFileCreator extends JFrame{

  //data
  private MatchFile matchfile=null;

  //gui components

  private JTextArea textareaPreview = new JTextArea();

  /**
   * Starts disabled, and is enabled only after a type class is added or when initializeMatchFile
   * finds the file already typed.
   */
  private JButton buttonAddMatch = new JButton();
  /**
   * Enabled only while the match file has players, as set by initializeMatchFile; it is disabled
   * again on Clear All.
   */
  private JButton buttonType = new JButton();
  private JLabel labelPlayers = new JLabel();
  private JTextField textfieldPlayers = new JTextField();
  private JTextArea textareaDescription = new JTextArea();
  private TitledBorder titledBorder1;
  /**
   * The label also acts as the button's mode: its handler compares the text with "Set Number of
   * Players" and "Clear All", so changing either string changes behaviour.
   */
  private JButton buttonNumber = new JButton();
  private TitledBorder titledBorder6;
  private JMenuBar menubar = new JMenuBar();
  private JMenu menuFile = new JMenu();
  private JMenuItem menuitemNew = new JMenuItem();
  private JMenuItem menuitemOpen = new JMenuItem();
  private JMenuItem menuitemSave = new JMenuItem();
  private JMenuItem menuitemExit = new JMenuItem();
  private JScrollPane scrollpanePreview = new JScrollPane();
  private JScrollPane scrollpaneDescription = new JScrollPane();
  /**
   * The label toggles between "Manually Edit Match File" and "Done Editing", and the handler
   * branches on that text.
   */
  private JButton buttonEdit = new JButton();
  private JMenuItem menuitemSaveAs = new JMenuItem();


/**
 *   constructor for class
 */
  public MatchFileCreator(){
    // The title gets the current file name appended later, by initializeMatchFile and by the save
    // handlers.
    super("Match File Creator -");

    matchfile = new MatchFile();

    try{
      // If initialization throws, the trace is only printed, and the frame is still sized and
      // shown.
      jbInit();
    }catch(Exception e){
      e.printStackTrace();
    }

    this.setSize(new Dimension(640,630));
    this.setVisible(true);
  }
  /**
   *   gui components initialization
   */
  private void jbInit() throws Exception {
    titledBorder1 = new TitledBorder("Match File Preview");
    titledBorder6 = new TitledBorder("File Description");

    textareaPreview.setBorder(titledBorder1);
    textareaPreview.setEditable(false);

    // With a null layout every component relies on its absolute bounds; the fixed size and
    // setResizable(false) keep those bounds valid.
    this.getContentPane().setLayout(null);

    buttonAddMatch.setEnabled(false);
    buttonAddMatch.setText("Add Match");
    buttonAddMatch.setBounds(new Rectangle(20, 95, 230, 35));
    buttonAddMatch.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        buttonAddMatch_actionPerformed(e);
      }
    });

    buttonType.setEnabled(false);
    buttonType.setText("Type Players");
    buttonType.setBounds(new Rectangle(22, 143, 227, 33));
    buttonType.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        buttonType_actionPerformed(e);
      }
    });

    labelPlayers.setText("Number of Players:");
    labelPlayers.setBounds(new Rectangle(14, 13, 115, 31));
    textfieldPlayers.setBounds(new Rectangle(130, 25, 83, 23));
    textfieldPlayers.addKeyListener(new java.awt.event.KeyAdapter()
    {
      public void keyPressed(KeyEvent e)
      {
        textfieldPlayers_keyPressed(e);
      }
    });

    textareaDescription.setMaximumSize(new Dimension(12, 45));
    textareaDescription.setBorder(titledBorder6);
    // Listens on key release, so the text area already holds the typed character when the
    // description is copied into the match file.
    textareaDescription.addKeyListener(new java.awt.event.KeyAdapter()
    {
      public void keyReleased(KeyEvent e)
      {
        textareaDescription_keyReleased(e);
      }
    });

    buttonNumber.setText("Set Number of Players");
    buttonNumber.setBounds(new Rectangle(20, 52, 228, 32));
    buttonNumber.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        buttonNumber_actionPerformed(e);
      }
    });


    // Closing the window does nothing by itself; windowClosing routes through the Exit handler so
    // the save prompt can cancel the close.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent e)
      {
        this_windowClosing(e);
      }
    });

    this.setResizable(false);

    menuFile.setMnemonic('F');
    menuFile.setText("File");

    menuitemNew.setMnemonic('N');
    menuitemNew.setText("New");
    menuitemNew.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        menuitemNew_actionPerformed(e);
      }
    });

    menuitemOpen.setMnemonic('O');
    menuitemOpen.setText("Open");
    menuitemOpen.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        menuitemOpen_actionPerformed(e);
      }
    });

    menuitemSave.setMnemonic('S');
    menuitemSave.setText("Save");
    menuitemSave.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        menuitemSave_actionPerformed(e);
      }
    });

    menuitemExit.setMnemonic('X');
    menuitemExit.setText("Exit");
    menuitemExit.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        menuitemExit_actionPerformed(e);
      }
    });

    scrollpanePreview.setBounds(new Rectangle(14, 198, 591, 331));
    scrollpaneDescription.setBounds(new Rectangle(260, 13, 344, 122));
    buttonEdit.setText("Manually Edit Match File");
    buttonEdit.setBounds(new Rectangle(435, 545, 171, 27));
    buttonEdit.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        buttonEdit_actionPerformed(e);
      }
    });


    menuitemSaveAs.setMnemonic('A');
    menuitemSaveAs.setText("Save As");
    menuitemSaveAs.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        menuitemSaveAs_actionPerformed(e);
      }
    });

    this.getContentPane().add(labelPlayers, null);
    this.getContentPane().add(scrollpaneDescription, null);
    // Both text areas sit inside scroll pane viewports rather than directly in the content pane.
    scrollpaneDescription.getViewport().add(textareaDescription, null);
    this.getContentPane().add(scrollpanePreview, null);
    this.getContentPane().add(buttonEdit, null);
    this.getContentPane().add(buttonNumber, null);
    this.getContentPane().add(buttonType, null);
    this.getContentPane().add(buttonAddMatch, null);
    this.getContentPane().add(textfieldPlayers, null);
    scrollpanePreview.getViewport().add(textareaPreview, null);
    menubar.add(menuFile);
    menuFile.add(menuitemNew);
    menuFile.add(menuitemOpen);
    menuFile.add(menuitemSave);
    menuFile.add(menuitemSaveAs);
    menuFile.add(menuitemExit);
    this.setJMenuBar(menubar);
  }

/**
 *   event handler method for the number of players textfield
 */
  private void textfieldPlayers_keyPressed(KeyEvent e)
  {
    // Pressing Enter in the player field acts like clicking the number button, in whichever mode
    // that button currently is.
    if(e.getKeyCode()==KeyEvent.VK_ENTER){
      buttonNumber.doClick();
    }
  }

/**
 *   event handler method for the set number button
 */
  private void buttonNumber_actionPerformed(ActionEvent e)
  {
    // Set mode: validates the count, records it and locks the stage; the Clear All branch below
    // undoes this.
    if(buttonNumber.getText().trim().equals("Set Number of Players")){
      int temp=0;
      try{
        // parseInt throws NumberFormatException for text like "abc" or an empty field; zero or a
        // negative value is rethrown as the same exception, so "0" and "abc" both reach the one
        // dialog.
        temp=Integer.parseInt(textfieldPlayers.getText());
        if(temp<=0){
          throw new NumberFormatException();
        }
        // A new IDClass is added only when the count differs from the current one; re-entering the
        // same count leaves the data alone and only refreshes the widgets.
        if(matchfile.getNumberOfPlayers()!=temp){
          IDClass id=new IDClass(temp);
          System.out.println("Number of Players changed to "+id.getNumberOfPlayers());
          matchfile.addIDClass(id);
          textareaPreview.setText(matchfile.datatoString());
        }

        // With players now present, initializeMatchFile locks the field, relabels this button
        // "Clear All" and enables Type.
        initializeMatchFile();
      }catch(NumberFormatException ex){
        JOptionPane.showMessageDialog(null,"Number of Players Must be a Positive Integer","Information",JOptionPane.INFORMATION_MESSAGE);
        textfieldPlayers.requestFocus();
        return;
      }
    }else if(buttonNumber.getText().trim().equals("Clear All")){
      // Clear All resets the widgets directly instead of calling initializeMatchFile, then empties
      // the data and redraws the preview from it.
      textfieldPlayers.setEnabled(true);
      textfieldPlayers.requestFocus();
      buttonNumber.setText("Set Number of Players");
      buttonType.setEnabled(false);
      buttonAddMatch.setEnabled(false);
      matchfile.clear();
      textareaPreview.setText(matchfile.datatoString());
    }
  }

/**
 *   event handler method for the edit file button
 */
  private void buttonEdit_actionPerformed(ActionEvent e){
    // The first press asks for confirmation; on Yes the preview becomes editable and the button
    // switches to its Done mode.
    if(buttonEdit.getText().trim().equals("Manually Edit Match File")){
      int action = JOptionPane.showOptionDialog(this,"Manually editing the match file may cause the resulting file to have the incorrect format.  Proceed?","Warning",JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE,null,null,null);
      if(action==JOptionPane.YES_OPTION){
        textareaPreview.setEditable(true);
        textareaPreview.requestFocus();
        buttonEdit.setText("Done Editing");
      }
      // Returning here means the retain dialog below runs only when the button is in Done mode.
      return;
    }else if(buttonEdit.getText().trim().equals("Done Editing")){

    }
    // Yes parses the edited text, No restores the preview from the unchanged data, and Cancel or
    // closing the dialog keeps editing.
    int action = JOptionPane.showOptionDialog(this,"Are you sure you want to retain your changes? (Clicking No will resore original match file.  Cancel will return to editing)","Warning",JOptionPane.YES_NO_CANCEL_OPTION,JOptionPane.WARNING_MESSAGE,null,null,null);
    if(action==JOptionPane.NO_OPTION){
      textareaPreview.setEditable(false);
      buttonEdit.setText("Manually Edit Match File");
      textareaPreview.setText(matchfile.datatoString());
      buttonEdit.requestFocus();
    }else if(action==JOptionPane.YES_OPTION){
      // parseOutput writes into matchfile itself, so a clone is taken first and restored if
      // parsing or the consistency check fails.
      MatchFile temp=(MatchFile)matchfile.clone();
      String output=textareaPreview.getText().trim();
      boolean flag=true;
      try{
        matchfile.parseOutput(new BufferedReader(new StringReader(output)));
      }catch(IOException ex){
        JOptionPane.showMessageDialog(null, "Could not read in modified match file.  Try again.","Error",JOptionPane.ERROR_MESSAGE);
        textareaPreview.requestFocus();
        return;
      }catch(NotMatchFileException ex){
        JOptionPane.showMessageDialog(null, "New match file is not parsable.  Old match file is retained.","Error",JOptionPane.ERROR_MESSAGE);
        flag=false;
      }
      // Consistency is checked whether or not parsing succeeded; either failure switches back to
      // the clone taken before parsing.
      boolean consistent=matchfile.consistency();
      if(!consistent){
        JOptionPane.showMessageDialog(null, "New match file fails internal consistency checks.  Old match file is retained","Error",JOptionPane.ERROR_MESSAGE);
      }
      if(!flag||!consistent){
        matchfile=temp;
      }
      // The preview is regenerated from the kept data, so the hand-typed text is replaced by the
      // data's own rendering.
      textareaPreview.setText(matchfile.datatoString());
      textareaPreview.setEditable(false);
      buttonEdit.setText("Manually Edit Match File");
      buttonEdit.requestFocus();
      // The edit may have changed the player count or typing, so the buttons and field are brought
      // back in line with the data.
      this.initializeMatchFile();
    }else{
      textareaPreview.requestFocus();
    }
  }

/**
 *   event handler method for the typing descriptions; run on release, when the typed character is in the text area
 */
  private void textareaDescription_keyReleased(KeyEvent e)
  {
    matchfile.setDescription(textareaDescription.getText().trim());
  }

/**
 *   event handler method for the type players button
 */
  private void buttonType_actionPerformed(ActionEvent e)
  {
    // Builds the typing dialog with this frame and the current player count; the result is read
    // through getFinished and getTypes once the constructor returns.
    edu.taldetor.ssel.multistage.server.util.matchingservice.Type type=new edu.taldetor.ssel.multistage.server.util.matchingservice.Type(this,matchfile.getNumberOfPlayers());
    if(type.getFinished()){
      TypeClass types=type.getTypes();
      // The new type class is appended to the preview instead of redrawing it all, and Add Match
      // is unlocked because matches need a type class.
      matchfile.addTypeClass(types);
      textareaPreview.append(types.toString());
      buttonAddMatch.setEnabled(true);
      buttonAddMatch.requestFocus();
    }
    type=null;
    // Drops the dialog reference and requests a garbage collection.
    System.gc();
  }

/**
 *   event handler method for the add match button
 */
  private void buttonAddMatch_actionPerformed(ActionEvent e){
    // When the file is not typed, the click does nothing.
    if(!matchfile.isTyped()){

    }else{
      // The dialog works against the last type class; each MatchClass it returns is added to the
      // data and appended to the preview in order.
      MatchDialog match = new MatchDialog(this,matchfile.getLastTypeClass());
      if(match.getFinished()){
        Vector v=match.getMatchClasses();
        for(int i=0;i<v.size();i++){
          matchfile.addMatchClass((MatchClass)v.elementAt(i));
          textareaPreview.append(((MatchClass)v.elementAt(i)).toString());
        }
      }
      match=null;
      System.gc();
    }
  }

/**
 *   procedure for exiting the match file creator
 */
  private void exitprocedure(){
    // Ends the JVM at once without checking for unsaved data; the save prompt is left to the
    // callers.
    System.exit(0);
  }

/**
 *   event handler method for closing the match file creator gui
 */
  private void this_windowClosing(WindowEvent e)
  {
    // Passes a null event, which the Exit handler never reads.
    menuitemExit_actionPerformed(null);
  }

/**
 *   event handler method for exiting the match file creator
 */
  private void menuitemExit_actionPerformed(ActionEvent e)
  {
    // The prompt appears only for modified data. After Yes, exit follows only a save that worked.
    if(matchfile.wasModified()){
      int action=JOptionPane.showOptionDialog(this,"Save Changes?","Save",JOptionPane.YES_NO_CANCEL_OPTION,JOptionPane.WARNING_MESSAGE,null,null,null);
      if(action==JOptionPane.YES_OPTION){
        menuitemSave.doClick();
        if(matchfile.wasModified()) return;
      }else if(action!=JOptionPane.NO_OPTION){
        return;
      }
    }
    exitprocedure();
  }

/**
 *   event handler method for opening an existing file
 */
  private void menuitemOpen_actionPerformed(ActionEvent e)
  {
  //  set up file chooser
    JFileChooser chooser = null;
 	
	// The configured match file directory is the fallback starting folder when the current file
	// has no existing parent.
	ProjectPropertiesReader propertiesReader = new ProjectPropertiesReader();
	String matchFileDir = propertiesReader.getMatchFileDir();
	
    try{
      // The chooser starts in the current file's folder if it exists, then in the configured
      // folder, then in the default one. A NullPointerException from a file-less match file or a
      // null configured path (new File(null) throws) falls back to the configured path, where a
      // null path gives the default folder.
      if(matchfile.getFile().getParentFile().exists()){
        chooser = new JFileChooser(matchfile.getFile().getParentFile());
      }else{
		if (new File(matchFileDir).exists()) {
			chooser = new JFileChooser(matchFileDir);
		} else {
			chooser = new JFileChooser();
		}
      }
    }catch(NullPointerException ex){
	  try {
		  chooser = new JFileChooser(matchFileDir);
	  } catch(NullPointerException ex1) {
		  chooser = new JFileChooser();
	  }
    }
    ExtensionFilter filter = new ExtensionFilter();
    filter.setDirectoriesBlocked(false);
    chooser.addChoosableFileFilter(filter);

  //  determine if there are any unsaved changes
    if(!matchfile.datatoString().equals("")){
      // The save prompt appears only when there is data text and it is marked modified.
      if(matchfile.wasModified()){
        int action = JOptionPane.showOptionDialog(this,"Save Changes?","Save",JOptionPane.YES_NO_CANCEL_OPTION,JOptionPane.WARNING_MESSAGE,null,null,null);
        if(action==JOptionPane.YES_OPTION){
          menuitemSave.doClick();
        if(matchfile.wasModified()) return;
        }else if(action!=JOptionPane.NO_OPTION){
          return;
        }
      }
    }

    // The chooser opens only after the save question is settled, so Cancel on that prompt never
    // shows it.
    int opt = chooser.showOpenDialog(this);

  //  open existing file
    if(opt==JFileChooser.APPROVE_OPTION){
      File file=chooser.getSelectedFile();
      try{
        if(!file.exists()){
          // A name that does not exist is created as an empty file before loading is attempted.
          file.createNewFile();
          JOptionPane.showMessageDialog(null, "This file does not exist.  New file "+matchfile.getFileName()+" created.","Error",JOptionPane.ERROR_MESSAGE);
        }
      }catch(IOException ex){
        JOptionPane.showMessageDialog(null, "Error opening file "+matchfile.getFileName(),"Error",JOptionPane.ERROR_MESSAGE);
        return;
      }
      try{
        // Constructing from the file parses it. A non-match file leaves a fresh empty MatchFile,
        // while a read error keeps the previous matchfile unchanged.
        matchfile = new MatchFile(file);
      }catch(NotMatchFileException ex){
        JOptionPane.showMessageDialog(null,"File "+matchfile.getFileName()+" is not a match file.  Empty match file is created","Error",JOptionPane.ERROR_MESSAGE);
        matchfile = new MatchFile();
        this.initializeMatchFile();
        return;
      }catch(IOException ex){
        JOptionPane.showMessageDialog(null,"Error opening file "+matchfile.getFileName(),"Error",JOptionPane.ERROR_MESSAGE);
        return;
      }
      this.initializeMatchFile();
      System.out.println("File opened - "+matchfile.getFileName());
    }
  }

/**
 *   event handler method for opening a new file
 */
  private void menuitemNew_actionPerformed(ActionEvent e)
  {
    if(matchfile.wasModified()){
      int action = JOptionPane.showOptionDialog(this,"Save Changes?","Save",JOptionPane.YES_NO_CANCEL_OPTION,JOptionPane.WARNING_MESSAGE,null,null,null);
      if(action==JOptionPane.YES_OPTION){
        menuitemSave.doClick();
        if(matchfile.wasModified()) return;
      }else if(action!=JOptionPane.NO_OPTION){
        return;
      }
    }
    // Uses the same save gate as Exit, then replaces the data with an empty match file.
    matchfile = new MatchFile();
    this.initializeMatchFile();
  }

/**
 *   intialization method for a match file
 */
  private void initializeMatchFile(){
    // hasPlayers decides the stage: with players, the count field is locked and the button reads
    // Clear All; without players, the field is cleared and editable again.
    boolean b = matchfile.hasPlayers();
    textfieldPlayers.setEnabled(!b);
    buttonType.setEnabled(b);
    // Add Match follows isTyped on its own, so a loaded file that is already typed can take
    // matches at once.
    buttonAddMatch.setEnabled(matchfile.isTyped());
    textareaPreview.setText(matchfile.datatoString());
    textareaDescription.setText(matchfile.getDescription());

    if(b){
      textfieldPlayers.setText(String.valueOf(matchfile.getNumberOfPlayers()));
      buttonNumber.setText("Clear All");
      buttonType.requestFocus();
    }else{
      textfieldPlayers.setText("");
      buttonNumber.setText("Set Number of Players");
      textfieldPlayers.requestFocus();
    }
    this.setTitle("Match File Creator - "+matchfile.getFileName());
  }

/**
 *   event handler method for saving to the current file
 */
  private void menuitemSave_actionPerformed(ActionEvent e){
    // With no file chosen yet, Save delegates to Save As so the user can pick one.
    if(matchfile.getFile()!=null){
      boolean flag=false;
      try{
        flag = matchfile.writeToFile();
      }catch(IOException ex){
        JOptionPane.showMessageDialog(null,"Error saving to file "+matchfile.getFileName(),"Error",JOptionPane.ERROR_MESSAGE);
        return;
      }
      // A false return from writeToFile gets the same message as an IOException, and the title is
      // left unchanged.
      if(!flag){
        JOptionPane.showMessageDialog(null,"Error saving to file "+matchfile.getFileName(),"Error",JOptionPane.ERROR_MESSAGE);
        return;
      }
      this.setTitle("Match File Creator - "+matchfile.getFileName());
    }else{
      // doClick runs Save As synchronously, so a caller's wasModified check runs after that save
      // finishes.
      menuitemSaveAs.doClick();
    }
  }

/**
 *   event handler method for saving to a new file
 */
  private void menuitemSaveAs_actionPerformed(ActionEvent e){
  //  set up file chooser
    JFileChooser chooser = null;
    
    ProjectPropertiesReader propertiesReader = new ProjectPropertiesReader();
	String matchFileDir = propertiesReader.getMatchFileDir();
    
    try{
      if((matchfile.getFile().getParentFile()).exists()){
        chooser = new JFileChooser(matchfile.getFile().getParentFile());
      }else{
		if (new File(matchFileDir).exists()) {
			chooser = new JFileChooser(matchFileDir);
		} else {
			chooser = new JFileChooser();
		}
      }
    }catch(NullPointerException ex){
    	try {
			chooser = new JFileChooser(matchFileDir);
		} catch(NullPointerException ex1) {
			chooser = new JFileChooser();
		}
    }
    // Unlike in Open, directory blocking is left at the filter's default here.
    ExtensionFilter filter = new ExtensionFilter();
    
    chooser.addChoosableFileFilter(filter);

    int opt = chooser.showSaveDialog(this);

  //  create the chosen file if needed, then write the match file to it
    if(opt==JFileChooser.APPROVE_OPTION){
      File file=chooser.getSelectedFile();
      // The extension is added only when the match filter is selected: "round1" becomes
      // "round1.match", "round1.match" is kept, and under another filter the name stays as typed.
      if(chooser.getFileFilter().equals(filter)){
        if(!file.getAbsolutePath().endsWith(".match")){
          file=new File(file.getAbsolutePath()+".match");
        }
      }
      try{
        if(!file.exists()){
          file.createNewFile();
        }
      }catch(IOException ex){
        JOptionPane.showMessageDialog(null,"Error creating file "+matchfile.getFileName(),"Error",JOptionPane.ERROR_MESSAGE);
        return;
      }
      // The file is set before writing, so even a failed write leaves it as the target for a later
      // plain Save.
      matchfile.setFile(file);
      boolean flag=false;
      try{
        flag = matchfile.writeToFile();
      }catch(IOException ex){
        JOptionPane.showMessageDialog(null,"Error saving to file "+matchfile.getFileName(),"Error",JOptionPane.ERROR_MESSAGE);
        return;
      }
      if(!flag){
        JOptionPane.showMessageDialog(null,"Error saving to file "+matchfile.getFileName(),"Error",JOptionPane.ERROR_MESSAGE);
      }else{
        this.setTitle("Match File Creator - "+matchfile.getFileName());
      }
      // The message prints whenever a file was approved, including when writeToFile returned
      // false.
      System.out.println("Match File Saved As "+matchfile.getFileName());
    }
  }

/**
 *   main method for the match file creator
 */
  public static void main(String[] args) {
    // Constructing the frame also shows it; the program then runs until exitprocedure calls
    // System.exit.
    new MatchFileCreator();
  }

}
