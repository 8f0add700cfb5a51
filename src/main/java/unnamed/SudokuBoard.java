/*
 * Runs one 9x9 sudoku game on a phone canvas. It builds a filled grid, blanks cells to make a
 * puzzle, turns key input into per-cell values and notes, checks rows, columns and blocks for
 * repeats, solves the board by backtracking, and paints into an off-screen image. startGame must
 * run first: allocArrays and buildTables create the coordinate and unit tables, and drawBoardImage
 * creates the graphics that every refreshCell call draws into. Each frame, paint blits the board
 * image, applies the last key to the cursor cell, redraws that cell into the image, draws the
 * cursor straight onto the screen and updates the timer. generateSolution and solve write the
 * answer array, and hints and checks compare cells against it.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SudokuBoard {

	/**
	 * Cursor position as the first and second index of cells; moveCursor wraps both, so they stay
	 * in 0..8.
	 */
	public int cursorX = 0, cursorY = 0;
	
	/**
	 * For each cell index row*9+col, buildTables fills the first 20 of the 27 slots with peers;
	 * the remaining slots stay 0.
	 */
	public int[][] peerCells;
	
	/**
	 * cellX and cellY hold the pixel origin of each column and row; solution receives the first
	 * complete grid solveRecursive finds, in row-major order.
	 */
	public int[] cellX, cellY, solution;
	/**
	 * unitCells lists 27 units of 9 cell indexes (rows 0-8, columns 9-17, blocks 18-26); neighbors
	 * lists the 20 distinct peers of each cell.
	 */
	public int[][] unitCells, neighbors;
	
	/**
	 * puzzleBuffer is the grid the solver fills and undoes in place; digitUsed is sized 10 so an
	 * empty cell's 0 can be written without a range check.
	 */
	public int[] puzzleBuffer;
	public boolean[] digitUsed;

	/**
	 * All cell, timer and count drawing goes into this image through graphics, so it persists
	 * between frames and paintBoard only has to blit it.
	 */
	public Image boardImage;
	public Graphics graphics;

	/**
	 * solving makes paint skip frames while solve rewrites cells; solutionFound stops the
	 * recursion after the first full grid.
	 */
	public boolean solving, solutionFound;
	/**
	 * Puzzle handed to loadPuzzle, row-major with 0 for blanks; it starts as a copy of answer and
	 * removeCells blanks it.
	 */
	public final int[] fullGrid = new int[81];
	/**
	 * Full solution indexed column + row*9 for cells[column][row], which is the same row-major
	 * order as fullGrid.
	 */
	public final int[] answer = new int[81];
	

	public boolean paused = false;

	public final Random random = new Random(System.currentTimeMillis());

	/**
	 * lastTickMillis is the time of the previous drawTimer call; 0 means there was none, so the
	 * next tick adds nothing.
	 */
	public long elapsedMillis = 0, lastTickMillis = 0;
	/**
	 * Once set, paint ignores input and drawTimer stops adding time.
	 */
	public boolean complete = false;

	/**
	 * Indexed [column][row][k]: slots 0..8 hold digit k+1 when set, else 0; slot 9 is the state (0
	 * empty, 1 given, 2 one entered value, 3 notes, 4 revealed, 5 revealed over a different
	 * entered value); slot 10 is the error mark level 0..3; slot 11 counts set digits.
	 */
	public int[][][] cells = new int[9][9][12];

	public static final int[] layout = 
						{6, 48,	                       // hint position
						 86, 286,                      // timer position
						 6, 282,                       // overlay position
						 40, 286,                      // count position
						 24,                           // cell size
						 14, 17,                       // digit width, height
						 15,                           // digit x spacing
						 6, 4,                         // digit offset inside a cell
						 3, 3, 14, 3, 3, 14, 14, 14,   // note offsets (x, y pairs)
						 6, 48};                       // board grid origin
	
	/**
	 * The board origin equals the hint position, so the sprite 9 that drawBoardImage places at the
	 * hint position lines up with the copy drawCellBackground clips per cell.
	 */
	public static final int boardX = layout[22], boardY = layout[23];
	public static final int timerX = layout[2], timerY = layout[3];
	public static final int hintX = layout[0], hintY = layout[1];
	public static final int overlayX = layout[4], overlayY = layout[5];
	public static final int countX = layout[6], countY = layout[7];
	public static final int cellSize = layout[8], blockSize = 3 * cellSize;
	public static final int digitWidth = layout[9], digitHeight = layout[10];
	public static final int digitSpacing = layout[11];
	public static final int numberOffsetX = layout[12], numberOffsetY = layout[13];
	/**
	 * Four (x, y) spots inside a 24-px cell; refreshCell never needs more than four note glyphs.
	 */
	public final int[] noteOffsets = {layout[14], layout[15], layout[16], layout[17], layout[18], layout[19], layout[20], layout[21]};

	public final int level;

	/**
	 * With boardFixed true, solve only updates answer and leaves cells untouched.
	 */
	public boolean won = false, boardFixed = false;
	public int pendingX = 0, pendingY = 0;

	public final int[] gradientColors;
	
	public SudokuBoard() {
		level                = 1;
		gradientColors = new int[] {0xfffffe, 0xf4f4f4, 0xdadad9, 0xaeaeae,
		                             0x6f6f70, 0x1d1e1d, 0x1e0b06, 0x4a1c0f, 0x762c18, 0xb44224,
		                             0xe66928, 0xf6c70f, 0xfcf000, 0xf6d200, 0xf1bb00, 0xeca500,
		                             0xf1bb00, 0xf6d200, 0xfcf000, 0xf6c70f, 0xe66928, 0xb44224,
		                             0x762c18, 0x4a1c0f, 0x1e0b06, 0x1d1e1d, 0x6f6f70, 0xaeaeae,
		                             0xdadad9, 0xf4f4f4, 0xfffffe };
		
	}



	/**
	 * Order matters: the tables need the arrays, and loadPuzzle repaints every cell into the image
	 * drawBoardImage creates. A new game blanks as many cells as the chosen difficulty's limit,
	 * then loads the result.
	 */
	public final void startGame(boolean newGame) {
		allocArrays();           
		buildTables();           

		drawBoardImage(true);

		if (newGame) {
			generateSolution();
			removeCells(SudokuCanvas.levelLimits[SudokuCanvas.difficultyChoice]);
			loadPuzzle(fullGrid);
		}
	}

	/**
	 * Reads puzzle row-major (index 40 is column 4, row 4). Nonzero values become givens with one
	 * set slot. Cursor, win flags and timer are reset before all cells are redrawn.
	 */
	public final void loadPuzzle(int[] puzzle) {
		int i, j;
		for (i = 0; i < 81; i++) {
			int column=i%9;
			int row = i / 9 ;

			// Clears the digit slots, state and error mark; slot 11 is set by the branch below.
			for (j = 0; j < 11; j++)
				cells[column][row][j] = 0;

			int val = puzzle[i];
			if (val != 0) {
				cells[column][row][9] = 1;
				cells[column][row][val - 1] = val;
				cells[column][row][11] = 1;
			} else {
				cells[column][row][9] = 0;
				cells[column][row][11] = 0;
			}
		}

		cursorX = 0;
		cursorY = 0;
		complete = false;
		won = false;
		elapsedMillis = 0;
		lastTickMillis = 0;

		refreshAllCells();
	}

	/**
	 * Makes a new image, so earlier cell drawing is lost and cells need refreshCell afterwards.
	 * Sprite 3 is the full background; sprite 19 is the bottom overlay.
	 */
	public final void drawBoardImage(boolean withTimer) {
		boardImage = Image.createImage(MenuCanvas.designWidth, MenuCanvas.designHeight);
		graphics = boardImage.getGraphics();
		graphics.setClip(0, 0, MenuCanvas.designWidth, MenuCanvas.designHeight);

		drawSprite(3, 0, 0);
		drawSprite(9, hintX, hintY);

		if (withTimer)
			drawSprite(19, overlayX, overlayY);
	}

	public final void paintBoard(Graphics g) {
		// Other drawing narrows the clip, so it is reset before the blit.
		g.setClip(0, 0, MenuCanvas.designWidth, MenuCanvas.designHeight);
		g.drawImage(boardImage, 0, 0, 0);
	}

	/**
	 * A key is consumed by zeroing MenuCanvas.lastKey only when it had an effect; the pound and
	 * star branches leave it set.
	 */
	public final void paint(Graphics g, long nowMillis) {
		if (solving) return;

		paintBoard(g);

		if (!complete) {
			moveCursor();

			// Number key codes equal the character codes '1'..'9', so subtracting '0' gives the
			// digit.
			if (MenuCanvas.lastKey >= Canvas.KEY_NUM1 && MenuCanvas.lastKey <= Canvas.KEY_NUM9) {
				int digit = MenuCanvas.lastKey - '0';
				int state = cells[cursorX][cursorY][9];

				// Givens and revealed cells ignore digit keys.
				if (state != 1 && state != 4) {
					// A different second digit on a single-value cell turns it into notes holding
					// both, and only when notes are enabled.
					if (state == 2) {
						if (SudokuCanvas.notesEnabled && cells[cursorX][cursorY][11] == 1
								&& cells[cursorX][cursorY][digit - 1] != digit) {
							cells[cursorX][cursorY][digit - 1] = digit;
							cells[cursorX][cursorY][9] = 3;
							cells[cursorX][cursorY][11]++;
						}
					} else if (state == 3) {
						if (cells[cursorX][cursorY][digit - 1] != digit) {
							cells[cursorX][cursorY][digit - 1] = digit;
							cells[cursorX][cursorY][11]++;
						} else {
							cells[cursorX][cursorY][digit - 1] = 0;
							cells[cursorX][cursorY][11]--;
						}

						// Eight notes means one digit is left out, so the set is inverted: with
						// notes 1..8, slot 8 becomes 9, the others 0, and the count becomes 1.
						if (cells[cursorX][cursorY][11] == 8) {
							int k;
							for (k = 0; k < 9; k++)
								if (cells[cursorX][cursorY][k] == 0)
									cells[cursorX][cursorY][k] = k + 1;
								else
									cells[cursorX][cursorY][k] = 0;
							cells[cursorX][cursorY][11] = 1;
							cells[cursorX][cursorY][9] = 2;
						} else if (cells[cursorX][cursorY][11] == 1) {
							cells[cursorX][cursorY][11] = 1;
							cells[cursorX][cursorY][9] = 2;
						}
					} else {
						// Empty cells (state 0) and state 5 reach here; for an empty cell the
						// count goes from 0 to 1.
						cells[cursorX][cursorY][digit - 1] = digit;
						cells[cursorX][cursorY][9] = 2;
						cells[cursorX][cursorY][11]++;
					}
					MenuCanvas.lastKey = 0;
				}
			} else if (MenuCanvas.lastKey == Canvas.KEY_NUM0) {
				if (cells[cursorX][cursorY][9] != 1 && cells[cursorX][cursorY][9] != 4) {
					int k;
					for (k = 0; k < 9; k++)
						cells[cursorX][cursorY][k] = 0;
					cells[cursorX][cursorY][9] = 0;
					cells[cursorX][cursorY][11] = 0;
					MenuCanvas.lastKey = 0;
				}
			} else if (MenuCanvas.lastKey == Canvas.KEY_POUND) {
				clearErrors(true);
			} else if (MenuCanvas.lastKey == Canvas.KEY_STAR && countFilled() == 81) {
				checkConflicts(true, false);
			}

			// The cursor cell is redrawn every frame; the cursor goes onto g, not the board image,
			// so it never stays behind when it moves.
			refreshCell(cursorX, cursorY);
			drawCursor(g);
		} else if (won) {
			if (MenuCanvas.lastKey != 0) {
				SudokuCanvas.screenState = 3;
			} else {
				graphics.setClip(countX, countY, digitWidth, digitHeight);
				drawSprite(15, countX, countY);
				graphics.setClip(countX + digitSpacing, countY, digitWidth, digitHeight);
				drawSprite(15, countX + digitSpacing, countY);
			}
		}

		drawTimer(nowMillis);
	}

	/**
	 * Draws into the board image, so the digits show on the next paintBoard.
	 */
	private void drawTimer(long nowMillis) {
		graphics.setClip(timerX, timerY, 75, digitHeight);
		// Redraws background sprite 3 clipped to the timer strip, wiping the old digits.
		drawSprite(3, 0, 0);

		long elapsed = nowMillis - lastTickMillis;
		if (lastTickMillis == 0) elapsed = 0;
		lastTickMillis = nowMillis;
		if (!complete) elapsedMillis += elapsed;
		// 5999000 ms is 99 min 59 s, the largest value four digits can show.
		if (elapsedMillis > 5999000) elapsedMillis = 5999000;

		// timerChoice 1 hides the timer and 2 shows it only once complete; time accumulates either
		// way.
		if (SudokuCanvas.timerChoice == 1) return;
		if (SudokuCanvas.timerChoice == 2 && !complete) return;

		// Example: 754000 ms is 754 s, so min10 1, min1 2, sec10 3, sec1 4, shown as 12 and 34.
		int totalSeconds = (int)(elapsedMillis / 1000);
		int min10 = totalSeconds / 60 / 10;
		int min1 = totalSeconds / 60 % 10;
		int sec10 = totalSeconds % 60 / 10;
		int sec1 = totalSeconds % 10;

		int x = timerX;
		// Each sprite is a horizontal strip of glyphs; shifting it left by glyph*digitWidth inside
		// a one-glyph clip exposes that glyph.
		graphics.setClip(x, timerY, digitWidth, digitHeight);
		drawSprite(16, x - min10 * digitWidth, timerY);

		x += digitSpacing;
		graphics.setClip(x, timerY, digitWidth, digitHeight);
		drawSprite(16, x - min1 * digitWidth, timerY);

		x += digitSpacing;
		graphics.setClip(x, timerY, digitWidth, digitHeight);
		// Glyph 10 of the strip goes between minutes and seconds.
		drawSprite(16, x - 10 * digitWidth, timerY);

		x += digitSpacing;
		graphics.setClip(x, timerY, digitWidth, digitHeight);
		drawSprite(16, x - sec10 * digitWidth, timerY);

		x += digitSpacing;
		graphics.setClip(x, timerY, digitWidth, digitHeight);
		drawSprite(16, x - sec1 * digitWidth, timerY);

		x += digitSpacing;
	}

	/**
	 * Moves at most one step per axis per call and wraps: up from row 0 goes to 8, right from
	 * column 8 goes to 0.
	 */
	public final void moveCursor() {
		// navigation bits: 1 up, 2 down, 4 left, 8 right
		if ((MenuCanvas.navFlags & 1) != 0 && --cursorY < 0) {
			cursorY = 8;
		} else if ((MenuCanvas.navFlags & 2) != 0 && ++cursorY >= 9) {
			cursorY = 0;
		}

		if ((MenuCanvas.navFlags & 8) != 0 && ++cursorX >= 9) {
			cursorX = 0;
		} else if ((MenuCanvas.navFlags & 4) != 0 && --cursorX < 0) {
			cursorX = 8;
		}
	}

	public final void refreshAllCells() {
		for (int row = 0; row < 9; row++)
			for (int col = 0; col < 9; col++)
				refreshCell(col, row);
	}

	/**
	 * The error level decides first, then the state. Levels 1, 2 and 3 shift background strip 18
	 * by 46, 23 and 0 px, showing a different frame inside the cell clip.
	 */
	public final void refreshCell(int col, int row) {
		int cellState = cells[col][row][9];

		int spriteId = -1;
		int bgType = -1;
		int bgOffset = 0;

		if (cells[col][row][10] == 1) {
			spriteId = 12; bgType = 18; bgOffset = (cellSize - 1) * 2;
		} else if (cells[col][row][10] == 2) {
			spriteId = 12; bgType = 18; bgOffset = cellSize - 1;
		} else if (cells[col][row][10] == 3) {
			spriteId = 12; bgType = 18; bgOffset = 0;
		} else if (cellState == 5) {
			spriteId = 12; bgType = 9;
		} else if (cellState == 4) {
			spriteId = 14; bgType = 9;
		} else if (cellState == 1) {
			spriteId = 15; bgType = 9;
		} else if (cellState == 3) {
			// Notes cells use the plain background for up to four notes and sprite 17 for more.
			bgType = cells[col][row][11] <= 4 ? 9 : 17;
		} else {
			spriteId = 16; bgType = 9;
		}

		if (cellState == 3) {
			drawCellBackground(col, row, bgOffset, bgType);

			int noteIdx = 0;
			// With four or fewer notes, the set digits are drawn. With five to seven, the missing
			// digits are drawn instead, so four spots always suffice.
			if (cells[col][row][11] <= 4) {
				for (int n = 0; n < 9; n++) {
					int val = cells[col][row][n];
					if (val != 0) {
						drawNoteDigit(val, noteOffsets[noteIdx] + cellX[col],
								noteOffsets[noteIdx + 1] + cellY[row]);
						noteIdx += 2;
					}
				}
			} else {
				for (int n = 0; n < 9; n++) {
					if (cells[col][row][n] == 0) {
						drawNoteEmpty(n + 1, noteOffsets[noteIdx] + cellX[col],
								noteOffsets[noteIdx + 1] + cellY[row]);
						noteIdx += 2;
					}
				}
			}
		} else {
			drawCellBackground(col, row, bgOffset, bgType);
			// A value is drawn only when exactly one slot is set, and the first set slot is that
			// value.
			if (cells[col][row][11] == 1) {
				for (int val = 0; val < 9; val++) {
					if (cells[col][row][val] != 0) {
						drawDigit(cells[col][row][val], cellX[col], cellY[row], spriteId);
						return;
					}
				}
			}
		}
	}

	/**
	 * Case 9 redraws the board image clipped to the cell, erasing whatever was drawn there before;
	 * qs selects the strip frame.
	 */
	private void drawCellBackground(int col, int row, int qs, int bgType) {
		graphics.setClip(cellX[col], cellY[row], cellSize, cellSize);
		switch (bgType) {
		case 9:
			graphics.setClip(cellX[col], cellY[row], cellSize, cellSize);
			graphics.drawImage(ImageCache.getImage(9), boardX, boardY, 0);
			break;
		case 18:
			drawSprite(18, cellX[col] + 1 - qs, cellY[row] + 1);
			break;
		case 17:
			drawSprite(17, cellX[col] + 1 - qs, cellY[row] + 1 - qs);
			break;
		}
	}

	/**
	 * Example: val 5 shifts strip spriteId left 70 px inside a 14x17 clip placed 6, 4 px into the
	 * cell.
	 */
	private void drawDigit(int val, int x, int y, int spriteId) {
		int dx = x + numberOffsetX, dy = y + numberOffsetY;
		graphics.setClip(dx, dy, digitWidth, digitHeight);
		drawSprite(spriteId, dx - val * digitWidth, dy);
	}

	/**
	 * Note strips use 7-px glyphs: strip 11 for set notes, strip 10 for missing digits.
	 */
	private void drawNoteDigit(int val, int x, int y) {
		graphics.setClip(x, y, 7, 7);
		drawSprite(11, x - val * 7, y);
	}

	private void drawNoteEmpty(int val, int x, int y) {
		graphics.setClip(x, y, 7, 7);
		drawSprite(10, x - val * 7, y);
	}

	/**
	 * Zeroes every error mark; repaint redraws each cell so highlights vanish at once.
	 */
	public final void clearErrors(boolean repaint) {
		for (int row = 0; row < 9; row++) {
			for (int col = 0; col < 9; col++) {
				cells[row][col][10] = 0;
				if (repaint) refreshCell(row, col);
			}
		}
	}

	/**
	 * Notes cells and empty cells give 0, so notes never count in checks or in the solver's input.
	 */
	public final int getValue(int col, int row) {
		if (cells[col][row][9] == 3) return 0;
		for (int v = 0; v < 9; v++)
			if (cells[col][row][v] != 0) return cells[col][row][v];
		return 0;
	}


	/**
	 * mode writes error marks and repaints. quickCheck stops after the unit scan and reports only
	 * whether any unit repeats a digit. Otherwise the method also solves into answer, counts
	 * values that differ from it, detects a win and draws the wrong count.
	 */
	public final boolean checkConflicts(boolean mode, boolean quickCheck) {
		boolean hasConflict = false;

		if (complete) return false;

		// Row check
		if (mode)
			clearErrors(false);
		// The first repeat in a unit raises the mark of all nine of its cells once, so a cell in a
		// repeating row, column and block reaches level 3.
		for (int row = 0; row < 9; row++) {
			boolean[] seen = new boolean[9];
			for (int col = 0; col < 9; col++) {
				// Only cells holding values take part; notes and empty cells are skipped.
				if (cells[row][col][9] != 3 && cells[row][col][11] > 0) {
					if (seen[getValue(row, col) - 1]) {
						for (int k = 0; k < 9; k++)
							if (mode) cells[row][k][10]++;
						hasConflict = true;
						break;
					}
					seen[getValue(row, col) - 1] = true;
				}
			}
		}

		// Column check
		for (int col = 0; col < 9; col++) {
			boolean[] seen = new boolean[9];
			for (int row = 0; row < 9; row++) {
				if (cells[row][col][9] != 3 && cells[row][col][11] > 0) {
					if (seen[getValue(row, col) - 1]) {
						for (int k = 0; k < 9; k++)
							if (mode) cells[k][col][10]++;
						hasConflict = true;
						break;
					}
					seen[getValue(row, col) - 1] = true;
				}
			}

		}

		// The conflict flag ends a block's scan after its first repeat, so each block adds at most
		// one mark per cell.
		for (int blockRow = 0; blockRow < 3; blockRow++) {
			for (int blockCol = 0; blockCol < 3; blockCol++) {
				boolean[] seen = new boolean[9];
				boolean conflict = false;
				for (int row = blockRow * 3; row < blockRow * 3 + 3 && !conflict; row++) {
					for (int col = blockCol * 3; col < blockCol * 3 + 3 && !conflict; col++) {
						if (cells[row][col][9] != 3 && cells[row][col][11] > 0) {
							if (seen[getValue(row, col) - 1]) {
								for (int r = blockRow * 3; r < blockRow * 3 + 3; r++)
									for (int c = blockCol * 3; c < blockCol * 3 + 3; c++)
										if (mode) cells[r][c][10]++;
								conflict = true;
								hasConflict = true;
							} else {
								seen[getValue(row, col) - 1] = true;
							}
						}
					}
				}
			}
		}

		if (quickCheck) {
			if (mode) {
				for (int row = 0; row < 9; row++)
					for (int col = 0; col < 9; col++)
						refreshCell(row, col);
			}
			return hasConflict;
		}

		// Makes solve refresh only answer instead of rewriting the cells.
		boardFixed = true;
		solve();

		int wrongCount = 0, filledCount = 0;
		for (int row = 0; row < 9; row++) {
			for (int col = 0; col < 9; col++) {
				// A value counts as wrong when answer holds a digit there and they differ.
				// assistChoice 0 also raises the mark, up to 3; assistChoice 2 leaves the count at
				// 0.
				if (cells[row][col][9] != 3 && cells[row][col][11] > 0
						&& answer[row + col * 9] > 0
						&& getValue(row, col) != answer[row + col * 9]) {
					if (SudokuCanvas.assistChoice == 0) {
						if (cells[row][col][10] < 3 && mode) {
							cells[row][col][10]++;
						}
					}
					if (SudokuCanvas.assistChoice != 2)
						wrongCount++;
				}
				if (mode) refreshCell(row, col);
				if (cells[row][col][11] == 1) filledCount++;
			}
		}

		// A win needs no repeats in any unit and every cell holding exactly one value.
		if (!hasConflict && filledCount == 81) {
			won = true;
			complete = true;
			MenuCanvas.lastKey = 0;
		}

		// Redrawing the overlay erases the previous count.
		graphics.setClip(0, 0, MenuCanvas.designWidth, MenuCanvas.designHeight);
		drawSprite(19, overlayX, overlayY);

		// Example: 12 draws glyphs 1 and 2 at countX and countX + 15.
		if (mode && SudokuCanvas.assistChoice != 2 && wrongCount > 0) {
			String countStr = String.valueOf(wrongCount);
			{
				int dx = countX;
				for (int i = 0; i < countStr.length(); i++) {
					int digit = countStr.charAt(i) - '0';
					graphics.setClip(dx, countY, digitWidth, digitHeight);
					drawSprite(15, dx - digit * digitWidth, countY);
					dx += digitSpacing;
				}
			}
		}

		return hasConflict;
	}

	/**
	 * Counts cells holding exactly one digit; 81 is the full-board test used by the star key and
	 * by hints.
	 */
	public final int countFilled() {
		int count = 0;
		for (int col = 0; col < 9; col++)
			for (int row = 0; row < 9; row++)
				if (cells[col][row][11] == 1) count++;
		return count;
	}

	/**
	 * On a full board a hint only runs the full check without marks, which can declare a win.
	 * Otherwise answer is refreshed by solving, unless units repeat, in which case the earlier
	 * answer is used.
	 */
	public final void giveHint() {
		if (complete) return;

		if (countFilled() == 81) {
			checkConflicts(false, false);
			return;
		}

		if (!checkConflicts(false, true)) {
			boardFixed = true;
			solve();
		}

		int row, col;
		// If the cursor cell already has a value, the hint goes to a random cell without one
		// (empty or notes); the loop keeps drawing until it finds one.
		if (cells[cursorX][cursorY][9] != 0 && cells[cursorX][cursorY][9] != 3) {
			for (;;) {
				// Masking to 0..255 before % 9 keeps the index in 0..8 even for negative nextInt
				// values.
				row = (random.nextInt()&0xFF) % 9;
				col = (random.nextInt()&0xFF) % 9;
				if (getValue(row, col) == 0) {
					break;
				}
			}

			int k;
			for (k = 0; k < 9; k++)
				cells[row][col][k] = 0;
			cells[row][col][answer[row + col * 9] - 1] = answer[row + col * 9];
			// State 4 locks the cell against input and count 1 makes it show as a value.
			cells[row][col][9] = 4;
			cells[row][col][10] = 0;
			cells[row][col][11] = 1;
			refreshCell(row, col);
		} else {
			int k;
			for (k = 0; k < 9; k++)
				cells[cursorX][cursorY][k] = 0;
			cells[cursorX][cursorY][answer[cursorX + cursorY * 9] - 1] = answer[cursorX + cursorY * 9];
			cells[cursorX][cursorY][9] = 4;
			cells[cursorX][cursorY][10] = 0;
			cells[cursorX][cursorY][11] = 1;
			refreshCell(cursorX, cursorY);
		}
	}

	/**
	 * Marks the game complete only when every cell's slot 0 equals answer, which also stops input
	 * and the timer.
	 */
	public final boolean isSolved() {
		for (int row = 0; row < 9; row++)
			for (int col = 0; col < 9; col++)
				if (cells[row][col][0] != answer[row + col * 9])
					return false;
		complete = true;
		return true;
	}

	public final void buildTables() {
		int i, j;

		for (i = 0; i < 9; i++) {
			// Each finished block adds a 4-px gap: column 4 sits at 4*24 + 6 + 4 = 106.
			cellX[i] = i * cellSize + boardX + i / 3 * 4;
			cellY[i] = i * cellSize + boardY + i / 3 * 4;
		}

		int unitIdx = 0;

		for (i = 0; i < 9; i++) {
			int cellIdx = 0;
			for (j = 0; j < 9; j++)
				unitCells[unitIdx][cellIdx++] = i * 9 + j;
			unitIdx++;
		}
		for (j = 0; j < 9; j++) {
			int cellIdx = 0;
			for (i = 0; i < 9; i++)
				unitCells[unitIdx][cellIdx++] = i * 9 + j;
			unitIdx++;
		}
		for (i = 0; i < 3; i++) {
			for (j = 0; j < 3; j++) {
				int cellIdx = 0;
				for (int row = i * 3; row < i * 3 + 3; row++)
					for (int col = j * 3; col < j * 3 + 3; col++)
						unitCells[unitIdx][cellIdx++] = row * 9 + col;
				unitIdx++;
			}
		}

		// Example for cell 0: slots 0..7 are 1, 2, 9, 10, 11, 18, 19, 20; then 27, 36, 45, 54, 63,
		// 72 from the column; then 3..8 from the row.
		int globalCellIdx = 0;
		for (i = 0; i < 9; i++) {
			for (j = 0; j < 9; j++) {
				int slot = 0;
				int blockStartRow = 3 * (i / 3);
				int blockStartCol = 3 * (j / 3);
				for (int row = blockStartRow; row < blockStartRow + 3; row++)
					for (int col = blockStartCol; col < blockStartCol + 3; col++)
						if (row != i || col != j)
							neighbors[globalCellIdx][slot++] = row * 9 + col;
				for (int row = 0; row < 9; row++)
					if (row < blockStartRow || row >= blockStartRow + 3)
						neighbors[globalCellIdx][slot++] = row * 9 + j;
				for (int col = 0; col < 9; col++)
					if (col < blockStartCol || col >= blockStartCol + 3)
						neighbors[globalCellIdx][slot++] = i * 9 + col;
				globalCellIdx++;
			}
		}

		// The same 20 peers in another order: 8 in the row, 8 in the column, then the 4 block
		// cells off both lines.
		int cellIndex = 0;
		int peerColumn = 0;
		for (int row = 0; row < 9; row++) {
			for (int col = 0; col < 9; col++) {
				for (int other = 0; other < 9; other++)
					if (other != col) peerCells[cellIndex][peerColumn++] = other + row * 9;
				for (int other = 0; other < 9; other++)
					if (other != row) peerCells[cellIndex][peerColumn++] = other * 9 + col;

				int blockCol = col - col % 3, blockRow = row - row % 3;
				int r, c;
				for (r = blockRow; r < blockRow + 3; r++)
					for (c = blockCol; c < blockCol + 3; c++)
						if (c != col && r != row)
							peerCells[cellIndex][peerColumn++] = r * 9 + c;

				cellIndex++;
				peerColumn = 0;
			}
		}
	}

	// Picks the missing digit with the fewest possible places in any unit and tries each place.
	private void solveRecursive(int[] grid, int filledCells) {
		// 10 means no choice yet; a unit has at most 9 places, so any real choice lowers it.
		int bestMrvCount = 10;
		int[] bestCandidates = new int[9];
		int bestDigit = 0;
		int[] candidates = new int[9];

		if (solutionFound) return;

		// filledCells counts placed digits, so 81 means the grid is full.
		if (filledCells == 81) {
			solutionFound = true;
			for (int i = 0; i < 81; i++) solution[i] = grid[i];
			return;
		}

		for (int u = 0; u < 27; u++) {
			int i, j, k;
			for (i = 1; i <= 9; i++) digitUsed[i] = false;
			// Empty cells write digitUsed[0], which is never read.
			for (i = 0; i < 9; i++) digitUsed[grid[unitCells[u][i]]] = true;

			for (i = 1; i < 10; i++) {
				if (!digitUsed[i]) {
					int slot = 0;
					// Counting stops once a digit reaches the current best, since it can no longer
					// beat it.
					for (j = 0; j < 9 && slot < bestMrvCount; j++) {
						if (grid[unitCells[u][j]] == 0) {
							int cell = unitCells[u][j];
							int conflict = 0;
							for (k = 0; k < 20; k++) {
								// Turns 1 as soon as any of the 20 neighbors holds i, and stays 1.
								conflict = (conflict == 0 && grid[neighbors[cell][k]] != i) ? 0 : 1;
							}
							if (conflict == 0) {
								candidates[slot++] = cell;
							}
						}
					}

					if (slot > 0 && slot < bestMrvCount) {
						for (k = 0; k < slot; k++)
							bestCandidates[k] = candidates[k];
						bestMrvCount = slot;
						bestDigit = i;
					} else if (slot == 0) {
						u = 27;
						i = 10;
					}
				}
			}
		}

		// Each place of the chosen digit is tried in turn and undone afterwards. If digit 5 fits
		// only one cell of a row, that forced move is the only branch.
		if (bestMrvCount < 10) {
			for (int j = 0; j < bestMrvCount; j++) {
				grid[bestCandidates[j]] = bestDigit;
				solveRecursive(grid, filledCells + 1);
				grid[bestCandidates[j]] = 0;
			}
		}
	}

	public final void solve() {
		solving = true;
		solutionFound = false;

		// With repeats there is nothing to search: unless boardFixed, the current answer is
		// written into the cells, and solutionFound is set either way.
		if (checkConflicts(false, true)) {
			if (!boardFixed) {
				int row, col, i = 0, answerIndex = 0;
				for (col = 0; col < 9; col++) {
					for (row = 0; row < 9; row++) {
						// Givens keep their digit. Empty and notes cells become 4, a different
						// entered value becomes 5, and a matching entered value keeps state 2.
						if (cells[row][col][9] != 1) {
							if (cells[row][col][9] == 0 || cells[row][col][9] == 3) {
								cells[row][col][9] = 4;
							} else if (cells[row][col][answer[answerIndex] - 1] != answer[answerIndex]
									&& cells[row][col][9] != 4) {
								cells[row][col][9] = 5;
							}

							for (i = 0; i < 9; i++)
								cells[row][col][i] = 0;
							// answerIndex also advances for givens, so it stays equal to row +
							// col*9 as the loops run.
							cells[row][col][answer[answerIndex] - 1] = answer[answerIndex++];
						} else {
							answerIndex++;
						}
						cells[row][col][11] = 1;
						cells[row][col][10] = 0;
					}
				}
				refreshAllCells();
			}
			solving = false;
			solutionFound = true;
			return;
		}

		// Solver input in row-major order (row*9 + col), matching unitCells.
		int cellIdx = 0, filledCount = 0;
		for (int r = 0; r < 9; r++)
			for (int c = 0; c < 9; c++) {
				puzzleBuffer[cellIdx] = getValue(c, r);
				if (puzzleBuffer[cellIdx++] != 0) filledCount++;
			}

		solveRecursive(puzzleBuffer, filledCount);

		if (solutionFound) {
			int row, col, i = 0, answerIndex = 0;

			if (boardFixed) {
				// Both arrays use the same order here, so this is a straight copy.
				for (col = 0; col < 9; col++)
					for (row = 0; row < 9; row++)
						answer[row + col * 9] = solution[answerIndex++];
			} else {
				// Writes the solution into every cell under the same state rules as above; givens
				// match and keep state 1.
				for (col = 0; col < 9; col++) {
					for (row = 0; row < 9; row++) {
						answer[row + col * 9] = solution[answerIndex];
						if (cells[row][col][9] == 0 || cells[row][col][9] == 3) {
							cells[row][col][9] = 4;
						} else if (cells[row][col][answer[answerIndex] - 1] != answer[answerIndex]
								&& cells[row][col][9] != 4) {
							cells[row][col][9] = 5;
						}

						for (i = 0; i < 9; i++)
							cells[row][col][i] = 0;
						cells[row][col][solution[answerIndex] - 1] = solution[answerIndex++];
						cells[row][col][11] = 1;
						cells[row][col][10] = 0;
					}
				}
				refreshAllCells();
			}
		}

		solving = false;
	}

	public final void drawCursor(Graphics g) {
		int cx = cellX[cursorX];
		int cy = cellY[cursorY];
		// Image 38 is 29 px square and frames the cell 2 px out on each side.
		g.setClip(cx - 2, cy - 2, 29, 29);
		g.drawImage(ImageCache.getImage(38), cx - 2, cy - 2, 0);
	}

	/**
	 * Fills a row with row 0 rotated left: entry i takes answer[(sourceRow + i) % 9].
	 */
	private void copyRowPattern(int targetRow, int sourceRow) {
		for (int i = 0; i < 9; i++) {
			answer[targetRow * 9 + i] = answer[sourceRow % 9];
			sourceRow++;
		}
	}

	/**
	 * Row 0 is a random permutation; rows 1..8 rotate it by 3, 6, 1, 4, 7, 2, 5, 8. Each column
	 * gets nine distinct rotations, and each row triple's offsets are 3 apart, filling every
	 * block. Example: row 0 = 1..9 gives row 1 = 4 5 6 7 8 9 1 2 3.
	 */
	public final void generateSolution() {
		Random r = new Random(System.currentTimeMillis());
		boolean[] used = new boolean[9];
		int filled = 0;
		int val;
		do {
			// Repeats draws until all nine values 1..9 are placed once.
			val = (r.nextInt()&0xFF) % 9;
			if (!used[val]) {
				used[val] = true;
				answer[filled] = val + 1;
				filled++;
			}
		} while (filled != 9);

		copyRowPattern(1, 3);
		copyRowPattern(2, 6);
		copyRowPattern(3, 1);
		copyRowPattern(4, 4);
		copyRowPattern(5, 7);
		copyRowPattern(6, 2);
		copyRowPattern(7, 5);
		copyRowPattern(8, 8);

		System.arraycopy(answer, 0, fullGrid, 0, 81);
	}

	/**
	 * Example: position 40 counts cells 36..44, and countColumnFilled counts 4, 13, ..., 76.
	 */
	private int countRowFilled(int rowCell) {
		int count = 0;
		for (int k = 0; k < 9; k++)
			if (fullGrid[rowCell / 9 * 9 + k] > 0) count++;
		return count;
	}

	private int countColumnFilled(int colCell) {
		int count = 0;
		for (int k = 0; k < 9; k++)
			if (fullGrid[colCell % 9 + k * 9] > 0) count++;
		return count;
	}

	/**
	 * A cell is blanked only if its row and column each still hold more than 2 values. After 81
	 * rejected draws the rule is dropped and the last drawn position is blanked even if already
	 * empty, so fewer than count cells may be removed.
	 */
	public final void removeCells(int count) {
		for (int i = 0; i < count; i++) {
			int position;
			boolean canRemove = false;
			int attempts = 0;
			do {
				position = (random.nextInt()&0xFF) % 81;
				if (countRowFilled(position) > 2 && countColumnFilled(position) > 2
						&& fullGrid[position] != 0)
					canRemove = true;

				if (!canRemove) {
					attempts++;
					if (attempts > 81) canRemove = true;
				}

			} while (!canRemove);
			fullGrid[position] = 0;
		}
	}

	/**
	 * -1 draws nothing; refreshCell passes it for notes cells.
	 */
	public final void drawSprite(int spriteId, int x, int y) {
		if (spriteId != -1)
			graphics.drawImage(ImageCache.getImage(spriteId), x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Sizes follow the tables: 27 units of 9, 20 neighbors per cell, and digitUsed indexed 0..9.
	 */
	public final void allocArrays() {
		peerCells = new int[81][27];
		cellX = new int[9]; 
		cellY = new int[9]; 
		solution = new int[81];
		unitCells = new int[27][9]; 
		neighbors = new int[81][20]; 
		puzzleBuffer = new int[81];
		digitUsed = new boolean[10];
	}

	/**
	 * After this, drawing or solving needs startGame again; System.gc is only a request.
	 */
	public final void release() {
		boardImage = null;
		graphics = null;
		peerCells = null; 
		cellX = null;
		cellY = null;
		solution = null;
		unitCells = null;
		neighbors = null;
		puzzleBuffer = null;
		digitUsed = null;

		System.gc();
	}
}
