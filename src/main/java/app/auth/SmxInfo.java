/*
 * Copies the fields of a JSON object into an SmxInfo in the order shown. The first missing or
 * mistyped key stops the copy and is only logged, so earlier fields keep their new values and
 * later ones keep their old values.
 */
package app.auth;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import app.flags.FlagUtils;

public final class SmxInfo {
    public int action;
    public int boxCount;
    public int charCheck;
    public String errMsg;
    public String matrixResult;
    public String posPass;
    public String title;

    public static void parseSmxInfo(JSONObject json, SmxInfo smxInfo) {
        try {
            // The JSON number indexes the FlagUtils.ordinals(5) table. A number outside it throws
            // ArrayIndexOutOfBoundsException, which the JSONException handler does not catch.
            smxInfo.action = FlagUtils.ordinals(5)[json.getInt("action")];
            smxInfo.boxCount = json.getInt("boxcount");
            smxInfo.charCheck = json.getInt("charcheck");
            // Read only to require the key; the value is dropped, but a missing recpno still ends
            // the copy here.
            json.getInt("recpno");
            smxInfo.matrixResult = json.getString("matrixres");
            smxInfo.posPass = json.getString("pospass");
            smxInfo.title = json.getString("title");
            smxInfo.errMsg = json.getString("errmsg");
        } catch (JSONException e) {
            Log.e("SmxInfo", "JSONException " + e.getMessage());
        }
    }
}
