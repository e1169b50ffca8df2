package app.popup;

import androidx.appcompat.view.menu.MenuItemImpl;

/** A view that represents one item in a menu. */
public interface MenuItemView {

    /**
     * Initializes this item.
     *
     * @param itemData the data for this item
     */
    void initialize(MenuItemImpl itemData);

    /**
     * Returns the menu item data.
     *
     * @return Menu item data.
     */
    MenuItemImpl getItemData();
}
