/*
 * Connects a ConnectionViewModel to the VPN page: which blocks and lists are visible, the title
 * and subtitle text, and the click handler of the access-mode row. onFieldChange turns a model
 * property id into one low bit of dirtyFlags. executeBindings takes and clears those bits under
 * the lock, derives every affected value from the model, and then writes only the views whose mask
 * matches. The constructor maps fourteen binding slots, hands five views to BaseSwitchBinding and
 * keeps the rest. It then requests a first pass marked by bit 0x100.
 */
package app.binding;

import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import callback.ClickHandler;
import callback.ClickListener;
import app.vpn.ui.ConnectionViewModel;
import app.vpn.ui.VpnFragment;
import net.zenlevik.mobilenow.portal.ShSwitchView;
import net.zenlevik.mobilenow.R;

/**
 * The superclass receives the two ListViews, the icon, a TextView and the switch; accessList,
 * appList and titleText used here come from it.
 */
public final class VpnPageBinding extends BaseSwitchBinding implements ClickHandler {

    /**
     * Keys map to binding slots 11, 12 and 13, which the constructor reads as the icon, the switch
     * and the info text.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.vpn_icon, 11);
        sViewsWithIds.put(R.id.vpn_switch, 12);
        sViewsWithIds.put(R.id.vpn_status_text, 13);
    }
    public final View divider;
    public final View footerDivider;
    public final LinearLayout noAppsBlock;
    public final ScrollView scrollView;
    public final RelativeLayout connectedBlock;
    public final RelativeLayout accessModeRow;
    public final TextView subtitleView;
    public final ClickListener clickListener;
    /**
     * The constructor replaces the all-ones start value with 0x100 before the first pass, and
     * onFieldChange only adds bits 0x1 to 0x80.
     */
    public long dirtyFlags = 0xffffffffffffffffL;
    public VpnPageBinding(View root) {
        this(root, ViewDataBinding.mapBindings(null, root, 14, null, sViewsWithIds));
    }

    private VpnPageBinding(View root, Object[] bindings) {
        super(root, (ListView) bindings[10], (ImageView) bindings[11], (ListView) bindings[8], (TextView) bindings[3], (ShSwitchView) bindings[12]);
        TextView infoText = (TextView) bindings[13];

        // Clearing each tag removes the marker that data binding uses to find the view, so it is
        // not left on the live view.
        this.accessList.setTag(null);
        this.appList.setTag(null);

        LinearLayout primaryWrapper = (LinearLayout) bindings[0];
        primaryWrapper.setTag(null);

        this.scrollView = (ScrollView) bindings[1];
        this.scrollView.setTag(null);
        this.connectedBlock = (RelativeLayout) bindings[2];
        this.connectedBlock.setTag(null);
        this.accessModeRow = (RelativeLayout) bindings[4];
        this.accessModeRow.setTag(null);
        this.divider = (View) bindings[5];
        this.divider.setTag(null);
        this.subtitleView = (TextView) bindings[6];
        this.subtitleView.setTag(null);
        this.footerDivider = (View) bindings[7];
        this.footerDivider.setTag(null);
        this.noAppsBlock = (LinearLayout) bindings[9];
        this.noAppsBlock.setTag(null);
        this.titleText.setTag(null);
        // setRootTag links the root view to this binding so the binding can be found from the
        // view.
        setRootTag(root);

        // Built before the first rebind is requested, so the first pass has a listener to attach
        // to accessModeRow.
        this.clickListener = new ClickListener(this, 1);
        synchronized (this) {
            // 0x100 is part of every mask in the binding pass, so the first pass wires the click
            // listener and computes every view.
            this.dirtyFlags = 0x100L;
        }
        // Schedules the first executeBindings pass instead of running it inside the constructor.
        requestRebind();
    }

    @Override
    public final void onClick(View view, int which){
        // Turns the toggle on, marks the model busy and notifies field 3. onFieldChange maps field 3 to bit
        // 0x2, which the 0x103 branch uses to show accessList and hide scrollView. After that,
        // connection.binding.accessList gets the access-mode adapter.
        ConnectionViewModel connection = viewModel;
        // With no model bound the click does nothing.
        if(connection != null){
            // vpnFragment is used without a null check, so a bound model must carry a fragment
            // whenever a click can arrive.
            VpnFragment fragment = connection.vpnFragment;
            fragment.applyToggleState(true);
            connection.busy = true;
            connection.notifyPropertyChanged(3);
            // The list is reached through connection.binding, not this binding, so the adapter
            // shows on this page only when that binding is this one.
            connection.binding.accessList.setAdapter(fragment.accessModeAdapter);
        }
    }
    @Override
    public final void executeBindings() {
        // A default of 0 equals View.VISIBLE, but each value is written only under the same mask
        // that recomputes it, so a default never reaches a view.
        int accessModeRowVisibility = 0;
        int connectedBlockVisibility = 0;

        String title = null;
        String subtitle = null;
        int appListVisibility = 0;
        long dirtyFlags;

        // Taking and clearing the flags under the lock means a change recorded during the pass
        // sets fresh bits for the next pass and is not lost.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }


        // Bit 0x1 is in every mask, so replacing the model refreshes all views. With no model
        // every flag reads false and subtitle is null, so of the views set here only scrollView
        // and noAppsBlock stay visible.
        ConnectionViewModel viewModel = this.viewModel;
        int noAppsVisibility = 0;
        int accessListVisibility = 0;
        int scrollVisibility = 0;
        int subtitleVisibility = 0;
        int footerDividerVisibility = 0;
        // 0x1ff spans the eight property bits and the first-pass bit. With none of them set,
        // nothing is computed and nothing is written.
        if ((0x1ffL & dirtyFlags) != 0) {

            boolean connected = false;
            // Field 77 arrives as 0x4; checked shows or hides connectedBlock.
            if ((0x105L & dirtyFlags) != 0) {
                if (viewModel != null) {
                    connected = viewModel.checked;
                }
                if ((0x105L & dirtyFlags) != 0) {
                    // The high bits added here change only the local copy, and no later mask
                    // includes them, so they don't affect what is written.
                    dirtyFlags |= (connected ? 0x400L : 0x200L);
                }
                // For example, a pass with 0x4 set and checked true shows connectedBlock; with no
                // model it becomes GONE.
                connectedBlockVisibility = (connected ? View.VISIBLE : View.GONE);
            }

            boolean enabled = false;
            // Field 1 arrives as 0x10; switchEnabled shows accessModeRow, the view that
            // carries the click listener.
            if ((0x111L & dirtyFlags) != 0) {
                if (viewModel != null) {
                    enabled = viewModel.switchEnabled;
                }
                if ((0x111L & dirtyFlags) != 0) {
                    dirtyFlags |= (enabled ? 0x10000L : 0x8000L);
                }
                accessModeRowVisibility = (enabled ? View.VISIBLE : View.GONE);
            }

            // Field 37 arrives as 0x80. loading works in opposite directions: it shows appList
            // and hides noAppsBlock.
            if ((0x181L & dirtyFlags) != 0) {
                boolean loading = false;
                if (viewModel != null) {
                    loading = viewModel.loading;
                }
                if ((0x181L & dirtyFlags) != 0) {
                    dirtyFlags |= (loading ? 0x1100000L : 0x880000L);
                }
                // Example: loading true gives noAppsBlock GONE and appList VISIBLE; false, or no
                // model, gives the reverse.
                noAppsVisibility = (loading ? View.GONE : View.VISIBLE);
                appListVisibility = (loading ? View.VISIBLE : View.GONE);
            }

            boolean busy = false;
            // Field 3 arrives as 0x2. busy swaps accessList and scrollView, so exactly one of the
            // two is visible.
            if ((0x103L & dirtyFlags) != 0) {
                if (viewModel != null) {
                    busy = viewModel.busy;
                }
                if ((0x103L & dirtyFlags) != 0) {
                    dirtyFlags |= (busy ? 0x5000L : 0x2800L);
                }
                accessListVisibility = (busy ? View.VISIBLE : View.GONE);
                // busy false, which includes having no model, leaves scrollView VISIBLE and
                // accessList GONE.
                scrollVisibility = (busy ? View.GONE : View.VISIBLE);
            }

            // Field 26 arrives as 0x20. A null or empty subtitle hides both divider and subtitleView.
            if ((0x121L & dirtyFlags) != 0) {

                if (viewModel != null) {
                    // subtitle is declared outside this block because setText below reads it. It
                    // is only written under the same 0x121 mask, so its null default is never
                    // shown by mistake.
                    subtitle = viewModel.subtitle;
                }
                boolean isEmpty = TextUtils.isEmpty(subtitle);
                if ((0x121L & dirtyFlags) != 0) {
                    dirtyFlags |= (isEmpty ? 0x40000L : 0x20000L);
                }
                subtitleVisibility = (isEmpty ? View.GONE : View.VISIBLE);
            }

            // Field 36 arrives as 0x40; connected shows footerDivider.
            if ((0x141L & dirtyFlags) != 0) {
                boolean isConnected = false;
                if (viewModel != null) {
                    isConnected = viewModel.connected;
                }
                if ((0x141L & dirtyFlags) != 0) {
                    dirtyFlags |= (isConnected ? 0x400000L : 0x200000L);
                }
                footerDividerVisibility = (isConnected ? View.VISIBLE : View.GONE);
            }
            // Field 69 arrives as 0x8 and refreshes only the title text.
            if ((0x109L & dirtyFlags) != 0) {

                // Read and written under the same 0x109 mask, so a missing model clears the title
                // rather than leaving the old text.
                if (viewModel != null) {
                    title = viewModel.title;
                }
            }
        }
        // Each write touches its own view, except that divider and subtitleView share
        // subtitleVisibility, so the order of the writes doesn't change the result.
        if ((0x103L & dirtyFlags) != 0) {
            this.accessList.setVisibility(accessListVisibility);
        }
        if ((0x103L & dirtyFlags) != 0) {
            this.scrollView.setVisibility(scrollVisibility);
        }

        if ((0x181L & dirtyFlags) != 0) {
            this.appList.setVisibility(appListVisibility);
        }
        if ((0x181L & dirtyFlags) != 0) {
            this.noAppsBlock.setVisibility(noAppsVisibility);
        }

        if ((0x105L & dirtyFlags) != 0) {
            this.connectedBlock.setVisibility(connectedBlockVisibility);
        }

        // onFieldChange never sets 0x100, so the listener is attached only on the first pass.
        if ((0x100L & dirtyFlags) != 0) {
            this.accessModeRow.setOnClickListener(this.clickListener);
        }

        if ((0x111L & dirtyFlags) != 0) {
            this.accessModeRow.setVisibility(accessModeRowVisibility);
        }

        if ((0x121L & dirtyFlags) != 0) {
            this.divider.setVisibility(subtitleVisibility);
        }
        if ((0x121L & dirtyFlags) != 0) {
            TextViewBindingAdapter.setText(this.subtitleView, subtitle);
            this.subtitleView.setVisibility(subtitleVisibility);
        }

        if ((0x141L & dirtyFlags) != 0) {
            this.footerDivider.setVisibility(footerDividerVisibility);
        }

        if ((0x109L & dirtyFlags) != 0) {
            TextViewBindingAdapter.setText(this.titleText, title);
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        // Reads the flags under the same lock that onFieldChange and executeBindings use, so it
        // sees a change that was just recorded.
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean onFieldChange(int localField, Object object, int fieldId) {
        // The cast runs before any id is checked, so an object of another type throws
        // ClassCastException even for an unknown id.
        ConnectionViewModel viewModel = (ConnectionViewModel) object;
        // Each known id sets one bit and returns true. Unknown ids return false and leave the
        // flags unchanged. Example: id 26 sets 0x20, so the next pass rewrites the subtitle,
        // divider and subtitleView.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        } else if (fieldId == 3) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        } else if (fieldId == 77) {
            synchronized (this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        } else if (fieldId == 69) {
            synchronized (this) {
                dirtyFlags |= 0x8L;
            }
            return true;
        } else if (fieldId == 1) {
            synchronized (this) {
                dirtyFlags |= 0x10L;
            }
            return true;
        } else if (fieldId == 26) {
            synchronized (this) {
                dirtyFlags |= 0x20L;
            }
            return true;
        } else if (fieldId == 36) {
            synchronized (this) {
                dirtyFlags |= 0x40L;
            }
            return true;
        } else if (fieldId == 37) {
            synchronized (this) {
                dirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
}
