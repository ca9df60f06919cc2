/*
 * Fills the ServerControl hooks with no behaviour: initialize and runSequence do nothing and
 * processRound returns null.
 */
package edu.taldetor.ssel.multistage.server.control.gamecontrollers;

import edu.taldetor.ssel.multistage.server.control.AbortRoundException;
import edu.taldetor.ssel.multistage.server.control.MessageProcessor;
import edu.taldetor.ssel.multistage.server.control.ServerControl;
import edu.taldetor.ssel.multistage.shared.data.Information;

import org.apache.log4j.Category;

public class TestControl extends ServerControl {
	
	public void initialize() {
		
	}
	
	public void runSequence() throws AbortRoundException {
		
	}
	
	protected Information [] processRound(MessageProcessor proc) throws AbortRoundException {
		return null;
	}
	
	public static Category log = Category.getInstance(TestControl.class);
}
