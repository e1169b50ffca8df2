package app.popup;

/** Listens to MenuBuilder close events. */
public interface MenuCloseListener {

    void onCloseMenu(MenuBuilder menu);
}
