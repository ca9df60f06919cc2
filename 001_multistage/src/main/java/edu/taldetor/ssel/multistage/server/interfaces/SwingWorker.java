package edu.taldetor.ssel.multistage.server.interfaces;

/**
 * Runs construct() on a new thread, off the event dispatch thread, once start() is called, so
 * the work may wait on the event dispatch thread (invokeAndWait).
 */
public abstract class SwingWorker {

	/** The work to run in the background. */
	public abstract Object construct();

	/**
	 * Each call starts a new thread. The value returned by construct() is discarded.
	 */
	public void start() {
		new Thread(new Runnable() {
			public void run() {
				construct();
			}
		}).start();
	}
}
