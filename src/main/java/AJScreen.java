/*
 * A singleton full-screen Canvas that runs its own high-priority thread, ticking the current
 * AJPanel every 50 ms, repainting it and sending key presses to it. Outside full-screen mode it
 * also draws title and softkey bars. The first call must be getScreen(fullWidth, fullHeight,
 * titleFont, midlet), which builds the screen and starts the loop; the no-argument getScreen only
 * returns that instance. tick and paint lock the same monitor, so a panel is never ticked while it
 * is drawn. close ends the loop, and the loop then clears the static state and asks the MIDlet to
 * end.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class AJScreen extends Canvas implements Runnable {
	/**
	 * Raw key codes for the left and right softkeys, compared directly because getGameAction does
	 * not map them.
	 */
	public static final int SOFTKEY_LEFT = -6, SOFTKEY_RIGHT = -7;
	private MIDlet midlet = null;
	
	//screens
	private static AJScreen instance;

	//graphics
	private boolean active = true;
	private Thread thread = null;

	//panels
	private static final int MILLIS_PER_TICK = 50;
	private AJPanel current;

	/**
	 * Set by setCurrent so that the loop skips one tick of a panel that was just switched in
	 * before it has been painted.
	 */
	private boolean panelChanged = false;

	/**
	 * Static and set only by the constructor, so every layout and paint uses the size passed to
	 * the first getScreen call.
	 */
	private static int fullWidth, fullHeight;
	private static boolean fullScreen = false;
	
	public AJGraphicFont titleFont;
	
	//interface
	public static int borderColor = 0x583120, borderLineColor = 0x9E8075;
	public static int softkeyHOffsetCenter = 10, softkeyVOffset = 10, softkeyVAlign = Graphics.VCENTER;
	public static int titleHPosition = 40, titleVPosition = 20, titleHAlign = Graphics.HCENTER, titleVAlign = Graphics.TOP;
	
	//general
	public static Image background = null;
	public static int backgroundFill = 0x000000;
	public boolean showBackgroundImage = true;
	private static int backgroundPosX = 0, backgroundPosY = 0;
	private boolean forceBackFill = false;
	
	public boolean repaintBorder = true;
	
	public static Image verticalArrows = null;
	public static final byte ARROWS_OFF = 0, UP_ARROW = 1, DOWN_ARROW = 2;
	public static int showArrows = 0;
	
	
	/**
	 * Content-area layout worked out by updateHeights: top is the title-bar height, bottomHeight
	 * the softkey-bar height, and height the space left between them.
	 */
	public int left, top, bottomHeight, width, height;
	
	public static AJScreen getScreen() {
		return instance;
	}
	
	public static AJScreen getScreen(int fullWidth, int fullHeight, AJGraphicFont titleFont, MIDlet midlet) {	
		if (instance == null)
			instance = new AJScreen(fullWidth, fullHeight, titleFont, midlet);
		
		return instance;
	}
	
	/**
	 * Relayouts at once, because full-screen mode removes both bars and gives the panel the whole
	 * height.
	 */
	public void setFullScreen(boolean fullS) {
		fullScreen = fullS;
		updateHeights();
	}
	
	public AJPanel getCurrent() {
		return current;
	}
	
	/**
	 * Arrows are reset and both the border and the panel are marked for a full redraw, so the new
	 * panel never shows the old panel's arrows or title. activate runs before the swap, so the
	 * loop never ticks a panel that has not been activated.
	 */
	public void setCurrent(AJPanel panel) {
		showArrows = ARROWS_OFF;
		repaintBorder = true;
		panel.forceRepaint = true;
		
		panel.activate();
		
		synchronized (this) {
			current = panel;
			panelChanged = true;
		}
	}
	
	public void clearBackImage() {
		background = null;
		System.gc();
	}
	
	/**
	 * When forceFill is set, the image is centred in the area below the title bar. For example, a
	 * 176-wide screen and a 100-wide image give x = 88 - 50 = 38. It also assumes background is
	 * already set.
	 */
	public void setLogoBackground(boolean forceFill, int backFill) {
		if (forceFill) {
			backgroundPosX = (fullWidth >> 1) - (background.getWidth() >> 1);
			backgroundPosY = ((fullHeight - top) >> 1) - (background.getHeight() >> 1);
		}
		else {
			backgroundPosX = 0;
			backgroundPosY = 0;
		}
		
		backgroundFill = backFill;
		forceBackFill = forceFill;
	}
	
	public void run() {
		long tickStart;
		do {
			tickStart = System.currentTimeMillis();
			
			//tick
			if (current == null || panelChanged) {
				panelChanged = false;
			} else {
				// Runs under the screen's monitor, the same lock paint takes, so tick and render
				// take turns.
				synchronized (this) {
					current.tick();
				}
			}
			
			//repaint
			try {Thread.sleep(1);} catch (Exception e) {}
			
			if (isShown()) {
				repaint();
				serviceRepaints();
			}
					
			// Each frame is padded out to MILLIS_PER_TICK. If tick and paint took 30 ms, the
			// thread waits 20 ms. A slower frame skips the wait.
			long tickDelta = System.currentTimeMillis() - tickStart;
			if (tickDelta < MILLIS_PER_TICK) {
				synchronized (this) {
					try {wait(MILLIS_PER_TICK - tickDelta);}
					catch (InterruptedException ex) {ex.printStackTrace();}
				}
			}
		} while (active);
	
		// Runs once, after close has cleared active. Clearing thread also lets close stop waiting.
		thread = null;
		instance = null;
		background = null;
		
		if (midlet != null)
			midlet.notifyDestroyed();
	}
	
	/**
	 * Blocks for up to 1.5 s, polling every millisecond until the loop thread has finished its
	 * last frame.
	 */
	public void close() {	
		long waitStart = System.currentTimeMillis();
		active = false;
		
		while (System.currentTimeMillis() - waitStart < 1500 && thread != null) {
			try {Thread.sleep(1);} catch (InterruptedException e) {e.printStackTrace();}
		}
	}
	
	public void setBackgroundPos(int x, int y) {
		backgroundPosX = x;
		backgroundPosY = y;
	}
	
	public int getFullHeight(){
		return fullHeight;
	}
	
	public int getFullWidth(){
		return fullWidth;
	}
	
	public void showNotify() {	
		if (current != null) {
        	current.forceRepaint = true;
            current.appActive(true);
        }
		
		repaintBorder = true;
	}
	
    public void hideNotify() {
    	if (current != null)
    		current.appActive(false);
    }
    
	/**
	 * When the current panel has not asked for a full redraw, the background is left alone and the
	 * panel draws over what is already there.
	 */
	public synchronized void paint(Graphics g) {
		if (!active) {
			g.setColor(0);
            g.fillRect(0, 0, getWidth(), getHeight());
            return;
		}
		
		boolean repaint = true;
		if (current != null)
			repaint = current.forceRepaint;
		
		if (repaint) {
			// If the canvas is taller than the layout size, the strip below it is filled so that
			// no leftover pixels show.
			if (getHeight() > fullHeight) {
				g.setColor(backgroundFill);
				g.fillRect(0, fullHeight, getWidth(), getHeight() - fullHeight);
			}
			
			g.setClip(0, top, width, height);
			if (background != null && showBackgroundImage) {
				if (forceBackFill) {
					g.setColor(backgroundFill);
					g.fillRect(0, top, width, height);
				}
				
				g.drawImage(background, backgroundPosX, top + backgroundPosY, Graphics.LEFT | Graphics.TOP);
			} else {
				g.setColor(backgroundFill);
				g.fillRect(0, top, width, height);
			}
			g.setClip(0, 0, fullWidth, fullHeight);
		}
		
		if (current != null) {
			g.translate(0, top);
			current.render(g);
			// Undoes any translation the panel left behind, as well as the screen's own offset, so
			// the border is drawn in screen coordinates.
			g.translate(-g.getTranslateX(), -g.getTranslateY());
		}
		g.setClip(0, 0, fullWidth, fullHeight);
		
		if (!fullScreen && repaintBorder)
       		renderBorder(g);
	}
	
	/**
	 * getGameAction may throw for codes it does not know, such as the negative softkey codes. Any
	 * such failure is reported as 0, meaning no game action.
	 */
	public int getGameActionKey(int keyCode) {
		int gAction = 0;
		try {
			gAction = getGameAction(keyCode);
		} catch (Exception e) {
			gAction = 0;
		}
		
		return gAction;
	}
	
	public boolean leftSoftkeyPressed(int keyCode) {
		switch (keyCode) {
			case SOFTKEY_LEFT:
				return true;
		}
		
		return false;
	}
	
	/**
	 * The panel sees the key first. If its handler switched panels, the method returns so the
	 * softkey is not applied to the new panel. Softkey and FIRE commands go to the listener only
	 * when the bars are shown.
	 */
	public void keyPressed(int keyCode) {
		if (current != null) {
			AJPanel old = current;
			current.keyEvent(keyCode, true);
			if (old != current)
				return;
			
			if (!fullScreen) {
				switch (keyCode) {
					case SOFTKEY_LEFT:
						if (current.leftCommand != null && current.cmdListener != null)
							current.cmdListener.commandAction(current, current.leftCommand);
					break;
					case SOFTKEY_RIGHT:
					if (current.rightCommand != null && current.cmdListener != null)
						current.cmdListener.commandAction(current, current.rightCommand);
						break;
					default:
						if (getGameActionKey(keyCode) == Canvas.FIRE && current.selectCommand != null && current.cmdListener != null)
							current.cmdListener.commandAction(current, current.selectCommand);
					break;
				}
			}
    	}
	}

	public void keyReleased(int keyCode) {
		if (current != null)
			current.keyEvent(keyCode, false);
	}
	
	/**
	 * Any failure to create the image is reported as IOException with the path.
	 */
	public static Image loadImage(String imagePath) throws IOException {
		try {
			return Image.createImage(imagePath);
		} catch (Exception e2) {
			e2.printStackTrace();
			throw new IOException("Failed to load/create file: " + imagePath);
		}
	}
	
	/**
	 * Each bar is as tall as the arrow image plus 1, or the title font plus 2 if that is larger.
	 * For example, font 12 and arrows 9 give top = bottomHeight = 14, and a 208-high screen leaves
	 * height 180. The background offset is reset as well.
	 */
	public void updateHeights() {
		left = 0;
		width = fullWidth;
		backgroundPosX = 0;
		backgroundPosY = 0;
		
		if (fullScreen) {
			top = 0;
			height = fullHeight;
		} else {
			// titleFont must be set here, because in bar mode the layout depends on its height.
			int titleHeight = titleFont.getHeight();
			
			if (verticalArrows != null)
				top = verticalArrows.getHeight() + 1;
			else
				top = 0;
			bottomHeight = top;
			
			if (top < titleHeight + 2)
				top = bottomHeight = titleHeight + 2;
			
			height = fullHeight - bottomHeight - top;
		}
		
		if (current != null)
			current.setSize(width, height);
	}
	
	private void renderBorder(final Graphics g) {
		g.setColor(borderColor);
		g.fillRect(0, 0, fullWidth, top);
		g.fillRect(0, fullHeight - bottomHeight, fullWidth, bottomHeight + 1);
		g.setColor(borderLineColor);
		g.drawLine(0, top, fullWidth, top);
		g.drawLine(0, fullHeight - bottomHeight, fullWidth, fullHeight - bottomHeight);
		
		// The arrow image holds an up half and a down half stacked. Each flag clips to one half.
		// With a 176-wide screen and a 9-high, 16-wide image: x = 88 - 8 - 1 = 79, the up clip is
		// 5 rows high, and the down clip starts 5 rows lower and is 4 rows high.
		if (showArrows > ARROWS_OFF && verticalArrows != null) {
			final int xArrows = (fullWidth >> 1) - (verticalArrows.getWidth() >> 1) - 1;
			final int yArrows = fullHeight - verticalArrows.getHeight();
			
			if ((showArrows & UP_ARROW) == UP_ARROW) {
				g.setClip(xArrows, yArrows, verticalArrows.getWidth(), (verticalArrows.getHeight() >> 1) + 1);
				g.drawImage(verticalArrows, xArrows, yArrows, 0);
			}
			if ((showArrows & DOWN_ARROW) == DOWN_ARROW) {
				g.setClip(xArrows, yArrows + (verticalArrows.getHeight() >> 1) + 1, verticalArrows.getWidth(), verticalArrows.getHeight() >> 1);
				g.drawImage(verticalArrows, xArrows, yArrows, 0);
			}
			
			g.setClip(0, 0, fullWidth, fullHeight);
		}
		
		if (current != null) {
			if (current.title != null)
				titleFont.render(g, current.title, titleHPosition, titleVPosition, titleHAlign | titleVAlign);
			
			if (current.leftCommand != null) {
				titleFont.render(g, current.leftCommand.getLabel(), softkeyHOffsetCenter, fullHeight - softkeyVOffset, softkeyVAlign | Graphics.HCENTER);
			}
			if (current.rightCommand != null) {
				titleFont.render(g, current.rightCommand.getLabel(), fullWidth - softkeyHOffsetCenter, fullHeight - softkeyVOffset, softkeyVAlign | Graphics.HCENTER);
			}
	    }
		
		// The bars are drawn again only after something sets repaintBorder, for example
		// setCurrent, showNotify or a scrolling text panel.
		repaintBorder = false;
	}

	private void start() {
		thread = new Thread(this);
		thread.setPriority(Thread.MAX_PRIORITY);
		thread.start();
	}

	/**
	 * Static sizes are set before updateHeights, which reads them, and the thread starts last,
	 * once the layout is ready.
	 */
	private AJScreen(int fullWidth, int fullHeight, AJGraphicFont titleFont, MIDlet midlet) {
		this.midlet = midlet;
		
		this.titleFont = titleFont;
		
		setFullScreenMode(true);
		AJScreen.fullWidth = fullWidth;
		AJScreen.fullHeight = fullHeight;
		
		updateHeights();
		
		start();
	}
}
