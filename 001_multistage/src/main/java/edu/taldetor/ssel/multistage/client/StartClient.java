/*
 * Starts the chat client by running a new Client on its own thread.
 */
package edu.taldetor.ssel.multistage.client;

import edu.taldetor.ssel.multistage.client.control.Client;

public class StartClient {
    public static void main(String[] args) {
        Client machine = new Client();
        Thread client1 = new Thread(machine);
        client1.start();
    }
}
