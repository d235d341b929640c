package com.lantatia.perchecker.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JSON object that every payload sent to the survey server starts from.
 */
public class SurveyJson {

    public static JSONObject createPayload() throws JSONException {
        JSONObject payload = new JSONObject();
        payload.put("time", System.currentTimeMillis());
        return payload;
    }
}
