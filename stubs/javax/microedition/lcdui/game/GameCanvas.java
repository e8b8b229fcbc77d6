/*
 * Stand-in for MicroEmulator 2.0.4's javax.microedition.lcdui.game.GameCanvas (stubs/, see
 * README). MicroEmulator's class makes a new off-screen buffer when setFullScreenMode is called,
 * so the Graphics that each of the game's canvases takes when it is built drew into nothing and
 * the screen stayed white. MIDP keeps one buffer for the canvas; this class holds one buffer of
 * the full 176 x 220 screen for its whole life. It comes first on the class path, and MicroEmulator
 * reaches it through the GameCanvasKeyAccess registered here.
 */
package javax.microedition.lcdui.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.GameCanvasKeyAccess;
import org.microemu.MIDletBridge;

public abstract class GameCanvas extends Canvas {

	public static final int UP_PRESSED = 1 << UP;
	public static final int DOWN_PRESSED = 1 << DOWN;
	public static final int LEFT_PRESSED = 1 << LEFT;
	public static final int RIGHT_PRESSED = 1 << RIGHT;
	public static final int FIRE_PRESSED = 1 << FIRE;

	private final Image buffer = Image.createImage(176, 220);
	private final boolean suppressKeyEvents;
	/** Keys down now, and keys pressed since the last getKeyStates call. */
	private int keysDown, keysLatched;

	protected GameCanvas(boolean suppressKeyEvents) {
		this.suppressKeyEvents = suppressKeyEvents;
		MIDletBridge.registerGameCanvasKeyAccess(this, new GameCanvasKeyAccess() {
			public boolean suppressedKeyEvents(GameCanvas canvas) {
				return canvas.suppressKeyEvents;
			}

			public void recordKeyPressed(GameCanvas canvas, int gameAction) {
				synchronized (canvas) {
					canvas.keysDown |= 1 << gameAction;
					canvas.keysLatched |= 1 << gameAction;
				}
			}

			public void recordKeyReleased(GameCanvas canvas, int gameAction) {
				synchronized (canvas) {
					canvas.keysDown &= ~(1 << gameAction);
				}
			}

			public void setActualKeyState(GameCanvas canvas, int state) {
				synchronized (canvas) {
					canvas.keysDown = state;
				}
			}

			public void initBuffer() {
				// The one buffer stays.
			}
		});
	}

	protected Graphics getGraphics() {
		return buffer.getGraphics();
	}

	public void paint(Graphics g) {
		g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	public void flushGraphics() {
		repaint();
		serviceRepaints();
	}

	/**
	 * A key that is down, or was pressed since the last call, shows as pressed.
	 */
	public synchronized int getKeyStates() {
		int states = keysLatched | keysDown;
		keysLatched = 0;
		return states;
	}
}
