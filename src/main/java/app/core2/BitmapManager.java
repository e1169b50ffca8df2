/*
 * Loads app icons into ImageViews, from the icon cache database when possible and otherwise
 * through a task on a shared ten-thread pool. displayBitmap records the URL last requested for
 * each view in pendingViews. The kind-0 VpnEventHandler it queues compares that entry with its own
 * URL, so a reused view ignores an older result. downloadBitmap does one GET carrying the session
 * cookie and returns null on any failure.
 */
package app.core2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import net.zenlevik.vpn.NativeLib;

import app.applist.NativeApp;
import app.background.BackgroundTask;
import app.cache.IconCacheBrowser;
import app.colors.TypedRecord;
import app.core.AppUtils;

public final class BitmapManager {

    /**
     * A later put for the same view overwrites its URL, which is how stale results are spotted.
     * Weak keys let dropped views be collected, and the wrapper synchronizes access from several
     * threads.
     */
    public static final Map<ImageView, String> pendingViews = Collections.synchronizedMap(new WeakHashMap<>());
    public static final ExecutorService executor = Executors.newFixedThreadPool(10);

    /**
     * Going through URI first makes toASCIIString percent-encode non-ASCII characters. Illegal
     * ones, such as a space in the path, throw URISyntaxException and the method returns null.
     */
    public static Bitmap downloadBitmap(String url) {


        Bitmap bitmap = null;
        BufferedInputStream bitmapStream = null;
        HttpURLConnection httpConn = null;

        url = url.trim();
        URL httpUrl;
        try {
            httpUrl = new URL(new URI(url).toASCIIString());
        }catch (MalformedURLException ex) {
            Log.e("BitmapManager", "MalformedURLException " + ex.getMessage());
            return bitmap;
        }catch (URISyntaxException ex) {
            Log.e("BitmapManager", "URISyntaxException " + ex.getMessage());
            return bitmap;
        }

        try {
            URLConnection conn = httpUrl.openConnection();
            if(url.startsWith("https")) {
                HttpsURLConnection httpsConn = (HttpsURLConnection) conn;
                httpConn = httpsConn;
            }else {
                httpConn = (HttpURLConnection) conn;
            }
            httpConn.setRequestMethod("GET");
            httpConn.setRequestProperty("Cookie", NativeLib.getSessionCookie());
            httpConn.setRequestProperty("Accept-Encoding", "deflate");
            httpConn.setRequestProperty("Connection", "Close");
            httpConn.setConnectTimeout(20000);
            httpConn.setInstanceFollowRedirects(true);
            // getResponseCode sends the request. Any status other than 200 is logged and leaves
            // the stream null, so null is returned.
            if(HttpURLConnection.HTTP_OK == httpConn.getResponseCode()){
                bitmapStream = new BufferedInputStream(httpConn.getInputStream());
            }else{
                Log.e("BitmapManager", "server response " + httpConn.getResponseCode());
            }
        } catch (Exception e) {
            Log.e("BitmapManager", "" + e.getMessage());
        }

        if (bitmapStream != null) {
            bitmap = BitmapFactory.decodeStream(bitmapStream);
            try {
                bitmapStream.close();
            } catch (IOException e) {
            }
        }
        // Runs on every path past URL parsing, so non-200 replies and caught exceptions still
        // release the connection.
        if (httpConn != null) {
            httpConn.disconnect();
        }
        return bitmap;
    }

    // Create a socket factory that checks ssl certs with the platform's default trust managers
    public static SSLSocketFactory createTrustingSocketFactory() {
        SSLContext context = null;
        try {

            TrustManager[] trustManagers = null;

            context = SSLContext.getInstance("TLS");

            // Null key managers, null trust managers and a null SecureRandom select the platform
            // defaults. On either exception the method logs and returns null, so callers must
            // handle a null factory.
            context.init(null, trustManagers, null);


            return context.getSocketFactory();


        } catch (NoSuchAlgorithmException e) {
            Log.e("BitmapManager", ""+ e.getMessage());
            e.printStackTrace();
        } catch (KeyManagementException e) {
            Log.e("BitmapManager", ""+ e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The kind-0 handler created below takes the calling thread's Looper, so call this on a thread
     * that has one, normally the UI thread. Results are handled back on that thread.
     */
    public final void displayBitmap(ImageView imageView, String strIconUrl, NativeApp nativeApp) {

        // Registered before the cache lookup, so even a cache hit supersedes an in-flight download
        // of a different URL for this view.
        pendingViews.put(imageView, strIconUrl);
        Bitmap foundbm = null;

        IconCacheBrowser iconCacheBrowser = IconCacheBrowser.getDatabaseInstance(imageView.getContext());
        TypedRecord icon = iconCacheBrowser.loadIconCache(nativeApp.packageName);

        if (icon != null){

            String currIconlastUpdate = (String) icon.lastUpdate;

            // For example, a stored stamp of "5" against an app stamp of "6" skips the cache and
            // queues a fresh download.
            if(nativeApp.iconLastUpdate.equals(currIconlastUpdate)){
                byte[] blob = (byte[]) icon.blob;
                foundbm = BitmapFactory.decodeByteArray(blob, 0, blob.length);
            }

        }

        if(foundbm != null){

                imageView.setBackground(new BitmapDrawable(foundbm));
        }else{
                if(AppUtils.isBlank(strIconUrl)){
                    return;
                }
                VpnEventHandler resultHandler = new VpnEventHandler(imageView, strIconUrl, nativeApp);
                BackgroundTask photoLoader = new BackgroundTask(this, strIconUrl, resultHandler, 3);
                executor.execute(photoLoader);
        }
    }
}
