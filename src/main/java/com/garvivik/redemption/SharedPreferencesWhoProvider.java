package com.garvivik.redemption;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A random id made on first use and kept in SharedPreferences, so it lasts until the app data is
 * cleared.
 */
final class SharedPreferencesWhoProvider implements WhoProvider {
    private static final String PREFERENCES = "redemption_v4";
    private static final String WHO = "who";

    private final SharedPreferences preferences;

    SharedPreferencesWhoProvider(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    @Override
    public String getWho() {
        String who = preferences.getString(WHO, "");
        if (who.isEmpty()) {
            who = UUID.randomUUID().toString();
            preferences.edit().putString(WHO, who).apply();
        }
        return who;
    }
}
