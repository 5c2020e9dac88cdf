/*
 * Read-only rating totals with no setters or constructor, so the values can only arrive through
 * deserialization or reflection.
 */
package com.zero.xbzx.api.chat.model.evaluation;

import java.io.Serializable;

/**
 * Rating summary of an answerer.
 */
public class Evaluation implements Serializable {
    private static final long serialVersionUID = 1L;
    private int answer; //解答数
    private double average; //平均评分
    private int times; //评价次数

    public int getAnswer() {
        return answer;
    }

    public double getAverage() {
        return average;
    }

    public int getTimes() {
        return times;
    }
}
