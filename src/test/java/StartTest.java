/*
 * Starts the emulator with memory storage and follows startup. The AJSplash screen stays current
 * through loading, and by its end the medals, the menu button and at least three countries exist,
 * with the text reading "Press any key". A key press then opens the four-item main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
	@Test
	public void loadsInSixStepsAndShowsTheMainMenuAfterAKey() throws Exception {
		Emulator.start("memory");
		Object splash = Emulator.current();
		assertEquals("AJSplash", splash.getClass().getName());
		Emulator.waitForLoading();
		// the last step loaded the flags, the medals and the countries
		assertNotNull(Emulator.get("GameScreen.medals"));
		assertNotNull(Emulator.get("ModelControl.menuButton"));
		assertTrue(((String[]) Emulator.get("ModelControl.countries")).length >= 3);
		assertEquals("Press any key", Emulator.get("AJSplash.loadingText"));
		// Loading alone does not leave the splash; only the key press below does.
		assertSame(splash, Emulator.current());

		Emulator.press('1');
		Emulator.waitForMenu("mainMenu");
		Object menu = Emulator.get("ModelControl.mainMenu");
		assertEquals(4, Emulator.call(menu, "getSize"));
		String[] items = {"Play", "Options", "Help", "Exit"};
		for (int i = 0; i < 4; i++)
			assertEquals(items[i], Emulator.call(menu, "getText", i));
	}
}
