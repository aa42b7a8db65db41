import javax.microedition.lcdui.Graphics;

/**
 * A possibility quiz answer item which draws the flags of the players
 * who selected it and the medal of the attack winner.
 */
public class PQListItem extends AJListItem
{
	/** List of players */
	private Player[] selectorPlayers = new Player[GameSession.GAME_PLAYERS];

	/** Total of players selected this item */
	private int selectedBy = 0;
	
	/**
	 * scrollWidth is the image width less 1/16; scrollLength is how far the text overflows it.
	 * E.g. image 160 gives 150, and text 200 wide gives 50.
	 */
	private int scrollLength = 0;
	private int scrollPos = 0;
	private int scrollWidth = 0;
	private int scrollWait = 0;
	/**
	 * SCROLL_LEFT adds to scrollPos, moving the text left.
	 */
	private byte scrollDir = SCROLL_LEFT;
	
	private static final byte SCROLL_LEFT = 1;
	private static final byte SCROLL_RIGHT = -1;
	
	// For blinking
	private static boolean showSelectedAnswers = false;
	
	private static Player attackWinner = null;

	/**
	 * Create a new instace of PQListItem.
	 * @param parent parent AJList
	 */
	public PQListItem (AJList parent)
	{
		super(parent, null, GameScreen.quizButton, 2);
		this.drawText = false;
	}

	/**
	 * Set which is the attack winner to display when
	 * showing selected answers.
	 * @param player winner player
	 */
	public static void setAttackWinner(Player player)
	{
		attackWinner = player;
		showSelectedAnswers = true;
	}
	
	/**
	 * Set text to item
	 * @param text
	 */
	public void setText (String text)
	{
		this.text = text;
		selectedBy = 0;

		// See if we have to scroll the text
		scrollWidth = itemImg.getWidth() - (itemImg.getWidth() >> 4);
		scrollLength = parent.itemFont.stringWidth(text)
			- scrollWidth;

		showSelectedAnswers = false;
	}

	/**
	 * Add a player to selector list.
	 * @param player
	 */
	public void addPlayer (Player player)
	{
		selectorPlayers[selectedBy++] = player;
	}

	/**
	 * Render this quiz item.
	 */
	public void render (Graphics g, int x, int y, boolean focused)
	{
		super.render(g, x, y, focused);

		if (scrollLength > 0)
		{
			int clipW = g.getClipWidth();
			int clipH = g.getClipHeight();
			int sofsX = (width >> 1) - (scrollWidth >> 1);
			
			// Setup clip to only see a part of the string
			g.setClip(sofsX, yp, scrollWidth,
						itemImg.getHeight());

			// Render offfsetted text
			parent.itemFont.render(g, text,
					sofsX - scrollPos, yp,
					Graphics.LEFT | Graphics.TOP);

			// Restore clip area
			g.setClip(0, 0, clipW, clipH);

			if (focused && !showSelectedAnswers)
			{
				// Scroll the text back and forth
				if (scrollWait == 0)
				{
					// Moves width/64 pixels every second frame and pauses 10 frames at each end.
					scrollPos += (scrollDir * (width >> 6));

					if (scrollPos >= scrollLength)
					{
						scrollDir = SCROLL_RIGHT;
						scrollWait = 10;
					} else if (scrollPos <= 0)
					{
						scrollDir = SCROLL_LEFT;
						scrollWait = 10;
					} else
						scrollWait = 1;

				} else
				{
					scrollWait--;
				}
			} else
			{
				// Now it's not focused so reset hscroll counter
				scrollPos = 0;
				scrollDir = SCROLL_LEFT;
				scrollWait = 0;
			}
		} else
		{
			parent.itemFont.render(g, text,
					xp, yp, Graphics.HCENTER | Graphics.TOP);
		}

		// Paint player flags and the winner medal
		if (selectedBy > 0)
		{
			// Flags are drawn from just left of centre towards the left, each flagWidth+1 further.
			int iconx = xp + (itemImg.getWidth() >> 1)
					- GameScreen.flagWidth - (itemImg.getWidth() >> 5);

			for (int i = 0; i < selectedBy; i++)
			{
				Player player = selectorPlayers[i];

				GameScreen.drawFlag(g, player.countryId, iconx, y + (height >> 1)
						- (GameScreen.flags.getHeight() >> 1));
				
				// The medal goes on the winner's flag only while answers are shown and the item
				// has focus.
				if (showSelectedAnswers && player == attackWinner && focused)
				{
					GameScreen.drawMedal(g, 0, iconx, y
							+ (height >> 1) - (GameScreen.medals.getHeight() >> 1));
				}

				iconx -= (GameScreen.flagWidth + 1);
			}
		}
	}

}
