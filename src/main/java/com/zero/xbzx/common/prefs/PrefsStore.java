/*
 * Key-value storage contract with get and put typed by inference, removal, clear and change
 * listeners, implemented by SharedPrefsStore and forwarded by PrefsDelegate.
 */
package com.zero.xbzx.common.prefs;

import android.content.SharedPreferences;

interface PrefsStore {

    void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener);

    void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener listener);

    <T> T getValue(String key, T defaultValue);

    <T> void putValue(String key, T value);

    void remove(String key);

    void clear();

}
