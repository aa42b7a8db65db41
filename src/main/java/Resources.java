import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * reader for quiz data files, sport data and the stored settings
 *
 */

public class Resources extends Sortable
{
	private DataInputStream din;
    private Vector quizVector;
	private int quizType;

	
    /**adds a number to a list if it is not already in the list*/
    private boolean addNumber(short[] list,int lastIndex,short num)
    {
	    // Only the first lastIndex entries are checked. A duplicate returns false and leaves the
	    // list unchanged.
	    for(int i=0;i<lastIndex;++i)
	    {
		    if(list[i]==num)
			    return false;
			    
	    }
	    list[lastIndex]=num;
    	return true;
    }
    
	/**
	 * creats a sorted random list with 'size' numbers from 1 to 'maxNum' and no double numbers
	 * @param list
	 * @param maxNum
	 * @param size
	 */
     private void createRandomList(short[] list,int maxNum,int size)
     {
	     int counter=0;
	     while(counter<size)
	     {
		     // Values run from 1 to maxNum. maxNum must be at least size or the loop can't finish,
		     // and a maxNum of 0 makes % throw ArithmeticException.
		     if(addNumber(list,counter,(short)(Math.abs(GameSession.rand.nextInt()%maxNum)+1)))
			     counter++;
	     }
	     sortList(list,size);
     }
    
    
    /**
     * A bubble sort of the first size entries. Each pass moves the largest to the end, so the next
     * pass is one shorter.
     */
    private void sortList(short[] list,int size)
    {
	    boolean doAgain=true;
	    
	    while(doAgain)
	    {
		    size--;
		    doAgain=false;
			for(int i=0;i<size;i++)
			{
				if(list[i]>list[i+1])
				{
                    // The XOR swap works because i and i+1 are always different slots.
                    list[i+1]^=list[i];
					list[i]^=list[i+1];
					list[i+1]^=list[i];
					doAgain=true;
				}
			}
	    }
    
    }
    
    public boolean compare(Object a, Object b)
    {
    	return ((Player)a).score>((Player)b).score;
    }
    
    /**
     * Must read the same fields in the same order as loadTipQuiz, or the stream loses its place.
     */
    private void skipTipQuiz(DataInputStream din) throws IOException
    {

		din.readByte();//category
		din.readUTF();// question
		din.readInt();//answer
		din.readInt();//lower bound
		din.readInt();//upper bound
    }
    
    
   private void skipPossQuiz(DataInputStream din) throws IOException
   {
	   din.readByte();//category
	   din.readUTF();// question
	   	for(int i=0;i<PossibilityQuiz.MAX_ANSWERS;++i)
	   		din.readUTF();//answers
	   din.readByte();//difficulity
   }
    
    /**
     * loads a tipquiz from inputstream
     * @param din
     * @return tipQuiz-object with data loaded from inputstream
     * @throws IOException
     */
    private TipQuiz loadTipQuiz(DataInputStream din) throws IOException
    {
    	TipQuiz q=new TipQuiz();
		q.category=din.readByte();
		q.question=din.readUTF();
		q.correctAnswer=din.readInt();
		// The bounds are kept as distances from the answer, e.g. answer 50 with bounds 40 and 65
		// gives 10 and 15.
		q.lowerBound=Math.abs(q.correctAnswer - din.readInt());
		q.upperBound=din.readInt() - q.correctAnswer;
		return q;
    }
    
   /**
    * loads a possibilityQuiz from inputstream
    * @param din
    * @return possquiz-object with data loaded frominputstream
    * @throws IOException
    */
   private PossibilityQuiz loadPossQuiz(DataInputStream din) throws IOException
   {
   	  PossibilityQuiz q=new PossibilityQuiz();
	  q.category=din.readByte();
	  q.question=din.readUTF();
	  for(int i=0;i<PossibilityQuiz.MAX_ANSWERS;++i)
	  		q.addAnswer(din.readUTF());
	  // The fourth addAnswer has already shuffled and set correctAnswer. The file lists the right
	  // answer first.
	  q.difficulity=din.readByte();
	  return q;
   }
    
    
    /**
     * loads the next categorie from inputstream 'din' to vector 'quizVector'
     */
    public void loadCategory() throws IOException
    {
    	/*ITEMS_PER_CATEGORY=5 elements per categorie have to be selected
		 * plus 1 index has to be added to choose the last items*/
	    short[] positions=new short[QuizManager.ITEMS_PER_CATEGORY+1];
	    short currentPosition=0;
	    Quiz q=null;
	    //the first short in a category file is the counter
	    short maxElements=din.readShort();
	    // Positions are 1-based item numbers within this category. For example, with 10 items and
	    // picks 2,5,7,8,9, the end marker is 11. The loop skips item 1, loads 2, skips 3 and 4,
	    // loads 5, and so on, then skips item 10, so the stream ends exactly where the next
	    // category starts.
	    createRandomList(positions, maxElements, QuizManager.ITEMS_PER_CATEGORY);
	    //add 1 to last index to skip the remaining items
	    positions[positions.length-1]=(short)(maxElements+1);
	   
	    for(int pos=0;pos<positions.length;++pos)
	    {
	    	short jumpTo=positions[pos];
	    	//example:if currentPos is 2 and jumpTo is 4 then 1 item has to be skiped
	    	for(int index=currentPosition;index<jumpTo-1;++index)
	    	{
		    	switch(quizType)
		    	{
		    		case QuizManager.TIP_QUIZ:
		    			skipTipQuiz(din);
		    	 		break;
		    		case QuizManager.POSSIBILITY_QUIZ:
		    			skipPossQuiz(din);
		    	}	    		
	    	}
	    	//the last index is only an end marker, nothing is loaded there
	    	if(pos<QuizManager.ITEMS_PER_CATEGORY)
	    	{
		    	switch(quizType)
		    	{
		    		case QuizManager.TIP_QUIZ:
		    			q=loadTipQuiz(din);
						break;
		    		case QuizManager.POSSIBILITY_QUIZ:
		    			q=loadPossQuiz(din);
		    	}
		    	quizVector.addElement(q);
	    	}
	    	// currentPosition is the last item read, so the next gap is jumpTo-currentPosition-1.
	    	currentPosition=jumpTo;	    	
	    }
	     System.gc();
    }
    
    public void openQuizData(String resname,int quizType,Vector put) throws IOException
    {
        try {
			quizVector=put;
            this.quizType=quizType;
            // The stream stays open across loadCategory calls until closeQuizStream.
            din=new DataInputStream(BChallenge.instance.getClass().getResourceAsStream(resname));
        }
		catch(Exception e)
		{
			throw new IOException("Error opening quizfile: "+resname+" Error: "+e.getMessage());
		}
    }
    
    public void closeQuizStream()
    {
    	try
        {
        	din.close();
        }catch(IOException e)
        {
        	e.printStackTrace();
        }
    }
    
    
	/**
	 * loads sport data from resource-file and calculates the game map size
	 * @param filename
	 */
	public static Sport[] loadSports(String filename) throws IOException
	{
		DataInputStream din=null;
		
		//bounds of all sport positions
		int leftestSport=10000;
		int rightestSport=0;
		int highestSport=10000;
		int lowestSport=0;
				
		try 
        {
            din=new DataInputStream(GameSession.players.getClass().getResourceAsStream(filename));
        	
            // The count is a signed byte, so at most 127 sports.
            byte arrySize=din.readByte();
            

            Sport[] list=new Sport[arrySize];
            
            for(int i=0;i<arrySize;++i)
				list[i]=new Sport();
        	
            for(int i=0;i<arrySize;++i)
            {
        	    Sport s=list[i];
                s.id=din.readShort();
                s.posX=din.readShort();
                s.posY=din.readShort();
                
                //calc game map
                if(leftestSport>s.posX)
					leftestSport=s.posX;
				if(rightestSport<s.posX)
					rightestSport=s.posX;
				
				if(highestSport>s.posY)
					highestSport=s.posY;
				if(lowestSport<s.posY)
					lowestSport=s.posY;                    
            }
            
	        return list;
        }catch(Exception e)
		{
            throw new IOException("Failed to load sport data: "+e.getMessage());
        }
       finally {
			if(din!=null){
				din.close();
            }
			// Runs even on failure. The size is the position span plus one cell, e.g. x from 20 to
			// 300 with a 40 wide cell gives 320.
			ModelControl.GAMEMAP_WIDTH=rightestSport-leftestSport+Sport.mapCellWidth;
			ModelControl.GAMEMAP_HEIGHT=lowestSport-highestSport+GameScreen.gameMapCell.getHeight();
		}
	}
	   
	/**
	 * This method is used to shuffle elements in an array.
	 * @param a Object[] Array containing the elements to shuffle.
	 */
	public static final void randomizeArray(Object[] a) 
	{
		for(int i = 0; i < a.length; i++) 
		{
			int randPos = Math.abs(GameSession.rand.nextInt()) % a.length;
			Object temp = a[i];
			a[i] = a[randPos];
			a[randPos] = temp;
		}
	}
  
    private static final String RSNAME="bchallenge";

    public static void saveRMS()
	{
        RecordStore rs=null;
		try
		{
		    try
		    {
                // Deleting first means the store only ever holds one record, which is record 1,
                // the one loadRMS reads.
                RecordStore.deleteRecordStore(RSNAME);
            }catch(RecordStoreException e){}

			rs=RecordStore.openRecordStore(RSNAME,true);

			ByteArrayOutputStream baos=new ByteArrayOutputStream();
			DataOutputStream dos=new DataOutputStream(baos);

			// writeUTF can't take null, so a default name is stored instead.
			if(ModelControl.playerName==null)
				ModelControl.playerName=Language.langTexts[Language.DEFAULT_PLAYERNAME];
			dos.writeUTF(ModelControl.playerName);					            			
            // The write order must match the read order in loadRMS.
            dos.writeShort(GameSession.gameLevel);
			dos.close();
			byte [] buffer=baos.toByteArray();
			
			rs.addRecord(buffer,0,buffer.length);
		}
		catch(Exception e)
		{
		}
		finally
		{
			try
			{
				if(rs!=null)
					rs.closeRecordStore();
			}
			catch(RecordStoreException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public static void loadRMS()
	{
	    RecordStore rs=null;
		try
		{
		    // Opening with false throws if nothing was saved yet, and the catch then leaves the
		    // current values unchanged.
		    rs=RecordStore.openRecordStore(RSNAME,false);
		    if(rs.getNumRecords()>0)
			{
				byte[] buffer=rs.getRecord(1);
				
				ByteArrayInputStream bais=new ByteArrayInputStream(buffer);
				DataInputStream din=new DataInputStream(bais);
                                
				ModelControl.playerName=din.readUTF();
                GameSession.gameLevel=din.readShort();
				din.close();
				bais.close();
			}
			else return;
		}
		catch(Exception e)
		{
		}
		finally
		{
			try
			{
				if(rs!=null)
					rs.closeRecordStore();
			}
			catch(RecordStoreException e)
			{
				e.printStackTrace();
			}
		}
	}	
}
