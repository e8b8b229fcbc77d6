/*
 * Pauses a fight with FIRE and checks that both lanes pause and resume. The pause menu's main menu
 * entry leaves to the menu, and resume party comes back paused. Exit ends the MIDlet after saving
 * the settings record.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** J13: FIRE pauses the fight: resume, main menu (and resume party back), exit. */
public class PauseTest {

	@Test
	public void pauseMenuResumesLeavesAndExits() throws Exception {
		MenuCanvas menu = GameHarness.start("memory");
		BattleCanvas battle = GameHarness.startFight(menu);
		GameHarness.press(GameHarness.FIRE);
		assertEquals(2, battle.screenState);
		assertTrue(battle.playerLane.paused && battle.enemyLane.paused);
		GameHarness.press(GameHarness.FIRE);
		assertEquals(1, battle.screenState);
		assertFalse(battle.playerLane.paused || battle.enemyLane.paused);

		GameHarness.press(GameHarness.FIRE, GameHarness.DOWN, GameHarness.FIRE);
		GameHarness.waitFor("the menu", () -> GameHarness.current() == menu, 5000);
		assertEquals("resume party", menu.strings.getString(0, menu.menuId));
		GameHarness.press(GameHarness.FIRE);
		GameHarness.waitFor("the battle", () -> GameHarness.current() == battle, 5000);
		assertEquals(2, battle.screenState);
		// Selection 1 is the main menu entry chosen before; one DOWN from it reaches exit.
		assertEquals(1, (int) GameHarness.field(battle, "selection"));

		// Music is switched off directly so the saved record shows it: sound 0, timer 1, language
		// 0.
		menu.soundOn = false;
		Object midlet = MIDletBridge.getCurrentMIDlet();
		GameHarness.press(GameHarness.DOWN, GameHarness.FIRE);
		GameHarness.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != midlet,
				10000);
		RecordStore store = RecordStore.openRecordStore("rank_db", false);
		assertEquals("0|1|0|", new String(store.getRecord(1)));
	}
}
