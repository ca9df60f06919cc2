package edu.taldetor.ssel.multistage.server.util.matchingservice;

import java.util.Vector;

/**
 * This groups a match file's entries into segments, one per type class followed by matches, and
 * turns each match into a list of groupings.
 */
public class MatchFileReader
{

	private String  description = "";
	private Vector  matchingSets = new Vector();	//of vectors

	private Groupings  groupings = new Groupings();

	public MatchFileReader(MatchFile matchFile)
	{
		try
		{
			// An inconsistent file leaves the segments and groupings empty. Any exception is
			// printed, and the reader is still built.
			if(matchFile.consistency())
			{
				//set members so that other classes have access
				matchingSets = getMatchingSets(matchFile);
				setGroupings();
			}
			else
				System.err.println("The data in the match file is inconsistent!"); 
		}
		catch (Exception e) { e.printStackTrace(); }
	} //end: constructor

	/**
	 * This returns a Vector of Vectors, each shaped [IDClass, TypeClass, MatchClass...]. Example:
	 * entries ID, T1, M, M, T2, M give [[ID,T1,M,M],[ID,T2,M]]. With no entries it returns an
	 * empty Vector.
	 */
	private Vector getMatchingSets(MatchFile matchFile)
	{
		Vector tempInVector 	= new Vector();
		Vector tempOutVector	= new Vector();
		boolean idIsSet = false;
		boolean typeIsSet = false;
		IDClass id = null;
		int id_index 	= 0;
		int type_index 	= 0;
		int match_index	= 0;
		
		System.out.println("number of ID classes = "+matchFile.getNumberOfIDClass());
		System.out.println("number of Type classes = "+matchFile.getNumberOfTypeClass());
		System.out.println("number of Match classes = "+matchFile.getNumberOfMatchClass());

		for(int i=0; i<matchFile.dataSize(); i++)
		{
			System.out.print(""+i+":  ");
			if(matchFile.isIDClass(i))
			{
				// Only the first ID line is used; every later segment reuses it.
				if (!idIsSet)
				{
					id = matchFile.getIDClassAt(id_index);
					tempInVector.addElement(id);
					System.out.println("adding id line: tempInVector=="+tempInVector);
					idIsSet = true;
				}
				else System.out.println("id already set:  skipping id line.");
				// Per-kind indexes advance even for skipped lines, so each getXAt call stays
				// aligned with that kind's position.
				id_index++;
			}				
			else if(matchFile.isTypeClass(i))
			{	
				//we're not interested in saving type lines unless they're
				//  followed by match lines.  so, if the next line is not
				//  a match line, we'll skip the type line.
				if( (i!=matchFile.dataSize()-1) && ((matchFile.isMatchClass(i+1))))
				{
					if(!typeIsSet)
					{
						System.out.println("type line found and type isn't set: adding type line");
						tempInVector.addElement(matchFile.getTypeClassAt(type_index));
						typeIsSet = true;
					}
					else
					{
						System.out.println("type line found but type already set.  "
												+"Adding previous tempInVector to "
												+"tempOutVector.  Clearing"
												+"tempInVector: ");
						tempOutVector.addElement(tempInVector);

						

						tempInVector = new Vector();
						tempInVector.addElement(id);
						tempInVector.addElement(matchFile.getTypeClassAt(type_index));
					}
				}
				type_index++;
				System.out.println("adding type line:  tempInVector=="+tempInVector);
			}
			else if(matchFile.isMatchClass(i))
			{	
				tempInVector.addElement(matchFile.getMatchClassAt(match_index));
				match_index++;
				System.out.println("adding match line:  tempInVector=="+tempInVector);
			}

			// The last segment is closed only at the final entry.
			if(i == matchFile.dataSize()-1)
				tempOutVector.addElement(tempInVector);
		}
	
		System.out.println("tempOutVector=="+tempOutVector);

		return tempOutVector;
	} //end: getMatchingSets(MatchFile)

	private void setGroupings()
	{
		System.out.println("matchingSets.size() = "+matchingSets.size());
		for(int s=0; s<matchingSets.size(); s++)
		{
			Vector insideVector = (Vector)matchingSets.elementAt(s);
			//assume that the zeroth element is the id
			//assume that the first element is the type
			System.out.println("insideVector.size() = "+insideVector.size());
			// This needs positions 0 and 1 to hold an ID and a type. A segment with matches but no
			// type throws here, and the constructor's catch stops the remaining segments.
			IDClass idClass = (IDClass)insideVector.elementAt(0);
			TypeClass typeClass = (TypeClass)insideVector.elementAt(1);

			//now put groupings into a GroupingList object ...
			for(int i=2; i<insideVector.size(); i++)
			{
				MatchClass mc = new MatchClass();
				mc = (MatchClass)insideVector.elementAt(i);

				// Each match line becomes one list. Each player gets its group index g and the
				// type looked up by player id.
				GroupingList groupingList = new GroupingList();

				for(int g=0; g<mc.getNumberOfMatchGroups(); g++)	//for each group
				{
					//get group
					MatchGroup mg = mc.getMatchGroupAt(g);

					for(int p=0; p<mg.getSize(); p++)		//for each player in the group
					{
						//get player id
						int p_id = mg.getPlayerAt(p);

						//create new grouping
						Grouping grouping = new Grouping(	p_id,
															g,
															typeClass.getTypeOfPlayer(p_id)		);

						//add it to the grouping list
						groupingList.addGrouping(grouping);
					}
				}
				//add this grouping list to the groupings object
				groupings.add(groupingList);
			}
		}
	} //end: setGroupings()


	public Groupings getGroupings()
	{
		return groupings;
	} //end: getGroupings()

} //end: class MatchFileReader
