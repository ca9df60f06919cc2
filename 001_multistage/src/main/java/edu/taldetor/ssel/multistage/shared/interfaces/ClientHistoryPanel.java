/*
 * Shows a client's per-round history from ClientData as a Swing panel, in one of two views. In the
 * card view each match gets its own tab. In the full view, consecutive matches that share the same
 * column titles are stacked into one table, with one tab per such set. rebuild and rebuildAndWait
 * store the data and then rebuild the chosen view on the event dispatch thread. Each table is a
 * scroll pane whose column header holds a copy of the rows and whose body repeats the headers
 * blanked out, so both GridBag layouts compute matching column widths. initLayout replaces the
 * shared gridbag and constraint fields for each panel, so a panel must be filled right after its
 * own initLayout call.
 */
package edu.taldetor.ssel.multistage.shared.interfaces;

import edu.taldetor.ssel.multistage.shared.data.ClientData;
import edu.taldetor.ssel.multistage.shared.network.MSConstants;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.log4j.Category;

public class ClientHistoryPanel extends JPanel {
    private JPanel LabelPanel;
    private JLabel TitleLabel;
    /**
     * Tab pane holding one tab per match; in the card view it sits under the title area in place
     * of FullPanel.
     */
    private JTabbedPane CardPanel;
    /**
     * Container for the full view; rebuild swaps it in for CardPanel when collapseMatches is true.
     */
    private JPanel FullPanel;

    /**
     * Selects the view: true builds the full view, false builds one card per match.
     */
    private boolean collapseMatches;
    private String matchStr, matchTotalStr, totalStr, practiceMatchStr, normalMatchStr;
    /**
     * Card view only: -1 shows every round; a value n from 0 up to the round count shows just the
     * last n rounds (0 shows none); larger values show all.
     */
    private int historyNumber;
    private boolean showTotalPayoff;
    private boolean viewSwitchable;
    /**
     * Recreated by initLayout for each table panel: normal cells share width, the end-row cell
     * closes a row, and the filler soaks up vertical slack.
     */
    private GridBagConstraints normalConstraints, endRowConstraints, fillerConstraints;
    /**
     * Layout of the panel most recently passed to initLayout; every setConstraints call goes
     * through it, so it must match the panel being filled.
     */
    private GridBagLayout gridbag;
    private String name;
    /**
     * Last data handed to rebuild or to the constructor; the view-switch buttons rebuild from it.
     */
    private ClientData cdata;

    /**
     * Builds only the title area, with no data; historyNumber, viewSwitchable and showTotalPayoff
     * keep their Java defaults (0, false, false).
     */
    public ClientHistoryPanel (String name) {
        this.name = name;
        collapseMatches = false;

        init();
        setTitle(name);

        // Use English by default
        matchStr = "Match";
        totalStr = "Total Payoff";
        matchTotalStr = "Total Payoff this Match";
        normalMatchStr = "Normal Match";
        practiceMatchStr = "Practice Match";
    }


    public ClientHistoryPanel(ClientData cdata, String name) {

        // Fixed preferred size so the panel has a usable extent before any rows exist.
        setPreferredSize(new Dimension(330,220));

        this.cdata = cdata;
        this.name = name;
        collapseMatches = false;
        historyNumber = -1;
        viewSwitchable = true;
        showTotalPayoff = true;

        init();
        setTitle(name);
        // Only schedules the build on the event dispatch thread, so the table itself appears
        // later.
        rebuild(cdata);

        // Use English by default
        matchStr = "Match";
        totalStr = "Total Payoff";
        matchTotalStr = "Total Payoff this Match";
        normalMatchStr = "Normal Match";
        practiceMatchStr = "Practice Match";
    }

    /**
     * Stacks the title row and the tab pane vertically; FullPanel is created here but is added
     * only by rebuild.
     */
    private void init () {
        TitleLabel = new JLabel();
        LabelPanel = new JPanel();

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        TitleLabel.setText("Client History");
        TitleLabel.setForeground(Color.black);
        TitleLabel.setFont(new Font("Arial Black", Font.PLAIN, 15));
        LabelPanel.add(TitleLabel);

        add(LabelPanel);

        CardPanel = new JTabbedPane();
        add(CardPanel);

        FullPanel = new JPanel();
    }


    /**
     * Switches to the full view and rebuilds at once from the stored data.
     */
    public void collapseMatches () {
        collapseMatches = true;
        rebuild(cdata);
    }

    public void expandMatches () {
        collapseMatches = false;
        rebuild(cdata);
    }

    /**
     * Sets the view flag only; the change appears at the next rebuild.
     */
    public void setCollapseMatches (boolean collapseMatches) {
        this.collapseMatches = collapseMatches;
    }


    /**
     * Builds the title area and tab pane like init, with a different title font, but creates no
     * FullPanel.
     */
    private void initComponents() {
        LabelPanel = new JPanel();
        TitleLabel = new JLabel();
        CardPanel = new JTabbedPane();

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        TitleLabel.setText("Client History");
        TitleLabel.setForeground(new Color(0, 0, 0));
        TitleLabel.setFont(new Font("Book Antiqua", Font.BOLD, 14));
        LabelPanel.add(TitleLabel);

        add(LabelPanel);
        add(CardPanel);

    }


    /**
     * Fills FullPanel with the total-payoff bar followed by one scroll table per set of matches
     * from getSetInfo. Within a set, rows from all its matches run back to back.
     */
    private void createFullMatchPanel () {

        LabelPanel.setPreferredSize(new java.awt.Dimension(450, 35));
        LabelPanel.setMaximumSize(new java.awt.Dimension(20000, 35));

        FullPanel.setLayout(new BoxLayout(FullPanel, BoxLayout.Y_AXIS));

        JPanel titlePanel = new JPanel();
        buildTotalTitlePanel(titlePanel);
        FullPanel.add(titlePanel);

        JTabbedPane setPanel = new JTabbedPane();
        JScrollPane singleSetScroller = new JScrollPane();

        int[][] setInfo;
        // null only when no data is stored; the method then returns with just the title bar added.
        setInfo = getSetInfo();

        if (setInfo == null) {
            return;
        }

        for ( int i =0 ; i< setInfo.length ; i++ ){
            int firstMatch = setInfo[i][0];
            int lastMatch = setInfo[i][1];

            JScrollPane scroller = new JScrollPane();
            scroller.setPreferredSize(new java.awt.Dimension(300, 200));
            scroller.setMinimumSize(new java.awt.Dimension(300, 200));

            JLabel[] columnHeaders = null;

            // The header panel receives the real headers and every row, so its column widths equal
            // the body's; the viewport height set below then clips it to the header row.
            JPanel headPanel = new JPanel();
            scroller.setColumnHeaderView(headPanel);

            initLayout(headPanel);
            for (int match = firstMatch; match < lastMatch; match++) {
                if(match == firstMatch){
                    // Headers come from the set's first match only, since every match in a set has
                    // the same titles.
                    columnHeaders = buildMatchHeaders(match, headPanel, false, null);
                }
                buildMatchHistory(match, headPanel, 0);
            }
            // Height of the tallest header label, so only the header row of headPanel is visible.
            JViewport headerView = scroller.getColumnHeader();
            headerView.setPreferredSize(new Dimension(300, getLargestHeight(columnHeaders)));

            // Running count of rows already added in this set; it offsets the row shading so
            // stripes continue across match boundaries.
            int maxRounds = 0;
            JPanel infoPanel = new JPanel();
            scroller.setViewportView(infoPanel);
            initLayout(infoPanel);

            for (int match = firstMatch; match < lastMatch; match++) {
                if(match == firstMatch){
                    // Hidden copy of the headers in the body, sized to the visible header widths,
                    // so both grids keep aligned columns.
                    buildMatchHeaders(match, infoPanel, true, columnHeaders);
                }
                maxRounds += buildMatchHistory(match, infoPanel, maxRounds);
            }
            
            // The filler takes all extra vertical space (weighty 1), keeping rows packed at the
            // top.
            JPanel filler = new JPanel();
            gridbag.setConstraints(filler, fillerConstraints);
            infoPanel.add(filler);

            // Scrolls to the bottom so the most recent rounds are in view.
            scroller.getVerticalScrollBar().setMaximum(infoPanel.getPreferredSize().height);
            scroller.getVerticalScrollBar().setValue(infoPanel.getPreferredSize().height);
            
            // With two or more sets each gets a "Set n" tab; with one, its scroller is added
            // directly. If there are no sets, an empty scroller is added.
            if( setInfo.length > 1){
                setPanel.add("Set "+(i+1) ,scroller);
            } else{
                singleSetScroller = scroller;
            }
        }
        if( setInfo.length > 1){
            FullPanel.add(setPanel);
            // Selects the last set, which holds the newest matches.
            setPanel.setSelectedIndex(setPanel.getComponentCount()-1);
        } else{
            FullPanel.add(singleSetScroller);
        }
    }

    /**
     * Splits matches into runs of consecutive matches with identical title lists and returns
     * {first, lastExclusive} per run. For example, with titles A,A,B over 3 matches, starts are
     * [0,2], ends [2,3], giving {{0,2},{2,3}}. Returns null when no data is stored.
     */
    private int[][] getSetInfo(){
        if( cdata == null ){
            return (int[][]) null;
        }
        
        int numMatches = cdata.getNumMatches();
        int numSets = 0;

        Vector prevTitles = new Vector();
        Vector firstMatches = new Vector();
        Vector lastMatches = new Vector();

        // Marks the first set start, which has no earlier set to close.
        boolean firstMatch=true;

        for (int i = 0; i < numMatches; i++) {
            Vector columns = cdata.getColumnData(i);
            Vector titles = getTitles(columns);
            // Vector.equals compares titles element by element in order. prevTitles starts empty,
            // so a set opens at any match whose title list differs from that of the match before
            // it.
            if(!titles.equals(prevTitles)){
                firstMatches.add(new Integer(i));
                if( !firstMatch )
                    lastMatches.add(new Integer(i));
                firstMatch = false;
                numSets++;
            }
            prevTitles = titles;
        }

        // The final set always ends at numMatches; with no set starts this lone entry goes unused
        // and an empty array is returned.
        lastMatches.add(new Integer(numMatches));

        int[][] setInfo = new int[numSets][2];

        for (int i=0 ; i<setInfo.length ; i++){
            setInfo[i][0] = ((Integer) firstMatches.get(i)).intValue();
            setInfo[i][1] = ((Integer) lastMatches.get(i)).intValue();
        }
        return setInfo;
    }
    
    /**
     * Adds a "Match" header cell followed by the column headers, and returns all the labels with
     * the match label first. With blankOut, the labels are drawn in their background colour at
     * height 2, with widths taken from clabels so the hidden row matches the visible one.
     */
    private JLabel[] buildMatchHeaders (int match, JPanel panel, boolean blankOut, JLabel[] clabels) {

        Vector columns = cdata.getColumnData(match);

        JLabel matchNum = new JLabel(matchStr);

        Color foreground = Color.blue;

        if (blankOut) {
            foreground = matchNum.getBackground();
            matchNum.setMaximumSize(new Dimension(32000, 2));
            if (clabels != null) {
                matchNum.setPreferredSize(new Dimension(clabels[0].getPreferredSize().width, 2));
            }
        }

        matchNum.setForeground(foreground);
        matchNum.setHorizontalAlignment(SwingConstants.CENTER);

        // With no data columns, the match cell must end the row itself.
        if (columns == null || columns.size() < 1) {
            gridbag.setConstraints(matchNum, endRowConstraints);
        } else {
            gridbag.setConstraints(matchNum, normalConstraints);
        }

        panel.add(matchNum);

        // clabels[0] is the match label from the visible pass, so the remaining entries line up
        // with buildHeaders' column index.
        JLabel[] nonMatchLabels = clabels;
        if (clabels != null && clabels.length > 1) {
            nonMatchLabels = new JLabel[clabels.length - 1];
            for (int i=0 ; i<nonMatchLabels.length ; i++)
                nonMatchLabels[i] = clabels[i+1];
        }

        JLabel[] temp = buildHeaders (match, panel, blankOut, nonMatchLabels);

        JLabel[] allLabels = new JLabel[temp.length + 1];
        allLabels[0] = matchNum;
        for (int i=0 ; i<temp.length ; i++)
            allLabels[i+1] = temp[i];

        return allLabels;
    }

    /**
     * Adds one row per round of the match: a 1-based match-number cell and then one cell per
     * column. Returns the round count so the caller can advance its row offset. Shading follows
     * the parity of round plus maxRounds. For example, after a 3-round match, maxRounds is 3, so
     * round 0 gets the darker 204 shade and the stripes continue from the previous match.
     */
    private int buildMatchHistory(int match, JPanel panel, int maxRounds) {

        Vector columns = cdata.getColumnData(match);
        int numRounds = cdata.getNumRounds(match);
        int firstRound = 0;

        for (int i = firstRound; i < numRounds; i++) {

            Color backColor;
            
            if ( (i%2 == 0 && maxRounds%2 == 0) || (i%2 == 1 && maxRounds%2 == 1) )
                backColor = new Color(220, 220, 220);
            else
                backColor = new Color(204, 204, 204);

            JPanel mNumPanel = new JPanel();
            JLabel mNum = new JLabel(""+(match+1));
            mNum.setForeground(Color.black);
            mNum.setHorizontalAlignment(SwingConstants.CENTER);
            mNumPanel.setBackground(backColor);
            mNumPanel.add(mNum);

            if (columns == null || columns.size() < 1) {
                gridbag.setConstraints(mNumPanel, endRowConstraints);
            } else {
                gridbag.setConstraints(mNumPanel, normalConstraints);
            }
            panel.add(mNumPanel);

            if ( columns != null && columns.size() > 0 ) {
                for (int k= 0; k < columns.size(); k++) {
                    Hashtable column = (Hashtable)columns.get(k);
                    Color foreColor = (Color)column.get("color");

                    JPanel columnPanel = new JPanel();
                    JLabel columnLabel = new JLabel();

                    // A column maps "title", "color", and Integer round indexes to cell text; a
                    // round with no entry shows a blank cell.
                    String data = (String)column.get(new Integer(i));
                    if (data == null)
                        data = "";
                    columnLabel.setText(data);
                    columnLabel.setForeground(foreColor);
                    columnLabel.setHorizontalAlignment(SwingConstants.CENTER);
                    columnPanel.add(columnLabel);
                    columnPanel.setBackground(backColor);

                    // The last column closes the grid row with REMAINDER so the next round starts
                    // a new row.
                    if ( k == columns.size()-1) {
                        gridbag.setConstraints(columnPanel, endRowConstraints);
                    } else {
                        gridbag.setConstraints(columnPanel, normalConstraints);
                    }

                    panel.add(columnPanel);
                }
            }
        }
        return numRounds;
    }

    /**
     * The payoff panel is always built, but it is added on the west side only when showTotalPayoff
     * is set; the view-switch button always sits on the east side.
     */
    private void buildTotalTitlePanel (JPanel titlePanel) {

        titlePanel.setLayout(new BorderLayout());

        titlePanel.setPreferredSize( new java.awt.Dimension( 450, 40 ) );
        titlePanel.setMaximumSize( new java.awt.Dimension( 20000, 40 ) );

        JPanel payoffPanel = new JPanel();
        buildTotalPayoffPanel(payoffPanel);
        if (showTotalPayoff)
            titlePanel.add(payoffPanel, BorderLayout.WEST);

        JButton tabButton = new JButton();
        buildTabbedSwitchButton(tabButton);
        titlePanel.add(tabButton, BorderLayout.EAST);
    }

    /**
     * Switches back to the card view by rebuilding from the stored data; the button is greyed out
     * when viewSwitchable is false.
     */
    private void buildTabbedSwitchButton (JButton tabButton) {

        tabButton.setText("Switch to Tabbed View");

        tabButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                expandMatches();
            }
        });

        if (!viewSwitchable)
            tabButton.setEnabled(false);

        tabButton.setHorizontalAlignment(SwingConstants.RIGHT);
    }

    /**
     * Shows the session total in points and in exchanged currency, or "0.0" with no data.
     */
    private void buildTotalPayoffPanel (JPanel payoffPanel) {

        payoffPanel.setLayout(new BoxLayout(payoffPanel, BoxLayout.X_AXIS));

        JLabel matchPayoff = new JLabel();
        matchPayoff.setForeground(Color.red);

        JLabel payoffTitle = new JLabel(totalStr+": ");
        payoffTitle.setForeground(Color.black);
        payoffTitle.setFont(new java.awt.Font("Book Antiqua", Font.BOLD, 16));
        payoffPanel.add(payoffTitle);

        if ( cdata == null ) {
            matchPayoff.setText("0.0");
        } else {
            // The points format shows up to two decimals and drops trailing zeros, while the
            // currency format forces two. For example, 12.5 and 3.5 display as "12.5 ($3.50)".
            NumberFormat numFormatter = new DecimalFormat("#########.##");
            NumberFormat currencyFormatter = new DecimalFormat("########.##");
            currencyFormatter.setMinimumFractionDigits(2);
            matchPayoff.setText(""+ numFormatter.format(cdata.getTotalPayoff()) + " ($" + currencyFormatter.format( cdata.getTotalPayoffExchanged()) + ")");
        }
        matchPayoff.setFont(new java.awt.Font("Book Antiqua", Font.BOLD, 18));
        payoffPanel.add(matchPayoff);
    }

    /**
     * Adds one tab, labelled matchStr plus the 1-based match number, holding the match title area
     * and a scroll table built with the same hidden-header technique as the full view, but without
     * a match-number column.
     */
    private void createMatchCard(int match) {

        LabelPanel.setPreferredSize(new Dimension(450,35));
        LabelPanel.setMaximumSize(new Dimension(20000,35));

        JPanel ComponentsPanel = new JPanel();
        ComponentsPanel.setLayout(new BoxLayout(ComponentsPanel, BoxLayout.Y_AXIS));

        JPanel titlePanel = new JPanel();
        buildMatchTitlePanel(match, titlePanel);
        ComponentsPanel.add(titlePanel);

        JScrollPane scroller = new javax.swing.JScrollPane();
        scroller.setPreferredSize(new java.awt.Dimension(300, 200));
        scroller.setMinimumSize(new java.awt.Dimension(300, 200));

        JPanel headPanel = new JPanel();
        initLayout(headPanel);

        // The visible headers and all rows go into the header panel so its columns size like the
        // body's; the returned labels supply both the clip height and the widths for the blanked
        // copy.
        JLabel[] columnLabels = buildHeaders(match, headPanel, false, null);
        buildHistory(match, headPanel);

        scroller.setColumnHeaderView(headPanel);

        JViewport headerView = scroller.getColumnHeader();
        headerView.setPreferredSize(new Dimension(300, getLargestHeight(columnLabels)));

        JPanel infoPanel = new JPanel();
        initLayout(infoPanel);

        buildHeaders(match, infoPanel, true, columnLabels);
        buildHistory(match, infoPanel);

        scroller.setViewportView(infoPanel);

        JPanel filler = new JPanel();
        gridbag.setConstraints(filler, fillerConstraints);
        infoPanel.add(filler);

        // Starts scrolled to the bottom, on the newest rounds.
        scroller.getVerticalScrollBar().setMaximum(infoPanel.getPreferredSize().height);
        scroller.getVerticalScrollBar().setValue(infoPanel.getPreferredSize().height);

        ComponentsPanel.add(scroller);

        CardPanel.add(matchStr + " " + (match+1), ComponentsPanel);
    }

    /**
     * Returns the tallest preferred label height, or 0 for an empty array.
     */
    private int getLargestHeight (JLabel[] columnLabels) {
        int largestHeight = 0;

        for (int i=0 ; i<columnLabels.length ; i++) {
            int height = columnLabels[i].getPreferredSize().height;
            if (height > largestHeight)
                largestHeight = height;
        }

        return largestHeight;
    }

    /**
     * Gives the panel a fresh GridBagLayout and fresh constraints, replacing the shared fields, so
     * any earlier panel can no longer be given constraints through them.
     */
    private void initLayout(JPanel panel) {
        gridbag = new GridBagLayout();
        panel.setLayout(gridbag);
        normalConstraints = new GridBagConstraints();
        endRowConstraints = new GridBagConstraints();
        fillerConstraints = new GridBagConstraints();

        normalConstraints.fill = GridBagConstraints.BOTH;
        normalConstraints.weightx = 1.0;
        normalConstraints.ipadx = 10;

        fillerConstraints.fill = GridBagConstraints.BOTH;
        fillerConstraints.weighty = 1.0;

        endRowConstraints.fill = GridBagConstraints.BOTH;
        endRowConstraints.gridwidth = GridBagConstraints.REMAINDER;
        endRowConstraints.weightx = 1.0;
        endRowConstraints.ipadx = 10;
    }

    /**
     * Two-row grid: the match title and view button above, the match payoff below. If
     * showTotalPayoff is false the second row is left empty.
     */
    private void buildMatchTitlePanel(int match, JPanel titlePanel) {
        titlePanel.setLayout(new java.awt.GridLayout(2, 1));

        titlePanel.setPreferredSize( new java.awt.Dimension( 450, 60 ) );
        titlePanel.setMaximumSize( new java.awt.Dimension( 20000, 60 ) );

        JPanel headerPanel = new JPanel();
        buildMatchHeaderPanel(match, headerPanel);
        titlePanel.add(headerPanel);

        JPanel payoffPanel = new JPanel();
        buildMatchPayoffPanel(match, payoffPanel);
        if (showTotalPayoff)
            titlePanel.add(payoffPanel);
    }

    /**
     * Practice matches are titled with practiceMatchStr in green, others with normalMatchStr in
     * black; with no data a match counts as normal.
     */
    private void buildMatchHeaderPanel(int match, JPanel headerPanel) {

        boolean practice = false;

        if (cdata != null) {
            practice = cdata.isPracticeMatch(match);
        }

        headerPanel.setLayout(new BorderLayout());
        JLabel title = new JLabel();

        if ( practice ) {
            title.setText(practiceMatchStr);
            title.setForeground(new Color(16, 120, 11));
        } else {
            title.setText(normalMatchStr);
            title.setForeground(new Color(0, 0, 0));
        }

        title.setFont(new java.awt.Font("Book Antiqua", Font.BOLD, 14));

        headerPanel.add(title, BorderLayout.WEST);

        // Switches to the full view; the button is disabled when viewSwitchable is false.
        JButton fullButton = new JButton("Switch to Full View");
        fullButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                collapseMatches();
            }
        });
        if (!viewSwitchable)
            fullButton.setEnabled(false);
        headerPanel.add(fullButton, BorderLayout.EAST);
    }


    /**
     * Shows the match payoff in points and exchanged currency, formatted as in
     * buildTotalPayoffPanel, in green for practice matches and red otherwise.
     */
    private void buildMatchPayoffPanel(int match, JPanel payoffPanel) {
        boolean practice = false;

        if (cdata != null) {
            practice = cdata.isPracticeMatch(match);
        }

        JLabel matchPayoff = new JLabel();
        if ( practice ) {
            matchPayoff.setForeground(new Color(16, 120, 11));
        } else {
            matchPayoff.setForeground(Color.red);
        }

        payoffPanel.setLayout(new javax.swing.BoxLayout(payoffPanel, javax.swing.BoxLayout.X_AXIS));

        JLabel payoffTitle = new JLabel(matchTotalStr+": ");
        payoffTitle.setForeground(Color.black);
        payoffTitle.setFont(new java.awt.Font("Book Antiqua", Font.BOLD, 16));
        payoffPanel.add(payoffTitle);

        if( cdata == null ){
            matchPayoff.setText("0.0");
        } else {
            NumberFormat numFormatter = new DecimalFormat("#########.##");
            NumberFormat currencyFormatter = new DecimalFormat("########.##");
            currencyFormatter.setMinimumFractionDigits(2);
            matchPayoff.setText(""+ numFormatter.format(cdata.getMatchPayoff(match)) + " ($" + currencyFormatter.format( cdata.getMatchPayoffExchanged(match)) + ")");
        }

        matchPayoff.setFont(new java.awt.Font("Book Antiqua", Font.BOLD, 18));

        payoffPanel.add(matchPayoff);
    }

    /**
     * Adds one header label per column and returns them in column order. With no columns it adds
     * nothing and returns a single unattached 200x15 placeholder, so the header height is still at
     * least 15.
     */
    private JLabel[] buildHeaders(int match, JPanel panel, boolean blankOut, JLabel[] clabels) {
        Vector columns = null;
        if ( cdata != null ) {
            columns = cdata.getColumnData(match);
        }

        if ( columns == null || columns.size() <= 0 ) {
            JLabel[] temp = new JLabel[ 1 ];
            temp[0] = new JLabel();
            temp[0].setPreferredSize(new Dimension(200,15));
            return temp;
        }
        JLabel[] columnLabels = new JLabel[ columns.size() ];
        for (int i=0; i < columns.size(); i++) {
            Hashtable column = (Hashtable)columns.get(i);
            JLabel columnLabel = new JLabel();

            String text = (String)column.get("title");
            Color foreground = Color.blue;

            if (blankOut) {
                foreground = columnLabel.getBackground();
                columnLabel.setMaximumSize(new Dimension(32000, 2));
                // The index assumes clabels came from the visible pass over the same match, so the
                // counts agree.
                if (clabels != null) {
                    columnLabel.setPreferredSize(new Dimension(clabels[i].getPreferredSize().width, 2));
                }
            }
            columnLabel.setText(text);
            columnLabel.setForeground(foreground);
            columnLabel.setHorizontalAlignment(SwingConstants.CENTER);
            if ( i == columns.size()-1) {
                gridbag.setConstraints(columnLabel, endRowConstraints);
            } else {
                gridbag.setConstraints(columnLabel, normalConstraints);
            }

            panel.add(columnLabel);
            columnLabels[i] = columnLabel;
        }
        return columnLabels;
    }

    /**
     * Adds the round rows of one match for the card view, honouring historyNumber, and returns the
     * full round count (-1 with no data, which yields no rows).
     */
    private int buildHistory(int match, JPanel panel) {
        Vector columns = null;

        if ( cdata != null ) {
            columns = cdata.getColumnData(match);
        }

        int numRounds = cdata == null ? -1 : cdata.getNumRounds(match);
        int firstRound = 0;

        // Only show the most recent historyNumber rounds when a limit is set
        if ( historyNumber > -1 && historyNumber <= numRounds ) {
            // For example, with 10 rounds and historyNumber 3, firstRound is 7 and rounds 7, 8 and
            // 9 are shown.
            firstRound = numRounds - historyNumber;
        }


        for (int i = firstRound; i < numRounds; i++) {
            
            Color backColor;

            // Shading follows the round index itself, so a trimmed table may start on either
            // shade.
            if ( i%2 == 0 )
                backColor = new Color(220, 220, 220);
            else
                backColor = new Color(204, 204, 204);


            if ( columns != null && columns.size() > 0) {
                for (int k= 0; k < columns.size(); k++) {
                    Hashtable column = (Hashtable)columns.get(k);
                    Color foreColor = (Color)column.get("color");

                    JPanel columnPanel = new JPanel();
                    JLabel columnLabel = new JLabel();


                    String data = (String)column.get(new Integer(i));
                    if (data == null)
                        data = "";
                    columnLabel.setText(data);
                    columnLabel.setForeground(foreColor);
                    columnLabel.setHorizontalAlignment(SwingConstants.CENTER);
                    columnPanel.add(columnLabel);
                    columnPanel.setBackground(backColor);

                    if ( k == columns.size()-1) {
                        gridbag.setConstraints(columnPanel, endRowConstraints);
                    } else {
                        gridbag.setConstraints(columnPanel, normalConstraints);
                    }

                    panel.add(columnPanel);
                }
            }
        }
        return numRounds;
    }


    /**
     * Stores the data at once on the calling thread, then rebuilds the chosen view later on the
     * event dispatch thread. Exceptions thrown while building happen there, outside this try
     * block.
     */
    public void rebuild(final ClientData cdata) {
        try {
            this.cdata = cdata;
            final ClientData clientData = cdata;
            Runnable doUpdate = new Runnable() {
                public void run() {
                    // Removing both containers before adding one keeps exactly one view under the
                    // title row; removing a container that is not a child has no effect.
                    remove(FullPanel);
                    remove(CardPanel);

                    if (collapseMatches) {
                        add(FullPanel);
                        FullPanel.removeAll();
                        createFullMatchPanel();
                    } else {
                        add(CardPanel);
                        CardPanel.removeAll();
                        // One card per match; this path reads clientData, so it needs data to be
                        // present.
                        for (int i = 0; i < clientData.getNumMatches(); i++) {
                            createMatchCard(i);
                        }
                        // Selects the newest match's tab.
                        CardPanel.setSelectedIndex(CardPanel.getComponentCount()-1);
                    }

                    validate();
                    repaint();

                }
            };
            SwingUtilities.invokeLater(doUpdate);
        } catch (Exception e) {
            log.error("Failed to rebuild the client history panel from scratch"+MSConstants.newline+e);
        }
    }

    /**
     * Same as rebuild but blocks until the build has finished. invokeAndWait wraps errors from the
     * build, which are logged here. Calling it on the event dispatch thread makes invokeAndWait
     * throw an Error, which this catch does not handle.
     */
    public void rebuildAndWait(final ClientData cdata) {
        try {
            this.cdata = cdata;
            final ClientData clientData = cdata;
            Runnable doUpdate = new Runnable() {
                public void run() {
                    remove(FullPanel);
                    remove(CardPanel);

                    if (collapseMatches) {
                        add(FullPanel);
                        FullPanel.removeAll();
                        createFullMatchPanel();
                    } else {
                        add(CardPanel);
                        CardPanel.removeAll();
                        for (int i = 0; i < clientData.getNumMatches(); i++) {
                            createMatchCard(i);
                        }
                        CardPanel.setSelectedIndex(CardPanel.getComponentCount()-1);
                    }

                    validate();
                    repaint();

                }
            };
            SwingUtilities.invokeAndWait(doUpdate);
        } catch (Exception e) {
            log.error("Failed to rebuild the client history panel from scratch"+MSConstants.newline+e);
        }
    }


    /**
     * Disables every tab except the last, so only the current match can be selected. It runs later
     * on the event dispatch thread and has no effect in the full view.
     */
    public void disablePreviousMatches() {

        Runnable doUpdate = new Runnable() {
            public void run() {
                if (!collapseMatches)
                    for (int i=0 ; i<CardPanel.getComponentCount()-1 ; i++)
                        CardPanel.setEnabledAt(i, false);
            }
        };
        try {
        SwingUtilities.invokeLater(doUpdate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Collects the non-null column titles in order; getSetInfo compares these lists to split
     * matches into sets.
     */
    private Vector getTitles(Vector columns) {
        Vector titles = new Vector();
        for (int i = 0; i < columns.size(); i++) {
            Hashtable column = (Hashtable)columns.get(i);
            String title = (String)column.get("title");
            if ( title != null ) {
                titles.add(title);
            }
        }
        return titles;
    }

    /**
     * Replaces the default "Client History" text set by init.
     */
    private void setTitle(String name) {
        TitleLabel.setText(name);
    }

    public ClientData getClientData () {
        return this.cdata;
    }

    /**
     * This and the other label setters take effect only at the next rebuild.
     */
    public void setMatchStr (String matchStr) {
        this.matchStr = matchStr;
    }

    public void setTotalStr (String totalStr) {
        this.totalStr = totalStr;
    }

    public void setMatchTotalStr (String matchTotalStr) {
        this.matchTotalStr = matchTotalStr;
    }

    public void setPracticeMatchStr (String practiceMatchStr) {
        this.practiceMatchStr = practiceMatchStr;
    }

    public void setNormalMatchStr (String normalMatchStr) {
        this.normalMatchStr = normalMatchStr;
    }

    public boolean getViewSwitchable() {
        return viewSwitchable;
    }

    /**
     * Applies to view-switch buttons created by later rebuilds.
     */
    public void setViewSwitchable(boolean viewSwitchable) {
        this.viewSwitchable = viewSwitchable;
    }

    public int getHistoryNumber() {
        return historyNumber;
    }

    /**
     * Use -1 for no limit; this only affects the card view.
     */
    public void setHistoryNumber(int historyNumber) {
        this.historyNumber = historyNumber;
    }

    public boolean getShowTotalPayoff() {
        return showTotalPayoff;
    }

    /**
     * Controls whether payoff panels are added at the next rebuild.
     */
    public void setShowTotalPayoff(boolean showTotalPayoff) {
        this.showTotalPayoff = showTotalPayoff;
    }

    /**
     * log4j category used to report rebuild failures.
     */
    private static Category log =
    Category.getInstance(edu.taldetor.ssel.multistage.shared.interfaces.ClientHistoryPanel.class);
}
