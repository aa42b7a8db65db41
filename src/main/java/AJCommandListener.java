/*
 * Callback that receives a command together with the panel it came from.
 */
import javax.microedition.lcdui.Command;

public interface AJCommandListener {
	public void commandAction(AJPanel screen,Command command);
}
