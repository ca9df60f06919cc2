/*
 * Runs a survey stage in which the server reads survey properties, optionally builds and shuffles
 * a question grid, and passes it to questionSubjectsPostMatch before any round exchange. The grid
 * is indexed by round, then by subject, and each cell is a Vector of that subject's questions for
 * the round. An empty Information object then goes to every player, and when outputSubjectName is
 * set each subject's name is written to the output. Any failure other than AbortRoundException is
 * logged and turned into an AbortRoundException, so the caller only ever sees that one exception
 * type.
 */
package edu.taldetor.ssel.multistage.server.control.gamecontrollers;

import edu.taldetor.ssel.multistage.server.control.AbortRoundException;
import edu.taldetor.ssel.multistage.server.control.MessageProcessor;
import edu.taldetor.ssel.multistage.server.control.ServerControl;
import edu.taldetor.ssel.multistage.shared.data.Information;
import edu.taldetor.ssel.multistage.shared.data.Question;

import java.util.Vector;

import org.apache.log4j.Category;

/**
 * This class controls the basic survey interface.
 * 
 */
public class BasicSurveyControl extends ServerControl {

	//define instance variables.
	private Question[] questions;
	private boolean askQuestions;
	private boolean outputSubjectName;
	
	//This array keeps track of the clients' payoffs
	private float[] payoffVector;
		
	/**
	 * This method initializes the server controller instance variables
	 * using the properties set in the config file.
	 */
	public void initialize() {
		// Reseeds the inherited random generator from the clock, so question order differs from
		// one session to the next.
		rand.setSeed(System.currentTimeMillis()); 
			
		log.debug("A new BasicSurvey Controller has been initialized");
	}
	
	
	/**
	 * This method processes the round.
	 * Since we are overriding the <code>runSequence</code>
	 * method, we will not need to put any code here.
	 * 
	 * @return null
	 */
	protected Information[] processRound(MessageProcessor proc) throws AbortRoundException {
		return null;
	}
	
	
	/**
	 * This method runs the sequence for the survey.
	 */
	public void runSequence() throws AbortRoundException {
		try {
			//stores properties pertaining to output of other variables of interest, ex. questions asked
			String askQuestionsStr		= getStringProperty("askQuestions");
			String randomizeQuestionsStr= getStringProperty("randomizeQuestions");
			String randomTypeStr		= getStringProperty("randomType");
			outputSubjectName = getBooleanProperty("outputSubjectName");
			System.out.println("outputSubjectName==" + outputSubjectName);
			
			//lets subjects input other data
			if ((askQuestionsStr!=null) && askQuestionsStr.equalsIgnoreCase("true")) { 
				askQuestions = true;
				// This local grid shadows the questions field, which stays unassigned here.
				Vector[][] questions = constructQuestions();
				//optionally randomizes the order of the questions
				if ((randomizeQuestionsStr != null) && randomizeQuestionsStr.equalsIgnoreCase("true")){
					// "randomrounds" shuffles whole rounds; any other value, including a missing
					// one, shuffles individual questions separately for each subject.
					if ((randomTypeStr != null) && randomTypeStr.equalsIgnoreCase("randomrounds")){							
						System.out.print("old questions.size= "+ questions.length);
						questions = randomizeQuestions(questions, true);
						System.out.println(", new questions.size= "+ questions.length);
					}else{
						System.out.print("old questions.size= "+ questions.length);
						questions = randomizeQuestions(questions);	
						System.out.println(", new questions.size= "+ questions.length);
					}
				}
				questionSubjectsPostMatch(questions);
			}
					
			//No need to send the subjects any information.
			Information[] information = new Information[groupSize];
			for (int i=0;i<information.length;i++){
				information[i] = new Information();
			}
				
			//Don't need to recollect responses either.
			askAllPlayers(information);
			
			//Output name.
			for (int i = 0; i < groupSize; i++) {
				if (getBooleanProperty("outputSubjectName")){
					addOutput(i,"name",clientData[i].getName());	
				}
			}
				
		} catch (AbortRoundException e) {
			throw e;
		
		} catch (Exception e) {
			log.warn("Failed to run the BasicSurvey main game sequence" + newline + e);
			e.printStackTrace();
			throw new AbortRoundException();
		}
	}
	
	/**
	 * Defaults to the per-question shuffle.
	 */
	private Vector[][] randomizeQuestions(Vector[][] input){
		return randomizeQuestions(input, false);
	}
		
	/**
	 * The output grid takes each round's size from subject 0's column, so every subject's row in a
	 * round gets that many slots.
	 */
	private Vector [][] randomizeQuestions(Vector[][] input, boolean randomizeRounds){
		try {
			int nRounds = input.length;
			Vector[][] output = new Vector[nRounds][groupSize];
			
			// Total question count, summed over rounds from subject 0's column; for example,
			// rounds holding 3 and 2 questions give 5.
			int numQuestions = 0;
			for (int i =0; i<input.length; i++){
				System.out.println("input["+i+"][0].size()="+input[i][0].size());
				numQuestions += input[i][0].size();
				for (int j =0; j<groupSize; j++){
					output[i][j] = new Vector();
					output[i][j].setSize(input[i][0].size());
				}
			}
			System.out.println("numQuestions== "+numQuestions);
			
			if (!randomizeRounds){
				Vector v = new Vector();
				v.setSize(numQuestions);
				for (int i =0; i<numQuestions; i++){
					
					v.set(i,new Integer(i));
				}
				System.out.println("v.size()="+v.size() + ", groupSize= "+ groupSize);
				// Each subject gets a fresh pool of flat indices 0..numQuestions-1 and draws from
				// it without replacement, one draw per output slot o.
				for (int g =0; g<groupSize; g++){
					//refills the pool of question indices for each subject
					v.setSize(numQuestions);
					for (int i =0; i<numQuestions; i++){
						v.set(i,new Integer(i));
					}
					for (int o=0; o<numQuestions; o++){
						System.out.print("o="+o);
						int rnum = rand.nextInt(v.size());
						int originalnum = ((Integer)v.elementAt(rnum)).intValue();
						System.out.println(", rnum="+rnum + ", originalnum="+originalnum);
						int iround=-1,icol=-1, oround=-1,ocol=-1;
						int temp =0;
						
						// Maps a flat index to a round and column by adding up round sizes until
						// the index falls below the running total; with sizes 3 and 2, index 4
						// passes 3 and is below 5, so it lands in round 1, column 1.
						for (int r =0; r<nRounds; r++){
							System.out.println("temp=="+temp + ", input["+r+"]["+g+"].size()=="+input[r][g].size());
							if (originalnum<(temp+input[r][g].size()) && iround==-1){
								iround = r;
								icol = originalnum - temp;
								System.out.println("iround="+iround+", icol="+icol);
							}
							temp += input[r][g].size();
						}
						temp = 0;					
						// Maps the output slot o to its round and column the same way, using the
						// output sizes.
						for (int r =0; r<nRounds; r++){
							System.out.println("temp=="+temp + ", ouitput["+r+"]["+g+"].size()=="+output[r][g].size());
							if (o<(temp+output[r][g].size()) && oround==-1){
								oround = r;
								ocol = o - temp;
							}
							temp += output[r][g].size();
						}
						System.out.println(", output["+oround+"]["+ocol+"]=input["+iround+"]["+icol+"].");
						output[oround][g].set(ocol,input[iround][g].elementAt(icol));
						// Removing the drawn entry keeps the pool from handing out the same
						// question twice for this subject.
						v.removeElementAt(rnum);
						
					}	
				}
			}else{
				Vector v = new Vector();
				v.setSize(nRounds);
				for (int i =0; i<nRounds; i++){
					v.set(i,new Integer(i));
				}			
				// Builds a random permutation of rounds, and output[r] reuses the input row
				// itself, so all subjects share one round order and the order inside each round is
				// unchanged.
				for (int r=0; r<nRounds; r++){
					System.out.println("r= "+r);
					int rnum = rand.nextInt(v.size());
					int originalnum = ((Integer)v.elementAt(rnum)).intValue();
					System.out.println(", rnum="+rnum + ", originalnum="+originalnum);
					System.out.println("output["+r+"]= input["+originalnum+"].");
					output[r]=input[originalnum];
					v.removeElementAt(rnum);
				}	
			}
			return output;
		}catch(Exception e){
			log.error("Malformed question parameters when using randomizeQuestions helper in BasicSurveyControl" + newline + e, e);
			e.printStackTrace();
			return null;
		}
	}


	
	/** Category for Log4J logging */
	public static Category log = Category.getInstance(BasicSurveyControl.class);

}
