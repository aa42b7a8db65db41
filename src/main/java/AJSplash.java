/*
 * A splash panel that calls mc.init once per tick to load the game step by step while it draws a
 * loading bar. Once every step is done it blinks a "press any key" text, and the first key press
 * calls mc.firstStart.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AJSplash extends AJPanel {
	public static AJGraphicFont loadingFont;
	public static String loadingText = null;
	
	public static final int TEXTCOLOR = 0xF3FF06;
	
	private ModelControl mc;
	
	private int loadingState = -1, animTick = 1;
	
	public AJSplash(ModelControl modelControl) {
		mc = modelControl;
	}
	
	public void setImage(Image image) {
		AJScreen.background = image;
	}
	
	protected void activate() {
	}

	protected void tick() {
		try {
			// After loading, animTick cycles 3, 2, 1, 0, -1, -2. The text is visible for the four
			// non-negative ticks and hidden for two, about 200 ms on and 100 ms off.
			if (loadingState > ModelControl.MAX_LOADING_STATES) {
				if (animTick-- == -2)
					animTick = 3;
				
			} else {
				// State starts at -1, so the first tick only moves to 0. Later ticks call init(0)
				// up to init(MAX_LOADING_STATES), one step per tick.
				if (loadingState >= 0)
					mc.init(loadingState);
				
				loadingState++;
				
				if (loadingState > ModelControl.MAX_LOADING_STATES)
					loadingText = Language.langTexts[Language.TEXT_PRESSANYKEY];
			}
		} catch (IOException e) {
			// A failed loading step shuts the screen down, which ends the application.
			screen.close();
		}
	}

	protected void keyEvent(int keyCode, boolean pressed) {
		if (pressed && loadingState > ModelControl.MAX_LOADING_STATES) {
			loadingText = null;
			mc.firstStart();
		}
	}

	protected void render(Graphics g) {
		if (loadingText != null && animTick >= 0) {
			loadingFont.render(g, loadingText, screen.width >> 1, screen.height - ModelControl.SPLASH_BOTTOM_OFFSET, Graphics.HCENTER | Graphics.BOTTOM);
		}
		
		// The bar is drawn for states 1 to MAX-1, and its progress lags the state by one, since
		// the step counter runs ahead of what has been drawn.
		if (loadingState < ModelControl.MAX_LOADING_STATES && loadingState >= 1)
			mc.showLoadingBar(g, loadingState - 1, ModelControl.MAX_LOADING_STATES);
	}
}
