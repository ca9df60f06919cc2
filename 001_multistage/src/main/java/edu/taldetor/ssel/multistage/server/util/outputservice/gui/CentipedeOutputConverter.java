/*
 * A Swing window that loads an experiment's properties-format output file, turns each non-practice
 * match's per-group move records into table rows, shows them in a JTable and writes them back out
 * as CSV. Open runs processDataFile, which fills props and the shared DataTableModel through
 * parseRoundData. Save As runs writeOutputFile, which reads the same props, dataFile, type and
 * model rows, so it relies on the state left by an earlier open. Each group's client list maps the
 * subject numbers found in move records to client ids.
 */
package edu.taldetor.ssel.multistage.server.util.outputservice.gui;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.GroupLayout;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public class CentipedeOutputConverter extends javax.swing.JFrame {
    
    //handles to files 
    private File dataFile, outputFile;
    //stores the property data from dataFile
    private Properties props;
    
    //code for the current type of experiment being converted
    public enum ExpType {Centipede}
    /**
     * Set only while loading a non-practice match 0. Otherwise it keeps whatever value it already
     * had, which is null before any such load, and that value is printed in the saved header.
     */
    private ExpType type = null;
    
    /**
     * The constructor always stores a DataTableModel here, which is why the rest of the class can
     * cast this field to that type.
     */
    private TableModel model;
    
    public CentipedeOutputConverter() {
        // The model and props are created before initComponents because initComponents binds the
        // model to the table.
        this.model = new DataTableModel();
        this.props = new Properties();
        initComponents();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jPanel2 = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        dataTable = new javax.swing.JTable();
        fileMenuBar = new javax.swing.JMenuBar();
        fileMenu = new javax.swing.JMenu();
        openMenuItem = new javax.swing.JMenuItem();
        saveMenuItem = new javax.swing.JMenuItem();
        jSeparator1 = new javax.swing.JSeparator();
        exitMenuItem = new javax.swing.JMenuItem();

        // Closing the window ends the JVM, just as the Exit item does.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);

        jLabel1.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 14));
        jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel1.setText("Multistage Output Data Converter");

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, 770, Short.MAX_VALUE)
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, 53, Short.MAX_VALUE)
        );

        // The table and the model share rows, so rows added through addData appear on screen as
        // their insert events fire.
        dataTable.setModel(model);
        jScrollPane1.setViewportView(dataTable);

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 770, Short.MAX_VALUE)
        );
        // The scroll pane keeps a fixed preferred height of 331, and the container gap above it
        // absorbs any extra vertical space.
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 331, GroupLayout.PREFERRED_SIZE))
        );

        fileMenu.setText("File");
        fileMenu.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                fileMenuActionPerformed(evt);
            }
        });

        openMenuItem.setText("Open");
        openMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                openMenuItemActionPerformed(evt);
            }
        });
        fileMenu.add(openMenuItem);

        saveMenuItem.setText("Save As");
        saveMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveMenuItemActionPerformed(evt);
            }
        });
        fileMenu.add(saveMenuItem);
        fileMenu.add(jSeparator1);

        exitMenuItem.setText("Exit");
        exitMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                exitMenuItemActionPerformed(evt);
            }
        });
        fileMenu.add(exitMenuItem);

        fileMenuBar.add(fileMenu);

        setJMenuBar(fileMenuBar);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void fileMenuActionPerformed(java.awt.event.ActionEvent evt) {
    }

    private void openMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        JFileChooser fc = new JFileChooser();
        // Only an approved choice goes on to load. Cancelling leaves the table and props as they
        // were.
        int returnVal = fc.showOpenDialog(CentipedeOutputConverter.this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            String dataFileName = fc.getSelectedFile().getAbsolutePath();
            try {
                this.dataFile = new File(dataFileName);
            } catch(SecurityException e) {
                JOptionPane.showMessageDialog(CentipedeOutputConverter.this, "Failed to access data file: " + dataFileName);
            }
            try {
                // processDataFile clears the old rows before reading. An IOException is reported
                // in a dialog and its stack trace is printed, and any rows parsed before the
                // failure stay in the table.
                this.processDataFile();
            } catch (IOException ex) {
                JOptionPane.showMessageDialog(CentipedeOutputConverter.this, "Failed to process data file: " + dataFileName);
                ex.printStackTrace();
            }            
        }
    }

    
    private void exitMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        System.exit(0);
    }

    private void saveMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        JFileChooser fc = new JFileChooser();
        int returnVal = fc.showOpenDialog(CentipedeOutputConverter.this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            String outputFileName = fc.getSelectedFile().getAbsolutePath();
            try {
                // FileWriter later creates this path or overwrites it.
                this.outputFile = new File(outputFileName);
            } catch(SecurityException e) {
                JOptionPane.showMessageDialog(CentipedeOutputConverter.this, "Failed to access output file: " + outputFileName);
            }
            try {
                this.writeOutputFile();
                // Shown only when writeOutputFile returns without throwing.
                JOptionPane.showMessageDialog(CentipedeOutputConverter.this, "Data have been successfully converted to the new data file: " + outputFileName);
            } catch (IOException ex) {
                JOptionPane.showMessageDialog(CentipedeOutputConverter.this, "Failed to write out data file: " + this.outputFile.getName());
                ex.printStackTrace();
            }            
        }        
    }

    /**
    * @param args the command line arguments
    */
    public static void main(String args[]) {
        // The frame is built and shown on the event dispatch thread.
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                new CentipedeOutputConverter().setVisible(true);
            }
        });
    }
        
    /**
     * One move record, and one table row and CSV line.
     */
    class CentipedeData {
    	int matchNum;
        int groupNum;
        int myId;
        int stageNum;
        String move;
        int payoffX;
        int payoffY;
        long time;
        /**
         * Holds the subject number read from the record, which is also used as the index into the
         * group's client id array.
         */
        private int partnerNum;
        
        @Override
        public String toString() {
        	StringBuffer b = new StringBuffer();
            // The field order matches colNames, so each CSV row lines up under the header. For a
            // decision move, payoffX and payoffY stay at their default 0.
            b.append(this.matchNum).append(",")
        	 .append(this.groupNum).append(",")
        	 .append(this.stageNum).append(",")
        	 .append(this.myId).append(",")
        	 .append(this.partnerNum).append(",")
        	 .append(this.move).append(",")
        	 .append(this.payoffX).append(",")
             .append(this.payoffY).append(",")
             .append(this.time);
             return b.toString();
         }
     }

    
    //parses the data from a round of play in these types of experiments
    //given move data: stage#,subjectNum,move[,payoffX,payoffY],timestamp
    //the payoffs are absent when the move is "decision"
    CentipedeData parseRoundData(int matchNum, int groupNum, int[] clientIds, String data) {
    	// Tokens are read in order. For "3,1,decision,1234" with clientIds {17,42}, stageNum is 3,
    	// partnerNum is 1, myId is 42 and time is 1234, with no payoffs. For
    	// "3,0,take,40,10,5678", myId is 17, payoffX is 40 and payoffY is 10. The subject number
    	// must be a valid index into clientIds, and a missing token makes StringTokenizer throw
    	// NoSuchElementException.
    	StringTokenizer st = new StringTokenizer(data, ",");
        CentipedeData mv = new CentipedeData();
        mv.matchNum = matchNum;
        mv.groupNum = groupNum;
        //1. stage number
        mv.stageNum = Integer.parseInt(st.nextToken());
        //2. subject number of the player
        mv.partnerNum = Integer.parseInt(st.nextToken());
        //store the clientId for the player
        mv.myId = clientIds[mv.partnerNum];
        //3. move for the round
        mv.move = st.nextToken();
                
        // The comparison ignores case. Any other move consumes two payoff tokens before the
        // timestamp.
        if (!mv.move.equalsIgnoreCase("decision")) {
        	//4. payoff to player X
        	mv.payoffX = Integer.parseInt(st.nextToken());
        	//5. payoff to player Y
        	mv.payoffY = Integer.parseInt(st.nextToken());
        }
        
        //6. timestamp
        mv.time = Long.parseLong(st.nextToken());
        
        return mv;
    }
    
    /**
     * Reads the keys numOfMatches, match.m.practice, match.m.type, match.m.group.g.clients and
     * match.m.group.g.move.r, and adds rows in the order match, then group, then round.
     */
    private void processDataFile() throws IOException {
        // The properties object and the table rows are cleared first, so each opened file starts
        // from empty data.
        this.props.clear();
        ((DataTableModel)this.model).getdata().clear();
        ((DataTableModel)this.model).fireTableDataChanged();
        // Properties.load replaces nothing selectively, which is why the clear above runs first.
        // It keeps the last value for any duplicated key.
        this.props.load(new FileReader(this.dataFile));
        //process the data from the experiment.
        int numMatches = Integer.parseInt(this.props.getProperty("numOfMatches"));
        // Both limits are Integer.MAX_VALUE, so the group and round loops stop only at the first
        // missing key. Groups and rounds must therefore be numbered from 0 with no gaps, or later
        // entries are never read.
        int numGroups = Integer.MAX_VALUE;
        int roundNum = Integer.MAX_VALUE;
        // numOfMatches must be present and numeric. A missing practice key parses as false, so
        // that match is treated as a real one.
        for(int m=0; m<numMatches; m++) {
        	//check for practice flag and skip over subject groups if so
            boolean practice = Boolean.parseBoolean(this.props.getProperty("match." + m + ".practice"));
            //filter out practice matches
            if(!practice) {
            	// ExpType.valueOf accepts only the exact constant name Centipede and throws
            	// IllegalArgumentException for anything else. Only match 0 is checked.
            	if (m == 0) {
            		//match 0 determines the type of experiment
            		this.type = ExpType.valueOf(props.getProperty("match." + m + "." + "type"));
            	}
            	for(int g=0; g < numGroups ; g++) {
            		String group = this.props.getProperty(new StringBuilder().append("match.")
            													             .append(m)
            													             .append(".")
            													             .append("group.")
            													             .append(g)
            													             .append(".clients")
            													             .toString());
            		
            		// The first group index with no clients key ends the group loop for this
            		// match.
            		if (group == null) break;
            		// mapping of subject numbers to clientid's
            		StringTokenizer st = new StringTokenizer(group, ",");
            		// For a clients value of "17,42", map becomes {17,42}, so subject 0 maps to
            		// client 17 and subject 1 maps to client 42.
            		int grpSize = st.countTokens();
            		int[] map = new int[grpSize];
            		for(int i=0;i<grpSize;i++) {
            			map[i] = Integer.parseInt(st.nextToken());
            		}
            		
            		for(int r=0; r<= roundNum; r++) {
            			String roundData = this.props.getProperty(new StringBuilder().append("match.")
            	        			 .append(m)
            	        			 .append(".")
            	        			 .append("group.")
            	        			 .append(g)
            	        			 .append(".move.")
            	        			 .append(r).toString());
            			// The first missing move index ends this group's rounds.
            			if (roundData == null) {
            				break;
            			} else {
            				// Each parsed record is appended at once, and addData fires one
            				// row-insert event for it.
            				CentipedeData mv = parseRoundData(m, g, map, roundData);
            				((DataTableModel)this.model).addData(mv);
            			}
            		}
            	}
            }
        }

    }
    
    /**
     * Writes the gathered data stored in the data table
     * to a new CSV file. 
     * 
     * Table header columns in format:
     * <matchNum><groupNum><stageNum><clientId><subjectNum><move><payoffX><payoffY><time>
     * 
     * @throws IOException
     */
    private void writeOutputFile() throws IOException {
    	// An existing file at this path is overwritten.
    	BufferedWriter writer = new BufferedWriter(new FileWriter(this.outputFile));
        StringBuffer content = new StringBuffer();
        String NL = System.getProperty("line.separator");
        //write header data
        content.append(";;Experiment time: ").append(this.props.getProperty("exptime")).append(NL);
        content.append(";;Original output file name: ").append(this.dataFile.getName()).append(NL);
        content.append(";;" + this.type +" Experiment Data Table").append(NL);
        // The column-name line starts with ";;" like the other header lines, and every name is
        // followed by a comma, so it ends with a trailing comma that the data rows do not have.
        content.append(";;");
        for(int c=0;c<this.model.getColumnCount();c++) {
        	content.append(this.model.getColumnName(c)).append(",");
        }
        content.append(NL);
        //write out all the data.
        DataTableModel table = ((DataTableModel)this.model);
        // Rows are written in table order, using CentipedeData.toString for each one.
        for(int l=0; l< table.getdata().size();l++) {
        	content.append(table.getdata().get(l).toString()).append(NL);
        }
        // The whole file is built in memory and written in one call.
        writer.write(content.toString());
        writer.flush();
        writer.close();
    }
    
    /**
     * Backs both the JTable and the CSV export, and the loader mutates its row list directly.
     */
    class DataTableModel extends AbstractTableModel {

    	private List<CentipedeData> data;
    	private String[] colNames = {"Match #", "Group #", "Stage #", "ClientId", "Subject #", "Move", "Payoff X", "Payoff Y", "Timestamp"};
    
    	public DataTableModel() {
    		this.data = new ArrayList<CentipedeData>();
    	}
    	
    	public DataTableModel(List<CentipedeData> data) {
    		// Keeps the given list as is. getdata hands out that same list, which processDataFile
    		// clears before it fires a full data-changed event.
    		this.data = data;
    	}
    	
    	public List<CentipedeData> getdata() {
    		return this.data;
    	}
    	
        public void addData(CentipedeData d) {
        	// ArrayList.add returns true, so each call fires an insert event for the single new
        	// last row.
        	if (this.data.add(d)) {
        		this.fireTableRowsInserted(this.data.size()-1, this.data.size()-1);
        	}
        }
    
        public int getColumnCount() {
            return colNames.length;
        }
    
        public int getRowCount() {
        	// A null list reads as zero rows.
        	if (data != null) return data.size();
    		else return 0;
        }
    
        public Object getValueAt(int row, int col) {
        	CentipedeData d = data.get(row);
        	// The column indexes follow colNames. Any index outside 0 to 8 yields the text Unknown
        	// Cell.
        	switch (col) {
        		case 0: return d.matchNum;
        		case 1: return d.groupNum;
        		case 2: return d.stageNum;
        		case 3: return d.myId;
        		case 4: return d.partnerNum;
        		case 5: return d.move;
        		case 6: return d.payoffX;
        		case 7: return d.payoffY;
        		case 8: return d.time;
        		default: return "Unknown Cell";
        	}
        }
    
        @Override
        public String getColumnName(int col) {
        	// An index outside the nine names throws ArrayIndexOutOfBoundsException.
        	return colNames[col];
        }
    }

    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JTable dataTable;
    private javax.swing.JMenuItem exitMenuItem;
    private javax.swing.JMenu fileMenu;
    private javax.swing.JMenuBar fileMenuBar;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JMenuItem openMenuItem;
    private javax.swing.JMenuItem saveMenuItem;
    // End of variables declaration//GEN-END:variables
    
}
