package app.popup;

import androidx.appcompat.view.menu.MenuBuilder;

/** Listens to MenuBuilder close events. */
public interface MenuCloseListener {

    void onCloseMenu(MenuBuilder menu);
}
