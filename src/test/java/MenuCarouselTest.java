import static org.junit.Assert.*;

import org.junit.Test;

/** J2: UP and DOWN turn the menu carousel, with the neighbours shown above and below. */
public class MenuCarouselTest {

	static String shown(MenuCanvas menu) {
		return menu.strings.getString(0, menu.previousOption) + " < "
				+ menu.strings.getString(0, menu.menuId) + " > "
				+ menu.strings.getString(0, menu.nextOption);
	}

	@Test
	public void upAndDownCycleTheItems() throws Exception {
		MenuCanvas menu = GameHarness.start("memory");
		String[] down = { "new game < options > instructions",
				"options < instructions > about", "instructions < about > high scores",
				"about < high scores > exit", "high scores < exit > new game",
				"exit < new game > options" };
		for (String expected : down) {
			GameHarness.press(GameHarness.DOWN);
			assertEquals(expected, shown(menu));
		}
		GameHarness.press(GameHarness.UP);
		assertEquals("high scores < exit > new game", shown(menu));

		// While a battle is active the carousel also holds resume party, between exit and new game.
		menu.gameActive = true;
		menu.navigate(0, 1);
		assertEquals("exit < resume party > new game", shown(menu));
		menu.navigate(0, 0);
		assertEquals("high scores < exit > resume party", shown(menu));
	}
}
