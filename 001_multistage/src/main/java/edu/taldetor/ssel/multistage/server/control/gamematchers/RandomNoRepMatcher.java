/*
 * manualMatching resets the shared state and then calls generateGroup again and again. Each call
 * produces one full matching and deletes the pairings it used from the per-player remaining lists,
 * so later matchings cannot reuse them. When generation fails, the sequence is kept only if it
 * reached the expected number of matchings; otherwise the whole sequence is built again. The
 * finished list is cached in groupArrays, and continueManualMatching hands it out one matching per
 * call, building a new sequence once the cache is used up.
 */
package edu.taldetor.ssel.multistage.server.control.gamematchers;

import edu.taldetor.ssel.multistage.server.control.ManualMatcher;
import edu.taldetor.ssel.multistage.server.control.ServerVariables;
import edu.taldetor.ssel.multistage.server.util.InvalidParameterException;

import java.util.Random;
import java.util.Vector;

/**
 * Builds a sequence of matchings in which no two players are grouped together twice.
 * For each group a first player (say A) is picked: randomly for the first group,
 * otherwise the unassigned player with the fewest remaining partners.
 * The next member is chosen from A's repository of unassigned allowed partners.
 * The intersection of the members' repositories is made.
 * This process is repeated until all the slots for the group are filled.
 * Each person picked is removed from the other members' lists.
 */
public class RandomNoRepMatcher extends ManualMatcher
{
	
	/**
	 * For each player, a Vector of the player numbers they may still be grouped with. It starts
	 * with every player, themselves included, and generateGroup removes group members from each
	 * other's lists.
	 */
	private Vector remaining;
	/**
	 * The matchings made by the last manualMatching call, in order, each as int[group][slot].
	 */
	private Vector groupArrays;
	/**
	 * Position in groupArrays of the next matching that continueManualMatching hands out.
	 */
	private int index;


	public int[][] continueManualMatching() throws Exception
	{
		if (index >= groupArrays.size())
			return manualMatching();
		else
		{
			int[][] gr = (int[][]) groupArrays.get(index);
			index++;
			return gr;
		}
	}
	
	/**
	 * Returns one matching as groups[group][slot], or null when some group cannot be filled from
	 * unused pairings. Even a null result leaves the pairings already placed in this call removed
	 * from remaining.
	 */
	public int[][] generateGroup() throws Exception
	{
		int[][] groups = new int[numPlayers / groupSize][groupSize];
		Vector notAssigned = new Vector();
		for (int i=0; i<numPlayers; i++)
		{
			notAssigned.add(new Integer(i));
		}
		int groupNum=0;
		while (true)
		{
		    int i=-1;
		    // Starts each group from the unassigned player with the fewest open partners, so the
		    // hardest players are placed first. Only the first group starts from a random player
		    // instead. getSmallest gives -1 once everyone is assigned, which ends the loop.
		    i = getSmallest(notAssigned);
			if(groupNum==0)
			{
				i = rand.nextInt(numPlayers);
			}
			if(i==-1)
			{
			   break;
			}
			notAssigned.remove(new Integer(i));
			groups[groupNum][0] = i;
			//calculate repository for a player
			Vector allowed = (Vector)remaining.get(i);
			Vector repository = intersection(notAssigned,allowed);
			// Stops early when the first player cannot find enough unused partners among the
			// unassigned players.
			if(repository.size()<groupSize-1)
				return null;
			for (int j=1; j<groupSize; j++)
			{
				if(repository.size()<=0)
					return null;
				Integer chosen = (Integer)repository.remove(choosePlayer(i,repository));
				int chosenInt = chosen.intValue();
				groups[groupNum][j] = chosen.intValue();
				// Removes every pair within the group so far from remaining, including each member
				// with itself, so these players cannot share a group in a later matching.
				for(int member=0; member<=j; member++)
				{
				   Vector allowedV = (Vector)remaining.get(groups[groupNum][member]);
				   for(int k=0; k<=j; k++)
					   allowedV.remove(new Integer(groups[groupNum][k]));
				}
				notAssigned.remove(chosen);
				Vector chosenAllowed = (Vector)remaining.get(chosenInt);
				// Narrows the candidates to players still allowed with every member placed so far.
				repository = intersection(repository, chosenAllowed);
			}
			groupNum++;
		}
		return groups;
	}
	
	private void printRepositories(Vector notAssigned)
	{
		for (int i=0; i<remaining.size(); i++)
		{
			System.out.println("Player "+i+": "+intersection(notAssigned,(Vector)remaining.get(i)));
		}
	}
	
	/**
	 * Returns an index into repository, not a player number. Each candidate scores by how many
	 * players in repository are still in its own allowed list. One of the highest scorers is
	 * picked at random.
	 */
	private int choosePlayer(int P,Vector repository)
	{
		Vector allowed = (Vector)remaining.get(P);
		int largestLoss = 0;
		Vector largestLosers = new Vector();
		largestLosers.add(new Integer(rand.nextInt(repository.size())));
		int playerNum = rand.nextInt(repository.size());
		for(int i=0; i<repository.size(); i++)
		{
			int partner = ((Integer)repository.get(i)).intValue();
			Vector partnerRepo = (Vector)remaining.get(partner);
			int amountLost = intersection(partnerRepo,repository).size();
			if(amountLost>largestLoss)
			{
				largestLoss = amountLost;
				largestLosers = new Vector();
				largestLosers.add(new Integer(i));
			}
			else if (amountLost==largestLoss)
			{
				largestLoss = amountLost;
				largestLosers.add(new Integer(i));
			}
		}
		int num = ((Integer)largestLosers.get(rand.nextInt(largestLosers.size()))).intValue();
		return num;
	}
	
	/**
	 * Finds the unassigned player whose allowed list has the fewest unassigned players. Ties go to
	 * the higher player number because of <=, and the result is -1 when nobody is unassigned.
	 */
	private int getSmallest(Vector notAssigned)
	{
		int smallest = -1;
		int player = -1;
		for(int i=0; i<remaining.size(); i++)
		{
			if(notAssigned.contains(new Integer(i)))
			{
				Vector allowed = (Vector)remaining.get(i);
				Vector repository = intersection(notAssigned,allowed);
				if(smallest==-1)
				{
					player = i;
					smallest = repository.size();
				}
				else if (repository.size()<=smallest)
				{
					player = i;
					smallest = repository.size();
				}
			}	
		}
		return player;
	}
	
	
	public int[][] manualMatching() throws Exception
	{
		remaining = new Vector();
		groupArrays = new Vector();
		index=0;
		// Example with 10 players in pairs: factorial(10,2) = 90, divided by factorial(2) = 2,
		// gives 45 possible pairs. playersPerGroup is really the groups per matching, 10/2 = 5. So
		// 45/5 = 9 matchings are expected, with each pair used once.
		long numCombinations = factorial(numPlayers,groupSize)/factorial(groupSize);
		long playersPerGroup = numPlayers/groupSize;
		int optimalNumGroups = (int)(numCombinations/playersPerGroup);
		for (int i=0; i<numPlayers; i++)
		{
			Vector allowed = new Vector();
			for (int j=0; j<numPlayers; j++)
				allowed.add(new Integer(j));
			remaining.add(allowed);
		}
		while(true)
		{
			int[][] group = generateGroup();
			// A sequence is accepted only when generation stops at exactly optimalNumGroups
			// matchings. Otherwise manualMatching calls itself and starts over from fresh state.
			if(group==null)
			{
				if(groupArrays.size()==optimalNumGroups)
					break;
				else
					return manualMatching();
			}
			groupArrays.add(group);
		}
		// Matching 0 is returned directly here, so the next continueManualMatching call starts at
		// 1.
		index++;
		return (int[][])groupArrays.get(0);
	}
	
	/**
	 * Falling product X*(X-1)*...*(X-num+1). num must be at least 1.
	 */
	private long factorial(int X,int num)
	{
		if(num==1)
			return X;
		return X*factorial(X-1,num-1);
	}
	
	/**
	 * X! computed by recursion. X must be at least 1.
	 */
	private long factorial(int X)
	{
		if(X==1)
			return X;
		return X*factorial(X-1);
	}

	/**
	 * Returns the elements of v1 that v2 also contains, in v1's order. Matching uses equals, so
	 * Integer values compare by number.
	 */
	public Vector intersection(Vector v1, Vector v2){
		Vector r = new Vector();
		for(int i=0; i < v1.size(); i++){
			Object element = v1.get(i);
			if(v2.contains(element))r.add(element);
		}
		return r;
	}
	
	/**
	 * Stand-alone run: 10 players in pairs with a fresh Random, handed to the inherited test
	 * method with 50.
	 */
	public static void main(String[] args)
	{
		ServerVariables.rand = new Random();
		ServerVariables.numPlayers = 10;
		ServerVariables.groupSize = 2;
		ManualMatcher mm = new RandomNoRepMatcher();
		
		mm.test(50);
	}

	/**
	 * Only pairs are accepted. Other sizes return false rather than throwing.
	 */
	public boolean verifyGroupSize(int groupSize) throws InvalidParameterException
	{
		if (groupSize == 2)
			return true;
		else
			return false;
	}
}
