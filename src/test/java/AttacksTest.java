import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** J10: full slot rows launch attacks; hits lower the other fighter's bar. */
public class AttacksTest {
	static BattleCanvas battle;

	@BeforeClass
	public static void startFight() throws Exception {
		battle = GameHarness.startFight(GameHarness.start("memory"));
	}

	/** Waits until neither fighter attacks nor is hit, then empties the computer's lane. */
	static void calm() throws Exception {
		GameHarness.waitFor("both fighters idle", () -> battle.playerGauge.state == 0
				&& battle.enemyGauge.state == 0 && !battle.hitPending && !battle.bonusActive
				&& !battle.enemyLane.hasPlan, 10000);
		fill(battle.enemyLane, 1, 14, 0);
	}

	static void fill(PuzzleGame lane, int fromRow, int toRow, int colour) {
		for (int row = fromRow; row <= toRow; row++) {
			for (int col = 1; col < 5; col++) {
				lane.board[row][col] = colour;
			}
		}
	}

	@Test
	public void playerHitsOnAMatchAndPaysForAMiss() throws Exception {
		calm();
		fill(battle.playerLane, 11, 14, 3);
		GameHarness.press('9');
		assertEquals(4, battle.playerGauge.state);
		assertFalse(battle.playerLane.isSlotFull(1));

		// A one-colour row 13 on key 3: damageFor(2, 2) = 12, and 1500 points for each.
		calm();
		fill(battle.playerLane, 13, 14, 2);
		int enemyBar = GameHarness.field(battle, "enemyBar");
		int score = GameHarness.field(battle, "score");
		GameHarness.press('3');
		GameHarness.waitFor("the hit", () -> (int) GameHarness.field(battle, "enemyBar") < enemyBar,
				5000);
		assertEquals(enemyBar - 12, (int) GameHarness.field(battle, "enemyBar"));
		assertEquals(score + 12 * 1500, (int) GameHarness.field(battle, "score"));

		calm();
		fill(battle.playerLane, 14, 14, 1);
		battle.playerLane.board[14][2] = 2;
		battle.playerLane.board[14][3] = 3;
		int playerBar = GameHarness.field(battle, "playerBar");
		GameHarness.press('1');
		assertEquals(playerBar - 5, (int) GameHarness.field(battle, "playerBar"));

		GameHarness.press('#');
		assertFalse(battle.playerTurn);
		GameHarness.press('0');
		assertTrue(battle.playerTurn);
	}

	@Test
	public void theComputersPlannedAttackLowersThePlayersBar() throws Exception {
		calm();
		int playerBar = GameHarness.field(battle, "playerBar");
		// Rows 11 to 14 of one colour; refilled while the computer drops them without a plan.
		GameHarness.waitFor("the computer's hit", () -> {
			if (battle.enemyLane.board[14][1] == 0 && battle.enemyGauge.state == 0) {
				fill(battle.enemyLane, 11, 14, 1);
			}
			return (int) GameHarness.field(battle, "playerBar") < playerBar;
		}, 20000);
	}

	@Test
	public void theComputersAttackOutOfTurnHoldsItsGaugeByItsWidth() throws Exception {
		calm();
		// Level 0 is left from a one-row attack; a three-row plan out of turn holds three times.
		int limit = GameHarness.field(battle, "limitB");
		battle.comboLevel = 0;
		battle.enemyTurn = false;
		battle.enemyLane.plannedPattern = 3;
		battle.enemyLane.hasPlan = true;
		GameHarness.waitFor("the attack", () -> !battle.enemyLane.hasPlan, 5000);
		assertTrue(battle.enemyGauge.looping);
		assertEquals(limit * 3, (int) GameHarness.field(battle, "limitB"));
	}

	@Test
	public void damageDependsOnTheSlotAndThePattern() {
		int[][] expected = { // pattern 1..7 for slot 1, 3, 7, 9
				{ 4, 8, 0, 0, 0, 0, 0 }, { 6, 12, 0, 0, 0, 0, 0 }, { 9, 18, 0, 0, 0, 0, 0 },
				{ 0, 0, 25, 30, 35, 35, 40 } };
		for (int slot = 1; slot <= 4; slot++) {
			for (int pattern = 1; pattern <= 7; pattern++) {
				assertEquals("slot kind " + slot + ", pattern " + pattern,
						expected[slot - 1][pattern - 1], battle.damageFor(pattern, slot));
			}
		}
	}
}
