/*
 * Observable row of the step picker, keeping the last drop-down and row bindings
 * StepDropdownAdapter made for it.
 */
package app.vpn.ui;

import androidx.databinding.BaseObservable;

import app.binding.StepDropdownItemBinding;
import app.binding.StepItemBinding;

public final class StepItem extends BaseObservable {
    public StepDropdownItemBinding dropBinding;
    public StepItemBinding rowBinding;
    public boolean selected;
    public String text;
}
