package edu.taldetor.ssel.multistage.server.util.outputservice.xml;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to organize various tables for experimental data.  The
 * tables can be written as plain HTML, comma-separated values or fixed width
 * ASCII text.
 */
public class TableFormatter {
  /**
   * Line separator of the running platform; note that values are only cleaned of "\n", so a
   * carriage return inside a value is kept.
   */
  public static final String NEWLINE = System.getProperty("line.separator");
  public static final String NAME = "Table Name: ";
  public static final String DESC = "Table Description: ";

  /**
   * Fixes the column count for the whole table: every row added later must have exactly this many
   * elements.
   */
  private List headers = null;
  // Should be a List of Lists
  private ArrayList rows = null;
  private int cellWidth = 15;
  private String tableName = null;
  private String tableDesc = null;

  /** 
   * Creates a new <code>TableFormatter</code> instance.  A null or empty
   * header list is replaced by an empty list.
   *
   * @param name a <code>String</code> value with the table name
   * @param desc a <code>String</code> value with the table description
   * @param headers the column headers as a <code>List</code>
   */
  public TableFormatter(String name, String desc, List headers) {
    if (name != null) tableName = name;
    if (desc != null) tableDesc = desc;
    // A null or empty list becomes a fresh empty list, so such a table only accepts rows with zero
    // elements.
    if (headers == null || headers.size() <= 0) 
      headers = new ArrayList(); 
    this.headers = headers;

    rows = new ArrayList();
  }

  /**
   * Adds data for one row, where the number of elements as determined in the
   * constructor is required.
   *
   * @param rowData a <code>List</code> value with row data
   * @exception BadExperimentDataException if an error occurs
   */
  public void addRow(List rowData) throws BadExperimentDataException {
    if (rowData == null) 
      throw new BadExperimentDataException("Row data is null.");

    // Only the size is checked here; every formatter casts each cell to String, so a non-String
    // cell fails only when output is produced.
    if (headers.size() != rowData.size()) 
      throw new BadExperimentDataException("Table with " +
          headers.size() +
          " but tried add data with " +
          rowData.size()+
          " columns");

    // The caller's list is stored as is, so later changes to it show up in the output.
    rows.add(rowData);
  }

  /**
   * Adds data for multiple rows.  This uses the <code>addRow()</code> method 
   * to add each row of data.
   *
   * @see addRow(List)
   *
   * @param mRowData a <code>List</code> value of lists
   * @exception BadExperimentDataException if an error occurs
   */
  public void addRows(List mRowData) throws BadExperimentDataException {
    if (mRowData != null) {
      // Rows are added one at a time; if one fails the size check, the rows before it stay in the
      // table.
      for (int i=0; i<mRowData.size(); i++) 
        addRow((List)mRowData.get(i));
    } else {
      throw new BadExperimentDataException("Multi-row data is null.");
    }
  }

  /**
   * Returns table data in plain HTML format.
   *
   * @return a <code>String</code> 
   */
  public String tableToHTML() {
    StringBuffer sb = new StringBuffer();
    sb.append("<h3>" + toString() + "</h3><hr align=\"left\" width=\"50%\"><br>");
    sb.append("<table border=\"1\">").append(NEWLINE);
    int size = headers.size();
    // Integer division: 4 columns give 25% each, 3 columns give 33% each.
    int width = 100 / size;

    // Table header
    sb.append("<tr>").append(NEWLINE);
    for (int i=0; i<size; i++)
      sb.append("<th width=\"" + width + "%\">" + 
          (String) headers.get(i) + "</th>").append(NEWLINE);
    sb.append("</tr>").append(NEWLINE);

    List data = null; 
    // Row data
    for (int i=0; i<rows.size(); i++) {
      data = (List) rows.get(i);
      sb.append("<tr>").append(NEWLINE);
      for (int j=0; j<size; j++) {
        sb.append("<td width=\"" + width + "%\">" + 
            (String) data.get(j) + "</td>");
        sb.append(NEWLINE);
      }
      sb.append("</tr>").append(NEWLINE);
    }

    sb.append("</table>");

    return sb.toString();
  }

  /**
   * Returns table data in comma-separated value format.
   *
   * @return a <code>String</code> value
   */
  public String tableToCSV() {
    StringBuffer sb = new StringBuffer();
    // Commented the table information
    sb.append(";; ").append(NAME).append(tableName)
      .append(NEWLINE);

    // Passing ',' as both delimiter and eliminated character turns commas inside values into
    // spaces, and every field, the last included, is followed by a comma: ["a,b", "c"] gives "a
    // b,c,".
    sb.append(listToString(headers,',',',')).append(NEWLINE);

    // Add rows; the replace makes sure there aren't any
    // rogue, invalid commas in CSV formatted data
    for (int i=0; i<rows.size(); i++) {
      sb.append(listToString((List)rows.get(i),',',','));
      sb.append(NEWLINE);
    }

    return sb.toString();
  }

  /**
   * Returns table data that is nicely formatted in columns for ASCII console 
   * output.
   *
   * @see getLineSep()
   *
   * @return a <code>String</code> value
   */
  public String tableToASCII() {
    StringBuffer sb = new StringBuffer();

    // Meta-data first
    sb.append(getMetaLineSep());
    sb.append(NEWLINE);
    sb.append(toString());
    sb.append(NEWLINE);
    sb.append(getMetaLineSep()); 
    sb.append(NEWLINE).append(NEWLINE);

    // Couple lines to separate table from data
    String h = getHeaderString();
    // The rule line is always four characters longer than the header text it underlines.
    String line = getLineSep(h.length());
    assert h.length() + 4 == line.length();

    sb.append(h).append(NEWLINE).append(line).append(NEWLINE);

    for (int i=0; i<rows.size(); i++) {
      // A space delimiter pads each cell to cellWidth; a value at or past that width is not cut,
      // so the columns after it shift right.
      sb.append(listToString((List)rows.get(i),' '));
      sb.append(NEWLINE);
    }

    sb.append(line)
      .append(NEWLINE);

    return sb.toString();
  }

  /**
   * Returns the table headers in ASCII format using @cellWitdth.
   *
   * @return a <code>String</code> value
   */
  public String getHeaderString() {
    // With the default width of 15, four headers give a 60-character line.
    return listToString(headers,' ');
  }

  /**
   * Internal utility function used by other methods on this class.  It converts
   * the data in the list to a string.  With a space as delimiter each value is
   * padded to the cell width, otherwise the delimiter follows each value.
   *
   * Newlines inside values are replaced with " | " when compounded strings
   * are converted to table formats.
   *
   * @param strings a <code>List</code> value
   * @param delim a <code>char</code> value
   * @return a <code>String</code> value
   */
  public String listToString(List strings, char delim) {
    StringBuffer h = new StringBuffer();
    String str = null;
    for (int i=0; i<strings.size(); i++) {
      str = (String)strings.get(i); 
      // Replace any newlines with pipes
      str = str.replaceAll("\n"," | ");
      // A space delimiter means fixed-width padding and no separator character between cells.
      if (delim == ' ') 
        h.append(paddedCell(str));
      else 
        h.append(str).append(delim); 
    }

    return h.toString();
  }

  /**
   * Internal utility function used by other methods on this class.  It converts
   * the data in the list to a string, using the delimiter character.  For simple
   * scrubbing, the `delete' character is replaced by a space in each value,
   * so passing the delimiter here removes it from the data.
   *
   * Newlines inside values are replaced with " | " when compounded strings
   * are converted to table formats.
   *
   * @param strings a <code>List</code> value
   * @param delim a <code>char</code> value
   * @param elim a <code>char</code> value
   * @return a <code>String</code> value
   */
  public String listToString(List strings, char delim, char elim) {
    StringBuffer h = new StringBuffer();
    String str = null;
    for (int i=0; i<strings.size(); i++) {
      str = (String)strings.get(i); 
      // Replace any newlines with pipes
      str = str.replaceAll("\n"," | ");
      if (delim == ' ') 
        h.append(paddedCell((String)strings.get(i)));
      else 
        h.append(str.replace(elim,' ')).append(delim); 
    }

    return h.toString();
  }

  /**
   * Left justifies cells for well-formatted ASCII table output.
   *
   * @param value a <code>String</code> value
   * @return a <code>String</code> value
   */
  private String paddedCell(String value) {
    // Values are never truncated; a width of zero or less leaves every value unpadded.
    if (value.length() >= cellWidth)
      return value; 
    StringBuffer sb = new StringBuffer(value);
    // For example, "round" with width 15 gets 10 trailing spaces.
    for (int len = cellWidth-value.length(); len>0; len--)
      sb.append(" ");
  
    return sb.toString();
  }

  /**
   * Sets the cell width (number of characters) for ASCII formatted output.
   *
   * @param w an <code>int</code> value
   */
  public void setCellWidth(int w) {
    cellWidth = w;
  }

  /**
   * Get the cell width used by ASCII formatting functions.
   *
   * @return an <code>int</code> value
   */
  public int getCellWidth() {
    return cellWidth;
  }

  /**
   * Returns a string of symbols used to separate the table information in
   * ASCII text, sized to the table name line, or to the description line
   * when a description is set.
   *
   * @return a <code>String</code> value
   */
  public String getMetaLineSep() {
    // Sized to the description line when there is one, otherwise the name line: "Round Data" gives
    // 22 characters and so 26 '#' symbols.
    String str = NAME + tableName;
    if (tableDesc != null)
      str = DESC + tableDesc;
     
    return getLineSep(str.length(), '#');
  }

  protected List getRows() {
    // Only the outer list is new; the row lists inside are shared with this table.
    return (List) rows.clone();
  }

  /**
   * Creates a line separator string that can be used to separate sections of
   * ASCII text.
   *
   * @param length an <code>int</code> value
   * @return a <code>String</code> value
   */
  public static String getLineSep(int length) {
    return getLineSep(length, '-');
  }

  /**
   * Creates a string of symbols with @length + 4 where the extra four are 
   * for table formatting where more than one column is used.
   *
   * @param length an <code>int</code> value
   * @param symbol a <code>char</code> value
   * @return a <code>String</code> value
   */
  public static String getLineSep(int length, char symbol) {
    StringBuffer sb = new StringBuffer();
    // Length 10 gives 14 symbols; a length of -4 or less gives an empty string.
    for (int i=0; i<length+4; i++) {
      sb.append(symbol);
    }

    return sb.toString();
  }

  /**
   * This static function can be used to append one table's data to another.
   * The rows must have as many columns as the original table, otherwise an
   * exception is thrown.
   * <p>
   * If either of the tables are null, then the base data is returned. If
   * they are both null, then a null pointer is returned.
   *
   * @param orig a <code>TableFormatter</code> value
   * @param append a <code>TableFormatter</code> value
   * @return a <code>TableFormatter</code> value
   * @exception BadExperimentDataException if an error occurs
   */
  public static TableFormatter append(TableFormatter orig, 
      TableFormatter append) 
  throws BadExperimentDataException {
    // When orig is null, the append table itself is returned, not a copy.
    if (orig == null) {
      return append;
    } else {
      if (append != null) 
        orig.addRows(append.getRows());
      return orig;
    }
  }

  /**
   * Returns the table name and, if set, the description.
   *
   * @return a <code>String</code> value
   */
  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer();
    // A null name prints as "Table Name: null".
    sb.append(NAME + tableName);
    sb.append(NEWLINE);
      // The description line has no trailing newline, so a table without a description ends with
      // the separator.
      if (tableDesc != null) 
        sb.append(DESC + tableDesc);

    return sb.toString();
  }

  /**
   * A little test of things to make sure the formatting works out okay.
   *
   * @param args a <code>String</code> value
   */
  public static void main(String[] args) {
    List h = new ArrayList(); 
    h.add("match"); h.add("round"); h.add("choice"); h.add("payoff");

    try {
      TableFormatter tf = new TableFormatter("Round Data", "test", h);
      List rs = new ArrayList();
      int choice = 0;
      double payoff = 5.12;
      List r;
      // 5 matches times 10 rounds give 50 rows of 4 columns each.
      for (int i=0; i<5; i++) {
        for (int j=0; j<10; j++) {
          r = new ArrayList();
          r.add(Integer.toString(i));
          r.add(Integer.toString(j));
          r.add(Integer.toString(choice));
          r.add(Double.toString(payoff));
          rs.add(r); 
        }
      }

      tf.addRows(rs);
      System.out.print(tf.tableToASCII());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
