/*
 * Opens each kind of published app from the VPN page under Robolectric and checks what leaves the
 * app: the browser intent and its SSO cookies, a launched activity or an error dialog, install
 * states read from the package manager, and the RDP view URI built after the gateway's host
 * queries. connectedPage sets a connected, logged-in VPN state and loads the installed apps before
 * the page is built. install registers fake packages, await pumps the main looper while background
 * threads work, and text and showing search the latest dialog for a label. reset clears the
 * app-list and other singletons after each test.
 */
package app.applist;

import static app.vpn.ui.AppListAdapterTest.gatewayApps;
import static app.vpn.ui.AppListAdapterTest.row;
import static app.vpn.ui.AppListAdapterTest.rows;
import static app.vpn.ui.AppListAdapterTest.vpnPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.TextView;
import app.auth.AuthRequestBuilder;
import app.core2.AppHelper;
import app.vpn.VpnState;
import app.vpn.ui.AppListAdapter;
import java.util.List;
import java.util.function.BooleanSupplier;
import net.zenlevik.mobilenow.AppReset;
import net.zenlevik.mobilenow.R;
import net.zenlevik.mobilenow.browser.BrowserActivity;
import net.zenlevik.mobilenow.portal.FirstActivity;
import net.zenlevik.mobilenow.portal.MainActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Opening the published apps: web apps in the in-app browser, native apps, desktop apps over RDP, the refresh row. */
@RunWith(RobolectricTestRunner.class)
public class PublishedAppsTest {
    /**
     * The RDP view intent is addressed to this package; tests that expect the client to open
     * register it first as a launchable package.
     */
    private static final String RDP_CLIENT = "com.microsoft.rdc.androidx";
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void reset() {
        AppListState.instance = null;
        AppReset.singletons();
    }

    /**
     * Registers pkg at versionCode; when launcher is true it also adds a MAIN/LAUNCHER activity
     * named pkg + ".Main", so the package resolves as launchable and not only as installed.
     */
    private void install(String pkg, int versionCode, boolean launcher) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        if (launcher) {
            ComponentName main = new ComponentName(pkg, pkg + ".Main");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        }
    }

    /** The VPN page after login as alice, with the installed-apps list loaded as the start-up task does. */
    private AppListAdapter connectedPage(String apps) throws Exception {
        // The VPN data is set before the page is built, so the page starts with status 2, a login
        // input and a current user name already in place.
        VpnState.vpnSdkData.mStatus = 2;
        AuthRequestBuilder login = new AuthRequestBuilder();
        login.username = "alice";
        VpnState.vpnSdkData.mLoginAuthInput = login;
        VpnState.vpnSdkData.currentUserName = "alice";
        AppHelper.cachedInstance.loadInstalledApps();
        MainActivity activity = vpnPage(apps);
        return activity.vpnPage.appListAdapter;
    }

    /** Runs the main looper until the program's background threads have done their part (bounded). */
    private static void await(BooleanSupplier done, int seconds) throws InterruptedException {
        // seconds * 1000L is computed in long, and the loop sleeps 20 ms between rounds so
        // background threads can progress in real time.
        for (long end = System.currentTimeMillis() + seconds * 1000L; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Depth-first search of the view tree; it returns the first TextView whose text equals the
     * given text, or null.
     */
    private static View text(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = text(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static boolean showing(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only a dialog that is still showing counts, so a dismissed dialog with the same text
        // cannot satisfy an await.
        return d != null && d.isShowing() && text(d.getWindow().getDecorView(), text) != null;
    }

    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void aWebAppOpensInTheInAppBrowserWithTheGatewaysSsoCookies() throws Exception {
        AppListAdapter adapter = connectedPage(gatewayApps());
        // The gateway's SSO message carries a list of cookies, each with its cookie text and
        // domain; after the main looper runs, the cookie is readable from CookieManager for that
        // domain.
        vpn.sdk.VpnState.callback.onVpnSSO("{\"cookies\":[{\"cookie\":\"SSOID=demo\",\"domain\":\"intranet.example\"}]}");
        ShadowLooper.idleMainLooper();
        assertTrue(CookieManager.getInstance().getCookie("intranet.example").contains("SSOID=demo"));

        row(adapter, "Wiki").performClick();
        Intent open = shadowOf(adapter.activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("http://intranet.example/wiki", open.getDataString());
        // The flags are compared exactly, so any added or missing flag fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION,
                open.getFlags());
        // Starting the browser with the same intent shows that it loads the intent's data URL into
        // its WebView.
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, open).setup().get();
        assertEquals("http://intranet.example/wiki", shadowOf(browser.webView).getLastLoadedUrl());
    }

    @Test
    public void anInstalledNativeAppIsLaunchedAndAMissingOneCannotBe() throws Exception {
        AppListAdapter adapter = connectedPage(gatewayApps());
        // Security resolves to this app's own FirstActivity, while Notes is not installed, so its
        // tap ends in the error dialog instead.
        row(adapter, "Security").performClick();
        assertEquals(FirstActivity.class.getName(), started().getComponent().getClassName());

        row(adapter, "Notes").performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(showing("The application cannot be launched."));
    }

    @Test
    public void theInstallStateComesFromThePackageManager() throws Exception {
        AppListAdapter adapter = connectedPage(gatewayApps());
        NativeApp notes = (NativeApp) ((AppFolder) AppListState.getInstance().nativeFolder).getChild(0);
        NativeApp self = (NativeApp) ((AppFolder) AppListState.getInstance().nativeFolder).getChild(1);
        // These are the states read from the package manager before anything is installed; 3 is
        // the one whose row reads Install.
        assertEquals(1, self.installStatus);
        assertEquals(3, notes.installStatus);
        rows(adapter);
        assertEquals("Install", notes.listRow.statusText);

        // Installing the package at versionCode 2 and reading the state again gives status 2,
        // which the row shows as Update.
        install("example.notes", 2, false);
        notes.checkInstallStatus();
        assertEquals(2, notes.installStatus);
        rows(adapter);
        assertEquals("Update", notes.listRow.statusText);
    }

    @Test
    public void aDesktopAppThatIsOffIsPoweredUpPolledAndOpenedInTheRdpClient() throws Exception {
        install(RDP_CLIENT, 1, true);
        AppListAdapter adapter = connectedPage(gatewayApps());
        row(adapter, "Office").performClick();
        DesktopApp calc = (DesktopApp) adapter.items.get(0).item;
        row(adapter, "Calculator").performClick();

        // The power-up dialog appears only after background work, so it is awaited; tapping Yes
        // starts the power-up and polling, which can take up to 20 s.
        await(() -> showing("The desktop is powered off. Power it up now?"), 10);
        text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Yes").performClick();
        await(() -> shadowOf(app).peekNextStartedActivity() != null, 20);
        Intent rdp = started();
        assertEquals(RDP_CLIENT, rdp.getPackage());
        assertEquals(Intent.ACTION_VIEW, rdp.getAction());
        assertTrue(rdp.getDataString(), rdp.getDataString().startsWith("rdp://full%20address=s:127.0.0.2:3389&"));
        // The app's path is URL-encoded inside alternate shell: %3A is the colon and %5C the
        // backslash.
        assertTrue(rdp.getDataString(), rdp.getDataString().contains("&remoteapplicationmode=i:1&alternate%20shell=s:C%3A%5Ccalc.exe"));
        assertTrue(rdp.getDataString(), rdp.getDataString().contains("&username=s:alice"));
    }

    @Test
    public void theAskingVariantPromptsForUserPasswordAndServerFirst() throws Exception {
        install(RDP_CLIENT, 1, true);
        // A host with Ask='1' and no Address; tapping it prompts first, with the user field filled
        // from the login and the server field left empty.
        AppListAdapter adapter = connectedPage(gatewayApps().replace("</Apps>", "<Host Name='up' Ask='1' Type='RDP' Group='G1'/></Apps>"));
        row(adapter, "up").performClick();
        ShadowLooper.idleMainLooper();
        android.app.AlertDialog prompt = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("alice", ((EditText) prompt.findViewById(R.id.vpnsdk_user)).getText().toString());
        assertEquals("", ((EditText) prompt.findViewById(R.id.vpnsdk_server)).getText().toString());
        ((EditText) prompt.findViewById(R.id.vpnsdk_user)).setText("bob");
        ((EditText) prompt.findViewById(R.id.vpnsdk_password)).setText("secret");
        ((EditText) prompt.findViewById(R.id.vpnsdk_server)).setText("127.0.0.1");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> shadowOf(app).peekNextStartedActivity() != null, 10);
        String uri = started().getDataString();
        // The typed server and user reach the URI, with port 3389 added to the server.
        assertTrue(uri, uri.startsWith("rdp://full%20address=s:127.0.0.1:3389&") && uri.contains("&username=s:bob&"));
    }

    /** Host states the gateway reports (query/avail): 3 ready → RDP client, 2 starting → status, no answer → error status. */
    @Test
    public void hostStates() throws Exception {
        AppListAdapter adapter = connectedPage(gatewayApps().replace("</Apps>", "<Host Name='up' Address='127.0.0.1' Type='RDP' Group='G1'/>"
                + "<Host Name='busy' Address='127.0.0.1' Type='RDP' Group='G1'/><Host Name='gone' Address='127.0.0.1' Type='RDP' Group='G1'/></Apps>"));
        // Desktop rows appear sorted by name, not in the order the XML lists them.
        assertEquals(List.of("# Web applications", "Mail", "Wiki", "# Desktops", "Office", "busy", "gone", "up",
                "# Applications", "Notes", "Security"), rows(adapter));
        // Indices count the header rows too: 5 is busy and 6 is gone.
        RdpHostSession busy = (RdpHostSession) adapter.items.get(5).item;
        RdpHostSession gone = (RdpHostSession) adapter.items.get(6).item;
        row(adapter, "busy").performClick();
        row(adapter, "gone").performClick();
        // Both taps run together, and neither host ends with started set.
        await(() -> !busy.started && !gone.started && busy.state == 2 && gone.state == 11, 10);
        assertEquals("Starting the desktop", busy.listRow.statusText);

        row(adapter, "up").performClick(); // the RDP client is not installed here: the code's dialog with the store link
        await(() -> showing(" is not installed. Install it first."), 10);
        // Since the client is missing, nothing is launched.
        assertEquals(null, shadowOf(app).peekNextStartedActivity());
    }

    /** A ready host's reply names the port, and an address unless it is the zero address; the app's path keeps its spaces. */
    @Test
    public void theRdpClientGetsTheRepliedAddressAndPortAndThePathWithSpaces() throws Exception {
        install(RDP_CLIENT, 1, true);
        AppListAdapter adapter = connectedPage(gatewayApps().replace("</Apps>", "<Host Name='zero' Address='127.0.0.1' Type='RDP' Group='G1'/>"
                + "<Host Name='vdi' Type='VMView' Group='G1'/></Apps>"));
        ((RdpHostSession) adapter.items.get(6).item).appPath = "C:\\Program Files\\app.exe";
        row(adapter, "zero").performClick();
        await(() -> shadowOf(app).peekNextStartedActivity() != null, 10);
        String uri = started().getDataString();
        // The port comes from the reply, and spaces in the path are encoded as %20.
        assertTrue(uri, uri.startsWith("rdp://full%20address=s:127.0.0.1:3390&") && uri.contains("&alternate%20shell=s:C%3A%5CProgram%20Files%5Capp.exe&"));

        // vdi has no Address, so only the power-up path gives it one; the awaited URI shows the
        // reply's address and port.
        row(adapter, "vdi").performClick();
        await(() -> showing("The desktop is powered off. Power it up now?"), 10);
        text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Yes").performClick();
        await(() -> shadowOf(app).peekNextStartedActivity() != null, 20);
        uri = started().getDataString();
        assertTrue(uri, uri.startsWith("rdp://full%20address=s:127.0.0.3:3390&"));
    }

    @Test
    public void theRefreshRowReadsTheInstallStateAgain() throws Exception {
        AppListAdapter adapter = connectedPage(gatewayApps());
        NativeApp notes = (NativeApp) ((AppFolder) AppListState.getInstance().nativeFolder).getChild(0);
        install("example.notes", 3, false);
        // Clicking this view acts as the refresh row: it re-reads the install states and shows the
        // toast awaited below.
        adapter.activity.findViewById(R.id.settings_password_row).performClick();
        await(() -> "Applications refreshed.".equals(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())), 10);
        // With versionCode 3 installed, notes now gets status 1, the state the installed Security
        // entry had from the start.
        assertEquals(1, notes.installStatus);
    }
}
