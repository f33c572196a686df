/*
 * A key-value settings store kept as pretty-printed JSON at a path. open() reads the file once
 * into an in-memory map. Getters read that map, convert the value and return the default when the
 * key is missing or the type does not fit. put() changes only the map; commit() serializes the
 * whole map and writes it back. A missing, unreadable or null-parsing file starts an empty map. No
 * method is synchronized.
 */
package com.dalmerix.igrimace.config;

import android.util.Log;

import com.dalmerix.igrimace.backup.ConfigAccess;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SharedConfig {

    private static final String TAG = "SharedConfig";
    String path = null;
    Map<String, Object> config = null;
    Gson gson = new GsonBuilder()
            .setPrettyPrinting()
            .create();

    /**
     * Private, so instances come only from open(), which reads the file again on each call.
     */
    private SharedConfig(String path) {
        this.path = path;
        Log.d(TAG, "SharedConfig: initial");
        if (ConfigAccess.exists(path))
            try {
                String str = ConfigAccess.readFile(path, "utf-8").toString();
                // Gson parses every JSON number as a Double, while put() keeps the boxed type it is
                // given, which is why the numeric getters cast through Number.
                config = (Map<String, Object>) gson.fromJson(str, Map.class);
                if (config == null)
                    throw new Exception("config file is null");
            } catch (Exception e) {
                config = new HashMap<>();
            } else
                config = new HashMap<>();
        Log.d(TAG, "SharedConfig: inittial success");
    }

    /**
     * Uses toString(), so a number read back from the file comes out in Gson's Double form: a
     * stored 5 returns "5.0".
     */
    public String getString(String key, String defaultValue) {
        try {
            if (config.get(key) != null)
                defaultValue = config.get(key).toString();
        } catch (Exception e) {
        }
        return defaultValue;
    }

    /**
     * All three branches store the value the same way; lists and maps differ only in logging their
     * JSON. Nothing reaches the file until commit(), and returning this allows open(p).put("a",
     * 1).commit().
     */
    public SharedConfig put(String key, Object value) {
        Log.d(TAG, "put: " + key + "=" + value);
        try {
            if (value instanceof List) {
                Log.d(TAG, "put: list " + key + "=" + new Gson().toJson(value));
                config.put(key, value);
            } else if (value instanceof Map) {
                Log.d(TAG, "put: map " + key + "=" + new Gson().toJson(value));
                config.put(key, value);
            } else
                config.put(key, value);
        } catch (Exception e) {
            Log.e(TAG, "put: " + key + "=" + value, e);
        }
        return this;
    }

    public void commit() {
        try {
            // Failures are only logged, so the caller cannot tell whether the write succeeded.
            String str = gson.toJson(config);
            ConfigAccess.write(path, str);
        } catch (Exception e) {
            Log.e(TAG, "commit put", e);
        }
    }

    public int getInt(String key, int defaultValue) {
        try {
            if (config.get(key) != null)
                defaultValue = ((Number) config.get(key)).intValue();
        } catch (Exception e) {
        }
        return defaultValue;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        try {
            if (config.get(key) != null)
                defaultValue = (boolean) config.get(key);
        } catch (Exception e) {
        }
        return defaultValue;
    }

    public long getLong(String key, long defaultValue) {
        try {
            // After a reload the value is a Double, so longs beyond 2^53 lose precision. Of the
            // numeric getters, only this one logs its failures.
            if (config.get(key) != null)
                defaultValue = ((Number) config.get(key)).longValue();
        } catch (Exception e) {
            Log.e(TAG, "getLong: ", e);
        }
        return defaultValue;
    }

    public double getDouble(String key, double defaultValue) {
        try {
            if (config.get(key) != null)
                defaultValue = ((Number) config.get(key)).doubleValue();
        } catch (Exception e) {
        }
        return defaultValue;
    }

    public float getFloat(String key, float defaultValue) {
        try {
            if (config.get(key) != null)
                defaultValue = ((Number) config.get(key)).floatValue();
        } catch (Exception e) {
        }
        return defaultValue;
    }

    public Map<String, Object> getMap(String key) {
        try {
            // Returns the map stored in config itself, so edits to it change the config without
            // put(). For a missing key the new map is not stored, so edits to it are lost unless
            // it is put.
            Map<String, Object> map = (Map) config.get(key);
            if (map == null)
                map = new HashMap<>();
            return map;
        } catch (Exception e) {
            Log.e(TAG, "getMap: ", e);
            return new HashMap<>();
        }
    }

    public List<Object> getList(String key) {
        try {
            // Same rule as getMap: an existing list is live, a new one for a missing key is
            // detached until put.
            List<Object> list = (List) config.get(key);
            if (list == null)
                list = new ArrayList<>();
            return list;
        } catch (Exception e) {
            Log.e(TAG, "getList: ", e);
            return new ArrayList<>();
        }
    }

    public static SharedConfig open(String path) {
        return new SharedConfig(path);
    }
}
