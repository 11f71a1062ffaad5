// Stand-in for the old Facebook Android SDK (com.facebook.android, not on the class path): reads a
// Graph reply, throwing FacebookError when it carries an error object.
package com.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util {

    private Util() {
    }

    public static JSONObject parseJson(String response) throws JSONException, FacebookError {
        JSONObject json = new JSONObject(response);
        JSONObject error = json.optJSONObject("error");
        if (error != null) {
            throw new FacebookError(error.optString("message"), error.optString("type"), error.optInt("code"));
        }
        return json;
    }
}
