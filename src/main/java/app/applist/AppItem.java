/*
 * Holds the state shared by every list entry: title, description, icon, parent folder and raw
 * data. It also gives defaults that subclasses override: an empty id, the stored title, and icon
 * binding and launch that do nothing.
 */
package app.applist;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import app.vpn.ui.RowViewModel;

/**
 * Base entry of the app list.
 */
public class AppItem {

    public AppFolder parent;

    public String rawData;
    public String[] parts;

    public String title = "";
    public String description = "";

    public Drawable icon;

    public RowViewModel listRow;

    /** Splits rawData on "////" the first time it is needed. */
    public final void ensureParts() {
        // Null or empty rawData yields an empty array; parts is computed once and then reused on
        // later calls.
        if (parts == null) {
            if (rawData == null || rawData.length() < 1) {
                parts = new String[0];
            } else {
                parts = rawData.split("////");
            }
        }
    }

    public String getAppId() {
        return "";
    }

    public String getTitle() {
        return title;
    }

    public void bindIcon(ImageView iconView) {
    }

    public void launch() {
    }
}
