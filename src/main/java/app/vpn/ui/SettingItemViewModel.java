package app.vpn.ui;

import androidx.databinding.BaseObservable;

public final class SettingItemViewModel extends BaseObservable {

    public String title;

    public boolean checked;

    public int count;

    public final ConnectFragment owner;               // 所属 Fragment

    public SettingItemViewModel(ConnectFragment owner) {
        super();
        this.owner = owner;

        this.title   = "";
        this.checked = false;
        this.count   = 0;
    }
}
