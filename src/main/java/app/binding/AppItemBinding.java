/*
 * Shows one app-list row from the RowViewModel held as itemState in ItemBindingBase; the row may
 * be header-style, a folder or a NativeApp with download state. onFieldChange sets one dirty bit
 * per model property. executeBindings copies and clears the bits under the object lock and writes
 * only the views whose masks match, and the constructor seeds 0x800 for a first full pass. A tap
 * on the row content opens a folder through the adapter or launches the item. A tap on the install
 * button retries, starts a download or installs a NativeApp.
 */
package app.binding;

import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import app.applist.AppFolder;
import app.applist.AppItem;
import app.applist.NativeApp;
import app.applist.DownloadProgress;
import app.background.BackgroundTask;
import callback.ClickHandler;
import callback.ClickListener;
import app.click.LongClickListener;
import app.core2.AppHelper;
import app.core2.RetryTask;
import app.dispatch.TaskRunner;
import app.vpn.ui.RowViewModel;
import net.zenlevik.mobilenow.R;

/**
 * Dirty bits: 0x1 whole model, 0x2 summary, 0x4 header, 0x8 label, 0x10 downloading, 0x20
 * sizeText, 0x40 detail, 0x80 failed, 0x100 statusText, 0x200 checked, 0x400 showDivider, and
 * 0x800 first pass. Each view mask is 0x800 | 0x1 | its property bit.
 */
public final class AppItemBinding extends ItemBindingBase implements ClickHandler {

    public final ClickListener installClickListener;
    public final LinearLayout badgeLayout;
    public final LinearLayout infoLayout;
    public final LongClickListener longClickListener;
    public final View dividerView;
    public final RelativeLayout contentLayout;
    public final TextView subtitleText;
    public final View selectorView;
    public long dirtyFlags;
    public final TextView infoText;
    public final TextView titleText;
    public final ClickListener rowClickListener;
    public final TextView summaryText;
    public final TextView labelView;

    /**
     * Views that have an id but no binding tag get fixed slots in the mapBindings result: the icon
     * lands in 14 and the progress bar in 15. That is why the constructor asks for 16 slots.
     */
    public static final SparseIntArray viewIdMap = new SparseIntArray();

    static {
        viewIdMap.put(R.id.app_icon, 14);
        viewIdMap.put(R.id.app_progress, 15);
    }

    /**
     * Id 1 comes from contentLayout, id 3 from installButton.
     */
    @Override
    public final void onClick(View view, int id) {
        switch (id) {
            case 1: {
                // A folder opens in the adapter through setGroup; any other item launches itself.
                // Nothing happens while no model is bound.
                RowViewModel rowViewModel = this.itemState;
                if (rowViewModel != null) {
                    AppItem appItem = rowViewModel.item;
                    if (!(appItem instanceof AppFolder)) {
                        rowViewModel.item.launch();
                        return;
                    }
                    rowViewModel.adapter.setGroup((AppFolder) rowViewModel.item);
                }
                return;
            }
            case 3: {
                // Only NativeApp rows react. The tag must be null or TRUE, and a tag of another
                // type would make the Boolean cast throw ClassCastException. Once set to FALSE,
                // the tag blocks later taps until it becomes null or TRUE again.
                RowViewModel rowViewModel2 = this.itemState;
                // a FALSE tag marks a click that is already being handled
                if (rowViewModel2 != null && (rowViewModel2.item instanceof NativeApp)
                        && (view.getTag() == null || ((Boolean) view.getTag()).booleanValue())) {
                    view.setTag(Boolean.FALSE);
                    NativeApp nativeApp = (NativeApp) rowViewModel2.item;
                    // While downloading, the DownloadProgress and its downloadId are each read
                    // under their own object's lock. The id goes to a RetryTask on a new thread;
                    // if there is no DownloadProgress, nothing starts.
                    if (nativeApp.isDownloading()) {
                        DownloadProgress downloadState;
                        synchronized (nativeApp) {
                            downloadState = nativeApp.downloadState;
                        }
                        if (downloadState != null) {
                            AppHelper helper = AppHelper.instance;
                            long downloadId;
                            synchronized (downloadState) {
                                downloadId = downloadState.downloadId;
                            }
                            new Thread(new RetryTask(helper, downloadId)).start();
                        }
                    } else {
                        // If AppHelper returns a Uri for the package, the Uri is stored on the app
                        // and installApk runs on this thread. A null Uri leads to the
                        // BackgroundTask path instead.
                        Uri downloadUri = AppHelper.instance.getDownloadUri(nativeApp.packageName);
                        if (downloadUri == null) {
                            AppHelper instance = AppHelper.instance;
                            // isDownloading is called a second time here; if it now returns true,
                            // no BackgroundTask starts.
                            if (!nativeApp.isDownloading()) {
                                new Thread(new BackgroundTask(2, instance, nativeApp, false)).start();
                            }
                        } else {
                            nativeApp.uri = downloadUri;
                            AppHelper.instance.installApk(nativeApp);
                        }
                    }
                    // Posted on every accepted tap, whichever branch ran, 500 ms later.
                    view.postDelayed(new TaskRunner(21, view), 500L);
                }
                return;
            }
            default:
                return;
        }
    }

    public AppItemBinding(View view) {
        // The extra viewIdMap argument gives the two untagged views slots 14 and 15.
        this(view, ViewDataBinding.mapBindings(null, view, 16, null, viewIdMap));
    }

    private AppItemBinding(View view, Object[] bindings) {
        // The base class receives slot 12 as installButton, 14 as the icon, 15 as the progress
        // bar, 9 as sizeText and 10 as dateText. The icon and progress bar tags are not cleared
        // below.
        super(view, (TextView) bindings[12], (ImageView) bindings[14], (ProgressBar) bindings[15], (TextView) bindings[9], (TextView) bindings[10]);
        this.dirtyFlags = -1;
        this.installButton.setTag(null);
        ((LinearLayout) bindings[0]).setTag(null);
        this.titleText = (TextView) bindings[1];
        this.titleText.setTag(null);
        this.subtitleText = (TextView) bindings[11];
        this.subtitleText.setTag(null);
        this.dividerView = (View) bindings[13];
        this.dividerView.setTag(null);
        this.contentLayout = (RelativeLayout) bindings[2];
        this.contentLayout.setTag(null);
        this.infoText = (TextView) bindings[3];
        this.infoText.setTag(null);
        this.infoLayout = (LinearLayout) bindings[4];
        this.infoLayout.setTag(null);
        this.summaryText = (TextView) bindings[5];
        this.summaryText.setTag(null);
        this.labelView = (TextView) bindings[6];
        this.labelView.setTag(null);
        this.selectorView = (View) bindings[7];
        this.selectorView.setTag(null);
        this.badgeLayout = (LinearLayout) bindings[8];
        this.badgeLayout.setTag(null);
        this.sizeText.setTag(null);
        this.dateText.setTag(null);
        setRootTag(view);
        // The long-click listener wraps this binding. Taps reach onClick as id 3 from the install
        // button and id 1 from contentLayout.
        this.longClickListener = new LongClickListener(this);
        this.installClickListener = new ClickListener(this, 3);
        this.rowClickListener = new ClickListener(this, 1);
        synchronized (this) {
            // With only 0x800 set, the first pass computes every property and attaches all three
            // listeners.
            this.dirtyFlags = 2048;
        }
        requestRebind();
    }

    @Override
    public final void executeBindings() {
        long dirty;
        // Copying and clearing in one locked step keeps a change that lands mid-pass for the next
        // pass.
        synchronized (this) {
            dirty = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        RowViewModel rowViewModel = this.itemState;
        String sizeValue = null;
        int installVisibility;
        String summary;
        String label;
        int dividerVisibility;
        int titleVisibility;
        int contentVisibility;
        int subtitleVisibility;
        String installLabel;
        int badgeVisibility;
        int infoLayoutVisibility;
        int infoTextVisibility;
        int selectorVisibility;
        String detail;
        if ((dirty & 0xfffL) != 0L) {
            // checked (0x200) only toggles installButton visibility. Its text comes from statusText
            // (0x100).
            long installDirty = dirty & 0xa01L;
            if (installDirty != 0L) {
                boolean checked = rowViewModel != null ? rowViewModel.checked : false;
                if (installDirty != 0L) {
                    dirty |= checked ? 536870912L : 268435456L;
                }
                installVisibility = checked ? 0 : 8;
            } else {
                installVisibility = 0;
            }
            detail = (dirty & 0x841L) != 0L && rowViewModel != null ? rowViewModel.detail : null;
            // The same summary is written to titleText, infoText and summaryText, so whichever of
            // them is visible shows the same text.
            summary = (dirty & 0x803L) != 0L && rowViewModel != null ? rowViewModel.summary : null;
            // Exactly one of infoText and infoLayout is visible. A null or empty label shows
            // infoText; otherwise infoLayout shows, with the label in labelView.
            long labelDirty = dirty & 0x809L;
            if (labelDirty != 0L) {
                label = rowViewModel != null ? rowViewModel.label : null;
                boolean isEmpty = TextUtils.isEmpty(label);
                if (labelDirty != 0L) {
                    dirty |= isEmpty ? 134742016L : 67371008L;
                }
                infoTextVisibility = isEmpty ? 0 : 8;
                infoLayoutVisibility = isEmpty ? 8 : 0;
            } else {
                // This null never reaches labelView, because that write needs the same 0x809 mask.
                label = null;
                infoLayoutVisibility = 0;
                infoTextVisibility = 0;
            }
            long dividerDirty = dirty & 0xc01L;
            if (dividerDirty != 0L) {
                boolean showDivider = rowViewModel != null ? rowViewModel.showDivider : false;
                if (dividerDirty != 0L) {
                    dirty |= showDivider ? 2097152L : 1048576L;
                }
                dividerVisibility = showDivider ? 0 : 8;
            } else {
                dividerVisibility = 0;
            }
            long headerDirty = dirty & 0x805L;
            // When header is true, titleText shows and contentLayout becomes GONE (8), so the row
            // has no content area to tap. When false, the two swap.
            if (headerDirty != 0L) {
                boolean header = rowViewModel != null ? rowViewModel.header : false;
                if (headerDirty != 0L) {
                    dirty |= header ? 40960L : 20480L;
                }
                titleVisibility = header ? 0 : 8;
                contentVisibility = header ? 8 : 0;
            } else {
                titleVisibility = 0;
                contentVisibility = 0;
            }
            long subtitleDirty = dirty & 0x881L;
            if (subtitleDirty != 0L) {
                boolean failed = rowViewModel != null ? rowViewModel.failed : false;
                if (subtitleDirty != 0L) {
                    dirty |= failed ? 33554432L : 16777216L;
                }
                subtitleVisibility = failed ? 0 : 8;
            } else {
                subtitleVisibility = 0;
            }
            installLabel = (dirty & 0x901L) != 0L && rowViewModel != null ? rowViewModel.statusText : null;
            // sizeValue keeps its null initializer unless mask 0x821 matches and a model is bound.
            if ((dirty & 0x821L) != 0L && rowViewModel != null) {
                sizeValue = rowViewModel.sizeText;
            }
            long badgeDirty = dirty & 0x811L;
            // When downloading is true, badgeLayout shows and selectorView is GONE; false swaps
            // them, so each pass that hits 0x811 leaves exactly one of the two visible.
            if (badgeDirty != 0L) {
                boolean badgeShown = rowViewModel != null ? rowViewModel.downloading : false;
                if (badgeDirty != 0L) {
                    dirty |= badgeShown ? 8519680L : 4259840L;
                }
                badgeVisibility = badgeShown ? 0 : 8;
                selectorVisibility = badgeShown ? 8 : 0;
            } else {
                badgeVisibility = 0;
                selectorVisibility = 0;
            }
        } else {
            // Reached only when no bit in 0xfff is set. Every mask below contains 0x800 and fails
            // as well, so these defaults are never written.
            sizeValue = null;
            detail = null;
            summary = null;
            label = null;
            installLabel = null;
            badgeVisibility = 0;
            installVisibility = 0;
            infoTextVisibility = 0;
            dividerVisibility = 0;
            titleVisibility = 0;
            contentVisibility = 0;
            subtitleVisibility = 0;
            infoLayoutVisibility = 0;
            selectorVisibility = 0;
        }
        // Listeners are attached only in a pass carrying the seed bit; later passes never set them
        // again.
        if ((dirty & 0x800L) != 0L) {
            this.installButton.setOnClickListener(this.installClickListener);
            this.contentLayout.setOnClickListener(this.rowClickListener);
            this.contentLayout.setOnLongClickListener(this.longClickListener);
        }
        // Each write uses the mask its value came from. For example, a statusText change (field
        // 31, bit 0x100) rewrites only the install button's text and leaves its visibility as it
        // was.
        if ((dirty & 0x901L) != 0L) {
            TextViewBindingAdapter.setText(this.installButton, installLabel);
        }
        if ((dirty & 0xa01L) != 0L) {
            this.installButton.setVisibility(installVisibility);
        }
        if ((dirty & 0x803L) != 0L) {
            TextViewBindingAdapter.setText(this.titleText, summary);
            TextViewBindingAdapter.setText(this.infoText, summary);
            TextViewBindingAdapter.setText(this.summaryText, summary);
        }
        if ((dirty & 0x805L) != 0L) {
            this.titleText.setVisibility(titleVisibility);
            this.contentLayout.setVisibility(contentVisibility);
        }
        if ((dirty & 0x881L) != 0L) {
            this.subtitleText.setVisibility(subtitleVisibility);
        }
        if ((dirty & 0xc01L) != 0L) {
            this.dividerView.setVisibility(dividerVisibility);
        }
        if ((dirty & 0x809L) != 0L) {
            this.infoText.setVisibility(infoTextVisibility);
            this.infoLayout.setVisibility(infoLayoutVisibility);
            TextViewBindingAdapter.setText(this.labelView, label);
        }
        if ((dirty & 0x811L) != 0L) {
            this.selectorView.setVisibility(selectorVisibility);
            this.badgeLayout.setVisibility(badgeVisibility);
        }
        if ((dirty & 0x821L) != 0L) {
            TextViewBindingAdapter.setText(this.sizeText, sizeValue);
        }
        if ((dirty & 0x841L) != 0L) {
            TextViewBindingAdapter.setText(this.dateText, detail);
        }
    }

    /**
     * Reports pending work while any bit is set, including the -1 held during construction.
     */
    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    // marks the bindings that depend on the changed property as dirty
    @Override
    public final boolean onFieldChange(int localField, Object obj, int fieldId) {
        // Field 0 sets 0x1, 59 sets 0x2, 9 sets 0x4, 58 sets 0x8, 30 sets 0x10, 27 sets 0x20, 54
        // sets 0x40, 21 sets 0x80, 31 sets 0x100, 65 sets 0x200 and 63 sets 0x400. Returning true
        // makes ViewDataBinding request a rebind; any other id returns false.
        RowViewModel changed = (RowViewModel) obj;
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.dirtyFlags |= 1;
                }
                return true;
            case 9:
                synchronized (this) {
                    this.dirtyFlags |= 4;
                }
                return true;
            case 21:
                synchronized (this) {
                    this.dirtyFlags |= 128;
                }
                return true;
            case 27:
                synchronized (this) {
                    this.dirtyFlags |= 32;
                }
                return true;
            case 30:
                synchronized (this) {
                    this.dirtyFlags |= 16;
                }
                return true;
            case 31:
                synchronized (this) {
                    this.dirtyFlags |= 256;
                }
                return true;
            case 54:
                synchronized (this) {
                    this.dirtyFlags |= 64;
                }
                return true;
            case 58:
                synchronized (this) {
                    this.dirtyFlags |= 8;
                }
                return true;
            case 59:
                synchronized (this) {
                    this.dirtyFlags |= 2;
                }
                return true;
            case 63:
                synchronized (this) {
                    this.dirtyFlags |= 1024;
                }
                return true;
            case 65:
                synchronized (this) {
                    this.dirtyFlags |= 512;
                }
                return true;
            default:
                return false;
        }
    }
}
