/*
 * Tests the game's menu helpers by reflection through Emulator: line wrapping in AJText, selection
 * and scrolling in AJList, and the header check and entry lookup of AJPackInputStream. The menu is
 * reached once for the class so that ModelControl.font and menuButton are loaded, since the
 * helpers below take both from there.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** Rules of the menu parts, run on the game's own classes as the emulator loaded them. */
public class UiRulesTest {
	@BeforeClass
	public static void start() throws Exception {
		Emulator.startToMenu("memory");
	}

	private static String[] wrap(String text, int width) throws Exception {
		return (String[]) Emulator.call("AJText", "wrapText", text, width, Emulator.get("ModelControl.font"));
	}

	@Test
	public void wrapTextBreaksAtSpacesAndNewlinesAndKeepsWideWordsWhole() throws Exception {
		// the small font is 6 pixels a character
		assertArrayEquals(new String[] {"aa bb ", "cc"}, wrap("aa bb cc", 40));
		assertArrayEquals(new String[] {"aa", "bb cc"}, wrap("aa\nbb cc", 40));
		// Width 30 holds five characters; "abcdefghij " needs 66 pixels but is kept whole on a
		// line of its own rather than split.
		assertArrayEquals(new String[] {"ab ", "abcdefghij ", "cd"}, wrap("ab abcdefghij cd", 30));
	}

	private static Object list(boolean looped) throws Exception {
		Object list = Emulator.type("AJList").getConstructor().newInstance();
		Emulator.set(list, "itemFont", Emulator.get("ModelControl.font"));
		for (int i = 0; i < 3; i++)
			Emulator.call(list, "add", "item" + i, Emulator.get("ModelControl.menuButton"), 2);
		Emulator.set(list, "loopedList", looped);
		return list;
	}

	private static int move(Object list, int gameAction) throws Exception {
		// The key code is the one the emulator's screen maps to the game action, so the test needs
		// no device-specific key numbers.
		Emulator.call(list, "keyEvent", Emulator.screen().getKeyCode(gameAction), true);
		return (Integer) Emulator.call(list, "getSelectedIndex");
	}

	@Test
	public void listSelectionStopsAtTheEndsUnlessLooped() throws Exception {
		Object list = list(false);
		// Without looping, UP at the first item stays at 0 and DOWN at the last item stays at 2.
		assertEquals(0, move(list, Canvas.UP));
		assertEquals(1, move(list, Canvas.DOWN));
		assertEquals(2, move(list, Canvas.DOWN));
		assertEquals(2, move(list, Canvas.DOWN));
		assertEquals(1, move(list, Canvas.UP));

		list = list(true);
		// With looping, UP from 0 wraps to the last index 2 and DOWN from 2 wraps back to 0.
		assertEquals(2, move(list, Canvas.UP));
		assertEquals(0, move(list, Canvas.DOWN));
		assertEquals(1, move(list, Canvas.DOWN));
	}

	@Test
	public void listScrollsTheSelectedItemIntoView() throws Exception {
		Object list = Emulator.type("AJList").getConstructor().newInstance();
		Emulator.call(list, "setSize", 238, 211);
		Emulator.set(list, "itemFont", Emulator.get("ModelControl.font"));
		Emulator.set(list, "itemSpacing", 10);
		for (int i = 0; i < 9; i++)
			Emulator.call(list, "add", "item" + i, Emulator.get("ModelControl.menuButton"), 2);
		// Presses DOWN until the last of the nine items, index 8, is selected before rendering.
		while (move(list, Canvas.DOWN) < 8)
			;
		Emulator.call(list, "render", Image.createImage(240, 320).getGraphics());
		// items are 20 high and 30 apart
		int row = 8 - (Integer) Emulator.get(list, "scrollFrom");
		assertTrue(row * 30 + 20 <= 211);
	}

	/**
	 * Writes a pack of a signature, a version byte and an entry count of 2, then each name with an
	 * int, then five data bytes. The test below shows "second" covers the last two bytes, "de", so
	 * the ints act as entry lengths 3 and 2.
	 */
	private static byte[] pack(String id, int version) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeBytes(id);
		out.writeByte(version);
		out.writeShort(2);
		out.writeUTF("first");
		out.writeInt(3);
		out.writeUTF("second");
		out.writeInt(2);
		out.writeBytes("abcde");
		return bytes.toByteArray();
	}

	private static InputStream open(byte[] pack) throws Exception {
		return (InputStream) Emulator.type("AJPackInputStream").getConstructor(InputStream.class)
				.newInstance(new ByteArrayInputStream(pack));
	}

	@Test
	public void packRefusesWrongSignatureOrVersionAndFindsEntriesByName() throws Exception {
		// Each bad pack changes only one field from the good one, AJPK version 16, so the
		// signature and the version are each checked on their own.
		for (byte[] bad : new byte[][] {pack("AJPX", 16), pack("AJPK", 15)}) {
			try {
				open(bad);
				fail("opened a bad pack");
			} catch (java.lang.reflect.InvocationTargetException e) {
				assertEquals(IOException.class, e.getCause().getClass());
			}
		}
		InputStream in = open(pack("AJPK", 16));
		assertEquals(2, Emulator.call(in, "seekEntry", "second"));
		assertEquals('d', in.read());
		assertEquals('e', in.read());
		assertEquals(-1, in.read());
		// A fresh stream is opened because the one above was read to its end.
		assertEquals(-1, Emulator.call(open(pack("AJPK", 16)), "seekEntry", "third"));
	}
}
