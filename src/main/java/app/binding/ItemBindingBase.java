/*
 * Holds the row views shared by subclasses (install button, icon, progress bar, size and date
 * texts), passed in by the subclass constructor, plus the RowViewModel that subclass bindings read
 * as itemState.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.vpn.ui.RowViewModel;

public abstract class ItemBindingBase extends ViewDataBinding {
    public final ImageView iconImage;
    public final TextView installButton;
    public final ProgressBar progressBar;
    public final TextView sizeText;
    public final TextView dateText;
    public RowViewModel itemState;

    public ItemBindingBase(View view, TextView installButton, ImageView iconImage, ProgressBar progressBar, TextView sizeText, TextView dateText) {
        // Declares one observable local field.
        super(null, view, 1);
        this.installButton = installButton;
        this.iconImage = iconImage;
        this.progressBar = progressBar;
        this.sizeText = sizeText;
        this.dateText = dateText;
    }
}
