/**
 * Player class, contains all info about a player
 */
public class Player {

	public static final int[] COLORS = {0xCF1510, 0xDED500, 0x10CF12};
	
	/**
	 * Value of quizAnswer before any answer is given.
	 */
	public static final byte INACTIVE = -1;

	public String name;
	public int score;
	public boolean scoreChanged;
	public int color;
	public Sport favSport;
	public int matchesWon = 0;
	
	public int countryId;

	public SportList selectable;
	
	protected Sport selectedSport = null;
	protected int quizAnswer = INACTIVE;
	protected long quizTime = -1;

	public Player inAttackWith = null;

	/**
	 * Initialize player.
	 * 
	 * @param name
	 *            player name
	 */
	public Player(String name) {
		this.name = name;
		selectable = new SportList();
	}

	/**
	 * Set a default sport which can't be drawn by others until this one is set
	 * to available by any player.
	 * 
	 * @param sport
	 */
	public void setFavSport(Sport sport) {
		// Marks the sport as taken by this player and as a favourite.
		favSport = sport;
		favSport.selectedBy = this;
		favSport.favSport = true;
	}

	/**
	 * Called when a player has selected a sport so we store the selected
	 * sport.
	 * 
	 * @param idx
	 *            index to non-taken selectable sports
	 */
	public void setSelectedSportIndex(int idx) {
		// idx indexes this player's selectable list, not all sports.
		selectedSport = selectable.get(idx);
	}

	public void setSelectedQuizAnswer(int answerIndex, 
			long timeMillis)
	{
		this.quizAnswer = answerIndex;
		this.quizTime = timeMillis;
	}
	
	/**
	 * See if this player has answered current quiz.
	 * @return answered or not
	 */
	public boolean isAnswered()
	{
		return this.quizAnswer != INACTIVE;	
	}
	
	/**
	 * Add or substract to the player score. The score never goes
	 * below zero.
	 * @param pts
	 */
	public void addScore (int pts)
	{
		// The flag is set even for 0 points. Example: score 3 with -5 gives 0.
		score += pts;
		scoreChanged = true;

		if (score < 0)
			score = 0;
	}
	
	public void free() {
		// Clears the attack partner and releases the selectable sports.
		inAttackWith = null;
		selectable.free();
	}

	public String toString() {
		return name + " " + score + " " + color + " " + quizAnswer;
	}
}
