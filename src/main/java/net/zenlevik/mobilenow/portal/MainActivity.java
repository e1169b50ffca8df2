/*
 * Hosts the main tabbed screen: a data-bound pager, an exit confirmation dialog and a receiver for
 * package installs, changes and removals. onCreate sets up the pager, caches localized status
 * labels in static fields and registers the receiver, which onDestroy unregisters. onResume and
 * onPause mark this activity as current and register or unregister the connectivity listener with
 * the shared VPN state. onResume also pushes the present connection state and starts client
 * verification when a stored cv_xml exists. Results of activities started from here go to the
 * shared VPN controller.
 */
package net.zenlevik.mobilenow.portal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.databinding.DataBindingUtil;

import app.binding.PagerBinding;
import app.binding.MainTabsBinding;
import app.cache.IconCacheBrowser;
import app.core2.AppHelper;
import kotlin.jvm.internal.Intrinsics;
import app.net.VpnController;
import vpn.sdk.VpnState;
import app.vpn.ui.AppAlertDialogBuilder;
import ui.MainPagerAdapter;
import app.vpn.ui.SettingsFragment;
import app.vpn.ui.MainViewModel;
import app.vpn.ui.PageChangeHandler;
import app.vpn.ui.SessionHolder;
import app.vpn.ui.StatusFragment;
import app.vpn.ui.TaggedValue;
import app.vpn.ui.VpnFragment;
import app.vpn.ui.VpnRestartListener;

import net.zenlevik.mobilenow.R;
import net.zenlevik.mobilenow.appstore.AppStoreReceiver;
import net.zenlevik.mobilenow.base.BaseActivity;
import net.zenlevik.mobilenow.browser.ArrayMobileApp;
import net.zenlevik.mobilenow.browser.ConnectivityListener;

public class MainActivity extends BaseActivity {
    public PagerBinding binding;
    public final MainViewModel tabsModel;
    public final PageChangeHandler pageChangeListener;
    public VpnFragment vpnPage;
    public ConnectivityListener connectivityListener;
    public final TaggedValue exitListener;
    public final IconCacheBrowser refreshTrigger;
    public SettingsFragment settingsPage;
    public StatusFragment statusPage;
    public AppStoreReceiver appStoreReceiver;

    public AppHelper cvHelper;
    /**
     * Static so that code without an instance can read the labels; each stays empty until an
     * onCreate fills it from resources.
     */
    public static String statusConnecting = "";
    public static String statusConnected = "";
    public static String statusDisconnected = "";
    public static String statusDisconnecting = "";
    public static String statusFailed = "";
    public static String statusReconnecting = "";


    public MainActivity() {
        tabsModel = new MainViewModel(this);
        pageChangeListener = new PageChangeHandler(this, 0);
        exitListener = new TaggedValue(0, this);
        refreshTrigger = new IconCacheBrowser(20, this);
    }


    /**
     * The activity argument hosts the dialog. OK runs a VpnRestartListener built for this
     * activity, and Cancel only dismisses.
     */
    public final void showExitDialog(Activity activity) {
        AppAlertDialogBuilder alertDialogBuilder = new AppAlertDialogBuilder(activity);
        alertDialogBuilder.setTitle(R.string.disconnect_sslvpn_tunnel);
        alertDialogBuilder.setMessage(R.string.all_sslvpn_traffic_will_be_terminated);
        alertDialogBuilder.setPositiveButton(R.string.ok, new VpnRestartListener(this, 0));
        alertDialogBuilder.setNegativeButton(R.string.cancel, null);
        alertDialogBuilder.show();
    }

    /**
     * Brings an existing MainActivity to the front without animation, and SINGLE_TOP reuses it
     * when it is already on top. NEW_TASK is added only when isClearTop is true; Android needs
     * that flag when the context is not an Activity.
     */
    public static void launchMain(Context context, boolean isClearTop) {
        Intent intent = new Intent(context, MainActivity.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (isClearTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Clearing the session target keeps PortalList.onResume from resuming a pending login, since
     * it does so only for a non-empty target.
     */
    public final void returnToPortalList() {
        SessionHolder.sessionState.target = "";
        Intent intent = new Intent(this, PortalList.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to the shared controller; the intrinsic throws if the
        // controller was never initialized.
        VpnController serviceHelper = app.vpn.VpnState.vpnServiceHelper;
        if (serviceHelper == null) {
            Intrinsics.throwUninitializedPropertyAccessException("vpnServiceHelper");
            throw null;
        }
        serviceHelper.handleActivityResult(requestCode, resultCode);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = (PagerBinding) DataBindingUtil.setContentView(this, R.layout.mainview);
        MainTabsBinding bindingImpl = (MainTabsBinding) binding;
        bindingImpl.updateRegistration(0, tabsModel);
        bindingImpl.model = tabsModel;
        synchronized (bindingImpl) {
            bindingImpl.mDirtyFlags |= 1L;
        }
        bindingImpl.notifyPropertyChanged(76);
        bindingImpl.requestRebind();
        // The listener is added before the adapter is set. Calling onPageSelected(0) directly
        // gives the first page the same handling as a later page change.
        binding.pager.addOnPageChangeListener(pageChangeListener);

        MainPagerAdapter pagerAdapter = new MainPagerAdapter(this, getSupportFragmentManager());
        binding.pager.setAdapter(pagerAdapter);
        // Keeps up to two pages on each side of the current one alive instead of recreating them.
        binding.pager.setOffscreenPageLimit(2);
        pageChangeListener.onPageSelected(0);
        connectivityListener = new ConnectivityListener(this, this, 1);

        statusConnecting = getString(R.string.title_vpn);
        statusConnected = getString(R.string.label_connected);
        statusDisconnected = getString(R.string.label_message);
        statusDisconnecting = getString(R.string.snackbar_warning);
        statusFailed = getString(R.string.label_disconnected);
        statusReconnecting = getString(R.string.label_close);

        // Package broadcasts carry a package: data URI, so the filter needs the package scheme to
        // match them. The receiver stays registered until onDestroy.
        appStoreReceiver = new AppStoreReceiver();
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("android.intent.action.PACKAGE_ADDED");
        localIntentFilter.addAction("android.intent.action.PACKAGE_CHANGED");
        localIntentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
        localIntentFilter.addAction("android.intent.action.PACKAGE_REPLACED");
        localIntentFilter.addCategory("android.intent.category.DEFAULT");
        localIntentFilter.addDataScheme("package");
        registerReceiver(appStoreReceiver, localIntentFilter);
    }

    @Override
    public final void onDestroy() {
        // Clears the session target on destroy as well, the same as returnToPortalList does.
        SessionHolder.sessionState.target = "";
        unregisterReceiver(this.appStoreReceiver);
        super.onDestroy();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back moves the whole task to the background instead of finishing this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onPause() {
        super.onPause();
        Activity currentActivity = ArrayMobileApp.getCurrentActivity();
        // Clears the global current activity only while it still points here, so a newer screen
        // set in the meantime is not overwritten.
        if (currentActivity == this) {
            ArrayMobileApp.setCurrentActivity(null);
        }

        final ArrayMobileApp application = VpnState.applicationContext;

        // Pairs with the registration in onResume, so the listener gets no updates while paused.
        ConnectivityListener listener = connectivityListener;
        if (listener != null)
            VpnState.listeners.unregister(listener);
    }

    @Override
    public final void onResume() {
        super.onResume();
        ArrayMobileApp.setCurrentActivity(this);

        final ArrayMobileApp application = VpnState.applicationContext;
        ConnectivityListener listener = connectivityListener;
        if (listener != null)
            VpnState.listeners.register(listener);
        // Pushes the present state at once, because changes during the pause were not delivered to
        // the listener.
        connectivityListener.dispatchStatus(VpnState.getConnectionState());

        final String cvXml = ArrayMobileApp.getStoredString("cv_xml");
        if (cvXml != null && !cvXml.isEmpty()) {
            // The helper is created lazily and reused; each resume with a non-empty cv_xml starts
            // a new verification thread.
            if (cvHelper == null) {
                cvHelper = new AppHelper(this.getApplicationContext());
            }
            // off the UI thread: alert and prompt rules wait for their dialogs' answers
            new Thread(() -> cvHelper.verifyClient(cvXml, false)).start();
        }

    }
}
