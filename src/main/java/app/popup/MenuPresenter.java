package app.popup;

import android.content.Context;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.SubMenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;

/** Mediator between a menu and the view that shows it. */
public interface MenuPresenter {

    /**
     * Initializes the presenter.
     *
     * @param context the context to use in presentation
     * @param menu the menu to present
     */
    void initForMenu(Context context, MenuBuilder menu);

    /** Updates the menu UI in response to a change. */
    void updateMenuView();

    /**
     * Sets the callback associated with this presenter.
     *
     * @param cb Callback object that should be notified of open/close events.
     */
    void setCallback(MenuCallback2 cb);

    /**
     * Called when a submenu item has been selected.
     *
     * @param subMenu the selected submenu
     * @return true if the subMenu was handled, false otherwise.
     */
    boolean onSubMenuSelected(SubMenuBuilder subMenu);

    /**
     * Called when a menu or submenu is closing.
     *
     * @param menu the menu that is closing
     * @param allMenusAreClosing whether all menus are closing
     */
    void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing);

    boolean flagActionItems();

    /**
     * Expands an action item.
     *
     * @param item Item to expand
     * @return true if the item was expanded, false otherwise.
     */
    boolean expandItemActionView(MenuItemImpl item);

    /**
     * Collapses an expanded action item.
     *
     * @param item Item to collapse
     * @return true if the item was collapsed, false otherwise.
     */
    boolean collapseItemActionView(MenuItemImpl item);
}
