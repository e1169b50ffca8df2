package app.popup;

import androidx.appcompat.view.menu.MenuBuilder;

public interface MenuCallback2 {

    /**
     * Called when a menu is closing.
     *
     * @param menu The menu that is closing.
     * @param allMenusAreClosing Whether all menus are closing.
     */
    void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing);

    /**
     * Called when a submenu is opened.
     *
     * @param subMenu The subMenu being opened.
     * @return whether this event was consumed by the callback.
     */
    boolean onOpenSubMenu(MenuBuilder subMenu);
}
