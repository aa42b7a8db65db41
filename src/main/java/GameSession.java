import java.io.IOException;
import java.util.Random;
import java.util.Vector;

/**
 * Drives one game as a state machine: each tick() runs the step for sessionState, and most steps
 * end in waitForClients(), so the game advances only after resume().
 */
public class GameSession {
    public static final Random rand = new Random();

    // number of players playing
    public static final int GAME_PLAYERS = 3;

    protected GameScreen stateHandler;

    public static final int STATE_WAIT = 0;
    public static final int STATE_INITGAME = 1;
    /**
     * Shares one switch in tick() with the GameStates values, so it must not equal any of them.
     */
    public static final int STATE_GAMEFINISHED = 100;

    public static final byte FINALQUIZ_CATEGORY = 21;

    private int sessionState = STATE_INITGAME;

    /**
     * -1 means nothing is pending; resume() then does nothing.
     */
    protected int waitingNextState = -1;

    //indicates the next state which will continue calling tick() (see setState())
    //see also waitForClients(), resume()
    protected int nextStateAfterClientInvoke = -1;

    //milliseconds the user has for answering
    public static long USER_RESPONSE_TIME = 15 * 1000;

    public static Sport[] map;
    public static Player[] players = new Player[GAME_PLAYERS];

    //domain objects
    public static Player clientPlayer;
    private boolean clientPlayerPlaysQuiz = false;
    public RobotPlayer[] robots = new RobotPlayer[GAME_PLAYERS - 1];


    //total play rounds, the game ends with a final question
    public static int MAX_ROUNDS = 6;

    //actual round 1...MAX_ROUNDS
    public static int currentRound = 1;

    protected Player currentPlayer;

    //index of the current player in players
    private int currentPlayerIndex;
    private boolean playerAttackConfirmed = false;


    public static final int ATTACKRESULT_NONE = 0;
    public static final int ATTACKRESULT_DRAWN = 3;
    public int lastAttackResult; //results: n: n.th player wins etc see QuizManager

    private Player attackWinner = null; //null if drawn


    public static final byte PCOLOR_RED = 0;
    public static final byte PCOLOR_YELLOW = 1;
    public static final byte PCOLOR_GREEN = 2;

    //for storing the actual quiz
    protected QuizManager quizMan;
    protected Quiz currentQuiz = null;

    //players who can answare, their order represents the display order, starting from top-down, scores at left
    public PlayerList quizPlayers = new PlayerList();

    //display order list. Differs from display order of challeng winning, drawing.
    public PlayerList displayPList;

    //gamelevel
    public static final byte LEVEL_HARD = 2;
    public static final byte LEVEL_NORMAL = 1;
    public static final byte LEVEL_ROOKIE = 0;
    /**
     * Indexed by the LEVEL_ constants, e.g. LEVEL_ROOKIE (0) gives 100.
     */
    public static final short[] GAMELEVEL_RATES = {100, 75, 45};
    public static int gameLevel = LEVEL_ROOKIE;

    //quiz question level
    public static final short[] QUIZ_QUESTION_LEVEL = {70, 80, 95};

    protected static final int SPORT_MODEATTACK = 1;
    protected static final int SPORT_BASEATTACKABLE = 2;

    public GameSession(GameScreen handler) {
        this.stateHandler = handler;
        quizMan = new QuizManager();
    }

    public void loadSports() throws IOException {
        map = Resources.loadSports("/sports.dat");
    }

    /**
     * Any type other than TIP_QUIZ or POSSIBILITY_QUIZ loads nothing.
     */
    public void loadQuiz(byte quizType, Resources resource) throws IOException {
        switch (quizType) {
            case QuizManager.TIP_QUIZ:
                quizMan.loadTipQuizes(resource);
                break;
            case QuizManager.POSSIBILITY_QUIZ:
                quizMan.loadPossibilityQuizes(resource);
                break;
        }

    }

    /**
     * Every *_WAIT state arms the client callbacks: confirmSelected(), sportSelected() and
     * quizAnswered() jump to nextStateAfterClientInvoke.
     */
    protected void setState(int state) {
        switch (state) {
            case GameStates.STATE_FAVSELECT_WAIT:
            case GameStates.STATE_SPORTSELECT_WAIT:
            case GameStates.STATE_ATTACKCONFIRM_WAIT:
            case GameStates.STATE_ATTACKSELECT_WAIT:
            case GameStates.STATE_ATTACK_POSSIBILITYQUIZ_WAIT:
            case GameStates.STATE_FINALQUIZ_WAIT:
            case GameStates.STATE_TIPQUIZ_WAIT:
                // Relies on each *_SELECTED or *_ALLSELECTED state being its WAIT state + 1 in
                // GameStates.
                nextStateAfterClientInvoke = state + 1;
                stateHandler.sessionStateUpdated(state);
                break;
        }
        sessionState = state;
    }

    public void confirmSelected(boolean attackConfirmed) {
        playerAttackConfirmed = attackConfirmed;
        setState(nextStateAfterClientInvoke);
    }

    public void sportSelected() {
        setState(nextStateAfterClientInvoke);
    }

    /**
     * Called once per answer; the flow moves on only when every player in quizPlayers has an
     * answer other than INACTIVE.
     */
    public void quizAnswered(Player answered) {
        //when all quiz players answered, the playflow continues with the next state
        if (currentQuiz instanceof PossibilityQuiz) {
            stateHandler.possibilityQuizAnswered(answered);
        }
        int i;
        // Stops at the first player still INACTIVE, so i reaches size only when all have answered.
        for (i = 0; (i < quizPlayers.size) && (quizPlayers.order[i].quizAnswer != Player.INACTIVE); i++) {
        }
        if (i == quizPlayers.size) {
            // Calls setState directly, so the next tick handles the scoring state without another
            // resume().
            setState(nextStateAfterClientInvoke);
        }
    }

    protected void sportSelectedBy(Player p) {
        p.selectedSport.selectedBy = p;
        // The sport's value grows with the round, e.g. round 3 gives 300.
        p.selectedSport.setValue(currentRound * 100);
    }

    public boolean isClientPlayerTurn() {
        return currentPlayer == clientPlayer;
    }

    public boolean isClientPlayerPlaysInQuiz() {
        return clientPlayerPlaysQuiz;
    }

    public Player getAttackWinner() {
        return attackWinner;
    }

    //sets Player.selectable list for the player, and sorts it on screen y pos
    private void sportSelectRequest(boolean onlyFavSports) {
        // Cleared so a choice from an earlier turn cannot stand in for this one.
        currentPlayer.selectedSport = null;
        setSelectableSports(currentPlayer, onlyFavSports);
        currentPlayer.selectable.sortByPosY();
        if (currentPlayer instanceof RobotPlayer) {
            ((RobotPlayer) currentPlayer).startConquere(RobotPlayer.SPORT_SELECTION_TIMEOUT);
        }
    }

    private void waitForRobotsQA(int nextState) {
        //resume for each robot
        for (int i = 0; i < quizPlayers.size; i++) {
            if (quizPlayers.order[i] instanceof RobotPlayer) {
                ((RobotPlayer) quizPlayers.order[i]).tick(nextState);
            }
        }

    }

    /**
     * Indicates the robots to start "question-answare", waiting
     *
     * @param quizType type of the quiz to get
     * @param category sport category of the quiz
     */
    private void initQuiz(byte quizType, int category) {
        // Resets every player, not only quizPlayers, so no answer from an earlier quiz satisfies
        // the check in quizAnswered().
        for (int i = 0; i < players.length; i++) {
            players[i].quizAnswer = Player.INACTIVE;
        }
        currentQuiz = quizMan.getNextQuiz(quizType, category);
        for (int i = 0; i < quizPlayers.size; i++) {
            // Start delays by list position: 1000, 3000 and 5000 ms.
            if (quizPlayers.order[i] instanceof RobotPlayer) {
                //robots answer one after another, about 2 sec apart
                ((RobotPlayer) quizPlayers.order[i]).startQuiz((i + 1) * 2000 - 1000);
            }
        }
    }


    public void tick() {
        switch (sessionState) {
            // ----------------------------- GAME INIT -------------------------------------
            case STATE_INITGAME:
                initPlayers();
                quizPlayers.setArray(players, players.length);
                currentPlayerIndex = 0;
                // Round 0 during favourite selection; it becomes 1 once every player has picked.
                currentRound = 0;
                currentPlayer = players[currentPlayerIndex];
                stateHandler.sessionStateUpdated(sessionState);
                waitForClients(GameStates.STATE_FAVSELECT_REQUEST);
                break;

            // ------------------------------- FAV SELECTION --------------------------------
            case GameStates.STATE_FAVSELECT_REQUEST:
            case GameStates.STATE_SPORTSELECT_REQUEST:
                currentPlayer = players[currentPlayerIndex];
                sportSelectRequest(false);
                // sessionState + 1 is the matching WAIT state.
                waitForClients(sessionState + 1);
                break;
            case GameStates.STATE_FAVSELECT_WAIT:
            case GameStates.STATE_SPORTSELECT_WAIT:
            case GameStates.STATE_ATTACKSELECT_WAIT:
                // Robots are polled on every tick; a human player leaves this state only through
                // sportSelected() or confirmSelected().
                if (currentPlayer instanceof RobotPlayer) {
                    ((RobotPlayer) currentPlayer).tick(sessionState);
                }
                break;
            case GameStates.STATE_FAVSELECT_SELECTED:
                currentPlayer.setFavSport(currentPlayer.selectedSport);
                currentPlayerIndex++;

                // All players have picked a favourite, so round 1 starts with the first player.
                if (currentPlayerIndex == GAME_PLAYERS) {
                    currentPlayerIndex = 0;
                    currentRound = 1;
                    waitForClients(GameStates.STATE_SPORTSELECT_REQUEST);
                } else {
                    waitForClients(GameStates.STATE_FAVSELECT_REQUEST);
                }
                break;

            // -------------------------------- ROUND --------------------------------------
            case GameStates.STATE_SPORTSELECT_SELECTED:
                sportSelectedBy(currentPlayer); //owner==player
                waitForClients(GameStates.STATE_TIPQUIZ_REQUEST);
                break;

            case GameStates.STATE_FINALQUIZ_REQUEST:
            case GameStates.STATE_TIPQUIZ_REQUEST:

                //reset playing list
                quizPlayers.setArray(players, players.length);
                // Tip and final quizzes include all players; the attack quiz narrows both the list
                // and this flag.
                clientPlayerPlaysQuiz = true;

                if (sessionState == GameStates.STATE_FINALQUIZ_REQUEST) {
                    // Uses quiz type 0 like the tip quiz, which the TipQuiz cast in the scoring
                    // step relies on.
                    initQuiz(QuizManager.TIP_QUIZ, FINALQUIZ_CATEGORY);
                } else {
                    initQuiz(QuizManager.TIP_QUIZ, currentPlayer.selectedSport.id);
                }
                waitForClients(sessionState + 1);
                break;

            case GameStates.STATE_TIPQUIZ_WAIT:
            case GameStates.STATE_FINALQUIZ_WAIT:
                //after robots finish their quizzes, go for scoring
                waitForRobotsQA(sessionState);
                break;

            // -------------------------------- SCORING  --------------------------------------------
            case GameStates.STATE_FINALQUIZ_ALLSELECTED:
            case GameStates.STATE_TIPQUIZ_ALLSELECTED:

                // The score steps below index quizPlayers by position after this call.
                this.quizMan.compareTipQuizResults((TipQuiz) currentQuiz, quizPlayers);
                displayPList = new PlayerList(quizPlayers);
                if (sessionState == GameStates.STATE_TIPQUIZ_ALLSELECTED) {
                    waitForClients(GameStates.STATE_TIPQUIZ_SCORE);
                } else {
                    waitForClients(GameStates.STATE_FINALQUIZ_SCORE);
                }
                break;
            case GameStates.STATE_TIPQUIZ_SCORE:
                //first player on display list gets points for correct answare !
                Player[] winners = quizPlayers.getArray();

                // Round 2 example: first place gets 200 and one match, second place gets 100,
                // third nothing.
                winners[0].matchesWon++;
                winners[0].addScore(currentRound * 100);
                winners[1].addScore(currentRound * 50);
                waitForClients(GameStates.STATE_NEXTPLAYER);
                break;

            case GameStates.STATE_NEXTPLAYER:
                //end of round
                currentPlayerIndex++;
                if (currentPlayerIndex == GAME_PLAYERS) {
                    currentPlayerIndex = 0;
                    // Post-increment compares the old value, so the final quiz starts after round
                    // MAX_ROUNDS ends; currentRound then holds MAX_ROUNDS + 1.
                    if (currentRound++ == MAX_ROUNDS) {
                        setState(GameStates.STATE_FINALQUIZ_REQUEST);
                    } else {
                        // setState without waiting runs it on the next tick.
                        setState(GameStates.STATE_ATTACKCONFIRM_REQUEST);
                    }
                } else {
                    setState(GameStates.STATE_SPORTSELECT_REQUEST);
                }
                break;

            case GameStates.STATE_ATTACKCONFIRM_REQUEST:
                currentPlayer = players[0];
                //select player having fewest points as first
                for (int i = 0; i < GAME_PLAYERS; i++) {
                    // Strict comparison: on a tie the lowest index keeps the turn.
                    if (players[i].score < currentPlayer.score) {
                        currentPlayer = players[i];
                    }
                }
                // setState arms the callback to go to STATE_ATTACKCONFIRM_SELECTED.
                setState(GameStates.STATE_ATTACKCONFIRM_WAIT);
                break;

            case GameStates.STATE_ATTACKCONFIRM_WAIT:
                if (currentPlayer instanceof RobotPlayer) {
                    ((RobotPlayer) currentPlayer).doConfirmSelect();
                }
                break;

            case GameStates.STATE_ATTACKCONFIRM_SELECTED:
                //attack selection if confirmed, otherwise go on with sport selection
                waitForClients(playerAttackConfirmed ? GameStates.STATE_ATTACKSELECT_REQUEST : GameStates.STATE_SPORTSELECT_REQUEST);
                break;

            case GameStates.STATE_ATTACKSELECT_REQUEST :
                sportSelectRequest(true);
                // Attacker goes in first and defender second; the ALLSELECTED step maps results to
                // winners by this order.
                quizPlayers.reset();
                quizPlayers.add(currentPlayer); //get this player's state
                //should force the UI to user input handling for selection
                waitForClients(GameStates.STATE_ATTACKSELECT_WAIT);
                break;

            case GameStates.STATE_ATTACKSELECT_SELECTED:
                // The defender is whoever selected the chosen sport.
                quizPlayers.add(currentPlayer.selectedSport.selectedBy);
                currentPlayer.selectedSport.selectedBy.inAttackWith = currentPlayer;
                currentPlayer.inAttackWith = currentPlayer.selectedSport.selectedBy;
                waitForClients(GameStates.STATE_ATTACK_POSSIBILITYQUIZ_REQUEST);
                break;

            case GameStates.STATE_ATTACK_POSSIBILITYQUIZ_REQUEST:
                // The question category comes from the defender's favourite sport.
                initQuiz(QuizManager.POSSIBILITY_QUIZ, currentPlayer.inAttackWith.favSport.id);
                // True only when the client is the attacker or the defender.
                clientPlayerPlaysQuiz = quizPlayers.hasPlayer(clientPlayer);

                //2 player in quizPlayer list
                waitForClients(GameStates.STATE_ATTACK_POSSIBILITYQUIZ_WAIT);
                break;

            //robot quiz activity

            case GameStates.STATE_ATTACK_POSSIBILITYQUIZ_WAIT:
                waitForRobotsQA(sessionState);
                break;

            case GameStates.STATE_ATTACK_POSSIBILITYQUIZ_ALLSELECTED:
                lastAttackResult = QuizManager.comparePossibilityQuizResults((PossibilityQuiz) currentQuiz, quizPlayers);
                attackWinner = null;
                if (lastAttackResult > 0) {
                    // A positive result n picks order[n - 1]: 1 is the attacker, 2 the defender.
                    attackWinner = quizPlayers.order[lastAttackResult - 1];
                }
                waitForClients(GameStates.STATE_ATTACK_POSSIBILITYQUIZ_SCORE);
                break;

            case GameStates.STATE_ATTACK_POSSIBILITYQUIZ_SCORE:
                if (lastAttackResult > 0) {
                    //if somebody (one) is winner,  winner gets points

                    if (attackWinner == currentPlayer) { //if attacker wins
                        //quarter of score defending player's points

                        currentPlayer.addScore(currentPlayer.inAttackWith.score / 4);
                        // Defender at 400: the attacker gains 100 and the defender drops to 300.
                        // The defender's score is read before it changes, so both amounts match.
                        currentPlayer.inAttackWith.addScore(-(currentPlayer.inAttackWith.score / 4));
                    } else {
                        //defending wins -> attacker loses a quarter of defender's score
                        currentPlayer.addScore(-(attackWinner.score) / 4);
                    }
                } else {
                    //draw -> attacker quits attack, loses 1/4 of defending score
                    currentPlayer.addScore(-(currentPlayer.inAttackWith.score / 4));
                }
                // After an attack the turn goes back to ordinary sport selection.
                waitForClients(GameStates.STATE_SPORTSELECT_REQUEST);
                break;

            // ------------ QUIZ  -------------

            // playing a quiz always involves player and robots!

            // --------------------------------------------------------------------------------

            case GameStates.STATE_FINALQUIZ_SCORE:
                Player[] finalRanking = quizPlayers.getArray();

                finalRanking[0].matchesWon++;
                // First place doubles its score, e.g. 600 becomes 1200.
                finalRanking[0].addScore(finalRanking[0].score);
                // Third place loses half, rounded down, e.g. 301 loses 150.
                finalRanking[2].addScore(-(finalRanking[2].score >> 1));
                waitForClients(STATE_GAMEFINISHED);
                break;

            case STATE_GAMEFINISHED:
                displayPList = new PlayerList(players);
                displayPList.sortByScore(0);
                // -1 makes resume() a no-op, so the session stays in STATE_WAIT until reset().
                waitForClients(-1);
        }
    }

    public boolean isWaiting() {
        return sessionState == STATE_WAIT;
    }

    /**
     * Reports the finished state to the handler first, then parks in STATE_WAIT until resume().
     */
    protected void waitForClients(int nextState) {
        //remember where to continue after the clients resume
        stateHandler.sessionStateUpdated(sessionState);
        this.waitingNextState = nextState;
        setState(STATE_WAIT);
    }

    /**
     * called from clients when they ready with displaying current situation
     */
    public void resume() {
        // Clearing afterwards makes a second resume() without a new wait do nothing.
        if (waitingNextState != -1) { //just for safe
            setState(waitingNextState);

            waitingNextState = -1;
        }
    }

    /**
     * Round, players and indexes are set again by STATE_INITGAME. map is nulled, so loadSports()
     * must run again before sport selection.
     */
    public void reset() {
        clientPlayerPlaysQuiz = false;
        nextStateAfterClientInvoke = -1;
        map = null;
        displayPList = null;
        clientPlayer = null;
        currentPlayer = null;
        attackWinner = null;
        waitingNextState = -1;
        System.gc();
        sessionState = STATE_INITGAME;
    }

    private boolean isConquereLastRound() {
        return currentRound == MAX_ROUNDS - 1;
    }


    /**
     * One slot goes to the user's player; each other slot gets a robot with a different country.
     */
    private void initPlayers() {
        //the user's team is placed randomly among the players, the others get random countries


        //place the user on a random defined postion in array
        int clientPlayerIndex = Math.abs(rand.nextInt()) % players.length;
        int robotIndex = 0;

        Vector cList = new Vector();
        //puts all non-user countries in vector
        for (int i = 0; i < ModelControl.countries.length; i++) {
            // The user's country is never given to a robot.
            if (i != ModelControl.selectedCountry) {
                cList.addElement(new Integer(i));
            }
        }

        for (int i = 0; i < players.length; i++) {
            if (clientPlayerIndex == i) {
                //first generate the client player
                players[i] = clientPlayer = new Player(ModelControl.playerName);
                clientPlayer.countryId = ModelControl.selectedCountry;
            } else {
                // Taking the remainder before Math.abs keeps the index within 0 to size - 1.
                Integer idx = (Integer) cList.elementAt(Math.abs(rand.nextInt() % cList.size()));
                robots[robotIndex] = new RobotPlayer(ModelControl.countries[idx.intValue()], this);
                players[i] = robots[robotIndex++];
                players[i].countryId = idx;
                // Removed so no two robots share a country; needs at least GAME_PLAYERS - 1 other
                // countries.
                cList.removeElement(idx);
            }
        }
    }

    /**
     * Sets the array of sports respective Player object can select It's not point to owner, points to selector
     * objects.
     *
     * @param player the player whose selectable list is filled
     * @param onlyFavSports whether only favourite sports of other players are selectable
     */
    protected void setSelectableSports(Player player, boolean onlyFavSports) {


        player.selectable.clear();
        // Uses map, so loadSports() must have run since the last reset().
        for (int i = 0; i < map.length; i++) {
            Sport sport = map[i];
            if (!onlyFavSports) {
                // Normal selection offers only sports no player has selected yet.
                if (sport.selectedBy == null) {
                    player.selectable.add(sport);
                }
            } else {
                // Attack selection offers copies of favourite sports the player did not select.
                if (sport.favSport && sport.selectedBy != player) {
                    player.selectable.add(sport.clone());
                }
            }
        }
    }

    public int getCurrentPlayerIndex() {
        // 1-based for display: the first player reports 1.
        return currentPlayerIndex + 1;
    }

    public boolean isPlayerAttackConfirmed() {
        return playerAttackConfirmed;
    }
}
