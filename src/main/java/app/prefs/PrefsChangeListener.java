package app.prefs;

import android.content.SharedPreferences;

import app.core.AppUtils;

/** Listens on the default SharedPreferences (current portal, audio mode …) and logs each change. */
public final class PrefsChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        AppUtils.debugLog("preference changed: " + key);
    }
}
