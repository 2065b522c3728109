package com.valmero.bitmore.utils.json;

import android.content.Context;
import android.content.SharedPreferences;

import com.valmero.bitmore.MyApp;

/**
 * The app's key-value store (SharedPreferences). Writes are chained:
 * {@code PrefsHelper.getInstance().put("agree", 1).commit()}.
 */
public class PrefsHelper {

    private static final String PREFS_NAME = "app_prefs";

    private static PrefsHelper instance;

    private final Context context;
    private final SharedPreferences preferences;

    private PrefsHelper(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The store of the running Application.
     */
    public static synchronized PrefsHelper getInstance() {
        if (instance == null || instance.context != MyApp.instance) {
            instance = new PrefsHelper(MyApp.instance);
        }
        return instance;
    }

    /**
     * Stores an Integer, Long, Float or Boolean as that type and anything else as its text; null
     * removes the key. The returned editor writes on {@code commit()}.
     */
    public SharedPreferences.Editor put(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        return editor;
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }
}
