class PossibilityQuiz extends Quiz {
    public static final byte MAX_ANSWERS = 4;

    public String[] answers = new String[MAX_ANSWERS];

    public int difficulity;

    private int answerCount = 0;

    public PossibilityQuiz() {
    }

    public PossibilityQuiz(String question, int correctAnswer, int diff) {
        super(question, correctAnswer);
        this.difficulity = diff;
    }

    /**
     * Expects exactly MAX_ANSWERS calls. The last one shuffles, and a further call throws
     * ArrayIndexOutOfBoundsException.
     */
    public void addAnswer(String answer) {
        answers[answerCount++] = answer;
        if (answerCount == answers.length) {
            randomizeAnswerOrder();
        }
    }

    /** the right answer is stored at index 0; after shuffling the answers
	 * correctAnswer is set to the new index of that answer*/
    private void randomizeAnswerOrder() {
        String firstEle = answers[0];
        Resources.randomizeArray(answers);
        for (int i = 0; i < answers.length; i++) {
            // Compared by reference, so an equal answer text at another index can't be taken for
            // the right one.
            if (answers[i] == firstEle) {
                correctAnswer = i;
                break;
            }
        }
    }
}
