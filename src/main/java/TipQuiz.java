/**
 * Quiz question with a default value plus integer lower and upper bounds, printed by toString.
 */
class TipQuiz extends Quiz
{
	public int lowerBound;
	public int upperBound;
	
	public TipQuiz()
	{
		super();
	}
	
	public TipQuiz(String q,int defV,int lBound,int uBound)
	{
		super(q,defV);
		lowerBound=lBound;
		upperBound=uBound;
	}
	
	public String toString()
	{
		return question+" "+
		lowerBound+" "+upperBound
		;
	}
}
