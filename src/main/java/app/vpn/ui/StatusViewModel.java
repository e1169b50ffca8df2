/*
 * Observable holder of the VPN status strings for data binding. Only the IP address has a setter;
 * it logs the value when logging is on and notifies binding property 32.
 */
package app.vpn.ui;

import android.util.Log;

import androidx.databinding.BaseObservable;

import app.core.AppUtils;

public final class StatusViewModel extends BaseObservable {
    public String bytesReceived;
    public String bytesSent;
    public String connectTime;
    public String ipAddress;
    public String modeText;
    public String mtu;
    public String serverAddress;
    public String statusText;

    public final void setIpAddress(String ipAddress) {
        String message = "setIpAddress ipAddress==" + ipAddress;
        if (AppUtils.loggingEnabled) Log.d("mylog", message != null ? message : "");
        this.ipAddress = ipAddress;
        this.notifyPropertyChanged(32);
    }
}
