import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;

/** Name and level saved on Exit come back at the next start, with the record store kept on file. */
public class RestartTest {
	private static Object options() throws Exception {
		Emulator.select("mainMenu", 1);
		Emulator.waitForMenu("options");
		return Emulator.get("ModelControl.options");
	}

	private static void exit() throws Exception {
		Emulator.backToMainMenu();
		final MIDlet midlet = Emulator.midlet();
		Emulator.select("mainMenu", 3);
		// the screen's own thread ends the MIDlet too; it must be gone before the next start
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() throws Exception {
				for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
					for (StackTraceElement frame : stack)
						if (frame.getClassName().equals("AJScreen"))
							return false;
				return (Boolean) Emulator.get(midlet, "destroyed");
			}
		}, 5000);
	}

	@Test
	public void nameAndLevelComeBackAfterExitAndTheDefaultNameStandsOnAnEmptyStore() throws Exception {
		File home = Files.createTempDirectory("home").toFile();
		System.setProperty("user.home", home.getPath());
		Emulator.startToMenu("file");
		Object options = options();
		assertEquals("Player", Emulator.call(options, "getText", 1));
		Emulator.select("options", 0);
		TextBox box = Emulator.openNameBox();
		box.setString("Ann");
		Emulator.ok(box);
		exit();

		Emulator.startToMenu("file");
		options = options();
		assertEquals("Ann", Emulator.get("ModelControl.playerName"));
		assertEquals("Ann", Emulator.call(options, "getText", 1));
		assertEquals(1, Emulator.get("GameSession.gameLevel"));
		assertEquals("Normal", Emulator.call(options, "getText", 0));
	}
}
