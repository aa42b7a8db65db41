/*
 * Sets a player name and level, takes Exit from the main menu, and checks two things: the screen
 * is gone, and record 1 of the "bchallenge" store holds the name and then the level.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class ExitTest {
	@Test
	public void exitStoresNameAndLevelAndEndsTheMidlet() throws Exception {
		Emulator.startToMenu("memory");
		Emulator.set("ModelControl.playerName", "Bob");
		Emulator.set("GameSession.gameLevel", 2);
		Emulator.exit();
		assertNull(Emulator.call("AJScreen", "getScreen"));
		// With false the store must already exist, so this test expects Exit to have written it;
		// the name is read as UTF, then the level as a short.
		RecordStore store = RecordStore.openRecordStore("bchallenge", false);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
		assertEquals("Bob", in.readUTF());
		assertEquals(2, in.readShort());
	}
}
