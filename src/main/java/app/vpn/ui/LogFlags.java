/*
 * Observable enabled flag, false at start, holding the LogActivity passed in.
 */
package app.vpn.ui;

import androidx.databinding.BaseObservable;

import net.zenlevik.mobilenow.portal.LogActivity;

public final class LogFlags extends BaseObservable {
    public final LogActivity activity;
    public boolean enabled = false;

    public LogFlags(LogActivity logActivity) {
        this.activity = logActivity;
    }
}
