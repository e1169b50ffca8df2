/*
 * Holds the dialog's title, message and button texts for the bound layout, all starting empty;
 * setTitle also notifies observers so a bound view refreshes.
 */
package app.vpn.ui;

public final class DialogViewModel extends androidx.databinding.BaseObservable {
    public final AppAlertDialogBuilder builder;
    public String message;
    public String negativeButtonText;
    public String positiveButtonText;
    public String title;

    public DialogViewModel(AppAlertDialogBuilder appAlertDialogBuilder) {
        this.builder = appAlertDialogBuilder;
        this.title = "";
        this.message = "";
        this.positiveButtonText = "";
        this.negativeButtonText = "";
    }

    public final void setTitle(String title) {
        this.title = title;
        this.notifyPropertyChanged(72);
    }
}
