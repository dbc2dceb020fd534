/*
 * One store per process keeps the first context it was given. Each refresh overwrites the unit
 * entry, so a change in system settings shows only after the next refresh.
 */
package core;

import app.theme.oh.my.god.sketchynature.R;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import util.SettingsHelper;

/**
 * Copies the temperature unit from the host's settings into the app's default preferences, where
 * the widgets' weather fetch reads it.
 */
public class PreferenceStore {
    private static PreferenceStore instance;

    private final Context context;

    private PreferenceStore(Context context) {
        this.context = context;
    }

    public static synchronized PreferenceStore getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceStore(context);
        }
        return instance;
    }

    public void refresh() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The value is always "C" or "F", as SettingsHelper.getTempUnit returns it; apply updates
        // the in-memory preferences at once and writes them to disk in the background.
        prefs.edit()
                .putString(context.getString(R.string.pref_key_temp_unit),
                        SettingsHelper.getTempUnit(context.getContentResolver()))
                .apply();
    }
}
