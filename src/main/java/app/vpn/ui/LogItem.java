/*
 * Observable row for one log-level choice: label text, checked mark and a level value that starts
 * at 4.
 */
package app.vpn.ui;

import androidx.databinding.BaseObservable;

import net.zenlevik.mobilenow.portal.LogActivity;

public final class LogItem extends BaseObservable {
    public final LogActivity activity;
    public String text = "";
    public boolean checked = false;
    public int value = 4;

    public LogItem(LogActivity logActivity) {
        this.activity = logActivity;
    }
}
