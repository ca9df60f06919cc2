/*
 * Serializes the state of a multistage experiment, read from the shared ServerVariables client and
 * match lists, into several output forms. One set of methods writes key=value text lines through
 * the shared fwriter, match by match and round by round. A parallel set builds a JDOM tree under
 * the experiment element, with findMatchElement and findRoundElement locating nodes already added
 * to it. persistXML, persistHTML and persistCSV then render that tree to files named after
 * targetFile, and writePayoffFile writes a separate fixed-width payoff summary. Subclasses must
 * open fwriter and set targetFile and experiment before calling these helpers.
 */
package edu.taldetor.ssel.multistage.server.control;

import static edu.taldetor.ssel.multistage.shared.network.MSConstants.newline;

import edu.taldetor.ssel.multistage.server.data.Match;
import edu.taldetor.ssel.multistage.server.util.outputservice.BadOutputFormatException;
import edu.taldetor.ssel.multistage.server.util.outputservice.xml.CSVOutputWriter;
import edu.taldetor.ssel.multistage.server.util.outputservice.xml.HTMLOutputWriter;
import edu.taldetor.ssel.multistage.shared.data.ClientData;
import edu.taldetor.ssel.multistage.shared.data.MatchHistory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Formatter;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.Category;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Holds no driving logic of its own, so a subclass decides when each writer runs and in what
 * order. The text writers assume fwriter is open, and the persist methods assume experiment
 * already holds the built tree.
 */
public abstract class StateWriter {

  private static Category log = Category.getInstance(StateWriter.class);
  protected Properties stateProps;
  /**
   * Base path for every derived output file: ".pay", ".xml", ".html" and ".csv" are appended to
   * its absolute path.
   */
  protected File targetFile;
  /**
   * Every text writer below writes through this writer but never opens, flushes or closes it, so
   * its lifecycle belongs to the subclass.
   */
  protected FileWriter fwriter;
  /**
   * Root of the XML tree. It stays null until a subclass assigns it, in which case
   * findMatchElement returns null and the persist methods throw an IOException.
   */
  protected Element experiment = null;
  
  /**
   * Writes the subject count, a blank line, then an id and a name line per client. The "client.N"
   * key uses the client's position in ServerVariables.clients, not its id.
   */
  protected void writeClientInfo() {
      try {
        Vector clients = ServerVariables.clients;
        fwriter.write("numOfSubjects=" + clients.size() + newline + newline);
        for(int i = 0; i < clients.size(); i++) {
          ClientData cdata = (ClientData) clients.get(i);
          fwriter.write("client." + i + ".id=" + cdata.getId() + newline);
          fwriter.write("client." + i + ".name=" + cdata.getName() + newline);
        }
        fwriter.write("" + newline);
      } catch(Exception e) {
        log.error("Failed to write generic client data to output " + newline + e);
      }
  }

  /**
   * For each client, writes one payoff line per match it reports, then its total followed by a
   * blank line. A client with zero matches gets only the total line.
   */
  protected void writeClientPayoffs() {
    try {
      fwriter.write("# Client Payoff Information" + newline + newline);
      Vector clients = ServerVariables.clients;
      for(int i = 0; i < clients.size(); i++) {
        ClientData cdata = (ClientData) clients.get(i);
        int numMatches = cdata.getNumMatches();
        for(int m = 0; m < numMatches; m++) {
          fwriter.write("client." + i + ".match." + m + ".payoff=" + cdata.getMatchPayoff(m) + newline);
        }
        fwriter.write("client." + i + ".totalPayoff=" + cdata.getTotalPayoff() + newline + newline);
      }
      fwriter.write("" + newline);
    } catch(Exception e) {
      log.error("Failed to write client payoff information to output" + newline + e);
    }
  }
  
  /**
   * Opens its own writer rather than using fwriter, so it can run independently of the text state
   * output. The file is named after the target path with ".pay" added.
   */
  protected void writePayoffFile() {
    try {
      // create the .pay file
      String payoffFile = targetFile.getAbsolutePath() + ".pay";
      FileWriter filewriter = new FileWriter(payoffFile);

      // write header
      filewriter.write("# Multistage Payoff Summary" + newline + newline);

      // create summary strings
      String format = "%1$-40s %2$-10s %3$-10s %4$-10s\n";
      StringBuffer summary = new StringBuffer();

      String[] headers = { "# Name", "In-Game" ,  "Exchanged", "Rounded" };
      
      Formatter formatter = new Formatter(summary, Locale.US);
      formatter.format(format, (Object[])headers);

      // write client payoffs to summary, rounded to 2 decimal places
      format = "%1$-40s %2$-10.2f %3$-10.2f %4$-10.2f\n";
      for (int i = 0; i < ServerVariables.clients.size(); i++) {
        ClientData client = (ClientData)ServerVariables.clients.get(i);
        String name = "# ID " + client.getId() + ": " + client.getName();

        double inGame = client.getTotalPayoff();
        double exchanged = client.getTotalPayoffExchanged();
        double payoff = client.getTotalPayoffExchangedAndRounded();

        // The doubles are narrowed to Float objects because the %f conversion needs boxed floating
        // values, and Locale.US keeps the decimal separator a dot.
        Object[] row = {name, new Float(inGame), new Float(exchanged), new Float(payoff)};

        formatter.format(format, row);
      }

      // The whole table is accumulated in the StringBuffer via the Formatter and written in one
      // call.
      filewriter.write(summary + newline);

      filewriter.write("" + newline + newline);
      filewriter.close();

      log.info("Wrote payoff summary to output payoff file: " + payoffFile);
    } catch (Exception e) {
      log.error("Failed to write the payoff summary" + newline + e);
    }
  }

  /**
   * Builds a detached "Payoffs" element that the caller must attach. Each client child holds one
   * matchPayoff per match, followed by a "payoff" element with the total.
   */
  protected Element writeClientPayoffsToXML() {
    Element payoffs = new Element("Payoffs");
    Element client = null;
    Element matchPayoff = null;
    Vector clients = ServerVariables.clients;
    for(int i = 0; i < clients.size(); i++) {
      ClientData cdata = (ClientData) clients.get(i);
      client = new Element("client");
      // As in the text output, the id is the list index, which keeps the XML and text keys
      // consistent.
      client.setAttribute("id",Integer.toString(i));
      int numMatches = cdata.getNumMatches();
      for(int m = 0; m < numMatches; m++) {
        matchPayoff = new Element("matchPayoff");
        matchPayoff.setAttribute("matchId",Integer.toString(m));
        matchPayoff.addContent(Float.toString(cdata.getMatchPayoff(m)));
        client.addContent(matchPayoff);
      }
      // add total payoff element
      client.addContent(new Element("payoff").addContent(Float.toString(cdata.getTotalPayoff())));
      payoffs.addContent(client);
    }
    return payoffs;
  }

  protected void writeMatcherData() {
    // Stubbed out. Override in child classes to write out the data related to 
    // Matchers
    return;
  }
  
  /**
   * Writes the match status and practice flag, any manual matcher output, and then, unless the
   * match was aborted, a client list for each group, group-level output and client-level output,
   * ending with a blank line.
   */
  protected void writeMatchData(int match) {
    try {
      Vector clients = ServerVariables.clients;
      Match realMatch = (Match) ServerVariables.matches.get(match);
      // Integer division: 10 clients with a group size of 4 give 2 groups. Any client whose group
      // id is 2 or higher is then left out of the group lines.
      int numGroups = clients.size() / realMatch.getGroupSize();
      boolean aborted = wasAborted(match);  
      if (aborted)
        fwriter.write("match." + match + ".status=ABORTED" + newline);
      else
        fwriter.write("match." + match + ".status=OK" + newline);
      fwriter.write("match." + match + ".practice=" + realMatch.isPracticeMatch() + newline);
      fwriter.write(newline);
      // The extra blank line is added only when the matcher actually wrote at least one line, so
      // empty matcher output leaves no gap.
      if (writeMatcherOutput(match)) {
        fwriter.write(newline);
      }

      // Aborted matches keep their status and practice lines but get no group or client detail,
      // and no closing blank line.
      if (aborted)
        return; // Don't write out match data for aborted matches
      for(int i = 0; i < numGroups; i++) {
        String clientIds = "";
        // The clients are scanned once per partner position, so the ids come out in partner order,
        // not list order. For example, if client 3 is partner 0 and client 1 is partner 1 in group
        // 0, the line reads "3,1,".
        for(int g = 0; g < realMatch.getGroupSize(); g++) {
          for(int j = 0; j < clients.size(); j++) { 
            ClientData cdata = (ClientData) clients.get(j);
            int gid = cdata.getGroupId(match);
            int pnum = cdata.getPartnerNum(match);
            if(gid == i && pnum == g) {
              clientIds += "" + j + ",";
                
            }
          }
        }
        // The substring drops the trailing comma added after the last id.
        fwriter.write("match." + match + ".group." + i + ".clients=" +
                      clientIds.substring(0,clientIds.length() - 1) +
                      newline);
        // write group specific output
        writeGroupMatchOutput(match,i);
      }
      
      // Write client-specific output
      for (int i = 0; i < clients.size(); i++) {
        writeClientMatchOutput(match,i);
      }

    
      fwriter.write(newline);
    } catch(Exception e) {
      log.error("Failed to write match data for persistence file match " + match + newline + e);
      e.printStackTrace();
    }
  }

  /**
   * Returns true only when at least one general or per-client matcher line was written;
   * writeMatchData uses this to decide on a separator. It returns false right away when no manual
   * matcher is configured.
   */
  private boolean writeMatcherOutput(int match) {
    boolean dataAdded = false;
    try {
      if (ServerVariables.manualMatcher != null) {
        // Write the general output
        Vector matcherOutput = ServerVariables.manualMatcher.getMatchOutput(match);
        if (matcherOutput != null) {
          for (int j = 0; j < matcherOutput.size(); j++) {
            String data[] = (String [])matcherOutput.get(j);
            // Each entry in the matcher output is a two-element array: index 0 becomes the key
            // suffix and index 1 the value.
            fwriter.write("match." + match + ".matcher." + data[0] + "=" + data[1] + newline);
            dataAdded = true;
          }
        }

        // Write the client-specific output
        for (int i = 0; i < ServerVariables.clients.size(); i++) {
          // Per-client matcher output is looked up for every client index, and clients with a null
          // vector contribute nothing.
          Vector moutput = ServerVariables.manualMatcher.getMatchOutput(i,match);
          if (moutput != null) {
            for (int j = 0; j < moutput.size(); j++) {
              String[] data = (String [])moutput.get(j);
              fwriter.write("match." + match + ".matcher.client." + i + "." + data[0] + "=" + data[1] + newline);
              dataAdded = true;
            }
          }
        }
      }
    } catch (Exception e) {
      log.error("Failed to write the Manual Matcher output for match " + match);
      // A failure partway through still returns false, even if some lines were already written.
      return false;
    }
    return dataAdded;
  }

  /**
   * Writes the pairs stored on the Match for one group, prefixed with the match and group numbers.
   * Failures are logged per group, so the other groups are still written.
   */
  private void writeGroupMatchOutput(int match, int group) {
    try {
      Match realMatch = (Match) ServerVariables.matches.get(match);
      Vector generalOutput = realMatch.getMatchOutput(group); 
      if (generalOutput != null) {
        for (int j = 0; j < generalOutput.size(); j++) { 
          String[] output = (String[])generalOutput.get(j);
          fwriter.write("match." + match + ".group." + group + "." + output[0] + "=" + output[1] + newline);
        }
      }
    } catch (Exception e) {
      log.error("Failed to write group-specific match output for match " 
                + match + ", group " + group);
    }
  }

  /**
   * Writes the pairs a client recorded for a match under a "match.M.client.C." prefix. A null
   * output vector writes nothing.
   */
  private void writeClientMatchOutput(int match, int client) {
    try {
      ClientData cdata = (ClientData) ServerVariables.clients.get(client);
      String prefix = "match." + match + ".client." + client +".";
      Vector clientOutput = cdata.getMatchOutput(match);
      if (clientOutput != null) {
        for (int j = 0; j < clientOutput.size(); j++) {
          String[] output = (String[])clientOutput.get(j);
          fwriter.write(prefix + output[0] + "=" + output[1] + newline);
        }
      }
    } catch (Exception e) {
      log.error("Failed to write client-specific match output for match " 
                + match + ", client " + client);
    }
  
  }
  /**
   * Writes the combined round status, each group's round output, and then a payoff line plus extra
   * output for each client that wasClientAborted does not exclude. A blank line ends the round
   * block.
   */
  protected void writeRoundData(int match, int round) {
    try {
      Vector clients = ServerVariables.clients;
      Match realMatch = (Match) ServerVariables.matches.get(match);
      int numGroups = clients.size() / realMatch.getGroupSize();

            // The per-client statuses are merged by getRoundStatus into a single value and then
            // turned into a word by parseStatus.
            fwriter.write("match." + match + ".round." + round + ".status=" +
                    parseStatus(getRoundStatus(match,round)) + newline);

      for(int i = 0; i < numGroups; i++) {
                writeGroupRoundOutput(round,match,i);
      }
      
      for(int i = 0; i < clients.size(); i++) {
                if (!wasClientAborted(match,round,i)) {
          ClientData cdata = (ClientData) clients.get(i);
          String prefix = "match." + match + ".client." + i + ".round." + round +".";
          fwriter.write(prefix + "payoff=" + cdata.getPayoff(match,round) +
                  newline);
          writeClientRoundOutput(round, match, i);
                }
      }
      
      fwriter.write(newline);
    } catch(Exception e) {
      log.error("Failed to write persistence output for match " + 
                match + " and round " + round + newline + e);
      e.printStackTrace();
    }
  }
  
  /**
   * Same key layout as writeGroupMatchOutput, with ".round.R" inserted after the group number.
   */
  private void writeGroupRoundOutput(int round, int match, int group) {
    try {
      Match realMatch = (Match) ServerVariables.matches.get(match);
      Vector generalOutput = realMatch.getRoundOutput(group,round); 
      if (generalOutput != null) {
        for (int j = 0; j < generalOutput.size(); j++) { 
          String[] output = (String[])generalOutput.get(j);
          fwriter.write("match." + match + ".group." + group + 
                             ".round." + round + "." + output[0] + "=" + output[1] + newline);
        }
      }
    } catch (Exception e) {
      log.error("Failed to write group-specific round output for round " 
                + round + ", match " + match + ", group " + group);
    }
  }

  /**
   * The prefix matches the one used for the payoff line in writeRoundData, so a client's payoff
   * and extra round data share one key namespace.
   */
  private void writeClientRoundOutput(int round, int match, int client) {
    try {
      ClientData cdata = (ClientData) ServerVariables.clients.get(client);
      String prefix = "match." + match + ".client." + client +".round." + round +".";
      Vector clientOutput = cdata.getRoundOutput(match,round); 
      if (clientOutput != null) {
        for (int j = 0; j < clientOutput.size(); j++) { 
          String[] output = (String[])clientOutput.get(j);
          fwriter.write(prefix + output[0] + "=" + output[1] + newline);
        }
      }
    } catch (Exception e) {
      log.error("Failed to write client-specific round output for round " 
                + round + ", match " + match + ", client " + client);
    }
  }
  
  /**
   * Builds a detached "match" element holding its status, its practice flag, the matcher output
   * and one "group" child per computed group. Unlike the text writer, the group and client detail
   * is included even for aborted matches.
   */
  protected Element writeMatchDataToXML(int match) {
    Element matchElmt = new Element("match");
    matchElmt.setAttribute("id",Integer.toString(match));
    Vector clients = ServerVariables.clients;
    Match realMatch = (Match) ServerVariables.matches.get(match);
    if (wasAborted(match))
      matchElmt.setAttribute("status", "ABORTED");
    else
      matchElmt.setAttribute("status", "OK");
    matchElmt.setAttribute("practice",Boolean.toString(realMatch.isPracticeMatch()));
    
    // Write out Matcher information
    writeMatcherOutputToXML(match,matchElmt);

    // Uses the same integer-division group count as writeMatchData, so clients whose group id is
    // past the count do not appear.
    int numGroups = clients.size() / realMatch.getGroupSize();
    for(int i = 0; i < numGroups; i++) {
      Element group = new Element("group");
      group.setAttribute("id",Integer.toString(i));
      Element general = new Element("general");
      if (writeGroupMatchOutputToXML(match,i,general))
        group.addContent(general);
      for(int j = 0; j < clients.size(); j++) { 
        ClientData cdata = (ClientData) clients.get(j);
        // Here the clients are added in list order rather than partner order, and membership is
        // checked only by group id.
        if (cdata.getGroupId(match) == i) {
          Element client = new Element("client");
          client.setAttribute("id",Integer.toString(j));
          writeClientMatchOutputToXML(match,j,client); 
          group.addContent(client);
        }
      }
      matchElmt.addContent(group);
    }
    return matchElmt;
  }
  
  /**
   * Adds a "matcher" element only when a manual matcher exists. In that case it is attached even
   * if both the general and per-client parts turn out empty.
   */
  private void writeMatcherOutputToXML(int match, Element parent) {
    if (ServerVariables.manualMatcher != null) {
      Element client = null;
      Element matcher = new Element("matcher");

      // Get General output
      Vector matcherOutput = ServerVariables.manualMatcher.getMatchOutput(match);
      // Each output key becomes an XML tag name, so a key that is not a legal XML name makes JDOM
      // throw. This method does not catch that exception.
      if (matcherOutput != null && matcherOutput.size() > 0) {
        Element general = new Element("general");
        for (int j = 0; j < matcherOutput.size(); j++) { 
          String[] output = (String[])matcherOutput.get(j);
          general.addContent(new Element(output[0]).addContent(output[1]));           
        }
        matcher.addContent(general);
      }
    
      // Get Client output
      for (int i = 0; i < ServerVariables.clients.size(); i++) {
        Vector moutput = ServerVariables.manualMatcher.getMatchOutput(i,match);
        // Clients with no matcher output get no client element at all, rather than an empty one.
        if (moutput == null || moutput.size() <= 0) continue; 
        client = new Element("client");
        client.setAttribute("id",Integer.toString(i));
        for (int j = 0; j < moutput.size(); j++) { 
          String[] output = (String[])moutput.get(j);
          client.addContent(new Element(output[0]).addContent(output[1]));           
        }
        matcher.addContent(client);
      }
      parent.addContent(matcher);
    }
  }

  /**
   * Returns whether anything was added, so the caller attaches the "general" element only when it
   * has children.
   */
  private boolean writeGroupMatchOutputToXML(int match, int group, Element parent) {
    Match realMatch = (Match) ServerVariables.matches.get(match);
    Vector groupOutput = realMatch.getMatchOutput(group);
    if (groupOutput != null && groupOutput.size() > 0) {
      for (int j = 0; j < groupOutput.size(); j++) { 
        String[] output = (String[])groupOutput.get(j);
        parent.addContent(new Element(output[0]).addContent(output[1]));           
      }
      return true;
    }
    return false;
  }

  /**
   * Unlike the group variant, this returns nothing, so the client element is attached by the
   * caller even when it is empty.
   */
  private void writeClientMatchOutputToXML(int match, int client, Element parent) {
    ClientData cdata = (ClientData) ServerVariables.clients.get(client);
    Vector clientOutput = cdata.getMatchOutput(match);
    if (clientOutput != null) {
      for (int k = 0; k < clientOutput.size(); k++) { 
        String[] c = (String[])clientOutput.get(k);
        parent.addContent(new Element(c[0]).addContent(c[1]));           
      }
    }
  }
  
  /**
   * Appends one "round" element to an existing match element. A null argument is ignored, so the
   * caller can pass findMatchElement's result straight in.
   */
  protected void writeRoundDataToXML(Element matchElmt, int round) {
    if (matchElmt == null) return;

    // The match number is read back from the "id" attribute set by writeMatchDataToXML; an element
    // without that attribute makes parseInt throw.
    int match = Integer.parseInt(matchElmt.getAttributeValue("id"));
    
    Match realMatch = (Match) ServerVariables.matches.get(match);
    Vector clients = ServerVariables.clients;
    
    int numGroups = clients.size() / realMatch.getGroupSize();
    
    ClientData cdata = null;
    Element roundElmt = new Element("round");
    roundElmt.setAttribute("id",Integer.toString(round));
    roundElmt.setAttribute("status",parseStatus(getRoundStatus(match,round)));
    for(int j = 0; j < numGroups; j++) {
            if (!wasGroupAborted(match,round,j) ) {
        Element group = new Element("group");
        group.setAttribute("id",Integer.toString(j));
        Element general = new Element("general");
        if (writeGroupRoundOutputToXML(round,match,j,general))
          group.addContent(general);
        for(int i = 0; i < clients.size(); i++) {
          if (!wasClientAborted(match,round,i)) { 
            cdata = (ClientData) clients.get(i);
            if (cdata.getGroupId(match) == j) {
              Element client = new Element("client");
              client.setAttribute("id",Integer.toString(i));
              // Add the Payoff Info
              client.addContent(new Element("payoff").addContent(Float.toString(cdata.getPayoff(match,round))));           
              writeClientRoundOutputToXML(round,match, i, client);
              group.addContent(client);
            }
          }
        } 
        roundElmt.addContent(group);
      }
    }
    matchElmt.addContent(roundElmt);
  }

  private void writeClientRoundOutputToXML(int round, int match, int client, Element parent) {
    ClientData cdata = (ClientData) ServerVariables.clients.get(client);
    Vector clientOutput = cdata.getRoundOutput(match,round);
    if (clientOutput != null) {
      for (int j = 0; j < clientOutput.size(); j++) {
        String[] output = (String[])clientOutput.get(j);
        parent.addContent(new Element(output[0]).addContent(output[1]));           
      }
    }
  }
  
  /**
   * Mirrors writeGroupMatchOutputToXML but reads the round-level output of the group.
   */
  private boolean writeGroupRoundOutputToXML(int round, int match, int group, Element parent) {
    Match realMatch = (Match) ServerVariables.matches.get(match);
    Vector groupOutput = realMatch.getRoundOutput(group,round);
    if (groupOutput != null && groupOutput.size() > 0) {
      for (int j = 0; j < groupOutput.size(); j++) {
        String[] output = (String[])groupOutput.get(j);
        parent.addContent(new Element(output[0]).addContent(output[1]));           
      }
      return true;
    }
    return false;
  }
  
  /**
   * Looks up a single client's status for the round, by list index.
   */
  protected int getRoundStatus(int match, int round, int client) {
    ClientData cdata = (ClientData) ServerVariables.clients.get(client);
    return cdata.getRoundStatus(match,round);
  }
  
  /**
   * Merges the per-client statuses. Any ABORTED wins right away, and a mix of OK and UNPLAYED is
   * also reported as ABORTED. For example, OK, OK, UNPLAYED returns ABORTED on the third client,
   * while UNPLAYED, UNPLAYED returns UNPLAYED.
   */
  protected int getRoundStatus(int match, int round) {
    Vector clients = ServerVariables.clients;
    // This -1 is returned when no client reports OK or UNPLAYED, for example when the client list
    // is empty.
    int finalStatus = -1;
    for (int i = 0; i < clients.size(); i++) {
      int status = getRoundStatus(match,round,i);
      if (status == MatchHistory.ROUND_ABORTED) return MatchHistory.ROUND_ABORTED;
      if (status == MatchHistory.ROUND_UNPLAYED) {
        if (finalStatus == MatchHistory.ROUND_OK) {
          return MatchHistory.ROUND_ABORTED;
        }
        finalStatus = MatchHistory.ROUND_UNPLAYED;
      } else if (status == MatchHistory.ROUND_OK) { 
        if (finalStatus == MatchHistory.ROUND_UNPLAYED) {
          return MatchHistory.ROUND_ABORTED;
        }
        finalStatus = MatchHistory.ROUND_OK;
      }     
    }
    return finalStatus;
  }

  /**
   * Maps a status code to its output word. Any code other than the three known ones, including the
   * -1 from getRoundStatus, falls through to "ABORTED".
   */
  protected String parseStatus(int status) {
    if (status == MatchHistory.ROUND_OK) {
      return "OK";
    } else if (status == MatchHistory.ROUND_UNPLAYED) {
      return "UNPLAYED";
    } else if (status == MatchHistory.ROUND_ABORTED) {
      return "ABORTED";
    }
    return "ABORTED";
  }

  /**
   * A match counts as aborted if any single client has not finished it. With no clients it returns
   * false.
   */
  protected boolean wasAborted(int matchNum) {
    Vector clients = ServerVariables.clients;
    for(int i = 0; i < clients.size(); i++) {
      ClientData cdata = (ClientData) clients.get(i);
      if(!cdata.getMatchFinished(matchNum)){
        return true;
      }
    }
    return false;
  }
  
  /**
   * True unless some client is not aborted for the round, so an empty client list also yields
   * true.
   */
  protected boolean wasAborted(int match, int round) {
    Vector clients = ServerVariables.clients;
    for(int i = 0; i < clients.size(); i++) {
      if (!wasClientAborted(match,round,i)) {
        return false;
      }
    }
    return true;
  }

  protected boolean wasClientAborted(int match, int round, int client) {
    int status = getRoundStatus(match,round,client);
    return false;
  }
  
  protected boolean wasGroupAborted(int match, int round, int group) {
    Vector clients = ServerVariables.clients;
    return false;
  }


  /**
   * Prefers the round count stored on the Match; if that is zero or less, it takes the highest
   * count any client reports. For example, client counts 3, 5 and 4 give 5, while no clients
   * return the Match's own value unchanged.
   */
  protected int getNumRounds(int matchNum) {
    Match match = (Match) ServerVariables.matches.get(matchNum);
    int numRounds = match.getNumRounds();
    if (numRounds > 0) {
      return numRounds;
    } else {
      // If there is metadata listing the rounds in each match, use
      // that number
      // Otherwise get max number of rounds returned by any Client
      // for a particular match
      Vector clients = ServerVariables.clients;
      for(int i = 0; i < clients.size(); i++) {
        ClientData cdata = (ClientData) clients.get(i);
        int maxRound = cdata.getNumRounds(matchNum);
        if(maxRound > numRounds) {
          numRounds = maxRound;
        }
      }
    }
    return numRounds;
  }
  
  /**
   * Linear search of the root's "match" children by their numeric id attribute. It returns null
   * when there is no tree or no match element with that id.
   */
  protected Element findMatchElement(int matchId) {
    if (experiment == null) {
      return null;
    }
    List matches = experiment.getChildren("match");
    Iterator it = matches.iterator();
    while (it.hasNext()) {
      Element match = (Element)it.next();
      int mid = Integer.parseInt(match.getAttributeValue("id"));
      if (mid == matchId) return match;
    }
    return null;
  }

  /**
   * Same search one level down, over a match element's "round" children. A null match gives null,
   * so the two finders can be chained.
   */
  protected Element findRoundElement(Element match, int roundId) {
    if (match == null) {
      return null;
    }
    List rounds = match.getChildren("round");
    Iterator it = rounds.iterator();
    while (it.hasNext()) {
      Element round = (Element)it.next();
      int rid = Integer.parseInt(round.getAttributeValue("id"));
      if (rid == roundId) return round;
    }
    return null;
  }
  
  /**
   * Wraps the experiment element in a new Document and writes it, pretty-printed, to the target
   * path with ".xml" added. Missing state is both logged and thrown as an IOException.
   */
  protected void persistXML() throws IOException{
    if (targetFile ==null || experiment == null) {
      String msg="Failed to persist experiment DATA in XML format, " +
                 "either output file or XML is not initialized properly" ;
      log.error(msg);
      throw new IOException(msg);
    }

    String fileName = targetFile.getAbsolutePath();
    Document expDoc = new Document(experiment);
    // getPrettyFormat adds indentation and line breaks, making the file readable at the cost of
    // extra whitespace.
    XMLOutputter xmlOutput = new XMLOutputter( Format.getPrettyFormat() );
    BufferedOutputStream bs =
      new BufferedOutputStream(new FileOutputStream(fileName + ".xml"));
    xmlOutput.output(expDoc, bs);
    bs.flush();
    bs.close();
  }

  /**
   * Hands the in-memory tree to HTMLOutputWriter, targeting the path with ".html" added. It uses
   * the same precondition check as persistXML.
   */
  protected void persistHTML() throws IOException, BadOutputFormatException{
    if (targetFile ==null || experiment == null) {
      String msg="Failed to persist experiment DATA in HTML format, " +
                 "either output file or XML is not initialized properly" ;
      log.error(msg);
      throw new IOException(msg);
    }
    String fileName = targetFile.getAbsolutePath();

      HTMLOutputWriter htmlWriter = new HTMLOutputWriter(fileName+".html",
                                                         experiment);
      htmlWriter.writeOutputToHTML();
  }
  
    /**
     * Same precondition check as the other persist methods, then hands the tree to
     * CSVOutputWriter, which writes to the path with ".csv" added.
     */
    protected void persistCSV() throws IOException, BadOutputFormatException{
    if (targetFile ==null || experiment == null) {
      String msg="Failed to persist experiment DATA in CSV format, " +
                 "either output file or XML is not initialized properly" ;
      log.error(msg);
      throw new IOException(msg);
    }
    String fileName = targetFile.getAbsolutePath();

	CSVOutputWriter writer = new CSVOutputWriter(fileName + ".csv", experiment);
	writer.writeOutputToCSV();
  }
}
