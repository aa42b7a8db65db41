/**
 * Each REQUEST, WAIT and SELECTED group must stay consecutive, since GameSession derives the next
 * state with + 1. No value may equal the GameSession states 0, 1 or 100.
 */
public interface GameStates {

    //------ enums -----

    //human and AI player requester state in game init mode (for favourite sports)
    int STATE_FAVSELECT_REQUEST = 10;
    /**
     * setState arms the client callback with this value + 1.
     */
    int STATE_FAVSELECT_WAIT = STATE_FAVSELECT_REQUEST + 1;
    int STATE_FAVSELECT_SELECTED = STATE_FAVSELECT_REQUEST + 2; //select ok event

    //-------------------

    //state of sports for quest -> the Player object

    int STATE_SPORTSELECT_REQUEST = 14;
    int STATE_SPORTSELECT_WAIT = STATE_SPORTSELECT_REQUEST + 1;
    int STATE_SPORTSELECT_SELECTED = STATE_SPORTSELECT_REQUEST + 2;


    //-------------

    //get the quiz(es) apartened to selected sport requester state (the attacker, opponents and viewers)
    int STATE_TIPQUIZ_REQUEST = 17;
    int STATE_TIPQUIZ_WAIT = STATE_TIPQUIZ_REQUEST + 1;
    int STATE_TIPQUIZ_ALLSELECTED = STATE_TIPQUIZ_REQUEST + 2; //select ok event
    int STATE_TIPQUIZ_SCORE = STATE_TIPQUIZ_REQUEST + 3;

    //-------------------

    //next player with activity
    int STATE_NEXTPLAYER = 21;

    //------- FIRST ATTACK STATES -----

    int ATTACKSTATES_FROM = 20;

    //-------------------

    //check for attack confirm requester state (player with the fewest points)
    int STATE_ATTACKCONFIRM_REQUEST = ATTACKSTATES_FROM + 3;
    /**
     * The attack states 23 to 32 are ATTACKSTATES_FROM offsets. Offsets 0 to 2 stay unused,
     * because 20 and 21 already belong to STATE_TIPQUIZ_SCORE and STATE_NEXTPLAYER.
     */
    int STATE_ATTACKCONFIRM_WAIT = ATTACKSTATES_FROM + 4;
    int STATE_ATTACKCONFIRM_SELECTED = ATTACKSTATES_FROM + 5;

    //attacker selects a favourite sport of another player, ordered by screen position
    int STATE_ATTACKSELECT_REQUEST = ATTACKSTATES_FROM + 6;
    int STATE_ATTACKSELECT_WAIT = ATTACKSTATES_FROM + 7;
    int STATE_ATTACKSELECT_SELECTED = ATTACKSTATES_FROM + 8;

    //get the attacked player quiz according to selected sport
    int STATE_ATTACK_POSSIBILITYQUIZ_REQUEST = ATTACKSTATES_FROM + 9;
    int STATE_ATTACK_POSSIBILITYQUIZ_WAIT = ATTACKSTATES_FROM + 10;
    int STATE_ATTACK_POSSIBILITYQUIZ_ALLSELECTED = ATTACKSTATES_FROM + 11; //select ok event
    int STATE_ATTACK_POSSIBILITYQUIZ_SCORE = ATTACKSTATES_FROM + 12;


    //-------------------

    //final question states
    int STATE_FINALQUIZ_REQUEST = 33;

    /**
     * Must stay STATE_FINALQUIZ_REQUEST + 1 so setState arms 35 as the callback target.
     */
    int STATE_FINALQUIZ_WAIT = 34;
    int STATE_FINALQUIZ_ALLSELECTED = 35;

    int STATE_FINALQUIZ_SCORE = 36;
}
