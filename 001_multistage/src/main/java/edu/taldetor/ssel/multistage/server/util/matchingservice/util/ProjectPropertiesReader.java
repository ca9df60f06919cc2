package edu.taldetor.ssel.multistage.server.util.matchingservice.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Category;

/**
 * Reads application global properties
 *    
 */
public class ProjectPropertiesReader {
  /**
   * Log4j handle
   */
  static private Category log = Category.getInstance(ProjectPropertiesReader.class);
  
  private static final String NEWLINE = System.getProperty("line.separator");
  private static final String FILESEP = System.getProperty("file.separator");
  private static final String OS = System.getProperty("os.name");

  private Properties prop;

  /**
   * The Project name defined in the Java System Property
   */
  private String projectName;
  
  /**
   * The project property file name.
   */    
  private String propFileName;
  
  /**
   * directory of prop file
   */
  private String path = ""; 
  
  /**
   * Linux global property file
   */
  private String unixPropFile = "/home/exampleuser/projs/matching-service/conf/matching-service.properties";
  
  /**
   * Windows global property file
   */
  private String winPropFile = "d:\\projs\\matching-service\\conf\\matching-service.properties";


  /**
   * Property file to load: ${prop.home}/${proj.name}.properties when both
   * system properties are set, otherwise the OS specific default file.
   */  
  private String projectPropFile;
  
  /**
   * Directory for saving matching files
   */
  private String matchFileDir;

  private String matchFileDirName = "matchFile.dir";

  
  /**
   * Resolves the file from the prop.home and proj.name system properties, falling back to a fixed
   * OS specific path when either is unset. A failed load is only logged, so the reader is still
   * built with matchFileDir left null.
   */
  public ProjectPropertiesReader() {
	  
    try {
      this.path = System.getProperty("prop.home");
    } catch (Exception e) {
      log.error("Failed in getting System Property for 'prop.home'");
    }
		
    try {
      // An unset proj.name makes toLowerCase throw, which is caught here and leaves projectName
      // and propFileName null, so the OS default file is chosen below.
      this.projectName = System.getProperty("proj.name").toLowerCase();
      this.propFileName = this.projectName + ".properties";
    } catch (Exception e) {
      log.error("Failed in getting System Property for 'proj.name'");
    }
		
    if (this.path != null && this.projectName != null) {
      this.projectPropFile = this.path + FILESEP + this.propFileName;
    } else {
      // Any os.name not starting with "Windows" gets the Unix path.
      if (OS.startsWith("Windows")) {
        this.projectPropFile = winPropFile;
      }
      else {
        this.projectPropFile = unixPropFile;
      }			
    }
    log.info("Loading properties file: " + projectPropFile);
    loadProperties();	  
  }
        
  /**
   * Loads the given file directly and ignores prop.home and proj.name.
   */
  public ProjectPropertiesReader(String propFile) {
    this.projectPropFile = propFile;     
    log.info("Loading properties file: " + projectPropFile);
    loadProperties();
  }
      
  public String getMatchFileDir() {
    return matchFileDir;
  }
    
  /**
   * Returns the matchfile directory,  unless the matchFileDir is not 
   * set in which case the String passed in as def is returned.
   *
   * @param def    the default value if the matchFileDir is not set.
   */ 
  public String getMatchFileDir(String def) {
    // Also returns def when the file could not be read or lacks matchFile.dir.
    if (matchFileDir != null){
      return matchFileDir;
    } else {
      return def;
    }
  }
      
  /**
   * Load the properties from the property file
   */
  private void loadProperties() {    
    try {
      String value = null;
      // If the stream cannot be opened or parsed, the exception skips the close, leaving the
      // stream open, and matchFileDir keeps its previous value.
      FileInputStream in = new FileInputStream(projectPropFile);
      Properties prop = new Properties();
      prop.load(in);
      if (in  != null) {
        try {
          in.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
	
      // Only matchFile.dir is kept; the Properties object is local and discarded.
      matchFileDir = prop.getProperty(matchFileDirName);
    }
    catch (Exception e) {
      log.fatal("Failed to construct property for " + projectPropFile + ". " + e);
    }
  }
  
}
