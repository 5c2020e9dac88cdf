/*
 * Caches the parent's bound children and related per-account data as Gson JSON under fixed keys,
 * in a shared-preferences file named by LoginPrefs. The children list also lives in a static
 * in-memory copy. saveBindChildren writes both the JSON and the memory copy. getBindChildren fills
 * the memory copy from prefs on first read and afterwards returns copies of it.
 * requestBoundChildren fetches the list from the server and stores it through saveBindChildren,
 * and clear drops the prefs, any pending fetch and the memory copy.
 */
package com.zero.xbzx.parent.module.bindchild;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.zero.xbzx.api.familycard.model.FamilyChildDetail;
import com.zero.xbzx.api.home.BindingChild;
import com.zero.xbzx.api.home.HomeServiceApi;
import com.zero.xbzx.api.user.model.StudentStatistical;
import com.zero.xbzx.common.eventbus.Event;
import com.zero.xbzx.common.eventbus.EventBus;
import com.zero.xbzx.common.okhttp.GsonCreator;
import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.common.prefs.SharedPrefsHelper;
import com.zero.xbzx.common.util.DateUtils;
import com.zero.xbzx.common.util.PhoneUtils;
import com.zero.xbzx.module.login.prefs.LoginPrefs;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class BindChildCache {
    /**
     * Null means not yet loaded; once set, getBindChildren serves copies of it without reading
     * prefs again until clear resets it to null.
     */
    private static List<BindingChild> bindingChildren;
    /**
     * Non-null while a fetch is in flight; requestBoundChildren uses it to drop overlapping calls.
     */
    private static Disposable subscription;
    private static SharedPrefsHelper prefs = SharedPrefsHelper.getInstance(LoginPrefs.getPrefsName());
    /**
     * Guards the in-memory list and its JSON copy in the two children methods, so a read never
     * sees a half-rebuilt list.
     */
    private static final Object lock = new Object();

    public static void saveBindChildren(List<BindingChild> children){
        synchronized (lock) {
            // A null or empty list removes the stored key and empties the memory copy in place
            // rather than storing an empty array.
            if (PhoneUtils.isEmpty(children)) {
                prefs.remove("key_bind_children");
                if (bindingChildren != null) {
                    bindingChildren.clear();
                }
            } else {
                // The TypeToken keeps the generic element type so Gson writes and reads
                // BindingChild entries rather than untyped maps.
                Type type = new TypeToken<List<BindingChild>>() {
                }.getType();
                prefs.putString("key_bind_children", GsonCreator.getGson().toJson(children, type));
                if (bindingChildren == null) {
                    bindingChildren = new ArrayList<>();
                } else {
                    bindingChildren.clear();
                }
                bindingChildren.addAll(children);
            }
        }
    }

    public static List<BindingChild> getBindChildren(){
        synchronized (lock) {
            if (bindingChildren != null) {
                // A fresh copy is returned each time, so callers can change it without touching
                // the cache.
                return new ArrayList<BindingChild>(bindingChildren);
            }
            // The list is created before prefs are read, so even when nothing is stored the empty
            // result is cached and prefs are not consulted again.
            bindingChildren = new ArrayList<>();
            String json = prefs.getString("key_bind_children", null);
            if (TextUtils.isEmpty(json)) {
                return new ArrayList<>();
            }
            Type type = new TypeToken<List<BindingChild>>() {
            }.getType();
            List<BindingChild> tmpChildren = GsonCreator.getGson().fromJson(json, type);
            if (!PhoneUtils.isEmpty(tmpChildren)) {
                bindingChildren.addAll(tmpChildren);
            }
            return new ArrayList<BindingChild>(bindingChildren);
        }
    }

    public static void saveChildLastPosition(int index){
        prefs.putInt("key_child_item_last_position", index);
    }

    public static int getChildLastPosition(){
        return prefs.getInt("key_child_item_last_position", 0);
    }

    public static void saveStudyRecord(String userId, StudentStatistical record) {
        Type type = new TypeToken<StudentStatistical>(){}.getType();
        // One entry per user, e.g. userId "42" is stored under key_study_record_42.
        prefs.putString("key_study_record_" + userId, GsonCreator.getGson().toJson(record, type));
    }

    public static StudentStatistical getStudyRecord(String userId) {
        String value = prefs.getString("key_study_record_" + userId, "");
        if(TextUtils.isEmpty(value)) {
            // Returns null, not an empty record, when nothing is stored for this user.
            return null;
        }
        Type type = new TypeToken<StudentStatistical>() {
        }.getType();
        return GsonCreator.getGson().fromJson(value, type);
    }

    public static void saveFamilyCards(List<FamilyChildDetail> cards) {
        if(PhoneUtils.isEmpty(cards)) {
            prefs.remove("key_kincards");
            return;
        }
        Type type = new TypeToken<List<FamilyChildDetail>>() {
        }.getType();
        prefs.putString("key_kincards", GsonCreator.getGson().toJson(cards, type));
    }

    public static List<FamilyChildDetail> getFamilyCards() {
        String value = prefs.getString("key_kincards", "");
        if (TextUtils.isEmpty(value)){
            return null;
        }
        Type type = new TypeToken<List<FamilyChildDetail>>(){
        }.getType();
        return GsonCreator.getGson().fromJson(value, type);
    }

    public static void requestBoundChildren(final boolean notifyFinish){
        // A pending request makes later calls return at once, so their notifyFinish flag is
        // ignored.
        if (subscription != null) {
            return;
        }
        subscription = RetrofitHelper.create(HomeServiceApi.class).getBoundChildren()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // Runs on the main thread and closes any loading indicator, including the one
                    // the bind dialog leaves open after a successful bind.
                    DateUtils.dismissLoading();
                    List<BindingChild> children = (List<BindingChild>) result.getResult();
                    // An empty server list leaves the cached children and the bind flag unchanged,
                    // and no finish event is posted.
                    if (!PhoneUtils.isEmpty(children)) {
                        BindChildCache.saveBindChildren(children);
                        LoginPrefs.setBindChild(true);
                        if (notifyFinish){
                            EventBus.getInstance().post(new Event("child_bind_finish"));
                        }
                    }
                    subscription = null;
                }, throwable -> {
                    DateUtils.dismissLoading();
                    // Clearing the field on both outcomes lets the next call start a new request.
                    subscription = null;
                });

    }

    public static void clear(){
        // Clears the whole prefs helper, not only the keys written here.
        prefs.clear();
        if (subscription != null) {
            // Disposing keeps a pending fetch from writing the old account's children back after
            // the clear.
            subscription.dispose();
            subscription = null;
        }
        if (bindingChildren != null) {
            bindingChildren.clear();
        }
        // Back to null so the next getBindChildren reloads from prefs.
        bindingChildren = null;
    }
}
