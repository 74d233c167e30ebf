// Stand-in for the utilcode library (com.blankj:utilcode): SharedPreferences.
package com.blankj.utilcode.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One process-wide wrapper; init(Context, String) must open the preferences before any get or put.
 */
public class SPUtils {
    private static final SPUtils instance = new SPUtils();

    private SharedPreferences sp;

    public static SPUtils getInstance() {
        return instance;
    }

    public void init(Context context, String name) {
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void put(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public void put(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public void put(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    /**
     * The stored String, or null when absent.
     */
    public String getString(String key) {
        return sp.getString(key, null);
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }
}
