/*
 * Brings the game in the emulator from the main menu into play once for the class. It then checks
 * pausing, and starting a new game over one in progress. Progress is a snapshot of the game state,
 * the phase and the screen timer's currentSecs. A pause must keep all three unchanged, and
 * resuming must change the state or the phase within 5 seconds.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** Pausing a game, and starting a new one over a game that was left. */
public class PauseTest {
	@BeforeClass
	public static void startGame() throws Exception {
		Emulator.startToMenu("memory");
		Game.play();
	}

	/** Waits for the 3 second pause of a favourite choice message, which the timer counts. */
	private static long[] waitForMessage() throws Exception {
		Game.waitForState(GameStates.STATE_FAVSELECT_REQUEST, 1);
		return progress();
	}

	private static long[] progress() throws Exception {
		return new long[] {Game.state(), Game.phase(), (Long) Emulator.get(Emulator.get(Game.screen(), "timer"), "currentSecs")};
	}

	private static void assertStandsStill(long[] at) throws Exception {
		// Sleeps longer than the 3-second message pause, so a running game would have moved on by
		// now.
		Thread.sleep(3500);
		long[] now = progress();
		for (int i = 0; i < 3; i++)
			assertEquals(at[i], now[i]);
	}

	private static void assertGoesOn(final long[] at) throws Exception {
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() throws Exception {
				long[] now = progress();
				// The timer value is left out here, so only a change of state or phase counts as
				// going on.
				return now[0] != at[0] || now[1] != at[1];
			}
		}, 5000);
	}

	@Test
	public void poundOrPauseAppStopsTheGameUntilAKeyOrStartApp() throws Exception {
		long[] at = waitForMessage();
		Emulator.press(Canvas.KEY_POUND);
		assertStandsStill(at);
		Emulator.press('5');
		assertGoesOn(at);

		at = waitForMessage();
		MIDletAccess access = MIDletBridge.getMIDletAccess(Emulator.midlet());
		access.pauseApp();
		assertStandsStill(at);
		access.startApp();
		assertGoesOn(at);
	}

	@Test
	public void newGameStartsAgainFromRoundZeroWithNoPoints() throws Exception {
		Game.waitForState(GameStates.STATE_FAVSELECT_REQUEST, 0);
		Object[] players = Game.players().clone();
		// With the old client's score set to 300, a zero below can only come from the new game.
		Emulator.set(Game.client(), "score", 300);
		Emulator.press(Canvas.KEY_STAR);
		Game.comeBack(1);
		Game.waitForState(GameStates.STATE_FAVSELECT_REQUEST, 0);
		assertEquals(0, Emulator.get("GameSession.currentRound"));
		for (int i = 0; i < 3; i++) {
			assertNotSame(players[i], Game.players()[i]);
			assertEquals(0, Game.score(Game.players()[i]));
		}
	}
}
