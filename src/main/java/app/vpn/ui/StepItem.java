package app.vpn.ui;

import androidx.databinding.BaseObservable;

import app.binding.ItemDividerBinding;
import app.binding.ItemTextBinding;

/**
 * Observable step entry that holds the bindings last created for it in the dropdown and the row.
 */
public final class StepItem extends BaseObservable {
    public ItemDividerBinding dropBinding;
    public ItemTextBinding rowBinding;
    public boolean selected;
    public String text;
}
