/*
 * Represents a desktop application launched over an RDP host session and identified by `hostName`.
 * `launch` starts the session when an address is already resolved. Otherwise it runs
 * `IconLoadTask` kind 1, which calls `loadServerInfo` in the background and then `startThread`.
 * `showErrorIcon` chooses a row background from `iconName` and, when no icon is loaded, runs
 * `IconLoadTask` kind 0, which calls `loadIconFromServer`. That method caches the fetched bytes in
 * the local icon table.
 */
package app.applist;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import download.cache.StorageManager;
import app.core2.DatabaseHelper;
import app.core.AppUtils;
import app.vpn.ui.RowViewModel;
import vpn.sdk.VpnState;
import net.zenlevik.mobilenow.R;

public final class DesktopApp extends RdpHostSession {

    /**
     * Stored with the icon bytes in the icon table on insert and on update.
     */
    public String iconSource;
    /** File name of the app's icon (the Icon attribute); some names have their own drawable. */
    public String iconName = "";

    /**
     * Blocking network call, run on the background thread of `IconLoadTask` kind 0. The response
     * bytes are decoded as an image. Only a successful decode is written to the icon table, keyed
     * by gateway host and app id.
     */
    public final void loadIconFromServer() {

        AppListState.getInstance().getConfigClient();
        AppListState.getInstance().getConfigClient();

        final String iconRequest = "GET /prx/000/http/127.0.0.1:9090/query/appicon?_appid="
                + this.hostName
                + " HTTP/1.1\r\n\r\n";

        String message = "getAppIconFromServer:" + iconRequest;
        if (AppUtils.loggingEnabled) Log.d("mylog", message == null ? "" : message);

        final byte[] dataResponse = VpnState.fetchVsiteResponse(iconRequest);

        // `Drawable.createFromStream` returns null when the bytes are not a decodable image, which
        // leads to the log-only branch below.
        this.icon = Drawable.createFromStream(new ByteArrayInputStream(dataResponse), "");

        if (this.icon != null) {
            final StorageManager loggingInstance = StorageManager.loggingInstance;

            final String serverName = VpnState.getServerUrl();
            final String appId = this.hostName;
            final String iconSource = this.iconSource;

            // тут мы обновляем картинку иконку если png поменяется пусть обновит.
            final String host = serverName + ":" + VpnState.getPortalPort();
            Log.i("Global", "setDDIcons host: " + host);

            // Locking the shared `StorageManager` keeps the row count check and the insert or
            // update together against other threads that lock it.
            synchronized (loggingInstance) {
                Cursor cursor = null;
                try {
                    cursor = ((DatabaseHelper) loggingInstance.dataRoot).getReadableDatabase()
                            .rawQuery("SELECT * FROM icons_desktopapp where iconsdd_ag_host = ? and iconsdd_appid = ?",
                                    new String[] {host, appId});
                    // No existing row means insert. A found row, or a null cursor, goes to update.
                    if (cursor != null && cursor.getCount() == 0) {
                        loggingInstance.insertDdIcons(serverName, appId, iconSource, dataResponse);
                    } else {
                        loggingInstance.updateDdIcons(serverName, appId, iconSource, dataResponse);
                    }
                } catch (Exception e) {
                    Log.e("Global", "setDDIcons " + e.getMessage());
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }

        } else {
            Log.i("DesktopApp", "The art server doesn't provide icon for the app " + this.title);
        }
    }

    /**
     * `hostName` serves as the app id, which `AppFolder` uses for duplicate checks. The icon
     * requests and the cache also key on it.
     */
    @Override
    public final String getAppId() {
        return this.hostName;
    }

    /**
     * An address counts as resolved only when it is non-null and non-empty. Otherwise the server
     * lookup runs first, and `startThread` is called from that task's `onPostExecute`.
     */
    @Override
    public final void launch() {

        boolean canStart;

        synchronized (this.resolvedAddress) {
            canStart = this.resolvedAddress != null;
        }

        if (canStart) {

            synchronized (this.resolvedAddress) {
                canStart = this.resolvedAddress.length() != 0;
            }

            if (canStart) {
                startThread();
                return;
            }
        }

        // тут загружает сервер инфу.
        final IconLoadTask serverInfoTask = new IconLoadTask(this, 1);
        serverInfoTask.execute(new Void[0]);
    }

    /**
     * The five `iconName` substrings are checked in order and matched with `contains`, so the
     * first match wins. A name such as "x/fundclient1.ico" gets `icon_desktop_a`. A loaded icon is
     * shown only for names that have no dedicated drawable.
     */
    @Override
    public final void showErrorIcon() {

        if (this.icon == null) {

            if (this.iconName.contains("http.ico")) {
                this.listRow.setBackgroundRes(R.drawable.icon_desktop_e);
            } else if (this.iconName.contains("HSValuate1.ico")) {
                this.listRow.setBackgroundRes(R.drawable.icon_desktop_c);
            } else if (this.iconName.contains("HSValuate2.ico")) {
                this.listRow.setBackgroundRes(R.drawable.icon_desktop_d);
            } else if (this.iconName.contains("fundclient1.ico")) {
                this.listRow.setBackgroundRes(R.drawable.icon_desktop_a);
            } else if (this.iconName.contains("fundclient2.ico")) {
                this.listRow.setBackgroundRes(R.drawable.icon_desktop_b);
            } else {
                this.listRow.setBackgroundRes(R.drawable.icon_desktop);
            }

            // тут загружает с сервера картинку.
            IconLoadTask iconTask = new IconLoadTask(this, 0);
            iconTask.execute(new Void[0]);

        } else {

            if (this.iconName.contains("http.ico")) {
                this.listRow.setBackgroundRes(R.drawable.icon_desktop_e);
            } else if (this.iconName.contains("HSValuate1.ico")) {
                this.listRow.setBackgroundRes(R.drawable.icon_desktop_c);
            } else if (this.iconName.contains("HSValuate2.ico")) {
                this.listRow.setBackgroundRes(R.drawable.icon_desktop_d);
            } else if (this.iconName.contains("fundclient1.ico")) {
                this.listRow.setBackgroundRes(R.drawable.icon_desktop_a);
            } else if (this.iconName.contains("fundclient2.ico")) {
                this.listRow.setBackgroundRes(R.drawable.icon_desktop_b);
            } else {

                RowViewModel rowModel = this.listRow;
                Drawable drawable = this.icon;

                rowModel.binding.getRoot().setBackground(drawable);
            }
        }
    }

    /**
     * Blocking call. It reads the first Server element: its text becomes both `inputAddress` and
     * `resolvedAddress`, and its Port attribute becomes `defaultPort`. Without a Server element,
     * or with an empty one, the address keeps its previous value.
     */
    public final void loadServerInfo() {

        AppListState.getInstance().getConfigClient();
        AppListState.getInstance().getConfigClient();

        byte[] dataResponse = VpnState.fetchVsiteResponse("GET /prx/000/http/127.0.0.1:9090/query/appserver?_appid=" + this.hostName + " HTTP/1.1\r\n\r\n");

        ByteArrayInputStream stream = new ByteArrayInputStream(dataResponse);

        NodeList nodeList;
        Document document = null;
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();

        try {

            final DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            document = documentBuilder.parse(stream);
            nodeList = document.getElementsByTagName("Server");

            if (nodeList.getLength() > 0) {

                Element element = (Element) nodeList.item(0);

                if (element.hasChildNodes()) {

                    String ipAddr = element.getTextContent();
                    synchronized (this.resolvedAddress) {
                        this.inputAddress = ipAddr;
                        this.resolvedAddress = ipAddr;
                    }
                }

                // A separate try means a missing Port, which gives "" and then
                // `NumberFormatException`, or a non-numeric Port, only logs. The address already
                // stored is kept, and so is the previous port.
                try {
                    int port = Integer.parseInt(element.getAttribute("Port"));
                    synchronized (this.defaultPort) {
                        this.defaultPort = port;
                    }
                } catch (Exception e) {
                    Log.e("DesktopApp", "" + e.getMessage());
                }
            }


        } catch (Exception e) {
            Log.e("DesktopApp", "" + e.getMessage());
        }
    }
}
