/*
 * Carries an abort type and a flag that says whether a message should be shown when a round is
 * aborted. Constructors given no type use ACCIDENTAL_ABORTION, and every constructor sets
 * displayMessage to true.
 */
package edu.taldetor.ssel.multistage.server.control;

public class AbortRoundException extends Exception{
    public AbortRoundException() {super(); abortionType = ACCIDENTAL_ABORTION; displayMessage = true;}
    public AbortRoundException(int abortionType) {super(); this.abortionType = abortionType; displayMessage = true;}
    public AbortRoundException(String msg) { super(msg); displayMessage = true; abortionType = ACCIDENTAL_ABORTION;}
    public AbortRoundException(int abortionType, String msg) { super(msg); displayMessage = true; this.abortionType = abortionType;}

    public int getAbortionType() { return abortionType; }
    public void setAbortionType(int type) { abortionType = type; }

    public boolean getDisplayMessage() {return displayMessage;}
    public void setDisplayMessage(boolean bool) {displayMessage = bool;}

    private int abortionType;
    private boolean displayMessage;

    /**
     * Abort types are plain ints, so callers compare getAbortionType() with these static values (0
     * for manual, 1 for accidental).
     */
    public static int MANUAL_ABORTION = 0;
    public static int ACCIDENTAL_ABORTION = 1;
}
