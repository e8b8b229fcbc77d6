import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.microemu.MIDletBridge;
import org.microemu.MIDletAccess;
import org.microemu.app.Headless;

/**
 * Runs GearBox in MicroEmulator's headless emulator in the test's own JVM and presses the phone's
 * keys through the display access, as the window does. One emulator per JVM: surefire gives each
 * test class its own.
 */
public class GameHarness {
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

	/** Starts GearBox and returns its main menu once that is the current screen. */
	public static MenuCanvas start(String rms) throws Exception {
		Thread emulator = new Thread(() -> Headless.main(new String[] { "--rms", rms,
				"--appclassloader", "system", "GearBox" }));
		emulator.setDaemon(true);
		emulator.start();
		waitFor("the main menu", () -> current() instanceof MenuCanvas, 20000);
		return (MenuCanvas) current();
	}

	/** From the main menu: new game, the start screen, then FIRE, until the lanes run. */
	public static BattleCanvas startFight(MenuCanvas menu) throws Exception {
		press(FIRE);
		waitFor("the start screen", () -> current() instanceof BattleCanvas, 10000);
		BattleCanvas battle = (BattleCanvas) current();
		waitFor("the start screen to draw", () -> !battle.busy && battle.playerGauge.loaded, 5000);
		press(FIRE);
		waitFor("the fight", () -> battle.screenState == 1 && battle.introStep > 1
				&& battle.playerLane.thread != null, 10000);
		return battle;
	}

	public static Object current() {
		MIDletAccess access = MIDletBridge.getMIDletAccess();
		if (access == null || access.getDisplayAccess() == null) {
			return null;
		}
		return access.getDisplayAccess().getCurrent();
	}

	/** A quick press: acted on once by the next frame that polls the keys. */
	public static void press(int... keys) throws Exception {
		for (int key : keys) {
			MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
			MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
			Thread.sleep(250);
		}
	}

	public static void waitFor(String what, Callable<Boolean> condition, long millis)
			throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	/** Reads a field, private ones included, of a game object. */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(owner);
	}

	public static void setField(Object owner, String name, Object value) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(owner, value);
	}
}
