package app.auth;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The gateway's authentication configuration of one login (VPNSdkData.authInfo): its policies with their rule
 * steps, whether the portal merges them, which one is pre-chosen, and the gateway's status for the login page.
 * The engine hands it over with onVpnLogin as JSON (see parse).
 */
public final class AuthInfo {
    /** Stored-value slots (method key, server name) of the three steps of a merged portal. */
    public static final String[] STEP_KEYS = {"merged0", "merged1", "merged2"};
    public static final String[] STEP_NAMES = {"merged", "merged", "merged"};

    public final ArrayList policies = new ArrayList();
    public boolean merged;
    public int configIndex = -1;
    public int defaultIndex;
    public int cursor = -1;
    public int statusCode;
    public int errorCode;
    public String message = "";
    public boolean allowWeb;

    public AuthPolicy getPolicy(int index) {
        return index >= 0 && index < this.policies.size() ? (AuthPolicy) this.policies.get(index) : null;
    }

    public AuthPolicy getAuthPolicy(int index) {
        return getPolicy(index);
    }

    public AuthPolicy findPolicy(String name) {
        for (Object policy : this.policies) {
            if (((AuthPolicy) policy).name != null && ((AuthPolicy) policy).name.equals(name)) {
                return (AuthPolicy) policy;
            }
        }
        return null;
    }

    /** A merged portal whose configuration is not fixed yet: the user still picks among several. */
    public boolean isMergedOnly() {
        return this.merged && this.configIndex == -1 && this.policies.size() > 1;
    }

    /**
     * {"policies":[{"name","description","host","path","method","token","type","level","retry","secretStorage",
     * "rules":[{"name","description","type","level"}]}], "merged", "config", "default", "status", "error", "message",
     * "allowWeb"}. Missing keys keep their defaults; unreadable text gives an empty configuration.
     */
    public static AuthInfo parse(String json) {
        AuthInfo list = new AuthInfo();
        try {
            JSONObject root = new JSONObject(json == null ? "{}" : json);
            JSONArray policies = root.optJSONArray("policies");
            for (int i = 0; policies != null && i < policies.length(); i++) {
                JSONObject p = policies.getJSONObject(i);
                AuthPolicy policy = new AuthPolicy();
                policy.name = p.optString("name");
                policy.description = p.optString("description");
                policy.host = p.optString("host");
                policy.path = p.optString("path");
                policy.method = p.optString("method");
                policy.token = p.optString("token");
                policy.authType = p.optInt("type");
                policy.authLevel = p.optInt("level");
                policy.retryCount = p.optInt("retry");
                policy.secretStorage = p.optInt("secretStorage");
                JSONArray rules = p.optJSONArray("rules");
                for (int j = 0; rules != null && j < rules.length(); j++) {
                    JSONObject r = rules.getJSONObject(j);
                    AuthRule rule = new AuthRule();
                    rule.name = r.optString("name");
                    rule.description = r.optString("description");
                    rule.authType = r.optInt("type");
                    rule.authLevel = r.optInt("level");
                    policy.rules.add(rule);
                }
                list.policies.add(policy);
            }
            list.merged = root.optBoolean("merged");
            list.configIndex = root.optInt("config", -1);
            list.defaultIndex = root.optInt("default");
            list.statusCode = root.optInt("status");
            list.errorCode = root.optInt("error");
            list.message = root.optString("message");
            list.allowWeb = root.optBoolean("allowWeb");
        } catch (JSONException e) {
            Log.e("AuthInfo", "JSONException " + e.getMessage());
        }
        return list;
    }
}
