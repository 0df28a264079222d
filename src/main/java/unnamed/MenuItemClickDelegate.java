/*
 * Click listener that passes each clicked menu item through its owner's wrapMenuItem before
 * handing it to the wrapped listener, and returns that listener's result.
 */
package unnamed;

import android.view.MenuItem;

public final class MenuItemClickDelegate implements MenuItem.OnMenuItemClickListener {
    public final MenuOwner owner;
    public final MenuItem.OnMenuItemClickListener listener;

    public MenuItemClickDelegate(MenuOwner owner, MenuItem.OnMenuItemClickListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        return listener.onMenuItemClick(owner.wrapMenuItem(item));
    }
}
