// Stand-in for the utilcode library (com.blankj:utilcode, here under one-letter names): SharedPreferences.
package com.blankj.utilcode.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One process-wide wrapper; a(Context, String) must open the preferences before any get or put.
 */
public class k {
    private static final k instance = new k();

    private SharedPreferences sp;

    public static k a() {
        return instance;
    }

    public void a(Context context, String name) {
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void a(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public void a(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public void a(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    /**
     * The stored String, or null when absent.
     */
    public String a(String key) {
        return sp.getString(key, null);
    }

    public String b(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public boolean b(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public int b(String key, int defValue) {
        return sp.getInt(key, defValue);
    }
}
