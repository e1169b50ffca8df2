package app.vpn.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import java.util.Locale;
import java.util.Timer;

import app.binding.BaseViewBinding;
import binding.BaseViewBindingImpl;
import app.core.AppUtils;
import format.FormatUtils;
import app.vpn.ipc.IVpnService;
import app.reflect.Logger2;
import app.net.VpnController;
import session.VpnSession;
import app.util.FileUtils;
import vpn.VpnState;
import net.zenlevik.mobilenow.R;
import net.zenlevik.mobilenow.browser.ArrayMobileApp;
import net.zenlevik.mobilenow.browser.DelayedAction;
import net.zenlevik.mobilenow.browser.StatusReceiver;
import net.zenlevik.mobilenow.portal.MainActivity;
import net.zenlevik.vpn.NativeLib;

public class StatusFragment extends Fragment {

    public final ConnectionViewModel2 viewModel;
    public boolean userVisible;
    public static String defaultStatus = "";
    public StatusReceiver statusReceiver;
    public Timer uptimeTimer;  // 运行时间定时器
    public boolean started = false;
    public BaseViewBinding binding;
    public LinearLayout ipLayout = null, modeLayout = null;

    public StatusFragment() {
        ConnectionViewModel2 viewModel = new ConnectionViewModel2();
        viewModel.statusText = "";
        viewModel.serverAddress = "";
        viewModel.ipAddress = "";
        viewModel.connectTime = "";
        viewModel.mtu = "";
        viewModel.modeText = "";
        viewModel.bytesReceived = "";
        viewModel.bytesSent = "";
        this.viewModel = viewModel;
    }

    @Override
    public final void J(boolean isVisibleToUser) {
        userVisible = isVisibleToUser;
    }

    public final void updateStatus(int adaptorId) {
        String str;

        str = FileUtils.joinWithInt("changeVPNStatusListener bindData",adaptorId);
        if (AppUtils.loggingEnabled) Log.d("mylog", str != null ? str : "");

        str = defaultStatus;
        switch (VpnState.getConnectionMode()) {
            case 0:
                str = MainActivity.disconnectedText;
                break;
            case 1:
                str = MainActivity.connectingText;
                break;
            case 2:
                str = MainActivity.connectedText;
                break;
            case 3:
                str = MainActivity.disconnectingText;
                break;
            case 4:
                str = MainActivity.reconnectedText;
                break;
        }
        ConnectionViewModel2 connectionViewModel2 = this.viewModel;
        connectionViewModel2.statusText = str;
        connectionViewModel2.notifyPropertyChanged(68);
        connectionViewModel2.serverAddress = VpnState.getServerUrl();
        connectionViewModel2.notifyPropertyChanged(61);
        connectionViewModel2.mtu = String.valueOf(1400);   // 固定MTU值为1400
        connectionViewModel2.notifyPropertyChanged(43);
        int retryCount = AppConfig.getInstance().retryCount;
        str = FileUtils.joinWithInt("type====",retryCount);
        if (AppUtils.loggingEnabled) Log.d("mylog", str != null ? str : "");

        if (retryCount == 2 || retryCount == 4) {
            VpnController controller = VpnSession.serviceHelper;
            if (controller == null) {
                Logger2.fail("vpnServiceHelper");
                throw null;
            }
            String status;
            try {
                IVpnService vpnService = controller.vpnService;
                status = vpnService != null ? vpnService.getStatus() : null;
            } catch (RemoteException e) {
                e.printStackTrace();
                status = "";
            }
            connectionViewModel2.setIpAddress(status);
            controller = VpnSession.serviceHelper;
            if (controller == null) {
                Logger2.fail("vpnServiceHelper");
                throw null;
            }
            Context context = controller.context;
            String modeText = "";
            IVpnService serviceHelper = controller.vpnService;
            if (serviceHelper != null && controller.tunnelState != 0) {
                try {
                    String string;
                    if (serviceHelper.isRunning()) {
                        string = context.getString(2131886357);
                    } else {
                        string = context.getString(2131886707);
                    }
                    if (string != null) {
                        modeText = string;
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            connectionViewModel2.modeText = modeText;
            connectionViewModel2.notifyPropertyChanged(42);
        } else {
            connectionViewModel2.setIpAddress("");
            connectionViewModel2.modeText = "";
            connectionViewModel2.notifyPropertyChanged(42);
        }
        updateStats();
    }

    public final void updateStats() {
        long loginTime = VpnSession.sdkData.loginTime;
        long currentTimeMillis = System.currentTimeMillis() - loginTime;
        long timeElapsed = currentTimeMillis / 3600000;
        long minutes = (currentTimeMillis % 3600000) / 60000;
        long seconds = (currentTimeMillis % 60000) / 1000;
        String connectTime = String.format(Locale.US, "%d:%02d:%02d", timeElapsed, minutes, seconds);
        ConnectionViewModel2 connectionViewModel2 = viewModel;
        connectionViewModel2.connectTime = connectTime;
        connectionViewModel2.notifyPropertyChanged(71);

        ArrayMobileApp app = VpnState.app;
        long[] stats = NativeLib.getStats();
        Logger2.debug("getStats(...)", stats);
        connectionViewModel2.bytesReceived = FormatUtils.formatBytes(stats[1]);
        connectionViewModel2.notifyPropertyChanged(17);
        connectionViewModel2.bytesSent = FormatUtils.formatBytes(stats[0]);
        connectionViewModel2.notifyPropertyChanged(16);
    }

    public final void clearData() {
        if (AppUtils.loggingEnabled) Log.d("mylog", "changeVPNStatusListener clearData");
        String str = MainActivity.disconnectedText;
        ConnectionViewModel2 connectionViewModel2 = viewModel;
        connectionViewModel2.statusText = str;
        connectionViewModel2.notifyPropertyChanged(68);
        connectionViewModel2.serverAddress = "";
        connectionViewModel2.notifyPropertyChanged(61);
        connectionViewModel2.mtu = String.valueOf(1400);   // 固定MTU值为1400
        connectionViewModel2.notifyPropertyChanged(43);
        connectionViewModel2.setIpAddress("");
        connectionViewModel2.modeText = "";
        connectionViewModel2.notifyPropertyChanged(42);
        connectionViewModel2.connectTime = MainActivity.disconnectedText;
        connectionViewModel2.notifyPropertyChanged(71);
        connectionViewModel2.bytesReceived = "";
        connectionViewModel2.notifyPropertyChanged(17);
        connectionViewModel2.bytesSent = "";
        connectionViewModel2.notifyPropertyChanged(16);
        connectionViewModel2.mtu = "";
        connectionViewModel2.notifyPropertyChanged(43);
        if (AppUtils.loggingEnabled) Log.d("mylog", "stopTimer1");
        if (uptimeTimer != null) {
            if (AppUtils.loggingEnabled) Log.d("mylog", "stopTimer2");
            uptimeTimer.cancel();
            uptimeTimer = null;
        }
    }

    public final void startTimer() {
        if (uptimeTimer != null) {
            if (AppUtils.loggingEnabled) Log.d("mylog", "startTimer1");
            return;
        }
        if (AppUtils.loggingEnabled) Log.d("mylog", "startTimer2");
        uptimeTimer = new Timer();
        uptimeTimer.scheduleAtFixedRate(new DelayedAction(2, this), 1000L, 1000L);
    }

    @Override
    public final void v() {
        D = true;
        ipLayout = g().findViewById(R.id.linear_ip_address);
        modeLayout = g().findViewById(R.id.linear_mode);
        View ipAddrSep = g().findViewById(R.id.linear_ip_address_sep);
        View modeSep = g().findViewById(R.id.linear_mode_sep);
        String str = "viewModel.getIpAddress()==".concat(AppUtils.dropLastSegment(viewModel.ipAddress));
        if (AppUtils.loggingEnabled) Log.d("mylog", str != null ? str : "");
        str = "viewModel.getMode()==".concat(viewModel.modeText);
        if (AppUtils.loggingEnabled) Log.d("mylog", str != null ? str : "");

        // Hide the IP address and mode rows when they have no value
        if (AppUtils.dropLastSegment(viewModel.ipAddress).equals("")) {
            if (ipLayout != null) {
                ipAddrSep.setVisibility(View.GONE);
                ipLayout.setVisibility(View.GONE);
            }
        }
        if (viewModel.modeText.equals("")) {
            if (modeLayout != null) {
                modeSep.setVisibility(View.GONE);
                modeLayout.setVisibility(View.GONE);
            }
        }
        if (!started) {
            started = true;
        }

        if (userVisible) {
            updateStats();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        defaultStatus = g().getString(2131886746);
        BaseViewBinding binding = (BaseViewBinding) androidx.databinding.d_2.a(2131492959, inflater, container);
        this.binding = binding;
        BaseViewBindingImpl bindingImpl = (BaseViewBindingImpl) binding;
        bindingImpl.x(viewModel);
        bindingImpl.viewModel = viewModel;
        synchronized (bindingImpl) {
            bindingImpl.dirtyFlags |= 1L;
        }
        bindingImpl.notifyPropertyChanged(76);
        bindingImpl.v();
        String str;

        str = "onCreateView viewModel.getIpAddress()==".concat(AppUtils.dropLastSegment(viewModel.ipAddress));
        if (AppUtils.loggingEnabled) Log.d("mylog", str != null ? str : "");

        statusReceiver = new StatusReceiver(this, g(), 2);
        VpnState.sdkEventListeners.register(statusReceiver);

        return this.binding.e;
    }

    @Override
    public final void q() {
        ArrayMobileApp app = VpnState.app;
        StatusReceiver receiver = statusReceiver;
        if (receiver != null) {
            VpnState.sdkEventListeners.unregister(receiver);
        }
        D = true;
    }

    @Override
    public final void u() {
        D = true;
        started = false;
    }
}
