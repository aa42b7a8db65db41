/*
 * The MIDlet entry point. It creates and initialises ModelControl on the first start, clears the
 * game pause on later starts, and hands exit to ModelControl.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class BChallenge extends MIDlet {
	Display display;
	
	ModelControl mc = null;
	
	public static BChallenge instance;
	
	public void startApp() {
		display = Display.getDisplay(this);
		
		instance = this;
		
		try {
			if (mc == null) {
				mc = ModelControl.getInstance(this);
				// Runs only on the first startApp. A resume from pause keeps the existing model
				// and only unpauses the game.
				mc.init(-1);
			} else {
				GameScreen.gamePaused = false;
			}
			
			mc.show();
			
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public void pauseApp() {
		GameScreen.gamePaused = true;
		notifyPaused();
	}

	/**
	 * With a model, ModelControl.exit ends the application. Without one, the MIDlet reports itself
	 * destroyed directly.
	 */
	public void destroyApp(boolean unconditional) {
		if (mc != null)
			mc.exit();
		else
			notifyDestroyed();
	}
}
