package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

/**
 * The canvas' own rules: scores, times, texts, text layout and menu navigation.
 */
public class SudokuCanvasTest {
    SudokuCanvas screen;

    @Before
    public void onMainMenu() throws Exception {
        screen = Phone.game();
    }

    boolean score(long time) {
        screen.board.elapsedMillis = time;
        return screen.recordScore();
    }

    @Test
    public void recordScoreKeepsTheFiveBestTimesInOrderAndSkipsAnOwnPuzzle() throws Exception {
        long[] best = Phone.bestTimes()[2];
        SudokuCanvas.difficultyChoice = 2;
        screen.ownPuzzle = false;
        long[] times = {5000, 3000, 4000, 1000, 2000};
        for (int i = 0; i < times.length; i++) {
            assertTrue(score(times[i]));
        }
        assertFalse(score(6000));
        assertTrue(score(1500));
        assertEquals(1, screen.newScoreRank);
        screen.ownPuzzle = true;
        assertFalse(score(500));
        screen.ownPuzzle = false;
        assertArrayEquals(new long[] {1000, 1500, 2000, 3000, 4000}, best);
        for (int i = 0; i < 5; i++) {
            best[i] = 0;
        }
    }

    @Test
    public void formatTimeShowsMinutesAndSeconds() {
        assertEquals("00:00", screen.formatTime(999));
        assertEquals("12:34", screen.formatTime(754000));
        assertEquals("99:59", screen.formatTime(5999000));
    }

    @Test
    public void loadTextsMapsTheLastLinesToTheirUses() throws Exception {
        BufferedReader file = new BufferedReader(new InputStreamReader(
            getClass().getResourceAsStream("/data_EN.dat"), "UTF-8"));
        String[] lines = new String[40];
        for (int i = 0; i < 40; i++) {
            lines[i] = file.readLine();
        }
        assertEquals(lines[32], screen.texts[32]);
        assertEquals(lines[33], screen.titleText);
        assertEquals(lines[34], screen.helpText);
        assertEquals(lines[35], screen.creditsText);
        assertEquals(lines[36], screen.aboutText);
        for (int i = 0; i < 3; i++) {
            assertEquals(Integer.parseInt(lines[37 + i]), SudokuCanvas.levelLimits[i]);
        }
    }

    @Test
    public void wrapTextBreaksAtTheWidthAndAtNewLines() {
        screen.textLines = null;
        int width = screen.getTextWidth("alpha beta gamma");
        screen.wrapText("alpha beta gamma delta epsilon zeta eta theta iota\\nkappa", width);
        Vector lines = screen.textLines;
        StringBuffer words = new StringBuffer();
        for (int i = 0; i < lines.size(); i++) {
            String line = ((String) lines.elementAt(i)).trim();
            assertTrue(line, screen.getTextWidth(line) <= width);
            words.append(line).append(' ');
        }
        assertTrue(lines.size() >= 4);
        assertEquals("kappa", lines.lastElement());
        assertEquals("alpha beta gamma delta epsilon zeta eta theta iota kappa ", words.toString());
        screen.textLines = null;
    }

    @Test
    public void navigateSkipsDisabledEntriesAndWraps() throws Exception {
        ((MenuItem) screen.mainItem.children.elementAt(1)).enabled = false;
        Phone.press(Phone.key(Canvas.DOWN));
        assertEquals(screen.texts[2], screen.currentItem.label);
        Phone.press(Phone.key(Canvas.UP));
        assertEquals(screen.texts[0], screen.currentItem.label);
        Phone.press(Phone.key(Canvas.UP));
        assertEquals(screen.texts[8], screen.currentItem.label);
        Phone.press(Phone.key(Canvas.DOWN));
        assertEquals(screen.texts[0], screen.currentItem.label);
    }
}
