/*
 * Feeds a list view with app rows, each a RowViewModel wrapping one app item. rebuildItems fills
 * items from up to three folders held by AppListState, each gated by an AppConfig flag and led by
 * a title-only header row when it has children. setGroup instead shows one folder's children with
 * no headers. getView binds a row to an item_app layout and, for direct-launch native apps,
 * mirrors download progress and install status. applyEnabled pushes one checked state to
 * stateFlags and to every registered listener.
 */
package app.vpn.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.applist.AppListState;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import app.applist.AppFolder;
import app.applist.AppItem;
import app.applist.NativeApp;
import app.applist.DownloadProgress;
import app.binding.ItemBindingBase;
import app.binding.AppItemBinding;
import app.core2.AppHelper;
import download.cache.DataUtils;
import net.zenlevik.mobilenow.browser.ToggleState;
import net.zenlevik.mobilenow.portal.MainActivity;
import net.zenlevik.mobilenow.R;

public final class AppListAdapter extends BaseAdapter {

    /**
     * Rows in display order; getCount, getItem and getView index into this list, and getItemId
     * returns the position itself.
     */
    public ArrayList<RowViewModel> items;          // 条目数据
    /**
     * Each entry is read as a TaggedValue: tag 0 holds a MainActivity, any other tag a
     * VpnFragment.
     */
    public ArrayList<Object> listeners;            // 监听回调
    public FragmentActivity activity;              // 宿主 Activity
    public ToggleState stateFlags;                 // 通用状态封装

    /**
     * Status texts for native app rows (downloading, installStatus 2 and 3); they start empty, so
     * rows show blank text until these are assigned.
     */
    public static String cancelLabel = "";
    public static String updateLabel = "";
    public static String installLabel = "";

    /**
     * getView inflates new rows with this, so it must be set before the first row is drawn.
     */
    public LayoutInflater inflater;                // 布局 inflater
    public AppFolder group;                        // 当前分组

    /*────────────────────────────────
     * 1. 刷新本地条目
     *────────────────────────────────*/
    public final void rebuildItems() {
        FragmentActivity ctx = activity;
        ArrayList<RowViewModel> list = items;
        // The list is rebuilt from scratch; this method does not call notifyDataSetChanged itself.
        list.clear();

        if (AppConfig.getInstance().showWebApps) {
            AppFolder folder = (AppFolder) AppListState.getInstance().webFolder;
            // A header row gets a fresh AppItem carrying only the section title, and header=true
            // later hides its divider in getView. An empty folder adds neither a header nor any
            // rows.
            if (!folder.children.isEmpty()) {
                RowViewModel header = new RowViewModel(this);
                String title = ctx.getString(R.string.apps_header_web);
                AppItem headerItem = new AppItem();
                headerItem.title = title;
                header.item = headerItem;
                header.header = true;
                header.notifyPropertyChanged(9);
                list.add(header);
            }
            for (int i = 0; i < folder.children.size(); ++i) {
                RowViewModel row = new RowViewModel(this);
                row.item = folder.getChild(i);
                list.add(row);
            }
        }

        // The desktop and native sections repeat the web section's pattern, so with all three
        // flags on, the order is web, desktop, native.
        if (AppConfig.getInstance().showDesktops) {
            AppFolder folder = (AppFolder) AppListState.getInstance().desktopFolder;
            if (!folder.children.isEmpty()) {
                RowViewModel header = new RowViewModel(this);
                String title = ctx.getString(R.string.apps_header_desktop);
                AppItem headerItem = new AppItem();
                headerItem.title = title;
                header.item = headerItem;
                header.header = true;
                header.notifyPropertyChanged(9);
                list.add(header);
            }
            for (int i = 0; i < folder.children.size(); ++i) {
                RowViewModel row = new RowViewModel(this);
                row.item = folder.getChild(i);
                list.add(row);
            }
        }

        if (AppConfig.getInstance().showNativeApps) {
            AppFolder folder = (AppFolder) AppListState.getInstance().nativeFolder;
            if (!folder.children.isEmpty()) {
                RowViewModel header = new RowViewModel(this);
                String title = ctx.getString(R.string.apps_header_native);
                AppItem headerItem = new AppItem();
                headerItem.title = title;
                header.item = headerItem;
                header.header = true;
                header.notifyPropertyChanged(9);
                list.add(header);
            }
            for (int i = 0; i < folder.children.size(); ++i) {
                RowViewModel row = new RowViewModel(this);
                row.item = folder.getChild(i);
                list.add(row);
            }
        }
    }

    /*────────────────────────────────
     * 2. 切换连接开关
     *────────────────────────────────*/
    public final void applyEnabled(boolean enabled) {
        // Both flags invert the argument: applyEnabled(false) sets checked to true and collapses
        // expanded.
        stateFlags.checked = !enabled;
        stateFlags.expanded = false;

        for (Object o : listeners) {
            TaggedValue tagged = (TaggedValue) o;
            switch (tagged.tag) {
                case 0: {
                    MainActivity mainActivity = (MainActivity) tagged.value;
                    mainActivity.tabsModel.setChecked(!enabled);
                    break;
                }
                // Any tag other than 0 is cast to VpnFragment, so a listener of another type under
                // such a tag fails with ClassCastException.
                default: {
                    VpnFragment fragment = (VpnFragment) tagged.value;
                    ConnectionViewModel connection = fragment.connectionViewModel;
                    // Enabling lets the fragment recompute its own state, while disabling forces
                    // checked off. Either way connected ends as !enabled; for example,
                    // applyEnabled(false) leaves connected true.
                    if (enabled) {
                        fragment.refreshConnectionState();
                    } else {
                        connection.checked = false;
                        connection.notifyPropertyChanged(77);
                    }
                    connection.connected = !enabled;
                    connection.notifyPropertyChanged(36);
                    break;
                }
            }
        }
    }

    /**
     * Shows one folder's children with no header rows, unlike rebuildItems.
     */
    public final void setGroup(AppFolder folder) {
        this.group = folder;
        ArrayList<RowViewModel> list = items;
        list.clear();
        for (int i = 0; i < folder.children.size(); ++i) {
            RowViewModel row = new RowViewModel(this);
            row.item = folder.getChild(i);
            list.add(row);
        }
        notifyDataSetChanged();
        // Runs after the list refresh, so opening a group always puts every listener into the
        // applyEnabled(false) state.
        applyEnabled(false);
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row view keeps its binding and is rebound; a new item_app row is inflated
        // only when no binding is found.
        ItemBindingBase binding =
                DataBindingUtil.getBinding(convertView);
        if (binding == null) {
            binding = DataBindingUtil.inflate(inflater, R.layout.item_app, parent, false);
        }

        RowViewModel row = items.get(position);
        row.binding = binding;
        AppItemBinding bindingImpl = (AppItemBinding) binding;
        bindingImpl.updateRegistration(0, row);
        bindingImpl.itemState = row;

        // 标记脏位并重新绑定
        synchronized (bindingImpl) {
            // Marks the binding dirty while holding the binding's own lock, before the rebind is
            // requested.
            bindingImpl.dirtyFlags |= 1L;
        }
        bindingImpl.notifyPropertyChanged(76);
        bindingImpl.requestRebind();

        // Links the item back to this row; the native-app branch below reads app.listRow, which is
        // therefore this same row.
        row.item.listRow = row;
        row.summary = row.item.getTitle();
        row.notifyPropertyChanged(59);
        row.setLabel(row.item.description);
        row.item.bindIcon(row.binding.iconImage);

        // The last row and every header row get no divider. With 5 rows, position 4 has none,
        // while positions 0 to 3 have one unless they are headers.
        if (position == items.size() - 1 || row.header) {
            row.showDivider = false;
            row.notifyPropertyChanged(63);
        } else {
            row.showDivider = true;
            row.notifyPropertyChanged(63);
        }

        if (row.item instanceof NativeApp) {
            NativeApp app = (NativeApp) row.item;
            // Only direct-launch native apps show download and install state; other native apps
            // and all non-native items end unchecked.
            if (app.directLaunch) {
                RowViewModel targetRow = app.listRow;
                DownloadProgress progress;
                // downloadState is read and cleared only while holding the app's monitor.
                synchronized (app) {
                    progress = app.downloadState;
                }
                // No progress record means no download is shown for this row.
                if (progress == null) {
                    targetRow.downloading = false;
                    targetRow.notifyPropertyChanged(30);
                } else {
                    // The percentage is truncated, so 42.7 shows as 42 on a bar with a max of 100.
                    int percent = (int) progress.percent;
                    // An error status refreshes the install status and marks the row failed
                    // instead of downloading.
                    if (DataUtils.isError(progress.status)) {
                        app.checkInstallStatus();
                        targetRow.failed = true;
                        targetRow.notifyPropertyChanged(21);
                        targetRow.downloading = false;
                        targetRow.notifyPropertyChanged(30);
                    } else {
                        targetRow.failed = false;
                        targetRow.notifyPropertyChanged(21);
                        // Below 100, the bar, size and percent texts are updated; at 100 or more,
                        // the download counts as finished.
                        if (100 > percent) {
                            targetRow.downloading = true;
                            targetRow.notifyPropertyChanged(30);
                            targetRow.binding.progressBar.setMax(100);
                            targetRow.binding.progressBar.setProgress(percent);
                            targetRow.sizeText = progress.sizeText;
                            targetRow.notifyPropertyChanged(27);
                            targetRow.detail = progress.percentText;
                            targetRow.notifyPropertyChanged(54);
                        } else {
                            // Clearing downloadState first means a later getView for this app
                            // takes the no-progress path instead of calling installApk again.
                            synchronized (app) {
                                app.downloadState = null;
                            }
                            app.checkInstallStatus();
                            targetRow.downloading = false;
                            targetRow.notifyPropertyChanged(30);
                            AppHelper.instance.installApk(app);
                        }
                    }
                }

                RowViewModel stateRow = app.listRow;
                // The label follows download state first, then installStatus: 2 shows updateLabel,
                // 3 shows installLabel, 1 unchecks the row, and any other value leaves the checked
                // state and status text as they were.
                if (app.isDownloading()) {
                    stateRow.setChecked(true);
                    stateRow.statusText = cancelLabel;
                    stateRow.notifyPropertyChanged(31);
                } else {
                    int status = app.installStatus;
                    if (2 == status) {
                        stateRow.setChecked(true);
                        stateRow.statusText = updateLabel;
                        stateRow.notifyPropertyChanged(31);
                    } else if (1 == status) {
                        stateRow.setChecked(false);
                    } else if (3 == status) {
                        stateRow.setChecked(true);
                        stateRow.statusText = installLabel;
                        stateRow.notifyPropertyChanged(31);
                    }
                }
            } else {
                app.listRow.setChecked(false);
            }
        } else {
            row.setChecked(false);
        }

        return binding.getRoot();
    }
}
