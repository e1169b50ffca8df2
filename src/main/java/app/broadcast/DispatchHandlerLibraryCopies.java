// Library-copy parts of the merged class DispatchHandler (AndroidX LocalBroadcastManager, type 0;
// MediaBrowserServiceCompat, type 2; AOSP browser AddBookmarkPage, Tab, Controller, crash-recovery
// state saver, PageProgressView, SnapshotBar, tab title, types 3-9): left out
// of the build (pom.xml); the program's own parts are in DispatchHandler.
package app.broadcast;

import androidx.media.d_2;
import androidx.media.e_2;
import androidx.media.h_2;

import app.compat2.BundleCompat;
import app.options.LaunchOptions;

import net.zenlevik.mobilenow.browser.AddBookmarkPage;
import net.zenlevik.mobilenow.browser.BrowserHost;
import net.zenlevik.mobilenow.browser.BrowserLauncher;
import net.zenlevik.mobilenow.browser.BrowserStateSaver;
import net.zenlevik.mobilenow.browser.BrowserTab;
import net.zenlevik.mobilenow.browser.PageProgressView;
import net.zenlevik.mobilenow.browser.SnapshotBar;
import net.zenlevik.mobilenow.browser.TabManager;
import net.zenlevik.mobilenow.browser.TabTitleSource;

/**
 * Handler whose handleMessage behaviour is chosen by type, with target holding the object that
 * behaviour works on. Types 0 and 2 to 9 each cast target to a different class, so a type paired
 * with the wrong target fails with ClassCastException on its first message. Any other type value
 * matches no case and does nothing.
 */
public final class DispatchHandlerLibraryCopies extends Handler {
    /**
     * Final, so a handler keeps one behaviour for its whole life; the switch in handleMessage
     * reads it on every message.
     */
    public final int type;
    /**
     * Must be set to the class the type expects before the first message is handled, because every
     * case casts it without checking.
     */
    public Object target;

    @Override
    public void handleMessage(Message message) {
        int type = this.type;
        int index;
        switch (type) {
            case 0: {
                // Type 0 drains queued broadcasts only when what is 1; every other code reaches
                // the base Handler below.
                if (message.what == 1) {
                    LocalBroadcaster caster = (LocalBroadcaster) target;

                    // Repeats until the queue is empty, so broadcasts queued while receivers of an
                    // earlier batch were running are delivered in a later pass of this loop and
                    // not left waiting.
                    while (true) {
                        int count;
                        DownloadCursorHelper[] list;
                        // The queue is copied into an array and cleared under caster.lock, and
                        // delivery happens after the lock is released, so other threads can keep
                        // queuing broadcasts while receivers run.
                        synchronized (caster.lock) {
                            count = caster.pending.size();
                            if (count <= 0) {
                                return;
                            }

                            list = new DownloadCursorHelper[count];

                            caster.pending.toArray(list);

                            caster.pending.clear();
                            index = 0;
                        }

                        while (index < count) {
                            DownloadCursorHelper dch = list[index];
                            int receiversLen = ((ArrayList) dch.receivers).size();

                            for (int j = 0; j < receiversLen; ++j) {
                                FilteredReceiver filteredReceiver = (FilteredReceiver) ((ArrayList) dch.receivers).get(j);
                                // Receivers flagged dead are skipped but stay in the list; each
                                // intent goes to the remaining receivers in list order.
                                if (!filteredReceiver.dead) {
                                    filteredReceiver.receiver.onReceive(caster.context, (Intent) dch.intent);
                                }
                            }
                            index++;
                        }
                    }
                }
                // Reached only when what is not 1, because the drain loop above always leaves
                // through return.
                super.handleMessage(message);
                break;
            }
            // Type 2 decodes MediaBrowserServiceCompat client requests: each code reads its
            // arguments from the message's data bundle, wraps message.replyTo in a kind 12
            // TypedHolder for replies, and hands a request object to service.c.b.
            case 2: {
                IconCacheBrowser holder = (IconCacheBrowser) target;
                Bundle data = message.getData();

                Bundle rootHints;
                TypedHolder serviceCallbacks;
                MediaBrowserServiceCompat service;
                String pkg;
                int pid;
                int uid;
                switch (message.what) {
                    case 1 -> {
                        rootHints = data.getBundle("data_root_hints");
                        f.r(rootHints);
                        pkg = data.getString("data_package_name");
                        pid = data.getInt("data_calling_pid");
                        uid = data.getInt("data_calling_uid");
                        serviceCallbacks = new TypedHolder(12, message.replyTo);
                        service = (MediaBrowserServiceCompat) holder.target;
                        // A connect request (what 1) is accepted only when the named package is
                        // one of those PackageManager lists for the calling uid. For example, if
                        // the uid owns "x.a" and "x.b" and pkg is "x.c", the loop ends without a
                        // match and the exception below is thrown. A null package throws as well.
                        if (pkg != null) {
                            String[] packages = service.getPackageManager().getPackagesForUid(uid);
                            int packageCount = packages.length;

                            for (index = 0; index < packageCount; ++index) {
                                if (packages[index].equals(pkg)) {
                                    service.c.b(new d_2(holder, serviceCallbacks, pkg, pid, uid, rootHints, 0));
                                    return;
                                }
                            }
                        }

                        // The exception is not caught here, so it propagates out of handleMessage.
                        throw new IllegalArgumentException("Package/uid mismatch: uid=" + uid + " package=" + pkg);
                    }

                    case 2 -> {
                        serviceCallbacks = new TypedHolder(12, message.replyTo);
                        service = (MediaBrowserServiceCompat) holder.target;
                        service.c.b(new e_2(holder, serviceCallbacks, 0));
                    }
                    case 3 -> {
                        Bundle options = data.getBundle("data_options");
                        f.r(options);
                        String mediaItemId = data.getString("data_media_item_id");
                        IBinder callbackToken = BundleCompat.getBinder(data, "data_callback_token");
                        serviceCallbacks = new TypedHolder(12, message.replyTo);
                        service = (MediaBrowserServiceCompat) holder.target;
                        service.c.b(new androidx.media.f(holder, serviceCallbacks, mediaItemId, callbackToken, options));
                    }
                    case 4 -> {
                        String mediaItemId = data.getString("data_media_item_id");
                        IBinder callbackToken = BundleCompat.getBinder(data, "data_callback_token");
                        serviceCallbacks = new TypedHolder(12, message.replyTo);
                        service = (MediaBrowserServiceCompat) holder.target;
                        service.c.b(new g(holder, serviceCallbacks, mediaItemId, callbackToken, 0));
                    }
                    case 5 -> {
                        String mediaItemId = data.getString("data_media_item_id");
                        ResultReceiver resultReceiver = (ResultReceiver) data.getParcelable("data_result_receiver");
                        serviceCallbacks = new TypedHolder(12, message.replyTo);
                        holder.getClass();
                        // Requests 5, 8 and 9 are dropped without a reply when the item id, query
                        // or action is empty or null, or when no result receiver was sent.
                        if (!TextUtils.isEmpty(mediaItemId) && resultReceiver != null) {
                            service = (MediaBrowserServiceCompat) holder.target;
                            service.c.b(new h_2(holder, serviceCallbacks, mediaItemId, resultReceiver));
                        }
                    }
                    // Code 6 reads the same connect fields as code 1 but passes them on without
                    // the package check, with a final argument of 1 instead of 0.
                    case 6 -> {
                        rootHints = data.getBundle("data_root_hints");
                        f.r(rootHints);
                        serviceCallbacks = new TypedHolder(12, message.replyTo);
                        pkg = data.getString("data_package_name");
                        pid = data.getInt("data_calling_pid");
                        uid = data.getInt("data_calling_uid");
                        service = (MediaBrowserServiceCompat) holder.target;
                        service.c.b(new d_2(holder, serviceCallbacks, pkg, pid, uid, rootHints, 1));
                    }
                    case 7 -> {
                        serviceCallbacks = new TypedHolder(12, message.replyTo);
                        service = (MediaBrowserServiceCompat) holder.target;
                        service.c.b(new e_2(holder, serviceCallbacks, 1));
                    }
                    case 8 -> {
                        Bundle searchExtras = data.getBundle("data_search_extras");
                        f.r(searchExtras);
                        String searchQuery = data.getString("data_search_query");
                        ResultReceiver resultReceiver = (ResultReceiver) data.getParcelable("data_result_receiver");
                        serviceCallbacks = new TypedHolder(12, message.replyTo);
                        holder.getClass();
                        if (!TextUtils.isEmpty(searchQuery) && resultReceiver != null) {
                            service = (MediaBrowserServiceCompat) holder.target;
                            service.c.b(new h_2(holder, serviceCallbacks, searchQuery, searchExtras, resultReceiver));
                        }
                    }
                    case 9 -> {
                        Bundle customExtras = data.getBundle("data_custom_action_extras");
                        f.r(customExtras);
                        String customAction = data.getString("data_custom_action");
                        ResultReceiver resultReceiver = (ResultReceiver) data.getParcelable("data_result_receiver");
                        serviceCallbacks = new TypedHolder(12, message.replyTo);
                        holder.getClass();
                        if (!TextUtils.isEmpty(customAction) && resultReceiver != null) {
                            service = (MediaBrowserServiceCompat) holder.target;
                            service.c.b(new androidx.media.f(holder, serviceCallbacks, customAction, customExtras, resultReceiver));
                        }
                    }
                    default -> {
                        // Unknown codes are not answered; they are only logged, with the fixed
                        // service version 2 and the client version taken from arg1.
                        Log.w("MBServiceCompat", "Unhandled message: " + message + "\n  Service version: " + 2 + "\n  Client version: " + message.arg1);
                    }
                }
                break;
            }
            // Type 3: code 100 shows a long toast whose text depends on whether arg1 is 1, code
            // 102 closes the page, and other codes are ignored.
            case 3: {
                AddBookmarkPage bookmarkPage = (AddBookmarkPage) target;

                switch (message.what) {
                    case 100:
                        if (1 == message.arg1) {
                            Toast.makeText(bookmarkPage, 2131886168, Toast.LENGTH_LONG).show();
                            break;
                        } else {
                            Toast.makeText(bookmarkPage, 2131886167, Toast.LENGTH_LONG).show();
                            break;
                        }

                    case 102:
                        bookmarkPage.finish();
                        break;
                }

                break;
            }
            // Type 4 refreshes the tab on code 3 only.
            case 4: {
                BrowserTab _tab = (BrowserTab) target;
                if (message.what == 3) {
                    _tab.refresh();
                }
                break;
            }
            // Type 5 runs browser host commands. Every branch reads the host's activity and tab
            // manager first, so both must be set when a message arrives.
            case 5: {
                BrowserHost host = (BrowserHost) target;
                BrowserActivity context = host.activity;
                TabManager tabs = (TabManager) host.tabManager;
                switch (message.what) {
                    case 102:
                        String url = (String) message.getData().get("url");
                        String title = (String) message.getData().get("title");

                        String src = (String) message.getData().get("src");

                        // An empty url falls back to src. For example, url "" with a non-empty src
                        // goes on using src; if the result is still null or empty, the message is
                        // ignored.
                        if ("".equals(url))
                            url = src;

                        if (TextUtils.isEmpty(url))
                            break;

                        HashMap map = (HashMap) message.obj;
                        WebView webview = (WebView) map.get("webview");

                        // Acts only when the WebView carried in the message's map is the host's
                        // current one, so a message from a WebView that is no longer current does
                        // nothing.
                        if (host.currentWebView() != webview) {
                            break;
                        }

                        // arg1 picks one of five actions by identifier: load url, load src, open
                        // url from the current tab, copy url to the clipboard, or launch url with
                        // LaunchOptions.defaultOptions. Any other value does nothing.
                        if (message.arg1 == 2131296791) {
                            host.loadUrl(url);
                        } else if (message.arg1 == 2131297055) {
                            host.loadUrl(src);
                        } else if (message.arg1 == 2131296792) {
                            // The third argument is the inverse of the "open_in_background"
                            // preference. That preference defaults to false, so with no stored
                            // value the call receives true.
                            host.openUrl(url, tabs.tabAt(tabs.currentIndex), !host.settings.preferences.getBoolean("open_in_background", false));
                        } else if (message.arg1 == 2131296444) {
                            ((ClipboardManager) context.getSystemService(Activity.CLIPBOARD_SERVICE)).setText(url);
                        } else if (message.arg1 == 2131296491) {
                            boolean isPrivate = webview.isPrivateBrowsingEnabled();

                            BrowserLauncher.launch(context, url, null, null, null, LaunchOptions.defaultOptions);
                        }

                        break;

                    // Code 201 sets view mode 2, code 1001 loads the String carried in obj, and
                    // code 1002 reloads all tabs.
                    case 201:
                        host.setViewMode(2);
                        break;

                    case 1001:
                        host.loadUrl((String) message.obj);
                        break;

                    case 1002:
                        host.reloadAll();
                        break;

                    // Code 107 acts only while the host's wake lock is held. It releases the lock
                    // and stops loading in both the foreground and the background WebView of every
                    // tab; if the lock is not held, nothing is stopped.
                    case 107:
                        PowerManager.WakeLock wakeLock = host.wakeLock;
                        if (wakeLock != null && wakeLock.isHeld()) {
                            host.wakeLock.release();
                            ArrayList tabsList = (ArrayList) tabs.tabs;
                            int tabCount = tabsList.size();
                            for (int i = 0; i < tabCount; ++i) {
                                TabTitleSource tabTitleSource = (TabTitleSource) tabsList.get(i);
                                WebView webView = tabTitleSource.webView;
                                if (webView != null) {
                                    webView.stopLoading();
                                }

                                webView = tabTitleSource.backgroundWebView;
                                if (webView != null) {
                                    webView.stopLoading();
                                }

                            }

                        }
                        break;

                }
                break;
            }
            // Type 6 persists browser state in the cache directory: code 1 writes the Bundle in
            // obj, code 2 deletes the saved file, and code 3 captures state and wakes threads
            // waiting on the saver.
            case 6: {
                int what = message.what;
                if (what != 1) {
                    if (what != 2) {
                        if (what == 3) {
                            BrowserStateSaver saver = (BrowserStateSaver) this.target;
                            saver.pendingState = saver.captureState();
                            BrowserStateSaver lockedSaver = (BrowserStateSaver) this.target;
                            // The flags are changed and notifyAll is called under the saver's
                            // monitor, so a thread waiting on it wakes to see saving false and
                            // saved true.
                            synchronized (lockedSaver) {
                                BrowserStateSaver currentSaver = (BrowserStateSaver) this.target;
                                currentSaver.saving = false;
                                currentSaver.saved = true;
                                currentSaver.notifyAll();
                            }
                        }
                    } else {
                        Context context = (Context) ((BrowserStateSaver) this.target).context;
                        File file = new File(context.getCacheDir(), "browser_state.parcel");
                        if (file.exists()) {
                            file.delete();
                        }

                    }
                } else {
                    // The whole write runs under the saver's monitor, so it cannot overlap the
                    // code 3 flag update or other blocks synchronized on the same saver.
                    Bundle state = (Bundle) message.obj;
                    BrowserStateSaver saver = (BrowserStateSaver) target;
                    synchronized (saver) {
                        Parcel parcel = Parcel.obtain();
                        try {
                            state.writeToParcel(parcel, 0);

                            Context context = (Context) saver.context;
                            // The bytes go to a journal file first and are then renamed onto the
                            // state file, so an interrupted write leaves the previous state file
                            // in place instead of a partial one.
                            File file = new File(context.getCacheDir(), "browser_state.parcel.journal");
                            FileOutputStream stream = new FileOutputStream(file);
                            stream.write(parcel.marshall());
                            stream.close();
                            File stateFile = new File(((Context) saver.context).getCacheDir(), "browser_state.parcel");
                            // replace the old state file with the journal
                            if (!file.renameTo(stateFile)) {
                                // If the first rename fails, the existing state file is deleted
                                // and the rename is tried once more.
                                stateFile.delete();
                                file.renameTo(stateFile);
                            }
                        } catch (Throwable t) {
                            Log.i("BrowserCrashRecovery", "Failed to save persistent state", t);
                        } finally {
                            parcel.recycle();
                        }

                    }
                }
                break;
            }
            // Type 7 animates the progress bar: each code 42 message adds step to current, capped
            // at max.
            case 7:
                if (message.what == 42) {
                    PageProgressView progressView = (PageProgressView) target;

                    progressView.current = Math.min(progressView.max, progressView.current + progressView.step);
                    // The filled width is the view width scaled by current out of 10000. For
                    // example, a width of 1080 with current at 2500 gives a right edge of 270.
                    progressView.rect.right = progressView.getWidth() * progressView.current / 10000;
                    progressView.invalidate();
                    // The handler re-posts code 42 every 40 ms until current reaches max; after
                    // that the animation stays still until another code 42 arrives.
                    if (progressView.current < progressView.max) {
                        this.sendMessageDelayed(progressView.handler.obtainMessage(42), 40L);
                    }
                }
                break;
            // Type 8, on code 1, marks the bar hidden, animates the snapshot view to full alpha
            // with no offset or rotation, fades the bar out while moving it up by barOffset and
            // turning it 90 degrees, then refreshes the host UI.
            case 8: {
                SnapshotBar _snapshotBar = (SnapshotBar) target;

                if (message.what == 1) {
                    _snapshotBar.visible = false;
                    _snapshotBar.showAnimation = _snapshotBar.snapshotView.animate()
                            .alpha(1.0F).translationY(0).rotationX(0);
                    _snapshotBar.hideAnimation = _snapshotBar.barView.animate()
                            .alpha(0.0F).translationY(-_snapshotBar.barOffset).rotationX(90.0F);
                    _snapshotBar.host.getUi().refresh();
                }
                break;
            }
            // Type 9 refreshes the tab title on code 42 only.
            case 9:
                if (message.what == 42) {
                    TabTitleSource titleSource = (TabTitleSource) target;

                    titleSource.updateTitle();
                }
                break;
        }
    }
}
