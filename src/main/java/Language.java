import java.io.DataInputStream;
import java.io.IOException;

/**
 * The java extracted (translated) langauge file
 */
public final class Language {

    //first byte of the language file
    public static int direction = 0;

    //counter of texts
    public static int cnt = 0;


    /* Language text indentifiers */

    //booting state
    public static final int TEXT_LOADING = cnt;

    /**
     * Ids are assigned in declaration order and index the texts in texts.dat in file order.
     * Inserting or moving an id shifts every later one.
     */
    public static final int TEXT_PRESSANYKEY = ++cnt;

    public static final int TEXT_DEMOMODE = ++cnt;

    // ---- Menu items-----------------
    public static final int TEXT_MENUTITLE = ++cnt;

    // ------ menu items -----------

    public static final int TITLE_INFO = ++cnt;
    public static final int TITLE_HELP = ++cnt;
    public static final int TITLE_OPTIONS = ++cnt;
    public static final int TITLE_CONTINUE = ++cnt;
    public static final int TITLE_SELECTCOUNTRY = ++cnt;

    // menu commands
    public static final int TEXT_CMD_SELECT = ++cnt;
    public static final int TEXT_CMD_BACK = ++cnt;
    public static final int TEXT_CMD_OK = ++cnt;
    public static final int TEXT_CMD_YES = ++cnt;
    public static final int TEXT_CMD_NO = ++cnt;
    public static final int TEXT_CMD_UPDATE = ++cnt;


    /* --- MENU ITEMS --- */

    //continue menu
    public static final int CONTMENU_CONTINUE = ++cnt;
    public static final int CONTMENU_NEWGAME = ++cnt;

    //options menu item name strings
    public static final int OPTMENU_PLAYERNAME = ++cnt;
    public static final int OPTMENU_GAMELEVEL = ++cnt;

    //start game menu item name strings
    public static final int OPTMENU_INFO = ++cnt;

    //country menu items
    public static final int OPTMENU_COUNTRY = ++cnt;

    // default values
    public static final int DEFAULT_PLAYERNAME = ++cnt;

    // titles for the options menu
    public static final int TITLE_PLAYERNAME = ++cnt;

    // gamelevels - textid's have to be continous!
    public static final int GAMELEVEL_EASY = ++cnt;
    // game levels -- NORMAL -> GAMELEVEL_EASY + 1,  HARD -> GAMELEVEL_EASY + 2
    static {
        // Reserves the NORMAL and HARD slots: EASY at e, NORMAL at e + 1, HARD at e + 2, next id e
        // + 3.
        cnt += 2;
    }

    //tipquiz
    public static final int TIPQUIZ_NOANSWER = ++cnt;
    public static final int BUTTONTS_TIPSEND = ++cnt;
    public static final int BUTTONTS_TIPSENT = ++cnt;

    //--------- Various --------------------
    public static final int TITLE_WAIT = ++cnt;

    //titles:

    //select position
    public static final int TITLE_SPORTSELECT = ++cnt;
    public static final int TITLE_SPORTSELECT_ROBOT = ++cnt;

    //sportquestion
    public static final int TITLE_TIPQUIZ = ++cnt;
    public static final int TITLE_QUIZRESULT = ++cnt;

    //attack
    public static final int TITLE_ATTACK = ++cnt;
    public static final int TITLE_ATTACK_ROBOT = ++cnt;
    public static final int TITLE_ATTACK_DELIMITER = ++cnt;
    public static final int TITLE_ATTACKCONFIRM = ++cnt;
    public static final int TITLE_FINALRESULT = ++cnt;

    //finalquiz
    public static final int TITLE_FINALQUIZ = ++cnt;

    //display strings
    public static final int TEXT_ATTACK_SUCCESS_USER = ++cnt;
    public static final int TEXT_ATTACK_SUCCESS_ROBOT = ++cnt;
    public static final int TEXT_ATTACK_SUCCESS_ROBOT_USER = ++cnt;
    public static final int TEXT_ATTACK_DRAWN_LOOSE = ++cnt;
    public static final int TEXT_TIPQUIZ_CORRECTA = ++cnt;
    public static final int TEXT_QUIZ_SEC = ++cnt;
    public static final int TEXT_FINISH_WIN = ++cnt;
    public static final int TEXT_FINISH_LOOSE = ++cnt;

    //<user> WOM! I've lost/WON
    public static final int TEXT_FINALPL_WON = ++cnt;
    public static final int TEXT_FINALPL_LOOSE = ++cnt;

    public static final int TEXT_TIPQUIZ_NOTIP = ++cnt;

    //messages:
    public static final int TEXT_MSGROUND = ++cnt;
    public static final int TEXT_MSGQUESTION = ++cnt;
    public static final int TEXT_MSGPLAYER_FAV = ++cnt;
    public static final int TEXT_MSGROBOT_FAV = ++cnt;
    public static final int TEXT_MSGPLAYER_ATTACK = ++cnt;
    public static final int TEXT_MSGCONFIRM_ATTACK = ++cnt;
    public static final int TEXT_MSGATTACK_SKIP = ++cnt;
    public static final int TEXT_FINALMSG = ++cnt;


    //beware of continous datas

    public static final int TEXT_FIRSTSPORT = ++cnt;


    //sports info strings

    public static final int SPORTITEMS = 22;

    static {
        // The first sport already took one slot; with TEXT_FIRSTSPORT at s, sports use s to s + 21
        // and TEXT_HELP is s + 22.
        cnt += SPORTITEMS - 1;
    }

    public static final int TEXT_HELP = ++cnt;
    public static final int TEXT_ABOUT = ++cnt;

    // items -------------
    //first item of the menu, followed by the other MENU_ITEMS entries
    public static final int TEXT_MENU_FIRSTITEM = ++cnt;
    public static final int MENU_ITEMS = 4;

    static {
        // Adds MENU_ITEMS rather than MENU_ITEMS - 1 because no id follows. With the first item at
        // k, items use k to k + 3 and cnt becomes k + 4, the total text count.
        cnt += MENU_ITEMS;
    }

    //finish language texts

    // data
    public static String[] langTexts;

    /**
     * Load language datas from file (language file)
     */
    static {
        // Runs after all ids above, so cnt holds the full count. BChallenge.instance must be set
        // before this class is first used.
        try {
            // try to read language data file
            DataInputStream in = new DataInputStream(BChallenge.instance.getClass().getResourceAsStream(
                    "/texts.dat"));

            // The first byte is the text direction; the UTF strings follow.
            direction = in.readByte();

            // read the texts
            langTexts = new String[cnt];
            // Reads exactly cnt strings, so the file must hold one entry per id in the same order.
            for (int i = 0; i < cnt; i++)
                langTexts[i] = in.readUTF();
            in.close();
        } catch (IOException ioe) {
            // The class still loads; langTexts stays null, or holds nulls after the failing entry.
            System.out.println("Error loading texts.dat: " + ioe);
        }
    }

    //Replace instances of a string in a string with a string :)
    public static String replace(String str, String match, String replacement) {
        StringBuffer ret = new StringBuffer();
        int i = -1;
        int idx = 0;
        int len = match.length();
        // Matches are found left to right without overlap, e.g. replace("aaa", "aa", "b") gives
        // "ba".
        while ((i = str.indexOf(match, idx)) != -1) {
            ret.append(str.substring(idx, i)).append(replacement);
            idx = i + len;
        }
        // Appends the tail after the last match, or the whole string when there is none.
        ret.append(str.substring(idx, str.length()));
        return ret.toString();
    }

    private Language() {
    }
}
