/*
 * Opens the about panel from the main menu and turns its pages: three DOWN presses end on page 2,
 * the last one, and UP goes back one.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** J5: about has three pages: the title page and two credit pages. */
public class AboutTest {

	@Test
	public void downAndUpTurnTheThreePages() throws Exception {
		MenuCanvas menu = GameHarness.start("memory");
		GameHarness.press(GameHarness.UP, GameHarness.UP, GameHarness.UP, GameHarness.FIRE);
		assertEquals("about", menu.strings.getString(0, menu.menuId));
		assertTrue(menu.panelOpen);
		assertEquals(4, menu.cursor);
		GameHarness.press(GameHarness.DOWN, GameHarness.DOWN, GameHarness.DOWN);
		assertEquals(2, (int) GameHarness.field(menu, "subCursor"));
		GameHarness.press(GameHarness.UP);
		assertEquals(1, (int) GameHarness.field(menu, "subCursor"));
		// Entry 110 holds a credit name, read here with index 0.
		assertEquals("Sam Rivera", menu.strings.getString(110, 0));
	}
}
