/*
 * Checks that the player name survives an exit and a restart with file storage. The first start
 * shows the default "Player", the name is set to "Ann" and the game exits. A second start must
 * then show Ann, with level 1 shown as "Normal".
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.TextBox;

import org.junit.Test;

/** Name and level saved on Exit come back at the next start, with the record store kept on file. */
public class RestartTest {
	@Test
	public void nameAndLevelComeBackAfterExitAndTheDefaultNameStandsOnAnEmptyStore() throws Exception {
		File home = Files.createTempDirectory("home").toFile();
		// An empty temporary home gives the first start no saved records.
		System.setProperty("user.home", home.getPath());
		Emulator.startToMenu("file");
		Object options = Emulator.openOptions();
		assertEquals("Player", Emulator.call(options, "getText", 1));
		Emulator.select("options", 0);
		TextBox box = Emulator.openNameBox();
		box.setString("Ann");
		Emulator.ok(box);
		Emulator.backToMainMenu();
		Emulator.exit();

		Emulator.startToMenu("file");
		options = Emulator.openOptions();
		assertEquals("Ann", Emulator.get("ModelControl.playerName"));
		assertEquals("Ann", Emulator.call(options, "getText", 1));
		assertEquals(1, Emulator.get("GameSession.gameLevel"));
		assertEquals("Normal", Emulator.call(options, "getText", 0));
	}
}
