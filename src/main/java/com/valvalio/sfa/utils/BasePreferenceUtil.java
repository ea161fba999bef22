package com.valvalio.sfa.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps values in the app's SharedPreferences; PreferenceUtil names the keys and types the values.
 */
public class BasePreferenceUtil {
    private final SharedPreferences mPreferences;

    protected BasePreferenceUtil(Context context) {
        mPreferences = context.getApplicationContext().getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    protected void put(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    protected Object get(String key) {
        return mPreferences.getAll().get(key);
    }
}
