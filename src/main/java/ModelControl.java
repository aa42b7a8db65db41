/*
 * Acts as the single controller of the MIDlet: getInstance builds one instance whose constructor
 * creates the commands and the name-entry TextBox, then init(step) is called once per loading step
 * from 0 to 5 and firstStart builds the menus. The first init call creates the fonts, the two
 * image packs, the shared AJScreen and the splash. Later steps read images from FILE_IMGS and
 * FILE_UI in sequence, so the steps must run in ascending order. Step 5 must have run before
 * firstStart, because setup uses menuButton and countries. After that, the two commandAction
 * methods move the user between the main menu, options, country list, info text, continue menu,
 * name input and the game screen.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

public class ModelControl implements AJCommandListener,
		CommandListener
{
	private static final String VERSION = "1.3";
	/**
	 * Reset to null in exit, so a later getInstance call builds a fresh controller.
	 */
	private static ModelControl instance = null;

	// Parent BChallenge instance
	private BChallenge parent;

	/** Main display screen */
	static AJScreen   screen;

	private AJSplash splash;
	
	public static final String	MENUBG_FILE = "/mbg.png";
	public static final String	MENUHDR_FILE = "/hdr.png";
	public static final String	MENUFTR_FILE = "/ftr.png";
	
	public static Image menuButton;
	
	private static final String   FILE_FONT = "/font";
	public static AJGraphicFont font;
	public static AJGraphicFont titleFont;

	public static GameScreen mscreen;
	public static AJList  mainMenu;
	public static AJList  options;
	public static AJList  continueMenu;
	public static AJList  countryList;
	public static AJText  infoText;

	public static Command SELECT;
	public static Command OKCMD;
	public static Command OKCMD_INPUT;
	public static Command BACK;
	public static Command YES;
	public static Command NO;
	public static Command UPDATE;

	boolean firstTimeGamePlay = true;

	// Colors
	private static final int BACKGROUND_COLOR = 0x121825;
	private static final int BORDER_COLOR = 0x20628C;
	private static final int BORDERLINE_COLOR = 0x456486;

	public static final int LOADINGBAR_LIGHTCOLOR = 0x20628C;
	public static final int LOADINGBAR_DARKCOLOR =	0x0D2B4B;

	static int                 GAMEMAP_WIDTH = 0;
	static int                 GAMEMAP_HEIGHT = 0;
	static final int           SCREEN_WIDTH = 240;
	static final int           SCREEN_HEIGHT = 320;
	static final int           SOFTKEY_HCENTER_POS = 47;
	static final int           MENUITEM_SPACING = 10;
	static final int           MAX_VISIBLE_MENUITEMS = 5;
	static final int			INFOIMAGE_BORDER = 15;
	static final int           SPLASH_BOTTOM_OFFSET = 5;

	// Screen scrolling speed
	static final int SCROLL_SPEED = 2;
	static final int ATTACK_SEQUENCE_SLICEWIDTH = 10;
	public static final int	MAX_LOADING_STATES = 5;

	static final int QUIZFIELD_TOP = 10;
	static final int QUIZFIELD_HEIGHT = 53;

	static final int PQUIZANSWERS_ITEMSPACING = 4;

	public static String[] countries = null;

	/** Current player name */
	public static String playerName = null;

	/** id of the selected flag */
	public static int selectedCountry = 0;

	/**
	 * Built during class initialization, so Language texts and direction must already be usable
	 * when ModelControl is first touched; the input is capped at 10 characters with no input
	 * constraints.
	 */
	static TextBox userNameInput = new TextBox(
				reverseText(Language.langTexts[Language.TITLE_PLAYERNAME]), "", 10, 0);

	public static AJPackInputStream	FILE_IMGS;
	private static AJPackInputStream	FILE_UI;
	
	/**
	 * The parent argument is only used on the first call; later calls return the existing instance
	 * and ignore it.
	 */
	public static ModelControl getInstance(BChallenge parent)
	{
		if (instance == null)
			instance = new ModelControl(parent);

		return instance;
	}

	/**
	 * Initialize common used resources. Executed once when the single
	 * instance is created.
	 * 
	 * @param parent
	 */
	private ModelControl(BChallenge parent)
	{
		this.parent = parent;

		// The default name is assigned before Resources.loadRMS runs, so anything that call stores
		// in playerName takes precedence.
		playerName = Language.langTexts[Language.DEFAULT_PLAYERNAME];
		Resources.loadRMS();

		SELECT = new Command(Language.langTexts[Language.TEXT_CMD_SELECT], Command.OK, 1);
		OKCMD = new Command(Language.langTexts[Language.TEXT_CMD_OK], Command.OK, 1);
		// Only this label goes through reverseText, matching the native TextBox title, while the
		// other commands use the language text unchanged.
		OKCMD_INPUT = new Command(reverseText(Language.langTexts[Language.TEXT_CMD_OK]), Command.OK, 1);
		BACK = new Command(Language.langTexts[Language.TEXT_CMD_BACK], Command.BACK, 1);
		YES = new Command(Language.langTexts[Language.TEXT_CMD_YES], Command.OK, 1);
		NO = new Command(Language.langTexts[Language.TEXT_CMD_NO], Command.BACK, 1);
		UPDATE = new Command(Language.langTexts[Language.TEXT_CMD_UPDATE], Command.OK, 1);

		userNameInput.addCommand(OKCMD_INPUT);
		userNameInput.setCommandListener(this);
		// Falls back to the default name in case playerName is null after loading RMS.
		userNameInput.setString((playerName == null) ? Language.langTexts[Language.DEFAULT_PLAYERNAME] : playerName);
	}

	/**
	 * Reverses string when the language is written right to left
	 * 
	 * @param s
	 *            Original string
	 * @return Reversed string
	 */
	private static String reverseText(String s)
	{
		// Inserting each character at position 0 reverses the string, e.g. "abc" becomes "a", then
		// "ba", then "cba"; for left-to-right languages the input is returned unchanged.
		StringBuffer buf = new StringBuffer();

		if (Language.direction < 0)
		{
			for (int i = 0; i < s.length(); i++)
				buf.insert(0, s.charAt(i));

			return buf.toString();
		} else
			return s;
	}

	
	/**
	 * Initialize resources.
	 * 
	 * @param step loading step
	 * @throws IOException
	 */
	public void init(int step) throws IOException
	{
		// splash is null only before the first init call, so the shared resources and the splash
		// screen are created once, whatever step is passed first.
		if (splash == null)
		{
			// setup the global resources
			font = AJGraphicFont.loadFontFromPack(FILE_FONT, "small");
			titleFont = AJGraphicFont.loadFontFromPack(FILE_FONT, "title");
			
			// Both packs stay open across steps, and each getNextImage call takes the next image
			// in pack order, so the reads in cases 1 to 5 must keep this sequence.
			FILE_IMGS = new AJPackInputStream(getClass().getResourceAsStream("/imgs"));
			FILE_UI = new AJPackInputStream(getClass().getResourceAsStream("/ui"));
			

			// create the main screen object
			screen = AJScreen.getScreen(SCREEN_WIDTH, SCREEN_HEIGHT, titleFont, parent);
			screen.setFullScreen(true);

			// create the splash screen
			splash = new AJSplash(this);
			splash.loadingFont = font;
			splash.loadingText = null;			
			screen.setCurrent(splash);
		}

		// Any step other than 0 to 5 loads nothing beyond the first-call setup.
		switch (step)
		{
		case 0:
			//
			// load splash screen
			//
			screen.clearBackImage();
			splash.setImage(AJScreen.loadImage("/sp.png"));
			screen.setLogoBackground(true, 0);
			
			break;

		case 1:
		    // The sport icons come from a separate pack that is read whole and closed at once.
		    AJPackInputStream imgStream = new AJPackInputStream(getClass().getResourceAsStream("/sportmap"));
			
			//
			// load the game icons and graphics
			//
			GameScreen.gameSportIcons	= imgStream.getAllImages();
			imgStream.close();
			
			// First image taken from FILE_IMGS; case 2 continues from the next one.
			screen.verticalArrows = FILE_IMGS.getNextImage();
			break;

		case 2:
			GameScreen.gameMapCell = FILE_IMGS.getNextImage();
			GameScreen.gameMapCellSel = FILE_IMGS.getNextImage();
			GameScreen.footerPlayerBox = FILE_IMGS.getNextImage();
			GameScreen.quizField = FILE_IMGS.getNextImage();
			GameScreen.headerTimeField = FILE_IMGS.getNextImage();

			break;

		case 3:
			GameScreen.scoreFx = FILE_UI.getNextImage();
			GameScreen.resultField = FILE_UI.getNextImage();
			GameScreen.resultFieldHover = FILE_UI.getNextImage();
			GameScreen.resultFieldClock = FILE_UI.getNextImage();
			GameScreen.roundGauge = FILE_UI.getNextImage();

			break;

		case 4:
			GameScreen.quizButton = FILE_UI.getNextImage();
			GameScreen.scoreNums = FILE_UI.getNextImage();
			GameScreen.gameMenu = FILE_UI.getNextImage();
			break;
			
		case 5:
			GameScreen.flags = AJScreen.loadImage("/flag.png");
			GameScreen.medals = FILE_UI.getNextImage();
			menuButton = FILE_UI.getNextImage();
			// Case 5 makes the last reads from FILE_UI, so the pack is closed here.
			FILE_UI.close();
			
			// Fills countries, which setup and the options list index into.
			loadCountries();
			
			System.gc();
			break;
		}
	}

	/**
	 * Set up the screen layout, the menus and the game screen.
	 */
	private void setup()
	{
		// Needs init step 5 to have run, since it uses menuButton and countries.
		screen.setFullScreen(false);
		screen.clearBackImage();
		screen.setLogoBackground(false, 0);
		screen.softkeyHOffsetCenter = SOFTKEY_HCENTER_POS;

		// Softkeys are centred vertically in the bottom bar, and the title is centred in the top
		// area at half the screen width.
		screen.softkeyVOffset = screen.bottomHeight >> 1;
		screen.titleHAlign = Graphics.HCENTER;
		screen.titleVAlign = Graphics.VCENTER;
		screen.titleHPosition =  screen.width >> 1;
		screen.titleVPosition =  screen.top >> 1;
		
		screen.backgroundFill = BACKGROUND_COLOR;
		screen.borderColor = BORDER_COLOR;
		screen.borderLineColor = BORDERLINE_COLOR;

		// Main menu
		mainMenu = new AJList();
		mainMenu.itemFont = font;
		mainMenu.itemSpacing = MENUITEM_SPACING;
		mainMenu.itemAlign = Graphics.HCENTER;
		
		// Four consecutive language texts; their positions 0 to 3 are the Play, Options, Help and
		// Exit cases in commandAction.
		for (int i = 0; i < 4; i++)
		{
			mainMenu.add(Language.langTexts[Language.TEXT_MENU_FIRSTITEM + i], menuButton, 2);
		}
		mainMenu.setMenuMode(true, MAX_VISIBLE_MENUITEMS);
		
		mainMenu.title = Language.langTexts[Language.TEXT_MENUTITLE];
		
		mainMenu.addCommand(SELECT);
		mainMenu.setSelectCommand(SELECT);
		mainMenu.setCommandListener(this);

		infoText = new AJText();
		infoText.borderWidth = INFOIMAGE_BORDER;
		// A direction of 1 aligns text left; any other value aligns it right.
		infoText.textHAlign = (Language.direction == 1) ? Graphics.LEFT : 
			Graphics.RIGHT;
		infoText.textFont = font;
		infoText.setCommandListener(this);

		continueMenu = new AJList();
		continueMenu.itemFont = font;
		continueMenu.itemSpacing = MENUITEM_SPACING;
		continueMenu.itemAlign = Graphics.HCENTER;

		continueMenu.add(Language.langTexts[Language.CONTMENU_CONTINUE], menuButton,
				2);
		continueMenu.add(Language.langTexts[Language.CONTMENU_NEWGAME], menuButton, 2);
		
		continueMenu.setMenuMode(true, MAX_VISIBLE_MENUITEMS);
		continueMenu.title = Language.langTexts[Language.TITLE_CONTINUE];
		continueMenu.addCommand(SELECT);
		continueMenu.addCommand(BACK);
		continueMenu.setSelectCommand(SELECT);
		continueMenu.setCommandListener(this);

		// Country list
		countryList = new AJList();
		countryList.itemFont = font;
		countryList.itemSpacing = MENUITEM_SPACING;
		countryList.itemAlign = Graphics.HCENTER;
		countryList.title = Language.langTexts[Language.TITLE_SELECTCOUNTRY];

		for (int i = 0; i < countries.length; i++)
		{
			countryList.add(countries[i], menuButton, 2);
		}
		countryList.setSelectedIndex(0);
		// The country list shows one fewer visible item than the other menus.
		countryList.setMenuMode(true, MAX_VISIBLE_MENUITEMS-1);
		countryList.setSelectCommand(SELECT);
		countryList.addCommand(BACK);
		countryList.setCommandListener(this);

		options = new AJList();
		options.itemFont = font;
		options.itemSpacing = 2;
		options.itemAlign = Graphics.HCENTER;
		options.title = Language.langTexts[Language.TITLE_OPTIONS];
		options.showLabels = true;

		options.addCommand(BACK);
		options.setSelectCommand(SELECT);
		options.setCommandListener(this);

		// The "VAL" placeholders are overwritten with the level and name each time the main menu
		// opens options.
		options.add("VAL", menuButton, 2);
		options.getItem(0).label = Language.langTexts[Language.OPTMENU_GAMELEVEL];

		options.add("VAL", menuButton, 2);
		options.getItem(1).label = Language.langTexts[Language.OPTMENU_PLAYERNAME];

		// selectedCountry must be a valid index into countries here.
		options.add(countries[selectedCountry], menuButton, 2);
		options.getItem(2).label = Language.langTexts[Language.OPTMENU_COUNTRY];
		options.setMenuMode(true, 0);

		mscreen = new GameScreen(this);

		// Activate controls
		screen.setCurrent(mainMenu);
	}

	/**
	 * Execute one time initializations.
	 */
	public void firstStart()
	{
		setup();
		// Dropping the splash lets its image be collected by the following gc call.
		splash = null;
		
		System.gc();
	}

	public void show()
	{
		// Switches the display only when another Displayable, such as the name TextBox, is
		// showing.
		if (parent.display.getCurrent() != screen)
			parent.display.setCurrent(screen);
	}

	/**
	 * Display a input panel to enter player name.
	 */
	private void showNameInput()
	{
		parent.display.setCurrent(userNameInput);
	}

	/**
	 * Enters the game screen.
	 */
	private void startGame()
	{
		screen.setFullScreen(true);
		screen.setCurrent(mscreen);
	}

	/**
	 * Exit this MIDlet and save RMS.
	 */
	public void exit()
	{
		Resources.saveRMS();
		screen.close();

		instance = null;

		// Exit game
		parent.notifyDestroyed();
	}

	private void loadCountries() throws IOException
	{
		DataInputStream in = new DataInputStream(getClass()
				.getResourceAsStream("/countries.dat"));

		// The file starts with a signed count byte followed by that many UTF strings, so it can
		// list at most 127 countries.
		countries = new String[in.readByte()];

		for (int i = 0; i < countries.length; i++)
		{
			countries[i] = in.readUTF();
		}

		in.close();
	}

	private void gotoWap()
	{
		// Reads the "wapupdate" application property; without it, or if platformRequest throws,
		// the MIDlet still exits.
		String wapUrl = parent.getAppProperty("wapupdate");
		
		try
		{
			if (wapUrl != null)
				parent.platformRequest(wapUrl);
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}

		exit();
	}

	public void showLoadingBar(Graphics g, int count, int maxCount)
	{
		// Cell size is width/32. With a 240-wide screen, w = 7, each cell takes 9 pixels, and five
		// cells span 45, so x = 120 - 22 = 98 and the bar is centred.
		int w = screen.width >> 5;
		int x = (screen.width >> 1) - ((((w + 2) * maxCount) >> 1));

		g.setColor(LOADINGBAR_LIGHTCOLOR);
		
		g.drawRect(x - 2, screen.height - SPLASH_BOTTOM_OFFSET - w - 4,
				(w+2) * maxCount + 1, w + 3);

		for (int i = 0; i < maxCount; i++)
		{
			// Cells with an index up to count are lit, e.g. count 2 lights cells 0, 1 and 2.
			if ((count >= i))
			{
				g.setColor(LOADINGBAR_LIGHTCOLOR);
			} else
			{
				g.setColor(LOADINGBAR_DARKCOLOR);
			}

			g.fillRect(x + ((w + 2) * i), screen.height - SPLASH_BOTTOM_OFFSET - w - 2, w, w);
		}
	}

	/**
	 * Clears the commands first so a command added on an earlier call does not stay on the panel;
	 * BACK is always present.
	 */
	private void prepareInfoText(String title, String text, Command cmd)
	{
		infoText.removeAllCommands();
		infoText.addCommand(BACK);
		
		if (cmd != null)
			infoText.addCommand(cmd);
		
		infoText.title = title;
		infoText.setText(text);
		screen.setCurrent(infoText);
	}
	
	private void handleOptionsSelect()
	{
		switch (options.getSelectedIndex())
		{
		// Game level
		case 0:
			// The level cycles: going past LEVEL_HARD wraps to LEVEL_ROOKIE. The label index
			// assumes the level texts follow GAMELEVEL_EASY in level order.
			GameSession.gameLevel++;

			if (GameSession.gameLevel > GameSession.LEVEL_HARD)
			{
				GameSession.gameLevel = GameSession.LEVEL_ROOKIE;
			}

			options.getItem(0).text = Language.langTexts[Language.GAMELEVEL_EASY + GameSession.gameLevel];
			break;

		// Player name
		case 1:
			showNameInput();
			break;
			
		// Country
		case 2:
			screen.setCurrent(countryList);
			break;

		default:
			break;
		}
	}
	
	// ////////////////////////////////////////////////////////////////////////
	// COMMAND LISTENER INTERFACE
	//
	public void commandAction(AJPanel panel, Command command)
	{
		if (panel == mainMenu)
		{
			if (command == SELECT)
			{
				// Play opens the continue menu while a session is active; otherwise it asks for a
				// name when none is set, or starts the game.
				switch (mainMenu.getSelectedIndex())
				{
				// Play
				case 0:
					// Check if we have a active game session or we should start
					// a new one.
					if (mscreen.inSession)
						screen.setCurrent(continueMenu);
					else

						if (playerName == null)
						{
							// The screen's current panel stays mainMenu, which is how the TextBox
							// handler knows to start the game after the name is entered.
							showNameInput();
						}
						else
							this.startGame();
					break;

				// Display options list
				case 1:
					options.getItem(0).text = Language.langTexts[Language.GAMELEVEL_EASY + GameSession.gameLevel];

					// Update player name
					options.getItem(1).text = playerName;
					options.getItem(2).text = countries[selectedCountry];

					screen.setCurrent(options);
					break;

					
				// Display game help instructions
				case 2:
					prepareInfoText(Language.langTexts[Language.TITLE_HELP], Language.langTexts[Language.TEXT_HELP], null);
					break;

				// Exit
				case 3:
					// Exit goes through the parent's destroyApp instead of calling exit directly.
					this.parent.destroyApp(true);
					break;
				}
			}
		} else

			if (panel == infoText)
			{
				// Any command on the info text returns to the main menu with its first item
				// selected.
				mainMenu.setSelectedIndex(0);
				screen.setCurrent(mainMenu);
			} else

				if (panel == countryList)
				{
					if (command == SELECT)
					{
						// Only SELECT stores the choice; BACK returns to options and keeps the
						// previous country.
						selectedCountry = countryList.getSelectedIndex();
						options.getItem(2).text = countries[selectedCountry];
					}

					screen.setCurrent(options);
				} else

					if (panel == continueMenu)
					{
						if (command == SELECT)
						{
							// Item 1 (new game) clears inSession before the game screen is
							// entered; item 0 resumes the session as it stands.
							if (continueMenu.getSelectedIndex() == 1)
							{
								mscreen.inSession = false;
							}

							this.startGame();
						} else

							if (command == BACK)
							{
								mainMenu.setSelectedIndex(0);
								screen.setCurrent(mainMenu);
							}
					} else

						if (panel == options)
						{
							if (command == SELECT)
							{
								handleOptionsSelect();
							} else
							{
								// Any other command, in practice BACK, leaves options for the main
								// menu.
								mainMenu.setSelectedIndex(0);
								screen.setCurrent(mainMenu);
							}
						}

	}

	public void commandAction(Command c, Displayable d)
	{
		// Handles only the OK command of the name TextBox; an empty entry keeps the previous name.
		if (c == OKCMD_INPUT && d == userNameInput)
		{
			if (userNameInput.getString() != null
					&& userNameInput.getString().length() > 0)
			{
				// Reversed back for right-to-left languages, so the name is stored in the same
				// order as the other texts.
				playerName = reverseText(userNameInput.getString());
			}

			if (playerName == null)
				playerName = Language.langTexts[Language.DEFAULT_PLAYERNAME];

			options.getItem(1).text = playerName;

			// When the name was asked for from Play, the main menu is still the screen's panel, so
			// the game starts; when it came from options, the user simply returns there.
			if (screen.getCurrent() == mainMenu)
				this.startGame();

			show();
		}
	}
}
