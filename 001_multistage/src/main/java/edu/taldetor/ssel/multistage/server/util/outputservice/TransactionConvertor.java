/*
 * Converts a key=value parameter file, named by the first argument, into out.csv with one row per
 * transaction. Every line is first loaded into a Hashtable, and later steps read it through dotted
 * keys such as match.0.group.1.round.2.transaction.3.time. A column from the fixed list is kept
 * only if some key ends with its name. Matches, groups, rounds and transactions are then walked in
 * that nesting, skipping practice matches and anything whose status is not OK.
 */
package edu.taldetor.ssel.multistage.server.util.outputservice;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;

public class TransactionConvertor {
	public static void main(String args[]) {
		java.util.Hashtable params = new java.util.Hashtable();
		try {
			// With no argument this throws, the outer catch prints the message, and params stays
			// empty.
			String fname = args[0];
			try {
				BufferedReader br = new BufferedReader(new FileReader(fname));
				String line = br.readLine();
				String[] parval;
				while (line!= null) {
					if (!line.startsWith("#")) {
						// Only lines with exactly one '=' and a non-empty value are kept: "a=b=c"
						// splits into three parts and "a=" into one, so both, like blank lines,
						// are printed as unparsed.
						parval = line.split("=");
						if (parval.length==2) params.put(parval[0],parval[1]);
						else System.out.println("line doesn't parse correctly: *" + line + "*");
					}
					line = br.readLine();
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}

		}
		catch (Exception e) {
			System.out.println("Invalid parameter received: " + e.getMessage());
			e.printStackTrace();
		}
		// numOfMatches must be present and numeric; otherwise parseInt throws outside any try and
		// main ends before out.csv is written.
		int nMatches = Integer.parseInt((String)params.get("numOfMatches"));
		System.out.println("numMatches==" + nMatches);
		int groupSize = 0;
		int nRounds = 0;
		int nTransactions = 0;
		boolean more;

		try {
			BufferedWriter file = new BufferedWriter(new FileWriter("out.csv"));
			// The literal "\\;" writes a backslash then a semicolon; the time comes from the
			// lowercase key exptime and prints as null when absent.
			file.write("\\;\\; Experiment Time: " + (String)params.get("exptime") + "\n");
			file.write("\\;\\; Number of Subjects Used: " + "\n");
			file.write("\\;\\; Number of Matches Run: " + (String)params.get("numOfMatches") + "\n");
			file.write("\\;\\;" + "\n");
			file.write("\\;\\; Table Name: Group Transaction Data" + "\n");
			file.write("matchId,roundId,groupId,transactionId,");
			String[] keyStrings = {"time","marketNum","bidder","bidderId",
					"bidderParty","bidderSamples",
					"bid","lowSeller","seller","sellerId",
					"sellerParty","sellerSamples",
					"transacted","blockSize","tradeExecuted","bidderGives",
					"bidderReceives"};
			java.util.Set keyset = params.keySet();
			java.util.Vector vals = new java.util.Vector();
			for (int i=0; i<keyset.size(); i++) {
			}
			boolean found;
			// display[i] records whether column i got a header, so every row writes the same
			// columns.
			boolean display[] = new boolean[keyStrings.length];
			for (int i=0; i<keyStrings.length; i++) {
				display[i] = false;
				java.util.Enumeration keys = params.keys();
				found = false;
				while (keys.hasMoreElements() && !found) {
					String key = (String)keys.nextElement();
					// A key with this suffix at any level counts: the top-level key exptime ends
					// with "time", so it alone enables the time column.
					if (key.endsWith(keyStrings[i])) {
						System.out.println("found key which ends with " + keyStrings[i]);
						file.write(keyStrings[i] + ",");
						// Bidder and seller each get a second header for the value written beside
						// them in each row.
						if (keyStrings[i].equalsIgnoreCase("bidder")) {
							file.write("bidderValue,");
						}
						else if (keyStrings[i].equalsIgnoreCase("seller")) {
							file.write("sellerValue,");
						}
						found = true;
						display[i] = true;
					}
				}
				
			}
			file.write("\n");
			for (int i=0; i<nMatches; i++) {
				nTransactions=0;

				// Each match below numOfMatches needs .status and .practice keys; a missing one
				// makes get return null and the outer catch then ends the whole conversion.
				if (!((String)params.get("match." + i + ".status")).equalsIgnoreCase("OK")) {
					System.out.println("match." + i + ".status != OK");
					continue;
				}
				if (((String)params.get("match." + i + ".practice")).equalsIgnoreCase("true")) {
					System.out.println("match." + i + "practice==true");
					continue;
				}
				int nGroups = 0;
				more = true;
				// Group ids are probed upward from 0 until a .clients key is missing, so groups 0,
				// 1 and 3 give nGroups 2.
				while (more) {
					if (params.containsKey("match."+i+".group."+nGroups+".clients")) nGroups++;
					else more = false;
				}
				System.out.println("match." + i + ".numGroups==" + nGroups);

				// Falls back to the nearest earlier match that sets groupSize, or stays -1: for
				// match 3 with only match 1 set, match 2 is tried, then match 1.
				if (params.containsKey("match."+i+".groupSize"))
					groupSize = Integer.parseInt((String)params.get("match."+i+".groupSize"));
				else {
					groupSize = -1;
					int currM = i-1;
					while (groupSize==-1 && currM >= 0) {
						System.out.println("looking for match." + currM + ".groupSize...");

						if (params.containsKey("match." + currM + ".groupSize")) {
							groupSize = Integer.parseInt((String)params.get("match."+currM+".groupSize"));
							System.out.println("match." + currM + ".groupSize=" + groupSize);
						}
						currM--;
					}
				}
				System.out.println("match." + i + ".groupSize==" + groupSize);

				for (int g=0; g<nGroups; g++) {
					// Same backward fallback for maxRounds, redone per group; -1 makes the round
					// loop run zero times.
					if (params.containsKey("match."+i+".maxRounds")) nRounds = Integer.parseInt((String)params.get("match."+i+".maxRounds"));
					else {
						nRounds = -1;
						int currM = i-1;
						while (nRounds==-1 && currM >= 0) {
							if (params.containsKey("match." + currM + ".maxRounds")) {
								nRounds = Integer.parseInt((String)params.get("match."+currM+".maxRounds"));
							}
							currM--;
						}
					}
					System.out.println("match." + i + ".maxRounds=" + nRounds);
					for (int r=0; r<nRounds; r++) {
						// The round status key has no group part, so a round that is not OK is
						// skipped in every group.
						if (!((String)params.get("match." + i + ".round." + r + ".status")).equalsIgnoreCase("OK")) {
							System.out.println("match." + i + ".round." + r + ".status != OK");
							continue;
						}

						more = true;
						int roundTransactions = 0;
						while (more) {
							System.out.println("looking for match." + i + ".group." + g + ".round." + r + ".transaction." + (nTransactions+roundTransactions) + ".time");

							// Counts consecutive transaction ids from nTransactions that have a
							// .time key; ids 0, 1, 2 give 3, and a gap ends the count.
							if (params.containsKey("match." + i + ".group." + g + ".round." + r + ".transaction." + (nTransactions + roundTransactions) +".time")) roundTransactions++;
							else more = false;
							
						}
						System.out.println("match." + i + ".group." + g + ".round." + r + ".numTransactions=" + roundTransactions);
						for (int t = nTransactions; t < nTransactions + roundTransactions; t++) {
							String prefix = "match." + i + ".group." + g + ".round." + r + ".transaction." + t + ".";
							file.write("" + i + "," + r + "," + g + "," + t + ",");
							for (int k=0; k<keyStrings.length; k++) {
								// Skipping columns without a header keeps each row aligned with
								// the header line.
								if (display[k]) {
									if (params.containsKey(prefix + keyStrings[k])) {
										file.write((String)params.get(prefix + keyStrings[k]) + ",");
										if (keyStrings[k].equalsIgnoreCase("bidder")) {
											// The bidder field must parse as an integer because it
											// is used as a list position below.
											int bidderNum = Integer.parseInt((String)params.get(prefix+keyStrings[k]));
											int marketNum = 0;
											// Without a marketNum field, the market 0 value is
											// read.
											if (params.containsKey(prefix+"marketNum")) marketNum = Integer.parseInt((String)params.get(prefix + "marketNum"));
											int index = -1;
											// The clients are those of the transaction's own match
											// and group.
											String clientString = (String)params.get("match."+i+".group."+g+".clients");
											java.util.StringTokenizer tok = new java.util.StringTokenizer(clientString,",");
											int numTokens = tok.countTokens();
											for (int token=0; token<numTokens; token++) {
												int num = Integer.parseInt(tok.nextToken());
												// Matches the bidder by its position within the
												// group's client list, not by client id, and the
												// client id at that position selects the value key.
												// For example, bidder 1 with list "4,7" reads client
												// 7's value.
												if (token==bidderNum) {
													index=token;
													file.write((String)params.get("match." + i + ".client." + num + ".round." + r + ".value." + marketNum)+",");
												}
											}
										}
										// Mirrors the bidder case: position sellerNum in the
										// group's client list selects whose value is written.
										if (keyStrings[k].equalsIgnoreCase("seller")) {
											int sellerNum = Integer.parseInt((String)params.get(prefix+keyStrings[k]));
											int marketNum = 0;
											if (params.containsKey(prefix+"marketNum")) marketNum = Integer.parseInt((String)params.get(prefix + "marketNum"));
											int index = -1;
											String clientString = (String)params.get("match."+i+".group."+g+".clients");
											java.util.StringTokenizer tok = new java.util.StringTokenizer(clientString,",");
											int numTokens = tok.countTokens();
											for (int token=0; token<numTokens; token++) {
												int num = Integer.parseInt(tok.nextToken());
												if (token==sellerNum) {
													index=token;
													file.write((String)params.get("match." + i + ".client." + num + ".round." + r + ".value." + marketNum)+",");
												}
											}
										}
									}
									else {
										// A missing field becomes N/A, and bidder or seller add a
										// second N/A for their value column so the row keeps its
										// width.
										file.write("N/A,");
										if (keyStrings[k].equalsIgnoreCase("bidder") || keyStrings[k].equalsIgnoreCase("seller")) {
											file.write("N/A,");
										}
									}
								}
							}
							file.write("\n");
							
						}
					}

				}
			}
			file.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
