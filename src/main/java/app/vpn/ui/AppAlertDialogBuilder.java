package app.vpn.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;

import app.background.IpAddress;
import app.binding.AccountDialogBinding;
import net.zenlevik.mobilenow.browser.DismissClickListener;

public final class AppAlertDialogBuilder extends IpAddress {

    public final Activity activity;
    public final DialogViewModel viewModel;
    public DialogInterface.OnClickListener negativeListener;
    public androidx.appcompat.app.f alertDialog;
    public DialogInterface.OnClickListener positiveListener;
    public AccountDialogBinding binding;

    @Override
    public final IpAddress setMessage(int msgId) {
        String message = activity.getString(msgId);
        DialogViewModel viewModel = this.viewModel;
        viewModel.message = message;
        viewModel.notifyPropertyChanged(41);
        return this;
    }

    public AppAlertDialogBuilder(Activity activity) {
        super(activity, 2131951939);
        viewModel = new DialogViewModel(this);
        this.activity = activity;
    }

    @Override
    public final IpAddress setNegativeButton(int buttonId, DialogInterface.OnClickListener listener) {
        negativeListener = listener;
        if (listener == null) {
            negativeListener = new DismissClickListener(1);
        }
        String negativeButtonText = activity.getString(buttonId);
        DialogViewModel viewModel = this.viewModel;
        viewModel.negativeButtonText = negativeButtonText;
        viewModel.notifyPropertyChanged(56);
        return this;
    }

    @Override
    public final androidx.appcompat.app.f create() {
        AccountDialogBinding binding = (AccountDialogBinding) androidx.databinding.d_2.a(2131492909, activity.getLayoutInflater(), null);
        this.binding = binding;
        DialogViewModel viewModel = this.viewModel;
        binding.x(viewModel);
        binding.viewModel = viewModel;
        synchronized (binding) {
            binding.dirtyFlags |= 1L;
        }
        binding.notifyPropertyChanged(76);
        binding.v();
        View rootLayout = this.binding.e;
        ((androidx.appcompat.app.c) params).j = rootLayout;
        this.alertDialog = super.create();
        Window window = this.alertDialog.getWindow();
        window.setLayout(-2, -2);
        window.setBackgroundDrawableResource(2131230844);
        return this.alertDialog;
    }

    public final IpAddress setMessage(CharSequence charSequence) {
        String messageStr = charSequence.toString();
        DialogViewModel viewModel = this.viewModel;
        viewModel.message = messageStr;
        viewModel.notifyPropertyChanged(41);
        return this;
    }

    public final IpAddress setPositiveButton(int buttonId, DialogInterface.OnClickListener listener) {
        positiveListener = listener;
        if (listener == null) {
            positiveListener = new DismissClickListener(2);
        }
        String positiveButtonText = activity.getString(buttonId);
        DialogViewModel viewModel = this.viewModel;
        viewModel.positiveButtonText = positiveButtonText;
        viewModel.notifyPropertyChanged(44);
        return this;
    }

    public final IpAddress setTitle(int titleId) {
        String title = activity.getString(titleId);
        viewModel.setTitle(title);
        return this;
    }
}
