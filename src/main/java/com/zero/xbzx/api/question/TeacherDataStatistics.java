/*
 * Serializable bean of a teacher's answer counters: income and answer counts for today and in
 * total, today's duration and a status code. All of them are filled from the server reply, and
 * toString prints every field.
 */
package com.zero.xbzx.api.question;

import java.io.Serializable;

/**
 * 学霸任务统计信息
 */
public class TeacherDataStatistics implements Serializable{

    /**
     * Primitive fields stay 0 when the JSON omits them, so a zero may mean either a real zero or a
     * missing value.
     */
    private int todayIncome;
    private int totalIncome;
    private int todayAnswer;
    private int totalAnswer;
    /**
     * The only long field, so it can hold values beyond int range. This class does not fix its
     * unit.
     */
    private long todayDuration;
    /**
     * An opaque integer code whose values this class does not interpret.
     */
    private int status;

    public int getTodayIncome() {
        return todayIncome;
    }

    public void setTodayIncome(int todayIncome) {
        this.todayIncome = todayIncome;
    }

    public int getTotalIncome() {
        return totalIncome;
    }

    public void setTotalIncome(int totalIncome) {
        this.totalIncome = totalIncome;
    }

    public int getTodayAnswer() {
        return todayAnswer;
    }

    public void setTodayAnswer(int todayAnswer) {
        this.todayAnswer = todayAnswer;
    }

    public int getTotalAnswer() {
        return totalAnswer;
    }

    public void setTotalAnswer(int totalAnswer) {
        this.totalAnswer = totalAnswer;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getTodayDuration() {
        return todayDuration;
    }

    public void setTodayDuration(long todayDuration) {
        this.todayDuration = todayDuration;
    }

    @Override
    public String toString() {
        return "TeacherDataStatistics{" +
                "todayIncome=" + todayIncome +
                ", totalIncome=" + totalIncome +
                ", todayAnswer=" + todayAnswer +
                ", totalAnswer=" + totalAnswer +
                ", todayDuration=" + todayDuration +
                ", status=" + status +
                '}';
    }
}
