/*
 * A panel that word-wraps a string to the panel width and draws it, scrolling with up and down
 * game keys. setText must run before the panel renders. A key press sets a target offset in
 * scrollText, and each render moves half a scroll step toward it. A held key starts the next step
 * when one finishes. Drawing happens only while forceRepaint is set, and forceRepaint stays set
 * until scrolling stops.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class AJText extends AJPanel {	
	public AJGraphicFont textFont;
	
	private static final byte SCROLL_UP = 1, SCROLL_DOWN = -1, SCROLL_OFF = 0;
	
	private String[] wraptext;
	/**
	 * currPos is the vertical text offset, 0 at the top and negative when scrolled down.
	 * currPosDest is the target of the current scroll step.
	 */
	private int currPos = 0, currPosDest = 0, textHeight = 0, scrollStep = 0;
	private byte scrollDir = SCROLL_OFF;
	private boolean keyDown = false;
	
	public int borderWidth = 0;
	public int textHAlign = Graphics.LEFT, textVAlign = Graphics.TOP;
	
	/**
	 * With a 10 px font, lines are 11 px apart and a scroll step is 16 px, taken as two 8 px moves
	 * per frame.
	 */
	public void setText(String text) {
		int h = textFont.getHeight() + 1;
		wraptext = null;
		System.gc();
		
		wraptext = wrapText(text, width - (borderWidth << 1), textFont);
		textHeight = wraptext.length * h + 2;
		scrollStep = h + (h >> 1);
		forceRepaint = true;
	}

	protected void activate() {
		currPos = 0;
	}
	
	protected void tick() {
	}
	
	protected void render(Graphics g) {
		int linecount = wraptext.length;
		
		int ystart = 1, h = textFont.getHeight() + 1;
		int xstart = 1 + borderWidth;
		switch (textHAlign) {
			case Graphics.HCENTER:
				xstart = width >> 1;
			break;
			case Graphics.RIGHT:
				xstart = width - 2 - borderWidth;
			break;
		}
		
		//scrolling
		if (scrollDir != SCROLL_OFF) {
			switch (scrollDir) {
				case SCROLL_UP:
					currPos += scrollStep >> 1;
					if (currPos >= currPosDest) {
						currPos = currPosDest;
						
						if (keyDown) {
							scrollText(Canvas.UP);
						} else {
							scrollDir = SCROLL_OFF;
						}
					}
				break;
				case SCROLL_DOWN:
					currPos -= scrollStep >> 1;
					if (currPos <= currPosDest) {
						currPos = currPosDest;
						
						if (keyDown) {
							scrollText(Canvas.DOWN);
						} else {
							scrollDir = SCROLL_OFF;
						}
					}
				break;
			}
		}
		//end scrolling
		
		if (forceRepaint) {
			if (height < textHeight) {
				screen.repaintBorder = true;
				
				// The arrows show which way the text can still move. At the bottom only up is
				// shown, at the top only down, and in between both.
				if (currPos + textHeight <= height - (borderWidth << 1)) {
					AJScreen.showArrows = AJScreen.UP_ARROW;
				} else if (currPos == 0) {
					AJScreen.showArrows = AJScreen.DOWN_ARROW;
				} else {
					AJScreen.showArrows = AJScreen.UP_ARROW | AJScreen.DOWN_ARROW;
				}
			}
			
			// Centres the text vertically when it fits and vertical centring is requested.
			if (textHeight < height && textVAlign == Graphics.VCENTER)
				currPos = (height >> 1) - (textHeight >> 1);
			
			g.setClip(borderWidth, borderWidth, width - (borderWidth << 1), height - (borderWidth << 1));
			for (int i = 0; i < linecount; i++) {
				//directly draw only what will be seen
				if (currPos + ystart >= -h && currPos + ystart < height)
					textFont.render(g, wraptext[i], xstart, currPos + ystart + borderWidth, Graphics.TOP | textHAlign);
				
				ystart += h;
			}
			
			// While scrolling, forceRepaint stays set so the next frame keeps moving the text.
			if (scrollDir == SCROLL_OFF)
				forceRepaint = false;
	   	}
	}
	
	private void scrollText(final int gameKey) {
		switch (gameKey) {
			case Canvas.UP:
				currPosDest = currPos + scrollStep;
				// The offset is kept between 0 and the amount that brings the last line to the
				// bottom of the visible area, so scrolling stops at either end.
				if (currPosDest > 0) currPosDest = 0;
				scrollDir = SCROLL_UP;
			break;
			case Canvas.DOWN:
				currPosDest = currPos - scrollStep;
				if (currPosDest + textHeight < height - (borderWidth << 1))
					currPosDest = -textHeight + height - (borderWidth << 1);
				scrollDir = SCROLL_DOWN;
			break;
		}
	}
	
	public void keyEvent(final int keyCode, final boolean pressed) {
		// A held key goes on scrolling at the end of each step.
		keyDown = pressed;
		// A press during a step only updates keyDown. The step in progress then decides whether to
		// chain another.
		if (scrollDir != SCROLL_OFF) return;
		
		if (pressed && textHeight > height) {
			scrollText(screen.getGameActionKey(keyCode));
		}

		forceRepaint = true;
	}
	
	/**
	 * A word ends at a space, at a newline or at the last character, and it keeps its trailing
	 * space. A line is flushed before any word that would bring it to max_width or more. For
	 * example, at width 50 a 20-wide line plus a 36-wide word starts a new line. A word wider than
	 * max_width still gets a line to itself.
	 */
	public static String[] wrapText(final String str, int max_width, final AJGraphicFont font) {
		final int NEWLINE = '\n', WHITESPACE = ' ';
		
		Vector string_vec = new Vector();
		StringBuffer line_buf = new StringBuffer();
		
		int word_start = 0, insert_pos = 0;
		
		final int str_len = str.length();
		String substr;
		int c;
		
		for (int i = 0; i < str_len; i++) {
			c = str.charAt(i);
			
		 	if (c == WHITESPACE || i == str_len - 1 || c == NEWLINE) {
		 		substr = str.substring(word_start, i + 1);
		 		
		 		if (font.stringWidth(line_buf.toString()) + font.stringWidth(substr) >= max_width) {
		 			// When Language.direction is negative, every line of a paragraph is inserted
		 			// at that paragraph's start index, so its lines end up in reverse order.
		 			if (Language.direction < 0)
		 				string_vec.insertElementAt(line_buf.toString(), insert_pos);
		 			else
		 				string_vec.addElement(line_buf.toString());
		 			
					line_buf.setLength(0);
		 		}
		 		
		 		if (c == NEWLINE) {
		 			line_buf.append(str.substring(word_start, i));
		 			if (Language.direction < 0)
		 				string_vec.insertElementAt(line_buf.toString(), insert_pos);
		 			else
		 				string_vec.addElement(line_buf.toString());
					
		 			line_buf.setLength(0);
		 			// The next paragraph's lines are inserted after the ones already stored.
		 			insert_pos = string_vec.size();
		 			substr = null;
		 		}
		 		
		 		if (substr != null)
		 			line_buf.append(substr);
		 		word_start = i + 1;
		 	}
		}

		if (line_buf.length() > 0) {
			if (Language.direction < 0)
 				string_vec.insertElementAt(line_buf.toString(), insert_pos);
 			else
 				string_vec.addElement(line_buf.toString());
		}

		String[] ret = new String[string_vec.size()];
		string_vec.copyInto(ret);
		string_vec = null;
		line_buf = null;
		System.gc();

		return ret;
	}
}
