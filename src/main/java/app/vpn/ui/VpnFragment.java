package app.vpn.ui;

import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.c;
import androidx.appcompat.app.u_2;
import androidx.databinding.d_2;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.q_2;

import java.util.ArrayList;

import app.binding.BaseSwitchBinding;
import binding.SwitchBindingImpl;
import app.broadcast.FilteredReceiver;
import app.broadcast.LocalBroadcaster;
import app.cache.IconCacheBrowser;
import log.LogConfig;
import net.zenlevik.mobilenow.R;
import net.zenlevik.mobilenow.browser.ToggleState;
import net.zenlevik.mobilenow.portal.MainActivity;
import sdk.VpnSdk;
import service.VpnServiceHelper;
import app.util.FileUtils;
import vpn.VpnState;

/**
 * VPN 状态 Fragment
 */
public class VpnFragment extends q_2 {

    /* Access-mode 文本 */
    public String pendingText;
    public String accessModeText;
    public TextView accessModeView;
    public final ToggleState stateFlags;
    public int pendingMode;

    /* UI binding ViewModel */
    public final ConnectionViewModel connectionViewModel = new ConnectionViewModel(this);

    public ServerListAdapter serverAdapter;
    public LayoutInflater inflater;
    public String placeholder;
    public final IconCacheBrowser switchListener;
    public OptionListAdapter accessModeListener;
    public u_2 vpnStatusReceiver;
    public TaggedValue statusListener;

    /*──────────────── 构造器 ────────────────*/
    public VpnFragment() {
        super();
        placeholder   = "";
        accessModeText= "";
        stateFlags    = new ToggleState();
        pendingMode   = 0;
        switchListener = new IconCacheBrowser(21, this);
    }

    /*──────────────── 核心方法 ────────────────*/

    public final void onVpnStatusChanged(int vpnState, int resourceId) {

        String resourceMessage = FileUtils.formatMessage("resource changeVPNStatusListener::", vpnState);
        if (LogConfig.debug) {
            Log.d("mylog", resourceMessage == null ? "" : resourceMessage);
        }

        /* 更新主界面 pager 状态 */
        MainActivity home = (MainActivity) g();
        String mainMessage = "main changeVPNStatusListener::" + vpnState;
        if (LogConfig.debug) {
            Log.d("mylog", mainMessage == null ? "" : mainMessage);
        }

        StatusFragment statusFrag = home.pagerAdapter;
        if (statusFrag != null) {
            String statusMessage = FileUtils.formatMessage("status changeVPNStatusListener=", vpnState);
            if (LogConfig.debug) {
                Log.d("mylog", statusMessage == null ? "" : statusMessage);
            }
            if (vpnState == 2) {
                VpnSdk.vpnSdkData.mLoginTime = System.currentTimeMillis();
                statusFrag.updateStatus(0);
                statusFrag.startTimer();
            } else if (vpnState == 4) {
                statusFrag.clearData();
            }
        }

        /* 更新 VPN 卡片 UI */
        connectionViewModel.subtitle = "";
        connectionViewModel.o(26);

        switch (vpnState) {

            case 1:
                connectionViewModel.binding.switchView.setEnabled(false);
                connectionViewModel.binding.iconView.setBackgroundResource(2131231105);
                connectionViewModel.binding.iconView.startAnimation(
                        AnimationUtils.loadAnimation(g(), 2130772014));
                connectionViewModel.setTitle(MainActivity.labelTitle);
                break;

            case 2:
                connectionViewModel.binding.switchView.setChecked(true);
                connectionViewModel.binding.switchView.setEnabled(true);
                connectionViewModel.binding.iconView.clearAnimation();
                connectionViewModel.binding.iconView.setBackgroundResource(2131230881);
                connectionViewModel.setTitle(MainActivity.labelSubtitle);
                break;

            case 3:
                connectionViewModel.binding.switchView.setEnabled(false);
                connectionViewModel.binding.iconView.setBackgroundResource(2131231105);
                connectionViewModel.binding.iconView.startAnimation(
                        AnimationUtils.loadAnimation(g(), 2130772014));
                connectionViewModel.setTitle(MainActivity.labelWarning);
                break;

            case 4:
                connectionViewModel.binding.switchView.setChecked(false);
                connectionViewModel.binding.switchView.setEnabled(true);
                connectionViewModel.binding.iconView.clearAnimation();
                connectionViewModel.binding.iconView.setBackgroundResource(2131230880);
                connectionViewModel.setTitle(MainActivity.labelHint);
                break;

            case 5:
                /* 附带错误信息 */
                connectionViewModel.binding.switchView.setChecked(false);
                connectionViewModel.binding.switchView.setEnabled(true);
                connectionViewModel.binding.iconView.clearAnimation();
                connectionViewModel.binding.iconView.setBackgroundResource(2131230880);
                connectionViewModel.setTitle(MainActivity.labelInfo);
                connectionViewModel.subtitle =
                        VpnState.getErrorMessage(resourceId)[1];
                connectionViewModel.o(26);
                break;

            case 7: {
                connectionViewModel.setTitle(MainActivity.labelAction);
                connectionViewModel.binding.iconView.setBackgroundResource(2131231105);
                connectionViewModel.binding.iconView.startAnimation(AnimationUtils.loadAnimation(g(), 2130772014));
            }
             break;
        }
    }

    public final void applyToggleState(boolean enable) {
        if (enable) {
            stateFlags.checked = true;
            stateFlags.expanded = true;
        } else {
            stateFlags.checked = false;
            stateFlags.expanded = false;
        }

        if (statusListener != null) {
            MainActivity act = (MainActivity) statusListener.value;
            MainViewModel ml = act.pagerListener;
            if (enable){
                ml.setExpanded(true);
                ml.setChecked(true);
            } else {
                ml.setExpanded(false);
                ml.setChecked(false);
            }
        }
    }

    /* 复位界面开关 & 状态 */
    public final void refreshConnectionState() {
        /* 默认未勾选*/
        ConnectionViewModel connectionVM=connectionViewModel;
        connectionVM.binding.switchView.setChecked(false);
        connectionVM.checked=false;
        connectionVM.o(77);

        /* 连接模式为 2 或 4 且已启用时，按服务状态恢复界面 */
        if ((VpnState.getConnectionMode() == 2 || VpnState.getConnectionMode() == 4)
                && c.b().d) {

            pendingMode = AppConfig.getInstance().retryCount;
            connectionVM.checked = true;
            connectionVM.o(77);
            connectionVM.binding.switchView.setEnabled(true);

            VpnServiceHelper serviceHelper = VpnSdk.vpnServiceHelper;
            int vpnState;
            switch (serviceHelper.tunnelState) {
                case 0: vpnState = 4; break;
                case 1: vpnState = 1; break;
                case 2: vpnState = 2; break;
                case 3: vpnState = 3; break;
                case 4: vpnState = 7; break;
                default:vpnState = 0; break;
            }
            onVpnStatusChanged(vpnState, 0);
        }
    }

    @Override
    public final View p(LayoutInflater inflater,
                        ViewGroup container,
                        Bundle savedInstanceState) {

        /* inflate binding */
        connectionViewModel.binding =
                (BaseSwitchBinding) d_2.a(2131492957, inflater, container);
        SwitchBindingImpl viewBinding = (SwitchBindingImpl) connectionViewModel.binding;
        viewBinding.x(connectionViewModel);
        viewBinding.viewModel = connectionViewModel;
        synchronized (viewBinding) {
            viewBinding.dirtyFlags |= 1L;
        }
        viewBinding.o(76);
        viewBinding.v();
        connectionViewModel.binding.switchView.setOnCheckedChangeListener(switchListener);

        /* 初始化基础数据 */
        this.inflater = g().getLayoutInflater();

        /* 注册 VPN 广播 */
        vpnStatusReceiver = new u_2(2, this);
        IntentFilter filter = new IntentFilter();

        filter.addAction("ACTION_VPN_STATUS");
        filter.addAction("ACTION_APPSTORE_DOWNLOAD_CHANGE");
        filter.addAction("ACTION_PACKAGE_INSTALL_CHANGED");

        final LocalBroadcaster lb = LocalBroadcaster.getInstance(E());
        u_2 receiver = vpnStatusReceiver;
        synchronized (lb.receivers) {
            /* 登记到 receivers 及按 action 的索引 */
            FilteredReceiver fr = new FilteredReceiver(filter, receiver);
            ArrayList<FilteredReceiver> list = lb.receivers.get(receiver);
            if (list == null) {
                list = new ArrayList<FilteredReceiver>(1);
                lb.receivers.put(receiver, list);
            }
            list.add(fr);
            int i = 0;
            for (int n = filter.countActions(); i < n; i++) {
                String action = filter.getAction(i);
                ArrayList<FilteredReceiver> actionList = lb.receiversByAction.get(action);
                if (actionList == null) {
                    actionList = new ArrayList<FilteredReceiver>(1);
                    lb.receiversByAction.put(action, actionList);
                }
                actionList.add(fr);
            }
        }

        /* 复位开关/状态 */
        refreshConnectionState();

        /* 初始化 Server 列表 & Adapter */
        ServerListAdapter adapter = new ServerListAdapter();
        final FragmentActivity activity = g();
        adapter.stateFlags = stateFlags;
        ArrayList<Object> listenerList = new ArrayList<Object>();
        ArrayList<RowViewModel> items = new ArrayList<RowViewModel>();
        adapter.items = items;
        adapter.listeners = listenerList;
        adapter.activity = activity;
        adapter.inflater = LayoutInflater.from(activity);
        ServerListAdapter.connectingLabel =
                activity.getString(2131886190);
        ServerListAdapter.reconnectLabel =
                activity.getString(2131886748);
        ServerListAdapter.lockedLabel =
                activity.getString(2131886386);

        adapter.rebuildItems();
        serverAdapter = adapter;

        /* 按列表是否为空更新标记 */
        if (items.size() == 0) {
            connectionViewModel.loading = false;
            connectionViewModel.o(37);
        } else {
            connectionViewModel.loading = true;
            connectionViewModel.o(37);
            TaggedValue lastTag = statusListener;
            if (lastTag != null && !serverAdapter.listeners.contains(lastTag)) {
                serverAdapter.listeners.add(lastTag);
            }
            TaggedValue tag = new TaggedValue(1, this);
            ServerListAdapter adp = serverAdapter;
            ArrayList<Object> lst = adp.listeners;
            if (!lst.contains(tag)) {
                lst.add(tag);
            }
            connectionViewModel.binding.secondList.setAdapter(serverAdapter);
        }

        /* 根视图 */
        accessModeListener = new OptionListAdapter(this);
        ListView accessmodelistView = connectionViewModel.binding.e.findViewById(R.id.access_list);
        accessModeView = connectionViewModel.binding.e.findViewById(R.id.access_mode);
        String accessMode[] = VpnSdk.vpnSdkData.accessConfig.modeTexts;
        if (accessMode.length > 0) {
            // 判断options列表是否拥有参数
            if (accessMode.length > 0) {
                accessModeText = accessMode[0];

                Log.d("Array_resource","mAccessModeText:"+accessModeText);
                accessModeView.setText(accessModeText);
            }
        }
        return connectionViewModel.binding.e;
    }

    @Override
    public final void q() {
        final LocalBroadcaster lb = LocalBroadcaster.getInstance(g());
        u_2 receiver = vpnStatusReceiver;
        synchronized (lb.receivers) {
            /* 先删登记表，后删索引 */
            ArrayList<FilteredReceiver> list = lb.receivers.remove(receiver);
            if (list != null) {
                for (int i = list.size() - 1; i >= 0; i--) {
                    FilteredReceiver fr = list.get(i);
                    fr.dead = true;
                    int i2 = 0;
                    for (int n = fr.filter.countActions(); i2 < n; i2++) {
                        String action = fr.filter.getAction(i2);
                        ArrayList<FilteredReceiver> actionList = lb.receiversByAction.get(action);
                        if (actionList != null) {
                            for (int j = actionList.size() - 1; j >= 0; j--) {
                                FilteredReceiver fr2 = actionList.get(j);
                                if (fr2.receiver == receiver) {
                                    fr2.dead = true;
                                    actionList.remove(j);
                                }
                            }
                            if (actionList.size() <= 0) {
                                lb.receiversByAction.remove(action);
                            }
                        }
                    }
                }
            }
        }
        D = true;
    }
}
