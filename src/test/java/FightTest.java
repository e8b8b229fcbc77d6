/*
 * Starts a fight and checks three things: the player's falling piece moves one column per DOWN or
 * UP, both lanes get blocks and keep their threads alive, and the round clock counts below 99.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** J9: FIRE on the start screen starts the fight; both lanes drop blocks, the clock runs. */
public class FightTest {

	static boolean hasBlocks(PuzzleGame lane) {
		for (int row = 1; row < 15; row++) {
			for (int col = 1; col < 5; col++) {
				if (lane.board[row][col] > 0) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void bothLanesDropBlocksAndThePlayerSteers() throws Exception {
		BattleCanvas battle = GameHarness.startFight(GameHarness.start("memory"));
		assertEquals(1, battle.screenState);
		PuzzleGame lane = battle.playerLane;

		// A piece near the top with a free cell to its right leaves room for DOWN to move it a
		// column without being blocked.
		GameHarness.waitFor("a new block high up", () -> !lane.needPiece && lane.pieceRow < 4
				&& lane.column < 4 && lane.isCellEmpty(lane.pieceRow, lane.column + 1), 10000);
		int column = lane.column;
		GameHarness.press(GameHarness.DOWN);
		assertEquals(column + 1, lane.column);
		GameHarness.press(GameHarness.UP);
		assertEquals(column, lane.column);

		GameHarness.waitFor("blocks on both boards",
				() -> hasBlocks(lane) && hasBlocks(battle.enemyLane), 20000);
		assertTrue(battle.playerLane.thread.isAlive() && battle.enemyLane.thread.isAlive());
		assertTrue((int) GameHarness.field(battle, "countdown") < 99);
	}
}
