import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class ExitTest {
	@Test
	public void exitStoresNameAndLevelAndEndsTheMidlet() throws Exception {
		Emulator.startToMenu("memory");
		Emulator.set("ModelControl.playerName", "Bob");
		Emulator.set("GameSession.gameLevel", 2);
		final MIDlet midlet = Emulator.midlet();
		Emulator.select("mainMenu", 3);
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() throws Exception {
				return (Boolean) Emulator.get(midlet, "destroyed");
			}
		}, 5000);
		assertNull(Emulator.call("AJScreen", "getScreen"));
		RecordStore store = RecordStore.openRecordStore("bchallenge", false);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
		assertEquals("Bob", in.readUTF());
		assertEquals(2, in.readShort());
	}
}
