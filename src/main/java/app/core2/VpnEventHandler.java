/*
 * A Handler with two roles picked by its constructor. Kind 0 is the reply for one icon download:
 * it shows the bitmap only while BitmapManager.pendingViews still maps the view to the same URL,
 * then re-encodes it as JPEG aiming at 20 KB and inserts or updates the package's iconCache row.
 * Kind 1 runs on the main looper and turns VPN state messages into RemoteCallbackList broadcasts,
 * status notifications, cookie and WebView cleanup, and starting or stopping the download service.
 * It shares state with VpnState, AppIntentHandler.instance, AppListState and
 * TypedHolder.sFallbackInstance.
 */
package app.core2;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebIconDatabase;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

import net.zenlevik.mobilenow.browser.ArrayMobileApp;
import net.zenlevik.mobilenow.browser.BrowserSession;
import net.zenlevik.mobilenow.browser.DomainUtil;
import net.zenlevik.mobilenow.portal.MainActivity;
import net.zenlevik.mobilenow.portal.PortalList;
import net.zenlevik.mobilenow.downloader.provider.DownloadService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.applist.AppListState;
import app.applist.NativeApp;
import app.applist.RuleParser;
import app.applist.WebApp;
import app.auth.VPNSdkData;
import app.cache.IconCacheBrowser;
import app.base.EngineCallback;
import app.colors.TypedRecord;
import app.compat.TypedHolder;
import androidx.core.app.NotificationCompat;
import app.core.AppUtils;
import app.dispatch.TaskRunner;
import kotlin.jvm.internal.Intrinsics;
import net.zenlevik.mobilenow.R;
import app.vpn.EngineSession;
import app.vpn.VpnState;
import app.vpn.ui.AppIntentHandler;
import app.vpn.ipc.VpnStateListener;
import download.cache.DownloadManager;
import vpn.sdk.CookieEntry;

public final class VpnEventHandler extends Handler {

    public final int kind; // 0: downloaded icon result, 1: VPN state events

    public final Object target;  // 0 : ImageView, 1 : ArrayMobileApp

    public final Object callbacks;  // 0 : url, 1 : RemoteCallbackList

    /**
     * For kind 1 this starts null and caches the DownloadService intent on the first connect
     * event, so the same intent later stops that service.
     */
    public Object data; // 0 : NativeApp, 1 : Intent

    // 0
    public VpnEventHandler(final ImageView imageView, final String url, final NativeApp nativeApp)
    {
        // super() binds to the constructing thread's Looper, which must exist, and kind-0 results
        // are handled on that thread.
        super();
        this.kind = 0;
        this.target = imageView;
        this.callbacks = url;
        this.data = nativeApp;
    }

    // 1
    public VpnEventHandler(final ArrayMobileApp arrayMobileApp, final RemoteCallbackList remoteCallbackList) {

        // Kind 1 always runs on the main thread, whatever thread constructs it.
        super(Looper.getMainLooper());
        this.kind = 1;

        // Only the callback list is null-checked. The target is later cast to ArrayMobileApp and
        // used as a Context.
        Intrinsics.checkNotNullParameter(remoteCallbackList, "mCallbacks");
        this.target = arrayMobileApp;
        this.callbacks = remoteCallbackList;
    }

    /**
     * Builds the status notification and posts it under id 9000 through vpn.sdk.VpnState.callback,
     * doing nothing when no callback is registered. title and msgText are string resource ids.
     * Tapping opens PortalList when app.vpn.VpnState's mStatus is 0 or 1, and MainActivity for any
     * other value.
     */
    public void showNotification(int title, int msgText, boolean autoCancel) {

        VPNSdkData sdkData = VpnState.vpnSdkData;
        // A missing vpnSdkData throws from throwUninitializedPropertyAccessException, so the throw
        // null after it is never reached.
        if (sdkData == null) {
            Intrinsics.throwUninitializedPropertyAccessException("vpnSdkData");
            throw null;
        }
        Intent intent;
        if (sdkData.mStatus != 0) {
            VPNSdkData currentData = VpnState.vpnSdkData;
            if (currentData == null) {
                Intrinsics.throwUninitializedPropertyAccessException("vpnSdkData");
                throw null;
            }
            intent = currentData.mStatus != 1
                ? new Intent((ArrayMobileApp) this.target, MainActivity.class)
                : new Intent((ArrayMobileApp) this.target, PortalList.class);
        } else {
            intent = new Intent((ArrayMobileApp) this.target, PortalList.class);
        }

        intent.setFlags(196608);

        // From Android 12 a PendingIntent must state its mutability, so FLAG_IMMUTABLE is used
        // there; older versions receive a numeric flag set instead.
        PendingIntent pendingIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
            ? PendingIntent.getActivity((ArrayMobileApp) target, 0, intent, PendingIntent.FLAG_IMMUTABLE)
            : PendingIntent.getActivity((ArrayMobileApp) target, 0, intent, 1140850688);

        NotificationCompat.Builder builder = new NotificationCompat.Builder((ArrayMobileApp) target, "channel_01");
        builder.setContentTitle(((ArrayMobileApp) target).getResources().getString(title));
        builder.setContentText(((ArrayMobileApp) target).getResources().getString(msgText));
        builder.setSmallIcon(R.drawable.logo);
        builder.setContentIntent(pendingIntent);
        builder.setOnlyAlertOnce(true);

        Notification notification;
        // autoCancel only decides whether the message text is also set as the ticker.
        if (autoCancel) {
            String ticker = ((ArrayMobileApp) target).getResources().getString(msgText);
            builder.setTicker(ticker);
            notification = builder.build();
        } else {
            notification = builder.build();
        }

        Intrinsics.checkNotNullExpressionValue(notification, "build(...)");

        EngineCallback callback = vpn.sdk.VpnState.callback;
        if (callback != null) {
            callback.postNotification(9000L, notification);
        }
        EngineCallback callbackAgain = vpn.sdk.VpnState.callback;
        if (callbackAgain != null) {
            callbackAgain.postNotification(9000L, notification);
        }
    }

    /**
     * Dispatches on kind. Kind 0 treats msg.obj as the downloaded bitmap; any other kind treats
     * msg.what as a VPN event code and reads an int "error" from msg.getData() where one is
     * needed.
     */
    @Override
    public final void handleMessage(Message msg) {

        switch (kind) {

            default:
            {
                Intrinsics.checkNotNullParameter(msg, "msg");
                String format = "VPNActionListenerImpl UI mHandler handleMessage " + msg.what;
                if (AppUtils.loggingEnabled) {
                    Log.d("mylog", format == null ? "" : format);
                }
                // While AppIntentHandler is active it sees every event before the switch below.
                // Its errorCode is filled only while it is 0, so the first non-zero error is kept.
                // Event 1 resets it only after handleAction has already run.
                if (AppIntentHandler.instance.active) {
                    if (AppIntentHandler.instance.errorCode == 0) {
                        AppIntentHandler.instance.errorCode = msg.getData().getInt("error");
                    }
                    AppIntentHandler.instance.handleAction(msg.what);
                }
                // Each broadcast below follows RemoteCallbackList's contract: beginBroadcast
                // returns the count, items are read by index, and finishBroadcast must be called
                // before the next beginBroadcast. A listener that throws a RuntimeException is
                // skipped, so the rest are still notified.
                switch (msg.what) {
                    case 1:
                        {
                            // Event 1 (connecting) clears the stored error and marks the SDK data
                            // as a user logout before listeners hear of it.
                            AppIntentHandler.instance.errorCode = 0;
                            VPNSdkData sdkData = VpnState.vpnSdkData;
                            if (sdkData == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("vpnSdkData");
                                throw null;
                            }
                            sdkData.mUserLogout = true;
                            AppListState.getInstance();
                            int beginBroadcast = ((RemoteCallbackList) this.callbacks).beginBroadcast();
                            for (int i = 0; i < beginBroadcast; i++) {
                                try {
                                    ((VpnStateListener) ((RemoteCallbackList) this.callbacks).getBroadcastItem(i)).onVpnConnecting();
                                } catch (RuntimeException e) {
                                    System.out.println(e);
                                }
                            }
                            ((RemoteCallbackList) this.callbacks).finishBroadcast();
                            break;
                        }
                    case 2:
                        {
                            showNotification(R.string.notify_connected, R.string.notify_connected, true);
                            int beginBroadcast = ((RemoteCallbackList) this.callbacks).beginBroadcast();
                            for (int i = 0; i < beginBroadcast; i++) {
                                try {
                                    ((VpnStateListener) ((RemoteCallbackList) this.callbacks).getBroadcastItem(i)).onVpnConnected();
                                } catch (RuntimeException unused) {
                                }
                            }
                            ((RemoteCallbackList) this.callbacks).finishBroadcast();
                            // The cookie-validity table is cleared and every rule's normalised
                            // domain is re-added as FALSE, so domains from earlier sessions drop
                            // out. Rules whose URL normalises to null or empty are skipped, and
                            // nothing is added when there is no rule parser.
                            Hashtable htCookieValid = (Hashtable) IconCacheBrowser.getTableInstance().target;
                            htCookieValid.clear();
                            RuleParser parser = (RuleParser) AppListState.getInstance().ruleParser;
                            if (parser != null) {
                                for (int i = 0; i < parser.rules.size(); i++) {
                                    String normalized = DomainUtil.normalize(((WebApp) parser.rules.get(i)).url);
                                    if (normalized != null && normalized.length() > 0) {
                                        htCookieValid.put(normalized, Boolean.FALSE);
                                    }
                                }
                            }
                            Context context = (ArrayMobileApp) this.target;
                            // The DownloadService intent is made once and kept in data, so
                            // repeated connects start the same service and event 4 can stop it.
                            if (this.data == null) {
                                Intent intent = new Intent();
                                this.data = intent;
                                intent.setClass(context, DownloadService.class);
                            }
                            context.startForegroundService((Intent) this.data);
                            DownloadManager settings = DownloadManager.instance;
                            // The update runs under the DownloadManager instance's lock and with
                            // no selection, setting control to 0 for whatever rows the provider
                            // matches.
                            synchronized (settings) {
                                ContentValues values = new ContentValues();
                                values.put("control", Integer.valueOf(0));
                                settings.resolver.update(settings.contentUri, values, null, null);
                            }
                            vpn.sdk.VpnState.logLevel = 0;
                            AppListState instance = AppListState.getInstance();
                            // A new thread runs TaskRunner on AppListState whenever a waiting list
                            // exists, even an empty one.
                            if (((ArrayList) instance.waitingDesktopApps) != null) {
                                new Thread(new TaskRunner(24, instance)).start();
                            }
                            break;
                        }
                    case 3:
                        {
                            // Event 3 only relays disconnecting to the listeners.
                            int beginBroadcast = ((RemoteCallbackList) this.callbacks).beginBroadcast();
                            for (int i = 0; i < beginBroadcast; i++) {
                                try {
                                    ((VpnStateListener) ((RemoteCallbackList) this.callbacks).getBroadcastItem(i)).onVpnDisconnecting();
                                } catch (RuntimeException unused) {
                                }
                            }
                            ((RemoteCallbackList) this.callbacks).finishBroadcast();
                            break;
                        }
                    case 4:
                        {
                            msg.getData().getInt("error");
                            // Event 4 posts a notification without a ticker, then each listener
                            // receives the message's error code. This loop catches Exception
                            // rather than only RuntimeException.
                            showNotification(R.string.notify_disconnected, R.string.vpn_disconnected, false);
                            int beginBroadcast = ((RemoteCallbackList) this.callbacks).beginBroadcast();
                            for (int i = 0; i < beginBroadcast; i++) {
                                try {
                                    ((VpnStateListener) ((RemoteCallbackList) this.callbacks).getBroadcastItem(i)).onVpnDisconnected(msg.getData().getInt("error"));
                                } catch (Exception e) {
                                }
                            }
                            ((RemoteCallbackList) this.callbacks).finishBroadcast();
                            // The user's stop (EngineSession.stoppedByUser = 1) is spent on the disconnect it caused, once every screen has read it.
                            EngineSession.stoppedByUser = 0;
                            BrowserSession instance = BrowserSession.instance;
                            if (instance != null) {
                                Context sessionContext = instance.context;
                                try {
                                    // A throwaway WebView on the session's context clears the
                                    // WebView cache, form data and site icons, then is destroyed;
                                    // any failure is only printed.
                                    WebView webView = new WebView(sessionContext);
                                    webView.clearCache(true);
                                    webView.clearFormData();
                                    WebIconDatabase.getInstance().removeAllIcons();
                                    WebViewDatabase.getInstance(sessionContext).clearFormData();
                                    webView.destroy();
                                } catch (Exception ex) { ex.printStackTrace();
                                }
                            }
                            // run() is invoked directly, so its work finishes on this main-thread
                            // handler before the service is stopped.
                            new DownloadThread((ArrayMobileApp) this.target).run();
                            Intent intent = (Intent) this.data;
                            // data is still null if no connect event reached this handler, and
                            // then no service is stopped. The intent is kept for the next connect.
                            if (intent != null) {
                                ((Context) this.target).stopService(intent);
                                break;
                            }
                            break;
                        }
                    case 5:
                        {
                            VPNSdkData sdkData = VpnState.vpnSdkData;
                            if (sdkData == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("vpnSdkData");
                                throw null;
                            }
                            // Event 5 (connect failed) posts a notification only when
                            // isShowNotification is set.
                            if (sdkData.isShowNotification) {
                                showNotification(R.string.notify_connect_failed, R.string.notify_connect_failed, true);
                            }
                            int beginBroadcast = ((RemoteCallbackList) this.callbacks).beginBroadcast();
                            for (int i = 0; i < beginBroadcast; i++) {
                                try {
                                    ((VpnStateListener) ((RemoteCallbackList) this.callbacks).getBroadcastItem(i)).onVpnConnectFailed(msg.getData().getInt("error"));
                                } catch (RuntimeException unused) {
                                }
                            }
                            ((RemoteCallbackList) this.callbacks).finishBroadcast();
                            // The log level is reset, as on a successful connect.
                            vpn.sdk.VpnState.logLevel = 0;
                            break;
                        }
                    case 7:
                        {
                            // Event 7 posts a reconnecting notification and relays the event to
                            // the listeners.
                            showNotification(R.string.notify_reconnecting, R.string.notify_reconnecting, true);
                            int beginBroadcast = ((RemoteCallbackList) this.callbacks).beginBroadcast();
                            for (int i = 0; i < beginBroadcast; i++) {
                                try {
                                    ((VpnStateListener) ((RemoteCallbackList) this.callbacks).getBroadcastItem(i)).onVpnReconnecting();
                                } catch (RuntimeException unused) {
                                }
                            }
                            ((RemoteCallbackList) this.callbacks).finishBroadcast();
                            break;
                        }
                    case 23:
                        // The SSO payload is a JSON object whose "cookies" array holds objects
                        // with "cookie" and "domain" strings. Null or empty data skips the whole
                        // event without touching the cookie store.
                        String strSSOData = msg.getData().getString("VPN_MSG_DATA_SSO");
                        if (strSSOData != null && strSSOData.length() != 0) {
                            // The shared cookie list is created once and cleared on every SSO
                            // event, so it holds only this payload's entries.
                            if (TypedHolder.sFallbackInstance == null) {
                                TypedHolder holder = new TypedHolder(26, false);
                                holder.target = new ArrayList<>();
                                TypedHolder.sFallbackInstance = holder;
                            }
                            ((ArrayList) TypedHolder.sFallbackInstance.target).clear();
                            try {
                                // A JSONException stops parsing at the bad entry, but entries
                                // added before it stay in the list and are still written below.
                                JSONArray cookies = new JSONObject(strSSOData).getJSONArray("cookies");
                                for (int i = 0; i < cookies.length(); i++) {
                                    JSONObject sso = cookies.getJSONObject(i);
                                    if (sso == null) {
                                        Log.i("ArraySSO", "No cookie entries provided!");
                                    } else {
                                        // Escaped quotes are unescaped before the expiry check.
                                        String cookie = sso.getString("cookie").replace("\\\"", "\"");
                                        // The expiry test is a case-sensitive substring check. A
                                        // cookie without it gets a fixed expires attribute: "a=b"
                                        // becomes "a=b;" plus that attribute, while "a=b;" only
                                        // gains the attribute.
                                        if (!cookie.contains("expires")) {
                                            cookie = cookie.trim();
                                            if (!cookie.endsWith(";")) {
                                                cookie = cookie + ";";
                                            }
                                            cookie = cookie + " expires=Fri, 01-Jan-2038 00:00:00 GMT;";
                                        }
                                        String domain = sso.getString("domain");
                                        CookieEntry cookieEntry = new CookieEntry();
                                        cookieEntry.domain = domain;
                                        cookieEntry.cookie = cookie;
                                        ((ArrayList) TypedHolder.sFallbackInstance.target).add(cookieEntry);
                                    }
                                }
                            } catch (JSONException e) {
                                Log.e("ArraySSO", "JSONException " + e.getMessage());
                            }
                            TypedHolder sso = TypedHolder.sFallbackInstance;
                            // Every WebView cookie is removed before the SSO set is written, so
                            // afterwards only these entries remain; the flush below persists them.
                            CookieManager.getInstance().removeAllCookies(null);
                            RuleParser parser = (RuleParser) AppListState.getInstance().ruleParser;
                            int size = ((ArrayList) sso.target).size();
                            for (int i = 0; i < size; i++) {
                                ArrayList entries = (ArrayList) sso.target;
                                CookieEntry cookie = (i >= 0 && i < entries.size()) ? (CookieEntry) entries.get(i) : null;
                                CookieManager.getInstance().setCookie(cookie.domain, cookie.cookie);
                                if (parser != null) {
                                    RuleParser currParser = (RuleParser) AppListState.getInstance().ruleParser;
                                    String cookieDomain = cookie.domain;
                                    if (currParser.rules != null && cookieDomain != null) {
                                        String domainOnly = DomainUtil.normalize(cookieDomain);

                                        for(int s = 0; s < currParser.rules.size(); s++){

                                            String ruleUrl =  DomainUtil.normalize(((WebApp) currParser.rules.get(s)).url);
                                            if(domainOnly.equals(ruleUrl)){
                                                ((WebApp) currParser.rules.get(s)).getClass();

                                                break;
                                            }

                                        }
                                    }
                                }
                            }
                            CookieManager.getInstance().flush();
                            // The toast shows even when parsing failed and no cookie was set.
                            Toast.makeText((ArrayMobileApp) this.target, "SSO is ready!", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    default:
                        // Codes not listed here go to Handler's default, which does nothing.
                        super.handleMessage(msg);
                        break;
                }
                break;
            }

            case 0:
            {
                NativeApp nativeApp = (NativeApp) this.data;

                ImageView imageView = (ImageView) this.target;
                String url = (String) BitmapManager.pendingViews.get(imageView);
                // The result is applied only if a bitmap arrived and the view still maps to this
                // handler's URL. A null msg.obj, or a view since given another URL, leaves the
                // view, nativeApp and the cache untouched.
                if (url != null && url.equals(this.callbacks) && msg.obj != null) {

                    Bitmap foundbm = (Bitmap) msg.obj;

                    BitmapDrawable iconDrawable = new BitmapDrawable(foundbm);
                    // The drawable is kept on nativeApp.icon as well as being shown.
                    nativeApp.icon = iconDrawable;
                    imageView.setBackground(iconDrawable);

                    // The stored stamp is createTime unless iconPath is non-blank, in which case
                    // it is iconLastUpdate. Because displayBitmap compares the cached stamp with
                    // iconLastUpdate, an app without iconPath reuses its cached icon only when
                    // createTime equals iconLastUpdate.
                    String strIconlastUpdate = nativeApp.createTime;
                    if(!AppUtils.isBlank(nativeApp.iconPath)){
                        strIconlastUpdate = nativeApp.iconLastUpdate;
                    }
                    IconCacheBrowser iconCacheBrowser = IconCacheBrowser.getDatabaseInstance(imageView.getContext());
                    String strIconPackage = nativeApp.packageName;
                    String strIconVersionCode = "" + nativeApp.versionCode;


                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    foundbm.compress(Bitmap.CompressFormat.JPEG, 85, stream);

                    // The first encode is at 85. While the result is over 20480 bytes the loop
                    // re-encodes at 80, 70, 60, 50 and 40; after the 40 pass quality drops to 30
                    // and the loop stops, so the blob can still exceed 20 KB.
                    int quality = 80;

                    // Lower the JPEG quality until the icon fits in 20 KB or the quality floor is reached
                    while(stream.toByteArray().length > 20*1024){
                        stream.reset();

                        foundbm.compress(Bitmap.CompressFormat.JPEG, quality, stream);
                        if((quality -= 10) <= 30){
                            break;
                        }

                    }


                    byte[] bmByte = stream.toByteArray();


                    // Rows are keyed by package. An existing row is updated in place; otherwise a
                    // full row is inserted with CONFLICT_REPLACE, so a row added between lookup
                    // and insert is replaced instead of causing a failure.
                    TypedRecord icon = iconCacheBrowser.loadIconCache(strIconPackage);
                    if (icon == null) {
                                ContentValues cv = new ContentValues();
                                cv.put("iconPackage", strIconPackage);
                                cv.put("iconVersionCode", strIconVersionCode);
                                cv.put("iconBlob", bmByte);
                                cv.put("iconlastupdate", strIconlastUpdate);
                                Date date = new Date();
                                Locale loc = Locale.getDefault();
                                SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", loc);
                                cv.put("inserttime", mDateFormat.format(date));

                                // A null database skips the write without any log.
                                SQLiteDatabase db = ((DatabaseHelper) iconCacheBrowser.target).getWritableDatabase();
                                if (db != null) {
                                    db.insertWithOnConflict("iconCache", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                        }
                    }else {
                                ContentValues cv = new ContentValues();
                                cv.put("iconVersionCode", strIconVersionCode);
                                cv.put("iconBlob", bmByte);
                                cv.put("iconlastupdate", strIconlastUpdate);
                                Date date = new Date();
                                Locale loc = Locale.getDefault();
                                SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", loc);
                                cv.put("inserttime", mDateFormat.format(date));

                                SQLiteDatabase db = ((DatabaseHelper) iconCacheBrowser.target).getWritableDatabase();
                                if (db != null) {
                                    // The package key stays unchanged; only version, blob, stamp
                                    // and insert time are rewritten.
                                    db.update("iconCache", cv, "iconPackage=?", new String[]{strIconPackage});
                        }
                    }
                }
                break;
            }
        }
    }
}
