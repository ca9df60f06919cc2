package edu.taldetor.ssel.multistage.server.control;

import edu.taldetor.ssel.multistage.shared.network.GameResponse;
import edu.taldetor.ssel.multistage.shared.network.Request;
import edu.taldetor.ssel.multistage.shared.network.RequestPacket;

import org.apache.log4j.Category;

/**
 *  ResponseControl is a Runnable which retrieves responses for a player
 */

public class ResponseControl extends ServerVariables implements Runnable {
   private Request lastRequest;
   private int playerNum;
   private RequestPacket res;
   private boolean abortRound;
   private boolean displayMessage;
   private boolean receivedMove;

   /**
    *  Sets up the new process used to retrieve the desired response
    *
    * @param  playerNum    The player to retrieve information from
    * @param  lastRequest  The last request made to the player, to be invalidated
    */
   public ResponseControl(int playerNum, Request lastRequest) {
      this.playerNum = playerNum;
      this.lastRequest = lastRequest;
      abortRound = false;
      receivedMove = false;
   }

   /**
    *  Gets the response.  This method should be run in its own thread.
    */
   public void run() {
      try {
         ui.updateClientStatus(playerNum, "Waiting for Response");
         // Blocks until the communicator yields a packet for this player, so this must run on its
         // own thread.
         this.res = com.getResponse(playerNum);
         // Type 2 is the internal abort response sent by abortRound
         if (res.getType() != 2)
            receivedMove = true;
         // The request is invalidated whether a real move or an abort packet arrived.
         lastRequest.invalidate();
         ui.updateClientStatus(playerNum, "Received Response");
      } catch (Exception e) {
         log.error("Failed to get a response from the communicator for player " + this.playerNum + " in ResponseControl", e);
      }
   }

   /**
    *  Returns the response for the last given request, if available.  If the round
    *  has been aborted, however, this will throw an AbortRoundException
    *
    * @return                          The response
    * @exception  AbortRoundException  If the round has been aborted
    */
   public RequestPacket getResponse() throws AbortRoundException {
      // Once aborted, callers get the exception instead of the abort packet stored in res.
      if (abortRound) {
         AbortRoundException e = new AbortRoundException(AbortRoundException.MANUAL_ABORTION);
         e.setDisplayMessage(this.displayMessage);
         throw e;
      }
      return this.res;
   }

   /**
    *  Aborts this particular ResponseControl, by lying to it and telling it that it was
    *  aborted so that it can throw an AbortRoundException when it previously didnt
    *
    * @param  displayMessage  Whether to display a message to the client when kicking them out of the round
    * @return                 True if successfully aborted, false if couldn't be aborted
    */
   public boolean abortRound(boolean displayMessage) {
      try {
         // A player who already moved, or was already aborted, cannot be aborted; false tells the
         // caller no answer is pending.
         if (receivedMove || abortRound) {
            return false;
         } else {
            // The flags are set before the internal packet is sent, so run wakes with abortRound
            // already true and getResponse throws.
            this.displayMessage = displayMessage;
            abortRound = true;
            com.sendInternalResponse(playerNum, new GameResponse(2));
            return true;
         }
      } catch (Exception e) {
         log.error("Failed to get ResponseControl of player " + this.playerNum + " set up for round abortion", e);
         return false;
      }
   }

   /**
    * Returns whether this player sent a response of any type yet.
    * 
    * @return  whether the player sent a response
    */
   public boolean receivedMove() {
      return receivedMove;
   }

   public static Category log = Category.getInstance(ResponseControl.class);
}
// end class ResponseControl
