/*
 * Base for content shown on the screen that AJScreen.getScreen returns. The constructor takes its
 * size from that screen, so the screen must exist first. Subclasses supply activate, tick,
 * keyEvent and render, with forceRepaint as the shared flag that asks render to draw again. Three
 * command slots are kept, one for each soft key plus a select command. Adding or removing a
 * command asks the screen to redraw its border.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public abstract class AJPanel {

	protected AJScreen screen;
	protected int width, height;
	public String title = null;
	protected boolean forceRepaint = true;

	protected AJCommandListener cmdListener;
	protected Command leftCommand, rightCommand, selectCommand;

	public AJPanel() {
		screen = AJScreen.getScreen();
		if (screen == null) {
			throw new RuntimeException("Error, screen is not initialized!");
		}
		setSize(screen.width, screen.height);
	}

	protected abstract void activate();

	protected abstract void tick();

	protected abstract void keyEvent(int keyCode, boolean isDown);

	protected abstract void render(Graphics g);

	protected void appActive(boolean fromExit) {

	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void renderAt(Graphics g, int x, int y) {
		// render draws in panel coordinates, and the translate is undone afterwards so the
		// caller's origin is kept.
		g.translate(x, y);
		render(g);
		g.translate(-x, -y);
	}

	public void refresh() {
		forceRepaint = true;
	}

	public void addCommand(Command command) {
		// BACK commands take the right key and all others the left, each replacing the command
		// already in that slot.
		if (command.getCommandType() == Command.BACK) {
			rightCommand = command;
		} else {
			leftCommand = command;
		}
		screen.repaintBorder = true;
	}

	public void removeCommand(Command command) {
		// Left and right are checked as exclusive slots, while the select slot is checked on its
		// own, so one command can be cleared from both a soft key and select.
		if (command == leftCommand) {
			leftCommand = null;
		} else if (command == rightCommand) {
			rightCommand = null;
		}
		if (command == selectCommand) {
			selectCommand = null;
		}
		screen.repaintBorder = true;
	}

	public void setSelectCommand(Command selectCommand) {
		this.selectCommand = selectCommand;
	}

	public void removeAllCommands() {
		selectCommand = rightCommand = leftCommand = null;
	}

	public void setCommandListener(AJCommandListener cmdL) {
		// AJList sets this field to null for the length of its entry animation and restores the
		// listener afterwards.
		cmdListener = cmdL;
	}

}
