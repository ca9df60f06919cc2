package edu.taldetor.ssel.multistage.client.network;

/**
 * Logs a client in to the server on a host under a name
 */
public abstract class ClientAuthenticator {

	protected String host;
	protected String name;

	public ClientAuthenticator(String host, String name) {
		this.host = host;
		this.name = name;
	}

	/**
	 * Logs in for the first time
	 * @return true once the server has accepted and confirmed this client
	 */
	public abstract boolean connect();

	/**
	 * Logs in again, under the old name, after the connection was lost
	 * @return true once the server has confirmed the reauthentication
	 */
	public abstract boolean reconnect();

	/**
	 * @return the communicator to the server, after a successful connect or reconnect
	 */
	public abstract ClientCommunicator getCommunicator();

	/**
	 * In MailClientAuthenticator this stops the communicator's ping answers, if a communicator was
	 * made.
	 */
	public abstract void close();
}
