/*
 * Binds one access-mode row to an AccessModeViewModel; the item's text and enabled flag decide the
 * row's title and which icons show. Model changes reach onFieldChange as dirty bits, and
 * executeBindings applies only what those bits cover. A click on the row records the item's mode
 * on the owning VpnFragment, looks up the matching description in VpnState.vpnSdkData and then
 * refreshes the fragment's adapter so every row is redrawn.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import app.auth.VPNSdkData;
import kotlin.jvm.internal.Intrinsics;
import app.vpn.VpnState;
import app.vpn.ui.AccessModeViewModel;
import app.vpn.ui.VpnFragment;
import callback.ClickHandler;
import callback.ClickListener;

public final class AccessModeItemBinding extends ViewDataBinding implements ClickHandler {
    /**
     * The single row listener; onClick does not check its id 1.
     */
    public final ClickListener clickListener;
    public AccessModeViewModel item;
    /**
     * Bits of pending updates: 1 item, 2 enabled, 4 text, 8 first bind. They are read and written
     * only under synchronized(this).
     */
    public long dirtyFlags = -1;
    public final ImageView iconLeft;
    public final ImageView iconRight;
    public final ImageView iconTrailing;
    public final RelativeLayout root;
    public final TextView title;

    public AccessModeItemBinding(View root) {
        // mapBindings fills five view slots, 0 to 4, in the order the fields below read them.
        this(root, mapBindings(null, root, 5, null, null));
    }

    private AccessModeItemBinding(View root, Object[] viewArr) {
        super(null, root, 1);
        this.root = (RelativeLayout) viewArr[0];
        this.root.setTag(null);
        this.iconLeft = (ImageView) viewArr[1];
        this.iconLeft.setTag(null);
        this.iconRight = (ImageView) viewArr[2];
        this.iconRight.setTag(null);
        this.title = (TextView) viewArr[3];
        this.title.setTag(null);
        this.iconTrailing = (ImageView) viewArr[4];
        this.iconTrailing.setTag(null);
        setRootTag(root);
        this.clickListener = new ClickListener(this, 1);
        synchronized(this) {
            // Only the first-bind bit is set, and every mask in executeBindings includes it, so
            // the first pass writes visibility and the title and attaches the listener.
            this.dirtyFlags = 8;
        }
        requestRebind();
    }

    @Override
    public void onClick(View view, int which) {
        AccessModeViewModel accessModeViewModel = this.item;
        if (accessModeViewModel != null) {
            // The fragment keeps the chosen mode and description, not this binding.
            VpnFragment vpnFragment = accessModeViewModel.owner;
            vpnFragment.pendingAccessMode = accessModeViewModel.accessMode;
            VPNSdkData vpnSdkData = VpnState.vpnSdkData;
            // If vpnSdkData is missing, the click ends in an UninitializedPropertyAccessException,
            // not a silent return.
            if (vpnSdkData != null) {
                String[] modeNames = vpnSdkData.accessModeData.accessModeNames;
                int modeIndex = 0;
                // The loop checks every index and does not stop at the first match, so if a name
                // repeats, the last match's description wins. Example: with names {A, B} and mode
                // B, accessModeText becomes accessModeDescs[1].
                while (modeIndex < modeNames.length) {
                    if (modeNames[modeIndex].equals(accessModeViewModel.accessMode)) {
                        try {
                            VPNSdkData vpnSdkData2 = VpnState.vpnSdkData;
                            if (vpnSdkData2 != null) {
                                vpnFragment.accessModeText = vpnSdkData2.accessModeData.accessModeDescs[modeIndex];
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("vpnSdkData");
                                throw null;
                            }
                        } catch (Exception e2) {
                        }
                    }
                    modeIndex++;
                }
                // Runs even when no name matched; in that case accessModeText keeps its previous
                // value.
                vpnFragment.accessModeAdapter.notifyDataSetChanged();
                return;
            }
            Intrinsics.throwUninitializedPropertyAccessException("vpnSdkData");
            throw null;
        }
    }

    @Override
    public final void executeBindings() {
        long flags;
        synchronized(this) {
            flags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        AccessModeViewModel accessModeViewModel = this.item;
        int disabledIconVisibility = 0;
        int enabledIconVisibility = 0;
        String modeText = null;
        // 15 covers all four bits. 11 means item, enabled or first bind, and 13 means item, text
        // or first bind.
        if ((flags & 15) != 0) {
            if ((flags & 11) != 0) {
                boolean modeEnabled = false;
                if (accessModeViewModel != null) {
                    modeEnabled = accessModeViewModel.enabled;
                }
                if ((flags & 11) != 0) {
                    flags |= modeEnabled ? 160 : 80;
                }
                // 8 and 0 are View.GONE and View.VISIBLE. When enabled, iconLeft and iconTrailing
                // show and iconRight is hidden; when disabled it is the reverse. A null item
                // counts as disabled.
                disabledIconVisibility = modeEnabled ? 8 : 0;
                enabledIconVisibility = modeEnabled ? 0 : 8;
            }
            // With a null item the title stays null, which clears the text.
            if ((flags & 13) != 0 && accessModeViewModel != null) {
                modeText = accessModeViewModel.text;
            }
        }
        // Bit 8 is only set by the constructor, so the listener is wired on the first bind.
        if ((flags & 8) != 0) {
            this.root.setOnClickListener(this.clickListener);
        }
        if ((flags & 11) != 0) {
            this.iconLeft.setVisibility(enabledIconVisibility);
            this.iconRight.setVisibility(disabledIconVisibility);
            this.iconTrailing.setVisibility(enabledIconVisibility);
        }
        if ((flags & 13) != 0) {
            TextViewBindingAdapter.setText(this.title, modeText);
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            // Any pending bit counts, including the constructor's first-bind bit.
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public final boolean onFieldChange(int localField, Object obj, int fieldId) {
        AccessModeViewModel accessModeViewModel = (AccessModeViewModel) obj;
        boolean known;
        // Each observed property id marks its own dirty bit.
        switch (fieldId) {
            // Id 0 is the item itself. Ids 2 and 29 are the properties behind masks 13 (text) and
            // 11 (enabled) in executeBindings.
            case 0:
                synchronized(this) {
                    this.dirtyFlags |= 1;
                }
                known = true;
                break;
            case 2:
                synchronized(this) {
                    this.dirtyFlags |= 4;
                }
                known = true;
                break;
            case 29:
                synchronized(this) {
                    this.dirtyFlags |= 2;
                }
                known = true;
                break;
            default:
                known = false;
                break;
        }
        // Any other id is ignored and reported as not handled.
        if (known) {
            return true;
        }
        return false;
    }
}
