/*
 * Holds one client's id, group id and the questions and surveys read for that client, filled by
 * WebCampaignOutputSaver.getClientData and read back when it builds its HTML tables.
 */
package edu.taldetor.ssel.multistage.server.util.outputservice.xml.recoverOutput;

import java.util.ArrayList;
import java.util.List;

/**
 *  store the data for a Web Campaign user
 *
 */
class WC_ClientData {
    private int id;

    private int gid;

    private List questions;
    
    private List surveys;

    void setId( int id ) {this.id = id;}
    int getId() {return this.id;}

    void setGid( int gid ) {this.gid = gid;}
    int getGid() {return this.gid;}

    void addQuestion( WC_Question question )
    {
	// The list is created on the first add, so getQuestions returns null for a client that never
	// got one; surveys work the same way.
	if( questions == null )
	    questions = new ArrayList();
	questions.add( question );
    }
    List getQuestions() {return questions;}
    
    void addSurvey( WC_Survey survey )
    {
	if( surveys == null )
	    surveys = new ArrayList();
	surveys.add( survey );
    }
    List getSurveys() {return surveys;}
    
    /**
     *  toString function
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer( "Client: " + id );
	buffer.append( WebCampaignOutputSaver.L );

	return buffer.toString();
    }
}
