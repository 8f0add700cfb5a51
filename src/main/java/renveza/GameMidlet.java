package renveza;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.SudokuCanvas;

/**
 * MIDlet that creates the game canvas and forwards the
 * application lifecycle events to it.
 */
public final class GameMidlet extends MIDlet implements CommandListener {
    /** Static instance for Canvas callbacks */
    public static GameMidlet instance;

    /** Display instance */
    public static Display display;

    /** Main game screen */
    public static SudokuCanvas gameScreen;

    /** Credits text */
    public static String copyright;

    /**
     * Constructor - initializes the MIDlet and game canvas
     */
    public GameMidlet() {
        copyright = "  -->  Acme Games Ltd. www.acmegames.example  <--  ";
        // instance and display must be set before the canvas is created. The canvas constructor
        // calls Display.getDisplay(GameMidlet.instance), and resume() uses GameMidlet.display.
        instance = this;
        display = Display.getDisplay(this);
        gameScreen = new SudokuCanvas();
    }

    /**
     * Called when MIDlet starts or resumes
     * Triggers garbage collection and resumes the game
     */
    public void startApp() {
        System.gc();
        // startApp runs on the first start as well as on every resume. resume() clears the paused
        // flag and makes the canvas current only if it is not already shown.
        gameScreen.resume();
    }

    /**
     * Called when MIDlet is paused (incoming call, etc.)
     */
    public void pauseApp() {
        gameScreen.pause();
        notifyPaused();
    }

    /**
     * Called when MIDlet is being destroyed
     *
     * @param unconditional true if destruction is forced
     */
    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }

    /**
     * Handle command actions
     *
     * @param c the command that was activated
     * @param d the displayable where the command was activated
     */
    public void commandAction(Command c, Displayable d) {
        // Input is handled through key events
    }
}
