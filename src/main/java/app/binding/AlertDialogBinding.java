/*
 * Binds a custom alert dialog layout to a DialogViewModel and sends its button clicks back to the
 * dialog's builder. onFieldChange turns property ids into dirtyFlags bits, and executeBindings
 * consumes those bits under the lock. It pushes the title, message and button texts, hides the
 * title row or negative button when their text is empty, and attaches the click listeners once.
 * Clicks arrive at onClick through two numbered ClickListener instances and are passed to the
 * listeners stored on the model's AppAlertDialogBuilder.
 */
package app.binding;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import app.vpn.ui.AppAlertDialogBuilder;
import app.vpn.ui.DialogViewModel;
import callback.ClickHandler;
import callback.ClickListener;

public final class AlertDialogBinding extends ViewDataBinding implements ClickHandler {
    public DialogViewModel viewModel;
    public final TextView negativeButton;
    public final TextView positiveButton;
    public final AppCompatTextView titleText;
    /**
     * Every access holds the lock on this binding. The bits are: 0x1 model replaced, 0x2 title,
     * 0x4 message, 0x8 negative text, 0x10 positive text and 0x20 initial pass.
     */
    public long dirtyFlags;
    public final View titleSpacerTop;
    public final AppCompatTextView messageText;
    public final View titleSpacerBottom;
    public final View buttonDivider;
    public final View negativeDivider;
    public final ClickListener positiveClickListener;
    public final ClickListener negativeClickListener;

    public AlertDialogBinding(View view) {
        // Nine slots are mapped and no extra id table is passed, so each bound view is found
        // through its binding tag.
        this(view, ViewDataBinding.mapBindings(null, view, 9, null, null));
    }

    private AlertDialogBinding(View view, Object[] bindings) {
        // The base class is told about one observable local field, the view model whose changes
        // reach onFieldChange.
        super(null, view, 1);
        negativeButton = (TextView) bindings[6];
        positiveButton = (TextView) bindings[8];
        titleText = (AppCompatTextView) bindings[1];
        dirtyFlags = -1L;
        ((LinearLayout) bindings[0]).setTag(null);
        titleSpacerTop = (View) bindings[2];
        titleSpacerTop.setTag(null);
        messageText = (AppCompatTextView) bindings[3];
        messageText.setTag(null);
        titleSpacerBottom = (View) bindings[4];
        titleSpacerBottom.setTag(null);
        buttonDivider = (View) bindings[5];
        buttonDivider.setTag(null);
        negativeDivider = (View) bindings[7];
        negativeDivider.setTag(null);
        negativeButton.setTag(null);
        positiveButton.setTag(null);
        titleText.setTag(null);
        setRootTag(view);
        positiveClickListener = new ClickListener(this, 2);
        negativeClickListener = new ClickListener(this, 1);
        synchronized (this) {
            // 0x20 is the initial-pass bit. The first executeBindings() then binds every field and attaches both
            // click listeners.
            dirtyFlags = 32L;
        }
        requestRebind();
    }

    @Override
    public final void onClick(View view, int id) {
        // Id 1 comes from negativeClickListener and id 2 from positiveClickListener, matching the
        // constructor.
        switch (id) {
            case 1: {
                DialogViewModel model = this.viewModel;
                if (model != null) {
                    AppAlertDialogBuilder builder = model.builder;
                    DialogInterface.OnClickListener negativeListener = builder.negativeListener;
                    if (negativeListener != null) {
                        // If the model or listener is null,
                        // the click is ignored, and this code does not dismiss the dialog itself.
                        negativeListener.onClick(builder.alertDialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                }
                return;
            }
            case 2: {
                DialogViewModel model = this.viewModel;
                if (model != null) {
                    AppAlertDialogBuilder builder = model.builder;
                    DialogInterface.OnClickListener positiveListener = builder.positiveListener;
                    if (positiveListener != null) {
                        // The builder's dialog and DialogInterface.BUTTON_POSITIVE are passed
                        // through, so the listener sees the same arguments as a standard dialog
                        // button.
                        positiveListener.onClick(builder.alertDialog, DialogInterface.BUTTON_POSITIVE);
                    }
                }
                return;
            }
            default:
                return;
        }
    }

    @Override
    public final void executeBindings() {
        long flags;
        synchronized (this) {
            flags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        DialogViewModel model = this.viewModel;
        String negativeText = null;
        int negativeVisibility = 0;
        String message;
        int spacerVisibility;
        String positiveText;
        String title;
        int titleVisibility;
        int gravity;
        if ((0x3fL & flags) != 0L) {
            // Message text is read for bit 0x4, a new model or the initial pass; with no model it
            // becomes null.
            message = (flags & 0x25L) != 0L && model != null ? model.message : null;
            long titleFlags = flags & 0x23L;
            if (titleFlags != 0L) {
                if (model != null) {
                    title = model.title;
                } else {
                    title = null;
                }
                boolean empty = TextUtils.isEmpty(title);
                if (titleFlags != 0L) {
                    flags |= empty ? 10368L : 5184L;
                }
                // An empty or null title gives View.GONE (8) for titleText, visible spacers and
                // Gravity.CENTER (17) for the message. A non-empty title shows the title, hides
                // the spacers and uses CENTER_VERTICAL (16).
                titleVisibility = empty ? 8 : 0;
                gravity = empty ? 17 : 16;
                // Spacers replace the title when it is empty
                if (empty) {
                    spacerVisibility = 0;
                } else {
                    spacerVisibility = 8;
                }
            } else {
                // These defaults are never applied, because the title block below runs only when
                // the title bits are set.
                title = null;
                spacerVisibility = 0;
                titleVisibility = 0;
                gravity = 0;
            }
            positiveText = (flags & 0x31L) != 0L && model != null ? model.positiveButtonText : null;
            long negativeFlags = flags & 0x29L;
            if (negativeFlags != 0L) {
                if (model != null) {
                    negativeText = model.negativeButtonText;
                }
                boolean empty = TextUtils.isEmpty(negativeText);
                if (negativeFlags != 0L) {
                    flags |= empty ? 512L : 256L;
                }
                // An empty negative label hides the button and both dividers with GONE (8). A
                // non-empty label leaves the initial 0, which is visible.
                if (empty) {
                    negativeVisibility = 8;
                }
            }
        } else {
            title = null;
            message = null;
            positiveText = null;
            gravity = 0;
            spacerVisibility = 0;
            titleVisibility = 0;
            negativeVisibility = 0;
        }
        // titleText shows the title and messageText shows the message. The spacers and gravity
        // move together with the title's visibility.
        if ((flags & 0x23L) != 0L) {
            titleSpacerTop.setVisibility(spacerVisibility);
            messageText.setGravity(gravity);
            titleSpacerBottom.setVisibility(spacerVisibility);
            titleText.setVisibility(titleVisibility);
            TextViewBindingAdapter.setText(titleText, title);
        }
        if ((flags & 0x25L) != 0L) {
            TextViewBindingAdapter.setText(messageText, message);
        }
        if ((flags & 0x29L) != 0L) {
            buttonDivider.setVisibility(negativeVisibility);
            negativeDivider.setVisibility(negativeVisibility);
            negativeButton.setVisibility(negativeVisibility);
            TextViewBindingAdapter.setText(negativeButton, negativeText);
        }
        // Listeners are set only on the initial pass; later passes reuse them, since they read the
        // current view model at click time.
        if ((0x20L & flags) != 0L) {
            negativeButton.setOnClickListener(negativeClickListener);
            positiveButton.setOnClickListener(positiveClickListener);
        }
        if ((flags & 0x31L) != 0L) {
            TextViewBindingAdapter.setText(positiveButton, positiveText);
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags == 0L) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final boolean onFieldChange(int localField, Object obj, int fieldId) {
        // Id 72 sets the title bit, 41 the message, 44 the negative text and 56 the positive text.
        // Id 0 marks the whole model, and any other id returns false with no rebind.
        DialogViewModel model = (DialogViewModel) obj;
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 1L;
                return true;
            }
        }
        if (fieldId == 72) {
            synchronized (this) {
                dirtyFlags |= 2L;
                return true;
            }
        }
        if (fieldId == 41) {
            synchronized (this) {
                dirtyFlags |= 4L;
                return true;
            }
        }
        if (fieldId == 44) {
            synchronized (this) {
                dirtyFlags |= 8L;
                return true;
            }
        }
        if (fieldId == 56) {
            synchronized (this) {
                dirtyFlags |= 0x10L;
                return true;
            }
        }
        return false;
    }
}
