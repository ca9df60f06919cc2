/*
 * Builds an index of installed plugins by walking a directory tree, parsing each plugin.xml into a
 * PluginDescriptor and storing it under its name key (the id, or "id,version"). The constructor
 * does the whole scan, so getDescriptor and pluginFound see only the files present at that time. A
 * plugin is indexed only if every dependency it lists, and recursively each of theirs, can be
 * located by a second search of the ../plugins directory. dependenciesFound caches matches during
 * one plugin's check, and XML parsing is set not to resolve external entities.
 */
package edu.taldetor.ssel.multistage.server.util.pluginservice;

import edu.taldetor.ssel.multistage.server.control.ServerVariables;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/* Controls the reading in and storing of plugin descriptors.
This class manages all the plugin descriptors currently installed.
*/

/* Each plugin will have a folder within "plugins" -
each folder will contain a file named "plugin.xml"
with plugin details.
*/

public class PluginService extends ServerVariables {
	private String pluginPath;
	/**
	 * Keyed by PluginDescriptor.getName(); a later plugin.xml with the same key replaces the
	 * earlier one.
	 */
	private Hashtable<String,PluginDescriptor> table;
	public static Category log = Logger.getLogger(PluginService.class);
	/**
	 * Per-plugin cache of "name,version" keys already confirmed; it is cleared at the start of
	 * each plugin's dependency check.
	 */
	private Vector<String> dependenciesFound;

	public PluginService(String path) {
		pluginPath = path;
		dependenciesFound = new Vector<String>();
		// Starts empty; the scan below fills table, not this vector.
		pluginDescriptors = new Vector<PluginDescriptor>();
		// The scan runs once, so plugins added to disk afterwards are not seen by this instance.
		gatherAllDescriptors(pluginPath);
	}

	private String getName(String id, String version)
	{
		return (id + "," + version);
	}

/* support for multiple versions of plugins being installed on the system */

	public PluginDescriptor getDescriptor(String name, String version) { // provide matching for ID and version
		// Builds the same key as PluginDescriptor.getName, so ("poll","2") looks up "poll,2"; a
		// plugin without a version cannot be found this way.
		if(table.containsKey(getName(name,version)))
		 { 
			return table.get(getName(name,version)); 
		}
		else { return null; }
	}

	/**
	 * Returns null rather than throwing for an unknown key, so callers must check the result.
	 */
	public PluginDescriptor getDescriptor(String name) { // provide matching for the full name key
		log.debug("PluginService.getDescriptor called with name==" + name);
		if(table.containsKey(name))
		{
			log.debug("returning descriptor with serverController==" + table.get(name).getServerClassname());
			return table.get(name); 
		}
		else {
			log.debug("returning NULL DESCRIPTOR (asked for: " + name + ")");
			return null;
		}
	}

	public boolean pluginFound(String name) {
		return (table.containsKey(name));
	}

	private void gatherAllDescriptors(String path) { // searches path and all its subdirectories
		// Created only on the outermost call; the recursive calls share the same table.
		if(table == null) { table = new Hashtable<String,PluginDescriptor>(); }
		/* Traverses through plugin folder -
		when it finds a plugin.xml,
		it reads the server/client pair info and stores them
		with the key being the plugin name (ID, plus version if given) */
		pluginPath = path;
		File rootDir = new File(path);
		// A path that is not a directory leaves the table as it is, e.g. empty after the
		// constructor.
		if(rootDir.isDirectory()) {
			String[] contents = rootDir.list();
			for(int i=0;i<contents.length;++i) {
				String completePath = rootDir.getAbsolutePath() + File.separator + contents[i];
				File f = new File(completePath);
				if(f.isDirectory()) {
					// Depth-first, so plugin.xml files at any depth are indexed; the file name
					// match ignores case.
					gatherAllDescriptors(completePath);
				} 
				else if(f.isFile() && f.getName().equalsIgnoreCase("plugin.xml")) {
					log.debug("PluginService trying to open: " + f.getAbsolutePath());
					PluginDescriptor pd = getPluginDescriptor(f);
					// Null means the file was unreadable or malformed, or had an unmet dependency;
					// that plugin is simply left out.
					if(pd != null) { 
                        log.debug("inserting plugin with name== " + pd.getName());
                        table.put(pd.getName(),pd); 
                    }
				}
			}
		}
	}

	private PluginDescriptor getPluginDescriptor(File f) {
		boolean matches = false;
		try {
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			// external entities are not resolved
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			docBuilderFactory.setExpandEntityReferences(false);
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			Document doc = docBuilder.parse(f);
			NamedNodeMap atts = doc.getDocumentElement().getAttributes();
			// The root element must carry a name attribute, or the file is rejected.
			if(doc != null && atts != null && atts.getNamedItem(PluginDescriptor.ID) != null) {
				String idAttribute = doc.getDocumentElement().getAttributes().getNamedItem(PluginDescriptor.ID).getTextContent();
				NodeList controlList = doc.getElementsByTagName(PluginDescriptor.SERVER);
				NodeList guiList = doc.getElementsByTagName(PluginDescriptor.CLIENT);
				PluginDescriptor pd;
				// Server and client class names are taken only when both elements exist, from the
				// first of each; one without the other leaves both null.
				if(controlList.getLength() > 0 && guiList.getLength() > 0) {
					log.debug(PluginDescriptor.SERVER + "==" + controlList.item(0).getTextContent() + ", " + PluginDescriptor.CLIENT + "==" + guiList.item(0).getTextContent());
					pd = new PluginDescriptor(idAttribute,controlList.item(0).getTextContent(),guiList.item(0).getTextContent());
				} else {
					pd = new PluginDescriptor(idAttribute);
				}
				if(atts.getNamedItem(PluginDescriptor.VERSION) != null) {
					pd.setVersion(atts.getNamedItem(PluginDescriptor.VERSION).getTextContent());
				}
				// Matcher and verifier are optional and are likewise taken from the first matching
				// element.
				if(doc.getElementsByTagName(PluginDescriptor.MATCHING).getLength() > 0) {
					pd.setMatchingClassname(doc.getElementsByTagName(PluginDescriptor.MATCHING).item(0).getTextContent());
				}
				if(doc.getElementsByTagName(PluginDescriptor.PARAMETER_VERIFIER).getLength() > 0) {
					pd.setParameterVerifierClassname(doc.getElementsByTagName(PluginDescriptor.PARAMETER_VERIFIER).item(0).getTextContent());
				}

				// Cleared so that matches cached while checking an earlier plugin are searched for
				// again.
				dependenciesFound.clear();	
				if(doc.getElementsByTagName(PluginDescriptor.DEPENDENCY).getLength() > 0) { // verify all dependencies
					for(int d=0;d<doc.getElementsByTagName(PluginDescriptor.DEPENDENCY).getLength();++d) {
						Node dep = doc.getElementsByTagName(PluginDescriptor.DEPENDENCY).item(d);
						// Each dependency element needs both name and version attributes. A
						// missing one throws NullPointerException, which is caught below, so the
						// plugin is dropped.
						String nameDep = dep.getAttributes().getNamedItem("name").getTextContent();
						String versionDep = dep.getAttributes().getNamedItem("version").getTextContent();
						// Dependencies are searched under ../plugins relative to the working
						// directory, not under pluginPath.
						if(checkForDependency(".." + File.separator + "plugins",nameDep,versionDep)==false) {
							log.error("Plugin is asking for a dependency named " + nameDep + 
								" (version " + versionDep + "), but that plugin isn't found...");
							return null; // as this plugin won't behave right; don't even add it to the plugin index
						} else {
							log.debug("Plugin is asking for a dependency named " + nameDep + 
								" (version " + versionDep + "), and that plugin is found");
						}
					}
					return pd;
				} else {
					return pd;
				}
			} else { log.error("PluginService: something in doc.getAttributes is NULL - this indicates a malformed xml file: " + f.getAbsolutePath()); return null; }
		} catch (SAXParseException err) {
			System.out.println ("** Parsing error" + ", line " 
				+ err.getLineNumber () + ", uri " + err.getSystemId ());
			System.out.println(" " + err.getMessage ());
			log.error ("** Parsing error" + ", line " 
				+ err.getLineNumber () + ", uri " + err.getSystemId ());
			log.error(" " + err.getMessage ());
		} catch (SAXException e) {
			Exception x = e.getException ();
			((x == null) ? e : x).printStackTrace ();
		} catch (Exception e) {
			e.printStackTrace ();
		}
		return null;
	}

	/**
	 * True only if a plugin with the exact "name,version" key is already in the table; unlike the
	 * three-argument form, it reads no files.
	 */
	private boolean checkForDependency(String nameAttribute,String versionAttribute) {
		if(table.containsKey(getName(nameAttribute,versionAttribute))) {
			return true;
		}
		return false;
	}

	/**
	 * Searches path depth-first for a plugin.xml whose name and version attributes match, ignoring
	 * case, then checks that plugin's own dependencies the same way. It returns true on the first
	 * full match and false if none is found.
	 */
	private boolean checkForDependency(String path,String nameAttribute,String versionAttribute) {
		log.debug("checkForDependency called with path==" + path + ", and nameAttribute==" + nameAttribute + ", and versionAttribute=" + versionAttribute);
		File rootDir = new File(path);
		// A dependency already matched in this pass is treated as found.
		if(dependenciesFound.contains(getName(nameAttribute,versionAttribute))) {
			log.debug("a dependency had been previously discovered which matches id-version " + getName(nameAttribute,versionAttribute));
			return true;
		}
		boolean rval = false;
		if(rootDir.isDirectory()) {
			String[] contents = rootDir.list();
			log.debug("path is a directory - it has contents.length==" + contents.length);
			for(int i=0;i<contents.length;++i) {
				log.debug("examining contents[" + i + "]==" + contents[i]);
				String completePath = rootDir.getAbsolutePath() + File.separator + contents[i];
				File f = new File(completePath);
				if(f.isDirectory()) {
					log.debug("recursively calling checkForDependency on new path: " + completePath);
					// A false from a subdirectory only moves the search on to the next entry; a
					// true ends the whole search.
					if(checkForDependency(completePath,nameAttribute,versionAttribute)==true) { 
						return true; 
					}
				} else if(f.isFile() && f.getName().equalsIgnoreCase("plugin.xml")) { 
        				try {
            				DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
            				// external entities are not resolved
            				docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            				docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            				docBuilderFactory.setExpandEntityReferences(false);
            				DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
            				Document doc = docBuilder.parse(f);
					NamedNodeMap atts = doc.getDocumentElement().getAttributes();
					// Both name and version are required here. A plugin.xml missing either returns
					// false at once, so the rest of this directory is not examined, though the
					// parent directory's loop goes on.
					if(doc != null && atts != null && atts.getNamedItem("name") != null
										    && atts.getNamedItem("version") != null) {
                    					String checkName = doc.getDocumentElement().getAttributes().getNamedItem("name").getTextContent();
						String checkVersion = doc.getDocumentElement().getAttributes().getNamedItem("version").getTextContent();
						String entry = getName(checkName,checkVersion);
						// A different plugin is skipped and the search continues with the next
						// entry.
						if(!checkName.equalsIgnoreCase(nameAttribute) || !checkVersion.equalsIgnoreCase(versionAttribute)) { 
							log.debug("Failed to find dependency with name=" + nameAttribute + " and version=" + versionAttribute + " in file " + contents[i]);
							continue; 
						}
						if(dependenciesFound.contains(getName(checkName,checkVersion))==false) {
							log.debug("adding a previously undiscovered dependency to the list: " + entry);
							// Only the plugin asked for is cached, so later lookups for it
							// return early.
							dependenciesFound.add(entry);
						}
						log.debug("Found dependency plugin with name=" + checkName + " and version=" + checkVersion);
						// The match is cached before its own dependencies are checked, so a cycle
						// such as A needing B and B needing A ends: the second visit to B hits the
						// cache and returns true.
						if(doc.getElementsByTagName(PluginDescriptor.DEPENDENCY).getLength() > 0) { // verify that all dependencies of this dependency are met
							boolean[] found = new boolean[doc.getElementsByTagName(PluginDescriptor.DEPENDENCY).getLength()];
							// Every dependency is checked without stopping at the first missing
							// one, so each missing one gets logged.
							for(int d=0;d<doc.getElementsByTagName(PluginDescriptor.DEPENDENCY).getLength();++d) {
								Node dep = doc.getElementsByTagName(PluginDescriptor.DEPENDENCY).item(d);
								String nameDep = dep.getAttributes().getNamedItem("name").getTextContent();
								String versionDep = dep.getAttributes().getNamedItem("version").getTextContent();
								if(checkForDependency(".." + File.separator + "plugins",nameDep,versionDep)==false) {
									log.error("Plugin is asking for a dependency named " + nameDep + 
										" (version " + versionDep + "), but that plugin isn't found...");
									found[d]=false;
								} else {
									log.debug("Plugin is asking for a dependency named " + nameDep + 
										" (version " + versionDep + "), and that plugin is found...(inside checkForDependency)!");
									found[d]=true;
								}
							}
							boolean allFound=true;
							for(int af=0;af<found.length;++af) {
								if(found[af]==false) { allFound=false; }
							}
							if(allFound) {    
								return true;
							} else {
								log.error("The plugin service found the requested dependency (" + getName(nameAttribute,versionAttribute) + "), "
									+ "but that plugin itself is missing dependencies.");
								// Removed from the cache so a later lookup does not treat this
								// incomplete plugin as found.
								dependenciesFound.remove(entry);
								return false; // dependency was found, but doesn't meet all of its own needs
							}
						}
						return true; // dependency was found and has no dependencies of its own
					} else { log.debug("something in doc.getAttributes is NULL"); return false; }
						
										} catch (SAXParseException err) {
        // A file that fails to parse, or any other exception, is reported and the loop moves on to
        // the next entry.
        System.out.println ("** Parsing error" + ", line " 
                             + err.getLineNumber () + ", uri " + err.getSystemId ());
        System.out.println(" " + err.getMessage ());
										} catch (SAXException e) {
        									Exception x = e.getException ();
        									((x == null) ? e : x).printStackTrace ();
										} catch (Exception e) {
        									e.printStackTrace ();
										}
                		}
			}
		} else { System.out.println("path==" + path + " is NOT a directory!"); }
		// rval is never changed, so reaching this point means no match was found and the result is
		// false.
		return rval;
	}
}
