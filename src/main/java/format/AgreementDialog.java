package format;

import android.app.Dialog;

/**
 * Shared statics of the screens. {@link #dialog} is the privacy-agreement dialog that
 * FirstActivity shows and DialogClickListener dismisses.
 */
public final class AgreementDialog {
    public static Dialog dialog;
}
