/*
 * Stand-in for MicroEmulator 2.0.4's javax.microedition.media.Manager (stubs/, see README).
 * MicroEmulator's createPlayer("device://tone") returns null, where MIDP returns a Player, so
 * TonePlayer.prepareTone failed and the menu never came up. This class comes first on the class
 * path and hands the tone device on to MicroEmulator's own PCTonePlayer. That player does not tell
 * its listeners when its sequence ends by itself; MIDP players post END_OF_MEDIA then, and
 * TonePlayer restarts the tune on it, so the player made here posts it.
 */
package javax.microedition.media;

import java.io.IOException;
import java.util.Vector;

import org.microemu.MIDletBridge;
import org.microemu.midp.media.audio.PCTone;
import org.microemu.midp.media.audio.PCTonePlayer;

public final class Manager {

	private static final PCTone tone = new PCTone();

	public static Player createPlayer(String locator) throws IOException, MediaException {
		if (!"device://tone".equals(locator)) {
			throw new MediaException("unsupported locator: " + locator);
		}
		Player player = new PCTonePlayer() {
			public void run() {
				super.run();
				// stop() clears the running flag, so a sequence that still runs here ran out by
				// itself.
				if (isRunning()) {
					Vector listeners = getListenersVector();
					for (int i = 0; i < listeners.size(); i++) {
						((PlayerListener) listeners.elementAt(i)).playerUpdate(this,
								PlayerListener.END_OF_MEDIA, null);
					}
				}
			}
		};
		MIDletBridge.addMediaPlayer(player);
		return player;
	}

	/**
	 * PCTonePlayer calls this for each note of its sequence.
	 */
	public static synchronized void playTone(int frequency, int duration, int volume)
			throws MediaException {
		tone.play(frequency, duration, volume);
	}
}
