/*
 * Adapts a list of StepItem models for LoginMultiSteps as a picker that gives each item a closed
 * row view and a drop-down view. Every call inflates a fresh binding, ignoring any recycled view,
 * and stores it on the item, so an item keeps only its latest row and drop-down bindings. The
 * drop-down marks the item at the activity's selectedIndex as selected.
 */
package app.vpn.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.databinding.DataBindingUtil;

import app.binding.StepDropdownItemBinding;
import app.binding.StepItemBinding;

import java.util.ArrayList;

import net.zenlevik.mobilenow.portal.LoginMultiSteps;
import net.zenlevik.mobilenow.R;

public final class StepDropdownAdapter extends ArrayAdapter {
    /**
     * The ArrayAdapter superclass is built without this list and holds an empty one of its own, so
     * getCount and getItem must read this list directly.
     */
    public final ArrayList items;
    public final LayoutInflater inflater;
    public final LoginMultiSteps steps;

    public StepDropdownAdapter(LoginMultiSteps loginMultiSteps, ArrayList arrayList) {
        super(loginMultiSteps, R.layout.item_step);
        this.steps = loginMultiSteps;
        this.items = arrayList;
        this.inflater = (LayoutInflater) loginMultiSteps.getSystemService("layout_inflater");
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final View getDropDownView(int position, View view, ViewGroup parent) {
        StepItem stepItem = (StepItem) this.items.get(position);
        StepDropdownItemBinding itemDividerBinding = DataBindingUtil.inflate(this.inflater, R.layout.item_step_dropdown, parent, false);
        stepItem.dropBinding = itemDividerBinding;
        // Registering the item lets its later selected notification update this drop-down row.
        itemDividerBinding.updateRegistration(0, stepItem);
        stepItem.dropBinding.state = stepItem;
        synchronized (stepItem.dropBinding) {
            stepItem.dropBinding.dirtyFlags |= 1;
        }
        stepItem.dropBinding.notifyPropertyChanged(76);
        stepItem.dropBinding.requestRebind();
        // selected is true only at the position equal to selectedIndex, so a change of selection
        // shows once the drop-down rows are drawn again.
        stepItem.selected = this.steps.selectedIndex == position;
        stepItem.notifyPropertyChanged(33);
        return stepItem.dropBinding.getRoot();
    }

    @Override
    public final Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        StepItem stepItem = (StepItem) this.items.get(position);
        StepItemBinding itemTextBinding = DataBindingUtil.inflate(this.inflater, R.layout.item_step, parent, false);
        stepItem.rowBinding = itemTextBinding;
        itemTextBinding.updateRegistration(0, stepItem);
        stepItem.rowBinding.state = stepItem;
        synchronized (stepItem.rowBinding) {
            stepItem.rowBinding.dirtyFlags |= 1;
        }
        stepItem.rowBinding.notifyPropertyChanged(76);
        stepItem.rowBinding.requestRebind();
        return stepItem.rowBinding.getRoot();
    }
}
