/*
 * Keeps pools of tip quizzes and multiple-choice quizzes, hands them out by category, and ranks
 * players' answers. Each load method clears its pool and passes it to Resources.openQuizData,
 * which only opens the stream and records the vector; the pool fills as Resources.loadCategory is
 * called afterwards. Handed-out quizzes are removed from their pool. As a Sortable it supplies
 * compare for sortArray, which reads quizforSort, so compareTipQuizResults sets that field before
 * sorting.
 */
import java.io.IOException;
import java.util.Vector;

public class QuizManager extends Sortable
{
	public static final int TIPQUIZ_CATEGORIES=22;
	public static final int POSSIBILITY_CATEGORIES=21;
	
	public static final int ITEMS_PER_CATEGORY=5;
	private Vector tipQuizes=new Vector();
	private Vector possibilityQuizes=new Vector();
	
	public final static byte TIP_QUIZ=0;
	public final static byte POSSIBILITY_QUIZ=1;
	
	private TipQuiz quizforSort;
	
	
	public void loadTipQuizes(Resources res) throws IOException
	{
		tipQuizes.removeAllElements();
		// Clearing first lets the old quiz objects be reclaimed before new ones are read.
		System.gc();
		res.openQuizData("/tipq.dat",TIP_QUIZ,tipQuizes);
	}
	
	public void loadPossibilityQuizes(Resources res) throws IOException
	{
	  	possibilityQuizes.removeAllElements();
		System.gc();
		res.openQuizData("/possq.dat",POSSIBILITY_QUIZ,possibilityQuizes);
	}
	
	private Quiz getQuiz(Vector quizes,int category)
	{
		Quiz q=null;
		// When no element has the category, q ends as the last element and that one is removed and
		// returned; an empty vector yields null.
		for(int i=0;i<quizes.size();++i)
		{
			q=(Quiz)quizes.elementAt(i);
			if(q.category==category)
				break;
		}
		if(q!=null)
			quizes.removeElement(q);
		return q;
	}
	
	public Quiz getNextQuiz(byte type,int category)
	{
		return type==TIP_QUIZ?getQuiz(tipQuizes,category):getQuiz(possibilityQuizes,category);
	}
	
	
	public boolean compare(Object a, Object b) 
	{
		Player p1=(Player)a;
		Player p2=(Player)b;	
		// Returning true swaps a behind b, so players nearer the correct answer move forward: with
		// answer 100, tips 90 and 105 give distances 10 and 5, so 105 ranks first.
		if(Math.abs(p1.quizAnswer-quizforSort.correctAnswer)>Math.abs(p2.quizAnswer-quizforSort.correctAnswer)) return true;
		// Equal distances are ordered by time, the quicker player first.
		if(Math.abs(p1.quizAnswer-quizforSort.correctAnswer)==Math.abs(p2.quizAnswer-quizforSort.correctAnswer)) return p2.quizTime<p1.quizTime;
		return false;
	}
	
	public void compareTipQuizResults(TipQuiz q,PlayerList plist)
	{
		quizforSort=q;
		sortArray(plist.order, 0, plist.size, this);
	}
	
	
	
	/** 
	 *@return 0 if no player answered right, 1 if only the first player answered right,
	 * 2 if only the second player answered right;
	 * if both answers are right, 1 or 2 for the faster one
	 */	
	public static int comparePossibilityQuizResults(PossibilityQuiz q,PlayerList plist)
	{
		if(plist.size==2)
		{
			int result=0;
			// Bit 0 marks order[0] as correct and bit 1 marks order[1]; value 3 means both, then
			// the faster wins and equal times give 2.
			result|=plist.order[0].quizAnswer==q.correctAnswer?0x01:0x0;
			result|=plist.order[1].quizAnswer==q.correctAnswer?0x02:0x0;
			if(result==0x03)
				return plist.order[0].quizTime<plist.order[1].quizTime?0x01:0x02;
			else
				return result;	
		}else
			throw new RuntimeException("only 2 players can be compared!");
	}
	
	public static TipQuiz createTipQuiz(String question,int correctAnswer,int category,int lowerBound,int upperBound)
	{
		TipQuiz q=new TipQuiz(question, correctAnswer, lowerBound, upperBound);
		// The TipQuiz constructor takes no category, so it is set here.
		q.category=category;
		return q;
	}
	
	public static PossibilityQuiz createPossibilityQuiz(String question,int correctAnswer,int difficulity)
	{
		return new PossibilityQuiz(question,correctAnswer,difficulity);
	}
		
}
