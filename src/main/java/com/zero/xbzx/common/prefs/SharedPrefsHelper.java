/*
 * Gives typed access to a named preferences file by routing each call through a PrefsDelegate.
 * getInstance keeps one helper per file name in a static map guarded by its own lock, so repeated
 * calls with a name share one helper, while the public constructor builds a separate, uncached
 * one. Typed getters rely on the stored value already having the requested type.
 */
package com.zero.xbzx.common.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.zero.xbzx.AppInstance;

import java.util.LinkedHashMap;
import java.util.Map;

public class SharedPrefsHelper {
    // 按文件名缓存的实例
    private static final Map<String, SharedPrefsHelper> instances = new LinkedHashMap<>(10);
    private static final String TAG = SharedPrefsHelper.class.getSimpleName();
    private PrefsDelegate delegate;

    /**
     * Lookup and insert happen in one synchronized block so two threads asking for a new name
     * cannot create two helpers; AppInstance must already supply a context on the first call for
     * each name.
     */
    public static SharedPrefsHelper getInstance(String prefsName) {
        synchronized (instances) {
            SharedPrefsHelper instance = instances.get(prefsName);
            if (instance != null) {
                return instance;
            }
            Context context = AppInstance.getInstance().getContext();
            SharedPrefsHelper prefsHelper = new SharedPrefsHelper(context, prefsName, true);
            instances.put(prefsName, prefsHelper);
            return prefsHelper;
        }
    }

    public SharedPrefsHelper(Context context, String prefsName, boolean multiProcess) {
        delegate = new PrefsDelegate(context, prefsName, multiProcess);
    }

    public void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        delegate.registerListener(listener);
    }

    public void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        delegate.unregisterListener(listener);
    }

    public String getString(String key, String defaultValue) {
        return delegate.getValue(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return delegate.getValue(key, defaultValue);
    }

    /**
     * The default is boxed to Integer, so T is Integer; a key that holds another type, such as a
     * Long, fails with ClassCastException when the result is unboxed.
     */
    public int getInt(String key, int defaultValue) {
        return delegate.getValue(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return delegate.getValue(key, defaultValue);
    }

    public void putString(String key, String value) {
        delegate.putValue(key, value);
    }

    public void putBoolean(String key, boolean value) {
        delegate.putValue(key, value);
    }

    public void putLong(String key, long value) {
        delegate.putValue(key, value);
    }

    public void putInt(String key, int value) {
        delegate.putValue(key, value);
    }

    public void remove(String key) {
        delegate.remove(key);
    }

    public void clear() {
        delegate.clear();
    }

}
