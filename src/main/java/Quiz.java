abstract class Quiz 
{
    public String question;
    /** right answer to a quiz*/
	public int correctAnswer;
	/** category of this quiz*/
	public int category;
	
	public Quiz()
	{
	}
	
	/**
	 * For a PossibilityQuiz, correctAnswer is an index into its answers.
	 */
	public Quiz(String question, int correctAnswer)
	{
		this.question=question;
		this.correctAnswer=correctAnswer;
	}
}
