package app.vpn.ui;

import net.zenlevik.mobilenow.portal.MainActivity;

import androidx.databinding.BaseObservable;

/**
 * ViewModel for the main screen.
 * Holds the data model; the setters report changes through notifyPropertyChanged().
 */
public final class MainViewModel extends BaseObservable {

    public final MainActivity activity_;

    /**
     * Text starts empty and both flags cleared; the activity reference is kept for the model's
     * whole lifetime.
     */
    public MainViewModel(MainActivity activity) {
        activity_        = activity;
        data_text        = "";
        data_saveLogin   = false;
        ui_panelExpanded = false;
    }

    // ---- Data model save-login flag

    public boolean data_saveLogin;
    /**
     * Each setter notifies with its own property id, so bound views refresh only the changed
     * field.
     */
    public final void setChecked(boolean bv) {
        data_saveLogin = bv;
        notifyPropertyChanged(7);
    }

    // ---- Data model text object

    public String data_text;

    // ---- View model panel expanded flag

    public boolean ui_panelExpanded;
    public final void setExpanded(boolean bv) {
        ui_panelExpanded = bv;
        notifyPropertyChanged(12);
    }
}
