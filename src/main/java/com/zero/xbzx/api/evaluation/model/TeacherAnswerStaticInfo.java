/*
 * Read-only card with no setters, which toJson writes back out through the shared Gson instance.
 * average is an int here, unlike the double in Evaluation.
 */
package com.zero.xbzx.api.evaluation.model;

import com.zero.xbzx.common.okhttp.GsonCreator;

/**
 * Answerer summary card (xueba/evaluate/teacherSampleStatistical).
 */
public class TeacherAnswerStaticInfo {
    private String nickname;
    private int average;
    private int answer;

    public String getNickname() {
        return nickname;
    }

    public int getAverage() {
        return average;
    }

    public int getAnswer() {
        return answer;
    }

    public String toJson() {
        return GsonCreator.getGson().toJson(this);
    }
}
