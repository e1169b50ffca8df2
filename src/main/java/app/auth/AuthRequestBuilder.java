/*
 * Builds a request string of key:"value"; pairs from the method, username, three fields, device id
 * and device name. Each null or empty value is left out. A canceled builder yields only an error
 * pair. setDeviceInfo must run before build for devname to appear.
 */
package app.auth;

import android.os.Build;


import java.util.ArrayList;

import app.flags.FlagUtils;

public final class AuthRequestBuilder {
    public String method;
    public String username = "";
    public String field1 = "";
    public String field2 = "";
    public String field3 = "";
    public String devId = "";
    public String devName = "";
    public boolean canceled = false;
    public final ArrayList attributes = new ArrayList();

    public final String build() {
        if (this.canceled) {
            return "error:\"canceled\"";
        }
        // Pairs always come in this order: method, username, f1, f2, f3, devid, devname, with
        // values inserted as they are. Example: only method "m" and username "u" set gives
        // method:"m";username:"u";.
        String request = this.method;
        if (request != null && !request.isEmpty()) {
            request = "method:\"" + this.method + "\";";
        } else {
            request = "";
        }
        if (this.username != null && !this.username.isEmpty()) {
            request = request + "username:\"" + this.username + "\";";
        }
        if (this.field1 != null && !this.field1.isEmpty()) {
            request = request + "f1:\"" + this.field1 + "\";";
        }
        if (this.field2 != null && !this.field2.isEmpty()) {
            request = request + "f2:\"" + this.field2 + "\";";
        }
        if (this.field3 != null && !this.field3.isEmpty()) {
            request = request + "f3:\"" + this.field3 + "\";";
        }
        if (this.devId != null && !this.devId.isEmpty()) {
            request = request + "devid:\"" + this.devId + "\";";
        }
        if (this.devName == null || this.devName.isEmpty()) {
            return request;
        }
        return request + "devname:\"" + this.devName + "\";";
    }

    public final void setDeviceInfo(String prefix) {
        // For prefix "p" this gives p|, then the manufacturer, ";", the model, ";Android ", and
        // the release version.
        this.devName = new StringBuilder(prefix).append("|").append(Build.MANUFACTURER).append(";").append(Build.MODEL).append(";Android ").append(Build.VERSION.RELEASE).toString();
    }
}
