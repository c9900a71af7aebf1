package com.galtalix.platform.core.utils;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {
    public static final String TAG = "JSONUtils";

    /**
     * Puts the value, logging a JSONException instead of throwing it.
     */
    public static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            Log.e(TAG, "put " + key + " failed", e);
        }
    }
}
