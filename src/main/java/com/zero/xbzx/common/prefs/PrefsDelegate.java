/*
 * Forwards every PrefsStore call unchanged to the one store built in the constructor, so callers
 * such as SharedPrefsHelper depend only on the interface while the backing store is chosen in one
 * place.
 */
package com.zero.xbzx.common.prefs;

import android.content.Context;
import android.content.SharedPreferences;

class PrefsDelegate implements PrefsStore {
    /**
     * Set once in the constructor; each forwarding method assumes it is non-null.
     */
    private PrefsStore store;

    PrefsDelegate(Context context, String prefsName, boolean multiProcess) {
        // multiProcess 目前未使用，始终使用 SharedPreferences 实现
        store = new SharedPrefsStore(context, prefsName);
    }

    @Override
    public void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        store.registerListener(listener);
    }

    @Override
    public void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        store.unregisterListener(listener);
    }

    @Override
    public <T> T getValue(String key, T defaultValue) {
        return store.getValue(key, defaultValue);
    }

    @Override
    public <T> void putValue(String key, T value) {
        store.putValue(key, value);
    }

    @Override
    public void remove(String key) {
        store.remove(key);
    }

    @Override
    public void clear() {
        store.clear();
    }
}
