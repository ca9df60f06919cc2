/*
 * Writes an experiment's results to a key=value text file and then to a payoff file and XML, HTML
 * and CSV files. The key=value file starts with a header, then client info, then each match. A
 * JDOM experiment element is built alongside it, using the writer and element fields inherited
 * from StateWriter. Both are filled by the same per-match and per-round calls, so the text and XML
 * hold the same data. While writing, ServerVariables.writingOutput is true.
 */
package edu.taldetor.ssel.multistage.server.control;

import static edu.taldetor.ssel.multistage.shared.network.MSConstants.newline;

import edu.taldetor.ssel.multistage.shared.data.ClientData;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Date;
import java.util.Vector;

import org.apache.log4j.Category;
import org.jdom.Element;

/**
 * OutputWriter writes the final output of an experiment: the key=value output file (the format
 * XMLOutputBuilder reads), the .pay payoff summary and the .xml, .html and .csv files beside it.
 * Each call to writeOutput writes everything again, overwriting the earlier files.
 *
 *@see StateWriter
 */
public class OutputWriter extends StateWriter {

   public OutputWriter(File targetFile) {
      this.targetFile = targetFile;
   }

   /**
    * Writes all output files for the matches played so far.
    */
   public void writeOutput() {
      // Cleared in the finally block, so the flag drops even when writing fails.
      ServerVariables.writingOutput = true;
      try {
         Vector matches = ServerVariables.matches;
         Vector clients = ServerVariables.clients;
         // matches that have been started have a history in the clients' data
         int played = clients.size() > 0 ? ((ClientData) clients.get(0)).getNumMatches() : 0;
         // Taken once so the text header and the XML attribute carry the same timestamp.
         String exptime = new Date().toString();

         // A FileWriter without append replaces any earlier output file.
         fwriter = new FileWriter(targetFile);
         fwriter.write("# Multistage Output File" + newline);
         if (ServerVariables.expName != null)
            fwriter.write("# Experimenter Name: " + ServerVariables.expName + newline);
         if (ServerVariables.expEmail != null)
            fwriter.write("# Experimenter Email: " + ServerVariables.expEmail + newline);
         fwriter.write("exptime=" + exptime + newline);
         fwriter.write("exp.id=" + ServerVariables.params.getId() + newline);
         fwriter.write("numOfMatches=" + matches.size() + newline + newline);
         writeClientInfo();

         experiment = new Element("experiment");
         experiment.setAttribute("exptime", exptime);
         experiment.setAttribute("exp.id", "" + ServerVariables.params.getId());
         experiment.setAttribute("numOfMatches", "" + matches.size());
         experiment.setAttribute("numOfSubjects", "" + clients.size());
         if (ServerVariables.expName != null)
            experiment.setAttribute("experimenterName", ServerVariables.expName);
         if (ServerVariables.expEmail != null)
            experiment.setAttribute("experimenterEmail", ServerVariables.expEmail);
         // The raw text of the parameters file is embedded when that file is set and still exists;
         // otherwise the element is left out.
         if (ServerVariables.paramsFile != null && ServerVariables.paramsFile.exists())
            experiment.addContent(new Element("matchParams").setText(
                  new String(Files.readAllBytes(ServerVariables.paramsFile.toPath()))));

         for (int m = 0; m < matches.size(); m++) {
            writeMatchData(m);
            Element matchElmt = writeMatchDataToXML(m);
            // Every match gets its header, but only matches below played get rounds. For example,
            // with 5 matches and client 0 on its 2nd, matches 0 and 1 get rounds and 2–4 only
            // headers.
            if (m < played) {
               for (int r = 0; r < getNumRounds(m); r++) {
                  writeRoundData(m, r);
                  writeRoundDataToXML(matchElmt, r);
               }
            }
            experiment.addContent(matchElmt);
         }
         writeMatcherData();
         writeClientPayoffs();
         fwriter.close();

         writePayoffFile();

         experiment.addContent(writeClientPayoffsToXML());
         persistXML();
         persistHTML();
         persistCSV();
         log.info("Wrote the output of " + played + " match(es) to " + targetFile.getAbsolutePath());
      } catch (Exception e) {
         // Any failure is logged and not rethrown, and the steps after it are skipped.
         log.error("Failed to write the output file " + targetFile + newline + e, e);
      } finally {
         ServerVariables.writingOutput = false;
      }
   }

   private static Category log = Category.getInstance(OutputWriter.class);
}
