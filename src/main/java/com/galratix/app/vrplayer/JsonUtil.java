/*
 * Checks whether text parses as JSON by trying org.json's object parser first and, only when that
 * throws, its array parser; null returns false without any parsing.
 */
package com.galratix.app.vrplayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    // JSONオブジェクトかJSON配列として読めればtrueを返す
    public static boolean isJsonValid(String text) {
        if (text == null) {
            return false;
        }
        try {
            new JSONObject(text);
            return true;
        } catch (JSONException notObject) {
            try {
                new JSONArray(text);
                return true;
            } catch (JSONException notArray) {
                return false;
            }
        }
    }
}
