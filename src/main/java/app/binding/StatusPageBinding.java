package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import app.vpn.ui.StatusViewModel;

/**
 * Binding of the status page (layout fragment_status): eight TextViews show the connection values
 * of a StatusViewModel. Each property owns one bit of dirtyFlags; executeBindings writes only
 * the views whose bit, the whole-model bit 0x1 or the first-bind bit 0x200 is set.
 */
public final class StatusPageBinding extends StatusPageBindingBase {
    public final View root;
    public final TextView statusText;
    public final TextView serverAddress;
    public final TextView ipAddress;
    public final TextView connectTime;
    public final TextView mtu;
    public final TextView modeText;
    public final TextView bytesReceived;
    public final TextView bytesSent;
    /**
     * Bits: 0x1 whole model, 0x2 statusText (68), 0x4 serverAddress (61), 0x8 ipAddress (32),
     * 0x10 connectTime (71), 0x20 mtu (43), 0x40 modeText (42), 0x80 bytesReceived (17),
     * 0x100 bytesSent (16), 0x200 first bind.
     */
    public long dirtyFlags = -1;

    public StatusPageBinding(View root) {
        this(root, ViewDataBinding.mapBindings(null, root, 9, null, null));
    }

    private StatusPageBinding(View root, Object[] bindings) {
        super(null, root, 1);
        this.root = (View) bindings[0];
        this.root.setTag(null);
        this.statusText = (TextView) bindings[1];
        this.statusText.setTag(null);
        this.serverAddress = (TextView) bindings[2];
        this.serverAddress.setTag(null);
        this.ipAddress = (TextView) bindings[3];
        this.ipAddress.setTag(null);
        this.connectTime = (TextView) bindings[4];
        this.connectTime.setTag(null);
        this.mtu = (TextView) bindings[5];
        this.mtu.setTag(null);
        this.modeText = (TextView) bindings[6];
        this.modeText.setTag(null);
        this.bytesReceived = (TextView) bindings[7];
        this.bytesReceived.setTag(null);
        this.bytesSent = (TextView) bindings[8];
        this.bytesSent.setTag(null);
        setRootTag(root);
        synchronized (this) {
            this.dirtyFlags = 0x200L;
        }
        requestRebind();
    }

    @Override
    public final void executeBindings() {
        long dirty;
        synchronized (this) {
            dirty = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        StatusViewModel model = this.viewModel;
        // Each view is written when its own bit, the whole-model bit or the first-bind bit is set;
        // a null model shows null text.
        if ((dirty & 0x203L) != 0) {
            TextViewBindingAdapter.setText(this.statusText, model != null ? model.statusText : null);
        }
        if ((dirty & 0x205L) != 0) {
            TextViewBindingAdapter.setText(this.serverAddress, model != null ? model.serverAddress : null);
        }
        if ((dirty & 0x209L) != 0) {
            TextViewBindingAdapter.setText(this.ipAddress, model != null ? model.ipAddress : null);
        }
        if ((dirty & 0x211L) != 0) {
            TextViewBindingAdapter.setText(this.connectTime, model != null ? model.connectTime : null);
        }
        if ((dirty & 0x221L) != 0) {
            TextViewBindingAdapter.setText(this.mtu, model != null ? model.mtu : null);
        }
        if ((dirty & 0x241L) != 0) {
            TextViewBindingAdapter.setText(this.modeText, model != null ? model.modeText : null);
        }
        if ((dirty & 0x281L) != 0) {
            TextViewBindingAdapter.setText(this.bytesReceived, model != null ? model.bytesReceived : null);
        }
        if ((dirty & 0x301L) != 0) {
            TextViewBindingAdapter.setText(this.bytesSent, model != null ? model.bytesSent : null);
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0;
        }
    }

    // marks the view that shows the changed property as dirty
    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        long bit;
        switch (fieldId) {
            case 0:  bit = 0x1L; break;
            case 68: bit = 0x2L; break;
            case 61: bit = 0x4L; break;
            case 32: bit = 0x8L; break;
            case 71: bit = 0x10L; break;
            case 43: bit = 0x20L; break;
            case 42: bit = 0x40L; break;
            case 17: bit = 0x80L; break;
            case 16: bit = 0x100L; break;
            default: return false;
        }
        synchronized (this) {
            this.dirtyFlags |= bit;
        }
        return true;
    }
}
