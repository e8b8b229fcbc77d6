/*
 * Forces a lost round by putting a block in row 0 of the player's lane, then tries both choices on
 * the lose screen. FIRE retries, going from round 3 back to 2 and adding 30 to the frame delay.
 * DOWN then FIRE returns to the main menu.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** J12: a lost round shows the lose screen: retry one round back, or the main menu. */
public class LoseTest {

	@Test
	public void retryGoesOneRoundBackAndMainMenuLeaves() throws Exception {
		MenuCanvas menu = GameHarness.start("memory");
		BattleCanvas battle = GameHarness.startFight(menu);
		GameHarness.setField(battle, "roundNumber", 3);
		int delay = battle.playerLane.frameDelay;
		battle.playerLane.board[0][1] = 1;
		GameHarness.waitFor("the lose screen", () -> battle.screenState == 3, 10000);

		GameHarness.press(GameHarness.FIRE);
		GameHarness.waitFor("the start screen", () -> battle.screenState == 0 && !battle.busy,
				10000);
		assertEquals(2, (int) GameHarness.field(battle, "roundNumber"));
		assertEquals(delay + 30, battle.playerLane.frameDelay);

		GameHarness.press(GameHarness.FIRE);
		GameHarness.waitFor("the fight", () -> battle.screenState == 1 && battle.introStep > 1,
				10000);
		battle.playerLane.board[0][1] = 1;
		GameHarness.waitFor("the lose screen", () -> battle.screenState == 3, 10000);
		GameHarness.press(GameHarness.DOWN, GameHarness.FIRE);
		GameHarness.waitFor("the menu", () -> GameHarness.current() == menu, 5000);
		// After leaving from the lose screen the menu opens on new game, not resume party.
		assertEquals("new game", menu.strings.getString(0, menu.menuId));
	}
}
