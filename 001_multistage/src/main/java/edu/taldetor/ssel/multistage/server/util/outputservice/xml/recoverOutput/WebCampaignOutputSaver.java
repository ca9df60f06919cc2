/*
 * Reads an XML output log with JDOM and turns it into two HTML tables of per-client question and
 * survey data. The constructor parses the file and keeps its root element. getClientData then
 * fills the shared clients list in two passes: first from the group elements under match, then
 * from the client elements of its round. writeHTML and toString only read that list, so they must
 * run after getClientData; writing before it gives tables with no rows. Parse and number errors
 * propagate to the caller.
 */
package edu.taldetor.ssel.multistage.server.util.outputservice.xml.recoverOutput;

import edu.taldetor.ssel.multistage.server.util.outputservice.xml.BadExperimentDataException;
import edu.taldetor.ssel.multistage.server.util.outputservice.xml.TableFormatter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 *  WebCampaignOutputSaver recovers the matches from the XML output log file
 *
 *  It will put them to the output format required by the user
 *
 */

public class WebCampaignOutputSaver {

    public static final String L = System.getProperty("line.separator");
    /**
     * These pieces build child element names: with k=2 and l=1, ST+k+QS+l+RS gives
     * state.2.query.1.response, and SQ+m+ANS with m=3 gives question.3.answer.
     */
    public static final String ST = "state.";     // state
    public static final String QS = ".query.";     // question
    public static final String RS = ".response";   // response
    public static final String NC = ".numClicks";   // number of clicks
    public static final String TM = ".time";   // time of action
    /**
     * Fixed loop bounds: getClientData reads states 0 to 4, questions 0 to 3 and survey answers 0
     * to 3, and ignores any elements numbered beyond them.
     */
    public static final int numStates = 5;  // # of states
    public static final int numQS = 4;      // # of question in one state
    public static final int numSUR = 4;      // # of survey inputs in one state

    public static final String SQ = "question.";     // survey question
    public static final String ANS = ".answer";     // survey answer

    public static final String DISCLAIMER =
	"Multistage Output Data Provided by the Multistage OutputService.  " +
	"1997-2003, CASSEL/SSEL, Caltech and UCLA.";

    /**
     * Column titles of the question table; their order must match the seven values each row gets
     * in formatToHTML.
     */
    public static List headers = new ArrayList();
    static {
	headers.add( "subject" );
	headers.add( "groupId" );
	headers.add( "state" );
	headers.add( "question" );
	headers.add( "numClicks" );
	headers.add( "time" );
	headers.add( "response" );
    }

    /**
     * Column titles of the survey table, in the order of the five values of each survey row.
     */
    public static List sheaders = new ArrayList();
    static {
	sheaders.add( "subject" );
	sheaders.add( "groupId" );
	sheaders.add( "state" );
	sheaders.add( "surveyId" );
	sheaders.add( "input" );
    }

    private Document xmlDoc = null;
    private Element experiment = null;
    private SAXBuilder builder = null;
    private List clients = null;

    /**
     *  Constructor
     */
    public WebCampaignOutputSaver( String xmlFileName )
	throws IOException, JDOMException
    {
	// A null name is reported as IOException rather than being passed to File.
	if( xmlFileName == null ) {
	    throw new IOException( "Input XML file is null!" );
	}

	builder = new SAXBuilder();
	// do not resolve external entities from the input file
	builder.setFeature( "http://xml.org/sax/features/external-general-entities", false );
	builder.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
	// Parse failures surface as JDOMException from the constructor, so no partly built saver is
	// returned.
	xmlDoc = builder.build( new File( xmlFileName ) );
	experiment = xmlDoc.getRootElement();
	clients = new ArrayList();
    }


    /**
     *  Recover the client data from XML
     */
    public void getClientData()

    {
	Element match = experiment.getChild("match");
	// first pick up all participants and set group id
	List groups = match.getChildren( "group");
	// First pass: one WC_ClientData per client element of each group, tagged with that group's id
	// attribute; a missing or non-numeric id throws NumberFormatException.
	for(int i=0; i<groups.size(); i++ ) {
	    Element group = (Element)groups.get(i);
	    int gid = Integer.parseInt( group.getAttributeValue( "id" ) );
	    List cs = group.getChildren("client");
	    for(int j=0; j<cs.size( ); j++ ) {
		WC_ClientData client = new WC_ClientData();
		Element c = (Element)cs.get(j);
		client.setId( Integer.parseInt(c.getAttributeValue( "id" )) );
		client.setGid( gid );
		clients.add( client );
	    }
	}

	// now dig in XML for each client
	Element round = match.getChild( "round" );
	// Second pass: each client element of the single round element is matched by its id attribute
	// to a record from the first pass.
	List cs = round.getChildren("client");
	for(int j=0; j<cs.size( ); j++ ) {
	    Element c = (Element)cs.get(j);
	    int cid = Integer.parseInt(c.getAttributeValue( "id" ));
	    WC_ClientData client = findClientData( cid );

	    // Each of the five states adds four questions and four surveys, so a client ends with 20
	    // of each, in state order.
	    for( int k=0; k<numStates; k++ ) {
		// A missing state element leaves the state text empty rather than null.
		String sname = "";
		if( c.getChild( ST+k ) != null )
		    sname = c.getChildText( ST+k );

		////////// get all questions in this state
		for( int l=0; l<numQS; l++ ) {
		    WC_Question qs = new WC_Question();
		    qs.setId( l );
		    qs.setState( sname );

		    if( c.getChild( ST+k+QS+l+RS ) != null )
			qs.setResponse( c.getChildText( ST+k+QS+l+RS ) );

		    // Click and time values are trimmed before parseInt, so whitespace around the number
		    // is accepted; response and state text are kept untrimmed.
		    if( c.getChild( ST+k+QS+l+NC ) != null )
			qs.setNumOfClicks( Integer.parseInt(c.getChildTextTrim(ST+k+QS+l+NC)) );
		    if( c.getChild( ST+k+QS+l+TM ) != null )
			qs.setTime( Integer.parseInt(c.getChildTextTrim(ST+k+QS+l+TM)) );

		    client.addQuestion( qs );
		}
		
		////////// get all surveys
		for( int m=0; m<numSUR; m++ ) {
		    WC_Survey sv = new WC_Survey();
		    sv.setState( sname );
		    
		    if( c.getChild( SQ+m+ANS ) != null )
			sv.setInput( c.getChildText( SQ+m+ANS ) );

		    client.addSurvey( sv );
		}
	    }
	    
	}
    }


    /**
     * find the client data using the client Id
     *
     * @param cid client id
     */
    private WC_ClientData findClientData( int cid )
    {
	// Linear search in list order; it returns the first record with that id, or null when no group
	// listed it.
	for( int i=0; i<clients.size(); i++ ) {
	    WC_ClientData client = (WC_ClientData)clients.get( i );
	    if( client.getId() == cid )
		return client;
	}

	return null;
    }


    /**
     *  toString to string INIT data
     */
    public String toString()
    {
	// Starts with the count, then one line per client, since WC_ClientData.toString ends with the
	// line separator.
	StringBuffer buffer =
	    new StringBuffer("Number of clients found: " + clients.size());
	buffer.append( L );

	for( int i=0; i<clients.size(); i++ ) {
	    WC_ClientData client = (WC_ClientData)clients.get( i );
	    buffer.append( client.toString() );
	}
	return buffer.toString();
    }

    /**
     *  format the data to HTML
     *
     * @param outputFileName  html file output
     * @exception IOException if the file writer fails
     * @exception BadExperimentDataException bad data
     */
    public void writeHTML( String outputFileName )
	throws IOException, BadExperimentDataException
    {
	// FileWriter creates or overwrites the file; the whole HTML string is built before anything is
	// written.
	BufferedWriter writer = new BufferedWriter( new FileWriter( outputFileName ) );
	writer.write( formatToHTML() );
	writer.flush();
	writer.close();
    }

    /**
     *  format the data to HTML
     */
    private String formatToHTML()
	throws BadExperimentDataException
    {
	// Builds the whole page in memory: the HTML head, the question table, a line break, the survey
	// table, then the disclaimer.
	StringBuffer sb = new StringBuffer("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">");

	sb.append( L ).append( "<html lang=\"en\">" );
	sb.append( L ).append( "<head>" );
	sb.append( L ).append( "<meta http-equiv=\"content-type\" content=\"text/html; charset=iso-8859-1\">" );
	sb.append( L ).append( "<title>WebCampaign Data Summary Page</title>" );
	sb.append( L ).append( "</head>" );
        sb.append( L ).append( "<body>" ).append( L );

	TableFormatter tf =
            new TableFormatter("WebCampaign State Questionnaire Data Table", null, headers);
        for(int i=0; i<clients.size(); i++)
        {
	    WC_ClientData client = (WC_ClientData)clients.get( i );
	    List qs = client.getQuestions();
	    // A grouped client missing from the round has no questions (qs is null) and is skipped.
	    if( qs == null )
		continue;
	    for( int j=0; j<qs.size(); j++ ) {
		WC_Question q = (WC_Question)qs.get( j );
		// Values go in the same order as headers; the response may be null when its element was
		// absent.
		List rowData = new ArrayList();
		rowData.add(String.valueOf( client.getId() ) );
		rowData.add(String.valueOf( client.getGid() ) );
		rowData.add(q.getState( ) );
		rowData.add(String.valueOf( q.getId() ) );
		rowData.add(String.valueOf( q.getNumOfClicks( ) ) );
		rowData.add(String.valueOf( q.getTime() ) );
		rowData.add(q.getResponse( ) );
		tf.addRow(rowData);
	    }
	}
	sb.append( tf.tableToHTML() );
	sb.append( "<br>" );

	TableFormatter tf_sv =
            new TableFormatter("WebCampaign State Survey Data Table", null, sheaders);
        for(int i=0; i<clients.size(); i++)
	{
	    WC_ClientData client = (WC_ClientData)clients.get( i );
	    List svs = client.getSurveys();
	    // Surveys and questions are added together in getClientData, so this check skips the same
	    // clients as the one above.
	    if( svs == null )
		continue;
	    for( int j=0; j<svs.size(); j++ ) {
		WC_Survey s = (WC_Survey)svs.get( j );
		List rowData = new ArrayList();
		rowData.add(String.valueOf( client.getId() ) );
		rowData.add(String.valueOf( client.getGid() ) );
		rowData.add(s.getState( ) );
		// The surveyId column is the position in the client's survey list, counting 0 to 19 across
		// all states, not the survey's own id.
		rowData.add(String.valueOf( j ) );
		rowData.add(s.getInput( ) );
		tf_sv.addRow(rowData);
	    }
	}
	sb.append( tf_sv.tableToHTML() );

	sb.append( L ).append( "<h4>" ).append( DISCLAIMER ).append( "</h4>" ).append( "</body>" ).append( L );
	
	sb.append( "</html>" );

	return sb.toString();
    }


    /**
     *  sample
     */
    public static void main( String[] args )
    {
	// Runs the steps in the order the class needs: parse, recover, print a summary, then write
	// HTML; any failure is printed as a stack trace.
	try {
	    WebCampaignOutputSaver wc = new WebCampaignOutputSaver( "F:\\proj\\multistage\\dist\\output\\webcampaign\\03-05-13-00.output.xml" );
	    wc.getClientData();
	    System.out.print( wc.toString() );
	    wc.writeHTML( "F:\\proj\\multistage\\dist\\output\\webcampaign\\output3.html" );
	} catch( Exception e ) {
            e.printStackTrace();
        }
    }
}
