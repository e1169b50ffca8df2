/*
 * Shows the live VPN status page (connection state, server, tunnel IP, mode, MTU, uptime and
 * traffic counters), all written into a StatusViewModel that the inflated layout is bound to.
 * onCreateView binds the layout and registers a ConnectivityListener with the SDK's listener list;
 * onDestroyView removes it again and cancels the uptime timer. updateStatus refreshes every field
 * from the SDK and the VPN service and ends with updateStats, which recomputes only uptime and
 * byte counts. clearData resets the page to disconnected and stops the timer. onResume hides the
 * IP and mode rows while they are empty, and updateStatus reveals them once they have values.
 */
package app.vpn.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import java.util.Locale;
import java.util.Timer;

import app.binding.StatusPageBindingBase;
import app.binding.StatusPageBinding;
import app.core.AppUtils;
import format.AgreementDialog;
import app.vpn.ipc.IVpnService;
import kotlin.jvm.internal.Intrinsics;
import app.net.VpnController;
import vpn.sdk.VpnState;
import net.zenlevik.mobilenow.R;
import net.zenlevik.mobilenow.browser.ArrayMobileApp;
import net.zenlevik.mobilenow.browser.DelayedAction;
import net.zenlevik.mobilenow.browser.ConnectivityListener;
import net.zenlevik.mobilenow.portal.MainActivity;
import net.zenlevik.vpn.NativeLib;

public class StatusFragment extends Fragment {

    public final StatusViewModel viewModel;
    /**
     * Set through setUserVisibleHint; onResume refreshes the counters only while it is true.
     */
    public boolean userVisible;
    /**
     * Fallback status text for connection states outside 0 to 4. It is filled from a string
     * resource in onCreateView, so it stays empty until a view has been created.
     */
    public static String defaultStatus = "";
    public ConnectivityListener statusReceiver;
    public Timer uptimeTimer;  // 运行时间定时器
    public boolean started = false;
    public StatusPageBindingBase binding;
    /**
     * Rows found in the activity's view hierarchy on each resume. They are null until the first
     * onResume, and updateStatus leaves visibility alone while they are null.
     */
    public LinearLayout ipLayout = null, modeLayout = null;

    public StatusFragment() {
        StatusViewModel viewModel = new StatusViewModel();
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
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        userVisible = isVisibleToUser;
    }

    public final void updateStatus(int adaptorId) {
        String str;

        str = "changeVPNStatusListener bindData" + adaptorId;
        if (AppUtils.loggingEnabled) Log.d("mylog", str != null ? str : "");

        str = defaultStatus;
        // States 0 to 4 pick the matching text from MainActivity; any other state keeps
        // defaultStatus.
        switch (VpnState.getConnectionState()) {
            case 0:
                str = MainActivity.statusDisconnected;
                break;
            case 1:
                str = MainActivity.statusConnecting;
                break;
            case 2:
                str = MainActivity.statusConnected;
                break;
            case 3:
                str = MainActivity.statusDisconnecting;
                break;
            case 4:
                str = MainActivity.statusReconnecting;
                break;
        }
        StatusViewModel statusModel = this.viewModel;
        statusModel.statusText = str;
        statusModel.notifyPropertyChanged(68);
        statusModel.serverAddress = VpnState.getServerUrl();
        statusModel.notifyPropertyChanged(61);
        statusModel.mtu = String.valueOf(1400);   // 固定MTU值为1400
        statusModel.notifyPropertyChanged(43);
        int vpnType = AppConfig.getInstance().vpnType;
        str = "type====" + vpnType;
        if (AppUtils.loggingEnabled) Log.d("mylog", str != null ? str : "");

        // The service is asked for the address and mode only for VPN types 2 and 4; any other type
        // clears both fields.
        if (vpnType == 2 || vpnType == 4) {
            VpnController controller = app.vpn.VpnState.vpnServiceHelper;
            // The helper is a late-initialized property: if it was never set, this throws instead
            // of continuing with null.
            if (controller == null) {
                Intrinsics.throwUninitializedPropertyAccessException("vpnServiceHelper");
                throw null;
            }
            String status;
            try {
                IVpnService vpnService = controller.vpnService;
                // With no bound service the address becomes null, and a failed remote call makes
                // it empty.
                status = vpnService != null ? vpnService.getStatus() : null;
            } catch (RemoteException e) {
                e.printStackTrace();
                status = "";
            }
            statusModel.setIpAddress(status);
            controller = app.vpn.VpnState.vpnServiceHelper;
            if (controller == null) {
                Intrinsics.throwUninitializedPropertyAccessException("vpnServiceHelper");
                throw null;
            }
            Context context = controller.app;
            String modeText = "";
            IVpnService service = controller.vpnService;
            // Mode text stays empty unless a service is bound and tunnelState is nonzero.
            // isRunning then picks the tunnel or the app-proxy label, and a failed call leaves the
            // text empty.
            if (service != null && controller.tunnelState != 0) {
                try {
                    String string;
                    if (service.isRunning()) {
                        string = context.getString(R.string.mode_vpn_tunnel);
                    } else {
                        string = context.getString(R.string.mode_app_proxy);
                    }
                    if (string != null) {
                        modeText = string;
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            statusModel.modeText = modeText;
            statusModel.notifyPropertyChanged(42);
        } else {
            statusModel.setIpAddress("");
            statusModel.modeText = "";
            statusModel.notifyPropertyChanged(42);
        }
        // The rows onResume hid while empty (ipLayout, modeLayout) show again once the tunnel gives them a value.
        if (ipLayout != null && !AppUtils.dropLastSegment(statusModel.ipAddress).equals("")) {
            ipLayout.setVisibility(View.VISIBLE);
            ipLayout.findViewById(R.id.linear_ip_address_sep).setVisibility(View.VISIBLE);
        }
        if (modeLayout != null && !statusModel.modeText.equals("")) {
            modeLayout.setVisibility(View.VISIBLE);
            modeLayout.findViewById(R.id.linear_mode_sep).setVisibility(View.VISIBLE);
        }
        updateStats();
    }

    public final void updateStats() {
        // Uptime is measured from the SDK's login time. For example, 3,725,000 ms gives 1 hour,
        // leaves 125,000 ms for 2 minutes and 5,000 ms for 5 seconds, shown as 1:02:05. Hours are
        // neither padded nor wrapped.
        long loginTime = app.vpn.VpnState.vpnSdkData.mLoginTime;
        long elapsed = System.currentTimeMillis() - loginTime;
        long hours = elapsed / 3600000;
        long minutes = (elapsed % 3600000) / 60000;
        long seconds = (elapsed % 60000) / 1000;
        String connectTime = String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        StatusViewModel statusModel = viewModel;
        statusModel.connectTime = connectTime;
        statusModel.notifyPropertyChanged(71);

        ArrayMobileApp app = VpnState.applicationContext;
        // The native counters hold bytes sent at index 0 and bytes received at index 1;
        // formatFileSize turns each into a readable size using the app context.
        long[] stats = NativeLib.getStats();
        Intrinsics.checkNotNullExpressionValue(stats, "getStats(...)");
        statusModel.bytesReceived = Formatter.formatFileSize(app, stats[1]);
        statusModel.notifyPropertyChanged(17);
        statusModel.bytesSent = Formatter.formatFileSize(app, stats[0]);
        statusModel.notifyPropertyChanged(16);
    }

    public final void clearData() {
        if (AppUtils.loggingEnabled) Log.d("mylog", "changeVPNStatusListener clearData");
        String str = MainActivity.statusDisconnected;
        StatusViewModel statusModel = viewModel;
        statusModel.statusText = str;
        statusModel.notifyPropertyChanged(68);
        statusModel.serverAddress = "";
        statusModel.notifyPropertyChanged(61);
        statusModel.mtu = String.valueOf(1400);   // 固定MTU值为1400
        statusModel.notifyPropertyChanged(43);
        statusModel.setIpAddress("");
        statusModel.modeText = "";
        statusModel.notifyPropertyChanged(42);
        // Connect time shows the disconnected label rather than a zero duration.
        statusModel.connectTime = MainActivity.statusDisconnected;
        statusModel.notifyPropertyChanged(71);
        statusModel.bytesReceived = "";
        statusModel.notifyPropertyChanged(17);
        statusModel.bytesSent = "";
        statusModel.notifyPropertyChanged(16);
        // This second write leaves the MTU empty after clearing, replacing the fixed value set
        // above.
        statusModel.mtu = "";
        statusModel.notifyPropertyChanged(43);
        if (AppUtils.loggingEnabled) Log.d("mylog", "stopTimer1");
        // Dropping the timer here lets startTimer create a new one later, since it refuses to
        // start while one exists.
        if (uptimeTimer != null) {
            if (AppUtils.loggingEnabled) Log.d("mylog", "stopTimer2");
            uptimeTimer.cancel();
            uptimeTimer = null;
        }
    }

    public final void startTimer() {
        // A running timer is kept, so repeated calls never stack timers.
        if (uptimeTimer != null) {
            if (AppUtils.loggingEnabled) Log.d("mylog", "startTimer1");
            return;
        }
        if (AppUtils.loggingEnabled) Log.d("mylog", "startTimer2");
        uptimeTimer = new Timer();
        // The first run comes after one second, then one every second at a fixed rate on the
        // timer's own thread.
        uptimeTimer.scheduleAtFixedRate(new DelayedAction(2, this), 1000L, 1000L);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The rows are looked up through the activity, so they must be part of its layout by the
        // time the fragment resumes.
        ipLayout = getActivity().findViewById(R.id.linear_ip_address);
        modeLayout = getActivity().findViewById(R.id.linear_mode);
        View ipAddrSep = getActivity().findViewById(R.id.linear_ip_address_sep);
        View modeSep = getActivity().findViewById(R.id.linear_mode_sep);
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

        // Counters are refreshed only while the fragment is the one shown to the user.
        if (userVisible) {
            updateStats();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Resolved here because reading the resource needs the attached activity.
        defaultStatus = getActivity().getString(R.string.status_default);
        StatusPageBindingBase binding = DataBindingUtil.inflate(inflater, R.layout.fragment_status, container, false);
        this.binding = binding;
        StatusPageBinding bindingImpl = (StatusPageBinding) binding;
        // Same binding steps as the dialog builder: the model is observed, everything is marked
        // dirty and a rebind is requested, so values set before inflation show at once.
        bindingImpl.updateRegistration(0, viewModel);
        bindingImpl.viewModel = viewModel;
        synchronized (bindingImpl) {
            bindingImpl.dirtyFlags |= 1L;
        }
        bindingImpl.notifyPropertyChanged(76);
        bindingImpl.requestRebind();
        String str;

        str = "onCreateView viewModel.getIpAddress()==".concat(AppUtils.dropLastSegment(viewModel.ipAddress));
        if (AppUtils.loggingEnabled) Log.d("mylog", str != null ? str : "");

        // The listener stays registered until onDestroyView, which must run for it to be removed.
        statusReceiver = new ConnectivityListener(this, getActivity(), 2);
        VpnState.listeners.register(statusReceiver);

        return this.binding.getRoot();
    }

    @Override
    public final void onDestroyView() {
        // Unregistering and cancelling here pairs with onCreateView, so a destroyed view gets no
        // further status callbacks or timer ticks.
        ConnectivityListener receiver = statusReceiver;
        if (receiver != null) {
            VpnState.listeners.unregister(receiver);
        }
        if (uptimeTimer != null) {
            uptimeTimer.cancel();
            uptimeTimer = null;
        }
        super.onDestroyView();
    }

    @Override
    public final void onPause() {
        super.onPause();
        started = false;
    }
}
