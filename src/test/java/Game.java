import javax.microedition.lcdui.Canvas;

/**
 * Reads a running game through the emulator and plays the human's part where a test does not:
 * it takes the offered sport, answers far off, confirms an attack and takes the first answer.
 */
public class Game {
	public static Object screen() throws Exception {
		return Emulator.get("ModelControl.mscreen");
	}

	public static Object session() throws Exception {
		return Emulator.get(screen(), "session");
	}

	/** The session state that the game screen shows (GameStates). */
	public static int state() throws Exception {
		return (Integer) Emulator.get(screen(), "sessionState");
	}

	public static int phase() throws Exception {
		return (Integer) Emulator.get(screen(), "statePhase");
	}

	public static Object client() throws Exception {
		return Emulator.get("GameSession.clientPlayer");
	}

	public static boolean clientTurn() throws Exception {
		return (Boolean) Emulator.call(session(), "isClientPlayerTurn");
	}

	public static int score(Object player) throws Exception {
		return (Integer) Emulator.get(player, "score");
	}

	public static Object[] players() throws Exception {
		return (Object[]) Emulator.get("GameSession.players");
	}

	/** Starts a game from the main menu and waits until its session runs. */
	public static void play() throws Exception {
		Emulator.select("mainMenu", 0);
		waitForSession();
	}

	/** After Play on a game that was left: takes Continue (0) or New game (1) and waits as play does. */
	public static void comeBack(int item) throws Exception {
		Emulator.select("mainMenu", 0);
		Emulator.select("continueMenu", item);
		waitForSession();
	}

	private static void waitForSession() throws Exception {
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() throws Exception {
				return (Integer) Emulator.get(screen(), "state") == GameScreen.STATE_SESSION;
			}
		}, 20000);
	}

	/** Waits, playing on, until the screen shows that state at that phase or later. */
	public static void waitForState(final int state, final int phase) throws Exception {
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() throws Exception {
				int shown = state(), at = phase();
				if (shown == state && at >= phase)
					return true;
				takeTurn(shown, at);
				return false;
			}
		}, 150000);
	}

	/** Waits, playing on, until the human's turn in that state (a sport choice) begins. */
	public static void waitForClientTurn(final int state) throws Exception {
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() throws Exception {
				int shown = state(), at = phase();
				if (shown == state && at == 0 && clientTurn())
					return true;
				takeTurn(shown, at);
				return false;
			}
		}, 150000);
	}

	/** Does what the human's turn asks for in the state shown at that phase, if anything. */
	private static void takeTurn(int shown, int phase) throws Exception {
		if ((Integer) Emulator.get(screen(), "state") != GameScreen.STATE_SESSION || phase != 0)
			return;
		boolean plays = (Boolean) Emulator.call(session(), "isClientPlayerPlaysInQuiz");
		switch (shown) {
		case GameStates.STATE_FAVSELECT_WAIT:
		case GameStates.STATE_SPORTSELECT_WAIT:
		case GameStates.STATE_ATTACKSELECT_WAIT:
		case GameStates.STATE_ATTACKCONFIRM_WAIT:
			if (clientTurn())
				Emulator.action(Canvas.FIRE);
			break;
		case GameStates.STATE_TIPQUIZ_WAIT:
		case GameStates.STATE_FINALQUIZ_WAIT:
			if (plays) {
				Emulator.press('9');
				Emulator.press('9');
				Emulator.press('9');
				Emulator.action(Canvas.FIRE);
			}
			break;
		case GameStates.STATE_ATTACK_POSSIBILITYQUIZ_WAIT:
			if (plays)
				Emulator.action(Canvas.FIRE);
			break;
		}
	}
}
