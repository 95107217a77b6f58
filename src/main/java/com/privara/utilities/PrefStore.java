/*
 * Keeps one shared instance over the private "privara_prefs" file. The instance is built from the
 * application context, so an activity passed in is never kept.
 */
package com.privara.utilities;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored preferences, such as the "token" that the login saves.
 */
public class PrefStore {

    private static final String PREF_NAME = "privara_prefs";

    private static PrefStore sInstance;

    private final Context mContext;
    private final SharedPreferences mPreferences;

    private PrefStore(Context context) {
        mContext = context;
        mPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized PrefStore getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // A new instance replaces the old one whenever the application context differs from the
        // stored one.
        if (sInstance == null || sInstance.mContext != appContext) {
            sInstance = new PrefStore(appContext);
        }
        return sInstance;
    }

    public String getStringData(String key) {
        // A missing key reads as an empty string, never as null.
        return mPreferences.getString(key, "");
    }

    public void clearPrefStore() {
        mPreferences.edit().clear().apply();
    }
}
