/*
 * Loads each of the five shipped text tables and checks that entries 1 to 109 are present and
 * non-empty. It also checks that entry 50 for each language joins entry 49 with that language's
 * own name.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The shipped text files, read as the menu and the fight read them. */
public class LocalizedTextTest {

	@Test
	public void everyLanguageHasAllEntriesAndNamesItselfInTheLanguageRow() {
		LocalizedText text = new LocalizedText();
		String[] names = { "English", "Français", "Italiano", "Deutsch", "Español" };
		for (int lang = 0; lang < 5; lang++) {
			text.setLanguage(lang);
			text.loadText(lang);
			for (int i = 1; i < 110; i++) {
				assertNotNull("language " + lang + " entry " + i, text.getString(i, 0));
				assertFalse("language " + lang + " entry " + i, text.getString(i, 0).isEmpty());
			}
			assertEquals(text.strings[49] + " " + names[lang], text.getString(50, lang));
		}
		// loadText alone switches the table read by getString.
		text.loadText(1);
		assertEquals("Options", text.getString(45, 0));
		text.loadText(3);
		assertEquals("Optionen", text.getString(45, 0));
	}
}
