package app.vpn.ui;

import net.zenlevik.mobilenow.portal.MainActivity;

import androidx.databinding.BaseObservable;

/**
 * ViewModel for the main screen.
 * Holds the data model; the setters report changes through notifyPropertyChanged().
 */
public final class MainViewModel extends BaseObservable {

    public final MainActivity activity;

    /**
     * Text starts empty and both flags cleared; the activity reference is kept for the model's
     * whole lifetime.
     */
    public MainViewModel(MainActivity activity) {
        this.activity   = activity;
        text        = "";
        checked   = false;
        expanded = false;
    }

    // ---- Data model save-login flag

    public boolean checked;
    /**
     * Each setter notifies with its own property id, so bound views refresh only the changed
     * field.
     */
    public final void setChecked(boolean value) {
        checked = value;
        notifyPropertyChanged(7);
    }

    // ---- Data model text object

    public String text;

    // ---- View model panel expanded flag

    public boolean expanded;
    public final void setExpanded(boolean value) {
        expanded = value;
        notifyPropertyChanged(12);
    }
}
