import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the BChallenge MIDlet in MicroEmulator, headless and in this JVM, with the emulator's own
 * MIDlet class loader. The game's classes are reached by reflection through that loader, so they
 * are the ones the running game uses; keys go to the game's AJScreen as the phone sends them.
 */
public class Emulator {
	/** The class loader of the MIDlet started last; it outlives the MIDlet's end. */
	private static ClassLoader loader;

	public interface Condition {
		boolean holds() throws Exception;
	}

	/** Starts the MIDlet with the given record store kind ("memory" or "file"), up to its splash. */
	public static void start(String rms) throws Exception {
		final MIDlet before = MIDletBridge.getCurrentMIDlet();
		Headless.main(new String[] {"--rms", rms, "BChallenge"});
		waitFor(new Condition() {
			public boolean holds() throws Exception {
				MIDlet m = MIDletBridge.getCurrentMIDlet();
				if (m == null || m == before || !m.getClass().getName().equals("BChallenge"))
					return false;
				loader = m.getClass().getClassLoader();
				return call("AJScreen", "getScreen") != null;
			}
		}, 20000);
	}

	/** Starts the MIDlet, waits for the six loading steps and presses a key for the main menu. */
	public static void startToMenu(String rms) throws Exception {
		start(rms);
		waitForLoading();
		press('5');
		waitForMenu("mainMenu");
	}

	/** Waits until the splash has run its six loading steps. */
	public static void waitForLoading() throws Exception {
		waitFor(new Condition() {
			public boolean holds() throws Exception {
				return ((Integer) get(current(), "loadingState")) > ModelControl.MAX_LOADING_STATES;
			}
		}, 20000);
	}

	public static MIDlet midlet() {
		return MIDletBridge.getCurrentMIDlet();
	}

	public static Class<?> type(String name) throws ClassNotFoundException {
		return Class.forName(name, true, loader);
	}

	/** The static field of a game class, named as "Class.field", or a field of an object. */
	public static Object get(String classAndField) throws Exception {
		int dot = classAndField.indexOf('.');
		return field(type(classAndField.substring(0, dot)), classAndField.substring(dot + 1)).get(null);
	}

	public static Object get(Object target, String name) throws Exception {
		return field(target.getClass(), name).get(target);
	}

	public static void set(String classAndField, Object value) throws Exception {
		int dot = classAndField.indexOf('.');
		field(type(classAndField.substring(0, dot)), classAndField.substring(dot + 1)).set(null, value);
	}

	public static void set(Object target, String name, Object value) throws Exception {
		field(target.getClass(), name).set(target, value);
	}

	private static Field field(Class<?> c, String name) throws NoSuchFieldException {
		for (Class<?> k = c; k != null; k = k.getSuperclass()) {
			try {
				Field f = k.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** Calls a method of an object, or a static method when the target is a class name. */
	public static Object call(Object target, String name, Object... args) throws Exception {
		Class<?> c = target instanceof String ? type((String) target) : target.getClass();
		Object receiver = target instanceof String ? null : target;
		for (Class<?> k = c; k != null; k = k.getSuperclass()) {
			for (Method m : k.getDeclaredMethods()) {
				if (m.getName().equals(name) && m.getParameterTypes().length == args.length && fits(m.getParameterTypes(), args)) {
					m.setAccessible(true);
					try {
						return m.invoke(receiver, args);
					} catch (java.lang.reflect.InvocationTargetException e) {
						if (e.getCause() instanceof Exception)
							throw (Exception) e.getCause();
						throw e;
					}
				}
			}
		}
		throw new NoSuchMethodException(name);
	}

	/** Builds an object of a game class with the constructor that takes these arguments. */
	public static Object make(String className, Object... args) throws Exception {
		for (java.lang.reflect.Constructor<?> c : type(className).getDeclaredConstructors()) {
			if (c.getParameterTypes().length == args.length && fits(c.getParameterTypes(), args)) {
				c.setAccessible(true);
				return c.newInstance(args);
			}
		}
		throw new NoSuchMethodException(className);
	}

	private static boolean fits(Class<?>[] types, Object[] args) {
		for (int i = 0; i < types.length; i++) {
			if (args[i] == null)
				continue;
			Class<?> t = types[i];
			if (t.isPrimitive())
				t = t == int.class ? Integer.class : t == boolean.class ? Boolean.class : t == byte.class ? Byte.class
						: t == long.class ? Long.class : t == short.class ? Short.class : t == char.class ? Character.class : t;
			if (!t.isInstance(args[i]))
				return false;
		}
		return true;
	}

	public static Canvas screen() throws Exception {
		return (Canvas) call("AJScreen", "getScreen");
	}

	/** The AJPanel that the screen shows. */
	public static Object current() throws Exception {
		return call(screen(), "getCurrent");
	}

	/** Presses and releases a key as the phone sends it to the screen. */
	public static void press(int keyCode) throws Exception {
		Canvas screen = screen();
		call(screen, "keyPressed", keyCode);
		call(screen, "keyReleased", keyCode);
		Thread.sleep(120);
	}

	/** Presses the key of a game action such as Canvas.FIRE or Canvas.DOWN. */
	public static void action(int gameAction) throws Exception {
		press(screen().getKeyCode(gameAction));
	}

	/** Waits until the ModelControl menu of that name is current and takes commands. */
	public static void waitForMenu(final String menu) throws Exception {
		waitFor(new Condition() {
			public boolean holds() throws Exception {
				Object list = get("ModelControl." + menu);
				return list != null && current() == list && !((Boolean) get(list, "animate"));
			}
		}, 10000);
	}

	/** Moves to an item of a ModelControl menu with UP and DOWN and takes it with FIRE. */
	public static void select(String menu, int item) throws Exception {
		waitForMenu(menu);
		Object list = get("ModelControl." + menu);
		while ((Integer) call(list, "getSelectedIndex") != item)
			action((Integer) call(list, "getSelectedIndex") < item ? Canvas.DOWN : Canvas.UP);
		action(Canvas.FIRE);
	}

	/** From the main menu, opens the options and returns their list. */
	public static Object openOptions() throws Exception {
		select("mainMenu", 1);
		waitForMenu("options");
		return get("ModelControl.options");
	}

	/** From the main menu, takes Exit and waits until the MIDlet and its screen's thread have ended. */
	public static void exit() throws Exception {
		final MIDlet midlet = midlet();
		select("mainMenu", 3);
		// the screen's own thread ends the MIDlet too; it must be gone before another start
		waitFor(new Condition() {
			public boolean holds() throws Exception {
				for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
					for (StackTraceElement frame : stack)
						if (frame.getClassName().equals("AJScreen"))
							return false;
				return (Boolean) get(midlet, "destroyed");
			}
		}, 5000);
	}

	/** From the options, opens the native box for the player name. */
	public static TextBox openNameBox() throws Exception {
		select("options", 1);
		Displayable shown = Display.getDisplay(midlet()).getCurrent();
		if (shown != get("ModelControl.userNameInput"))
			throw new AssertionError("the name box is not shown but " + shown);
		return (TextBox) shown;
	}

	/** Takes OK in the name box, as the phone hands the command to ModelControl, and waits for the game's screen. */
	public static void ok(TextBox box) throws Exception {
		call(call("ModelControl", "getInstance", (Object) null), "commandAction", (Command) get("ModelControl.OKCMD_INPUT"), box);
		waitFor(new Condition() {
			public boolean holds() throws Exception {
				return Display.getDisplay(midlet()).getCurrent() == screen();
			}
		}, 3000);
	}

	/** Goes back with the right soft key (BACK) until the main menu is current. */
	public static void backToMainMenu() throws Exception {
		while (current() != get("ModelControl.mainMenu")) {
			waitFor(new Condition() {
				public boolean holds() throws Exception {
					return !(current().getClass().getName().equals("AJList") && (Boolean) get(current(), "animate"));
				}
			}, 10000);
			press(AJScreen.SOFTKEY_RIGHT);
		}
		waitForMenu("mainMenu");
	}

	public static void waitFor(Condition condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out after " + millis + " ms");
			Thread.sleep(20);
		}
	}
}
