/*
 * Builds alert dialogs whose content comes from a data-bound custom layout instead of the stock
 * AlertDialog views. The setters resolve string resources through the activity and write them into
 * one DialogViewModel, which notifies its observers. create() then inflates the layout, binds it
 * to that model, installs it as the dialog's view and sizes the window. Setters may run before
 * create(), because the model holds the values until the layout binds.
 */
package app.vpn.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;

import app.binding.AlertDialogBinding;
import net.zenlevik.mobilenow.browser.DialogCancelListener;
import net.zenlevik.mobilenow.R;

public final class AppAlertDialogBuilder extends AlertDialog.Builder {

    public final Activity activity;
    public final DialogViewModel viewModel;
    /**
     * Button callbacks are kept on this builder instead of being passed to the base class, so the
     * base dialog gets no stock buttons. A null callback is replaced by a DialogCancelListener.
     */
    public DialogInterface.OnClickListener negativeListener;
    public AlertDialog alertDialog;
    public DialogInterface.OnClickListener positiveListener;
    public AlertDialogBinding binding;

    @Override
    public final AlertDialog.Builder setMessage(int msgId) {
        String message = activity.getString(msgId);
        DialogViewModel viewModel = this.viewModel;
        viewModel.message = message;
        viewModel.notifyPropertyChanged(41);
        return this;
    }

    /**
     * The dialog theme is fixed here, and the view model exists before any setter can be called.
     */
    public AppAlertDialogBuilder(Activity activity) {
        super(activity, R.style.TransparentDialogTheme);
        viewModel = new DialogViewModel(this);
        this.activity = activity;
    }

    @Override
    public final AlertDialog.Builder setNegativeButton(int buttonId, DialogInterface.OnClickListener listener) {
        negativeListener = listener;
        if (listener == null) {
            negativeListener = new DialogCancelListener(1);
        }
        String negativeButtonText = activity.getString(buttonId);
        DialogViewModel viewModel = this.viewModel;
        viewModel.negativeButtonText = negativeButtonText;
        viewModel.notifyPropertyChanged(56);
        return this;
    }

    @Override
    public final AlertDialog create() {
        // Inflated without a parent, so the layout is attached only through setView below.
        AlertDialogBinding binding = DataBindingUtil.inflate(activity.getLayoutInflater(), R.layout.dialog_alert, null, false);
        this.binding = binding;
        DialogViewModel viewModel = this.viewModel;
        binding.updateRegistration(0, viewModel);
        binding.viewModel = viewModel;
        // Marking the binding dirty under its own lock and then requesting a rebind makes the
        // first frame show the texts already stored in the model.
        synchronized (binding) {
            binding.dirtyFlags |= 1L;
        }
        binding.notifyPropertyChanged(76);
        binding.requestRebind();
        View rootLayout = this.binding.getRoot();
        // The custom view must be set before super.create(), which builds the dialog from the
        // builder's state.
        setView(rootLayout);
        this.alertDialog = super.create();
        // The window exists only after create(). It is made to wrap its content and gets the app's
        // dialog background.
        Window window = this.alertDialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawableResource(R.drawable.dialog_background);
        return this.alertDialog;
    }

    public final AlertDialog.Builder setMessage(CharSequence charSequence) {
        String messageStr = charSequence.toString();
        DialogViewModel viewModel = this.viewModel;
        viewModel.message = messageStr;
        viewModel.notifyPropertyChanged(41);
        return this;
    }

    public final AlertDialog.Builder setPositiveButton(int buttonId, DialogInterface.OnClickListener listener) {
        positiveListener = listener;
        if (listener == null) {
            positiveListener = new DialogCancelListener(2);
        }
        String positiveButtonText = activity.getString(buttonId);
        DialogViewModel viewModel = this.viewModel;
        viewModel.positiveButtonText = positiveButtonText;
        viewModel.notifyPropertyChanged(44);
        return this;
    }

    public final AlertDialog.Builder setTitle(int titleId) {
        String title = activity.getString(titleId);
        viewModel.setTitle(title);
        return this;
    }
}
