/*
 * Reads an experiment's properties configuration into a list of per-match Match objects, and
 * records every parameter read, with its value and any error, so it can be displayed and checked
 * later. A constructor calls init and then parseInputStream. That method loads the inherited
 * props, requires exp.id and numOfMatches, and then, for each match index, expands clone or
 * repetition settings, resolves the game type through the plugin service, loads an optional game
 * verifier, parses the standard settings and builds a Match before checking the game-specific
 * settings. Every per-parameter parser passes its ParamHolder through addParamHolder, which fills
 * paramMap and paramValues and sets the shared errors flag. Bad per-match values are collected
 * rather than thrown, while a missing experiment id, match count or partner chat option list
 * aborts the whole parse with an exception.
 */
package edu.taldetor.ssel.multistage.server.data;

import edu.taldetor.ssel.multistage.server.control.ManualMatcher;
import edu.taldetor.ssel.multistage.server.control.ServerControl;
import edu.taldetor.ssel.multistage.server.control.ServerVariables;
import edu.taldetor.ssel.multistage.server.util.InvalidParameterException;
import edu.taldetor.ssel.multistage.server.util.Param;
import edu.taldetor.ssel.multistage.server.util.ParamHolder;
import edu.taldetor.ssel.multistage.server.util.ParamVerifier;
import edu.taldetor.ssel.multistage.server.util.pluginservice.PluginDescriptor;
import edu.taldetor.ssel.multistage.server.util.pluginservice.PluginService;
import edu.taldetor.ssel.multistage.shared.network.MSConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Category;

/**
 * Reads and fills the inherited props, pluginService, pluginDescriptors and currentMatch while
 * parsing, so an instance is only meaningful after one of the parsing constructors has run.
 */
public class Parameters extends ServerVariables implements Serializable {
	
	/**
	 * Becomes true as soon as any holder carries an error, but parsing goes on, so every faulty
	 * parameter is reported at once; read through containsErrors.
	 */
	private boolean errors;
	private int numMatches;
	/**
	 * Experiment id taken from exp.id; stays 0 when the no-argument constructor is used.
	 */
	private int exp_id;
	/**
	 * Set only on the file-based path; stays null when parsing from a bare InputStream.
	 */
	private File paramFile;
	/**
	 * Number of repetition clones still to be created; it carries over from one loop iteration to
	 * the next, and parseClone consumes it for the following match.
	 */
	private int repetitions;
	
	private Vector matches; // of Match objects
	
	// maps parameter string to associated ParamHolder:
	private Hashtable paramMap; 
	
	// maps match number (Integers) to hashtables that map param_name
	// (Strings) to param_value (Strings) -- this allows the parser to
	// both communicate back which Params are errors, as well as allowing
	// specific games to do their own param verification
	private Hashtable paramValues; 
	
	private Vector verifiers;
	
	// properties from mstage configuration file:
	private Properties fileProps;
	
	/**
	 * Verifier for the match being parsed; loadVerifier resets it for each match, and
	 * parseGroupSize and parseGameSpecificParams read it.
	 */
	private ParamVerifier verifier;

	/**
	 * Leaves every collection unset, so getMatches, getParamMap and getParamValues return null
	 * until init is called.
	 */
	public Parameters() {

	}

	/**
	 * Treats the string as a path and parses it exactly like the File constructor, so paramFile is
	 * recorded.
	 */
	public Parameters(String paramStr) throws Exception {
		init();
		File paramFile = new File(paramStr);
		parseFile(paramFile);
	}
	
	public Parameters(File paramFile) throws Exception {
		init();
		parseFile(paramFile);
	}
	
	/**
	 * Any parse exception is held until the stream is closed and then rethrown, so the stream is
	 * closed on both success and failure.
	 */
	public Parameters(InputStream in) throws Exception {
		init();
		Exception e = null;
		try {
			parseInputStream(in);
		} catch (Exception ex) {
			e = ex;
		}
		in.close();
		if (e != null) {
			throw e;
		}
	}
	
	/**
	 * Clears the per-parse collections and the error flag; exp_id and repetitions are not reset
	 * here.
	 */
	public void init() {
		errors = false;
		numMatches = 0;
		matches = new Vector();
		paramValues = new Hashtable();
		paramMap = new Hashtable();
	}
	
	/**
	 * Same hold, close and rethrow order as the stream constructor; if FileInputStream itself
	 * throws, nothing was opened, so the exception leaves before the try.
	 */
	private void parseFile(File paramFile) throws Exception {
		this.paramFile = paramFile;
		
		// load the parameters from file:
		log.debug("Getting properties from file: " + paramFile);
		InputStream in = new FileInputStream(paramFile);
		Exception e = null;
		try { 
			parseInputStream(in);
		} catch (Exception ex) {
			e = ex;
		}
		in.close();
		if (e != null) {
			throw e;
		}
    }
	
	/**
	 * Fatal problems leave as exceptions. Per-parameter problems only set holder error strings and
	 * the errors flag, so a parse can finish and still report errors.
	 */
	private void parseInputStream(InputStream in) throws Exception {
		try {			
			props = new Properties();
			props.load(in);
			
			// exp.id and numOfMatches are read first because a failure in either throws and ends
			// the parse before any match is built.
			exp_id = parseExpId();
			
			numMatches = parseNumMatches();
			
			for (int m = 0; m < numMatches; m++) {
				
				log.info("Parsing Match " + m);
				
				// check for clones:
				int clonedMatch = parseClone(m);
				if (clonedMatch != -1) {
					cloneProperties(m, clonedMatch);
				}
								
				String packageName = parsePackageName(m);
				String matchType = parseMatchType(packageName, m);
				// The plugin service is created lazily on first use from the relative plugins path
				// string and is then shared by every later lookup.
				if (pluginService == null) {
				    pluginService = new PluginService(".." + File.separator + "plugins");
				}
				// A null match type, which parseMatchType returns on any type error, stores a null
				// descriptor for this index.
				pluginDescriptors.add(m, matchType == null ? null : pluginService.getDescriptor(matchType));
				
				// set up a verifier, if possible, to check
				// game-specific parameters (including group size) for correctness
				loadVerifier(matchType);
				
				// get the information about group size:
				int groupSize = parseGroupSize(m);
				
				// get static match parameters:
				int maxRounds = parseMaxRounds(m);
				// Each parser below records its own holder and reports bad input through the
				// holder, not by throwing, so this sequence always reaches the Match constructor.
				float exchangeRate = parseExchangeRate(m);
				boolean practice = parsePractice(m);
				// Needs groupSize because the default matching depends on whether the previous
				// match used the same group size, and round-robin requires a group size of 2.
				int matchingType = parseMatchingType(m, groupSize);
				String matchFile = parseMatchFileName(m);
				int historyNumber = parseHistoryNumber(m);
				boolean showTotalPayoff = parseShowTotalPayoff(m);
				boolean enableChat = parseEnableChat(m);
				String chatIdentifier = parseChatIdentifier(m);
				boolean preserve = parsePreserve(m);
				boolean displayFinishedInfo = parseDisplayFinishedInfo(m);
				boolean optionChat = parseOptionChat(m);
				// Only parser in the loop that can throw, when a partner has no chat messages,
				// which aborts the whole parse.
				String[][] chatOptions = parseChatOptions(m, groupSize, optionChat);
				String defaultView = parseDefaultView(m);
				boolean viewSwitchable = parseViewSwitchable(m);
				int asyncReauthMode = parseAsyncReauthMode(m);
				int roundAdvancement = parseRoundAdvancement(m);
				// Overwrites the shared repetitions counter so the next iteration's parseClone
				// knows how many further copies to make.
				repetitions = parseRepetitions(m);
				
				// now create the match object with defaults for
				// any game-specific settings:
				Match currentMatch =
					new Match(
						maxRounds,
						groupSize,
						packageName,
						matchType,
						exchangeRate,
						practice,
						matchingType,
						matchFile,
						historyNumber,
						showTotalPayoff,
						enableChat,
						chatIdentifier,
						preserve,
						displayFinishedInfo,
						optionChat,
						chatOptions,
						defaultView,
						viewSwitchable,
						asyncReauthMode,
						roundAdvancement);
									
				// Matches are appended in index order, so position m in the vector is match m.
				this.matches.add(currentMatch);

				// verify game-specific params:
				parseGameSpecificParams(m, groupSize);
				
			}
			
		} catch (FileNotFoundException e) {
			log.fatal("Configuration file not found: " + e + " " + e.getMessage());
			// Each handler logs and rethrows a new exception with the same message, keeping the
			// exception type only for the file-not-found and invalid-parameter cases.
			throw new FileNotFoundException(e.getMessage());
			
		} catch (InvalidParameterException e) {
			log.warn("Parameter file contains errors: " + e.getMessage());
			throw new InvalidParameterException(e.getMessage());
			
		} catch (Exception e) {
			log.fatal("Error parsing the configuration file: " + e + " " + e.getMessage());
			throw new Exception(e.getMessage());
			
		}

		// Makes the count equal to the number of Match objects built; a negative numOfMatches, for
		// example -2, runs no iterations and leaves 0.
		numMatches = matches.size();
	}
	
	/**
	 * Runs once per match and clears the previous match's verifier first, so a verifier never
	 * carries over to a later match with a different game.
	 */
	private void loadVerifier(String matchType) {
		verifier = null;
		if (matchType == null) {
			return;
		}
		// Verification is opt-in through the top-level useParameterVerifier property, compared
		// case-insensitively, with false as the default.
		if (props.getProperty("useParameterVerifier", "false").equalsIgnoreCase("true")) {
			try {
			    if (pluginService == null) {
			        pluginService = new PluginService(".." + File.separator + "plugins");
			    }
			    String verifierClassname = pluginService.getDescriptor(matchType).getParameterVerifierClassname();
				// The class name comes from the game's plugin descriptor and is instantiated
				// reflectively with its no-argument constructor.
				verifier = (ParamVerifier)Class.forName(verifierClassname).newInstance();
				log.debug("Found verifier for game " + matchType);
			} catch (Throwable e) {
				// Any Throwable, including a missing descriptor or class, leaves verifier null,
				// and the match is then parsed without game-specific checks.
				log.info("No verifier found for game " + matchType);
			}
		}	
	}
	
	// checks additional parameters only game will understand, and
	// also does additional verification, now that groupSize is known
	private void parseGameSpecificParams(int m, int groupSize) {
		// A group size below 1 means parseGroupSize recorded an error, so the verifier is not
		// asked to build parameters for it.
		if (groupSize < 1 || verifier == null) {
			return;
		}
		// The verifier must be told the group size before getParams, since the parameter list it
		// returns can depend on it.
		verifier.fillParams(groupSize);
		// get parameter list for this game
		Vector params = verifier.getParams();
		Vector pHolders = new Vector();
		// fill in the parameters
		for (int i = 0; i < params.size(); i++) {
			Param prm = (Param)params.get(i);
			// note: skip if it's not a game-specific param--we already handled it (e.g. groupSize)
			if (prm.isGameSpecific()) {
				// Parameters that are not game-specific were already parsed by the standard
				// parsers and are skipped, so they are not recorded twice.
				pHolders.add(parseGSParam(m, prm));
			}
		}
		// Verification runs only after every game-specific value is recorded, so a check that
		// compares several parameters sees all of them.
		checkGSErrors(m, verifier, pHolders);
	}
	
	// parses in a param's value, stores it in a Param Holder for
	// later error checking
	private ParamHolder parseGSParam(int m, Param prm) {
		// The key is built as match.<m>.<name>, for example match.1.endowment when the verifier
		// names endowment.
		ParamHolder ph = new ParamHolder("match." + m + "." + prm.getParamName());
		// A missing property gives a null value; it is still recorded, but it gets no entry in
		// paramValues.
		String value = props.getProperty(ph.getParamString());
		if (value != null) {
			value = value.trim();	
		}
		ph.setParamValue(value);
	    ph.setParam(prm);
		// update matchValues and paramMap accordingly
		addParamHolder(m, ph);
		// The holder is returned without an error; checkGSErrors fills in any error later.
		return ph;
	}
	
	/**
	 * Sets errors directly because the holders were already passed through addParamHolder before
	 * their error strings were known.
	 */
	private void checkGSErrors(int m, ParamVerifier verifier, Vector pHolders) {
		// do other error-checking here
		Hashtable allValues = (Hashtable)paramValues.get(new Integer(m));
		// With no recorded values for this match there is nothing to verify against, so the
		// holders stay unchecked.
		if (allValues == null || pHolders == null) {
			return;
		}
		for (int i = 0; i < pHolders.size(); i++) {
			ParamHolder ph = (ParamHolder)pHolders.get(i);
			// mark parameter as game-specific even if it has an error:
			ph.setStyle("gameSpecific");
  		    // The style is set after addParamHolder, which always resets style to normal, so this
  		    // marking is not overwritten.
  		    Param prm = ph.getParam();
			String value = ph.getParamValue();
			try {
				// Each param checks its own value against the whole name-to-value table for this
				// match.
				prm.verify(value, allValues);
			} catch (InvalidParameterException e) {
				ph.setErrorString(e.getMessage());
				// Only InvalidParameterException marks the holder and the parse as faulty.
				errors = true;
			} catch (Exception e) {
				// Other exceptions from the verifier are logged only; the holder shows no error
				// and the errors flag is unchanged.
				log.error("Error when using parameter verifier to check game-specific parameters" + MSConstants.newline + e);
			}
		}
	}    
	
	/**
	 * Required: a missing, empty or non-integer exp.id throws and aborts the parse. Surrounding
	 * spaces are trimmed before parsing, so " 42 " gives 42.
	 */
	private int parseExpId() throws Exception {
	    int exp_id = -1;

	    String exp_id_string = props.getProperty("exp.id");
	    if (exp_id_string != null && exp_id_string.length() > 0) {
	        try {
                exp_id_string = exp_id_string.trim();
                exp_id = Integer.parseInt(exp_id_string);
            } catch (Exception e) {
                throw new InvalidParameterException("Experiment ID must be specified as an integer");
            }
            
            log.info("Experiment ID parsed: " + exp_id);
	    } else {
	        // A missing exp.id is fatal rather than recorded on a holder, because no experiment
	        // can run without it.
	        throw new InvalidParameterException("No experiment ID (exp.id) specified!");
	    }
	    
	    return exp_id;
	}
	
	/**
	 * Required like exp.id; a missing or non-integer value throws instead of being collected on a
	 * holder.
	 */
	private int parseNumMatches() throws Exception {
		int numMatches;		

		String numMatches_string = props.getProperty("numOfMatches");
		if (numMatches_string == null || numMatches_string.length() <= 0) {
			throw new InvalidParameterException("Number of matches (numOfMatches) not specified!");
		} else {
			try {
				numMatches_string = numMatches_string.trim();
				// Negative values parse without error; the match loop then simply runs no
				// iterations.
				numMatches = Integer.parseInt(numMatches_string);
			} catch (Exception e) {
				throw new InvalidParameterException("Number of matches must be specified as an integer");
			}
			log.info("Number of Matches parsed: " + numMatches);
		}
		
		return numMatches;
	}
	    
	/**
	 * Defaults to tabbed. The comparison is case-sensitive, so Full is rejected; the returned
	 * value is the raw string even when an error was recorded.
	 */
	private String parseDefaultView(int m) {
		ParamHolder ph = new ParamHolder("match." + m + ".defaultView");
		String defaultViewStr = props.getProperty(ph.getParamString(), "tabbed");
		if (defaultViewStr != null) {
			defaultViewStr = defaultViewStr.trim();
		}
		try {
			ph.setParamValue(defaultViewStr);
			// Only the exact strings full and tabbed pass.
			if (!defaultViewStr.equals("full") && !defaultViewStr.equals("tabbed")) {
				throw new InvalidParameterException("Default view must be either set to 'full' or 'tabbed' views");
			}
			log.info("Default history panel view for match " + m + " is " + defaultViewStr);
		} catch (Exception e) {
			ph.setErrorString(e.getMessage());
		}
		addParamHolder(m, ph);
		return defaultViewStr;
	}

	/**
	 * Case-insensitive true or false, defaulting to true. An unrecognised value records an error
	 * and returns true.
	 */
	private boolean parseViewSwitchable(int m) {
		ParamHolder ph = new ParamHolder("match." + m + ".viewSwitchable");
		boolean view = true;
		try {
			String viewStr = props.getProperty(ph.getParamString(), "true");	
			if (viewStr != null) {
				viewStr = viewStr.trim();
			}
			ph.setParamValue(viewStr);
			if (viewStr.equalsIgnoreCase("true")) {
				view = true;
			} else if (viewStr.equalsIgnoreCase("false")) {
				view = false;
			} else { 
				throw new InvalidParameterException("View switchable must be set to either 'true' or 'false'");
			}
		} catch (Exception e) {
			ph.setErrorString(e.getMessage());
		}
		addParamHolder(m, ph);
		return view;
	}

	/**
	 * Defaults to -1, which the inline comment defines as showing all rounds; a non-integer
	 * records an error and also returns -1.
	 */
	private int parseHistoryNumber(int m) {
		ParamHolder ph = new ParamHolder("match." + m + ".historyRounds");
		int history = -1; // -1 indicates all rounds displayed
		try {
			String historyNumber = props.getProperty(ph.getParamString(), "-1"); 
			if (historyNumber != null) {
				historyNumber = historyNumber.trim();	
			}
			ph.setParamValue(historyNumber);
			// An empty property, such as historyRounds with no value, skips parsing and keeps -1.
			if (historyNumber != null && historyNumber.length() > 0) {
				try {
					history = Integer.parseInt(historyNumber);
				} catch (Exception e) {
					throw new InvalidParameterException("The history number for match " + m + " must be specified as an integer (or not included at all)");
				}
				if (history >= 0) {
					// Any negative number passes without error; only values of 0 or more are
					// logged as a round count.
					log.info("Match " + m + " will display " + historyNumber + " rounds of history");
				}
			}
		} catch (Exception e) {
			ph.setErrorString(e.getMessage());
		}
	    addParamHolder(m, ph);
		return history;
	}

	/**
	 * Defaults to true; only a case-insensitive false turns payoff display off, and any other
	 * string records an error and returns true.
	 */
	private boolean parseShowTotalPayoff (int m) {
		ParamHolder ph = new ParamHolder("match." + m + ".showTotalPayoff");
	    boolean showPayoff = true;
		try {

			String showTotalPayoff = props.getProperty(ph.getParamString(), "true");
			if (showTotalPayoff != null) {
				showTotalPayoff = showTotalPayoff.trim();
			}
			ph.setParamValue(showTotalPayoff);
			if (showTotalPayoff != null && 
			   !showTotalPayoff.equalsIgnoreCase("true") && 
			   !showTotalPayoff.equalsIgnoreCase("false")) {
				throw new InvalidParameterException("Show Total Payoff for match " + m + " must be either 'true' or 'false'");
			} else if (showTotalPayoff != null && showTotalPayoff.equalsIgnoreCase("false")) {
				showPayoff = false;
			}
		} catch (Exception e) {
			ph.setErrorString(e.getMessage());
		}
		addParamHolder(m, ph);
		return showPayoff;
	
	}

	/**
	 * Defaults to false; only a case-insensitive true enables it, and any other value records an
	 * error and returns false.
	 */
	private boolean parsePreserve(int m) {
		ParamHolder ph = new ParamHolder("match." + m + ".preserveGUI");
		boolean preserve = false;
		try {
		
			String preserveStr = props.getProperty(ph.getParamString(), "false");;
			if (preserveStr != null) {
				preserveStr = preserveStr.trim();	
			}
			ph.setParamValue(preserveStr);
			if (preserveStr != null && 
				!preserveStr.equalsIgnoreCase("true") &&
				!preserveStr.equalsIgnoreCase("false")) {
				throw new InvalidParameterException("Preserve boolean for match " + m + " must be either 'true' or 'false'");	
			} else if (preserveStr != null && preserveStr.equalsIgnoreCase("true")) {
				preserve = true;
			}
		} catch (Exception e) {
			ph.setErrorString(e.getMessage());
		}
		addParamHolder(m, ph);
		return preserve;
		
	}

	/**
	 * Same true/false rule as parsePreserve, defaulting to false.
	 */
	private boolean parseDisplayFinishedInfo(int m) {
		ParamHolder ph = new ParamHolder("match." + m + ".displayFinishedInfo");
		boolean displayFinished = false;
		try {
		
			String displayFinishedStr = props.getProperty(ph.getParamString(), "false");
			if (displayFinishedStr != null) {
				displayFinishedStr = displayFinishedStr.trim();	
			}
			ph.setParamValue(displayFinishedStr);
			if (displayFinishedStr != null &&
				!displayFinishedStr.equalsIgnoreCase("true") &&
				!displayFinishedStr.equalsIgnoreCase("false")) {
				throw new InvalidParameterException("Display Finished Info boolean for match " + m + " must be either 'true' or 'false'");	
			} else if (displayFinishedStr.equalsIgnoreCase("true")) {
				displayFinished = true;
			}
		} catch (Exception e) {
			ph.setErrorString(e.getMessage());
		}
		addParamHolder(m, ph);
		return displayFinished;
	}

	/**
	 * Has no default, so an absent property stays null, records no error and yields false.
	 */
	private boolean parseEnableChat(int m) {
		ParamHolder ph = new ParamHolder("match." + m + ".enableChat");
        boolean enableChatting = false;
		try {
		
			String enableChattingStr = props.getProperty(ph.getParamString());
			if (enableChattingStr != null) {
				enableChattingStr = enableChattingStr.trim();	
			}
			ph.setParamValue(enableChattingStr);
			if (enableChattingStr != null && 
				!enableChattingStr.equalsIgnoreCase("true") && 
				!enableChattingStr.equalsIgnoreCase("false")) {
				throw new InvalidParameterException("Enable Chatting parameter for match " + m + " must be either 'true' or 'false'");	
			} else if (enableChattingStr != null && enableChattingStr.equalsIgnoreCase("true")) {
				enableChatting = true;
			}
		} catch (Exception e) {
			ph.setErrorString(e.getMessage());
		}
		addParamHolder(m, ph);
		return enableChatting;
	
	}

	/**
	 * Defaults to false; its result decides whether parseChatOptions reads any messages.
	 */
	private boolean parseOptionChat(int m) {
		ParamHolder ph = new ParamHolder("match." + m + ".optionChat");
        boolean optionChat = false;
		try {
		
			String optionChatStr = props.getProperty(ph.getParamString(), "false");
			if (optionChatStr != null) {
				optionChatStr = optionChatStr.trim();	
			}
			ph.setParamValue(optionChatStr);
			if (optionChatStr != null && 
				!optionChatStr.equalsIgnoreCase("true") && 
				!optionChatStr.equalsIgnoreCase("false")) {
				throw new InvalidParameterException("Option Chat parameter for match " + m + " must be either 'true' or 'false'");	
			} else if (optionChatStr != null && optionChatStr.equalsIgnoreCase("true")) {
				optionChat = true;
			}
		} catch (Exception e) {
			ph.setErrorString(e.getMessage());
		}
		addParamHolder(m, ph);
		return optionChat;
	
	}

	/**
	 * Returns one row per partner index 0 to groupSize-1. When option chat is off, the rows are
	 * all null, and with groupSize 0 the array is empty.
	 */
	private String[][] parseChatOptions(int m, int groupSize, boolean optionChat) throws Exception {
		String[][] chatOptions = new String[groupSize][];
		String message;
		
		if (!optionChat) {
			return chatOptions;
		}
		
		for (int i = 0; i < groupSize; i++) {
			int messageNum = 0;
			Vector messages = new Vector();
			while(true){
				// Messages are read from match.<m>.partner.<i>.message.<k> for k = 0, 1, 2 and so
				// on until the first missing key. If keys 0, 1 and 3 exist, only two messages are
				// read. Values are not trimmed.
				message = props.getProperty("match." + m + ".partner." + i + ".message." + messageNum);
				if (message == null) {
					break;
				}
				messages.add(message);
				messageNum++;
			}
			
			// A partner without a single message throws, and unlike the other per-match problems
			// this aborts the whole parse.
			if (messages.size() < 1) {
				throw new InvalidParameterException("Partner " + i + " has no chat options!");
			}
			
			chatOptions[i] = new String[messages.size()];
			for (int j = 0; j < messages.size(); j++) {
				chatOptions[i][j] = (String)messages.get(j);
			}
		} 
		
		return chatOptions;
	}

	/**
	 * Returns the configured text as is, untrimmed and unvalidated, defaulting to the %partner%
	 * template string.
	 */
	private String parseChatIdentifier(int m) {
        ParamHolder ph = new ParamHolder("match." + m + ".chatIdentifier");			
        String cid = "Subject %partner%";
		try {
				
            cid = props.getProperty(ph.getParamString(), "Subject %partner%");
			ph.setParamValue(cid);
						
		} catch (Exception e) {
			ph.setErrorString(e.getMessage());
		} 
		addParamHolder(m, ph);
		return cid;
	}

	// 0 = abort, 1 = manual
	private int parseAsyncReauthMode(int m) {
		// Accepts manual or abort in any case, defaulting to abort; an unknown value records an
		// error and returns 0.
		ParamHolder ph = new ParamHolder("match." + m + ".asyncReauthMode");
		int mode = 0;
		try {
			String reauthMode = props.getProperty(ph.getParamString(), "abort");
			if (reauthMode != null) {
				reauthMode = reauthMode.trim();
			}
			ph.setParamValue(reauthMode);
			if (reauthMode.equalsIgnoreCase("manual")){
				mode = 1;				
			} else if (reauthMode.equalsIgnoreCase("abort")) {
				mode = 0;				
			} else {
				throw new InvalidParameterException("The asyncReauthMode parameter must be set to either 'manual' or 'abort'");
			}
		} catch (Exception e) {
			ph.setErrorString(e.getMessage());
		}
		addParamHolder(m, ph);
		return mode;
	}

	// 0 = synchronized, 1 = independent
	private int parseRoundAdvancement(int m) {
		// Accepts independent or synchronized in any case, defaulting to synchronized; an unknown
		// value records an error and returns 0.
		ParamHolder ph = new ParamHolder("match." + m + ".roundAdvancement");
		int mode = 0;
		try {
			String advancementStr = props.getProperty(ph.getParamString(), "synchronized");
			if (advancementStr != null) {
				advancementStr = advancementStr.trim();
			}
			ph.setParamValue(advancementStr);
			if (advancementStr.equalsIgnoreCase("independent")) {
				mode = 1;
				log.info("Match " + m + " will use independent round advancement rules");
			} else if (advancementStr.equalsIgnoreCase("synchronized")) {
				mode = 0;
				log.info("Match " + m + " will use synchronized round advancement rules");
			} else {
				throw new InvalidParameterException("The round advancement mode must be set to either 'independent' or 'synchronized'");
			}
		} catch (Exception e) {
			ph.setErrorString(e.getMessage());
		}
		addParamHolder(m, ph);
		return mode;
	}

	/**
	 * Returns the index of the match whose properties this match copies, or -1 when it copies
	 * none.
	 */
	private int parseClone(int m) {
		int clonedMatch = -1;
		// easiest way: just check repetition number:
		if (repetitions > 0) {
			// A pending repetition always copies the immediately previous match. For example, with
			// match.0.repetitions=2, match 1 copies 0 (counter 1) and match 2 copies 1 (counter
			// 0), so match 3 is parsed on its own.
			clonedMatch = m-1;
			repetitions--;
			log.info("Match " + m + " is a clone (by repetition) of match " + clonedMatch);
			return clonedMatch;
		}
		// The explicit clone key is consulted only when no repetition is pending, and its holder
		// is recorded only in that case.
		ParamHolder ph = new ParamHolder("match." + m + ".clone");
		try {
			String clone = props.getProperty(ph.getParamString());
			if (clone != null) {
				clone = clone.trim();
			}
			ph.setParamValue(clone);
			if (clone != null && clone.length() > 0) {
				// A non-integer clone value lands in the outer catch as an error on the holder,
				// and -1 is returned, so no copying happens.
				clonedMatch = Integer.parseInt(clone);
				log.info("Match " + m + " is an explicit clone of match " + clonedMatch);
			}
		} catch (Exception e) {
			ph.setErrorString(e.getMessage());
		}
		addParamHolder(m, ph);
		return clonedMatch;
	}

	/**
	 * Defaults to the current counter rather than 0. For a repetition clone, whose repetitions key
	 * is never copied, this returns the counter parseClone just decremented, which keeps the chain
	 * going.
	 */
	private int parseRepetitions(int m) {
		ParamHolder ph = new ParamHolder("match." + m + ".repetitions");
		int reps = repetitions;
		try {
			String rep_string = props.getProperty(ph.getParamString());
			if (rep_string != null) {
			    rep_string = rep_string.trim();
			}
			ph.setParamValue(rep_string);
			if (rep_string != null && rep_string.length() > 0) {
				try {
					reps = Integer.parseInt(rep_string);
				} catch (Exception e) {
					throw new InvalidParameterException("The number or repetitions given for match " + m + " must be specified as an integer");
				}
				log.info("Match " + m + " will be cloned " + reps + " times");
			}
		} catch (Exception e) {
			ph.setErrorString(e.getMessage());
		}
		addParamHolder(m, ph);
		// Set after addParamHolder because that method resets every holder's style to normal.
		ph.setStyle("important");
		return reps;
	}
		
	/**
	 * Returns 0 when the value is missing, not an integer or not positive; a positive value
	 * rejected by the verifier is still returned, with the error on the holder.
	 */
	private int parseGroupSize(int m) {
		ParamHolder ph = new ParamHolder("match." + m + ".groupSize");
		int groupSize = 0;
		try {
				
			String groupSize_string = props.getProperty(ph.getParamString());
			if (groupSize_string != null) {
				groupSize_string = groupSize_string.trim();
			}
			ph.setParamValue(groupSize_string);
			// A missing value is reported through IOException, which the outer catch turns into
			// the holder's error text like any other failure.
			if (groupSize_string == null || groupSize_string.length() <= 0) {
				throw new IOException("Group size (groupSize) not specified for match " + m);
			} else {
				try {
					groupSize = Integer.parseInt(groupSize_string);
					// The empty Exception is deliberately replaced by the generic positive-integer
					// message in the catch below.
					if (groupSize <= 0) {
						groupSize = 0;
						throw new Exception();
					}
					// Relies on loadVerifier having run earlier in the match loop, so the game's
					// verifier for this match is already in place.
					if (verifier != null) {
						verifier.verifyGroupSize(groupSize);
					}
				} catch (InvalidParameterException e) {
					// Rethrown unchanged so the verifier's own message reaches the holder instead
					// of the generic one.
					throw e;
				} catch (Exception e) {
					throw new InvalidParameterException("The group size for match " + m + "  must be specified as a positive integer");
				}
				log.info("Match " + m + ": Number of players per group parsed: " + groupSize);
			}
		} catch (Exception e) {
		    ph.setErrorString(e.getMessage());
		} 
		addParamHolder(m, ph);
		return groupSize;
	}
	
	/**
	 * Returns null when no package is configured; a holder is recorded only when the property
	 * exists.
	 */
	private String parsePackageName(int m) {
		ParamHolder ph = new ParamHolder("match." + m + ".package");
		String packageName = null;
		try {
			packageName = props.getProperty(ph.getParamString());
			if (packageName != null) {
				packageName = packageName.trim();
				ph.setParamValue(packageName);
				addParamHolder(m, ph);
				// Style is applied after addParamHolder, which would otherwise reset it to normal.
				ph.setStyle("important");
				log.info("Extension is located in package: " + packageName);
			}
			if (packageName == null) {
				log.info("Extension is using default packages");
			}
		} catch (Exception e) {
			// Any failure is treated like an absent package, without recording an error.
			packageName = null;
		}
		return packageName;
	}
    	
    /**
     * Returns the trimmed type on success and null whenever an error was recorded, including a
     * missing type, an unknown plugin or a server class that cannot be loaded.
     */
    private String parseMatchType(String packageName, int m) {
    	ParamHolder ph = new ParamHolder("match." + m + ".type");
    	String matchType = null;
    	try {
			matchType = props.getProperty(ph.getParamString());
			if (matchType != null) {
			    matchType = matchType.trim();
			}
			ph.setParamValue(matchType);
			if (matchType == null) {
				throw new InvalidParameterException("No game type specified for match " + m);
			} else {
			    try {
			        // check for plugin.xml -- an exception will be thrown if
			        // no descriptor for the supplied match type (controller class)
			        // is found
			        if (pluginService == null) {
			            pluginService = new PluginService(".." + File.separator + "plugins");
			        }
			        // Stores the descriptor for this match index before the server class name is
			        // read from it.
			        pluginDescriptors.add(m, pluginService.getDescriptor(matchType));
			        
			        
					String serverClassname = pluginDescriptors.get(m).getServerClassname();
					// Instantiating the controller proves the class can be loaded and built; the
					// instance itself is discarded.
					ServerControl testCon = (ServerControl)Class.forName(serverClassname).newInstance();
					if (testCon == null) throw new Exception();
					log.debug("Match " + m + " found ServerControl of type " + matchType);
					log.info("Match " + m + " is of type " + matchType);

				} catch (Exception e) {
				    e.printStackTrace();
					throw new InvalidParameterException("Failed to find game " + matchType + " for match " + m);
				} catch (NoClassDefFoundError e) {
				    // NoClassDefFoundError is not an Exception, so it needs its own handler to be
				    // turned into an InvalidParameterException.
				    e.printStackTrace();
                    throw new InvalidParameterException("Failed to find game " + matchType + " for match " + m + ": check capitalization (system is case sensitive)");
                }
            }
		} catch (Exception e) {
		    // A null type makes the caller's loadVerifier skip verification. Later, the caller
		    // stores a null descriptor at index m instead.
		    matchType = null;
			ph.setErrorString(e.getMessage());
		}
		addParamHolder(m, ph);
		// Marked important after addParamHolder, which resets style to normal.
		ph.setStyle("important");
		return matchType;
	}
	
	/**
	 * Missing or empty values give 0 without an error; only a non-integer string records one.
	 */
	private int parseMaxRounds(int m) {
		ParamHolder ph = new ParamHolder("match." + m + ".maxRounds");
		int maxRounds = 0;
		try {
				
			String maxRounds_string = props.getProperty(ph.getParamString());
			if (maxRounds_string != null) {
				maxRounds_string = maxRounds_string.trim();
			}
			ph.setParamValue(maxRounds_string);
			if (maxRounds_string != null && maxRounds_string.length() > 0) {
				try {
					maxRounds = Integer.parseInt(maxRounds_string);
				} catch (Exception e) {
					throw new InvalidParameterException("The maximum number of rounds for match " + m + " must be specified as an integer");
				}
				log.info("Match " + m + ": Maximum number of rounds parsed: " + maxRounds);
			}
		} catch (Exception e) {
		    ph.setErrorString(e.getMessage());
		} 
		addParamHolder(m, ph);
		return maxRounds;
	}

	/**
	 * Defaults to 1 when absent or empty; accepts any float syntax, for example 0.25 or 2.
	 */
	private float parseExchangeRate(int m) {
		ParamHolder ph = new ParamHolder("match." + m + ".exchangeRate");
		float exchangeRate = 1;
		try {
				
			String exchangeRate_string = props.getProperty(ph.getParamString());
			if (exchangeRate_string != null) {
				exchangeRate_string = exchangeRate_string.trim();
			}
			ph.setParamValue(exchangeRate_string);
			if (exchangeRate_string != null && exchangeRate_string.length() > 0) {
				try {
					exchangeRate = Float.parseFloat(exchangeRate_string);
				} catch (Exception e) {
					throw new InvalidParameterException("The exchange rate for match " + m + " must be specified as a decimal or integer value");
				}
				log.info("Match " + m + ": Exchange rate: " + exchangeRate);
			}
		} catch (Exception e) {
	 	    ph.setErrorString(e.getMessage());
		} 
	 	addParamHolder(m, ph);
		return exchangeRate;
	}

	/**
	 * Absent means false with no error; only a case-insensitive true or false is accepted.
	 */
	private boolean parsePractice(int m) {
		ParamHolder ph = new ParamHolder("match." + m + ".practice");
		boolean practice = false;
	
		try {
			String practice_string = props.getProperty(ph.getParamString());
			if (practice_string != null) {
				practice_string = practice_string.trim();
			}
			ph.setParamValue(practice_string);
			if (practice_string != null && 
				!practice_string.equalsIgnoreCase("true") && 
				!practice_string.equalsIgnoreCase("false")) {
				throw new InvalidParameterException("The practice value for match " + m + " must be either 'true' or 'false'");
			} else if (practice_string != null && practice_string.equalsIgnoreCase("true")) {
				practice = true;
				log.info("Match " + m + " is a practice match");
			} else {
				log.info("Match " + m + " is NOT a practice match");			
			}
		} catch (Exception e) {
			ph.setErrorString(e.getMessage());
		}
        addParamHolder(m, ph);
		return practice;
	}
	
	/**
	 * Maps the matching name, in any case, to the integer code the Match stores, and returns -1
	 * whenever an error is recorded.
	 */
	private int parseMatchingType(int m, int groupSize) {
		ParamHolder ph = new ParamHolder("match." + m + ".matching");
		String matchingType = "";
		int matching = -1;
		
		try {		  
        
			// Default choice: when the previous match's groupSize property, trimmed, equals this
			// group size (for example both 2), the default is continue; for match 0 or a changed
			// size it is random.
			if (m != 0 && props.getProperty("match." + (m-1) + ".groupSize").trim().equals(groupSize + "")) {
		    	matchingType = props.getProperty(ph.getParamString(), "continue");
			} else {
			    matchingType = props.getProperty(ph.getParamString(), "random");
			}
			
			if (matchingType != null) {
				matchingType = matchingType.trim();
			}
			ph.setParamValue(matchingType);
			// The names tried in order are random, totalrandom, parameters/parameter, file,
			// zipper, rr, fixed and continue; any other name is tried as a plugin matcher.
			if (matchingType.equalsIgnoreCase("random")) {
				log.info("Match " + m + " is using random partnerization with role (partner number) preservation");
				matching = 96;
			} else if (matchingType.equalsIgnoreCase("totalrandom")) {
				log.info("Match " + m + " is using total random partnerization");
				matching = 2;
			} else if (matchingType.equalsIgnoreCase("parameters") || 
					   matchingType.equalsIgnoreCase("parameter")) {
				log.info("Match " + m + " is using matching specified in the parameter file");
				matching = 97;		
			} else if (matchingType.equalsIgnoreCase("file")) {
				log.info("Match " + m + " is using matching specified in matchfile");
				// make sure matchFile property is not null
				String fileStr = props.getProperty("match." + m + ".matchFile");
				// File matching needs match.<m>.matchFile to be present; only its existence is
				// checked here, not the file.
				if (fileStr == null) {
					throw new Exception("No match file specified for match " + m);
				}
				matching = 98;
			} else if (matchingType.equalsIgnoreCase("zipper")) {
				log.info("Match " + m + " is using the zipper algorithm for matching");			
				matching = 1;
			} else if (matchingType.equalsIgnoreCase("rr")) {
				// For example rr with groupSize 3 records this error and returns -1.
				if (groupSize != 2) {
					throw new InvalidParameterException("Round Robin matching algorithm is only compatible with group size of 2");
				}
				log.info("Match " + m + " is using the round-robin algorithm for matching");			
				matching = 3;
			} else if (matchingType.equalsIgnoreCase("fixed")) {
				log.info("Match " + m + " is using fixed matching: groups will remain identical to those of the last match");
				matching = 100;
			} else if (matchingType.equalsIgnoreCase("continue")) {
				log.info("Match " + m + " is continuing the matching scheme of the previous match");
				matching = 99;
			} else {
				try {
					// parse the package name and verify it against the game type, etc
					// (verifyGroupSize will do the group size and throw an InvalidParameterException if it's wrong)
		            String packageName = parsePackageName(m);
		            // Package and type are parsed again so the plugin descriptor for this index is
		            // available; this records their holders a second time.
		            parseMatchType(packageName, m);
				    String matcherClassname = pluginDescriptors.get(m).getMatchingClassname();
				    System.out.println("Trying to find matching classname: string pulled from plugin.xml is: " + matcherClassname);
				    
					// The matcher class named in the descriptor is instantiated reflectively and
					// cast to ManualMatcher.
					ManualMatcher matcher = (ManualMatcher)Class.forName(matcherClassname).newInstance();
					if (matcher == null) {
					    throw new InvalidParameterException("The matching type " + matchingType + " for match " + m + " is not a set or manual matching algorithm");
					}
					try {
						// A false answer from the matcher becomes an InvalidParameterException so
						// the handler below can word the group-size error.
						if (!matcher.verifyGroupSize(groupSize)) {
							throw new InvalidParameterException();
						}
		            	log.info("Match " + m + " will use the manual matching scheme " + matchingType);
		            	// Code 101 is used only when the plugin matcher accepts the group size.
		            	matching = 101;
					} catch (InvalidParameterException e) {
						throw new InvalidParameterException("Match " + m + " matcher " + matchingType + " is not compatible with a group size of " + groupSize);
					}
	            } catch (InvalidParameterException e) {
	                throw new InvalidParameterException(e.getMessage());
	            } catch (ClassNotFoundException e) {
	                throw new InvalidParameterException("The matching type " + matchingType + " for match " + m + " is not a set or manual matching algorithm");
                } catch (NoClassDefFoundError e) {
                    throw new InvalidParameterException("The matching type " + matchingType + " for match " + m + " is not a set or manual matching algorithm - check the capitalization of the matching algorithm (system is case sensitive)");
                } catch (Exception e) {
                    throw new InvalidParameterException("The matching type " + matchingType + " caused an unknown error");
                }
            }
		} catch (Exception e) {
			ph.setErrorString(e.getMessage());
		}
		addParamHolder(m, ph);
		// The holder always stores the name string; the returned code is what the Match keeps.
		return matching;
	}

	/**
	 * Only reads and trims the optional matchFile property; the file itself is neither opened nor
	 * checked.
	 */
	private String parseMatchFileName(int m) {
		ParamHolder ph = new ParamHolder("match." + m + ".matchFile");
		String matchFile = null;
		try {
			matchFile = props.getProperty(ph.getParamString());
			if (matchFile != null) {
				matchFile = matchFile.trim();
			}
			ph.setParamValue(matchFile);
			if (matchFile == null) {
				log.debug ("No matchfile found for match " + m);
			} else {
				log.info("Found matchfile " + matchFile + " for match " + m);
			}
		} catch (Exception e) {
			ph.setErrorString(e.getMessage());
		}
		addParamHolder(m, ph);
		return matchFile;
	}

	/**
	 * Copies every match.<original>.* property to match.<m>.* unless the target already exists, so
	 * explicit settings on the copy take priority. For example, match.0.maxRounds=10 with
	 * match.1.clone=0 gives match.1.maxRounds=10 unless match.1.maxRounds is set.
	 */
	private void cloneProperties(int m, int original) {	
		Enumeration allProps = props.propertyNames();
		while (allProps.hasMoreElements()) {
			String prop = (String)allProps.nextElement();
			String origPrefix = "match." + original + ".";
			if (prop.startsWith(origPrefix)){
				int matchIndex = origPrefix.length();
				String prefix = "match." + m + ".";
				String suffix = prop.substring(matchIndex);
				String newProp = prefix + suffix;
				// The noprop fallback tells a missing key apart. The repetitions, clone and
				// matching keys are never copied, so a copy does not trigger further clones and
				// takes the default matching for its position.
				if (props.getProperty(newProp, "noprop").equals("noprop") && 
				    !newProp.equals("match." + m + ".repetitions") &&
					!newProp.equals("match." + m + ".clone") &&
					!newProp.equals("match." + m + ".matching")) {
					props.setProperty(newProp, props.getProperty(prop));
				}
			}
		}		
		log.debug("Match " + original + " properties have been cloned for match " + m);
	}
    		
			
	/**
	 * Formats {4, 7} as "[ 4, 7 ]". An empty array throws ArrayIndexOutOfBoundsException when it
	 * reads the last element.
	 */
	private String arrayToString(int[] ints) {
		String array = "[";
		for (int i = 0; i < ints.length-1; i++) {
			array += " " + ints[i] + ",";
		}
		array += " " + ints[ints.length-1] + " ]";
		return array;
	}

	/**
	 * Called once per parsed parameter. It resets the style to normal, so callers wanting another
	 * style must set it afterwards, and any error must already be on the holder for the errors
	 * flag to be set.
	 */
	private void addParamHolder(int m, ParamHolder ph) {
		// add to a few things--also acts as a central access point
		// for changes made by game-specific parsing:
		try {
			ph.setStyle("normal");
			// make entry in paramMap:
			String param = ph.getParamString();
			if (param != null) param.trim();
			String value = ph.getParamValue();
			if (value != null) value.trim();
			// The key joins name and value, for example match.0.groupSize=2, or
			// match.0.maxRounds=null when the property is absent. Recording the same name and
			// value again replaces the earlier holder.
			paramMap.put(param + "=" + value, ph);
			// flag errors if one has been discovered:
			String error = ph.getErrorString();
			if (error != null) {
				// Errors added to a holder after this call do not reach the flag, which is why
				// checkGSErrors sets it itself.
				this.errors = true;
			}			
			// update matchValues table:
			Hashtable match = (Hashtable)this.paramValues.get(new Integer(m));
			// create a table for the match, if necessary:
			if (match == null) {
				// A match's value table is created on its first recorded parameter, keyed by the
				// boxed match index.
				match = new Hashtable();
				paramValues.put(new Integer(m), match);
			}
			// add val for param to table:
			if (value != null) {
				// Stored under the bare name, for example groupSize, so verifiers look up values
				// without the match prefix; a null value leaves no entry.
				match.put(getParamName(param), value);
			}
		} catch (Exception e) {
			// Any failure here only marks the holder, without setting the errors flag.
			ph.setErrorString("Invalid parameter formatting - unknown parsing error");
		}
	}

	/**
	 * Splits on both dots and equals signs and returns the third token, so match.2.maxRounds and
	 * match.2.maxRounds=5 both give maxRounds.
	 */
	private String getParamName(String extName) {
		StringTokenizer tokenizer = new StringTokenizer(extName, ".=");
		tokenizer.nextToken(); // skip 'match'
		tokenizer.nextToken(); // skip number
		return tokenizer.nextToken().trim(); // return paramname
	}

	/**
	 * Returns the live vector, ordered by match index; callers share it rather than getting a
	 * copy.
	 */
	public Vector getMatches() {
		return this.matches;
	}
	
	public int getNumMatches() {
		return this.numMatches;
	}

	public void setNumMatches(int numMatches) {
		this.numMatches = numMatches;
	}
	
	public int getId() {
	    return this.exp_id;
	}
	
	public Hashtable getParamMap() {
		return paramMap;
	}
	
	public Hashtable getParamValues() {
		return paramValues;
	}

    public File getParamFile() {
		return paramFile;
	}
    
    /**
     * Looks up the descriptor at the inherited currentMatch index.
     */
    public PluginDescriptor getPluginDescriptor() {
        return pluginDescriptors.get(currentMatch);
    }
    
    public PluginDescriptor getPluginDescriptor(int m) {
        return pluginDescriptors.get(m);
    }
	
	/**
	 * True when any recorded holder, standard or game-specific, carries an error.
	 */
	public boolean containsErrors() {
		return errors;
	}

	/**
	 * Static log4j category shared by all instances; the constructors log through it while
	 * parsing.
	 */
	private static Category log = Category.getInstance(Parameters.class);
}
