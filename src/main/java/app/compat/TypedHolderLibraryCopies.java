// Library-copy parts of the merged class TypedHolder (AndroidX internals: AccessibilityNodeProvider,
// kind 4; emoji2 EditText helper, kind 6; ActionMenuPresenter and MenuItemHover callbacks,
// AppBarLayout/CoordinatorLayout insets listeners, EmojiCompat loader, ProfileInstaller result;
// AOSP browser preloaded tab, kind 18, and web-view factory): left out of the
// build (pom.xml); the program's own parts are in TypedHolder. The original declaration is nested
// below.
package app.compat;

import viewcompat.ContentInfoAccess;
import viewcompat.InsetsImpl;
import viewcompat.InsetsListener;
import viewcompat.SystemWindowsHelper;
import viewcompat.ViewCompatCore;
import viewcompat.WindowInsetsWrapper;

import profile.InstallResultCallback;

import accessibility.NodeInfo;
import accessibility.NodeProvider;

import emoji.LoaderCallback;

import objects.ObjectUtils;

import app.colors.DownloadCursorHelper;

import androidx.appcompat.widget.l_2;
import androidx.appcompat.widget.o_2;
import androidx.appcompat.widget.p0_2;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.emoji2.text.i_2;
import androidx.media.g;
import androidx.profileinstaller.ProfileInstallReceiver;

import popup.BaseMenuPresenter;
import app.popup.MenuBuilder;
import app.popup.MenuCallback2;
import popup.MenuItemImpl;
import popup.ShowingMenu;
import popup.StandardMenuPopup;
import popup.SubMenuBuilder;

import net.zenlevik.mobilenow.browser.BrowserActivity;
import net.zenlevik.mobilenow.browser.BrowserSettings;
import net.zenlevik.mobilenow.browser.BrowserTab;
import net.zenlevik.mobilenow.browser.BrowserWebView;

public final class TypedHolderLibraryCopies {
/**
 * One object answers many framework callbacks; kind picks the role and target holds the object
 * each role acts on, so a caller must set target to the matching type before a callback fires or
 * the cast in that callback throws ClassCastException.
 */
public class TypedHolder implements ContentInfoAccess, InstallResultCallback, MenuCallback2, o_2, i_2, com.google.android.material.button.a_2, p0_2, SwitchStateListener, InsetsListener, PasswordCallback {

    public Object target;
    public final int kind;

    /**
     * Only kind 4 builds its own target, a NodeProvider that refers back to this holder; every
     * other kind leaves target null for the caller to fill in.
     */
    public TypedHolder(int kind) {
        this.kind = kind;
        switch (kind) {
            case 4:
                this.target = new NodeProvider(this);
                return;
        }
    }

    /**
     * Kind 18 keeps the given tab as target and logs its creation under the PreloadedTabControl
     * tag.
     */
    public TypedHolder(BrowserTab closable) {
        this.kind = 18;
        Log.d("PreloadedTabControl", "PreloadedTabControl.<init>");
        this.target = closable;
    }

    /**
     * Kind 6 wraps the EditText in a DownloadCursorHelper and keeps that helper as target.
     */
    public TypedHolder(EditText editText) {
        this.kind = 6;
        this.target = new DownloadCursorHelper(editText);
    }

    @Override
    public boolean onOpenSubMenu(MenuBuilder menu) {
        // A request for the presenter's own root menu returns false; any other menu is passed to
        // the presenter's callback, and the result is false when no callback is set.
        BaseMenuPresenter presenter = (l_2) this.target;
        if (menu == presenter.menu) {
            return false;
        }
        ((SubMenuBuilder) menu).item.getClass();
        presenter.getClass();
        MenuCallback2 callback = presenter.callback;
        if (callback != null) {
            return callback.onOpenSubMenu(menu);
        }
        return false;
    }

    @Override
    public WindowInsetsWrapper onApplyWindowInsets(View view, WindowInsetsWrapper insets) {
        // Both branches return the incoming insets unchanged; they only update the view's stored
        // insets and drawing state.
        switch (this.kind) {
            case 23:
                AppBarLayout appBarLayout = (AppBarLayout) this.target;
                WeakHashMap weakHashMap = ViewCompatCore.viewMap;
                // The app bar keeps the insets only when it fits system windows, otherwise null,
                // so a non-fitting bar stores no top inset.
                WindowInsetsWrapper newInsets = SystemWindowsHelper.getFitsSystemWindows((View) appBarLayout) ? insets : null;
                // Drawing state and layout change only when the stored insets differ, so repeated
                // equal insets cause no extra layout pass.
                if (!ObjectUtils.equals(appBarLayout.g_2, newInsets)) {
                    appBarLayout.g_2 = newInsets;
                    // The bar draws only when u is set and its top inset is above zero.
                    appBarLayout.setWillNotDraw(!(appBarLayout.u != null && appBarLayout.getTopInset() > 0));
                    appBarLayout.requestLayout();
                    break;
                }
                break;
            default:
                InsetsImpl impl = insets.impl;
                CoordinatorLayout coordinatorLayout = (CoordinatorLayout) this.target;
                if (!ObjectUtils.equals(coordinatorLayout.n, insets)) {
                    coordinatorLayout.n = insets;
                    coordinatorLayout.o = insets.getTopInset() > 0;
                    // The coordinator draws when it has a top inset or a background, for example a
                    // 24 px status-bar inset makes it draw even with no background.
                    coordinatorLayout.setWillNotDraw((coordinatorLayout.o || coordinatorLayout.getBackground() != null) ? false : true);
                    if (!impl.isConsumed()) {
                        int childCount = coordinatorLayout.getChildCount();
                        for (int i = 0; i < childCount; i++) {
                            View childAt = coordinatorLayout.getChildAt(i);
                            WeakHashMap weakHashMap2 = ViewCompatCore.viewMap;
                            if (SystemWindowsHelper.getFitsSystemWindows(childAt)) {
                                if (((androidx.coordinatorlayout.widget.c) childAt.getLayoutParams()).a != null && impl.isConsumed()) {
                                    break;
                                }
                            }
                        }
                    }
                    coordinatorLayout.requestLayout();
                    break;
                }
                break;
        }
        return insets;
    }

    @Override
    public void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {
        Object obj = this.target;
        // Closing a submenu closes its whole root menu chain, and the close is then forwarded to
        // the presenter's callback if one is set.
        if (menu instanceof SubMenuBuilder) {
            ((SubMenuBuilder) menu).parentMenu.getRootMenu().close(false);
        }
        MenuCallback2 callback = ((l_2) obj).callback;
        if (callback != null) {
            callback.onCloseMenu(menu, allMenusAreClosing);
        }
    }

    /**
     * Only the result code is stored on the receiver; the result object is ignored.
     */
    @Override
    public void onResultReceived(int resultCode, Object result) {
        ((ProfileInstallReceiver) this.target).setResultCode(resultCode);
    }

    @Override
    public void d(MenuBuilder menu, MenuItemImpl item) {
        StandardMenuPopup popup = (StandardMenuPopup) this.target;
        Handler handler = popup.hoverHandler;
        // The null token clears every pending hover task, so only the newest hover stays
        // scheduled.
        handler.removeCallbacksAndMessages(null);
        ArrayList arrayList = popup.showingMenus;
        int size = arrayList.size();
        ShowingMenu nextMenu = null;
        int i = 0;
        // Finds the hovered menu's index among the showing menus, or -1 if it is not shown; with
        // showing menus A, B, C, a hover in B gives index 1 and next menu C, while a hover in C
        // gives no next menu.
        while (true) {
            if (i < size) {
                if (menu == ((ShowingMenu) arrayList.get(i)).menu) {
                    break;
                } else {
                    i++;
                }
            } else {
                i = -1;
                break;
            }
        }
        if (i != -1) {
            int i2 = i + 1;
            if (i2 < arrayList.size()) {
                nextMenu = (ShowingMenu) arrayList.get(i2);
            }
            // The task is posted with the menu as its token 200 ms later, which lets h cancel just
            // this menu's pending task.
            handler.postAtTime(new g(this, nextMenu, item, menu, 1), menu, SystemClock.uptimeMillis() + 200);
        }
    }

    @Override
    public void h(MenuBuilder menu, MenuItem item) {
        ((StandardMenuPopup) this.target).hoverHandler.removeCallbacksAndMessages(menu);
    }

    @Override
    public void m(LoaderCallback loadConfig) {
        androidx.emoji2.text.a_2 threadFactory = new androidx.emoji2.text.a_2("EmojiCompatInitializer");
        // At most one worker thread runs, tasks wait in an unbounded queue, and because core
        // threads may time out the thread ends after 15 seconds idle.
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(0, 1, 15L, TimeUnit.SECONDS, new LinkedBlockingDeque(), threadFactory);
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        threadPoolExecutor.execute(new androidx.emoji2.text.k_2(this, loadConfig, threadPoolExecutor));
    }

    /**
     * No virtual nodes or actions are reported: lookups give null and actions are refused.
     */
    public NodeInfo createNodeInfo(int virtualViewId) {
        return null;
    }

    public NodeInfo findNodeInfo(int focus) {
        return null;
    }

    public boolean performAction(int virtualViewId, int action, Bundle arguments) {
        return false;
    }

    /**
     * Target must be the BrowserActivity; the view gets two JavaScript bridges under fixed names,
     * then shared settings.
     */
    public BrowserWebView createBrowserWebView(boolean privateBrowsing) {
        BrowserWebView webView = new BrowserWebView((BrowserActivity) target, null, android.R.attr.webViewStyle, privateBrowsing);
        webView.layoutMode = 0;
        webView.addJavascriptInterface((webView.new JavaScriptInterface()), "GetContentWidthJS"); 
        webView.addJavascriptInterface((webView.new JSInterfaceSSO()), "JSInterfaceSSO");
        webView.setScrollbarFadingEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setMapTrackballToArrowKeys(false);

        // Enable the built-in zoom
        webView.getSettings().setBuiltInZoomControls(true);

        PackageManager pm = ((BrowserActivity)target).getPackageManager();
        boolean supportsMultiTouch =
            pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH) ||
            pm.hasSystemFeature(PackageManager.FEATURE_FAKETOUCH_MULTITOUCH_DISTINCT);

        // Show the zoom controls only when multi-touch is not supported.
        webView.getSettings().setDisplayZoomControls(!supportsMultiTouch);

        BrowserSettings iICS = BrowserSettings.instance;
        WebSettings httpsSettings = webView.getSettings();
        // The shared settings instance is initialized lazily the first time a web view needs it.
        if (iICS.needsInit){
            iICS.initialize();
        }
        // Holding the settingsRefs lock keeps this setup and the list addition together, so code
        // that walks the list under the same lock sees each view's settings only after they are
        // configured.
        synchronized (iICS.settingsRefs){
            httpsSettings.setDefaultFontSize(16);
            httpsSettings.setDefaultFixedFontSize(13);

            httpsSettings.setNeedInitialFocus(false);

            httpsSettings.setSupportMultipleWindows(true);

            httpsSettings.setEnableSmoothTransition(true);

            // Content access is off, so pages in this view cannot load content URLs.
            httpsSettings.setAllowContentAccess(false);

            httpsSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

            httpsSettings.setDatabaseEnabled(true);
            httpsSettings.setDomStorageEnabled(true);

            // Web databases go in the app's private databases directory.
            String dbPath =
            iICS.context.getDir("databases", Context.MODE_PRIVATE).getPath();
            httpsSettings.setDatabasePath(dbPath);

            iICS.configureSettings(httpsSettings);

            // Weak references let settings of discarded web views be collected while still being
            // tracked.
            iICS.settingsRefs.add(new WeakReference<WebSettings>(httpsSettings));
        } 
        return webView;
    }

}
}
