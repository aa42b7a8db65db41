/*
 * Draws text from a bitmap font. One image strip holds every glyph side by side, and a small data
 * stream gives each glyph's character code and pixel width. loadFontData turns that stream into a
 * character-to-glyph lookup table, plus per-glyph widths and x positions in the strip. stringWidth
 * and render then walk a string through that table. The image must be set before the data is
 * parsed, because older data files take their baseline from the image height.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Custom Graphics Font class
 *
 */

public class AJGraphicFont {
	private byte[] fontWidths;
	/**
	 * Glyph widths and their x offsets in the strip, indexed by glyph number. Each offset is the
	 * sum of the widths before it, so widths 5, 7 and 4 give offsets 0, 5 and 12.
	 */
	private short[] fontPos;
	/**
	 * Maps a character code below 2000 to its glyph number. Codes the data never lists stay 0, so
	 * they draw as glyph 0.
	 */
	private char[] fontChars = new char[2000];
	private Image fontImage = null;
	private byte imageRows = 1;
	
	/**
	 * Extra pixels added after every character, the last one included, both when measuring and
	 * when drawing.
	 */
	public int charSpacer = 0;
	public int baseLine = 10;
	public int backColor = 0;
	public boolean transparent = true;

	private static final int IANCHOR = Graphics.TOP | Graphics.LEFT;

	public static AJGraphicFont loadFontFromPack(String packName, String fontName) throws IOException {
		// The pack stream only reads forward from just after its header, so the image and the
		// "dat" entry each get a stream of their own.
		Image img = new AJPackInputStream(packName.getClass().getResourceAsStream(packName)).getImage(fontName);
		try {
			AJPackInputStream ajpk = new AJPackInputStream(packName.getClass().getResourceAsStream(packName));
			byte[] data = new byte[ajpk.seekEntry("dat" + fontName)];
			ajpk.read(data);
			return new AJGraphicFont(new ByteArrayInputStream(data), img);
		} catch (Exception e) {
			throw new IOException("Unable to load font from " + packName + " " + fontName);
		}
	}

	public AJGraphicFont(InputStream datastream, Image img) throws IOException {
		fontImage = img;
		loadFontData(datastream);
	}

	private void loadFontData(InputStream datainputstream) throws IOException {
		DataInputStream datastream = new DataInputStream(datainputstream);
		byte version = datastream.readByte();
		int max = datastream.readUnsignedByte();// number of chars
		imageRows = datastream.readByte();
		if (version > 1) {
			baseLine = datastream.readShort();
		} else {
			// getHeight reads fontImage, which the constructor sets before this method runs.
			baseLine = getHeight();// pseudo-baseline for previously
			// generated .font files
		}

		fontWidths = new byte[max];
		fontPos = new short[max];
		int i, j, pos;
		char aChar;
		for (i = 0; i < max; i++) {
			aChar = datastream.readChar();
			fontChars[aChar] = (char) i;
			fontWidths[i] = datastream.readByte();
			pos = 0;
			for (j = 0; j < i; j++) {
				pos += fontWidths[j];
			}
			fontPos[i] = (short) pos;

		}
	}

	public int stringWidth(String message) {
		int mWidth = 0, max = message.length(), i = 0;
		try {
			for (i = 0; i < max; i++) {
				mWidth += fontWidths[fontChars[message.charAt(i)]] + charSpacer;
			}
		} catch (Exception e) {
			// A character of 2000 or above stops the sum here, so only the width of the text
			// before it is returned.
			System.err.println("Invalid charcter: " + message.charAt(i) + " in: " + message);
		}

		return mWidth;
	}

	public int getHeight() {

		// imageRows splits the image height, so a 33-pixel image with 3 rows gives 11.
		return fontImage.getHeight() / imageRows;
	}

	public int getBaseLine() {
		return baseLine;
	}

	public void render(Graphics g, String message, int x, int y, int anchor) {
		int max = message.length();
		int height = getHeight();
		if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
			x -= stringWidth(message);
		} else if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
			// Centering shifts left by half the width, so text 20 pixels wide anchored at x 50
			// starts at 40.
			x = x - (stringWidth(message) >> 1);
		}

		if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
			y -= height;
		} else if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) {		
			y = y - (height >> 1);
		}

		// if no transparency draw a rect
		if (!transparent) {
			g.setColor(backColor);
			// The fill reaches one pixel beyond the text on each side.
			g.fillRect(x - 1, y - 1, stringWidth(message) + 2, height + 2);
		}

		for (int i = 0; i < max; i++) {
			// As in stringWidth, the text ends at a char of 2000 or above.
			if (message.charAt(i) >= fontChars.length)
				break;
			char c = fontChars[message.charAt(i)];
			int cw = fontWidths[c];
			// Each glyph is cut from the top of the strip at its stored offset, using its own
			// width.
			g.drawRegion(fontImage, fontPos[c], 0, cw, height, 0, x, y, IANCHOR);
			x += cw + charSpacer;
		}
	}

}
