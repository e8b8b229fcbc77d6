/*
 * Opens the options panel and works its three rows with FIRE. Music turns off and on, with the
 * tone player following, and the round clock turns off. The language steps through all five and
 * back to 0, changing menu and heading text each time.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.midp.media.audio.PCTonePlayer;

/** J3: the options panel switches the music, the round clock and the language. */
public class OptionsTest {

	@Test
	public void rowsToggleMusicAndTimerAndStepTheLanguage() throws Exception {
		MenuCanvas menu = GameHarness.start("memory");
		PCTonePlayer player = (PCTonePlayer) menu.soundManager.player;
		GameHarness.press(GameHarness.DOWN, GameHarness.FIRE);
		assertTrue(menu.panelOpen);
		assertEquals(2, menu.cursor);

		GameHarness.press(GameHarness.FIRE);
		assertFalse(menu.soundOn);
		assertFalse(player.isRunning());
		GameHarness.press(GameHarness.FIRE);
		assertTrue(menu.soundOn);
		// The player is polled here since it need not be running by the time FIRE returns.
		GameHarness.waitFor("the tune", () -> player.isRunning(), 2000);

		// FIRE held over several menu frames toggles the music once.
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		display.keyPressed(GameHarness.FIRE);
		int changes = 0;
		boolean music = menu.soundOn;
		// 25 polls 20 ms apart cover about half a second with the key held, so a toggle on every
		// frame would show as several changes.
		for (int i = 0; i < 25; i++) {
			Thread.sleep(20);
			if (menu.soundOn != music) {
				music = menu.soundOn;
				changes++;
			}
		}
		display.keyReleased(GameHarness.FIRE);
		assertEquals(1, changes);

		GameHarness.press(GameHarness.DOWN, GameHarness.FIRE);
		assertFalse(menu.timerOn);

		GameHarness.press(GameHarness.DOWN);
		String[] newGame = { "nouveau jeu", "gioco nuovo", "neues spiel", "juego nuevo", "new game" };
		String[] heading = { "Options", "Opzioni", "Optionen", "Opciones", "Options" };
		for (int step = 0; step < 5; step++) {
			GameHarness.press(GameHarness.FIRE);
			// Starting at 0, each FIRE adds one and wraps 4 to 0, so the fifth step ends back on
			// English.
			assertEquals((step + 1) % 5, menu.strings.language);
			assertEquals(newGame[step], menu.strings.getString(0, 1));
			assertEquals(heading[step], menu.strings.getString(45, 0));
		}

		GameHarness.press(GameHarness.LEFT);
		assertFalse(menu.panelOpen);
		assertEquals(0, menu.cursor);
	}
}
