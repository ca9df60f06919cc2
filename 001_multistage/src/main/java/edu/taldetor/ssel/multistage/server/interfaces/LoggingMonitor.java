/*
 * Collects log4j events that reach the root logger and client chat lines into a bounded list, and
 * shows the visible ones in a read-only text area. Every new line goes through addEntry, which
 * hands it to the Swing event thread. The list is read and changed only in runnables that run
 * there. The display setters rebuild the whole text from the stored list, so lines hidden earlier
 * come back when their flag is set again.
 */
package edu.taldetor.ssel.multistage.server.interfaces;

import edu.taldetor.ssel.multistage.shared.network.MSConstants;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

/**
 * LoggingMonitor is the log panel of the server window. It shows the log4j output of the server
 * (INFO and above) and the chat and message lines of the clients. The network log holds the
 * events of the network packages, the client log the events of the client packages and the lines
 * added with addChatMessage; each can be hidden, and location info adds the class and line of
 * every event.
 */
public class LoggingMonitor extends JPanel {

    private JTextArea logArea;
    /**
     * Each element is an Object[] of {String[] {text, location or null}, Integer kind}, oldest
     * first.
     */
    private Vector entries;
    private boolean displayNetworkLog;
    private boolean displayClientLog;
    private boolean displayLocationInfo;

    private static final int NETWORK = 0;
    private static final int CLIENT = 1;
    private static final int SERVER = 2;
    /**
     * When a 2001st entry arrives, the oldest is removed, so the list and the area never hold more
     * than 2000 lines.
     */
    private static final int MAX_ENTRIES = 2000;

    public LoggingMonitor() {
        entries = new Vector();
        displayNetworkLog = true;
        displayClientLog = true;
        displayLocationInfo = false;
        setLayout(new BorderLayout());
        logArea = new JTextArea();
        logArea.setEditable(false);
        logArea.setFont(new Font("Monospaced", Font.PLAIN, 11));
        JScrollPane scroller = new JScrollPane(logArea);
        add(scroller, BorderLayout.CENTER);
        setPreferredSize(new Dimension(1200, 135));
        setMinimumSize(new Dimension(420, 100));

        // Added to the root logger, so events from loggers that pass them on to the root reach
        // this panel.
        AppenderSkeleton appender = new AppenderSkeleton() {
            protected void append(LoggingEvent event) {
                String name = event.getLoggerName();
                int kind = SERVER;
                // The kind comes from the logger name.
                // edu.taldetor.ssel.multistage.server.network.ServerAuthenticator contains
                // ".network." and counts as NETWORK. A name inside the client package counts as
                // CLIENT. Anything else is SERVER, which no flag hides.
                if (name.indexOf(".network.") >= 0)
                    kind = NETWORK;
                else if (name.indexOf(".multistage.client.") >= 0)
                    kind = CLIENT;
                // Only the last segment of the logger name is kept. An INFO event from that
                // authenticator's logger reads "INFO ServerAuthenticator: <message>".
                String text = event.getLevel() + " " + name.substring(name.lastIndexOf('.') + 1)
                              + ": " + event.getRenderedMessage();
                // The location is always stored, but format adds it only while displayLocationInfo
                // is true, so switching it on also shows it for older lines.
                String location = event.getLocationInformation().getClassName() + ":"
                                  + event.getLocationInformation().getLineNumber();
                addEntry(new String[] { text, location }, kind);
            }
            public boolean requiresLayout() {
                return false;
            }
            public void close() {
            }
        };
        // DEBUG and TRACE events are dropped before append is called.
        appender.setThreshold(Level.INFO);
        Logger.getRootLogger().addAppender(appender);
    }

    /**
     * Adds a chat or message line of a client; safe to call from any thread.
     */
    public void addChatMessage(String message) {
        // Chat lines have no location, so format never adds one, and they are hidden along with
        // the client log.
        addEntry(new String[] { message, null }, CLIENT);
    }

    public void setDisplayNetworkLog(boolean display) {
        displayNetworkLog = display;
        redisplay();
    }

    public void setDisplayClientLog(boolean display) {
        displayClientLog = display;
        redisplay();
    }

    public void setDisplayLocationInfo(boolean display) {
        displayLocationInfo = display;
        redisplay();
    }

    private void addEntry(String[] text, int kind) {
        // The entry is built on the caller's thread, but it joins the list only on the event
        // thread, in the order the calls were posted.
        final Object[] entry = { text, new Integer(kind) };
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                entries.add(entry);
                if (entries.size() > MAX_ENTRIES) {
                    // The area keeps no record of which text belongs to which entry, so dropping
                    // the oldest entry rebuilds the whole text instead of trimming it.
                    entries.remove(0);
                    redisplay();
                } else if (isShown(entry)) {
                    logArea.append(format(entry));
                    // Moving the caret to the end keeps the scroll pane on the newest line.
                    logArea.setCaretPosition(logArea.getDocument().getLength());
                }
            }
        });
    }

    private boolean isShown(Object[] entry) {
        int kind = ((Integer) entry[1]).intValue();
        // False only for a NETWORK entry while the network log is off, or a CLIENT entry while the
        // client log is off.
        return !(kind == NETWORK && !displayNetworkLog) && !(kind == CLIENT && !displayClientLog);
    }

    private String format(Object[] entry) {
        String[] text = (String[]) entry[0];
        // With location on, a line reads e.g. "INFO Foo: started (pkg.Foo:42)"; chat lines, whose
        // location is null, never get the suffix.
        if (displayLocationInfo && text[1] != null)
            return text[0] + " (" + text[1] + ")" + MSConstants.newline;
        return text[0] + MSConstants.newline;
    }

    private void redisplay() {
        Runnable doUpdate = new Runnable() {
            public void run() {
                StringBuffer text = new StringBuffer();
                for (int i = 0; i < entries.size(); i++) {
                    Object[] entry = (Object[]) entries.get(i);
                    if (isShown(entry))
                        text.append(format(entry));
                }
                logArea.setText(text.toString());
            }
        };
        // Inside addEntry's runnable this is already the event thread, so the rebuild runs at
        // once. A setter called from another thread queues it instead.
        if (SwingUtilities.isEventDispatchThread())
            doUpdate.run();
        else
            SwingUtilities.invokeLater(doUpdate);
    }

}
