/*
 * Singleton wrapper over the app's default SharedPreferences, reached through the application
 * instance so callers need no Context. Reads fall back to an empty string or false when a key is
 * absent, and each write is committed with apply().
 */
package com.c3.jbz.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.c3.jbz.app.C3App;

/**
 * 应用默认 SharedPreferences 的读写工具。
 * 写入用 apply()，读写都经过同一个 SharedPreferences 对象，所以写完立即可读。
 */
public class SPUtils {

    /**
     * Eager singleton with no state of its own; each call looks the preferences up again.
     */
    private static final SPUtils INSTANCE = new SPUtils();

    private SPUtils() {
    }

    public static SPUtils getInstance() {
        return INSTANCE;
    }

    // The system caches the preferences object per file, so this returns the same one every time.
    private SharedPreferences sp() {
        return PreferenceManager.getDefaultSharedPreferences(C3App.getInstance());
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defValue) {
        return sp().getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply() updates memory at once and writes to disk in the background, reporting no
        // failure.
        sp().edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public void remove(String key) {
        sp().edit().remove(key).apply();
    }
}
