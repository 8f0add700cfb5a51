package unnamed;

import java.util.Vector;

/**
 * Structure to hold menu item data
 *
 */
public class MenuItem {
    // Action of the item: -1 goes to the parent, -2 opens the first child,
    // other values are returned by navigate()
    public int action;

    // The label to show
    public String label;

    // Index of the label in the texts, tells the choices apart
    public int textIndex = 0;

    // Whether the item is shown and selectable
    public boolean enabled = true;

    /** Color of item */
    public int color;

    // The parent item
    public MenuItem parent = null;

    // children of item as vector
    public Vector children = null;
}
