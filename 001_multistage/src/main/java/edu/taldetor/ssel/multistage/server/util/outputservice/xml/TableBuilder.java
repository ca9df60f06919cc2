/*
 * Turns the experiment XML element produced by XMLOutputBuilder into TableFormatter tables. Both
 * constructors create the XMLOutputBuilder and then call init, which builds the XML before any
 * table reads it. The match, game and round tables share constructTable: its header list is the
 * fixed header array of the table type plus every distinct property name found under the elements'
 * specifics child. Game and round tables are built per match (and per round) and joined through
 * TableFormatter.append, starting from null.
 */
package edu.taldetor.ssel.multistage.server.util.outputservice.xml;

import edu.taldetor.ssel.multistage.server.util.outputservice.OutputBuilderCommons;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * Builds the experiment, match, game, round and total payoff tables eagerly when constructed; the
 * getters only return the stored results.
 */
public class TableBuilder implements OutputBuilderCommons {
	
	protected XMLOutputBuilder xmlBuilder = null;			

	private Element exp;
	private String expId;
	private TableFormatter expTable;
	private TableFormatter matchTable;
	private TableFormatter gameTable;
	private TableFormatter roundTable;
	private TableFormatter totalPayoffTable;
	

	public TableBuilder(String propFileName) throws IOException, BadExperimentDataException {
		xmlBuilder = new XMLOutputBuilder(propFileName);
		init();
	}
	
	public TableBuilder(File propFile) throws IOException, BadExperimentDataException {
		xmlBuilder = new XMLOutputBuilder(propFile);
		init();
	}
	
	/**
	 * Order matters here: the payoffs element must be built before constructTotalPayoffTable reads
	 * exp.getChild("payoffs"), and expId must be set before any construct call, since every row
	 * starts with it.
	 */
	private void init() throws BadExperimentDataException{
		xmlBuilder.buildExperimentElement();
		xmlBuilder.buildPayoffsElement();
		exp = xmlBuilder.getExperimentElement();
		expId = exp.getAttributeValue("exp.id");
		expTable = constructExperimentTable();
		matchTable = constructMatchTable();
		gameTable = constructGameTable();
		roundTable = constructRoundTable();
		totalPayoffTable = constructTotalPayoffTable();
	}
	
	public TableFormatter getExperimentTable(){
		return expTable;
	}
	
	private TableFormatter constructExperimentTable() throws BadExperimentDataException{
		ArrayList row = new ArrayList();	

		TableFormatter tf = new TableFormatter("Experiment Description", null, Arrays.asList(EXPHEADERS));
		
		// Values are positional, so they must follow the column order of EXPHEADERS.
		row.add(expId);
		row.add(exp.getAttributeValue("exptime"));
		row.add(exp.getAttributeValue("numOfMatches"));
		row.add(exp.getAttributeValue("numOfSubjects"));
		tf.addRow(row);
				
		return tf;
	}	
	
	public TableFormatter getMatchTable(){
		return matchTable;
	}
	
	private TableFormatter constructMatchTable() throws BadExperimentDataException{
		return constructTable(MATCH,expId,null,exp);
	}	
			
	
	public TableFormatter getGameTable(){
		return gameTable;
	}
	
	private TableFormatter constructGameTable() throws BadExperimentDataException{
		List matches = exp.getChildren("match");
		Iterator it = matches.iterator();
		// Starts as null, so an experiment with no match elements yields a null game table.
		TableFormatter tf = null;
		while (it.hasNext()) {
			Element match = (Element) it.next();
			
			tf = TableFormatter.append(tf,constructTable(GAME,expId,null,match));
		}
		return tf;
	}
	
	
	public TableFormatter getRoundTable(){
		return roundTable;
	}
	
	private TableFormatter constructRoundTable() throws BadExperimentDataException{
		List matches = exp.getChildren("match");
		Iterator it = matches.iterator();
		TableFormatter tf = null;
		while (it.hasNext()) {
			Element match = (Element) it.next();
			List rounds = match.getChildren("round");
			Iterator r = rounds.iterator();
			while (r.hasNext()) {
				Element rnd = (Element) r.next();
				tf = TableFormatter.append(tf,constructTable(ROUND,expId,match,rnd));
			}
		}
		return tf;
	}
	
	public TableFormatter getTotalPayoffTable(){
		return totalPayoffTable;
	}
	
	private TableFormatter constructTotalPayoffTable() throws BadExperimentDataException{
		
		// After each client a fresh list is created, so the rows added to the table never share
		// one list object.
		ArrayList row = new ArrayList();
		List rows = new ArrayList();
	
		TableFormatter tf = new TableFormatter("Client Payoff Summary", null, Arrays.asList(CLIENTHEADERS));
		
		// The payoffs element comes from buildPayoffsElement in init; getChildTextTrim gives null
		// for a client without a name or payoff child.
		Element payoffs = exp.getChild("payoffs");
		List clients = payoffs.getChildren("client");
		
		for (Iterator it = clients.iterator(); it.hasNext();) {
			Element c = (Element) it.next();
			
			row.add(expId);
			row.add(c.getAttributeValue("id"));
			row.add(c.getChildTextTrim("name"));
			row.add(c.getChildTextTrim("payoff"));
			rows.add(row);
			row = new ArrayList();
		}
		tf.addRows(rows);
			
		return tf;
	}
	
	/**
	 * type MATCH gives match rows under the experiment, GAME gives game rows under a match, and ROUND gives
	 * client rows under a round. match is read only for type ROUND. Any other type leaves subEles null
	 * and fails at the iterator.
	 */
	private TableFormatter constructTable(int type, String expId, Element match, Element parent) throws BadExperimentDataException{
		ArrayList row = new ArrayList();
		List rows = new ArrayList();
		
		List subEles = null;
		String[] dHeaders = null;
		int dLen = -1;
		String tableName = null;
		String sn = null;

		// base headers
		switch(type){
		case MATCH:
			tableName = "Match Description";
			sn = "matchSpecifics";
			// The fixed headers are copied into a new ArrayList because the list from
			// Arrays.asList has a fixed size, and the property names appended below would
			// otherwise throw.
			row = new ArrayList(Arrays.asList(MATCHHEADERS));
			subEles = parent.getChildren("match");
			dHeaders = MATCHHEADERS;
			dLen = MATCHHEADERS.length;
			break;
			
		case GAME:
			tableName = "Game Description";
			sn = "gameSpecifics";
			row = new ArrayList(Arrays.asList(GAMEHEADERS));
			subEles = parent.getChildren("game");
			dHeaders = GAMEHEADERS;
			dLen = GAMEHEADERS.length;
			break;
			
		case ROUND:
			tableName = "Round Description";
			sn = "roundSpecifics";
			row = new ArrayList(Arrays.asList(ROUNDHEADERS));
			subEles = parent.getChildren("client");
			dHeaders = ROUNDHEADERS;
			dLen = ROUNDHEADERS.length;
			break;
		}
		
		// extend the headers with the names of the specific properties
		Iterator it = subEles.iterator();
		while (it.hasNext()) {
			Element e = (Element) it.next();
			Element es = e.getChild(sn);
			if (es == null || es.getChildren().size() == 0) continue;
			
			List props = es.getChildren();
			Iterator esi = props.iterator();
			while (esi.hasNext()) {
				Element prop = (Element) esi.next();
				String esn = prop.getAttributeValue("name");
				// Each property name is added once, in order of first appearance, so clients with
				// differing property sets still share one set of columns.
				if (!row.contains(esn)) {
					row.add(esn);
				}
			}
		}		
		
		TableFormatter tf = new TableFormatter(tableName, null, row);
		
		// headers keeps the finished header list, and row is replaced so that filling data rows
		// never alters the list given to the TableFormatter.
		List headers = row;
		row = new ArrayList();
		
		it = subEles.iterator();
		while (it.hasNext()) {
			Element m = (Element) it.next();
			row.add(expId);
			// offset counts the leading fixed columns filled directly: expId and the element id
			// give 2; GAME adds the match id for 3; ROUND adds match id, round id and gid before
			// the client id for 5. The fixed columns from offset up to dLen are read from child
			// elements.
			int offset = 2;
			if(type==GAME){
				row.add(parent.getAttributeValue("id"));
				offset=3;
			}
			if(type==ROUND){
				row.add(match.getAttributeValue("id"));
				row.add(parent.getAttributeValue("id"));
				row.add(m.getAttributeValue("gid"));
				offset=5;
			}
			row.add(m.getAttributeValue("id"));
			
			for (int i = offset; i < dLen; i++){
				if(type==ROUND && dHeaders[i].equals("gameId")) {
					row.add(m.getChild("game").getAttributeValue("id"));
				}
				else
					row.add(getChildValue(dHeaders[i], m));
			}
			// Every property column is padded with " " first, so row.set below always has a slot
			// and missing properties stay blank.
			for(int i=dLen; i<headers.size();i++)
				row.add(" ");
			
			Element ms = m.getChild(sn);
			if (ms != null && ms.getChildren().size() != 0) {
				List props = ms.getChildren();
				Iterator msi = props.iterator();

				while (msi.hasNext()) {
					Element prop = (Element) msi.next();
					
					int index = headers.indexOf(prop.getAttributeValue("name"));
					// indexOf gives -1 for an unknown name, and index 0 is the expId column, so
					// neither is overwritten. Example: with headers [expId, matchId, x, y] and a
					// property named y, index is 3 and row[3] gets its value attribute. A property
					// named like a fixed column beyond index 0 overwrites that column.
					if (index>0)
						row.set(index, prop.getAttributeValue("value"));
				}
			}
			rows.add(row);
			row = new ArrayList();
		}
		tf.addRows(rows);
		return tf;
	}
	
	private String getChildValue(String childElementName,Element parent){
		String value;
		
		value = parent.getChildTextTrim(childElementName);
		// A missing child gives " ", the same blank used for padding property columns.
		if(value == null)
			value = " ";
			
		return value;
	}
}
