package app.applist;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;


/**
 * The app's process-wide app-list state. getInstance() returns the one instance. gatewayMode is
 * the gateway mode (1 L4 proxy, 2 Android VPN channel, 3 off; 0 until a mode is chosen),
 * vpnAllowed tells whether the connection may be restored, driveRedirect the drive redirect,
 * ruleParser the web-app RuleParser, nativeAppList the native-app container (NativeAppList),
 * webFolder, desktopFolder and nativeFolder the web, desktop and native app folders (empty until
 * the app list is loaded), waitingDesktopApps the desktop apps waiting for server info and
 * ssoUserName the SSO user name. The other Object fields stay null until then.
 */
public final class AppListState {
    public static AppListState instance;

    public int gatewayMode;
    public boolean vpnAllowed;
    public Object driveRedirect;
    public Object ruleParser;
    public Object nativeAppList;
    public Object webFolder;
    public Object nativeFolder;
    public Object waitingDesktopApps;
    public Object desktopFolder;
    public Object ssoUserName;
    public ConfigClient configClient;

    public AppListState() {
        webFolder = new AppFolder("");
        desktopFolder = new AppFolder("");
        nativeFolder = new AppFolder("");
    }

    public static synchronized AppListState getInstance() {
        if (instance == null) {
            instance = new AppListState();
        }
        return instance;
    }

    /** The gateway client for desktop hosts, created on first use. */
    public final synchronized ConfigClient getConfigClient() {
        if (configClient == null) {
            configClient = new ConfigClient();
        }
        return configClient;
    }

    /**
     * The gateway's app list (onVpnBookmark): a root element holding WebApp (ID, URL, Name, Desc), NativeApp (the
     * element NativeApp parses), DesktopApp (ID, Name, Desc, Icon, Path, Type, Group) and Host (Name, Desc, Address,
     * Port, Type, Group; Ask="1" prompts for user, password and server) and Rdp (InstanceID, CheckHost, SendUser,
     * NoWallpaper, NoThemes: ConfigClient) elements; Folder="a////b" places an entry
     * in sub-folders. Replaces the lists loaded before.
     */
    public final synchronized void load(String xml) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
        AppFolder web = new AppFolder(""), desktop = new AppFolder(""), nativeApps = new AppFolder("");
        RuleParser parser = new RuleParser();
        parser.rules = new ArrayList();
        NativeAppList natives = new NativeAppList();
        ArrayList waiting = new ArrayList();
        NodeList nodes = root.getChildNodes();
        for (int n = 0; n < nodes.getLength(); n++) {
            if (!(nodes.item(n) instanceof Element)) {
                continue;
            }
            Element e = (Element) nodes.item(n);
            String tag = e.getTagName();
            if (tag.equals("NativeApp")) {
                new NativeApp(natives, e, nativeApps);
                continue;
            }
            if (tag.equals("Rdp")) { // the gateway's RDP options (ConfigClient)
                ConfigClient config = getConfigClient();
                config.instanceId = e.getAttribute("InstanceID");
                config.checkHost = "1".equals(e.getAttribute("CheckHost"));
                config.sendUser = "1".equals(e.getAttribute("SendUser"));
                config.noWallpaper = "1".equals(e.getAttribute("NoWallpaper"));
                config.noThemes = "1".equals(e.getAttribute("NoThemes"));
                continue;
            }
            AppItem item;
            if (tag.equals("WebApp")) {
                WebApp app = new WebApp();
                app.appId = e.getAttribute("ID");
                app.url = e.getAttribute("URL");
                parser.rules.add(app);
                item = app;
            } else if (tag.equals("DesktopApp")) {
                DesktopApp app = new DesktopApp();
                app.hostName = e.getAttribute("ID");
                app.iconName = e.getAttribute("Icon");
                app.iconSource = e.getAttribute("Icon");
                app.appPath = e.getAttribute("Path");
                waiting.add(app);
                item = app;
            } else if (tag.equals("Host")) {
                RdpHostSession host = "1".equals(e.getAttribute("Ask")) ? new VpnLoginDialog() : new RdpHostSession();
                host.hostName = e.getAttribute("Name");
                host.inputAddress = e.getAttribute("Address");
                host.port = e.getAttribute("Port").length() == 0 ? 0 : Integer.parseInt(e.getAttribute("Port"));
                item = host;
            } else {
                continue;
            }
            if (item instanceof RdpHostSession) {
                ((RdpHostSession) item).hostType = e.getAttribute("Type");
                ((RdpHostSession) item).groupName = e.getAttribute("Group");
            }
            item.title = e.getAttribute("Name");
            item.description = e.getAttribute("Desc");
            item.rawData = e.getAttribute("Folder");
            AppFolder.addToTree(item instanceof WebApp ? web : desktop, item, 0);
        }
        web.sortChildren();
        desktop.sortChildren();
        nativeApps.sortChildren();
        ruleParser = parser;
        nativeAppList = natives;
        waitingDesktopApps = waiting;
        webFolder = web;
        desktopFolder = desktop;
        nativeFolder = nativeApps;
    }

    /** Reads again the install status of every native app in folder and its sub-folders. */
    public static void recheckInstallStatus(AppFolder folder) {
        ArrayList children = folder.children;
        for (int n = 0; n < children.size(); n++) {
            AppItem item = (AppItem) children.get(n);
            if (item instanceof AppFolder) {
                recheckInstallStatus((AppFolder) item);
            } else if (item instanceof NativeApp) {
                ((NativeApp) item).checkInstallStatus();
            }
        }
    }
}
