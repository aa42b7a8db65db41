/*
 * Drives the menus of one running MIDlet: the help text and its scrolling, the level option, the
 * player name box and the country list. Each test starts at the main menu, and the @After step
 * walks back to it with BACK. Name, level and country carry over from one test to the next.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The menu jobs, on one start of the MIDlet; each test begins and ends at the main menu. */
public class MenuTest {
	@BeforeClass
	public static void startToMenu() throws Exception {
		Emulator.startToMenu("memory");
	}

	@After
	public void backToMainMenu() throws Exception {
		Emulator.backToMainMenu();
	}

	@Test
	public void help() throws Exception {
		Emulator.select("mainMenu", 2);
		final Object info = Emulator.get("ModelControl.infoText");
		assertSame(info, Emulator.current());
		// wraptext holds the help text already broken into lines.
		String[] lines = (String[]) Emulator.get(info, "wraptext");
		assertTrue(lines.length > 5);
		assertTrue(lines[0].startsWith("Answer sports questions"));
		// The wait expects currPos to drop below 0 after a single DOWN.
		Emulator.action(Canvas.DOWN);
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() throws Exception {
				return (Integer) Emulator.get(info, "currPos") < 0;
			}
		}, 3000);
		Emulator.press(AJScreen.SOFTKEY_RIGHT);
		assertSame(Emulator.get("ModelControl.mainMenu"), Emulator.current());
	}

	private static Object text(Object list, int item) throws Exception {
		return Emulator.call(list, "getText", item);
	}

	@Test
	public void gameLevelCyclesEasyNormalHard() throws Exception {
		Object options = Emulator.openOptions();
		String[] names = {"Easy", "Normal", "Hard"};
		// Starts from whatever level an earlier run left; three presses go through all three names
		// and come back to it.
		int level = (Integer) Emulator.get("GameSession.gameLevel");
		assertEquals(names[level], text(options, 0));
		for (int i = 0; i < 3; i++) {
			Emulator.select("options", 0);
			level = (level + 1) % 3;
			assertEquals(level, Emulator.get("GameSession.gameLevel"));
			assertEquals(names[level], text(options, 0));
		}
	}

	@Test
	public void playerNameTakesTheTypedNameAndKeepsItOnEmptyInput() throws Exception {
		Object options = Emulator.openOptions();
		TextBox box = Emulator.openNameBox();
		box.setString("Ann");
		Emulator.ok(box);
		assertEquals("Ann", Emulator.get("ModelControl.playerName"));
		assertEquals("Ann", text(options, 1));
		assertSame(options, Emulator.current());

		box = Emulator.openNameBox();
		// An empty name is refused, and the earlier name stays in both the field and the list.
		box.setString("");
		Emulator.ok(box);
		assertEquals("Ann", Emulator.get("ModelControl.playerName"));
		assertEquals("Ann", text(options, 1));

		// a name with a char past the font's table, such as the euro sign, still draws
		box = Emulator.openNameBox();
		box.setString("Ann \u20ac");
		Emulator.ok(box);
		// Refreshes and renders the list on a 240 × 320 image; the test passes when no exception
		// is thrown.
		Emulator.call(options, "refresh");
		Emulator.call(options, "render", Image.createImage(240, 320).getGraphics());
	}

	@Test
	public void countrySelectTakesTheCountryAndBackKeepsIt() throws Exception {
		Object options = Emulator.openOptions();
		String[] countries = (String[]) Emulator.get("ModelControl.countries");
		Emulator.select("options", 2);
		Emulator.waitForMenu("countryList");
		Object list = Emulator.get("ModelControl.countryList");
		// DOWN moves to another country, and FIRE takes it and returns to the options.
		Emulator.action(Canvas.DOWN);
		int chosen = (Integer) Emulator.call(list, "getSelectedIndex");
		Emulator.action(Canvas.FIRE);
		assertEquals(chosen, Emulator.get("ModelControl.selectedCountry"));
		assertEquals(countries[chosen], text(options, 2));
		assertSame(options, Emulator.current());

		Emulator.select("options", 2);
		Emulator.waitForMenu("countryList");
		Emulator.action(Canvas.DOWN);
		assertNotEquals(chosen, Emulator.call(list, "getSelectedIndex"));
		// BACK after moving leaves selectedCountry, and the text shown in the options, at the
		// earlier choice.
		Emulator.press(AJScreen.SOFTKEY_RIGHT);
		assertEquals(chosen, Emulator.get("ModelControl.selectedCountry"));
		assertEquals(countries[chosen], text(options, 2));
		assertSame(options, Emulator.current());
	}
}
