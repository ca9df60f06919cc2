/*
 * Holds what is known about one installed plugin: its id, an optional version, the class names for
 * its server controller, client GUI, matcher and parameter verifier, and a list of dependency
 * names. The string constants name the XML attributes and elements that PluginService reads from
 * each plugin.xml to fill it. getName gives the key under which the plugin is indexed and looked
 * up.
 */
package edu.taldetor.ssel.multistage.server.util.pluginservice;

import java.util.Vector;

/* Receives and stores information for each plugin that exists */

public class PluginDescriptor {	
	/**
	 * ID and VERSION name attributes of the root element of plugin.xml; the others name child
	 * elements.
	 */
	public final static String ID = "name";
	public final static String SERVER = "serverController";
	public final static String CLIENT = "clientGUI";
	public final static String MATCHING = "matcher";
	public final static String PARAMETER_VERIFIER = "parameterVerifier";
	public final static String OUTPUT_FORMATTER = "outputFormatter";
	public final static String DEPENDENCY = "dependency";
	public final static String VERSION = "version";    

	private String id;
	private String serverClassname;
	private String guiClassname;
	private String matchingClassname;
    	private String parameterVerifierClassname;
    	private String version;
   	/**
   	 * Created by both constructors; addDependency also creates it if it is null.
   	 */
   	private Vector<String> dependencies;

	public PluginDescriptor(String idString,String serverString,String guiString) {
		id = idString;
		serverClassname = serverString;
		guiClassname = guiString;
		dependencies = new Vector<String>();		
	}
	/**
	 * Used when plugin.xml lacks a server or client element, which leaves both class names null
	 * until set.
	 */
	public PluginDescriptor(String idString) {
		id = idString;
		dependencies = new Vector<String>();
	}
    public String getId() { return id; }
	public void setId(String idString) { id = idString; }
		
	public String getServerClassname()	{ return serverClassname; }
	public void	setServerClassname(String serverString)	{ serverClassname = serverString; }
		
	public String getGuiClassname()	{ return guiClassname; }
	public void	setGuiClassname(String guiString)	{ guiClassname = guiString; }
	
	public String getMatchingClassname() { return matchingClassname;}
	public void setMatchingClassname(String matchingString) { matchingClassname = matchingString;}
	
    	public String getParameterVerifierClassname() { return parameterVerifierClassname; }
    	public void setParameterVerifierClassname(String pvString) { parameterVerifierClassname = pvString;	}

    	public void addDependency(String d) { 
		if(dependencies == null) { dependencies = new Vector<String>();	}
		dependencies.add(d); 
	}

	public void setVersion(String v) { version = v;	} 
	public String getVersion() { return version; }

/* support for multiple versions of plugins being installed on the system */

	public String getName() 
	{ 
		// Uses the same "id,version" form PluginService builds for lookups, e.g. id "poll" with
		// version "2" gives "poll,2". Without a version the bare id is the key, so such a plugin
		// can only be found by its id.
		if(version != null) { return id + "," + version; }
		else { return id; }
	}
}
