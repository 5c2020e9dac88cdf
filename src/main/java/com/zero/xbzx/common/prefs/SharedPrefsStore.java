/*
 * Stores values in a private-mode SharedPreferences file, choosing the typed editor call from each
 * value's runtime class and reading values back untyped from getAll.
 */
package com.zero.xbzx.common.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

class SharedPrefsStore implements PrefsStore {
    private SharedPreferences prefs;

    SharedPrefsStore(Context context, String prefsName) {
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    @Override
    public void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs.unregisterOnSharedPreferenceChangeListener(listener);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getValue(String key, T defaultValue) {
        // A missing key yields null and returns the default; an existing value comes back through
        // an unchecked cast, so a type mismatch surfaces only where the caller uses it.
        Object value = prefs.getAll().get(key);
        if (value == null) {
            return defaultValue;
        }
        return (T) value;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> void putValue(String key, T value) {
        // Only Integer, Boolean, Float, Long, Set and String are written; null or any other type
        // leaves the editor empty, so apply changes nothing. A Set must hold only Strings.
        SharedPreferences.Editor editor = prefs.edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Set) {
            editor.putStringSet(key, (Set<String>) value);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        }
        // apply updates the in-memory values at once and writes to disk in the background.
        editor.apply();
    }

    @Override
    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    @Override
    public void clear() {
        prefs.edit().clear().apply();
    }
}
