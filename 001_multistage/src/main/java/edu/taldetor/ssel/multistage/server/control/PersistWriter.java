package edu.taldetor.ssel.multistage.server.control;

import edu.taldetor.ssel.multistage.shared.network.MSConstants;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.Vector;

import org.apache.log4j.Category;
import org.jdom.Comment;
import org.jdom.Element;

/**
 * PersistWriter provides a method to generate a file that is updated after each
 * round of the game. This allows researchers to salvage data from the server
 * before the experiment is completed, in case of hangs or early termination.
 *
 *@see StateWriter
 */

public class PersistWriter extends StateWriter {

   /**
    * Initializes the target file to write intermediary logs to.
    *
    */
   public PersistWriter(File targetFile) {
      // The absolute path is kept so writeState can reopen the same file in append mode after each
      // round; setFile must update both fields together.
      this.targetFile = targetFile;
      fileName = targetFile.getAbsolutePath();
   }

   public void setFile(File targetFile) {
      this.targetFile = targetFile;
      fileName = targetFile.getAbsolutePath();
   }

   public File getFile() {
      return targetFile;
   }

   /**
    * Generates the persistence file and writes required export information
    *
    *@see ServerVariables
    */
   private void initializeState() {
      try {
         Vector matches = ServerVariables.matches;
         Vector clients = ServerVariables.clients;

         // Opening without append truncates any existing file, so this header is written only once
         // per writer, when fwriter is still null.
         fwriter = new FileWriter(targetFile);

         fwriter.write("# Multistage State File" + MSConstants.newline);
         if (ServerVariables.expName != null)
            fwriter.write("# Experimenter Name: " + ServerVariables.expName + MSConstants.newline);
         if (ServerVariables.expEmail != null)
            fwriter.write("# Experimenter Email: " + ServerVariables.expEmail + MSConstants.newline);
         fwriter.write("# Experiment time: " + new Date().toString() + "" + MSConstants.newline);

         fwriter.write("exptime=" + new Date().toString() + "" + MSConstants.newline + MSConstants.newline);

         // The writer is closed at once; writeState reopens the file in append mode, so every
         // round's data reaches disk even if the server hangs later.
         fwriter.close();

         log.debug("Initialized a new persistence file: " + targetFile.getName());
      } catch (Exception e) {
         log.error("Failed to write mid-game output" +
               MSConstants.newline + e);
      }
   }

   private void initializeStateToXML() {

      // The root element is built once and reused, so match and subject counts reflect the vectors
      // at the first XML write only.
      if (experiment == null) {
         Vector matches = ServerVariables.matches;
         Vector clients = ServerVariables.clients;

         experiment = new Element("experiment");
         experiment.addContent(new Comment("Multistage State File"));

         experiment.setAttribute("exptime", new Date().toString());
         experiment.setAttribute("numOfMatches", Integer.toString(matches.size()));
         experiment.setAttribute("numOfSubjects", Integer.toString(clients.size()));
         log.debug("Initialized the root element for experiment: " + experiment.getAttributeValue("exptime"));
      }
   }

   /**
    * Appends the movement data of the given match and the given round to the persistence file.
    *
    *@param match the match to write data for
    *@param round the round to write data for
    *@see ServerVariables
    */
   public void writeState(int match, int round) {
      try {
         // The flag stays set while files are written, and every path below clears it, including
         // the failure path.
         ServerVariables.writingOutput = true;
         if (fwriter == null)
            initializeState();
         // Appending after each round keeps earlier rounds intact; the close below flushes the
         // round before the payoff file is written.
         fwriter = new FileWriter(fileName, true);

         // If this is the first round, also write out the match data
         if (round == 0) // 0 here means round num 1
            writeMatchData(match);
         writeRoundData(match, round);

         fwriter.close();

         // Also update payoffs file
         writePayoffFile();

         ServerVariables.writingOutput = false;
         log.info("Appended match " + match + " round " + round + " to the persistence file: " + fileName);
      } catch (Exception e) {
         log.error("Failed to update output file state for match " + match +
               " and round " + round + MSConstants.newline + e);
         ServerVariables.writingOutput = false;
      }
   }

   /**
    * Appends the movement data of the given match and the given round to the experiment root element.
    * 
    *@param match the match to write data for
    *@param round the round to write data for
    */
   public void writeStateToXML(int match, int round) {
      ServerVariables.writingOutput = true;

      initializeStateToXML();

      Element matchElmt = findMatchElement(match);

      // If this is the first round, also write out the match data
      if (round == 0) { // 0 here means round num 1
         // A rewritten first round replaces the whole match element, dropping any rounds kept from
         // an earlier write of the same match.
         if (matchElmt != null)
            experiment.removeContent(matchElmt);
         matchElmt = writeMatchDataToXML(match);
      }

      // An existing element for this round is removed first, so writing the same round twice
      // leaves one copy.
      Element roundElmt = findRoundElement(matchElmt, round);
      if (roundElmt != null)
         matchElmt.removeContent(roundElmt);

      writeRoundDataToXML(matchElmt, round);
      // The match element is added only when it has no parent, so repeated writes for one match
      // keep a single element in the root.
      if (matchElmt.getParent() == null)
         experiment.addContent(matchElmt);

      try {
         persistXML();
      } catch (IOException e) {
         log.error("Failed to update output data XML element for match " + match +
               " and round " + round + MSConstants.newline + e);
         ServerVariables.writingOutput = false;
      }

      // Also update payoffs file
      writePayoffFile();

      ServerVariables.writingOutput = false;
      log.info("Appended match " + match + " round " + round + " to the experiment root element.");
   }

   @Override
   protected boolean wasAborted(int matchNum) {
      return false;
   }

   static private Category log = Category.getInstance
         (PersistWriter.class);

   // The file we are writing to
   private String fileName;
} // end class PersistWriter
