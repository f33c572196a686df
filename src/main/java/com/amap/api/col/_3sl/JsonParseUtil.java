package com.amap.api.col._3sl;

import com.amap.api.services.core.LatLonPoint;

import org.json.JSONObject;

public class JsonParseUtil {
    /**
     * Returns "" when the name is absent or JSON null.
     */
    public static String getString(JSONObject json, String name) {
        return json.isNull(name) ? "" : json.optString(name);
    }

    /**
     * Reads "longitude,latitude" text. Returns null when the name is absent or the text is not two
     * numbers.
     */
    public static LatLonPoint getLatLonPoint(JSONObject json, String name) {
        String[] parts = getString(json, name).split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            return new LatLonPoint(Double.parseDouble(parts[1].trim()), Double.parseDouble(parts[0].trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
