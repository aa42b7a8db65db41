/**
 * this class handles the game-specific tasks(like selecting questions and sports) for a robot-player
 *
 */
public class RobotPlayer extends Player
{
	public static final int SPORT_SELECTION_TIMEOUT=1000;

	public static final int QUIZ_MIN_REPLY_TIME=2500;//ms
	public static final int CONFIRM_SELECTION_PERCENT=60;
	private SysTimer timer=new SysTimer();
	private GameSession session;
	private long timeToReply=0;
	public int activateTime=-1;
	private Player lastAttacked=null;
	
	public RobotPlayer(String name,GameSession parent){
		super(name);
		session=parent;
	}
	
	public void setReplyDuration(int duration)
	{
		// A duration of 0 picks a random time from QUIZ_MIN_REPLY_TIME up to just below
		// USER_RESPONSE_TIME, which must therefore be larger.
		timeToReply=duration==0?QUIZ_MIN_REPLY_TIME+Math.abs(GameSession.rand.nextInt())%(GameSession.USER_RESPONSE_TIME-QUIZ_MIN_REPLY_TIME):duration;
	}
	
	public void doConfirmSelect()
	{
		//warscheinlich wird  eigangener Angriff bestätigt
		boolean selected=Math.abs(GameSession.rand.nextInt())%100>=100-CONFIRM_SELECTION_PERCENT;
		session.confirmSelected(selected);
	}
	
	public void doSportSelect(int state)
	{
		//in attack selection attack the client player, or the owner with the most points if the last attack was on the current player
		int sportInd=-1;
		
		
		if(state==GameStates.STATE_ATTACKSELECT_WAIT && GameSession.clientPlayer!=null){
			// Scores are never below 0, so the first owner with the highest score is picked.
			int highestPoints=-1;
			for(int i=0;i<selectable.size;i++){
				Player p=selectable.get(i).selectedBy; 
				if(lastAttacked!=session.currentPlayer){
					if(p==GameSession.clientPlayer){
						sportInd=i;
						break;
					}
				}else if(p.score>highestPoints){
					highestPoints=p.score;
					sportInd=i;
				}
			}
		}
		
		if(sportInd==-1)
			sportInd=Math.abs(GameSession.rand.nextInt())%selectable.size();
		
		if(sportInd<0 || sportInd>=selectable.size())
			sportInd=0;

		selectedSport=selectable.data[sportInd];
		if(state==GameStates.STATE_ATTACKSELECT_WAIT && selectedSport.selectedBy!=null){
			lastAttacked=selectedSport.selectedBy;
			if(lastAttacked!=GameSession.clientPlayer)
				((RobotPlayer)lastAttacked).lastAttacked=null;
		}
		session.sportSelected();
	}
	
	private int prepareQuiz()
	{
		Quiz q=session.currentQuiz;
		if(q instanceof TipQuiz)
		{		
			TipQuiz tq=(TipQuiz)q;
			short personalRate=GameSession.GAMELEVEL_RATES[GameSession.gameLevel];
			// The guessing window is personalRate percent of each bound. For example, bounds 10
			// and 20 at rate 50 give 15, so the answer runs from correct-5 to correct+9. A window
			// of 0 would make % throw.
			int qRate=(tq.lowerBound*personalRate)/100+(tq.upperBound*personalRate)/100;
			if(qRate==0)
				qRate=2;
			int rel=Math.abs(GameSession.rand.nextInt())%qRate;
			quizAnswer=q.correctAnswer-(tq.lowerBound*personalRate)/100+rel;
		}
		else
		{
			PossibilityQuiz pq=(PossibilityQuiz)q;	
            int correctness=Math.abs(GameSession.rand.nextInt())%100;
			// difficulity starts at 1. A wrong answer is offset by 1..3 modulo MAX_ANSWERS, so it
			// never equals the right one.
			if(correctness<(GameSession.QUIZ_QUESTION_LEVEL[pq.difficulity-1]*GameSession.GAMELEVEL_RATES[GameSession.gameLevel])/100)
                quizAnswer=(q.correctAnswer+(correctness%(PossibilityQuiz.MAX_ANSWERS-1)+1))%PossibilityQuiz.MAX_ANSWERS;
			else
				quizAnswer=q.correctAnswer;
			}
		return quizAnswer;
	}
	
	/**start listening for a quiz
	 * @param activateTime time after which the robot player starts thinking about its reply
	 */
	public void startQuiz(int activateTime)
	{
		this.activateTime=activateTime;
		// -1 marks the waiting phase. tick sets the real reply time once activateTime has passed.
		this.timeToReply=-1;
		timer.reset();
	}
	
	public void startConquere(int duration)
	{
		setReplyDuration(duration);
		timer.reset();
	}
	
	
	public void tick(int state)
	{
		long time=timer.tick();
		switch(state)
		{
			case GameStates.STATE_FAVSELECT_WAIT:
			case GameStates.STATE_SPORTSELECT_WAIT:
			case GameStates.STATE_ATTACKSELECT_WAIT:
				if(time>timeToReply)
					doSportSelect(state);
				break;
			case GameStates.STATE_TIPQUIZ_WAIT:
			case GameStates.STATE_ATTACK_POSSIBILITYQUIZ_WAIT:
			case GameStates.STATE_FINALQUIZ_WAIT:
				//check whether quiz is finished one time
				if(timeToReply>-1)
				{
					// isAnswered keeps the answer from being sent more than once.
					if(!isAnswered() && time>=timeToReply)
					{
						setSelectedQuizAnswer(prepareQuiz(), timeToReply);
						session.quizAnswered(this);
					}
					break;
				}
				//start quiz?
				if(time>=activateTime)
					setReplyDuration(0);
				break;
		}
	}
}
