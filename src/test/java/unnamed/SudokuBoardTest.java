package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.GameJobsTest.PUZZLE;
import static unnamed.GameJobsTest.SOLUTION;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules of the board: solver, conflicts, assist, win, hint and notes.
 */
public class SudokuBoardTest {
    SudokuBoard board;

    @Before
    public void emptyBoard() throws Exception {
        // images need MicroEmulator's device
        Phone.game();
        board = new SudokuBoard();
        board.startGame(false);
        board.loadPuzzle(new int[81]);
    }

    /** A digit as the player enters it */
    void put(int x, int y, int digit) {
        int[] cell = board.cells[x][y];
        for (int k = 0; k < 9; k++) {
            cell[k] = 0;
        }
        cell[digit - 1] = digit;
        cell[9] = 2;
        cell[11] = 1;
    }

    void type(Graphics g, int digit) {
        MenuCanvas.lastKey = '0' + digit;
        board.paint(g, System.currentTimeMillis());
    }

    @Test
    public void solverFindsTheSolutionOfAKnownPuzzle() {
        board.loadPuzzle(PUZZLE);
        board.boardFixed = true;
        board.solve();
        assertArrayEquals(SOLUTION, board.answer);
        assertEquals(0, board.getValue(2, 0));
    }

    @Test
    public void checkConflictsFindsAndMarksRowColumnAndBlockConflicts() {
        int[] puzzle = new int[81];
        puzzle[0] = 1;
        puzzle[4] = 1;
        board.loadPuzzle(puzzle);
        assertTrue(board.checkConflicts(true, true));
        for (int x = 0; x < 9; x++) {
            assertEquals(1, board.cells[x][0][10]);
        }
        assertEquals(0, board.cells[0][1][10]);

        puzzle[4] = 0;
        puzzle[36] = 1;
        board.loadPuzzle(puzzle);
        assertTrue(board.checkConflicts(true, true));
        for (int y = 0; y < 9; y++) {
            assertEquals(1, board.cells[0][y][10]);
        }
        assertEquals(0, board.cells[1][0][10]);

        puzzle[36] = 0;
        puzzle[10] = 1;
        board.loadPuzzle(puzzle);
        assertTrue(board.checkConflicts(true, true));
        assertEquals(1, board.cells[2][2][10]);
        assertEquals(0, board.cells[3][0][10]);

        board.loadPuzzle(PUZZLE);
        assertFalse(board.checkConflicts(true, true));
    }

    @Test
    public void onlyEasyAssistMarksAWrongEntryWithoutConflict() {
        board.loadPuzzle(PUZZLE);
        board.boardFixed = true;
        board.solve();
        // the solution holds 4 there
        put(2, 0, 1);
        for (int level = 0; level < 3; level++) {
            SudokuCanvas.assistChoice = level;
            assertFalse(board.checkConflicts(true, false));
            assertEquals(level == 0 ? 1 : 0, board.cells[2][0][10]);
        }
        assertFalse(board.won);
    }

    @Test
    public void aWinNeedsAFullBoardWithoutConflict() {
        int[] puzzle = (int[]) SOLUTION.clone();
        puzzle[2] = 0;
        board.loadPuzzle(puzzle);
        board.checkConflicts(true, false);
        assertFalse(board.won);

        put(2, 0, 5);
        assertTrue(board.checkConflicts(true, false));
        assertFalse(board.won);

        put(2, 0, 4);
        assertFalse(board.checkConflicts(true, false));
        assertTrue(board.won);
        assertTrue(board.complete);
    }

    @Test
    public void hintOnAGivenFillsAnotherFreeCell() {
        board.loadPuzzle(PUZZLE);
        board.giveHint();
        assertEquals(5, board.getValue(0, 0));
        int hinted = 0;
        for (int i = 0; i < 81; i++) {
            if (board.cells[i % 9][i / 9][9] == 4) {
                hinted++;
                assertEquals(0, PUZZLE[i]);
                assertEquals(SOLUTION[i], board.getValue(i % 9, i / 9));
            }
        }
        assertEquals(1, hinted);
    }

    @Test
    public void notesTurnBackIntoAnEntryWithOneLeftOrEightTaken() {
        Graphics g = Image.createImage(240, 320).getGraphics();
        SudokuCanvas.notesEnabled = true;
        board.loadPuzzle(PUZZLE);
        board.cursorX = 2;
        int[] cell = board.cells[2][0];
        type(g, 1);
        type(g, 2);
        assertEquals(3, cell[9]);
        type(g, 2);
        assertEquals(2, cell[9]);
        assertEquals(1, board.getValue(2, 0));

        int[] notes = {2, 3, 4, 6, 7, 8, 9};
        for (int i = 0; i < notes.length; i++) {
            type(g, notes[i]);
        }
        assertEquals(2, cell[9]);
        assertEquals(5, board.getValue(2, 0));
        MenuCanvas.lastKey = 0;
    }
}
