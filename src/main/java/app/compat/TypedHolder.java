package app.compat;

import vpn.IpRange;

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

import app.core.AppUtils;

import android.content.ClipData;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.ContentInfo;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.widget.l_2;
import androidx.appcompat.widget.o_2;
import androidx.appcompat.widget.p0_2;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.emoji2.text.i_2;
import androidx.media.g;
import androidx.profileinstaller.ProfileInstallReceiver;

import com.google.android.material.appbar.AppBarLayout;

import popup.BaseMenuPresenter;
import app.popup.MenuBuilder;
import app.popup.MenuCallback2;
import popup.MenuItemImpl;
import popup.ShowingMenu;
import popup.StandardMenuPopup;
import popup.SubMenuBuilder;

import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.net.Inet6Address;
import java.util.ArrayList;
import java.util.PriorityQueue;
import java.util.TreeSet;
import java.util.Vector;
import java.util.WeakHashMap;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.zenlevik.mobilenow.browser.BrowserActivity;
import net.zenlevik.mobilenow.browser.BrowserSettings;
import net.zenlevik.mobilenow.browser.BrowserTab;
import net.zenlevik.mobilenow.browser.BrowserWebView;
import net.zenlevik.mobilenow.browser.CertificatePrompt;
import net.zenlevik.mobilenow.portal.LogActivity;
import net.zenlevik.mobilenow.portal.PortalList;
import net.zenlevik.mobilenow.portal.ShSwitchView;

import cert.CertManager;

import ui.PortalListModel;
import ui.SwitchStateListener;

import app.vpn.ipc.PasswordCallback;

/** Shared holder whose behaviour depends on {@code kind}; {@code target} is the object it works on. */
public class TypedHolder implements ContentInfoAccess, InstallResultCallback, MenuCallback2, o_2, i_2, com.google.android.material.button.a_2, p0_2, SwitchStateListener, InsetsListener, PasswordCallback {

    public Object target;
    public final int kind;

    public static volatile TypedHolder sInstance;

    public static TypedHolder sFallbackInstance;

    public TypedHolder(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public TypedHolder(int kind) {
        this.kind = kind;
        switch (kind) {
            case 4:
                this.target = new NodeProvider(this);
                return;
            default:
                this.target = new TreeSet<>();
                return;
        }
    }

    public TypedHolder(int kind, boolean ignored) {
        this.kind = kind;
    }

    public TypedHolder(ContentInfo contentInfo) {
        this.kind = 3;
        contentInfo.getClass();
        this.target = contentInfo;
    }

    public TypedHolder(BrowserTab closable) {
        this.kind = 18;
        Log.d("PreloadedTabControl", "PreloadedTabControl.<init>");
        this.target = closable;
    }

    public TypedHolder(EditText editText) {
        this.kind = 6;
        this.target = new DownloadCursorHelper(editText);
    }

    public TypedHolder(Context applicationContext) {
        this.kind = 11;
        this.target = applicationContext.getApplicationContext();
    }

    public static TypedHolder getInstance() {
        if (sInstance == null) {
            synchronized (TypedHolder.class) {
                if (sInstance == null) {
                    sInstance = new TypedHolder(0, false);
                }
            }
        }
        return sInstance;
    }

    @Override
    public boolean onOpenSubMenu(MenuBuilder menu) {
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
        switch (this.kind) {
            case 23:
                AppBarLayout appBarLayout = (AppBarLayout) this.target;
                WeakHashMap weakHashMap = ViewCompatCore.viewMap;
                WindowInsetsWrapper newInsets = SystemWindowsHelper.getFitsSystemWindows((View) appBarLayout) ? insets : null;
                if (!ObjectUtils.equals(appBarLayout.g_2, newInsets)) {
                    appBarLayout.g_2 = newInsets;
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
        if (menu instanceof SubMenuBuilder) {
            ((SubMenuBuilder) menu).parentMenu.getRootMenu().close(false);
        }
        MenuCallback2 callback = ((l_2) obj).callback;
        if (callback != null) {
            callback.onCloseMenu(menu, allMenusAreClosing);
        }
    }

    @Override
    public void onResultReceived(int resultCode, Object result) {
        String resultMsg = "";
        switch (resultCode) {
            case RESULT_INSTALL_SUCCESS:
                resultMsg = "RESULT_INSTALL_SUCCESS";
            break;
            case RESULT_ALREADY_INSTALLED:
                resultMsg = "RESULT_ALREADY_INSTALLED";
            break;
            case RESULT_UNSUPPORTED_ART_VERSION:
                resultMsg = "RESULT_UNSUPPORTED_ART_VERSION";
            break;
            case RESULT_NOT_WRITABLE:
                resultMsg = "RESULT_NOT_WRITABLE";
            break;
            case RESULT_DESIRED_FORMAT_UNSUPPORTED:
                resultMsg = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
            break;
            case RESULT_BASELINE_PROFILE_NOT_FOUND:
                resultMsg = "RESULT_BASELINE_PROFILE_NOT_FOUND";
            break;
            case RESULT_IO_EXCEPTION:
                resultMsg = "RESULT_IO_EXCEPTION";
            break;
            case RESULT_PARSE_EXCEPTION:
                resultMsg = "RESULT_PARSE_EXCEPTION";
            break;
            case RESULT_INSTALL_SKIP_FILE_SUCCESS:
                resultMsg = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
            break;
            case RESULT_DELETE_SKIP_FILE_SUCCESS:
                resultMsg = "RESULT_DELETE_SKIP_FILE_SUCCESS";
            break;
        }
        if (resultCode == 6 || resultCode == 7 || resultCode == 8) {
            Log.e("ProfileInstaller", resultMsg, (Throwable) result);
        } else {
            Log.d("ProfileInstaller", resultMsg);
        }
        ((ProfileInstallReceiver) this.target).setResultCode(resultCode);
    }

    @Override
    public void onPasswordEntered(String password) {
        CertificatePrompt prompt = (CertificatePrompt) this.target;
        if (password == null) {
            ((CheckBox) prompt.checkBox).setChecked(false);
        } else {
            CertManager.instance.setCertPassword((String) prompt.certName, password);
        }
    }

    public void putBooleanPref(String preferenceName, boolean val) {
        SharedPreferences.Editor editor = ((SharedPreferences)this.target).edit();
        editor.putBoolean(preferenceName, val).commit();
    }

    public Boolean getBooleanPref(String preferenceName) {
        return ((SharedPreferences)this.target).getBoolean(preferenceName, false);
    }

    @Override
    public String toString() {
        int i = this.kind;
        Object obj = this.target;
        switch (i){
            case 3:
                return "ContentInfoCompat{" + ((ContentInfo) obj) + "}";
            default:
                return super.toString();
        }
    }

    @Override
    public ContentInfo getContentInfo() {
        return (ContentInfo) this.target;
    }

    @Override
    public ClipData getClip() {
        return ((ContentInfo) this.target).getClip();
    }

    @Override
    public int getSource() {
        return ((ContentInfo) this.target).getSource();
    }

    @Override
    public int getFlags() {
        return ((ContentInfo) this.target).getFlags();
    }

    @Override
    public void d(MenuBuilder menu, MenuItemImpl item) {
        StandardMenuPopup popup = (StandardMenuPopup) this.target;
        Handler handler = popup.hoverHandler;
        handler.removeCallbacksAndMessages(null);
        ArrayList arrayList = popup.showingMenus;
        int size = arrayList.size();
        ShowingMenu nextMenu = null;
        int i = 0;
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
            handler.postAtTime(new g(this, nextMenu, item, menu, 1), menu, SystemClock.uptimeMillis() + 200);
        }
    }

    @Override
    public void h(MenuBuilder menu, MenuItem item) {
        ((StandardMenuPopup) this.target).hoverHandler.removeCallbacksAndMessages(menu);
    }


    private static final int RESULT_BASELINE_PROFILE_NOT_FOUND = 6;

    private static final int RESULT_NOT_WRITABLE = 4;

    private static final int RESULT_IO_EXCEPTION = 7;

    private static final int RESULT_DESIRED_FORMAT_UNSUPPORTED = 5;

    private static final int RESULT_INSTALL_SUCCESS = 1;

    private static final int RESULT_ALREADY_INSTALLED = 2;

    private static final int RESULT_INSTALL_SKIP_FILE_SUCCESS = 10;

    private static final int RESULT_DELETE_SKIP_FILE_SUCCESS = 11;

    private static final int RESULT_PARSE_EXCEPTION = 8;

    private static final int RESULT_UNSUPPORTED_ART_VERSION = 3;

    @Override
    public void onDiagnosticProfileCompressed() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    @Override
    public void m(LoaderCallback loadConfig) {
        androidx.emoji2.text.a_2 threadFactory = new androidx.emoji2.text.a_2("EmojiCompatInitializer");
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(0, 1, 15L, TimeUnit.SECONDS, new LinkedBlockingDeque(), threadFactory);
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        threadPoolExecutor.execute(new androidx.emoji2.text.k_2(this, loadConfig, threadPoolExecutor));
    }

    public NodeInfo createNodeInfo(int virtualViewId) {
        return null;
    }

    public NodeInfo findNodeInfo(int focus) {
        return null;
    }

    public boolean performAction(int virtualViewId, int action, Bundle arguments) {
        return false;
    }

    public void addAddressRange(Inet6Address inet6Address, int prefixLength, boolean included){
        TreeSet treeSet = (TreeSet)this.target;
        IpRange range = new IpRange();
        range.prefixLength = prefixLength;
        range.included = included;
        range.netAddress = BigInteger.ZERO;
        byte[] bytes = inet6Address.getAddress();
        int shift = 128;
        for (byte b : bytes){
            shift -= 8; 
            range.netAddress = range.netAddress.add(BigInteger.valueOf(b & 255).shiftLeft(shift));
        }
        treeSet.add(range);
    }

    public Vector collectRanges(){
        PriorityQueue priorityQueue = new PriorityQueue((TreeSet)this.target);
        TreeSet treeSet = new TreeSet();
        IpRange current = (IpRange)priorityQueue.poll();
        if(current != null){
            IpRange range = null, next;
            do{
                boolean included = current.included;
                IpRange halves[];
                next = (IpRange)priorityQueue.poll();
                if(next != null){
                    boolean nextIncluded = next.included; 
                    int nextPrefix = next.prefixLength;
                    if(current.getLastAddress().compareTo(next.getFirstAddress()) != -1){
                        if(!current.getFirstAddress().equals(next.getFirstAddress()) || current.prefixLength < nextPrefix){
                            if(included != nextIncluded){
                                halves = current.split();
                                if(halves[1].prefixLength == nextPrefix){
                                    priorityQueue.add(next);
                                }
                                else{
                                    priorityQueue.add(halves[1]);
                                    priorityQueue.add(next);
                                }
                                current = halves[0];
                                continue;
                            }
                            // Same inclusion: the next range is dropped and the current one kept.
                            continue;
                        } else{
                            if(included != nextIncluded){
                                halves = next.split();
                                if(!priorityQueue.contains(halves[1])){
                                    priorityQueue.add(halves[1]); 
                                }
                                if(!halves[0].getLastAddress().equals(current.getLastAddress()) && !priorityQueue.contains(halves[0])){
                                    priorityQueue.add(halves[0]);
                                }
                                continue;
                            }
                        }
                    } else{
                        treeSet.add(current);
                    }
                }
                else
                    treeSet.add(current);
                current = next;
            } while(current != range);
        }
        Vector ranges = new Vector();
        for(Object obj : treeSet){
            current = (IpRange)obj;
            if(current.included)
                ranges.add(current);
        }
        return ranges;
    }

    @Override
    public void onSwitchToggled(ShSwitchView toggle, boolean isChecked) {
        Object obj = this.target;
        ((LogActivity)obj).openSdkLog = isChecked;
        SharedPreferences.Editor preferencesEditor = AppUtils.preferencesEditor;
        if(preferencesEditor != null)
            preferencesEditor.putBoolean("IS_OPEN_SDK_LOG", isChecked);
        preferencesEditor = AppUtils.preferencesEditor;
        if(preferencesEditor != null)
            preferencesEditor.apply();
    }

    public void refreshPortalPager() {
        PortalList portalList= (PortalList) this.target;
        portalList.portalPagerAdapter.updatePages();
        androidx.viewpager.widget.a_2 adapter = portalList.portalPagerAdapter;
        synchronized (adapter){
            DataSetObserver dataSetObserver = adapter.b;
            if(dataSetObserver != null)
                dataSetObserver.onChanged();
        }
        adapter.a.notifyChanged();
        int count = portalList.portalPagerAdapter.pages.size();
        if(portalList.pageCount < count){
            portalList.binding.viewPager.setCurrentItem(count - 1);
            portalList.pageSelectedListener.onPageSelected(count - 1);
        } else{
            portalList.pageSelectedListener.onPageSelected(portalList.binding.viewPager.getCurrentItem());
        }
        portalList.pageCount = count;
        PortalListModel pager = portalList.pagerCallback;
        pager.multiplePages = count > 1;
        pager.notifyPropertyChanged(64);

    }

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
        if (iICS.needsInit){
            iICS.initialize();
        }
        synchronized (iICS.settingsRefs){
            httpsSettings.setDefaultFontSize(16);
            httpsSettings.setDefaultFixedFontSize(13);

            httpsSettings.setNeedInitialFocus(false);

            httpsSettings.setSupportMultipleWindows(true);

            httpsSettings.setEnableSmoothTransition(true);

            httpsSettings.setAllowContentAccess(false);

            httpsSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

            httpsSettings.setDatabaseEnabled(true);
            httpsSettings.setDomStorageEnabled(true);

            String dbPath =
            iICS.context.getDir("databases", Context.MODE_PRIVATE).getPath();
            httpsSettings.setDatabasePath(dbPath);

            iICS.configureSettings(httpsSettings);

            iICS.settingsRefs.add(new WeakReference<WebSettings>(httpsSettings));
        } 
        return webView;
    }

}
