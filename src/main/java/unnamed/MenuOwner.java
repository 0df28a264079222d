/*
 * Implementations return the item to use in place of the one given.
 */
package unnamed;

import android.view.MenuItem;

/** The menu that wraps its items for their click listeners. */
public interface MenuOwner {
    MenuItem wrapMenuItem(MenuItem item);
}
