/*
 * Holds one survey answer for one state; getClientData sets only state and input, so id keeps its
 * default 0 and the HTML table numbers surveys by list position.
 */
package edu.taldetor.ssel.multistage.server.util.outputservice.xml.recoverOutput;

class WC_Survey { 

    private int id;

    private String state;

    private String input;
    
    void setId( int id ) {this.id = id;}
    int getId() {return this.id;}

    void setState( String state ) {this.state = state;}
    String getState() {return state;}

    void setInput( String input ) {this.input = input;}
    String getInput() {return input;}

    /**
     *  toString function
     */
    public String toString() {
        return "Survey id: " + id + " input: " + input;
    }

}
