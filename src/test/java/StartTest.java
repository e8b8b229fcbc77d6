import static org.junit.Assert.*;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import org.junit.Test;
import org.microemu.midp.media.audio.PCTonePlayer;

/** J1: GearBox starts, shows the main menu and plays the title tune over and over. */
public class StartTest {

	@Test
	public void startShowsTheMenuAndLoopsTheTitleTune() throws Exception {
		MenuCanvas menu = GameHarness.start("memory");
		assertEquals("new game", menu.strings.getString(0, menu.menuId));
		assertEquals("exit", menu.strings.getString(0, menu.previousOption));
		assertEquals("options", menu.strings.getString(0, menu.nextOption));

		PCTonePlayer player = (PCTonePlayer) menu.soundManager.player;
		GameHarness.waitFor("the title tune", () -> player.isRunning(), 2000);
		assertEquals(Player.STARTED, player.getState());
		int[] ends = new int[1];
		player.addPlayerListener(new PlayerListener() {
			public void playerUpdate(Player p, String event, Object data) {
				if (PlayerListener.END_OF_MEDIA.equals(event)) {
					ends[0]++;
				}
			}
		});
		// A tune that was started again after its end reaches its end a second time.
		GameHarness.waitFor("the tune to end twice", () -> ends[0] >= 2, 15000);
		assertTrue(player.isRunning());
	}
}
