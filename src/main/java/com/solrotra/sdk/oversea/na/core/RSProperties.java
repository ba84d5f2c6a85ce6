/*
 * Keeps a process-wide map of SDK properties in memory with typed setters and getters. The whole
 * map is persisted as one JSON string under savedProperties in the rs_sdk_config store through
 * SPHelper. loadProperties copies that JSON into the map once, and saveProperties writes the
 * current map back, so values set in between are kept only if saveProperties runs. The typed
 * getters read the stored object as text through getString and parse it, so a value loaded as one
 * type can be read as another. Access is guarded both by the instance monitor and by the map's own
 * lock.
 */
package com.solrotra.sdk.oversea.na.core;

import android.content.Context;
import android.text.TextUtils;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.framework.model.sp.SPHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * SDK属性池，切记不要在同步方法中做过多耗时操作
 *
 */
public class RSProperties {
    private static volatile RSProperties instance;
    public static final String SAVE_USER_INFO_TO_SDCARD = "saveUserInfoToSDCard";

    private static final String SAVED_PROPERTIES_KEY = "savedProperties"; // 用于保存的属性
    private static final String SDK_READY_KEY = "sdkReady"; // SDK是否已准备完毕

    /**
     * Values are Integer, Long, String or Boolean when they come from the setters, or whatever
     * JSONObject.opt returns when loaded. loadProperties and saveProperties are not synchronized
     * methods and rely only on this map's own lock.
     */
    private final Map<String, Object> properties = new HashMap<>(0);

    /**
     * Set only after a successful parse, so an empty store or a JSON error leaves it false and the
     * next loadProperties call tries again.
     */
    private boolean loaded = false;

    private RSProperties() {
    }

    public static RSProperties getInstance() {
        synchronized (RSProperties.class) {
            if (instance == null) {
                instance = new RSProperties();
            }

            return instance;
        }
    }

    public synchronized boolean getBoolean(String key, boolean defaultValue) {
        synchronized (properties) {
            if (properties.get(key) != null) {
                // Any stored text other than "true", in any case, becomes false. For example, a
                // stored Integer 1 becomes "1" and reads as false.
                defaultValue = Boolean.valueOf(getString(key, String.valueOf(defaultValue)));
            }

            return defaultValue;
        }
    }

    public synchronized int getInt(String key, int defaultValue) {
        synchronized (properties) {
            if (properties.get(key) != null) {
                // Integer.valueOf throws NumberFormatException on text such as "abc", "1.5" or
                // 3000000000, so defaultValue covers only a missing key, not a malformed one.
                defaultValue = Integer.valueOf(getString(key, String.valueOf(defaultValue)));
            }

            return defaultValue;
        }
    }

    public synchronized long getLong(String key, long defaultValue) {
        synchronized (properties) {
            if (properties.get(key) != null) {
                // Works the same as getInt but parses a long, so a stored Integer 5 reads back as
                // 5L.
                defaultValue = Long.valueOf(getString(key, String.valueOf(defaultValue)));
            }

            return defaultValue;
        }
    }

    /**
     * <p>
     * 若当前key存在 则返回key对应的值，否则返回默认值
     */
    public synchronized String getString(String key, String defaultValue) {
        synchronized (properties) {
            Object value = properties.get(key);
            // A non-null value is converted with String.valueOf, so Integer 42 returns "42". A
            // JSON null loaded from the store is kept as JSONObject.NULL and reads as "null".
            return value != null ? String.valueOf(value) : defaultValue;
        }
    }

    public synchronized boolean isReady() {
        synchronized (properties) {
            // Stays false until setReady(true) runs or a saved true value for sdkReady is loaded.
            return getBoolean(SDK_READY_KEY, false);
        }
    }

    public void loadProperties(Context context) {
        if (loaded) {
            return;
        }
        SPHelper sp = SPHelper.newInstance(context, "rs_sdk_config");
        String propertiesJSON = sp.getString(SAVED_PROPERTIES_KEY, "");
        if (!TextUtils.isEmpty(propertiesJSON)) {
            LogUtils.d("Loading properties...");
            try {
                JSONObject json = new JSONObject(propertiesJSON);
                Iterator<String> iterator = json.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // Empty keys are dropped. A saved value overwrites any key already set in
                    // memory, so loading after set() replaces those values.
                    if (!TextUtils.isEmpty(key)) {
                        synchronized (properties) {
                            properties.put(key, json.opt(key));
                        }
                    }
                }

                loaded = true;
            } catch (JSONException e) {
                // Only the JSONObject constructor can throw here, and it does so before any entry
                // is copied, so the map stays unchanged and loaded stays false.
                LogUtils.e("Failed to load properties!\n" + e.getLocalizedMessage());
            }
        }
    }

    public void saveProperties(Context context) {
        SPHelper sp = SPHelper.newInstance(context, "rs_sdk_config");
        synchronized (properties) {
            // Serializes the whole map and replaces the earlier saved JSON. The map lock stops
            // setters from changing entries during serialization.
            sp.put(SAVED_PROPERTIES_KEY, new JSONObject(properties).toString());
        }
    }

    public synchronized void set(String key, int value) {
        synchronized (properties) {
            properties.put(key, value);
        }
    }

    public synchronized void setReady(boolean isReady) {
        synchronized (properties) {
            properties.put(SDK_READY_KEY, isReady);
        }
    }

    public synchronized void set(String key, long value) {
        synchronized (properties) {
            properties.put(key, value);
        }
    }

    public synchronized void set(String key, String value) {
        synchronized (properties) {
            properties.put(key, value);
        }
    }

    public synchronized void set(String key, boolean value) {
        synchronized (properties) {
            properties.put(key, value);
        }
    }
}
