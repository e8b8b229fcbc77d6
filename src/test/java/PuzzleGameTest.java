/*
 * Builds lanes by hand, filling from row 14 upward in columns 1 to 4, and checks four lane rules.
 * They cover which pattern codes a board matches, which rows make a slot full, how dropRows shifts
 * the board, and where planTarget aims. Each pattern case pairs a match with one changed cell that
 * breaks it.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The lane rules the attacks rest on: patterns, full slots, dropping rows, the computer's aim. */
public class PuzzleGameTest {

	/** A lane whose rows 14, 13, 12, 11 hold the given cells, columns 1 to 4. */
	static PuzzleGame lane(int[]... rowsFromBottom) {
		PuzzleGame lane = new PuzzleGame();
		for (int i = 0; i < rowsFromBottom.length; i++) {
			// rowsFromBottom[0] lands in row 14, the bottom, and each later array one row higher.
			System.arraycopy(rowsFromBottom[i], 0, lane.board[14 - i], 1, 4);
		}
		return lane;
	}

	static int[] row(int... cells) {
		return cells;
	}

	@Test
	public void detectPatternMatchesEachCodeWithTheWildcard() {
		// Patterns 1 and 2 are checked on row 14 alone; patterns 3 to 7 are checked on four-row
		// boards.
		assertEquals(1, lane(row(2, 4, 3, 3)).detectPattern(1, 14));
		assertEquals(0, lane(row(2, 2, 2, 3)).detectPattern(1, 14));
		assertEquals(2, lane(row(3, 4, 3, 3)).detectPattern(2, 14));
		assertEquals(0, lane(row(3, 1, 3, 3)).detectPattern(2, 14));

		int[] frame = { 1, 1, 4, 1 }, inner = { 1, 2, 3, 1 };
		assertEquals(3, lane(frame, inner, inner, row(1, 1, 1, 1)).detectPattern(3, 0));
		assertEquals(0, lane(frame, inner, inner, row(1, 2, 1, 1)).detectPattern(3, 0));

		int[] edge = { 1, 2, 2, 1 }, band = { 2, 2, 4, 2 };
		assertEquals(4, lane(edge, band, band, edge).detectPattern(4, 0));
		assertEquals(0, lane(edge, row(2, 3, 2, 2), band, edge).detectPattern(4, 0));

		int[] one = { 1, 1, 1, 1 }, two = { 2, 4, 2, 2 };
		assertEquals(5, lane(one, two, one, two).detectPattern(5, 0));
		assertEquals(0, lane(one, two, row(1, 1, 3, 1), two).detectPattern(5, 0));

		int[] columns = { 1, 2, 1, 2 };
		assertEquals(6, lane(columns, row(1, 4, 1, 2), columns, columns).detectPattern(6, 0));
		assertEquals(0, lane(columns, row(1, 2, 3, 2), columns, columns).detectPattern(6, 0));

		int[] mono = { 3, 3, 3, 3 };
		assertEquals(7, lane(mono, row(3, 4, 3, 3), mono, mono).detectPattern(7, 0));
		assertEquals(0, lane(mono, mono, mono, row(3, 3, 1, 3)).detectPattern(7, 0));
	}

	@Test
	public void isSlotFullNeedsItsRowsFull() {
		int[] full = { 1, 2, 3, 4 }, gap = { 1, 0, 3, 4 };
		// Slot 1 follows row 14, slot 3 row 13 and slot 7 row 12, and slot 9 fails on a gap in row
		// 11; a gap in a lower row leaves a higher slot full.
		assertTrue(lane(full).isSlotFull(1));
		assertFalse(lane(gap).isSlotFull(1));
		assertTrue(lane(gap, full).isSlotFull(3));
		assertFalse(lane(full, gap).isSlotFull(3));
		assertTrue(lane(gap, gap, full).isSlotFull(7));
		assertFalse(lane(full, full, gap).isSlotFull(7));
		assertTrue(lane(full, full, full, full).isSlotFull(9));
		assertFalse(lane(full, full, full, gap).isSlotFull(9));
	}

	@Test
	public void dropRowsShiftsTheBoardDownAndClearsTheTop() {
		PuzzleGame lane = new PuzzleGame();
		for (int r = 0; r < 15; r++) {
			// Column 1 of row r holds r + 1, so each value shows which row it came from.
			lane.board[r][1] = r + 1;
		}
		// With 2, rows 1 to 12 move to rows 3 to 14, so row 14 now holds 13 and row 3 holds 2;
		// rows 1 and 2 clear, and rows 0 and 15 keep 1.
		lane.dropRows(2);
		assertEquals(13, lane.board[14][1]);
		assertEquals(2, lane.board[3][1]);
		assertEquals(0, lane.board[2][1]);
		assertEquals(0, lane.board[1][1]);
		assertEquals(1, lane.board[0][1]);
		assertEquals(1, lane.board[15][1]);
	}

	@Test
	public void planTargetAimsAtTheFirstGapOrOneRowHigher() {
		PuzzleGame lane = lane(row(2, 0, 3, 0));
		lane.nextPiece = 3;
		// Next piece 3 aims at row 14's first gap, column 2; with next piece 1 the aim moves to
		// row 13, column 4.
		lane.planTarget();
		assertEquals(14, lane.topRow);
		assertEquals(2, lane.targetColumn);
		assertFalse(lane.alignedToTarget);

		lane.nextPiece = 1;
		lane.planTarget();
		assertEquals(13, lane.topRow);
		assertEquals(4, lane.targetColumn);

		int[] full = { 1, 2, 3, 4 };
		lane = lane(full, row(1, 1, 0, 0));
		// With row 14 full and row 13 half filled, the aim is row 13's first empty cell, column 3.
		lane.planTarget();
		assertEquals(13, lane.topRow);
		assertEquals(3, lane.targetColumn);

		lane = lane(full, full, full, full, row(4, 4, 4, 4), row(0, 0, 0, 0));
		// Four full rows and a fifth of colour 4 put the aim at row 9, the first empty row, column
		// 1.
		lane.planTarget();
		assertEquals(9, lane.topRow);
		assertEquals(1, lane.targetColumn);

		// Column 4 filled up to row 0: the aim stops there.
		lane = lane(full, full, full, full);
		for (int r = 0; r < 11; r++) {
			lane.board[r][4] = 2;
		}
		lane.planTarget();
		assertEquals(0, lane.topRow);
		assertEquals(1, lane.targetColumn);
	}
}
