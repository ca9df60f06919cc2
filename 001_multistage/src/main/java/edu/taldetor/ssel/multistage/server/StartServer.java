package edu.taldetor.ssel.multistage.server;

import edu.taldetor.ssel.multistage.server.control.ServerAdmin;

/** This class starts the server.
 */
public class StartServer {
    /** The single main() function indicates that when compiled and called, the server starts */
    public static void main(String[] args){
	// main returns right away; the server runs on its own thread, which is not a daemon and so
	// keeps the JVM alive.
	ServerAdmin serv = new ServerAdmin();
	Thread server = new Thread(serv);
	server.start();
    }
}
