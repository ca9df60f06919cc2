package edu.taldetor.ssel.multistage.server.util.outputservice.xml;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * Turns the experiment XML tree into per-level output tables: matcher, group and client data per
 * match and per round. Each table's columns are fixed id columns followed by every property name
 * found at that level anywhere in the tree, so all rows of one table share the same columns.
 */
public class OutputTableBuilder {
	private static final String[] payoffHeaders = { 
		"clientId",
		"totalPayOff"
		};
	private List roundTableHeaders;
	private List clientRoundHeaders;
	private List clientMatchHeaders;
	private List groupMatchHeaders;
	private List groupRoundHeaders;
	private List generalMatcherHeaders;
	private List clientMatcherHeaders;
	private boolean roundTableHeaderSet = false;
	private Element exp;
	String exp_time;
	
	/**
	 * Headers are computed once here from the whole tree, so later changes to exp do not change
	 * the column sets. A null root is rejected up front because every table walks it.
	 */
	public OutputTableBuilder(Element exp) throws BadExperimentDataException{
		if (exp == null) 
			throw new BadExperimentDataException("Null experiment root element, failed to initialize OutputTableBuilder.");
		this.exp = exp;
		exp_time = exp.getAttributeValue("exptime");
		populateHeaders();
	}
	
	/**
	 * Each column set starts with the id columns that the matching construct method fills from
	 * attributes. The remaining arguments give the element path under exp whose children name the
	 * data columns. For example, client round columns are matchId, roundId, groupId and clientId,
	 * then the names of all children of every match/round/group/client element.
	 */
	private void populateHeaders(){
		ArrayList fixedHeaders;	
		// build manual matcher general data headers
		fixedHeaders = new ArrayList();
		fixedHeaders.add("matchId");
		generalMatcherHeaders = constructHeaders(fixedHeaders,"match","matcher","general",null);
		
		// build manual matcher client data headers
		fixedHeaders = new ArrayList();
		fixedHeaders.add("matchId");
		fixedHeaders.add("clientId");
		clientMatcherHeaders = constructHeaders(fixedHeaders,"match","matcher","client",null);

		// build general group match data headers
		fixedHeaders = new ArrayList();
		fixedHeaders.add("matchId");
		fixedHeaders.add("groupId");
		groupMatchHeaders = constructHeaders(fixedHeaders,"match","group","general",null);

		// build client match data headers
		fixedHeaders = new ArrayList();
		fixedHeaders.add("matchId");
		fixedHeaders.add("groupId");
		fixedHeaders.add("clientId");
		clientMatchHeaders = constructHeaders(fixedHeaders,"match","group","client",null);
		
		// build general group round data headers
		fixedHeaders = new ArrayList();
		fixedHeaders.add("matchId");
		fixedHeaders.add("roundId");
		fixedHeaders.add("groupId");
		groupRoundHeaders = constructHeaders(fixedHeaders,"match","round","group","general");

		// build client round data headers
		fixedHeaders = new ArrayList();
		fixedHeaders.add("matchId");
		fixedHeaders.add("roundId");
		fixedHeaders.add("groupId");
		fixedHeaders.add("clientId");
		clientRoundHeaders = constructHeaders(fixedHeaders,"match","round","group","client");
		
	}
	
	/**
	 * One row per non-aborted, non-practice match that has a matcher with a general child. Returns
	 * null if no match adds a row, since tf is only set by append.
	 */
	public TableFormatter getGeneralMatcherTable() throws BadExperimentDataException{
	
		TableFormatter tf = null;
		// get each match tag in the stat file 
		List matches = exp.getChildren("match");
		for (Iterator matchIt = matches.iterator(); matchIt.hasNext();) {
			// Every match must carry status and practice attributes. A missing one makes
			// getAttributeValue return null, and the equalsIgnoreCase call then throws
			// NullPointerException.
			Element match = (Element) matchIt.next();
			// ignore if this match is aborted or in practice 
			if (match.getAttributeValue("status").equalsIgnoreCase("ABORTED")
					||	match.getAttributeValue("practice").equalsIgnoreCase(
							"true"))
				continue; // move on to the next match
			
			Element matcher = match.getChild("matcher"); // get the matcher
			// skip if there is no matcher element
			if (matcher == null) continue;
			
			Element general = matcher.getChild("general"); // get the general element
			// skip if there is no general element
			if (general == null) continue;
			
			// append the general matcher table
			tf = TableFormatter.append(tf, constructGeneralMatcherTable(match, general));
		}
		return tf;
	}
	
	
	/**
	 * One row per client child of the matcher, for every counted match; null when there are none.
	 */
	public TableFormatter getClientMatcherTable() throws BadExperimentDataException{
	
		TableFormatter tf = null;
		// get each match tag in the stat file 
		List matches = exp.getChildren("match");
		for (Iterator matchIt = matches.iterator(); matchIt.hasNext();) {
			Element match = (Element) matchIt.next();
			// ignore if this match is aborted or in practice 
			if (match.getAttributeValue("status").equalsIgnoreCase("ABORTED")
					||	match.getAttributeValue("practice").equalsIgnoreCase(
							"true"))
				continue; // move on to the next match
			
			Element matcher = match.getChild("matcher"); // get the matcher
			// skip if there is no matcher element
			if (matcher == null) continue;
			
			// get the list of clients
			List children = matcher.getChildren("client");
			// iterate through the client list
			for(Iterator it = children.iterator(); it.hasNext();) {
				Element client = (Element) it.next();
				// append the client matcher table
				tf = TableFormatter.append(tf, constructClientMatcherTable(match, client));
			
			}

		}
		return tf;
	}
	
	
	/**
	 * One row per group that has a general element, in match order and then group order; null when
	 * there are none.
	 */
	public TableFormatter getGroupMatchTable() throws BadExperimentDataException{
		
		TableFormatter tf = null;
		// get each match tag in the stat file 
		List matches = exp.getChildren("match");
		for (Iterator matchIt = matches.iterator(); matchIt.hasNext();) {
			Element match = (Element) matchIt.next();
			// ignore if this match is aborted or in practice 
			if (match.getAttributeValue("status").equalsIgnoreCase("ABORTED")
					||	match.getAttributeValue("practice").equalsIgnoreCase(
							"true"))
				continue; // move on to the next match
			
			// get the list of groups
			List groups = match.getChildren("group");
			// iterate through the groups list
			for(Iterator git = groups.iterator(); git.hasNext();) {
				Element group = (Element) git.next();
				
				Element general = group.getChild("general");
				// skip if there is no general element
				if (general == null) continue;
				
				// append the general group match table
				tf = TableFormatter.append(tf, constructGroupMatchTable(match,group,general));
			}
		}
		return tf;
	}
	
	/**
	 * Clients with no child elements are skipped as non-participants, so a group can yield fewer
	 * rows than it has clients.
	 */
	public TableFormatter getClientMatchTable() throws BadExperimentDataException{
		
		TableFormatter tf = null;
		// get each match tag in the stat file 
		List matches = exp.getChildren("match");
		for (Iterator matchIt = matches.iterator(); matchIt.hasNext();) {
			Element match = (Element) matchIt.next();
			// ignore if this match is aborted or in practice 
			if (match.getAttributeValue("status").equalsIgnoreCase("ABORTED")
					||	match.getAttributeValue("practice").equalsIgnoreCase(
							"true"))
				continue; // move on to the next match
			
			// get the list of groups
			List groups = match.getChildren("group");
			// iterate through the groups list
			for(Iterator git = groups.iterator(); git.hasNext();) {
				Element group = (Element) git.next();
				
				// get the list of clients
				List clts = group.getChildren("client");
				// iterate through the client list
				for(Iterator it = clts.iterator(); it.hasNext();) {
					Element client = (Element) it.next();
					
					// JDOM returns an empty list rather than null here, so the size test is the
					// check that takes effect.
					List children = client.getChildren();
					// ignore if this client has not participated in the game.
					if (children == null || children.size()<=0)
						continue;
					
					// append the client match table
					tf = TableFormatter.append(tf, constructClientMatchTable(match,group,client));
				}
			}
		}
		return tf;
	}
	
	
	/**
	 * Rows come out in match, then round, then group order; groups without a general element are
	 * left out.
	 */
	public TableFormatter getGroupRoundTable() throws BadExperimentDataException{
		
		TableFormatter tf = null;
		// get each match tag in the stat file		
		List matches = exp.getChildren("match");
		for (Iterator matchIt = matches.iterator(); matchIt.hasNext();) {
			Element match = (Element) matchIt.next();
			// ignore if this match is aborted or in practice 
			if (match.getAttributeValue("status").equalsIgnoreCase("ABORTED")
					||	match.getAttributeValue("practice").equalsIgnoreCase(
							"true"))
				continue; // move on to the next match
			
			// get the list of rounds
			List rounds = match.getChildren("round");
			// iterate through the rounds list
			for(Iterator rit = rounds.iterator(); rit.hasNext();) {
				Element round = (Element) rit.next();
				
				// get the list of groups
				List groups = round.getChildren("group");
				// iterate through the groups list
				for(Iterator git = groups.iterator(); git.hasNext();) {
					Element group = (Element) git.next();
					
					Element general = group.getChild("general");
					// skip if there is no general element
					if (general == null) continue;
					
					// append the general group round table
					tf = TableFormatter.append(tf, constructGroupRoundTable(match,round,group,general));
				}
			}
		}
		return tf;
	}

	/**
	 * Unlike getClientMatchTable, clients with no children are not skipped here; they give a row
	 * whose data cells are all "N/A".
	 */
	public TableFormatter getClientRoundTable() throws BadExperimentDataException{
		
		TableFormatter tf = null;
		// get each match tag in the stat file		
		List matches = exp.getChildren("match");
		for (Iterator matchIt = matches.iterator(); matchIt.hasNext();) {
			Element match = (Element) matchIt.next();
			// ignore if this match is aborted or in practice 
			if (match.getAttributeValue("status").equalsIgnoreCase("ABORTED")
					||	match.getAttributeValue("practice").equalsIgnoreCase(
							"true"))
				continue; // move on to the next match
			
			// get the list of rounds
			List rounds = match.getChildren("round");
			// iterate through the rounds list
			for(Iterator rit = rounds.iterator(); rit.hasNext();) {
				Element round = (Element) rit.next();
				
				// get the list of groups
				List groups = round.getChildren("group");
				// iterate through the groups list
				for(Iterator git = groups.iterator(); git.hasNext();) {
					Element group = (Element) git.next();
					
					// get the list of clients
					List clients = group.getChildren("client");
					// iterate through the client list
					for(Iterator cit = clients.iterator(); cit.hasNext();) {
						Element client = (Element) cit.next();
						
						// append the client round table
						tf = TableFormatter.append(tf, constructClientRoundTable(match,round,group,client));
					}
				}
			}
		}
		return tf;
	}
	
	/**
	 * Builds a one-row table. The caller merges these with TableFormatter.append, so every call
	 * uses the same shared clientRoundHeaders list.
	 */
	private TableFormatter constructClientRoundTable(Element match, Element round, Element group, Element client) throws BadExperimentDataException{
		// get the match, group, round and client ids to use them in getting the data
		String mid = match.getAttributeValue("id");
		String gid = group.getAttributeValue("id");
		String rid = round.getAttributeValue("id");
		String cid = client.getAttributeValue("id");
		
		String tableName = "Client Round Data";
		// create the table formatter for this round table
		TableFormatter tf = new TableFormatter(tableName, null, clientRoundHeaders);

		ArrayList row = new ArrayList();
		// iterate through the headers
		for(int i=0; i < clientRoundHeaders.size();i++){
			String header = (String)clientRoundHeaders.get(i);
			
			// set the match, group, round and client ids
			if(header.equalsIgnoreCase("matchId")){
				row.add(mid);
				continue;
			}
			if(header.equalsIgnoreCase("groupId")){
				row.add(gid);
				continue;
			}
			if(header.equalsIgnoreCase("roundId")){
				row.add(rid);
				continue;
			}
			if(header.equalsIgnoreCase("clientId")){
				row.add(cid);
				continue;
			}
			
			// get the headers and hence the values of a client
			Element prop = client.getChild(header);
			// A column this client lacks, because it came from another element in the tree, gets
			// "N/A". An element that is present but empty gives an empty string.
			String text = "N/A";
			if(prop != null) text = prop.getText();
			
			row.add(text);
		}
		// add the row to the table formatter
		tf.addRow(row);
		
		return tf;
	}
	
	/**
	 * Same layout as the client round table, but the data comes from the group's general element.
	 */
	private TableFormatter constructGroupRoundTable(Element match, Element round, Element group, Element general) throws BadExperimentDataException{
		// get the match, group and round ids to use them in getting the data
		String mid = match.getAttributeValue("id");
		String gid = group.getAttributeValue("id");
		String rid = round.getAttributeValue("id");
		
		String tableName = "Group Round Data";
		// create the table formatter for this round table
		TableFormatter tf = new TableFormatter(tableName, null, groupRoundHeaders);

		ArrayList row = new ArrayList();
		// iterate through the headers
		for(int i=0; i < groupRoundHeaders.size();i++){
			String header = (String)groupRoundHeaders.get(i);
			
			// set the match, group and round ids
			if(header.equalsIgnoreCase("matchId")){
				row.add(mid);
				continue;
			}
			if(header.equalsIgnoreCase("groupId")){
				row.add(gid);
				continue;
			}
			if(header.equalsIgnoreCase("roundId")){
				row.add(rid);
				continue;
			}

			// get the headers and hence the values of a group
			Element prop = general.getChild(header);
			String text = "N/A";
			if(prop != null) text = prop.getText();
			
			row.add(text);
		}
		// add the row to the table formatter
		tf.addRow(row);
		
		return tf;
	}
	
	/**
	 * Data cells come from the client's own children, looked up by header name.
	 */
	private TableFormatter constructClientMatchTable(Element match, Element group, Element client) throws BadExperimentDataException{
		// get the match, group and client ids to use them in getting the data
		String mid = match.getAttributeValue("id");
		String gid = group.getAttributeValue("id");
		String cid = client.getAttributeValue("id");
		
		String tableName = "Client Match Data";
		// create the table formatter for this match table
		TableFormatter tf = new TableFormatter(tableName, null, clientMatchHeaders);
	
		ArrayList row = new ArrayList();
		// iterate through the headers
		for(int i=0; i < clientMatchHeaders.size();i++){
			String header = (String)clientMatchHeaders.get(i);
			
			// set the match, group and client ids
			if(header.equalsIgnoreCase("matchId")){
				row.add(mid);
				continue;
			}
			if(header.equalsIgnoreCase("groupId")){
				row.add(gid);
				continue;
			}
			if(header.equalsIgnoreCase("clientId")){
				row.add(cid);
				continue;
			}
			
			// get the headers and hence the values of a client
			Element prop = client.getChild(header);
			String text = "N/A";
			if(prop != null) text = prop.getText();
			
			row.add(text);
		}
		// add the row to the table formatter
		tf.addRow(row);
		
		return tf;
	}
	
	/**
	 * Data cells come from the group's general element.
	 */
	private TableFormatter constructGroupMatchTable(Element match, Element group, Element general) throws BadExperimentDataException{
		// get the match and group ids to use them in getting the data
		String mid = match.getAttributeValue("id");
		String gid = group.getAttributeValue("id");
		
		String tableName = "Group Match Data";
		// create the table formatter for this match table
		TableFormatter tf = new TableFormatter(tableName, null, groupMatchHeaders);

		ArrayList row = new ArrayList();
		// iterate through the headers
		for(int i=0; i < groupMatchHeaders.size();i++){
			String header = (String)groupMatchHeaders.get(i);
			
			// set the match and group ids
			if(header.equalsIgnoreCase("matchId")){
				row.add(mid);
				continue;
			}
			if(header.equalsIgnoreCase("groupId")){
				row.add(gid);
				continue;
			}
	
			// get the headers and hence the values of a group
			Element prop = general.getChild(header);
			String text = "N/A";
			if(prop != null) text = prop.getText();
			
			row.add(text);
		}
		// add the row to the table formatter
		tf.addRow(row);
		
		return tf;
	}
	
	/**
	 * Each row carries matchId and clientId, and the data comes from the matcher's client element.
	 */
	private TableFormatter constructClientMatcherTable(Element match, Element client) throws BadExperimentDataException{
		// get the match and client ids to use them in getting the data
		String mid = match.getAttributeValue("id");
		String cid = client.getAttributeValue("id");
		
		String tableName = "Manual Matcher Client Data";
		// create the table formatter for this matcher table
		TableFormatter tf = new TableFormatter(tableName, null, clientMatcherHeaders);
	
		ArrayList row = new ArrayList();
		// iterate through the headers
		for(int i=0; i < clientMatcherHeaders.size();i++){
			String header = (String)clientMatcherHeaders.get(i);
			
			// set the match and client ids
			if(header.equalsIgnoreCase("matchId")){
				row.add(mid);
				continue;
			}
			if(header.equalsIgnoreCase("clientId")){
				row.add(cid);
				continue;
			}
			
			// get the headers and hence the values of a client
			Element prop = client.getChild(header);
			String text = "N/A";
			if(prop != null) text = prop.getText();
			
			row.add(text);
		}
		// add the row to the table formatter
		tf.addRow(row);
		
		return tf;
	}
	
	/**
	 * Matcher general rows have a single id column, matchId.
	 */
	private TableFormatter constructGeneralMatcherTable(Element match, Element general) throws BadExperimentDataException{
		// get the match id to use it in getting the data
		String mid = match.getAttributeValue("id");
		
		String tableName = "Manual Matcher General Data";
		// create the table formatter for this matcher table
		TableFormatter tf = new TableFormatter(tableName, null, generalMatcherHeaders);

		ArrayList row = new ArrayList();
		// iterate through the headers
		for(int i=0; i < generalMatcherHeaders.size();i++){
			String header = (String)generalMatcherHeaders.get(i);
			
			// set the match id
			if(header.equalsIgnoreCase("matchId")){
				row.add(mid);
				continue;
			}
	
			// get the headers and hence the values of the matcher's general element
			Element prop = general.getChild(header);
			String text = "N/A";
			if(prop != null) text = prop.getText();
			
			row.add(text);
		}
		// add the row to the table formatter
		tf.addRow(row);
		
		return tf;
	}
	
	/**
	 * Returns child element names in document order, with duplicates included; the caller drops
	 * repeats.
	 */
	private ArrayList getHeaders(Element elm){
		ArrayList headers = new ArrayList();
		List properties = elm.getChildren();
		Iterator it = properties.iterator();
		// iterate through the properties of the element and store the property names 
		while(it.hasNext()) {
			Element prop = (Element) it.next();
			headers.add(prop.getName());
		}
		return headers;
	}
	
	/**
	 * Returns the fixed headers followed by the distinct child-element names found at
	 * exp/parent1/parent2/parent3[/parent4], in first-seen order. Pass null as parent4 for a
	 * three-level path.
	 */
	private List constructHeaders(ArrayList fixedHeaders, String parent1, String parent2, 
			String parent3,	String parent4	){
		ArrayList headers = new ArrayList();
		// set the fixed headers first 
		for(int i=0;i<fixedHeaders.size();i++){
			// Fixed headers go first so they stay at the front, and a data element with the same
			// name is not added again.
			headers.add(fixedHeaders.get(i));
		}
		// get all of the possible parent1 tags and iterate through them
		List first = exp.getChildren(parent1);
		for(Iterator fit = first.iterator(); fit.hasNext();){
			Element firstElm = (Element) fit.next();
			// get each of the parent2 tags and iterate through them
			List second = firstElm.getChildren(parent2);
			for(Iterator sit = second.iterator(); sit.hasNext();){
				Element secondElm = (Element) sit.next();
				// get each of the parent3 tags and iterate through them
				List third = secondElm.getChildren(parent3);
				for(Iterator tit = third.iterator(); tit.hasNext();){
					// With parent4 set, each pass of the outer loop takes one third-level element.
					// Without it, the inner while drains tit itself, so the outer loop body runs
					// once per list.
					if(parent4 != null){
						Element thirdElm = (Element) tit.next();
						// get each of the parent4 tags and iterate through them
						List fourth = thirdElm.getChildren(parent4);
						for(Iterator foit = fourth.iterator(); foit.hasNext();){
							// get all of the headers/properties for the given child
							Element child = (Element) foit.next();
							ArrayList props = getHeaders(child);
							for(int i=0; i<props.size();i++){
								Object prop = props.get(i);
								// store a header only if it has not been stored before
								if(!headers.contains(prop)) headers.add(prop);
							}
							
						}
					}else{
						// get all of the headers/properties for the given child
						while(tit.hasNext()) {
							Element child = (Element) tit.next();
							ArrayList props = getHeaders(child);
							for(int i=0; i<props.size();i++){
								Object prop = props.get(i);
								// store a header only if it has not been stored before
								if(!headers.contains(prop)) headers.add(prop);
							}
						}
					}
				}
			}
		
		}	
		return headers;	
	}
	
	/**
	 * Each row holds the client id and the trimmed payoff text of one client under payoffs. exp
	 * must have a payoffs child, otherwise getChildren is called on null. A client without a
	 * payoff child gives a null cell.
	 */
	public TableFormatter getTotalPayoffTable() throws BadExperimentDataException{
	
		ArrayList row = new ArrayList();
		List rows = new ArrayList();
	
		TableFormatter tf = new TableFormatter("Client Payoff Summary", null, Arrays.asList(payoffHeaders));
		
		Element payoffs = exp.getChild("payoffs");
		List clients = payoffs.getChildren("client");
		
		for (Iterator it = clients.iterator(); it.hasNext();) {
			Element c = (Element) it.next();
			
			row.add(c.getAttributeValue("id"));
			row.add(c.getChildTextTrim("payoff"));
			
			rows.add(row);
			// A fresh list per row is needed because rows keeps a reference to each list it is
			// given; reusing one list would make every row identical.
			row = new ArrayList();
		}
		tf.addRows(rows);
			
		return tf;
	}
	
	private String getChildValue(String childElementName,Element parent){
		String value;
		
		value = parent.getChildTextTrim(childElementName);
		if(value == null)
			value = " ";
			
		return value;
	}
}
