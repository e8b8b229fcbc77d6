/*
 * Wins round 1 by topping out the computer's lane, then checks round 2's speed and the computer's
 * bar. It jumps to round 8 with a score of 400000 and wins it to reach the results. That score
 * must become the second high score, both in memory and in rank_db.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** J11: a won round leads to the next, faster one; winning round 8 shows the results. */
public class RoundsTest {

	static void topOut(PuzzleGame lane) {
		lane.board[0][1] = 1;
	}

	@Test
	public void wonRoundsLeadToTheResultsAndANewHighScore() throws Exception {
		MenuCanvas menu = GameHarness.start("memory");
		BattleCanvas battle = GameHarness.startFight(menu);
		topOut(battle.enemyLane);
		GameHarness.waitFor("the round-won screen and the explosion",
				() -> battle.screenState == 5 && battle.enemyGauge.phase == 4, 10000);
		GameHarness.waitFor("round 2", () -> (int) GameHarness.field(battle, "roundNumber") == 2
				&& battle.screenState == 1 && battle.introStep > 1, 15000);
		// Round 2 sets both lanes to delay 260 and the computer's bar to 81.
		assertEquals(260, battle.playerLane.frameDelay);
		assertEquals(260, battle.enemyLane.frameDelay);
		assertEquals(81, (int) GameHarness.field(battle, "enemyBar"));

		// The eighth round, with a score between the second and the first place.
		GameHarness.setField(battle, "roundNumber", 8);
		// 400000 lies between the seeded 500000 and 300000, so it takes second place.
		GameHarness.setField(battle, "score", 400000);
		topOut(battle.enemyLane);
		GameHarness.waitFor("the results", () -> battle.screenState == 4, 15000);
		GameHarness.waitFor("the second place", () -> "400000".equals(menu.secondPlace), 5000);
		RecordStore store = RecordStore.openRecordStore("rank_db", false);
		// Second place is record 3, saved as score|badge|.
		assertEquals("400000|1|", new String(store.getRecord(3)));

		GameHarness.press('5');
		GameHarness.waitFor("the menu", () -> GameHarness.current() == menu, 5000);
		GameHarness.press(GameHarness.UP, GameHarness.UP, GameHarness.FIRE);
		assertEquals("high scores", menu.strings.getString(0, menu.menuId));
		assertTrue(menu.panelOpen);
		assertEquals("400000", menu.secondPlace);
		assertEquals(1, menu.secondBadge);
	}
}
