/*
 * Shows the VPN connection card and the app list, and keeps them in step with VPN status.
 * onCreateView inflates the binding, hooks up the switch listener, registers a local broadcast
 * receiver, restores the card from the tunnel state, builds the app-list adapter and fills in the
 * access-mode text; onDestroyView unregisters the receiver. onVpnStatusChanged maps a numeric
 * status onto the switch, icon, titles and the main activity's status page. Code that touches
 * connectionViewModel.binding needs onCreateView to have run first, and the fragment must sit in a
 * MainActivity, because getActivity is cast to it.
 */
package app.vpn.ui;

import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import app.applist.AppListState;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

import app.binding.BaseSwitchBinding;
import app.binding.VpnPageBinding;
import app.cache.IconCacheBrowser;
import app.core.AppUtils;
import net.zenlevik.mobilenow.R;
import net.zenlevik.mobilenow.browser.ToggleState;
import net.zenlevik.mobilenow.portal.MainActivity;
import app.net.VpnController;
import vpn.sdk.VpnState;

/**
 * VPN 状态 Fragment
 */
public class VpnFragment extends Fragment {

    /* Access-mode 文本 */
    public String pendingAccessMode;
    public String accessModeText;
    public TextView accessModeView;
    /**
     * The app-list adapter holds this same object, so changes made by applyToggleState are visible
     * there without copying.
     */
    public final ToggleState stateFlags;
    /**
     * Set from AppConfig's vpnType when refreshConnectionState finds an active connection;
     * otherwise it stays 0.
     */
    public int pendingMode;

    /* UI binding ViewModel */
    public final ConnectionViewModel connectionViewModel = new ConnectionViewModel(this);

    public AppListAdapter appListAdapter;
    public LayoutInflater inflater;
    public String currentAccessMode;
    /**
     * Becomes the connection switch's checked-change listener in onCreateView.
     */
    public final IconCacheBrowser switchListener;
    public OptionListAdapter accessModeAdapter;
    public VpnStatusReceiver vpnStatusReceiver;
    /**
     * Its value is cast to MainActivity in applyToggleState, and onCreateView adds it to the
     * adapter's listeners when the list has rows.
     */
    public TaggedValue statusListener;

    /*──────────────── 构造器 ────────────────*/
    public VpnFragment() {
        super();
        currentAccessMode = "";
        accessModeText= "";
        stateFlags    = new ToggleState();
        pendingMode   = 0;
        switchListener = new IconCacheBrowser(21, this);
    }

    /*──────────────── 核心方法 ────────────────*/

    public final void onVpnStatusChanged(int vpnState, int errorCode) {

        String resourceMessage = "resource changeVPNStatusListener::" + vpnState;
        if (AppUtils.loggingEnabled) {
            Log.d("mylog", resourceMessage == null ? "" : resourceMessage);
        }

        /* 更新主界面 pager 状态 */
        MainActivity mainActivity = (MainActivity) getActivity();
        String mainMessage = "main changeVPNStatusListener::" + vpnState;
        if (AppUtils.loggingEnabled) {
            Log.d("mylog", mainMessage == null ? "" : mainMessage);
        }

        // The status page may not exist yet, in which case only the card below changes. Status 2
        // records the login time and starts the timer, and status 4 clears the page's data. The
        // login time goes to app.vpn.VpnState, which is a different class from the imported
        // vpn.sdk.VpnState.
        StatusFragment statusFrag = mainActivity.statusPage;
        if (statusFrag != null) {
            String statusMessage = "status changeVPNStatusListener=" + vpnState;
            if (AppUtils.loggingEnabled) {
                Log.d("mylog", statusMessage == null ? "" : statusMessage);
            }
            if (vpnState == 2) {
                app.vpn.VpnState.vpnSdkData.mLoginTime = System.currentTimeMillis();
                statusFrag.updateStatus(0);
                statusFrag.startTimer();
            } else if (vpnState == 4) {
                statusFrag.clearData();
            }
        }

        /* 更新 VPN 卡片 UI */
        connectionViewModel.subtitle = "";
        // The subtitle is cleared on every status, so only status 5 leaves an error line showing.
        connectionViewModel.notifyPropertyChanged(26);

        // Statuses 1 and 3 lock the switch and spin the busy icon. Statuses 2 and 4 unlock it, set
        // it on or off and stop the spin. Status 5 acts like 4 but with a failure title and
        // subtitle, and 7 spins without touching the switch. Any other value, such as 0, changes
        // nothing beyond the cleared subtitle.
        switch (vpnState) {

            case 1:
                connectionViewModel.binding.switchView.setEnabled(false);
                connectionViewModel.binding.iconView.setBackgroundResource(R.drawable.vpn_busy);
                connectionViewModel.binding.iconView.startAnimation(
                        AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_progress));
                connectionViewModel.setTitle(MainActivity.statusConnecting);
                break;

            case 2:
                connectionViewModel.binding.switchView.setChecked(true);
                connectionViewModel.binding.switchView.setEnabled(true);
                connectionViewModel.binding.iconView.clearAnimation();
                connectionViewModel.binding.iconView.setBackgroundResource(R.drawable.vpn_on);
                connectionViewModel.setTitle(MainActivity.statusConnected);
                break;

            case 3:
                connectionViewModel.binding.switchView.setEnabled(false);
                connectionViewModel.binding.iconView.setBackgroundResource(R.drawable.vpn_busy);
                connectionViewModel.binding.iconView.startAnimation(
                        AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_progress));
                connectionViewModel.setTitle(MainActivity.statusDisconnecting);
                break;

            case 4:
                connectionViewModel.binding.switchView.setChecked(false);
                connectionViewModel.binding.switchView.setEnabled(true);
                connectionViewModel.binding.iconView.clearAnimation();
                connectionViewModel.binding.iconView.setBackgroundResource(R.drawable.vpn_off);
                connectionViewModel.setTitle(MainActivity.statusDisconnected);
                break;

            case 5:
                /* 附带错误信息 */
                connectionViewModel.binding.switchView.setChecked(false);
                connectionViewModel.binding.switchView.setEnabled(true);
                connectionViewModel.binding.iconView.clearAnimation();
                connectionViewModel.binding.iconView.setBackgroundResource(R.drawable.vpn_off);
                connectionViewModel.setTitle(MainActivity.statusFailed);
                // The second entry of getErrorMessage(errorCode) becomes the subtitle, so that
                // array needs at least two entries.
                connectionViewModel.subtitle =
                        VpnState.getErrorMessage(errorCode)[1];
                connectionViewModel.notifyPropertyChanged(26);
                break;

            case 7: {
                // The switch's enabled and checked states are left as the previous status set
                // them.
                connectionViewModel.setTitle(MainActivity.statusReconnecting);
                connectionViewModel.binding.iconView.setBackgroundResource(R.drawable.vpn_busy);
                connectionViewModel.binding.iconView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_progress));
            }
             break;
        }
    }

    /**
     * Sets both the checked and expanded flags to enable. When statusListener is set, it mirrors
     * the same value onto the main activity's tabs model, expanded first and checked second.
     */
    public final void applyToggleState(boolean enable) {
        if (enable) {
            stateFlags.checked = true;
            stateFlags.expanded = true;
        } else {
            stateFlags.checked = false;
            stateFlags.expanded = false;
        }

        if (statusListener != null) {
            MainActivity mainActivity = (MainActivity) statusListener.value;
            MainViewModel mainModel = mainActivity.tabsModel;
            if (enable){
                mainModel.setExpanded(true);
                mainModel.setChecked(true);
            } else {
                mainModel.setExpanded(false);
                mainModel.setChecked(false);
            }
        }
    }

    /* 复位界面开关 & 状态 */
    public final void refreshConnectionState() {
        /* 默认未勾选*/
        ConnectionViewModel connectionVM=connectionViewModel;
        // The switch and the checked flag are first reset to off, so the card shows disconnected
        // unless the connection check below passes.
        connectionVM.binding.switchView.setChecked(false);
        connectionVM.checked=false;
        connectionVM.notifyPropertyChanged(77);

        /* 连接模式为 2 或 4 且已启用时，按服务状态恢复界面 */
        if ((VpnState.getConnectionState() == 2 || VpnState.getConnectionState() == 4)
                && AppListState.getInstance().vpnAllowed) {

            pendingMode = AppConfig.getInstance().vpnType;
            connectionVM.checked = true;
            connectionVM.notifyPropertyChanged(77);
            connectionVM.binding.switchView.setEnabled(true);

            VpnController serviceHelper = app.vpn.VpnState.vpnServiceHelper;
            int vpnState;
            // tunnelState is translated into a status for onVpnStatusChanged: 0 gives 4, 1 to 3
            // map to themselves, 4 gives 7, and anything else gives 0. For example, tunnelState 4
            // leads to the reconnecting path, which keeps the switch enabled as set just above.
            switch (serviceHelper.tunnelState) {
                case 0: vpnState = 4; break;
                case 1: vpnState = 1; break;
                case 2: vpnState = 2; break;
                case 3: vpnState = 3; break;
                case 4: vpnState = 7; break;
                default:vpnState = 0; break;
            }
            // errorCode 0 is passed because this mapping never yields status 5.
            onVpnStatusChanged(vpnState, 0);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater,
                        ViewGroup container,
                        Bundle savedInstanceState) {

        /* inflate binding */
        connectionViewModel.binding =
                DataBindingUtil.inflate(inflater, R.layout.fragment_vpn, container, false);
        VpnPageBinding viewBinding = (VpnPageBinding) connectionViewModel.binding;
        // Registering the model as observable 0 lets later notifyPropertyChanged calls reach this
        // binding. Setting the dirty bit under the binding's lock and calling requestRebind then
        // makes it redraw with the model's current values.
        viewBinding.updateRegistration(0, connectionViewModel);
        viewBinding.viewModel = connectionViewModel;
        synchronized (viewBinding) {
            viewBinding.dirtyFlags |= 1L;
        }
        viewBinding.notifyPropertyChanged(76);
        viewBinding.requestRebind();
        connectionViewModel.binding.switchView.setOnCheckedChangeListener(switchListener);

        /* 初始化基础数据 */
        this.inflater = getActivity().getLayoutInflater();

        /* 注册 VPN 广播 */
        vpnStatusReceiver = new VpnStatusReceiver(2, this);
        // One receiver handles VPN status, app download and package install broadcasts through
        // LocalBroadcastManager. onDestroyView unregisters whatever vpnStatusReceiver holds at
        // that time, so replacing it in between would leave this instance registered.
        IntentFilter filter = new IntentFilter();

        filter.addAction("ACTION_VPN_STATUS");
        filter.addAction("ACTION_APPSTORE_DOWNLOAD_CHANGE");
        filter.addAction("ACTION_PACKAGE_INSTALL_CHANGED");

        VpnStatusReceiver receiver = vpnStatusReceiver;
        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(receiver, filter);

        /* 复位开关/状态 */
        refreshConnectionState();

        /* 初始化 Server 列表 & Adapter */
        AppListAdapter adapter = new AppListAdapter();
        // The adapter gets empty item and listener lists, the activity and an inflater before
        // rebuildItems runs. The three labels are static, so they apply to every AppListAdapter.
        final FragmentActivity activity = getActivity();
        adapter.stateFlags = stateFlags;
        ArrayList<Object> listenerList = new ArrayList<Object>();
        ArrayList<RowViewModel> items = new ArrayList<RowViewModel>();
        adapter.items = items;
        adapter.listeners = listenerList;
        adapter.activity = activity;
        adapter.inflater = LayoutInflater.from(activity);
        AppListAdapter.cancelLabel =
                activity.getString(R.string.cancel);
        AppListAdapter.updateLabel =
                activity.getString(R.string.label_update);
        AppListAdapter.installLabel =
                activity.getString(R.string.label_install);

        adapter.rebuildItems();
        appListAdapter = adapter;

        /* 按列表是否为空更新标记 */
        if (items.size() == 0) {
            // items is the list handed to the adapter, read after rebuildItems. When it is empty,
            // loading is cleared and the RecyclerView is given no adapter.
            connectionViewModel.loading = false;
            connectionViewModel.notifyPropertyChanged(37);
        } else {
            connectionViewModel.loading = true;
            connectionViewModel.notifyPropertyChanged(37);
            // When there are rows, statusListener (if set) and a new TaggedValue tagged 1 are each
            // added to the adapter's listeners unless already present, and then the adapter is
            // attached.
            TaggedValue lastTag = statusListener;
            if (lastTag != null && !appListAdapter.listeners.contains(lastTag)) {
                appListAdapter.listeners.add(lastTag);
            }
            TaggedValue tag = new TaggedValue(1, this);
            AppListAdapter adp = appListAdapter;
            ArrayList<Object> lst = adp.listeners;
            if (!lst.contains(tag)) {
                lst.add(tag);
            }
            connectionViewModel.binding.appList.setAdapter(appListAdapter);
        }

        /* 根视图 */
        accessModeAdapter = new OptionListAdapter(this);
        accessModeView = connectionViewModel.binding.getRoot().findViewById(R.id.access_mode);
        // Only the first access-mode description is shown. With an empty array, accessModeText
        // stays "" and the view keeps its layout text.
        String accessMode[] = app.vpn.VpnState.vpnSdkData.accessModeData.accessModeDescs;
        if (accessMode.length > 0) {
            // 判断options列表是否拥有参数
            if (accessMode.length > 0) {
                accessModeText = accessMode[0];

                Log.d("Array_resource","mAccessModeText:"+accessModeText);
                accessModeView.setText(accessModeText);
            }
        }
        return connectionViewModel.binding.getRoot();
    }

    @Override
    public final void onDestroyView() {
        VpnStatusReceiver receiver = vpnStatusReceiver;
        // Unregisters through the activity, which is still attached during onDestroyView.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onDestroyView();
    }
}
