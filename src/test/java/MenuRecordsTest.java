import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The records J6 and J7 rest on: "sound|timer|language|" and "score|badge|". */
public class MenuRecordsTest {

	static void write(int id, String record) throws Exception {
		RecordStore store = RecordStore.openRecordStore("rank_db", false);
		store.setRecord(id, record.getBytes(), 0, record.length());
	}

	@Test
	public void loadRecordParsesFieldsUpToTheLastClosedOne() throws Exception {
		MenuCanvas menu = GameHarness.start("memory");
		write(1, "0|0|4|");
		menu.loadRecord(0);
		assertFalse(menu.soundOn);
		assertFalse(menu.timerOn);
		assertEquals(4, (int) GameHarness.field(menu, "language"));

		write(3, "250000|0|");
		menu.loadRecord(2);
		assertEquals("250000", menu.secondPlace);
		assertEquals(0, menu.secondBadge);

		// A last field with no closing '|' is dropped; the fields before it stand.
		menu.soundOn = true;
		write(1, "0|1");
		menu.loadRecord(0);
		assertFalse(menu.soundOn);
		assertFalse(menu.timerOn);
		write(4, "120000|2");
		menu.loadRecord(3);
		assertEquals("120000", menu.thirdPlace);
		assertEquals(3, menu.thirdBadge);
	}
}
