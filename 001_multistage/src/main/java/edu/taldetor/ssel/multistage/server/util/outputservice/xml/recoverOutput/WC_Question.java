/*
 * Holds one question's answer within one state: its index in that state, the state text, click
 * count, time and response text.
 */
package edu.taldetor.ssel.multistage.server.util.outputservice.xml.recoverOutput;

/**
 *  store the data pertaining to a Web Campaign question
 *
 */
class WC_Question {
    private int id;

    private String state;

    /**
     * numOfClicks and time stay 0, and response stays null, when the matching XML element is
     * absent.
     */
    private int numOfClicks;

    private int time;
    
    private String response;
    
    void setId( int id ) {this.id = id;}
    int getId() {return this.id;}

    void setState( String state ) {this.state = state;}
    String getState() {return state;}

    void setNumOfClicks( int nc ) {this.numOfClicks = nc;}
    int getNumOfClicks() {return this.numOfClicks;}

    void setTime( int time ) {this.time = time;}
    int getTime() {return this.time;}

    void setResponse( String response ) {this.response = response;}
    String getResponse() {return response;}
    
    /**
     *  toString function
     */
    public String toString() {
        // State and response are left out of this text.
        return "Question id: " + id + " numClicks: " + numOfClicks + " time: " + time;
    }
}
