package net.zenlevik.mobilenow.portal;

import android.view.View;
import android.widget.EditText;

/**
 * The app's focus listener. Kind 1 is LoginMultiSteps' username field:
 * when it loses focus the typed name is trimmed into the form state.
 */
public final class InputFocusListener implements View.OnFocusChangeListener {
    public final Object target;
    public final int kind;

    public InputFocusListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            return;
        }
        LoginMultiSteps steps = (LoginMultiSteps) target;
        steps.viewModel.username = ((EditText) v).getText().toString().trim();
        steps.viewModel.notifyPropertyChanged(73);
    }
}
