/*
 * Holds the texts the about screen binds to (version name, build time and server URL), each
 * starting as an empty string, along with the owning activity.
 */
package app.vpn.ui;

import androidx.databinding.BaseObservable;

import net.zenlevik.mobilenow.portal.AboutActivity;

public final class AboutViewModel extends BaseObservable {
    public final AboutActivity activity;
    public String buildTime;
    public String versionName;
    public String serverUrl;

    public AboutViewModel(AboutActivity activity) {
        this.activity = activity;
        this.versionName = "";
        this.buildTime = "";
        this.serverUrl = "";
    }
}
