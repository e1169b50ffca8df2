/*
 * Builds one Android app entry from its XML element. The constructor reads the element's
 * attributes and its first MobileApp and Package children, resolves relative icon and file paths
 * against appsBase, and decides whether the app is launched by package name. It then adds the
 * entry to the host's list and to the folder tree. Elements whose OS attribute is not "android"
 * are never added and only get the packageName fallback. launch, bindIcon and checkInstallStatus
 * later rely on the fields the constructor set.
 */
package app.applist;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;


import java.util.ArrayList;

import app.core.AppUtils;
import app.core2.AppHelper;
import app.core2.BitmapManager;
import download.cache.DataUtils;
import net.zenlevik.mobilenow.browser.ArrayMobileApp;
import net.zenlevik.mobilenow.browser.R;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * An Android app entry of the app list, parsed from its XML element.
 */
public final class NativeApp extends AppItem {

    /** Base URL of the gateway's icon and APK paths; set with -Dmobilenow.apps.base=http://host:port */
    public static String appsBase = System.getProperty("mobilenow.apps.base", "http://127.0.0.1");

    public DownloadProgress downloadState;
    public String appId;

    public String name;
    public String params;
    public String iconPath;
    public String iconLastUpdate;
    public String packageName;
    public String iconUrl;
    public String createTime;
    public long fileSize;
    public int locationType;
    public String fileUrl;
    public int versionCode;
    public int installStatus;
    public final NativeAppList host;
    public String displayName;
    /**
     * 1: built-in app, 2: third party app
     */
    public int appType;
    public boolean directLaunch;
    public Uri uri;

    public NativeApp(NativeAppList host, Element xml, AppFolder parent) {

        this.host = host;
        // versionCode stays -1 unless a Package child gives a parsable VersionCode, and
        // locationType stays 1 when LocationType is missing or not a number; a versionCode of -1
        // rules out directLaunch.
        this.versionCode = -1;
        this.directLaunch = false;
        this.locationType = 1;

        String os = xml.getAttribute("OS");
        // The comparison ignores case, so "Android" and "ANDROID" both pass.
        if (os != null && os.toLowerCase().equals("android")) {

            // Html.fromHtml decodes entities and markup in each attribute, so the stored strings
            // are plain text.
            this.appId = Html.fromHtml(xml.getAttribute("ID")).toString();
            this.name = this.title = Html.fromHtml(xml.getAttribute("Name")).toString();
            this.description = Html.fromHtml(xml.getAttribute("Desc")).toString();
            this.params = Html.fromHtml(xml.getAttribute("Para")).toString();

            String type = Html.fromHtml(xml.getAttribute("Type")).toString();
            // Any other Type value leaves appType at 0.
            if (type.equals("built-in app")) {
                appType = 1;
            } else if (type.equals("third party app")) {
                appType = 2;
            }

            String iconUpdated = xml.getAttribute("IconUpdated");

            os = Html.fromHtml(xml.getAttribute("OS")).toString();
            this.iconPath = Html.fromHtml(xml.getAttribute("Icon")).toString();
            // iconPath becomes a full URL only when the Icon attribute is not blank; a blank path
            // stays blank, so the constructor and bindIcon fall back to other icon sources.
            if (!AppUtils.isBlank(this.iconPath)) {
                this.iconPath = appsBase + this.iconPath;
            }
            this.iconLastUpdate = Html.fromHtml(xml.getAttribute("IconLastUpdate")).toString();

            NodeList mobileApps = xml.getElementsByTagName("MobileApp");
            if (mobileApps != null && mobileApps.getLength() > 0) {
                Element mobileApp = (Element) mobileApps.item(0);
                // The MobileApp name replaces name only; title keeps the element's Name, and the
                // default_browser check below tests title.
                this.name = mobileApp.getAttribute("Name");
                String locType = mobileApp.getAttribute("LocationType");
                try {
                    this.locationType = Integer.parseInt(locType);
                } catch (NumberFormatException e) {
                    Log.e("NativeApps", "parseMobileApp " + e.getMessage());
                }
                String category = mobileApp.getAttribute("Category");
                this.packageName = mobileApp.getAttribute("AppID");
                this.iconUrl = mobileApp.getAttribute("IconURL");
                // Unlike iconPath, iconUrl is prefixed even when IconURL is empty, so it then
                // holds appsBase alone.
                this.iconUrl = appsBase + this.iconUrl;

                NodeList pkgList = mobileApp.getElementsByTagName("Package");
                if (pkgList != null && pkgList.getLength() > 0) {
                    Element pkg = (Element) pkgList.item(0);
                    String versionName = pkg.getAttribute("VersionName");

                    try {
                        this.versionCode = Integer.parseInt(pkg.getAttribute("VersionCode"));
                    } catch (NumberFormatException e) {
                        Log.e("NativeApps", "version code invalid: " + e.getMessage());
                    }
                    try {
                        this.fileSize = Long.parseLong(pkg.getAttribute("FileSize"));
                    } catch (NumberFormatException e) {
                        Log.e("NativeApps", "file size invalid: " + e.getMessage());
                    }
                    this.fileUrl = pkg.getAttribute("FileURL");
                    // Only location type 1 files are resolved against appsBase; for type 2,
                    // fileUrl keeps its given value, and launch passes it on as the path.
                    if (1 == locationType) {
                        fileUrl = appsBase + fileUrl;
                    }
                    this.createTime = pkg.getAttribute("CreateTime");
                    if (!AppUtils.isBlank(this.createTime)) {
                        // Keeps the first 19 characters, so the attribute must be at least that
                        // long; the trimmed value also fills in a missing IconLastUpdate.
                        this.createTime = this.createTime.substring(0, 19);
                        if (TextUtils.isEmpty(iconLastUpdate)) {
                            iconLastUpdate = createTime;
                        }
                    }
                }
                // Runs after the Package child is read because it compares against versionCode and
                // looks up packageName.
                checkInstallStatus();
            }
            // Example: locationType 1, VersionCode 3, a non-empty AppID and a non-empty fileUrl
            // give true. A missing Package leaves versionCode at -1 and gives false, so the app is
            // looked up by its name instead.
            this.directLaunch = locationType == 1
                    && versionCode > -1
                    && (packageName != null && packageName.length() > 0)
                    && fileUrl != null && fileUrl.length() > 0;
            if (this.directLaunch) {
                // A direct launch looks up the label and icon by package name; otherwise name is
                // passed as both arguments. Either way, the helper icon is fetched only when no
                // iconPath URL will be loaded.
                this.displayName = AppHelper.cachedInstance.findPackageByLabel(null, this.packageName);
                if (AppUtils.isBlank(this.iconPath)) {
                    this.icon = AppHelper.cachedInstance.getAppIcon(null, this.packageName);
                }
            } else {
                this.displayName = AppHelper.cachedInstance.findPackageByLabel(this.name, this.name);
                if (AppUtils.isBlank(this.iconPath)) {
                    this.icon = AppHelper.cachedInstance.getAppIcon(this.name, this.name);
                }
            }
            // For the title "default_browser" in any case, the parsed description becomes the
            // shown name and the description becomes localized text; without an application
            // context both keep their parsed values.
            if ("default_browser".equalsIgnoreCase(this.title)) { //replace label with localized string
                Context context = ArrayMobileApp.appContext;
                if (context != null) {
                    this.displayName = this.description;
                    this.description = context.getString(R.string.default_browser);
                } else {
                    Log.e("NativeApps", "parseNativeApp application context not found!");
                }
            }
            ((ArrayList) host.apps).add(this);
            AppFolder.addToTree(parent, this, 0);
        }
        // This also runs for non-android elements, where appId is still null.
        if (AppUtils.isBlank(this.packageName)) {
            this.packageName = this.appId;
        }
    }

    @Override
    public final String getAppId() {
        return appId;
    }

    @Override
    public final String getTitle() {
        // Falls back to name (the MobileApp name, or else the Name attribute) when no label was
        // found.
        return (displayName == null || displayName.length() == 0)
                ? this.name
                : this.displayName;
    }

    /**
     * Launches the app by package name when it can be launched directly,
     * otherwise by its name, which is then also passed as the package.
     */
    @Override
    public final void launch() {
        String usePackageName = this.name;
        String useName = this.name;
        // Example: with directLaunch the call is launchApp(null, packageName, params, path);
        // otherwise it is launchApp(name, name, params, path).
        if (directLaunch) {
            useName = null;
            usePackageName = this.packageName;
        }
        String usePath = null;
        // A file path is passed only for location type 2, whose fileUrl was not prefixed with
        // appsBase.
        if (2 == this.locationType) {
            usePath = this.fileUrl;
        }
        AppHelper.cachedInstance.launchApp(useName, usePackageName, this.params, usePath);
    }

    @Override
    public final void bindIcon(ImageView iconView) {
        // An icon already fetched through the helper wins over any URL.
        if (icon != null) {
            iconView.setBackground(icon);
            return;
        }
        boolean useDefault = AppUtils.isBlank(this.iconPath) && AppUtils.isBlank(this.iconUrl);
        if (useDefault) {
            iconView.setBackgroundResource(R.drawable.icon_app);
            return;
        }
        // The default drawable is set first so the view shows something while BitmapManager
        // handles the URL; iconPath is preferred over iconUrl.
        iconView.setBackgroundResource(R.drawable.icon_app);
        BitmapManager bitmapManager = (BitmapManager) host.bitmapManager;
        if (!AppUtils.isBlank(this.iconPath)) {
            bitmapManager.displayBitmap(iconView, iconPath, this);
        } else {
            bitmapManager.displayBitmap(iconView, iconUrl, this);
        }

    }

    /**
     * Not downloading when there is no state, when downloadedSize equals totalSize, or when
     * DataUtils reports the status as finished.
     */
    public final boolean isDownloading() {
        if (downloadState == null) {
            return false;
        }
        // Equal sizes count as done even when the status is not finished, for example 0 of 0.
        if (downloadState.downloadedSize == downloadState.totalSize) {
            return false;
        }
        return !DataUtils.isFinished(downloadState.status);
    }

    /**
     * Compares the installed version with the listed versionCode: a NameNotFoundException gives 3,
     * installed 5 against listed 7 gives 2, and installed 7 against listed 7 gives 1. With
     * versionCode -1, any installed version gives 1.
     */
    public final void checkInstallStatus() {
        AppHelper helper = AppHelper.cachedInstance;
        PackageInfo info;
        try {
            info = ((Context) helper.first).getPackageManager().getPackageInfo(this.packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.i("InstalledApps", "getPackageInfo " + e.getMessage());
            info = null;
        }
        if (info == null) {
            installStatus = 3; //not installed
        } else if (info.versionCode < versionCode) {
            installStatus = 2; //has upgrade
        } else {
            installStatus = 1; //up to date
        }
    }
}
