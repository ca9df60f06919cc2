package edu.taldetor.ssel.multistage.server.util.outputservice.xml;

import edu.taldetor.ssel.multistage.server.util.outputservice.BadOutputFormatException;
import edu.taldetor.ssel.multistage.server.util.outputservice.OutputBuilder;
import edu.taldetor.ssel.multistage.server.util.outputservice.OutputBuilderCommons;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * <code>XMLOutputBuilder</code> parse the key properties in the sesssion output
 * of a Multi-stage experiement into meaningful data structure of a hierarchy.
 * Thus, it can be used for further processing of the output, including XML
 * document manipulation.  Particularly, if XSLT style sheets are provided for
 * this output, the data may be transformed into other kind of representations,
 * which can ultimately be used to generate well-prepared HTML, PDF or other well
 * selected document format.
 */
public class XMLOutputBuilder implements OutputBuilder, OutputBuilderCommons {
    
  //Key tokens in Multistage's file output
  private final static String CLIENT = "client.";
  /**
   * Suffixes joined with CLIENT and an index to form keys such as "client.3.totalPayoff".
   */
  private final static String TOTALPAYOFF = ".totalPayoff";
  private final static String NAME = ".name";
  private final static String RS = ".repetitions";
  private final static String STATUS = ".status";
  private final static String MS = "match.";
  private final static String TS = ".type";

  // Multistage session output as props
  private java.util.Properties props = null;
  // 	Total number of matchs as in M
  // 	Capacity is Integer.MAX_VALUE;
  private int numOfMatches;
  // 	Total number of Subjects as in S
  private int numOfSubjects;

  // XML hierarchy modeling the output
  private Document xmlDoc = null;

  /**
   * Root element; every match, group, round and payoffs element is attached below it.
   */
  private Element experiment = null;
  // Reusable
  private XMLOutputter outputter = null;
  // A flag for better performance if it's not changed by properties reloaded
  private boolean xmlReady = false;

  private Element refMatch = null;

  /**
   * A constructor that creates an <code>XMLOutputBuilder<code> from a
   * <code>String</code> representing path name for the file.
   *
   * @param propFileName a <code>String</code> for the file path name.
   * @exception IOException when file can't be found or loaded.
   */
  public XMLOutputBuilder(String propFileName) throws IOException {
    this(new File(propFileName));
  }

  /**
   * A constructor that creates a <code>XMLOutputBuilder<code> from a
   * <code>File<code> object, which will be the new input source.
   *
   * @param propFile a <code>File</code> object to be converted into
   * XMLOutputBuilder.
   */
  public XMLOutputBuilder(File propFile) throws IOException {
    props = new Properties();
    // Properties.load reads the stream as ISO 8859-1.
    props.load(new FileInputStream(propFile));
    // Only the empty root is created here; the tree is filled on the first output call or an
    // explicit build call.
    initialize();
  }

  /**
   * Performs all the basic initialization for the object.
   */
  protected void initialize() {
    experiment = new Element("experiment");
    // Match Element will be created later
    xmlDoc = new Document(experiment);
    outputter = new XMLOutputter(Format.getPrettyFormat());
  }

  /**
   * Create/Add Element children to "experiment" root element.  This includes
   * the root attributes and the Match elements with their Group and Round
   * children.
   */
  public void buildExperimentElement() throws BadExperimentDataException {
    // xmlReady is set only after everything succeeds, so after an exception the next call starts
    // again on the same root, which still holds what was added before the failure.
    if (xmlReady) {
      return;
    }

    // Add root attributes
    String p = props.getProperty("exptime");
    if (p == null) {
      throw new BadExperimentDataException(
          "Can't find experiment time in the output file!");
    }
    experiment.setAttribute(new Attribute("exptime", p));

    p = props.getProperty("exp.id");
    if (p == null) {
      throw new BadExperimentDataException(
          "Can't find experiment ID in the output file!");
    }
    experiment.setAttribute(new Attribute("exp.id", p));

    p = props.getProperty("numOfMatches");
    if (p == null) {
      throw new BadExperimentDataException(
          "Can't find number of matches in the output file!");
    }
    try {
      // Must be parsed before buildMatchElements, whose loop it bounds.
      numOfMatches = Integer.parseInt(p);
    } catch (NumberFormatException e) {
      throw new BadExperimentDataException(
          "Bad number of matches value in the output file!");
    }
    experiment.setAttribute(new Attribute("numOfMatches", p));

    p = props.getProperty("numOfSubjects");
    if (p == null) {
      throw new BadExperimentDataException(
          "Can't find number of subjects in the output file!");
    }
    try {
      // Used only by buildPayoffsElement, which this method does not call.
      numOfSubjects = Integer.parseInt(p);
    } catch (NumberFormatException e) {
      throw new BadExperimentDataException(
          "Bad number of subjects value in the output file!");
    }
    experiment.setAttribute(new Attribute("numOfSubjects", p));

    // Add Match elements
    buildMatchElements();

    xmlReady = true;
  }

  /**
   * Get all the matchs data out and add to the root element.
   *
   */
  public void buildMatchElements() throws BadExperimentDataException {
    Element match = null;

    // Matches are numbered 0 to numOfMatches - 1, and each needs a match.<i>.status key.
    for (int i = 0; i < numOfMatches; i++) {
      match = new Element("match");
      match.setAttribute(new Attribute("id", Integer.toString(i)));
      // The element is attached before its status is checked, so a missing status leaves a bare
      // match in the tree.
      experiment.addContent(match);

      String statusStr = props.getProperty(MS + i + STATUS);

      if (statusStr == null) {
        throw new BadExperimentDataException(
            "Match status unknown for match: " + i + ". " + LINESEP +
            "This is likely an output file from older version Multistage, " +
            "you can correct the format by adding the match.i.status property " +
            "for each match.");
      }

      match.setAttribute(new Attribute("status", statusStr));

      // An aborted match keeps only its id and status, with no groups or rounds.
      if (!statusStr.equalsIgnoreCase("ABORTED")) {
        String practiceStr = props.getProperty(MS + i + ".practice");
        if (practiceStr != null) {
          match.setAttribute(new Attribute("practice", practiceStr));
        }
        buildMatchElement(match);
      }
    }

  }

  /**
   * Builds the element for match. A subroutine of
   * <code>buildMatchElements()</code>.
   */
  public void buildMatchElement(Element match) throws
      BadExperimentDataException {

    // Add children to match
    buildGroupElements(match);
    // Order matters: rounds copy group and client ids from the group children built just above.
    buildRoundElements(match);

  }

  /**
   * Builds elements of Multi-group with group id plus each element of group
   * mapped from this match
   */
  public void buildGroupElements(Element match) throws
      BadExperimentDataException {
    Element grp;
    String grpStr = null;
    String grpAssignment = null;
    String matchId = match.getAttributeValue("id");
    int i = 0;

    // Group ids must run from 0 without gaps; the first missing match.<id>.group.<i>.clients key
    // ends the scan and hides any later groups.
    while (true) {
      grpStr = MS + matchId + ".group." + i + ".clients";
      grpAssignment = props.getProperty(grpStr);
      if (grpAssignment == null) {
        break;
      }

      // StringTokenizer skips empty tokens, so "1,,2" gives two clients; spaces around ids are
      // kept as part of the id.
      StringTokenizer st = new StringTokenizer(grpAssignment, ",");
      grp = new Element("group");
      grp.setAttribute(new Attribute("id", Integer.toString(i)));

      // Create and add Element clients mapped to this group
      while (st.hasMoreTokens()) {
        Element client = new Element("client");
        String id = st.nextToken();

        client.setAttribute(new Attribute("id", id));
        grp.addContent(client);

        String matchData = MS + matchId + ".client." + id + ".";

        //Retrieve all the properties related midway info about this subject
        Enumeration keys = props.keys();
        while (keys.hasMoreElements()) {
          String key = (String) keys.nextElement();
          if (key.startsWith(matchData)) {
            String data = key.substring(matchData.length(), key.length());
            // Only direct properties of the client become elements; nested
            // keys such as round data are skipped here
            if (data.indexOf(".") < 0) {
              // The remaining key text becomes an element name, so it must be a legal XML name or
              // JDOM throws an IllegalNameException.
              client.addContent(new Element(data).addContent(props.getProperty(
                  key)));
            }
          }
        }
      }

      match.addContent(grp);

      i++;
    }
  }

  /**
   * Builds all the round elements DOM hierachy.
   */
  public void buildRoundElements(Element match) throws
      BadExperimentDataException {
    String matchId = match.getAttributeValue("id");
    String roundStatusStr = null;
    Element round = null;

    List groups = match.getChildren("group");
    List clients = null;
    // Not a bad idea to reuse the variable though
    List params = null;
    Element newGrp = null;
    Element client = null;
    Element newClient = null;

    // Rounds are numbered from 0; the first missing match.<id>.round.<j>.status key ends the loop.
    for (int j = 0; ; j++) {

      // Parse all the info into a round record
      roundStatusStr = props.getProperty(MS + match.getAttributeValue("id") +
                                         ".round." + j + STATUS);
      // No more rounds
      if (roundStatusStr == null) {
        break;
      }

      // Add attribute for status
      round = new Element("round");
      round.setAttribute(new Attribute("status", roundStatusStr));

      // Add attribute for unique round id in this match
      round.setAttribute(new Attribute("id", Integer.toString(j)));
      match.addContent(round);

      // An unplayed round keeps only its status and id.
      if (!roundStatusStr.equalsIgnoreCase("UNPLAYED")) {
        int numOfGroups = groups.size();

        for (int i = 0; i < numOfGroups; i++) {
          Element grp = (Element) groups.get(i);
          newGrp = new Element("group");
          newGrp.setAttribute(new Attribute("id", grp.getAttributeValue("id")));
          round.addContent(newGrp);

          //Avoid repeatedly retrieving
          clients = grp.getChildren("client");
          int grpSize = clients.size();
          for (int z = 0; z < grpSize; z++) {
            client = (Element) clients.get(z);
            newClient = new Element("client");
            newClient.setAttribute(new Attribute("id",
                client.getAttributeValue("id")));
            newGrp.addContent(newClient);

            //Retrieve all the properties related to the round(including details)
            //Format: match.[matchid].client.[clientid].round.[roundid].[property]
            String prefix = MS + matchId + ".client." +
                client.getAttributeValue("id") + ".round." + j;
            params = new ArrayList();

            /**
             * Use this when these properties are all at the same level, we
             * have to use properties's shallow copy.
             */
            Enumeration keys = props.propertyNames();
            while (keys.hasMoreElements()) {
              String key = (String) keys.nextElement();
              // The trailing dot keeps round 1 from picking up rounds 10, 11, ...
              if (key.startsWith(prefix + ".")) {
                // For prefix "match.0.client.2.round.1" and key "match.0.client.2.round.1.choice"
                // the short name is "choice"; deeper keys keep their dots, as in "detail.x".
                int last = prefix.length();
                // Get the short property name relative to prefix
                params.add(key.substring(last + 1, key.length()));
              }
            }
            int numOfParams = params.size();

            for (int k = 0; k < numOfParams; k++) {
              String shortName = (String) params.get(k);
              System.out.println("shortName==" + shortName);
              String param = "";
              // Get the relative prop name just before the short name
              // If shortname starts with ., don't add another .
              if (shortName.startsWith(".")) {
                // A short name starts with a dot only when the key has two dots after the round
                // id; that dot is dropped again for the element name.
                param = prefix + shortName;
              } else {
                param = prefix + "." + shortName;
              }

              // Create the element and set the value of text
              if (shortName.startsWith(".")) {
                newClient.addContent(new Element(shortName.substring(1))
                    .addContent(props
                    .getProperty(param)));
              } else {
                newClient.addContent(new Element(shortName).addContent(props.
                    getProperty(
                    param)));
              }
            }
          }
        }
      }
    }
  }

  /**
   * Adds a payoffs element to the experiment listing each client's name and
   * total payoff.
   */
  public void buildPayoffsElement() {
    // Both buffers are reused across clients and cleared at the end of each pass.
    StringBuffer payoffsb = new StringBuffer();
    StringBuffer namesb = new StringBuffer();

    Element payoffs = new Element("payoffs");

    // Appended after whatever is already under the root; each call adds another payoffs element.
    experiment.addContent(payoffs);

    // numOfSubjects is set only by buildExperimentElement, so calling this first lists no clients;
    // a missing name or payoff key leaves that element empty.
    for (int i = 0; i < numOfSubjects; i++) {
      payoffsb.append(CLIENT).append(i).append(TOTALPAYOFF);
      namesb.append(CLIENT).append(i).append(NAME);

      String pfs = props.getProperty(payoffsb.toString());
      String ns = props.getProperty(namesb.toString());

      Element name = new Element("name");
      Element payoff = new Element("payoff");

      if (pfs != null) {
        payoff.addContent(pfs);
      }
      if (ns != null) {
        name.addContent(ns);
      }

      Element client = new Element("client");
      client.setAttribute(new Attribute("id", Integer.toString(i)));
      client.addContent(name);
      client.addContent(payoff);
      payoffs.addContent(client);

      payoffsb.delete(0, payoffsb.length());
      namesb.delete(0, namesb.length());
    }
  }

  /**
   * Clones the root Document element, applications pick what they want from
   * the clone such as individual match or the whole payoffs to aggregate
   * the overall payoffs.
   *
   * @return np a Document cloned from the root document.
   */
  public Document cloneExperimentDocument() {
    // JDOM clones are deep, so changes to the copy never reach this builder; the copy holds only
    // what has been built so far.
    return (Document) xmlDoc.clone();
  }

  /**
   * Clones the main experiment element.
   *
   * @return a Element cloned from the main experiment Element.
   */
  public Element cloneExperimentElement() {
    return (Element) experiment.clone();
  }

  /**
   * Returns the <code>Element</code> representing this XML hierarchy.
   *
   * @return a <code>Element</code>.
   */
  public Element getExperimentElement() {
    // The live element, not a copy: changes made through it appear in later output.
    return experiment;
  }

  /**
   * Implements the output interface method by writing the XML document the
   * client requested to the specified <code>OutputStream</code>.
   *
   * @param out the destination <code>OutputStream</code>.
   */
  public void outputFormatter(OutputStream out) throws IOException,
      BadOutputFormatException {
    if (out == null) {
      throw new IOException(
          "The destined OutputStream is null for writing output.");
    }
    // Builds on the first call only; later calls write the same tree.
    buildExperimentElement();
    // The stream stays open; the caller owns it and must close it.
    outputter.output(xmlDoc, out);
  }

  /**
   * Returns a <code>String</code> representing the XML document built from the
   * input, so the clients can choose between a string and an
   * <code>OutputStream</code>.
   *
   * A flag is maintained to ensure the redundant re-parsing operations are
   * avoided.
   *
   * @return a <code>String</code> of XML document text.
   */
  public String outputFormatter() throws BadOutputFormatException {
    buildExperimentElement();
    return outputter.outputString(xmlDoc);
  }

  /**
   * Returns the usage help message for test purpose.
   */
  public static String getHelpMsg() {
    StringBuffer sb = new StringBuffer(
        "Usage: java XMLOutputBuilder (inputFileName [outputFileName] | [-help])");
    sb.append(LINESEP).append(
        "When outFileName is omitted, a default name, xml-inputFileName will be used.");
    return sb.toString();
  }

  /**
   * Main method for test purpose.
   */
  public static void main(String[] args) {
    int size = args.length;

    // No arguments or more than two only print the usage text.
    if (size == 0 || size > 2) {
      System.out.print(getHelpMsg());
      System.exit(0);
    }

    if (size == 1 && args[0].equals("-help")) {
      System.out.print(getHelpMsg());
      System.exit(0);
    }

    String inFile = args[0];
    String outFile = null;

    if (size == 1) {
      // With one argument, "run.txt" becomes the base "xmlrun.txt", and ".xml", ".csv" and ".html"
      // are appended to it.
      outFile = "xml" + inFile;
    }
    if (size == 2) {
      outFile = args[1];
    }

    try {
      OutputBuilder xmlb = new XMLOutputBuilder(inFile);
      BufferedOutputStream bs = new BufferedOutputStream(new FileOutputStream(
          outFile + ".xml"));
      xmlb.outputFormatter(bs);
      bs.flush();
      bs.close();
      // The CSV and HTML writers read the same live tree already built for the XML file.
      Element exp = ( (XMLOutputBuilder) xmlb).getExperimentElement();
      CSVOutputWriter csvWriter = new CSVOutputWriter(outFile + ".csv",exp);
      csvWriter.writeOutputToCSV();
	  HTMLOutputWriter htmlWriter = new HTMLOutputWriter(outFile + ".html",exp);
	  htmlWriter.writeOutputToHTML();
	  System.out.println(
          "Output service has successfully transformed output file: " +
          inFile + " to xml file: " + outFile);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
