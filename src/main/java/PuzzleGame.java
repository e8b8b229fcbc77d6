/*
 * Runs one player's side of a falling-cell game on its own thread. The board is 16 rows by 6
 * columns: columns 0 and 5 and row 15 are walls holding 1, and the play cells are rows 0 to 14,
 * columns 1 to 4. Each frame, run() spawns a single coloured cell, drops it a row or writes it
 * where it lands, and ends the game once row 0 holds a block. On the computer side, planTarget()
 * picks a target at each landing and steerPiece() moves the cell there and removes full bottom
 * rows at random.
 */
import java.util.Random;

// Engine class for gameplay logic
public class PuzzleGame implements java.lang.Runnable {

    /**
     * reset() writes the walls of 1. Because every move first checks isCellEmpty on the target
     * cell, those walls stop sideways moves and falls at the edges.
     */
    int[][] board; // [row][column]
    int[][] backup;
    Thread thread;
    /**
     * These loop counters are fields shared by reset() and fillBoard(), so each call leaves them
     * at 6 and 16.
     */
    int scanCol, scanRow;
    boolean isLeft; // true for the player's side, false for the computer's side
    boolean gameOver;
    byte topRow; // row the computer player aims for
    byte targetColumn; // column the computer player aims for
    private Random random;

    /**
     * reset() runs last so that the walls are written only after both arrays exist.
     */
    public PuzzleGame() {
        this.board = new int[16][6];
        this.backup = new int[16][6];
        this.scanCol = 0;
        this.scanRow = 0;
        this.isLeft = true;
        this.gameOver = false;
        this.topRow = 1;
        this.targetColumn = 1;
        reset();
    }

    public int pieceY;         // vertical screen position of piece
    public int pieceX;         // horizontal screen position of piece
    /**
     * This is the band chosen by steerPiece(). A value of 0 means roll again; a non-zero value
     * persists across frames until its row is full.
     */
    public int planRoll;
    public boolean needPiece;
    public boolean nextPieceChanged;
    public boolean finished;
    /**
     * Set after rows were dropped by steerPiece().
     */
    public boolean rowsCleared;
    /**
     * It is set together with gameOver when the game ends. While it is set, run() only yields and
     * sleeps.
     */
    public boolean paused;
    /**
     * planTarget() clears this and steerPiece() sets it once the column reaches targetColumn.
     * While it is false, steerPiece() takes no step down.
     */
    public boolean alignedToTarget;
    /**
     * Once set, steerPiece() makes no further random drops; in this class only reset() clears it.
     */
    public boolean hasPlan;
    public boolean ready;
    public int frameDelay;      // sleep between iterations
    public int nextPiece;       // colour of the next piece
    /**
     * This is the board row of the falling cell. moveDown() and the spawn code keep it in step
     * with pieceY.
     */
    public int pieceRow;
    public int column;          // current column index
    public int patternType;     // first result stored by detectPattern()
    /**
     * steerPiece() sets this to 1, 2, 3 or 4 together with hasPlan, instead of dropping rows at
     * once, when the full row matched a pattern.
     */
    public byte plannedPattern; // rows to drop for a pending plan

    {
        // Instance initializers run before the constructor body wherever they appear in the class.
        // So these defaults, such as the 290 ms frame delay, are already in place when the
        // constructor calls reset().
        paused = false;
        alignedToTarget = true;
        hasPlan = false;
        ready = false;
        frameDelay = 290;
        nextPiece = 1;
        pieceRow = 0;
        plannedPattern = 0;
        planRoll = 0;
        needPiece = true;
        nextPieceChanged = true;
    }

    // Reset board and game state
    public void reset() {
        // border cells are 1, inner cells 0
        this.scanCol = 0;
        while (this.scanCol < 6) {
            this.scanRow = 0;
            while (this.scanRow < 16) {
                // Example: (row 15, col 2) is a wall because its row is 15, while (row 0, col 3)
                // is a play cell set to 0.
                if ((this.scanCol != 0) && (this.scanCol != 5) && (this.scanRow != 15)) {
                    board[this.scanRow][this.scanCol] = 0;
                } else {
                    board[this.scanRow][this.scanCol] = 1;
                }
                this.scanRow++;
            }
            this.scanCol++;
        }
        this.gameOver = false;
        this.paused = false;
        this.hasPlan = false;
        this.finished = false;
        this.pieceRow = 0;
        this.column = 1; // default column
        // randomPiece(), randomOffset() and steerPiece() each replace this with a fresh Random
        // before drawing.
        this.random = new Random();
    }

    /**
     * This writes into the array passed in. run() passes board when the game ends, so every play
     * cell then shows colour 5 inside intact walls.
     */
    public void fillBoard(int[][] pattern) {
        // Set all inner cells to 5, border cells to 1
        this.scanCol = 0;
        while (this.scanCol < 6) {
            this.scanRow = 0;
            while (this.scanRow < 16) {
                if ((this.scanCol != 0) && (this.scanCol != 5) && (this.scanRow != 15)) {
                    pattern[this.scanRow][this.scanCol] = 5; // color code 5 for game over pattern
                } else {
                    pattern[this.scanRow][this.scanCol] = 1;
                }
                this.scanRow++;
            }
            this.scanCol++;
        }
    }

    // Start the game loop thread
    public void startWorker() {
        // Each call starts a new thread on this object. Its loop runs until gameOver and then sets
        // finished.
        this.thread = new Thread(this);
        this.thread.start();
    }

    /**
     * This places the cell from a screen origin (x, y). The column comes from randomPiece(), so
     * pieceX ends 10 to 40 pixels right of x.
     */
    public void spawnPiece(boolean leftSide, int y, int x) {
        this.isLeft = leftSide;
        // Example: an x of 11 and a chosen column of 3 give pieceX = 41.
        this.pieceY = y;
        this.pieceX = x;
        this.column = randomPiece();
        this.pieceX += 10 * this.column;   // set pieceX based on the chosen column
    }

    public void clearNextPieceChanged() {
        this.nextPieceChanged = false;
    }

    // Random value 1..4; the two sides use different odds
    public int randomPiece() {
        // A new Random is made on each call. run() uses the result both as a spawn column and as
        // the next colour, which is why it stays in 1 to 4.
        int pieceType = 0;
        this.random = new Random();
        if (this.isLeft) {
            // nextInt() >>> 1 is never negative, so r is 0 to 7. On this side the odds are 2/8 for
            // 1, 2/8 for 2, 3/8 for 3 and 1/8 for 4.
            int r = Math.abs(this.random.nextInt() >>> 1) % 8;
            if ((r == 0) || (r == 1)) {
                pieceType = 0;
            } else if ((r == 2) || (r == 3)) {
                pieceType = 1;
            } else if ((r == 4) || (r == 5) || (r == 6)) {
                pieceType = 2;
            } else if (r == 7) {
                pieceType = 3;
            }
        } else {
            // On the computer side the odds are 2/8 for 1, 3/8 for 2, 2/8 for 3 and 1/8 for 4.
            int r = Math.abs(this.random.nextInt() >>> 1) % 8;
            if ((r == 0) || (r == 1)) {
                pieceType = 2;
            } else if ((r == 2) || (r == 3)) {
                pieceType = 0;
            } else if ((r == 4)) {
                pieceType = 3;
            } else if ((r == 5) || (r == 6) || (r == 7)) {
                pieceType = 1;
            }
        }
        return pieceType + 1;
    }

    // Board/cell accessor helpers

    public int getRow() {
        return this.pieceRow;
    }

    public int getColumn() {
        return this.column;
    }

    /**
     * There is no bounds check here. Callers first test the neighbour with isCellEmpty, and the 1s
     * in columns 0 and 5 refuse that test.
     */
    public void moveLeft() {
        this.pieceX -= 10;
        this.column--;
    }

    public void moveRight() {
        this.pieceX += 10;
        this.column++;
    }

    public void moveDown() {
        // On the computer side pieceY starts at 143 and shrinks by 10 per row, so its screen y
        // runs opposite to the board row.
        if (this.isLeft) {
            this.pieceY += 10;
        } else {
            this.pieceY -= 10;
        }
        this.pieceRow++;
    }

    public void setNextPiece(int type) {
        this.nextPiece = type;
    }

    public int getNextPiece() {
        return this.nextPiece;
    }

    /**
     * There is no range check: a row outside 0 to 15 or a column outside 0 to 5 throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setCell(int row, int col, int val) {
        this.board[row][col] = val;
    }

    public void clearCell(int row, int col) {
        this.board[row][col] = 0;
    }

    /**
     * Wall cells hold 1, so this is false for columns 0 and 5 and for row 15.
     */
    public boolean isCellEmpty(int row, int col) {
        if (this.board[row][col] == 0) {
            return true;
        }
        return false;
    }

    // isSlotFull(int pattern) – false if the checked row(s) contain an empty cell
    public boolean isSlotFull(int pattern) {
        // Only columns 1 to 4 are checked. Finding an empty cell sets c to 5, so the c++ ends the
        // scan. In case 9 r is also set to 10, which the r-- below takes past the loop bound. Any
        // pattern other than 1, 3, 7 or 9 matches no case and returns true.
        int r = 14, c = 1;
        boolean allFull = true;
        switch (pattern) {
            case 1: // row 14
                while ((c < 5) && allFull) {
                    if (this.board[14][c] == 0) {
                        c = 5;
                        allFull = false;
                    }
                    c++;
                }
                break;
            case 3: // row 13
                while ((c < 5) && allFull) {
                    if (this.board[13][c] == 0) {
                        c = 5;
                        allFull = false;
                    }
                    c++;
                }
                break;
            case 7: // row 12
                while ((c < 5) && allFull) {
                    if (this.board[12][c] == 0) {
                        c = 5;
                        allFull = false;
                    }
                    c++;
                }
                break;
            case 9: // rows 11-14
                while (r > 10) {
                    c = 1;
                    while (c < 5) {
                        if (this.board[r][c] == 0) {
                            c = 5;
                            allFull = false;
                            r = 10;
                        }
                        c++;
                    }
                    r--;
                }
                break;
        }
        return allFull;
    }

    // Game loop implementation (Runnable.run)
    public void run() {
        // Only gameOver ends this loop; paused does not.
        while (!this.gameOver) {

            // While paused, only the yield runs, but the sleep below still applies each pass.
            if (!this.paused && !this.gameOver) {
                if (this.needPiece && !this.gameOver) {
                    // Spawn a new piece at top
                    this.column = randomPiece();
                    this.pieceRow = 0;
                    // This sets the screen position from the column, or ends the game when that
                    // column's row 0 is taken.
                    resetPiecePosition();
                    this.needPiece = false;
                }
                // Drop piece by one or lock it if landed
                if (isCellEmpty(this.pieceRow + 1, this.column) && !this.gameOver) {
                    moveDown();
                } else if ((!this.gameOver) && (this.board[this.pieceRow][this.column] == 0) && !isCellEmpty(this.pieceRow + 1, this.column)) {
                    // Piece has landed: write it to the board
                    setCell(this.pieceRow, this.column, this.nextPiece);
                    // The colour just used is replaced. nextPieceChanged tells readers of the flag
                    // that nextPiece holds a new value until clearNextPieceChanged() is called.
                    this.nextPiece = randomPiece();
                    this.needPiece = true;
                    this.nextPieceChanged = true;
                    // Computer side plans its next move
                    if (!this.isLeft) {
                        // Planning happens at landing, before the next spawn. So alignedToTarget
                        // is false when the new cell appears, and steerPiece() moves it sideways
                        // from its random column.
                        planTarget();
                    }
                }
                // Computer steering
                if (!this.isLeft) {
                    // steerPiece() can also call moveDown(), so on the computer side a cell may
                    // fall two rows in one frame.
                    steerPiece();
                }
                // Game over if the top row has any blocks
                if ((this.board[0][1] > 0) || (this.board[0][2] > 0) || (this.board[0][3] > 0) || (this.board[0][4] > 0)) {
                    // Every play cell becomes 5, and the loop ends after this frame's sleep.
                    fillBoard(this.board);
                    this.gameOver = true;
                    this.paused = true;
                }
            } else {
                Thread.yield();
            }
            try {
                Thread.sleep(this.frameDelay);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Game loop exited:
        this.finished = true;

    }

    // dropRows(int numRows) – shifts rows down by numRows, dropping the bottom rows, and clears the top rows
    public void dropRows(int numRows) {
        // Example with numRows 3: rows 14 to 4 take the contents of rows 11 to 1, so the old rows
        // 12 to 14 are gone. Rows 3, 2 and 1 are then cleared. Row 0 and the wall columns are
        // never changed, and a numRows of 0 copies each row onto itself.
        int r = 14, c = 1;
        // Move existing rows downward:
        // Walking from row 14 upward reads each source row before it is overwritten.
        while (r > numRows) {
            c = 1;
            while (c < 5) {
                this.board[r][c] = this.board[r - numRows][c];
                c++;
            }
            r--;
        }
        // Clear the rows at the top
        r = numRows;
        while (r > 0) {
            c = 1;
            while (c < 5) {
                this.board[r][c] = 0;
                c++;
            }
            r--;
        }
    }

    /**
     * Returns 0 to 3 from a fresh Random.
     */
    public int randomOffset() {
        this.random = new Random();
        return Math.abs(this.random.nextInt() >>> 1) % 4;
    }

    // resetPiecePosition() – set position for newly spawned piece
    public void resetPiecePosition() {
        // Example: column 3 gives a pieceX of 31 on the left side and 190 on the right, with
        // columns 10 pixels apart.
        if (this.isLeft) {
            this.pieceY = 24;
            this.pieceRow = 0;
            // A taken spawn cell ends the game here, before run() tries to move or write the cell.
            if (this.board[this.pieceRow][this.column] == 0) {
                this.pieceX = 11 + 10 * (this.column - 1);
            } else {
                // Cannot place new piece at spawn → game over
                this.gameOver = true;
                this.paused = true;
            }
        } else {
            this.pieceY = 143;
            this.pieceRow = 0;
            if (this.board[this.pieceRow][this.column] == 0) {
                this.pieceX = 170 + 10 * (this.column - 1);
            } else {
                this.gameOver = true;
                this.paused = true;
            }
        }
    }

    /**
     * Chooses topRow and targetColumn for the computer-controlled piece.
     */
    public void planTarget() {
        // col starts at 0 and each scan below counts it up from 1. The branches take the lowest
        // row that still has a gap: 14, then 13, then 12, then 11.
        int secondColour = 0, col = 0, fillGap = 0;
        if (!this.gameOver) {
            // topRow is reset to 14 on every call, so the upward walk in the last branch starts
            // from row 14.
            this.topRow = 14;
            this.targetColumn = 4;
            int emptyColumn = 0;
            int firstColour = 0;

            if (!isSlotFull(1)) {
                // row 14 has an empty cell
                while ((col < 5) && (fillGap == 0)) {
                    // fillGap is set only after the loop, so col always runs 1 to 5. At 5 it reads
                    // the border column, which holds 1.
                    col++;
                    if (this.board[14][col] == 0) {
                        // emptyColumn keeps the leftmost empty column, which becomes the target
                        // when the cell goes into this row.
                        if (emptyColumn == 0) {
                            emptyColumn = col;
                        }
                    }
                    // firstColour is the first non-empty cell from the left, and secondColour is
                    // the first later cell of another colour. The wall in column 5 counts too.
                    // Example: a row of [2, 0, 2, 2] gives firstColour 2 and, from the wall,
                    // secondColour 1.
                    if ((this.board[14][col] != 0) && (firstColour == 0)) {
                        firstColour = this.board[14][col];
                        continue;
                    } else if ((this.board[14][col] != 0) && (firstColour != 0) && (secondColour == 0) && (this.board[14][col] != firstColour)) {
                        secondColour = this.board[14][col];
                    }
                }
                // Example: with row colours 2 and 3, a nextPiece of 3 sets fillGap = 1. A nextPiece
                // of 1 leaves fillGap at 0, so the plan moves up a row.
                if (((firstColour == this.nextPiece) || (secondColour == this.nextPiece)) || (firstColour == 0) || (secondColour == 0)) {
                    fillGap = 1;
                }
                // Colour 4 always goes into the gap row. Any other cell matching neither recorded
                // colour is aimed one row up, at column 4. Example: a row of [1, 0, 1, 1] leaves
                // secondColour at 0, because the wall's 1 equals firstColour, so every colour
                // fills the gap.
                if ((fillGap == 0) && (this.nextPiece != 4)) {
                    this.topRow = 13;
                    this.targetColumn = 4;
                } else {
                    this.topRow = 14;
                    this.targetColumn = (byte) emptyColumn;
                }
                // Clearing this makes steerPiece() move the next cell sideways before it may
                // descend.
                this.alignedToTarget = false;

            } else if (!isSlotFull(3)) {
                // row 13 has an empty cell
                while ((col < 5) && (fillGap == 0)) {
                    // This is the same scan one row higher: a mismatch aims the cell at row 12.
                    col++;
                    if (this.board[13][col] == 0) {
                        if (emptyColumn == 0) {
                            emptyColumn = col;
                        }
                    }
                    if ((this.board[13][col] != 0) && (firstColour == 0)) {
                        firstColour = this.board[13][col];
                        continue;
                    } else if ((this.board[13][col] != 0) && (firstColour != 0) && (secondColour == 0) && (this.board[13][col] != firstColour)) {
                        secondColour = this.board[13][col];
                    }
                }
                if (((firstColour == this.nextPiece) || (secondColour == this.nextPiece)) || (firstColour == 0) || (secondColour == 0)) {
                    fillGap = 1;
                }
                if ((fillGap == 0) && (this.nextPiece != 4)) {
                    this.topRow = 12;
                    this.targetColumn = 4;
                } else {
                    this.topRow = 13;
                    this.targetColumn = (byte) emptyColumn;
                }
                this.alignedToTarget = false;

            } else if (!isSlotFull(7)) {
                // row 12 has an empty cell
                while ((col < 5) && (fillGap == 0)) {
                    // This is the same scan on row 12: a mismatch aims the cell at row 11.
                    col++;
                    if (this.board[12][col] == 0) {
                        if (emptyColumn == 0) {
                            emptyColumn = col;
                        }
                    }
                    if ((this.board[12][col] != 0) && (firstColour == 0)) {
                        firstColour = this.board[12][col];
                        continue;
                    } else if ((this.board[12][col] != 0) && (firstColour != 0) && (secondColour == 0) && (this.board[12][col] != firstColour)) {
                        secondColour = this.board[12][col];
                    }
                }
                if (((firstColour == this.nextPiece) || (secondColour == this.nextPiece)) || (firstColour == 0) || (secondColour == 0)) {
                    fillGap = 1;
                }
                if ((fillGap == 0) && (this.nextPiece != 4)) {
                    this.topRow = 11;
                    this.targetColumn = 4;
                } else {
                    this.topRow = 12;
                    this.targetColumn = (byte) emptyColumn;
                }
                this.alignedToTarget = false;

            } else if (!isSlotFull(9)) {
                // rows 11-14 have an empty cell
                while ((col < 5) && (fillGap == 0)) {
                    // Rows 12 to 14 must be full to reach this branch, so the gap lies in row 11
                    // and only that row is scanned.
                    col++;
                    if (this.board[11][col] == 0) {
                        if (emptyColumn == 0) {
                            emptyColumn = col;
                        }
                    }
                    if ((this.board[11][col] != 0) && (firstColour == 0)) {
                        firstColour = this.board[11][col];
                        continue;
                    } else if ((this.board[11][col] != 0) && (firstColour != 0) && (secondColour == 0) && (this.board[11][col] != firstColour)) {
                        secondColour = this.board[11][col];
                    }
                }
                if (((firstColour == this.nextPiece) || (secondColour == this.nextPiece)) || (firstColour == 0) || (secondColour == 0)) {
                    fillGap = 1;
                }
                if ((fillGap == 0) && (this.nextPiece != 4)) {
                    this.topRow = 10;
                    this.targetColumn = 4;
                } else {
                    this.topRow = 11;
                    this.targetColumn = (byte) emptyColumn;
                }
                this.alignedToTarget = false;

            } else {
                if (this.topRow < 4) {
                    if (isSlotFull(this.topRow)) {
                        this.topRow--;
                    }
                    while ((col < 5) && (fillGap == 0)) {
                        col++;
                        if (this.board[this.topRow][col] == 0) {
                            if (emptyColumn == 0) {
                                emptyColumn = col;
                            }
                        }
                        if ((this.board[this.topRow][col] != 0) && (firstColour == 0)) {
                            firstColour = this.board[this.topRow][col];
                            continue;
                        } else if ((this.board[this.topRow][col] != 0) && (firstColour != 0) && (secondColour == 0) && (this.board[this.topRow][col] != firstColour)) {
                            secondColour = this.board[this.topRow][col];
                        }
                    }
                    if (((firstColour == this.nextPiece) || (secondColour == this.nextPiece)) || (firstColour == 0) || (secondColour == 0)) {
                        fillGap = 1;
                    }
                    if (fillGap != 0) {
                        this.targetColumn = (byte) col;
                    } else {
                        this.topRow--;
                        this.targetColumn = 4;
                    }
                    this.alignedToTarget = false;

                } else {
                    // walk upward while column 4 is filled, stopping at row 0
                    while ((this.topRow > 0) && (this.board[this.topRow][4]) != 0) {
                        this.topRow--;
                    }
                    // find the first empty column in that row
                    while ((col < 5) && (fillGap == 0)) {
                        // The walk above stopped at a row whose column 4 is empty, unless it
                        // reached row 0. So this search fails only when it stopped at row 0 with
                        // column 4 taken.
                        col++;
                        if (this.board[this.topRow][col] == 0) {
                            fillGap = 1;
                        }
                    }
                    // fillGap is set only when a column from 1 to 4 of topRow was empty, and col
                    // then holds that column.
                    if (fillGap != 0) {
                        this.targetColumn = (byte) col;
                    } else {
                        // no empty column ⇒ aim one row higher
                        this.topRow--;
                        this.targetColumn = 4;
                    }
                    this.alignedToTarget = false;
                }
            }
        }
    }

    /**
     * Called each loop for the computer side:
     * 1) step toward targetColumn while not aligned
     * 2) drop toward topRow once aligned
     * 3) at random, drop bottom rows or record a pending drop in plannedPattern
     */
    public void steerPiece() {
        // These hold the results of detectPattern() modes 1 and 2 for the row being checked,
        // starting at 0 on each call.
        int twoColours = 0, oneColour = 0;

        // Horizontal alignment step
        if ((this.getColumn() < this.targetColumn) && !this.alignedToTarget) {
            // The cell moves one column per call. If the neighbour is taken, the cell stays,
            // alignedToTarget remains false and the move is retried next frame.
            if (this.isCellEmpty(this.getRow(), this.getColumn() + 1) && !this.gameOver) {
                this.moveRight();
            }
        } else if ((this.getColumn() > this.targetColumn) && !this.alignedToTarget) {
            if (this.isCellEmpty(this.getRow(), this.getColumn() - 1) && !this.gameOver) {
                this.moveLeft();
            }
        } else {
            // This is reached when the column equals targetColumn or the cell is already aligned.
            // The flag then stays true until planTarget() clears it.
            this.alignedToTarget = true;
        }

        // Vertical alignment step
        if ((this.getRow() < this.topRow) && this.alignedToTarget) {
            // The cell steps down one row only while it is above topRow; run() may already have
            // moved it down this frame.
            if (this.isCellEmpty(this.getRow() + 1, this.getColumn()) && !this.gameOver) {
                this.moveDown();
            }
        }

        // Random row drops
        this.random = new Random();
        // On average one call in two goes on to the row-drop logic.
        int planRand = (Math.abs(this.random.nextInt() >>> 1) % 2);
        if (planRand == 1) {
            // planRoll keeps its value while the chosen row is not full, so the same band is
            // retried on later calls. It is rolled again only after it returns to 0, and a roll of
            // 0 falls in the first band.
            if (this.planRoll == 0) {
                // planRoll ∈ [0..17]
                this.planRoll = Math.abs(this.random.nextInt() >>> 1) % 18;
            }

            // 0 ≤ planRoll ≤ 5: drop 3 rows when row 12 is full
            if ((this.planRoll >= 0) && (this.planRoll <= 5) && !this.hasPlan) {
                // The bands are 0 to 5 for row 12, 6 to 10 for row 13, 11 to 15 for row 14 and 16
                // to 17 for rows 11 to 14. So a fresh roll picks them with odds 6/18, 5/18, 5/18
                // and 2/18. The patterns are read before the row is known to be full.
                twoColours = detectPattern(1, 12);
                oneColour = detectPattern(2, 12);
                if (this.isSlotFull(7)) {
                    // A full row that matches neither mode 1 (two colours) nor mode 2 (one colour)
                    // is dropped at once. A match is only recorded in plannedPattern and hasPlan.
                    // dropRows(3) removes rows 12 to 14, not row 12 alone.
                    if ((twoColours != 1) && (oneColour != 2)) {
                        this.dropRows(3);
                        this.rowsCleared = true;
                    } else {
                        this.plannedPattern = 3;
                        this.hasPlan = true;
                    }
                    // planRoll returns to 0 only after the row was full, so the next call rolls a
                    // new band.
                    this.planRoll = 0;
                }

                // 6 ≤ planRoll ≤ 10: drop 2 rows when row 13 is full
            } else if ((this.planRoll >= 6) && (this.planRoll <= 10) && !this.hasPlan) {
                twoColours = detectPattern(1, 13);
                oneColour = detectPattern(2, 13);
                if (this.isSlotFull(3)) {
                    if ((twoColours != 1) && (oneColour != 2)) {
                        // dropRows(2) removes rows 13 and 14.
                        this.dropRows(2);
                        this.rowsCleared = true;
                    } else {
                        this.plannedPattern = 2;
                        this.hasPlan = true;
                    }
                    this.planRoll = 0;
                }

                // 11 ≤ planRoll ≤ 15: drop 1 row when row 14 is full
            } else if ((this.planRoll >= 11) && (this.planRoll <= 15) && !this.hasPlan) {
                twoColours = detectPattern(1, 14);
                oneColour = detectPattern(2, 14);
                if (this.isSlotFull(1)) {
                    if ((twoColours != 1) && (oneColour != 2)) {
                        this.dropRows(1);
                        this.rowsCleared = true;
                    } else {
                        this.plannedPattern = 1;
                        this.hasPlan = true;
                    }
                    this.planRoll = 0;
                }
            }

            // rows 11–14 full and 16 ≤ planRoll ≤ 17: drop 4 rows or plan it
            if (this.isSlotFull(9) && !this.hasPlan && (this.planRoll >= 16) && (this.planRoll <= 17)) {
                // planRoll is reused for a second roll of 0 to 3. A 2 (one chance in four) records
                // a 4-row plan; any other value removes rows 11 to 14 with no pattern check.
                this.planRoll = Math.abs(this.random.nextInt() >>> 1) % 4;
                if (this.planRoll == 2) {
                    this.plannedPattern = 4;
                    this.hasPlan = true;
                } else {
                    this.dropRows(4);
                    this.rowsCleared = true;
                }
                this.planRoll = 0;
            }
        }
    }

    /**
     * Checks the bottom rows for the colour pattern selected by pattern (1-7)
     * and returns pattern if it matches, else 0. Cells holding 4 match any colour.
     */
    public int detectPattern(int pattern, int rowBase) {
        // Each scan runs over columns 1 to 4. A mismatch marks failure by setting c to 9 (d in
        // mode 7) and sets the loop counter to 5 so the scan stops. Every step yields the thread.
        int finalPattern = 0;
        int a = 1, b = 0, c = 0, d = 0, p1 = 0;
        int p2 = 0;

        // 1: rowBase holds at most two colours, neither more than twice
        if (pattern == 1) {
            // c is the first colour, counted in b, and d is the second, counted in p2, while p1
            // counts 4s. An empty cell met while c is still 0 adds to b without setting c. A third
            // colour is counted nowhere, so the total stays below 4.
            while (a < 5) {
                if ((c == 0) && (this.board[rowBase][a] != 4)) {
                    c = this.board[rowBase][a];
                    b++;
                } else if ((d == 0) && (c != this.board[rowBase][a]) && (this.board[rowBase][a] != 4)) {
                    d = this.board[rowBase][a];
                    p2++;
                } else if (d == this.board[rowBase][a]) {
                    p2++;
                } else if (c == this.board[rowBase][a]) {
                    b++;
                } else if (this.board[rowBase][a] == 4) {
                    p1++;
                }
                a++;
                Thread.yield();
            }
            // Example: [2, 3, 2, 4] gives b 2, p2 1 and p1 1, a total of 4, so the result is 1.
            // [2, 2, 2, 3] gives b 3, which fails both tests, so the result is 0.
            if (((b == 2) && (p2 == 2)) || (((b + p2 + p1) == 4) && (b < 3) && (p2 < 3))) {
                finalPattern = 1;
            }
        }
        // 2: rowBase holds a single colour
        else if (pattern == 2) {
            // b takes the first cell that is not 4; an empty cell leaves b at 0, so the next cell
            // is taken instead. Any later cell of another colour other than 4 fails. Example: [3,
            // 4, 3, 3] gives 2, [3, 1, 3, 3] gives 0, and a row of 4s gives 2.
            while (a < 5) {
                if ((b == 0) && (this.board[rowBase][a] != 4)) {
                    b = this.board[rowBase][a];
                } else if ((b != 0) && (b != this.board[rowBase][a]) && (this.board[rowBase][a] != 4)) {
                    c = 9;
                    a = 5;
                }
                a++;
                Thread.yield();
            }
            if (c != 9) {
                finalPattern = 2;
            }
        }
        // 3: rows 14 and 11 hold one colour
        else if (pattern == 3) {
            // b is carried into the row 11 scan, so both rows must share the colour found first.
            while (a < 5) {
                if ((b == 0) && (this.board[14][a] != 4)) {
                    b = this.board[14][a];
                } else if ((b != 0) && (b != this.board[14][a]) && (this.board[14][a] != 4)) {
                    c = 9;
                    a = 5;
                }
                a++;
                Thread.yield();
            }
            if (c != 9) {
                a = 1;
                while (a < 5) {
                    if ((b == 0) && (this.board[11][a] != 4)) {
                        b = this.board[11][a];
                    } else if ((b != 0) && (b != this.board[11][a]) && (this.board[11][a] != 4)) {
                        c = 9;
                        a = 5;
                    }
                    a++;
                    Thread.yield();
                }
            }

            if ((c != 9) && (((b != this.board[14][2]) && (this.board[14][2] != 4)) || ((b != this.board[14][3]) && (this.board[14][3] != 4)) || ((b != this.board[11][2]) && (this.board[11][2] != 4)) || ((b != this.board[11][3]) && (this.board[11][3] != 4)))) {
                // a middle cell of rows 14 or 11 differs
                c = 9;
            }

            if (c != 9) {
                finalPattern = 3;
            }
        } // 4: rows 13 and 12 hold one colour
        else if (pattern == 4) {
            // As in mode 3, b carries over from row 13 into the row 12 scan.
            while (a < 5) {
                if ((b == 0) && (this.board[13][a] != 4)) {
                    b = this.board[13][a];
                } else if ((b != 0) && (b != this.board[13][a]) && (this.board[13][a] != 4)) {
                    c = 9;
                    a = 5;
                }
                a++;
                Thread.yield();
            }
            if (c != 9) {
                a = 1;
                while (a < 5) {
                    if ((b == 0) && (this.board[12][a] != 4)) {
                        b = this.board[12][a];
                    } else if ((b != 0) && (b != this.board[12][a]) && (this.board[12][a] != 4)) {
                        c = 9;
                        a = 5;
                    }
                    a++;
                    Thread.yield();
                }
            }

            if ((c != 9) && (((b != this.board[13][2]) && (this.board[13][2] != 4)) || ((b != this.board[12][2]) && (this.board[12][2] != 4)) || ((b != this.board[13][3]) && (this.board[13][3] != 4)) || ((b != this.board[12][3]) && (this.board[12][3] != 4)))) {
                c = 9;
            }

            if (c != 9) {
                finalPattern = 4;
            }
        } // 5: rows 14 and 12 hold one colour, rows 13 and 11 another
        else if (pattern == 5) {
            while (a < 5) {
                if ((b == 0) && (this.board[14][a] != 4)) {
                    b = this.board[14][a];
                } else if ((b != 0) && (b != this.board[14][a]) && (this.board[14][a] != 4)) {
                    c = 9;
                    a = 5;
                }
                a++;
                Thread.yield();
            }
            // Prints the colour found so far to standard output.
            System.out.println("pattern1: " + b);
            if (c != 9) {
                a = 1;
                while (a < 5) {
                    if ((b == 0) && (this.board[12][a] != 4)) {
                        b = this.board[12][a];
                    } else if ((b != 0) && (b != this.board[12][a]) && (this.board[12][a] != 4)) {
                        c = 9;
                        a = 5;
                    }
                    a++;
                    Thread.yield();
                }
            }
            if (c != 9) {
                a = 1;
                // d is cleared so that rows 13 and 11 are checked against a colour of their own.
                d = 0;
                while (a < 5) {
                    if ((d == 0) && (this.board[13][a] != 4)) {
                        d = this.board[13][a];
                    } else if ((d != 0) && (d != this.board[13][a]) && (this.board[13][a] != 4)) {
                        c = 9;
                        a = 5;
                    }
                    a++;
                    Thread.yield();
                }
            }
            if (c != 9) {
                a = 1;
                while (a < 5) {
                    if ((d == 0) && (this.board[11][a] != 4)) {
                        d = this.board[11][a];
                    } else if ((d != 0) && (d != this.board[11][a]) && (this.board[11][a] != 4)) {
                        c = 9;
                        a = 5;
                    }
                    a++;
                    Thread.yield();
                }
            }
            if (c != 9) {
                finalPattern = 5;
            }
        } // 6: same check on the columns of rows 11-14: columns 1 and 3 one colour, columns 2 and 4 another
        else if (pattern == 6) {
            // 15 - a runs over rows 14, 13, 12 and 11 as a goes from 1 to 4. b carries from column
            // 1 into column 3.
            while (a < 5) {
                if ((b == 0) && (this.board[15 - a][1] != 4)) {
                    b = this.board[15 - a][1];
                } else if ((b != 0) && (b != this.board[15 - a][1]) && (this.board[15 - a][1] != 4)) {
                    c = 9;
                    a = 5;
                }
                a++;
                Thread.yield();
            }
            if (c != 9) {
                a = 1;
                while (a < 5) {
                    if ((b == 0) && (this.board[15 - a][3] != 4)) {
                        b = this.board[15 - a][3];
                    } else if ((b != 0) && (b != this.board[15 - a][3]) && (this.board[15 - a][3] != 4)) {
                        c = 9;
                        a = 5;
                    }
                    a++;
                    Thread.yield();
                }
            }
            if (c != 9) {
                a = 1;
                // d is shared in the same way by columns 2 and 4.
                d = 0;
                while (a < 5) {
                    if ((d == 0) && (this.board[15 - a][2] != 4)) {
                        d = this.board[15 - a][2];
                    } else if ((d != 0) && (d != this.board[15 - a][2]) && (this.board[15 - a][2] != 4)) {
                        c = 9;
                        a = 5;
                    }
                    a++;
                    Thread.yield();
                }
            }
            if (c != 9) {
                a = 1;
                while (a < 5) {
                    if ((d == 0) && (this.board[15 - a][4] != 4)) {
                        d = this.board[15 - a][4];
                    } else if ((d != 0) && (d != this.board[15 - a][4]) && (this.board[15 - a][4] != 4)) {
                        c = 9;
                        a = 5;
                    }
                    a++;
                    Thread.yield();
                }
            }
            if (c != 9) {
                finalPattern = 6;
            }
        } // 7: rows 14..11 all hold the colour first found in row 14
        else if (pattern == 7) {
            a = 14; // will count down rows 14,13,12,11
            while (a > 10) {
                b = 1;
                if (d != 9) {
                    while (b < 5) {
                        // c is taken only from row 14 (a == 14), and rows 13 to 11 are compared
                        // against it. If row 14 holds only 4s, c stays 0, no cell can fail and the
                        // result is 7.
                        if ((c == 0) && (this.board[a][b] != 4) && (a == 14)) {
                            c = this.board[a][b];
                        } else if ((c != 0) && (c != this.board[a][b]) && (this.board[a][b] != 4)) {
                            d = 9;
                            b = 5;
                        }
                        b++;
                        Thread.yield();
                    }
                }
                a--;
            }
            if (d != 9) {
                finalPattern = 7;
            }
        }
        // patternType keeps the first non-zero result across calls. A result of 0 leaves it open,
        // and nothing in this class clears it once it is set.
        if (this.patternType == 0) {
            this.patternType = finalPattern;
        }
        return finalPattern;
    }
}
