/*
 * Saves settings on one run and reads them on the next. The first run switches music and clock
 * off, sets language 3 and exits by the menu. A second start on the same file store must show
 * those settings, with no tune playing.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** J7: exit saves the settings to rank_db and ends the MIDlet; the next start has them. */
public class ExitTest {

	@Test
	public void settingsSavedOnExitComeBackOnTheNextStart() throws Exception {
		File home = Files.createTempDirectory("gearbox").toFile();
		System.setProperty("user.home", home.getPath());
		MenuCanvas menu = GameHarness.start("file");
		GearBox midlet = (GearBox) MIDletBridge.getCurrentMIDlet();
		// DOWN and FIRE open options; FIRE turns music off, DOWN and FIRE the clock, DOWN and
		// three FIREs step the language from 0 to 3.
		GameHarness.press(GameHarness.DOWN, GameHarness.FIRE, GameHarness.FIRE,
				GameHarness.DOWN, GameHarness.FIRE, GameHarness.DOWN, GameHarness.FIRE,
				GameHarness.FIRE, GameHarness.FIRE);
		GameHarness.press(GameHarness.LEFT, GameHarness.UP, GameHarness.UP);
		assertEquals("ausgang", menu.strings.getString(0, menu.menuId));
		GameHarness.press(GameHarness.FIRE);
		GameHarness.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != midlet,
				5000);

		MenuCanvas next = GameHarness.start("file");
		assertNotSame(menu, next);
		assertFalse(next.soundOn);
		assertFalse(next.timerOn);
		assertEquals(3, next.strings.language);
		assertEquals("neues spiel", next.strings.getString(0, next.menuId));
		assertFalse(((org.microemu.midp.media.audio.PCTonePlayer) next.soundManager.player)
				.isRunning());
	}
}
