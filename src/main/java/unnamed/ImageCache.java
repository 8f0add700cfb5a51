package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Loads images by their index into imageFiles and keeps them in a Hashtable keyed by file name.
 * The canvases use fixed indices, such as 4 for the pointer and 26 to 34 for the frame parts, so
 * entries must not be reordered.
 */
public class ImageCache {
    static public final String[] imageFiles = {
        "font.png",
        "arrow_top.png",
        "arrow_down.png",
        "bg.png",
        "pointer.png",
        "menu.png",
        // options
        "options_text.png",
        "checkbox_checked.png",
        "checkbox_notchecked.png",
        // game screen
        "gamescreen.png",
        "num_small.png",
        "num_small_dark.png",
        "num_big_hint_red.png",
        "num_big_hint_green.png",
        "num_big_hint.png",
        "num_big_givven.png",
        "num_big_enter.png",
        "definitely_not_box.png",
        "false_fields.png",
        "x_false.png",
        "comment_0.png",
        "comment_3.png",
        // highscore
        "tab_statistics.png",
        "tab_highscore.png",
        "title_highscore.png",
        // splash
        "splash.png",
        "oben_links.png",
        "oben_rechts.png",
        "unten_links.png",
        "unten_rechts.png",
        "bambus_links.png",
        "bambus_oben.png",
        "bambus_rechts.png",
        "bambus_unten.png",
        "text_field.png",
        "logo_benq.png",
        "logo_planb.png",
        "logo_sb.png",
        "frame.png"
    };

    /**
     * When set, cached images are never released
     */
    public static boolean cacheEnabled = true;

    // Cached images in a ready to use format
    private static Hashtable imageCache = new Hashtable(imageFiles.length);

    // Secondary image table
    private static Hashtable pendingCache = new Hashtable(32);

    // Clears the internal image cache (remove all cached images)
    public static void clearCache() {
        // Images are removed only when caching is disabled; while cacheEnabled is set, this call
        // leaves every image in place.
        if (!cacheEnabled) {
            // A fresh enumeration is taken on each pass, so removing a key does not disturb the
            // loop, which ends when the table is empty.
            while (imageCache.keys().hasMoreElements()) {
                String path = (String) imageCache.keys().nextElement();
                // Remove from cache
                imageCache.remove(path);
            }
            // run GC to delete created temporary immutable image data
            System.gc();
        }
    }

    // Release a given image if not required for the time being
    public static void releaseImage(final int index) {
        // Just remove the image from cache to free up some space
        // The garbage collector will kick in soon to free up the heap
        if (!cacheEnabled && index >= 0 && imageCache
                .containsKey(imageFiles[index])) {
            // Remove from cache
            imageCache.remove(imageFiles[index]);
            // run GC to delete created temporary immutable image data
            System.gc();
        }
    }


    /**
     * An index of -1 means no image and yields null; any other index must lie within imageFiles.
     */
    public static Image getImage(final int index) {
        if (index == -1) {
            return null;
        } else {
            return loadImage(imageFiles[index]);
        }
    }

    // Tries to avoid loading an image twice
    public static Image loadImage(String relativePath) {
        // On IOException nothing is stored, so get() below returns null and the next call tries to
        // load the file again.
        if (!imageCache.containsKey(relativePath)) {
            try {
                // Resource paths start at the JAR root, so "bg.png" is loaded as "/bg.png".
                imageCache.put(relativePath, Image.createImage("/"
                        .concat(relativePath)));
                // call GC to free up some memory taken up by the temporary
                // immutable image data
                System.gc();
            } catch (IOException ioe) {}
        }
        return (Image) imageCache.get(relativePath);
    }


}
