/*
 * Menu handler that turns popup choices into ItemActionCallback codes: edit sends onAction(0),
 * delete sends onAction(1), and other ids do nothing. A null callback makes both items no-ops, and
 * the method always returns false.
 */
package app.auth;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;
import callback.ItemActionCallback;
import com.velbevel.swordsiptv.R;

    public final class ItemActionMenuListener implements PopupMenu.OnMenuItemClickListener {
        public final ItemActionCallback itemActionCallback;

        public ItemActionMenuListener(ItemActionCallback itemActionCallback) {
            this.itemActionCallback = itemActionCallback;
        }

        @Override
        public final boolean onMenuItemClick(MenuItem menuItem) {
            ItemActionCallback itemActionCallback = this.itemActionCallback;
            int itemId = menuItem.getItemId();
            // The codes 0 and 1 are what the callback tells apart, so swapping them would swap
            // edit and delete.
            if (itemId != R.id.delete) {
                if (itemId == R.id.edit && itemActionCallback != null) {
                    itemActionCallback.onAction(0);
                }
            } else if (itemActionCallback != null) {
                itemActionCallback.onAction(1);
            }
            return false;
        }
    }
