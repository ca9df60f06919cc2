/*
 * STAND-IN: the original browser was an outside host program (reached through libPath and a
 * browser command line), which is not available. This stand-in is a plain window that shows
 * the home page in the JDK's own HTML view (JEditorPane), follows the links clicked in it and
 * counts those clicks. libPath and the command line are kept but not used.
 */
package edu.taldetor.ssel.multistage.client.interfaces.util.webbrowser;

import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.apache.log4j.Category;

/**
 * A browser window for the web campaign game, counting the links the player follows.
 */
public class Browser {

	private static Category log = Category.getInstance(Browser.class);

	private String libPath;
	private String commandLine;
	private String homePage;
	private JFrame frame;
	private int numClicks;

	public Browser(String libPath) {
		this.libPath = libPath;
	}

	public void setCommandLine(String commandLine) {
		this.commandLine = commandLine;
	}

	public void setHomePage(String homePage) {
		this.homePage = homePage;
	}

	/**
	 * Opens a browser window at the given place showing the home page.
	 *
	 * @return false if the home page is not a valid URL
	 */
	public boolean startBrowser(int x, int y, int width, int height, boolean singlePlayerTest) {
		final URL url;
		try {
			// A null or malformed home page returns false without opening a window.
			url = new URL(homePage);
		} catch (Exception e) {
			log.warn("Invalid browser home page: " + homePage);
			return false;
		}
		log.debug("Starting browser on " + url + " (library path " + libPath + ", command " + commandLine + ")");
		final int fx = x, fy = y, fw = width, fh = height;
		Runnable doUpdate = new Runnable() {
			public void run() {
				final JEditorPane page = new JEditorPane();
				page.setEditable(false);
				page.addHyperlinkListener(new HyperlinkListener() {
					public void hyperlinkUpdate(HyperlinkEvent e) {
						if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
							// numClicks is read and reset on other threads, so it is counted under
							// the same lock as the synchronized getters.
							synchronized (Browser.this) {
								numClicks++;
							}
							// The click is counted even when the page then fails to load.
							show(page, e.getURL());
						}
					}
				});
				show(page, url);
				JFrame f = new JFrame("Browser");
				// The window cannot be closed by the player; only closeBrowser disposes it.
				f.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
				f.getContentPane().add(new JScrollPane(page));
				f.setBounds(fx, fy, fw, fh);
				f.setVisible(true);
				synchronized (Browser.this) {
					frame = f;
				}
			}
		};
		// Queued before the new window's update, and invokeLater runs in order, so an old window
		// is disposed before the new one is stored.
		closeBrowser();
		SwingUtilities.invokeLater(doUpdate);
		// Returns before the window exists; it appears once the event thread runs the update.
		return true;
	}

	private void show(JEditorPane page, URL url) {
		try {
			page.setPage(url);
		} catch (Exception e) {
			log.warn("Browser failed to load " + url + ": " + e);
			page.setContentType("text/html");
			// Replaces the page with a short notice naming the URL.
			page.setText("<html><body><h2>The page could not be loaded</h2><p>" + url + "</p></body></html>");
		}
	}

	/**
	 * Closes the browser window, if one is open.
	 */
	public void closeBrowser() {
		Runnable doUpdate = new Runnable() {
			public void run() {
				JFrame f;
				synchronized (Browser.this) {
					f = frame;
					frame = null;
				}
				if (f != null)
					f.dispose();
			}
		};
		SwingUtilities.invokeLater(doUpdate);
	}

	public synchronized int getNumClicks() {
		return numClicks;
	}

	/**
	 * @return the number of links followed since the last reset
	 */
	public synchronized int updateNumClicks() {
		return numClicks;
	}

	public synchronized void resetNumClicks() {
		numClicks = 0;
	}
}
