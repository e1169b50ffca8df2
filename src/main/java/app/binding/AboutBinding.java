/*
 * Binds the about screen's views to the AboutViewModel held in the base class's model field. The
 * constructor maps eight view slots, keeps six of them as the root and fields, creates two
 * ClickListeners, sets the first-bind bit and requests a rebind. onFieldChange turns model
 * property changes into dirty bits. executeBindings takes and clears those bits under the instance
 * lock and writes only the texts they cover. onClick sends the back and copy clicks to the model's
 * activity.
 */
package app.binding;

import androidx.databinding.adapters.TextViewBindingAdapter;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.core.AppUtils;
import app.vpn.ui.AboutViewModel;
import callback.ClickHandler;
import callback.ClickListener;
import net.zenlevik.mobilenow.R;

public final class AboutBinding extends AboutBindingBase implements ClickHandler {
    /**
     * Filled once in the static block and shared by every instance; it places two layout ids in
     * mapBindings slots 6 and 7.
     */
    public static final SparseIntArray idToVisibility;
    public final ClickListener copyListener;
    public final LinearLayout copyRow;
    public final TextView versionNameText;
    /**
     * Bits of pending updates: 1 model, 2 versionName, 4 buildTime, 8 serverUrl, 16 first bind. It
     * starts as -1, with all bits set, and the constructor narrows it to 16. Every read and write
     * holds synchronized(this).
     */
    public long dirtyFlags = -1;
    public final LinearLayout backRow;
    public final ClickListener backListener;
    public final TextView deviceIdValue;
    public final TextView buildTimeText;

    static {
        // The constructor passes this map to mapBindings and reads slots 6 and 7 as these two views.
        SparseIntArray sparseIntArray = new SparseIntArray();
        idToVisibility = sparseIntArray;
        sparseIntArray.put(R.id.ellipsis, 6);
        idToVisibility.put(R.id.footer, 7);
    }

    public AboutBinding(View root) {
        // Eight slots: 0 to 5 become the root and the fields, and 6 and 7 are placed through
        // idToVisibility.
        this(root, mapBindings(null, root, 8, null, idToVisibility));
    }

    private AboutBinding(View root, Object[] viewArr) {
        // One local field slot, for the observed model.
        super(null, root, 1);
        View view = (View) viewArr[6];
        LinearLayout linearLayout = (LinearLayout) viewArr[7];
        ((LinearLayout) viewArr[0]).setTag(null);
        this.backRow = (LinearLayout) viewArr[1];
        this.backRow.setTag(null);
        this.versionNameText = (TextView) viewArr[2];
        this.versionNameText.setTag(null);
        this.buildTimeText = (TextView) viewArr[3];
        this.buildTimeText.setTag(null);
        this.copyRow = (LinearLayout) viewArr[4];
        this.copyRow.setTag(null);
        this.deviceIdValue = (TextView) viewArr[5];
        this.deviceIdValue.setTag(null);
        setRootTag(root);
        // The int given to each ClickListener comes back as onClick's which argument, so one
        // handler can tell the two rows apart.
        this.copyListener = new ClickListener(this, 2);
        this.backListener = new ClickListener(this, 1);
        synchronized(this) {
            // Only the first-bind bit is set, and the masks 19, 21 and 25 all include 16, so the
            // first executeBindings pass still writes every text.
            this.dirtyFlags = 16;
        }
        requestRebind();
    }

    @Override
    public void onClick(View v, int which) {
        // The ids match those given to the ClickListeners: 1 is backListener and 2 is copyListener.
        // A null model makes either click a no-op.
        if (which != 1) {
            if (which == 2) {
                AboutViewModel aboutViewModel = this.model;
                if (aboutViewModel != null) {
                    Context context = aboutViewModel.activity;
                    ((ClipboardManager) context.getSystemService("clipboard")).setPrimaryClip(ClipData.newPlainText("Device ID", AppUtils.hostAddress));
                    Toast.makeText(context, context.getString(R.string.copy_device_id), Toast.LENGTH_LONG).show();
                }
            }
        } else {
            AboutViewModel aboutViewModel2 = this.model;
            if (aboutViewModel2 != null) {
                // Back closes the hosting activity.
                aboutViewModel2.activity.finish();
            }
        }
    }

    @Override
    public final void executeBindings() {
        long flags;
        synchronized(this) {
            // The flags are read and zeroed in one locked step, so a change flagged during this
            // pass stays set for the next pass and is not lost.
            flags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        AboutViewModel aboutViewModel = this.model;
        String version = null;
        String builtAt = null;
        String deviceId = null;
        // Each text reacts to its own property bit plus bit 1 (model) and bit 16 (first bind).
        // Property 75 feeds versionNameText from versionName, 13 feeds buildTimeText from buildTime,
        // and 18 feeds deviceIdValue from serverUrl. A null model sets all three to null.
        if ((flags & 31) != 0) {
            version = (flags & 19) != 0 ? aboutViewModel != null ? aboutViewModel.versionName : null : null;
            builtAt = (flags & 21) != 0 ? aboutViewModel != null ? aboutViewModel.buildTime : null : null;
            deviceId = (flags & 25) != 0 ? aboutViewModel != null ? aboutViewModel.serverUrl : null : null;
        }
        // Bit 16 is only set by the constructor, so the listeners are wired on the first bind.
        if ((flags & 16) != 0) {
            this.backRow.setOnClickListener(this.backListener);
            this.copyRow.setOnClickListener(this.copyListener);
        }
        // Example: if only versionName changed, flags is 2. Then 2 & 19 is nonzero but 2 & 21 and
        // 2 & 25 are zero, so only versionNameText is written.
        if ((flags & 19) != 0) {
            TextViewBindingAdapter.setText(this.versionNameText, version);
        }
        if ((flags & 21) != 0) {
            TextViewBindingAdapter.setText(this.buildTimeText, builtAt);
        }
        if ((flags & 25) != 0) {
            TextViewBindingAdapter.setText(this.deviceIdValue, deviceId);
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            // True while any bit is still waiting for executeBindings, including the constructor's
            // first-bind bit.
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public final boolean onFieldChange(int localField, Object obj, int fieldId) {
        AboutViewModel aboutViewModel = (AboutViewModel) obj;
        boolean known;
        // Each observed property id marks its own dirty bit.
        switch (fieldId) {
            // Id 0 stands for the model object itself and marks bit 1, which all three text masks
            // include.
            case 0:
                synchronized(this) {
                    this.dirtyFlags |= 1;
                }
                known = true;
                break;
            case 13:
                synchronized(this) {
                    this.dirtyFlags |= 4;
                }
                known = true;
                break;
            case 18:
                synchronized(this) {
                    this.dirtyFlags |= 8;
                }
                known = true;
                break;
            case 75:
                synchronized(this) {
                    this.dirtyFlags |= 2;
                }
                known = true;
                break;
            default:
                known = false;
                break;
        }
        // Any other id leaves the flags untouched and returns false.
        if (known) {
            return true;
        }
        return false;
    }
}
