/*
 * Walks the start screen's fighter choice with the arrow keys, waiting after each change until the
 * new fighter has loaded. It then leaves with a key that is not a choice key.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** J8: new game opens the start screen, where the keys choose the fighter. */
public class FighterSelectTest {

	@Test
	public void keysChangeTheFighterAndAnotherKeyGoesBackToTheMenu() throws Exception {
		MenuCanvas menu = GameHarness.start("memory");
		GameHarness.press(GameHarness.FIRE);
		GameHarness.waitFor("the start screen", () -> GameHarness.current() instanceof BattleCanvas,
				10000);
		BattleCanvas battle = (BattleCanvas) GameHarness.current();
		assertEquals(0, battle.screenState);
		assertEquals(1, (int) GameHarness.field(battle, "selection"));
		assertEquals(1, battle.playerGauge.type);

		GameHarness.press(GameHarness.RIGHT);
		assertEquals(0, (int) GameHarness.field(battle, "selection"));
		GameHarness.press(GameHarness.DOWN);
		assertEquals(3, (int) GameHarness.field(battle, "selection"));
		// The gauge's type is checked only once loaded is set again, since the fighter loads after
		// the key is handled.
		GameHarness.waitFor("fighter 3", () -> battle.playerGauge.loaded, 2000);
		assertEquals(3, battle.playerGauge.type);
		GameHarness.press(GameHarness.LEFT, GameHarness.UP, GameHarness.UP);
		assertEquals(2, (int) GameHarness.field(battle, "selection"));
		GameHarness.waitFor("fighter 2", () -> battle.playerGauge.loaded, 2000);
		assertEquals(2, battle.playerGauge.type);

		GameHarness.press('2');
		GameHarness.waitFor("the menu", () -> GameHarness.current() == menu, 5000);
		// With a battle left open, the menu comes back on resume party.
		assertEquals("resume party", menu.strings.getString(0, menu.menuId));
	}
}
