/*
 * Provides a full-screen menu and text canvas whose run() is left to subclasses. The constructor
 * makes the canvas current and starts a thread on run(). Key callbacks turn key codes into bits in
 * the static heldKeys and releasedKeys, so every instance shares the same key state. navigate()
 * uses the navFlags bits to walk a MenuItem tree through currentItem. drawItems() centres the
 * enabled sibling labels in a frame from drawFrame() and records where the selected label is,
 * which animateSelection() then uses to draw the moving pointers. wrapText() fills textLines, and
 * drawMenu() draws them in a scrolling frame.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import renveza.GameMidlet;

/**
 * Abstract base class for game menu canvases
 *
 * This class provides input handling, text layout and menu navigation.
 *
 * Input bits: 1 up, 2 down, 4 left, 8 right, 16 fire,
 * 32 left soft key, 128 right soft key.
 */
abstract public class MenuCanvas extends GameCanvas implements Runnable {
    /** Soft key 1 keycode (detected at runtime) */
    public int softKey1 = 0;

    /** Soft key 2 keycode (detected at runtime) */
    public int softKey2 = 0;

    /** Navigation input bits read by navigate() */
    public static int navFlags = 0;

    public static int lastAction = 0;

    /** Currently held keys (bitmask) */
    public static int heldKeys = 0;

    /** Currently released keys (bitmask) */
    public static int releasedKeys = 0;

    /** Mask of virtual keys which can be held (arrows, scrolling, etc.) */
    public static int heldMask = 0;

    /** The updated key every keyPressed() event */
    public static int lastKey = 0;

    /** Released key codes, OR-combined */
    public static int releasedCode = 0;

    /** Graphics used for drawing */
    public Graphics graphics = null;

    /** True while the canvas is hidden or paused */
    public boolean paused = false;

    /** Wrapped text lines */
    public Vector textLines;

    /** Scroll offset when the text exceeds the frame */
    public int scrollOffset;

    /** The ingame font */
    public Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /** Palette values */
    public static final int[] colorTable = {
        0x00000000, 0x00000020, 0x000000B0, 0x000000AA
    };

    /** Design resolution */
    public static int designWidth = 240;
    /**
     * Layout code centres frames, labels and text on designWidth and designHeight, not on the
     * measured canvasWidth and canvasHeight.
     */
    public static int designHeight = 320;

    /** Canvas dimensions */
    public static int canvasWidth = 0;
    /**
     * Static, so each new canvas overwrites the size stored by the previous one.
     */
    public static int canvasHeight = 0;

    public static boolean loaded = false;

    /** Current menu item */
    public MenuItem currentItem;

    public MenuItem statsItem;

    public MenuItem optionsItem;

    public MenuItem scoreItem;

    public MenuItem editorItem;

    public MenuItem mainItem;

    public MenuItem exitItem;

    public MenuItem saveItem;

    public MenuItem gameItem;

    /**
     * Reset to 0 by navigate() whenever the selection moves.
     */
    public int selectionOffset = 0;

    /**
     * Pixel distance of the pointers from the label edges, kept within 0..animRange by
     * animateSelection() and reset to 0 when the selection moves.
     */
    public int animOffset;

    /**
     * Either +1 or -1; animateSelection() flips it at the ends of the range.
     */
    public int animStep;

    /**
     * With a step of 1, one swing out and back takes about 20 calls of animateSelection().
     */
    public final int animRange = 10;

    /** X position of the selected label */
    public int selectedX;

    /** Y position of the selected label */
    public int selectedY;

    /**
     * Set by drawItems() and used by animateSelection() to place the right-hand pointer.
     */
    public int selectedWidth;

    /** Vertical offset of the pointer image relative to the text */
    public int selectedTextY = 0;

    /**
     * Constructor
     */
    public MenuCanvas() {
        // Key events are not suppressed
        super(false);
        // The pointer animation starts at the label edges and moves outward.
        animStep = 1;
        animOffset = 0;

        // Set before getWidth() and getHeight() so the stored size is the full-screen size.
        setFullScreenMode(true);

        // Store canvas dimensions for easy access
        canvasWidth = getWidth();
        canvasHeight = getHeight();

        // reset inputs
        navFlags = 0;
        // No key counts as holdable until heldMask is set, so every release goes to releasedKeys.
        heldMask = 0;

        paused = false;

        // Activate current display
        Display.getDisplay(GameMidlet.instance).setCurrent(this);

        // Start the game thread
        (new Thread(this)).start();
    }

    /**
     * Undoes pause(): clears the flag, makes this canvas current again if it is not, and asks for
     * a repaint.
     */
    public final void resume() {
        paused = false;
        // setting the current canvas again would hide it
        if (GameMidlet.display.getCurrent() != this) {
            // Only called when another displayable is current, because setting this canvas current
            // while it is already shown would hide it.
            GameMidlet.display.setCurrent(this);
        }
        this.repaint();
    }

    /**
     * Only sets the flag; nothing is torn down.
     */
    public final void pause() {
        paused = true;
    }

    /**
     * Detects the soft key codes of the device
     */
    public final void detectSoftKeys() {
        // Reset to 0 so the fallback in the key scan below can tell which soft key is still
        // unknown.
        softKey1 = 0;
        softKey2 = 0;

        // Try Siemens devices first
        try {
            // A vendor is detected by loading one of its classes; a ClassNotFoundException moves
            // on to the next probe.
            Class.forName("com.siemens.mp.lcdui.Image");
            softKey1 = -1;
            softKey2 = -4;
        } catch (ClassNotFoundException e) {
            // Try Motorola devices
            try {
                Class.forName("com.motorola.phonebook.PhoneBookRecord");
                // If key -21 is named as a soft key, this device uses negative codes; otherwise
                // the positive pair 21/22 is used.
                if (getKeyName(-21).toUpperCase().indexOf("SOFT") >= 0) {
                    softKey1 = -21;
                    softKey2 = -22;
                } else {
                    softKey1 = 21;
                    softKey2 = 22;
                }
            } catch (ClassNotFoundException e2) {
                // Try common key codes
                try {
                    // Both checks run in turn, so when both match, the later pair -6/-7 wins.
                    if (getKeyName(21).toUpperCase().indexOf("SOFT") >= 0) {
                        softKey1 = 21;
                        softKey2 = 22;
                    }
                    if (getKeyName(-6).toUpperCase().indexOf("SOFT") >= 0) {
                        softKey1 = -6;
                        softKey2 = -7;
                    }
                } catch (Exception e3) {
                }

                // Search all possible keys for soft keys
                for (int i = -127; i < 127; i++) {
                    // Scans codes -127..126. Any key whose name contains "SOFT" and a 1 or 2
                    // replaces the earlier choice, and later matches win. A code that getKeyName
                    // rejects sets -6/-7 for whichever soft key is still 0.
                    try {
                        if (getKeyName(i).toUpperCase().indexOf("SOFT") >= 0) {
                            if (getKeyName(i).indexOf("1") >= 0) {
                                softKey1 = i;
                            }
                            if (getKeyName(i).indexOf("2") >= 0) {
                                softKey2 = i;
                            }
                        }
                    } catch (Exception e4) {
                        // Fallback mapping for the keys not found yet
                        if (softKey1 == 0) {
                            softKey1 = -6;
                        }
                        if (softKey2 == 0) {
                            softKey2 = -7;
                        }
                    }
                }
            }
        }
    }

    /**
     * heldKeys gets the input bit and lastKey the raw code, so digit keys, which map to no bit,
     * are still seen through lastKey.
     */
    public synchronized final void keyPressed(int k) {
        heldKeys |= mapKeyToAction(k);
        lastKey = k;
    }

    /**
     * Maps a key code to its input bit, or 0 for digits, '#', '*' and unknown keys.
     */
    private final int mapKeyToAction(final int k) {
        int retValue = 0;

        // Soft keys are tested first, so a soft key code that is also a game action still yields
        // 32 or 128.
        if (k == softKey1) {
            retValue = 32;
        } else if (k == softKey2) {
            retValue = 128;
        } else {
            // Digits, '#' and '*' return 0 before getGameAction(), so number keys that a device
            // maps to directions never set navigation bits.
            if ((k >= Canvas.KEY_NUM0 && k <= Canvas.KEY_NUM9) || (k == Canvas.KEY_POUND) || (k == Canvas.KEY_STAR)) {
                return retValue;
            }
            switch (getGameAction(k)) {
            case Canvas.LEFT:
                retValue = 4;
                break;
            case Canvas.RIGHT:
                retValue = 8;
                break;
            case Canvas.DOWN:
                retValue = 2;
                break;
            case Canvas.UP:
                retValue = 1;
                break;
            case Canvas.FIRE:
                retValue = 16;
                break;
            default:
                break;
            }
        }

        return retValue;
    }

    /**
     * A holdable key (its bit in heldMask) has its bit cleared on release. Any other key keeps its
     * bit in heldKeys and is added to releasedKeys. For example, with heldMask 3, releasing DOWN
     * clears bit 2, while releasing FIRE leaves bit 16 set and adds 16 to releasedKeys. Digits map
     * to 0, so only releasedCode records them.
     */
    public synchronized final void keyReleased(int k) {
        int key = mapKeyToAction(k);
        if ((heldMask & key) != 0) {
            heldKeys &= ~mapKeyToAction(k);
            // Removes the released code's bits from lastKey; if lastKey held that code, it becomes
            // 0.
            lastKey &= ~k;
        } else {
            releasedKeys |= mapKeyToAction(k);
            // Raw codes are OR-ed, so releasing 53 and then 50 leaves 55.
            releasedCode |= k;
        }
    }

    /**
     * Same flag as resume() and pause(), driven by the platform showing or hiding the canvas.
     */
    public final void showNotify() {
        paused = false;
    }

    public void hideNotify() {
        paused = true;
    }

    /**
     * Splits the text into lines no wider than maxWidth and appends them to textLines
     */
    public final void wrapText(final String text, final int maxWidth) {
        // Lines are appended, never replaced, so textLines must be emptied before new text is
        // wrapped.
        if (null == textLines) {
            textLines = new Vector();
        }

        // content holds the finished words of the current line, each with its space. word holds
        // the word being built. index2 is the running line width in pixels. wdt2 is index2 at the
        // last word boundary.
        String content = "";
        String word = "";
        String l = text;
        int index2 = 0;
        int wdt2 = 0;

        for (int i = 0; i < l.length(); i++) {
            char c = l.charAt(i);
            // The two characters backslash and n in the text count as a line break.
            if (c == '\\' && i + 1 < l.length() && l.charAt(i + 1) == 'n') {
                c = '\n';
                i++;
            }
            if (c == '\n') {
                content = content.concat(word);
                word = "";
                wdt2 = index2;
            } else if (c == ' ') {
                // A space is kept only after a non-empty word, so leading and repeated spaces are
                // dropped.
                if (!word.equals("")) {
                    content = content.concat(word).concat(String.valueOf(c));
                }
                word = "";
                wdt2 = index2;
            } else {
                word = word.concat(String.valueOf(c));
            }
            index2 += this.getTextWidth(String.valueOf(c));
            // When the width reaches maxWidth, the finished words are emitted and the partial word
            // carries over. If there are no finished words, the long word itself is cut mid-word.
            // At 6 px per character with maxWidth 50, "hello wor" emits "hello " at the 'r' (54
            // px), and 54 - 30 = 24 px carries for " wor".
            if (index2 >= maxWidth || c == '\n') {
                if (content.length() > 0) {
                    textLines.addElement(content);
                    content = "";
                } else {
                    textLines.addElement(word);
                    word = "";
                }
                index2 -= wdt2;
            }
        }
        // Emits whatever is left after the last break.
        if (0 < content.length() + word.length()) {
            textLines.addElement(content + word);
        }
    }

    /**
     * Draws a cached image at the given position
     */
    public final void drawImage(final int h, final int x, final int y) {
        // -1 means no image.
        if (h != -1) {
            graphics.drawImage(ImageCache.getImage(h), x, y, Graphics.TOP
                        | Graphics.LEFT);
        }
    }

    /**
     * Draws the visible slice of textLines from scrollOffset. The arrows show when there is more
     * text above or below. Held up/down keys then change scrollOffset, so a scroll shows on the
     * next call, one line per call while the key is held.
     */
    public final void drawMenu(int x, int y, String label, int frameId, boolean autoSize,
        boolean autoAlign) {
        if (frameId > 0) {
            drawImage(frameId, 0, 0);
        }
        int h = getFontHeight();
        int size = textLines.size();

        int frameHeight;

        // With a font height of 16: 5 lines give 6*16 = 96 < 197, a frame 98 high and 5 rows. 20
        // lines give the full 197, (197-8)/16 = 11 rows, and a scrollOffset of at most 9.
        if ((size + 1) * h < 197 && autoSize) {
            frameHeight = ((size + 1) * h) + 2;
        } else {
            frameHeight = 197;
        }

        // Centres a frame 203 wide: (240-203)>>1 = 18.
        if (x == -1) {
            x = (designWidth - 203) >> 1;
        }

        if (y == -1) {
            y = (designHeight - frameHeight) >> 1;
        }

        int textY = y + 8;
        int menuEntries = (frameHeight - 8) / h;

        // End index for the drawn rows, capped at the line count.
        int newoffset = menuEntries + scrollOffset;

        if (newoffset > size) {
            newoffset = size;
        }

        graphics.setClip(0, 0, designWidth, designHeight);
        for (int i = scrollOffset; i < newoffset; i++) {
            // Draw text
            if (autoAlign) {
                drawAlignedString((String) (textLines.elementAt(i)), x, textY, 203);
            } else {
                drawText((String) (textLines.elementAt(i)), x, textY);
            }
            textY += h;
        }

        // Down arrow (image 2) at x while lines remain below; up arrow (image 1) at x+12 while
        // lines are hidden above.
        if (scrollOffset < size - menuEntries) {
            // Draw arrow down
            graphics.setClip(x, y, 12, 7);
            drawImage(2, x, y);
        }

        if (scrollOffset > 0) {
            // Draw arrow top
            graphics.setClip(x + 12, y, 12, 7);
            drawImage(1, x + 12, y);
        }

        // Up key
        if ((heldKeys & 1) != 0) {
            // Scrolling stops at the first line.
            if (scrollOffset > 0) {
                scrollOffset--;
            }
        }

        // Down key
        if ((heldKeys & 2) != 0) {
            // Scrolling stops when the last line reaches the bottom row.
            if (scrollOffset < size - menuEntries) {
                scrollOffset++;
            }
        }
    }

    public final int centerX(final String string, final int x, final int w) {
        // Shift binds looser than minus, so this is (w - width)/2 + x; text 100 px wide in w 203
        // starts 51 px right of x.
        return (w - getTextWidth(string) >> 1) + x;
    }

    /**
     * Draw text centered within the given width
     */
    public final void drawAlignedString(final String string, final int x, final int y,
        final int w) {
        drawText(string, centerX(string, x, w), y);
    }

    public final void drawText(final String string, final int x, final int y) {
        graphics.drawString(string, x, y, Graphics.LEFT | Graphics.TOP);
    }

    public final int getFontHeight() {
        return font.getHeight();
    }

    public final int getCharWidth(final char c) {
        return font.charWidth(c);
    }

    public final int getStringWidth(final String string) {
        return font.stringWidth(string);
    }

    /**
     * Advance of a character at position x, with tab stops every 13 pixels
     */
    private int getCharAdvance(final char c, int x) {
        // A tab advances to the next multiple of 13: at x = 20 it adds 6, reaching 26.
        int tabWidth = 13;

        switch(c) {
            case '\t':
                return tabWidth - x % tabWidth;
        }

        return getCharWidth(c);
    }

    /**
     * Measures character by character so tabs depend on the width so far; getStringWidth() uses
     * the font directly and ignores tab stops.
     */
    public final int getTextWidth(final String text) {
        int textLength = text.length();
        int totalWidth = 0;

        for (int i = 0; i < textLength; i++) {
            char ch = text.charAt(i);
            totalWidth += getCharAdvance(ch, totalWidth);
        }

        return totalWidth;
    }

    abstract public void run();

    /**
     * Moves the selection through the enabled siblings of {@link #currentItem}
     * and returns the action of a chosen item, or 0
     */
    public int navigate() {
        // Find the currently selected option
        int currentIndex = currentItem.parent.children
                .indexOf(currentItem);

        // Up, down and select are exclusive, checked in that order. The loop wraps around the
        // siblings and stops only on an enabled item, so at least one sibling must be enabled.
        if ((navFlags & 1) != 0) {
            do {
                currentIndex--;
                if (currentIndex == -1) {
                    // The last index of the vector
                    currentIndex = currentItem.parent.children.size() - 1;
                }
                currentItem = (MenuItem) currentItem.parent.children
                        .elementAt(currentIndex);
            } while (!currentItem.enabled);
            // Restarts the pointer animation at the new label.
            animOffset = 0;
            selectionOffset = 0;
        } else if ((navFlags & 2) != 0) {
            do {
                currentIndex++;
                // Wraps from the last sibling back to the first.
                if (currentIndex == currentItem.parent.children.size()) {
                    currentIndex = 0;
                }
                currentItem = (MenuItem) currentItem.parent.children
                        .elementAt(currentIndex);
            } while (!currentItem.enabled);
            animOffset = 0;
            selectionOffset = 0;
        } else if ((navFlags & 16) != 0
                || (navFlags & 32) != 0
                || lastKey == '5'
                ) {
            // This option is now selected, do whatever
            // this option means in the current context
            lastKey = 0;
            // Select comes from FIRE, the left soft key or a raw '5', which equals KEY_NUM5. -1
            // makes the parent the current item. -2 moves to the first child whether or not it is
            // enabled. Any other action is returned, with the selection unchanged.
            switch (currentItem.action) {
            case -1:
                // Back to the parent menu
                currentItem = currentItem.parent;
                break;
            case -2:
                // Into the submenu
                currentItem = (MenuItem) currentItem.children.elementAt(0);
                break;
            default:
                return currentItem.action;
            }
        } else if ((navFlags & 8) != 0 || (navFlags & 4) != 0) {
            // Left and right do nothing here
        }
        // 0 also follows the -1 and -2 moves, which return no action.
        return 0;
    }

    public void animateSelection() {
        // Shift binds looser than minus, so this centres the pointer on the text row: font 16 and
        // pointer 10 give 3.
        selectedTextY = getFontHeight() - ImageCache.getImage(4).getHeight() >> 1;
        final int imageOffset = ImageCache.getImage(4).getWidth() >> 1;

        // Each clip is half the pointer's width, so the left marker shows the image's left half
        // and the right marker its right half.
        graphics.setClip(selectedX - animOffset - imageOffset, 0, imageOffset, designHeight);
        drawImage(4, selectedX - animOffset - imageOffset, selectedY + selectedTextY);
        graphics.setClip(selectedX + selectedWidth + animOffset, 0, imageOffset, designHeight);
        drawImage(4, selectedX + animOffset + selectedWidth - imageOffset, selectedY + selectedTextY);

        // Bounces: at 9 the step makes 10, which turns the step to -1. It counts down to 0, and
        // the next step to -1 resets it to 0 with step +1.
        animOffset += animStep;

        if (animOffset >= animRange) {
            animOffset = animRange;
            animStep = -1;
        } else if (animOffset < 0) {
            animOffset = 0;
            animStep = 1;
        }
    }

    /**
     * Draws the siblings of {@link #currentItem} inside a frame
     */
    public void drawItems() {
        // The first pass finds the widest label, disabled ones included, and counts the enabled
        // items. The frame height is that count times the font height, centred on designHeight.
        // The second pass draws only the enabled labels, one row each.
        graphics.setFont(font);
        graphics.setClip(0, 0, designWidth, designHeight);

        int maxWidth = 0;
        Vector children = currentItem.parent.children;
        int size = children.size();
        MenuItem iter;
        // Number of enabled items
        int optionCount = 0;

        for (int i = 0; i < size; i++) {
            iter = (MenuItem) children.elementAt(i);
            String label = iter.label;
            int width = getStringWidth(label);
            if (maxWidth < width) {
                maxWidth = width;
            }
            if (iter.enabled) {
                optionCount++;
            }
        }

        // Adds the width of "<  >" as padding around the widest label.
        maxWidth += getStringWidth("<  >");

        final int itemStep = getFontHeight();
        final int borderHeight = itemStep * optionCount;

        final int entryCentered = (designHeight - borderHeight) >> 1;
        int borderTop = entryCentered;

        drawFrame(maxWidth, entryCentered, borderHeight);

        for (int i = 0; i < size; i++) {
            MenuItem ma = (MenuItem) (children
                    .elementAt(i));
            String label = ma.label;
            if (ma == (currentItem)) {
                // remember the position of the selected label
                label = ma.label;
                // Recorded even if the current item is disabled, at the row the next enabled label
                // would use.
                selectedX = designWidth - getStringWidth(label) >> 1;
                selectedY = borderTop;
                selectedWidth = getStringWidth(label);
            } else {
                label = ma.label;
            }

            if (ma.enabled) {
                graphics.setFont(font);
                // Each label uses its item's own colour; addItem() sets it to 0.
                graphics.setColor(ma.color);
                graphics.setClip(0, 0, designWidth, designHeight);
                drawText(label, designWidth - getStringWidth(label) >> 1, borderTop);
                borderTop += getFontHeight();
            }
        }
    }

    /**
     * Tiles the text field image over the area and surrounds it
     * with corner and border images
     */
    public void drawFrame(int frameWidth, int y, int frameHeight) {
        // Image 34 is tiled over the area. Width and height are rounded up to whole tiles: a
        // height of 50 with 16 px tiles becomes 64.
        int w = ImageCache.getImage(34).getWidth();
        int h = ImageCache.getImage(34).getHeight();

        int d = frameHeight / h * h;
        if (frameHeight % h > 0) {
            d += h;
        }
        int w2 = frameWidth / w * w;
        if (frameWidth % w > 0) {
            w2 += w;
        }
        int x = (designWidth >> 1) - (w2 >> 1);
        // Negative when rounding grows the area, so it grows evenly above and below: (50-64)>>1 =
        // -7.
        y += (frameHeight - d) >> 1;

        for (int i2 = y; i2 < y + d; i2 += h) {
            for (int l2 = x; l2 < x + w2; l2 += w) {
                graphics.setClip(l2, i2, w, h);
                drawImage(34, l2, i2);
            }
        }

        // The four corner images sit just outside the tiled area: 26 top left, 27 top right, 28
        // bottom left, 29 bottom right.
        w = ImageCache.getImage(26).getWidth();
        h = ImageCache.getImage(26).getHeight();
        graphics.setClip(x - w, y - h, w, h);
        drawImage(26, x - w, y - h);

        w = ImageCache.getImage(27).getWidth();
        h = ImageCache.getImage(27).getHeight();
        graphics.setClip(x + w2, y - h, w, h);
        drawImage(27, x + w2, y - h);

        w = ImageCache.getImage(28).getWidth();
        h = ImageCache.getImage(28).getHeight();
        graphics.setClip(x - w, y + d, w, h);
        drawImage(28, x - w, y + d);

        w = ImageCache.getImage(29).getWidth();
        h = ImageCache.getImage(29).getHeight();
        graphics.setClip(x + w2, y + d, w, h);
        drawImage(29, x + w2, y + d);

        // Top (31) and bottom (33) edges are tiled together using image 31's size, so the two are
        // expected to match.
        w = ImageCache.getImage(31).getWidth();
        h = ImageCache.getImage(31).getHeight();
        for (int axis = x; axis < x + w2; axis += w) {
            graphics.setClip(axis, y - h, w, h);
            drawImage(31, axis, y - h);
            graphics.setClip(axis, y + d, w, h);
            drawImage(33, axis, y + d);
        }

        // Left (30) and right (32) edges are tiled using image 30's size.
        w = ImageCache.getImage(30).getWidth();
        h = ImageCache.getImage(30).getHeight();
        for (int axis = y; axis < y + d; axis += h) {
            graphics.setClip(x - w, axis, w, h);
            drawImage(30, x - w, axis);
            graphics.setClip(x + w2, axis, w, h);
            drawImage(32, x + w2, axis);
        }
    }

    /**
     * Gives a new item its action and parent only; label, colour and children are set by the
     * caller.
     */
    private MenuItem createItem(final MenuItem part, int action) {
        MenuItem retItem = new MenuItem();
        retItem.action = action;
        retItem.parent = part;
        return retItem;
    }

    /**
     * The children Vector is created on first use and grows by one.
     */
    private void attachChild(final MenuItem part, final MenuItem c) {
        if (part.children == null) {
            part.children = new Vector(1, 1);
        }
        part.children.addElement(c);
    }

    /**
     * Adds a new navigate item to the given menu
     */
    public MenuItem addItem(final MenuItem parent, int action, final String label) {
        // Appends the item after its siblings; that order is the order navigate() steps through
        // and drawItems() draws.
        MenuItem newItem = createItem(parent, action);
        newItem.label = label;
        newItem.color = 0x0;
        attachChild(parent, newItem);
        return newItem;
    }
}
