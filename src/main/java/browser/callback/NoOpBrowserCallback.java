/*
 * Implements each BrowserCallback method shown here as a no-op. Void methods do nothing and every
 * boolean method returns false. Any event or query passed to it therefore gets a negative answer
 * and changes no state.
 */
package browser.callback;

import android.content.Intent;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import net.zenlevik.mobilenow.browser.BrowserCallback;

public final class NoOpBrowserCallback implements BrowserCallback {
    /**
     * One shared instance serves all callers, since the class holds no fields besides it.
     */
    public static final NoOpBrowserCallback INSTANCE = new NoOpBrowserCallback();

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public boolean onCreateMenu(Menu menu) {
        // The three menu hooks all return false, and onMenuClosed does nothing.
        return false;
    }

    @Override
    public boolean onPrepareMenu(Menu menu) {
        return false;
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void onMenuClosed(Menu menu) {
    }

    @Override
    public void onIntentReceived(Intent intent) {
    }

    @Override
    public boolean onContextMenuItem(MenuItem item) {
        return false;
    }

    @Override
    public boolean isSwipeEnabled() {
        // The swipe, back-press and key queries that follow all answer false.
        return false;
    }

    @Override
    public boolean isBackPressedHandled() {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onActivityResultCustom(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public boolean onSearchRequested() {
        return false;
    }

    @Override
    public boolean isCustomKeyHandled(int keyCode) {
        return false;
    }

    /**
     * The drawer, tab-switching and fullscreen queries report false whatever the real state.
     */
    @Override
    public boolean isDrawerOpen() {
        return false;
    }

    @Override
    public boolean isTabSwitching() {
        return false;
    }

    @Override
    public boolean isFullscreenMode() {
        return false;
    }

    /**
     * The lifecycle hooks from here down to onStartBrowser have empty bodies, so calling them in
     * any order has no effect.
     */
    @Override
    public void onLowMemory() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onResumeActivity() {
    }

    @Override
    public void onPauseTab() {
    }

    @Override
    public void onStopTab() {
    }

    @Override
    public void onBackgrounded() {
    }

    @Override
    public void onRefreshPage() {
    }

    @Override
    public void onStartBrowser() {
    }

    /**
     * Reports no pending action, and onActionModeStarted ignores the mode it is given.
     */
    @Override
    public boolean hasPendingAction() {
        return false;
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
    }
}
