/*
 * Builds one table of every client's experiment data, with a row for each match, round and client,
 * taken from the shared ServerVariables.clients vector. The constructor lays out a title and an
 * empty placeholder scroll pane, then formAllData runs initData on a new thread. That thread fills
 * columnHeaders and data and queues displayTable, pack, centering and showing on the Swing event
 * thread. Columns are five general ones followed by the union, in first-seen order, of every
 * match's column titles taken from the first client.
 */
package edu.taldetor.ssel.multistage.server.interfaces;

import edu.taldetor.ssel.multistage.server.control.ServerVariables;
import edu.taldetor.ssel.multistage.shared.data.ClientData;
import edu.taldetor.ssel.multistage.shared.network.MSConstants;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.apache.log4j.Category;

/**------------------------------------------------------------------------------
 * GlobalHistoryView
 *
 * GUI representation of all experiment data as a table.
--------------------------------------------------------------------------------
 */

public class GlobalHistoryView extends JDialog {
   private JPanel TitlePanel;
   private JLabel TitleLabel;
   private JScrollPane TableScroller;
   private Vector columnHeaders;
   private Vector data;
   private JTable table;
   /**
    * Starts as the shared client vector; initData and getMatchHeaders read ServerVariables.clients
    * directly instead of this field.
    */
   private Vector clients = ServerVariables.clients;

   /**
    * Construct a new GlobalHistoryView
    * @param parent the Frame that is creating this user interface
    */
   public GlobalHistoryView(Frame parent) {
      // The false argument makes the dialog modeless, so the server window stays usable while the
      // table is being built.
      super(parent, false);
      initComponents();
      // Returns as soon as the worker thread starts; the dialog only appears once the table is
      // ready.
      formAllData();

   }

   /**
    * init components in frame.
    */
   private void initComponents() {
      TitlePanel = new javax.swing.JPanel();
      TitleLabel = new javax.swing.JLabel();
      TableScroller = new javax.swing.JScrollPane();
      getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
      setTitle("Global History");
      addWindowListener(new java.awt.event.WindowAdapter() {
         public void windowClosing(WindowEvent evt) {
            closeDialog(evt);
         }
      });

      TitlePanel.setBackground(Color.white);

      TitleLabel.setText("Global History");
      TitleLabel.setForeground(Color.black);
      TitleLabel.setFont(new java.awt.Font("Bookman Old Style", java.awt.Font.PLAIN, 18));
      TitlePanel.add(TitleLabel);
      getContentPane().add(TitlePanel);
      // placeholder until the table has been built
      getContentPane().add(TableScroller);
      Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
      getContentPane().setSize(new Dimension((int) (screen.width * 0.7),
              (int) (screen.height * 0.7)));
      pack();
   }

   private void closeDialog(WindowEvent evt) {
      setVisible(false);
      dispose();
   }

   public void initData() {
      try {
         // The first client fixes the number of matches and the rounds per match for every row; an
         // empty clients vector throws here and is caught below.
         ClientData cdata = (ClientData) ServerVariables.clients.get(0);
         int numMatches = cdata.getNumMatches();

         Vector generalHeaders = getGeneralHeaders();
         Vector matchHeaders = new Vector();
         for (int i = 0; i < numMatches; i++) {
            // Merging keeps first-seen order and drops repeats, so match 0 titles [Bid, Price] and
            // match 1 titles [Price, Profit] give [Bid, Price, Profit].
            matchHeaders = union(matchHeaders, getMatchHeaders(i));
         }
         // The five general headers come first, matching the five values each row starts with.
         columnHeaders = union(generalHeaders, matchHeaders);
         data = new Vector();
         for (int m = 0; m < numMatches; m++) {
            for (int r = 0; r < cdata.getNumRounds(m); r++) {
               for (int c = 0; c < ServerVariables.clients.size(); c++) {
                  ClientData client = (ClientData) ServerVariables.clients.get(c);
                  // Each entry is a Hashtable mapping "title" to the column name and an Integer
                  // round index to that round's String value for this client.
                  Vector columns = client.getColumnData(m);
                  Vector row = new Vector();
                  row.add("" + m);
                  row.add("" + r);
                  row.add("" + client.getGroupId());
                  row.add("" + client.getName());
                  row.add("" + client.getId());
                  //now loop through columns and add data as necessary
                  for (int i = 0; i < matchHeaders.size(); i++) 
                  {
                     String header = (String) matchHeaders.get(i);
                     // Titles equal to a general header were dropped from columnHeaders by union,
                     // so skipping them here keeps row width equal to the header count.
                     if (!generalHeaders.contains(header)) 
                     {
                        boolean found = false;
                        for (int j = 0; j < columns.size(); j++) 
                        {
                           Hashtable column = (Hashtable) columns.get(j);
                           String title = (String) column.get("title");
                           if (title != null && title.equals(header)) 
                           {
                              String sdata = (String) column.get(new Integer(r));
                              row.add(sdata);
                              found = true;
                           }
                        }
                        // A title that belongs only to another match gets an empty cell, e.g.
                        // Profit in every match 0 row of the example above.
                        if (!found)
                        {
                           row.add("");
                        }
                     }
                  }//end iterating through each match header
                  //after all matches' headers have been added, add row to table
                  data.add(row);
               }//end cycling through clients
            }//end cycling through rounds
         }//end cycling through matches
      } catch (Exception e) {
         // Errors are only logged, so formAllData still goes on to display whatever rows were
         // added before the failure.
         log.error("Failed to form Global History View" + MSConstants.newline + e);
      }
   }

   private void displayTable() 
   {
      //now construct table with generated data
      table = new JTable(data, columnHeaders);
      Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
      // The placeholder is swapped for a scroll pane around the table, added last so it sits below
      // the title in the vertical BoxLayout.
      getContentPane().remove(TableScroller);
      TableScroller = new JScrollPane(table);
      // On a 1920x1080 screen the viewport is asked to be 1324x702, as the casts truncate 1324.8.
      table.setPreferredScrollableViewportSize(new Dimension((int) (screen.width * 0.69),
              (int) (screen.height * 0.65)));
      getContentPane().add(TableScroller);
   }

   private Vector getGeneralHeaders() {
      Vector gen = new Vector();
      gen.add("Match");
      gen.add("Round");
      gen.add("Group");
      gen.add("Name");
      gen.add("ID");
      return gen;
   }

   /**
    * A null argument returns the other one as it stands; otherwise the result is a new Vector
    * holding v1 followed by the items of v2 that v1 does not contain, compared with equals.
    */
   private Vector union(Vector v1, Vector v2) 
   {
      if (v2 == null)
      {
         return v1;
      }
      else if (v1 == null)
      {
         return v2;
      }
      Vector union = new Vector(v1);
      for (int i = 0; i < v2.size(); i++) {
         Object item = v2.get(i);
         if (!v1.contains(item)) {
            union.add(item);
         }
      }
      return union;
   }

   /**
    * Collect the column titles of a match, taken from the first client
    *
    * @param match the index of the match
    */
   private Vector getMatchHeaders(int match) {
      // A match with no column data on the first client yields no headers, so it adds no columns.
      Vector headers = new Vector();
      ClientData cdata = (ClientData) ServerVariables.clients.get(0);
      Vector columns = cdata.getColumnData(match);
      if (columns == null) {
         return headers;
      }
      for (int i = 0; i < columns.size(); i++) {
         Hashtable column = (Hashtable) columns.get(i);
         if (column != null) {
            // Only non-null column entries give a header; the title itself is added as it is
            // found.
            headers.add(column.get("title"));
         }
      }
      return headers;
   }

   private Vector orderClientsByPartners(int match) {
      try {
         clients = ServerVariables.clients;
         Vector ordered = new Vector();
         for (int i = 0; i < clients.size(); i++) {
            if (!ordered.contains(clients.get(i))) {
               ClientData client = (ClientData) clients.get(i);
               ordered.add(client);
               int partners[] = client.getPartnerHistory(match); //clientID of participants
               for (int j = 0; j < partners.length; j++) {
                  ClientData partner = (ClientData) clients.get(partners[j]);
                  if (partner != client) {
                     ordered.add(partner);
                  }
               }
            }
         }
         return ordered;
      } catch (Exception e) {
         log.error("Failed to order clients by partners for match " +
                 match + MSConstants.newline + e);
         return null;
      }
   }

   public void formAllData() {
      try {
         // The rows are built off the Swing event thread, and Swing components are touched only in
         // the queued task below.
         Runnable genData = new Runnable() {
            public void run() {
               try {
                  initData();
                  Runnable doUpdate = new Runnable() {
                     public void run() {
                        try {
                           displayTable();
                           // Packing after displayTable sizes the dialog to the new scroll pane,
                           // and centering must follow because it reads that size.
                           pack();
                           centerOnScreen();
                           setVisible(true);
                           log.debug("Formed all global history data successfully");
                        } catch (Exception e) {
                           log.warn("Swing error in constructing global history " +
                                   "table - Do not attempt to open history for the " +
                                   "remainder of the experiment" + MSConstants.newline + e);
                        }
                     }
                  };
                  // Queues the table display on the Swing event thread once this worker thread has
                  // filled data and columnHeaders.
                  SwingUtilities.invokeLater(doUpdate);
               } catch (Exception e) {
                  log.warn("Failed to construct a global history data - " +
                          "Do not attempt to open history for the remainder of the " +
                          "experiment" + MSConstants.newline + e);
               }
            }
         };
         Thread genThread = new Thread(genData);
         genThread.start();
      } catch (Exception e) {
         log.warn("Failed to construct a global history table - Do not " +
                 "attempt to open history for the remainder of the experiment" +
                 MSConstants.newline + e);
      }
   }

   private int getMaxRounds(int match) 
   {
      int numRounds = 0;
      Vector clients = ServerVariables.clients;
      for (int i = 0; i < clients.size(); i++) {
         ClientData cdata = (ClientData) clients.get(i);
         int maxRound = cdata.getNumRounds(match);
         if (maxRound > numRounds) {
            numRounds = maxRound;
         }
      }
      return numRounds;
   }

   /**
    * Center on screen
    */
   public void centerOnScreen() {
      Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
      Dimension window = getSize();
      int iCenterX = screen.width / 2;
      int iCenterY = screen.height / 2;
      // On a 1920x1080 screen a 1400x800 dialog is placed at (960-700, 540-400) = (260, 140).
      setLocation(iCenterX - (window.width / 2),
              iCenterY - (window.height / 2));
   }
   /**
    * Static logger shared by the worker thread and the event-thread task.
    */
   public static Category log = Category.getInstance(GlobalHistoryView.class);
}
