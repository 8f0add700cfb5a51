package unnamed;

import java.io.File;

import javax.microedition.lcdui.Canvas;

import org.microemu.app.Headless;

import renveza.GameMidlet;

/**
 * Runs the MIDlet in MicroEmulator's headless device in the test JVM
 * and presses its keys as MicroEmulator sends them.
 */
final class Phone {
    static SudokuCanvas screen;

    /** The running game, started once for all tests */
    static synchronized SudokuCanvas game() throws Exception {
        if (screen == null) {
            File home = File.createTempFile("phone", "");
            home.delete();
            home.mkdirs();
            System.setProperty("user.home", home.getPath());
            start();
        }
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
        frames(3);
        screen.keyReleased(key);
        frames(2);
    }

    static void press(int key, int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            press(key);
        }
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

    /** Moves down to the entry with the text of the given line and chooses it */
    static void choose(int line) throws InterruptedException {
        String label = screen.texts[line];
        for (int i = 0; i < 12 && !label.equals(screen.currentItem.label); i++) {
            press(key(Canvas.DOWN));
        }
        if (!label.equals(screen.currentItem.label)) {
            throw new AssertionError("no entry " + label);
        }
        fire();
    }
}
