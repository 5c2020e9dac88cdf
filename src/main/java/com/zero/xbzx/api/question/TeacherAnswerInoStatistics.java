/*
 * Serializable holder that pairs a teacher's Evaluation with a TeacherDataStatistics block,
 * returned by the todayStatistical request.
 */
package com.zero.xbzx.api.question;

import com.zero.xbzx.api.chat.model.evaluation.Evaluation;

import java.io.Serializable;

/**
 * 老师信息
 */
public class TeacherAnswerInoStatistics implements Serializable {

    private Evaluation evaluation;
    /**
     * Gson leaves either field null when the reply omits it, so check both before reading nested
     * values.
     */
    private TeacherDataStatistics statistics;
    public Evaluation getEvaluation() {
        return evaluation;
    }

    public void setEvaluation(Evaluation evaluation) {
        this.evaluation = evaluation;
    }

    public TeacherDataStatistics getStatistics() {
        return statistics;
    }

    public void setStatistics(TeacherDataStatistics statistics) {
        this.statistics = statistics;
    }
}
