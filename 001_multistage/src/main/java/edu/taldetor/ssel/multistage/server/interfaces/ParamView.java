/*
 * Displays a parameters file in a Swing window, styling each line by kind, painting red bands
 * behind lines whose parameter carries an error and listing the error messages in a side pane,
 * with the message under the mouse drawn in bold. Loading sets paramsFile and parses it into
 * Parameters on the calling thread. A queued event-thread task then clears the panes, feeds each
 * line through displayParams into write, writeParam or writeError, and calls writeErrors to build
 * the count header. Check Errors reparses the edited text the same way, while Save and Run writes
 * the text back, reparses it, hands the result to the ServerGUI and closes. Painting, mouse
 * handling and display share the error rectangles, the message map, the general error list and the
 * header string, and clear must run before each redisplay so old entries do not linger.
 */
package edu.taldetor.ssel.multistage.server.interfaces;

import edu.taldetor.ssel.multistage.server.data.Parameters;
import edu.taldetor.ssel.multistage.server.util.InvalidParameterException;
import edu.taldetor.ssel.multistage.server.util.ParamHolder;
import static edu.taldetor.ssel.multistage.shared.network.MSConstants.newline;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Rectangle2D;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.StringReader;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import org.apache.log4j.Category;

/**
 * A frame whose components are rebuilt on each reset; it runs standalone through main, or attached
 * to a ServerGUI, which keeps the Save and Run path usable.
 */
public class ParamView extends javax.swing.JFrame {
    
    /** Creates a new instance of ParamView */
    public ParamView(){
        // Without a ServerGUI, reset leaves Save and Run disabled, and closing the window exits
        // the JVM.
        reset();
    }
    
    /** Creates a new instance of ParamView given a reference
     * to the main server GUI. This will allow us to update the server with
     * modifications to the parameter file.
    */
    public ParamView(ServerGUI ui){
        
        // ui must be set before reset, because reset reads it to decide whether Save and Run stays
        // enabled.
        this.ui = ui;
        reset();
    }
    
    
    /** completely reset and erase any prior information associated with
     * the ParamView interface
     */
    public void reset(){
        
        try{
            
            // The error state is replaced on the calling thread before the components are rebuilt,
            // so painting and mouse handling start with empty lists.
            errorLocations = new Vector();
            generalErrors = new Vector();
            errorMap = new Hashtable();
            numErrorsString = "";
            
            Runnable doUpdate = new Runnable(){
                
                public void run(){
                    
                    // The content pane is emptied first because initComponents adds fresh panels
                    // to it; without this, a second reset would stack a duplicate set of panels
                    // under the first.
                    getContentPane().removeAll();
                    
                    // configureParamPane must follow initComponents: it replaces the plain
                    // ParamText created there with the custom-painting one and installs it in
                    // GenScroller.
                    initComponents();
                    configureParamPane();
                    configureErrorPane();
                    
                    setJMenuBar(ParamMenu);
                    
                    // Save and Run passes the reloaded parameters to ui, so without a ServerGUI
                    // the button is disabled.
                    if(ui == null)
                        SaveRunButton.setEnabled(false);
                    
                    pack();
                    repaint();
                }
            };
            
            // On the event thread the rebuild runs directly, since invokeAndWait cannot be called
            // from that thread; from any other thread, invokeAndWait blocks the caller until the
            // rebuild is done.
            if(SwingUtilities.isEventDispatchThread()){
                
                getContentPane().removeAll();
                
                initComponents();
                configureParamPane();
                configureErrorPane();
                
                setJMenuBar(ParamMenu);
                
                if(ui == null)
                    SaveRunButton.setEnabled(false);
                
                pack();
                repaint();
            }
            else
                SwingUtilities.invokeAndWait(doUpdate);
        }
        
        catch(Exception e){
            log.error("Failed to reset the ParamView" + newline + e);
        }
    }
    
    
    /** clear the param and error text windows
     */
    private void clear(){
        
        try{
            
            // Unlike reset, this keeps the components and only empties the state and the text,
            // which is what each redisplay needs before it writes new lines and new error
            // rectangles.
            generalErrors = new Vector();
            errorLocations = new Vector();
            errorMap = new Hashtable();
            numErrorsString = "";
            
            Runnable doUpdate = new Runnable(){
                
                public void run(){
                    ParamText.setText("");
                    ErrorText.setText("");
                }
            };
            
            // Either way both panes are empty when clear returns, so the caller can start
            // appending at offset zero.
            if(SwingUtilities.isEventDispatchThread())
                doUpdate.run();
            else
                SwingUtilities.invokeAndWait(doUpdate);
        }
        
        catch(Exception e){
            log.error("Failed to clear the ParamView display" + newline + e);
        }
    }
    
    
    /** configure the paramText JTextPane with associated attribute styles
     */
    private void configureParamPane(){
        
        // doc is kept in a field so write and writeError can append to it and read its length.
        doc = new DefaultStyledDocument();
        
        // Painting order matters: a white background, then a red band across the full width for
        // each recorded error line, then a blue outline of the clicked line, and only then the
        // text through super.paint, so the text lands on top of the bands.
        ParamText = new JTextPane(doc){
            
            public void paint(Graphics g){
                
                Graphics2D g2d = (Graphics2D) g;
                
                int panelLength = getSize().width;
                int panelHeight = getSize().height;
                
                //paint the background in white
                java.awt.geom.Rectangle2D.Double background = 
                    new Rectangle2D.Double(0, 0, panelLength, panelHeight);
                
                g2d.setPaint(Color.white);
                g2d.draw(background);
                g2d.fill(background);
                
                
                //paint error lines
                for(int i=0; i<errorLocations.size(); i++){
                    
                    // Only the y and height of each stored rectangle are used; the band runs from
                    // x zero to the pane width, so a character-sized rectangle marks the whole
                    // line.
                    Rectangle rec = (Rectangle) errorLocations.get(i);
                    
                    g2d.setPaint(Color.red);
                    Rectangle2D.Double line = new Rectangle2D.Double(0,
                        rec.getY(), panelLength, rec.getHeight());
                    
                    g2d.draw(line);
                    g2d.fill(line);
                }
                
                //paint location of user clicks
                if(userClick != null){
                    
                    // userClick is null until the first click; the outline is drawn rather than
                    // filled, so it stays visible over a red band.
                    g2d.setPaint(Color.blue);
                    Rectangle2D.Double outline = new Rectangle2D.Double(
                        0, userClick.getY(), panelLength, userClick.getHeight());
                    
                    g2d.draw(outline);
                }
                
                super.paint(g);
            }
        };
        
        // These listeners belong to the new pane; the ones added in initComponents stay on the
        // pane this one replaces.
        ParamText.addMouseListener(new MouseAdapter() {
            
            public void mousePressed(MouseEvent evt) {
                ParamTextMousePressed(evt);
            }
        });
        
        ParamText.addMouseMotionListener(new MouseMotionAdapter() {
            
            public void mouseMoved(MouseEvent evt) {
                ParamTextMouseMoved(evt);
            }
        });
        
        // Without this, the pane would paint its own default background over the white fill and
        // red bands drawn in paint.
        ParamText.setOpaque(false);
        
        GenScroller.setViewportView(ParamText);
        
        StyleContext context = StyleContext.getDefaultStyleContext();
        // Each style below derives from the default style and is registered on ParamText under a
        // name; write looks styles up by that name, and writeParam passes the name from
        // ParamHolder.getStyle, so holders choose among these names.
        Style defaultStyle = context.getStyle(StyleContext.DEFAULT_STYLE);
        
        //configure error text to appear in bold white on a red background
        Style errorStyle = ParamText.addStyle("error", defaultStyle);
        
        StyleConstants.setForeground(errorStyle, Color.white);
        StyleConstants.setBackground(errorStyle, Color.red);
        StyleConstants.setBold(errorStyle, true);
        
        
        //add style for comments that appear in bold magenta color
        Style commentStyle = ParamText.addStyle("comment", defaultStyle);
        
        StyleConstants.setBold(commentStyle, true);
        StyleConstants.setForeground(commentStyle, Color.magenta);
        
        
        //add style for highlight important parameters that appear in bold
        Style importantStyle = ParamText.addStyle("important", defaultStyle);
        
        StyleConstants.setBold(importantStyle , true);
        
        
        //add style for highlighting game specific parameters that appear in blue
        Style gameSpecific = ParamText.addStyle("gameSpecific", defaultStyle);
        
        StyleConstants.setForeground(gameSpecific, Color.blue);
        
        
        //add style for parameters with unrecognized format
        Style unrecognized = ParamText.addStyle("unrecognized", defaultStyle);
        
        // A mid gray, used for lines whose trimmed text matches no key in the parameter map.
        StyleConstants.setForeground(unrecognized, new Color(137,137,137));
        
        
        //add style for regular text
        ParamText.addStyle("normal", defaultStyle);
    }
    
    
    /** configure the styles of text that appears in the error window
     */
    private void configureErrorPane(){
        
        
        // errorDoc is installed as ErrorText's document so displayErrorHeader and displayErrors
        // can append to it; ErrorText.setText empties this same document.
        errorDoc = new DefaultStyledDocument();
        ErrorText.setStyledDocument(errorDoc);
        
        StyleContext context = StyleContext.getDefaultStyleContext();
        Style defaultStyle = context.getStyle(StyleContext.DEFAULT_STYLE);
        
        
        //add style for headers in bold blue
        Style headerStyle = ErrorText.addStyle("header", defaultStyle);
        
        StyleConstants.setForeground(headerStyle, Color.blue);
        StyleConstants.setBold(headerStyle, true);
        
        
        //add style for error messages
        Style errorStyle = ErrorText.addStyle("error", defaultStyle);
        
        StyleConstants.setForeground(errorStyle, Color.red);
        
        
        //add style for the currently selected error message
        Style selectedStyle = ErrorText.addStyle("selected", errorStyle);
        
        // selected derives from the error style, so the highlighted message stays red and only
        // gains bold.
        StyleConstants.setBold(selectedStyle, true);
        
        
        //add style for titling error messages
        Style titleStyle = ErrorText.addStyle("title", defaultStyle);
        
        StyleConstants.setForeground(titleStyle, Color.black);
        StyleConstants.setBold(titleStyle, true);
        StyleConstants.setItalic(titleStyle, true);
        
        
        // The error pane is output only; its contents are rebuilt on every mouse move over
        // ParamText.
        ErrorText.setEditable(false);
    }
    
    /** This method is called from within the constructor to
     * initialize the form. */
    private void initComponents(){
        
        //set up layout for frame and titlebar
        
        java.awt.Dimension screen = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        // All components are created fresh on each reset, so listeners and contents of the
        // previous ones are dropped with them.
        ParamMenu = new javax.swing.JMenuBar();
        FileMenu = new javax.swing.JMenu();
        LoadFileMenuItem = new javax.swing.JMenuItem();
        ResetMenuItem = new javax.swing.JMenuItem();
        ExitMenuItem = new javax.swing.JMenuItem();
        TitlePanel = new javax.swing.JPanel();
        TitleLabel = new javax.swing.JLabel();
        SaveMenuItem = new javax.swing.JMenuItem();
        IDLabel = new javax.swing.JLabel();
        TextPanel = new javax.swing.JPanel();
        GenScroller = new javax.swing.JScrollPane();
        ParamText = new javax.swing.JTextPane();
        ErrorScroller = new javax.swing.JScrollPane();
        ErrorText = new javax.swing.JTextPane();
        SaveRunButton = new javax.swing.JButton();
        CheckButton = new javax.swing.JButton();
        
        FileMenu.setText("File");
        LoadFileMenuItem.setText("Load Parameters File");
        LoadFileMenuItem.addActionListener(new java.awt.event.ActionListener(){
            
            public void actionPerformed(java.awt.event.ActionEvent evt){
                
                LoadFileMenuItemActionPerformed(evt);
            }
        });
        
        FileMenu.add(LoadFileMenuItem);
        
        
        SaveMenuItem.setText("Save Parameters File");
        SaveMenuItem.addActionListener(new java.awt.event.ActionListener(){
            
            public void actionPerformed(java.awt.event.ActionEvent evt){
                
                SaveMenuItemActionPerformed(evt);
            }
        });
        FileMenu.add(SaveMenuItem);
        
        
        ResetMenuItem.setText("Reset");
        ResetMenuItem.addActionListener(new java.awt.event.ActionListener(){
            
            public void actionPerformed(java.awt.event.ActionEvent evt){
                
                ResetMenuItemActionPerformed(evt);
            }
        });
        FileMenu.add(ResetMenuItem);
        
        
        ExitMenuItem.setText("Exit");
        ExitMenuItem.addActionListener(new java.awt.event.ActionListener(){
            
            public void actionPerformed(java.awt.event.ActionEvent evt){
                
                ExitMenuItemActionPerformed(evt);
            }
        });
        FileMenu.add(ExitMenuItem);
        ParamMenu.add(FileMenu);
        // The content pane stacks the title bar above the text panel.
        getContentPane().setLayout(new javax.swing.BoxLayout(getContentPane(), javax.swing.BoxLayout.Y_AXIS));
        
        // Closing disposes the frame, and the window listener below also calls exitForm, which
        // exits the JVM when no ServerGUI is attached.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Parameter Viewer");
        setName("ParamView");
        addWindowListener(new java.awt.event.WindowAdapter(){
            
            public void windowClosing(java.awt.event.WindowEvent evt){
                
                exitForm(evt);
            }
        });
        
        TitlePanel.setLayout(new java.awt.BorderLayout());
        
        // The title bar is fixed at 36 pixels high; the 32000 maximum width lets it stretch to any
        // window width.
        TitlePanel.setMaximumSize(new java.awt.Dimension(32000,36));
        // Widths are fractions of the screen: on a 1920 by 1080 screen this is 1248 pixels, while
        // the two scrollers' 748 and 499 add up to 1247 after truncation.
        TitlePanel.setPreferredSize(new java.awt.Dimension((int)(screen.width*.65),36));
        TitleLabel.setFont(new java.awt.Font("Arial Black", java.awt.Font.PLAIN, 16));
        TitleLabel.setForeground(Color.black);
        
        TitleLabel.setText("Parameter File Editor");
        TitleLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        TitlePanel.add(TitleLabel, java.awt.BorderLayout.CENTER);
        
        JPanel ButtonPanel = new JPanel();
        
        
        CheckButton.setText("Check Errors");
        CheckButton.addActionListener(new java.awt.event.ActionListener(){
            
            public void actionPerformed(java.awt.event.ActionEvent evt){
                
                
                // Parsing runs on a new thread so the event thread stays free; checkParameters
                // hands its display work back to the event thread itself.
                final Runnable worker = new Runnable(){
                    
                    public void run(){
                        
                        try{
                            
                            checkParameters();
                        }
                        catch(InvalidParameterException e){
                            
                            // Text that cannot be parsed at all is reported in a dialog;
                            // parameters that parse but carry an error string are shown as red
                            // lines and messages instead.
                            JOptionPane.showMessageDialog(null, "Unreadable Parameters: " + e.getMessage(), "Invalid Parameters", JOptionPane.ERROR_MESSAGE);
                        }
                        catch(Exception e){
                            e.printStackTrace();
                            log.error("Failed to perform a check error operation on parameter"
                                + " file" + newline + e);
                        }
                    }
                };
                
                Thread workThread = new Thread(worker);
                workThread.start();
            }
        });
        
        ButtonPanel.add(CheckButton);
        
        SaveRunButton.setText("Save and Run");
        SaveRunButton.addActionListener(new java.awt.event.ActionListener(){
            
            public void actionPerformed(java.awt.event.ActionEvent evt){
                
                final Runnable worker = new Runnable(){
                    
                    public void run(){
                        
                        try{
                            
                            // saveParameterFile checks the text first and returns false if the
                            // user declines to save with errors or the write fails, and then
                            // nothing further happens.
                            final boolean saved = saveParameterFile();
                            
                            if(!saved)
                                return;
                            
                            // Reloading the file just written redisplays it and yields the
                            // Parameters handed to the ServerGUI; load returns null on a parse
                            // failure, in which case ui is not called but the window still closes.
                            final Parameters params = load(paramsFile);
                            
                            
                            if(params != null)
                                ui.loadParametersFile(paramsFile, params);
                            
                            
                            Runnable doUpdate = new Runnable(){
                                
                                public void run(){
                                    
                                    exitForm(null);
                                }
                            };
                            
                            // Closing is queued on the event thread only after the hand-off to the
                            // ServerGUI has returned.
                            SwingUtilities.invokeLater(doUpdate);
                        }
                        
                        catch(Exception e){
                            
                            log.error("Failed to perform a save and run operation on parameter"
                                + " file" + newline + e);
                        }
                    }
                };
                
                Thread workThread = new Thread(worker);
                workThread.start();
            }
        });
        
        ButtonPanel.add(SaveRunButton);
        
        TitlePanel.add(ButtonPanel, java.awt.BorderLayout.EAST);
        
        getContentPane().add(TitlePanel);
        
        
        TextPanel.setLayout(new javax.swing.BoxLayout(TextPanel, javax.swing.BoxLayout.X_AXIS));
        
        // The text panel defaults to 65 percent of screen width and 75 percent of screen height,
        // for example 1248 by 810 on a 1920 by 1080 screen, and may grow to 90 percent of screen
        // height.
        TextPanel.setMaximumSize(new java.awt.Dimension(32000, (int)(screen.height*.9)));
        TextPanel.setMinimumSize(new java.awt.Dimension((int)(screen.width*.65), (int)(screen.height*.75)));
        TextPanel.setPreferredSize(new java.awt.Dimension((int)(screen.width*.65), (int)(screen.height*.75)));
        
        GenScroller.setViewportBorder(new javax.swing.border.TitledBorder("Parameter File View"));
        GenScroller.setMaximumSize(new java.awt.Dimension(32000, (int)(screen.height*.9)));
        // The parameter view takes 39 percent and the error view 26 percent of screen width,
        // together the 65 percent given to the text panel.
        GenScroller.setMinimumSize(new java.awt.Dimension((int)(screen.width*.39), (int)(screen.height*.75)));
        GenScroller.setPreferredSize(new java.awt.Dimension((int)(screen.width*.39), (int)(screen.height*.75)));
        
        
        ParamText.setMinimumSize(new Dimension((int)(screen.width*.39), (int)(screen.height*.75)));
        ParamText.setPreferredSize(new java.awt.Dimension(6, 6));
        ParamText.addMouseListener(new MouseAdapter() {
            
            public void mousePressed(MouseEvent evt) {
                ParamTextMousePressed(evt);
            }
        });
        
        ParamText.addMouseMotionListener(new MouseMotionAdapter() {
            
            public void mouseMoved(MouseEvent evt) {
                ParamTextMouseMoved(evt);
            }
        });
        
        
        // This pane is replaced by configureParamPane, which runs next in reset and sets its own
        // pane as the viewport view.
        GenScroller.setViewportView(ParamText);
        
        
        TextPanel.add(GenScroller);
        
        
        ErrorScroller.setViewportBorder(new javax.swing.border.TitledBorder("Error Message"));
        ErrorScroller.setMaximumSize(new java.awt.Dimension(32000,(int)(screen.height*.9)));
        ErrorScroller.setMinimumSize(new java.awt.Dimension((int)(screen.width*.26),(int)(screen.height*.75)));
        ErrorScroller.setPreferredSize(new java.awt.Dimension((int)(screen.width*.26),(int)(screen.height*.75)));
        
        
        ErrorText.setPreferredSize(new java.awt.Dimension(6, 6));
        
        ErrorScroller.setViewportView(ErrorText);
        
        TextPanel.add(ErrorScroller);
        
        getContentPane().add(TextPanel);
        
        // This pack sizes the frame for the plain components; reset packs again after both panes
        // are configured.
        pack();
    }
    
    /**
     * Returns true when no line has been written in the error style since the last clear or reset;
     * it reflects the displayed text, not a fresh parse.
     */
    public boolean checkErrors(){
        
        if(errorLocations != null && errorLocations.size() > 0)
            return false;
        return true;
    }
    
    private void ResetMenuItemActionPerformed(java.awt.event.ActionEvent evt){
        
        reset();
    }
    
    private void ExitMenuItemActionPerformed(java.awt.event.ActionEvent evt){
        
        exitForm(null);
    }
    
    
    /**
     * Each error rectangle is widened to the full pane width, matching its red band, so hovering
     * anywhere on an error line selects its message.
     */
    private void ParamTextMouseMoved(MouseEvent evt){
        
        try{
            
            Point pt = evt.getPoint();
            boolean mouseOverError = false;
            
            for(int i=0; i<errorLocations.size(); i++){
                
                Rectangle rec = (Rectangle) errorLocations.get(i);
                Rectangle2D.Double bigRec = new Rectangle2D.Double(
                    0, rec.getY(), ParamText.getSize().width, rec.getHeight());
                
                
                // On a match the error pane is rebuilt with that line's message in bold; the loop
                // keeps going, so if bands overlap, the last match wins.
                if(bigRec.contains(pt.getX(), pt.getY())){
                    
                    mouseOverError = true;
                    displayErrorHeader();
                    // errorMap is keyed by the same rectangle stored in errorLocations, so the
                    // lookup returns the message writeError recorded for that line.
                    String error = (String) errorMap.get(rec);
                    displayErrors(error);
                }
            }
            
            
            //if we are not over an error, then
            //clear any previously HIGHLIGHTED errors
            
            if(!mouseOverError){
                
                // Any move off an error line rebuilds the pane with no message in bold, which
                // clears the previous highlight.
                displayErrorHeader();
                displayErrors(null);
            }
        }
        
        catch(Exception e){
            log.error("Failed to display error message on mouse movement" + newline + e);
        }
    }
    
    /** display the header information to the left of the ErrorText field
     */
    private void displayErrorHeader(){
        
        try{
            
            //clear error text
            ErrorText.setText("");
            // The header is numErrorsString, which stays blank until writeErrors has counted the
            // messages.
            errorDoc.insertString(errorDoc.getLength(), numErrorsString + "\n"
                ,ErrorText.getStyle("header"));
        }
        catch(Exception e){
            log.error("Failed to display the headers for the ErrorText window" + newline + e);
        }
    }
    
    
    private void displayErrors(String selected){
        
        try{
            
            //if there are no errors then return
            if(generalErrors == null)
                return;
            
            //display each error message once, the SELECTED error in bold
            Vector duplicates = new Vector();
            
            // Each distinct message is listed once, in generalErrors order, as a bold italic ERROR
            // title followed by the message; a message equal to selected uses the bold selected
            // style, and with selected null nothing matches, since equals(null) is false.
            for(int j=0; j<generalErrors.size(); j++){
                
                String genError = (String) generalErrors.get(j);
                
                if(!duplicates.contains(genError)){
                    
                    String style = "error";
                    
                    if(genError.equals(selected)){
                        
                        style = "selected";
                    }
                    
                    errorDoc.insertString(errorDoc.getLength(), "ERROR\n", ErrorText.getStyle("title"));
                    errorDoc.insertString(errorDoc.getLength(), genError + "\n", ErrorText.getStyle(style));
                    duplicates.add(genError);
                }
            }
        }
        
        catch(Exception e){
            log.error("Failed to display general error messages on ErrorText window" + newline + e);
        }
    }
    
    
    /** Record the line the user clicked on in the ParamText
     * JTextPane so that it can be outlined when painting.
     */
    private void ParamTextMousePressed(MouseEvent evt){
        
        try{
            
            Point pt = evt.getPoint();
            // viewToModel maps the click to the nearest document offset and modelToView maps that
            // offset back to its character rectangle, so the outline snaps to the text line even
            // when the click lands past the end of a line.
            userClick = ParamText.modelToView(ParamText.viewToModel(pt));
            // Repainting the frame repaints ParamText, whose paint draws the blue outline at the
            // new rectangle.
            repaint();
        }
        
        catch(Exception e){
            log.error("Failed to record the location of a user click in the "
                + "text window" + newline + e);
        }
    }
    
    
    public void writeErrors(){
        
        try{
            
            // Only distinct messages are counted: two identical messages plus one other give Found
            // 2 Errors, exactly one gives Found 1 Error, and none gives No Errors Found.
            Vector uniques = new Vector();
            
            for(int i=0; i<generalErrors.size(); i++){
                
                String error = (String) generalErrors.get(i);
                
                if(!uniques.contains(error))
                    uniques.add(error);
            }
            
            int numErrors = uniques.size();
            
            if(numErrors == 0)
                numErrorsString = "No Errors Found";
            
            else if(numErrors == 1)
                numErrorsString = "Found " + numErrors + " Error";
            
            else
                numErrorsString = "Found " + numErrors + " Errors";
            
            Runnable doUpdate = new Runnable(){
                
                public void run(){
                    
                    
                    displayErrorHeader();
                    displayErrors(null);
                }
            };
            
            // The pane update is queued on the event thread; when writeErrors is itself called
            // from a queued task, the header appears only after that task finishes.
            SwingUtilities.invokeLater(doUpdate);
        }
        
        catch(Exception e){
            log.error("Failed to write error information" + newline + e);
        }
    }
    
    
    private void displayFile(File inputFile,Hashtable paramMap){
        
        try{
            
            // The file is read a second time here for display; the Parameters object parsed it
            // separately.
            BufferedReader reader = new BufferedReader(new FileReader(inputFile));
            displayParams(reader, paramMap);
            reader.close();
        }
        
        catch(Exception e){
            log.error("Failed to display parameters from an input file" + newline + e);
        }
    }
    
    
    private void displayString(String text, Hashtable paramMap){
        
        try{
            
            // Used by Check Errors to redisplay the edited text rather than the file on disk.
            BufferedReader reader = new BufferedReader(new StringReader(text));
            displayParams(reader, paramMap);
        }
        
        catch(Exception e){
            log.error("Failed to display parameters from input text" + newline + e);
        }
    }
    
    
    private void displayParams(BufferedReader reader, Hashtable paramMap){
        
        try{
            
            String line = "";
            
            // Each input line yields one displayed line; the branches below are tried in order,
            // and the first that applies decides the style.
            while((line = reader.readLine()) != null){
                
                //check if this line represents a comment - if so then color it differently
                if(line.indexOf('#') >= 0){
                    
                    // A '#' anywhere on the line, not only at its start, makes the whole raw line
                    // a comment, before any trimming or lookup.
                    write(line + "\n", "comment");
                    continue;
                }
                
                
                //remove all white space between key value pairs on this line
                line = doubleTrim(line);
                
                // The trimmed whole line, key and value together, is the lookup key, so a line
                // matches only a holder whose map key is exactly that text.
                ParamHolder param = (ParamHolder) paramMap.get(line);
                
                // numOfMatches and exp.id lines are always written in bold, and this check comes
                // before the holder test, so a matched holder's style and error are not applied to
                // these two keys.
                if(line.startsWith("numOfMatches=")){
                    
                    write(line + "\n", "important");
                    continue;
                }
                
                else if(line.startsWith("exp.id=")){
                    
                    write(line + "\n", "important");
                    continue;
                }
                
                else if(param == null){
                    
                    // Lines with no matching holder are shown in gray, in their trimmed form.
                    write(line + "\n", "unrecognized");
                    continue;
                }
                
                else
                    writeParam(param);
            }
            
            // Errors are collected from every holder in the map, including holders that matched no
            // displayed line, so the message list can be longer than the number of red lines.
            writeGeneralErrors(paramMap);
            // Moving the caret to the start scrolls the view back to the top after appending.
            ParamText.setCaretPosition(0);
            repaint();
        }
        
        catch(Exception e){
            log.error("Failed to display parameter input file" + newline + e);
        }
    }
    
    
    /** remove any white space between key - value pairs
     */
    private String doubleTrim(String line){
        
        try{
            
            // The split is at the first '=', so ' a = b = c ' becomes 'a=b = c'.
            int idx = line.indexOf('=');
            String property = line.substring(0, idx);
            String value = line.substring(idx + 1);
            
            return property.trim() + "=" + value.trim();
        }
        
        catch(Exception e){
            // A line without '=' gives indexOf -1, substring throws, and the line comes back
            // untouched.
            return line;
        }
    }
    
    
    public void writeParam(ParamHolder paramHolder){
        
        try{
            
            //output this param
            String param = paramHolder.getParamString();
            String value = paramHolder.getParamValue();
            String error = paramHolder.getErrorString();
            String style = paramHolder.getStyle();
            
            // The line is rebuilt from the holder's key and value, so the display, and any later
            // save of ParamText, shows the holder's form rather than the raw line.
            String str = param + "=" + value;
            
            // A holder with an error string is drawn in the error style and recorded for hovering;
            // otherwise the holder's own style name is used.
            if(error == null)
                write(str + "\n", style);
            
            else
                writeError(str + "\n", error);
        }
        
        catch(Exception e){
            log.error("Failed to write parameter" + newline + e);
        }
    }
    
    
    private void write(String str, String style) throws Exception{
        
        doc.insertString(doc.getLength(), str, ParamText.getStyle(style));
    }
    
    
    private void writeError(String str, String error) throws Exception{
        
        // The rectangle is taken at the current end of the document, where this line is about to
        // start, so it must be read before insertString.
        Rectangle rec = ParamText.modelToView(doc.getLength());
        // errorLocations and errorMap are filled together and share the rectangle, which both the
        // painter and the hover code read.
        errorLocations.add(rec);
        errorMap.put(rec, error);
        doc.insertString(doc.getLength(), str, ParamText.getStyle("error"));
    }
    
    
    private void writeGeneralErrors(Hashtable paramMap){
        
        // Hashtable enumeration order is unspecified, so generalErrors, and hence the listing,
        // need not follow the file's line order.
        Enumeration en = paramMap.elements();
        
        while(en.hasMoreElements()){
            
            ParamHolder ph = (ParamHolder) en.nextElement();
            String error = ph.getErrorString();
            
            if(error != null)
                generalErrors.add(error);
        }
    }
    
    
    /** Close the viewer, exiting the application when it runs standalone */
    private void exitForm(java.awt.event.WindowEvent evt){
        
        // With a ServerGUI attached, only this frame is released; standalone, System.exit ends the
        // JVM with status 0, which also stops any running worker thread.
        dispose();
        setVisible(false);
        
        if(ui == null)
            System.exit(0);
    }
    
    public static void main(String[] args){
        
        // The constructor has already reset once; this second reset rebuilds the components again
        // before the frame is packed, centered and shown.
        ParamView pgui = new ParamView();
        pgui.reset();
        pgui.pack();
        pgui.centerOnScreen();
        pgui.setVisible(true);
    }
    
    public void centerOnScreen(){
        
        //Center the frame on the screen
        java.awt.Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        java.awt.Dimension window = getSize();
        // Example: a 1248 by 846 window on a 1920 by 1080 screen is placed at (336, 117); a window
        // larger than the screen gets a negative origin.
        int iCenterX = screen.width / 2;
        int iCenterY = screen.height / 2;
        setLocation(iCenterX - window.width / 2, iCenterY - window.height / 2);
    }
    
    
    /**
     * Returns null both when no ServerGUI is attached and when the file parses but contains
     * errors; in the error case the file is shown so it can be corrected and sent through Save and
     * Run.
     */
    public Parameters loadParamsFromServerGUI(File paramsFile)
    throws InvalidParameterException, Exception{
        
        try{
            
            if(ui == null)
                return null;
            
            this.paramsFile = paramsFile;
            // Passing false means the file is displayed only if it contains errors; an error-free
            // file is returned without opening the window.
            final Parameters params = processParameters(false);
            final ParamView pv = this;
            
            
            Runnable doUpdate = new Runnable(){
                
                public void run(){
                    
                    // Re-enables Save and Run, which reset disables if the frame was built before
                    // a ServerGUI was attached.
                    SaveRunButton.setEnabled(true);
                    
                    if(params.containsErrors()){
                        
                        JOptionPane.showMessageDialog(pv, "<html>"
                            + "<center>Errors were detected in the parameter file.<br>Please correct the errors then click the "
                            + "'Save and Run' button to load them into the Multistage Server", "Parameter Verification Failure",
                            JOptionPane.ERROR_MESSAGE);
                        
                        ParamText.updateUI();
                        repaint();
                    }
                }
            };
            
            SwingUtilities.invokeLater(doUpdate);
            
            // The ServerGUI receives only parameters without errors; otherwise it gets null and
            // the user corrects the file here.
            if(!params.containsErrors())
                return params;
            
            else
                return null;
        }
        
        catch(InvalidParameterException e){
            
            // Only the message is carried over to the new exception, while other failures are
            // wrapped together with their cause.
            throw new InvalidParameterException(e.getMessage());
        }
        
        catch(Exception e){
            
            throw new Exception(e);
        }
    }
    
    
    /**
     * Always displays the file; parse failures and other errors are reported in a dialog and null
     * is returned, so callers see null for any failure.
     */
    public Parameters load(File paramsFile){
        try{
            this.paramsFile = paramsFile;
            Parameters params = processParameters(true);
            return params;
        }
        catch(InvalidParameterException e){
            log.warn("Parameter File Unreadable: " + e.getMessage());
            JOptionPane.showMessageDialog(this, "Unreadable Parameter File: " + e.getMessage(),
                    "Invalid File", JOptionPane.ERROR_MESSAGE);
        }
        catch(Exception e){
            log.error("Error reading parameter file" + newline + e);
            JOptionPane.showMessageDialog(this, "Unknown error occured while reading the parameter file",
                    "Read Error", JOptionPane.ERROR_MESSAGE);
        }
        return null;
    }
    
    
    /**
     * Parsing happens on the calling thread and the Parameters are returned at once, while the
     * display is queued on the event thread and may not have run yet when the caller receives
     * them.
     */
    private Parameters processParameters(boolean displayOK)
    throws InvalidParameterException, Exception{
        
        // With no file there is nothing to parse or display, so null is returned.
        if(paramsFile == null)
            return null;
        
        final Parameters params = new Parameters(paramsFile);
        final boolean dok = displayOK;
        
        Runnable doUpdate = new Runnable(){
            
            public void run(){
                
                if(params.containsErrors() || dok){
                    
                    // clear must come first so rectangles and messages from the previous display
                    // do not stay in the shared lists.
                    clear();
                    displayFile(paramsFile, params.getParamMap());
                    writeErrors();
                    // updateUI reinstalls the pane's look-and-feel delegate before the window is
                    // packed, centered and shown.
                    ParamText.updateUI();
                    pack();
                    centerOnScreen();
                    setVisible(true);
                }
            }
        };
        
        SwingUtilities.invokeLater(doUpdate);
        return params;
    }
    
    
    private Parameters checkParameters()
    throws InvalidParameterException, Exception{
        
        try{
            
            Runnable doUpdate = new Runnable(){
                
                public void run(){
                    
                    // Editing is locked while the text is parsed and redisplayed.
                    ParamText.setEditable(false);
                }
            };
            
            SwingUtilities.invokeLater(doUpdate);
            
            String text = ParamText.getText();
            
            // getBytes encodes the text with the platform default charset.
            byte[] byteArray = text.getBytes();
            ByteArrayInputStream stream = new ByteArrayInputStream(byteArray);
            
            final Parameters params = new Parameters(stream);
            
            // The text is captured before the queued update calls clear, which empties ParamText;
            // the redisplay then rebuilds the pane from this copy.
            final String text2 = text;
            
            Runnable update = new Runnable(){
                
                public void run(){
                    
                    clear();
                    displayString(text2, params.getParamMap());
                    writeErrors();
                    ParamText.updateUI();
                    pack();
                    setVisible(true);
                    // Editing is re-enabled only after the redisplay, so the user cannot type into
                    // the pane while it is being rewritten.
                    ParamText.setEditable(true);
                }
            };
            
            SwingUtilities.invokeLater(update);
            return params;
        }
        
        catch(InvalidParameterException e){
            
            // On a parse failure no redisplay is queued, so editing is restored here before the
            // exception is passed on.
            ParamText.setEditable(true);
            throw new InvalidParameterException(e.getMessage());
        }
        
        catch (Exception e){
            
            ParamText.setEditable(true);
            throw new Exception(e);
        }
    }
    
    
    /**
     * Writes the current ParamText text, not the file as loaded, over targetFile; when check is
     * true verifySave runs first, and any failure, including the user declining, gives false.
     */
    private boolean saveParameterFile(File targetFile, boolean check){
        
        try{
            
            if(targetFile == null)
                return false;
            
            final String fileName = targetFile.getAbsolutePath();
            final String shortName = targetFile.getName();
            
            //optionally check the parameters for errors before saving
            if(check){
                
                // verifySave reparses the current text and asks the user before text with errors
                // is saved.
                if(!verifySave())
                    return false;
            }
            
            //now go ahead with the save
            FileWriter writer = new FileWriter(fileName);
            // FileWriter encodes with the platform default charset.
            writer.write(ParamText.getText());
            writer.close();
            return true;
        }
        
        catch(Exception e){
            log.error("Failed to save the parameters file to given location"
                + newline + e);
            return false;
        }
    }
    
    
    private boolean saveParameterFile(){
        
        // Without a loaded file there is no target, so Save and Run does nothing.
        if(paramsFile == null)
            return false;
        
        // Overwrites the file that was loaded, checking the text first.
        return saveParameterFile(paramsFile, true);
    }
    
    
    private void LoadFileMenuItemActionPerformed(ActionEvent evt){
        
        // Runs on a new thread so that the parse inside load stays off the event thread.
        Runnable worker = new Runnable(){
            
            public void run(){
                
                try{
                    
                    JFileChooser chooser = getFileChooser();
                    
                    File paramsFile = null;
                    chooser.setDialogTitle("Load Parameters File");
                    int returnVal = chooser.showOpenDialog(null);
                    
                    // Cancelling or closing the chooser leaves paramsFile null, and nothing is
                    // loaded.
                    if(returnVal == JFileChooser.APPROVE_OPTION)
                        paramsFile = chooser.getSelectedFile();
                    
                    if(paramsFile != null)
                        load(paramsFile);
                }
                catch(Exception e){
                    log.error("Failed to load a parameter file in ParamView interface"
                        + newline + e);
                }
            }
        };
        
        Thread workThread = new Thread(worker);
        workThread.start();
    }
    
    
    private void SaveMenuItemActionPerformed(java.awt.event.ActionEvent evt){
        
        final ParamView pv = this;
        
        Runnable worker = new Runnable(){
            
            public void run(){
                
                try{
                    
                    //first verify that there are no parameters file errors
                    if(!verifySave())
                        return;
                    
                    // The check runs before the chooser, so a user who declines to save with
                    // errors never sees the chooser.
                    JFileChooser chooser = getFileChooser();
                    chooser.setDialogTitle("Save Parameter File");
                    chooser.setApproveButtonText("Save");
                    // showOpenDialog with the approve button relabelled Save serves as the save
                    // dialog.
                    int returnVal = chooser.showOpenDialog(null);
                    
                    
                    // The check is skipped here because verifySave already ran; a write failure
                    // returns false and is only logged, so no message appears.
                    if(returnVal == JFileChooser.APPROVE_OPTION && 
                        saveParameterFile(chooser.getSelectedFile(), false)){
                        
                        String shortName = chooser.getSelectedFile().getName();
                        
                        JOptionPane.showMessageDialog(pv, "Parameters successfully "
                            + "saved to " + shortName);
                    }
                }
                
                catch(Exception e){
                    
                    // Reached when verifySave or the chooser throws; a declined save returns
                    // quietly above.
                    JOptionPane.showMessageDialog(pv, "Failed to save the parameter "
                        + "file!", "File Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        };
        
        Thread workThread = new Thread(worker);
        workThread.start();
    }
    
    
    /**
     * Returns false unless the user answers Yes to a warning. Parse failures and
     * files with errors both lead to that warning. Any other failure becomes a plain Exception
     * without the cause.
     */
    private boolean verifySave()
    throws Exception{
        
        try{
            
            //first verify that there are no parameters file errors
            Parameters params = checkParameters();
            
            // checkParameters also queues a redisplay of the text, so a save refreshes the view as
            // a side effect.
            if(params == null || params.containsErrors()){
                
                int n = JOptionPane.showConfirmDialog(this, "This parameter file "
                    + "contains errors. Continue?", "Errors Found",JOptionPane.YES_NO_OPTION);
                
                if(n != JOptionPane.YES_OPTION)
                    return false;
            }
        }
        
        catch(InvalidParameterException e){
            
            int n = JOptionPane.showConfirmDialog(this, "This parameter file "
                + "contains errors. Continue?", "Errors Found",JOptionPane.YES_NO_OPTION);
            
            if(n != JOptionPane.YES_OPTION)
                return false;
        }
        
        catch(Exception e){
            
            throw new Exception();
        }
        
        return true;
    }
    
    
    /** Every time a File Chooser is used to save or load a parameter
     * file, the "parameters_home" property from mult-server.properties,
     * if found on the classpath, is used as the starting directory.
     */
    private JFileChooser getFileChooser(){
        
        try{
            
            String resource = "mult-server.properties";
            // The properties file is looked up through the system class loader.
            URL multiConfig = ClassLoader.getSystemResource(resource);
            
            JFileChooser chooser = null;
            String path = null;
            
            if(multiConfig != null){
                
                Properties props = new Properties();
                props.load(multiConfig.openStream());
                path = props.getProperty("parameters_home");
            }
            
            // A missing resource, a missing key or an empty value all fall back to the chooser's
            // default directory.
            if(path != null && path.length() > 0)
                chooser = new JFileChooser(path);
            
            else
                chooser = new JFileChooser();
            
            return chooser;
        }
        
        catch(Exception e){
            
            log.error("Failed to load a path-specific file chooser - returning a "
                + "default file chooser" + newline + e);
            // Any failure while reading the properties still yields a usable chooser.
            return new JFileChooser();
        }
    }
    
    public void setServerGUI(ServerGUI ui){
        
        // Setting ui does not change SaveRunButton, whose state is decided at reset and by
        // loadParamsFromServerGUI; it does decide whether exitForm ends the JVM.
        this.ui = ui;
    }
    
    public ServerGUI getServerGUI(){
        
        return ui;
    }
    
    //log when the viewer is garbage collected
    public void finalize(){
        
        // This runs only if and when the collector finalizes the frame, so the message may never
        // appear.
        log.info("The parameter viewer has been shut down and freed from memory");
    }
    
    
    private JLabel TitleLabel;
    private JButton SaveRunButton;
    private JButton CheckButton;
    private JLabel IDLabel;
    /**
     * Replaced by the custom-painting pane in configureParamPane, so after reset it refers to that
     * pane.
     */
    private JTextPane ParamText;
    private JTextPane ErrorText;
    private JScrollPane ErrorScroller;
    private JScrollPane GenScroller;
    private JPanel TextPanel;
    private JPanel TitlePanel;
    private JMenuBar ParamMenu;
    private JMenuItem ExitMenuItem;
    private JMenuItem LoadFileMenuItem;
    private JMenuItem SaveMenuItem;
    private JMenuItem ResetMenuItem;
    private JMenu FileMenu;
    
    /**
     * Document of ParamText; all parameter lines are appended here.
     */
    DefaultStyledDocument doc;
    DefaultStyledDocument errorDoc;
    private Hashtable paramHolders;
    /**
     * Rectangles of error lines in ParamText coordinates, in the order written; each one is also a
     * key in errorMap.
     */
    private Vector errorLocations;
    /**
     * Error strings from all holders of the last parse, possibly repeated; duplicates are dropped
     * only when counted and shown.
     */
    private Vector generalErrors;
    /**
     * Maps each error rectangle to the message of the holder written on that line.
     */
    private Hashtable errorMap;
    /**
     * Rectangle of the last clicked character; clear and reset leave it in place.
     */
    private java.awt.Rectangle userClick;
    /**
     * Header text for the error pane, set by writeErrors and blanked by clear and reset.
     */
    private String numErrorsString;
    
    /**
     * The file last loaded, which Save and Run overwrites and then reloads.
     */
    private File paramsFile;
    /**
     * Null when standalone; decides whether Save and Run is usable and whether closing exits the
     * JVM.
     */
    private ServerGUI ui;
    
    //log4j appender category for this class
    private static Category log = Category.getInstance(ParamView.class);
}
