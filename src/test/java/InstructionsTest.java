/*
 * Opens instructions from the main menu and pages through all five: DOWN stops at page index 4, UP
 * steps back, and RIGHT closes the panel.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** J4: instructions open on page 1 of 5; DOWN and UP turn the pages. */
public class InstructionsTest {

	@Test
	public void downAndUpTurnTheFivePages() throws Exception {
		MenuCanvas menu = GameHarness.start("memory");
		GameHarness.press(GameHarness.DOWN, GameHarness.DOWN, GameHarness.FIRE);
		assertTrue(menu.panelOpen);
		assertEquals(3, menu.cursor);
		assertEquals(0, (int) GameHarness.field(menu, "subCursor"));
		for (int page = 1; page <= 4; page++) {
			GameHarness.press(GameHarness.DOWN);
			assertEquals(page, (int) GameHarness.field(menu, "subCursor"));
		}
		// A fifth DOWN on the last page keeps the index at 4.
		GameHarness.press(GameHarness.DOWN);
		assertEquals(4, (int) GameHarness.field(menu, "subCursor"));
		GameHarness.press(GameHarness.UP);
		assertEquals(3, (int) GameHarness.field(menu, "subCursor"));
		GameHarness.press(GameHarness.RIGHT);
		assertFalse(menu.panelOpen);
	}
}
