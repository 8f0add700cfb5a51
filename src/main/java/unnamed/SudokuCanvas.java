/*
 * Runs a Sudoku game on a MIDP canvas. The constructor picks a localized text resource from the
 * device locale, then loads the texts and any saved progress; run() shows timed intro frames and
 * then loops, drawing one frame per pass. The integer screenState decides what renderFrame draws:
 * menu, game board, puzzle editor, scores, stats, help, credits or dialogs. Menu choices come back
 * as action codes, and performAction turns them into state changes, menu rebuilds and SaveStore
 * reads or writes. Option settings live in static fields shared with applySelection, and progress
 * is stored in a fixed field order that loadProgress and saveProgress must keep in step.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import renveza.GameMidlet;

public class SudokuCanvas extends MenuCanvas
{

    /**
     * Screen selector read by renderFrame and the run loop; volatile because run() spins until it
     * leaves 0. The value 1 ends the loop and the app, and the codes 22, 23, 33 and 37 are also
     * the action codes that set them.
     */
    public static volatile int screenState;
    
    /**
     * Incremented once per loop pass; drawCornerArrow uses bit 1 of it to pace its bobbing.
     */
    public static int frameCount;
    
    /**
     * Set before each renderFrame call and cleared inside it; renderFrame draws nothing while it
     * is false.
     */
    private boolean redraw;
    
    /**
     * Lets state 11 draw and handle the main menu; stays false during the intro.
     */
    private boolean showMenu;
    
    /**
     * True while a menu overlays the game, editor, score or stats screen; set by key bit 0x80 or
     * by pause, and cleared by the actions that close the menu.
     */
    private boolean menuOpen;
    
    /**
     * Enables the continue entry in buildMainMenu; read from and written to the "data" store, set
     * by flagSave when a game starts and cleared by finishGame.
     */
    private boolean hasSave;
    
    public SudokuBoard board;
    
    /**
     * Option indexes 0..2 chosen in the options menu; applySelection sets them, buildOptionsMenu
     * highlights the matching item, and saveProgress persists them with the two fields below.
     */
    public static int assistChoice = 0; 
    
    public static int timerChoice = 0;
    
    public static int difficultyChoice = 0;
    
    public static int pendingAction = -1;
    
    public static int[] levelLimits = new int[3];
    
    public static boolean notesEnabled = true;
    
    /**
     * Last code returned by navigate(); only values above 0 reach performAction.
     */
    public int selectedOption;
    
    public int spacing;
    
    /**
     * Result of the editor check (action 33), true when checkConflicts(true, true) found nothing;
     * it picks the message shown in state 33.
     */
    public boolean puzzleValid;
    
    /**
     * Per-difficulty counts of games started and finished, shown by drawStats, persisted by
     * saveProgress and zeroed by action 39.
     */
    public int easyStarts;
    
    public int mediumStarts;
    
    public int hardStarts;
    
    public int easyFinished;
    
    public int mediumFinished;
    
    public int hardFinished;
    
    /**
     * Editor and saved-board grid with one int per cell at index col + row * 9, and 0 for an empty
     * cell; column 2 of row 3 is index 29.
     */
    public int[] boardValues;
    
    /**
     * Copy of board.cells taken when the editor opens, laid out [9][9][12] like the board, and put
     * back by action 34.
     */
    public int[][][] savedCells;
    
    /**
     * board.complete as it was when the editor opened; action 34 restores it.
     */
    public boolean savedComplete;
    
    /**
     * Translation that centers the design area on the canvas; computed once in renderFrame along
     * with offsetY.
     */
    public int offsetX;
    
    public int offsetY;
    
    public static final int[] menuCoords = { 
        107, 40, 150, 40, 41, 87, 103, 87, 151, 87, 33, 133, 77, 133, 126, 133, 41, 183, 103, 
        183, 150, 183
    };

    public static final int[] optionCoords = { 
        22, 75, 65, 98, 65, 119, 65, 141, 110, 98, 110, 119, 110, 141, 43, 19, 83, 47
    };

    /**
     * The x and y passed to drawMenu as the start of the help and credits text.
     */
    public static final int[] titlePos = {
       19, 54
    };

    public static final int[] hintCoords = {
       61, 36, 12, 53, 15, 24, 44, 28, 82, 28, 120, 28, 15
    };
   
    /**
     * True when the running game came from the saved editor board; recordScore skips such games.
     */
    public boolean ownPuzzle;
    
    /**
     * Difficulty row (0..2) shown by drawScores; statsMode below does the same for drawStats.
     */
    public int scoreMode;
    
    public int statsMode;
    
    public String[] texts;
    
    public String titleText;
    
    public String helpText;
    
    public String creditsText;
    
    public String aboutText;

    
    public String locale;
    
    public String language;

    /**
     * Resource used when the device gives no locale, or when the localized resource cannot be
     * opened.
     */
    public String defaultDataPath;

    public String dataPath;

    /**
     * Full locale tags that have their own resource; any other locale falls back to a resource
     * named by its two-letter prefix.
     */
    public static final String[] supportedLocales = {
        "ES-MX", "PT-BR", "ZH-TW", "EN-US", "FR-CA"
    };

    /**
     * Option items kept so applySelection can recolor them: color -1 marks the current choice and
     * 0 the others. The three arrays below work the same way.
     */
    public MenuItem[] notesOptions;

    public MenuItem[] assistOptions;

    public MenuItem[] timerOptions;

    public MenuItem[] difficultyOptions;
    
    /**
     * Vertical lift of the corner arrow, cycling through 0..4.
     */
    public int arrowOffset;
    
    /**
     * Intro frame index stepped by run(); drawIntro draws steps 0..3.
     */
    public int introStep;
    
    /**
     * Zero-based rank of the time inserted by the last recordScore call, or -1 when none was
     * inserted.
     */
    public int newScoreRank; 
    
    /**
     * Best times in milliseconds, one row per difficulty and five columns kept in ascending order;
     * 0 marks an empty slot, which drawScores shows as ---.
     */
    private long[][] bestTimes;
    
    /**
     * Resets every field, derives dataPath from the locale, then initGame loads texts, progress
     * and the first images.
     */
    public SudokuCanvas()
    {
        redraw = false;
        showMenu = false;
        menuOpen = false;
        hasSave = false;
        spacing = 40;
        puzzleValid = false;
        easyStarts = 0;
        mediumStarts = 0;
        hardStarts = 0;
        easyFinished = 0;
        mediumFinished = 0;
        hardFinished = 0;
        boardValues = new int[81];
        savedCells = new int[9][9][12];
        scoreMode = 0;
        statsMode = 0;
        texts = new String[33];
        defaultDataPath = "/data_EN.dat";
        dataPath = null;
        notesOptions = new MenuItem[2];
        assistOptions = new MenuItem[3];
        timerOptions = new MenuItem[3];
        difficultyOptions = new MenuItem[3];
        arrowOffset = 0;
        introStep = 0;
        newScoreRank = -1;
        bestTimes = new long[3][5];
        locale = System.getProperty("microedition.locale");
        if(locale != null)
        {
            // Upper-casing lets a tag such as en-us match EN-US in supportedLocales; only
            // five-character tags are compared.
            locale = locale.toUpperCase();
            if(locale.length() == 5)
            {
                for(int i = 0; i < supportedLocales.length; i++)
                {
                    String s = supportedLocales[i];
                    if(s.equals(locale))
                        dataPath = "/data_" + s + ".dat";
                }

            }
            // With no exact match, the first two letters name the resource, so de-AT becomes
            // /data_DE.dat; if that resource is absent, loadTexts falls back to defaultDataPath.
            if(dataPath == null)
            {
                language = locale.substring(0, 2).toUpperCase();
                dataPath = "/data_" + language + ".dat";
            }
        } else
        {
            dataPath = defaultDataPath;
        }
        initGame();
    }

    /**
     * The board must exist before loadProgress, which fills its cells, answer and fullGrid. Image
     * 25 is fetched here so the last intro frame can draw it. Setting screenState to 11 at the end
     * releases run(), which waits while it is 0.
     */
    private void initGame()
    {
        System.gc();
        screenState = 0;
        board = new SudokuBoard();
        loadTexts();
        loadProgress();
        ImageCache.getImage(25);
        detectSoftKeys();
        System.gc();
        screenState = 11;
    }

    /**
     * Menu shown over the score table: action 41 clears the best times and 40 returns to the main
     * menu, with the first item selected.
     */
    private void buildScoreMenu()
    {
        scoreItem = new MenuItem();
        currentItem = addItem(scoreItem, 41, texts[19]);
        addItem(scoreItem, 40, texts[21]);
    }

    /**
     * Menu shown over the stats box, in the same shape: 39 zeroes the counters and 38 goes back.
     */
    private void buildStatsMenu()
    {
        statsItem = new MenuItem();
        currentItem = addItem(statsItem, 39, texts[19]);
        addItem(statsItem, 38, texts[21]);
    }

    /**
     * Editor menu: 31 saves the board, 32 loads it, 33 checks it, 34 restores the backed-up game
     * and leaves, and 30 just closes the menu.
     */
    private void buildEditorMenu()
    {
        editorItem = new MenuItem();
        currentItem = addItem(editorItem, 31, texts[20]);
        addItem(editorItem, 32, texts[18]);
        addItem(editorItem, 33, texts[10]);
        addItem(editorItem, 34, texts[11]);
        addItem(editorItem, 30, texts[21]);
    }

    /**
     * In-game menu. saveItem is kept so that action 6 can disable it after solving. optionsItem
     * must be assigned before buildOptionsMenu(false) adds the option groups without the
     * difficulty group.
     */
    private void buildGameMenu()
    {
        gameItem = new MenuItem();
        currentItem = addItem(gameItem, 8, texts[10]);
        addItem(gameItem, 7, texts[29]);
        addItem(gameItem, 6, texts[30]);
        saveItem = addItem(gameItem, 10, texts[20]);
        addItem(gameItem, 9, texts[19]);
        optionsItem = addItem(gameItem, -2, texts[3]);
        buildOptionsMenu(false);
        addItem(gameItem, 5, texts[11]);
        addItem(gameItem, 4, texts[21]);
    }

    /**
     * Adds the notes, assist and timer groups under optionsItem, plus a difficulty group when
     * withDifficulty is true; the caller must set optionsItem first. Items in one group share an
     * action code, and applySelection tells them apart by textIndex. The item that matches the
     * current static choice gets color -1, so a choice outside 0..2 leaves its whole group
     * uncolored.
     */
    private void buildOptionsMenu(boolean withDifficulty)
    {
        MenuItem notesGroup = addItem(optionsItem, -2, texts[13]);
        notesOptions[0] = addItem(notesGroup, 25, texts[22]);
        notesOptions[0].textIndex = 22;
        notesOptions[1] = addItem(notesGroup, 25, texts[23]);
        notesOptions[1].textIndex = 23;
        if(notesEnabled)
            notesOptions[0].color = -1;
        else
            notesOptions[1].color = -1;
        MenuItem assistGroup = addItem(optionsItem, -2, texts[14]);
        assistOptions[0] = addItem(assistGroup, 26, texts[24]);
        assistOptions[0].textIndex = 24;
        assistOptions[1] = addItem(assistGroup, 26, texts[25]);
        assistOptions[1].textIndex = 25;
        assistOptions[2] = addItem(assistGroup, 26, texts[26]);
        assistOptions[2].textIndex = 26;
        if(assistChoice == 0)
            assistOptions[0].color = -1;
        else
        if(assistChoice == 1)
            assistOptions[1].color = -1;
        else
        if(assistChoice == 2)
            assistOptions[2].color = -1;
        MenuItem timerGroup = addItem(optionsItem, -2, texts[27]);
        timerOptions[0] = addItem(timerGroup, 27, texts[22]);
        timerOptions[0].textIndex = 22;
        timerOptions[1] = addItem(timerGroup, 27, texts[23]);
        timerOptions[1].textIndex = 23;
        timerOptions[2] = addItem(timerGroup, 27, texts[28]);
        timerOptions[2].textIndex = 28;
        if(timerChoice == 0)
            timerOptions[0].color = -1;
        else
        if(timerChoice == 1)
            timerOptions[1].color = -1;
        else
        if(timerChoice == 2)
            timerOptions[2].color = -1;
        if(withDifficulty)
        {
            MenuItem difficultyGroup = addItem(optionsItem, -2, texts[15]);
            difficultyOptions[0] = addItem(difficultyGroup, 29, texts[24]);
            difficultyOptions[0].textIndex = 24;
            difficultyOptions[1] = addItem(difficultyGroup, 29, texts[25]);
            difficultyOptions[1].textIndex = 25;
            difficultyOptions[2] = addItem(difficultyGroup, 29, texts[26]);
            difficultyOptions[2].textIndex = 26;
            if(difficultyChoice == 0)
                difficultyOptions[0].color = -1;
            else
            if(difficultyChoice == 1)
                difficultyOptions[1].color = -1;
            else
            if(difficultyChoice == 2)
                difficultyOptions[2].color = -1;
        }
        addItem(optionsItem, -1, texts[21]);
    }

    /**
     * Main menu. The first group holds new game (15) and play saved board (16). Continue (17) is
     * enabled only when hasSave. The score and stats groups share codes 20 and 21, so
     * performAction reads currentItem.textIndex to pick the difficulty. buildOptionsMenu runs last
     * because it appends to optionsItem, assigned above.
     */
    private void buildMainMenu()
    {
        mainItem = new MenuItem();
        currentItem = addItem(mainItem, -2, texts[0]);
        addItem(currentItem, 15, texts[9]);
        addItem(currentItem, 16, texts[18]);
        addItem(currentItem, -1, texts[21]);
        MenuItem continueItem = addItem(mainItem, 17, texts[1]);
        continueItem.enabled = hasSave;
        addItem(mainItem, 18, texts[2]);
        optionsItem = addItem(mainItem, -2, texts[3]);
        MenuItem scoreGroup = addItem(mainItem, -2, texts[4]);
        addItem(scoreGroup, 20, texts[24]).textIndex = 24;
        addItem(scoreGroup, 20, texts[25]).textIndex = 25;
        addItem(scoreGroup, 20, texts[26]).textIndex = 26;
        addItem(scoreGroup, -1, texts[21]);
        MenuItem statsGroup = addItem(mainItem, -2, texts[5]);
        addItem(statsGroup, 21, texts[24]).textIndex = 24;
        addItem(statsGroup, 21, texts[25]).textIndex = 25;
        addItem(statsGroup, 21, texts[26]).textIndex = 26;
        addItem(statsGroup, -1, texts[21]);
        addItem(mainItem, 22, texts[6]);
        addItem(mainItem, 23, texts[7]);
        addItem(mainItem, 37, texts[8]);
        buildOptionsMenu(true);
    }

    /**
     * Confirmation menu for state 37: 35 saves and quits, 36 returns to the main menu, and the
     * second item starts selected.
     */
    private void buildExitMenu()
    {
        exitItem = new MenuItem();
        addItem(exitItem, 35, texts[22]);
        currentItem = addItem(exitItem, 36, texts[23]);
    }

    /**
     * Waits until screenState leaves 0, shows the intro, then loops until screenState becomes 1,
     * and finally calls GameMidlet.instance.destroyApp(true).
     */
    public void run()
    {
        while(screenState == 0) ;
        screenState = 2;
        introStep = 0;
        redraw = true;
        graphics = getGraphics();
        renderFrame();
        flushGraphics();
        // The main menu is built during the intro, before showMenu lets state 11 draw it.
        buildMainMenu();
        long introStart = System.currentTimeMillis();
        long introTime = 0L;
        introStep = 0;
        // Each of the four passes busy-waits 3000 ms, advances introStep and draws it. The last
        // pass draws step 4, which drawIntro leaves as the plain black fill, so the intro runs
        // about 12 seconds after its first frame.
        while(introStep < 4) 
        {
            while(introTime < 3000L)
                introTime = System.currentTimeMillis() - introStart;
            introStep++;
            introTime = 0L;
            introStart = System.currentTimeMillis();
            redraw = true;
            graphics = getGraphics();
            renderFrame();
            flushGraphics();
        }
        showMenu = true;
        redraw = false;
        screenState = 11;
        System.gc();
        while(screenState != 1) 
        {
            long startTime = System.currentTimeMillis();
            frameCount++;
            redraw = false;
            // Edge detection: navFlags gets the keys down now that were not down last frame. Since
            // navFlags never shares a bit with heldMask, lastAction equals last frame's held keys;
            // heldMask then remembers this frame's keys.
            navFlags = heldKeys & ~heldMask;
            lastAction = heldMask & ~navFlags;
            heldMask = heldKeys;
            // While paused no frame is drawn, but key state still advances.
            if(!paused)
            {
                redraw = true;
                graphics = getGraphics();
                renderFrame();
                flushGraphics();
            }
            // Releases are applied only after the frame, so a key pressed and released between two
            // frames still shows in navFlags for one frame.
            heldKeys &= ~releasedKeys;
            releasedKeys = 0;
            long elapsed = System.currentTimeMillis() - startTime;
            // Frames are paced to 50 ms, about 20 per second; a frame that ran longer only yields.
            if(elapsed < 50L)
            {
                synchronized(this)
                {
                    try
                    {
                        Thread.sleep(50L - elapsed);
                    }
                    catch(Exception e) { }
                }
            } else
            {
                Thread.yield();
            } 
        }
        GameMidlet.instance.destroyApp(true);
    }

    /**
     * Draws one frame for screenState into graphics, which run() fetches first, and handles menu
     * input inline. Menu states call navigate() and pass positive codes to performAction, so a
     * state change shows on the next frame.
     */
    public void renderFrame()
    {
        // First call only: the canvas size is read here. Because >> binds looser than -, offsetX
        // is (canvasWidth - designWidth) / 2; a 240-wide canvas and a 176-wide design give 32, and
        // a smaller canvas gives a negative offset.
        if(!loaded)
        {
            loaded = true;
            canvasWidth = getWidth();
            canvasHeight = getHeight();
            offsetX = canvasWidth - designWidth >> 1;
            offsetY = canvasHeight - designHeight >> 1;
            graphics.setFont(font);
        }
        if(redraw) 
        {
            redraw = false;
            graphics.setClip(0, 0, canvasWidth, canvasHeight);
            graphics.setColor(0);
            graphics.fillRect(0, 0, canvasWidth, canvasHeight);
            graphics.translate(offsetX, offsetY);
            switch(screenState)
            {
            case 2: // '\002'
                drawIntro();
                break;

            case 3: // '\003'
                finishGame();
                break;

            case 11: // '\013'
                graphics.setClip(0, 0, designWidth, designHeight);
                clearScreen();
                if(showMenu)
                {
                    drawMenuLayer();
                    selectedOption = navigate();
                    if(selectedOption > 0)
                        performAction(selectedOption);
                }
                break;

            // Game screen: the menu opens on key bit 0x80 or on pause, unless board.won; otherwise
            // the board paints itself using the current time.
            case 14: // '\016'
                if((navFlags & 0x80) != 0 || paused)
                    if(!board.won)
                        menuOpen = true;
                if(!menuOpen)
                {
                    board.paint(graphics, System.currentTimeMillis());
                    drawCornerArrow();
                } else
                {
                    clearScreen();
                    drawMenuLayer();
                    selectedOption = navigate();
                    if(selectedOption > 0)
                        performAction(selectedOption);
                }
                break;

            // Puzzle editor: digit keys write into the cursor cell and key 0 clears it.
            case 18: // '\022'
                if((navFlags & 0x80) != 0 || paused)
                    menuOpen = true;
                if(!menuOpen)
                {
                    board.paintBoard(graphics);
                    board.moveCursor();
                    board.drawCursor(graphics);
                    // Digits only fill an empty cell. MIDP digit key codes are consecutive, so
                    // KEY_NUM5 - KEY_NUM0 is 5; that value goes into boardValues and
                    // board.cells[x][y][4], and slots 9 and 11 are set to 1. lastKey is reset so
                    // one press is applied once.
                    if(lastKey >= KEY_NUM1 && lastKey <= KEY_NUM9)
                    {
                        if(boardValues[board.cursorX + board.cursorY * 9] == 0)
                        {
                            int val = lastKey - KEY_NUM0;
                            boardValues[board.cursorX + board.cursorY * 9] = val;
                            board.cells[board.cursorX][board.cursorY][val - 1] = val;
                            board.cells[board.cursorX][board.cursorY][9] = 1;
                            board.cells[board.cursorX][board.cursorY][11] = 1;
                            lastKey = 0;
                        }
                    } else
                    if(lastKey == KEY_NUM0)
                    {
                        // Empties the cell in boardValues and in all nine digit slots, and zeroes
                        // slots 9 and 11.
                        boardValues[board.cursorX + board.cursorY * 9] = 0;
                        for(int i = 0; i < 9; i++)
                            board.cells[board.cursorX][board.cursorY][i] = 0;

                        board.cells[board.cursorX][board.cursorY][9] = 0;
                        board.cells[board.cursorX][board.cursorY][11] = 0;
                        lastKey = 0;
                    } else
                    if(lastKey == KEY_POUND)
                        board.clearErrors(true);
                    // The cursor cell is redrawn every frame, whatever key was pressed.
                    board.refreshCell(board.cursorX, board.cursorY);
                    drawCornerArrow();
                } else
                {
                    // With the menu open, the board stays visible beneath it.
                    board.paintBoard(graphics);
                    drawMenuLayer();
                    selectedOption = navigate();
                    if(selectedOption > 0)
                        performAction(selectedOption);
                }
                break;

            case 20: // '\024'
                if((navFlags & 0x80) != 0 || paused)
                    menuOpen = true;
                if(!menuOpen)
                {
                    drawScores();
                } else
                {
                    clearScreen();
                    drawMenuLayer();
                    selectedOption = navigate();
                    if(selectedOption > 0)
                        performAction(selectedOption);
                }
                break;

            case 21: // '\025'
                if((navFlags & 0x80) != 0 || paused)
                    menuOpen = true;
                if(!menuOpen)
                {
                    drawStats();
                } else
                {
                    clearScreen();
                    drawMenuLayer();
                    selectedOption = navigate();
                    if(selectedOption > 0)
                        performAction(selectedOption);
                }
                break;

            case 22: // '\026'
                graphics.setFont(font);
                graphics.setColor(0);
                drawHelpScreen();
                break;

            case 23: // '\027'
                graphics.setFont(font);
                graphics.setColor(0);
                drawCreditsScreen();
                break;

            // Result dialog after an editor check: texts[31] when the board has no conflicts,
            // texts[32] otherwise; any key returns to the editor.
            case 33: // '!'
                board.paintBoard(graphics);
                String message = "";
                if(!puzzleValid)
                    message = texts[32];
                else
                    message = texts[31];
                graphics.setColor(0);
                graphics.setFont(font);
                textLines = new Vector();
                wrapText(message, 203);
                scrollOffset = 0;
                drawDialog(message, 0, 0xff0000);
                if(lastKey != 0)
                    screenState = 18;
                break;

            // Exit confirmation: texts[12] is centered horizontally at y 61, above the exit menu.
            case 37: // '%'
                clearScreen();
                int textX = designWidth - getTextWidth(texts[12]) >> 1;
                graphics.setColor(0);
                graphics.setFont(font);
                drawText(texts[12], textX, 61);
                drawMenuLayer();
                selectedOption = navigate();
                if(selectedOption > 0)
                    performAction(selectedOption);
                break;

            default:
                break;
            }
        }
    }

    /**
     * Draws textLines, which the caller fills with wrapText, inside a frame centered on the widest
     * line. With three lines and a 14-pixel font the height is 2 + 4 * 14 = 58. Text starts 8
     * pixels below the box top, and the frame is drawn 12 pixels wider and 8 shorter than that
     * block.
     */
    public void drawDialog(String message, int fontColor, int accentColor)
    {
        int fontHeight = getFontHeight();
        int lines = textLines.size();
        int maxWidth = 0;
        for(int i = 0; i < textLines.size(); i++)
        {
            String s = (String)textLines.elementAt(i);
            if(maxWidth < getStringWidth(s))
                maxWidth = getStringWidth(s);
        }

        int boxHeight = 2 + (lines + 1) * fontHeight;
        int boxX = designWidth - maxWidth >> 1;
        int boxY = designHeight - boxHeight >> 1;
        int textY = boxY + 8;
        drawFrame(maxWidth + 12, boxY, boxHeight - 8);
        graphics.setClip(0, 0, designWidth, designHeight);
        graphics.setFont(font);
        graphics.setColor(fontColor);
        for(int i = 0; i < lines; i++)
        {
            drawAlignedString((String)textLines.elementAt(i), boxX, textY, maxWidth);
            textY += fontHeight;
        }

    }

    // Draws image 2 in the lower right corner, bobbing it up and down
    private void drawCornerArrow()
    {
        int x;
        int width;
        // In each axis the smaller of the canvas and design sizes places the image 2 pixels in
        // from the right and bottom edges; the clip runs from there to that edge.
        if(canvasWidth < designWidth)
        {
            x = canvasWidth - ImageCache.getImage(2).getWidth() - 2;
            width = canvasWidth - x;
        } else
        {
            x = designWidth - ImageCache.getImage(2).getWidth() - 2;
            width = designWidth - x;
        }
        int y;
        int height;
        if(canvasHeight < designHeight)
        {
            y = canvasHeight - ImageCache.getImage(2).getHeight() - 2;
            height = canvasHeight - y;
        } else
        {
            y = designHeight - ImageCache.getImage(2).getHeight() - 2;
            height = designHeight - y;
        }
        graphics.setClip(x, y, width, height);
        drawImage(2, x, y - arrowOffset);
        // The offset grows on frames where bit 1 of frameCount is clear, two frames in every four,
        // and wraps from 4 back to 0, so the image rises up to 4 pixels and then drops back.
        if((frameCount & 2) == 0)
        {
            arrowOffset++;
            arrowOffset %= 5;
        }
    }

    /**
     * Draws the current menu items, then the selection animation; callers call navigate() right
     * after.
     */
    private void drawMenuLayer()
    {
        drawItems();
        animateSelection();
    }

    /**
     * Carries out a menu action code, then passes the code to applySelection, which acts only on
     * option codes 25, 26, 27 and 29; case 16 skips that when it starts a game and returns early.
     * Several cases fall through: 30 clears the image cache, then closes the menu like 4; 34
     * restores the backed-up cells, releases the board like 5, then returns to the main menu like
     * 36.
     */
    public void performAction(int action)
    {
        switch(action)
        {
        // Quit: progress is saved before screenState 1 ends the run loop.
        case 1: // '\001'
        case 35: // '#'
            saveProgress();
            screenState = 1;
            System.gc();
            break;

        case 30: // '\036'
            ImageCache.clearCache();
            //fall through

        case 4: // '\004'
            menuOpen = false;
            board.lastTickMillis = 0L;
            break;

        case 34: // '"'
            restoreCells();
            board.complete = savedComplete;
            //fall through

        case 5: // '\005'
            ImageCache.clearCache();
            board.release();
            //fall through

        case 36: // '$'
            menuOpen = false;
            buildMainMenu();
            System.gc();
            screenState = 11;
            break;

        // Solve for the player; skipped while the board is paused. The save entry is disabled
        // afterwards.
        case 6: // '\006'
            if(!board.paused)
            {
                board.boardFixed = false;
                board.solve();
                board.paused = false;
                board.complete = true;
                saveItem.enabled = false;
            }
            board.lastTickMillis = 0L;
            menuOpen = false;
            break;

        case 7: // '\007'
            board.giveHint();
            board.lastTickMillis = 0L;
            menuOpen = false;
            break;

        // Check: marks conflicts while the board is unsolved and clears the error marks once it is
        // solved.
        case 8: // '\b'
            if(!board.isSolved())            
                board.checkConflicts(true, false);
            else
                board.clearErrors(true);
            board.lastTickMillis = 0L;
            menuOpen = false;
            break;

        case 9: // '\t'
            board.loadPuzzle(board.fullGrid);
            board.lastTickMillis = 0L;
            menuOpen = false;
            break;

        // Copies every cell value into boardValues at col + row * 9 and writes them to the board
        // store, replacing whatever the editor saved there.
        case 10: // '\n'
            for(int row = 0; row < 9; row++)            
                for(int col = 0; col < 9; col++)
                    boardValues[col + row * 9] = board.getValue(col, row);

            saveBoard(boardValues);
            board.lastTickMillis = 0L;
            menuOpen = false;
            break;

        // New game: counts a start for the chosen difficulty and marks a save as existing before
        // board.startGame(true).
        case 15: // '\017'
            ownPuzzle = false;
            switch(difficultyChoice)
            {
            case 0: // '\0'
                easyStarts++;
                break;

            case 1: // '\001'
                mediumStarts++;
                break;

            case 2: // '\002'
                hardStarts++;
                break;

            default:
                break;
            }
            ImageCache.clearCache();
            flagSave();
            board.startGame(true);
            buildGameMenu();
            screenState = 14;
            break;

        // Play the saved editor board. The start counter and hasSave change before the board is
        // checked. The board becomes both fullGrid and the puzzle, and only when
        // checkConflicts(false, true) returns false is it solved with boardFixed set, so play can
        // begin. A missing store or a conflict leads back to the main menu.
        case 16: // '\020'
            if(loadBoard())
            {
                ownPuzzle = true;
                switch(difficultyChoice)
                {
                case 0: // '\0'
                    easyStarts++;
                    break;

                case 1: // '\001'
                    mediumStarts++;
                    break;

                case 2: // '\002'
                    hardStarts++;
                    break;

                default:
                    break;
                }
                ImageCache.clearCache();
                flagSave();
                for(int i = 0; i < 81; i++)
                    board.fullGrid[i] = boardValues[i];

                board.startGame(false);
                board.loadPuzzle(boardValues);
                if(!board.checkConflicts(false, true))                
                {
                    board.boardFixed = true;
                    board.solve();
                    buildGameMenu();
                    screenState = 14;
                    return;
                }
            }
            buildMainMenu();
            System.gc();
            screenState = 11;
            break;

        // Continue the game whose cells, answer and fullGrid loadProgress read, redrawing every
        // cell.
        case 17: // '\021'
            ImageCache.clearCache();
            buildGameMenu();
            board.startGame(false);
            board.lastTickMillis = 0L;
            board.refreshAllCells();
            navFlags = 0;
            screenState = 14;
            break;

        // Enter the editor. If a game's cells exist, they are copied into savedCells along with
        // the complete flag so action 34 can restore them. The board then gets fresh tables and a
        // blank 9x9x12 cells array, and boardValues starts all zero.
        case 18: // '\022'
            menuOpen = false;
            ImageCache.clearCache();
            buildEditorMenu();
            board.cursorX = 0;
            board.cursorY = 0;
            boardValues = new int[81];
            if(board.cells != null)
            {
                saveCells();
                savedComplete = board.complete;
                board.complete = false;
            }
            board.allocArrays();
            board.buildTables();
            board.drawBoardImage(false);
            board.cells = new int[9][9][12];
            screenState = 18;
            break;

        // The chosen item's textIndex 24, 25 or 26 maps to difficulty row 0, 1 or 2, and any other
        // index keeps the previous scoreMode; case 21 maps statsMode the same way.
        case 20: // '\024'
            switch(currentItem.textIndex)
            {
            case 24: // '\030'
                scoreMode = 0;
                break;

            case 25: // '\031'
                scoreMode = 1;
                break;

            case 26: // '\032'
                scoreMode = 2;
                break;

            default:
                break;
            }
            buildScoreMenu();
            screenState = 20;
            break;

        case 21: // '\025'
            switch(currentItem.textIndex)
            {
            case 24: // '\030'
                statsMode = 0;
                break;

            case 25: // '\031'
                statsMode = 1;
                break;

            case 26: // '\032'
                statsMode = 2;
                break;

            default:
                break;
            }
            buildStatsMenu();
            screenState = 21;
            break;

        // Help, and about (23), wrap their text into textLines at width 203 and use the action
        // code as the new screenState; images 1 and 2 are fetched before drawing.
        case 22: // '\026'
            ImageCache.getImage(1);
            ImageCache.getImage(2);
            textLines = new Vector();
            wrapText(helpText, 203);
            scrollOffset = 0;
            navFlags = 0;
            screenState = action;
            System.gc();
            break;

        case 23: // '\027'
            ImageCache.getImage(1);
            ImageCache.getImage(2);
            textLines = new Vector();
            wrapText(aboutText, 203);
            scrollOffset = 0;
            navFlags = 0;
            screenState = action;
            System.gc();
            break;

        // Editor save, and load (32). When a load fails, boardValues keeps its contents and is
        // still loaded into the board.
        case 31: // '\037'
            saveBoard(boardValues);
            menuOpen = false;
            break;

        case 32: // ' '
            loadBoard();
            board.loadPuzzle(boardValues);
            menuOpen = false;
            break;

        // Editor check: puzzleValid is the inverse of checkConflicts(true, true), and state 33
        // shows the result.
        case 33: // '!'
            if(board.checkConflicts(true, true))
                puzzleValid = false;
            else
                puzzleValid = true;
            menuOpen = false;
            screenState = 33;
            break;

        case 37: // '%'
            buildExitMenu();
            screenState = 37;
            break;

        // Leaving stats (38) or scores (40) frees that screen's images before the main menu is
        // rebuilt.
        case 38: // '&'
            releaseStatsImages();
            buildMainMenu();
            System.gc();
            menuOpen = false;
            screenState = 11;
            break;

        // Resets the counters in memory only; the store changes at the next saveProgress, and
        // action 41 works the same way for bestTimes.
        case 39: // '\''
            easyStarts = 0;
            mediumStarts = 0;
            hardStarts = 0;
            easyFinished = 0;
            mediumFinished = 0;
            hardFinished = 0;
            menuOpen = false;
            break;

        case 40: // '('
            releaseScoreImages();
            buildMainMenu();
            System.gc();
            menuOpen = false;
            screenState = 11;
            break;

        case 41: // ')'
            for(int row = 0; row < 3; row++)
            {
                for(int col = 0; col < 5; col++)
                    bestTimes[row][col] = 0L;

            }

            lastKey = 0;
            menuOpen = false;
            break;

        default:
            break;
        }
        applySelection(action);
    }

    /**
     * Copies all 12 slots of each of the 81 cells; board.cells must be non-null, which case 18
     * checks before calling.
     */
    private void saveCells()
    {
        for(int r = 0; r < 9; r++)
        {
            for(int c = 0; c < 9; c++)
            {
                for(int v = 0; v <= 11; v++)
                    savedCells[r][c][v] = board.cells[r][c][v];

            }

        }

    }

    /**
     * Reverse of saveCells; if nothing was backed up, savedCells still holds the zeros it was
     * allocated with.
     */
    private void restoreCells()
    {
        for(int r = 0; r < 9; r++)
        {
            for(int c = 0; c < 9; c++)
            {
                for(int v = 0; v <= 11; v++)
                    board.cells[r][c][v] = savedCells[r][c][v];

            }

        }

    }

    /**
     * Handles option picks. currentItem is the chosen item, and its textIndex picks the value:
     * textIndex 25 in the assist group sets assistChoice to 1 and gives color -1 only to
     * assistOptions[1]. Each case then moves currentItem up to its parent group, even when the
     * textIndex matched nothing.
     */
    private void applySelection(int action)
    {
        switch(action)
        {
        case 25: // '\031'
            // Notes are on exactly when the first item (textIndex 22) was picked.
            notesEnabled = currentItem.textIndex == 22;
            if(notesEnabled)
            {
                notesOptions[0].color = -1;
                notesOptions[1].color = 0;
            } else
            {
                notesOptions[0].color = 0;
                notesOptions[1].color = -1;
            }
            currentItem = currentItem.parent;
            break;

        case 26: // '\032'
            switch(currentItem.textIndex)
            {
            case 24: // '\030'
                assistChoice = 0;
                assistOptions[0].color = -1;
                assistOptions[1].color = 0;
                assistOptions[2].color = 0;
                break;

            case 25: // '\031'
                assistChoice = 1;
                assistOptions[0].color = 0;
                assistOptions[1].color = -1;
                assistOptions[2].color = 0;
                break;

            case 26: // '\032'
                assistChoice = 2;
                assistOptions[0].color = 0;
                assistOptions[1].color = 0;
                assistOptions[2].color = -1;
                break;

            default:
                break;
            }
            currentItem = currentItem.parent;
            break;

        case 27: // '\033'
            switch(currentItem.textIndex)
            {
            case 22: // '\026'
                timerChoice = 0;
                timerOptions[0].color = -1;
                timerOptions[1].color = 0;
                timerOptions[2].color = 0;
                break;

            case 23: // '\027'
                timerChoice = 1;
                timerOptions[0].color = 0;
                timerOptions[1].color = -1;
                timerOptions[2].color = 0;
                break;

            case 28: // '\034'
                timerChoice = 2;
                timerOptions[0].color = 0;
                timerOptions[1].color = 0;
                timerOptions[2].color = -1;
                break;

            default:
                break;
            }
            currentItem = currentItem.parent;
            break;

        case 29: // '\035'
            switch(currentItem.textIndex)
            {
            case 24: // '\030'
                difficultyChoice = 0;
                difficultyOptions[0].color = -1;
                difficultyOptions[1].color = 0;
                difficultyOptions[2].color = 0;
                break;

            case 25: // '\031'
                difficultyChoice = 1;
                difficultyOptions[0].color = 0;
                difficultyOptions[1].color = -1;
                difficultyOptions[2].color = 0;
                break;

            case 26: // '\032'
                difficultyChoice = 2;
                difficultyOptions[0].color = 0;
                difficultyOptions[1].color = 0;
                difficultyOptions[2].color = -1;
                break;

            default:
                break;
            }
            currentItem = currentItem.parent;
            break;

        default:
            break;
        }
    }

    private void releaseStatsImages()
    {
        ImageCache.releaseImage(22);
        ImageCache.releaseImage(10);
    }

    private void releaseScoreImages()
    {
        ImageCache.releaseImage(23);
        ImageCache.releaseImage(24);
    }

    /**
     * Draws titleText from titlePos; any key bit in 0xb0 frees textLines and returns to the main
     * menu state.
     */
    public final void drawHelpScreen()
    {
        clearScreen();
        graphics.setColor(0);
        graphics.setFont(font);
        drawMenu(titlePos[0], titlePos[1], titleText, 0, true, true);
        if((navFlags & 0xb0) != 0)
        {
            textLines = null;
            System.gc();
            screenState = 11;
        }
    }

    /**
     * Works like the help screen, but draws creditsText.
     */
    public void drawCreditsScreen()
    {
        clearScreen();
        graphics.setColor(0);
        graphics.setFont(font);
        drawMenu(titlePos[0], titlePos[1], creditsText, 0, true, true);
        if((navFlags & 0xb0) != 0)
        {
            textLines = null;
            System.gc();
            screenState = 11;
        }
    }

    /**
     * Ends a game from state 3. It frees the board and images, clears hasSave, counts a finish for
     * the chosen difficulty and tries to enter the time in bestTimes. Progress is written only
     * when recordScore inserted a time; otherwise the cleared hasSave stays in memory only. The
     * score table for the same difficulty is then shown.
     */
    public void finishGame()
    {
        board.release();
        ImageCache.clearCache();
        hasSave = false;
        switch(difficultyChoice)
        {
        case 0: // '\0'
            easyFinished++;
            break;

        case 1: // '\001'
            mediumFinished++;
            break;

        case 2: // '\002'
            hardFinished++;
            break;

        default:
            break;
        }
        if(recordScore())
            saveProgress();
        buildScoreMenu();
        scoreMode = difficultyChoice;
        System.gc();
        screenState = 20;
    }

    /**
     * Draws background image 3 at the design origin under a full design clip.
     */
    private void clearScreen()
    {
        graphics.setClip(0, 0, designWidth, designHeight);
        drawImage(3, 0, 0);
    }

    /**
     * Steps 0 to 2 center images 35, 36 and 37 on white, step 3 draws image 25 over the whole
     * frame, and any other step draws nothing.
     */
    private void drawIntro()
    {
        switch(introStep)
        {
        case 0: // '\0'
            graphics.setClip(0, 0, designWidth, designHeight);
            graphics.setColor(-1);
            graphics.fillRect(0, 0, designWidth, designHeight);
            Image loadingIcon = ImageCache.getImage(35);
            drawImage(35, designWidth - loadingIcon.getWidth() >> 1, designHeight - loadingIcon.getHeight() >> 1);
            break;

        case 1: // '\001'
            graphics.setClip(0, 0, designWidth, designHeight);
            graphics.setColor(-1);
            graphics.fillRect(0, 0, designWidth, designHeight);
            Image brandIcon = ImageCache.getImage(36);
            drawImage(36, designWidth - brandIcon.getWidth() >> 1, designHeight - brandIcon.getHeight() >> 1);
            break;

        case 2: // '\002'
            graphics.setClip(0, 0, designWidth, designHeight);
            graphics.setColor(-1);
            graphics.fillRect(0, 0, designWidth, designHeight);
            Image vendorIcon = ImageCache.getImage(37);
            drawImage(37, designWidth - vendorIcon.getWidth() >> 1, designHeight - vendorIcon.getHeight() >> 1);
            break;

        case 3: // '\003'
            graphics.setClip(0, 0, designWidth, designHeight);
            drawImage(25, 0, 0);
            break;

        default:
            break;
        }
    }

    /**
     * Called as a game starts, so the main menu's continue entry becomes enabled.
     */
    public void flagSave()
    {
        menuOpen = false;
        hasSave = true;
    }

    /**
     * Draws a two-column box sized from the headers texts[16] and texts[17], each widened by 8
     * pixels; with a 12-pixel font it is (12 + 4) * 2 = 32 high. The counts for statsMode are
     * centered under their headers.
     */
    private void drawStats()
    {
        clearScreen();
        graphics.setFont(font);
        int padding = 8;
        int col0Width = getTextWidth(texts[16]) + padding;
        int col1Width = getTextWidth(texts[17]) + padding;
        int boxHeight = (getFontHeight() + (padding >> 1)) * 2;
        int boxX = designWidth - (col0Width + col1Width) >> 1;
        int boxY = designHeight - boxHeight >> 1;
        drawFrame(col0Width + col1Width, boxY, boxHeight);
        graphics.setClip(0, 0, designWidth, designHeight);
        int textX0 = boxX + (padding >> 1);
        int textX1 = boxX + col0Width + (padding >> 1);
        int textY = boxY + getFontHeight() + (padding >> 1);
        graphics.setColor(0);
        drawText(texts[16], textX0, boxY);
        drawText(texts[17], textX1, boxY);
        switch(statsMode)
        {
        case 0: // '\0'
            String starts = String.valueOf(easyStarts);
            drawText(starts, textX0 + (col0Width - getTextWidth(starts) >> 1), textY);
            String finished = String.valueOf(easyFinished);
            drawText(finished, textX1 + (col1Width - getTextWidth(finished) >> 1), textY);
            break;

        case 1: // '\001'
            String starts1 = String.valueOf(mediumStarts);
            drawText(starts1, textX0 + (col0Width - getTextWidth(starts1) >> 1), textY);
            String finished1 = String.valueOf(mediumFinished);
            drawText(finished1, textX1 + (col1Width - getTextWidth(finished1) >> 1), textY);
            break;

        case 2: // '\002'
            String starts2 = String.valueOf(hardStarts);
            drawText(starts2, textX0 + (col0Width - getTextWidth(starts2) >> 1), textY);
            String finished2 = String.valueOf(hardFinished);
            drawText(finished2, textX1 + (col1Width - getTextWidth(finished2) >> 1), textY);
            break;

        default:
            break;
        }
        drawCornerArrow();
    }

    /**
     * Draws a table of five ranks for scoreMode. The rank column fits "99" plus 8 pixels, the time
     * column fits the header, and the frame adds 3 * 8 more. The height is six font lines, one
     * header and five rows; each time is centered in the header's width.
     */
    public void drawScores()
    {
        clearScreen();
        graphics.setFont(font);
        String header = "";
        switch(scoreMode)
        {
        case 0: // '\0'
            header = texts[24];
            break;

        case 1: // '\001'
            header = texts[25];
            break;

        case 2: // '\002'
            header = texts[26];
            break;

        default:
            break;
        }
        int padding = 8;
        int col0Width = getTextWidth("99") + padding;
        int col1Width = getTextWidth(header);
        int boxHeight = getFontHeight() * 6;
        int rankX0 = designWidth - (col0Width + col1Width + 3 * padding) >> 1;
        int boxY = designHeight - boxHeight >> 1;
        drawFrame(col0Width + col1Width + 3 * padding, boxY, boxHeight);
        graphics.setClip(0, 0, designWidth, designHeight);
        int timeX = rankX0 + col0Width;
        graphics.setColor(0);
        drawText(header, timeX, boxY);
        for(int rank = 0; rank < 5; rank++)
        {
            graphics.setClip(0, 0, designWidth, designHeight);
            int rowY = boxY + (1 + rank) * getFontHeight();
            drawText(String.valueOf(rank + 1), rankX0, rowY);
            if(bestTimes[scoreMode][rank] != 0L)
            {
                String display = formatTime(bestTimes[scoreMode][rank]);
                drawText(display, timeX + (col1Width - getTextWidth(display) >> 1), rowY);
            } else
            {
                drawText("---", timeX + (col1Width - getTextWidth("---") >> 1), rowY);
            }
        }

        drawCornerArrow();
    }

    /**
     * Formats milliseconds as mm:ss, dropping fractions of a second. 125000 gives 125 s: minutes 0
     * and 2, seconds 0 and 5, so "02:05". From 100 minutes on, the first minute digit passes 9, so
     * 6000000 gives "100:00".
     */
    public String formatTime(long time)
    {
        int val = (int)(time / 1000L);
        int minA = val / 60 / 10;
        int minB = val / 60 % 10;
        int secA = val % 60 / 10;
        int secB = val % 10;
        StringBuffer sb = new StringBuffer();
        sb.append(minA).append(minB).append(':').append(secA).append(secB);
        return sb.toString();
    }

    /**
     * Inserts board.elapsedMillis into the sorted row for difficultyChoice and returns true if it
     * got a place. A zero time or an editor board is skipped, and a choice outside 0..2 uses row
     * 0.
     */
    public boolean recordScore()
    {
        boolean inserted = false;
        newScoreRank = -1;
        if(board.elapsedMillis == 0L || ownPuzzle)
            return false;
        int row = 0;
        if(difficultyChoice == 0)
            row = 0;
        else
        if(difficultyChoice == 1)
            row = 1;
        else
        if(difficultyChoice == 2)
            row = 2;
        int col = 0;
        // The first slot that is empty or slower takes the time; slots from there to index 3 shift
        // right and index 4 is dropped. [60000, 90000, 0, 0, 0] with 75000 becomes [60000, 75000,
        // 90000, 0, 0] with newScoreRank 1. elapsedMillis is then zeroed, so a second call adds
        // nothing.
        do
        {
            if(bestTimes[row][col] == 0L || bestTimes[row][col] > board.elapsedMillis)
            {
                for(int i = 3; i >= col; i--)
                    bestTimes[row][i + 1] = bestTimes[row][i];

                bestTimes[row][col] = board.elapsedMillis;
                navFlags = 0;
                inserted = true;
                newScoreRank = col;
                board.elapsedMillis = 0L;
            }
            col++;
        } while(col < 5 && !inserted);
        return inserted;
    }

    /**
     * Reads 81 ints from the board store into boardValues. Returns false when openForReading gives
     * -1 or a read fails, in which case boardValues may be partly overwritten.
     */
    public boolean loadBoard()
    {
        try
        {
            SaveStore.storeName = "board";
            if(SaveStore.openForReading() == -1)
                return false;
            if(boardValues == null)
                boardValues = new int[81];
            for(int i = 0; i < 81; i++)
                boardValues[i] = SaveStore.reader.readInt();

            SaveStore.close();
            return true;
        }
        catch(IOException e)
        {
            return false;
        }
    }

    /**
     * Writes the first 81 ints of brd to the board store, so brd needs at least 81 entries; I/O
     * errors are ignored.
     */
    public void saveBoard(int[] brd)
    {
        try
        {
            SaveStore.storeName = "board";
            SaveStore.openForWriting();
            for(int i = 0; i < 81; i++)
                SaveStore.writer.writeInt(brd[i]);

            SaveStore.close();
        }
        catch(IOException e) { }
    }

    /**
     * Reads the data store in exactly the order saveProgress writes it: 15 longs of best times,
     * 972 ints of cells (9 x 9 x 12), 81 answer/fullGrid pairs, then flags, elapsed time, options
     * and the six counters. board must already exist. An exception stops reading and keeps what
     * was read so far. hasSave is first set because the store opened, then replaced by the stored
     * flag.
     */
    public void loadProgress()
    {
        SaveStore.storeName = "data";
        if(SaveStore.openForReading() > 0)
        {
            hasSave = true;
            try
            {
                for(int row = 0; row < 3; row++)
                {
                    for(int col2 = 0; col2 < 5; col2++)
                        bestTimes[row][col2] = SaveStore.reader.readLong();

                }

                board.cells = new int[9][9][12];
                for(int i = 0; i < 9; i++)
                {
                    for(int j = 0; j < 9; j++)
                    {
                        for(int k = 0; k <= 11; k++)
                            board.cells[i][j][k] = SaveStore.reader.readInt();

                    }

                }

                for(int idx = 0; idx < 81; idx++)
                {
                    board.answer[idx] = SaveStore.reader.readInt();
                    board.fullGrid[idx] = SaveStore.reader.readInt();
                }

                hasSave = SaveStore.reader.readBoolean();
                board.elapsedMillis = SaveStore.reader.readLong();
                board.complete = SaveStore.reader.readBoolean();
                assistChoice = SaveStore.reader.readInt();
                timerChoice = SaveStore.reader.readInt();
                difficultyChoice = SaveStore.reader.readInt();
                notesEnabled = SaveStore.reader.readBoolean();
                easyStarts = SaveStore.reader.readInt();
                mediumStarts = SaveStore.reader.readInt();
                hardStarts = SaveStore.reader.readInt();
                easyFinished = SaveStore.reader.readInt();
                mediumFinished = SaveStore.reader.readInt();
                hardFinished = SaveStore.reader.readInt();
            }
            catch(Exception e) { }
            SaveStore.close();
        } else
        {
            hasSave = false;
        }
    }

    /**
     * Any field added here must be read at the same position in loadProgress. board.cells must be
     * allocated, or the write stops and the exception is swallowed.
     */
    public void saveProgress()
    {
        try
        {
            SaveStore.storeName = "data";
            SaveStore.openForWriting();
            for(int row = 0; row < 3; row++)
            {
                for(int col2 = 0; col2 < 5; col2++)
                    SaveStore.writer.writeLong(bestTimes[row][col2]);

            }

            for(int i = 0; i < 9; i++)
            {
                for(int j = 0; j < 9; j++)
                {
                    for(int k = 0; k <= 11; k++)
                        SaveStore.writer.writeInt(board.cells[i][j][k]);

                }

            }

            for(int idx = 0; idx < 81; idx++)
            {
                SaveStore.writer.writeInt(board.answer[idx]);
                SaveStore.writer.writeInt(board.fullGrid[idx]);
            }

            SaveStore.writer.writeBoolean(hasSave);
            SaveStore.writer.writeLong(board.elapsedMillis);
            SaveStore.writer.writeBoolean(board.complete);
            SaveStore.writer.writeInt(assistChoice);
            SaveStore.writer.writeInt(timerChoice);
            SaveStore.writer.writeInt(difficultyChoice);
            SaveStore.writer.writeBoolean(notesEnabled);
            SaveStore.writer.writeInt(easyStarts);
            SaveStore.writer.writeInt(mediumStarts);
            SaveStore.writer.writeInt(hardStarts);
            SaveStore.writer.writeInt(easyFinished);
            SaveStore.writer.writeInt(mediumFinished);
            SaveStore.writer.writeInt(hardFinished);
            SaveStore.close();
        }
        catch(Exception e) { }
    }

    public void loadTexts()
    {
        char[] buffer = new char[6144];
        try
        {
            InputStream stream = openResource(dataPath);
            if(stream == null)
                stream = openResource(defaultDataPath);
            InputStreamReader reader;
            // Try the spellings of the UTF-8 encoding name that devices may accept
            try
            {
                reader = new InputStreamReader(stream, "UTF8");
            }
            catch(UnsupportedEncodingException e)
            {
                try
                {
                    reader = new InputStreamReader(stream, "UTF-8");
                }
                catch(UnsupportedEncodingException e2)
                {
                    try
                    {
                        reader = new InputStreamReader(stream, "utf8");
                    }
                    catch(UnsupportedEncodingException e3)
                    {
                        reader = new InputStreamReader(stream, "utf-8");
                    }
                }
            }
            // a reader may return fewer characters than it has in one call
            for(int count = 0, n = 0; count < buffer.length && n != -1; count += n)
                n = reader.read(buffer, count, buffer.length - count);
            reader.close();
            // Unfilled buffer slots stay as zero chars after the last newline, so they only form
            // an unterminated line that is never stored.
            StringBuffer sb = new StringBuffer(new String(buffer));
            int lineIndex = 0;
            StringBuffer line = new StringBuffer();
            for(int i = 0; i < sb.length(); i++)
                if(sb.charAt(i) == '\n')
                {
                    switch(lineIndex)
                    {
                    case 33: // '!'
                        titleText = line.toString();
                        break;

                    case 34: // '"'
                        helpText = line.toString();
                        break;

                    case 35: // '#'
                        creditsText = line.toString();
                        break;

                    case 36: // '$'
                        aboutText = line.toString();
                        break;

                    case 37: // '%'
                        levelLimits[0] = Integer.valueOf(line.toString()).intValue();
                        break;

                    case 38: // '&'
                        levelLimits[1] = Integer.valueOf(line.toString()).intValue();
                        break;

                    case 39: // '\''
                        levelLimits[2] = Integer.valueOf(line.toString()).intValue();
                        break;

                    default:
                        if(lineIndex < 33)
                            texts[lineIndex] = line.toString();
                        break;
                    }
                    line = new StringBuffer();
                    lineIndex++;
                } else
                if(sb.charAt(i) != '\r')
                    line.append(sb.charAt(i));
        }
        catch(Exception e) { }
    }

    /**
     * Resolves the name against this class; names starting with / are looked up from the root of
     * the application's resources, and a missing one gives null.
     */
    private InputStream openResource(String name)
    {
        return getClass().getResourceAsStream(name);
    }

}
