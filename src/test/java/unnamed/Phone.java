package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.microemu.app.Headless;

import renveza.GameMidlet;

/**
 * Runs the MIDlet in MicroEmulator's headless device in the test JVM
 * and presses its keys as MicroEmulator sends them.
 */
final class Phone {
    static SudokuCanvas screen;

    /**
     * The running game on its main menu with the default options,
     * started once for all tests and again after an exit
     */
    static synchronized SudokuCanvas game() throws Exception {
        if (screen == null) {
            File home = File.createTempFile("phone", "");
            home.delete();
            home.mkdirs();
            System.setProperty("user.home", home.getPath());
            start();
        } else if (SudokuCanvas.screenState == 1) {
            start();
        }
        if (SudokuCanvas.screenState != 11 || screen.currentItem.parent != screen.mainItem) {
            // a test that failed half way left another screen
            screen.pause();
            frames(2);
            screen.performAction(36);
            screen.resume();
        }
        SudokuCanvas.notesEnabled = true;
        SudokuCanvas.assistChoice = 0;
        SudokuCanvas.timerChoice = 0;
        SudokuCanvas.difficultyChoice = 0;
        frames(2);
        return screen;
    }

    /** Starts the MIDlet and waits until its main menu is drawn */
    static void start() throws Exception {
        SudokuCanvas old = GameMidlet.gameScreen;
        // as in a new VM
        SudokuCanvas.screenState = 0;
        int frames = SudokuCanvas.frameCount;
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "file",
            "--resizableDevice", "240", "320", "renveza.GameMidlet"});
        long end = System.currentTimeMillis() + 30000;
        while (GameMidlet.gameScreen == old || SudokuCanvas.frameCount < frames + 3) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the main menu did not come up");
            }
            Thread.sleep(20);
        }
        screen = GameMidlet.gameScreen;
    }

    static void frames(int n) throws InterruptedException {
        int until = SudokuCanvas.frameCount + n;
        long end = System.currentTimeMillis() + 10000;
        while (SudokuCanvas.frameCount < until && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
    }

    /** Presses and releases a key, each seen by a frame of its own */
    static void press(int key) throws InterruptedException {
        screen.keyPressed(key);
        frames(2);
        screen.keyReleased(key);
        frames(2);
    }

    static int key(int gameAction) {
        return screen.getKeyCode(gameAction);
    }

    static void fire() throws InterruptedException {
        press(key(Canvas.FIRE));
    }

    /** Opens the menu of the screen with the right soft key */
    static void menu() throws InterruptedException {
        press(screen.softKey2);
    }

    /** Play > new puzzle */
    static SudokuBoard newPuzzle() throws InterruptedException {
        choose(0);
        choose(9);
        return screen.board;
    }

    /** The first free cell of the board, as x + 9 * y */
    static int freeCell() {
        int i = 0;
        while (screen.board.cells[i % 9][i / 9][9] != 0) {
            i++;
        }
        return i;
    }

    /** Moves the board's cursor with the arrow keys */
    static void goTo(int x, int y) throws InterruptedException {
        SudokuBoard board = screen.board;
        while (board.cursorX != x) {
            press(key((x - board.cursorX + 9) % 9 <= 4 ? Canvas.RIGHT : Canvas.LEFT));
        }
        while (board.cursorY != y) {
            press(key((y - board.cursorY + 9) % 9 <= 4 ? Canvas.DOWN : Canvas.UP));
        }
    }

    /** The first record of a record store, or null where there is no store */
    static DataInputStream record(String name) throws Exception {
        try {
            RecordStore store = RecordStore.openRecordStore(name, false);
            byte[] data = store.getRecord(1);
            store.closeRecordStore();
            return new DataInputStream(new ByteArrayInputStream(data));
        } catch (RecordStoreNotFoundException e) {
            return null;
        }
    }

    /** The five best times of each difficulty */
    static long[][] bestTimes() throws Exception {
        java.lang.reflect.Field field = SudokuCanvas.class.getDeclaredField("bestTimes");
        field.setAccessible(true);
        return (long[][]) field.get(screen);
    }

    static void delete(String name) throws Exception {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (RecordStoreNotFoundException e) {
        }
    }

    /** Moves to the entry with the text of the given line, the shorter way round, and chooses it */
    static void choose(int line) throws InterruptedException {
        String label = screen.texts[line];
        Vector entries = screen.currentItem.parent.children;
        int to = 0;
        while (to < entries.size() && !label.equals(((MenuItem) entries.elementAt(to)).label)) {
            to++;
        }
        int down = (to - entries.indexOf(screen.currentItem) + entries.size()) % entries.size();
        int arrow = key(down <= entries.size() / 2 ? Canvas.DOWN : Canvas.UP);
        for (int i = 0; i < 12 && !label.equals(screen.currentItem.label); i++) {
            press(arrow);
        }
        if (!label.equals(screen.currentItem.label)) {
            throw new AssertionError("no entry " + label);
        }
        fire();
    }
}
