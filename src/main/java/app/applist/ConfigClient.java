package app.applist;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import download.cache.StorageManager;
import vpn.sdk.VpnState;

public final class ConfigClient {

    public boolean loaded;
    public String token;

    public String instanceId;
    public boolean noFullWindowDrag;
    public boolean runnable;
    public boolean noThemes;
    public boolean noMenuAnimations;
    public boolean connected;
    public int timeout;
    public int retryCount;
    public boolean noWallpaper;
    /** Adds the user name to RDP launches. */
    public boolean sendUser;
    /** Non-VDI hosts are asked for their state before a launch. */
    public boolean checkHost;

    /**
     * Returns the data of the first child node only when that node is character data. Otherwise,
     * including for an element with no children, it returns "?".
     */
    public static String getElementText(Element element) {
        Node node = element.getFirstChild();
        if (node instanceof CharacterData) return ((CharacterData) (node)).getData();
        return "?";
    }

    /*
        Joins the space-separated words of the input with %20.
        Returns the input unchanged when it contains no words.
    */

    public static String encodeSpaces(String input) {

        // `StringTokenizer` treats runs of spaces as one separator and drops leading and trailing
        // ones, so "a  b " becomes "a%20b".
        StringBuilder strBuilder = null;
        StringTokenizer strTokens = new StringTokenizer(input, " ");
        String encodedStr = null;
        boolean spaces = false;
        final int tokenCount = strTokens.countTokens();

        for (int i = 1; strTokens.hasMoreTokens(); i++) {
            if (strBuilder == null) strBuilder = new StringBuilder();
            strBuilder.append(strTokens.nextToken());
            // `i` counts from 1, so %20 goes between tokens and never after the last. For two
            // tokens: i=1 appends "a%20", then i=2 appends "b".
            if (i != tokenCount) {
                strBuilder.append("%20");
            }
            if (!spaces) spaces = true;
        }

        if (spaces && strBuilder != null) {
            encodedStr = strBuilder.toString();
        }

        return encodedStr != null ? encodedStr : input;
    }

    /**
     * Requests a new state session. The app id, with its spaces encoded, is sent as `_objid`, and
     * the user name is URL-encoded as UTF-8. `desc` and `dgId` are sent as given. The `instanceId`
     * parameter goes out as `_deskid`, while the field goes out as `_instid`. Returns the first
     * `StateSess` element's ID attribute, "" when there is none, and null on any exception.
     */
    public final String getSessionId(String appId, String instanceId, String desc, String dgId) {

        String objId = encodeSpaces(appId);
        byte[] dataResponse;

        String result;

        try {
            AppListState.getInstance().getConfigClient();
            AppListState.getInstance().getConfigClient();

            StringBuilder queryBuilder =
                    new StringBuilder(
                            "GET /prx/000/http/127.0.0.1:9090/object/newstatesess?_objid="
                                    + objId);

            queryBuilder.append("&_uname=");
            String userName = URLEncoder.encode(VpnState.getAuthInput().username, "UTF-8");

            queryBuilder.append(userName);
            queryBuilder.append("&_prov=");
            queryBuilder.append(desc);
            queryBuilder.append("&_provid=");
            queryBuilder.append(dgId);
            queryBuilder.append("&_deskid=");
            queryBuilder.append(instanceId);
            queryBuilder.append("&_instid=");
            queryBuilder.append(this.instanceId);
            // The request ends right after the request line with a blank line, so no headers are
            // sent.
            queryBuilder.append(" HTTP/1.1\r\n\r\n");

            String query = queryBuilder.toString();
            dataResponse = VpnState.fetchVsiteResponse(query);
            StorageManager.logDebug("CfgManager", new StringBuilder("getStateSess res:\r\n").append(new String(dataResponse)).toString());

            ByteArrayInputStream stream = new ByteArrayInputStream(dataResponse);

            Document document = DocumentBuilderFactory.newInstance()
                    .newDocumentBuilder()
                    .parse(stream);

            NodeList nodeList = document.getElementsByTagName("StateSess");

            if (nodeList.getLength() > 0) {
                Element stateSession = (Element) nodeList.item(0);
                // DOM `getAttribute` yields "" for a missing attribute, so a `StateSess` element
                // without an ID also gives "".
                result = stateSession.getAttribute("ID");
            } else {
                result = "";
            }

        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    /**
     * Parameter roles differ from `getSessionId`. `instanceId` is encoded as `_objid`, `appId` is
     * sent as `_deskid`, and `objId` is URL-encoded as `_desc`. The caller gets neither a result
     * nor a failure signal, because every exception is caught here.
     */
    public final void powerUp(String instanceId, String appId, String desc, String dgId, String objId) {

        final String objIdStringEnc = ConfigClient.encodeSpaces(instanceId);

        try {
            AppListState.getInstance().getConfigClient();
            AppListState.getInstance().getConfigClient();

            // gets the array of bytes that represents the Vsite response to the query
            byte[] dataResponse = VpnState.fetchVsiteResponse("GET /prx/000/http/127.0.0.1:9090/object/powerup?_instid="
                    + this.instanceId
                    + "&_objid="
                    + objIdStringEnc
                    + "&_uname="
                    + URLEncoder.encode(VpnState.getAuthInput().username, "UTF-8")
                    + "&_prov="
                    + desc
                    + "&_provid="
                    + dgId
                    + "&_deskid="
                    + appId
                    + "&_desc="
                    + URLEncoder.encode(objId, "UTF-8") + " HTTP/1.1\r\n\r\n");

            StorageManager.logDebug("CfgManager", "powerup res:\r\n" + (new String(dataResponse)));

            ByteArrayInputStream stream = new ByteArrayInputStream(dataResponse);

            Document document = DocumentBuilderFactory.newInstance()
                    .newDocumentBuilder()
                    .parse(stream);
            NodeList nodeList = document.getElementsByTagName("StateSess");

            if (nodeList.getLength() > 0) {
                Element stateSession = (Element) nodeList.item(0);
                stateSession.getAttribute("ID");
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * Returns the numeric State attribute, or -1 when there is no `StateSess` or any step throws.
     * A non-empty Host is appended to `builder`, and VDIUser and VDIDomain are copied into
     * `vdiCredentials` when it is given. `checkPeriod` is sent as `_port`.
     */
    public final int queryHostAvailability(String sessionId, int checkPeriod, String appId, String desc, String dgId, StringBuilder builder, VdiCredentials vdiCredentials, String objIdString) {

        byte[] dataResponse;
        int stateCode = -1;

        try {
            AppListState.getInstance().getConfigClient();
            AppListState.getInstance().getConfigClient();

            // gets the array of bytes that represents the Vsite response to the query
            dataResponse = VpnState.fetchVsiteResponse("GET /prx/000/http/127.0.0.1:9090/query/avail?_instid="
                    + instanceId
                    + "&_sessid="
                    + sessionId
                    + "&_objid="
                    + objIdString
                    + "&_port="
                    + Integer.toString(checkPeriod)
                    + "&_prov="
                    + desc
                    + "&_provid="
                    + dgId
                    + "&_deskid="
                    + URLEncoder.encode(appId, "UTF-8")
                    + "&_uname="
                    + URLEncoder.encode(VpnState.getAuthInput().username, "UTF-8")
                    + "&_pid="
                    + URLEncoder.encode(VpnState.getAuthInput().devId, "UTF-8") + " HTTP/1.1\r\n\r\n");

            // the VDI password is masked before the response is logged
            StorageManager.logDebug("CfgManager", "queryHostAvail res:\r\n"
                    + (new String(dataResponse)).replaceAll("VDIPwd\\s*=\\s*(\"[^\"]*\"|'[^']*')", "VDIPwd=\"***\""));

            ByteArrayInputStream stream = new ByteArrayInputStream(dataResponse);

            Document document = DocumentBuilderFactory.newInstance()
                    .newDocumentBuilder()
                    .parse(stream);
            NodeList nodeList = document.getElementsByTagName("StateSess");

            if (nodeList.getLength() > 0) {

                Element stateSession = (Element) nodeList.item(0);
                // State is parsed first. A missing or non-numeric State throws here, so Host and
                // the credentials are then left untouched and -1 is returned.
                stateCode = Integer.parseInt(stateSession.getAttribute("State"));
                String host = stateSession.getAttribute("Host");
                if (host != null && host.length() > 0) {
                    builder.append(host);
                }
                if (vdiCredentials != null) { // тут вдиюзер и вдидомен получается
                    vdiCredentials.vdiUser = stateSession.getAttribute("VDIUser");
                    stateSession.getAttribute("VDIPwd");
                    vdiCredentials.vdiDomain = stateSession.getAttribute("VDIDomain");
                }
            }
        } catch (Exception ex) {
            // Only the exception message is logged. The state code stays at -1.
            Log.e("CfgManager", "" + ex.getMessage());
        }

        return stateCode;
    }
}
