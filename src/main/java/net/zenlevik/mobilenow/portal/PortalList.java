/*
 * Shows the portal pages of an AccountPresenter in a tabbed pager and drives the start of a
 * connection from there. onCreate requests runtime permissions, binds the list model, restores the
 * last page from the stored current_portal value and gives the storage manager a callback tied to
 * this instance, which onDestroy withdraws. onStart marks this activity as current and, when the
 * controller awaits permission for a web-started connection, runs the VPN consent flow. onResume
 * registers the presenter's listener, resumes a pending login and hands over to MainActivity in
 * connection states 2 and 4. onPause unregisters that listener, and onStop clears the
 * current-activity mark.
 */
package net.zenlevik.mobilenow.portal;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.PopupWindow;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;

import app.binding.TabsBindingBase;
import app.binding.PopupTabsBinding;
import app.compat.TypedHolder;
import app.core.AppUtils;
import app.dispatch.TaskRunner;
import app.core2.AppHelper;
import kotlin.jvm.internal.Intrinsics;
import app.permission.PermissionHandler;
import app.net.VpnController;
import app.account.AccountInfo;
import vpn.sdk.VpnState;
import download.cache.StorageManager;
import app.vpn.ui.AccountPresenter;
import app.vpn.ui.PageChangeHandler;
import app.vpn.ui.PortalListViewModel;
import app.vpn.ui.PortalVpnListener;
import app.vpn.ui.SessionHolder;

import net.zenlevik.mobilenow.R;
import net.zenlevik.mobilenow.base.BaseActivity;
import net.zenlevik.mobilenow.browser.ArrayMobileApp;
import net.zenlevik.mobilenow.vpnview.VpnCallbackStub;

public class PortalList extends BaseActivity {

    public final PermissionHandler permissionHelper;
    public final PortalListViewModel listModel;
    /**
     * True between onStart and onStop; onDestroy also clears it.
     */
    public boolean isStarted;
    public int currentPosition;
    public TabsBindingBase binding;
    public int pageCount;
    public AccountPresenter portalPagerAdapter;

    public PopupWindow portalPopup;

    public StorageManager storageManager;
    public final PageChangeHandler pageSelectedListener;

    public PortalList() {
        this.isStarted = false;
        this.permissionHelper = new PermissionHandler(this);
        this.listModel = new PortalListViewModel(this);
        this.pageCount = 0;
        this.pageSelectedListener = new PageChangeHandler(this, 1);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Does not call super; results go straight to the shared controller, and the intrinsic
        // throws if the controller was never initialized.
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
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        PermissionHandler helper = this.permissionHelper;
        BaseActivity activity = (BaseActivity) helper.activity;

        // On API 33 and later, the request also covers media reads and notifications. Any one
        // missing permission re-requests the whole set with code 0, and the results reach the
        // handler through onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= 33) {
            if (!helper.hasPhoneStatePermission() || !helper.hasStoragePermission() || !helper.hasMediaPermissions()
                    || ContextCompat.checkSelfPermission((BaseActivity) helper.activity, "android.permission.POST_NOTIFICATIONS") != 0) {
                ActivityCompat.requestPermissions(activity, new String[]{"android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO",
                        "android.permission.READ_MEDIA_AUDIO", "android.permission.POST_NOTIFICATIONS"}, 0);
            }
        } else if (!helper.hasPhoneStatePermission() || !helper.hasStoragePermission()) {
            ActivityCompat.requestPermissions(activity, new String[]{"android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 0);
        }

        this.storageManager = StorageManager.loggingInstance;

        binding = (TabsBindingBase) DataBindingUtil.setContentView(this, R.layout.activity_tabs);
        PopupTabsBinding bindingImpl = (PopupTabsBinding) binding;
        bindingImpl.updateRegistration(0, this.listModel);
        bindingImpl.viewModel = this.listModel;

        synchronized (bindingImpl) {
            bindingImpl.mDirtyFlags |= 1L;
        }

        bindingImpl.notifyPropertyChanged(76);
        bindingImpl.requestRebind();

        portalPagerAdapter = new AccountPresenter(this, binding.viewPager);
        // The list model's flag is set only when there is more than one page.
        this.listModel.visible = (portalPagerAdapter.items.size() > 1);
        this.listModel.notifyPropertyChanged(64);

        binding.viewPager.addOnPageChangeListener(this.pageSelectedListener);

        this.pageCount = portalPagerAdapter.items.size();
        binding.viewPager.setAdapter(portalPagerAdapter);

        // The stored position is clamped: a negative or out-of-range value falls back to page 0.
        int i = ((SharedPreferences) StorageManager.loggingInstance.externalDir).getInt("current_portal", 0);
        currentPosition = i;
        if (i < 0 || i >= portalPagerAdapter.items.size()) {
            currentPosition = 0;
        }

        binding.viewPager.setCurrentItem(this.currentPosition);
        // Called directly so the restored page gets the same handling as a swipe to it.
        this.pageSelectedListener.onPageSelected(this.currentPosition);
        // Refreshed with the pager, so a tab is added or removed with each account.
        this.binding.tabLayout.setupWithViewPager(this.binding.viewPager, true);

        // Replaces any callback an earlier list instance left in the shared storage manager.
        this.storageManager.cacheDir = new TypedHolder(21, this);

        AppUtils.execute(new TaskRunner(20, this));
    }

    @Override
    public final void onDestroy() {
        this.isStarted = false;
        // The storage outlives this list: it drops the refresh callback that onCreate handed it,
        // unless a newer list has set its own.
        if (this.storageManager.cacheDir instanceof TypedHolder && ((TypedHolder) this.storageManager.cacheDir).target == this) {
            this.storageManager.cacheDir = null;
        }
        super.onDestroy();
    }


    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back moves the task to the background rather than finishing, so the list stays as it is.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onPause() {
        super.onPause();

        AccountPresenter presenter = this.portalPagerAdapter;
        final ArrayMobileApp application = VpnState.applicationContext;

        // Unregisters the listener that onResume registered, so it gets no VPN updates while
        // paused.
        PortalVpnListener listener = presenter.vpnListener;
        if (listener != null)
            VpnState.listeners.unregister(listener);

    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        this.permissionHelper.handlePermissionResult(requestCode, permissions, grantResults);
    }


    @Override
    public final void onResume() {
        super.onResume();

        PermissionHandler helper = this.permissionHelper;

        // initHwid runs only once every permission asked for in onCreate is granted, using the
        // same API 33 split.
        if (Build.VERSION.SDK_INT >= 33
                ? helper.hasPhoneStatePermission() && helper.hasStoragePermission() && helper.hasMediaPermissions()
                        && ContextCompat.checkSelfPermission((BaseActivity) helper.activity, "android.permission.POST_NOTIFICATIONS") == 0
                : helper.hasPhoneStatePermission() && helper.hasStoragePermission()) {
            PermissionHandler.initHwid();
        }


        AccountPresenter presenter = this.portalPagerAdapter;
        final ArrayMobileApp application = VpnState.applicationContext;

        VpnCallbackStub listener = presenter.vpnListener;
        if (listener != null)
            VpnState.listeners.register(listener);

        // Resume a pending login when a session name is stored and no connection exists
        if (VpnState.getConnectionState() == 0 &&
                ((String) SessionHolder.sessionState.target).length() > 0) {
            final AccountInfo session = presenter.currentAccount;
            // connectPending makes repeated resumes show the login info only once for a pending
            // connection.
            if (!listener.connectPending) {
                listener.connectPending = true;
                listener.showLoginInfo(session, false);
            }
        }
        // Pushes the present connection state, so the pages reflect changes missed while paused.
        listener.dispatchStatus(VpnState.getConnectionState());

        int connectionMode = VpnState.getConnectionState();
        // In connection state 2 or 4, the main screen takes over and this list finishes.
        if (connectionMode == 2 || connectionMode == 4) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            startActivity(intent);
            this.finish();
        }

    }

    @Override
    public final void onStart() {
        super.onStart();
        this.isStarted = true;

        ArrayMobileApp.setCurrentActivity(this);

        VpnController helper = app.vpn.VpnState.vpnServiceHelper;
        if (helper == null) {
            Intrinsics.throwUninitializedPropertyAccessException("vpnServiceHelper");
            throw null;
        }
        // Runs only while the controller awaits permission and the stored flag reads "true";
        // PinInputDialog.clickLogin sets that flag to "false".
        if (helper.awaitingPermission && "true".equals(ArrayMobileApp.getStoredString("is_start_from_web"))) {

            // VpnService.prepare returns an intent when the user must still consent, and null when
            // consent was already given.
            final Intent intent = VpnService.prepare(this);
            if (intent != null) {
                AppHelper host = app.vpn.VpnState.vpnServiceHelper.host;
                final Activity activity = ArrayMobileApp.getCurrentActivity();
                if (activity != null) {
                    // The consent screen starts from the current activity with request code 8888,
                    // so its result arrives in that activity's onActivityResult. With no current
                    // activity, nothing is started.
                    activity.startActivityForResult(intent, 8888);
                    return;
                }
            } else {
                // Permission already granted: report success directly
                onActivityResult(8888, -1, null);
            }

        }


    }

    @Override
    public final void onStop() {
        super.onStop();
        this.isStarted = false;

        // Clears the mark only while it still points here, the same as MainActivity.onPause.
        if (ArrayMobileApp.getCurrentActivity() == this) {
            ArrayMobileApp.setCurrentActivity(null);
        }
    }


}
