/*
 * Runs the in-game panel of a map-and-quiz game. It first loads graphics and quiz categories over
 * several ticks, then runs a per-tick state machine that follows the session's state, and finally
 * hands back to the main menu. sessionStateUpdated switches the session state through
 * setSessionState, which prepares titles, messages, lists and the timer. tickSessionState then
 * moves a per-state statePhase forward and calls session.resume() when the screen has finished its
 * part, and render draws the matching screen for the same state and phase. Key events only set
 * flags such as userSelection or the selected sport, and the next tick acts on them. The static
 * images must be loaded before construction because the constructor derives frame widths from
 * them.
 */
import com.nokia.mid.ui.DeviceControl;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends AJPanel {

    private GameSession session;
    /**
     * Restarted by reset() when most session states begin. tick() returns the elapsed time, which
     * is compared against the timeout constants below and against GameSession.USER_RESPONSE_TIME.
     */
    private SysTimer timer = new SysTimer();

    /**
     * Durations compared with timer.tick(). RANK_DISPLAY_PAUSE is also the interval between result
     * rows appearing, and UI_MESSAGE_TIMEOUT limits how long the score animation runs inside the
     * longer UI_SCOREFX_TIMEOUT.
     */
    public static final int UI_QUIZRESULT_TIMEOUT = 500, UI_CONQUERE_SELECTED_TIMEOUT = 3000, UI_MESSAGE_TIMEOUT = 3000, UI_SCOREFX_TIMEOUT = 5000,
            RANK_DISPLAY_PAUSE = 1500;

    /**
     * Top-level states switched on by tick and render. STATE_SESSION hands control to the session
     * state machine, and STATE_LOADMENU shows one loading frame before switching to the main menu.
     */
    static final int
            STATE_LOADING = 0,
            STATE_SESSION = 1,
            STATE_LOADMENU = 6;

    public static final int GUI_IDLE = 100;
    /**
     * Static so that appActive and the '#' key share one flag. While it is true, tick returns
     * before any state advances.
     */
    public static boolean gamePaused = false;
    int state = STATE_LOADING;
    /**
     * Last value passed to setSessionState. 0 means no session state has arrived yet: render then
     * shows loading text and no footer.
     */
    private int sessionState;

    /**
     * Sub-step within the current session state. setSessionState resets it to 0 before its switch,
     * and some cases then start it at 1 or 2. Key handling is gated on it, so input is usually
     * accepted only in phase 0.
     */
    private int statePhase;

    /**
     * Step of the loading sequence, 0 to 3, while in STATE_LOADING. In STATE_LOADMENU it goes 0
     * then 1, and the menu appears on the tick after it reaches 1.
     */
    private int loadingPhase;

    private ModelControl parent;

    /**
     * Wrapped lines of the current message. When it is null, render skips the message box, and the
     * finished state leaves for the menu without waiting for a key.
     */
    private static String[] textMessage;
    private Image messageImage;
    private static short[] messageImageCoords;
    private boolean messageBoxVisible = false;

    private final static int MESSAGE_BOX_BGCOLOR = 0x000C2E51,
            MESSAGE_BOX_FGCOLOR = 0x00FFFFFF;

    /**
     * Height of the background image between header and footer. Quiz fields, lists and flags are
     * centred against it.
     */
    private int backgroundHeight;

    public static Image
            header = null, footer = null, footerPlayerBox = null, gameMenu;

    public static Image[] gameSportIcons;
    public static Image gameMapCell, gameMapCellSel, quizField, quizButton, headerTimeField, scoreNums, roundGauge, resultField,
            resultFieldClock, resultFieldHover, flags, medals, scoreFx;

    /**
     * Width of one frame in horizontal strip images: the flag strip has one frame per country and
     * the medal strip has three frames.
     */
    public static int flagWidth = 0, medalWidth = 0;

    private int scoreNumWidth;
    private static final int SCOREFX_FRAMES = 9;
    /**
     * Current frame of the score animation. -1 means it is not running, and drawPlayerStatus then
     * draws plain score numbers.
     */
    private int scoreFxAnim = -1;
    private static int scoreFxWidth;

    private static Resources quizRes = new Resources();
    /**
     * Count of quiz categories loaded so far. It also drives the loading bar in render, where a
     * value of 8 shows as 2 of 10.
     */
    private static int quizLoadingState = 0;

    private static String barTitle;
    private static int barTitleAlign = Graphics.LEFT, barTitleScrollOffset = 0;
    /**
     * Pixel width of barTitle, cached by setTitle so displayBarTitle can decide whether to scroll
     * it without measuring it every frame.
     */
    private static short barTitleLen;

    /**
     * gameMapPosX scrolls the map horizontally, gameMapPosY is its top edge (fixed when the
     * session starts), and gameMapBorderWidth is screen width/32, added as a left margin when
     * sports are painted.
     */
    private static int gameMapPosX = 0, gameMapPosY = 0, gameMapBorderWidth = 0;

    private static boolean showMap = false;

    private static final byte FOCUSDIR_LEFT = -1, FOCUSDIR_RIGHT = 1;
    /**
     * Direction of the last map scroll step. moveMapFocus keeps scrolling the same way until the
     * target passes the centre line or the map edge, so a moving map never reverses mid-scroll; it
     * returns to 0 when scrolling stops.
     */
    private byte focusDirection = 0;
    private static String[] quizQuestion;

    /**
     * Set by key handlers when the player confirms, and read by the next tick. Most waiting states
     * clear it on entry so that an earlier press does not carry over.
     */
    private boolean userSelection = false;

    private static final byte HOURGLASS_STATES = 4, TIMELEFTBAR_STATES = 5;
    private static final int TIMELEFTBAR_FLASH_FROM = 10000;
    /**
     * Computed by updateTimer as elapsed time divided by 3000, for example 7500 gives 2. It is
     * cleared when an answer is sent.
     */
    private int barState = 0;

    private static final byte SCROLL_DOWN = 1, SCROLL_UP = -1;

    public static final int MAX_SCROLL_WAIT_CYCLES = 10;

    // quiz display state
    private static int scrollPosY = 0;
    private static byte scrollDirection = SCROLL_DOWN;
    /**
     * Quiz text scroll state: scrollPosY is the pixel offset into the wrapped question, and
     * scrollWait counts ticks to wait before the next step.
     */
    private static int scrollWait = 0;

    /**
     * Modes for drawSelectableSports: attack mode draws the owner's flag under each sport, and
     * sport-select mode also repaints every player's favourite sport.
     */
    private static final byte SELECTABLE_SPORTSELECT = 0, SELECTABLE_ATTACK = 1;
    private static AJList attackConfirmList;
    private static int attackConfirmHeight;
    private static AJList possQuizAnswers;
    private static int possQuizAnswersHeight;

    /**
     * At most 9 digits, so Integer.parseInt on the input stays below the int limit: 999,999,999 is
     * less than 2,147,483,647.
     */
    private static final byte TIPQUIZ_INPUTMAX = 9;

    private StringBuffer tipQuizInput = new StringBuffer();

    /**
     * Cycles through 0 to 5, one step per session tick.
     */
    private int gameMenuTicker = 0;
    private static final byte CURSOR_FLASHING_INTERVAL = 6;
    /**
     * cursorFlashing is advanced by updateCursorFlash through 0 to 7, eight ticks per cycle. Many
     * blink effects test it against CURSOR_FLASHING_INTERVAL >> 1 (3), so they are on for 4..7 and
     * off for 0..3. sendButtonFlash is the y offset into the button image, 0 or half its height,
     * which picks one of its two halves.
     */
    private int cursorFlashing = 0, sendButtonFlash = 0;
    private static String sendButtonText;
    /**
     * Number of result rows currently revealed. -1 before the reveal starts, so drawPlayerList
     * draws nothing.
     */
    private static int displayPlayerID = -1;

    private static PlayerListItem[] playerListItems;
    /**
     * Top y of the result list, recomputed on every drawPlayerList call and reused by
     * drawTipQuizResult to place the correct answer above the first row.
     */
    private int playerListTop = 0;

    private int selectedSportIndex = 0;
    private Sport selectedSport = null;

    /**
     * Set by handleCursorInput and consumed by the next wait-state tick, which then looks up the
     * sport and retitles the bar.
     */
    private boolean sportSelectionChanged = false;
    /**
     * Player order in the footer status bar: the client player first, then the others in session
     * order.
     */
    private static Player[] statusPlayerOrder = new Player[GameSession.GAME_PLAYERS];

    private static int attackFxClippingHeight = 0;

    /**
     * True from session start until the game finishes. Loading checks it to skip the reset and
     * quiz loading when returning from the menu, so a paused game resumes.
     */
    public boolean inSession = false;

    /**
     * Builds the yes/no attack-confirm list, the possibility-quiz answer list and one result row
     * per player. ModelControl.font, menuButton, the language texts and the static images flags,
     * medals and scoreFx must already exist, because their widths are divided into frame widths
     * here. For example, a 480 px flag strip with 16 countries gives 30 px flags.
     */
    public GameScreen(ModelControl parent) {
        super();
        this.parent = parent;
        session = new GameSession(this);
        attackConfirmList = new AJList();
        attackConfirmList.fillItemBack = false;
        attackConfirmList.itemAlign = Graphics.HCENTER;
        attackConfirmList.itemFont = ModelControl.font;
        attackConfirmList.itemSpacing = 4;
        // Yes is index 0 and No is index 1. tickSessionState treats selected index 0 as confirming
        // the attack.
        attackConfirmList.add(Language.langTexts[Language.TEXT_CMD_YES], ModelControl.menuButton, 2);
        attackConfirmList.add(Language.langTexts[Language.TEXT_CMD_NO], ModelControl.menuButton, 2);
        possQuizAnswers = new AJList();
        possQuizAnswers.backColor = 0x00FDD68C;
        possQuizAnswers.fillItemBack = false;
        possQuizAnswers.itemAlign = Graphics.HCENTER;
        possQuizAnswers.itemFont = ModelControl.font;
        possQuizAnswers.itemSpacing = ModelControl.PQUIZANSWERS_ITEMSPACING;
        flagWidth = flags.getWidth() / ModelControl.countries.length;
        medalWidth = medals.getWidth() / 3;
        scoreFxWidth = scoreFx.getWidth() / SCOREFX_FRAMES;
        // One answer item per possibility-quiz answer.
        for (int listIndex = 0; listIndex < PossibilityQuiz.MAX_ANSWERS; ++listIndex) {
            possQuizAnswers.add(new PQListItem(possQuizAnswers));
        }
        playerListItems = new PlayerListItem[GameSession.GAME_PLAYERS];
        for (int listIndex = 0; listIndex < GameSession.GAME_PLAYERS; ++listIndex) {
            playerListItems[listIndex] = new PlayerListItem(this);
        }

    }

    /**
     * STATE_LOADING falls through into STATE_LOADMENU, so both reset loadingPhase, but only a new
     * load restarts the quiz category count.
     */
    private void setState(int newState) {
        switch (newState) {
            case STATE_LOADING:
                quizLoadingState = 0;
            case STATE_LOADMENU:
                loadingPhase = 0;
                break;
            case STATE_SESSION:
                inSession = true;
                // Centres the map in the area between header and footer. With screen height 320,
                // header 20, footer 30 and map height 200: 20 + 135 - 100 = 55, so the map spans
                // 55 to 255 around the area's centre at 155.
                gameMapPosY = header.getHeight() + ((screen.height - header.getHeight() - footer.getHeight()) >> 1) - (ModelControl.GAMEMAP_HEIGHT >> 1);
                gameMapBorderWidth = (screen.width >> 5);
                break;

        }
        state = newState;
    }

    private void setTitle(String title) {
        barTitle = title;
        barTitleLen = (short) (ModelControl.font.stringWidth(title));
    }

    private void setMessageImage(Image image, int containerWidth, int containerHeight, int displaySize, int displayBgSize) {
        messageImage = image;
    }

    private void setMessageText(String text) {
        // Wraps to 15/16 of the screen width so the text fits inside the message box, which spans
        // width - width/32 starting at width/64. On a 240 px screen, text is 225 px wide and the
        // box is 232 px.
        textMessage = AJText.wrapText(text, screen.width - (screen.width >> 4), ModelControl.font);
    }

    private void setQuizText(String text) {
        quizQuestion = AJText.wrapText(text, screen.width, ModelControl.font);
    }

    /**
     * Language.direction 0 or above puts the name before the text; a negative direction appends
     * it.
     */
    private String getCurrentPlayerTitle(String text) {
        // player name goes first for left-to-right languages
        if (Language.direction >= 0) {
            return session.currentPlayer.name + text;
        }
        return text + session.currentPlayer.name;
    }

    /**
     * Prepares the screen for a new session state. It resets phase and scroll, shows the map by
     * default, and runs the state-specific setup; several cases fall through to share setup.
     * sessionState is assigned only after the setup, and both this method's public caller and
     * tickSessionState synchronize on this object, so a tick never sees a half-prepared state.
     */
    private void setSessionState(int newSessionState) {
        statePhase = 0;
        scrollPosY = 0;
        showMap = true;
        switch (newSessionState) {
            case GameSession.STATE_INITGAME: {
                gameMapPosX = 0;
                displayPlayerID = 0;
                // Fills the footer order with the client first. Players [A, client, C] become
                // [client, A, C].
                int statusSlot = 1;
                statusPlayerOrder[0] = session.clientPlayer;
                for (int ctr = 0; ctr < session.players.length; ++ctr) {
                    if (session.players[ctr] != session.clientPlayer) {
                        statusPlayerOrder[statusSlot++] = session.players[ctr];
                    }
                }
                barTitleAlign = Graphics.HCENTER;
                setTitle("");
                break;
            }
            // Places the attacker's two selectable sports either side of the screen centre, half a
            // map cell plus width/32 away. It then falls through into the shared selection setup.
            // statePhase stays 1 because that block does not reset it.
            case GameStates.STATE_ATTACKSELECT_REQUEST:
                gameMapPosX = -gameMapBorderWidth;
                showMap = false;
                // On a 240 px screen: middle 120 and offset 7. With a 40 px map cell the two
                // sports sit at x 93 and 147, both at half the map height.
                int middleDivision = (screen.width >> 1), offsetBetweenLeaders = screen.width >> 5;
                session.currentPlayer.selectable.get(0).posX = middleDivision - offsetBetweenLeaders - (Sport.mapCellWidth >> 1);
                session.currentPlayer.selectable.get(0).posY = (ModelControl.GAMEMAP_HEIGHT >> 1);
                session.currentPlayer.selectable.get(1).posX = middleDivision + offsetBetweenLeaders + (Sport.mapCellWidth >> 1);
                session.currentPlayer.selectable.get(1).posY = session.currentPlayer.selectable.get(0).posY;
                statePhase = 1;
            case GameStates.STATE_FAVSELECT_REQUEST:
            case GameStates.STATE_SPORTSELECT_REQUEST:
                selectedSportIndex = 0;
                selectedSport = session.currentPlayer.selectable.get(selectedSportIndex);
                barTitleAlign = Graphics.LEFT;
                boolean clientPlayer = session.isClientPlayerTurn();
                switch (newSessionState) {
                    case GameStates.STATE_FAVSELECT_REQUEST:
                        setTitle(getCurrentPlayerTitle(Language.langTexts[Language.TITLE_SPORTSELECT_ROBOT]));
                        if (clientPlayer) {
                            setMessageText(Language.langTexts[Language.TEXT_MSGPLAYER_FAV]);
                        } else {
                            setMessageText(getCurrentPlayerTitle(Language.langTexts[Language.TEXT_MSGROBOT_FAV]));
                        }
                        break;
                    case GameStates.STATE_SPORTSELECT_REQUEST: {
                        String title, msg;
                        title = clientPlayer ? Language.langTexts[Language.TITLE_SPORTSELECT] : getCurrentPlayerTitle(Language.langTexts[Language.TITLE_SPORTSELECT_ROBOT]);
                        setTitle(title);
                        msg = Language.langTexts[Language.TEXT_MSGROUND];
                        // Fills the round message placeholders; round 3 gives %point% = 300 and
                        // %round% = 3.
                        msg = Language.replace(msg, "%point%", Integer.toString(session.currentRound * 100));
                        msg = Language.replace(msg, "%round%", Integer.toString(session.currentRound));
                        msg = Language.replace(msg, "%question%", Integer.toString(session.getCurrentPlayerIndex()));
                        setMessageText(msg);
                        break;
                    }
                    case GameStates.STATE_ATTACKSELECT_REQUEST:
                        setTitle(session.isClientPlayerTurn() ? Language.langTexts[Language.TITLE_ATTACK] : getCurrentPlayerTitle(Language.langTexts[Language.TITLE_ATTACK_ROBOT]));
                        if (clientPlayer) {
                            setMessageText(Language.langTexts[Language.TEXT_MSGPLAYER_ATTACK]);
                        } else {
                            setMessageText(getCurrentPlayerTitle(Language.langTexts[Language.TITLE_ATTACK_ROBOT]));
                        }
                        break;
                }
                break;
            // Starts a fresh response window: it clears any pending confirm and the timer bar, and
            // restarts the flash cycle and the timer.
            case GameStates.STATE_FAVSELECT_WAIT:
            case GameStates.STATE_SPORTSELECT_WAIT:
            case GameStates.STATE_ATTACKSELECT_WAIT:
                showMap = false;
                userSelection = false;
                barState = 0;
                cursorFlashing = 0;
                timer.reset();
                break;
            // Hides the map, starts at phase 1 and restarts the timer, then falls through to the
            // selected-sport setup that hides the message box and takes the player's chosen sport.
            case GameStates.STATE_ATTACKSELECT_SELECTED:
                showMap = false;
                statePhase = 1;
                timer.reset();
            case GameStates.STATE_FAVSELECT_SELECTED:
            case GameStates.STATE_SPORTSELECT_SELECTED:
                messageBoxVisible = false;
                // Takes the sport the session recorded for the current player. For favourite
                // selection its marker is cleared here, so the tick can switch it on after the
                // 1500 ms blink.
                selectedSport = session.currentPlayer.selectedSport;
                if (newSessionState == GameStates.STATE_FAVSELECT_SELECTED) {
                    selectedSport.favSport = false;

                }
                break;
            // Shows the final-quiz message and title, then falls through to the tip-quiz setup.
            // Only the tip quiz overwrites the title there, so the final quiz keeps its title.
            case GameStates.STATE_FINALQUIZ_REQUEST: {
                setMessageText(Language.langTexts[Language.TEXT_FINALMSG]);
                setTitle(Language.langTexts[Language.TITLE_FINALQUIZ]);
                messageBoxVisible = true;
                timer.reset();
            }
            case GameStates.STATE_TIPQUIZ_REQUEST:
                // Clears the digits typed for the previous question.
                tipQuizInput.setLength(0);
                if (newSessionState == GameStates.STATE_TIPQUIZ_REQUEST) {
                    barTitleAlign = Graphics.LEFT;
                    setTitle(Language.langTexts[Language.TITLE_TIPQUIZ]);
                }
                setQuizText(session.currentQuiz.question);
                showMap = false;
                break;
            // Chain of fall-throughs: the tip and final quiz results build the result list, their
            // waits set the send-button text, the attack result resets the attack winner, and every
            // one of them ends in the attack quiz's common reset of selection, bar and timer.
            case GameStates.STATE_TIPQUIZ_ALLSELECTED:
            case GameStates.STATE_FINALQUIZ_ALLSELECTED:
                barTitleAlign = Graphics.HCENTER;
                setTitle(Language.langTexts[Language.TITLE_QUIZRESULT]);
                // No result rows are shown until tickResultList starts revealing them.
                displayPlayerID = -1;
                initPlayerListItems(session.displayPList, PlayerListItem.SHOW_TQUIZ_RESULTS);
            case GameStates.STATE_TIPQUIZ_WAIT:
            case GameStates.STATE_FINALQUIZ_WAIT:
                sendButtonText = Language.langTexts[Language.BUTTONTS_TIPSEND];
            case GameStates.STATE_ATTACK_POSSIBILITYQUIZ_ALLSELECTED:
                if (newSessionState == GameStates.STATE_ATTACK_POSSIBILITYQUIZ_ALLSELECTED) {
                    barTitleAlign = Graphics.HCENTER;
                    setTitle(Language.langTexts[Language.TITLE_QUIZRESULT]);
                }
                PQListItem.setAttackWinner(session.getAttackWinner());
                attackFxClippingHeight = 0;
            case GameStates.STATE_ATTACK_POSSIBILITYQUIZ_WAIT:
                showMap = false;
                userSelection = false;
                barState = 0;
                cursorFlashing = 0;
                timer.reset();
                break;
            // Hides the map, then falls through to the attack score, which starts the score
            // animation at frame 0.
            case GameStates.STATE_TIPQUIZ_SCORE:
            case GameStates.STATE_FINALQUIZ_SCORE:
                showMap = false;

            case GameStates.STATE_ATTACK_POSSIBILITYQUIZ_SCORE:
                // Starts the score animation at frame 0. tickSessionState stops it after
                // UI_MESSAGE_TIMEOUT and leaves the state after UI_SCOREFX_TIMEOUT.
                scoreFxAnim = 0;
                timer.reset();
                break;
            case GameStates.STATE_ATTACKCONFIRM_WAIT:
                // The map stays visible only while another player decides on the attack; the
                // client instead sees the quiz field with the yes/no list.
                showMap = !session.isClientPlayerTurn();
                userSelection = false;
                setTitle(Language.langTexts[Language.TITLE_ATTACKCONFIRM]);
                setQuizText(Language.langTexts[Language.TEXT_MSGCONFIRM_ATTACK]);
                // Preselects Yes, so a timeout in the wait state confirms the attack.
                attackConfirmList.setSelectedIndex(0);
                timer.reset();
                break;
            case GameStates.STATE_ATTACKCONFIRM_SELECTED:
                showMap = false;
                timer.reset();
                if (!session.isPlayerAttackConfirmed()) {
                    setMessageText(getCurrentPlayerTitle(Language.langTexts[Language.TEXT_MSGATTACK_SKIP]));
                }
                break;
            case GameStates.STATE_ATTACK_POSSIBILITYQUIZ_REQUEST:
                showMap = false;
                barTitleAlign = Graphics.LEFT;
                setTitle(session.currentPlayer.name
                        + Language.langTexts[Language.TITLE_ATTACK_DELIMITER] + session.currentPlayer.inAttackWith.name);
                // Players not taking part get no highlighted answer (index -1); a participant
                // starts on the first answer.
                if (!session.isClientPlayerPlaysInQuiz()) {
                    possQuizAnswers.setSelectedIndex(-1);
                }
                else {
                    possQuizAnswers.setSelectedIndex(0);
                }
                setQuizText(session.currentQuiz.question);
                // Copies each answer text into its list item. This assumes currentQuiz is a
                // PossibilityQuiz in this state.
                for (int ctr = 0; ctr < PossibilityQuiz.MAX_ANSWERS; ++ctr) {
                    ((PQListItem) possQuizAnswers.getItem(ctr)).setText(((PossibilityQuiz) session.currentQuiz).answers[ctr]);
                }
                break;
            case GameSession.STATE_GAMEFINISHED:
                showMap = false;
                barTitleAlign = Graphics.HCENTER;
                displayPlayerID = -1;
                initPlayerListItems(session.displayPList, PlayerListItem.SHOW_FINAL_RESULTS);
                textMessage = null;
                // A clientPlayer.matchesWon of -1 shows the losing text and jumps to phase 2,
                // skipping the ranking reveal. If the client ranks first, the win text is set.
                // Otherwise textMessage stays null, so once the ranking has been revealed, phase 2
                // returns to the menu on its first tick without a key.
                if (session.clientPlayer.matchesWon == -1) {
                    setMessageText(Language.langTexts[Language.TEXT_FINISH_LOOSE]);
                    statePhase = 2;
                }
                else if (session.displayPList.get(0) == session.clientPlayer) {
                    setMessageText(Language.langTexts[Language.TEXT_FINISH_WIN]);
                }
                setTitle(Language.langTexts[Language.TITLE_FINALRESULT]);
                timer.reset();
                inSession = false;
                break;
        }
        sessionState = newSessionState;
    }

    /**
     * Moves the map one step of screen width/32 so the focused sport nears the line at screen
     * centre minus the border. Movement is clamped between screen.width - GAMEMAP_WIDTH - 2 *
     * border and +border. It returns true while it moved, so callers call it once per tick until
     * it returns false. On a 240 px screen, both the border and the step are 7 px.
     */
    private boolean moveMapFocus(Sport sportOnFocus) {
        if (focusDirection <= 0 && sportOnFocus.posX + gameMapPosX > (screen.width >> 1) - gameMapBorderWidth) {
            if (gameMapPosX > screen.width - ModelControl.GAMEMAP_WIDTH - (gameMapBorderWidth << 1)) {
                gameMapPosX -= (screen.width >> 5);
                focusDirection = FOCUSDIR_LEFT;
                return true;
            }
        }
        else if (focusDirection >= 0 && sportOnFocus.posX + gameMapPosX < (screen.width >> 1) - gameMapBorderWidth) {
            if (gameMapPosX < gameMapBorderWidth) {
                gameMapPosX += (screen.width >> 5);
                focusDirection = FOCUSDIR_RIGHT;
                return true;
            }
        }
        focusDirection = 0;
        return false;
    }

    /**
     * Phase 0 reveals one more row every RANK_DISPLAY_PAUSE: 4500 ms elapsed gives 3 rows. When
     * the count reaches the list size (4 players at 6000 ms), the timer restarts and phase 1 waits
     * timeBetweenDisplay or a key. Callers watch for phase 2.
     */
    private void tickResultList(long timeElapsed, long timeBetweenDisplay) {
        switch (statePhase) {
            case 0:
                displayPlayerID = (int) (timeElapsed / RANK_DISPLAY_PAUSE);
                if (displayPlayerID >= session.displayPList.size) {
                    timer.reset();
                    ++statePhase;
                }
                break;
            case 1:
                if (timeElapsed >= timeBetweenDisplay || userSelection) {
                    userSelection = false;
                    ++statePhase;
                }
        }
    }

    /**
     * Counts 0 to 7 and wraps. The value 7 passes the > 6 test, so the counter returns to 0 on the
     * following call.
     */
    private void updateCursorFlash() {
        if (cursorFlashing++ > CURSOR_FLASHING_INTERVAL) {
            cursorFlashing = 0;
        }
    }

    private void updateTimer(long timeElapsed) {
        barState = (int) (timeElapsed / 3000L);
    }

    /**
     * Records the answer and response time on the client player and tells the session. It then
     * clears the timer bar and userSelection so the same press is not used twice.
     */
    private void sendQuizAnswer(int answer, long responseTime) {
        setTitle(Language.langTexts[Language.TITLE_WAIT]);
        session.clientPlayer.setSelectedQuizAnswer(answer, responseTime);
        session.quizAnswered(session.clientPlayer);
        barState = 0;
        userSelection = false;
    }

    /**
     * Runs once per session tick, after session.tick(). It advances the screen side of the current
     * session state and calls session.resume() once this screen has finished showing it. It is
     * synchronized with sessionStateUpdated, so a state change cannot land between the checks
     * inside one case.
     */
    private synchronized void tickSessionState() {
        switch (sessionState) {
            case GameSession.STATE_INITGAME:
                session.resume();
                break;
            case GameStates.STATE_FAVSELECT_REQUEST:
            case GameStates.STATE_SPORTSELECT_REQUEST:
                // Phase 0 scrolls the map to the selected sport, phase 1 holds the round message
                // for UI_CONQUERE_SELECTED_TIMEOUT, and phase 2 calls resume on every tick until
                // the session moves on.
                switch (statePhase) {
                    case 0:
                        if (!moveMapFocus(selectedSport)) {
                            timer.reset();
                            ++statePhase;
                        }
                        break;
                    case 1:
                        if (timer.tick() >= UI_CONQUERE_SELECTED_TIMEOUT) {
                            ++statePhase;
                        }
                        break;
                    case 2:
                        session.resume();
                        break;
                }
                break;
            case GameStates.STATE_FAVSELECT_WAIT:
            case GameStates.STATE_SPORTSELECT_WAIT:
            case GameStates.STATE_ATTACKSELECT_WAIT:
                // Only the client's turn reacts to input here; on other players' turns only the
                // flash counter advances.
                if (session.isClientPlayerTurn()) {
                    switch (statePhase) {
                        case 0: {
                            if (sportSelectionChanged) {
                                sportSelectionChanged = false;
                                selectedSport = session.currentPlayer.selectable.get(selectedSportIndex);
                                setTitle(Language.langTexts[Language.TEXT_FIRSTSPORT + selectedSport.id]);
                                // In attack selection the map is hidden, so focus scrolling
                                // is skipped and the phase stays 0.
                                if (sessionState != GameStates.STATE_ATTACKSELECT_WAIT) {
                                    statePhase = 1;
                                }
                            }
                            // Confirming stores the index and notifies the session. Phase 2 then
                            // blocks further cursor input, because keyEvent only forwards keys in
                            // phase 0.
                            if (userSelection) {
                                session.clientPlayer.setSelectedSportIndex(selectedSportIndex);
                                session.sportSelected();
                                statePhase = 2;
                                barState = 0;
                            }
                            break;
                        }
                        case 1:
                            if (!moveMapFocus(selectedSport)) {
                                statePhase = 0;
                            }
                            break;
                    }
                }
                updateCursorFlash();
                break;
            case GameStates.STATE_FAVSELECT_SELECTED:
            case GameStates.STATE_SPORTSELECT_SELECTED:
            case GameStates.STATE_ATTACKSELECT_SELECTED:
                switch (statePhase) {
                    case 0:
                        // For other players, the map first scrolls to their choice before the
                        // blink phase; the client's own turn skips the scroll.
                        if (!session.isClientPlayerTurn()) {
                            if (!moveMapFocus(selectedSport)) {
                                timer.reset();
                                ++statePhase;
                            }
                        }
                        else {
                            timer.reset();
                            ++statePhase;
                        }
                        break;
                    // Before 1500 ms the selection blinks. Between 1500 and 3000 ms the result is
                    // shown: the marker of a chosen favourite, or a steady highlight otherwise,
                    // because 3 % 3 == 0 in render. After 3000 ms the session resumes.
                    case 1: {
                        long selectionTime = timer.tick();
                        if (selectionTime >= RANK_DISPLAY_PAUSE) {
                            /* show selected fx */
                            if (selectionTime > UI_CONQUERE_SELECTED_TIMEOUT) {
                                session.resume();
                            }
                            else {
                                if (sessionState == GameStates.STATE_FAVSELECT_SELECTED) {
                                    selectedSport.favSport = true;
                                }
                                else {
                                    cursorFlashing = CURSOR_FLASHING_INTERVAL >> 1;
                                }
                            }
                        }
                        else {
                            updateCursorFlash();
                        }
                        break;
                    }
                }
                break;
            case GameStates.STATE_TIPQUIZ_REQUEST:
            case GameStates.STATE_ATTACK_POSSIBILITYQUIZ_REQUEST:
            case GameStates.STATE_FINALQUIZ_REQUEST:
                // The final quiz keeps its intro message box until more than 6000 elapse. The tip
                // and attack quiz requests resume on their first tick.
                if (sessionState == GameStates.STATE_FINALQUIZ_REQUEST) {
                    if (timer.tick() > 6000L) {
                        messageBoxVisible = false;
                        session.resume();
                    }
                    break;
                }
                session.resume();
                break;
            case GameStates.STATE_TIPQUIZ_WAIT:
            case GameStates.STATE_FINALQUIZ_WAIT:
                scrollQuizField();
                if (session.isClientPlayerPlaysInQuiz()) {
                    switch (statePhase) {
                        case 0:
                            long timeElapsed = timer.tick();
                            updateTimer(timeElapsed);
                            // The send button shows its alternate half only once digits are typed
                            // and during flash values 4..7, so it blinks only when there is
                            // something to send.
                            sendButtonFlash = (tipQuizInput.length() > 0 && cursorFlashing > (CURSOR_FLASHING_INTERVAL >> 1) ? ModelControl.menuButton.getHeight() >> 1 : 0);
                            // Fires on confirm or on timeout, with the time clamped to
                            // USER_RESPONSE_TIME. With no digits, -2000 is sent instead of a
                            // parsed number; the 9-digit limit keeps parseInt within range.
                            if (userSelection || timeElapsed >= GameSession.USER_RESPONSE_TIME) {
                                if (timeElapsed > GameSession.USER_RESPONSE_TIME) {
                                    timeElapsed = GameSession.USER_RESPONSE_TIME;
                                }
                                sendButtonText = Language.langTexts[Language.BUTTONTS_TIPSENT];
                                sendQuizAnswer(tipQuizInput.length() > 0 ? Integer.parseInt(tipQuizInput.toString()) : -2000,
                                        timeElapsed);
                                statePhase = 1;
                            }
                            break;
                        case 1:
                            // After sending, the button stays on its second half and the digits
                            // can no longer change.
                            sendButtonFlash = (ModelControl.menuButton.getHeight() >> 1);
                            break;
                    }

                }
                updateCursorFlash();
                break;
            case GameStates.STATE_TIPQUIZ_ALLSELECTED:
            case GameStates.STATE_FINALQUIZ_ALLSELECTED:
                // Reveals the ranking, then waits UI_QUIZRESULT_TIMEOUT (or a key in phase 1)
                // before resuming.
                tickResultList(timer.tick(), UI_QUIZRESULT_TIMEOUT);
                if (statePhase == 2) {
                    session.resume();
                }
                updateCursorFlash();
                break;
            case GameStates.STATE_ATTACKCONFIRM_WAIT:
                if (session.isClientPlayerTurn()) {
                    attackConfirmList.refresh();
                    long confirmRespTime = timer.tick();
                    // A timeout confirms whatever is selected, which is Yes unless the player
                    // moved, because entry preselected index 0.
                    if (userSelection || confirmRespTime >= GameSession.USER_RESPONSE_TIME) {
                        session.confirmSelected(attackConfirmList.getSelectedIndex() == 0);
                    }

                }
                break;
            case GameStates.STATE_ATTACKCONFIRM_SELECTED:
                if (session.isPlayerAttackConfirmed()) {
                    session.resume();
                }
                else {
                    long timeElapsed = timer.tick();
                    if (session.isClientPlayerTurn()) {
                        // When the client declined, the No entry (index 1) blinks by alternating
                        // with no selection on even and odd flash values for UI_MESSAGE_TIMEOUT.
                        // For other players, the skip message stays for twice that long.
                        attackConfirmList.setSelectedIndex(cursorFlashing % 2 == 0 ? 1 : -1);
                        attackConfirmList.refresh();
                        updateCursorFlash();
                        if (timeElapsed >= UI_MESSAGE_TIMEOUT) {
                            session.resume();
                        }
                    }
                    else {
                        if (timeElapsed >= UI_MESSAGE_TIMEOUT * 2) {
                            session.resume();
                        }
                    }
                }
                break;
            case GameStates.STATE_TIPQUIZ_SCORE:
            case GameStates.STATE_ATTACK_POSSIBILITYQUIZ_SCORE:
            case GameStates.STATE_FINALQUIZ_SCORE:
                // Score display: for the first UI_MESSAGE_TIMEOUT the animation runs, after which
                // plain scores show. At UI_SCOREFX_TIMEOUT the changed flags are cleared, the
                // attack message box is hidden and the session resumes.
                long timeElapsed = timer.tick();
                if (timeElapsed >= UI_SCOREFX_TIMEOUT) {
                    for (int ctr = 0; ctr < GameSession.GAME_PLAYERS; ++ctr) {
                        session.players[ctr].scoreChanged = false;
                    }
                    if (sessionState == GameStates.STATE_ATTACK_POSSIBILITYQUIZ_SCORE) {
                        messageBoxVisible = false;
                    }
                    scoreFxAnim = -1;
                    session.resume();
                }
                else {
                    // Frames run 0 to 8: when the value 8 is read, the post-increment check
                    // matches and it restarts at 0.
                    if (scoreFxAnim++ == SCOREFX_FRAMES - 1) {
                        scoreFxAnim = 0;
                    }
                    if (timeElapsed >= UI_MESSAGE_TIMEOUT) {
                        scoreFxAnim = -1;
                    }
                }
                break;
            case GameStates.STATE_ATTACKSELECT_REQUEST:
                session.resume();
                break;
            // A participant's confirm sends the highlighted index, and a timeout sends -2 with the
            // full response time. The highlight is then cleared and phase 1 simply waits.
            // Non-participants go straight to phase 1.
            case GameStates.STATE_ATTACK_POSSIBILITYQUIZ_WAIT:
                possQuizAnswers.refresh();
                scrollQuizField();
                switch (statePhase) {
                    case 0:
                        if (session.isClientPlayerPlaysInQuiz()) {
                            timeElapsed = timer.tick();
                            updateTimer(timeElapsed);
                            if (userSelection || timeElapsed >= GameSession.USER_RESPONSE_TIME) {
                                if (timeElapsed > GameSession.USER_RESPONSE_TIME) {
                                    timeElapsed = GameSession.USER_RESPONSE_TIME;
                                }
                                if (userSelection) {
                                    sendQuizAnswer(possQuizAnswers.getSelectedIndex(), timeElapsed);
                                }
                                else {
                                    sendQuizAnswer(-2, GameSession.USER_RESPONSE_TIME);
                                }
                                possQuizAnswers.setSelectedIndex(-1);
                                statePhase = 1;

                            }
                        }
                        else {
                            ++statePhase;
                        }
                        break;
                }
                updateCursorFlash();
                break;
            case GameStates.STATE_ATTACK_POSSIBILITYQUIZ_ALLSELECTED:
                long quizResultTime = timer.tick();
                switch (statePhase) {
                    case 0: {
                        showMap = false;
                        possQuizAnswers.refresh();
                        // From 2500 the correct answer blinks (its index during flash values 4..7,
                        // none otherwise). At UI_SCOREFX_TIMEOUT the map and the outcome message
                        // appear in the same tick and the timer restarts for phase 1.
                        if (quizResultTime >= 2500L) {
                            possQuizAnswers.setSelectedIndex((cursorFlashing > CURSOR_FLASHING_INTERVAL >> 1 ? session.currentQuiz.correctAnswer : -1));
                        }
                        if (quizResultTime >= UI_SCOREFX_TIMEOUT) {
                            statePhase = 1;
                        }
                        if (statePhase == 1) {
                            showMap = true;
                            messageBoxVisible = true;
                            timer.reset();
                            // A draw, or a winner other than the attacker, shows the drawn/lose
                            // text. If the attacker won: a client attacker gets the user text
                            // naming the attacked player; a robot beating another robot gets both
                            // names; a robot beating the client gets the text naming the attacker.
                            if (session.lastAttackResult == 0) {
                                setMessageText(Language.langTexts[Language.TEXT_ATTACK_DRAWN_LOOSE]);
                            }
                            else if (session.getAttackWinner() == null || session.getAttackWinner() != session.currentPlayer) {
                                setMessageText(Language.langTexts[Language.TEXT_ATTACK_DRAWN_LOOSE]);
                            }
                            else {
                                String message;
                                if (session.getAttackWinner() == session.clientPlayer) {
                                    message = Language.replace(Language.langTexts[Language.TEXT_ATTACK_SUCCESS_USER], "%attacked%",
                                            session.currentPlayer.inAttackWith.name);
                                }
                                else if (session.getAttackWinner().inAttackWith != session.clientPlayer) {
                                    message = Language.replace(Language.langTexts[Language.TEXT_ATTACK_SUCCESS_ROBOT], "%attacker%",
                                            session.currentPlayer.name);
                                    message = Language.replace(message, "%attacked%", session.currentPlayer.inAttackWith.name);
                                }
                                else {
                                    message = Language.replace(Language.langTexts[Language.TEXT_ATTACK_SUCCESS_ROBOT_USER], "%attacker%",
                                            session.currentPlayer.name);
                                }
                                setMessageText(message);
                            }
                        }
                        break;
                    }
                    case 1:
                        if (quizResultTime >= UI_QUIZRESULT_TIMEOUT) {
                            session.resume();
                        }
                        break;
                }
                updateCursorFlash();
                break;
            case GameSession.STATE_GAMEFINISHED:
                // Reveals the final ranking with a 2000 pause (UI_QUIZRESULT_TIMEOUT << 2), then
                // shows the message box. In phase 2 a key, or having no message, switches to the
                // menu-loading state.
                long timeElapsedInMc = timer.tick();
                switch (statePhase) {
                    case 0:
                    case 1:
                        tickResultList(timeElapsedInMc, UI_QUIZRESULT_TIMEOUT << 2);
                        if (statePhase == 2) {
                            messageBoxVisible = true;
                        }
                        break;
                    case 2:
                        if (userSelection || textMessage == null) {
                            userSelection = false;
                            messageBoxVisible = false;
                            setState(STATE_LOADMENU);
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Clears the screen's session flags and asks the session to reset before a new game is loaded.
     */
    private void resetGame() {
        statePhase = 0;
        sessionState = 0;
        showMap = false;
        userSelection = false;
        session.reset();
    }

    /**
     * Advances one step of loading, session or menu handoff. While paused, it only flags the
     * answer list for a full repaint. At the end it asks the Nokia DeviceControl API to set the
     * backlight to level 100, and any exception from that call is swallowed.
     */
    protected void tick() {
        if (gamePaused) {
            possQuizAnswers.forceRepaint = true;
            return;
        }
        switch (state) {
            case STATE_LOADING:
                try {
                    switch (loadingPhase) {
                        case 0:
                            // The first load reads header, footer and background, in that order,
                            // from the image file and closes it. Later activations find header set
                            // and reuse the images.
                            if (header == null) {
                                // load basic graphics
                                header = ModelControl.FILE_IMGS.getNextImage();
                                footer = ModelControl.FILE_IMGS.getNextImage();
                                screen.background = ModelControl.FILE_IMGS.getNextImage();

                                backgroundHeight = screen.background.getHeight();
                                ModelControl.FILE_IMGS.close();
                            }
                            screen.showBackgroundImage = true;
                            scoreNumWidth = scoreNums.getWidth() / 10;
                            screen.setBackgroundPos(0, header.getHeight());
                            // Returning to a running session skips straight to phase 3, keeping
                            // the session and its loaded quizzes.
                            if (inSession) {
                                loadingPhase = 3;
                                break;
                            }
                            else {
                                resetGame();
                            }
                            // List heights are cached for centring the lists in render.
                            possQuizAnswersHeight = possQuizAnswers.getHeight();
                            attackConfirmHeight = attackConfirmList.getHeight();
                            session.loadSports();
                            session.loadQuiz(QuizManager.TIP_QUIZ, quizRes);
                            ++loadingPhase;
                            break;
                        case 1:
                            quizRes.loadCategory();
                            // One quiz category per tick. After the tip quiz categories the second
                            // quiz type is loaded, and loading ends after its categories.
                            if (++quizLoadingState == QuizManager.TIPQUIZ_CATEGORIES) {
                                session.loadQuiz(QuizManager.POSSIBILITY_QUIZ, quizRes);
                                ++loadingPhase;
                            }
                            break;
                        case 2:
                            quizRes.loadCategory();
                            // The quiz counter keeps counting across both quiz types, so this end
                            // value is the sum of both category counts.
                            if (++quizLoadingState == QuizManager.TIPQUIZ_CATEGORIES + QuizManager.POSSIBILITY_CATEGORIES) {
                                ++loadingPhase;
                            }
                            break;
                        case 3:
                            System.gc();
                            // Entering STATE_SESSION also computes the map's vertical position in
                            // setState.
                            setState(STATE_SESSION);
                            break;
                    }
                } catch (IOException e) {
                    setState(-1);
                }

                break;
            case STATE_SESSION:
                // The session advances first, then the screen's own per-state step runs.
                if (gameMenuTicker++ == 5) {
                    gameMenuTicker = 0;
                }
                session.tick();
                tickSessionState();
                break;
            case STATE_LOADMENU:
                // The first tick only sets phase 1, so render shows one loading frame before
                // showMenu runs on the next tick.
                if (loadingPhase == 1) {
                    showMenu();
                }
                else {
                    loadingPhase = 1;
                }
                break;
        }
        try {
            DeviceControl.setLights(0, 100);
        } catch (Exception e) {
        }
    }

    /**
     * Undoes the session display setup (background offset, background image, full screen) before
     * switching the display to the main menu.
     */
    private void showMenu() {
        screen.setBackgroundPos(0, 0);
        screen.showBackgroundImage = false;
        screen.setFullScreen(false);
        screen.setCurrent(ModelControl.mainMenu);
    }

    /**
     * Digits are appended up to TIPQUIZ_INPUTMAX. Action keys only work once something is typed:
     * LEFT, or key code -8 treated like LEFT, deletes the last digit, and FIRE confirms. An empty
     * answer therefore can only be sent by timeout.
     */
    private void handleTipQuizInput(int keyCode) {
        if (keyCode >= '0' && keyCode <= '9') {
            // accept number only if it doesnt exceed
            if (tipQuizInput.length() < TIPQUIZ_INPUTMAX) {
                tipQuizInput.append(keyCode - '0');
            }
        }
        else {
            // assume an action key
            if (tipQuizInput.length() > 0) {
                int gameKey = screen.getGameActionKey(keyCode);
                if (keyCode == -8) {
                    gameKey = Canvas.LEFT;
                }
                switch (gameKey) {
                    case Canvas.LEFT:
                        // remove last char
                        tipQuizInput.deleteCharAt(tipQuizInput.length() - 1);
                        break;
                    case Canvas.FIRE:
                        userSelection = true;
                        break;
                }
            }
        }
    }

    /**
     * Finds the nearest selectable sport in the direction of game action UP, LEFT, RIGHT or DOWN.
     * A candidate must lie strictly on that side, and its offset across the axis may be at most
     * twice its distance along it. Returns -1 when nothing qualifies.
     */
    private int getNearestSport(int gameAction) {
        int sportCount = session.currentPlayer.selectable.size(), nearestIndex = -1;
        Sport currentSport = session.currentPlayer.selectable.get(selectedSportIndex), adjacentSport;
        int nearestPixels = 9999999, cX, cY;
        for (int sportCtr = 0; sportCtr < sportCount; ++sportCtr) {
            adjacentSport = session.currentPlayer.selectable.get(sportCtr);
            // skip sports not lying in the requested direction
            switch (gameAction) {
                case Canvas.UP:
                    if (currentSport.posY <= adjacentSport.posY ||
                            Math.abs(currentSport.posX - adjacentSport.posX) > Math.abs(currentSport.posY - adjacentSport.posY) * 2) {
                        continue;
                    }
                    break;
                case Canvas.LEFT:
                    if (currentSport.posX <= adjacentSport.posX ||
                            Math.abs(currentSport.posY - adjacentSport.posY) > Math.abs(currentSport.posX - adjacentSport.posX) * 2) {
                        continue;
                    }
                    break;
                case Canvas.RIGHT:
                    if (currentSport.posX >= adjacentSport.posX ||
                            Math.abs(currentSport.posY - adjacentSport.posY) > Math.abs(currentSport.posX - adjacentSport.posX) * 2) {
                        continue;
                    }
                    break;
                case Canvas.DOWN:
                    if (currentSport.posY >= adjacentSport.posY ||
                            Math.abs(currentSport.posX - adjacentSport.posX) > Math.abs(currentSport.posY - adjacentSport.posY) * 2) {
                        continue;
                    }
                    break;
            }
            // Compares squared distances, so no square root is needed. Example for LEFT from
            // (100,100): a sport at (60,110) has dy 10 ≤ 2 × 40 and qualifies with 1700; one at
            // (90,130) has dy 30 > 2 × 10 and is skipped. For any other action nothing is
            // filtered, so the nearest sport, normally the current one at distance 0, wins.
            cY = currentSport.posY - adjacentSport.posY;
            cX = currentSport.posX - adjacentSport.posX;
            cY = cY * cY + cX * cX;
            if (nearestPixels > cY) {
                nearestPixels = cY;
                nearestIndex = sportCtr;
            }
        }
        return nearestIndex;
    }

    /**
     * A direction with no qualifying sport leaves the selection unchanged.
     */
    private void handleCursorInput(int keyCode) {
        int gameKey = screen.getGameActionKey(keyCode);
        // FIRE confirms the selection.
        if (gameKey == Canvas.FIRE) {
            userSelection = true;
        }
        else if (gameKey != 0) {
            int newSelectedIndex = getNearestSport(gameKey);
            if (newSelectedIndex > -1) {
                selectedSportIndex = newSelectedIndex;
                sportSelectionChanged = true;
            }
        }
    }

    /**
     * The list does its own navigation; FIRE also marks a confirm for the next tick.
     */
    private void handleListEvent(AJList list, int keyCode, boolean pressed) {
        list.keyEvent(keyCode, pressed);
        if (screen.getGameActionKey(keyCode) == Canvas.FIRE) {
            userSelection = true;
        }
    }

    /**
     * Releases are ignored. While paused, the first key press is consumed to unpause, so it
     * reaches no handler.
     */
    protected void keyEvent(int keyCode, boolean pressed) {
        if (!pressed) {
            return;
        }
        // '#' toggles pause during a session, and while paused any key resumes. The key itself is
        // consumed.
        if (state == STATE_SESSION && (keyCode == Canvas.KEY_POUND || gamePaused)) {
            gamePaused = !gamePaused;
            return;
        }
        switch (state) {
            case STATE_SESSION:
                switch (sessionState) {
                    case GameStates.STATE_FAVSELECT_WAIT:
                    case GameStates.STATE_SPORTSELECT_WAIT:
                    case GameStates.STATE_ATTACKSELECT_WAIT:
                        if (statePhase == 0 && session.isClientPlayerTurn()) {
                            handleCursorInput(keyCode);
                        }
                        break;
                    case GameStates.STATE_TIPQUIZ_WAIT:
                    case GameStates.STATE_FINALQUIZ_WAIT:
                        if (session.isClientPlayerPlaysInQuiz() && statePhase == 0) {
                            handleTipQuizInput(keyCode);
                        }
                        break;
                    case GameStates.STATE_TIPQUIZ_ALLSELECTED:
                    case GameStates.STATE_FINALQUIZ_ALLSELECTED:
                        if (statePhase == 1) {
                            userSelection = true;
                        }
                        break;
                    case GameStates.STATE_ATTACKCONFIRM_WAIT:
                        if (session.isClientPlayerTurn()) {
                            handleListEvent(attackConfirmList, keyCode, pressed);
                        }
                        break;
                    case GameStates.STATE_ATTACK_POSSIBILITYQUIZ_WAIT:
                        if (session.isClientPlayerPlaysInQuiz()) {
                            handleListEvent(possQuizAnswers, keyCode, pressed);
                        }
                        break;
                    case GameSession.STATE_GAMEFINISHED:
                        if (statePhase >= 1) {
                            userSelection = true;
                        }
                        break;
                }
                break;
        }
        // '*' works as the left softkey. Returning to the menu keeps inSession, so the next
        // activation resumes the session.
        if (pressed && (screen.leftSoftkeyPressed(keyCode) || keyCode == Canvas.KEY_STAR)) { // menu or back?
            // The listed states ignore the back key, which keeps quiz answers and the final screen
            // from being interrupted. Any other state switches to menu loading.
            switch (sessionState) {
                case 0:
                case 6:
                case GameStates.STATE_TIPQUIZ_WAIT:
                case GameStates.STATE_ATTACK_POSSIBILITYQUIZ_WAIT:
                case GameStates.STATE_FINALQUIZ_WAIT:
                case GameSession.STATE_GAMEFINISHED:
                    // no back action possible in these states
                    break;
                default:
                    setState(STATE_LOADMENU);
                    break;
            }
        }
    }

    /**
     * Middle of the background area below the quiz field. Subtraction binds before the shift, so
     * header 20, field 100 and background 250 give 20 + 100 + 75 = 195.
     */
    private int getQuizVerticalCenter() {
        return header.getHeight() + quizField.getHeight() + (backgroundHeight - quizField.getHeight() >> 1);
    }

    /**
     * With vCenter, the block is lifted by half its height so yPos is its middle. Each line is
     * anchored at its top.
     */
    private void displayWrappedText(Graphics graphics, String[] text, int xPos, int yPos, int align, boolean vCenter, AJGraphicFont font) {
        // Three 12 px lines centred at 100 start at 100 - 18 = 82.
        int tmpYOffset = yPos;
        if (vCenter) {
            tmpYOffset = yPos - (text.length * ModelControl.font.getHeight() >> 1);
        }
        for (int lCtr = 0; lCtr < text.length; ++lCtr) {
            font.render(graphics, text[lCtr], xPos, tmpYOffset, align | Graphics.TOP);
            tmpYOffset += parent.font.getHeight();
        }
    }

    /**
     * Draws a digit string using the ten-glyph scoreNums strip, centred on the given point. The
     * string must hold digits only. For "42" with 8 px glyphs, it starts at centerX - 8 and takes
     * '4' from x 32.
     */
    public void displayScoreNumbers(Graphics graphics, String targetText, int centerX, int centerY) {
        int textLen = targetText.length();
        int xPos = centerX - (textLen * scoreNumWidth >> 1), yPos = centerY - (scoreNums.getHeight() >> 1);
        for (int chIndex = 0; chIndex < textLen; ++chIndex) {
            graphics.drawRegion(scoreNums, (targetText.charAt(chIndex) - '0') * scoreNumWidth, 0, scoreNumWidth,
                    scoreNums.getHeight(), 0, xPos + chIndex * scoreNumWidth, yPos, Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * Height is minHeight plus the text lines plus 1.25 lines of room; with 12 px lines, 2 lines
     * and minHeight 0 that is 39 px. The box is centred vertically with margins of width/64 on
     * both sides. The text is pushed down by 5/8 of minHeight to leave room above it. Returns the
     * box top so callers can place an icon.
     */
    private int drawMessageBox(Graphics graphics, int minHeight) {
        int messageBoxHeight = minHeight
                + textMessage.length * ModelControl.font.getHeight()
                + (ModelControl.font.getHeight() + (ModelControl.font.getHeight() >> 2)); /* icon under message text */
        int messageBoxY = (screen.height >> 1) - (messageBoxHeight >> 1);
        graphics.setColor(MESSAGE_BOX_BGCOLOR);
        graphics.fillRect(screen.width >> 6, messageBoxY, screen.width - (screen.width >> 5), messageBoxHeight);
        graphics.setColor(MESSAGE_BOX_FGCOLOR);
        graphics.drawRect(screen.width >> 6, messageBoxY, screen.width - (screen.width >> 5), messageBoxHeight);
        displayWrappedText(graphics, textMessage, screen.width >> 1, (screen.height >> 1) + (minHeight >> 1) + (minHeight >> 3),
                Graphics.HCENTER, true, ModelControl.font);
        return messageBoxY;
    }

    private void drawRoundMessage(Graphics graphics) {
        // Reserves one flag height in the box and draws the current player's flag centred near its
        // top.
        int messageBoxY = drawMessageBox(graphics, flags.getHeight());
        drawFlag(graphics, session.currentPlayer.countryId, (screen.width >> 1) - (flagWidth >> 1), messageBoxY
                + (ModelControl.font.getHeight() >> 1));
    }

    /**
     * Places the two flags either side of the delimiter text with a 1 px gap, a quarter of the way
     * down the background.
     */
    private void drawAttackFlags(Graphics graphics) {
        int topFlag = header.getHeight() + (backgroundHeight >> 2) - (flags.getHeight() >> 1);
        int delimiterWidth = parent.font.stringWidth(Language.langTexts[Language.TITLE_ATTACK_DELIMITER]);
        drawFlag(graphics, session.currentPlayer.countryId, (screen.width >> 1) - (delimiterWidth >> 1) - 1 - flagWidth, topFlag);
        drawFlag(graphics, session.currentPlayer.inAttackWith.countryId, (screen.width >> 1) + (delimiterWidth >> 1) + 1, topFlag);
        parent.font.render(graphics, Language.langTexts[Language.TITLE_ATTACK_DELIMITER], screen.width >> 1,
                topFlag + (flags.getHeight() >> 1), Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * Only text taller than the quiz field window in drawQuizField scrolls. It moves 2 px per step and
     * rests 5 ticks at the bottom and 10 at the top before reversing.
     */
    private void scrollQuizField() {
        // Example: 5 lines of 12 px in a 40 px window give a range of 0 to 20. While moving,
        // scrollWait is set to 1, so a 2 px step happens every second tick.
        int quizTextHeight = quizQuestion.length * ModelControl.font.getHeight();
        int scrollLimit = ModelControl.QUIZFIELD_HEIGHT;
        if (scrollLimit < quizTextHeight) {
            if (scrollWait == 0) {
                scrollPosY += 2 * scrollDirection;
                if (scrollPosY >= quizTextHeight - scrollLimit) {
                    scrollDirection = SCROLL_UP;
                    scrollWait = MAX_SCROLL_WAIT_CYCLES >> 1;
                }
                else if (scrollPosY <= 0) {
                    scrollDirection = SCROLL_DOWN;
                    scrollWait = MAX_SCROLL_WAIT_CYCLES;
                }
                else {
                    scrollWait = 1;
                }
            }
            else {
                scrollWait--;
            }
        }
    }

    /**
     * The question is clipped to the field's text window and shifted up by scrollPosY. The clip is
     * then widened again from the origin so later drawing is not cut off.
     */
    private void drawQuizField(Graphics graphics, boolean drawText) {
        graphics.drawImage(quizField, 0, header.getHeight(), Graphics.LEFT | Graphics.TOP);
        if (drawText) {
            int curWidth = graphics.getClipWidth(), curHeight = graphics.getClipHeight();
            graphics.setClip(0, header.getHeight() + ModelControl.QUIZFIELD_TOP, screen.width, ModelControl.QUIZFIELD_HEIGHT);
            displayWrappedText(graphics, quizQuestion, screen.width >> 1, header.getHeight() + ModelControl.QUIZFIELD_TOP - scrollPosY,
                    Graphics.HCENTER, false, ModelControl.font);
            graphics.setClip(0, 0, curWidth, curHeight);
        }
    }

    /**
     * The remaining time shows steadily until timer.currentSecs reaches TIMELEFTBAR_FLASH_FROM,
     * then only during flash values 4..7.
     */
    private void drawHeaderBars(Graphics graphics, boolean showTimerFlash) {
        if (showTimerFlash) {
            graphics.drawImage(headerTimeField, screen.width - headerTimeField.getWidth(), 0, Graphics.TOP | Graphics.LEFT);

            if (timer.currentSecs < TIMELEFTBAR_FLASH_FROM || cursorFlashing > CURSOR_FLASHING_INTERVAL >> 1) {
                displayScoreNumbers(graphics, timer.toString(GameSession.USER_RESPONSE_TIME), screen.width - (headerTimeField.getWidth() >> 1),
                        headerTimeField.getHeight() >> 1);
            }
        }
    }

    /**
     * Each round slot uses one of two frames: frame 1 for rounds up to the current one and frame 0
     * after it, so with currentRound 2 the first two slots use frame 1. The row is right-aligned
     * with a quarter-frame margin.
     */
    public void drawRounds(Graphics graphics) {
        int roundWidth = roundGauge.getWidth() >> 1;
        int xPos = screen.width - (GameSession.MAX_ROUNDS * roundWidth) - (roundWidth >> 2);
        for (int ctr = 0; ctr < GameSession.MAX_ROUNDS; ++ctr) {
            graphics.drawRegion(roundGauge, roundWidth * (ctr > (GameSession.currentRound - 1) ? 0 : 1), 0, roundWidth, roundGauge.getHeight(),
                    0, xPos,
                    screen.height - (footer.getHeight() >> 1) - (footer.getHeight() >> 2) - (roundGauge.getHeight() >> 1),
                    Graphics.TOP | Graphics.LEFT);
            xPos += roundWidth;
        }

    }

    /**
     * Row index ctr is passed as the rank position; only the first list.size items are filled.
     */
    private void initPlayerListItems(PlayerList list, byte type) {
        for (int ctr = 0; ctr < list.size; ++ctr) {
            playerListItems[ctr].set(list.get(ctr), type, ctr);
        }
    }

    private String getCorrectAnswer() {
        // With direction 1 the label comes before the number; any other direction puts it after.
        return (Language.direction == 1 ?
                Language.langTexts[Language.TEXT_TIPQUIZ_CORRECTA]
                + Integer.toString(session.currentQuiz.correctAnswer) :
                Integer.toString(session.currentQuiz.correctAnswer) + Language.langTexts[Language.TEXT_TIPQUIZ_CORRECTA]);
    }

    private void drawTipQuizResult(Graphics graphics, int playerCount) {
        int yGap = ModelControl.font.getHeight() >> 2;
        drawPlayerList(graphics, playerCount, yGap);
        if (cursorFlashing > CURSOR_FLASHING_INTERVAL >> 1) {
            // The answer sits just above the first row.
            ModelControl.font.render(graphics, getCorrectAnswer(), screen.width >> 1, playerListTop -
                    (ModelControl.font.getHeight() >> 3), Graphics.HCENTER | Graphics.BOTTOM);
        }
    }

    private void drawPlayerList(Graphics graphics, int playerCount, int yGap) {
        // The top is centred for the whole list even when fewer rows are drawn yet, so revealing
        // rows never moves earlier ones. A playerCount of -1 or 0 draws no rows.
        playerListTop = header.getHeight() + yGap + (backgroundHeight >> 1) - ((resultField.getHeight() * session.displayPList.size) >> 1);
        int topPos = playerListTop;
        for (int pCtr = 0; pCtr < playerCount; ++pCtr) {
            graphics.drawImage(resultField, (screen.width >> 1) - (resultField.getWidth() >> 1), topPos,
                    Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(resultFieldHover, (screen.width >> 1) - (resultFieldHover.getWidth() >> 1), topPos,
                    Graphics.TOP | Graphics.LEFT);
            playerListItems[pCtr].paint(graphics, topPos);
            topPos += resultField.getHeight() + 3;
        }
    }

    public static void drawFlag(Graphics graphics, int flagIndex, int xPos, int yPos) {
        graphics.drawRegion(flags, flagIndex * flagWidth, 0, flagWidth, flags.getHeight(), 0, xPos, yPos, Graphics.LEFT | Graphics.TOP);
    }

    public static void drawMedal(Graphics graphics, int medalIndex, int xPos, int yPos) {
        graphics.drawRegion(medals, medalIndex * medalWidth, 0, medalWidth, medals.getHeight(), 0, xPos, yPos, Graphics.LEFT | Graphics.TOP);
    }

    private void drawPossibilityQuiz(Graphics graphics, boolean drawBars) {
        if (drawBars) {
            // The timer field disappears in phase 1, after the answer is sent.
            drawHeaderBars(graphics, statePhase != 1);
        }
        int centerY = getQuizVerticalCenter();
        drawQuizField(graphics, true);
        possQuizAnswers.renderAt(graphics, 0, centerY - (possQuizAnswersHeight >> 1));
    }

    /**
     * Digits are drawn right to left, ending at xPos, each 3 frames behind its right neighbour so
     * the animation ripples. With scoreFxAnim 2, the second digit uses frame |2 - 3| = 1.
     */
    private void drawScoreFx(Graphics graphics, Player scorer, int xPos, int yPos) {
        int digitWidth = 3;
        int digitCount = Integer.toString(scorer.score).length();
        for (int digitCtr = 0; digitCtr < digitCount; ++digitCtr) {
            graphics.drawRegion(scoreFx, (Math.abs(scoreFxAnim - digitCtr * digitWidth) % SCOREFX_FRAMES) * scoreFxWidth, 0, scoreFxWidth,
                    scoreFx.getHeight(), 0, xPos - (digitCtr + 1) * scoreFxWidth, yPos - (scoreFx.getHeight() >> 1), Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * Boxes are drawn left to right in statusPlayerOrder. Scores flagged as changed animate while
     * scoreFxAnim is above -1.
     */
    private void drawPlayerStatus(Graphics graphics) {
        int vertMidPoint;
        int currentX = 0, bgWidth = footerPlayerBox.getWidth(), playerCount = statusPlayerOrder.length;
        int footerHeight = footerPlayerBox.getHeight();
        for (int playerCtr = 0; playerCtr < playerCount; ++playerCtr) {
            Player playerToShow = statusPlayerOrder[playerCtr];
            graphics.drawImage(footerPlayerBox, currentX, screen.height - footerHeight, 0);
            vertMidPoint = screen.height - (footerPlayerBox.getHeight() >> 1);
            drawFlag(graphics, playerToShow.countryId, currentX + (bgWidth >> 4), vertMidPoint - (flags.getHeight() >> 1));
            if (scoreFxAnim > -1 && playerToShow.scoreChanged) {
                drawScoreFx(graphics, playerToShow, currentX + bgWidth - 4, vertMidPoint);
            }
            else {
                ModelControl.font.render(graphics, Integer.toString(playerToShow.score), currentX + bgWidth - 4, vertMidPoint, Graphics.RIGHT | Graphics.VCENTER);
            }

            currentX += bgWidth;
        }
    }

    /**
     * Reads the selectable list's size and data directly, and paints each sport offset by the map
     * scroll.
     */
    private void drawSelectableSports(Graphics graphics, byte selectionState) {
        for (int ctr = 0; ctr < session.currentPlayer.selectable.size; ++ctr) {
            Sport sport = session.currentPlayer.selectable.data[ctr];
            sport.paintState(graphics, gameMapPosX + gameMapBorderWidth, gameMapPosY);
            if (selectionState == SELECTABLE_ATTACK) {
                drawFlag(graphics, sport.selectedBy.countryId, sport.posX - (flagWidth >> 1), gameMapPosY + sport.posY + (gameMapCell.getHeight() >> 1) + 2);
            }
        }
        if (selectionState == SELECTABLE_SPORTSELECT) {
            for (int ctr = 0; ctr < GameSession.GAME_PLAYERS; ++ctr) {
                Player currentPlayer = session.players[ctr];
                if (currentPlayer.favSport != null) {
                    currentPlayer.favSport.paintState(graphics, gameMapPosX + gameMapBorderWidth, gameMapPosY);
                }
            }
        }
    }

    private void drawMap(Graphics graphics) {
        int sportCount = session.map.length;
        for (int ctr = 0; ctr < sportCount; ++ctr) {
            Sport sport = session.map[ctr];
            /* only unclaimed sports, favorite sports and the current selection are drawn */
            if (sport.selectedBy != null && !sport.favSport && sport != selectedSport) {
                continue;
            }

            sport.paintState(graphics, gameMapPosX + gameMapBorderWidth, gameMapPosY);
        }
    }

    private void showAttackSportConqueredFx(Graphics graphics, Sport sport) {
        // The attacker's name appears over the sport during flash values 3..7.
        if (cursorFlashing >= 3) {
            parent.font.render(graphics, session.currentPlayer.name, gameMapPosX + gameMapBorderWidth + sport.posX, gameMapPosY + sport.posY,
                    Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    private void displayLoadingText(Graphics graphics, String text) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, screen.width, screen.height);
        ModelControl.titleFont.render(graphics, text, screen.width >> 1, screen.height >> 1, Graphics.HCENTER);
    }

    /**
     * Quiz and confirm states reserve room for the timer field. A title too long for the bar
     * scrolls 1 px every 2 frames up to its overflow, holds, then restarts. A 300 px title in 236
     * px overflows 64, stops at frame 128 and restarts after the offset passes 192.
     */
    private void displayBarTitle(Graphics graphics) {
        int maxTextWidth = screen.width - 4;
        switch (sessionState) {
            case GameStates.STATE_TIPQUIZ_REQUEST:
            case GameStates.STATE_TIPQUIZ_WAIT:
            case GameStates.STATE_TIPQUIZ_ALLSELECTED:
            case GameStates.STATE_ATTACKCONFIRM_REQUEST:
            case GameStates.STATE_ATTACKCONFIRM_WAIT:
            case GameStates.STATE_ATTACKCONFIRM_SELECTED:
            case GameStates.STATE_ATTACK_POSSIBILITYQUIZ_REQUEST:
            case GameStates.STATE_ATTACK_POSSIBILITYQUIZ_WAIT:
            case GameStates.STATE_ATTACK_POSSIBILITYQUIZ_ALLSELECTED:
            case GameStates.STATE_FINALQUIZ_REQUEST:
            case GameStates.STATE_FINALQUIZ_WAIT:
            case GameStates.STATE_FINALQUIZ_ALLSELECTED:
                maxTextWidth -= headerTimeField.getWidth();
                break;
        }
        if (barTitleLen > maxTextWidth) {
            // scroll titles too long for the bar
            int scrollX = Math.min(barTitleLen - maxTextWidth, barTitleScrollOffset >> 1);
            ModelControl.font.render(graphics, barTitle, 3 - scrollX, header.getHeight() >> 1, Graphics.LEFT | Graphics.VCENTER);
            if (barTitleScrollOffset++ > (barTitleLen - maxTextWidth) * 3) {
                barTitleScrollOffset = 0;
            }
        }
        else {
            // LEFT draws at x = 3, and HCENTER draws at the screen centre.
            ModelControl.font.render(graphics, barTitle, barTitleAlign == Graphics.LEFT ? 3 : screen.width >> 1, header.getHeight() >> 1,
                    barTitleAlign | Graphics.VCENTER);
        }
    }

    /**
     * Draw order matters: map, then header over it, title, state content, message box, footer and
     * status. The message box therefore covers quiz content and the footer covers everything below
     * it.
     */
    protected void render(Graphics graphics) {
        switch (state) {
            case STATE_LOADING:
            case STATE_LOADMENU:
                displayLoadingText(graphics, Language.langTexts[Language.TEXT_LOADING]);
                if (state == STATE_LOADING && loadingPhase > 0 && loadingPhase < 3) {
                    // Shows the category count as quizLoadingState / 4 of 10 only during the two
                    // category-loading phases.
                    parent.showLoadingBar(graphics, quizLoadingState / 4, 10);
                }
                break;
            case STATE_SESSION:
                if (showMap) {
                    drawMap(graphics);
                }
                graphics.drawImage(header, 0, 0, Graphics.TOP | Graphics.LEFT);
                if (barTitle != null) {
                    displayBarTitle(graphics);
                }
                switch (sessionState) {
                    case 0:
                        displayLoadingText(graphics, Language.langTexts[Language.TEXT_LOADING]);
                        break;
                    case GameStates.STATE_FAVSELECT_REQUEST:
                    case GameStates.STATE_SPORTSELECT_REQUEST:
                        drawRoundMessage(graphics);
                        break;
                    case GameStates.STATE_FAVSELECT_WAIT:
                    case GameStates.STATE_SPORTSELECT_WAIT:
                    case GameStates.STATE_ATTACKSELECT_WAIT:
                        boolean clientTurn = session.isClientPlayerTurn();
                        drawSelectableSports(graphics,
                                (sessionState == GameStates.STATE_ATTACKSELECT_WAIT ? SELECTABLE_ATTACK : SELECTABLE_SPORTSELECT));
                        // The selection frame is shown only while the client may move it; it is
                        // hidden during map scrolling in phase 1.
                        if (clientTurn && statePhase == 0) {
                            selectedSport.paintSelection(graphics, gameMapPosX + gameMapBorderWidth, gameMapPosY);
                        }
                        // Attack selection shows its prompt as plain text in the upper part of the
                        // play area instead of a message box.
                        if (sessionState == GameStates.STATE_ATTACKSELECT_WAIT) {
                            displayWrappedText(graphics, textMessage, screen.width >> 1, header.getHeight() + (screen.height - header.getHeight() -
                                    footer.getHeight() >> 2), Graphics.HCENTER, true, ModelControl.font);
                        }
                        else {
                            if (!clientTurn) {
                                drawRoundMessage(graphics);
                            }
                        }
                        break;
                    case GameStates.STATE_ATTACKSELECT_SELECTED:
                    case GameStates.STATE_FAVSELECT_SELECTED:
                    case GameStates.STATE_SPORTSELECT_SELECTED:
                        if (sessionState == GameStates.STATE_ATTACKSELECT_SELECTED) {
                            drawSelectableSports(graphics, SELECTABLE_ATTACK);
                            drawAttackFlags(graphics);
                        }
                        switch (statePhase) {
                            case 1:
                                if (cursorFlashing % 3 == 0) {
                                    selectedSport.paintSelection(graphics, gameMapPosX + gameMapBorderWidth, gameMapPosY);
                                }
                                break;
                            case 2:
                                if (sessionState == GameStates.STATE_ATTACKSELECT_SELECTED) {
                                    selectedSport.paintState(graphics, gameMapPosX + gameMapBorderWidth, gameMapPosY);
                                }
                                break;
                        }
                        break;
                    case GameStates.STATE_TIPQUIZ_REQUEST:
                    case GameStates.STATE_TIPQUIZ_WAIT:
                    case GameStates.STATE_FINALQUIZ_WAIT:
                        drawQuizField(graphics, true);
                        // For a participating client: the entry field sits above the quiz centre
                        // and the send button below it, with the typed digits inside the field.
                        if (session.isClientPlayerPlaysInQuiz()) {
                            int quizFieldMidY = getQuizVerticalCenter();
                            graphics.drawImage(resultField, (screen.width >> 1) - (resultField.getWidth() >> 1), quizFieldMidY -
                                    resultField.getHeight(), Graphics.TOP | Graphics.LEFT);
                            graphics.drawRegion(ModelControl.menuButton, 0, sendButtonFlash, ModelControl.menuButton.getWidth(), ModelControl.menuButton.getHeight() >> 1, 0,
                                    (screen.width >> 1) - (ModelControl.menuButton.getWidth() >> 1), quizFieldMidY + 2, Graphics.TOP | Graphics.LEFT);
                            ModelControl.font.render(graphics, sendButtonText, screen.width >> 1,
                                    quizFieldMidY + 2 + (ModelControl.menuButton.getHeight() >> 2),
                                    Graphics.HCENTER | Graphics.VCENTER);
                            displayScoreNumbers(graphics, tipQuizInput.toString(), screen.width >> 1, quizFieldMidY - (resultField.getHeight() >> 1));
                            switch (statePhase) {
                                case 0:
                                    // text cursor behind the entered digits
                                    if (cursorFlashing <= CURSOR_FLASHING_INTERVAL >> 1) {
                                        graphics.setColor(0x00FFFFFF);
                                        // The cursor sits after the centred digits, with a
                                        // quarter-glyph gap once there are any.
                                        graphics.fillRect((screen.width >> 1) + (tipQuizInput.length() * scoreNumWidth >> 1) +
                                                (tipQuizInput.length() > 0 ? scoreNumWidth >> 2 : 0), quizFieldMidY -
                                                (resultField.getHeight() >> 1) - (scoreNums.getHeight() >> 1),
                                                scoreNums.getHeight() >> 2, scoreNums.getHeight());
                                    }
                                    drawHeaderBars(graphics, true);
                                    break;
                                case 1:
                                    drawHeaderBars(graphics, false);
                                    break;
                            }
                        }
                        else {
                            drawHeaderBars(graphics, false);
                        }
                        break;
                    case GameStates.STATE_TIPQUIZ_ALLSELECTED:
                    case GameStates.STATE_TIPQUIZ_SCORE:
                    case GameStates.STATE_FINALQUIZ_ALLSELECTED:
                    case GameStates.STATE_FINALQUIZ_SCORE:
                        // The SCORE states keep the row count reached during the reveal, so the
                        // full list stays up during the score animation.
                        drawTipQuizResult(graphics, displayPlayerID);
                        break;
                    case GameStates.STATE_ATTACKCONFIRM_WAIT:
                        if (session.isClientPlayerTurn()) {
                            drawQuizField(graphics, true);
                            attackConfirmList.renderAt(graphics, 0, getQuizVerticalCenter() - (attackConfirmHeight >> 1));
                        }
                        break;
                    case GameStates.STATE_ATTACKCONFIRM_SELECTED:
                        if (!session.isPlayerAttackConfirmed()) {
                            if (!session.isClientPlayerTurn()) {
                                drawRoundMessage(graphics);
                                break;
                            }
                            drawQuizField(graphics, true);
                            attackConfirmList.renderAt(graphics, 0, getQuizVerticalCenter() - (attackConfirmHeight >> 1));
                        }
                        break;
                    case GameStates.STATE_ATTACK_POSSIBILITYQUIZ_REQUEST:
                    case GameStates.STATE_ATTACK_POSSIBILITYQUIZ_WAIT:
                        drawPossibilityQuiz(graphics, true);
                        break;
                    case GameStates.STATE_ATTACK_POSSIBILITYQUIZ_ALLSELECTED:
                        if (statePhase == 0) {
                            drawPossibilityQuiz(graphics, false);
                        }
                        break;
                    case GameSession.STATE_GAMEFINISHED:
                        switch (statePhase) {
                            case 0:
                            case 1:
                                drawPlayerList(graphics, displayPlayerID, 0);
                                break;
                        }
                        break;
                }
                if (messageBoxVisible && textMessage != null) {
                    drawMessageBox(graphics, 0);
                }
                if (sessionState != 0) {
                    graphics.drawImage(footer, 0, screen.height, Graphics.LEFT | Graphics.BOTTOM);
                    if (session.clientPlayer != null) {
                        parent.font.render(graphics, session.clientPlayer.name, screen.width / 6, screen.height - (footer.getHeight() >> 1) - 2,
                                Graphics.HCENTER | Graphics.BOTTOM);
                    }
                    drawPlayerStatus(graphics);
                    // The round gauge appears from sport selection until the final quiz.
                    if (sessionState > GameStates.STATE_FAVSELECT_SELECTED && sessionState < GameStates.STATE_FINALQUIZ_REQUEST) {
                        drawRounds(graphics);
                    }
                }
                break;
        }
    }

    /**
     * Synchronized with tickSessionState so a state switch and a tick never interleave.
     */
    public void sessionStateUpdated(int newSessionState) {
        synchronized (this) {
            setSessionState(newSessionState);
        }
    }

    /**
     * Negative answers, such as the -2 sent on timeout, add the player to no answer; otherwise the
     * player is listed under the chosen answer's item.
     */
    public void possibilityQuizAnswered(Player player) {
        if (player.quizAnswer >= 0) {
            ((PQListItem) possQuizAnswers.getItem(player.quizAnswer)).addPlayer(player);
        }
    }

    /**
     * Going inactive pauses the game; becoming active clears any pause, including one set with
     * '#'.
     */
    protected void appActive(boolean active) {
        gamePaused = !active;
    }

    /**
     * Restarts loading. With inSession still true, loading jumps straight to phase 3 and returns
     * to the running session.
     */
    protected void activate() {
        loadingPhase = 0;
        setState(STATE_LOADING);

    }

}
