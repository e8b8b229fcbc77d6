/*
 * Opens the high scores panel on a fresh in-memory store and checks the three seeded scores and
 * badges, then that DOWN closes the panel.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** J6: high scores show the three places of record store rank_db. */
public class HighScoresTest {

	@Test
	public void aFirstStartShowsTheThreeSeededPlaces() throws Exception {
		MenuCanvas menu = GameHarness.start("memory");
		// From new game, two UPs reach high scores.
		GameHarness.press(GameHarness.UP, GameHarness.UP, GameHarness.FIRE);
		assertEquals("high scores", menu.strings.getString(0, menu.menuId));
		assertTrue(menu.panelOpen);
		assertEquals(5, menu.cursor);
		assertEquals("500000 2 300000 1 100000 3", menu.firstPlace + " " + menu.firstBadge + " "
				+ menu.secondPlace + " " + menu.secondBadge + " " + menu.thirdPlace + " "
				+ menu.thirdBadge);
		GameHarness.press(GameHarness.DOWN);
		assertFalse(menu.panelOpen);
	}
}
