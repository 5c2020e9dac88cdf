/*
 * Caches TeacherAnswerStaticInfo objects as JSON strings in a shared-preferences file keyed by
 * answer id. save serialises with toJson, load parses with Gson, and clear empties the whole file
 * during ChatMessageManager.reset.
 */
package com.zero.xbzx.module.chat.listener;

import android.text.TextUtils;

import com.zero.xbzx.AppInstance;
import com.zero.xbzx.api.evaluation.model.TeacherAnswerStaticInfo;
import com.zero.xbzx.common.okhttp.GsonCreator;
import com.zero.xbzx.common.prefs.SharedPrefsHelper;

public class TeacherStatisticInfoStore {
    /**
     * The prefs helper is created when the class is first used, so the application context from
     * AppInstance must already be available by then.
     */
    private final static SharedPrefsHelper store = new SharedPrefsHelper(
            AppInstance.getInstance().getContext(), "TeacherStatisticInfoProvider", true);

    public TeacherStatisticInfoStore() {
    }

    public static void save(String answerId, TeacherAnswerStaticInfo info) {
        if (TextUtils.isEmpty(answerId) || info == null){
            return;
        }
        store.putString(answerId, info.toJson());
    }

    public static TeacherAnswerStaticInfo load(String answerId) {
        if (TextUtils.isEmpty(answerId)){
            return null;
        }
        String json = store.getString(answerId, null);
        // A missing key returns the default null. An empty id or an empty stored string yields
        // null, never an empty object.
        if (TextUtils.isEmpty(json)){
            return null;
        }
        return GsonCreator.getGson().fromJson(json, TeacherAnswerStaticInfo.class);
    }
    public static void clear(){
        store.clear();
    }
}
